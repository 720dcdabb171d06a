/*
 * Tracks which screen the user is on through shared static fields, stores each recorded click
 * event with that screen context and the time spent on the page in a local database, and later
 * uploads the stored rows. onResume restarts the page timer and looks up module and page names in
 * StatisticsMap. onPause copies the current page into source_page, so the next screen's rows name
 * it as their source. insertData and insertDataNoDuration snapshot these fields into a row.
 * postData reads every stored row, and postAddLog fetches upload credentials, passes the rows to
 * StatisticsPostLogManager and then deletes them.
 */
package com.example.statistics;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Build;

import com.example.application.MyApplication;
import com.example.base.Util;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.utils.LogUtil;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StatisticsBase {
    /**
     * These fields are process-wide state shared by every screen; insertDataDb reads whatever
     * values they hold at the moment an event is inserted.
     */
    public static String current_module = "";
    public static String current_page = "";
    public static String source_page = "";
    public static String current_module_title = "";
    /**
     * Empty until recordPageStartTime first runs; calculateDates returns 0 for an empty string, so
     * events recorded before any onResume get no duration.
     */
    public static String recordPageStartTime = "";




    /**
     * 页面基础信息埋点
     * @param current_module 当前页面一级索引
     */

    public static void onResume(String current_module) {
        // The timer restarts on every resume, so a duration counts only from the last time a
        // screen came to the front.
        recordPageStartTime();
        LogUtil.e("zhouhao_onResume",current_module);
        // The parameter hides the static field, hence the qualified assignments; a key missing
        // from the map leaves the previous screen's module and page in place.
        StatisticsMap.StatisticsMapData statisticsMapData = StatisticsMap.mMap.get(current_module);
        if(statisticsMapData !=null){
            StatisticsBase.current_module = statisticsMapData.getCurrent_module();
            StatisticsBase.current_page = statisticsMapData.getCurrent_page();
        }

    }
    /**
     * 页面基础信息埋点
     * @param current_module 当前页面一级索引
     */
    public static void setCurrent_module(String current_module) {
        StatisticsBase.current_module = current_module;
    }
    /**
     * 页面基础信息埋点
     * @param current_page 当前页面二级索引
     */
    public static void setCurrent_page(String current_page) {
        StatisticsBase.current_page = current_page;
    }
    /**
     *  获取上一个页面内容
     */
    public static void onPause() {
        // Called before the next screen's onResume replaces current_page, so rows from the next
        // screen report this page as their source.
        source_page = current_page;
    }
    /**
     *  记录页面开始时间
     */
    public static void recordPageStartTime() {
        recordPageStartTime = DateUtils.GetCurrentTime();
    }


    /**
     * @param event 上报点击事件记录
     */
    public static void insertData(String event) {
        insertDataDb(event,true);
    }
    /**
     * @param event 上报点击事件记录
     */
    public static void insertDataNoDuration(String event) {
        insertDataDb(event,false);
    }


    /**
     * @param event 上报点击事件记录
     */
    private static void insertDataDb(String event,boolean isDuration) {
        String version = "Android " + Build.VERSION.RELEASE;
        String tjVersion = "Tjez/" + Util.getVerName(MyApplication.getContext());
        String model = Build.BRAND + "-" + Build.MODEL;
        StatisticsDataHelper dbHelper = StatisticsDataHelper.getInstance(MyApplication.getContext());
        String currentDate = DateUtils.GetCurrentTime();
        // Milliseconds since the page started, from the getTime difference in calculateDates; two
        // stamps 30 seconds apart give 30000, and insertDataNoDuration always stores 0.
        long duration_of_stay = isDuration ? calculateDates(recordPageStartTime, currentDate):0;
        // Each row takes the user id from preferences plus a snapshot of the shared module and
        // page fields.
        dbHelper.insertData(
                Utils_Sp.get_uid(MyApplication.getContext()),
                current_module,
                source_page,
                current_page,
                event,
                duration_of_stay,
                currentDate,
                version,
                tjVersion,
                model);

    }
    /**
     *  获取两个时间差
     */
    private static long calculateDates(String date1, String date2) {
        // Any string not matching this pattern throws ParseException and yields a duration of 0
        // rather than an error.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        long duration;
        if(date1.isEmpty() || date2.isEmpty()){
            duration = 0;
        }else{
            try {
                Date startDate = dateFormat.parse(date1);
                Date endDate = dateFormat.parse(date2);

                if (startDate != null && endDate != null) {
                    duration = endDate.getTime() - startDate.getTime();
                } else {
                    duration = 0;
                }
            } catch (ParseException e) {
                duration = 0;
            }

        }
       return duration;
    }
    /**
     *  读取本地埋点数据，上报成功后清空
     */

    public static void postData(){
        StatisticsDataHelper dbHelper = StatisticsDataHelper.getInstance(MyApplication.getContext());
        Cursor cursor = dbHelper.getAllData(); // 获取所有数据的Cursor
        ArrayList<StatisticsData> recordList = new ArrayList<>();
        long lastId = 0;
        // On an empty table the loop is skipped, lastId stays 0 and an empty list is still sent on
        // to postAddLog.
        if (cursor.moveToFirst()) {
            do {
                // lastId ends as the id of the last row the cursor returns, and postAddLog uses it
                // as the upper bound for deletion.
                @SuppressLint("Range") long id = cursor.getLong(cursor.getColumnIndex("id"));
                lastId = id;
                @SuppressLint("Range") String uid = cursor.getString(cursor.getColumnIndex("uid"));
                @SuppressLint("Range") String current_module = cursor.getString(cursor.getColumnIndex("current_module"));
                @SuppressLint("Range") String source_page = cursor.getString(cursor.getColumnIndex("source_page"));
                @SuppressLint("Range") String current_page = cursor.getString(cursor.getColumnIndex("current_page"));
                @SuppressLint("Range") String click_event = cursor.getString(cursor.getColumnIndex("click_event"));
                // The duration is read back as a string because the StatisticsData constructor
                // takes every field as a string.
                @SuppressLint("Range") String duration_of_stay = cursor.getString(cursor.getColumnIndex("duration_of_stay"));
                @SuppressLint("Range") String created_at = cursor.getString(cursor.getColumnIndex("created_at"));
                @SuppressLint("Range") String version = cursor.getString(cursor.getColumnIndex("version"));
                @SuppressLint("Range") String tj_version = cursor.getString(cursor.getColumnIndex("tj_version"));
                @SuppressLint("Range") String model = cursor.getString(cursor.getColumnIndex("model"));
                LogUtil.e("zhouhao11","uid_"+uid+"current_module_"+current_module+
                        "source_page_"+source_page+"current_page_"+current_page+
                        "click_event_"+click_event+"duration_of_stay_"+duration_of_stay+
                        "created_at_"+created_at+
                        "version_"+version
                       );
                recordList.add(new StatisticsData(uid,current_module,source_page,current_page,click_event,duration_of_stay,created_at,version,tj_version,model));


            } while (cursor.moveToNext());
        }
        // The cursor is closed before the asynchronous upload starts, so it is not held open
        // across the network call.
        cursor.close();
        postAddLog(recordList, lastId);

    }


    /**
     * 获取STS凭证后上报日志
     */

    private static void postAddLog(ArrayList<StatisticsData> recordsList, long lastId) {
        // The credential request goes through getBuriedInstance, a different client from the one
        // used for other API calls.
        ApiService apiService = ApiManager.getBuriedInstance().create(ApiService.class);
        Call<ResponseBody> call = apiService.GetStsSls();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = responseCode.getBodyString(response);
                // On any code other than 200, nothing is deleted, so the same rows are read again
                // by the next postData.
                if (Utils_Json.getCode_result(json).equals("200")) {
                    JSONObject data = null;
                    try {
                        data = new JSONObject(json).getJSONObject("data");
                    } catch (JSONException e) {
                    }
                    String access_key_id = Utils_Json.getStrVal(data, "access_key_id");
                    String access_key_secret = Utils_Json.getStrVal(data, "access_key_secret");
                    String security_token = Utils_Json.getStrVal(data, "security_token");
                    // initProducer and updateAccessKey run before any addLog, so every record is
                    // queued with the newly fetched credentials.
                    StatisticsPostLogManager.getInstance().initProducer();
                    StatisticsPostLogManager.getInstance().updateAccessKey(access_key_id,access_key_secret,security_token);
                    for (int i = 0; i < recordsList.size(); i++) {
                        StatisticsPostLogManager.getInstance().addLog(recordsList.get(i));
                    }
                    // Only the posted rows: records added while the post ran are kept for the next one.
                    StatisticsDataHelper.getInstance(MyApplication.getContext()).deleteUpTo(lastId);
                }
            }

            // On a network failure the rows also stay in the database for the next attempt.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

}
