package com.example.tjhd.change_order.sliding;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling page inside a DragLayout. DragLayout asks it whether it can still scroll down
 * (canScrollVertically(1)); once it cannot, a further upward drag turns to the next page.
 */
public class CustScrollView extends ScrollView {
    public CustScrollView(Context context) {
        super(context);
    }

    public CustScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
