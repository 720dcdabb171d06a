/*
 * Lists a project's 完工验收 bills and its 竣工验收 bills on one screen, each list filled by its own
 * request in load. Each answer replaces its own list and records its count. The empty view is then
 * recomputed from both counts, so it stays visible only while both lists are empty. Bill taps open
 * detail screens through one result launcher, and every return through it calls load again. The
 * opening entry uses plain startActivity, so coming back from it does not reload.
 */
package com.example.tjhd.project_details.completion_acceptance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.Answer;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.project_details.completion_acceptance.adapter.CompletionAcceptanceAdapter;
import com.example.tjhd.project_details.completion_acceptance.adapter.NewFinishedAcceptanceListAdapter;
import com.example.tjhd.project_details.process_acceptance.processAcceptanceDetailsActivity;
import com.example.utils.Utils_Json;

import java.util.ArrayList;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * 完工验收 / 竣工验收 of a project (extras global_id, project_id, titleName, duty): its 完工验收 bills
 * (NewFinishedAcceptanceListAdapter; a bill opens processAcceptanceDetailsActivity with project_id,
 * main_id, mall_group) and its 竣工验收 bills with the opening confirmation (CompletionAcceptanceAdapter;
 * a bill opens AcceptanceRectificationDetailsActivity, the way on to submitting it while it waits for
 * acceptance; the opening opens ConfirmOpeningDetailsActivity). Coming back reloads both lists.
 */
public class CompletionAcceptanceActivity extends BaseActivity implements BaseInterface {
    /**
     * Taken from the intent once; used as request keys and passed on to the detail screens.
     */
    private String global_id, project_id, duty;
    private NewFinishedAcceptanceListAdapter mAdapterFinished;
    private CompletionAcceptanceAdapter mAdapterCompleted;
    private View mNoData;
    /**
     * Sizes of the most recent answers, starting at 0. If the finished list answers first with 0
     * rows, the empty view shows until the second list answers with rows.
     */
    private int mFinishedCount = 0, mCompletedCount = 0;
    /**
     * Its callback ignores the result code, so any return from a launched screen triggers a
     * reload.
     */
    private ActivityResultLauncher<Intent> registerResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completion_acceptance);
        // Registered in onCreate, before the activity starts, as AndroidX requires; the click
        // listeners in initViewOper launch through it later.
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> load());
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_completion_acceptance_finish));
        mNoData = findViewById(R.id.activity_completion_acceptance_noData);
        RecyclerView finished = findViewById(R.id.activity_completion_acceptance_recycler_finished);
        finished.setLayoutManager(new LinearLayoutManager(act));
        mAdapterFinished = new NewFinishedAcceptanceListAdapter(act);
        mAdapterFinished.upDataList(null);
        finished.setAdapter(mAdapterFinished);
        RecyclerView completed = findViewById(R.id.activity_completion_acceptance_recycler_completed);
        completed.setLayoutManager(new LinearLayoutManager(act));
        // This adapter takes each bill as a JSON string, which load builds.
        mAdapterCompleted = new CompletionAcceptanceAdapter(1, "竣工验收");
        mAdapterCompleted.updataList(null);
        completed.setAdapter(mAdapterCompleted);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        global_id = intent.getStringExtra("global_id");
        project_id = intent.getStringExtra("project_id");
        duty = intent.getStringExtra("duty");
        String titleName = intent.getStringExtra("titleName");
        ((TextView) findViewById(R.id.activity_completion_acceptance_title)).setText(titleName == null ? "完工验收" : titleName);
        // First fill of both lists; later fills come only from the launcher's callback.
        load();
    }

    @Override
    public void initViewOper() {
        // main_id and mall_group come from the row's data; load attached mall_group from the
        // bill's group.
        mAdapterFinished.setOnItemClickListener((pos, main_id, mall_group) -> {
            Intent intent = new Intent(act, processAcceptanceDetailsActivity.class);
            intent.putExtra("project_id", project_id);
            intent.putExtra("main_id", main_id);
            intent.putExtra("mall_group", mall_group);
            registerResult.launch(intent);
        });
        mAdapterCompleted.setOnItemClickListener(new CompletionAcceptanceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, String code, String id, String status) {
                Intent intent = new Intent(act, AcceptanceRectificationDetailsActivity.class);
                intent.putExtra("code", code);
                intent.putExtra("duty", duty);
                intent.putExtra("type", "竣工验收");
                intent.putExtra("global_id", global_id);
                // Only the status text 待验收 sends "true"; every other status sends "false", and the
                // details screen keeps its button hidden.
                intent.putExtra("showRight", String.valueOf(status.equals("待验收")));
                registerResult.launch(intent);
            }

            @Override
            public void onSORTClick(int pos, String status) {
                // this screen's adapter shows bills only, no status chips
            }

            @Override
            public void onOpeningClick(int pos, String code) {
                Intent intent = new Intent(act, ConfirmOpeningDetailsActivity.class);
                intent.putExtra("code", code);
                // Started without the launcher, so returning from the opening details leaves the
                // lists as they are.
                intent.putExtra("type", "确认开业");
                startActivity(intent);
            }
        });
    }

    private void load() {
        ApiService api = ApiManager.getInstance().create(ApiService.class);
        // Loads this project's bills of category 完工验收, keyed by project_id.
        api.postV3Tj_CheckAcceptBills_List("V3Tj.CheckAcceptBills.List", project_id, "完工验收").enqueue(new Answer(act) {
            @Override
            protected void onData(String json) {
                ArrayList<NewFinishedAcceptanceListAdapter.Data> items = new ArrayList<>();
                try {
                    // The data is an array of groups, each holding items and a mall_group. Each
                    // bill becomes one row tagged with its group's mall_group, so groups of 3 and
                    // 1 bills give 4 rows.
                    JSONArray groups = new JSONObject(json).getJSONArray("data");
                    for (int i = 0; i < groups.length(); i++) {
                        JSONArray bills = Utils_Json.getJSONArrayVal(groups.getJSONObject(i), "items");
                        for (int j = 0; j < bills.length(); j++) {
                            JSONObject bill = bills.getJSONObject(j);
                            items.add(new NewFinishedAcceptanceListAdapter.Data(bill, Utils_Json.getStrVal(bill, "type"),
                                    Utils_Json.getStrVal(groups.getJSONObject(i), "mall_group")));
                        }
                    }
                } catch (JSONException ignored) {
                }
                // Runs even after a parse error, so rows collected before the error are still
                // shown and counted.
                mAdapterFinished.upDataList(items);
                mFinishedCount = items.size();
                mNoData.setVisibility(mFinishedCount + mCompletedCount == 0 ? View.VISIBLE : View.GONE);
            }
        });
        // Keyed by global_id rather than project_id, unlike the request above.
        api.postV3Tj_CompletedBills_ApplyList("V3Tj.CompletedBills.ApplyList", global_id, "2").enqueue(new Answer(act) {
            @Override
            protected void onData(String json) {
                ArrayList<String> items = new ArrayList<>();
                try {
                    JSONArray bills = new JSONObject(json).getJSONArray("data");
                    for (int i = 0; i < bills.length(); i++) {
                        // Each bill is stored as its JSON text, which the adapter reads back.
                        items.add(bills.getJSONObject(i).toString());
                    }
                } catch (JSONException ignored) {
                }
                mAdapterCompleted.updataList(items);
                mCompletedCount = items.size();
                mNoData.setVisibility(mFinishedCount + mCompletedCount == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }
}
