/*
 * Lists on-site receipt records for one project, filtered by one of three subcontract categories
 * and an optional keyword. Every load goes through postGetList, which sends global_id, the
 * category code and the keyword. parseJson then replaces the list and updates the tag counts.
 * Tapping an existing item opens its details; an insert tap asks for paper or online receipt, and
 * online first checks supported items via postGetInitItems. Every child screen is launched through
 * registerResult, whose callback reloads the list. Pull-to-refresh, tag taps and each text change
 * also reload. Response code 10101 clears stored preferences, finishes all activities and opens
 * login.
 */
package com.example.tjhd.project_details.harvest_square;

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
import com.example.tjhd.project_details.harvest_square.adapter.HarvestSquareListAdapter;
import com.example.tjhd.project_details.harvest_square.adapter.HarvestSquareTagAdapter;
import com.example.tjhd.project_details.harvest_square.dialog.HarvestTypeDialog;
import com.example.tjhd_hy.project.utils.BaseEditText;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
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

public class HarvestSquareListActivity extends BaseActivity implements BaseInterface, OnRefreshListener {

    /**
     * An empty keyword means no keyword parameter is sent. global_id comes from the launching
     * intent.
     */
    private String keyword = "",global_id = "";
    private TextView mTvTitle;
    private BaseEditText mEditSearch;
    private RecyclerView mRecyclerTop,mRecycler;
    private LinearLayout mLinearNoData;
    private SmartRefreshLayout mSmartRefresh;
    private HarvestSquareListAdapter mAdapter;
    private HarvestSquareTagAdapter mAdapterTag;
    /**
     * Category code sent to the list request and set from the tapped tag name. The default "1"
     * matches the first tag, which initData marks as selected.
     */
    private String mDatasTagType = "1";//劳务1，2专业，3其他
    /**
     * item_id and item_jsonObject keep the tapped item between the list click and the later choice
     * in the type dialog, whose callbacks read them.
     */
    private String item_id = "";
    private JSONObject item_jsonObject;
    private ArrayList<JSONObject> mDatas = new ArrayList<>();
    private ArrayList<HarvestSquareTagAdapter.SquareTagData> mDatasTag = new ArrayList<>();
    private ActivityResultLauncher<Intent> registerResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_harvest_square_list);
        initView();
        initData();
        initViewOper();
        initResult();
    }


    private void initResult() {
        // The callback ignores the result code and reloads the list whenever any launched screen
        // returns.
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> postGetList());
    }


    @Override
    public void initView() {
        ImageView imageView = findViewById(R.id.activity_harvest_square_list_finish);
        finishAct(imageView);

        mTvTitle = findViewById(R.id.activity_harvest_square_list_title);
        mEditSearch = findViewById(R.id.activity_harvest_square_list_search);
        mRecyclerTop = findViewById(R.id.activity_harvest_square_list_recycler_top);
        mSmartRefresh = findViewById(R.id.activity_harvest_square_list_smartRefresh);
        mSmartRefresh.setOnRefreshListener(this);

        mRecycler = findViewById(R.id.activity_harvest_square_list_recycler);
        mLinearNoData = findViewById(R.id.activity_harvest_square_list_noData_linear);

        TextView textView = findViewById(R.id.test_text_content);
        textView.setText("暂无分包合同");

        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new HarvestSquareListAdapter();
        // Both adapters start with a null list. initData fills the tag adapter and postGetList
        // fills the item list later.
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(act);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerTop.setLayoutManager(linearLayoutManager);
        mAdapterTag = new HarvestSquareTagAdapter(false);
        mAdapterTag.upDataList(null);
        mRecyclerTop.setAdapter(mAdapterTag);
    }


    @Override
    public void initData() {

        Intent intent = act.getIntent();
        global_id = intent.getStringExtra("global_id");
        String titleName = intent.getStringExtra("titleName");
        mTvTitle.setText(titleName==null?"现场收方":titleName);

        // These names must match both the server's type_num names, which parseJson matches by
        // name, and the switch in initViewOper. Counts start at "0".
        mDatasTag.add(new HarvestSquareTagAdapter.SquareTagData("劳务分包","0",true));
        mDatasTag.add(new HarvestSquareTagAdapter.SquareTagData("专业分包","0",false));
        mDatasTag.add(new HarvestSquareTagAdapter.SquareTagData("其他","0",false));
        mAdapterTag.upDataList(mDatasTag);

        postGetList();
    }


    /**
     * Shows a loading dialog and sends the request asynchronously. Both the response and failure
     * paths dismiss it and end a pull-to-refresh if one is running.
     */
    private void postGetList(){
        Util.showdialog(act, "");
        Map <String,String> map = new HashMap <>();
        if (!keyword.isEmpty()){
            map.put("keyword",keyword);
        }
        Call <ResponseBody> call = ApiManager
                .getInstance()
                .create(ApiService.class)
                .postV3Tj_Scene_GetList("V3Tj.Scene.GetList", global_id, mDatasTagType,map);
        call.enqueue(new Callback <ResponseBody>() {
            @Override
            public void onResponse(Call <ResponseBody> call, Response <ResponseBody> response) {
                String json = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(json);
                Util.dialog_dismiss();
                finishRefresh();

                // "200" means success and "10101" forces a fresh login; any other code shows the
                // server message.
                if(code.equals("200")){
                    parseJson(json);
                }else if(code.equals("10101")){
                    Utils_Sp.DeleteAll(act);//清除token数据
                    //清除所有页面
                    ActivityCollectorTJ.finishAll(act);
                    //跳转页面
                    startActivity(new Intent(act, LoginActivity.class));
                }else {
                    Util.showToast(act,Utils_Json.getCode_msg(json));
                }
            }
            @Override
            public void onFailure(Call <ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
                finishRefresh();
            }
        });
    }

    /**
     * mDatas is cleared first, so a parse failure leaves an empty list and shows the no-data
     * panel. A JSONException stops parsing, but the adapters still receive whatever was read
     * before it. Example: type_num [{name:"专业分包",num:"5"}] sets the second tag's number to "5".
     * Names matching no tag are ignored, and tags missing from the response keep their earlier
     * numbers.
     */
    private void parseJson(String json) {

        mDatas.clear();

        try{
            JSONObject obj_data = new JSONObject(json).getJSONObject("data");
            JSONArray tagArray = Utils_Json.getJSONArrayVal(obj_data,"type_num");
            JSONArray listArray = Utils_Json.getJSONArrayVal(obj_data,"items");
            for (int i = 0; i < listArray.length(); i++) {
                mDatas.add(listArray.getJSONObject(i));
            }

            for (int i = 0; i < tagArray.length(); i++) {
                JSONObject obj = tagArray.getJSONObject(i);
                String name = Utils_Json.getStrVal(obj,"name");
                String num = Utils_Json.getStrVal(obj,"num");
                for (int j = 0; j < mDatasTag.size(); j++) {
                    if (mDatasTag.get(j).getName().equals(name)){
                        mDatasTag.get(j).setNumber(num);
                    }
                }
            }

        }catch (JSONException e){
        }

        mAdapterTag.upDataList(mDatasTag);
        mAdapter.upDataList(mDatas);
        mLinearNoData.setVisibility(mDatas.isEmpty()?View.VISIBLE:View.GONE);
    }


    @Override
    public void initViewOper() {
        // An empty id means no record exists yet; only the "insert" tag then opens the type
        // dialog, and other tags do nothing. A non-empty id opens the paper details screen for
        // that record.
        mAdapter.setOnItemClickListener((item_id, id, jsonObject, tag) -> {
            if (id.isEmpty()){
                if (tag.equals("insert")){
                    item_jsonObject = jsonObject;//纸质合同：子项json
                    HarvestSquareListActivity.this.item_id = item_id;//线上合同：子项id
                    HarvestTypeDialogShow();
                }
            }else {
                Intent intent = new Intent(act,PaperHarvestSquareDetailsActivity.class);
                intent.putExtra("id",id);
                registerResult.launch(intent);
            }
        });

        mAdapterTag.setOnItemClickListener((name, position) -> {
            // A name outside these three cases keeps the previous category but still reloads.
            switch (name){
                case "劳务分包":
                    mDatasTagType = "1";
                    break;
                case "专业分包":
                    mDatasTagType = "2";
                    break;
                case "其他":
                    mDatasTagType = "3";
                    break;
            }
            postGetList();
        });

        // Any touch that starts on the list clears focus from the search box. Returning the
        // default result lets the touch still reach the list.
        mRecycler.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener(){
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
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
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit triggers its own request with the current text as keyword.
                keyword = editable.toString();
                postGetList();
            }
        });
    }


    //选择收方类型
    private void HarvestTypeDialogShow(){
        HarvestTypeDialog mDialog = new HarvestTypeDialog(act, "选择收方类型", "纸质收方", "线上收方", "请选择收方类型");
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        Util.setDialogWindow(act,mDialog,0.85);
        mDialog.setOnClickListener(text -> {
            // Paper receipt passes the stored item JSON to the paper screen; online receipt first
            // checks the supported items for the stored item_id.
            if (text.equals("纸质收方")) {
                Intent intent = new Intent(act,PaperHarvestSquareActivity.class);
                intent.putExtra("global_id",global_id);
                intent.putExtra("jsonObject",item_jsonObject.toString());
                intent.putExtra("tag","insert");
                registerResult.launch(intent);
            }else if (text.equals("线上收方")){//线上收方
                postGetInitItems(item_id);
            }
        });
    }


    //获取供应商对应子项（是否支持线上收方）
    private void postGetInitItems(String contract_id){

        // An empty items array means online receipt is not supported. In that case a hint is
        // shown, and acknowledging it reopens the type dialog so the user can pick paper instead.
        // Otherwise the whole data object and the contract_id go to the online screen. A failed
        // request only dismisses the loading dialog.
        Util.showdialog(act,"");
        Call <ResponseBody> call = ApiManager
                .getInstance()
                .create(ApiService.class)
                .postV3Tj_Scene_GetInitItems("V3Tj.Scene.GetInitItems", global_id,contract_id);
        call.enqueue(new Callback <ResponseBody>() {
            @Override
            public void onResponse(Call <ResponseBody> call, Response <ResponseBody> response) {

                String json = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(json);
                Util.dialog_dismiss();
                finishRefresh();

                if(code.equals("200")){
                    JSONObject obj_data = null;
                    try {
                        obj_data = new JSONObject(json).getJSONObject("data");
                    } catch (JSONException e) {

                    }
                    JSONArray array = Utils_Json.getJSONArrayVal(obj_data,"items");
                    if (array.length() == 0){
                        HintDialogBase.showDialogOnClick(act,"当前供应商不支持线上收方","知道了");
                        HintDialogBase.setOnClickListener(text -> {
                            if (text.equals("知道了")){
                                HarvestTypeDialogShow();
                            }
                        });
                    }else {
                        Intent intent = new Intent(act,OnlineHarvestSquareActivity.class);
                        intent.putExtra("global_id",global_id);
                        intent.putExtra("jsonObject",obj_data.toString());
                        intent.putExtra("tag","insert");
                        intent.putExtra("contract_id",contract_id);
                        registerResult.launch(intent);
                    }
                }else if(code.equals("10101")){
                    Utils_Sp.DeleteAll(act);//清除token数据
                    //清除所有页面
                    ActivityCollectorTJ.finishAll(act);
                    //跳转页面
                    startActivity(new Intent(act, LoginActivity.class));
                }else {
                    Util.showToast(act,Utils_Json.getCode_msg(json));
                }
            }

            @Override
            public void onFailure(Call <ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }


    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        postGetList();
    }

    private void finishRefresh(){
        // The state check means loads not started by a pull leave the refresh layout untouched.
        if(mSmartRefresh.getState()== RefreshState.Refreshing){
            mSmartRefresh.finishRefresh();
        }
    }
}
