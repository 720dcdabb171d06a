package com.example.tjhd_hy.project.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Toast;

/** The app's short text messages. */
public class ToastUi {
    private static final ToastUi INSTANCE = new ToastUi();

    private ToastUi() {
    }

    public static ToastUi getToastEmail() {
        return INSTANCE;
    }

    /** Shows the text in a toast; root is the parent a custom toast view would take (none here). */
    public void ToastShow_textview(Context context, ViewGroup root, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
