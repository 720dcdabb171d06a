/*
 * Shows a list of TextFileData rows in an AlertDialog with a title and a close button, and opens
 * the deduction-details screen when one specific row is tapped. The five-argument constructor
 * keeps main_id and need_new_detuct for the "请款提交" flow; the four-argument one keeps contract_id
 * for "请款详情". onCreate runs initView, initData and initViewOper in that order, because the later
 * two use the views and adapter found by the first. type drives the title, the height and which
 * extras the click sends.
 */
package com.example.tjhd.project_details.project_fund_management.request_payout.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.project_details.adapter.TextFileAdapter;
import com.example.tjhd.project_details.adapter.TextFileData;
import com.example.tjhd.project_details.project_fund_management.request_payout.DeductionDetailsItemActivity;

import java.util.ArrayList;

public class MoneyDetailsDialog extends AlertDialog implements BaseInterface {

    private Activity act;
    private View mView;
    private ImageView mFinish;
    private RecyclerView mRecycler;
    private TextView mTitleTv;
    /**
     * Handed straight to the adapter in initView; the dialog never changes it.
     */
    private ArrayList<TextFileData> items;
    private String type;

    //  type 为 请款提交
    private String main_id;
    private String need_new_detuct;

    //  type 为 请款详情
    private String contract_id;

    private TextFileAdapter mAdapter;


    public MoneyDetailsDialog(Activity act, ArrayList<TextFileData> items, String type, String main_id, String need_new_detuct) {
        super(act);
        this.act = act;
        this.items = items;
        this.type = type;
        this.main_id = main_id;
        this.need_new_detuct = need_new_detuct;
    }

    public MoneyDetailsDialog(Activity act, ArrayList<TextFileData> items, String type, String contract_id) {
        super(act);
        this.act = act;
        this.items = items;
        this.type = type;
        this.contract_id = contract_id;
    }

    // type = 请款提交，main_id  ，  type = 请款详情，contract_id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.money_details_dialog);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.money_details_dialog_finish);
        mRecycler = findViewById(R.id.money_details_dialog_recycler);
        mTitleTv = findViewById(R.id.money_details_dialog_title);
        mView = findViewById(R.id.money_details_dialog_view);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new TextFileAdapter(act);
        mAdapter.upDataList(items);
        mRecycler.setAdapter(mAdapter);

        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft input method interact with this dialog's
        // window.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    public void initData() {
        // Only these three types appear as their own title; any other type, including both request
        // flows, shows "明细".
        if (type.equals("保证金详情") || type.equals("补缴详情") || type.equals("处罚类别定义")) {
            mTitleTv.setText(type);
        } else {
            mTitleTv.setText("明细"); // 请款管理
        }

        // Only "处罚类别定义" keeps the layout's own height and shows mView. Every other type is fixed
        // to 300 dp and hides it.
        if (type.equals("处罚类别定义")) { // 是 处罚类别定义，显示 mView，不限制高度
            mView.setVisibility(View.VISIBLE);
        } else {
            setDialogHeight(300);
            mView.setVisibility(View.GONE);
        }

    }

    // 动态设置dialog高度
    private void setDialogHeight(int height) {
        // Converts the dp value with Util.dp2px and writes it as the linear container's height.
        LinearLayout mLinear =  findViewById(R.id.money_details_dialog_linear);
        ViewGroup.LayoutParams layoutParams  = mLinear.getLayoutParams();
        layoutParams.height = Util.dp2px(act,height);
        mLinear.setLayoutParams(layoutParams);
    }

    @Override
    public void initViewOper() {
        mAdapter.setOnItemClickListener(name -> {
            // Only a row whose name exactly matches this label, trailing colon included,
            // navigates; other rows do nothing.
            if (name.equals("累计违规扣款：")) {
                Intent mIntent = new Intent(act, DeductionDetailsItemActivity.class);

                // The tag is always sent. Types other than the two request flows add no identifier
                // extra.
                mIntent.putExtra("tag","请款管理");
                if (type.equals("请款提交")) {
                    mIntent.putExtra("main_id", main_id);
                    mIntent.putExtra("need_new_detuct", need_new_detuct);
                } else if (type.equals("请款详情")) {
                    mIntent.putExtra("contract_id", contract_id);
                }
                act.startActivity(mIntent);
            }
        });

        mFinish.setOnClickListener(view -> {
            // The isShowing check avoids dismissing a dialog that is already closed.
            if (this.isShowing()) {
                this.dismiss();
            }
        });
    }
}
