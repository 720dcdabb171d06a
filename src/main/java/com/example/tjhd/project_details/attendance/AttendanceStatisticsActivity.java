/*
 * Shows one project's attendance for a single month as a day grid, with a panel below that holds
 * either the month totals or one day's clock-in and clock-out detail. Clock_Statistics posts the
 * chosen month to the server. On success ParseData stores the totals, the per-day records and the
 * allowed month range, builds one grid item per calendar day, and calls setMonthUI to show the
 * summary. Tapping a day with a label switches the panel to that day through setMonthUI and
 * setPunchUI. The previous and next buttons change mYearsMoon inside start_month..end_month and
 * reload, and mLoadedMonth lets a failed load roll the month back.
 */
package com.example.tjhd.project_details.attendance;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.application.MyApplication;
import com.example.auth.GetMenuAuth;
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
import com.example.tjhd.progress_fill.model.GridItem;
import com.example.tjhd.project_details.attendance.adapter.AttendanceStatisticsAdapter;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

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

public class AttendanceStatisticsActivity extends BaseActivity implements BaseInterface {
     //返回
     private ImageView mFinish;

     //项目名称
     private TextView mTvPrjName;

     //上个月=====点击
     private LinearLayout mLinearLastMonth;
     //上个月的名字
     private TextView mLinearLastMonthTv;
     //当前显示的年月
     private TextView mTvTitleTime;
     //下个月======点击
     private LinearLayout mLinearNextMonth;
     //下个月的名字
     private TextView mLinearNextMonthTv;

     //日历
     private RecyclerView mRecycler;
     //标题（某月签到统计 ==》某日签到记录）
     private TextView mTvHead;
     //查看我的月签到统计======点击
     private LinearLayout mLinearLook;

     //月==========================
     //月布局
     private LinearLayout mLinearMonth;

     //有数据
     private LinearLayout mLinearMonthData;
     //签到天数
     private TextView mTvMonthData1;
     //正常签到天数
     private TextView mTvMonthData2;
     //缺卡天数
     private TextView mTvMonthData3;
     //缺勤天数
     private TextView mTvMonthData4;
     //出勤工时
     private TextView mTvMonthData5;

     //无数据
     private LinearLayout mLinearNoData;

     //统计截至时间
     private TextView mTvMonthEndTime;

     //日===========================
     //日布局
     private LinearLayout mLinearDay;
     //上班打卡
     private TextView mTvStartWorkContent;
     private LinearLayout mLinearStartWorkAddress;
     //地址
     private TextView mTvStartWorkAddress;

     //下班打卡
     private TextView mTvEndWorkContent;
     private LinearLayout mLinearEndWorkAddress;
     //地址
     private TextView mTvEndWorkAddress;

     //============
     //选择全员月签到
     private Button mButton;
     private LinearLayout mButtonLinear;


     /**
      * Filled from the intent extra in initData and sent with every request; the two navigation
      * buttons also pass it on.
      */
     private String global_project_id = "";
     private String project_name = "";
     //当前显示的月份
     private String mYearsMoon = "";
     //最近一次成功加载的月份
     private String mLoadedMonth = "";

     //月统计需要的一些数据
     private String days = "";
     private String normal_days = "";
     private String lak_clock_days = "";
     private String no_clock_days = "";
     private String count_man_hour = "";
     private String deadline = "";

     //每天的打卡记录
     private JSONArray mJsonArray;

     //最小的月份
     private String start_month = "";
     //最大的月份
     private String end_month = "";

     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_attendance_statistics);
          initView();
          initData();
          initViewOper();
     }

     /**
      * Rebuilt from scratch on every successful load, one entry per calendar day of mYearsMoon.
      */
     private ArrayList<GridItem> mGridData;

     /**
      * Every call in this activity passes type "4". The loading dialog opened here is closed in
      * both callbacks.
      */
     private void Clock_Statistics(String type) {
          Util.showdialog(act, "");

          //当前月
          Map<String, String> maps2 = new HashMap<>();
          // On the first load no month is known yet, so "date" is left out and ParseData takes
          // default_month from the response.
          if (!mYearsMoon.isEmpty()) {
               maps2.put("date", mYearsMoon);
          }

          Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).postV3Tj_Clock_Statistics("V3Tj.Clock.Statistics", type, global_project_id, maps2);
          call.enqueue(new Callback<ResponseBody>() {
               @Override
               public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    String code = responseCode.getBodyString(response);
                    String requestcode = Utils_Json.getCode_result(code);
                    Util.dialog_dismiss();

                    if (requestcode.equals("200")) {
                         ParseData(code);
                    } else if (requestcode.equals("10101")) {
                         Utils_Sp.DeleteAll(act);
                         ActivityCollectorTJ.finishAll(act);
                         startActivity(new Intent(act, LoginActivity.class));
                    } else {
                         // The month buttons have already moved mYearsMoon before calling here, so
                         // on an error code it is reset to the shown month; without this the next
                         // click would step from a month the grid never displayed.
                         mYearsMoon = mLoadedMonth;
                         Util.showToast(act, Utils_Json.getCode_msg(code));
                    }
               }

               @Override
               public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Failure closes the dialog and returns to the month the calendar last showed.
                    mYearsMoon = mLoadedMonth;
                    Util.dialog_dismiss();
               }
          });
     }

     //解析一个月天数
     private void ParseData(String code) {

          mGridData = new ArrayList<>();

          //打卡信息
          JSONObject data = null;
          JSONObject daily_list = null;
          ArrayList<String> duties = new ArrayList<>();

          // If one of the total fields from 213 on is missing, the exception skips the rest of
          // this block, so the later totals keep their old values.
          try {
               data = new JSONObject(code).getJSONObject("data");

               //月信息
               daily_list = data.getJSONObject("daily_list");

               // The inner try keeps a missing or malformed "duty" array from skipping the totals
               // below.
               try {
                    JSONArray Duty = data.getJSONArray("duty");
                    for (int i = 0; i < Duty.length(); i++) {
                         duties.add(Duty.getString(i));
                    }
               } catch (JSONException e) {
               }

               days = data.getString("days");
               normal_days = data.getString("normal_days");
               lak_clock_days = data.getString("lak_clock_days");
               no_clock_days = data.getString("no_clock_days");
               count_man_hour = data.getString("count_man_hour");
               deadline = data.getString("deadline");
          } catch (JSONException e) {

          }

          mJsonArray = Utils_Json.getJSONArrayVal(data, "list");

          start_month = Utils_Json.getStrVal(daily_list, "start_month");
          end_month = Utils_Json.getStrVal(daily_list, "end_month");

          //没有当前月份时使用默认月份
          if (mYearsMoon.isEmpty()) {
               mYearsMoon = Utils_Json.getStrVal(daily_list, "default_month");
          }
          mLoadedMonth = mYearsMoon;

          //上一页======为0时（开始的月不可点）
          int boolean_preMonth = DateUtils.compare_Month(mYearsMoon, start_month);

          //下一页======为0时（结束的月不可点）
          int boolean_nextMonth = DateUtils.compare_Month(mYearsMoon, end_month);

          mLinearLastMonthTv.setTextColor(getResources().getColor(boolean_preMonth == 0 ? R.color.cCCCCCC : R.color.c1C1C1E));

          mLinearNextMonthTv.setTextColor(getResources().getColor(boolean_nextMonth == 0 ? R.color.cCCCCCC : R.color.c1C1C1E));

          //时间
          mTvTitleTime.setText(DateUtils.changeYearsMoon(mYearsMoon));


          List<String> monthFullDay = DateUtils.getMonthFullDay(mYearsMoon);

          // For each day the record list is scanned until the first record whose clock_day
          // matches, so a duplicate record for the same day is ignored. A day with no record keeps
          // an empty title, empty records and an unselected state.
          for (int i = 0; i < monthFullDay.size(); i++) {
               String title = "";
               String day = monthFullDay.get(i);

               String records = "";
               boolean seleted = false;
               for (int j = 0; j < mJsonArray.length(); j++) {
                    try {
                         JSONObject jsonObject = mJsonArray.getJSONObject(j);

                         String clock_day = jsonObject.getString("clock_day");

                         if (clock_day.equals(day)) {
                              // The selected flag is set only for today's date, and only when
                              // today has a record.
                              if (DateUtils.getNowDate().equals(day)) {
                                   seleted = true;
                              } else {
                                   seleted = false;
                              }

                              String clock_in_time = jsonObject.getString("clock_in_time");
                              String clock_out_time = jsonObject.getString("clock_out_time");

                              // With both times empty the day gets the first label. Both times
                              // present, or clock-in present on today, gives the second. A past
                              // day with clock-in "08:55" and no clock-out gets the third. A
                              // record with only a clock-out time matches none of the branches and
                              // keeps an empty title.
                              if (clock_in_time.equals("") && clock_out_time.equals("")) {
                                   title = "\u7f3a\u52e4";
                              } else if (!clock_in_time.equals("") && !clock_out_time.equals("") || !clock_in_time.equals("") && seleted) {
                                   title = "\u6b63\u5e38";
                              } else if (clock_out_time.equals("")) {
                                   title = "\u7f3a\u5361";
                              }

                              // The whole record is kept as JSON text so that a later tap can
                              // parse it in setMonthUI without another request.
                              records = jsonObject.toString();

                              break;
                         }
                    } catch (JSONException e) {
                    }
               }

               // The grid item gets the day-of-month number, the label, a weekday string made by
               // Util.getWeek, the full date, the selected flag and the raw record.
               mGridData.add(new GridItem(Util.DAY_OF_MONTH(day), title, Util.getWeek(day, "\u5468"), day, seleted, records));
          }
          mAdapter.updataList(mGridData, "");

          //默认选中月（显示整个月的统计）
          mTvHead.setText(DateUtils.changeYearsMoon(mYearsMoon) + "\u7b7e\u5230\u7edf\u8ba1");

          // An empty record list shows the no-data layout instead of the five totals, but the
          // deadline line is still filled.
          setMonthUI(true, mJsonArray.length() == 0 ? false : true, "");
     }

     //月份的
     private AttendanceStatisticsAdapter mAdapter;


     @Override
     public void initView() {
          mFinish = findViewById(R.id.activity_attendance_statistics_finish);
          mTvPrjName = findViewById(R.id.activity_attendance_statistics_prjName);
          mLinearLastMonth = findViewById(R.id.activity_attendance_statistics_lastMonth);
          mLinearLastMonthTv = findViewById(R.id.activity_attendance_statistics_lastMonth_tv);
          mTvTitleTime = findViewById(R.id.activity_attendance_statistics_time);
          mLinearNextMonth = findViewById(R.id.activity_attendance_statistics_nextMonth);
          mLinearNextMonthTv = findViewById(R.id.activity_attendance_statistics_nextMonth_tv);

          //月份显示日历
          mRecycler = findViewById(R.id.activity_attendance_statistics_recycler);

          mTvHead = findViewById(R.id.activity_attendance_statistics_head);

          mLinearLook = findViewById(R.id.activity_attendance_statistics_look);

          //个人月签到统计
          mLinearMonth = findViewById(R.id.activity_attendance_statistics_month);

          //有数据
          mLinearMonthData = findViewById(R.id.activity_attendance_statistics_month_data);
          //签到天数
          mTvMonthData1 = findViewById(R.id.activity_attendance_statistics_month_data_tv1);
          //正常签到天数
          mTvMonthData2 = findViewById(R.id.activity_attendance_statistics_month_data_tv2);
          //缺卡天数
          mTvMonthData3 = findViewById(R.id.activity_attendance_statistics_month_data_tv3);
          //缺勤天数
          mTvMonthData4 = findViewById(R.id.activity_attendance_statistics_month_data_tv4);
          //出勤工时
          mTvMonthData5 = findViewById(R.id.activity_attendance_statistics_month_data_tv5);
          //无数据
          mLinearNoData = findViewById(R.id.activity_attendance_statistics_month_noData);
          //最后时间
          mTvMonthEndTime = findViewById(R.id.activity_attendance_statistics_month_time);

          //日布局
          mLinearDay = findViewById(R.id.activity_attendance_statistics_day);
          mTvStartWorkContent = findViewById(R.id.activity_attendance_statistics_day_start_work_content);
          mLinearStartWorkAddress = findViewById(R.id.activity_attendance_statistics_day_start_work_address);
          mTvStartWorkAddress = findViewById(R.id.activity_attendance_statistics_day_start_work_address_name);


          mTvEndWorkContent = findViewById(R.id.activity_attendance_statistics_day_end_work_content);
          mLinearEndWorkAddress = findViewById(R.id.activity_attendance_statistics_day_end_work_address);
          mTvEndWorkAddress = findViewById(R.id.activity_attendance_statistics_day_end_work_address_name);

          mButton = findViewById(R.id.activity_attendance_statistics_button);
          mButtonLinear = findViewById(R.id.activity_attendance_statistics_button_linear);

          // The calendar is a five-column grid. The adapter gets a null list here so the
          // RecyclerView has an adapter before the first response arrives.
          mRecycler.setLayoutManager(new GridLayoutManager(this, 5));
          mAdapter = new AttendanceStatisticsAdapter(act);
          mAdapter.updataList(null, "");
          mRecycler.setAdapter(mAdapter);
     }

     @Override
     public void initData() {
          Intent intent = getIntent();
          global_project_id = intent.getStringExtra("global_project_id");
          project_name = intent.getStringExtra("project_name");
          mTvPrjName.setText(project_name);

          // The first request has an empty mYearsMoon, so the server picks the month.
          Clock_Statistics("4");

          //有权限时显示全员月签到统计按钮
          GetMenuAuth getMenuAuth = MyApplication.mGetMenu.get("396");
          if (getMenuAuth != null && getMenuAuth.getAuth().equals("RW")) {
               mButtonLinear.setVisibility(View.VISIBLE);
          } else {
               mButtonLinear.setVisibility(View.GONE);
          }
     }

     /**
      * With isMonth true the code argument is ignored and the stored totals are shown. With
      * isMonth false the month flags are ignored and code is parsed as one day record, where an
      * empty code leaves both halves at type 2.
      */
     private void setMonthUI(boolean isMonth, boolean haveData, String code) {
          if (isMonth) {
               mLinearMonth.setVisibility(View.VISIBLE);
               mLinearDay.setVisibility(View.GONE);

               if (haveData) {
                    mLinearMonthData.setVisibility(View.VISIBLE);
                    mLinearNoData.setVisibility(View.GONE);

                    mTvMonthData1.setText("\u7b7e\u5230\u5929\u6570  " + days + "\u5929");
                    mTvMonthData2.setText("\u6b63\u5e38\u7b7e\u5230\u5929\u6570  " + normal_days + "\u5929");
                    mTvMonthData3.setText("\u7f3a\u5361\u5929\u6570  " + lak_clock_days + "\u5929");
                    mTvMonthData4.setText("\u7f3a\u52e4\u5929\u6570  " + no_clock_days + "\u5929");
                    mTvMonthData5.setText("\u51fa\u52e4\u5de5\u65f6  " + count_man_hour);
               } else {
                    mLinearMonthData.setVisibility(View.GONE);
                    mLinearNoData.setVisibility(View.VISIBLE);
               }

               mTvMonthEndTime.setText("\u7edf\u8ba1\u622a\u81f3 " + deadline);
          } else {
               mLinearMonth.setVisibility(View.GONE);
               mLinearDay.setVisibility(View.VISIBLE);

               //上班
               String clock_day = "";
               String clock_in_time = "";
               String clock_in_address = "";
               // The punch types follow setPunchUI: 1 means a time is present, 2 means no punch, 3
               // means a missed punch.
               int typeUp = 2;

               //下班
               String clock_out_time = "";
               String clock_out_address = "";
               int typeDown = 2;


               if (!code.equals("")) {
                    JSONObject jsonObject = null;
                    try {
                         jsonObject = new JSONObject(code);

                         clock_day = jsonObject.getString("clock_day");
                         clock_in_time = jsonObject.getString("clock_in_time");

                         if (clock_in_time.equals("")) {
                              //未打卡
                              typeUp = 2;

                              // An empty time becomes type 3 instead of 2 only when compare_date
                              // of the record's day against today's date returns 2.
                              if (DateUtils.compare_date(clock_day, DateUtils.getNowDate()) == 2) {
                                   //缺卡
                                   typeUp = 3;
                              }
                         } else {
                              typeUp = 1;

                              // The address is read only when a time exists. If a read throws, the
                              // values already parsed are still shown.
                              clock_in_address = jsonObject.getString("clock_in_address");
                         }

                         clock_out_time = jsonObject.getString("clock_out_time");

                         if (clock_out_time.equals("")) {
                              //未打卡
                              typeDown = 2;

                              if (DateUtils.compare_date(clock_day, DateUtils.getNowDate()) == 2) {
                                   //缺卡
                                   typeDown = 3;
                              }
                         } else {
                              typeDown = 1;

                              clock_out_address = jsonObject.getString("clock_out_address");
                         }
                    } catch (JSONException e) {

                    }

               }

               setPunchUI(typeUp, mTvStartWorkContent, mLinearStartWorkAddress, mTvStartWorkAddress, clock_in_time, clock_in_address);
               setPunchUI(typeDown, mTvEndWorkContent, mLinearEndWorkAddress, mTvEndWorkAddress, clock_out_time, clock_out_address);
          }
     }

     //赋值
     private void setPunchUI(int type, TextView time, LinearLayout linearAddress, TextView address, String timeString, String addressString) {
          if (type == 1) {
               //正常打卡
               time.setText("\u6253\u5361\u65f6\u95f4" + DateUtils.changeTime(timeString));
               time.setTextColor(Color.parseColor("#333333"));
               linearAddress.setVisibility(View.VISIBLE);
               address.setText(addressString);
          } else if (type == 2) {
               //未打卡
               time.setText("\u672a\u6253\u5361");
               time.setTextColor(Color.parseColor("#CCCCCC"));
               linearAddress.setVisibility(View.GONE);
          } else if (type == 3) {
               //缺卡
               time.setText("\u7f3a\u5361");
               time.setTextColor(Color.parseColor("#FFA200"));
               linearAddress.setVisibility(View.GONE);
          }
     }

     @Override
     public void initViewOper() {
          //切换月份
          mLinearLastMonth.setOnClickListener(v -> {
               // Clicks do nothing until the first successful load has set mYearsMoon.
               if (mYearsMoon.isEmpty()) {
                    return;
               }

               String preMonth = DateUtils.getLastMonth(mYearsMoon);
               // The previous month is accepted when compare_Month returns 1 or 0, where 0 means
               // it equals start_month. mYearsMoon changes before the request, and a failed
               // request restores it from mLoadedMonth.
               int boolean_monthPrev = DateUtils.compare_Month(preMonth, start_month);
               if (boolean_monthPrev == 1 || boolean_monthPrev == 0) {
                    StatisticsBase.insertDataNoDuration("\u5207\u6362\u6708\u4efd");
                    mYearsMoon = preMonth;
                    Clock_Statistics("4");
               }
          });

          mLinearNextMonth.setOnClickListener(v -> {
               if (mYearsMoon.isEmpty()) {
                    return;
               }


               String nextMonth = DateUtils.getNextMonth(mYearsMoon);
               int boolean_monthNext = DateUtils.compare_Month(nextMonth, end_month);
               // In the same way, the next month is accepted when compare_Month against end_month
               // returns 2 or 0.
               if (boolean_monthNext == 2 || boolean_monthNext == 0) {
                    StatisticsBase.insertDataNoDuration("\u5207\u6362\u6708\u4efd");

                    mYearsMoon = nextMonth;
                    Clock_Statistics("4");
               }
          });

          mFinish.setOnClickListener(v -> {
               finish();
          });

          mAdapter.setOnItemClickListener(new AttendanceStatisticsAdapter.OnItemClickListener() {
               @Override
               public void onItemClick(int position, String title, String records) {
                    StatisticsBase.insertDataNoDuration("\u70b9\u51fb\u67d0\u5929");
                    // An empty title (a day with no label) brings back the month summary. Any
                    // other title makes the header from that title and shows the record the
                    // adapter passed back.
                    if (title.equals("")) {
                         mTvHead.setText(DateUtils.changeYearsMoon(mYearsMoon) + "\u7b7e\u5230\u7edf\u8ba1");
                         setMonthUI(true, mJsonArray.length() == 0 ? false : true, "");
                    } else {
                         mTvHead.setText(DateUtils.changeYearsMoonDay(title) + "\u7b7e\u5230\u8bb0\u5f55");
                         setMonthUI(false, false, records);
                    }
               }
          });

          //查看月签到++++++++++++++++++++++++++++++++++
          mLinearLook.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    StatisticsBase.insertData("\u67e5\u770b\u6708\u7b7e\u5230\u7edf\u8ba1");
                    StatisticsBase.setCurrent_page("\u67e5\u770b\u6708\u7b7e\u5230\u7edf\u8ba1");

                    Intent intent = new Intent(act, PersonalMonthAttendanceActivity.class);
                    intent.putExtra("global_project_id", global_project_id);
                    intent.putExtra("project_name", project_name);
                    // Before the first load this passes an empty month string to the next screen.
                    intent.putExtra("mYearsMoon", mYearsMoon);
                    startActivity(intent);
               }
          });

          //全员月签到统计++++++++++++++++++++++++++++++++++
          mButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    StatisticsBase.insertData("\u5168\u5458\u6708\u7b7e\u5230\u7edf\u8ba1");
                    Intent intent = new Intent(act, AllStaffMonthAttendanceActivity.class);
                    intent.putExtra("global_project_id", global_project_id);
                    intent.putExtra("project_name", project_name);
                    intent.putExtra("mYearsMoon", mYearsMoon);
                    startActivity(intent);
               }
          });
     }
}
