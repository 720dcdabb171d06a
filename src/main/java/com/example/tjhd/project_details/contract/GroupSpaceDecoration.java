/*
 * Puts a 10dp gap above every Company row except the one at adapter position 0 and fills that gap
 * with a solid color. getItemOffsets reserves the space and onDraw paints it. Both use the same
 * test, so the painted rectangle always matches the reserved gap. Each call casts the
 * RecyclerView's adapter to SelectContractAdapter, so this decoration only works on a list that
 * uses that adapter.
 */
package com.example.tjhd.project_details.contract;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.project_details.contract.adapter.SelectContractAdapter;

public class GroupSpaceDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private Paint paint;

    public GroupSpaceDecoration(Context context) {
        // Converted to pixels once, when the decoration is built.
        space = dp2px(context, 10); // 分割线高度
        paint = new Paint();
        paint.setColor(Color.parseColor("#001114")); // 分割线颜色
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views that are being removed report NO_POSITION and get no offset.
        if (position == RecyclerView.NO_POSITION) return;

        // 只给Company项添加上边距（排除第一个）
        Object item = ((SelectContractAdapter) parent.getAdapter()).getItem(position);
        // Position 0 is skipped so the list does not start with an empty band.
        if (item instanceof SelectContractAdapter.Company && position != 0) {
            outRect.top = space;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent,
                       @NonNull RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Children without an adapter position, such as views animating out, are skipped
            // rather than looked up.
            if (position == RecyclerView.NO_POSITION) continue;

            // 只在Company项上方绘制分割线（排除第一个）
            Object item = ((SelectContractAdapter) parent.getAdapter()).getItem(position);
            if (item instanceof SelectContractAdapter.Company && position != 0) {
                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();
                // The band runs from space pixels above the child's top down to that top, which is
                // exactly the gap that getItemOffsets reserved.
                int top = child.getTop() - space;
                int bottom = child.getTop();
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    private int dp2px(Context context, int dp) {
        // The result is truncated, so 10dp at density 2.0 gives 20px and at density 1.5 gives
        // 15px.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
