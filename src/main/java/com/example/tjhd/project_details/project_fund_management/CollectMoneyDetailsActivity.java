/*
 * Shows the detail of one fund record: a collection, an invoice, a deposit or a deduction, picked
 * by the "type" extra. postDetail sends the record id to a detail method chosen by type and turns
 * the returned data object into a sectioned list of CollectMoney rows. It also builds a row of
 * action buttons from that object's "button" flags. The latest data object, the record id and ids
 * copied from it are kept in fields, which the button handlers later read to withdraw, delete,
 * resubmit or approve. Withdraw and a returning approval screen reload the detail. Delete closes
 * the screen.
 */
package com.example.tjhd.project_details.project_fund_management;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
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
import com.example.tjhd.fragment.mine.security_deposit.ReplenishReportActivity;
import com.example.tjhd.maintenance.uploadTheInvoiceActivity;
import com.example.tjhd.project_details.adapter.TextFileData;
import com.example.tjhd.project_details.change_negotiation.adapter.DetailsButtonAdapter;
import com.example.tjhd.project_details.project_fund_management.buckle_warranty_money.NewBuckleWarrantyMoneyActivity;
import com.example.tjhd.project_details.project_fund_management.collect_money.NewCollectMoneyActivity;
import com.example.tjhd.project_details.project_fund_management.collect_money.adapter.CollectMoneyDetailsAdapter;
import com.example.tjhd.project_details.project_fund_management.collect_money.data.CollectMoney;
import com.example.tjhd.project_details.project_fund_management.invoice.NewInvoiceActivity;
import com.example.tjhd.project_details.project_fund_management.request_payout.dialog.MoneyDetailsDialog;
import com.example.tjhd.project_details.project_fund_management.security_deposit.NewSecurityDepositActivity;
import com.example.tjhd.project_details.settlementManagement.CompletionSettlementApprovalActivity;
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
 * 收款详情
 */
public class CollectMoneyDetailsActivity extends BaseActivity implements BaseInterface, OnRefreshListener{
    private RecyclerView mRecycler;
    private CollectMoneyDetailsAdapter mAdapter;
    private SmartRefreshLayout mSmartRefresh;
    /**
     * Rebuilt on each successful detail response. Row kinds as used here: 0 is a section header, 1
     * is a section body carrying the data object, 2 is one flow step with its index, and 100 is a
     * single trailing row.
     */
    private ArrayList<CollectMoney> mData;
    private TextView mTvTitle;
    private RecyclerView mRecyclerButton;
    private DetailsButtonAdapter mAdapterButton;
    /**
     * id identifies the record in every request, and type selects which of the four server method
     * families is called. The remaining fields start empty and are overwritten from each detail
     * response. depositType "4" marks the replenish variant of a deposit.
     */
    private String id,project_id = "",type = "",global_id = "",contract_id = "",depositType = "",eid = "",receipt_type = "";
    /**
     * Used only for the approval screen. It is registered from onCreate because AndroidX requires
     * registerForActivityResult to be called before the activity reaches STARTED.
     */
    private ActivityResultLauncher<Intent> registerResult;
    /**
     * Holds the "data" object of the latest successful detail response and is null before the
     * first one. The resubmit handlers read it long after the response arrived, so it must reflect
     * the record currently shown.
     */
    private JSONObject jsonObject = null;
    /**
     * Filled by postGetDepositDetail and shown in the deposit detail dialog. It stays empty for
     * records that are not deposits.
     */
    private ArrayList<TextFileData> itemsDetails = new ArrayList<>();
    /**
     * Filled by postDetail only for deposits of type "4". It is shown in the replenish detail
     * dialog.
     */
    private ArrayList<TextFileData> replenishDetails = new ArrayList<>();
    /**
     * When the "message" extra is true, the action button row stays hidden whatever flags the
     * server returns.
     */
    private boolean message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_money_details);
        // initView must run before initData, because initData writes the title view and its
        // request callback fills the adapters created here.
        initView();
        initData();
        initViewOper();
        // The launcher is registered after the first request is queued. This is harmless because
        // the response arrives asynchronously on a later message.
        initResult();
    }

    private void initResult() {
        registerResult = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        // An approval that ends with RESULT_OK reloads the detail, so the flow,
                        // status and buttons reflect the new state.
                        postDetail();
                    }
                });
    }

    @Override
    public void initView() {
        finishAct((ImageView) findViewById(R.id.activity_collect_money_details_finish));
        mSmartRefresh = findViewById(R.id.activity_collect_money_details_smartRefresh);
        mSmartRefresh.setOnRefreshListener(this);
        mRecycler = findViewById(R.id.activity_collect_money_details_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new CollectMoneyDetailsAdapter(act);
        // type is still "" here because initData has not run yet. The adapter only gets the real
        // type with the first loaded list.
        mAdapter.upDataList(null,type);
        mRecycler.setAdapter(mAdapter);

        mTvTitle = findViewById(R.id.activity_collect_money_details_title);
        mRecyclerButton = findViewById(R.id.activity_collect_money_details_recycler_button);
        // reverseLayout is true, so on a left-to-right screen the first button in the list sits at
        // the right end of the row.
        mRecyclerButton.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, true));
        mAdapterButton = new DetailsButtonAdapter();
        mAdapterButton.upDataList(null);
        mRecyclerButton.setAdapter(mAdapterButton);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the id is taken from the new intent. type and message keep their values from the
        // first intent, so the same endpoint family and button visibility apply to the new record.
        id = intent.getStringExtra("id");
        postDetail();
    }

    @Override
    public void initData() {
        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        message = getIntent().getBooleanExtra("message",false);
        // For type "收款" both the statistics page name and the title become "查看收款".
        StatisticsBase.setCurrent_page("查看"+type);
        mTvTitle.setText("查看"+type);
        // The result is set to OK before anything else, so the caller receives RESULT_OK whenever
        // this screen closes, even if no action was taken.
        setResult(RESULT_OK);
        postDetail();
    }

    /**
     * 获取详情
     */
    private void postDetail() {
        // Opens the loading dialog. Both callbacks dismiss it. The method name sent to the server
        // depends only on type, and a type outside the four cases sends an empty name.
        Util.showdialog(act,"");
        String use = "";
        switch (type){
            case "收款":
                use = "V3Tj.Finance.Detail";
                break;
            case "发票":
                use = "V3Tj.Receipt.Detail";
                break;
            case "保证金":
                use = "V3Tj.Deposit.Detail";
                break;
            case "扣款":
                use = "V3Tj.WarrantyDeposit.Detail";
                break;
        }
        Call<ResponseBody> myCall = ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_Finance_Detail(use,id);
        myCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(result);
                // Stops a pull-to-refresh before the result code is examined, so the spinner ends
                // on error codes too.
                finishRefresh();
                Util.dialog_dismiss();
                switch (code) {
                    case "200":
                        // A fresh list is built on each load, so reloading after withdraw or
                        // approval does not duplicate rows.
                        mData = new ArrayList<>();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // The local jsonObject shadows the field only inside this try block.
                            // The reads below use the field. If parsing fails, the field keeps
                            // whatever it held before.
                            CollectMoneyDetailsActivity.this.jsonObject = jsonObject.getJSONObject("data");
                        } catch (JSONException e) {
                        }
                        contract_id = Utils_Json.getStrVal(jsonObject,"contract_id");
                        project_id = Utils_Json.getStrVal(jsonObject,"project_id");
                        global_id = Utils_Json.getStrVal(jsonObject,"global_project_id");
                        String status = Utils_Json.getStrVal(jsonObject,"status");
                        // Steps used for the flow section further down.
                        JSONArray jsonArray = Utils_Json.getJSONArrayVal(jsonObject,"flow");
                        if (type.equals("收款")){
                            mData.add(new CollectMoney(0,"单据信息"));
                            mData.add(new CollectMoney(1,"单据信息",jsonObject));
                            mData.add(new CollectMoney(0,"凭证信息"));
                            mData.add(new CollectMoney(1,"凭证信息",jsonObject));
                            // The collection info section appears only once the status is "已收款".
                            // Other statuses show just the document and voucher sections.
                            if (status.equals("已收款")){
                                mData.add(new CollectMoney(0,"收款信息"));
                                mData.add(new CollectMoney(1,"收款信息",jsonObject));
                            }
                        }else if (type.equals("发票")){
                            receipt_type = Utils_Json.getStrVal(jsonObject,"receipt_type");
                            mData.add(new CollectMoney(0,"单据信息"));
                            mData.add(new CollectMoney(1,"单据信息",jsonObject));
                            mData.add(new CollectMoney(0,"发票信息"));
                            mData.add(new CollectMoney(1,"发票信息",jsonObject));
                        } else if (type.equals("保证金")) {
                            depositType = Utils_Json.getStrVal(jsonObject, "type");
                            eid = Utils_Json.getStrVal(jsonObject, "eid");
                            // Type "4" shows deposit and replenish sections and prepares the
                            // replenish dialog rows. Every other deposit type shows document and
                            // payment sections instead.
                            if (depositType.equals("4")) {//补缴
                                mData.add(new CollectMoney(0, "保证金信息"));
                                mData.add(new CollectMoney(1, "保证金信息", jsonObject));
                                mData.add(new CollectMoney(0, "补缴信息"));
                                mData.add(new CollectMoney(1, "补缴信息", jsonObject));
                                // Cleared first so repeated loads replace the three rows instead
                                // of appending to them.
                                replenishDetails.clear();
                                String deduct = Utils_Json.getStrVal(jsonObject, "accumulated_deduct_amount");//累计已扣减
                                String refund = Utils_Json.getStrVal(jsonObject, "accumulated_refund_amount");//累计已退还
                                String replenish = Utils_Json.getStrVal(jsonObject, "accumulated_replenish_amount");//累计已补缴
                                // Deducted and refunded totals are passed with "-" and the
                                // replenished total with "+" to setHeadMoney, then suffixed with
                                // "元".
                                replenishDetails.add(new TextFileData(1, "累计已扣减：", Util.setHeadMoney(deduct, "-") + "元"));
                                replenishDetails.add(new TextFileData(1, "累计已退还：", Util.setHeadMoney(refund, "-") + "元"));
                                replenishDetails.add(new TextFileData(1, "累计已补缴：", Util.setHeadMoney(replenish, "+") + "元"));
                            } else {
                                mData.add(new CollectMoney(0, "单据信息"));
                                mData.add(new CollectMoney(1, "单据信息", jsonObject));
                                mData.add(new CollectMoney(0, "缴纳信息"));
                                mData.add(new CollectMoney(1, "缴纳信息", jsonObject));
                            }
                            // A second request fills itemsDetails for the deposit dialog. It does
                            // not touch the list built here.
                            postGetDepositDetail();
                        }else if (type.equals("扣款")){
                            mData.add(new CollectMoney(0,"单据信息"));
                            mData.add(new CollectMoney(1,"单据信息",jsonObject));
                            mData.add(new CollectMoney(0,"扣款信息"));
                            mData.add(new CollectMoney(1,"扣款信息",jsonObject));
                        }

                        // The flow section is added for every case except a voided invoice, that
                        // is, type "发票" with status "已作废".
                        if (!type.equals("发票") ||
                                !status.equals("已作废")){
                            mData.add(new CollectMoney(0, "流程"));
                            // For three steps the position tags are TOP, "" and BOTTOM. A single
                            // step gets only TOP because i == 0 is tested first. A step that fails
                            // to parse is skipped without a row.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    String po = "";
                                    if (i == 0) po = "TOP";
                                    else if (i == jsonArray.length() - 1) po = "BOTTOM";
                                    mData.add(new CollectMoney(2, po, jsonArray.getJSONObject(i),i));
                                } catch (JSONException e) {
                                }
                            }

                        }
                        // The kind-100 trailer is always the last row of the list.
                        mData.add(new CollectMoney(100,""));
                        mAdapter.upDataList(mData,type);
                        // Uses the field rather than a local, so the buttons match the object the
                        // handlers will read later.
                        initButton(CollectMoneyDetailsActivity.this.jsonObject);
                        break;
                    // Code "10101" clears all stored preferences, closes every activity tracked by
                    // ActivityCollectorTJ and opens the login screen. The other callbacks repeat
                    // this handling.
                    case "10101":
                        Utils_Sp.DeleteAll(act);
                        ActivityCollectorTJ.finishAll(act);
                        startActivity(new Intent(act, LoginActivity.class));
                        break;
                    default:
                        ToastUtils.show(Utils_Json.getCode_msg(result));
                        break;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                finishRefresh();
                Util.dialog_dismiss();
            }
        });
    }

    /**
     * Collects button labels from the "button" object of the detail data. A label is added only
     * when its flag's string value is exactly "true", and approval is offered only for deductions.
     * The row is hidden when no label qualifies or when the screen was opened with the message
     * flag, otherwise the adapter gets the new list.
     */
    private void initButton(JSONObject jsonObject) {
        ArrayList<String> items = new ArrayList<>();
        JSONObject button = null;
        try {
            button = jsonObject.getJSONObject("button");
        } catch (JSONException e) {
        }
        if (Utils_Json.getStrVal(button,"撤回").equals("true")) {//可以撤回
            items.add("RECALL");
        }
        if (Utils_Json.getStrVal(button,"再次提交").equals("true")){//再次提交
            items.add("再次提交");
        }
        if (Utils_Json.getStrVal(button,"删除").equals("true")) {//可以删除
            items.add("DELETE");
        }
        if (type.equals("扣款") && Utils_Json.getStrVal(button,"审批").equals("true")) {//可以审批
            items.add("审批");
        }
        if (items.isEmpty() || message){
            mRecyclerButton.setVisibility(View.GONE);
        }else {
            mRecyclerButton.setVisibility(View.VISIBLE);
            mAdapterButton.upDataList(items);
        }
    }

    /**
     * 获取保证金详情
     */
    private void postGetDepositDetail() {
        // Requests the deposit summary for the enterprise id taken from the detail response. On
        // code 200 it rebuilds itemsDetails. It runs only from the deposit branch of postDetail.
        Call<ResponseBody> myCall = ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_Deposit_GetDepositDetail("V3Tj.Deposit.GetDepositDetail", eid);
        myCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(result);
                switch (code) {
                    case "200":
                        // Cleared before parsing, so a failed parse still leaves an empty list
                        // rather than stale rows.
                        itemsDetails.clear();
                        JSONObject data = null;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            data = jsonObject.getJSONObject("data");
                        } catch (JSONException e) {
                        }
                        String ent_level = Utils_Json.getStrVal(data, "ent_level");//工队承接体量
                        String max_deposit = Utils_Json.getStrVal(data, "max_deposit");//保证金标准
                        String accumulated_deposited_amount = Utils_Json.getStrVal(data, "accumulated_deposited_amount");//累计已缴纳
                        String accumulated_deduct_amount = Utils_Json.getStrVal(data, "accumulated_deduct_amount");//累计已扣减
                        String accumulated_refund_amount = Utils_Json.getStrVal(data, "accumulated_refund_amount");//累计已退还
                        String total = Utils_Json.getStrVal(data, "total");//当前保证金

                        itemsDetails.add(new TextFileData(1, "工队承接体量：", ent_level));
                        itemsDetails.add(new TextFileData(1, "保证金标准：", max_deposit));
                        // The current, paid, deducted and refunded amounts get "元" appended. The
                        // deducted and refunded amounts also pass through setHeadMoney with a "-"
                        // marker, while the volume and standard are shown as received.
                        itemsDetails.add(new TextFileData(1, "当前保证金：", total + "元"));
                        itemsDetails.add(new TextFileData(1, "累计已缴纳：", accumulated_deposited_amount + "元"));
                        itemsDetails.add(new TextFileData(1, "累计已扣减：", Util.setHeadMoney(accumulated_deduct_amount, "-") + "元"));
                        itemsDetails.add(new TextFileData(1, "累计已退还：", Util.setHeadMoney(accumulated_refund_amount, "-") + "元"));
                        break;
                    case "10101":
                        Utils_Sp.DeleteAll(act);
                        ActivityCollectorTJ.finishAll(act);
                        startActivity(new Intent(act, LoginActivity.class));
                        break;
                    default:
                        ToastUtils.show(Utils_Json.getCode_msg(result));
                        break;
                }
                Util.dialog_dismiss();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }

    @Override
    public void initViewOper() {
        // The adapter reports a clicked label. "保证金详情" and "承包方 ：" both open the deposit dialog
        // built from itemsDetails, "补缴详情" opens the replenish dialog, and any other label is
        // ignored.
        mAdapter.setOnItemClickListener(s -> {
            MoneyDetailsDialog baseDialog = null;
            switch (s){
                case "保证金详情":
                case "承包方 ：":
                    baseDialog = new MoneyDetailsDialog(act,itemsDetails,"保证金详情","");
                    break;
                case "补缴详情":
                    baseDialog = new MoneyDetailsDialog(act,replenishDetails,"补缴详情","");
                    break;
            }
            if (baseDialog != null) {
                // The dialog cannot be dismissed by back or an outside touch. setDialogWindow is
                // applied only after show().
                baseDialog.setCancelable(false);
                baseDialog.setCanceledOnTouchOutside(false);
                baseDialog.show();
                Util.setDialogWindow(act, baseDialog, 0.85);
            }
        });
        mAdapterButton.setOnItemClickListener((position, value) -> {
            Intent intent;
            // Records the tapped button label for statistics before it is handled.
            StatisticsBase.insertData(value);
            switch (value){
                case "删除":
                case "撤回":
                    String use = "";
                    String message = "";
                    // Withdraw uses the same confirmation text for every type. For a deposit the
                    // method is "Revocation" rather than "Withdraw".
                    if (value.equals("撤回")) {//撤回
                        switch (type) {
                            case "收款":
                                use = "V3Tj.Finance.Withdraw";
                                break;
                            case "发票":
                                use = "V3Tj.Receipt.Withdraw";
                                break;
                            case "保证金":
                                use = "V3Tj.Deposit.Revocation";
                                break;
                            case "扣款":
                                use = "V3Tj.WarrantyDeposit.Withdraw";
                                break;
                        }
                        message = "是否撤回？撤回后无法恢复";
                    }else if (value.equals("删除")){//删除
                        switch (type) {
                            case "收款":
                                use = "V3Tj.Finance.Delete";
                                message = "是否删除当前收款？";
                                break;
                            case "发票":
                                use = "V3Tj.Receipt.Delete";
                                message = "是否删除当前发票？";
                                break;
                            case "保证金":
                                use = "V3Tj.Deposit.Delete";
                                message = "是否删除当前保证金？";
                                break;
                            case "扣款":
                                use = "V3Tj.WarrantyDeposit.Delete";
                                message = "是否删除当前扣款？";
                                break;
                        }
                    }
                    // The confirm label is "确定撤回" or "确定删除". The listener below only proceeds when
                    // the clicked label matches one of them, so "取消" does nothing.
                    Util.show_button_Dialog(act,message,value.equals("撤回") ? "确定撤回" : "确定删除","取消","");
                    // Copied into a final local so the lambda can capture it.
                    String finalUse = use;
                    Util.setOnButtonClickListener(s -> {//撤回、删除
                        if (s.equals("确定撤回") || s.equals("确定删除")) {
                            // value is passed along so postDelete can tell a delete, which closes
                            // the screen, from a withdraw, which reloads it.
                            postDelete(finalUse,value);
                        }
                    });
                    break;
                case "再次提交":
                    // Resubmit opens the matching editor for the current type. Each editor is
                    // started without a result callback, so this screen does not reload when it
                    // returns.
                    if (type.equals("收款")){
                        intent = new Intent(act, NewCollectMoneyActivity.class);
                        intent.putExtra("project_id",project_id);
                        intent.putExtra("status","再次提交");
                        intent.putExtra("id",id);
                        startActivity(intent);
                    }else if (type.equals("发票")){
                        // Maintenance and emergency invoices reopen the upload screen using
                        // maintenance.code and the remark. Other invoices go back to the invoice
                        // editor with the project, contract and record ids.
                        if (receipt_type.equals("maintenance") ||
                                receipt_type.equals("emergency")) {//维保发票、应急发票
                            JSONObject maintenance = null;
                            try {
                                maintenance = jsonObject.getJSONObject("maintenance");
                            } catch (JSONException e) {
                            }
                            String code = Utils_Json.getStrVal(maintenance,"code");
                            String remark = Utils_Json.getStrVal(jsonObject,"remark");
                            intent = new Intent(act, uploadTheInvoiceActivity.class);
                            intent.putExtra("code",code);
                            intent.putExtra("remark",remark);
                            startActivity(intent);
                        }else {
                            intent = new Intent(act, NewInvoiceActivity.class);
                            intent.putExtra("global_id",global_id);
                            intent.putExtra("contract_id",contract_id);
                            intent.putExtra("project_id",project_id);
                            intent.putExtra("status","再次提交");
                            intent.putExtra("id",id);
                            startActivity(intent);
                        }
                    }else if (type.equals("保证金")){
                        // A replenish deposit passes the whole data object as a JSON string to the
                        // replenish screen.
                        if (depositType.equals("4")) {//补缴
                            intent = new Intent(act, ReplenishReportActivity.class);
                            intent.putExtra("construction_eid", eid);
                            intent.putExtra("jsonObjectStr", jsonObject.toString());
                            startActivity(intent);
                        } else {
                            intent = new Intent(act, NewSecurityDepositActivity.class);
                            intent.putExtra("global_id", global_id);
                            intent.putExtra("project_id", project_id);
                            // contract_id is sent only when the detail response had a non-empty
                            // value.
                            if (!contract_id.isEmpty()) {
                                intent.putExtra("contract_id", contract_id);
                            }
                            startActivity(intent);
                        }
                    } else if (type.equals("扣款")){
                        // This local shadows the type field. "1" sends "商务扣款", "0" sends "分包扣款",
                        // and any other value starts the editor without an activity_type extra.
                        String type = Utils_Json.getStrVal(jsonObject,"type");//1商务扣款 0分包扣款
                        intent = new Intent(act, NewBuckleWarrantyMoneyActivity.class);
                        intent.putExtra("project_id",project_id);
                        if (type.equals("1")){
                            intent.putExtra("activity_type", "商务扣款");
                        }else if (type.equals("0")){
                            intent.putExtra("activity_type", "分包扣款");
                        }
                        intent.putExtra("id",id);
                        startActivity(intent);
                    }
                    break;
                case "审批":
                    intent = new Intent(act, CompletionSettlementApprovalActivity.class);
                    intent.putExtra("type", "扣质保金");
                    intent.putExtra("code", id);
                    // Launched through registerResult so that a RESULT_OK return triggers
                    // postDetail.
                    registerResult.launch(intent);
                    break;
            }
        });
    }

    /**
     * 撤回、删除
     */
    private void postDelete(String use,String name) {
        // Sends the chosen withdraw or delete method with the record id. The name argument only
        // decides what happens after success.
        Util.showdialog(act,"");
        Call<ResponseBody> myCall = ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_Finance_Delete(use,id);
        myCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(result);
                Util.dialog_dismiss();
                switch (code) {
                    case "200":
                        ToastUtils.show("操作成功");
                        // After a successful delete the record no longer exists, so the screen
                        // closes. A withdraw reloads to show the new status and buttons.
                        if (name.equals("删除")){
                            CollectMoneyDetailsActivity.this.finish();
                        }else {
                            postDetail();
                        }
                        break;
                    case "10101":
                        Utils_Sp.DeleteAll(act);
                        ActivityCollectorTJ.finishAll(act);
                        startActivity(new Intent(act, LoginActivity.class));
                        break;
                    default:
                        // Errors here use Util.showToast with the activity, unlike the other
                        // callbacks, which use ToastUtils.
                        Util.showToast(act, Utils_Json.getCode_msg(result));
                        break;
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
        // A pull-to-refresh simply repeats the detail request, and finishRefresh ends it when the
        // response or a failure arrives.
        postDetail();
    }

    private void finishRefresh(){
        // Only finishes when a refresh is actually in progress, so loads started by onCreate,
        // onNewIntent or actions leave the layout untouched.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }
}
