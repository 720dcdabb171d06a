package com.example.tjhd.project_details.settlementManagement;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.tjhd.R;
import com.example.tjhd.project_details.adapter.TextFileAdapter;
import com.example.tjhd.project_details.adapter.TextFileData;

import java.util.ArrayList;

/**
 * The changes a settlement book counts (extras global_project_id, change_ids "1,2", type JGJS/FBJS):
 * one row per change sheet.
 */
public class SettlementChangeDetailActivity extends BaseActivity implements BaseInterface {
    private TextFileAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlement_change_detail);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct((ImageView) findViewById(R.id.activity_settlement_change_detail_finish));
        RecyclerView recycler = findViewById(R.id.activity_settlement_change_detail_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new TextFileAdapter(act);
        mAdapter.upDataList(null);
        recycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        String changeIds = getIntent().getStringExtra("change_ids");
        ArrayList<TextFileData> list = new ArrayList<>();
        if (changeIds != null) {
            for (String id : changeIds.split(",")) {
                if (!id.trim().isEmpty()) {
                    list.add(new TextFileData(1, "变更单：", id.trim()));
                }
            }
        }
        mAdapter.upDataList(list);
    }

    @Override
    public void initViewOper() {
    }
}
