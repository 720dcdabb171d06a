package com.example.tjhd.project_details.completion_settlement;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.project_details.adapter.TextFileAdapter;
import com.example.tjhd.project_details.adapter.TextFileData;
import com.example.utils.Utils_Json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The items behind a settlement's deduction (or reward) total. Extras: "type", the heading
 * (e.g. 维修扣款明细, 违规扣款, 奖励费用), and "json", the items as a JSON array of
 * {name, amount, date}.
 */
public class deductListSubcontractActivity extends BaseActivity implements BaseInterface {
    private RecyclerView mRecycler;
    private TextView mNoData;
    private TextFileAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deduct_list_subcontract);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_deduct_list_subcontract_finish));
        mNoData = findViewById(R.id.activity_deduct_list_subcontract_nodata);
        mRecycler = findViewById(R.id.activity_deduct_list_subcontract_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new TextFileAdapter(act);
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        String type = getIntent().getStringExtra("type");
        ((TextView) findViewById(R.id.activity_deduct_list_subcontract_title)).setText(type == null ? "" : type);
        JSONArray items;
        try {
            items = new JSONArray(getIntent().getStringExtra("json"));
        } catch (JSONException | NullPointerException e) {
            items = new JSONArray();
        }
        ArrayList<TextFileData> rows = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            rows.add(new TextFileData(1, "事项：", Utils_Json.getStrVal(item, "name")));
            rows.add(new TextFileData(1, "金额：", Util.keepDecimal(Utils_Json.getStrVal(item, "amount")) + "元"));
            rows.add(new TextFileData(1, "日期：", Utils_Json.getStrVal(item, "date")));
        }
        mAdapter.upDataList(rows);
        mNoData.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initViewOper() {
    }
}
