/*
 * Fetches construction-navigation data for one project from the backend through Retrofit and turns
 * each response into list rows, tag chips, header text or listener callbacks for the hosting
 * Activity. Each post method shows a loading dialog and enqueues an asynchronous request. In
 * onResponse it branches on the result code: "200" parses the body, "10101" clears stored
 * preferences, finishes the collected activities and opens LoginActivity, and any other code shows
 * the server message as a toast. The calendar, header and control requests report back through
 * three listener fields, which must be set with the setters before those requests return a 200
 * result. The list-based requests clear and refill caller-owned lists and push them to the
 * caller's adapters, while navigationHeaderUI and setView lay out header text and progress bars
 * from a header-shaped body, using a bar width cached in view_width.
 */
package com.example.tjhd.project_details.navigation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.Util;
import com.example.oss_upload_file.KvDataUtil;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.multiple_projects.adapter.multiple_project_Adapter;
import com.example.tjhd.project_details.navigation.adapter.NavigationAdapter;
import com.example.tjhd.project_details.navigation.adapter.NavigationTagAdapter;
import com.example.tjhd.project_details.navigation.data.NavigationData;
import com.example.tjhd.project_details.navigation.data.NavigationTag;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
 * Keeps the Activity for dialogs, toasts, resources and navigation, one listener per
 * callback-style request, and the measured progress-bar width shared by navigationHeaderUI and
 * setView.
 */
public class DisposeNavigationData {
    private Activity act;
    /**
     * Called without a null check when the calendar request returns 200, so it must be registered
     * before that response arrives.
     */
    private OnCalendarClickListener mCalendar;
    /**
     * Called when the header request returns 200; it must be registered before that response
     * arrives.
     */
    private OnHeaderClickListener mHeader;
    /**
     * Called when the control request returns 200; it must be registered before that response
     * arrives.
     */
    private OnSGGKClickListener mSggk;
    /**
     * Pixel width available to the progress bars. It starts from the value persisted by
     * KvDataUtil, and while it is 0 navigationHeaderUI measures it once from progress_view and
     * saves it back.
     */
    private int view_width;

    /**
     * Receives the calendar start and end, the date to display, the history flag, notice text and
     * id, a flag that is true only for an inverted range, and the project id read from the
     * response.
     */
    public interface OnCalendarClickListener {
        void onItemClick(String start_date, String end_date,String result_date, String is_history_project, String notice,
                         String notice_id, boolean b,String project_id);
    }

    /**
     * The map keys are the dates listed in shut_date, each mapped to the same stop marker, and
     * data is the whole response body, so it can be handed on to navigationHeaderUI.
     */
    public interface OnHeaderClickListener {
        void onItemClick(Map<String,String> map,String data);
    }

    /**
     * b is true when the control list holds a single status row (stopped, finished or the empty
     * placeholder) rather than plan items.
     */
    public interface OnSGGKClickListener {
        void onItemClick(boolean b);
    }

    /**
     * Reading the cached width here lets navigationHeaderUI skip the layout measurement when a
     * width was stored earlier.
     */
    public DisposeNavigationData(Activity act) {
        this.act = act;
        view_width = KvDataUtil.GetProjectProgressWidth();
    }

    /**
     * 施工管控-日历
     */
    public void postConstructionNavigationCalendar(String project_id) {
        Util.showdialog(act, "");
        ApiService api_service = ApiManager.getInstance().create(ApiService.class);
        // The method name string is passed as the first argument together with project_id; the
        // same pattern is used by every request in this class.
        api_service.postV3En_Construction_NavigationCalendar("V3En.Construction.NavigationCalendar",
                project_id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String body = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(body);
                if (code.equals("200")) {
                    // object stays null when the body has no data object, and the reads below pass
                    // it straight to Utils_Json.getStrVal.
                    JSONObject object = null;
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        object = jsonObject.getJSONObject("data");
                    } catch (JSONException e) {
                    }

                    // Today's date is formatted as zero-padded year-month-day, the same text form
                    // that is compared with the calendar bounds and passed to the listener.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    String current_date = format.format(new Date());
                    String pro_id = Utils_Json.getStrVal(object,"project_id");
                    String cal_sta_date = Utils_Json.getStrVal(object, "calendar_start_date");
                    String cal_end_date = Utils_Json.getStrVal(object, "calendar_end_date");
                    String is_history_project = Utils_Json.getStrVal(object, "is_history_project");
                    String notice = Utils_Json.getStrVal(object, "notice");
                    String notice_id = Utils_Json.getStrVal(object, "notice_id");

                    // b is set only when comparing the start with the end yields 1; in that case
                    // the clamping below is skipped and the listener gets today's date unchanged.
                    boolean b = false;
                    if (Util.getTimeCompareSize(cal_sta_date, cal_end_date) == 1) {
                        b = true;//无效范围
                    } else {
                        // Both bounds are compared with today to clamp the displayed date. With
                        // start 2 or 3 and end 1 or 2, today is kept; otherwise a start of 1 or 2
                        // selects the start date, and failing that an end of 2 or 3 selects the
                        // end date. Example: start=1, end=1 fails the first test and picks
                        // cal_sta_date; start=3, end=3 passes only the last test and picks
                        // cal_end_date; start=2, end=3 picks cal_sta_date.
                        int start = Util.getTimeCompareSize(cal_sta_date, current_date);
                        int end = Util.getTimeCompareSize(cal_end_date, current_date);
                        if ((start == 2 || start == 3) && (end == 1 || end == 2)) {
                            //合理范围，保持当前日期
                        } else if (start == 2 || start == 1) {
                            current_date = cal_sta_date;//超过开始范围
                        } else if (end==2||end==3){
                            current_date = cal_end_date;//超过结束范围
                        }
                    }
                    // pro_id comes from the response body, not from the project_id argument.
                    mCalendar.onItemClick(cal_sta_date, cal_end_date, current_date, is_history_project, notice, notice_id,
                            b,pro_id);
                } else if (code.equals("10101")) {
                    Util.dialog_dismiss();
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    act.startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.dialog_dismiss();
                    Util.showToast(act, Utils_Json.getCode_msg(body));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }

    /**
     * 施工管控-Header
     */
    public void postConstructionNavigationHeader(String project_id, String show_date) {
        Util.showdialog(act, "");
        ApiService api_service = ApiManager.getInstance().create(ApiService.class);
        api_service.postV3En_Construction_NavigationHeader("V3En.Construction.NavigationHeader",
                project_id, show_date).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String body = responseCode.getBodyString(response);
                String message = Utils_Json.getCode_result(body);
                if (message.equals("200")) {
                    // Stays empty when the body has no usable shut_date array, so the listener
                    // always receives a map.
                    Map<String, String> mapStop = new HashMap<>();
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray array = Utils_Json.getJSONArrayVal(data, "shut_date");
                        // Each date string becomes a key; a date listed twice collapses into one
                        // entry. If an element fails to parse, entries added before it are kept
                        // and the rest are skipped.
                        for (int i = 0; i < array.length(); i++) {
                            String date = array.getString(i);
                            mapStop.put(date, "停工");
                        }
                    } catch (JSONException e) {
                    }
                    mHeader.onItemClick(mapStop,body);
                } else if (message.equals("10101")) {
                    Util.dialog_dismiss();
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    act.startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.dialog_dismiss();
                    Util.showToast(act, Utils_Json.getCode_msg(body));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }

    /**
     * 施工管控-关键路线
     */
    public void postV3EnConstructionCriticalRoute(RecyclerView recycler, NavigationAdapter adapter,
                                                  ArrayList<NavigationData> list, String project_id,
                                                  RecyclerView mNaRecycler, String date) {
        Util.showdialog(act, "");
        // The recycler argument is only hidden here; rows go to the adapter and scrolling is done
        // on mNaRecycler.
        recycler.setVisibility(View.GONE);
        ApiService api_service = ApiManager.getInstance().create(ApiService.class);
        api_service.postV3En_Construction_CriticalRoute("V3En.Construction.CriticalRoute",
                project_id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String body = responseCode.getBodyString(response);
                String message = Utils_Json.getCode_result(body);
                // Dismissing before the branch closes the dialog on every response outcome,
                // including the session-expired path.
                Util.dialog_dismiss();
                if (message.equals("200")) {
                    list.clear();
                    JSONArray array;
                    // position defaults to the first row, and b stays true until an item date
                    // equals the requested date.
                    int position = 0;
                    boolean b = true;//是否滑动到指定位置
                    String last = "";
                    try {
                        JSONObject object = new JSONObject(body);
                        array = Utils_Json.getJSONArrayVal(object, "data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject innerObject = array.getJSONObject(i);
                            String item_date = Utils_Json.getStrVal(innerObject, "date");
                            // last holds the date of the final item and is used later to decide
                            // whether to jump to the end.
                            if (i == array.length() - 1) {
                                last = item_date;
                            }
                            // When several items match the date, each match overwrites position,
                            // so the last matching index wins.
                            if (item_date.equals(date)) {
                                position = i;
                                b = false;
                            }
                            NavigationData navigationData = new NavigationData(1, innerObject, "");
                            list.add(navigationData);
                        }
                    } catch (JSONException e) {
                    }
                    // An empty or unparsable response shows a single type 4 placeholder and clears
                    // b, so the scroll goes to row 0.
                    if (list.isEmpty()) {
                        NavigationData navigationData = new NavigationData(4, null, "暂无数据");
                        list.add(navigationData);
                        b = false;
                    }
                    adapter.updataList(list);
                    //跳转到对应的位置
                    LinearLayoutManager manager = (LinearLayoutManager) mNaRecycler.getLayoutManager();
                    // With no matching date, a comparison of last against date that yields 3 moves
                    // the scroll to the final row. Example: five items, none matching, comparison
                    // 3 gives position 4; comparison 1 or 2 leaves position 0.
                    if (b && Util.getTimeCompareSize(last, date) == 3) {
                        position = list.size() - 1;
                    }
                    manager.scrollToPositionWithOffset(position, 0);
                } else if (message.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    act.startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(body));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }

    /**
     * 施工管控-施工管控
     */
    public void postV3EnConstructionControl(String tag, RecyclerView mRecyclerTag,
                                            NavigationTagAdapter tagAdapter, ArrayList<NavigationTag> tagList,
                                            NavigationAdapter adapter, ArrayList<NavigationData> list,
                                            String project_id, String date) {
        Util.showdialog(act, "");
        // An empty tag marks the first load. The two chips are rebuilt with the first one
        // selected, and the request is treated as if "进度计划" had been chosen.
        String init_tag = "";
        if (tag.isEmpty()) {
            //初始化
            tagList.clear();
            init_tag = "进度计划";
            NavigationTag t1 = new NavigationTag("施工管控", "进度计划", true);
            tagList.add(t1);
            NavigationTag t2 = new NavigationTag("施工管控", "劳动力计划", false);
            tagList.add(t2);
            tagAdapter.updataList(tagList);
        }
        // A final copy is needed because init_tag is reassigned above and the anonymous callback
        // can only capture effectively final locals.
        String finalInit_tag = init_tag;
        ApiService api_service = ApiManager.getInstance().create(ApiService.class);
        api_service.postV3En_Construction_Control("V3En.Construction.Control", project_id, date).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String body = responseCode.getBodyString(response);
                String message = Utils_Json.getCode_result(body);
                Util.dialog_dismiss();
                if (message.equals("200")) {
                    list.clear();
                    // b records whether the list ends up as a single status row; it drives chip
                    // visibility and the listener argument.
                    boolean b = false;
                    JSONObject object = null;
                    try {
                        JSONObject obj = new JSONObject(body);
                        object = obj.getJSONObject("data");
                    } catch (JSONException e) {
                    }
                    String shut_reason = Utils_Json.getStrVal(object, "shut_reason");
                    String report_finish_date = Utils_Json.getStrVal(object, "report_finish_date");
                    String daily_id = Utils_Json.getStrVal(object, "daily_id");
                    // A non-empty shut_reason takes precedence and shows only the stop row.
                    // Otherwise a non-empty report_finish_date shows only the finished row, and
                    // only when both are empty are plan items listed.
                    if (!shut_reason.isEmpty()) {
                        NavigationData data = new NavigationData(5, object, "今日停工");
                        list.add(data);
                        b = true;
                    } else {
                        if (report_finish_date.isEmpty()) {
                            //进度和劳动力
                            if (tag.contains("进度计划") || finalInit_tag.equals("进度计划")) {
                                //添加进度计划
                                JSONArray gantt = Utils_Json.getJSONArrayVal(object, "gantt");
                                for (int i = 0; i < gantt.length(); i++) {
                                    try {
                                        JSONObject innerObj = gantt.getJSONObject(i);
                                        String group_name = Utils_Json.getStrVal(innerObj, "group_name");
                                        JSONArray items = Utils_Json.getJSONArrayVal(innerObj, "items");
                                        for (int j = 0; j < items.length(); j++) {
                                            NavigationData data;
                                            // Only the first item of each gantt group carries
                                            // group_name; later items in the group get an empty
                                            // string.
                                            if (j == 0) {
                                                data = new NavigationData(2, items.getJSONObject(j), "进度计划", daily_id, group_name);
                                            } else {
                                                data = new NavigationData(2, items.getJSONObject(j), "进度计划", daily_id, "");
                                            }
                                            list.add(data);
                                        }
                                    } catch (JSONException e) {
                                    }
                                }
                            }

                            // Labour items are added only when the tag names "劳动力计划"; the
                            // first-load default never includes them.
                            if (tag.contains("劳动力计划")) {
                                //添加劳动力计划
                                JSONArray labour = Utils_Json.getJSONArrayVal(object, "labour");
                                for (int i = 0; i < labour.length(); i++) {
                                    try {
                                        JSONObject innerObj = labour.getJSONObject(i);
                                        String group_name = Utils_Json.getStrVal(innerObj, "group_name");
                                        JSONArray items = Utils_Json.getJSONArrayVal(innerObj, "items");
                                        for (int j = 0; j < items.length(); j++) {
                                            NavigationData data;
                                            if (j == 0) {
                                                // Only the first item of each labour group carries
                                                // group_name, and unlike gantt rows no daily_id is
                                                // attached.
                                                data = new NavigationData(3, items.getJSONObject(j), "劳动力计划", group_name);
                                            } else {
                                                data = new NavigationData(3, items.getJSONObject(j), "劳动力计划", "");
                                            }
                                            list.add(data);
                                        }
                                    } catch (JSONException e) {
                                    }
                                }
                            }
                        } else {
                            NavigationData data = new NavigationData(5, object, "已完成");
                            list.add(data);
                            b = true;
                        }
                    }
                    // If no section produced rows, a type 4 placeholder is shown and the result
                    // counts as a status row.
                    if (list.isEmpty()) {
                        NavigationData data = new NavigationData(4, null, "暂无计划");
                        list.add(data);
                        b = true;
                    }
                    // For a status row, the chips are hidden on the first load but stay visible
                    // once a tag has been chosen; with plan items they are always visible.
                    if (b) {
                        mRecyclerTag.setVisibility(tag.isEmpty() ? View.GONE : View.VISIBLE);
                    } else {
                        mRecyclerTag.setVisibility(View.VISIBLE);
                    }
                    // The listener learns the row kind before the adapter receives the new list.
                    mSggk.onItemClick(b);
                    adapter.updataList(list);
                } else if (message.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    act.startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(body));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }

    /**
     * 施工管控-任务快照（材料）
     */
    public void postTaskSnapshotMaterials(String tag, RecyclerView mRecyclerTag, NavigationTagAdapter tagAdapter,
                                          ArrayList<NavigationTag> tagList, NavigationAdapter adapter,
                                          ArrayList<NavigationData> list, String project_id, String date) {
        Util.showdialog(act, "");
        // Optional request fields: supply_mode is sent only when a tag is chosen, and the first
        // load sends an empty map.
        HashMap<String, String> map = new HashMap<>();
        // On the first load the chips are hidden and five unselected supply-mode chips are built;
        // the response decides whether they become visible.
        if (tag.isEmpty()) {
            //初始化
            mRecyclerTag.setVisibility(View.GONE);
            tagList.clear();
            NavigationTag t1 = new NavigationTag("材料管控", "甲供", false);
            tagList.add(t1);
            NavigationTag t2 = new NavigationTag("材料管控", "甲指乙供", false);
            tagList.add(t2);
            NavigationTag t3 = new NavigationTag("材料管控", "乙供", false);
            tagList.add(t3);
            NavigationTag t4 = new NavigationTag("材料管控", "唐吉e购", false);
            tagList.add(t4);
            NavigationTag t5 = new NavigationTag("材料管控", "品牌方自采", false);
            tagList.add(t5);
            tagAdapter.updataList(tagList);
        } else {
            map.put("supply_mode", tag);
        }
        ApiService api_service = ApiManager.getInstance().create(ApiService.class);
        api_service.postTask_Snapshot_Materials("Task.Snapshot.Materials", project_id, date, map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String body = responseCode.getBodyString(response);
                String message = Utils_Json.getCode_result(body);
                Util.dialog_dismiss();
                if (message.equals("200")) {
                    list.clear();
                    JSONArray data = null;
                    try {
                        JSONObject object = new JSONObject(body);
                        data = Utils_Json.getJSONArrayVal(object, "data");
                        for (int i = 0; i < data.length(); i++) {
                            // Every element of data becomes a type 6 row; a parse error keeps the
                            // rows added before it.
                            NavigationData nd = new NavigationData(6, data.getJSONObject(i), "");
                            list.add(nd);
                        }
                    } catch (JSONException e) {
                    }
                    // The chips stay hidden only on a first load with no rows, and any chosen tag
                    // keeps them visible, so an empty filter result can still be changed.
                    if (tag.isEmpty() && list.isEmpty()) {
                        mRecyclerTag.setVisibility(View.GONE);
                    } else {
                        mRecyclerTag.setVisibility(View.VISIBLE);
                    }
                    // The placeholder is added after the visibility check, so it does not count as
                    // data for that decision.
                    if (list.isEmpty()) {
                        NavigationData nd = new NavigationData(4, null, "暂无数据");
                        list.add(nd);
                    }
                    adapter.updataList(list);
                } else if (message.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    act.startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(body));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }

    /**
     * 获取企业施工方法列表
     */
    public void postEnterpriseGetMethodList(RecyclerView mRecycler, NavigationAdapter adapter,
                                            ArrayList<NavigationData> list, String project_id) {
        Util.showdialog(act, "");
        // mRecycler is only hidden here; this method does not make it visible again.
        mRecycler.setVisibility(View.GONE);
        ApiService api_service = ApiManager.getInstance().create(ApiService.class);
        api_service.postEnterprise_EnterpriseMethod_GetMethodList("Enterprise.EnterpriseMethod.GetMethodList", project_id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String body = responseCode.getBodyString(response);
                String message = Utils_Json.getCode_result(body);
                Util.dialog_dismiss();
                if (message.equals("200")) {
                    list.clear();
                    try {
                        JSONObject object = new JSONObject(body);
                        // Methods are read from data.items and become type 7 rows built with the
                        // two-argument constructor.
                        JSONObject data = object.getJSONObject("data");
                        JSONArray jsonArray = Utils_Json.getJSONArrayVal(data, "items");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            NavigationData nd = new NavigationData(7, jsonArray.getJSONObject(i));
                            list.add(nd);
                        }
                    } catch (JSONException e) {
                    }

                    if (list.isEmpty()) {
                        NavigationData nd = new NavigationData(4, null, "暂无数据");
                        list.add(nd);
                    }
                    adapter.updataList(list);
                } else if (message.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    act.startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(body));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }

    /**
     * Both image and text pairs are first reset to the active drawable and dark text, so reused
     * views carry no earlier state. Then, if start against plan gives 1 or 2, both pairs are
     * greyed; otherwise start against real giving 2 greys only the first pair, and failing that
     * plan against real giving 2 greys only the second. Example: sr_pd=3, sr_rd=3, pd_rd=2 greys
     * only the second pair.
     */
    public void buttonBeforeAfter(ImageView before_after_fl_1, TextView before_after_plan_1,
                                  ImageView before_after_fl_2, TextView before_after_plan_2,
                                  String sta_date, String plan_date, String real_date) {
        //起始和计划比较
        int sr_pd = Util.getTimeCompareSize(sta_date, plan_date);
        //起始和实际比较
        int sr_rd = Util.getTimeCompareSize(sta_date, real_date);
        //计划和实际比较
        int pd_rd = Util.getTimeCompareSize(plan_date, real_date);

        before_after_fl_1.setImageResource(R.drawable.fragment_navigation_s);
        before_after_plan_1.setTextColor(act.getResources().getColor(R.color.c666666));
        before_after_fl_2.setImageResource(R.drawable.fragment_navigation_s);
        before_after_plan_2.setTextColor(act.getResources().getColor(R.color.c666666));

        if (sr_pd == 1 || sr_pd == 2) {
            before_after_fl_1.setImageResource(R.drawable.fragment_navigation_s_g);
            before_after_plan_1.setTextColor(act.getResources().getColor(R.color.cCCCCCC));
            before_after_fl_2.setImageResource(R.drawable.fragment_navigation_s_g);
            before_after_plan_2.setTextColor(act.getResources().getColor(R.color.cCCCCCC));
        } else {
            if (sr_rd == 2) {
                before_after_fl_1.setImageResource(R.drawable.fragment_navigation_s_g);
                before_after_plan_1.setTextColor(act.getResources().getColor(R.color.cCCCCCC));
            } else {
                if (pd_rd == 2) {
                    before_after_fl_2.setImageResource(R.drawable.fragment_navigation_s_g);
                    before_after_plan_2.setTextColor(act.getResources().getColor(R.color.cCCCCCC));
                }
            }
        }
    }

    /**
     * 施工管控-Header UI
     */
    public void navigationHeaderUI(TextView navigation_date,
                                   TextView navigation_msg, TextView navigation_status,
                                   View bar_real, View bar_plan, View progress_view,
                                   TextView plan_progress, TextView real_progress, String body,
                                   TextView navigation_time) {
        // obj stays null if the body has no data object; today falls back to an empty object
        // below, so its reads and toString still work.
        JSONObject obj = null;
        JSONObject today = null;
        try {
            JSONObject object = new JSONObject(body);
            obj = object.getJSONObject("data");
            today = obj.getJSONObject("today_progress");
        } catch (JSONException e) {
        }
        if (today == null) {
            today = new JSONObject();
        }
        String project_name = Utils_Json.getStrVal(obj, "project_name");
        String sta_date = Utils_Json.getStrVal(obj, "contract_start_date");
        String end_date = Utils_Json.getStrVal(obj, "contract_end_date");
        String plan_start = Utils_Json.getStrVal(today, "plan_start");
        String msg = Utils_Json.getStrVal(today, "msg");
        String msg_color = Utils_Json.getStrVal(today, "msg_color");
        // Persists the today_progress JSON, or "{}" when it was absent, through KvDataUtil.
        KvDataUtil.PutProjectTodayProgress(today.toString());
        String status = Utils_Json.getStrVal(obj, "status");
        String status_text = Utils_Json.getStrVal(obj, "status_text");
        String plan_p = Utils_Json.getStrVal(obj, "plan_progress");
        String real_p = Utils_Json.getStrVal(obj, "real_progress");

        String tip = Utils_Json.getStrVal(obj,"tip");
        String tip_color = Utils_Json.getStrVal(obj,"tip_color");

        navigation_time.setText(project_name);

        String contract_time = "";
        // The contract range is shown only when the start date is non-empty and not the literal
        // text "null"; the end date is not checked.
        if (!sta_date.isEmpty()&&!sta_date.equals("null")){
            contract_time = sta_date+" 至 "+end_date;
        }

        String date = "";
        // tip is wrapped in a font tag: red maps to #FF5050, grey to #999999, and any other value
        // to #1A1A1A. A leading space separates it from a non-empty contract range. Example: range
        // "A 至 B" with a red tip renders "合同工期：A 至 B" followed by the tip in #FF5050.
        if (!tip.isEmpty()){
            if (tip_color.equals("red")){
                date = "<font color='#FF5050'>"+tip+"</font>";
            }else if (tip_color.equals("grey")){
                date = "<font color='#999999'>"+tip+"</font>";
            }else {
                date = "<font color='#1A1A1A'>"+tip+"</font>";
            }
            if (!contract_time.isEmpty()){
                date = " "+date;
            }
        }

        // Html.fromHtml turns the font tags into colored spans; without it the tags would appear
        // as literal text.
        navigation_date.setText(Html.fromHtml("合同工期："+contract_time+date));
        navigation_msg.setText(msg);

        // msg_color selects red, green or blue; any other value, including empty, falls back to
        // #1A1A1A.
        switch (msg_color) {
            case "red":
                navigation_msg.setTextColor(Color.parseColor("#FF5050"));
                break;
            case "green":
                navigation_msg.setTextColor(Color.parseColor("#00C49D"));
                break;
            case "blue":
                navigation_msg.setTextColor(Color.parseColor("#409DFE"));
                break;
            default:
                navigation_msg.setTextColor(Color.parseColor("#1A1A1A"));
                break;
        }

        // With no cached width, the work is posted to progress_view so it runs after layout, when
        // getWidth returns the measured size. That width is then stored for later screens before
        // the bars are sized.
        if (view_width == 0) {
            progress_view.post(() -> {
                //记录进度条可用宽度
                view_width = progress_view.getWidth();
                KvDataUtil.PutProjectProgressWidth(view_width);
                setView(bar_plan, plan_progress, plan_p, bar_real, real_progress,
                        real_p, status, plan_start, navigation_status, status_text,
                        progress_view);
            });
        } else {
            setView(bar_plan, plan_progress, plan_p, bar_real, real_progress,
                    real_p, status, plan_start, navigation_status, status_text,
                    progress_view);
        }
    }

    /**
     * Sizes each bar through multiple_project_Adapter.setViewLayoutParams from its percentage
     * string, a 6 dp value and view_width, so view_width must already be measured. Both labels
     * turn grey when plan_start is empty.
     */
    public void setView(View bar_plan, TextView plan_progress, String plan_p,
                        View bar_real, TextView real_progress, String real_p,
                        String status, String plan_start,
                        TextView navigation_status, String status_text,
                        View progress_view) {
        multiple_project_Adapter.setViewLayoutParams(bar_plan, plan_p, Util.dp2px(act, 6.0F), view_width);
        plan_progress.setText("计划" + plan_p + "%");
        plan_progress.setTextColor(plan_start.isEmpty() ? Color.parseColor("#999999") : Color.parseColor("#1C1C1E"));

        multiple_project_Adapter.setViewLayoutParams(bar_real, real_p, Util.dp2px(act, 6.0F), view_width);
        real_progress.setText("实际" + real_p + "%");
        real_progress.setTextColor(plan_start.isEmpty() ? Color.parseColor("#999999") : Color.parseColor("#1C1C1E"));

        // Without a published plan the status text is replaced, both bars become invisible, and
        // status is cleared so the switch below matches no case.
        if (plan_start.isEmpty()) {
            navigation_status.setText("未发布进度");
            bar_plan.setVisibility(View.INVISIBLE);
            bar_real.setVisibility(View.INVISIBLE);
            status = "";
        } else {
            navigation_status.setText(status_text);
            bar_plan.setVisibility(View.VISIBLE);
            bar_real.setVisibility(View.VISIBLE);
        }
        // Grey is set first as the default; a status matching no case keeps grey text and leaves
        // bar_real's background as it was.
        navigation_status.setTextColor(act.getResources().getColor(R.color.c999999));
        switch (status) {
            case "超期"://异常进度
                bar_real.setBackgroundResource(R.drawable.progress_red);
                navigation_status.setTextColor(Color.parseColor("#FF5050"));
                break;
            case "延迟":
                bar_real.setBackgroundResource(R.drawable.progress_yellow);
                navigation_status.setTextColor(Color.parseColor("#FFA200"));
                break;
            case "提前":
                bar_real.setBackgroundResource(R.drawable.progress_blue);
                navigation_status.setTextColor(Color.parseColor("#409DFE"));
                break;
            case "正常":
                bar_real.setBackgroundResource(R.drawable.progress_green);
                navigation_status.setTextColor(Color.parseColor("#00C49D"));
                break;
        }
    }

    /**
     * Must be called before postConstructionNavigationCalendar delivers a 200 response.
     */
    public void setOnmCalendarClickListener(OnCalendarClickListener listener) {
        mCalendar = listener;
    }

    /**
     * Must be called before postConstructionNavigationHeader delivers a 200 response.
     */
    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        mHeader = listener;
    }

    /**
     * Must be called before postV3EnConstructionControl delivers a 200 response.
     */
    public void setOnSGGKClickListener(OnSGGKClickListener listener) {
        mSggk = listener;
    }
}
