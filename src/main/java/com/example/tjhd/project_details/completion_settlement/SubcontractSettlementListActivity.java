/*
 * Lists a project's subcontract settlements in two tabs, 结算初审 and 结算书, from one server call that
 * returns both lists. onCreate registers the result launcher, builds the empty lists, reads the
 * extras, seeds both tabs with a count of 0 and then calls postGetFbAppList. parseJson fills both
 * tab counts and shows the list of the selected tab. A tab tap only changes mDatasTagType and
 * fetches again. Every screen launched from a row goes through registerResult, whose callback also
 * fetches again.
 */
package com.example.tjhd.project_details.completion_settlement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.example.tjhd.project_details.completion_settlement.adapter.CompletionSettlementListAdapter;
import com.example.tjhd.project_details.harvest_square.adapter.HarvestSquareTagAdapter;
import com.example.tjhd.settlement.settlementDetailsActivity;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 分包结算: the project's (extra project_id) subcontracts under 结算初审 (a 待初审 one starts its
 * settlement, an 已初审 one opens its first review) and their settlement books under 结算书. Coming
 * back from a launched screen reloads the list.
 */
public class SubcontractSettlementListActivity extends BaseActivity implements BaseInterface {
    private RecyclerView mRecycler;
    private CompletionSettlementListAdapter mAdapter;
    private TextView mNoData;
    private HarvestSquareTagAdapter mAdapterTag;
    private final ArrayList<HarvestSquareTagAdapter.SquareTagData> mDatasTag = new ArrayList<>();
    private String project_id = "";
    /**
     * Which tab's rows are shown. It also picks the empty-list text and is handed to the list
     * adapter. It starts on 结算初审 to match the first tag, which initData marks as selected.
     */
    private String mDatasTagType = "结算初审";
    private ActivityResultLauncher<Intent> registerResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subcontract_settlement_list);
        // This is registered here in onCreate because the activity result API needs registration
        // before the activity starts. The callback ignores the result code, so backing out of a
        // launched screen also reloads the list.
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> postGetFbAppList());
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_subcontract_settlement_list_finish));
        mNoData = findViewById(R.id.activity_subcontract_settlement_list_noData);
        mRecycler = findViewById(R.id.activity_subcontract_settlement_list_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new CompletionSettlementListAdapter(act, "分包结算");
        // Starts empty so the recycler has an adapter before the first reply arrives.
        mAdapter.upDataList(null, mDatasTagType);
        mRecycler.setAdapter(mAdapter);

        RecyclerView mRecyclerTop = findViewById(R.id.activity_subcontract_settlement_list_recycler_top);
        mRecyclerTop.setLayoutManager(new LinearLayoutManager(act, LinearLayoutManager.HORIZONTAL, false));
        mAdapterTag = new HarvestSquareTagAdapter(true);
        mAdapterTag.upDataList(null);
        mRecyclerTop.setAdapter(mAdapterTag);
    }

    @Override
    public void initData() {
        // May be null if the caller leaves out the extra; it is sent as it is with each request.
        project_id = getIntent().getStringExtra("project_id");
        String titleName = getIntent().getStringExtra("titleName");
        ((TextView) findViewById(R.id.activity_subcontract_settlement_list_title)).setText(titleName == null ? "分包结算" : titleName);
        // The order of the tags matters. parseJson writes the 结算初审 count into index 0 and the 结算书
        // count into index 1. The tag listener maps position 0 to 结算初审 and any other position to
        // 结算书.
        mDatasTag.add(new HarvestSquareTagAdapter.SquareTagData("结算初审", "0", true));
        mDatasTag.add(new HarvestSquareTagAdapter.SquareTagData("结算书", "0", false));
        mAdapterTag.upDataList(mDatasTag);
        postGetFbAppList();
    }

    @Override
    public void initViewOper() {
        mAdapter.setOnItemClickListener(new CompletionSettlementListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String code, String status, String contract_id, String type_name) {
                // 待初审 opens the new-settlement form with the project and the contract, and 已初审
                // opens the first-review details by code. A row with any other status ignores the
                // tap.
                if (status.equals("待初审")) {
                    Intent intent = new Intent(act, NewSubcontractSettlementActivity.class);
                    intent.putExtra("project_id", project_id);
                    intent.putExtra("contract_id", contract_id);
                    registerResult.launch(intent);
                } else if (status.equals("已初审")) {
                    Intent intent = new Intent(act, CompletionSettlementFirstDetailsActivity.class);
                    intent.putExtra("code", code);
                    registerResult.launch(intent);
                }
            }

            @Override
            public void onItemClickJSS(String code) {
                Intent intent = new Intent(act, settlementDetailsActivity.class);
                intent.putExtra("code", code);
                registerResult.launch(intent);
            }
        });

        mAdapterTag.setOnItemClickListener((data, position) -> {
            // Both lists come from one call, so switching tabs fetches both again and recounts
            // both tags.
            mDatasTagType = position == 0 ? "结算初审" : "结算书";
            postGetFbAppList();
        });
    }

    private void postGetFbAppList() {
        // The loading dialog is closed at the start of onResponse and in onFailure, so it closes
        // after any reply or network failure.
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postV3Tj_Settlement_GetFbAppList("V3Tj.Settlement.GetFbAppList", project_id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String string = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(string);
                Util.dialog_dismiss();
                if (code.equals("200")) {
                    parseJson(string);
                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(string));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed request leaves the lists and the counts as they were.
                Util.dialog_dismiss();
            }
        });
    }

    private void parseJson(String json) {
        ArrayList<JSONObject> list1 = new ArrayList<>();
        ArrayList<JSONObject> list2 = new ArrayList<>();
        // A JSONException stops filling at the entry that fails. With no data object, both lists
        // stay empty and both counts show 0. A bad entry in fbjs keeps all of fbjscs and the fbjs
        // entries read before it.
        try {
            JSONObject data = new JSONObject(json).getJSONObject("data");
            JSONArray array1 = Utils_Json.getJSONArrayVal(data, "fbjscs");
            JSONArray array2 = Utils_Json.getJSONArrayVal(data, "fbjs");
            for (int i = 0; i < array1.length(); i++) {
                list1.add(array1.getJSONObject(i));
            }
            for (int i = 0; i < array2.length(); i++) {
                list2.add(array2.getJSONObject(i));
            }
        } catch (JSONException ignored) { }

        mDatasTag.get(0).setNumber(list1.size() + "");
        mDatasTag.get(1).setNumber(list2.size() + "");
        mAdapterTag.upDataList(mDatasTag);

        // Example: fbjscs with 3 entries and fbjs with 0 on the 结算书 tab gives tag counts of 3 and
        // 0, an empty list and the visible text 该项目尚未结算.
        ArrayList<JSONObject> shown = mDatasTagType.equals("结算初审") ? list1 : list2;
        mAdapter.upDataList(shown, mDatasTagType);
        mNoData.setText(mDatasTagType.equals("结算初审") ? "暂无分包合同" : "该项目尚未结算");
        mNoData.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
