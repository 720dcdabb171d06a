/*
 * Fetches one report by its code through V3En.ProblemBills.Item, then builds the adapter's rows
 * from the returned "data" object. The first entry of "process" becomes the latest round. The
 * remaining entries are packed into a JSON array that travels with that round's rows as its
 * history. A "10101" result clears stored preferences, closes every activity and opens the login
 * screen. Any other non-200 result shows the server's message. Tapping the report's log link opens
 * the construction log for that date and the xm_id project.
 */
package com.example.tjhd.questions_submitted;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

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
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.tjhd.project_details.construction_process.construction_log_details.Construction_of_the_log_details_Activity;
import com.example.tjhd.questions_submitted.adapter.Look_question_Adapter;
import com.example.tjhd.questions_submitted.constructor.Report_details;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One problem report or rectification (extras: code, xm_id) as Look_question_Adapter shows it:
 * the report itself, its latest round's handling and confirmation records (the earlier rounds
 * behind the history link), and its resolution once there is one. The report's log link opens
 * that day's construction log of the project.
 */
public class Look_question_Activity extends BaseActivity implements BaseInterface {
    private ImageView mFinish;
    private RecyclerView mRecycler;
    private Look_question_Adapter mAdapter;
    /**
     * Both default to "" and are overwritten from the intent in initData. A missing extra
     * therefore stays "" and is sent as such.
     */
    private String code = "", xm_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_question);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_look_question_finish);
        mRecycler = findViewById(R.id.activity_look_question_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new Look_question_Adapter(act);
        // The adapter gets an empty list before the request returns, so it has something to draw
        // until show replaces it.
        mAdapter.updataList(null, "");
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        code = getIntent().getStringExtra("code") == null ? "" : getIntent().getStringExtra("code");
        xm_id = getIntent().getStringExtra("xm_id") == null ? "" : getIntent().getStringExtra("xm_id");
        // The loading dialog opens here, and both callbacks close it.
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postV3En_ProblemBills_Item("V3En.ProblemBills.Item", code)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String body = responseCode.getBodyString(response);
                        String result = Utils_Json.getCode_result(body);
                        // The dialog is dismissed before branching, so every result closes it,
                        // including the session-expired path.
                        Util.dialog_dismiss();
                        if (result.equals("200")) {
                            try {
                                // If the body has no "data" object, the exception is ignored and
                                // the screen keeps its empty list.
                                show(new JSONObject(body).getJSONObject("data"));
                            } catch (JSONException ignored) {
                            }
                        } else if (result.equals("10101")) {
                            // Stored data is cleared and all activities are finished before login
                            // starts, so the login screen opens on an empty stack.
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(body));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure only closes the dialog: no message is shown and the
                        // list stays empty.
                        Util.dialog_dismiss();
                    }
                });
    }

    /**
     * Index 0 of process is taken as the latest round. For example, three entries give a handling
     * row for entry 0 with history true and earlier holding entries 1 and 2. A single entry gives
     * earlier "[]" and history false.
     */
    private void show(JSONObject bill) throws JSONException {
        String tag = Utils_Json.getStrVal(bill, "type");
        ArrayList<Report_details> rows = new ArrayList<>();
        rows.add(new Report_details(1, bill.toString(), tag, "", false, ""));
        JSONArray process = Utils_Json.getJSONArrayVal(bill, "process");
        if (process.length() > 0) {
            JSONObject round = process.getJSONObject(0);
            JSONArray earlier = new JSONArray();
            for (int i = 1; i < process.length(); i++) {
                earlier.put(process.get(i));
            }
            rows.add(new Report_details(2, round.toString(), tag, "处理|整改", earlier.length() > 0, earlier.toString()));
            String confirmAt = Utils_Json.getStrVal(round, "confirm_at");
            // The same check as for resolved_at: an empty value or the text "null" means the round
            // is not confirmed. The confirmation row carries the earlier array but has history
            // false.
            if (!confirmAt.isEmpty() && !confirmAt.equals("null")) {
                rows.add(new Report_details(2, round.toString(), tag, "确认|验收", false, earlier.toString()));
            }
        }
        String resolvedAt = Utils_Json.getStrVal(bill, "resolved_at");
        // The resolution row (type 3) is added only when resolved_at holds a real value, not "" or
        // the text "null".
        if (!resolvedAt.isEmpty() && !resolvedAt.equals("null")) {
            rows.add(new Report_details(3, bill.toString(), tag, "", false, ""));
        }
        // The deadline text is converted by DateUtils.changeYearsMoonDayT and handed to the
        // adapter along with the rows.
        mAdapter.updataList(rows, DateUtils.changeYearsMoonDayT(Utils_Json.getStrVal(bill, "deadline")));
    }

    @Override
    public void initViewOper() {
        mFinish.setOnClickListener(v -> finish());
        mAdapter.setOnItemTypeClickListener((position, task_date) -> {
            Intent intent = new Intent(act, Construction_of_the_log_details_Activity.class);
            // Only the first ten characters, the date part, are passed on. A value shaped
            // "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd", and a shorter string passes whole.
            intent.putExtra("date", task_date.length() >= 10 ? task_date.substring(0, 10) : task_date);
            intent.putExtra("project_id", xm_id);
            startActivity(intent);
        });
    }
}
