/*
 * Shows a maintenance payment request screen inside its host activity. One server call decides
 * which of two views appears: a checklist of request conditions, or a detail view with document,
 * request, payment, flow and history sections. postDetail is the only loader, and it runs after
 * the view is created, on a pull from either refresh layout and whenever the launched request
 * screen returns. Its response goes to parseJson, which fills one of two adapters. initData must
 * set code, dispatch_id and message before the first load. parseJson writes id, isButton,
 * history_json, history_boolean and jsonObjectData, which the click and drag listeners from
 * initViewOper read later.
 */
package com.example.tjhd.maintenance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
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
import com.example.tjhd.change_order.sliding.CustScrollView;
import com.example.tjhd.change_order.sliding.DragLayout;
import com.example.tjhd.maintenance.requestPaymentActivity;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.tjhd.project_details.project_fund_management.collect_money.data.CollectMoney;
import com.example.tjhd.project_details.project_fund_management.request_payout.ArchivesRequirementsItemActivity;
import com.example.tjhd.project_details.project_fund_management.request_payout.adapter.RequestPayoutAdapter;
import com.example.tjhd.project_details.project_fund_management.request_payout.adapter.RequestPayoutListItemAdapter;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.toast.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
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
 * 维修请款
 */
public class Page4Fragment extends BaseFragment implements BaseInterface, OnRefreshListener {

    /**
     * Root view from onCreateView; initView looks up every widget in it, so it must be set before
     * onViewCreated runs.
     */
    private View v;
    //条件部分，刷新，按钮
    private RecyclerView mConditionRecycler;
    private Button mConditionButton;
    private LinearLayout mConditionLinear;
    private LinearLayout mLinearNoData;
    private RequestPayoutListItemAdapter mAdapterRequest;
    private SmartRefreshLayout mConditionSmartRefresh;
    /**
     * Condition rows taken from the response; cleared on each condition-stage parse and handed to
     * mAdapterRequest.
     */
    private ArrayList<JSONObject> mItemsRequest = new ArrayList<>();

    //详情界面刷新
    private SmartRefreshLayout mSmartDetailRefresh;
    private DragLayout mDetailDragLayout;
    private CustScrollView mDetailCustScrollView;
    private LinearLayout mDetailLinear;
    private LinearLayout mDetailLinearTips;
    private ImageView mDetailLinearTipsImage;
    private TextView mDetailLinearTipsTv;
    private RecyclerView mDetailRecycler;
    private Button mDetailButton;
    private RequestPayoutAdapter mDetailAdapter;
    private ArrayList<String> arrDuty = new ArrayList<>();

    /**
     * Sent as the request's second argument; taken from the intent extra "code" and null when that
     * extra is absent.
     */
    private String code = "";
    /**
     * Optional filter that is only put into the request map when non-null and non-empty.
     */
    private String dispatch_id = "";
    /**
     * Record id from whichever stage was parsed last; passed as "id" to requestPaymentActivity and
     * ArchivesRequirementsItemActivity.
     */
    private String id = "";
    //有不合规的请款要求
    private boolean isButton = false;
    /**
     * Intent flag; when true, both the condition and detail buttons stay hidden whatever the
     * server's "button" value is.
     */
    private boolean message;

    /**
     * Detail rows; the CollectMoney types used here are 0 with a section title, 1 with the same
     * title plus the detail object, 2 for a flow step, 3 as a marker when history exists, 4 for
     * one history entry and 100 appended last.
     */
    private ArrayList<CollectMoney> mItems = new ArrayList<>();
    /**
     * True only while history exists but has not yet been appended; the drag listener clears it,
     * so history is added at most once per parse.
     */
    private boolean history_boolean = false;
    private JSONArray history_json = null;
    private JSONObject jsonObjectData = null;


    private ActivityResultLauncher<Intent> registerResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration sits in onCreate because the Activity Result API allows it only before the
        // fragment is started; the callback ignores the result, so coming back from the request
        // screen by any path, cancel included, reloads the page.
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    postDetail();
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached by the fragment system.
        v = getActivity().getLayoutInflater().inflate(R.layout.fragment_page4, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Widgets and adapters must exist before initData starts the request whose callback writes
        // to them; listeners are attached after the first load has been queued.
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        //条件部分，刷新，按钮
        mConditionRecycler = v.findViewById(R.id.fragment_page4_condition_recycler);
        mConditionButton = v.findViewById(R.id.fragment_page4_condition_button);
        mConditionLinear = v.findViewById(R.id.fragment_page4_condition_linear);
        mLinearNoData = v.findViewById(R.id.fragment_page4_condition_noData_linear);

        mConditionSmartRefresh = v.findViewById(R.id.fragment_page4_condition_smartRefresh);
        mConditionSmartRefresh.setOnRefreshListener(this);

        //详情界面刷新
        mDetailLinear = v.findViewById(R.id.fragment_page4_detail_linear);
        mSmartDetailRefresh = v.findViewById(R.id.fragment_page4_detail_smartRefresh);
        mSmartDetailRefresh.setOnRefreshListener(this);

        mDetailDragLayout = v.findViewById(R.id.fragment_page4_detail_dragLayout);
        mDetailCustScrollView = v.findViewById(R.id.fragment_page4_detail_cust);
        mDetailLinearTips = v.findViewById(R.id.fragment_page4_detail_tips);
        mDetailLinearTipsImage = v.findViewById(R.id.fragment_page4_detail_tips_image);
        mDetailLinearTipsTv = v.findViewById(R.id.fragment_page4_detail_tips_tv);
        mDetailRecycler = v.findViewById(R.id.fragment_page4_detail_recycler);
        mDetailButton = v.findViewById(R.id.fragment_page4_detail_button);

        //条件部分
        mConditionRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapterRequest = new RequestPayoutListItemAdapter();
        // Seeds the list adapter with null data until the first response arrives.
        mAdapterRequest.upDataList(null, "");
        mConditionRecycler.setAdapter(mAdapterRequest);
        //详情部分
        mDetailRecycler.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        mDetailAdapter = new RequestPayoutAdapter(getActivity());
        mDetailAdapter.upDataList(null, "维修请款详情");
        mDetailRecycler.setAdapter(mDetailAdapter);
    }

    @Override
    public void initData() {
        // Extras come from the host activity's intent; a missing boolean extra yields false.
        Intent intent = getActivity().getIntent();
        code = intent.getStringExtra("code");
        dispatch_id = intent.getStringExtra("dispatch_id");
        message = intent.getBooleanExtra("message", false);
        postDetail();
    }

    private void postDetail() {
        // Loading dialog; both the response and the failure callbacks dismiss it.
        Util.showdialog(getActivity(), "");
        Map<String, String> map = new HashMap<>();
        // For example, an empty dispatch_id sends an empty map, while "57" sends {dispatch_id=57}.
        if (dispatch_id != null && !dispatch_id.isEmpty())
            map.put("dispatch_id", dispatch_id);

        ApiManager.getInstance().create(ApiService.class).postV3Tj_MaintenancePay_Detail("V3Tj.MaintenancePay.Detail", code, map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String s = responseCode.getBodyString(response);
                String msgCode = Utils_Json.getCode_result(s);
                // The dialog and refresh state are cleared before branching, so every response
                // code ends the loading state. A page left before the answer came reads no more.
                Util.dialog_dismiss();
                finishRefresh();
                if (getActivity() == null) return;
                if (msgCode.equals("200")) {
                    parseJson(s);
                } else if (msgCode.equals("10101")) {
                    Utils_Sp.DeleteAll(getActivity());
                    ActivityCollectorTJ.finishAll(getActivity());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    // Any other code shows the server's message as a toast.
                    String msg = Utils_Json.getCode_msg(s);
                    Util.showToast(getActivity(), msg);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only ends the loading state; the page keeps whatever it showed
                // before.
                Util.dialog_dismiss();
                finishRefresh();
            }
        });
    }

    /**
     * Selects the view from data.stage: "condition", "show_detail", or anything else for the
     * no-data view. If "data" can't be read, the exception is swallowed and jsonObject stays null
     * when it is passed to Utils_Json.
     */
    private void parseJson(String s) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(s).getJSONObject("data");
        } catch (JSONException e) {

        }
        String stage = Utils_Json.getStrVal(jsonObject, "stage");
        if (stage.equals("condition")) {//条件界面
            mItemsRequest.clear();
            mConditionLinear.setVisibility(View.VISIBLE);
            mDetailLinear.setVisibility(View.GONE);
            mLinearNoData.setVisibility(View.GONE);

            id = Utils_Json.getStrVal(jsonObject, "id");
            String button = Utils_Json.getStrVal(jsonObject, "button");
            String is_repair_manager = Utils_Json.getStrVal(jsonObject, "is_repair_manager");
            if (message)
                mConditionButton.setVisibility(View.GONE);
            else
                mConditionButton.setVisibility(button.equals("true") ? View.VISIBLE : View.GONE);
            isButton = false;
            JSONArray arrCondition = Utils_Json.getJSONArrayVal(jsonObject, "condtion");
            // A single condition whose status is "false" marks the whole request as blocked.
            for (int i = 0; i < arrCondition.length(); i++) {
                try {
                    JSONObject jsonObject2 = arrCondition.getJSONObject(i);
                    String status = Utils_Json.getStrVal(jsonObject2, "status");
                    if (status.equals("false")) {
                        isButton = true;
                    }
                    mItemsRequest.add(jsonObject2);
                } catch (JSONException e) {

                }
                // Runs per item, so after the loop the background matches isButton; for example,
                // statuses true, false, true switch it to button_off_bg at the second item. An
                // empty array leaves the background unchanged.
                mConditionButton.setBackgroundResource(isButton ? R.drawable.button_off_bg : R.drawable.button_on_bg);
            }
            // The server's is_repair_manager value is passed to the list adapter along with the
            // rows.
            mAdapterRequest.upDataList(mItemsRequest, is_repair_manager);

        } else if (stage.equals("show_detail")) {
            mItems.clear();
            mConditionLinear.setVisibility(View.GONE);
            mDetailLinear.setVisibility(View.VISIBLE);
            mLinearNoData.setVisibility(View.GONE);

            JSONObject jsonObjectPrice = null;
            try {
                // If "detail" is missing, jsonObjectData keeps the object from the previous parse;
                // if "price" is missing, jsonObjectPrice stays null.
                jsonObjectData = jsonObject.getJSONObject("detail");
                jsonObjectPrice = jsonObjectData.getJSONObject("price");
            } catch (JSONException e) {
            }

            id = Utils_Json.getStrVal(jsonObjectData, "id");
            JSONArray arrFlow = Utils_Json.getJSONArrayVal(jsonObjectData, "flow");
            // Kept in a field because the drag listener expands the history later.
            history_json = Utils_Json.getJSONArrayVal(jsonObjectData, "history");
            String button = Utils_Json.getStrVal(jsonObjectData, "button");
            String status_name = Utils_Json.getStrVal(jsonObjectData, "status_name");
            String is_show_payinfo = Utils_Json.getStrVal(jsonObjectData, "is_show_payinfo");
            String plan_time, actual_time;
            // A "待付款" status shows the planned date from price.plan_time with one colour and
            // image; any other status shows the actual date from price.date with a second set.
            if (status_name.equals("待付款")) {
                plan_time = Utils_Json.getStrVal(jsonObjectPrice, "plan_time");
                mDetailLinearTips.setBackgroundColor(getActivity().getResources().getColor(R.color.cFFF8E5));
                mDetailLinearTipsImage.setImageResource(R.drawable.activity_visible_set_image);
                mDetailLinearTipsTv.setTextColor(getActivity().getResources().getColor(R.color.cFFA200));
                mDetailLinearTipsTv.setText("计划到账日期：" + DateUtils.changeYearsMoonDay(plan_time));
            } else {
                actual_time = Utils_Json.getStrVal(jsonObjectPrice, "date");
                mDetailLinearTips.setBackgroundColor(getActivity().getResources().getColor(R.color.cE5F9F5));
                mDetailLinearTipsImage.setImageResource(R.drawable.activity_registered_ywc);
                mDetailLinearTipsTv.setTextColor(getActivity().getResources().getColor(R.color.c00C49D));
                mDetailLinearTipsTv.setText("实际到账日期：" + DateUtils.changeYearsMoonDay(actual_time));
            }
            // Each section adds a title row and a content row that share the same title; the
            // payment section is added only when is_show_payinfo is "true".
            mItems.add(new CollectMoney(0, "单据信息"));
            mItems.add(new CollectMoney(1, "单据信息", jsonObjectData));
            mItems.add(new CollectMoney(0, "请款信息"));
            mItems.add(new CollectMoney(1, "请款信息", jsonObjectData));
            if (is_show_payinfo.equals("true")) {
                mItems.add(new CollectMoney(0, "付款信息"));
                mItems.add(new CollectMoney(1, "付款信息", jsonObjectData));
            }


            // The first step is tagged "TOP", the last "BOTTOM" and the rest "". Three steps give
            // TOP, "", BOTTOM. A single step gets only TOP, because the i == 0 check comes first.
            if (arrFlow.length() != 0) {
                mItems.add(new CollectMoney(0, "流程"));
                for (int i = 0; i < arrFlow.length(); i++) {
                    try {
                        String tag = "";
                        if (i == 0) tag = "TOP";
                        else if (i == arrFlow.length() - 1) {
                            tag = "BOTTOM";
                        }
                        mItems.add(new CollectMoney(2, tag, arrFlow.getJSONObject(i), i));
                    } catch (JSONException e) {

                    }
                }
            }
            // With no history the list ends with a type 100 row. Otherwise a type 3 marker ends
            // it, which the drag listener later replaces.
            if (history_json.length() == 0) {
                history_boolean = false;
                mItems.add(new CollectMoney(100, ""));
            } else {
                history_boolean = true;
                mItems.add(new CollectMoney(3, ""));
            }
            mDetailAdapter.upDataList(mItems, "维修请款详情");
            if (message)
                mDetailButton.setVisibility(View.GONE);
            else
                mDetailButton.setVisibility(button.equals("true") ? View.VISIBLE : View.GONE);

        } else {
            // An unknown or missing stage shows the condition area with the no-data view and hides
            // its button; mItemsRequest and the list adapter are not cleared here.
            mConditionLinear.setVisibility(View.VISIBLE);
            mDetailLinear.setVisibility(View.GONE);
            mLinearNoData.setVisibility(View.VISIBLE);
            mConditionButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void initViewOper() {
        // Opens the request screen for the current id; its return triggers a reload through
        // registerResult.
        mDetailButton.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), requestPaymentActivity.class);
            intent.putExtra("id", id);
            registerResult.launch(intent);
        });
        mDetailCustScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {

        });

        // Runs only on the first drag after a parse with history. It removes the trailing type 3
        // marker, adds one type 4 row per entry and then a type 100 row. Titles count down: with
        // three entries, i = 0, 1, 2 give 第3次付款, 第2次付款, 第1次付款.
        mDetailDragLayout.setNextPageListener(() -> {
            if (history_boolean) {
                history_boolean = false;
                mItems.remove(mItems.size() - 1);
                if (history_json != null) {
                    for (int i = 0; i < history_json.length(); i++) {
                        try {
                            mItems.add(new CollectMoney(4,
                                    "第" + (history_json.length() - i) + "次付款",
                                    history_json.getJSONObject(i), i, jsonObjectData));
                        } catch (JSONException e) {
                        }
                    }
                }
                mItems.add(new CollectMoney(100, ""));
                mDetailAdapter.upDataList(mItems, "维修请款详情");
            }
        });
        // Blocked with a toast while any condition is non-compliant; otherwise it opens the same
        // request screen as the detail button.
        mConditionButton.setOnClickListener(v -> {
            if (isButton) {
                ToastUtils.show("所有请款要求合规才能请款");
            } else {
                Intent intent = new Intent(getActivity(), requestPaymentActivity.class);
                intent.putExtra("id", id);
                registerResult.launch(intent);
            }
        });
        // Only the "档案要求" tag is handled; it opens the archives screen with source_type "维修请款" and
        // the current id.
        mAdapterRequest.setOnItemClickListener(tag -> {
            if (tag.equals("档案要求")) {
                Intent intent = new Intent(getActivity(), ArchivesRequirementsItemActivity.class);
                intent.putExtra("source_type", "维修请款");
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Both refresh layouts share this listener, so a pull on either one reloads the same
        // request and swaps the view if the stage has changed.
        postDetail();
    }

    /**
     * Stops only the layouts that are refreshing, so calling it after a load that no pull started
     * has no effect.
     */
    private void finishRefresh() {
        if (mSmartDetailRefresh.getState() == RefreshState.Refreshing) {
            mSmartDetailRefresh.finishRefresh();
        }
        if (mConditionSmartRefresh.getState() == RefreshState.Refreshing) {
            mConditionSmartRefresh.finishRefresh();
        }
    }
}
