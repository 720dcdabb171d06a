/*
 * Reads the report type and the earlier rounds from the intent and turns each round into at most
 * two type-2 Report_details rows, which go to the adapter in array order. A round with a "manage"
 * key gives a handling row, and a round with a set confirm_at also gives a confirmation row. The
 * tag picks the title: "历史处理情况" for "problem" and "历史整改情况" for any other value.
 */
package com.example.tjhd.questions_submitted;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.tjhd.R;
import com.example.tjhd.questions_submitted.adapter.Look_question_Adapter;
import com.example.tjhd.questions_submitted.constructor.Report_details;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The earlier rounds of a report (extras: process, the rounds as a JSON array, newest first; tag,
 * the report type), each shown as Look_question_Adapter's record rows: its handling and, once
 * confirmed, its confirmation.
 */
public class Historical_question_details_Activity extends BaseActivity implements BaseInterface {
    private ImageView mFinish;
    private TextView mTitle;
    private RecyclerView mRecycler;
    private Look_question_Adapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historical_question_details);
        // initView must run first, because initData writes to mTitle and mAdapter, which stay null
        // until initView sets them.
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_historical_question_details_finish);
        mTitle = findViewById(R.id.activity_historical_question_details_title);
        mRecycler = findViewById(R.id.activity_historical_question_details_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new Look_question_Adapter(act);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        // A missing tag becomes "", so the equals calls here and the tag stored in each row never
        // meet null.
        String tag = getIntent().getStringExtra("tag") == null ? "" : getIntent().getStringExtra("tag");
        mTitle.setText(tag.equals("problem") ? "历史处理情况" : "历史整改情况");
        ArrayList<Report_details> rows = new ArrayList<>();
        try {
            // If the text is malformed or an element is not an object, the code jumps to the catch
            // below. The rows built before that point are still shown.
            JSONArray process = new JSONArray(getIntent().getStringExtra("process"));
            for (int i = 0; i < process.length(); i++) {
                JSONObject record = process.getJSONObject(i);
                // Only the key's presence is checked, so a round whose "manage" is JSON null still
                // gets a handling row.
                if (record.has("manage")) {
                    rows.add(new Report_details(2, record.toString(), tag, "处理|整改", false, ""));
                }
                // optString gives "" for a missing key and the text "null" for a JSON null, so
                // both count as not confirmed.
                String confirmAt = record.optString("confirm_at");
                if (!confirmAt.isEmpty() && !confirmAt.equals("null")) {
                    rows.add(new Report_details(2, record.toString(), tag, "确认|验收", false, ""));
                }
            }
        } catch (JSONException | NullPointerException ignored) {
        }
        // This runs even after a parse failure, so the list is always replaced, possibly with no
        // rows. No deadline text is passed here.
        mAdapter.updataList(rows, "");
    }

    @Override
    public void initViewOper() {
        mFinish.setOnClickListener(v -> finish());
    }
}
