/*
 * Lists the earlier rounds of a rectification bill from the "processJSONArray" extra, which the
 * detail screen sends as its process array. Index 0, the current round already shown there, is
 * skipped. Each later entry becomes a type 3 card numbered down from the newest, followed by a
 * type 100 entry. The list is built once in initData and never reloaded.
 */
package com.example.tjhd.project_details.completion_acceptance_new;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.tjhd.R;
import com.example.tjhd.project_details.completion_acceptance_new.adapter.RectificationItemDetailAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 整改单详情-查看历史
 */
public class RectificationItemDetailHistoryActivity extends BaseActivity implements BaseInterface {
    private RecyclerView mRecycler;
    private RectificationItemDetailAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rectification_item_detail_history);

        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        ImageView mFinish = findViewById(R.id.activity_rectification_item_detail_history_finish);
        finishAct(mFinish);

        mRecycler = findViewById(R.id.activity_rectification_item_detail_history_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new RectificationItemDetailAdapter(act);
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        ArrayList<RectificationItemDetailAdapter.Data> list = new ArrayList<>();
        // A malformed extra throws into the catch below, leaving only the closing entry.
        String processJSONArrayStr = getIntent().getStringExtra("processJSONArray");
        try {
            JSONArray processJSONArray = new JSONArray(processJSONArrayStr);

            // Numbering counts down. With four entries, indexes 1, 2 and 3 get 第3次整改, 第2次整改 and
            // 第1次整改, so the last entry is the first round.
            int max_i = processJSONArray.length();

            for (int i = 0; i < processJSONArray.length(); i++) {
                if (i == 0) {
                    continue;
                }
                max_i--;
                JSONObject jsonObject = processJSONArray.getJSONObject(i);
                list.add(new RectificationItemDetailAdapter.Data(3, "第" + (max_i) + "次整改", jsonObject));
            }
        } catch (JSONException ignored) {

        }
        list.add(new RectificationItemDetailAdapter.Data(100));
        mAdapter.upDataList(list);
    }

    @Override
    public void initViewOper() {

    }
}
