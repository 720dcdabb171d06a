/*
 * Turns off the ViewPager's touch paging by returning false from both of its touch hooks.
 */
package com.example.tjhd.project_details.project_reconnaissance.new_report.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager that a swipe does not turn: its pages change only through setCurrentItem. */
public class NoScrollViewPager extends ViewPager {
    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting leaves each touch to the page's own views, so controls inside a page
        // still respond.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Not consuming the event means the ViewPager's own drag handling never runs.
        return false;
    }
}
