/*
 * Shows the agreement dialog and reports each button tap to one registered listener as a string
 * code: "0" for the refusal button and "1" for the agreement button.
 */
package com.example.loading_dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import com.example.tjhd.R;

/**
 * The user agreement and privacy policy, asked at the first start: "不同意" answers "0", "同意"
 * answers "1" to the listener.
 */
public class User_privacy_Dialog extends Dialog {
    /**
     * Null until setOnMyClickListener is called; taps before then are ignored.
     */
    private OnMyClickListener mListener;

    public interface OnMyClickListener {
        void onMyClick(String which);
    }

    public User_privacy_Dialog(Context context) {
        super(context);
    }

    public void setOnMyClickListener(OnMyClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_privacy);
        Button no = findViewById(R.id.dialog_user_privacy_no);
        Button yes = findViewById(R.id.dialog_user_privacy_yes);
        no.setOnClickListener(v -> answer("0"));
        yes.setOnClickListener(v -> answer("1"));
    }

    /**
     * Only reports the answer and does not close the dialog, so closing it and acting on the
     * choice are left to the listener.
     */
    private void answer(String which) {
        if (mListener != null) {
            mListener.onMyClick(which);
        }
    }
}
