/*
 * A screen that lists companies with their contracts. It pins the current company's name at the
 * top and can expand or collapse every group with two buttons. onCreate runs initView, then
 * initData, then initViewOper. The list is filled from DemoData inside initView.
 */
package com.example.tjhd.project_details.contract;

import android.os.Bundle;
import android.widget.Button;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.tjhd.R;
import com.example.tjhd.project_details.contract.adapter.SelectContractAdapter;

public class SelectContractActivity extends BaseActivity implements BaseInterface{
    private RecyclerView recyclerView;
    private SelectContractAdapter adapter;
    private Button mButton1,mButton2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contract);
        // initView must run before initViewOper, because the click listeners are attached to
        // buttons found in initView.
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.activity_select_contract_recycler);
        mButton1 = findViewById(R.id.activity_select_contract_zhankai);
        mButton2 = findViewById(R.id.activity_select_contract_shouqi);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SelectContractAdapter();
        recyclerView.setAdapter(adapter);
        // The sticky header draws in onDrawOver, after every onDraw pass including the group gaps
        // added below, so it stays on top of them.
        recyclerView.addItemDecoration(new StickyHeaderDecoration(adapter)); // 悬浮标题
        // The data is set after the adapter is attached, so the first layout pass already shows
        // the sample companies.
        adapter.setData(DemoData.getData());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // 添加分组间距
        recyclerView.addItemDecoration(new GroupSpaceDecoration(this));
    }

    @Override
    public void initViewOper() {
        mButton1.setOnClickListener( view-> {
            // Expanding and collapsing are handled by the adapter, so the item animator set above
            // can animate the changed rows.
            adapter.expandAll();
        });
        mButton2.setOnClickListener( view-> {
            adapter.collapseAll();
        });

    }

    @Override
    public void initData() {

    }

}
