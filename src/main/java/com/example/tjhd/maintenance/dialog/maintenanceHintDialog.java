/*
 * Shows a confirmation dialog that cannot be cancelled. Its first button sends the fixed value 确定
 * to a registered listener and then closes the dialog. The second button and the close image only
 * close it. onCreate sets the layout and then runs view lookup, data setup and listener wiring in
 * that order, so the views exist before their listeners are attached.
 */
package com.example.tjhd.maintenance.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import com.example.base.BaseInterface;
import com.example.tjhd.R;

public class maintenanceHintDialog extends AlertDialog implements BaseInterface {

    private Activity act;
    private ImageView mFinish;
    private Button mButton1, mButton2;

    public maintenanceHintDialog(Activity act) {
        super(act);
        this.act = act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintenance_shut_down_dialog_hint);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        // Back press and taps outside are both disabled, so only the three views can close the
        // dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        mFinish = findViewById(R.id.maintenance_shut_down_dialog_hint_finish);
        mButton1 = findViewById(R.id.maintenance_shut_down_dialog_hint_button1);
        mButton2 = findViewById(R.id.maintenance_shut_down_dialog_hint_button2);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViewOper() {
        // A listener must be set through setOnClickListener before this tap, because it is called
        // without a check, before the dialog closes.
        mButton1.setOnClickListener(v -> {
            mListener.onClick("确定");
            mDismiss();
        });
        mButton2.setOnClickListener(v -> mDismiss());
        mFinish.setOnClickListener(v -> mDismiss());
    }

    /**
     * Checks isShowing so that a tap after the dialog has already closed does nothing.
     */
    private void mDismiss() {
        if (isShowing()) {
            dismiss();
        }
    }

    private OnClickListener mListener;

    public interface OnClickListener {
        void onClick(String value);
    }

    public void setOnClickListener(OnClickListener mListener) {
        this.mListener = mListener;
    }
}
