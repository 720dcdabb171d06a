/*
 * Shows a project's completion-settlement records under two tabs, initial review and settlement
 * statements, fetched from the server and then filtered on the device. postGetAppList caches the
 * raw response in getAppListJson. parseJson rebuilds both filtered lists from that cache whenever
 * the data, the selected tab or the search keyword changes, and it updates the tab counts, the
 * list and the empty-state hint. Item clicks open detail or creation screens through
 * registerResult, and any return from those screens triggers a fresh fetch, as does
 * pull-to-refresh.
 */
package com.example.tjhd.project_details.completion_settlement;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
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
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.project_details.completion_settlement.adapter.CompletionSettlementListAdapter;
import com.example.tjhd.project_details.harvest_square.adapter.HarvestSquareTagAdapter;
import com.example.tjhd.project_details.harvest_square.dialog.HarvestTypeDialog;
import com.example.tjhd.settlement.settlementDetailsActivity;
import com.example.tjhd_hy.project.utils.BaseEditText;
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

/**
 * Completion settlement list screen; onCreate must run initView before initData, because initData
 * writes to the title view and the tag adapter that initView creates.
 */
public class CompletionSettlementListActivity extends BaseActivity implements BaseInterface, OnRefreshListener {

    //竣工结算
    private TextView mTvTitle;
    private BaseEditText mEditSearch;
    private RecyclerView mRecyclerTop;

    private SmartRefreshLayout mSmartRefresh;
    private RecyclerView mRecycler;
    private CompletionSettlementListAdapter mAdapter;
    private LinearLayout mLinearNoData;
    private TextView textView_hint;

    private HarvestSquareTagAdapter mAdapterTag;

    //参数
    private String keyword = "";
    private String project_id = "";
    private String global_id = "";
    /**
     * Names the tab whose list is shown; it starts on initial review, matching the tag that
     * initData marks selected.
     */
    private String mDatasTagType = "结算初审";
    /**
     * Holds the last successful response body and stays empty until the first success; new
     * JSONObject("") throws, so filtering before then yields two empty lists with counts of 0.
     */
    private String getAppListJson = "";

    /**
     * Index 0 is initial review and index 1 is settlement statements; parseJson and the tag click
     * handler both rely on this order.
     */
    private ArrayList<HarvestSquareTagAdapter.SquareTagData> mDatasTag = new ArrayList<>();

    //结果回调
    private ActivityResultLauncher<Intent> registerResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completion_settlement_list);

        initView();
        initData();
        initViewOper();
        initResult();
    }

    //申请结果回调
    private void initResult(){
        // Runs whatever result code comes back, so returning from any launched screen reloads the
        // list.
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            postGetAppList();
        });
    }

    @Override
    public void initView() {
        finishAct((ImageView) findViewById(R.id.activity_completion_settlement_list_finish));
        mTvTitle = findViewById(R.id.activity_completion_settlement_list_title);
        mEditSearch = findViewById(R.id.activity_completion_settlement_list_search);
        mRecyclerTop = findViewById(R.id.activity_completion_settlement_list_recycler_top);
        mSmartRefresh = findViewById(R.id.activity_completion_settlement_list_smartRefresh);
        mSmartRefresh.setOnRefreshListener(this);
        mRecycler = findViewById(R.id.activity_completion_settlement_list_recycler);
        mLinearNoData = findViewById(R.id.activity_completion_settlement_list_noData_linear);
        textView_hint = findViewById(R.id.test_text_content);
        // Matches the default initial-review tab; parseJson resets the hint for each tab.
        textView_hint.setText("暂无商务合同");

        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new CompletionSettlementListAdapter(act,"竣工结算");
        // Starts with no rows so the list is empty until the first response is parsed.
        mAdapter.upDataList(null,mDatasTagType);
        mRecycler.setAdapter(mAdapter);

        //标签列表
        LinearLayoutManager mLinearTag = new LinearLayoutManager(act);
        mLinearTag.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerTop.setLayoutManager(mLinearTag);
        mAdapterTag = new HarvestSquareTagAdapter(true);
        mAdapterTag.upDataList(null);
        mRecyclerTop.setAdapter(mAdapterTag);
    }

    @Override
    public void initData() {
        Intent intent = act.getIntent();
        // project_id is sent with both server requests and passed on to the new-settlement screen.
        project_id = intent.getStringExtra("project_id");
        global_id = intent.getStringExtra("global_id");

        String titleName = intent.getStringExtra("titleName");
        mTvTitle.setText(titleName == null ? "竣工结算" : titleName);

        //结算方式标签项
        mDatasTag.add(new HarvestSquareTagAdapter.SquareTagData("结算初审", "0",true));
        mDatasTag.add(new HarvestSquareTagAdapter.SquareTagData("结算书", "0",false));
        mAdapterTag.upDataList(mDatasTag);

        //列表请求
        postGetAppList();
    }

    //请求网络
    private void postGetAppList(){
        // Both callbacks dismiss this loading dialog and stop any running pull refresh, so neither
        // stays up after a reply or failure.
        Util.showdialog(act,"");
        ApiManager.getInstance().create(ApiService.class).postV3Tj_Settlement_GetAppList("V3Tj.Settlement.GetAppList",project_id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String string = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(string);
                Util.dialog_dismiss();
                finishRefresh();
                // Code "200" caches and shows the data; "10101" clears stored preferences, closes
                // every activity and opens login; any other code shows the server message as a
                // toast.
                if (code.equals("200")) {
                    // Cached so tab switches and keyword edits can re-filter without another
                    // request.
                    getAppListJson = string;
                    parseJson(getAppListJson);
                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    String msg = Utils_Json.getCode_msg(string);
                    Util.showToast(act,msg);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
                // On failure the previously shown list and counts are left as they were.
                finishRefresh();
            }
        });
    }

    //解析数据
    private void parseJson(String json){
        // Both lists are rebuilt on every call, so results from an earlier keyword or response
        // never carry over.
        ArrayList<JSONObject> list1 = new ArrayList<>();
        ArrayList<JSONObject> list2 = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject dataObject = jsonObject.getJSONObject("data");

            //结算初审列表
            JSONArray array1 = Utils_Json.getJSONArrayVal(dataObject, "jgjscs");
            //结算书列表
            JSONArray array2 = Utils_Json.getJSONArrayVal(dataObject, "jgjs");

            for (int i = 0; i < array1.length(); i++) {
                JSONObject jsonObject1 = array1.getJSONObject(i);
                String contract_name = Utils_Json.getStrVal(jsonObject1,"contract_name");
                String type_name = Utils_Json.getStrVal(jsonObject1,"type_name");
                // An empty keyword keeps every entry; otherwise an entry stays if contract_name or
                // type_name contains the keyword as a case-sensitive substring, e.g. keyword "A"
                // keeps an entry whose type_name is "Type A" even when its contract_name lacks
                // "A".
                if (keyword.isEmpty()){
                    list1.add(jsonObject1);
                }else {
                    if (contract_name.contains(keyword) || type_name.contains(keyword)){
                        list1.add(jsonObject1);
                    }
                }
            }

            for (int i = 0; i < array2.length(); i++) {
                JSONObject jsonObject2 = array2.getJSONObject(i);
                String contract_name = Utils_Json.getStrVal(jsonObject2,"contract_name");
                String type_name = Utils_Json.getStrVal(jsonObject2,"type_name");
                if (keyword.isEmpty()){
                    list2.add(jsonObject2);
                }else {
                    if (contract_name.contains(keyword) || type_name.contains(keyword)){
                        list2.add(jsonObject2);
                    }
                }
            }

        } catch (JSONException ignored) { }

        // Counts show filtered sizes, not totals: 5 statements of which 2 match the keyword gives
        // a tag number of "2".
        mDatasTag.get(0).setNumber(list1.size() + "");
        mDatasTag.get(1).setNumber(list2.size() + "");
        mAdapterTag.upDataList(mDatasTag);

        //显示对应列表
        if (mDatasTagType.equals("结算初审")){
            mAdapter.upDataList(list1,"结算初审");
            mLinearNoData.setVisibility(list1.isEmpty()?View.VISIBLE:View.GONE);
            textView_hint.setText("暂无商务合同");

        }else if (mDatasTagType.equals("结算书")){
            mAdapter.upDataList(list2,"结算书");
            mLinearNoData.setVisibility(list2.isEmpty()?View.VISIBLE:View.GONE);
            textView_hint.setText("该项目尚未结算");
        }
    }

    //点击事件
    @Override
    public void initViewOper() {

        mAdapter.setOnItemClickListener(new CompletionSettlementListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String id, String type, String project_id, String contract_id) {
                // A "待初审" item asks how to settle; a "已初审" item opens its initial-review details
                // with id as "code"; any other type does nothing.
                if (type.equals("待初审")){
                    settlementDialogShow();
                }else if (type.equals("已初审")){
                    Intent intent = new Intent(act,CompletionSettlementFirstDetailsActivity.class);
                    intent.putExtra("code",id);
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

        //类型
        mAdapterTag.setOnItemClickListener((data, position) -> {
            // Position 0 is initial review and every other position is statements; the list is
            // then re-filtered from the cache with the current keyword.
            if (position == 0){
                mDatasTagType = "结算初审";
            }else {
                mDatasTagType = "结算书";
            }
            parseJson(getAppListJson);
        });

        //去掉焦点
        mRecycler.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    Util.clearFocus(mEditSearch,act);
                }
                return super.onInterceptTouchEvent(rv, e);
            }
        });

        mEditSearch.setOnMyFocusChangeListenerr(() -> {

        });

        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-filters the cached response at once, with no network call.
                keyword = s.toString();
                parseJson(getAppListJson);
            }
        });
    }

    //结算选项 提示
    private void settlementDialogShow(){
        // The dialog cannot be dismissed by back or an outside tap, so the user must pick an
        // option; the listener matches on the option text.
        HarvestTypeDialog dialog = new HarvestTypeDialog(act,"选择结算方式","结算初审","原合同结算","请选择结算方式");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Util.setDialogWindow(act,dialog,0.85);
        dialog.setOnClickListener(str -> {
            if (str.equals("结算初审")){
                // The creation screen gets the project id, and returning from it reloads the list
                // through registerResult.
                Intent intent = new Intent(act,NewCompletionSettlementActivity.class);
                intent.putExtra("project_id",project_id);
                registerResult.launch(intent);
            }else if (str.equals("原合同结算")){
                String s = "直接按照合同及补充协议金额进行结算初审，是否继续？";
                // Only the "确定" choice sends the request; cancelling leaves everything unchanged.
                HintDialogBase.showDialog(act,s,"确定","取消");
                HintDialogBase.setOnClickListener(hintStr -> {
                    if (hintStr.equals("确定")){
                        postSwJscsByOriContract();
                    }
                });

            }
        });
    }

    //按原合同生成结算初审
    private void postSwJscsByOriContract(){
        Util.showdialog(act,"");
        ApiManager.getInstance().create(ApiService.class).postV3Tj_Settlement_SwJscsByOriContract("V3Tj.Settlement.SwJscsByOriContract",project_id).
                enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String string = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(string);
                        Util.dialog_dismiss();
                        if (code.equals("200")) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(string);
                            } catch (JSONException ignored) {
                            }
                            // The "data" field of the reply is passed as the "code" extra, the
                            // same key used when opening an existing initial review.
                            String dataStr = Utils_Json.getStrVal(jsonObject,"data");
                            Intent intent = new Intent(act,CompletionSettlementFirstDetailsActivity.class);
                            intent.putExtra("code",dataStr);
                            registerResult.launch(intent);
                        } else if (code.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            String msg = Utils_Json.getCode_msg(string);
                            Util.showToast(act,msg);
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // On failure only the loading dialog is dismissed; no message is shown.
                        Util.dialog_dismiss();
                    }
                });
    }

    //刷新数据
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        postGetAppList();
    }

    private void finishRefresh() {
        // This is also called after fetches not started by a pull, so it finishes only while a
        // pull refresh is actually running.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }
}
