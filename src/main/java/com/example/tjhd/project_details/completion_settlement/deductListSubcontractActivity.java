/*
 * Shows the items behind one settlement total, read once from the extras in initData, with no
 * network calls. The "type" extra sets both the title and the row style handed to the adapter. The
 * "json" extra is parsed into one row per JSON object. The no-data text shows when no row comes
 * out.
 */
package com.example.tjhd.project_details.completion_settlement;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.tjhd.R;
import com.example.tjhd.project_details.completion_settlement.adapter.deductListSubcontractAdapter;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The items behind a settlement's deduction (or reward) total. Extras: "type", the heading
 * (e.g. 维修扣款明细, 违规扣款, 奖励费用), and "json", the items as a JSON array of
 * {name (or reason), amount, date, list}. 违规扣款 rows fold out their own list, 奖励费用 rows are
 * flat, 维修扣款明细 rows show their date.
 */
public class deductListSubcontractActivity extends BaseActivity implements BaseInterface {
    private RecyclerView mRecycler;
    private TextView mNoData;
    private deductListSubcontractAdapter mAdapter;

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
        mAdapter = new deductListSubcontractAdapter(act);
        // Starts empty so the recycler has an adapter before initData fills it.
        mAdapter.upDataList(null, "");
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        String type = getIntent().getStringExtra("type");
        ((TextView) findViewById(R.id.activity_deduct_list_subcontract_title)).setText(type == null ? "" : type);
        JSONArray items;
        try {
            // A missing extra (the NullPointerException) or malformed JSON is caught and gives an
            // empty list, which then shows the no-data text.
            items = new JSONArray(getIntent().getStringExtra("json"));
        } catch (JSONException | NullPointerException e) {
            items = new JSONArray();
        }
        ArrayList<deductListSubcontractAdapter.Data> rows = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            // Entries that are not JSON objects are skipped, so ["x", {...}] gives one row.
            if (items.optJSONObject(i) != null) {
                rows.add(new deductListSubcontractAdapter.Data(items.optJSONObject(i), false));
            }
        }
        // Any type other than 违规扣款 or 奖励费用, null included, gets the 维修扣款明细 style. The equals calls
        // are made on the constants, so a null type does not throw.
        String style = "违规扣款".equals(type) ? "二级列表" : "奖励费用".equals(type) ? "一级列表" : "维修扣款明细";
        mAdapter.upDataList(rows, style);
        mNoData.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initViewOper() {
    }
}
