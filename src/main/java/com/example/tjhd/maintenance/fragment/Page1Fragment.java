/*
 * Shows one maintenance or emergency order's detail and drives the actions on it. postGetDetail
 * fetches the detail for the order code, plus a sub-order id when one is set. parsingJson then
 * fills the shared fields and rebuilds the collapsed and expanded flow strips, the button bar, the
 * countdown tip and the section list, and restarts the one-second timer. Tapping a flow step
 * either scrolls the section list to the matching section or opens that step's history. A button
 * tap calls the server directly, runs a location range check, opens a dialog or launches an
 * activity through registerResult. Successful actions, a countdown reaching zero and
 * pull-to-refresh all lead back to postGetDetail.
 */
package com.example.tjhd.maintenance.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.application.MyApplication;
import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseFragment;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.fragment.backlog.BacklogJump;
import com.example.tjhd.fragment.mainFragmentMaintenanceList;
import com.example.tjhd.location.CoordinateConverter;
import com.example.tjhd.location.LocationUtils;
import com.example.tjhd.maintenance.adapter.MaintenanceItemListAdapter;
import com.example.tjhd.maintenance.adapter.maintenanceMattersDetailNavigationListAdapter;
import com.example.tjhd.maintenance.adapter.maintenanceMattersDetailsAdapter;
import com.example.tjhd.maintenance.checkInManagementActivity;
import com.example.tjhd.maintenance.checkInRecordsActivity;
import com.example.tjhd.maintenance.completeRepairActivity;
import com.example.tjhd.maintenance.data.Page1NavigationData;
import com.example.tjhd.maintenance.data.Page1NavigationListData;
import com.example.tjhd.maintenance.data.maintenanceDetailsData;
import com.example.tjhd.maintenance.detailHistoryProcessActivity;
import com.example.tjhd.maintenance.dialog.maintenanceShutDownDialog;
import com.example.tjhd.maintenance.dispatchOrderActivity;
import com.example.tjhd.maintenance.doorToDoorActivity;
import com.example.tjhd.maintenance.maintenanceAcceptanceActivity;
import com.example.tjhd.maintenance.maintenanceMattersDetailActivity;
import com.example.tjhd.maintenance.maintenancePersonManagementActivity;
import com.example.tjhd.maintenance.maintenanceRecordsActivity;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.tjhd.project_details.change_negotiation.adapter.DetailsButtonAdapter;
import com.example.tjhd.project_details.change_negotiation.dialog.OperateSingleChoiceDialog;
import com.example.utils.LogUtil;
import com.example.utils.PermissionsUtil;
import com.example.utils.TopWindowUtils;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Detail page of a maintenance or emergency order. It loads the detail, builds the flow strip,
 * section list, action buttons and countdown tip, and reloads after any action returns RESULT_OK
 * (in to-do mode 1 it goes back to the to-do list instead).
 */
public class Page1Fragment extends BaseFragment implements BaseInterface, OnRefreshListener {
    /**
     * Root view inflated in onCreateView; initView looks up every child view through it, so
     * initView must not run before onCreateView.
     */
    private View v;
    /**
     * Host activity, captured in onViewCreated; it is the Context for intents, dialogs, resources
     * and the Util helpers.
     */
    private Activity act;
    // 提示信息
    private LinearLayout mTipsLinear;
    private TextView mTipsTv;
    private ImageView mTipsImage;
    // 状态列表
    private RecyclerView mTopRecycler;
    private SmartRefreshLayout mSmartRefresh;
    private RecyclerView mRecycler;
    private RecyclerView mRecyclerButton;
    /**
     * Its rotation is the fold state itself: 180 means the collapsed strip is shown and 0 means
     * the expanded one. The fold click handler reads the rotation to decide which way to switch.
     */
    private ImageView mImageFold;
    /**
     * Shown only when the loaded flow has should_expand equal to "true"; otherwise
     * handleNavigation hides it, so the expanded rows cannot be requested.
     */
    private LinearLayout mLinearFold;
    private maintenanceMattersDetailNavigationListAdapter mTopAdapter;
    private maintenanceMattersDetailsAdapter mAdapter;
    private DetailsButtonAdapter mAdapterButton;
    /**
     * Sections of the detail list, rebuilt from scratch on every parse. Order matters because
     * listPositioning scrolls to the first entry whose title matches. The same title can occur
     * more than once; for example, 关闭信息 can be added by close, cswjd and cswsm.
     */
    private ArrayList<maintenanceDetailsData> mDatas = new ArrayList<>();
    /**
     * Order code from the launching intent. It is sent with the detail and accept requests and
     * passed to the dialogs and launched activities.
     */
    private String code = "";                           //编号
    /**
     * Sub-order id taken from dispatch.id of the last loaded detail. It is used for the button
     * intents and is distinct from the id sent in the request.
     */
    private String dispatch_id = "";                    //子单ID
    /**
     * Sent as dispatch_id in the detail request when non-empty. It starts from the intent and is
     * replaced when a launched activity returns result code -2.
     */
    private String intent_dispatch_id = "";             //意图的子单ID
    /**
     * Compared as the string "true", not parsed as a boolean, both here and in the adapter.
     */
    private String should_expand = "";                  //是否需要展开
    /**
     * One of 收起 (collapsed) or 展开 (expanded), passed to the top adapter with each list.
     * parsingJson resets it to 收起.
     */
    private String expand_type = "收起";                 //展开折叠手动状态
    private String status = "";                         //状态
    private String is_main = "";                        //是否是主单
    private String expected_accept_time = "";           //截止接单时间格式化展示
    private String expected_visit_time = "";            //截止上门时间格式化展示
    private String finish_user_name = "";               //完工用户
    private String global_project_id = "";              //打卡项目
    private String type = "";                           //类型（0维修，其他为应急）
    /**
     * Both countdowns are decremented once a second by the timer. A value of 0 means that
     * countdown is not running.
     */
    private int accept_countdown_time = 0;              //接单倒计时（秒）
    private int visit_countdown_time = 0;               //上门倒计时（秒）
    /**
     * Maps flow step names and order statuses to section titles in mDatas. Several closing
     * statuses share 关闭信息, so all of them scroll to the same section.
     */
    private Map<String, String> statusMap = new HashMap<>();
    /**
     * Strip width minus 20dp, measured after layout in handleNavigation and reused by the fold
     * handler when it swaps lists.
     */
    private int top_recycler_width = 0;

    /**
     * Intent flag read in initData. When true, the button bar stays hidden even if the detail
     * offers buttons.
     */
    private boolean message;

    /**
     * The collapsed strip: always a single row built from short_flow.
     */
    ArrayList<Page1NavigationData> mNavigationData1 = new ArrayList<>();
    /**
     * The expanded strip: rows of up to six full_flow steps, with a separator entry before each
     * row after the first. It stays empty unless should_expand is "true".
     */
    ArrayList<Page1NavigationData> mNavigationData2 = new ArrayList<>();

    // 按钮
    private ArrayList<String> moreButtonList = new ArrayList<>();

    /**
     * Display priority of action names. sortAndSplitButtons puts a name with a lower index first,
     * and any name not listed sorts after all listed ones.
     */
    private final String[] button_order = {"派单", "接单", "上门", "维修", "签到管理",
            "验收", "签到记录", "维修人员管理", "拒绝", "维修记录", "自动派单", "退回", "关闭"};

    /**
     * Inflates the page layout with the activity's inflater and keeps it in v for initView.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        v = getActivity().getLayoutInflater().inflate(R.layout.fragment_page1, viewGroup, false);
        return v;
    }

    /**
     * The order matters. initView creates the views and adapters that initData's load and
     * initViewOper's listeners use. initResult registers the launcher that later button and step
     * clicks rely on.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        act = getActivity();
        initView();
        initData();
        initViewOper();
        initResult();
    }

    /**
     * Filled by initResult. It is read by buttonClick, the flow-step click and postIsInRange, so
     * every activity they start reports back to the same result handler.
     */
    private ActivityResultLauncher<Intent> registerResult;

    private void initResult() {
        // In to-do mode 1, a RESULT_OK hands control to BacklogJump instead of reloading. The
        // plain RESULT_OK branch is reached only outside that mode because the first check catches
        // it first.
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK && MyApplication.isEnterpriseBacklog == 1) {
                new BacklogJump(act).startOperationSuccess();        //待办: back to the to-do list
            } else if (result.getResultCode() == Activity.RESULT_OK) {      //请求成功后刷新详情
                postGetDetail();
            } else if (result.getResultCode() == -2) {               //切换到返回的子单并刷新详情
                Intent intent = result.getData();
                // The returned id becomes the request's dispatch_id, so this reload and every
                // later one load that sub-order until another -2 result arrives.
                intent_dispatch_id = intent.getStringExtra("dispatch_id");
                postGetDetail();
            }
        });
    }

    /**
     * Looks up the views, sets the layout managers and attaches the list and button adapters. The
     * top adapter is created here but is attached only when handleNavigation has data.
     */
    @Override
    public void initView() {
        mTipsLinear = v.findViewById(R.id.fragment_page1_tipsLinear);
        mTipsTv = v.findViewById(R.id.fragment_page1_tips);
        mTipsImage = v.findViewById(R.id.fragment_page1_tips_image);
        mTopRecycler = v.findViewById(R.id.fragment_page1_recycler_navigation);
        mSmartRefresh = v.findViewById(R.id.fragment_page1_smartRefresh);
        mSmartRefresh.setOnRefreshListener(this);
        mRecycler = v.findViewById(R.id.fragment_page1_recycler);
        mRecyclerButton = v.findViewById(R.id.fragment_page1_button);
        mImageFold = v.findViewById(R.id.fragment_page1_fold);
        mLinearFold = v.findViewById(R.id.fragment_page1_fold_linear);
        //顶部状态导航
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(act);
        mTopRecycler.setLayoutManager(linearLayoutManager);

        // Consuming every touch stops the flow strip from being scrolled by hand. Its contents
        // change only through the fold control.
        mTopRecycler.setOnTouchListener((v, event) -> true);
        TextView textView = new TextView(act);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        // Width of a two-character sample at 12sp bold. The navigation adapter receives it to size
        // its step labels.
        subItemWidth = (int) textView.getPaint().measureText("文字");

        mTopAdapter = new maintenanceMattersDetailNavigationListAdapter(act, subItemWidth, "维修");
        mRecycler.setLayoutManager(new LinearLayoutManager(act));

        mAdapter = new maintenanceMattersDetailsAdapter(act);
        // Attached with no rows before the first load, so parsingJson only needs to replace the
        // data.
        mAdapter.upDataList(null, 0);
        mRecycler.setAdapter(mAdapter);

        // Horizontal and reversed, so item 0 sits at the end side. sortAndSplitButtons reverses
        // its list to compensate.
        mRecyclerButton.setLayoutManager(new LinearLayoutManager(act, LinearLayoutManager.HORIZONTAL, true));
        mAdapterButton = new DetailsButtonAdapter();
        mAdapterButton.upDataList(null);
        mRecyclerButton.setAdapter(mAdapterButton);
    }

    /**
     * Fills the status-to-section map before the first load. listPositioning and the step click
     * look sections up in this map.
     */
    @Override
    public void initData() {
        // 初始化状态映射表
        statusMap.put("报修", "报修信息");
        statusMap.put("派单", "派单信息");
        statusMap.put("接单", "接单信息");
        statusMap.put("上门", "上门信息");
        statusMap.put("维修", "维修信息");
        statusMap.put("验收", "验收信息");
        statusMap.put("已拒单", "拒单信息");
        statusMap.put("超时未接单", "关闭信息");
        statusMap.put("已关闭", "关闭信息");
        statusMap.put("超时未上门", "关闭信息");
        statusMap.put("已退回", "退回信息");

        // Reads code, the optional sub-order id and the message flag from the host activity's
        // intent, then starts the first load.
        Intent intent = getActivity().getIntent();
        code = intent.getStringExtra("code");   //编号
        intent_dispatch_id = intent.getStringExtra("dispatch_id");   //意图的子单ID
        message = intent.getBooleanExtra("message", false);
        postGetDetail();
    }

    /**
     * Loads the detail, shows a loading dialog until the reply or failure, and on success hands
     * the JSON to parsingJson. Every reload in this class goes through here.
     */
    private void postGetDetail() {
        Util.showdialog(getActivity(), "加载中...");
        HashMap<String, String> map = new HashMap<>();

        // Without a sub-order id the request carries only the order code.
        if (!intent_dispatch_id.isEmpty()) {
            map.put("dispatch_id", intent_dispatch_id);
        }

        ApiService api = ApiManager.getInstance().create(ApiService.class);
        api.postV3Tj_MaintenanceEmergency_GetDetail("V3Tj.MaintenanceEmergency.GetDetail", code, map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = responseCode.getBodyString(response);
                // This local code, the response status, hides the order-code field inside the
                // callback.
                String code = Utils_Json.getCode_result(json);
                String msg = Utils_Json.getCode_msg(json);
                // The dialog and the pull-to-refresh animation are closed before the branches, so
                // each outcome ends both.
                Util.dialog_dismiss();
                finishRefresh();
                if (code.equals("200")) {
                    parsingJson(json);
                } else if (code.equals("10101")) {//登录过期跳转登录
                    // Status 10101 clears stored preferences, finishes all tracked activities and
                    // opens the login screen.
                    Utils_Sp.DeleteAll(getActivity());
                    ActivityCollectorTJ.finishAll(getActivity());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    Util.showToast(getActivity(), msg);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only ends the loading UI; the previous detail stays on screen.
                Util.dialog_dismiss();
                finishRefresh();
            }
        });
    }

    //解析数据
    private void parsingJson(String json) {
        // Each parse returns the strip to the collapsed state, matching the single row
        // handleNavigation hands to the adapter.
        expand_type = "收起";
        mImageFold.setRotation(180);
        mDatas.clear();
        JSONObject data = null;
        JSONObject flow = null;
        try {
            data = new JSONObject(json).getJSONObject("data");
            flow = data.getJSONObject("flow");
        } catch (JSONException ignored) {

        }

        // Must be read before handleNavigation, which decides from it whether to build the
        // expanded rows.
        should_expand = Utils_Json.getStrVal(flow, "should_expand");

        //短流程或者全部流程
        handleNavigation(flow);

        // These fields are what the button handlers and the flow-step click read later. They hold
        // the last successful parse.
        is_main = Utils_Json.getStrVal(data, "is_main");
        status = Utils_Json.getStrVal(data, "status");
        expected_accept_time = Utils_Json.getStrVal(data, "expected_accept_time");
        global_project_id = Utils_Json.getStrVal(data, "global_project_id");
        type = Utils_Json.getStrVal(data, "type");

        JSONObject dispatch = null;
        try {
            dispatch = data.getJSONObject("dispatch");
        } catch (JSONException ignored) {

        }
        dispatch_id = Utils_Json.getStrVal(dispatch, "id");
        expected_visit_time = Utils_Json.getStrVal(dispatch, "expected_visit_time");
        // Both countdowns go through the list screen's parser, so the detail page counts the same
        // seconds as the list.
        accept_countdown_time = mainFragmentMaintenanceList.parseAcceptCountdownTime(Utils_Json.getStrVal(data, "accept_countdown_time"));
        visit_countdown_time = mainFragmentMaintenanceList.parseAcceptCountdownTime(Utils_Json.getStrVal(data, "visit_countdown_time"));
        // The tip is built from the freshly parsed countdowns before the timer restarts, so it
        // shows current values at once.
        setTipInformation();
        restartTimer();

        // Buttons are rebuilt from data.button on every parse, so actions follow the server's
        // current state for the order.
        initButton(data);

        // The document and report sections are always present, so 报修信息 can always be found by the
        // step click.
        mDatas.add(new maintenanceDetailsData(1, "单据信息", data));
        mDatas.add(new maintenanceDetailsData(1, "报修信息", data));

        String dispatch_created_at = Utils_Json.getStrVal(dispatch, "created_at");
        // A stage section is added only when that stage's created_at is neither empty nor the
        // literal text "null". The same rule applies to every stage below.
        if (!dispatch_created_at.isEmpty() && !dispatch_created_at.equals("null"))
            mDatas.add(new maintenanceDetailsData(1, "派单信息", data));

        JSONObject accept = null;
        try {
            accept = data.getJSONObject("accept");
        } catch (JSONException ignored) {

        }

        String accept_created_at = Utils_Json.getStrVal(accept, "created_at");
        if (!accept_created_at.isEmpty() && !accept_created_at.equals("null"))
            mDatas.add(new maintenanceDetailsData(1, "接单信息", data));

        JSONObject visit = null;
        try {
            visit = data.getJSONObject("visit");
        } catch (JSONException ignored) {

        }
        String visit_created_at = Utils_Json.getStrVal(visit, "created_at");
        if (!visit_created_at.isEmpty() && !visit_created_at.equals("null"))
            mDatas.add(new maintenanceDetailsData(1, "上门信息", data));

        JSONObject finish = null;
        try {
            finish = data.getJSONObject("finish");
        } catch (JSONException ignored) {

        }
        String finish_created_at = Utils_Json.getStrVal(finish, "created_at");
        // Besides adding the repair section, this builds finish_user_name as "(work type)
        // contact-number". For example, W, C and N give "(W) C-N", which the acceptance screen
        // receives.
        if (!finish_created_at.isEmpty() && !finish_created_at.equals("null")) {
            JSONObject dispatch_ent_info = null;
            try {
                dispatch_ent_info = data.getJSONObject("dispatch_ent_info");
            } catch (JSONException ignored) {

            }
            String contact = Utils_Json.getStrVal(dispatch_ent_info, "contact");
            String contact_number = Utils_Json.getStrVal(dispatch_ent_info, "contact_number");
            String work_type = Utils_Json.getStrVal(dispatch_ent_info, "work_type");
            finish_user_name = "(" + work_type + ") " + contact + "-" + contact_number;
            mDatas.add(new maintenanceDetailsData(1, "维修信息", data));
        }

        JSONObject check = null;
        try {
            check = data.getJSONObject("check");
        } catch (JSONException ignored) {

        }
        String check_created_at = Utils_Json.getStrVal(check, "created_at");
        // An acceptance adds two sections; the evaluation section uses list type 2 and has no flow
        // step of its own.
        if (!check_created_at.isEmpty() && !check_created_at.equals("null")) {
            mDatas.add(new maintenanceDetailsData(1, "验收信息", data));
            mDatas.add(new maintenanceDetailsData(2, "评价信息", data));
        }

        // 关闭信息
        JSONObject close = null;
        try {
            close = data.getJSONObject("close");
        } catch (JSONException ignored) {

        }
        String close_created_at = Utils_Json.getStrVal(close, "created_at");
        // The close, cswjd and cswsm checks all add 关闭信息, so two or three sections can share that
        // title.
        if (!close_created_at.isEmpty() && !close_created_at.equals("null")) {
            mDatas.add(new maintenanceDetailsData(1, "关闭信息", data));
        }

        // 拒单信息
        JSONObject refuse = null;
        try {
            refuse = data.getJSONObject("refuse");
        } catch (JSONException ignored) {

        }
        String refuse_created_at = Utils_Json.getStrVal(refuse, "created_at");
        if (!refuse_created_at.isEmpty() && !refuse_created_at.equals("null")) {
            mDatas.add(new maintenanceDetailsData(1, "拒单信息", data));
        }

        // 超时未接单
        JSONObject cswjd = null;
        try {
            cswjd = data.getJSONObject("cswjd");
        } catch (JSONException ignored) {

        }
        String cswjd_created_at = Utils_Json.getStrVal(cswjd, "created_at");
        if (!cswjd_created_at.isEmpty() && !cswjd_created_at.equals("null")) {
            mDatas.add(new maintenanceDetailsData(1, "关闭信息", data));
        }

        // 超时未上门
        JSONObject cswsm = null;
        try {
            cswsm = data.getJSONObject("cswsm");
        } catch (JSONException ignored) {

        }
        String cswsm_created_at = Utils_Json.getStrVal(cswsm, "created_at");
        if (!cswsm_created_at.isEmpty() && !cswsm_created_at.equals("null")) {
            mDatas.add(new maintenanceDetailsData(1, "关闭信息", data));
        }

        // 退回信息
        JSONObject returnObj = null;
        try {
            returnObj = data.getJSONObject("return");
        } catch (JSONException ignored) {

        }
        String return_created_at = Utils_Json.getStrVal(returnObj, "created_at");
        if (!return_created_at.isEmpty() && !return_created_at.equals("null")) {
            mDatas.add(new maintenanceDetailsData(1, "退回信息", data));
        }

        // Runs 50 ms later so the measured heights come from a laid-out view. The adapter receives
        // the list height plus the strip height minus 20dp, with the list.
        mRecycler.postDelayed(() -> {
            int navigation_height = mTopRecycler.getMeasuredHeight();
            int recycler_height = mRecycler.getMeasuredHeight();
            int height = recycler_height + navigation_height - Util.dip2px(act, 20);
            mAdapter.upDataList(mDatas, height);
        }, 50);
    }

    /**
     * Builds the collapsed row from short_flow and, when allowed, the expanded rows from
     * full_flow. It attaches the collapsed row to the strip after layout.
     */
    private void handleNavigation(JSONObject flow) {
        mNavigationData1.clear();
        mNavigationData2.clear();
        JSONArray short_flows = Utils_Json.getJSONArrayVal(flow, "short_flow");
        ArrayList<Page1NavigationListData> data1 = new ArrayList<>();
        // Each step becomes a type-1 entry, followed by a type-2 connector that carries the next
        // step. For example, steps a, b and c give 1a, 2b, 1b, 2c, 1c.
        for (int i = 0; i < short_flows.length(); i++) {
            JSONObject listData = null;
            try {
                listData = short_flows.getJSONObject(i);
            } catch (JSONException ignored) {

            }
            data1.add(new Page1NavigationListData(1, listData, "short_flow"));
            // Both halves hold only for indices before the last, so the last step gets no
            // connector.
            if (i != short_flows.length() - 1 && i + 1 < short_flows.length()) {
                JSONObject nextData = null;
                try {
                    nextData = short_flows.getJSONObject(i + 1);
                } catch (JSONException ignored) {

                }
                data1.add(new Page1NavigationListData(2, nextData, "short_flow"));
            }
        }

        mNavigationData1.add(new Page1NavigationData(1, data1));

        //全部流程
        if (should_expand.equals("true")) {
            // The fold control appears only when there is an expanded form to switch to.
            mLinearFold.setVisibility(View.VISIBLE);
            JSONArray full_flow = Utils_Json.getJSONArrayVal(flow, "full_flow");
            ArrayList<Page1NavigationListData> data2 = new ArrayList<>();

            // Counts steps in the row being built and resets to 0 each time a row of six is
            // flushed.
            int last_index = 0;
            boolean isClean = false;
            for (int i = 0; i < full_flow.length(); i++) {
                JSONObject listData = null;
                try {
                    listData = full_flow.getJSONObject(i);
                } catch (JSONException ignored) {

                }
                last_index++;

                data2.add(new Page1NavigationListData(1, listData, "full_flow"));

                // The sixth step of a row gets no connector. The link to the next row is the
                // separator entry added before that row.
                if (i != full_flow.length() - 1 && i + 1 < full_flow.length() && last_index != 6) {
                    JSONObject nextData = null;
                    try {
                        nextData = full_flow.getJSONObject(i + 1);
                    } catch (JSONException ignored) {

                    }
                    data2.add(new Page1NavigationListData(2, nextData, "full_flow"));
                }

                //每6个之后清空一次
                if (last_index == 6) {
                    // isClean is false only for the first row, so every later row gets a type-2
                    // separator carrying its own first step.
                    if (isClean) {
                        mNavigationData2.add(new Page1NavigationData(2, data2.get(0).getJsonObject()));
                    }
                    mNavigationData2.add(new Page1NavigationData(1, data2));
                    // A fresh list is needed because the flushed row is kept by reference in
                    // mNavigationData2.
                    data2 = new ArrayList<>();
                    last_index = 0;
                    isClean = true;
                }
            }

            //如果末尾不满足6个
            if (last_index > 0 && last_index < 6) {
                // Pads with blank connector and step pairs up to six steps. For example, 8 steps
                // leave 2 in the last row, giving 1, 2, 1 plus four blank pairs: 11 entries, the
                // same as a full row.
                int lastCount = 6 - last_index;
                for (int i = 0; i < lastCount; i++) {
                    data2.add(new Page1NavigationListData(2, null, ""));
                    data2.add(new Page1NavigationListData(1, null, ""));
                }
                // Like the full rows, the last partial row gets its leading type-2 entry only
                // when it is not the only row. data2 cannot be empty here because last_index > 0.
                if (isClean) {
                    mNavigationData2.add(new Page1NavigationData(2, data2.get(0).getJsonObject()));
                }
                mNavigationData2.add(new Page1NavigationData(1, data2));
            }
        } else {
            mLinearFold.setVisibility(View.GONE);
        }


        // Posted so getWidth reads the laid-out strip. The adapter is then attached with the
        // collapsed row.
        mTopRecycler.post(() -> {
            top_recycler_width = mTopRecycler.getWidth() - Util.dip2px(act, 20);
            mTopAdapter.upDataList(mNavigationData1, top_recycler_width, should_expand, expand_type);
            mTopRecycler.setAdapter(mTopAdapter);
        });
    }

    //处理按钮列表
    private void initButton(JSONObject data) {
        // moreButtonList is a field shared with the 更多 dialog, so it is cleared before the split
        // refills it.
        moreButtonList.clear();
        ArrayList<String> dataList = new ArrayList<>();
        JSONObject button = null;
        try {
            // A missing button object throws here and leaves dataList empty, which hides the bar.
            // An error while reading more keeps the entries read so far.
            button = data.getJSONObject("button");

            String main = Utils_Json.getStrVal(button, "main");
            if (!main.isEmpty()) {
                dataList.add(main);
            }

            JSONArray more = Utils_Json.getJSONArrayVal(button, "more");
            for (int i = 0; i < more.length(); i++) {
                String other = more.getString(i);
                dataList.add(other);
            }

        } catch (JSONException ignored) {

        }
        ArrayList<String> buttonList = new ArrayList<>();
        // buttonList receives what the bar shows, and moreButtonList receives what the 更多 dialog
        // lists.
        sortAndSplitButtons(dataList, buttonList, moreButtonList);

        // dataList 是原始按钮列表，buttonList 是最终需要显示的列表
        if (!dataList.isEmpty() && !message) {
            // The check uses dataList rather than buttonList; both are empty together, because the
            // split copies every entry.
            mRecyclerButton.setVisibility(View.VISIBLE);
            mAdapterButton.upDataList(buttonList);
        } else {
            mRecyclerButton.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the fold toggle, the button and step clicks, and the scroll-direction reports to the
     * host activity.
     */
    @Override
    public void initViewOper() {
        //展开或折叠
        mLinearFold.setOnClickListener(view -> {
            // Switching only swaps which prepared list the adapter shows; both lists were built
            // during the last parse.
            if (mImageFold.getRotation() == 180) {  //当前为折叠状态,点击后展开
                expand_type = "展开";
                mImageFold.setRotation(0);

                mTopAdapter.upDataList(mNavigationData2, top_recycler_width, should_expand, expand_type);
                mTopRecycler.setAdapter(mTopAdapter);
            } else {  //当前为展开状态,点击后折叠
                expand_type = "收起";
                mImageFold.setRotation(180);

                mTopAdapter.upDataList(mNavigationData1, top_recycler_width, should_expand, expand_type);
                mTopRecycler.setAdapter(mTopAdapter);
            }
        });

        // 更多 opens a chooser over moreButtonList whose choice goes to buttonClick. Any other label
        // goes straight to buttonClick.
        mAdapterButton.setOnItemClickListener((pos, str) -> {
            if (str.equals("更多")) {
                // 取消, which the split appends to moreButtonList, matches no branch in buttonClick,
                // so choosing it starts nothing.
                OperateSingleChoiceDialog dialog = new OperateSingleChoiceDialog(act, "维修事项详情", moreButtonList);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                dialog.setOnDismissClickListener(this::buttonClick);
                Util.setDialogWindowBottom(act, dialog, -1);
            } else {
                buttonClick(str);
            }
        });

        // A step can be acted on when it is blue and done, gray and done, or red. What happens
        // next depends on whether the order is a main order.
        mTopAdapter.setOnItemClickListener((data, type) -> {
            String done = Utils_Json.getStrVal(data, "done");
            String color = Utils_Json.getStrVal(data, "color");
            // For a main order, a gray-done or red step from the expanded strip is scrolled to
            // only when the loaded sections contain that exact operation. Otherwise its history
            // screen opens.
            if (is_main.equals("true")) {
                if (color.equals("blue") && done.equals("true")) {
                    listPositioning(data);
                } else if (((color.equals("gray") && done.equals("true")) || color.equals("red"))) {
                    if (type.equals("short_flow")) {    //短流程直接跳转到列表
                        listPositioning(data);
                    } else {  //全部流程
                        boolean res = false;
                        String operation_type = Utils_Json.getStrVal(data, "operation_type");
                        String operation_id = Utils_Json.getStrVal(data, "id");
                        String key = "";
                        // A 关闭 step maps through the order's current status, because closing
                        // sections are titled by the kind of close. Unknown names fall back to
                        // 报修信息.
                        if (operation_type.equals("关闭")) {
                            if (statusMap.get(status) != null) {
                                key = statusMap.get(status);
                            } else {
                                key = "报修信息";
                            }
                        } else {
                            if (statusMap.get(operation_type) != null) {
                                key = statusMap.get(operation_type);
                            } else {
                                key = "报修信息";
                            }
                        }

                        // 报修信息 is always in mDatas, so it needs no id check.
                        if ("报修信息".equals(key)) {
                            res = true;
                        } else {
                            for (int i = 0; i < mDatas.size(); i++) {
                                if (key.equals(mDatas.get(i).getContent())) {

                                    // Sections with the key are tried in order; the first whose
                                    // stored sub-record id matches this step ends the search.
                                    if (matchPosition(key, mDatas.get(i).getJsonObject(), data, operation_id)) {
                                        res = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // The history screen is opened through the shared launcher, so a RESULT_OK
                        // from it reloads the detail.
                        if (res) {
                            listPositioning(data);
                        } else if (Util.isClickAllowed()) {
                            Intent intent = new Intent(act, detailHistoryProcessActivity.class);
                            intent.putExtra("operation_id", operation_id);
                            registerResult.launch(intent);
                        }
                    }
                }
            } else {
                // For a sub-order, every actionable step just scrolls to its section, with no id
                // matching and no history screen.
                if ((color.equals("blue") && done.equals("true")) || (color.equals("gray") && done.equals("true")) || color.equals("red")) {
                    listPositioning(data);
                }
            }
        });

        // Reports each scroll's direction to the host activity when that activity is the detail
        // activity, so the host can react to it.
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastDy = 0;  // 用来保存上一次滑动的方向

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastDy = dy;  // 保存当前滑动的方向
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Only the sign of the latest dy is used. Any state change, including settling to
                // idle, reports that direction again.
                if (lastDy > 0) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof maintenanceMattersDetailActivity) {  //大于0是上滑
                        ((maintenanceMattersDetailActivity) activity).slideFromFragment("上滑");
                    }
                } else if (lastDy < 0) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof maintenanceMattersDetailActivity) {
                        ((maintenanceMattersDetailActivity) activity).slideFromFragment("下滑");
                    }
                }
            }
        });
    }

    /**
     * Returns the id of parent[key], or an empty string when the parent is null or the child
     * object is absent.
     */
    private String getSubId(JSONObject parent, String key) {
        if (parent == null) return "";
        try {
            return Utils_Json.getStrVal(parent.getJSONObject(key), "id");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * jsonObject is the loaded detail stored in the section, and mJson_1 is the tapped flow step.
     * Each case compares that stage's sub-record id from the detail with the step's id.
     */
    private boolean matchPosition(String operationType, JSONObject jsonObject, JSONObject mJson_1, String operationId) {
        switch (operationType) {
            case "派单信息":
                // The dispatch case differs: it compares dispatch.id with the step's own
                // dispatch_id field rather than with operationId.
                String dispatch_id = getSubId(jsonObject, "dispatch");
                return dispatch_id.equals(Utils_Json.getStrVal(mJson_1, "dispatch_id"));

            case "接单信息":
                return getSubId(jsonObject, "accept").equals(operationId);
            case "上门信息":
                return getSubId(jsonObject, "visit").equals(operationId);
            case "维修信息":
                return getSubId(jsonObject, "finish").equals(operationId);
            case "验收信息":
                return getSubId(jsonObject, "check").equals(operationId);
            // A closing section matches if any of the three closing records carries the step's id.
            case "关闭信息":
                return getSubId(jsonObject, "cswjd").equals(operationId)
                        || getSubId(jsonObject, "cswsm").equals(operationId)
                        || getSubId(jsonObject, "close").equals(operationId);
            case "拒单信息":
                return getSubId(jsonObject, "refuse").equals(operationId);
            case "退回信息":
                return getSubId(jsonObject, "return").equals(operationId);
            default:
                return false;
        }
    }

    /**
     * Scrolls the section list so the section for a flow step sits at the top. It first asks the
     * host to treat this as an upward slide.
     */
    private void listPositioning(JSONObject data) {
        // 获取数据类型key
        String operationType = Utils_Json.getStrVal(data, "operation_type");
        FragmentActivity activity = getActivity();
        // The host is notified only when it is the detail activity; other hosts just get the
        // scroll.
        if (activity instanceof maintenanceMattersDetailActivity) {
            ((maintenanceMattersDetailActivity) activity).slideFromFragment("上滑");
        }

        // 查找key对应的列表位置
        for (int i = 0; i < mDatas.size(); i++) {
            // The key is the same on every pass. 关闭 and 退回 map through the current status, other
            // steps through their own name, with 报修信息 as the default.
            String key = "报修信息";
            if (operationType.equals("关闭") || operationType.equals("退回")) {
                if (statusMap.get(status) != null) {
                    key = statusMap.get(status);
                }
            } else {
                if (statusMap.get(operationType) != null) {
                    key = statusMap.get(operationType);
                }
            }

            if (key.equals(mDatas.get(i).getContent())) {
                LinearLayoutManager lm = ((LinearLayoutManager) mRecycler.getLayoutManager());
                // Offset 0 puts the first matching section's top at the top of the list.
                lm.scrollToPositionWithOffset(i, 0);
                break;
            }
        }
    }

    //底部按钮
    private void buttonClick(String name) {
        // Every action is gated by Util.isClickAllowed; a tap it rejects does nothing.
        if (Util.isClickAllowed()) {
            if (name.equals("派单") || name.equals("自动派单")) {
                Intent intent = new Intent(act, dispatchOrderActivity.class);
                intent.putExtra("sourceType", name);
                intent.putExtra("code", code);
                intent.putExtra("type", type);
                registerResult.launch(intent);
            } else if (name.equals("关闭") || name.equals("拒绝") || name.equals("退回")) {
                // These three actions do not use the result launcher: the dialog's callback
                // reloads the detail.
                maintenanceShutDownDialog dialog = new maintenanceShutDownDialog(act, name, code);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCallback(this::postGetDetail);
                dialog.show();
                Util.setDialogWindow(act, dialog, 0.8);
            } else if (name.equals("上门")) {    //需要打卡
                // Visits and repairs first need location permission and a range check;
                // postIsInRange opens the screen only after that.
                checkLocationPermission(name);
            } else if (name.equals("签到记录")) {
                Intent intent = new Intent(act, checkInRecordsActivity.class);

                // A main order is identified by its code. A sub-order uses dispatch_id, and for
                // sign-in records also its kind from type, where 0 means repair.
                if (is_main.equals("true")) {   //是主单
                    intent.putExtra("type", "主单");
                    intent.putExtra("code", code);
                } else {                        //是子单
                    intent.putExtra("type", "子单");
                    if (type.equals("0")) {        //维修
                        intent.putExtra("obj_type", "维修");
                    } else {                        //应急
                        intent.putExtra("obj_type", "应急");
                    }
                    intent.putExtra("dispatch_id", dispatch_id);
                }

                registerResult.launch(intent);
            } else if (name.equals("维修记录")) {
                Intent intent = new Intent(act, maintenanceRecordsActivity.class);

                if (is_main.equals("true")) {   //是主单
                    intent.putExtra("type", "主单");
                    intent.putExtra("code", code);
                } else {                        //是子单
                    intent.putExtra("type", "子单");
                    intent.putExtra("dispatch_id", dispatch_id);
                }

                registerResult.launch(intent);
            } else if (name.equals("验收")) {
                // The acceptance screen gets finish_user_name as it was built during the last
                // parse.
                Intent intent = new Intent(act, maintenanceAcceptanceActivity.class);
                intent.putExtra("code", code);
                if (type.equals("0")) {        //维修
                    intent.putExtra("obj_type", "维修");
                } else {                        //应急
                    intent.putExtra("obj_type", "应急");
                }

                intent.putExtra("finish_user_name", finish_user_name);
                registerResult.launch(intent);
            } else if (name.equals("签到管理")) {
                Intent intent = new Intent(act, checkInManagementActivity.class);
                intent.putExtra("global_project_id", global_project_id);
                intent.putExtra("code", code);
                intent.putExtra("dispatch_id", dispatch_id);
                if (type.equals("0")) {        //维修
                    intent.putExtra("obj_type", "维修");
                } else {                        //应急
                    intent.putExtra("obj_type", "应急");
                }
                registerResult.launch(intent);
            } else if (name.equals("维修人员管理")) {
                Intent intent = new Intent(act, maintenancePersonManagementActivity.class);
                intent.putExtra("dispatch_id", dispatch_id);
                registerResult.launch(intent);
            } else if (name.equals("维修")) {     //需要打卡
                checkLocationPermission(name);
            } else if (name.equals("接单")) {    //不需要打卡
                // Accepting calls the server directly with no screen of its own.
                postAcceptOrder();
            }
        }
    }

    //检查打卡权限
    private void checkLocationPermission(String name) {
        // Nothing happens once the host activity is destroyed.
        if (!Util.isDestroy(act)) {
            // The loading dialog shows once the permission is held and is closed by the range
            // request's callbacks. A null location sends no request and closes it at once.
            PermissionsUtil permissionsUtil = new PermissionsUtil(act);
            permissionsUtil.setOnPermissionsCallback(new PermissionsUtil.onPermissionsCallback() {
                @Override
                public void onSuccess() {
                    // The dialog opens only after permission is granted. The range request's
                    // callbacks close it, and a null fix closes it at once without sending
                    // anything.
                    Util.showdialog(act, "");
                    LocationUtils locationUtils = new LocationUtils(act);
                    locationUtils.setOnFileCallback(location -> {
                        if (location != null) {
                            // The fix is converted with CoordinateConverter, and the two converted
                            // values are comma-joined for the range check.
                            double[] latLng = CoordinateConverter.wgs84ToBd09(location.getLatitude(), location.getLongitude());
                            String lat_lng = latLng[1] + "," + latLng[0];
                            postIsInRange(lat_lng, name);
                        } else {
                            Util.dialog_dismiss();
                        }
                    });
                    locationUtils.beginLocation();
                }
            });

            // The explanation banner is shown before the system permission request.
            TopWindowUtils.show(act, "定位权限使用说明:", "用于项目签到");
            permissionsUtil.requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    //校验当前位置是否在打卡范围内
    private void postIsInRange(String lat_lng, String name) {
        // Asks the server whether the given position lies within the clock-in range of
        // global_project_id. Only a 200 reply opens the repair or visit screen named by name.
        ApiService api = ApiManager.getInstance().create(ApiService.class);
        api.postV3Tj_Clock_IsInRange("V3Tj.Clock.IsInRange", global_project_id, lat_lng, "1").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(json);
                String msg = Utils_Json.getCode_msg(json);
                Util.dialog_dismiss();
                if (code.equals("200")) {
                    //维修
                    if (name.equals("维修")) {
                        Intent intent = new Intent(act, completeRepairActivity.class);
                        // The outer class is named because the local code holds the response
                        // status.
                        intent.putExtra("code", Page1Fragment.this.code);
                        registerResult.launch(intent);
                    } else if (name.equals("上门")) {
                        Intent intent = new Intent(act, doorToDoorActivity.class);
                        intent.putExtra("title", "上门");
                        intent.putExtra("code", Page1Fragment.this.code);
                        registerResult.launch(intent);
                    }
                } else if (code.equals("10101")) {//登录过期跳转登录
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    act.startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, msg);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }

    //接单
    private void postAcceptOrder() {
        // Accepts the order by code. On success it shows a notice with the visit deadline and
        // reloads only after the user acknowledges it.
        Util.showdialog(act, "");

        ApiService api = ApiManager.getInstance().create(ApiService.class);

        api.postV3Tj_MaintenanceEmergency_AcceptOrder("V3Tj.MaintenanceEmergency.AcceptOrder", code).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(json);
                String msg = Utils_Json.getCode_msg(json);
                Util.dialog_dismiss();
                if (code.equals("200")) {
                    // Uses expected_visit_time from the last parse with the seconds removed by
                    // DateUtils.
                    HintDialogBase.showDialogOnClick(act, "您已成功接单，请按时上门维修（上门时间："
                            + DateUtils.DeleteSeconds(expected_visit_time) + "）", "知道了");
                    HintDialogBase.setOnClickListener(msg1 -> {
                        if (msg1.equals("知道了")) {
                            // The detail reloads only when the notice's 知道了 button is tapped.
                            postGetDetail();
                        }
                    });

                } else if (code.equals("10101")) {//登录过期跳转登录
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, msg);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }

    /**
     * Pull-to-refresh reloads with the current sub-order id; postGetDetail's callbacks stop the
     * animation.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        postGetDetail();
    }

    //关闭刷新动画
    private void finishRefresh() {
        // Only an active refresh is finished, because the same callbacks also end loads that were
        // not started by pulling.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }

    /**
     * Measured once in initView and passed to the navigation adapter.
     */
    private int subItemWidth;

    /**
     * Sorts infos in place by button_order, then fills smallInfos for the bar and largeInfos for
     * the 更多 chooser. Both output lists are cleared first.
     */
    public void sortAndSplitButtons(@NonNull ArrayList<String> infos, @NonNull ArrayList<String> smallInfos, @NonNull ArrayList<String> largeInfos) {
        Map<String, Integer> orderMap = new HashMap<>();
        for (int i = 0; i < button_order.length; i++) {
            orderMap.put(button_order[i], i);
        }

        Collections.sort(infos, (a, b) -> {
            // Below API 24, every index is 0. Collections.sort is stable, so the list then keeps
            // the server's order.
            int indexA = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? orderMap.getOrDefault(a, Integer.MAX_VALUE) : 0;
            int indexB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? orderMap.getOrDefault(b, Integer.MAX_VALUE) : 0;
            // Indices are 0 to 12 or Integer.MAX_VALUE, so the subtraction cannot overflow.
            return indexA - indexB;
        });

        smallInfos.clear();
        largeInfos.clear();

        // With more than two buttons, the bar shows the first plus 更多, and the chooser gets the
        // rest plus 取消. For example, 关闭, 接单, 验收 sorts to 接单, 验收, 关闭, giving bar 接单 and 更多 and
        // chooser 验收, 关闭, 取消.
        if (infos.size() > 2) {
            smallInfos.add(infos.get(0));
            smallInfos.add("更多");
            for (int i = 1; i < infos.size(); i++) {
                largeInfos.add(infos.get(i));
            }
            largeInfos.add("取消");
        } else {
            smallInfos.addAll(infos);
        }

        // Reversed because the bar's layout manager is reversed, so the bar shows them in sorted
        // order from the start side.
        Collections.reverse(smallInfos);
    }

    /**
     * Shows a deadline tip only for orders waiting to be accepted or visited, and only when the
     * countdown text is non-empty. Every other status leaves the tip hidden.
     */
    private void setTipInformation() {
        // Hidden first so that a status change since the last call removes a stale tip.
        mTipsLinear.setVisibility(View.GONE);
        if (status.equals("待接单")) {
            String content = MaintenanceItemListAdapter.getCountdownText(accept_countdown_time);
            if (!content.isEmpty()) {
                mTipsLinear.setVisibility(View.VISIBLE);
                mTipsTv.setText("距离接单截止时间（" + DateUtils.DeleteSeconds(expected_accept_time) + "）"
                        + content);
                mTipsTv.setTextColor(act.getResources().getColor(R.color.cFFA200));
                mTipsImage.setImageResource(R.drawable.adapter_navigation_item_clgk_recycler_y);
                mTipsLinear.setBackgroundColor(Color.parseColor("#FFF6E6"));
            }
        } else if (status.equals("待上门")) {
            String content = MaintenanceItemListAdapter.getVisitCountdownTime(visit_countdown_time);
            if (!content.isEmpty()) {
                mTipsLinear.setVisibility(View.VISIBLE);
                // A visit countdown whose text contains 已超时 switches the tip to the red style;
                // otherwise it uses the same amber style as the accept tip.
                if (content.contains("已超时")) {
                    mTipsTv.setText("距离上门时间（" + DateUtils.DeleteSeconds(expected_visit_time) + "）" +
                            content);
                    mTipsTv.setTextColor(act.getResources().getColor(R.color.cFF5050));
                    mTipsImage.setImageResource(R.drawable.adapter_navigation_item_clgk_recycler_r);
                    mTipsLinear.setBackgroundColor(Color.parseColor("#FFF2F2"));
                } else {
                    mTipsTv.setText("距离上门时间（" + DateUtils.DeleteSeconds(expected_visit_time) + "）"
                            + content);
                    mTipsTv.setTextColor(act.getResources().getColor(R.color.cFFA200));
                    mTipsImage.setImageResource(R.drawable.adapter_navigation_item_clgk_recycler_y);
                    mTipsLinear.setBackgroundColor(Color.parseColor("#FFF6E6"));
                }
            }
        }
    }

    /**
     * Bound to the main looper so the countdown runs on the UI thread alongside the view updates.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable timerRunnable;
    /**
     * Counts one-second ticks since the last tip refresh. stopTimer resets it, so the first
     * refresh after a restart comes 60 ticks later.
     */
    private int tickCount = 0; // 用来记录当前步数（每次+1就是1秒）

    /**
     * Starts a one-second loop that counts both countdowns down. When both are 0, the runnable
     * returns without reposting. timerRunnable stays set, so this method does nothing until
     * stopTimer clears it.
     */
    private void startTimer() {
        if (timerRunnable != null) return; // 避免重复启动

        timerRunnable = new Runnable() {
            @Override
            public void run() {
                boolean firstHit = false;
                boolean shouldUpdateUI = false;

                // Each running countdown loses one second per tick. Reaching exactly 0 on this
                // tick marks the moment to reload.
                if (accept_countdown_time != 0) {
                    accept_countdown_time--;
                    shouldUpdateUI = true;
                    if (accept_countdown_time == 0) {
                        firstHit = true;
                    }
                }

                if (visit_countdown_time != 0) {
                    visit_countdown_time--;
                    shouldUpdateUI = true;
                    if (visit_countdown_time == 0) {
                        firstHit = true;
                    }
                }

                // On a zero crossing the tick does not repost. postGetDetail leads to parsingJson,
                // which calls restartTimer with the new countdowns.
                if (firstHit) {
                    // 倒计时刚好走到 0，刷新数据
                    postGetDetail();
                } else if (shouldUpdateUI) {
                    tickCount++;

                    // 每 60 秒刷新一次 UI
                    if (tickCount >= 60) {
                        // Every 60 running ticks the tip is rebuilt. For example, an accept
                        // countdown of 3600 refreshes at 3540, 3480 and so on.
                        tickCount = 0;

                        if (mAdapter != null) {
                            setTipInformation();
                            LogUtil.e("Timer", "60 秒整刷新 UI");
                        }
                    }

                    // 下一秒继续走
                    handler.postDelayed(this, 1000);
                }
            }
        };

        // The first tick comes one second after starting.
        handler.postDelayed(timerRunnable, 1000);
    }

    /**
     * Removes any pending tick and clears the runnable, which allows startTimer to build a new
     * one.
     */
    private void stopTimer() {
        if (timerRunnable != null) {
            handler.removeCallbacks(timerRunnable);
            timerRunnable = null;
            tickCount = 0; // 每次暂停都重置计数
        }
    }

    /**
     * Called after each parse so a loop left over from the previous detail does not keep counting
     * old values.
     */
    private void restartTimer() {
        stopTimer();
        startTimer();
    }

    /**
     * The countdowns hold their values while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopTimer();
    }

    /**
     * Resuming starts the loop with the stored countdowns, unless a loop is already set.
     */
    @Override
    public void onResume() {
        super.onResume();
        startTimer();
    }

    /**
     * Stops the loop so no tick runs against views that have been destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopTimer();
    }
}
