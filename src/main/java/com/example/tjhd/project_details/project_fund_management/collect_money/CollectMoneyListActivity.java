/*
 * Lists a project's collections or contract invoices from the server and starts new entries or
 * opens a row's details. onCreate binds the views, reads the extras, wires the clicks and then
 * registers the two result launchers; the first list request already starts in initData. A new
 * invoice takes two steps: pickContract fetches the contracts and opens the picker through
 * registerContract, and an OK result from the picker opens NewInvoiceActivity through
 * registerResult. Every request goes through enqueue, which closes the loading dialog and handles
 * the 200, 10101 and other codes the same way for both calls.
 */
package com.example.tjhd.project_details.project_fund_management.collect_money;

import android.app.Activity;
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
import com.example.tjhd.project_details.project_fund_management.CollectMoneyDetailsActivity;
import com.example.tjhd.project_details.project_fund_management.collect_money.adapter.CollectMoneyAdapter;
import com.example.tjhd.project_details.project_fund_management.invoice.NewInvoiceActivity;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.function.Consumer;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 收款管理 / 发票管理: the project's collections or contract invoices (extra tag "收款管理" or
 * "发票管理"). A row opens its details; 新建 (auth RW) a new collection, or a new invoice on a
 * picked contract. The list reloads on every return.
 */
public class CollectMoneyListActivity extends BaseActivity implements BaseInterface {
    private TextView mTvTitle;
    private LinearLayout mLinearNoData;
    private RecyclerView mRecycler;
    private Button mButton;
    private CollectMoneyAdapter mAdapter;
    private String global_id, project_id, auth, tag;
    /**
     * registerResult is used for every screen whose return should refresh the list;
     * registerContract is used only for the contract picker in the invoice flow.
     */
    private ActivityResultLauncher<Intent> registerResult, registerContract;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_money_list);
        // The order matters: initData writes to mTvTitle, mButton and mRecycler, so initView must
        // run first, and initViewOper sets a listener on the mAdapter that initData creates.
        initView();
        initData();
        initViewOper();
        // registerForActivityResult has to be called before the activity is started, so both
        // launchers are registered here in onCreate; the click listeners read them only when
        // tapped.
        initResult();
    }

    private void initResult() {
        // The callback ignores the result code, so backing out of a details or new screen reloads
        // the list just as a save does.
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> postList());
        // The picked contract opens the new invoice.
        registerContract = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                Intent mIntent = new Intent(act, NewInvoiceActivity.class);
                mIntent.putExtra("global_id", global_id);
                mIntent.putExtra("project_id", project_id);
                // The picker returns the chosen contract as the "id" and "contract_name" extras,
                // and both are passed on so the new invoice opens on that contract.
                mIntent.putExtra("contract_id", result.getData().getStringExtra("id"));
                mIntent.putExtra("contract_name", result.getData().getStringExtra("contract_name"));
                registerResult.launch(mIntent);
            }
        });
    }

    @Override
    public void initView() {
        finishAct((ImageView) findViewById(R.id.activity_collect_money_list_finish));
        mTvTitle = findViewById(R.id.activity_collect_money_list_title);
        mRecycler = findViewById(R.id.activity_collect_money_list_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mLinearNoData = findViewById(R.id.activity_collect_money_list_noData_linear);
        mButton = findViewById(R.id.activity_collect_money_list_button);
    }

    @Override
    public void initData() {
        global_id = getIntent().getStringExtra("global_id");
        project_id = getIntent().getStringExtra("project_id");
        auth = getIntent().getStringExtra("auth");
        tag = getIntent().getStringExtra("tag");
        mTvTitle.setText(getIntent().getStringExtra("titleName"));
        // Only auth "RW" shows the new button; any other value, null included, hides it.
        mButton.setVisibility("RW".equals(auth) ? View.VISIBLE : View.GONE);
        mAdapter = new CollectMoneyAdapter(act, tag);
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
        postList();
    }

    @Override
    public void initViewOper() {
        mButton.setOnClickListener(v -> {
            // tag is read with tag.equals here, in the row click and in postList, so the "tag"
            // extra must be present.
            if (tag.equals("发票管理")) {
                postContracts();
            } else {
                // This goes through registerResult so the list reloads when the new collection
                // screen closes.
                registerResult.launch(new Intent(act, NewCollectMoneyActivity.class).putExtra("project_id", project_id));
            }
        });
        // Only the row's id is passed on; position, status and con_id are not used here.
        mAdapter.setOnItemClickListener((position, id, status, con_id) -> {
            Intent mIntent = new Intent(act, CollectMoneyDetailsActivity.class);
            mIntent.putExtra("type", tag.equals("发票管理") ? "发票" : "收款");
            mIntent.putExtra("id", id);
            registerResult.launch(mIntent);
        });
    }

    // 获取列表数据
    private void postList() {
        Util.showdialog(act, "");
        // For example, tag 发票管理 selects "V3Tj.Receipt.List" and any other tag selects
        // "V3Tj.Finance.List"; both go through the same postV3Tj_Finance_List call, with the
        // service name as its first argument.
        String service = tag.equals("发票管理") ? "V3Tj.Receipt.List" : "V3Tj.Finance.List";
        enqueue(act, ApiManager.getInstance().create(ApiService.class).postV3Tj_Finance_List(service, project_id), items -> {
            ArrayList<JSONObject> mItems = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                // optJSONObject returns null for an element that is not an object, so such an
                // element reaches the adapter as a null entry.
                mItems.add(items.optJSONObject(i));
            }
            mAdapter.upDataList(mItems);
            // The no-data view shows only when the answer's array has no elements.
            mLinearNoData.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    // 合同列表: the project's contracts to pick the invoice's from
    private void postContracts() {
        // selectedId "" leaves no contract marked, because no contract has been picked yet.
        pickContract(act, project_id, "", registerContract);
    }

    /** Fetches the project's contracts and opens ChangeContractActivity on them (selectedId marked) through launcher. */
    static void pickContract(Activity act, String project_id, String selectedId, ActivityResultLauncher<Intent> launcher) {
        Util.showdialog(act, "");
        enqueue(act, ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_WarrantyDeposit_GetContractList("V3Tj.WarrantyDeposit.GetContractList", project_id, ""), items -> {
            ArrayList<SingleChoiceDialog.SingleChoiceBean> contracts = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject c = items.optJSONObject(i);
                // Each bean carries the contract's name, type name, id and code plus the whole
                // JSON object, and Gson sends the list to the picker as a string in the
                // "contractSingleChoice" extra.
                contracts.add(new SingleChoiceDialog.SingleChoiceBean(Utils_Json.getStrVal(c, "contract_name"),
                        Utils_Json.getStrVal(c, "type_name"), Utils_Json.getStrVal(c, "id"), Utils_Json.getStrVal(c, "contract_code"), c));
            }
            Intent mIntent = new Intent(act, ChangeContractActivity.class);
            mIntent.putExtra("contractSingleChoiceId", selectedId);
            mIntent.putExtra("contractSingleChoice", new Gson().toJson(contracts));
            launcher.launch(mIntent);
        });
    }

    /** Hands a 200 answer's data array on; 10101 signs out, other codes show their message. */
    private static void enqueue(Activity act, Call<ResponseBody> call, Consumer<JSONArray> onData) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String resultStr = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(resultStr);
                // The dialog is dismissed before branching, so it closes whatever code comes back.
                Util.dialog_dismiss();
                if (code_result.equals("200")) {
                    JSONObject json = null;
                    try {
                        // A 200 body that cannot be parsed leaves json null, and that null is
                        // still handed to getJSONArrayVal.
                        json = new JSONObject(resultStr);
                    } catch (JSONException ignored) {
                    }
                    onData.accept(Utils_Json.getJSONArrayVal(json, "data"));
                } else if (code_result.equals("10101")) {
                    // Code 10101 clears the stored preferences, finishes every collected activity
                    // and opens the login screen.
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    act.startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(resultStr));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed call only closes the dialog, and the list keeps what it already showed.
                Util.dialog_dismiss();
            }
        });
    }
}
