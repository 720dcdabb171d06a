/*
 * Watches the decor view's global layouts and reports a large jump in the window's visible height
 * as the keyboard showing or hiding, passing the size of the jump. Each setListener call registers
 * one more watcher on the activity's view tree, and each watcher keeps its own baseline height.
 */
package com.example.tjhd.project_details.project_reconnaissance.new_report.tool;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Tells when the soft keyboard shows or hides, from the change of the window's visible height
 * (a change of more than 200 pixels counts).
 */
public class softkeyboardlistener {
    private final View rootView;
    private int visibleHeight;
    private OnSoftKeyBoardChangeListener listener;

    private softkeyboardlistener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int height = r.height();
            // The first layout only records the baseline, and no callback fires for it.
            if (visibleHeight == 0) {
                visibleHeight = height;
                return;
            }
            if (listener == null || visibleHeight == height) {
                return;
            }
            // A change of 200 pixels or less fires nothing and leaves the baseline as it is. For
            // example, a baseline of 1800 followed by 1000 gives keyBoardShow(800), and the
            // baseline becomes 1000.
            if (visibleHeight - height > 200) {
                listener.keyBoardShow(visibleHeight - height);
                visibleHeight = height;
            } else if (height - visibleHeight > 200) {
                listener.keyBoardHide(height - visibleHeight);
                visibleHeight = height;
            }
        });
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        new softkeyboardlistener(activity).listener = listener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
