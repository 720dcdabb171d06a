/*
 * Loads one settlement document by the "code" extra and shows it as a list of typed rows that can
 * be pulled to refresh. A request to the detail endpoint runs on start and on each refresh; on
 * success parseJson rebuilds the shared items list from the response and hands it to the adapter.
 * Row taps either fetch an item tree and open the bid list screen, or open a list screen with the
 * reward or deduction arrays that the last parse stored in fields. Result code 10101 from either
 * request clears stored preferences, closes all tracked activities and opens the login screen.
 * initView must run before initData, because the request callbacks use mSmartRefresh and mAdapter.
 */
package com.example.tjhd.project_details.completion_settlement;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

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
import com.example.tjhd.project_details.completion_settlement.adapter.NewCompletionSettlementAdapter;
import com.example.tjhd.project_details.completion_settlement.data.StringNumberUtil;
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

public class CompletionSettlementFirstDetailsActivity extends BaseActivity implements BaseInterface, OnRefreshListener {

    /**
     * Rows for the adapter, cleared and refilled by each successful parse; this same list object
     * is passed to upDataList every time.
     */
    private ArrayList<NewCompletionSettlementAdapter.Data> items = new ArrayList<>();

    /**
     * Settlement identifier taken from the launching intent and sent with every detail request,
     * including refreshes.
     */
    private String code;

    private RecyclerView mRecycler;
    private NewCompletionSettlementAdapter mAdapter;
    private SmartRefreshLayout mSmartRefresh;

    /**
     * Set only in the subcontract branch, when the matching amount passes its sign check;
     * parseJson never resets them, so a later parse that skips the row leaves the earlier array in
     * place.
     */
    private JSONArray deductionJSONArray;
    private JSONArray rewardJSONArray;
    /**
     * The order matters: views and adapter first, then the request whose callback uses them, then
     * the click handlers on the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completion_settlement_first_details);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct((ImageView) findViewById(R.id.activity_completion_settlement_first_details_finish));

        mSmartRefresh = findViewById(R.id.activity_completion_settlement_first_details_smartRefresh);
        mSmartRefresh.setOnRefreshListener(this);

        mRecycler = findViewById(R.id.activity_completion_settlement_first_details_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        // The adapter is attached before any data arrives; rows only reach it through parseJson.
        mAdapter = new NewCompletionSettlementAdapter(act, null);
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);

    }

    @Override
    public void initData() {
        code = getIntent().getStringExtra("code");

        postSettlementDetail();
    }

    /**
     * Shows a loading dialog and posts the method name, the settlement code and "0". On failure it
     * only stops the dialog and the refresh indicator, so any rows from an earlier load stay on
     * screen.
     */
    private void postSettlementDetail() {
        Util.showdialog(act, "");
        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = apiService.postV3Tj_Settlement_Detail("V3Tj.Settlement.Detail", code, "0");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(json);

                Util.dialog_dismiss();

                // Runs before the result check, so the pull indicator stops for success, expired
                // session and server errors alike.
                finishRefresh();

                if (code_result.equals("200")) {
                    parseJson(json);
                } else if (code_result.equals("10101")) {
                    // An expired session wipes saved preferences, finishes every activity the
                    // collector tracks and sends the user to login.
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    // Any other result code shows the server's message; the list is left
                    // unchanged.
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

    /**
     * Builds rows in a fixed order: document info, contract fees, an optional change row, then
     * rows that depend on the base "type", and finally a row of kind 100. The first int of each
     * Data is the row kind the adapter renders; the label and JSON object travel with it.
     */
    private void parseJson(String json) {
       items.clear();
        JSONObject dataObj = null;
        JSONObject baseObj = null;
        JSONObject contractObj = null;
        JSONObject settlementObj = null;
        // Stops at a missing data, base or settlement section; the following ones stay null
        try {
            dataObj = new JSONObject(json).getJSONObject("data");
            baseObj = dataObj.getJSONObject("base");
            contractObj = dataObj.optJSONObject("contract");
            settlementObj = dataObj.getJSONObject("settlement");
        } catch (JSONException ignored) {
        }

        // These first two rows are added even when the try block stopped early and their objects
        // are still null.
        items.add(new NewCompletionSettlementAdapter.Data(1,"单据信息",baseObj));
        // This value picks the branch below; only "FBJSCS" takes the subcontract path, and it also
        // changes the contract and change-row labels.
        String type = Utils_Json.getStrVal(baseObj,"type");
        if (type.equals("FBJSCS")){//分包结算
            items.add(new NewCompletionSettlementAdapter.Data(1,"分包合同费用",contractObj));
        } else {
            items.add(new NewCompletionSettlementAdapter.Data(1,"合同费用",contractObj));
        }

        // The change row appears only if at least one entry of "change" has a non-empty "list".
        // For example, [{list:[]},{list:[x]}] sets the flag on the second entry. The row carries
        // the whole data object, not just the array.
        boolean changeFlag = false;
        JSONArray changeJSONArray = Utils_Json.getJSONArrayVal(dataObj,"change");
        for (int i = 0; i < changeJSONArray.length(); i++) {
            JSONObject changeListObj = null;
            try {
                changeListObj = changeJSONArray.getJSONObject(i);
            } catch (JSONException ignored) {
            }
            JSONArray listJSONArray = Utils_Json.getJSONArrayVal(changeListObj,"list");
            if (listJSONArray.length() != 0){
                changeFlag = true;
            }
        }
        if (changeFlag){
            items.add(new NewCompletionSettlementAdapter.Data(2,type.equals("FBJSCS") ? "分包变更(洽商)" : "变更(洽商)",dataObj));
        }

        if (type.equals("FBJSCS")){//分包结算
            // Read here but used only at the end of this branch, where "0" is required for the
            // trailing empty row.
            String fbjscsCreateMethod = Utils_Json.getStrVal(settlementObj, "fbjscs_create_method");

            JSONObject rewardObj = null;
            try {
                rewardObj = dataObj.getJSONObject("reward");
            } catch (JSONException ignored) {
            }

            // The reward row appears only when the sum is judged greater than zero. It carries the
            // amount instead of a JSON object, and its items are kept for the jump screen.
            String rewardSum = Utils_Json.getStrVal(rewardObj,"reward_sum");
            if (StringNumberUtil.isGreaterThanZero(rewardSum)){
                rewardJSONArray = Utils_Json.getJSONArrayVal(rewardObj,"items");
                items.add(new NewCompletionSettlementAdapter.Data(1,"奖励费用",null,rewardSum));
            }

            JSONObject deductionObj = null;
            try {
                deductionObj = dataObj.getJSONObject("deduction");
            } catch (JSONException ignored) {
            }
            // The deduction row appears only for an amount judged below zero, so zero or positive
            // amounts hide it. Its items are kept for the jump screen.
            String detuctionAmount = Utils_Json.getStrVal(deductionObj,"detuction_amount");
            if (StringNumberUtil.isLessThanZero(detuctionAmount)){
                deductionJSONArray = Utils_Json.getJSONArrayVal(deductionObj,"items");
                items.add(new NewCompletionSettlementAdapter.Data(1,"违规扣款",null,detuctionAmount));
            }

            JSONObject other = null;
            try {
                other = dataObj.getJSONObject("other");
            } catch (JSONException ignored) {
            }
            // The other-fees row appears if any item's amount is non-zero in either direction. For
            // example, amounts "0" and "-5" show it, while all "0" hides it.
            JSONArray otherItemsJSONArray = Utils_Json.getJSONArrayVal(other,"items");
            boolean otherShowFlag = false;
            for (int i = 0; i < otherItemsJSONArray.length(); i++) {
                JSONObject otherItemsObj = null;
                try {
                    otherItemsObj = otherItemsJSONArray.getJSONObject(i);
                } catch (JSONException ignored) {
                }
                String amount = Utils_Json.getStrVal(otherItemsObj,"amount");
                if (StringNumberUtil.isGreaterThanZero(amount) || StringNumberUtil.isLessThanZero(amount)){
                    otherShowFlag = true;
                }
            }
            if (otherShowFlag){
                items.add(new NewCompletionSettlementAdapter.Data(1,"其他费用",other));
            }

            items.add(new NewCompletionSettlementAdapter.Data(1,"分包_结算信息",settlementObj));

            // A missing or empty scene object sets noShowFlag. Otherwise scene type "2" adds a row
            // of kind 4, and any other type adds a row of kind 1.
            boolean noShowFlag = false;
            JSONObject sceneObj = null;
            try {
                sceneObj = dataObj.getJSONObject("scene");
            } catch (JSONException ignored) {
            }
            if (sceneObj == null || sceneObj.length() == 0){
                noShowFlag = true;
            } else {
                String typeScene = Utils_Json.getStrVal(sceneObj,"type");
                if (typeScene.equals("2")){
                    items.add(new NewCompletionSettlementAdapter.Data(4,"待处理事项_线上收方",sceneObj));
                } else {
                    items.add(new NewCompletionSettlementAdapter.Data(1,"待处理事项_纸质收方",sceneObj));
                }
            }

            JSONObject punishObj = null;
            try {
                punishObj = dataObj.getJSONObject("punish");
            } catch (JSONException ignored) {
            }
            JSONArray punishJSONArray = Utils_Json.getJSONArrayVal(punishObj,"list");

            // Penalties and the to-do list are checked together: if either has entries, a kind 5
            // row with the whole data object is added. That row is preceded by a kind 6 title row
            // only when no scene row was shown.
            JSONArray todoListJSONArray = Utils_Json.getJSONArrayVal(dataObj,"todo_list");
            boolean noPunishFlag;
            if (punishJSONArray.length() == 0 && todoListJSONArray.length() == 0){
                noPunishFlag = true;
            } else {
                if (noShowFlag){
                    items.add(new NewCompletionSettlementAdapter.Data(6,"标题",null));
                }
                items.add(new NewCompletionSettlementAdapter.Data(5,"分包初审详情_待处罚事项",dataObj));
                noPunishFlag = false;
            }
            // A kind 6 row with an empty label is added only when no scene row and no penalty row
            // were added and the create method is "0".
            if (noShowFlag && noPunishFlag && fbjscsCreateMethod.equals("0")){
                items.add(new NewCompletionSettlementAdapter.Data(6,"",null));
            }
        } else {
            // The non-subcontract branch applies the same other-fees check, then always adds the
            // settlement row and a kind 3 pending-items row carrying the whole data object.
            JSONObject other = null;
            try {
                other = dataObj.getJSONObject("other");
            } catch (JSONException ignored) {
            }
            JSONArray otherItemsJSONArray = Utils_Json.getJSONArrayVal(other,"items");
            boolean otherShowFlag = false;
            for (int i = 0; i < otherItemsJSONArray.length(); i++) {
                JSONObject otherItemsObj = null;
                try {
                    otherItemsObj = otherItemsJSONArray.getJSONObject(i);
                } catch (JSONException ignored) {
                }
                String amount = Utils_Json.getStrVal(otherItemsObj,"amount");
                if (StringNumberUtil.isGreaterThanZero(amount)|| StringNumberUtil.isLessThanZero(amount)){
                    otherShowFlag = true;
                }
            }
            if (otherShowFlag){
                items.add(new NewCompletionSettlementAdapter.Data(1,"其他费用",other));
            }

            items.add(new NewCompletionSettlementAdapter.Data(1,"结算信息",settlementObj));
            items.add(new NewCompletionSettlementAdapter.Data(3,"待处理事项",dataObj));
        }

        // The kind 100 row is always last, whichever branch ran.
        items.add(new NewCompletionSettlementAdapter.Data(100));
        mAdapter.upDataList(items);
    }

    @Override
    public void initViewOper() {
        // Two callbacks: an item id triggers a tree fetch, and a label triggers a jump screen.
        mAdapter.setOnItemClickListener(new NewCompletionSettlementAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String id) { //获取树形结构
                postGetItems(id);
            }

            @Override
            public void onItemClickJump(String type) {
                // Only the reward and deduction labels open a screen; any other label is ignored.
                // The chosen array is passed as a JSON string under "json", with the label under
                // "type".
                if (type.equals("奖励费用") || type.equals("违规扣款")){
                    Intent intent = new Intent(act, deductListSubcontractActivity.class);
                    if (type.equals("奖励费用")){
                        intent.putExtra("json",rewardJSONArray.toString());
                    } else if (type.equals("违规扣款")){
                        intent.putExtra("json",deductionJSONArray.toString());
                    }
                    intent.putExtra("type",type);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Requests the items for this id in the settlement context. On 200, the data object is passed
     * as a string under "quota_items", with "详情" as the type and tree level "3". It does not touch
     * the refresh indicator.
     */
    private void postGetItems(String id) {
        Util.showdialog(act, "");
        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = apiService.postV3Tj_Scene_GetItems("V3Tj.Scene.GetItems", id, "settlement");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(json);

                Util.dialog_dismiss();

                if (code_result.equals("200")) {
                    JSONObject dataObj = null;
                    try {
                        // If "data" is missing, the JSONException is swallowed and no screen
                        // opens.
                        dataObj = new JSONObject(json).getJSONObject("data");

                        Intent intent = new Intent(act, CompletionSettlementBidListActivity.class);
                        intent.putExtra("quota_items", dataObj.toString());
                        intent.putExtra("type", "详情");
                        intent.putExtra("tree_level", "3");
                        startActivity(intent);

                    } catch (JSONException ignored) {
                    }
                } else if (code_result.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(json));
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only closes the dialog, with no message shown.
                Util.dialog_dismiss();
            }
        });
    }

    /**
     * Pull-to-refresh reissues the detail request; the rows are replaced only if it returns 200.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        postSettlementDetail();
    }

    /**
     * The detail request also runs on the first load, when no pull is active, so finishRefresh is
     * called only while the layout is in the Refreshing state.
     */
    private void finishRefresh() {
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }
}
