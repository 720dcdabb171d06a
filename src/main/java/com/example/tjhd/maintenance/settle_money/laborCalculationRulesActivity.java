/*
 * Shows the night-shift rules for labor time, filling a text template with the night-shift window
 * from the "night_shift_time_range" extra after formatTimeRange has reshaped it for display.
 */
package com.example.tjhd.maintenance.settle_money;

import android.os.Bundle;
import android.widget.TextView;

import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.tjhd.R;

public class laborCalculationRulesActivity extends BaseActivity implements BaseInterface {


    private TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labor_calculation_rules);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {

        finishAct(findViewById(R.id.activity_labor_calculation_rules_finish));
        mTextView = findViewById(R.id.activity_labor_calculation_rules_content);
    }

    @Override
    public void initData() {
        String nightShiftTimeRange = getIntent().getStringExtra("night_shift_time_range"); //"01:00:00-19:00:00"
        // A missing or malformed extra becomes an empty string here, so the template still
        // renders, only with empty brackets.
        nightShiftTimeRange = formatTimeRange(nightShiftTimeRange);
        String text = "1、上班打卡时间晚于维修开始时间\n则：上班打卡时间在（"+nightShiftTimeRange+"）范围内，记为夜班\n2、上班打卡时间早于维修开始时间\n则：维修开始时间在（"+nightShiftTimeRange+"）范围内，记为夜班";
        mTextView.setText(text);
    }
    /**
     * Keeps only HH:MM of each side, swaps ASCII colons for full-width ones and prefixes the end
     * with 次日 when its hour is smaller than the start hour; "22:00:00-06:00:00" gives
     * "22：00-次日06：00", while "01:00:00-19:00:00" gives "01：00-19：00".
     */
    public static String formatTimeRange(String timeRange) {
        // 确保输入不为null且包含"-"
        if (timeRange == null || !timeRange.contains("-")) return "";
        // 分割输入字符串
        String[] parts = timeRange.split("-");
        if (parts.length != 2) return "";
        // Each side must be at least five characters long or substring throws; only the hours are
        // compared, so equal hours never count as the next day.
        String startTime = parts[0].substring(0, 5); // 取时间的小时和分钟部分
        String endTime = parts[1].substring(0, 5); // 取时间的小时和分钟部分
        // 检查结束时间是否属于第二天
        boolean isEndNextDay = Integer.parseInt(endTime.substring(0, 2)) < Integer.parseInt(startTime.substring(0, 2));
        // 格式化输出字符串
        String formattedEndTime = (isEndNextDay ? "次日" : "") + endTime.replace(":", "：");
        String formattedStartTime = startTime.replace(":", "：");
        // 构造最终输出字符串
        return formattedStartTime + "-" + formattedEndTime;
    }

    @Override
    public void initViewOper() {

    }
}
