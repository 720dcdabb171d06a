package androidx.lifecycle.viewmodel.savedstate;

public final class R {
    private R() {}

    public static final class id {
        /**
        @see #view_tree_saved_state_registry_owner
        @see #view_tree_view_model_store_owner
         */
        public static final int view_tree_saved_state_registry_owner = 2131238613;
        /**
        @see #view_tree_saved_state_registry_owner
        @see #view_tree_view_model_store_owner
         */
        public static final int view_tree_view_model_store_owner = 2131238614;

        private id() {}
    }
}
