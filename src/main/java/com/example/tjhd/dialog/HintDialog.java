/*
 * A custom AlertDialog that shows a title, a message and one or two buttons using the hint_dialog
 * layout. onCreate finds the views, fills them and then wires the clicks, in that order. An empty
 * second label hides the second button and its divider, and an empty title falls back to "提示".
 * Text wrapped in curly quotes in the message is shown in bold, and each button reports its own
 * label to the listener and then closes the dialog.
 */
package com.example.tjhd.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.base.BaseInterface;
import com.example.tjhd.R;

public class HintDialog extends AlertDialog implements BaseInterface {
    private String content;
    private String button1;
    /**
     * Defaults of "" let the one- and two-argument constructors leave these unset while initData
     * can still test them with isEmpty.
     */
    private String button2 = "";
    private String title = "";
    /**
     * The button handlers call this without a null check, so it must be set through
     * setOnClickListener before the dialog can be tapped.
     */
    private HintDialog.OnClickListener mListener;
    private TextView mContentTv, mTitleTv;
    private Button mButton1, mButton2;
    private View mView;

    public HintDialog(@NonNull Context context, String content, String button1) {
        super(context);
        this.content = content;
        this.button1 = button1;
    }

    public HintDialog(@NonNull Context context, String content, String button1, String button2) {
        super(context);
        this.content = content;
        this.button1 = button1;
        this.button2 = button2;
    }

    public HintDialog(@NonNull Context context, String content, String button1, String button2, String title) {
        super(context);
        this.content = content;
        this.button1 = button1;
        this.button2 = button2;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hint_dialog);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        Window window = getWindow();
        // Clearing this flag lets the dialog window take input-method focus.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mContentTv = (TextView) findViewById(R.id.hint_dialog_content);
        mButton1 = (Button) findViewById(R.id.hint_dialog_button1);
        mButton2 = (Button) findViewById(R.id.hint_dialog_button2);
        mView = findViewById(R.id.hint_dialog_view);
        mTitleTv = (TextView) findViewById(R.id.hint_dialog_title);
    }

    @Override
    public void initData() {
        setBoldInQuotes(mContentTv, content);
        mButton1.setText(button1);
        // The separator view is hidden or shown together with the second button, so a
        // single-button dialog shows no stray divider.
        if (button2.isEmpty()) {
            mView.setVisibility(View.GONE);
            mButton2.setVisibility(View.GONE);
        } else {
            mView.setVisibility(View.VISIBLE);
            mButton2.setVisibility(View.VISIBLE);
            mButton2.setText(button2);
        }
        if (title.isEmpty()) {
            mTitleTv.setText("提示");
        } else {
            mTitleTv.setText(title);
        }
    }

    /**
     * Scans for each pair of “ and ” and makes the span bold, quote marks included; for example,
     * in "删除“A”吗" only "“A”" is bold. An opening quote with no closing quote ends the scan, and
     * later text stays plain.
     */
    private void setBoldInQuotes(TextView textView, String text) {
        SpannableString spannableString = new SpannableString(text);
        int index = 0;
        while (true) {
            index = text.indexOf("“", index);
            if (index == -1) {
                break;
            }
            int endIndex = text.indexOf("”", index + 1);
            if (endIndex == -1) {
                break;
            }
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            // endIndex + 1 makes the span include the closing quote, and the exclusive-exclusive
            // flag keeps text inserted at either edge from becoming bold.
            spannableString.setSpan(styleSpan, index, endIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The search resumes after the closing quote, so pairs never overlap and the loop
            // always moves forward.
            index = endIndex + 1;
        }

        textView.setText(spannableString);
    }

    @Override
    public void initViewOper() {
        // The listener gets the button's label, not its index, so callers tell the buttons apart
        // by text.
        mButton1.setOnClickListener((v) -> {
            mListener.onClick(button1);
            mDismiss();
        });
        mButton2.setOnClickListener((v) -> {
            mListener.onClick(button2);
            mDismiss();
        });
    }

    /**
     * The dismiss call only runs while the dialog is showing.
     */
    private void mDismiss() {
        if (isShowing()) {
            dismiss();
        }
    }

    public void setOnClickListener(HintDialog.OnClickListener listener) {
        this.mListener = listener;
    }

    public interface OnClickListener {
        public void onClick(String text);
    }

}
