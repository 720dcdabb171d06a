/*
 * Shows a labor breakdown parsed from a JSON string in the "data" extra: total night and day
 * man-days in a header, then one row per entry split across two RecyclerViews, names on the left
 * and shift details on the right. initData fills both lists in one loop so position i in each
 * adapter refers to the same entry, and initViewOper keeps the two lists scrolled together. The
 * raw night-shift range extra is kept only to be passed on to laborCalculationRulesActivity, which
 * formats it.
 */
package com.example.tjhd.maintenance.settle_money;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.tjhd.R;
import com.example.tjhd.maintenance.settle_money.adapter.laborDetailsItemAdapter;
import com.example.tjhd.maintenance.settle_money.adapter.laborDetailsLeftAdapter;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class laborDetailsActivity extends BaseActivity implements BaseInterface {

    private TextView mTvHz;
    private LinearLayout mLinearGz;
    private RecyclerView mRecyclerLeft;
    private RecyclerView mRecyclerDetails;
    private laborDetailsLeftAdapter mAdapterLeft; //左侧姓名
    private laborDetailsItemAdapter mAdapterDetails; //右侧详情
    private TextView mTvNoData;
    private String night_shift_time_range;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labor_details);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_labor_details_finish));
        mTvHz = findViewById(R.id.activity_labor_details_hz);
        mLinearGz = findViewById(R.id.activity_labor_details_gz_linear);
        mRecyclerLeft = findViewById(R.id.activity_labor_details_Recycler_left);
        mRecyclerDetails = findViewById(R.id.activity_labor_details_details_Recycler);
        mTvNoData = findViewById(R.id.activity_labor_details_nodata);
        mRecyclerLeft.setLayoutManager(new LinearLayoutManager(act));
        mAdapterLeft = new laborDetailsLeftAdapter();
        mAdapterLeft.updataList(null);
        mRecyclerLeft.setAdapter(mAdapterLeft);

        mRecyclerDetails.setLayoutManager(new LinearLayoutManager(act));
        mAdapterDetails = new laborDetailsItemAdapter();
        mAdapterDetails.updataList(null);
        mRecyclerDetails.setAdapter(mAdapterDetails);
    }

    @Override
    public void initData() {

        String data = getIntent().getStringExtra("data");
        night_shift_time_range = getIntent().getStringExtra("night_shift_time_range");
        // If the extra is missing or not valid JSON, jsonDJ stays null and is passed as is to the
        // Utils_Json getters below.
        JSONObject jsonDJ=null;
        try {
            jsonDJ = new JSONObject(data);
        } catch (JSONException e) {
        }
        // 白班 day_shift_count_man_days 夜班 night_shift_count_man_days
        String day_shift_count_man_days = Utils_Json.getStrVal(jsonDJ, "day_shift_count_man_days");
        String night_shift_count_man_days = Utils_Json.getStrVal(jsonDJ, "night_shift_count_man_days");
        // Night shift is listed before day shift, with both values inserted as the text read from
        // the JSON.
        mTvHz.setText("夜班 " + night_shift_count_man_days + "工日" + "        白班 "+ day_shift_count_man_days + "工日");

        JSONArray items = Utils_Json.getJSONArrayVal(jsonDJ, "items");

        ArrayList<String> arrLeft = new ArrayList<>();
        ArrayList<laborDetailsItemAdapter.Data> arrData = new ArrayList<>();

        // Names and detail rows are appended in the same iteration, which keeps the two lists the
        // same length and aligned by index.
        for (int i = 0; i < items.length(); i++) {
            JSONObject jsonObjectItems = null;
            try { jsonObjectItems = items.getJSONObject(i); } catch (JSONException e) { }
            String nickname = Utils_Json.getStrVal(jsonObjectItems, "nickname");
            String type = Utils_Json.getStrVal(jsonObjectItems, "type");
            String man_days = Utils_Json.getStrVal(jsonObjectItems, "man_days");
            String man_hours = Utils_Json.getStrVal(jsonObjectItems, "man_hours");
            String clock_in_time = Utils_Json.getStrVal(jsonObjectItems, "clock_in_time");
            String clock_out_time = Utils_Json.getStrVal(jsonObjectItems, "clock_out_time");
            // The text "null" in the man-day, man-hour and clock time fields is blanked so it
            // isn't displayed; nickname and type are shown as read.
            if (man_days.equals("null"))man_days="";
            if (man_hours.equals("null"))man_hours="";
            if (clock_in_time.equals("null"))clock_in_time="";
            if (clock_out_time.equals("null"))clock_out_time="";
            arrLeft.add(nickname);
            // Constructor order is type, man days, man hours, clock-in, clock-out, with both times
            // passed through DateUtils.DeleteSeconds.
            arrData.add(new laborDetailsItemAdapter.Data(type,man_days,man_hours,DateUtils.DeleteSeconds(clock_in_time) ,DateUtils.DeleteSeconds(clock_out_time)));
        }
        mAdapterLeft.updataList(arrLeft);
        mAdapterDetails.updataList(arrData);
        // The no-data text shows only when the response holds zero items.
        mTvNoData.setVisibility(arrLeft.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initViewOper() {
        mLinearGz.setOnClickListener(v->{
            // The raw range is passed on unchanged; laborCalculationRulesActivity reformats it for
            // display.
            Intent intent = new Intent(act, laborCalculationRulesActivity.class);
            intent.putExtra("night_shift_time_range", night_shift_time_range);
            startActivity(intent);
        });

        /** 滚动监听*/
        mRecyclerDetails.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int state = recyclerView.getScrollState();
                // Motion is forwarded only while this list is itself scrolling, so the scrollBy
                // applied to the idle left list is not echoed back; pixel deltas are copied, so
                // names and details stay level only while rows in both adapters have the same
                // height.
                if (state != RecyclerView.SCROLL_STATE_IDLE) mRecyclerLeft.scrollBy(dx, dy);
            }
        });

        mRecyclerLeft.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int state = recyclerView.getScrollState();
                // Mirror of the listener above, so dragging the names column also moves the
                // details column by the same offset.
                if (state != RecyclerView.SCROLL_STATE_IDLE) mRecyclerDetails.scrollBy(dx, dy);
            }
        });
    }
}
