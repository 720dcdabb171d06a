/*
 * Lets this layout take over a finger dragged upward past the end of the inner scroll page.
 * onInterceptTouchEvent watches each gesture and claims the rest of it once the page can no longer
 * scroll down and the finger has risen beyond the touch slop. onTouchEvent then decides on lift
 * whether the drag was long enough to call the listener. downY and dragging carry one gesture's
 * state between both methods.
 */
package com.example.tjhd.change_order.sliding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ScrollView;

/**
 * Holds one scrolling page: the first ScrollView (a CustScrollView) inside it, which may sit in a
 * refresh layout. Dragging up once that page is scrolled to its end, by more than a threshold,
 * asks for the next page: the NextPageListener is called when the finger lifts.
 */
public class DragLayout extends FrameLayout {
    public interface NextPageListener {
        void onNextPage();
    }

    private NextPageListener nextPageListener;
    private final int touchSlop;
    /**
     * 60 dp in pixels, e.g. 180 px at density 3.0; a drag must exceed this, not just the touch
     * slop, to turn the page.
     */
    private final int threshold;
    private float downY;
    private boolean dragging;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setNextPageListener(NextPageListener listener) {
        this.nextPageListener = listener;
    }

    private boolean pageAtEnd() {
        View page = findPage(this);
        // With no ScrollView found, the page counts as at its end, so any upward drag can be
        // claimed.
        return page == null || !page.canScrollVertically(1);
    }

    /**
     * Searches depth-first in child order and returns the first ScrollView reached, even one
     * nested inside another view group.
     */
    private static View findPage(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ScrollView) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View page = findPage((ViewGroup) child);
                if (page != null) {
                    return page;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY - ev.getY() > touchSlop && pageAtEnd()) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Returning true from the move that sets dragging sends the rest of the gesture to
        // onTouchEvent and cancels it for the child.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Taking a down that no child used keeps the later moves and the lift coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (downY - ev.getY() > touchSlop && pageAtEnd()) {
                    dragging = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                // With a threshold of 180 px, a drag from y 900 lifted at y 700 covers 200 px and
                // asks for the next page; a lift at 750 covers 150 px and is dropped.
                boolean next = dragging && downY - ev.getY() > threshold;
                dragging = false;
                if (next && nextPageListener != null) {
                    nextPageListener.onNextPage();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
