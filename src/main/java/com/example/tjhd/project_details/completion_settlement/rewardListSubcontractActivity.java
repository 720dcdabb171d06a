/*
 * Lets the user enter an amount for each named row and keeps a running total. The rows are read
 * from a JSON array of {name, amount} objects passed in the "json" extra. Each item callback from
 * the adapter runs compute, which adds up all the amounts and shows the total. Submit requires
 * every amount to be non-empty, then returns the shown total as "sumPrice" and the rows
 * re-serialized as "json" with RESULT_OK. The back button finishes only after the user confirms.
 */
package com.example.tjhd.project_details.completion_settlement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.project_details.completion_settlement.adapter.rewardListSubcontractAdapter;
import com.example.tjhd.project_details.completion_settlement.data.SettlementUtil;
import com.example.utils.Utils_Json;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class rewardListSubcontractActivity extends BaseActivity implements BaseInterface {
    private ImageView mFinish;
    private RecyclerView mRecycler;
    private TextView mTvAmount;
    private Button mButton;
    /**
     * The only copy of the rows this screen reads. Validation, the total and the returned JSON all
     * come from this list.
     */
    private ArrayList<rewardListSubcontractAdapter.Data> mDatas = new ArrayList<>();
    private rewardListSubcontractAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_list_subcontract);

        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_reward_list_subcontract_finish);
        mRecycler = findViewById(R.id.activity_reward_list_subcontract_recycler);
        mTvAmount = findViewById(R.id.activity_reward_list_subcontract_total_amount);
        mButton = findViewById(R.id.activity_reward_list_subcontract_submit);


        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new rewardListSubcontractAdapter();
        // Gives the adapter a list before it is attached, so it has data to work with before
        // initData fills it.
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        String string = intent.getStringExtra("json");
        try {
            JSONArray jsonArray = new JSONArray(string);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String name = Utils_Json.getStrVal(jsonObject,"name");
                String amount = Utils_Json.getStrVal(jsonObject,"amount");
                mDatas.add(new rewardListSubcontractAdapter.Data(name,amount));
            }
        } catch (JSONException e) {
        }
        mAdapter.upDataList(mDatas);

        compute();

    }

    @Override
    public void initViewOper() {
        mButton.setOnClickListener(v -> {
            // Moves focus off any row field still being edited, then hides the soft keyboard.
            mRecycler.clearFocus();
            v.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getCurrentFocus();
            if (imm != null && view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            int i = 0;
            for (; i < mDatas.size(); i++) {
                String name = mDatas.get(i).getName();
                // Stops at the first row with an empty amount and shows a toast naming that row,
                // so nothing is returned.
                if (mDatas.get(i).getAmount().isEmpty()){
                    ToastUtils.show("请输入"+name);
                    return;
                }
            }

            // The total is read from the label, so it is the value compute last displayed, not one
            // worked out again here.
            String sumPrice = mTvAmount.getText().toString().trim();
            Gson gson = new Gson();
            Intent intent = new Intent();
            intent.putExtra("sumPrice", sumPrice);
            intent.putExtra("json", gson.toJson(mDatas));
            setResult(RESULT_OK, intent);
            finish();
        });

        mAdapter.setOnItemClickListener(
                () -> {
                    compute();
                }
        );

        mFinish.setOnClickListener(v -> {
            HintDialogBase.showDialog(act, "确认返回后将不会保存当前操作，是否继续？", "确认返回", "取消");
            // The listener is registered again on each tap. Only the "确认返回" choice finishes the
            // activity, so any other choice keeps the user's edits.
            HintDialogBase.setOnClickListener((type) -> {
                if (type.equals("确认返回")) {
                    finish();
                }
            });
        });
    }

    private void compute() {
        // The total is built from the string "0" and each amount is added in row order, so two
        // rows give addStrings("0", a1) and then addStrings(result, a2). The formatted result is
        // shown in the total label.
        String sum = "0";
        for (int i = 0; i < mDatas.size(); i++) {
            sum = SettlementUtil.addStrings(sum, mDatas.get(i).getAmount()).toString();
        }
        mTvAmount.setText(Util.keepDecimal(sum));
    }
}
