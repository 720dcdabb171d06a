/*
 * Shows one day's construction log for a project and lets the user fill in or edit it, comment on
 * it and share it. onCreate reads the project id, date and message flag from the intent, then runs
 * a chain of requests: the log detail request, then the button check, then taskReportDetail, which
 * flattens the JSON into typed rows for the main adapter, and finally the comment list. The fields
 * set while parsing (daily_id, global_id, share data, repeatedNames) are read later by the click
 * handlers, the comment request and the duplicate-image switch. A pull-to-refresh, a RESULT_OK
 * from the fill-in screen, or a comment event each restart all or part of this chain.
 */
package com.example.tjhd.project_details.construction_process.construction_log_details;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.application.MyApplication;
import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.base.Util_Share;
import com.example.statistics.StatisticsBase;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.project_details.change_negotiation.adapter.DetailsButtonAdapter;
import com.example.tjhd.project_details.construction_process.construction_log_details.adapter.construction_log_details_Adapter;
import com.example.tjhd.project_details.construction_process.jump.LogFillingJump;
import com.example.tjhd.project_details.construction_process.progress.constructor.details_constructor;
import com.example.tjhd.project_details.construction_process.progress.manual.Manual_for_detailsActivity;
import com.example.tjhd.questions_submitted.Add_comments_Activity;
import com.example.tjhd.questions_submitted.adapter.Look_comments_question_Adapter;
import com.example.tjhd.questions_submitted.eventbus.comments_Event;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 施工日志详情
 */
public class Construction_of_the_log_details_Activity extends BaseActivity implements BaseInterface, OnRefreshListener {

    /**
     * Project id from the intent; it is sent with the detail and button requests and passed on to
     * the fill-in, comment and labour-detail screens.
     */
    private String project_id = "";
    private LinearLayout mLinearHint;
    private TextView mTvHintContent;
    private SmartRefreshLayout mSmartRefresh;
    private ImageView mFinish;
    private RecyclerView mRecyclerButton;
    private DetailsButtonAdapter mAdapterButton;
    private Button mButton;
    /**
     * Full date string from the intent; it is sent to the detail request and the log-filling jump,
     * and it forms the share text and, without its first five characters, the title.
     */
    private String date = "";
    /**
     * Set from the detail response in taskReportDetail; the comment request and the comment
     * screens both read it.
     */
    private String daily_id = "";
    /**
     * Global project id from the detail response, handed to LogFillingJump.
     */
    private String global_id = "";
    /**
     * Flat row list for the main adapter, cleared and rebuilt on every detail load; the
     * duplicate-image switch uses its indices to redraw single rows.
     */
    private ArrayList<details_constructor> mItemsData = new ArrayList<>();
    private construction_log_details_Adapter mAdapter;
    private Look_comments_question_Adapter mAdapterComments;
    private String project_name = "";
    private String share_url = "";
    private String share_description = "";
    /**
     * Launcher that LogFillingJump uses to start the fill-in or edit screen; a RESULT_OK reloads
     * the whole log.
     */
    private ActivityResultLauncher<Intent> registerResult;
    private Button mButtonShare;
    private TextView mTitle;
    /**
     * Whether duplicate-image highlighting is on; it starts off, so the adapter first receives an
     * empty duplicate list.
     */
    private boolean switchState = false;
    /**
     * Image names that occur more than once across all task and group files of the last loaded
     * log, as computed by findDuplicates.
     */
    private ArrayList<String> repeatedNames;
    /**
     * Intent extra "message"; the value "1" hides both the fill-in button and the button row,
     * whatever the server sends.
     */
    private String messagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_construction_of_the_log_details);

        // Registered before loading so that comment events trigger a comment reload; this is
        // paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        initView();
        initData();
        initViewOper();

        // The result launcher is registered during onCreate, because activity result registration
        // must happen before the activity is started.
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                postGetReportDetailNew();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops comment events from reaching the destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView() {
        mLinearHint = findViewById(R.id.activity_construction_of_the_log_details_hint);
        mTvHintContent = findViewById(R.id.activity_construction_of_the_log_details_hint_content);
        mSmartRefresh = findViewById(R.id.activity_construction_of_the_log_details_smartRefresh);
        mSmartRefresh.setOnRefreshListener(this);
        mFinish = findViewById(R.id.activity_construction_of_the_log_details_finish);
        mTitle = findViewById(R.id.activity_construction_of_the_log_details_title);
        mButtonShare = findViewById(R.id.activity_construction_of_the_log_details_fx);

        mRecyclerButton = findViewById(R.id.activity_construction_of_the_log_details_recycler_button);
        mButton = findViewById(R.id.activity_construction_of_the_log_details_button);
        RecyclerView mRecycler = findViewById(R.id.activity_construction_of_the_log_details_recycler);
        RecyclerView mRecyclerComments = findViewById(R.id.activity_construction_of_the_log_details_recycler_three);
        // Vertical scrolling is disabled on both inner lists, so they do not scroll on their own.
        mRecycler.setLayoutManager(new LinearLayoutManager(act) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mAdapter = new construction_log_details_Adapter(act);
        // The adapter starts with no rows and the switch off, until the detail response arrives.
        mAdapter.updataList(null, null, switchState);
        mRecycler.setAdapter(mAdapter);

        mRecyclerComments.setLayoutManager(new LinearLayoutManager(act) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mAdapterComments = new Look_comments_question_Adapter(act, false);
        mAdapterComments.updataList(null, "", "", true);
        mRecyclerComments.setAdapter(mAdapterComments);
        // The third argument, true, reverses the layout, so the first button is laid out at the
        // far end of the horizontal row.
        mRecyclerButton.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, true));
        mAdapterButton = new DetailsButtonAdapter();
        mAdapterButton.upDataList(null);
        mRecyclerButton.setAdapter(mAdapterButton);
    }

    /**
     * 监听评论事件
     *
     * @param mEvent 监听添加评论事件
     */
    @Subscribe
    public void onEvent(comments_Event mEvent) {
        // A comment event reloads only the comment list, not the log rows.
        postGetComment();
    }

    @Override
    public void initData() {
        Intent intent = act.getIntent();
        date = intent.getStringExtra("date");
        project_id = intent.getStringExtra("project_id");
        messagePath = intent.getStringExtra("message");
        // The share text uses the full date, while the title uses the shortened one.
        share_description = date + "  施工日志";
        String days = "";
        // For a "yyyy-MM-dd" string, substring(5) drops "yyyy-" and leaves "MM-dd". A string
        // shorter than five characters throws, and days then stays empty.
        if (!date.isEmpty()) {
            try {
                days = date.substring(5);
            } catch (Exception ignored) {
            }
        }

        mTitle.setText(days + "  施工日志");
        postGetReportDetailNew();
    }

    /**
     * 日志详情
     */
    private void postGetReportDetailNew() {
        // Shows the loading dialog; it is dismissed in this request's non-200 and failure
        // branches, or by postCheckHasButton on a 200.
        Util.showdialog(act, "");
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).postV3En_Construction_GetReportDetailNew("V3En.Construction.GetReportDetailNew", project_id, date);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String responseBody = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(responseBody);
                // On "200", stopping the refresh and dismissing the dialog are left to
                // postCheckHasButton. On "10101" (treated as a logged-out session), stored
                // preferences are cleared, all activities are closed and the login screen opens.
                switch (code_result) {
                    case "200":
                        postCheckHasButton(responseBody);
                        break;
                    case "10101":
                        finishRefresh();
                        Util.dialog_dismiss();
                        Utils_Sp.DeleteAll(act);
                        ActivityCollectorTJ.finishAll(act);
                        startActivity(new Intent(act, LoginActivity.class));
                        break;
                    default:
                        finishRefresh();
                        Util.dialog_dismiss();
                        Util.showToast(act, Utils_Json.getCode_msg(responseBody));
                        break;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
                finishRefresh();
            }
        });
    }

    private void postCheckHasButton(String responseBody) {
        // Second request of the chain; its "data" value becomes the message carried by the header
        // row (type 2).
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).postV3En_Construction_CheckHasButton("V3En.Construction.CheckHasButton", project_id, "2");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String responseData = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(responseData);
                // The refresh and the dialog are closed before the switch, so every result code
                // ends the loading state.
                finishRefresh();
                Util.dialog_dismiss();
                switch (code_result) {
                    case "200":
                        JSONObject dataJson = null;
                        try {
                            dataJson = new JSONObject(responseData);
                        } catch (JSONException ignored) {
                        }

                        // Passes the unchanged detail body together with this response's data
                        // string.
                        taskReportDetail(responseBody, Utils_Json.getStrVal(dataJson, "data"));
                        break;
                    case "10101":
                        Utils_Sp.DeleteAll(act);
                        ActivityCollectorTJ.finishAll(act);
                        startActivity(new Intent(act, LoginActivity.class));
                        break;
                    default:
                        Util.showToast(act, Utils_Json.getCode_msg(responseData));
                        break;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
                finishRefresh();
            }
        });
    }

    /**
     * Builds the row list by type: 1 project name, 6 shutdown reason, 2 header, 0 group name, 9
     * overdue notice, 3 gantt task, 8 acceptance check, 4 labour, 5 remark and files, 10 problem,
     * 7 fill time. Image names are collected along the way for the duplicate check.
     */
    private void taskReportDetail(String responseBody, String message) {
        ArrayList<String> imgList = new ArrayList<>();
        mItemsData.clear();
        // Starts as an empty object, so the lookups below still get a non-null object if "data"
        // fails to parse.
        JSONObject jsonObject = new JSONObject();
        JSONObject dateObj = null;
        try {
            jsonObject = new JSONObject(responseBody).getJSONObject("data");
            // If "shutdate" is missing, dateObj stays null and status is read from null.
            dateObj = jsonObject.getJSONObject("shutdate");
        } catch (JSONException ignored) {
        }

        global_id = Utils_Json.getStrVal(jsonObject, "global_project_id");
        String msg = Utils_Json.getStrVal(jsonObject, "msg");
        daily_id = Utils_Json.getStrVal(jsonObject, "daily_id");
        project_name = Utils_Json.getStrVal(jsonObject, "project_name");
        share_url = Utils_Json.getStrVal(jsonObject, "share_url");

        String status = Utils_Json.getStrVal(dateObj, "status");
        String reason = Utils_Json.getStrVal(dateObj, "reason");
        // The hint banner appears only when the response has a non-empty "msg".
        if (msg.isEmpty()) {
            mLinearHint.setVisibility(View.GONE);
        } else {
            mLinearHint.setVisibility(View.VISIBLE);
            mTvHintContent.setText(msg);
        }
        mItemsData.add(new details_constructor(1, project_name));
        // A non-empty shutdown status means the day was stopped. The list then holds just the
        // project-name row and the reason row, and no groups are parsed.
        if (!status.isEmpty()) {
            mItemsData.add(new details_constructor(6, reason));
        } else {
            // The log's own status; it is compared with "超期" (overdue) to decide on the overdue
            // notices.
            String rptDate = Utils_Json.getStrVal(jsonObject, "status");
            mItemsData.add(new details_constructor(2, jsonObject.toString(), message));

            JSONArray overviewArray = Utils_Json.getJSONArrayVal(jsonObject, "overview");
            // An overdue log with no groups gets a single notice row instead of any group rows.
            if (rptDate.equals("超期") && overviewArray.length() == 0) {
                mItemsData.add(new details_constructor(9, "项目已超期，无进度计划任务"));
            } else {
                for (int i = 0; i < overviewArray.length(); i++) {
                    JSONObject jsonObjectOverView = new JSONObject();
                    try {
                        jsonObjectOverView = overviewArray.getJSONObject(i);
                    } catch (JSONException ignored) {
                    }
                    String group_name = Utils_Json.getStrVal(jsonObjectOverView, "group_name");
                    mItemsData.add(new details_constructor(0, group_name));

                    JSONArray ganttArray = Utils_Json.getJSONArrayVal(jsonObjectOverView, "gantt");

                    // The same rule applies per group. An overdue group with no tasks gets only
                    // its name and the notice, with no labour, remark, problem or time rows.
                    if (rptDate.equals("超期") && ganttArray.length() == 0) {
                        mItemsData.add(new details_constructor(9, "项目已超期，无进度计划任务"));
                    } else {
                        for (int j = 0; j < ganttArray.length(); j++) {
                            try {
                                JSONObject jsonObjectGantt = ganttArray.getJSONObject(j);
                                // The task row carries its index within the group as a string, for
                                // example "0" for the first task.
                                mItemsData.add(new details_constructor(3, jsonObjectGantt.toString(), j + ""));

                                String real_progress = Utils_Json.getStrVal(jsonObjectGantt, "real_progress");
                                //进度条为100时显示验收日志
                                if (real_progress.equals("100")) {
                                    JSONArray CheckArray = Utils_Json.getJSONArrayVal(jsonObjectGantt, "check");
                                    for (int k = 0; k < CheckArray.length(); k++) {
                                        mItemsData.add(new details_constructor(8, CheckArray.get(k).toString()));
                                    }
                                }

                                String file = Utils_Json.getStrVal(jsonObjectGantt, "file");
                                // "file" is a JSON array string. If it does not parse, only this
                                // task's image names are lost; the task and check rows have
                                // already been added.
                                JSONArray jsonArray = new JSONArray(file);
                                for (int k = 0; k < jsonArray.length(); k++) {
                                    imgList.add(Utils_Json.getStrVal(jsonArray.getJSONObject(k), "name"));
                                }
                            } catch (JSONException ignored) {
                            }
                        }

                        try {
                            //施工人工，为空时固定显示
                            JSONArray labourArray = Utils_Json.getJSONArrayVal(jsonObjectOverView, "labour");
                            // With no labour entries, one placeholder row flagged "topbottom" is
                            // still shown.
                            if (labourArray.length() == 0) {
                                mItemsData.add(new details_constructor(4, "", "topbottom"));
                            } else {
                                // Edge flags: the first entry gets "top" and the last gets
                                // "bottom". Three entries give "top", "", "bottom", and a single
                                // entry gives "topbottom".
                                for (int j = 0; j < labourArray.length(); j++) {
                                    StringBuilder line = new StringBuilder();
                                    if (j == 0) {
                                        line.append("top");
                                    }
                                    if (j == labourArray.length() - 1) {
                                        line.append("bottom");
                                    }
                                    mItemsData.add(new details_constructor(4, labourArray.getJSONObject(j).toString(), line.toString()));
                                }
                            }
                        } catch (JSONException ignored) {
                        }

                        String remark = Utils_Json.getStrVal(jsonObjectOverView, "remark");
                        String fileGroup = Utils_Json.getStrVal(jsonObjectOverView, "file");
                        // Group image names go into the same imgList as the task images, so
                        // duplicates are found across tasks and groups.
                        try {
                            JSONArray arrayUrl = new JSONArray(fileGroup);
                            for (int i1 = 0; i1 < arrayUrl.length(); i1++) {
                                imgList.add(Utils_Json.getStrVal(arrayUrl.getJSONObject(i1), "name"));
                            }
                        } catch (JSONException ignored) {
                        }

                        // The remark row is added when either remark or the group file string is
                        // neither empty nor the literal "null".
                        if ((!remark.isEmpty() && !remark.equals("null")) || (!fileGroup.isEmpty() && !fileGroup.equals("null"))) {
                            mItemsData.add(new details_constructor(5, jsonObjectOverView.toString()));
                        }

                        //是否有质量问题项
                        JSONArray problemArray = Utils_Json.getJSONArrayVal(jsonObjectOverView, "problem");
                        for (int j = 0; j < problemArray.length(); j++) {
                            try {
                                // Each problem row carries its index within the group.
                                mItemsData.add(new details_constructor(10, problemArray.get(j).toString(), j + ""));
                            } catch (JSONException ignored) {
                            }
                        }
                        //添加一条填写时间
                        String created_at = Utils_Json.getStrVal(jsonObjectOverView, "created_at");
                        if (!created_at.isEmpty() && !created_at.equals("null")) {
                            mItemsData.add(new details_constructor(7, jsonObjectOverView.toString()));
                        }

                    }
                }
            }
        }

        // Duplicates are computed after every group has contributed its image names.
        repeatedNames = findDuplicates(imgList);
        // The adapter receives the duplicate names only while the switch is on; otherwise it gets
        // an empty list.
        mAdapter.updataList(mItemsData, !switchState ? new ArrayList<>() : repeatedNames, switchState);
        // The comment request runs here because daily_id has only just been set from this
        // response.
        postGetComment();

        // The message flag "1" overrides the server's button and is_comment values.
        if (messagePath != null && messagePath.equals("1")) {
            mRecyclerButton.setVisibility(View.GONE);
            mButton.setVisibility(View.GONE);
        } else {
            String button = Utils_Json.getStrVal(jsonObject, "button");
            String iscomment = Utils_Json.getStrVal(jsonObject, "is_comment");
            setButtonVisibility(button, iscomment);
        }
    }

    /**
     * Counts each name in a HashMap, then returns every name counted more than once, each one only
     * once and in map iteration order rather than input order. For example, ["a","b","a","a"]
     * gives a=3 and b=1, so the result is ["a"]; an empty input returns an empty list.
     */
    public static ArrayList<String> findDuplicates(ArrayList<String> imgList) {
        HashMap<String, Integer> countMap = new HashMap<>();
        ArrayList<String> duplicates = new ArrayList<>();

        for (String item : imgList) {
            int count = countMap.getOrDefault(item, 0);
            countMap.put(item, count + 1);
        }

        for (Map.Entry<String, Integer> entry : countMap.entrySet()) {
            if (entry.getValue() > 1) {
                duplicates.add(entry.getKey());
            }
        }

        return duplicates;
    }

    /**
     * 设置按钮显示或隐藏逻辑
     *
     * @param button  insert 显示填报日志，edit 显示编辑
     * @param comment 为 true 时显示评论
     */
    private void setButtonVisibility(String button, String comment) {
        // 创建一个列表来保存所有需要显示的按钮
        ArrayList<String> visibleButtons = new ArrayList<>();

        // 判断填报和编辑按钮的显示逻辑
        if (button.equals("insert") || button.equals("edit")) {
            visibleButtons.add(button.equals("insert") ? "填报日志" : "编辑");
        }

        // 判断评论按钮的显示逻辑
        if (comment.equals("true")) {
            visibleButtons.add("评论");
        }

        // 根据按钮的数量和内容动态设置按钮的显示方式
        if (visibleButtons.isEmpty()) {
            mButton.setVisibility(View.GONE);
            mRecyclerButton.setVisibility(View.GONE);
        } else if (visibleButtons.size() == 1 && visibleButtons.contains("填报日志")) {
            mButton.setVisibility(View.VISIBLE);
            mRecyclerButton.setVisibility(View.GONE);
        } else {
            mButton.setVisibility(View.GONE);
            mRecyclerButton.setVisibility(View.VISIBLE);
            mAdapterButton.upDataList(visibleButtons);
        }
    }

    /**
     * 获取评论列表
     */
    private void postGetComment() {
        // A failure is ignored, so the comments already on screen stay; other non-200 codes are
        // ignored as well.
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).postV3En_DailyComment_GetComment("V3En.DailyComment.GetComment", daily_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String responseBody = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(responseBody);
                if (code_result.equals("200")) {
                    analysisComment(responseBody);
                } else if (code_result.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    private void analysisComment(String responseBody) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(responseBody);
        } catch (JSONException ignored) {
        }
        JSONArray dataJsonArray = Utils_Json.getJSONArrayVal(jsonObject, "data");
        ArrayList<String> commentsItemList = new ArrayList<>();

        // Totals the replies under all top-level comments. An item without a "children" array is
        // still listed, but it adds no replies to the count.
        int coutObj = 0;
        for (int i = 0; i < dataJsonArray.length(); i++) {
            try {
                JSONObject jsonObject1 = dataJsonArray.getJSONObject(i);
                commentsItemList.add(jsonObject1.toString());
                //计算子评论数量
                coutObj = coutObj + jsonObject1.getJSONArray("children").length();
            } catch (JSONException ignored) {
            }
        }
        // The count passed is top-level comments plus replies. For example, two comments with 1
        // and 3 replies give "6".
        mAdapterComments.updataList(commentsItemList, "1", (commentsItemList.size() + coutObj) + "", true);
    }

    @Override
    public void initViewOper() {
        // The single button only ever appears for "填报日志", matching the single-item case in
        // setButtonVisibility.
        mButton.setOnClickListener(v -> {
            buttonClickReport("填报日志");
        });

        // Buttons are dispatched by their label text, so these strings must match the ones added
        // in setButtonVisibility.
        mAdapterButton.setOnItemClickListener((messageId, type) -> {
            if (type.equals("编辑") || type.equals("填报日志")) {
                buttonClickReport(type);
            } else if (type.equals("评论")) {
                StatisticsBase.insertData(type);
                // A new top-level comment sends an empty ancestor_id and id; replies from the
                // comment list send the values from the adapter.
                Intent intent1 = new Intent(act, Add_comments_Activity.class);
                intent1.putExtra("xm_id", project_id);
                intent1.putExtra("type", "施工日志");
                intent1.putExtra("daily_id", daily_id);
                intent1.putExtra("ancestor_id", "");
                intent1.putExtra("id", "");
                startActivity(intent1);
            }
        });

        // Reply click from the comment adapter; the ancestor and target ids it supplies identify
        // the comment being replied to.
        mAdapterComments.setOnItemTypeClickListener((id, ancestor_id, id1) -> {
            StatisticsBase.insertData("评论");
            Intent intent = new Intent(act, Add_comments_Activity.class);
            intent.putExtra("xm_id", project_id);
            intent.putExtra("type", "施工日志");
            intent.putExtra("daily_id", daily_id);
            intent.putExtra("ancestor_id", ancestor_id);
            intent.putExtra("id", id1);
            startActivity(intent);
        });

        mAdapter.setOnItemTypeClickListener(new construction_log_details_Adapter.OnItemTypeClickListener() {
            @Override
            public void onItemTypeClick(int position, String name) {
                // "计划累计人工" selects the planned-labour statistic; any other name is recorded as
                // actual labour.
                if (name.equals("计划累计人工")) {
                    StatisticsBase.insertData("（计划累计工人）详情");
                } else {
                    StatisticsBase.insertData("（实际累计工人）详情");
                }
                StatisticsBase.setCurrent_page(name.equals("计划累计人工") ? "（计划累计工人）详情" : "（实际累计工人）详情");

                Intent intent = new Intent(act, Manual_for_detailsActivity.class);
                intent.putExtra("mproject_id", project_id);
                intent.putExtra("Type", name);
                startActivity(intent);
            }

            /**
             * 切换重复图片的显示状态
             * @param b 传递是否选中
             */
            @Override
            public void onSwitchState(boolean b) {
                // Turning the switch on when there are no duplicates shows a notice instead.
                // Confirming it resets switchState to false and redraws only the type-2 rows; the
                // adapter's duplicate list is not updated.
                switchState = b;
                if (switchState && repeatedNames.isEmpty()) {
                    //这里显示一个弹窗
                    HintDialogBase.showDialogOnClick(act, "当天日志无重复图片，请继续保持", "确定");
                    HintDialogBase.setOnClickListener(s -> {
                        if (s.equals("确定")) {
                            //弹窗内的点击事件
                            switchState = false;
                            for (int i = 0; i < mItemsData.size(); i++) {
                                if (mItemsData.get(i).getType() == 2) {
                                    mAdapter.notifyItemChanged(i);
                                }
                            }
                        }
                    });
                } else {
                    // Otherwise the adapter gets the duplicate names while the switch is on, and
                    // an empty list when it is off.
                    mAdapter.updataList(switchState ? repeatedNames : new ArrayList<>(), switchState);
                }
            }
        });

        mButtonShare.setOnClickListener(v -> {
            StatisticsBase.insertDataNoDuration("分享");
            // Shares the project name, URL and description from the last detail load; these are
            // empty strings until one has arrived.
            Util_Share.showDialog(act, project_name, share_url, "", share_description);
        });
        mFinish.setOnClickListener(v -> finish());
    }

    /**
     * 填报日志点击事件
     *
     * @param s 上报类型
     */
    private void buttonClickReport(String s) {
        StatisticsBase.insertData(s);
        String eid = "";
        // The enterprise id stays empty when no global enterprise is set.
        if (MyApplication.mGlobalEnterprise != null) {
            eid = MyApplication.mGlobalEnterprise.getEnterprise_eid();
        }
        // The launcher is handed over so that a RESULT_OK from the fill-in or edit screen reloads
        // this log through registerResult.
        LogFillingJump jump = new LogFillingJump(act, project_id, eid, global_id, registerResult);
        // The date and button label go to LogFillingJump, which decides what to open next.
        jump.postConstructionCheckGanttIsAdjust(date, s);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the page pause to the Umeng analytics agent.
        MobclickAgent.onPause(act);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull-to-refresh reruns the whole chain: detail, then buttons, then comments.
        postGetReportDetailNew();
    }

    private void finishRefresh() {
        // Finishes only an active pull refresh, because loads also start from onCreate and from
        // activity results without any pull gesture.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }
}
