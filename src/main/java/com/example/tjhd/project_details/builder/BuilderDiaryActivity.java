/*
 * Shows one month of construction-log status as a seven-column grid and pages through months. The
 * first request sends an empty month; parseCalendar stores the month named in each answer in the
 * month field, and the previous/next buttons step from that stored value, so every page is
 * relative to the last month the server returned. Leading null cells align the first day with its
 * weekday column, Sunday first, and tapping a day opens that day's log for the same project.
 */
package com.example.tjhd.project_details.builder;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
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
import com.example.tjhd.project_details.builder.adapter.BuilderDiaryDayAdapter;
import com.example.tjhd.project_details.builder.data.dateBean;
import com.example.tjhd.project_details.construction_process.construction_log_details.Construction_of_the_log_details_Activity;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 施工日志: a month of the project's (extra project_id) construction log as a calendar
 * (BuilderDiaryDayAdapter, weeks from Sunday), stepped month by month; a day opens its log
 * (Construction_of_the_log_details_Activity with date and project_id). The first month shown is the
 * backend's choice (today's, kept within the plan).
 */
public class BuilderDiaryActivity extends BaseActivity implements BaseInterface {
    /**
     * Shared by step and parseCalendar, so the month strings read from answers and the ones sent
     * back keep the same yyyy-MM shape.
     */
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
    private String project_id;
    /**
     * Empty until the first answer arrives; it changes only in parseCalendar, never when a button
     * is tapped.
     */
    private String month = "";
    private TextView mTvMonth;
    private BuilderDiaryDayAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_builder_diary);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_builder_diary_finish));
        mTvMonth = findViewById(R.id.activity_builder_diary_month);
        RecyclerView recycler = findViewById(R.id.activity_builder_diary_recycler);
        // Seven columns make each row one week, matching the Sunday-based padding in
        // parseCalendar.
        recycler.setLayoutManager(new GridLayoutManager(act, 7));
        mAdapter = new BuilderDiaryDayAdapter(act);
        mAdapter.upDataList(null);
        recycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        project_id = intent.getStringExtra("project_id");
        String titleName = intent.getStringExtra("titleName");
        ((TextView) findViewById(R.id.activity_builder_diary_title)).setText(titleName == null ? "施工日志" : titleName);
        postCalendar(month);
    }

    @Override
    public void initViewOper() {
        // Because month only updates when an answer arrives, two taps made before the reply both
        // step from the same month.
        findViewById(R.id.activity_builder_diary_before).setOnClickListener(v -> postCalendar(step(-1)));
        findViewById(R.id.activity_builder_diary_after).setOnClickListener(v -> postCalendar(step(1)));
        mAdapter.setOnItemClickListener(date -> {
            Intent intent = new Intent(act, Construction_of_the_log_details_Activity.class);
            intent.putExtra("date", date);
            intent.putExtra("project_id", project_id);
            startActivity(intent);
        });
    }

    /** The month shown moved by the given number of months. */
    private String step(int months) {
        // Starts at now, so while month is still empty the parse fails silently and the step is
        // taken from the current month.
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(monthFormat.parse(month));
        } catch (ParseException ignored) {
        }
        // The parsed date is the 1st, so adding months never clamps the day; stepping -1 from
        // January rolls back to December of the year before.
        c.add(Calendar.MONTH, months);
        return monthFormat.format(c.getTime());
    }

    /**
     * Asks for the project's calendar of month m. A 200 answer redraws the grid; 10101 calls
     * Utils_Sp.DeleteAll, closes all screens through ActivityCollectorTJ and opens LoginActivity;
     * other codes show the answer's message as a toast; a network failure leaves the grid as it
     * was.
     */
    private void postCalendar(String m) {
        ApiManager.getInstance().create(ApiService.class)
                .postV3En_Construction_GetReportCalendar("V3En.Construction.GetReportCalendar", project_id, m)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String json = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(json);
                        if (code.equals("200")) {
                            parseCalendar(json);
                        } else if (code.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(json));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
    }

    /** The month's days after as many empty cells as weekdays come before its first day. */
    private void parseCalendar(String json) {
        ArrayList<dateBean> days = new ArrayList<>();
        // Formatted like the answer's dates so plain string equality marks today's cell.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        // On a JSON or parse error the loop stops and the cells built so far are still shown.
        try {
            JSONObject data = new JSONObject(json).getJSONObject("data");
            // Overwritten from the answer, so later steps start from the month actually shown.
            month = Utils_Json.getStrVal(data, "month");
            Calendar first = Calendar.getInstance();
            first.setTime(monthFormat.parse(month));
            // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7): a month starting on a Wednesday
            // (4) gets three empty cells.
            for (int i = Calendar.SUNDAY; i < first.get(Calendar.DAY_OF_WEEK); i++) {
                days.add(null);
            }
            JSONArray list = Utils_Json.getJSONArrayVal(data, "days");
            for (int i = 0; i < list.length(); i++) {
                JSONObject d = list.getJSONObject(i);
                String date = Utils_Json.getStrVal(d, "date");
                // substring(8) keeps the day part of yyyy-MM-dd and parseInt drops its leading
                // zero, so "05" shows as "5"; the flags are true only for the exact text "true".
                days.add(new dateBean(date, String.valueOf(Integer.parseInt(date.substring(8))),
                        Utils_Json.getStrVal(d, "plan").equals("true"), Utils_Json.getStrVal(d, "plan_type"),
                        Utils_Json.getStrVal(d, "real_type"), Utils_Json.getStrVal(d, "submit").equals("true"),
                        date.equals(today)));
            }
        } catch (JSONException | ParseException ignored) {
        }
        mTvMonth.setText(month);
        mAdapter.upDataList(days);
    }
}
