/*
 * Shows one deposit refund application, fetched from the server by the "id" extra, as a list of
 * typed rows plus a row of action buttons. onCreate builds empty adapters, then reads the extras
 * and calls postDetail. postDetail runs again on a new intent, on pull-to-refresh and after a
 * successful recall. Each successful detail response rebuilds mData from the "data" object, hands
 * it to the list adapter and then builds the buttons through initButton. The "message" extra can
 * force the button row to stay hidden.
 */
package com.example.tjhd.fragment.mine.security_deposit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.project_details.change_negotiation.adapter.DetailsButtonAdapter;
import com.example.tjhd.project_details.project_fund_management.collect_money.adapter.CollectMoneyDetailsAdapter;
import com.example.tjhd.project_details.project_fund_management.collect_money.data.CollectMoney;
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
 * 退保证金详情
 */
public class RefundDetailsActivity extends BaseActivity implements BaseInterface, OnRefreshListener {

    private TextView mTvTitle;
    private SmartRefreshLayout mSmartRefresh;
    private RecyclerView mRecycler;
    private CollectMoneyDetailsAdapter mAdapter;
    private RecyclerView mRecyclerButton;
    private DetailsButtonAdapter mAdapterButton;

    /**
     * Cleared and rebuilt in full on every successful detail response, so repeated refreshes never
     * stack duplicate rows.
     */
    private final ArrayList<CollectMoney> mData = new ArrayList<>();
    /**
     * Record id sent to both the detail and recall requests; onNewIntent replaces it.
     */
    private String id;
    /**
     * When true, initButton hides the button row whatever the server allows; onNewIntent does not
     * re-read it, so it keeps its first value.
     */
    private boolean message;
    private LinearLayout mLinearTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_details);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_refund_details_finish));
        mTvTitle = findViewById(R.id.activity_refund_details_title);
        mLinearTips = findViewById(R.id.activity_refund_details_tips);

        mSmartRefresh = findViewById(R.id.activity_refund_details_smartRefresh);
        mSmartRefresh.setOnRefreshListener(this);
        mRecycler = findViewById(R.id.activity_refund_details_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new CollectMoneyDetailsAdapter(act);
        // The adapter starts with no rows; the same mode string is passed again with each rebuilt
        // list in postDetail.
        mAdapter.upDataList(null, "查看退保证金");
        mRecycler.setAdapter(mAdapter);

        mRecyclerButton = findViewById(R.id.activity_refund_details_button);
        // Horizontal with reverseLayout true, so the first button sits at the right end of the
        // row.
        mRecyclerButton.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        mAdapterButton = new DetailsButtonAdapter();
        mAdapterButton.upDataList(null);
        mRecyclerButton.setAdapter(mAdapterButton);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        id = intent.getStringExtra("id");
        postDetail();
    }

    @Override
    public void initData() {
        // The result is set to OK up front, so the caller always sees RESULT_OK when this screen
        // closes, whether or not anything was done here.
        setResult(RESULT_OK);
        mTvTitle.setText("查看保证金");
        id = getIntent().getStringExtra("id");
        message = getIntent().getBooleanExtra("message", false);
        postDetail();
    }

    //详情
    private void postDetail() {
        // The progress dialog is dismissed in both onResponse and onFailure.
        Util.showdialog(act, "");
        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        apiService.postV3Tj_Deposit_Detail("V3Tj.Deposit.Detail", id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(json);
                Util.dialog_dismiss();
                finishRefresh();
                if (code.equals("200")) {
                    mData.clear();
                    JSONObject data = null;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        data = jsonObject.getJSONObject("data");
                    } catch (JSONException e) {
                    }
                    String status = Utils_Json.getStrVal(data, "status");
                    mLinearTips.setVisibility(status.equals("待审批") || status.equals("待退款") ? View.VISIBLE : View.GONE);

                    // Row types used here: 0 rows carry only a section label, 1 rows carry the
                    // label with the whole data object, 2 rows carry one flow step with its index,
                    // and a type 100 row with an empty label always ends the list.
                    mData.add(new CollectMoney(0, "保证金信息"));
                    mData.add(new CollectMoney(1, "保证金信息", data));
                    // The refund section is added only for the 已退款 status; other statuses show
                    // just the deposit and flow sections.
                    if (status.equals("已退款")) {
                        mData.add(new CollectMoney(0, "退款信息"));
                        mData.add(new CollectMoney(1, "退款信息", data));
                    }
                    mData.add(new CollectMoney(0, "流程"));
                    JSONArray flow = Utils_Json.getJSONArrayVal(data, "flow");
                    for (int i = 0; i < flow.length(); i++) {
                        try {
                            String type;
                            // Position tags: a flow of 3 steps gives TOP, "", BOTTOM; a flow of 1
                            // step gives only TOP because i == 0 is tested first.
                            if (i == 0) {
                                type = "TOP";
                            } else if (i == flow.length() - 1) {
                                type = "BOTTOM";
                            } else {
                                type = "";
                            }
                            // A flow element that is not a JSON object throws here and is skipped,
                            // leaving the other steps in place.
                            mData.add(new CollectMoney(2, type, flow.getJSONObject(i), i));
                        } catch (JSONException e) {
                        }
                    }
                    mData.add(new CollectMoney(100, ""));

                    mAdapter.upDataList(mData, "查看退保证金");
                    //解析按钮
                    initButton(data);
                } else if (code.equals("10101")) {
                    // Code 10101 clears the stored preferences, closes every tracked activity and
                    // opens the login screen.
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(json));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
                finishRefresh();
            }
        });
    }

    //按钮权限
    private void initButton(JSONObject jsonObject) {
        ArrayList<String> list = new ArrayList<>();
        JSONObject button = null;
        try {
            button = jsonObject.getJSONObject("button");
        } catch (JSONException e) {
        }
        if (Utils_Json.getStrVal(button, "撤回").equals("true")) {
            list.add("RECALL");//撤回
        }
        if (Utils_Json.getStrVal(button, "再次申请").equals("true")) {
            list.add("再次申请");
        }
        if (list.size() == 0 || message) {
            mRecyclerButton.setVisibility(View.GONE);
        } else {
            mRecyclerButton.setVisibility(View.VISIBLE);
            mAdapterButton.upDataList(list);
        }
    }

    @Override
    public void initViewOper() {
        // A 撤回 item opens a confirm dialog and only the 确定撤回 choice sends the recall; a 再次申请 item
        // opens ApplyRefundDepositActivity; any other item does nothing.
        mAdapterButton.setOnItemClickListener((i, item) -> {
            if (item.equals("撤回")) {
                Util.show_button_Dialog(act, "是否撤回？撤回后将无法恢复", "确定撤回", "取消", "");
                Util.setOnButtonClickListener(buttonName -> {
                    if (buttonName.equals("确定撤回")) {
                        postRevocation();
                    }
                });
            } else if (item.equals("再次申请")) {
                startAct(ApplyRefundDepositActivity.class);
            }
        });
    }

    //撤回
    private void postRevocation() {
        // On success the detail is reloaded so the status, tips and buttons reflect the recalled
        // state; on failure only the dialog is closed.
        Util.showdialog(act, "");
        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        apiService.postV3Tj_Deposit_Revocation("V3Tj.Deposit.Revocation", id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(json);
                Util.dialog_dismiss();
                finishRefresh();
                if (code.equals("200")) {
                    ToastUtils.show("操作成功");
                    postDetail();
                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(json));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }


    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        postDetail();
    }

    /**
     * postDetail also runs from initData, onNewIntent and after a recall, with no pull in
     * progress, so finishRefresh is called only while the layout is actually Refreshing.
     */
    private void finishRefresh() {
        if (mSmartRefresh.getState() == RefreshState.Refreshing)
            mSmartRefresh.finishRefresh();
    }
}
