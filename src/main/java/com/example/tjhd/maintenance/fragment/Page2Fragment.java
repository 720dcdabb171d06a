/*
 * Shows the settlement-payment details of one maintenance dispatch and routes the user to the
 * follow-up screens. On view creation the views and adapters are built, the intent extras are
 * read, and postGetDetail fetches the detail. A successful response goes to parsingJson, which
 * either builds the detail cards, the step bar (via handleNavigation) and the bottom buttons (via
 * initButton), or, when the response has no "data" object, shows the apply panel and asks
 * postCheckIsCanApply whether applying is allowed. Button clicks go through buttonClick, which
 * opens other screens with registerResult. Any RESULT_OK return fetches the detail again, so the
 * page always redraws from the server.
 */
package com.example.tjhd.maintenance.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseFragment;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.maintenance.adapter.maintenanceMattersDetailNavigationListAdapter;
import com.example.tjhd.maintenance.data.Page1NavigationData;
import com.example.tjhd.maintenance.data.Page1NavigationListData;
import com.example.tjhd.maintenance.data.maintenanceDetailsData;
import com.example.tjhd.maintenance.maintenanceMattersDetailActivity;
import com.example.tjhd.maintenance.settle_money.adapter.settleMoneyDetailsAdapter;
import com.example.tjhd.maintenance.settle_money.requestSettleMoneyActivity;
import com.example.tjhd.maintenance.settle_money.settleMoneyApprovalActivity;
import com.example.tjhd.maintenance.settle_money.settleMoneyConfirmActivity;
import com.example.tjhd.maintenance.settle_money.settleMoneyDetailsHistoryActivity;
import com.example.tjhd.project_details.change_negotiation.adapter.DetailsButtonAdapter;
import com.example.tjhd.project_details.change_negotiation.dialog.ExportExcelLoadingDialog;
import com.example.tjhd.project_details.change_negotiation.dialog.OperateSingleChoiceDialog;
import com.example.utils.PermissionsUtil;
import com.example.utils.TopWindowUtils;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 结算款详情 页面
 */
public class Page2Fragment extends BaseFragment implements BaseInterface, OnRefreshListener {

    /**
     * Root view inflated in onCreateView; initView looks up every child view through it.
     */
    private View v;
    private Activity act;

    /**
     * Every screen this fragment starts for a result goes through this launcher, so returning with
     * RESULT_OK always triggers a fresh detail fetch.
     */
    private ActivityResultLauncher<Intent> registerResult;

    private SmartRefreshLayout mSmartRefresh;
    private RecyclerView mTopRecycler;

    private maintenanceMattersDetailNavigationListAdapter mTopAdapter;
    /**
     * Pixel width of two bold 12sp characters, measured in initView and handed to the step-bar
     * adapter as its item sizing unit.
     */
    private int subItemWidth;

    private RecyclerView mRecycler;
    private settleMoneyDetailsAdapter mAdapter;

    private RecyclerView mRecyclerButton;
    private DetailsButtonAdapter mAdapterButton;

    private ImageView mImageFold;
    private LinearLayout mLinearFold;

    private Button mButtonSettlement;
    private LinearLayout mButtonSettlementLinear;
    private LinearLayout mLinearDetail;

    /**
     * Detail cards, rebuilt on each successful fetch; listPositioning scrolls by matching these
     * cards' titles against statusMap values.
     */
    private ArrayList<maintenanceDetailsData> mDatas = new ArrayList<>();

    /**
     * Taken from the intent and sent as the detail request's parameter.
     */
    private String code="";//code
    /**
     * Sent to the can-apply check and to the apply-form screen, unlike code, which is only used
     * for the detail request.
     */
    private String intent_dispatch_id="";//  intent的id
    /**
     * "收起" means the step bar shows the single short-flow row (arrow at 180°); "展开" means it shows
     * the full-flow rows.
     */
    private String expand_type = "收起";//  展开/收起  .
    /**
     * Only the string "true" shows the fold toggle and builds the full-flow rows.
     */
    private String should_expand="";//是否展开/收起执行

    /**
     * Settlement code from the response's "code" field, passed to the approval, confirmation and
     * Excel export flows.
     */
    private String code_wxjs = "";//code
    /**
     * Maps a step's operation_type to the title of the card that holds its information; filled in
     * initData.
     */
    private Map<String,String> statusMap=new HashMap<>();
    /**
     * File name for the Excel export, built in parsingJson from the type, project name, code tail
     * and content.
     */
    private String excelName="";
    /**
     * Last received "data" object, or null when the response had none; the edit-style screens
     * receive it as a JSON string, or "" when it is null.
     */
    private JSONObject dataObj=null;

    /**
     * Step-bar width minus 20dp, measured after layout in handleNavigation and reused when the
     * fold toggle swaps rows.
     */
    private int top_recycler_width=0;
    /**
     * When the intent's "message" extra is true, the bottom button row stays hidden.
     */
    private boolean message;
    /**
     * Holds one entry wrapping the whole short flow; mNavigationData2 holds the full flow split
     * into rows.
     */
    ArrayList<Page1NavigationData> mNavigationData1 = new ArrayList<>();//顶部导航数据
    ArrayList<Page1NavigationData> mNavigationData2 = new ArrayList<>();//顶部导航数据
    /**
     * Labels shown in the "更多" dialog, refilled by sortAndSplitButtons on every fetch.
     */
    private ArrayList<String> moreButtonList=new ArrayList<>();
    /**
     * Array index is the sort priority; a label not listed sorts after all listed ones.
     */
    private final String[] button_order = {"再次申请","审批", "价格核实", "结算确认", "编辑", "导出Excel"};//fragment2  按钮原始顺序
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the host activity's inflater instead of the one passed in.
        v = getActivity().getLayoutInflater().inflate(R.layout.fragment_page2, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Cached first because the init methods below use act to build views and adapters.
        act = getActivity();

        // initView must run first, because the fetch started by initData updates these views in
        // its callbacks, and initViewOper attaches listeners to the adapters that initView
        // creates.
        initView();
        initData();
        initViewOper();
        initResult();
    }

    private void initResult() {
        //Intent，注册处理某一种结果返回的方法。
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Any other result code, such as a cancelled screen, leaves the page as it is.
            if (result.getResultCode() == Activity.RESULT_OK) {
                postGetDetail();
            }
        });
    }

    @Override
    public void initView() {
        mTopRecycler = v.findViewById(R.id.fragment_page2_recycler_navigation);
        mSmartRefresh = v.findViewById(R.id.fragment_page2_smartRefresh);
        mSmartRefresh.setOnRefreshListener(this);
        mRecycler = v.findViewById(R.id.fragment_page2_recycler);
        mRecyclerButton = v.findViewById(R.id.fragment_page2_button);
        mImageFold = v.findViewById(R.id.fragment_page2_fold);
        mLinearFold = v.findViewById(R.id.fragment_page2_fold_linear);
        mButtonSettlement = v.findViewById(R.id.fragment_page2_settlement_button);
        mButtonSettlementLinear = v.findViewById(R.id.fragment_page2_settlement_button_linear);
        mLinearDetail = v.findViewById(R.id.fragment_page2_linear_detail);

        LinearLayoutManager manager = new LinearLayoutManager(act);
        mTopRecycler.setLayoutManager(manager);
        // Returning true consumes touches that reach the step-bar RecyclerView itself, so dragging
        // does not scroll it.
        mTopRecycler.setOnTouchListener((v, event) -> true);

        TextView view = new TextView(act);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);//设置textView字体大小，单位sp
        view.setTypeface(Typeface.DEFAULT_BOLD);
        // The measured text is only a sample for its width; the adapter receives the number, not
        // the text.
        subItemWidth = (int) view.getPaint().measureText("文字");
        mTopAdapter = new maintenanceMattersDetailNavigationListAdapter(act, subItemWidth, "结算");

        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new settleMoneyDetailsAdapter(act);
        // Starts with an empty list and height 0 until parsingJson supplies real cards.
        mAdapter.upDataList(null,0);
        mRecycler.setAdapter(mAdapter);

        // With reverseLayout on a horizontal list, index 0 sits at the right edge.
        // sortAndSplitButtons reverses its list, so [审批, 更多] is stored as [更多, 审批]. On screen it
        // reads 审批 then 更多 from left to right, right-aligned.
        mRecyclerButton.setLayoutManager(new LinearLayoutManager(act, LinearLayoutManager.HORIZONTAL, true));
        mAdapterButton = new DetailsButtonAdapter();
        mAdapterButton.upDataList(null);
        mRecyclerButton.setAdapter(mAdapterButton);
    }

    @Override
    public void initData() {
        // Keys are the operation_type values of step nodes; values must equal the card titles
        // added in parsingJson.
        statusMap.put("申请","申请信息");
        statusMap.put("核项","审批信息");
        statusMap.put("核价","核实信息");
        statusMap.put("确认","确认信息");
        //拿到传过来的参数
        Intent intent = getActivity().getIntent();
        code = intent.getStringExtra("code");
        intent_dispatch_id = intent.getStringExtra("dispatch_id");
        message = intent.getBooleanExtra("message",false);
        //获取详情
        postGetDetail();
    }

    //获取详情接口
    private void postGetDetail() {
        // Loading dialog shown here; both onResponse and onFailure dismiss it.
        Util.showdialog(getActivity(), "加载中...");
        ApiService server = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = server.postV3Tj_MaintenanceSettle_Detail("V3Tj.MaintenanceSettle.Detail", code);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                String jsondata = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(jsondata);
                Util.dialog_dismiss();
                // Both callbacks end any pull-to-refresh, since this fetch also serves onRefresh.
                finishRefresh();
                // 200 parses the body, 10101 clears stored preferences, closes all collected
                // activities and opens the login screen, and any other code shows the server
                // message as a toast.
                if (code_result.equals("200")) {
                    parsingJson(jsondata);
                } else if (code_result.equals("10101")) {
                    Utils_Sp.DeleteAll(getActivity());
                    ActivityCollectorTJ.finishAll(getActivity());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    Util.showToast(getActivity(), Utils_Json.getCode_msg(jsondata));
                }
            }

            @Override
            public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                Util.dialog_dismiss();
                finishRefresh();
            }
        });
    }
    private void parsingJson(String json) {
        // Reset first, so a response without "data" leaves dataObj null for the edit-style
        // screens.
        dataObj = null;
        JSONObject datajson = null;
        try {
            datajson = new JSONObject(json);
        } catch (JSONException e) {
            //
        }
        // Stays true only when "data" is a JSON object; otherwise the settlement is treated as not
        // yet applied for.
        boolean datab = true;
        try {
            dataObj = datajson.getJSONObject("data");
        } catch (JSONException e) {
            datab = false;
        }
        if (datab) {//请求成功
            //隐藏申请结算按钮，结算详情页面可见
            mButtonSettlementLinear.setVisibility(View.GONE);
            mLinearDetail.setVisibility(View.VISIBLE);
            // Each successful load returns the step bar to the collapsed short-flow state,
            // matching the row list handleNavigation shows by default.
            expand_type = "收起";
            mImageFold.setRotation(180);
            //清空
            mDatas.clear();
            //获取数据
            should_expand =Utils_Json.getStrVal(dataObj,"should_expand");//  展开/收起  .
            code_wxjs = Utils_Json.getStrVal(dataObj,"code");
            String type = Utils_Json.getStrVal(dataObj,"type");
            String project_name = Utils_Json.getStrVal(dataObj,"project_name");
            String maintenance_code = Utils_Json.getStrVal(dataObj,"maintenance_code");
            String maintenance_content = Utils_Json.getStrVal(dataObj,"maintenance_content");
            // "WXJS" selects the repair-settlement title; any other type gets the
            // emergency-settlement title. For a maintenance_code of "ABCD12345678901", only
            // "12345678901" goes into the name.
            if (type.equals("WXJS")){
                excelName="【维修结算确认书】"+project_name+"维修事项单"+getLast11(maintenance_code)+"（"+maintenance_content+"维修）.xlsx";
            }else {
                excelName="【应急结算确认书】"+project_name+"应急事项单"+getLast11(maintenance_code)+"（"+maintenance_content+"维修）.xlsx";
            }
            //处理顶部导航数据
            handleNavigation(dataObj);
            //处理底部按钮数据
            initButton(dataObj);

            //单据信息
            mDatas.add(new maintenanceDetailsData(1,"单据信息",dataObj));

            //申请信息
            mDatas.add(new maintenanceDetailsData(2,"申请信息",dataObj));

            //是否有审批信息
            JSONObject approval_Obj=null;
            // Each optional card is added only when its timestamp is neither empty nor the string
            // "null". The approval and confirmation cards get their own sub-objects, while the
            // verification card gets the whole data object. The confirmation card is tested on
            // confirm_at rather than updated_at.
            try {
                approval_Obj = dataObj.getJSONObject("approval_info");
            } catch (JSONException e) {
                //
            }
            String updated_at1 = Utils_Json.getStrVal(approval_Obj, "updated_at");
            if (!updated_at1.isEmpty()&&!updated_at1.equals("null")) {
                mDatas.add(new maintenanceDetailsData(1,"审批信息",approval_Obj));
            }
            //是否有核实信息
            JSONObject verify_Obj=null;
            try {
                verify_Obj = dataObj.getJSONObject("verify_info");
            } catch (JSONException e) {
                //
            }
            String updated_at2 = Utils_Json.getStrVal(verify_Obj, "updated_at");
            if (!updated_at2.isEmpty()&&!updated_at2.equals("null")) {
                mDatas.add(new maintenanceDetailsData(2,"核实信息",dataObj));
            }
            //是否有确认信息
            JSONObject confirm_Obj=null;
            try {
                confirm_Obj = dataObj.getJSONObject("confirm_info");
            } catch (JSONException e) {
                //
            }
            String updated_at3 = Utils_Json.getStrVal(confirm_Obj, "confirm_at");
            if (!updated_at3.isEmpty()&&!updated_at3.equals("null")) {
                mDatas.add(new maintenanceDetailsData(1,"确认信息",confirm_Obj));
            }

            //延迟到布局测量后再刷新列表
            mRecycler.postDelayed(() -> {
                //recyleview的高度+导航高度-20dp处理底部无效高度
                int i = mRecycler.getMeasuredHeight() + mTopRecycler.getMeasuredHeight() - Util.dip2px(act, 20);
                //刷新详情列表的数据
                mAdapter.upDataList(mDatas,i);
            }, 50);

        } else {//请求失败，未获取详情，显示申请结算按钮
            // No detail yet: the apply panel replaces the detail view, and the apply button's own
            // visibility depends on the server check below.
            mButtonSettlementLinear.setVisibility(View.VISIBLE);
            mLinearDetail.setVisibility(View.GONE);

            postCheckIsCanApply();
        }
    }

    /**
     * Returns the last 11 characters, or the input unchanged when it is null or shorter than 11
     * characters.
     */
    public static String getLast11(String str) {
        if (str != null && str.length() >= 11) {
            return str.substring(str.length()-11);
        }
        return str;
    }
    /**
     * 顶部导航
     */
    private void handleNavigation(JSONObject dataObj){
        mNavigationData1.clear();
        mNavigationData2.clear();
        //顶部步骤条-short_flow
        JSONArray shortFlowArray = Utils_Json.getJSONArrayVal(dataObj,"short_flow");
        ArrayList<Page1NavigationListData> mShortFlowDatas = new ArrayList<>();
        // Interleaves nodes (type 1) with links (type 2), where each link carries the following
        // node's JSON. n nodes give 2n−1 items, so 3 nodes give node, link, node, link, node.
        for (int i = 0; i < shortFlowArray.length(); i++) {
            JSONObject mJsonObject = null;
            try {
                mJsonObject = shortFlowArray.getJSONObject(i);
            } catch (JSONException e) {
                //
            }
            mShortFlowDatas.add(new Page1NavigationListData(1, mJsonObject, "short_flow"));
            if (i != shortFlowArray.length() - 1 && i + 1 < shortFlowArray.length()) {
                JSONObject mJsonObject1 = null;
                try {
                    mJsonObject1 = shortFlowArray.getJSONObject(i + 1);
                } catch (JSONException e) {
                    //
                }
                mShortFlowDatas.add(new Page1NavigationListData(2, mJsonObject1, "short_flow"));
            }
        }
        // The whole short flow becomes a single row, whatever its length.
        mNavigationData1.add(new Page1NavigationData(1, mShortFlowDatas));
        //是否显示展开收起按钮
        if (should_expand.equals("true")){
            mLinearFold.setVisibility(View.VISIBLE);
            //展开收起数据 完整
            JSONArray fullFlowArray = Utils_Json.getJSONArrayVal(dataObj,"full_flow");
            ArrayList<Page1NavigationListData> mFullFlowDatas = new ArrayList<>();
            // sixOneRow counts the nodes in the current row. isAdd records that a row has already
            // been closed, so each later row is preceded by a type-2 connector carrying that row's
            // first node.
            int sixOneRow = 0;
            boolean isAdd = false;
            for (int i = 0; i < fullFlowArray.length(); i++) {
                JSONObject mJsonObject = null;
                try {
                    mJsonObject = fullFlowArray.getJSONObject(i);
                } catch (JSONException e) {
                    //
                }
                sixOneRow++;
                mFullFlowDatas.add(new Page1NavigationListData(1, mJsonObject, "full_flow"));
                if (i != fullFlowArray.length() - 1) {
                    // No link is added after the sixth node of a row, so a full row is 6 nodes
                    // plus 5 links, 11 items. For 12 nodes the result is row one (11 items), a
                    // connector holding node 7, then row two (11 items).
                    if (i + 1 < fullFlowArray.length() && sixOneRow != 6) {
                        JSONObject mJsonObject1 = null;
                        try {
                            mJsonObject1 = fullFlowArray.getJSONObject(i + 1);
                        } catch (JSONException e) {
                            //
                        }
                        mFullFlowDatas.add(new Page1NavigationListData(2, mJsonObject1, "full_flow"));
                    }
                }
                if (sixOneRow == 6) {
                    if (isAdd) {
                        mNavigationData2.add(new Page1NavigationData(2, mFullFlowDatas.get(0).getJsonObject()));
                    }
                    mNavigationData2.add(new Page1NavigationData(1, mFullFlowDatas));
                    mFullFlowDatas = new ArrayList<>();
                    isAdd = true;
                    sixOneRow = 0;
                }
            }
            // Pads the last partial row with empty link/node pairs up to six nodes. With 8 nodes,
            // row two is node 7, link, node 8, then 4 pairs, again 11 items. Like the full rows,
            // this row gets a leading type-2 entry only when it is not the only row.
            if (sixOneRow > 0 && sixOneRow < 6) {
                for (int i = 0; i < 6 - sixOneRow; i++) {
                    //添加空数据
                    mFullFlowDatas.add(new Page1NavigationListData(2, null, ""));
                    mFullFlowDatas.add(new Page1NavigationListData(1, null, ""));
                }
                if (isAdd) {
                    mNavigationData2.add(new Page1NavigationData(2, mFullFlowDatas.get(0).getJsonObject()));
                }
                mNavigationData2.add(new Page1NavigationData(1, mFullFlowDatas));
            }
        }else {
            mLinearFold.setVisibility(View.GONE);
        }
        //展开收起按钮
        mTopRecycler.post(() -> {
            top_recycler_width = mTopRecycler.getWidth() - Util.dip2px(act, 20);
            mTopAdapter.upDataList(mNavigationData1,top_recycler_width, should_expand, expand_type);
            mTopRecycler.setAdapter(mTopAdapter);
        });
    }
    /**
     * 初始化底部按钮
     */
    private void initButton(JSONObject dataObj) {
        // Cleared first because the same list is reused across fetches and the "更多" dialog reads
        // it.
        moreButtonList.clear();
        //button 全量按钮
        ArrayList<String> mButtons = new ArrayList<>();
        // Server button codes are mapped to display labels; unrecognized codes are dropped.
        try {//审批，再次申请，价格核实，结算确认，编辑，导出Excel
            JSONArray buttonArray = Utils_Json.getJSONArrayVal(dataObj, "button");
            for (int i = 0; i < buttonArray.length(); i++) {
                String button = buttonArray.getString(i);
                if (button.equals("approval")) {
                    mButtons.add("审批");
                } else if (button.equals("reapply")) {
                    mButtons.add("再次申请");
                } else if (button.equals("price_verify")) {
                    mButtons.add("价格核实");
                } else if (button.equals("edit")) {
                    mButtons.add("编辑");
                } else if (button.equals("excel")) {
                    mButtons.add("导出Excel");
                } else if (button.equals("confirm")) {
                    mButtons.add("结算确认");
                }
            }
        } catch (JSONException e) {
            //
        }

        ArrayList<String> displayedItems = new ArrayList<>(); // 展示的item
        // moreButtonList is filled through the parameter, so the dialog's contents are ready
        // before any click.
        sortAndSplitButtons(mButtons, displayedItems, moreButtonList);

        // With the message flag set, the row stays hidden even though moreButtonList has still
        // been filled.
        if (mButtons.isEmpty() || message) {//按钮数据为空隐藏
            mRecyclerButton.setVisibility(View.GONE);
        } else {
            mRecyclerButton.setVisibility(View.VISIBLE);
            mAdapterButton.upDataList(displayedItems);
        }
    }

    @Override
    public void initViewOper() {
        //展开收起按钮
        mLinearFold.setOnClickListener(v -> {
            // The arrow's rotation serves as the fold state: 180 means collapsed, so a click
            // switches to the full-flow rows and 0. The adapter is set again so the RecyclerView
            // rebinds with the new rows and width.
            if (mImageFold.getRotation() == 180) {
                expand_type = "展开";
                mImageFold.setRotation(0);
                mTopAdapter.upDataList(mNavigationData2, top_recycler_width, should_expand, expand_type);
                mTopRecycler.setAdapter(mTopAdapter);
            } else {
                expand_type = "收起";
                mImageFold.setRotation(180);
                mTopAdapter.upDataList(mNavigationData1, top_recycler_width, should_expand, expand_type);
                mTopRecycler.setAdapter(mTopAdapter);
            }
        });
        //底部按钮/点击事件
        mAdapterButton.setOnItemClickListener((position, data) -> {
            // "更多" opens a dialog over moreButtonList, which ends with "取消". The chosen label goes
            // through buttonClick, where "取消" matches no branch and does nothing.
            if (data.equals("更多")) {
                // 创建对话框并显示余下的数据
                OperateSingleChoiceDialog singleChoiceDialog = new OperateSingleChoiceDialog(act, "维修事项详情", moreButtonList);
                singleChoiceDialog.setCancelable(true);
                singleChoiceDialog.setCanceledOnTouchOutside(true);
                singleChoiceDialog.show();
                singleChoiceDialog.setOnDismissClickListener(str -> {
                    buttonClick(str);
                });
                // The -1 argument is passed as given; the call positions the dialog at the bottom
                // of the window.
                Util.setDialogWindowBottom(act,singleChoiceDialog,-1);
            } else {
                //页面常规点击事件
                buttonClick(data);
            }
        });

        //步骤条导航点击事件
        mTopAdapter.setOnItemClickListener((jsonObject, val) -> {
            // Because && binds tighter than ||, the second case is (gray and done) or red. Blue
            // finished steps scroll the list, while the other case opens a history screen, and
            // only for "申请" and "核项" steps.
            String done = Utils_Json.getStrVal(jsonObject, "done");
            String color = Utils_Json.getStrVal(jsonObject, "color");
            if (color.equals("blue") && done.equals("true")) { //定位到列表对应项
                listPositioning(jsonObject);
            } else if (color.equals("gray") && done.equals("true") || color.equals("red")) { //可以看到详情的点击事件
                String id = Utils_Json.getStrVal(jsonObject, "id");
                String operation_type = Utils_Json.getStrVal(jsonObject, "operation_type");
                if (operation_type.equals("申请")) { //申请历史
                    // Guards against repeated taps opening the history screen twice.
                    if (Util.isClickAllowed()){
                        Intent intent = new Intent(getActivity(),settleMoneyDetailsHistoryActivity.class);
                        intent.putExtra("source_type","申请历史");
                        intent.putExtra("id",id);
                        startActivity(intent);
                    }
                }else if (operation_type.equals("核项")) {//审批记录
                    if (Util.isClickAllowed()){
                        Intent intent = new Intent(getActivity(),settleMoneyDetailsHistoryActivity.class);
                        intent.putExtra("source_type","审批历史");
                        intent.putExtra("id",id);
                        startActivity(intent);
                    }
                }
            }
        });
        //recyle滑动
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {//根据滑动方向通知宿主页面
            // Holds the last scroll delta, so a finished or started scroll can report its
            // direction. A positive value means the content moved up and sends "上滑"; a negative
            // value sends "下滑"; zero sends nothing.
            private int lastDy = 0;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastDy = dy;
            }
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (lastDy > 0) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof maintenanceMattersDetailActivity) {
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

        //申请结算按钮
        mButtonSettlement.setOnClickListener(v -> {
            // Started through registerResult, so a successful application comes back with
            // RESULT_OK and reloads the page, which then shows the detail instead of the apply
            // panel.
            Intent intent = new Intent(getActivity(), requestSettleMoneyActivity.class);
            intent.putExtra("source_type", "申请结算");
            intent.putExtra("dispatch_id",intent_dispatch_id);
            registerResult.launch(intent);
        });
    }

    /**
     * 滚动详情列表到导航节点对应的信息项
     */
    private void listPositioning(JSONObject jsonObject) {
        // First tells the host to collapse its header with "上滑", then scrolls the first card whose
        // title matches. For example, "核价" maps to "核实信息". An unknown operation_type falls back to
        // "申请信息", and if no card matches, nothing scrolls.
        String operation_type = Utils_Json.getStrVal(jsonObject,"operation_type");
        FragmentActivity activity = getActivity();
        if (activity instanceof maintenanceMattersDetailActivity) {
            ((maintenanceMattersDetailActivity) activity).slideFromFragment("上滑");
        }
        for (int i = 0; i < mDatas.size(); i++) {
            String itemFrom = statusMap.get(operation_type) == null?"申请信息":statusMap.get(operation_type);
            if (itemFrom.equals(mDatas.get(i).getContent())) {
                ((LinearLayoutManager) mRecycler.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                break;
            }
        }
    }
    //页面中的点击事件（底部按钮的，步骤条的，单独写入方便从弹框回调）
    private void buttonClick(String str) {
        // The three apply-form modes share requestSettleMoneyActivity and differ only in
        // source_type. Approval and confirmation take code_wxjs instead. Every launch returns
        // through registerResult.
        if (Util.isClickAllowed()) {
            if (str.equals("再次申请")) {//再次申请
                Intent mIntent = new Intent(getActivity(), requestSettleMoneyActivity.class);
                mIntent.putExtra("source_type", "再次申请");
                mIntent.putExtra("dispatch_id",intent_dispatch_id);
                mIntent.putExtra("data",dataObj != null ? dataObj.toString() : "");
                registerResult.launch(mIntent);
            } else if (str.equals("价格核实")) {//价格核实
                Intent intent = new Intent(getActivity(), requestSettleMoneyActivity.class);
                intent.putExtra("source_type", "价格核实");
                intent.putExtra("dispatch_id",intent_dispatch_id);
                intent.putExtra("data",dataObj != null ? dataObj.toString() : "");
                registerResult.launch(intent);
            } else if (str.equals("编辑")) {//编辑
                Intent intent = new Intent(getActivity(), requestSettleMoneyActivity.class);
                intent.putExtra("source_type", "编辑");
                intent.putExtra("dispatch_id",intent_dispatch_id);
                intent.putExtra("data",dataObj != null ? dataObj.toString() : "");
                registerResult.launch(intent);
            } else if (str.equals("审批")) {//审批
                Intent intent = new Intent(getActivity(), settleMoneyApprovalActivity.class);
                intent.putExtra("code", code_wxjs);
                registerResult.launch(intent);
            } else if (str.equals("结算确认")) {//结算确认
                Intent intent = new Intent(getActivity(), settleMoneyConfirmActivity.class);
                intent.putExtra("code", code_wxjs);
                registerResult.launch(intent);
            } else if (str.equals("导出Excel")) {//导出Excel
                // The callback is registered before the request, so an immediate grant still
                // reaches it. On success, a file with the same name in the target folder is
                // deleted, then a non-cancelable loading dialog runs the export with code_wxjs and
                // the export method name.
                PermissionsUtil util = new PermissionsUtil(act);
                util.setOnPermissionsCallback(new PermissionsUtil.onPermissionsCallback() {
                    @Override
                    public void onSuccess() {
                        //本地保存路径
                        String url = Util.getInnerSDCardPath()+excelName;
                        File f=new File(url);
                        if (f.exists()) f.delete();   /* 删除旧文件 */
                        //导出Excel loading
                        ExportExcelLoadingDialog mExportExcelLoadingDialog = new ExportExcelLoadingDialog(
                                act,excelName,code_wxjs,"V3En.MaintenanceSettlementExport.ExportWxjs");
                        mExportExcelLoadingDialog.setCancelable(false);//点击空白无效
                        mExportExcelLoadingDialog.setCanceledOnTouchOutside(false);
                        mExportExcelLoadingDialog.show();
                        Util.setDialogWindow(act, mExportExcelLoadingDialog, 0.8);
                    }
                });
                // Shows the storage-use explanation at the top of the window alongside the
                // permission request.
                TopWindowUtils.show(act,"存储权限使用说明:","用于存储文件到本地");
                util.requestPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        postGetDetail();
    }
    private void finishRefresh() {
        // Only an active pull-to-refresh is finished, because the same fetch also runs on first
        // load and after returning from a screen.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }
    /**
     * 判断是否可以申请结算
     */
    private void postCheckIsCanApply() {
        ApiService server = ApiManager.getInstance().create(ApiService.class);
        // Checks by dispatch id, because no settlement code exists before applying.
        Call<ResponseBody> call = server.postV3Tj_MaintenanceSettle_CheckIsCanApply("V3Tj.MaintenanceSettle.CheckIsCanApply",intent_dispatch_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                String jsondata = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(jsondata);
                if (code.equals("200")) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(jsondata);
                    } catch (JSONException e) {
                        //
                    }
                    // "data" is read as a string, so only the literal "true" shows the apply
                    // button. On failure nothing changes, and the button keeps its current
                    // visibility.
                    String data = Utils_Json.getStrVal(jsonObject,"data");
                    if (data.equals("true")){//data 是否可以申请结算
                        mButtonSettlement.setVisibility(View.VISIBLE);
                    }else {
                        mButtonSettlement.setVisibility(View.GONE);
                    }
                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(getActivity());
                    ActivityCollectorTJ.finishAll(getActivity());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    Util.showToast(getActivity(), Utils_Json.getCode_msg(jsondata));
                }
            }

            @Override
            public void onFailure(@NotNull Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * 整理按钮顺序（更多）
     * @param inputOrder 实际传参
     * @param displayedItems 展示item
     * @param moreItems 弹框内item
     */
    public void sortAndSplitButtons(ArrayList<String> inputOrder, ArrayList<String> displayedItems, ArrayList<String> moreItems) {
        // Built on each call from button_order, mapping label to index.
        Map<String, Integer> priorityMap = new HashMap<>();
        for (int i = 0; i < button_order.length; i++) {
            priorityMap.put(button_order[i], i);
        }
        // 自定义比较器按照元素位置进行排序
        Comparator<String> orderComparator = new Comparator<String>() {
            @Override
            public int compare(String str1, String str2) {
                // 获取元素在标准顺序中的索引
                int index1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? priorityMap.getOrDefault(str1, Integer.MAX_VALUE)
                        : 0;
                int index2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? priorityMap.getOrDefault(str2, Integer.MAX_VALUE)
                        : 0;
                // 根据索引进行排序
                return index1 - index2;
            }
        };
        Collections.sort(inputOrder, orderComparator);
        displayedItems.clear();
        moreItems.clear();
        // More than two buttons: the first sorted button and "更多" are shown, and the rest plus
        // "取消" go to the dialog. For example, [导出Excel, 审批, 编辑] sorts to [审批, 编辑, 导出Excel],
        // showing [审批, 更多] with the dialog listing [编辑, 导出Excel, 取消]. Two or fewer buttons are all
        // shown.
        if (inputOrder.size() > 2) {
            displayedItems.add(inputOrder.get(0));
            displayedItems.add("更多");
            // 将其余的数据存入moreItems列表
            for (int i = 1; i < inputOrder.size(); i++) {
                moreItems.add(inputOrder.get(i));
            }
            moreItems.add("取消");
        } else {
            displayedItems.addAll(inputOrder);
        }

        // 倒序 right->left
        Collections.reverse(displayedItems);
    }

}
