/*
 * Shows one annotation text box that is either editable or read-only, depending on the flag passed
 * to the constructor. onCreate sets the layout, then binds the views, fills the text and picks the
 * mode, and finally wires the clicks. This order matters because each later step uses the views
 * found in the first. In edit mode the button passes the trimmed text to the listener before
 * closing. In read-only mode it only closes.
 */
package com.example.tjhd.project_details.harvest_square.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.base.BaseInterface;
import com.example.tjhd.R;

public class HarvestRemarkDialog extends AlertDialog implements BaseInterface {
    private Activity act;
    private ImageView mFinish;//关闭
    private EditText mEditText;
    private TextView mTvClear;
    private String content;
    private Button mButton;//按钮
    private HarvestRemarkDialog.OnClickListener mListener;
    private boolean isEdit;

    public HarvestRemarkDialog(Activity act, String content, boolean isEdit) {
        super(act);
        this.act = act;
        this.content = content;
        this.isEdit = isEdit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.harvest_remark_dialog);
        // An AlertDialog window can carry FLAG_ALT_FOCUSABLE_IM, which keeps the soft keyboard
        // from showing, so clearing it lets the EditText take typed input.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.harvest_remark_dialog_finish);
        mEditText = findViewById(R.id.harvest_remark_dialog_edit);
        mTvClear = findViewById(R.id.harvest_remark_dialog_clear);
        mButton = findViewById(R.id.harvest_remark_dialog_button);
    }

    @Override
    public void initData() {
        mEditText.setText(content);
        if (isEdit) {
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
            mEditText.requestFocus();
            // Puts the cursor after the prefilled content so typing appends to it; for content
            // "abc" the selection lands at 3.
            mEditText.setSelection(mEditText.getText().length());
            mEditText.setBackgroundResource(R.drawable.a_grey_round6);
            mEditText.setHint("请输入批注");
            mTvClear.setVisibility(View.VISIBLE);
            mButton.setText("确定");
        } else {
            // Read-only mode keeps the text visible but removes focus so it cannot be edited, and
            // it hides the clear link.
            mEditText.setFocusable(false);
            mEditText.setFocusableInTouchMode(false);
            mEditText.setBackgroundResource(R.drawable.a_white_round);
            mEditText.setHint("");
            mTvClear.setVisibility(View.GONE);
            mButton.setText("知道了");
        }
    }

    @Override
    public void initViewOper() {
        mTvClear.setOnClickListener(view -> {
            // Clearing only empties the field; the listener hears nothing until the button is
            // pressed.
            mEditText.setText("");
        });
        mButton.setOnClickListener(view -> {
            if (isEdit) {
                // The text is trimmed, so "  note " is delivered as "note" and an entry of only
                // spaces is delivered as an empty string.
                String text = mEditText.getText().toString().trim();
                mListener.onItemClick(text);
            }
            if (isShowing()) {
                dismiss();
            }
        });
        //关闭
        mFinish.setOnClickListener(view -> {
            if (isShowing()) {
                dismiss();
            }
        });
    }

    //设置回调
    public void setOnClickListener(HarvestRemarkDialog.OnClickListener listener) {
        // In edit mode the button calls this listener directly, so it has to be set before the
        // user confirms; read-only mode never calls it.
        mListener = listener;
    }

    /**
     * Receives the final annotation text from an edit-mode confirm.
     */
    public interface OnClickListener {
        void onItemClick(String item);
    }
}
