/*
 * Dialog that shows a list of JSON items in a RecyclerView through SettlementRequestAdapter. The
 * bottom button and the close icon both only dismiss it, so it is read-only. The list given to the
 * constructor is held until onCreate, which runs when the dialog is first shown and builds the
 * views, the adapter and then the click listeners, in that order.
 */
package com.example.tjhd.project_details.completion_settlement.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.BaseInterface;
import com.example.tjhd.R;
import com.example.tjhd.project_details.completion_settlement.adapter.SettlementRequestAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class SettlementRequestDialog extends AlertDialog implements BaseInterface {
    private Activity act;
    private ImageView mFinish;
    private RecyclerView mRecycler;
    private Button mButton;
    /**
     * Held by reference and handed to the adapter in initView, so changes made to the list before
     * the dialog is first shown are what gets displayed.
     */
    private ArrayList<JSONObject> items;
    private SettlementRequestAdapter mAdapter;

    public SettlementRequestDialog(Activity context, ArrayList<JSONObject> items) {
        super(context);
        act = context;

        this.items = items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settlement_request_dialog);

        // initView must run before initViewOper, because the listeners are attached to the views
        // it looks up.
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.settlement_request_dialog_finish);
        mRecycler = findViewById(R.id.settlement_request_dialog_recycler);
        mButton = findViewById(R.id.settlement_request_dialog_button);

        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new SettlementRequestAdapter();
        mAdapter.upDataList(items);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViewOper() {
        mButton.setOnClickListener(v -> {
            // The isShowing check turns a second tap during dismissal into a no-op.
            if (this.isShowing()) {
                this.dismiss();
            }
        });
        mFinish.setOnClickListener(v -> {
            if (this.isShowing()) {
                this.dismiss();
            }
        });
    }
}
