/*
 * Loads the project's plan with V3En.Construction.GetAheadGantt and shows each task as a two-line
 * list row. The first line is the task's name; the second is its planned start and end and its
 * actual progress. While the request runs a loading dialog is shown, and both callbacks close it.
 * A successful answer is parsed by show, which also shows the no-data view when there are no rows.
 */
package com.example.tjhd.project_details.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A project's progress plan (extras: project_id, pType), in its plainest form: the plan's tasks
 * with their planned period and actual progress, as a list rather than a chart.
 */
public class ProgressGanttChartActivity extends BaseActivity {
    private ListView mList;
    private TextView mNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_gantt_chart);
        ImageView finish = findViewById(R.id.activity_progress_gantt_chart_finish);
        mList = findViewById(R.id.activity_progress_gantt_chart_list);
        mNoData = findViewById(R.id.activity_progress_gantt_chart_noData);
        finish.setOnClickListener(v -> finish());
        // Only the project_id extra is read here.
        load(getIntent().getStringExtra("project_id"));
    }

    private void load(String project_id) {
        // Whichever way the request ends, the dialog is closed in onResponse or onFailure.
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class)
                .postV3En_Construction_GetAheadGantt("V3En.Construction.GetAheadGantt", project_id, new HashMap<>())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String body = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(body);
                        Util.dialog_dismiss();
                        if (code.equals("200")) {
                            show(body);
                        } else if (code.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            // Any other code shows the server's message as a toast and leaves the
                            // list unchanged.
                            Util.showToast(act, Utils_Json.getCode_msg(body));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure only closes the dialog, so the screen stays as it was
                        // with no message.
                        Util.dialog_dismiss();
                    }
                });
    }

    private void show(String body) {
        List<Map<String, String>> rows = new ArrayList<>();
        try {
            // Each entry of the data array becomes one row.
            JSONArray tasks = Utils_Json.getJSONArrayVal(new JSONObject(body), "data");
            for (int i = 0; i < tasks.length(); i++) {
                JSONObject task = tasks.getJSONObject(i);
                Map<String, String> row = new HashMap<>();
                row.put("name", Utils_Json.getStrVal(task, "name"));
                // With real_progress 40, the second line reads "计划工期 ：A 至 B    实际40%", where A and
                // B are the task's planed_start and planed_end strings.
                row.put("time", "计划工期 ：" + Utils_Json.getStrVal(task, "planed_start") + " 至 "
                        + Utils_Json.getStrVal(task, "planed_end") + "    实际" + Utils_Json.getStrVal(task, "real_progress") + "%");
                rows.add(row);
            }
        } catch (JSONException ignored) {
        }
        // The "name" value goes to text1 and the "time" value to text2 of the platform's two-line
        // row layout.
        mList.setAdapter(new SimpleAdapter(act, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "time"}, new int[]{android.R.id.text1, android.R.id.text2}));
        // With no tasks, or a body that fails to parse before any row is added, the no-data view
        // is shown instead.
        mNoData.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
