/*
 * Offers a choice between two labelled options, with the title, both labels and a reminder hint
 * all passed to the constructor. Tapping a row stores that row's label in type and swaps the two
 * check icons. The button refuses to continue and shows the hint until a row is chosen. Once one
 * is, it hands the label to the listener and closes. onCreate binds the views before filling text
 * and wiring clicks, because both of those steps use them.
 */
package com.example.tjhd.project_details.harvest_square.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.base.BaseInterface;
import com.example.tjhd.R;
import com.hjq.toast.ToastUtils;

public class HarvestTypeDialog extends AlertDialog implements BaseInterface {
    private Activity act;
    private String title, content1, content2, hint;
    private ImageView mFinish;//关闭
    private TextView mTvTitle, mTvContent1, mTvContent2;
    private LinearLayout mLinear1, mLinear2;
    private ImageView mLinear1Image, mLinear2Image;
    private Button mButton;//按钮
    private HarvestTypeDialog.OnClickListener mListener;//回调
    /**
     * Holds the label that is currently chosen, and an empty string means no choice yet. If an
     * option's own label is empty, choosing it still counts as unselected.
     */
    private String type = "";

    public HarvestTypeDialog(Activity act, String title, String content1, String content2, String hint) {
        super(act);
        this.act = act;
        this.title = title;
        this.content1 = content1;
        this.content2 = content2;
        this.hint = hint;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.harvest_type_dialog);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.harvest_type_dialog_finish);
        mTvTitle = findViewById(R.id.harvest_type_dialog_title);
        mTvContent1 = findViewById(R.id.harvest_type_dialog_content1);
        mTvContent2 = findViewById(R.id.harvest_type_dialog_content2);
        mLinear1 = findViewById(R.id.harvest_type_dialog_linear1);
        mLinear1Image = findViewById(R.id.harvest_type_dialog_linear1_image);
        mLinear2 = findViewById(R.id.harvest_type_dialog_linear2);
        mLinear2Image = findViewById(R.id.harvest_type_dialog_linear2_image);
        mButton = findViewById(R.id.harvest_type_dialog_button);
    }

    @Override
    public void initData() {
        mTvTitle.setText(title);
        mTvContent1.setText(content1);
        mTvContent2.setText(content2);
    }

    @Override
    public void initViewOper() {
        //选择第一项
        mLinear1.setOnClickListener(view -> {
            // The label text itself is stored, not an index, and picking the other row overwrites
            // it.
            type = content1;
            // The icons are always set as a pair, so only one row looks selected at a time.
            mLinear1Image.setImageResource(R.drawable.approval_change);
            mLinear2Image.setImageResource(R.drawable.adapter_add_select_material_item_icon_no);
        });
        //选择第二项
        mLinear2.setOnClickListener(view -> {
            type = content2;
            mLinear1Image.setImageResource(R.drawable.adapter_add_select_material_item_icon_no);
            mLinear2Image.setImageResource(R.drawable.approval_change);
        });
        mButton.setOnClickListener(view -> {
            if (type.isEmpty()) {
                // The dialog stays open after the toast so the user can still pick a row.
                ToastUtils.show(hint);
                return;
            }
            // The listener is called directly here, so setOnClickListener must have been called
            // before a valid confirm.
            mListener.onItemClick(type);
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
    public void setOnClickListener(HarvestTypeDialog.OnClickListener listener) {
        // Receives the chosen option's label text.
        mListener = listener;
    }

    public interface OnClickListener {
        void onItemClick(String item);
    }
}
