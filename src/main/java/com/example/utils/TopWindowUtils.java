package com.example.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.tjhd.R;

/**
 * The note at the top of the screen that tells why a permission is asked for, shown while the
 * request runs: show before asking, dismiss on the answer.
 */
public class TopWindowUtils {
    private static PopupWindow window;

    public static void show(Activity activity, String title, String content) {
        dismiss();
        View view = LayoutInflater.from(activity).inflate(R.layout.top_window_utils, null);
        ((TextView) view.findViewById(R.id.top_window_utils_title)).setText(title);
        ((TextView) view.findViewById(R.id.top_window_utils_content)).setText(content);
        PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window = popup;
        View decor = activity.getWindow().getDecorView();
        // shown once the screen's window is up; a request answered at once dismisses it before
        decor.post(() -> {
            if (window == popup && !activity.isFinishing() && decor.getWindowToken() != null) {
                popup.showAtLocation(decor, Gravity.TOP, 0, 0);
            }
        });
    }

    public static void dismiss() {
        if (window != null) {
            if (window.isShowing()) {
                window.dismiss();
            }
            window = null;
        }
    }
}
