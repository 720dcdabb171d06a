/*
 * Lets the user pick work-stoppage dates on a one-month calendar and submit them with a reason.
 * GetInvalidDate fetches the project's existing stoppage days, daily-report days and plan ranges
 * into mMapShutDate, mDates and the plan fields. getDate then turns the month in mYearsMoon into
 * shutDateBean cells and hands them to setShutDateAdapter. Taps on cells come back through the
 * adapter listener into tagFlowLayoutList, which also backs the chip list, and removing a chip
 * clears the matching cell. Submit joins the chosen dates with commas and posts them with the
 * reason, closing the screen on success.
 */
package com.example.tjhd.project_details.set_shut;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.statistics.StatisticsBase;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.toast.ToastUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 设置停工 页面
 */
public class setShutDateActivity extends BaseActivity implements BaseInterface {
    private ImageView mFinish; //退出
    private TextView mTitleTv; //标题
    private ImageView mImageLastMonth; //上一月
    private ImageView mImageNextMonth; //下一月
    private TextView mTvTitleTime; //中间年月标题
    private RecyclerView mRecycler; //中间 日期列表
    private EditText mEditText; //停工原因
    private Button mButton; //提交按钮
    private TextView mShowStop; //查看已停工
    private setShutDateAdapter mAdapter;

    /**
     * Read from the launching Intent in initData and sent with both server calls.
     */
    private String project_id = "";
    /**
     * Month currently drawn; only ever set from plan_start, the current month, or one step back or
     * forward through DateUtils, and passed unchanged to DateUtils when building the grid.
     */
    private String mYearsMoon = "";
    // 日历格子数据
    private List<shutDateBean> mGridData = new ArrayList<>();

    private TagFlowLayout tagFlowLayout; //已选中的日期列表
    /**
     * Selected dates in the order they were picked. This list, not the grid, holds the selection,
     * so choices survive month changes: getDate re-marks cells from it on every rebuild.
     */
    private ArrayList<String> tagFlowLayoutList = new ArrayList<>();
    /**
     * Taken from data.shut_calendar; bounds month navigation and, with plan_end, the range used to
     * fill mDates.
     */
    private String plan_start = ""; //进产计划开始日期
    private String plan_end = ""; //进产计划结束日期

    /**
     * Taken from data directly rather than shut_calendar; this pair goes to the adapter, which
     * uses it to accept or reject taps.
     */
    private String pop_up_plan_start = ""; //进产计划开始日期
    private String pop_up_plan_end = ""; //进产计划结束日期

    // 所有已停工日期  和 ⽇报填报⽇期
    private Map<String, String> mMapShutDate = new HashMap<>();
    /**
     * Number of blank cells to place before day 1 for each weekday name, with Sunday as 0, so the
     * seven-column grid starts its weeks on Sunday.
     */
    private static final Map<String, Integer> mMap = new HashMap<String, Integer>();

    static {
        mMap.put("日", 0);
        mMap.put("六", 6);
        mMap.put("五", 5);
        mMap.put("四", 4);
        mMap.put("三", 3);
        mMap.put("二", 2);
        mMap.put("一", 1);
    }

    //计划开始至结束之间的日期 用来判断日期是否可选
    private List<String> mDates = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_shut_date);
        // Views must be bound before initData writes the title, and listeners are attached last,
        // after the adapter exists.
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_set_shut_date_finish);
        mTitleTv = findViewById(R.id.activity_set_shut_date_title);
        mImageLastMonth = findViewById(R.id.activity_set_shut_date_lastMonth);
        mImageNextMonth = findViewById(R.id.activity_set_shut_date_nextMonth);
        mTvTitleTime = findViewById(R.id.activity_set_shut_date_title_date);
        mEditText = findViewById(R.id.activity_set_shut_date_edit);
        mButton = findViewById(R.id.activity_set_shut_date_button);
        mShowStop = findViewById(R.id.activity_set_shut_date_show_stop);

        mRecycler = findViewById(R.id.activity_set_shut_date_recycler);
        // Seven columns, one per weekday; vertical scrolling is turned off so the grid does not
        // scroll inside the screen.
        GridLayoutManager manager = new GridLayoutManager(act,7){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRecycler.setLayoutManager(manager);
        mAdapter = new setShutDateAdapter(act);
        // The adapter starts with an empty list and empty ranges; getDate replaces both once the
        // server reply arrives.
        mAdapter.upDataList(null,pop_up_plan_start,pop_up_plan_end);
        mRecycler.setAdapter(mAdapter);

        tagFlowLayout = findViewById(R.id.activity_set_shut_date_list);
        tagFlowLayout.setAdapter(new TagAdapter<String>(tagFlowLayoutList) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                LinearLayout layout = (LinearLayout) LayoutInflater.from(act).inflate(R.layout.owner_so_act_tv_quality, tagFlowLayout, false);
                TextView tv = layout.findViewById(R.id.owner_so_act_tv_quality_tv);
                ImageView img = layout.findViewById(R.id.owner_so_act_tv_quality_image);
                img.setOnClickListener(v -> {
                    // Removes by the chip's index, then refreshes the chips before the grid is
                    // updated.
                    tagFlowLayoutList.remove(position);//移除已选中的日期
                    notifyDataChanged();
                    int onChangedPosition = -1;
                    // Clears the selection on every grid cell with that date, skipping the null
                    // blank cells. If the date belongs to another month, no cell matches here, and
                    // the next getDate shows it unselected because it is no longer in the list.
                    for (int i = 0; i < mGridData.size(); i++) {
                        if (mGridData.get(i) != null && mGridData.get(i).getDate().equals(s)) {
                            mGridData.get(i).setSelected(false);
                            onChangedPosition = i;
                        }
                    }
                    if (onChangedPosition != -1){
                        mAdapter.notifyItemChanged(onChangedPosition);
                    }
                });
                tv.setText(s);
                return layout;
            }
        });
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        project_id = intent.getStringExtra("project_id");
        String titleName = intent.getStringExtra("titleName");
        mTitleTv.setText(titleName);

        GetInvalidDate();
    }

    private void GetInvalidDate() {
        // This loading dialog is dismissed by getDate on success, or directly in the other
        // branches and on failure.
        Util.showdialog(act,"");
        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = apiService.postV3En_Construction_GetInvalidDate("V3En.Construction.GetInvalidDate", project_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A 200 code parses the dates and draws the calendar, 10101 sends the user to
                // login, and any other code shows the server message.
                String body = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(body);
                if (code.equals("200")) {
                    // 解析返回数据
                    mMapShutDate.clear();
                    JSONObject item_shut_calendar = null;
                    JSONObject data = null;
                    try {
                        JSONObject object = new JSONObject(body);
                        data = object.getJSONObject("data");
                        JSONArray shut_date = Utils_Json.getJSONArrayVal(data, "shut_date");
                        //停工日期
                        for (int i = 0; i < shut_date.length(); i++) {
                            JSONObject item = shut_date.getJSONObject(i);
                            String item_shut_date = Utils_Json.getStrVal(item, "shut_date");
                            String item_reason = Utils_Json.getStrVal(item, "reason");
                            mMapShutDate.put(item_shut_date, item_reason);
                        }
                        JSONArray report_date = Utils_Json.getJSONArrayVal(data, "report_date");
                        //日报填报日期
                        for (int i = 0; i < report_date.length(); i++) {
                            String report_date_item = report_date.getString(i);
                            mMapShutDate.put(report_date_item, "report_date");
                        }
                        // A JSONException anywhere above is swallowed, so the reads below go ahead
                        // with whatever was parsed before it.
                        item_shut_calendar = data.getJSONObject("shut_calendar");

                    } catch (JSONException e) {
                    }
                    plan_start = Utils_Json.getStrVal(item_shut_calendar,"plan_start");  //计划开始日期
                    plan_end = Utils_Json.getStrVal(item_shut_calendar,"plan_end");   //计划结束日期


                    pop_up_plan_start = Utils_Json.getStrVal(data,"plan_start");  //计划开始日期  (弹窗字段)
                    pop_up_plan_end = Utils_Json.getStrVal(data,"plan_end");   //计划结束日期 （弹窗字段)

                    String is_report_finish = Utils_Json.getStrVal(item_shut_calendar, "is_report_finish");
                    // mDates is filled only while reports are unfinished and both plan dates are
                    // present and not the text "null"; otherwise it stays empty and no cell is
                    // marked optional.
                    if (is_report_finish.equals("false") && !plan_start.isEmpty() && !plan_start.equals("null") && !plan_end.isEmpty()&& !plan_end.equals("null")) {
                        // 填充日期列表
                        mDates = Util.getDates(plan_start, plan_end, true);
                    }

                    // The calendar opens on the plan's starting month when one is known, falling
                    // back to the current month.
                    if (!plan_start.isEmpty() && !plan_start.equals("null")) {
                        //有计划开始日期就显示计划开始的月份,否则显示当前月
                        mYearsMoon = plan_start;
                    } else {
                        mYearsMoon = DateUtils.newYearsMoon();
                    }
                    // Builds the grid and also dismisses the loading dialog.
                    getDate();
                } else if (code.equals("10101")) {
                    // token失效,重新登陆
                    Util.dialog_dismiss();
                    // Clears stored preferences and closes every open activity before opening
                    // login.
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    act.startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.dialog_dismiss();
                    ToastUtils.show(Utils_Json.getCode_msg(body));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failure only closes the dialog, leaving the grid empty and showing no
                // message.
                Util.dialog_dismiss();
            }
        });
    }

    /**
     * Rebuilds the whole grid for mYearsMoon from scratch; it is called after the server reply and
     * on every month change.
     */
    private void getDate() {
        // 设置标题月份
        mGridData.clear();
        // Clearing first matters because the list object is shared with the adapter.
        mTvTitleTime.setText(DateUtils.changeYearsMoon(mYearsMoon));
        // 本月所有日期
        List<String> monthFullDay = DateUtils.getMonthFullDay(mYearsMoon);
        // The first day's weekday decides the padding. For example, a month starting on Wednesday
        // ("三") gets 3 nulls, so day 1 sits at index 3, the fourth column.
        String week = DateUtils.getWeek(monthFullDay.get(0), "");
        // 补几个空白在前方
        for (int i = 0; i < mMap.get(week); i++) {
            mGridData.add(null);
        }
        for (int i = 0; i < monthFullDay.size(); i++) {
            String day = monthFullDay.get(i);
            // 设置是否选中(每次日期数据刷新后。。。看一下有没有选中的)
            boolean isSelected = false;
            for (int n = 0; n < tagFlowLayoutList.size(); n++) {
                if (day.equals(tagFlowLayoutList.get(n))) {
                    isSelected = true;
                    break;
                }
            }

            // 设置是否停工
            boolean isSetStop = false;
            boolean isReport = false;
            // The map value tells the two cases apart: "report_date" marks a report day, and any
            // other value is a stoppage reason.
            String reason = mMapShutDate.get(day);
            if (reason != null) {
                if (reason.equals("report_date")) {
                    isReport = true;
                } else {
                    isSetStop = true;
                }
            }

            //所有本月内的日期都可以点击 在进度计划内的日期是特殊背景  然后再判断是否可以点击
            boolean isOptional = mDates.contains(day);

            // Cell flags in order: stopped, selected, report day, optional. The adapter uses them
            // to colour the cell and to decide whether a tap is allowed.
            mGridData.add(new shutDateBean(day,
                    Util.DAY_OF_MONTH(day),
                    DateUtils.isToday(day),
                    isSetStop,
                    isSelected,
                    isReport,
                    isOptional));
        }
        // Passes the pop-up range along with the cells so the adapter can check taps against it.
        mAdapter.upDataList(mGridData,pop_up_plan_start,pop_up_plan_end);
        // Also runs on month navigation, when no loading dialog was opened.
        Util.dialog_dismiss();
    }

    @Override
    public void initViewOper() {
        mShowStop.setOnClickListener(v -> {
            StatisticsBase.insertData("查看停工");
            StatisticsBase.setCurrent_page("查看停工");
            Intent intent = new Intent(act, showShutListActivity.class);
            intent.putExtra("project_id",project_id);
            startActivity(intent);
        });

        mButton.setOnClickListener(v -> {
            StatisticsBase.insertData("提交");
            // Submission needs at least one selected date and a non-blank trimmed reason, then an
            // explicit confirmation; only the "确定停工" button starts the request.
            if (tagFlowLayoutList.isEmpty()) {
                ToastUtils.show("请选择停工日期");
            } else {
                String remarks = mEditText.getText().toString().trim();
                if (remarks.isEmpty()){
                    ToastUtils.show("请输入停工原因");
                } else {
                    Util.show_button_Dialog(act,"确定停工后，将暂停所有施工任务，整体工期顺延，请谨慎操作","确定停工","考虑一下","");
                    Util.setOnButtonClickListener(choice -> {
                        if (choice.equals("确定停工")){
                            SetShutDate(remarks);
                        }
                    });

                }
            }
        });

        mImageLastMonth.setOnClickListener(v -> {
            // Moves back only when compare_Month returns 1 against plan_start, which the inline
            // comment ties to the shown month being later than the plan's start month.
            if (DateUtils.compare_Month(mYearsMoon, plan_start) == 1) {
                //当前年月 小于 计划年月  就不允许上一月
                mYearsMoon = DateUtils.getLastMonth(mYearsMoon);
                getDate();
            }
        });

        mImageNextMonth.setOnClickListener((v) -> {
            // The forward step is bounded the same way by plan_end, using return value 2.
            if (DateUtils.compare_Month(mYearsMoon, plan_end) == 2) {
                //当前年月 大于 计划年月  就不允许下一月
                mYearsMoon = DateUtils.getNextMonth(mYearsMoon);
                getDate();
            }
        });

        // The adapter reports the new state after toggling. Deselecting removes the first equal
        // entry from the list, and the chips are then redrawn.
        mAdapter.setOnItemClickListener((date, isSelected) -> {
            if (isSelected) {
                tagFlowLayoutList.add(date);
            } else {
                tagFlowLayoutList.remove(date);
            }
            tagFlowLayout.getAdapter().notifyDataChanged();
        });

        mFinish.setOnClickListener((v) -> {
            // Leaving asks for confirmation, because the selection and reason are not saved
            // anywhere.
            HintDialogBase.showDialog(act,"确认返回后将不会保存当前操作，是否继续？","确认返回","取消");
            HintDialogBase.setOnClickListener(choice -> {
                if (choice.equals("确认返回")){
                    finish();
                }
            });
        });
    }

    /**
     * 设置停工日期  接口
     */
    private void SetShutDate(String reason) {
        Util.showdialog(act,"保存中");
        // Dates are sent as one comma-joined string in selection order; selections A, B, C become
        // "A,B,C".
        String dates = "";
        for (int i = 0; i < tagFlowLayoutList.size(); i++) {
            if (dates.isEmpty()) {
                dates = tagFlowLayoutList.get(i);
            } else {
                dates = dates + "," + tagFlowLayoutList.get(i);
            }
        }

        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = apiService.postV3En_Construction_SetShutDate("V3En.Construction.SetShutDate", project_id, dates, reason);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String body = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(body);
                // Dismissed before branching so every server reply closes the dialog; success
                // closes the screen, and the caller sees the new stoppage days on its next load.
                Util.dialog_dismiss();
                if (code.equals("200")) {
                    ToastUtils.show("操作成功");
                    finish();
                } else if(code.equals("10101")){   // token过期,重新登陆
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                }
                else {
                    ToastUtils.show(Utils_Json.getCode_msg(body));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }
}
