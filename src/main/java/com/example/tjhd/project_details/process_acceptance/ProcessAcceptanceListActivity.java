/*
 * Lists a project's process acceptance bills, grouped by mall group. initView sets up the
 * RecyclerView, initData reads the extras and loads, and initViewOper opens a bill's details on
 * tap. The details are opened through an activity-result launcher, so whenever that screen
 * returns, postList runs again and replaces the whole list. parseList flattens the groups into one
 * list, giving only each group's first bill the group title.
 */
package com.example.tjhd.project_details.process_acceptance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.project_details.process_acceptance.adapter.processAcceptanceListAdapter;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 工序验收-验收列表: the project's (extra project_id) process acceptance bills by mall group; a bill
 * opens its details (processAcceptanceDetailsActivity with project_id, main_id, mall_group), and
 * coming back reloads the list.
 */
public class ProcessAcceptanceListActivity extends BaseActivity implements BaseInterface {
    private String project_id;
    private RecyclerView mRecycler;
    private View mNoData;
    private processAcceptanceListAdapter mAdapter;
    private ActivityResultLauncher<Intent> registerResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_acceptance_list);
        // The launcher must be registered during onCreate, before the activity starts. Its
        // callback ignores the result, so any return, including a cancel, reloads the list.
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> postList());
        // initView comes first, because initData's postList and initViewOper both use the adapter
        // it creates.
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_process_acceptance_list_finish));
        mRecycler = findViewById(R.id.activity_process_acceptance_list_recycler);
        mNoData = findViewById(R.id.activity_process_acceptance_list_noData);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new processAcceptanceListAdapter(act);
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        project_id = intent.getStringExtra("project_id");
        String titleName = intent.getStringExtra("titleName");
        ((TextView) findViewById(R.id.activity_process_acceptance_list_title)).setText(titleName == null ? "工序验收" : titleName);
        postList();
    }

    @Override
    public void initViewOper() {
        // The adapter hands back the tapped bill's id and mall group, which become the main_id and
        // mall_group extras.
        mAdapter.setOnItemClickListener((position, id, mall_group) -> {
            Intent intent = new Intent(act, processAcceptanceDetailsActivity.class);
            intent.putExtra("project_id", project_id);
            intent.putExtra("main_id", id);
            intent.putExtra("mall_group", mall_group);
            // The launch goes through registerResult so that coming back triggers a reload.
            registerResult.launch(intent);
        });
    }

    private void postList() {
        ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_CheckAcceptBills_List("V3Tj.CheckAcceptBills.List", project_id, "工序验收")
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String json = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(json);
                        if (code.equals("200")) {
                            parseList(json);
                        } else if (code.equals("10101")) {
                            // Code 10101 clears the stored preferences, closes every screen and
                            // opens the login screen.
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            // Other codes show the server's message and keep the current list.
                            Util.showToast(act, Utils_Json.getCode_msg(json));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure only shows a toast, and the list stays as it was.
                        Util.showToast(act, "网络异常，请稍后重试");
                    }
                });
    }

    /** Each group's title goes on its first bill only. */
    private void parseList(String json) {
        ArrayList<processAcceptanceListAdapter.acceptanceData> items = new ArrayList<>();
        try {
            // A missing or malformed data array throws and is caught, so the list is emptied and
            // the no-data view is shown.
            JSONArray groups = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                String mall_group = Utils_Json.getStrVal(group, "mall_group");
                JSONArray bills = Utils_Json.getJSONArrayVal(group, "items");
                for (int j = 0; j < bills.length(); j++) {
                    // For a group {group_name "A", items [b1, b2]}, the rows are (b1, "A",
                    // mall_group) and (b2, "", mall_group). A group with no items adds no row, so
                    // its title is never shown.
                    items.add(new processAcceptanceListAdapter.acceptanceData(bills.getJSONObject(j),
                            j == 0 ? Utils_Json.getStrVal(group, "group_name") : "", mall_group));
                }
            }
        } catch (JSONException ignored) {
        }
        mAdapter.upDataList(items);
        // This is updated on every parse, so a reload that comes back empty shows the no-data view
        // again.
        mNoData.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
