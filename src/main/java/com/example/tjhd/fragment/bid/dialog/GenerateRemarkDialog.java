/*
 * Shows a given text in a dialog with a button and a close icon, both of which only dismiss it.
 * onCreate sets the layout, then finds the views, fills the text and wires the clicks, in that
 * order.
 */
package com.example.tjhd.fragment.bid.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.base.BaseInterface;
import com.example.tjhd.R;

public class GenerateRemarkDialog extends AlertDialog implements BaseInterface {

    private Activity act;

    private String content;

    private ImageView mFinish;
    private TextView mTextView;
    private Button mButton;

    public GenerateRemarkDialog(Activity act, String content) {
        super(act);
        this.act = act;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generate_remark_dialog);
        // Clearing this flag lets the dialog window interact with the soft keyboard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // The order matters, because initData and initViewOper use the views that initView looks
        // up.
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish = (ImageView) findViewById(R.id.generate_remark_dialog_finish);
        mTextView = (TextView) findViewById(R.id.generate_remark_dialog_tv);
        mButton = (Button) findViewById(R.id.generate_remark_dialog_button);

    }

    @Override
    public void initData() {
        // The text passed to the constructor is shown as given; nothing else in the dialog changes
        // it.
        mTextView.setText(content);
    }

    @Override
    public void initViewOper() {
        mButton.setOnClickListener(view -> {
            // The isShowing check skips dismiss when the dialog is already gone.
            if (this.isShowing()) {
                dismiss();
            }
        });

        mFinish.setOnClickListener(view -> {
            if (this.isShowing()) {
                dismiss();
            }
        });
    }

}
