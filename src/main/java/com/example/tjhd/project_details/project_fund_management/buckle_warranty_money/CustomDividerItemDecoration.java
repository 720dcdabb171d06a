/*
 * Draws a thin grey line above each visible RecyclerView item and spaces the items apart.
 * getItemOffsets reserves the line height plus a top gap above every item, and a larger gap below
 * it. onDraw then paints the line into the upper part of that reserved space. All sizes are
 * converted from dp once, in the constructor.
 */
package com.example.tjhd.project_details.project_fund_management.buckle_warranty_money;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CustomDividerItemDecoration extends RecyclerView.ItemDecoration {
	
	private final Paint paint;
	/**
	 * Pixel sizes converted from dp and truncated by the int cast; at density 2 they come to 2, 10
	 * and 32 px.
	 */
	private final int dividerHeight;
	private final int topSpacing;
	private final int bottomSpacing;
	
	public CustomDividerItemDecoration(Context context) {
		paint = new Paint();
		paint.setColor(Color.parseColor("#F3F4F6")); // 分割线颜色
		paint.setStyle(Paint.Style.FILL);
		
		Resources resources = context.getResources();
		// 分割线的固定高度
		dividerHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics()); // 1dp
		
		// 在上方和下方的间距
		topSpacing = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, resources.getDisplayMetrics()); // 5dp
		bottomSpacing = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 16, resources.getDisplayMetrics()); // 16dp
	}
	
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// 项目上方留出分割线和间距，下方留出间距
		outRect.top = dividerHeight + topSpacing;
		outRect.bottom = bottomSpacing;
	}
	
	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// The line spans the parent's width inside its horizontal padding.
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// The line ends topSpacing above the child's margin box, which leaves that gap between
			// the line and the item. For example, at density 2 with no margin and a child top of
			// 100: top = 100 - 0 - 10 - 2 = 88 and bottom = 90.
			int top = child.getTop() - params.topMargin - topSpacing;
			top -= dividerHeight;
			int bottom = top + dividerHeight;
			
			// 绘制分割线
			c.drawRect(left, top, right, bottom, paint);
		}
	}
}
