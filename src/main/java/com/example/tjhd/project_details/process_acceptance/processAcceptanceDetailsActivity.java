/*
 * Shows one acceptance bill's detail screen and drives its single action button. Detail() fetches
 * the bill, caches the raw response in detailJson and calls parseDetail(), which rebuilds the
 * adapter rows, the title, the hint banner and the button from that cache. Changing the filter in
 * the adapter re-runs parseDetail() on the cached JSON without a new request. The button either
 * confirms and posts Apply()/Revoke(), or opens CheckAcceptActivity, and a RESULT_OK from that
 * screen triggers Detail() again. Detail(), Apply() and Revoke() handle response codes the same
 * way: code 10101 clears stored preferences, finishes all activities and opens login.
 */
package com.example.tjhd.project_details.process_acceptance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import com.example.statistics.StatisticsBase;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.fragment.backlog.BacklogJump;
import com.example.tjhd.project_details.process_acceptance.adapter.processAcceptanceDetailsAdapter;
import com.example.tjhd.project_details.quality_acceptance.activity.CheckAcceptActivity;
import com.example.tjhd_hy.project.utils.ToastUi;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 工序验收-验收详情
 */
public class processAcceptanceDetailsActivity extends BaseActivity implements BaseInterface, OnRefreshListener {
    /**
     * Read from the launching intent and sent unchanged with every Detail, Apply and Revoke
     * request.
     */
    private String project_id;
    private String main_id;
    private TextView mTvTitle;
    private SmartRefreshLayout mSmartRefresh;
    private RecyclerView mRecycler;
    private LinearLayout mHintLinear;
    private ImageView mHintImage;
    private TextView mHintTv;
    private Button mButton;
    private processAcceptanceDetailsAdapter mAdapter;
    /**
     * Last successful detail response; parseDetail re-reads it on every filter change, and it is
     * passed whole to CheckAcceptActivity.
     */
    private String detailJson;
    /**
     * Rows handed to the adapter; cleared and refilled on each parse, so rows never accumulate
     * across reloads or filter changes.
     */
    private ArrayList<processAcceptanceDetailsAdapter.DataBean> mItems = new ArrayList<>();
    /**
     * Compared against "全部", "合格" and "不合格" in recursionItems; the adapter's item-click callback
     * replaces it.
     */
    private String screening = "全部";//筛选状态

    /**
     * Only the exact text "false" blocks applying; an empty or any other value lets the confirm
     * dialog open.
     */
    private String gantt_can_apply = "";//是否能申请验收
    private String gantt_can_apply_msg;//能否申请验收提示信息
    private String baseType = "";//验收主单类型
    private boolean displayButton;//是否显示按钮
    private String mall_group = "";
    /**
     * Part paths that already received a header row during the current parse, so each path gets
     * one header.
     */
    private ArrayList<String> typeNames = new ArrayList<>();//部位名称集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_acceptance_details);
        // Views must exist before initData, because Detail's callback writes to them.
        initView();

        initData();

        // This also registers the result launcher while still inside onCreate, which the
        // activity-result API requires before the activity starts.
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_process_acceptance_details_finish));
        mTvTitle = findViewById(R.id.activity_process_acceptance_details_title);
        mSmartRefresh = findViewById(R.id.activity_process_acceptance_details_smartRefresh);
        mRecycler = findViewById(R.id.activity_process_acceptance_details_recycler);
        mButton = findViewById(R.id.activity_process_acceptance_details_button);
        mSmartRefresh.setOnRefreshListener(this);
        mHintLinear = findViewById(R.id.activity_process_acceptance_details_hint);
        mHintImage = findViewById(R.id.activity_process_acceptance_details_hint_image);
        mHintTv = findViewById(R.id.activity_process_acceptance_details_hint_tv);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new processAcceptanceDetailsAdapter(act);
        // Starts the adapter with no rows and the current filter so the list is attached before
        // the first response arrives.
        mAdapter.upDataList(null,screening);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        project_id = getIntent().getStringExtra("project_id");
        main_id = getIntent().getStringExtra("main_id");
        mall_group = getIntent().getStringExtra("mall_group");
        // Defaults to true when the caller does not pass the extra, so the action button is
        // managed by setButton.
        displayButton = getIntent().getBooleanExtra("displayButton",true);
        Detail();
    }

    private void Detail() {
        // Loading dialog is dismissed in both callbacks; on code 200 the response is cached and
        // parsed before the pull-to-refresh indicator is stopped.
        Util.showdialog(act,"");
        ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_CheckAcceptBills_Detail("V3Tj.CheckAcceptBills.Detail",project_id,main_id,mall_group)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String json = responseCode.getBodyString(response);
                        String code_result = Utils_Json.getCode_result(json);
                        Util.dialog_dismiss();
                        if (code_result.equals("200")){
                            detailJson = json;
                            parseDetail();
                            // Refreshing ends once the response has been handled.
                            finishRefresh();
                        }else if (code_result.equals("10101")){
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        }else {
                            Util.showToast(act, Utils_Json.getCode_msg(json));
                            finishRefresh();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Util.dialog_dismiss();
                        finishRefresh();
                        Util.showToast(act, "网络异常，请稍后重试");
                    }
                });
    }

    /**
     * Rebuilds every row from detailJson; a JSONException aborts the rest of the try block, but
     * rows already added, the footer row, the title and the button still get applied.
     */
    private void parseDetail() {
        String title = "";
        String button = "";
        mItems.clear();
        typeNames.clear();
        try {
            JSONObject jsonObject = new JSONObject(detailJson).getJSONObject("data");
            JSONObject base = jsonObject.getJSONObject("base");
            title = Utils_Json.getStrVal(base,"name");
            String status = Utils_Json.getStrVal(base,"status");
            String remind_info = Utils_Json.getStrVal(base,"remind_info");
            gantt_can_apply = Utils_Json.getStrVal(base,"gantt_can_apply");
            gantt_can_apply_msg = Utils_Json.getStrVal(base,"gantt_can_apply_msg");
            baseType = Utils_Json.getStrVal(base,"type");
            String remark = Utils_Json.getStrVal(base,"remark");
            button = Utils_Json.getStrVal(base,"button");

            // 提醒信息
            if (!remind_info.isEmpty()) {
                mHintLinear.setVisibility(View.VISIBLE);
                // Status "3" selects the orange banner colours and image; any other status with a
                // reminder uses the green set.
                mHintLinear.setBackgroundColor(Color.parseColor(status.equals("3") ? "#FFF8E5" : "#E9FFF8"));
                mHintImage.setImageResource(status.equals("3") ? R.drawable.activity_visible_set_image : R.drawable.activity_registered_ywc);
                mHintTv.setTextColor(Color.parseColor(status.equals("3") ? "#FF9600" : "#4DE8C8"));
                mHintTv.setText(remind_info);
            } else {
                mHintLinear.setVisibility(View.GONE);
            }

            // 基本信息，状态1、2、6不显示
            if (!status.equals("1") && !status.equals("2") && !status.equals("6")){
                mItems.add(new processAcceptanceDetailsAdapter.DataBean(4,base.toString()));
            }

            // 验收指标
            JSONArray items = Utils_Json.getJSONArrayVal(jsonObject,"items");
            // Starts with an empty parent name, so top-level parts become the first segment of
            // each path.
            recursionItems(items,"");
            // Remark and approval flow appear only when unfiltered; with "合格" or "不合格" the list
            // holds matching items and the footer only.
            if(screening.equals("全部")){
                // 备注
                if (!remark.isEmpty()&&!remark.equals("null")){
                    mItems.add(new processAcceptanceDetailsAdapter.DataBean(5,remark));
                }

                // 审批流程
                mItems.add(new processAcceptanceDetailsAdapter.DataBean(1,"流程"));
                JSONArray flow = Utils_Json.getJSONArrayVal(jsonObject,"flow");
                for (int i = 0; i < flow.length(); i++) {
                    JSONObject childs = flow.getJSONObject(i);
                    String role = Utils_Json.getStrVal(childs,"role");
                    // Last flag is true only for the final step, e.g. with 3 flow entries only
                    // index 2 gets true.
                    mItems.add(new processAcceptanceDetailsAdapter.DataBean(3,flow.getJSONObject(i).toString(),role,flow.length()-1 == i));
                }
            }
        } catch (JSONException e) {

        }
        // Footer row (type 100) is always appended last, even when parsing failed or no item
        // matched.
        mItems.add(new processAcceptanceDetailsAdapter.DataBean(100,""));
        mTvTitle.setText(title);
        // Title "完工验收" is recorded under module "竣工验收"; any other title under "过程验收".
        StatisticsBase.setCurrent_module(StatisticsBase.current_module_title+(title.equals("完工验收") ? "竣工验收" : "过程验收"));
        StatisticsBase.setCurrent_page(title);
        mAdapter.upDataList(mItems,screening);
        // When the caller hid the button, its layout state is left untouched.
        if (displayButton){
            setButton(button);
        }
    }

    /**
     * Text is cleared first so an unknown or empty operation leaves no text and the last line
     * hides the button; the click handler later dispatches on this same text.
     */
    private void setButton(String operation) {
        mButton.setText("");
        switch (operation){
            case "APPLY": // 申请验收
                mButton.setText("申请验收");
                mButton.setTextColor(Color.parseColor("#FFFFFF"));
                // With gantt_can_apply "false" only the background changes; the button stays
                // clickable and the click handler shows the blocking message.
                mButton.setBackgroundResource(gantt_can_apply.equals("false") ? R.drawable.screening_dialog_but_lann : R.drawable.but_click_on_the_effect_of);
                break;
            case "RECALL": // 撤回
                mButton.setText("撤回");
                mButton.setBackgroundResource(R.drawable.login_but_bg_four);
                mButton.setTextColor(Color.parseColor("#FFA200"));
                break;
            case "CHECK": // 核实
                mButton.setText("核实");
                mButton.setBackgroundResource(R.drawable.but_click_on_the_effect_of);
                mButton.setTextColor(Color.parseColor("#FFFFFF"));
                break;
            case "ACCEPT": // 验收
                mButton.setText("验收");
                mButton.setBackgroundResource(R.drawable.but_click_on_the_effect_of);
                mButton.setTextColor(Color.parseColor("#FFFFFF"));
                break;
        }
        mButton.setVisibility(mButton.getText().toString().trim().isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Walks the item tree depth-first: type "部" nodes only extend the path, every other node is a
     * leaf filtered by screening. Example: part "A" containing part "B" containing a leaf gives
     * the path "A-B".
     */
    private void recursionItems(JSONArray items,String parentName){
        for (int i = 0; i < items.length(); i++) {
            // The try sits inside the loop so a malformed entry is skipped and its siblings are
            // still processed.
            try {
                JSONObject object = items.getJSONObject(i);
                String type = Utils_Json.getStrVal(object,"type");
                //父级：递归子项,子级：赋值集合
                if (type.equals("部")){
                    String name = Utils_Json.getStrVal(object,"name");
                    String partName = parentName.equals("") ? name : parentName+"-"+name;
                    JSONArray children = Utils_Json.getJSONArrayVal(object,"children");
                    recursionItems(children,partName);
                }else {

                    String status = Utils_Json.getStrVal(object,"status");
                    // && binds tighter than ||, so this is three alternatives: "合格" keeps status
                    // 4, "不合格" keeps status 3 or 7, "全部" keeps every leaf.
                    if (screening.equals("合格")&&status.equals("4") ||
                            screening.equals("不合格")&&(status.equals("3")||status.equals("7")) ||
                            screening.equals("全部")){
                        // 分组信息
                        boolean isGroup = false;
                        // Header is added before the first matching leaf of a path; isGroup marks
                        // that first leaf. A later leaf of the same path gets no new header.
                        if (!typeNames.contains(parentName)){
                            mItems.add(new processAcceptanceDetailsAdapter.DataBean(1, parentName));
                            typeNames.add(parentName);
                            isGroup = true;
                        }
                        //组内数据
                        mItems.add(new processAcceptanceDetailsAdapter.DataBean(2, items.getJSONObject(i).toString(),isGroup));
                    }
                }

            } catch (JSONException e) {

            }
        }
    }

    @Override
    public void initViewOper() {
        // Filter change reparses cached detailJson; no request is made.
        mAdapter.setOnItemClickListener(status -> {
            screening = status;
            parseDetail();
        });
        mButton.setOnClickListener(v -> {
            // Dispatch relies on the label written by setButton, so labels here and there must
            // match exactly.
            String btnText = mButton.getText().toString().trim();
            //功能点统计数据
            StatisticsBase.insertData(btnText);
            //申请验收
            if (btnText.equals("申请验收")){
                if (gantt_can_apply.equals("false")){
                    // Completion-type bills show the server message; other types show a fixed
                    // prompt to finish task reporting first.
                    Util.showToast(act,baseType.equals("完工验收") ? gantt_can_apply_msg : "请先完成施工任务填报");
                    return;
                }
                Util.show_button_Dialog(act, "确定发起验收申请？", "确定发起","取消","");
                // Listener is registered right after the dialog is shown; only the confirm label
                // starts the request, and cancel does nothing.
                Util.setOnButtonClickListener(str -> {
                    if (str.equals("确定发起")){
                        Apply();
                    }
                });
            }else if (btnText.equals("撤回")){
                Util.show_button_Dialog(act, "是否撤回？撤回后无法恢复", "继续撤回","取消","");
                Util.setOnButtonClickListener(str -> {
                    if (str.equals("继续撤回")){
                        Revoke();
                    }
                });
            }else if (btnText.equals("验收")||btnText.equals("核实")){
                // Verify and accept share one screen, told apart by the "tag" extra; the cached
                // detail is passed so it need not refetch.
                Intent intent = new Intent(act, CheckAcceptActivity.class);
                intent.putExtra("project_id",project_id);
                intent.putExtra("main_id",main_id);
                intent.putExtra("detail",detailJson);
                intent.putExtra("mall_group",mall_group);
                intent.putExtra("tag",btnText);
                registerResult.launch(intent);
            }

        });
        // Any non-OK result, such as backing out, leaves the current detail as is; RESULT_OK
        // reloads it.
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Detail();
                    }
                });
    }
    private ActivityResultLauncher<Intent> registerResult;

    /**
     * Posts the apply request without a loading dialog. On code 200, backlog mode 1 jumps to the
     * next backlog item without reloading, mode 2 marks success and reloads, and any other mode
     * just reloads.
     */
    private void Apply() {
        ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_CheckAcceptBills_Apply("V3Tj.CheckAcceptBills.Apply",project_id,main_id,mall_group)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String json = responseCode.getBodyString(response);
                        String code_result = Utils_Json.getCode_result(json);
                        if (code_result.equals("200")){
                            ToastUi.getToastEmail().ToastShow_textview(act,null,"操作成功");
                            if (MyApplication.isEnterpriseBacklog == 1) {
                                //操作并跳转下一条待办
                                new BacklogJump(act).startOperationSuccess();
                            }else {
                                if (MyApplication.isEnterpriseBacklog == 2) {
                                    //仅操作成功，不跳转
                                    BacklogJump.setOperationSuccess();
                                }
                                Detail();
                            }
                        }else if (code_result.equals("10101")){
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        }else {
                            Util.showToast(act, Utils_Json.getCode_msg(json));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Util.showToast(act, "网络异常，请稍后重试");
                    }
                });
    }

    /**
     * Same flow as Apply but posts the revoke request: on success, backlog mode 1 jumps on,
     * otherwise the detail is reloaded.
     */
    private void Revoke() {
        ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_CheckAcceptBills_Revoke("V3Tj.CheckAcceptBills.Revoke",project_id,main_id,mall_group)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String json = responseCode.getBodyString(response);
                        String code_result = Utils_Json.getCode_result(json);
                        if (code_result.equals("200")){
                            ToastUi.getToastEmail().ToastShow_textview(act,null,"操作成功");
                            if (MyApplication.isEnterpriseBacklog == 1) {
                                //操作并跳转下一条待办
                                new BacklogJump(act).startOperationSuccess();
                            }else {
                                if (MyApplication.isEnterpriseBacklog == 2) {
                                    //仅操作成功，不跳转
                                    BacklogJump.setOperationSuccess();
                                }
                                Detail();
                            }
                        }else if (code_result.equals("10101")){
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        }else {
                            Util.showToast(act, Utils_Json.getCode_msg(json));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Util.showToast(act, "网络异常，请稍后重试");
                    }
                });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {//下拉刷新
        // Re-fetches the detail; the request callbacks stop the indicator through finishRefresh.
        Detail();
    }

    //判断刷新状态，如果正在刷新就让结束
    private void finishRefresh() {
        // Only acts while a pull-to-refresh is running, so calls after the first load or a reload
        // triggered by an action have no effect.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }
}
