/*
 * Shows the payment requests of one contract in a project and lets the user open them, switch
 * contract or pull to refresh. The list comes from V3En.ContractPayment.List for global_id and
 * contract_id, which start from the launching intent. Pull-to-refresh and a tap on the contract
 * name first call V3En.ContractPayment.GetDefaultContractId to check that the current contract
 * still exists; if it does not, the screen falls back to the server's default contract. Rows open
 * follow-up screens through a launcher that reloads the list on RESULT_OK. contract_id, hasClear,
 * hasPayStage and mItems are shared by these callbacks.
 */
package com.example.tjhd.project_details.project_fund_management.request_payout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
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
import com.example.tjhd.project_details.change_negotiation.dialog.SingleChoiceDialog;
import com.example.tjhd.project_details.project_fund_management.collect_money.ChangeContractActivity;
import com.example.tjhd.project_details.project_fund_management.request_payout.adapter.RequestPayoutListAdapter;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.google.gson.Gson;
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

public class RequestPayoutListActivity extends BaseActivity implements BaseInterface, OnRefreshListener {

    private TextView mTvTitle;
    private SmartRefreshLayout mSmartRefresh;
    private LinearLayout mTvContractNameLinear;
    private TextView mTvContractName;
    private RecyclerView mRecycler;
    private LinearLayout mLinearNoData;
    private LinearLayout mTipsLinear;
    private TextView mTipsTv;

    private RequestPayoutListAdapter mAdapter;
    /**
     * Raw row objects of the last successful list load; cleared before each rebuild and handed to
     * the adapter.
     */
    private ArrayList<JSONObject> mItems = new ArrayList<>();
    /**
     * Contract choices rebuilt from each GetDefaultContractId response; serialized to JSON for
     * ChangeContractActivity and also used by showSingleChoiceDialog.
     */
    private ArrayList<SingleChoiceDialog.SingleChoiceBean> contractSingleChoice = new ArrayList<>();

    private String contract_id = "", global_id = "", auth = "",duty="";
    /**
     * Reset at the start of each successful list load, then set if any row flags it; forwarded to
     * the item screen, where they hide the request button.
     */
    private boolean hasClear=false,hasPayStage=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_payout_list);

        initView();
        initData();
        initViewOper();
        // The launchers are registered inside onCreate, before the activity is started, as
        // registerForActivityResult requires; their lambdas use fields that initView has already
        // set.
        initResult();
    }

    private ActivityResultLauncher<Intent> registerResult;
    private ActivityResultLauncher<Intent> registerSearchResult;

    private void initResult() {
        // A follow-up screen that returns RESULT_OK makes the list reload for the current
        // contract_id.
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                postContractPaymentList();
            }
        });

        // The contract picker returns contract_name and id; rows are cleared at once so the old
        // contract's items are not shown while the new list loads.
        registerSearchResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                String contract_name = data.getStringExtra("contract_name");
                String id = data.getStringExtra("id");

                mTvContractName.setText("当前合同：" + contract_name);
                contract_id = id;
                mItems.clear();
                mAdapter.upDataList(mItems);
                postContractPaymentList();
            }
        });
    }

    @Override
    public void initView() {
        ImageView mFinish = findViewById(R.id.activity_request_payout_list_finish);
        finishAct(mFinish);
        mTvTitle = findViewById(R.id.activity_request_payout_list_title);
        mSmartRefresh = findViewById(R.id.activity_request_payout_list_smartRefresh);
        mSmartRefresh.setOnRefreshListener(this);
        mTvContractNameLinear = findViewById(R.id.activity_request_payout_list_name_linear);
        mTvContractName = findViewById(R.id.activity_request_payout_list_name);
        mRecycler = findViewById(R.id.activity_request_payout_list_recycler);
        mLinearNoData = findViewById(R.id.activity_request_payout_list_noData_linear);
        mTipsLinear = findViewById(R.id.activity_request_payout_list_TipsLinear);
        mTipsTv = findViewById(R.id.activity_request_payout_list_TipsLinear_tv);

        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new RequestPayoutListAdapter();
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        String titleName = getIntent().getStringExtra("titleName");
        String contract_name = getIntent().getStringExtra("contract_name");
        contract_id = getIntent().getStringExtra("contract_id");
        global_id = getIntent().getStringExtra("global_id");
        auth = getIntent().getStringExtra("auth");
        duty = getIntent().getStringExtra("duty");

        mTvTitle.setText(titleName);
        mTvContractName.setText("当前合同：" + contract_name);
        postContractPaymentList();
    }

    /**
     * 合同请款列表
     */
    private void postContractPaymentList() {
        // The loading dialog opened here is dismissed on every branch of both callbacks.
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postV3En_ContractPayment_List(
                "V3En.ContractPayment.List",
                global_id, contract_id
        ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String bodyString = responseCode.getBodyString(response);
                String result = Utils_Json.getCode_result(bodyString);
                // Called before the result check, so a pull-to-refresh spinner stops whatever code
                // the server returns.
                finishRefresh();
                // Code "200" rebuilds the list; "10101" clears stored preferences, finishes all
                // tracked activities and opens the login screen; any other code shows the server
                // message.
                if (result.equals("200")) {
                    hasClear=false;
                    hasPayStage=false;
                    mItems.clear();
                    try {
                        JSONArray jsonArray = new JSONObject(bodyString).getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String has_clear = Utils_Json.getStrVal(jsonObject, "has_clear");
                            String has_stop_pay_stage = Utils_Json.getStrVal(jsonObject, "has_stop_pay_stage");

                            // The flags are ORed across rows, so a single row with "true" turns on
                            // the tip for the whole list.
                            if (has_clear.equals("true")) hasClear=true;
                            if (has_stop_pay_stage.equals("true")) hasPayStage=true;
                            mItems.add(jsonObject);
                        }
                    } catch (JSONException ignored) {
                    }

                    mAdapter.upDataList(mItems);

                    // When both flags are set, the cleared-site text wins over the
                    // settled-contract text.
                    if (hasClear||hasPayStage) {
                        mTipsLinear.setVisibility(View.VISIBLE);
                        if (hasClear){
                            mTipsTv.setText("工队已清场，剩余未支付的款项金额，结算确认后，统一通过结算款支付");
                        }else {
                            mTipsTv.setText("合同已结算，剩余未支付的款项金额，统一通过结算款支付");
                        }
                    } else {
                        mTipsLinear.setVisibility(View.GONE);
                    }

                    mLinearNoData.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);

                    Util.dialog_dismiss();
                } else if (result.equals("10101")) {
                    Util.dialog_dismiss();
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.dialog_dismiss();
                    ToastUtils.show(Utils_Json.getCode_msg(bodyString));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
                finishRefresh();
            }
        });
    }

    @Override
    public void initViewOper() {
        // Type "0" opens RequestPayoutListItemActivity with the row's detail array as a string,
        // the permissions, duty, both flags and route "列表"; any other type opens
        // RequestPayoutDetailsActivity with only the id. Both go through registerResult, so a
        // RESULT_OK return reloads the list.
        mAdapter.setOnItemClickListener((position, detail, type, id, name) -> {
            Intent intent;
            if (type.equals("0")) {
                intent = new Intent(act, RequestPayoutListItemActivity.class);
                intent.putExtra("detail", detail.toString());
                intent.putExtra("name", name);
                intent.putExtra("auth", auth);
                intent.putExtra("global_project_id", global_id);
                intent.putExtra("contract_id", contract_id);
                intent.putExtra("duty", duty);
                intent.putExtra("route", "列表");
                intent.putExtra("hasClear", hasClear);
                intent.putExtra("hasPayStage", hasPayStage);
            } else {
                intent = new Intent(act, RequestPayoutDetailsActivity.class);
            }
            intent.putExtra("id", id);
            registerResult.launch(intent);
        });

        // A tap fetches a fresh contract list before the picker opens, so the picker never shows a
        // stale set of contracts.
        mTvContractNameLinear.setOnClickListener(view -> {
            postGetDefaultContractId("选择合同");
        });
    }

    /**
     * 默认合同Id列表
     */
    private void postGetDefaultContractId(String mTag) {
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postV3En_ContractPayment_GetDefaultContractId(
                "V3En.ContractPayment.GetDefaultContractId",
                global_id
        ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String bodyString = responseCode.getBodyString(response);
                String result = Utils_Json.getCode_result(bodyString);
                if (result.equals("200")) {
                    contractSingleChoice.clear();
                    // Starts true and becomes false when any returned id equals the field
                    // contract_id, so true means the current contract is missing from the
                    // response.
                    boolean hasContract = true;
                    String id = "";
                    String title = "";
                    try {
                        JSONObject object = new JSONObject(bodyString).getJSONObject("data");
                        // This local is the server's default contract id and hides the field
                        // inside the try block; the field is reached through
                        // RequestPayoutListActivity.this.
                        String contract_id = Utils_Json.getStrVal(object, "contract_id");
                        id = contract_id;
                        JSONArray JArray = Utils_Json.getJSONArrayVal(object, "contract");
                        for (int i = 0; i < JArray.length(); i++) {
                            JSONObject jsonObject = JArray.getJSONObject(i);
                            String contractId = Utils_Json.getStrVal(jsonObject, "id");
                            String type_name = Utils_Json.getStrVal(jsonObject, "type_name");

                            String contract_code = Utils_Json.getStrVal(jsonObject, "contract_code");
                            if (RequestPayoutListActivity.this.contract_id.equals(contractId)) {
                                hasContract = false;
                            }

                            String contract_name = Utils_Json.getStrVal(jsonObject, "contract_name");

                            // title takes the name of the default contract; it stays "" if the
                            // default id is not among the returned contracts.
                            if (contract_id.equals(contractId)) {
                                title = contract_name;
                            }
                            SingleChoiceDialog.SingleChoiceBean singleChoiceBean = new SingleChoiceDialog.SingleChoiceBean(contract_name, type_name, contractId, contract_code, jsonObject);
                            contractSingleChoice.add(singleChoiceBean);
                        }
                    } catch (JSONException ignored) {
                    }

                    // 当前合同不在列表中时切换到默认合同
                    if (hasContract) {
                        // Example: the field holds "12" and the response lists ids "10" and "11"
                        // with default "10". Nothing matches, so hasContract stays true, the toast
                        // shows, the header gets contract "10"'s name, the field becomes "10" and
                        // the list reloads.
                        ToastUtils.show("合同已删除");
                        mTvContractName.setText("当前合同：" + title);
                        RequestPayoutListActivity.this.contract_id = id;
                        postContractPaymentList();
                    } else if (mTag.equals("下拉刷新")) {
                        postContractPaymentList();
                    }

                    // On the picker path the dialog is dismissed here; on the refresh path it
                    // stays until postContractPaymentList dismisses it.
                    if (mTag.equals("选择合同")) {
                        Util.dialog_dismiss();
                        Gson gson = new Gson();
                        Intent intent = new Intent(act, ChangeContractActivity.class);
                        // contract_id here is the field again, since the local went out of scope
                        // with the try block, so the picker preselects the current contract, after
                        // any fallback above.
                        intent.putExtra("contractSingleChoiceId", contract_id);
                        intent.putExtra("contractSingleChoice", gson.toJson(contractSingleChoice));
                        registerSearchResult.launch(intent);
                    }

                } else if (result.equals("10101")) {
                    Util.dialog_dismiss();
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    // Only this branch stops the refresh spinner directly, because no list reload
                    // follows to do it.
                    Util.dialog_dismiss();
                    finishRefresh();
                    ToastUtils.show(Utils_Json.getCode_msg(bodyString));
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
     * Bottom-aligned choice dialog over contractSingleChoice with the current contract
     * preselected. Picking an entry updates the header and contract_id, then reloads the list.
     */
    private void showSingleChoiceDialog(String orderID) {
        final SingleChoiceDialog dialog = new SingleChoiceDialog(act, orderID, contractSingleChoice, contract_id);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setOnDismissClickListener(singleChoiceBean -> {
            mTvContractName.setText("当前合同：" + singleChoiceBean.getContent());
            contract_id = singleChoiceBean.getId();
            postContractPaymentList();
        });
        Util.setDialogWindowBottom(act, dialog, 0.5);
    }

    /**
     * Pull-to-refresh checks the contract first; the list reload and the end of the spinner follow
     * in postGetDefaultContractId's callback.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        postGetDefaultContractId("下拉刷新");
    }

    /**
     * Guarded by state, so calls after loads that did not start from pull-to-refresh do nothing.
     */
    private void finishRefresh() {
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }
}
