/*
 * Puts the same pixel gap on all four sides of every item, with the size given in dp when
 * constructed and converted to pixels on each layout pass.
 */
package com.example.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Leaves this many dp around each item of a list or grid. */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int spaceDp;

    public SpaceItemDecoration(int spaceDp) {
        this.spaceDp = spaceDp;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // The dp value is converted by truncation, with no 0.5 added as in DensityUtils.dp2px, so
        // 3 dp at density 1.5 gives 4 px (4.5 cut down).
        int space = (int) (spaceDp * view.getResources().getDisplayMetrics().density);
        // Adjacent items each add their own gap, so they end up 2 × space apart, while an item at
        // the list's edge sits one space from it.
        outRect.set(space, space, space, space);
    }
}
