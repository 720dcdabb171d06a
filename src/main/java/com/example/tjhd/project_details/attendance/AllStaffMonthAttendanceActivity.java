/*
 * Fetches one project's month attendance statistics for all staff and lists one row per person
 * with that month's totals. onCreate binds the views first, then initData reads the extras, shows
 * the project name and month, and posts the request under a progress dialog. The callback renders
 * the body through show, sends the user to login on code 10101, or toasts the server message. show
 * writes a head count and the deadline, then rebuilds the list from data.list.
 */
package com.example.tjhd.project_details.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The month's attendance of everyone who clocks in on a project (extras global_project_id,
 * project_name, mYearsMoon "yyyy-MM"): one row per person with the month's totals.
 */
public class AllStaffMonthAttendanceActivity extends BaseActivity implements BaseInterface {
    /**
     * Filled only by show; initView looks them up, and it runs before initData so they are set
     * before any response arrives.
     */
    private TextView mTvSummary;
    private LinearLayout mList;
    private LinearLayout mNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_month_attendance);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_month_attendance_finish));
        ((TextView) findViewById(R.id.activity_month_attendance_title)).setText("全员月签到统计");
        mTvSummary = findViewById(R.id.activity_month_attendance_summary);
        mList = findViewById(R.id.activity_month_attendance_list);
        mNoData = findViewById(R.id.activity_month_attendance_noData);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        String global_project_id = intent.getStringExtra("global_project_id");
        // May be null when the extra is missing; changeYearsMoon then shows an empty month, while
        // the request still sends the value as given.
        String mYearsMoon = intent.getStringExtra("mYearsMoon");
        ((TextView) findViewById(R.id.activity_month_attendance_prjName)).setText(intent.getStringExtra("project_name"));
        ((TextView) findViewById(R.id.activity_month_attendance_month)).setText(DateUtils.changeYearsMoon(mYearsMoon));
        // Both callbacks dismiss this dialog before doing anything else, so it closes on success,
        // server error and network failure alike.
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postV3Tj_Clock_MonthStatistics("V3Tj.Clock.MonthStatistics", global_project_id, mYearsMoon)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String body = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(body);
                        Util.dialog_dismiss();
                        if (code.equals("200")) {
                            show(body);
                        } else if (code.equals("10101")) {
                            // On code 10101 the stored preferences are deleted, the collected
                            // activities are finished and the login screen is started.
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(body));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure only closes the dialog; the summary and list stay as
                        // they were.
                        Util.dialog_dismiss();
                    }
                });
    }

    private void show(String body) {
        // If the body has no data object, the exception is swallowed and data stays null when it
        // is passed to the Utils_Json helpers.
        JSONObject data = null;
        try {
            data = new JSONObject(body).getJSONObject("data");
        } catch (JSONException ignored) {
        }
        JSONArray list = Utils_Json.getJSONArrayVal(data, "list");
        // For a list of three entries the summary starts with 共3人, followed by the deadline text.
        mTvSummary.setText("共" + list.length() + "人，统计截至 " + Utils_Json.getStrVal(data, "deadline"));
        // Clearing first keeps a repeated show from appending duplicate rows.
        mList.removeAllViews();
        for (int i = 0; i < list.length(); i++) {
            JSONObject person = list.optJSONObject(i);
            // attachToRoot is false so the row gets the list's layout params yet is added
            // explicitly below.
            View row = getLayoutInflater().inflate(R.layout.activity_month_attendance_row, mList, false);
            ((TextView) row.findViewById(R.id.activity_month_attendance_row_name)).setText(Utils_Json.getStrVal(person, "name"));
            ((TextView) row.findViewById(R.id.activity_month_attendance_row_content)).setText(
                    "签到" + Utils_Json.getStrVal(person, "days") + "天  正常" + Utils_Json.getStrVal(person, "normal_days")
                            + "天  缺卡" + Utils_Json.getStrVal(person, "lak_clock_days") + "天  缺勤" + Utils_Json.getStrVal(person, "no_clock_days")
                            + "天  工时" + Utils_Json.getStrVal(person, "count_man_hour"));
            mList.addView(row);
        }
        // The placeholder is shown only when data.list has no entries.
        mNoData.setVisibility(list.length() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initViewOper() {
    }
}
