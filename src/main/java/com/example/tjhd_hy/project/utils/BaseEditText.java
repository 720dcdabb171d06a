package com.example.tjhd_hy.project.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** A search box that tells its listener when it takes the focus. */
public class BaseEditText extends EditText {
    public interface OnMyClickListener {
        void onMyClick();
    }

    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMyFocusChangeListenerr(OnMyClickListener listener) {
        setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                listener.onMyClick();
            }
        });
    }
}
