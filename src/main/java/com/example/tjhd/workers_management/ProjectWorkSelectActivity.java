/*
 * Lists the foreman's team with those already on the project marked, lets the user pick others and
 * posts the picks to the project. Two requests run one after the other: the project's workers come
 * first and their uids form a set, then the team list is fetched and each member is tagged with an
 * exist flag from that set. mData holds the rows the adapter shows and the button reads. Every
 * answer goes through handled, which closes the loading dialog and deals with non-200 codes; a
 * saved pick ends with result code 1.
 */
package com.example.tjhd.workers_management;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.example.tjhd.workers_management.adapter.ProjectWorkSelectAdapter;
import com.example.tjhd.workers_management.data.selectWork;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Picks members of the signed-in foreman's team to add to the project (extra: global_id). Those
 * already on the project are shown but cannot be picked. Adding returns result code 1.
 */
public class ProjectWorkSelectActivity extends BaseActivity implements BaseInterface {
    private ImageView mFinish;
    private RecyclerView mRecycler;
    private TextView mNoData;
    private Button mButton;
    private ProjectWorkSelectAdapter mAdapter;
    /**
     * Row 0 is the select-all title (type 1) whenever any worker is loaded; the rest are type-2
     * worker rows in the order the backend gave them.
     */
    private final ArrayList<selectWork> mData = new ArrayList<>();
    /**
     * Set from the intent in initData and reused as the project key when the picks are posted.
     */
    private String global_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_work_select);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_project_work_select_finish);
        mRecycler = findViewById(R.id.activity_project_work_select_recycler);
        mNoData = findViewById(R.id.activity_project_work_select_noData);
        mButton = findViewById(R.id.activity_project_work_select_button);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new ProjectWorkSelectAdapter(act, 1);
        mAdapter.setOnItemClickListener((uid, bl) -> { });
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        global_id = getIntent().getStringExtra("global_id");
        Util.showdialog(act, "");
        ApiService service = ApiManager.getInstance().create(ApiService.class);
        // The dialog shown above is dismissed by handled here, and handled runs again on
        // loadTeam's answer.
        service.postV3Tj_Worker_GetProjectWorker("V3Tj.Worker.GetProjectWorker", global_id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String body = responseCode.getBodyString(response);
                if (handled(body)) {
                    // Uids of workers already on the project; a parse error leaves it partly
                    // filled or empty, and then fewer or no members are marked as existing.
                    Set<String> onProject = new HashSet<>();
                    try {
                        JSONArray data = new JSONObject(body).getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            onProject.add(Utils_Json.getStrVal(data.getJSONObject(i), "uid"));
                        }
                    } catch (JSONException ignored) {
                    }
                    // Runs only after a 200 answer, so the team list is never shown without the
                    // on-project check.
                    loadTeam(onProject);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }

    /** The foreman's team members, each marked exist when already on the project. */
    private void loadTeam(Set<String> onProject) {
        // Sent with "1" and "1000" and no loading dialog of its own.
        ApiManager.getInstance().create(ApiService.class).postV3Tj_Worker_MyWorker("V3Tj.Worker.MyWorker", "1", "1000")
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String body = responseCode.getBodyString(response);
                        if (!handled(body)) {
                            return;
                        }
                        // Cleared only after a 200 answer, so a failed reload keeps the old rows.
                        mData.clear();
                        try {
                            JSONArray items = new JSONObject(body).getJSONObject("data").getJSONArray("items");
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject member = items.getJSONObject(i);
                                // exist is stored as the string "true" or "false" inside the
                                // member's own JSON, e.g. a member with uid "7" while onProject
                                // holds "7" gets "exist":"true".
                                member.put("exist", onProject.contains(Utils_Json.getStrVal(member, "uid")) ? "true" : "false");
                                mData.add(new selectWork(2, false, member.toString()));
                            }
                        } catch (JSONException ignored) {
                        }
                        // With no members the title row is left out, so the list stays empty and
                        // the no-data text shows.
                        if (!mData.isEmpty()) {
                            mData.add(0, new selectWork(1, false, "{}"));
                        }
                        mNoData.setVisibility(mData.isEmpty() ? View.VISIBLE : View.GONE);
                        mAdapter.updataList(mData, false);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Util.dialog_dismiss();
                    }
                });
    }

    /** Closes the loading dialog; true for a 200 answer, else shows the message or signs out. */
    private boolean handled(String body) {
        // Dismissed before the code is checked, so every answer, good or bad, closes the dialog.
        Util.dialog_dismiss();
        String code = Utils_Json.getCode_result(body);
        if (code.equals("200")) {
            return true;
        } else if (code.equals("10101")) {
            Utils_Sp.DeleteAll(act);
            ActivityCollectorTJ.finishAll(act);
            startActivity(new Intent(act, LoginActivity.class));
        } else {
            Util.showToast(act, Utils_Json.getCode_msg(body));
        }
        return false;
    }

    @Override
    public void initViewOper() {
        mFinish.setOnClickListener(v -> finish());
        mButton.setOnClickListener(v -> {
            // Joins the uids of the selected worker rows with commas in list order, skipping the
            // title row by its type, e.g. selected rows with uids "3" and "9" give "3,9".
            String uids = "";
            for (selectWork w : mData) {
                if (w.getType() == 2 && w.isSelected()) {
                    uids = uids.isEmpty() ? uid(w) : uids + "," + uid(w);
                }
            }
            // With nothing selected only a prompt shows and no request is sent.
            if (uids.isEmpty()) {
                Util.showToast(act, "请选择工人");
                return;
            }
            Map<String, String> map = new HashMap<>();
            // The picks go under the key add as one comma-separated string.
            map.put("add", uids);
            Util.showdialog(act, "");
            ApiManager.getInstance().create(ApiService.class).postV3Tj_Worker_WorkerToProject("V3Tj.Worker.WorkerToProject", global_id, map)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (handled(responseCode.getBodyString(response))) {
                                // Result code 1 tells the opener that workers were added, and it
                                // is set only after a 200 answer.
                                setResult(1);
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Util.dialog_dismiss();
                        }
                    });
        });
    }

    /**
     * Reads uid from the row's stored JSON; a row without uid gives "".
     */
    private static String uid(selectWork w) {
        try {
            return new JSONObject(w.getJson()).getString("uid");
        } catch (JSONException e) {
            return "";
        }
    }
}
