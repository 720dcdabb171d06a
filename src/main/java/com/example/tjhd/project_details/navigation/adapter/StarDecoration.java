/*
 * Draws section bands for a RecyclerView whose adapter is a NavigationAdapter. getItemOffsets
 * makes room above each group-header row with a non-empty name, and onDraw paints that row's band
 * in the gap. onDrawOver paints the first visible row's section band pinned at the top of the
 * list. When the next row starts a new section, the pinned band slides up so the two bands meet
 * instead of overlapping. Sizes and paints are fixed in the constructor from dp values and colour
 * resources.
 */
package com.example.tjhd.project_details.navigation.adapter;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;

/**
 * Section headers of the 施工管控 list (进度计划, 劳动力计划): a header band above the first row of
 * each section, and the band of the section at the top kept pinned while the list scrolls, pushed
 * up by the next section's band. It reads the sections from NavigationAdapter's isGroupHeader and
 * getGroupName.
 */
public class StarDecoration extends RecyclerView.ItemDecoration {
    private final int headerHeight;
    private final int padding;
    private final Paint bandPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StarDecoration(Activity act) {
        // The band is 32dp high and the text sits 16dp from the left padding, both turned into
        // pixels once.
        headerHeight = Util.dp2px(act, 32);
        padding = Util.dp2px(act, 16);
        bandPaint.setColor(act.getResources().getColor(R.color.cF5F5F5));
        textPaint.setColor(act.getResources().getColor(R.color.c666666));
        textPaint.setTextSize(Util.dp2px(act, 14));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        NavigationAdapter adapter = adapter(parent);
        int position = parent.getChildAdapterPosition(view);
        // Only a header row whose group name is non-empty gets the extra headerHeight above it,
        // and onDraw uses the same test so each band sits in exactly that gap.
        if (adapter != null && position != RecyclerView.NO_POSITION && adapter.isGroupHeader(position)
                && !adapter.getGroupName(position).isEmpty()) {
            outRect.top = headerHeight;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        NavigationAdapter adapter = adapter(parent);
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && adapter.isGroupHeader(position)
                    && !adapter.getGroupName(position).isEmpty()) {
                // The band fills the offset, from headerHeight above the child's top down to its
                // top.
                drawBand(c, parent, child.getTop() - headerHeight, adapter.getGroupName(position));
            }
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        NavigationAdapter adapter = adapter(parent);
        if (adapter == null || parent.getChildCount() == 0) {
            return;
        }
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        // If the first visible row has no group name, no pinned band is drawn.
        if (position == RecyclerView.NO_POSITION || adapter.getGroupName(position).isEmpty()) {
            return;
        }
        int top = parent.getPaddingTop();
        // the next section's band pushes the pinned one up
        if (adapter.isGroupHeader(position + 1) && !adapter.getGroupName(position + 1).isEmpty()) {
            // The band is pushed up so its bottom meets the next section's band. For example, with
            // headerHeight 96, padding 0 and the first row's bottom at 60, top becomes -36 and the
            // band spans -36 to 60, where the next band begins.
            top = Math.min(top, first.getBottom() - headerHeight);
        }
        drawBand(c, parent, top, adapter.getGroupName(position));
    }

    private void drawBand(Canvas c, RecyclerView parent, int top, String name) {
        c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + headerHeight, bandPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // This centres the text vertically, because fm.top is negative. With headerHeight 96,
        // fm.top -40 and fm.bottom 10, the baseline is top + (96 - 10 + 40) / 2 = top + 63.
        float baseline = top + (headerHeight - fm.bottom - fm.top) / 2f;
        c.drawText(name, parent.getPaddingLeft() + padding, baseline, textPaint);
    }

    private static NavigationAdapter adapter(RecyclerView parent) {
        // Any other adapter, or none, gives null, and every method then returns early so nothing
        // is offset or drawn.
        return parent.getAdapter() instanceof NavigationAdapter ? (NavigationAdapter) parent.getAdapter() : null;
    }
}
