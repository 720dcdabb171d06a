/*
 * Lets the user submit a payout request for one contract payment record. It reads the payment id
 * and contract id from the launching intent, then starts two independent asynchronous calls. One
 * fetches start info that fills the section rows of a RequestPayoutAdapter list; the other fills
 * the account choices for a bottom single-choice dialog. Picking an account stores its name, bank
 * and card and redraws the list with them. The submit button sends those three values as JSON and
 * on success either opens RequestPayoutDetailsActivity or hands off to BacklogJump.
 */
package com.example.tjhd.project_details.project_fund_management.request_payout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.example.tjhd.project_details.change_negotiation.dialog.SingleChoiceDialog;
import com.example.tjhd.project_details.project_fund_management.collect_money.data.CollectMoney;
import com.example.tjhd.project_details.project_fund_management.request_payout.adapter.RequestPayoutAdapter;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 请款提交
 */
public class RequestPayoutActivity extends BaseActivity implements BaseInterface {


    private RecyclerView mRecycler;
    private Button mButton;
    private RequestPayoutAdapter mAdapter;
    private LinearLayout mLinearNoData;
    /**
     * Rows shown by the adapter, filled by postGetStartInfo; the same list object is passed again
     * each time an account is picked and the list is redrawn.
     */
    private ArrayList<CollectMoney> mItems = new ArrayList<>();
    /**
     * Payment record id from the intent extra "id"; it is sent with the start-info and submit
     * calls and forwarded to the details screen.
     */
    private String id;
    //合同Id
    private String contract_id;
    //开户行
    private String account_info_bank = "";
    //银行卡号
    private String account_info_card = "";
    //开户名
    private String account_info_name = "";


    //单选弹层数据
    private ArrayList<SingleChoiceDialog.SingleChoiceBean> accountSingleChoice = new ArrayList<>();
    //单选选中id
    private String accountSingleChoiceId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_payout);
        // initView must run before initData, because the callbacks of the requests started in
        // initData write into mAdapter and mLinearNoData.
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_request_payout_finish));
        mRecycler = findViewById(R.id.activity_request_payout_recycler);
        mButton = findViewById(R.id.activity_request_payout_button);
        mLinearNoData = findViewById(R.id.activity_request_payout_nodata);

        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new RequestPayoutAdapter(act);
        // Draws the list with no rows and the three still-empty account strings, so the screen
        // stays blank until the start-info response arrives.
        mAdapter.upDataList(null, "请款提交", account_info_name, account_info_bank, account_info_card);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        // getStringExtra yields null when an extra is absent.
        id = getIntent().getStringExtra("id");
        contract_id = getIntent().getStringExtra("contract_id");
        // The two requests are not chained, so their callbacks can arrive in either order. Each
        // writes only its own state: mItems and the adapter, or accountSingleChoice.
        postGetStartInfo();
        postAccountList();
    }

    private void postGetStartInfo() {
        // The loading dialog opened here is closed in both onResponse and onFailure.
        Util.showdialog(act, "");
        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        apiService.postV3En_ContractPayment_GetStartInfo("V3En.ContractPayment.GetStartInfo", id, "1", "1").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(json);
                Util.dialog_dismiss();
                if (code_result.equals("200")) {
                    // Stays null when the body has no "data" object; the rows below are still
                    // added and receive null.
                    JSONObject jsonObjectData = null;
                    try {
                        jsonObjectData = new JSONObject(json).getJSONObject("data");
                    } catch (JSONException e) {
                    }
                    // Rows are appended in a fixed order: a type 0 and a type 1 row for 基本信息, the
                    // same pair for 请款信息, a type 5 row for 银行信息 and a closing type 100 row. All
                    // three data rows share the same data object.
                    mItems.add(new CollectMoney(0, "基本信息"));
                    mItems.add(new CollectMoney(1, "基本信息", jsonObjectData));
                    mItems.add(new CollectMoney(0, "请款信息"));
                    mItems.add(new CollectMoney(1, "请款信息", jsonObjectData));
                    mItems.add(new CollectMoney(5, "银行信息", jsonObjectData));
                    mItems.add(new CollectMoney(100, ""));

                    // Passes the current account strings, which are still empty unless an account
                    // was picked before this response arrived.
                    mAdapter.upDataList(mItems, "请款提交", account_info_name, account_info_bank, account_info_card);
                } else if (code_result.equals("10101")) {
                    // Result code 10101 clears stored preferences, finishes every activity tracked
                    // by ActivityCollectorTJ and opens the login screen; the other two requests
                    // handle it the same way.
                    Utils_Sp.DeleteAll(act);
                    //结束所有Activity
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    ToastUtils.show(Utils_Json.getCode_msg(json));
                    // Any other code shows the server message and reveals the no-data view, with
                    // mItems left empty.
                    mLinearNoData.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On network failure only the dialog is closed; the list stays empty and no
                // message is shown.
                Util.dialog_dismiss();
            }
        });

    }

    /**
     * Fills accountSingleChoice from the contract's account list. It opens no loading dialog and
     * its failure callback does nothing, so a failed load leaves the picker with no choices.
     */
    private void postAccountList() {
        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        apiService.postV3En_ProjectContract_AccountList("V3En.ProjectContract.AccountList", contract_id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String body = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(body);
                if (code.equals("200")) {
                    try {
                        // If the body cannot be parsed, the catch below leaves accountSingleChoice
                        // unchanged.
                        JSONArray jsonArrayData = Utils_Json.getJSONArrayVal(new JSONObject(body), "data");
                        for (int i = 0; i < jsonArrayData.length(); i++) {
                            try {
                                JSONObject jsonObject = jsonArrayData.getJSONObject(i);
                                String name = Utils_Json.getStrVal(jsonObject, "name");
                                String bank = Utils_Json.getStrVal(jsonObject, "bank");
                                String card = Utils_Json.getStrVal(jsonObject, "card");
                                // The whole element is kept in the bean so the dialog callback can
                                // read name, bank and card back from it. The second value joins
                                // the three with no separator, e.g. "A", "B", "123" give "AB123".
                                accountSingleChoice.add(new SingleChoiceDialog.SingleChoiceBean(name, name + bank + card, jsonObject));
                            } catch (JSONException e) {
                                // A malformed element is skipped and the loop goes on with the
                                // rest.
                                continue;
                            }
                        }

                    } catch (JSONException e) {
                    }

                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    //结束所有Activity
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    ToastUtils.show(Utils_Json.getCode_msg(body));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

    }

    @Override
    public void initViewOper() {
        //提交
        mButton.setOnClickListener(v -> {
            // The click is handled only when Util.isClickAllowed() returns true.
            if (Util.isClickAllowed()) {
                StatisticsBase.insertData("提交");
                // account_info_name is set only in showSingleChoiceDialog's callback, so submit is
                // blocked with a prompt until an account has been chosen.
                if (account_info_name.isEmpty()) {
                    ToastUtils.show("请选择账户");
                    return;
                }
                // The three chosen values are serialized with Gson and sent as the account_info
                // parameter.
                bankBean bankBean = new bankBean(account_info_name, account_info_bank, account_info_card);
                postContractPayment_Start(new Gson().toJson(bankBean));
            }
        });

    }

    /*
     * 合同-付款--发起申请
     * */
    private void postContractPayment_Start(String account_info) {
        Util.showdialog(act, "");
        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        apiService.postV3En_ContractPayment_Start("V3En.ContractPayment.Start", id, account_info).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(json);
                Util.dialog_dismiss();
                if (code_result.equals("200")) {
                    ToastUtils.show("操作成功");

                    // MyApplication.isEnterpriseBacklog selects the exit path. With value 1,
                    // BacklogJump.startOperationSuccess takes over and this activity is not
                    // finished here. With value 2, success is also flagged through
                    // BacklogJump.setOperationSuccess; then, as with any other value, RESULT_OK is
                    // set, the details screen opens for the same id and this activity finishes.
                    if (MyApplication.isEnterpriseBacklog == 1) {
                        new BacklogJump(act).startOperationSuccess();
                    } else {
                        if (MyApplication.isEnterpriseBacklog == 2) {
                            BacklogJump.setOperationSuccess();
                        }
                        setResult(RESULT_OK);
                        Intent intent = new Intent(act, RequestPayoutDetailsActivity.class);
                        intent.putExtra("id", id);
                        startActivity(intent);
                        finish();
                    }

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
                // Failure only closes the dialog, so the user can tap submit again.
                Util.dialog_dismiss();
            }
        });
    }

    /*
     * 单选下拉框
     * */
    public void showSingleChoiceDialog() {
        // The previously stored accountSingleChoiceId is passed in together with the choices
        // loaded by postAccountList.
        SingleChoiceDialog mChoiceDialog = new SingleChoiceDialog(act,
                "选择账户", accountSingleChoice, accountSingleChoiceId);
        mChoiceDialog.setCancelable(true);
        mChoiceDialog.setCanceledOnTouchOutside(true);
        mChoiceDialog.show();
        mChoiceDialog.setOnDismissClickListener(new SingleChoiceDialog.OnDismissClickListener() {
            @Override
            public void onDismissClick(SingleChoiceDialog.SingleChoiceBean bean) {
                // Stores the picked bean's id for the next time the dialog opens. It then copies
                // name, bank and card from the bean's JSON into the fields that the submit button
                // reads.
                accountSingleChoiceId = bean.getId();
                JSONObject jsonObject = bean.getJsonObject();
                account_info_name = Utils_Json.getStrVal(jsonObject, "name");
                account_info_bank = Utils_Json.getStrVal(jsonObject, "bank");
                account_info_card = Utils_Json.getStrVal(jsonObject, "card");
                // Redraws the same rows with the new account values.
                mAdapter.upDataList(mItems, "请款提交", account_info_name, account_info_bank, account_info_card);
            }
        });
        // Positions the dialog window at the bottom through Util once the dialog is shown.
        Util.setDialogWindowBottom(act, mChoiceDialog, 0.5);
    }

}
