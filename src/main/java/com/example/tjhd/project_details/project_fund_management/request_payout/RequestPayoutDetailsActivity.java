/*
 * Shows one contract payment request in detail and, when allowed, lets the user start a further
 * request for it. postDetail loads the record by id and rebuilds the whole row list for
 * RequestPayoutAdapter on each call. It runs on creation, on pull-to-refresh and when a new intent
 * arrives. Its response also sets the dated tip bar, the button's visibility, and history_json and
 * history_boolean, which the DragLayout next-page listener uses to append past-payment rows once
 * per load. The button opens RequestPayoutActivity with this record's id and the contract_id from
 * the last response.
 */
package com.example.tjhd.project_details.project_fund_management.request_payout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.example.tjhd.change_order.sliding.CustScrollView;
import com.example.tjhd.change_order.sliding.DragLayout;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.tjhd.project_details.project_fund_management.collect_money.data.CollectMoney;
import com.example.tjhd.project_details.project_fund_management.request_payout.adapter.RequestPayoutAdapter;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.toast.ToastUtils;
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
 * 收款--请款详情
 */
public class RequestPayoutDetailsActivity extends BaseActivity implements
        BaseInterface, OnRefreshListener {


    private RecyclerView mRecycler;
    private Button mButton;
    private RequestPayoutAdapter mAdapter;
    private ArrayList<CollectMoney> mItems = new ArrayList<>();

    /**
     * Payment record id; replaced by onNewIntent and sent with every detail load.
     */
    private String id;
    //消息跳转
    private boolean message;

    private CustScrollView mCustScrollView;
    private DragLayout mDragLayout;

    /**
     * True only while a type 3 row ends mItems and the history rows have not yet been appended.
     * postDetail sets it and the next-page listener clears it.
     */
    private boolean history_boolean = false;
    /**
     * History array from the last response, read by the next-page listener.
     */
    private JSONArray history_json = null;
    private SmartRefreshLayout mSmartRefresh;

    private LinearLayout mLinearTips;
    private ImageView mLinearTipsImage;
    private TextView mLinearTipsTv;


    /**
     * Contract id from the last response; it stays empty until one arrives.
     */
    private String contract_id = "";
    /**
     * Last parsed "data" object; each history row receives it along with its own entry.
     */
    private JSONObject jsonObjectData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_payout_details);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_request_payout_details_finish));
        mSmartRefresh = findViewById(R.id.activity_request_payout_details_smartRefresh);
        mSmartRefresh.setOnRefreshListener(this);
        mDragLayout = findViewById(R.id.activity_request_payout_details_dragLayout);
        mCustScrollView = findViewById(R.id.activity_request_payout_details_cust);

        mLinearTips = findViewById(R.id.activity_request_payout_details_tips);
        mLinearTipsImage = findViewById(R.id.activity_request_payout_details_tips_image);
        mLinearTipsTv = findViewById(R.id.activity_request_payout_details_tips_tv);

        mRecycler = findViewById(R.id.activity_request_payout_details_recycler);
        mButton = findViewById(R.id.activity_request_payout_details_button);

        // canScrollVertically returns false, so the RecyclerView itself does not scroll
        // vertically.
        mRecycler.setLayoutManager(new LinearLayoutManager(act){
            @Override
            public boolean canScrollVertically() {
                //禁止滚动
                return false;
            }
        });
        mAdapter = new RequestPayoutAdapter(act);
        // Empty list until the first detail response.
        mAdapter.upDataList(null, "请款详情");
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent's id is shown; message keeps its first value.
        id = intent.getStringExtra("id");
        // Reloads and rebuilds the list for the new id.
        postDetail();
    }

    @Override
    public void initData() {
        id = getIntent().getStringExtra("id");
        // Defaults to false; when true, the button is hidden on every load.
        message = getIntent().getBooleanExtra("message", false);
        postDetail();
    }

    private void postDetail() {
        Util.showdialog(act, "");
        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        apiService.postV3En_ContractPayment_Detail("V3En.ContractPayment.Detail", id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(json);
                Util.dialog_dismiss();
                // Ends a running pull-to-refresh whatever the result code.
                finishRefresh();
                if (code_result.equals("200")) {
                    JSONObject jsonObjectPrice = null;
                    // Cleared before parsing so each call, refreshes included, rebuilds the list
                    // from scratch; this also drops any history rows added earlier.
                    mItems.clear();
                    try {
                        jsonObjectData = new JSONObject(json).getJSONObject("data");
                        jsonObjectPrice = jsonObjectData.getJSONObject("price");
                    } catch (JSONException e) {
                    }
                    //是否关闭
                    String has_clear = Utils_Json.getStrVal(jsonObjectData, "has_clear");
                    //是否暂停付款
                    String has_stop_pay_stage = Utils_Json.getStrVal(jsonObjectData, "has_stop_pay_stage");
                    //流程
                    JSONArray jsonArrayFlow = Utils_Json.getJSONArrayVal(jsonObjectData, "flow");
                    //历史付款
                    history_json = Utils_Json.getJSONArrayVal(jsonObjectData, "history");
                    //发起申请--状态
                    String button = Utils_Json.getStrVal(jsonObjectData, "button");

                    //合同id
                    contract_id = Utils_Json.getStrVal(jsonObjectData, "contract_id");
                    String status_name = Utils_Json.getStrVal(jsonObjectData, "status_name");

                    //是否显示付款信息
                    String is_show_payinfo = Utils_Json.getStrVal(jsonObjectData, "is_show_payinfo");

                    // Only the status 待付款 shows the planned date from price.plan_time. Every other
                    // status shows price.date, with a different background, icon and text colour.
                    if (status_name.equals("待付款")) {
                        String plan_time = Utils_Json.getStrVal(jsonObjectPrice, "plan_time");
                        mLinearTips.setBackgroundColor(act.getResources().getColor(R.color.cFFF8E5));
                        mLinearTipsImage.setImageResource(R.drawable.activity_visible_set_image);
                        mLinearTipsTv.setTextColor(act.getResources().getColor(R.color.cFFA200));
                        mLinearTipsTv.setText("计划到账日期：" + DateUtils.changeYearsMoonDay(plan_time));
                    } else {
                        String date = Utils_Json.getStrVal(jsonObjectPrice, "date");
                        mLinearTips.setBackgroundColor(act.getResources().getColor(R.color.cE5F9F5));
                        mLinearTipsImage.setImageResource(R.drawable.activity_registered_ywc);
                        mLinearTipsTv.setTextColor(act.getResources().getColor(R.color.c00C49D));
                        mLinearTipsTv.setText("实际到账日期：" + DateUtils.changeYearsMoonDay(date));
                    }

                    mItems.add(new CollectMoney(0, "单据信息"));
                    mItems.add(new CollectMoney(1, "单据信息", jsonObjectData));
                    mItems.add(new CollectMoney(0, "请款信息"));
                    mItems.add(new CollectMoney(1, "请款信息", jsonObjectData));
                    // The payment section is added only when is_show_payinfo is the string "true".
                    if (is_show_payinfo.equals("true")) {
                        mItems.add(new CollectMoney(0, "付款信息"));
                        mItems.add(new CollectMoney(1, "付款信息", jsonObjectData));
                    }

                    // The flow header appears only when there is at least one flow entry.
                    if (jsonArrayFlow.length() != 0) {
                        mItems.add(new CollectMoney(0, "流程"));
                    }

                    for (int i = 0; i < jsonArrayFlow.length(); i++) {
                        try {
                            String TOP_BOTTOM = "";
                            // The first entry gets TOP, the last gets BOTTOM and the rest get "".
                            // With 3 entries: TOP, "", BOTTOM. With one entry, i == 0 is checked
                            // first, so it gets TOP only.
                            if (i == 0) {
                                TOP_BOTTOM = "TOP";
                            } else if (i == jsonArrayFlow.length() - 1) {
                                TOP_BOTTOM = "BOTTOM";
                            }
                            // The index i is passed with the entry; a malformed entry is skipped,
                            // and later entries keep their original index.
                            mItems.add(new CollectMoney(2, TOP_BOTTOM, jsonArrayFlow.getJSONObject(i), i));
                        } catch (JSONException e) {
                            continue;
                        }
                    }

                    // With no history the list ends in a type 100 row; otherwise it ends in a type
                    // 3 row, which the next-page listener later removes.
                    if (history_json.length() == 0) {
                        history_boolean = false;
                        mItems.add(new CollectMoney(100, ""));
                    } else {
                        history_boolean = true;
                        mItems.add(new CollectMoney(3, ""));
                    }
                    mAdapter.upDataList(mItems, "请款详情");

                    // The button shows only if the screen was not opened from a message, button is
                    // "true", and neither has_clear nor has_stop_pay_stage is "true". For example,
                    // button "true" with both flags "false" shows it unless message is set.
                    mButton.setVisibility((message || !button.equals("true")
                            || has_clear.equals("true") || has_stop_pay_stage.equals("true")) ? View.GONE
                            : View.VISIBLE);

                } else if (code_result.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    //结束所有Activity
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    ToastUtils.show(Utils_Json.getCode_msg(json));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Failure closes the dialog and any refresh spinner and leaves the current list as
                // it was.
                Util.dialog_dismiss();
                finishRefresh();
            }
        });
    }

    @Override
    public void initViewOper() {
        //继续请款
        mButton.setOnClickListener(v -> {
            StatisticsBase.insertData("继续请款");
            Intent intent = new Intent(act, RequestPayoutActivity.class);
            intent.putExtra("id", id);
            // contract_id is whatever the last detail response gave, or empty before any response.
            intent.putExtra("contract_id",contract_id);
            startActivity(intent);
        });

        mCustScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
        });

        //上拉加载历史付款
        mDragLayout.setNextPageListener( () -> {
            // Runs at most once per load: the flag is cleared first, so later page events add
            // nothing until postDetail sets it again.
            if (history_boolean){
                history_boolean = false;
                // Removes the type 3 row that postDetail put last; this relies on that row still
                // being the final one.
                mItems.remove(mItems.size()-1);

                if (history_json != null) {

                    for (int i = 0; i < history_json.length(); i++) {

                        try {
                            // Entries are numbered downward: with 3 history entries, i = 0, 1, 2
                            // become 第3次付款, 第2次付款, 第1次付款. A malformed entry is skipped but keeps
                            // its number slot.
                            mItems.add(new CollectMoney(4, "第" + (history_json.length() - i) + "次付款", history_json.getJSONObject(i), i, jsonObjectData));
                        } catch (JSONException e) {
                            continue;
                        }

                    }

                }


                // Ends the list in a type 100 row, as in the no-history case.
                mItems.add(new CollectMoney(100, ""));
                mAdapter.upDataList(mItems, "请款详情");
            }

        });

    }


    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A pull-to-refresh reloads everything; the finishRefresh call inside postDetail's
        // callbacks closes the spinner.
        postDetail();
    }

    private void finishRefresh() {
        // Checked first so that loads not started by a pull, such as on creation or a new intent,
        // leave the refresh layout untouched.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }

}
