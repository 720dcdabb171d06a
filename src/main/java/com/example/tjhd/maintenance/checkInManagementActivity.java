/*
 * Runs a repair check-in screen. It reads the project, dispatch and object identifiers from the
 * launching intent, loads the check-in configuration and the clock record history from the server,
 * and, once location permission is granted, requests the device location about once a second. Each
 * location fix is converted to BD-09 and sent to a range check. The answer, kept in isRefreshUI,
 * enables or greys out the clock button. A tap on that button either clocks directly, or, for a
 * clock-out, asks for two confirmations and may first open a repair form. Every successful clock
 * and every return from that form reloads the configuration and the records, so the on-duty and
 * off-duty labels stay current.
 */
package com.example.tjhd.maintenance;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.example.tjhd.location.CoordinateConverter;
import com.example.tjhd.location.LocationUtils;
import com.example.tjhd.maintenance.adapter.checkInManagementAdapter;
import com.example.tjhd.maintenance.adapter.checkInRecordsThreeAdapter;
import com.example.tjhd.maintenance.dialog.maintenanceHintDialog;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.tjhd.project_details.attendance.PunchInSuccessfullyActivity;
import com.example.utils.PermissionsUtil;
import com.example.utils.TopWindowUtils;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 打卡管理
 */
public class checkInManagementActivity extends BaseActivity implements BaseInterface {
    private ImageView mFinish;
    private TextView mTvTitle;
    private LinearLayout mLinearGoWork, mLinearAfterWork, mLinearClockIn;
    private ImageView mImageGoWork, mImageAfterWork;
    private TextView mTvGoWork, mTvAfterWork;
    private RecyclerView mRecycler;
    private ImageView mImagePositioning;
    private TextView mTvPositioning;
    /**
     * Latitude then longitude in BD-09, joined by a comma, for example 30.5,114.3. It stays empty
     * until the first location fix arrives.
     */
    private String clock_longitude_latitude = "";
    /**
     * Created during construction on the main thread, so the location loop posted to it runs on
     * the main looper. onDestroy removes the runnable from it.
     */
    private Handler handler = new Handler();
    private Runnable runnable;
    /**
     * Filled from the launching intent in initData. The ids are then passed unchanged to the
     * server calls below.
     */
    private String global_project_id = "", code, dispatch_id;
    private String obj_type;
    /**
     * Replaced by each configuration response. At the clock-out confirmation, "1" or "3" opens the
     * repair form, "2" clocks directly, and any other value does nothing.
     */
    private String clock_permission = "";
    /**
     * Off-duty deadline as HH:mm:ss, taken from the configuration. While it is empty,
     * isDeadlinePlusOneSecondNow returns false and no timed reload happens.
     */
    private String deadline = "";
    private checkInManagementAdapter mAdapter;
    private ArrayList<checkInManagementAdapter.Data> mItems = new ArrayList<>();
    /**
     * Range state: 0 before any answer, 1 inside, 2 outside. Only 1 lets the clock button act.
     * Starting at 0 makes sure the first answer always repaints the indicator, whichever way it
     * goes.
     */
    private int isRefreshUI = 0;
    private ActivityResultLauncher<Intent> registerResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView has to come before initData. initData writes the title view and starts requests
        // whose responses write into the adapter and the labels.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_management);
        initView();
        initData();
        initViewOper();
        checkVersion();
        initResult();
    }

    /**
     * Registration happens inside onCreate, because registerForActivityResult may not be called
     * once the activity is started. The callback ignores the result code, so even a cancelled form
     * triggers a reload of the configuration and records.
     */
    private void initResult() {
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            ConfigDetail();
            postGetObjClockRecords();
        });
    }

    //申请定位权限，成功后每秒获取一次位置
    private void checkVersion() {
        // The location loop is only set up in onSuccess. Without a grant, no fix arrives,
        // isRefreshUI stays 0, and the clock button never acts.
        PermissionsUtil mPermissionsUtil = new PermissionsUtil(act);
        mPermissionsUtil.setOnPermissionsCallback(new PermissionsUtil.onPermissionsCallback() {
            @Override
            public void onSuccess() {
                //获取位置
                LocationUtils mLocationUtils = new LocationUtils(act);
                // Each non-null fix sends one range request. Combined with the one-second loop,
                // this means roughly one range request per second while the screen is open.
                mLocationUtils.setOnFileCallback(data -> {
                    if (data != null) {
                        //wgs84 转 bd_09
                        double[] bd_09 = CoordinateConverter.wgs84ToBd09(data.getLatitude(), data.getLongitude());
                        // Index 0 is taken as longitude and index 1 as latitude. The stored string
                        // then puts latitude first.
                        double longitude = bd_09[0];
                        double latitude = bd_09[1];
                        clock_longitude_latitude = latitude + "," + longitude;
                        postIsInRange();
                        //当前时间是否正好是下班截止时间后1秒
                        if (isDeadlinePlusOneSecondNow(deadline)) {
                            //刷新打卡配置
                            ConfigDetail();
                        }
                    }
                });
                // Each run asks for one location and reschedules itself 1000 ms later on the same
                // handler. This forms a loop that only onDestroy stops.
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        mLocationUtils.beginLocation();
                        handler.postDelayed(this, 1000);
                    }
                };
                handler.post(runnable);
            }
        });
        TopWindowUtils.show(act, "定位权限使用说明:", "用于项目签到");
        mPermissionsUtil.requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Compares only the hour, minute and second. For example, deadline "18:00:00" becomes
     * 18:00:01, so the method is true only while the clock reads 18:00:01. Calendar rolls
     * "23:59:59" over to 00:00:00. Text that does not parse as HH:mm:ss returns false.
     */
    public static boolean isDeadlinePlusOneSecondNow(String deadline) {
        if (deadline == null || deadline.trim().isEmpty()) {
            return false; // 如果 deadline 为空或无效，返回 false
        }

        // 创建 SimpleDateFormat 对象来解析 deadline
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

        try {
            // 将 deadline 字符串转换为 Date 对象
            Date deadlineDate = sdf.parse(deadline);
            if (deadlineDate == null) {
                return false; // 如果转换失败，返回 false
            }

            // 创建 Calendar 对象并设置为 deadline 时间
            Calendar deadlineCalendar = Calendar.getInstance();
            deadlineCalendar.setTime(deadlineDate);

            // 将 deadline 時間加上 1 秒
            deadlineCalendar.add(Calendar.SECOND, 1);

            // 获取当前时间并转换为 Date 对象
            Date currentDate = sdf.parse(sdf.format(new Date())); // 仅获取时间部分
            if (currentDate == null) {
                return false; // 如果转换失败，返回 false
            }

            // 创建 Calendar 对象并设置为当前时间
            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTime(currentDate);

            // 比较两个时间（仅比较小时、分钟和秒）
            return deadlineCalendar.get(Calendar.HOUR_OF_DAY) == currentCalendar.get(Calendar.HOUR_OF_DAY) &&
                    deadlineCalendar.get(Calendar.MINUTE) == currentCalendar.get(Calendar.MINUTE) &&
                    deadlineCalendar.get(Calendar.SECOND) == currentCalendar.get(Calendar.SECOND);

        } catch (ParseException e) {
            return false; // 捕获解析异常，返回 false
        }
    }

    //判断用户是否在签到范围内
    private void postIsInRange() {
        // Sends the project id and current position. With code 200, a data value of "true" means
        // inside the range; any other value counts as outside.
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).postV3Tj_Clock_IsInRange("V3Tj.Clock.IsInRange",
                global_project_id, clock_longitude_latitude);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                String Body = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(Body);
                if (code.equals("200")) {
                    JSONObject mJson = null;
                    try {
                        mJson = new JSONObject(Body);
                    } catch (JSONException ignored) {
                    }
                    boolean strValBoolean = Utils_Json.getStrVal(mJson, "data").equals("true");
                    //签到范围没变时不刷新UI
                    int isRef = strValBoolean ? 1 : 2;
                    // The indicator and button colour are repainted only when the state flips.
                    // This stops the once-a-second answers from redrawing identical views.
                    if (isRefreshUI != isRef) {
                        setPositioning(isRef == 1);
                        setSolidColor(isRef == 1);
                    }
                    isRefreshUI = isRef;
                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(Body));
                }
            }

            // Failures are dropped here. The next location fix sends a fresh range request anyway.
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
            }
        });
    }

    @Override
    public void initView() {
        mFinish = (ImageView) findViewById(R.id.activity_check_in_management_finish);
        mTvTitle = (TextView) findViewById(R.id.activity_check_in_management_title);
        mLinearGoWork = (LinearLayout) findViewById(R.id.activity_check_in_management_GoWork);
        mImageGoWork = (ImageView) findViewById(R.id.activity_check_in_management_GoWork_image);
        mTvGoWork = (TextView) findViewById(R.id.activity_check_in_management_GoWork_tv);
        mLinearAfterWork = (LinearLayout) findViewById(R.id.activity_check_in_management_afterWork);
        mImageAfterWork = (ImageView) findViewById(R.id.activity_check_in_management_afterWork_image);
        mTvAfterWork = (TextView) findViewById(R.id.activity_check_in_management_afterWork_tv);
        mLinearClockIn = (LinearLayout) findViewById(R.id.activity_check_in_management_ClockIn);
        mImagePositioning = (ImageView) findViewById(R.id.activity_check_in_management_positioning_image);
        mTvPositioning = (TextView) findViewById(R.id.activity_check_in_management_positioning_tv);
        mRecycler = (RecyclerView) findViewById(R.id.activity_check_in_management_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        // The adapter starts from upDataList(null) and is refilled each time
        // postGetObjClockRecords succeeds.
        mAdapter = new checkInManagementAdapter(act);
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        String mTime = DateUtils.GetCurrentTime();
        mTvTitle.setText("今天是" + DateUtils.changeYearsMoonDay(mTime));
        Intent mIntent = getIntent();
        global_project_id = mIntent.getStringExtra("global_project_id");
        code = mIntent.getStringExtra("code");
        dispatch_id = mIntent.getStringExtra("dispatch_id");
        obj_type = mIntent.getStringExtra("obj_type");
        // Both requests start here and may answer in either order. Neither reads state that the
        // other writes.
        ConfigDetail();
        postGetObjClockRecords();
    }

    /**
     * These labels double as state, because initViewOper reads them back to choose between
     * clocking directly and the clock-out flow. An empty time shows 未打卡. Otherwise the time is
     * shown through DateUtils.DeleteSeconds followed by 已打卡.
     */
    private void refreshWork(String startTime, String endTime) {
        /*上班时间*/
        if (startTime.equals("")) {
            setWorkShow(false, mImageGoWork, "未打卡", mTvGoWork);
        } else {
            setWorkShow(true, mImageGoWork, DateUtils.DeleteSeconds(startTime) + "已打卡", mTvGoWork);
        }
        /*下班时间*/
        if (endTime.equals("")) {
            setWorkShow(false, mImageAfterWork, "未打卡", mTvAfterWork);
        } else {
            setWorkShow(true, mImageAfterWork, DateUtils.DeleteSeconds(endTime) + "已打卡", mTvAfterWork);
        }
    }

    @Override
    public void initViewOper() {
        mFinish.setOnClickListener(view -> finish());

        // Taps are ignored unless the last range answer was inside, that is, isRefreshUI is 1.
        mLinearClockIn.setOnClickListener(view -> {
            //打卡
            if (isRefreshUI == 1) {
                StatisticsBase.insertDataNoDuration("打卡");
                String phone_brand_model = android.os.Build.BRAND + "-" + android.os.Build.MODEL;
                String strVal_man = getTvText(mTvGoWork);
                String strVal_work = getTvText(mTvAfterWork);
                // If on-duty still reads 未打卡, this tap is a clock-in. If off-duty no longer reads
                // 未打卡, both times are already set. Both of those cases go straight to
                // Clock_Insert. Only the state of clocked in but not yet out reaches the
                // confirmation dialogs.
                if (strVal_man.equals("未打卡") || !strVal_work.equals("未打卡")) {
                    Clock_Insert(clock_longitude_latitude, phone_brand_model);
                } else {
                    maintenanceHintDialog mDialog = new maintenanceHintDialog(act);
                    mDialog.show();
                    Util.setDialogWindow(act, mDialog, 0.8);
                    mDialog.setOnClickListener(s -> {
                        // Clock-out needs two confirmations: 确定 in the hint dialog, then 确定打卡 on
                        // the warning that an off-duty clock cannot be repeated. Any other choice
                        // simply closes without clocking.
                        if (s.equals("确定")) {
                            HintDialogBase.showDialog(act, "确定下班打卡后，将无法再操作下班打卡，请谨慎操作",
                                    "确定打卡", "考虑一下");
                            HintDialogBase.setOnClickListener(str -> {
                                if (str.equals("确定打卡")) {
                                    if (clock_permission.equals("1") || clock_permission.equals("3")) {
                                        //去打卡，需要填写信息
                                        Intent mIntent = new Intent(act, doorToDoorActivity.class);
                                        // The form receives the same position and device string
                                        // that Clock_Insert would send. Its return is handled by
                                        // the launcher registered in initResult.
                                        mIntent.putExtra("title", "填写维修记录");
                                        mIntent.putExtra("obj_type", obj_type);
                                        mIntent.putExtra("dispatch_id", dispatch_id);
                                        mIntent.putExtra("clock_longitude_latitude", clock_longitude_latitude);
                                        mIntent.putExtra("phone_brand_model", phone_brand_model);
                                        registerResult.launch(mIntent);
                                    } else if (clock_permission.equals("2")) {
                                        //操作打卡
                                        Clock_Insert(clock_longitude_latitude, phone_brand_model);
                                    }
                                }
                            });
                        }
                    });

                }
            }
        });
    }

    /**
     * Posts the object type, dispatch id, position, a brand-model device string and an empty
     * extra-field map. The loading dialog is dismissed on both success and failure. On 200, it
     * opens the success screen and reloads the configuration and records, so the labels switch to
     * the clocked state.
     */
    private void Clock_Insert(String longitude_latitude, String phone_brand_model) {
        Util.showdialog(act, "");
        Map<String, String> mMap = new HashMap<>();
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).postV3Tj_Clock_ObjClock("V3Tj.Clock.ObjClock", obj_type,
                dispatch_id, longitude_latitude, phone_brand_model, mMap);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                String Body = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(Body);
                Util.dialog_dismiss();
                if (code.equals("200")) {
                    Intent mIntent = new Intent(act, PunchInSuccessfullyActivity.class);
                    mIntent.putExtra("type", "维修打卡");
                    startActivity(mIntent);
                    ConfigDetail();
                    postGetObjClockRecords();
                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(Body));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }

    /**
     * Rebuilds mItems with one entry per element of data, carrying its name and a child list of
     * clock_in_time, clock_out_time and man_hour values.
     */
    private void postGetObjClockRecords() {
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).postV3Tj_Clock_GetObjClockRecords("V3Tj.Clock.GetObjClockRecords",
                obj_type, dispatch_id, "1");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                String Body = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(Body);
                if (code.equals("200")) {
                    // mItems is cleared before parsing. A JSON error part way through therefore
                    // keeps only the entries parsed so far, and those are still handed to the
                    // adapter.
                    mItems.clear();
                    //合并数据
                    try {
                        JSONObject mJson = new JSONObject(Body);
                        JSONArray dataArray = mJson.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject personObj = dataArray.getJSONObject(i);
                            String name = Utils_Json.getStrVal(personObj, "name"); // 获取 "name"

                            // 获取 children 数组
                            ArrayList<checkInRecordsThreeAdapter.Data> mChildItems = new ArrayList<>();
                            JSONArray childrenArray = Utils_Json.getJSONArrayVal(personObj, "children");
                            for (int j = 0; j < childrenArray.length(); j++) {
                                JSONObject childObj = childrenArray.getJSONObject(j);
                                String clock_in_time = Utils_Json.getStrVal(childObj, "clock_in_time");
                                String clock_out_time = Utils_Json.getStrVal(childObj, "clock_out_time");
                                String man_hour = Utils_Json.getStrVal(childObj, "man_hour");
                                mChildItems.add(new checkInRecordsThreeAdapter.Data(clock_in_time, clock_out_time, man_hour));
                            }
                            mItems.add(new checkInManagementAdapter.Data(name, mChildItems));
                        }
                    } catch (JSONException ignored) {
                    }
                    mAdapter.upDataList(mItems);
                    // The scroll is posted so that it runs after the list update is laid out,
                    // which leaves the newest state of the list at its top.
                    mRecycler.post(new Runnable() {
                        @Override
                        public void run() {
                            mRecycler.scrollToPosition(0);
                        }
                    });
                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(Body));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
            }
        });
    }

    /**
     * Shows a loading dialog that each callback dismisses. It reads clock_info.clock_in_time and
     * clock_out_time, clock_out_deadline.deadline, and clock_permission from data.
     */
    private void ConfigDetail() {
        Util.showdialog(act, "");
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).postV3Tj_Clock_ConfigDetail("V3Tj.Clock.ConfigDetail",
                global_project_id, obj_type, dispatch_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                String Body = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(Body);
                Util.dialog_dismiss();
                if (code.equals("200")) {
                    JSONObject clock_info = null;
                    String clock_in_time = "", clock_out_time = "";
                    // getString throws on a missing key, which stops parsing at that point. That
                    // time, and any read after it, stay empty and are shown as 未打卡.
                    try {
                        clock_info = new JSONObject(Body).getJSONObject("data");
                        JSONObject clock_info_sub = clock_info.getJSONObject("clock_info");
                        clock_in_time = clock_info_sub.getString("clock_in_time");
                        clock_out_time = clock_info_sub.getString("clock_out_time");
                    } catch (JSONException ignored) {
                    }
                    /*下班签到时间*/
                    JSONObject clockOutDeadlineObject = null;
                    try {
                        if (clock_info != null) {
                            clockOutDeadlineObject = clock_info.getJSONObject("clock_out_deadline");
                        }
                    } catch (JSONException ignored) {
                    }
                    // deadline is refreshed on every load. The location loop compares against it,
                    // and a match triggers the next reload one second after the off-duty deadline.
                    deadline = Utils_Json.getStrVal(clockOutDeadlineObject, "deadline");
                    clock_permission = Utils_Json.getStrVal(clock_info, "clock_permission");
                    refreshWork(clock_in_time, clock_out_time);
                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(Body));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }

    /**
     * Applies the clocked or not-clocked icon, the text, and a darker or lighter grey to one of
     * the two rows.
     */
    private void setWorkShow(boolean isRefTime, ImageView mImage, String dataTime, TextView mTvTime) {
        mImage.setImageResource(isRefTime ? R.drawable.activity_attendance_management_image_yes :
                R.drawable.activity_attendance_management_image_no);
        mTvTime.setText(dataTime);
        mTvTime.setTextColor(Color.parseColor(isRefTime ? "#888888" : "#BBBBBB"));
    }

    /**
     * The button background must be a GradientDrawable, otherwise the cast throws. The button is
     * darker blue when inside the range and pale blue otherwise.
     */
    private void setSolidColor(boolean isRefTime) {
        GradientDrawable drawable = (GradientDrawable) mLinearClockIn.getBackground();
        drawable.setColor(Color.parseColor(isRefTime ? "#409DFE" : "#A0CFFF"));
    }

    /**
     * Switches the range indicator icon, text and colour between inside and outside.
     */
    private void setPositioning(boolean isRefTime) {
        mImagePositioning.setImageResource(isRefTime ? R.drawable.activity_attendance_management_image_yess :
                R.drawable.activity_attendance_management_positioning);
        mTvPositioning.setText(isRefTime ? "已进入签到范围" : "未进入签到范围");
        mTvPositioning.setTextColor(Color.parseColor(isRefTime ? "#333333" : "#999999"));
    }

    //页面销毁时停止定时定位
    @Override
    protected void onDestroy() {
        // Removing the runnable ends the location loop. Without this, the handler would keep
        // rescheduling location requests after the screen closes.
        super.onDestroy();
        handler.removeCallbacks(runnable);
    }


}
