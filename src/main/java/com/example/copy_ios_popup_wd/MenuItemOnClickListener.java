/*
 * On a tap, dismisses the owning BottomMenuFragment and then passes the view and its MenuItem to
 * the subclass's onClickMenuItem, so a choice's action runs after the sheet has closed.
 */
package com.example.copy_ios_popup_wd;

import android.view.View;

/** A tap on a bottom-menu choice: closes the menu, then runs onClickMenuItem. */
public abstract class MenuItemOnClickListener implements View.OnClickListener {
    private final BottomMenuFragment bottomMenuFragment;
    private final MenuItem menuItem;

    public MenuItemOnClickListener(BottomMenuFragment bottomMenuFragment, MenuItem menuItem) {
        this.bottomMenuFragment = bottomMenuFragment;
        this.menuItem = menuItem;
    }

    @Override
    public void onClick(View v) {
        // Skipped when no fragment was given or it is no longer added, such as on a second quick
        // tap; onClickMenuItem still runs.
        if (bottomMenuFragment != null && bottomMenuFragment.isAdded()) {
            bottomMenuFragment.dismiss();
        }
        onClickMenuItem(v, menuItem);
    }

    public abstract void onClickMenuItem(View v, MenuItem menuItem);
}
