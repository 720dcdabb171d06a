/*
 * Shows one settlement document, looked up by the "code" intent extra, as a sectioned list with a
 * bar of action buttons. onCreate builds empty adapters, requests the detail, wires the click
 * handlers, and registers a launcher that reloads after the confirmation screen returns RESULT_OK.
 * Each detail response goes through analysisDetail, which rebuilds the rows and buttons and stores
 * the ids and JSON arrays that the click handlers later read. Row clicks open sub-lists or fetch
 * item trees. Button clicks open the confirmation screen or ask for storage permission before
 * starting an Excel export dialog.
 */
package com.example.tjhd.settlement;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import com.example.statistics.StatisticsBase;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.tjhd.project_details.change_negotiation.adapter.DetailsButtonAdapter;
import com.example.tjhd.project_details.change_negotiation.dialog.ExportExcelLoadingDialog;
import com.example.tjhd.project_details.completion_settlement.CompletionSettlementBidListActivity;
import com.example.tjhd.project_details.completion_settlement.data.StringNumberUtil;
import com.example.tjhd.project_details.completion_settlement.deductListSubcontractActivity;
import com.example.tjhd.project_details.project_fund_management.request_payout.DeductionDetailsItemActivity;
import com.example.tjhd.settlement.adapter.settIementDetailsAdapter;
import com.example.tjhd.settlement.data.settlement;
import com.example.utils.PermissionsUtil;
import com.example.utils.TopWindowUtils;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 描    述：结算书详情
 */

public class settlementDetailsActivity extends BaseActivity implements BaseInterface, OnRefreshListener {
    /**
     * Title text is chosen by the document type in analysisDetail, and left unchanged for other
     * types.
     */
    private TextView mTitleTv;

    private SmartRefreshLayout mSmartRefresh;
    private RecyclerView mRecycler;
    private settIementDetailsAdapter mAdapter;
    private RecyclerView mRecyclerButton;
    private DetailsButtonAdapter mAdapterButton;
    /**
     * Rows rebuilt from each detail response; analysisDetail clears them first, so a reload does
     * not append duplicates.
     */
    private ArrayList<settlement> mItems = new ArrayList<>();

    /**
     * Opens the confirmation screen; a RESULT_OK return triggers a fresh detail request.
     */
    private ActivityResultLauncher<Intent> registerResult;

    /**
     * Document code from the "code" extra; sent with the detail request, to the confirmation
     * screen and to the export dialog.
     */
    private String code;
    /**
     * Last dash-separated part of the project name, used in the export file name; e.g. "A-B-C"
     * gives "C". It stays "" when no dash has been seen.
     */
    private String exportExcelName = "";

    /**
     * The "type" value from base; "JGJS" and "FBJS" pick the title, the extra sections, the export
     * method and the item lookup target.
     */
    private String type = "";
    /**
     * Used as the item lookup id when the type is "JGJS".
     */
    private String settlement_id = "";
    /**
     * Forwarded to the confirmation screen as an extra.
     */
    private String settlement_confirm_amount = "";
    /**
     * Reward, deduction and penalty arrays from the last detail load, set only in the "FBJS"
     * branch; the row click handlers pass them on as JSON strings.
     */
    private JSONArray rewardJSONArray;
    private JSONArray deductionJSONArray;
    private JSONArray punishJSONArray;
    /**
     * Used as the item lookup id for any type other than "JGJS".
     */
    private String scene_id = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlement_details);

        // Views and adapters must exist before initViewOper attaches listeners and before the
        // asynchronous response fills the list.
        initView();
        initData();
        initViewOper();

        // Registering in onCreate meets the AndroidX rule that result launchers be registered
        // before the activity is started.
        registerResult = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),

                result -> {
                    // Only RESULT_OK reloads; any other result keeps the data already shown.
                    if (result.getResultCode()==RESULT_OK) {
                        // 处理数据
                        postSettlementDetail();
                    }
                });
    }

    @Override
    public void initView() {
        ImageView mBack =  findViewById(R.id.activity_settlement_details_finish);
        finishAct(mBack);

        mTitleTv = findViewById(R.id.activity_settlement_details_title);
        mSmartRefresh = findViewById(R.id.activity_settlement_details_smartRefresh);
        mSmartRefresh.setOnRefreshListener(this);
        mRecycler = findViewById(R.id.activity_settlement_details_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new settIementDetailsAdapter(act);
        // The list starts with no rows and an empty type until the first response arrives.
        mAdapter.upDataList(null,"",null);
        mRecycler.setAdapter(mAdapter);


        mRecyclerButton = findViewById(R.id.activity_settlement_details_recycler_button);
        // Horizontal with reverseLayout true, so the first button is laid out at the end side of
        // the bar rather than the start.
        mRecyclerButton.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,true));
        mAdapterButton = new DetailsButtonAdapter();
        mAdapterButton.upDataList(null);
        mRecyclerButton.setAdapter(mAdapterButton);
    }



    @Override
    public void initData() {
        // Read once; pull-to-refresh and confirmation reloads reuse the same code.
        code = getIntent().getStringExtra("code");
        postSettlementDetail();
    }

    /**
     * 获取结算详情
     */
    private void postSettlementDetail() {
        // This loading dialog is dismissed in both the response and the failure callback.
        Util.showdialog(act, "");
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_Settlement_Detail("V3Tj.Settlement.Detail",
                        code,
                        "0");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String body = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(body);
                // Both loading indicators end before the result code is examined, so they close
                // whatever the outcome.
                Util.dialog_dismiss();
                finishRefresh();
                switch (code_result) {
                    case "200":
                        analysisDetail(body);
                        break;
                    // For "10101", stored preferences are deleted, every tracked activity is
                    // finished and the login screen opens.
                    case "10101":
                        Utils_Sp.DeleteAll(act);
                        ActivityCollectorTJ.finishAll(act);
                        act.startActivity(new Intent(act, LoginActivity.class));
                        break;
                    default:
                        Util.showToast(act, Utils_Json.getCode_msg(body));
                        break;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failure only stops the indicators; no message is shown and the current rows
                // stay.
                Util.dialog_dismiss();
                finishRefresh();
            }
        });
    }


    private void analysisDetail(String body){
        mItems.clear();

        JSONObject data = null,
                base = null,
                contract = null,
                other = null,
                settlement = null,
                reward = null,
                deductions = null,
                punish = null,
                scene =null;

        JSONArray otherItems = null;
        JSONArray mButtons = null;

        String export_button= "",confirm_button = "";

        // One try block covers these reads, so a missing key stops parsing at that point; later
        // objects stay null and the button labels stay "".
        try {
            data = new JSONObject(body).getJSONObject("data");
            base = data.getJSONObject("base");
            contract = data.getJSONObject("contract");
            other = data.getJSONObject("other");
            otherItems = Utils_Json.getJSONArrayVal(other, "items");
            settlement = data.getJSONObject("settlement");
            mButtons = Utils_Json.getJSONArrayVal(data,"button");
            // Only "export" and "confirm" set a label; other entries are ignored and repeats just
            // reassign the same text.
            for(int i=0;i<mButtons.length();i++){
                try {
                    String mString = mButtons.getString(i);
                    if(mString.equals("export")){
                        export_button = "导出Excel";
                    }else if(mString.equals("confirm")){
                        confirm_button = "结算确认";
                    }

                } catch (JSONException ignored) {

                }
            }

        } catch (JSONException ignored) {

        }

        settlement_id = Utils_Json.getStrVal(settlement,"id");
        settlement_confirm_amount = Utils_Json.getStrVal(settlement,"settlement_confirm_amount");
        ArrayList<String> buttons = new ArrayList<>();
        // The confirm label is added before the export label, so confirm is the first item handed
        // to the button adapter.
        if(!confirm_button.isEmpty()){
            buttons.add(confirm_button);
        }
        if(!export_button.isEmpty()){
            buttons.add(export_button);
        }
        initButton(buttons);



        type = Utils_Json.getStrVal(base,"type");
        if(type.equals("JGJS")) {
            StatisticsBase.setCurrent_page("竣工结算详情");
            mTitleTv.setText("结算书");
        }else if(type.equals("FBJS")){
            StatisticsBase.setCurrent_page("分包结算详情");
            mTitleTv.setText("结算确认书");
        }
        String status = Utils_Json.getStrVal(base,"status");
        String project_name = Utils_Json.getStrVal(base,"project_name");
        // exportExcelName changes only when the name has a dash; otherwise the value from an
        // earlier load remains.
        if(project_name.contains("-")){
            String[] split = project_name.split("-");
            exportExcelName = split[split.length - 1];
        }


        // Each section is a pair: a 0 row carrying the section title, then a 1 row carrying that
        // title and the section's JSON object.
        mItems.add( new settlement( 0,"基本信息"));
        mItems.add( new settlement( 1,"基本信息",base));
        mItems.add( new settlement( 0,"合同费用"));
        mItems.add( new settlement( 1,"合同费用",contract));

        if(type.equals("FBJS")) {
            // If "reward" is missing, the exception also skips the "deduction" read, leaving
            // deductions null.
            try {
                reward = data.getJSONObject("reward");
                deductions = data.getJSONObject("deduction");
            } catch (JSONException ignored) {

            }
            // The reward section and its array appear only when reward_sum tests greater than
            // zero.
            if (StringNumberUtil.isGreaterThanZero(Utils_Json.getStrVal(reward, "reward_sum"))) {
                rewardJSONArray = Utils_Json.getJSONArrayVal(reward, "items");
                mItems.add(new settlement(0, "奖励费用"));
                mItems.add(new settlement(1, "奖励费用", reward));
            }

            // The deduction section appears only when the amount tests below zero; its items feed
            // the deduction row click.
            if (StringNumberUtil.isLessThanZero(Utils_Json.getStrVal(deductions, "detuction_amount"))) {
                deductionJSONArray = Utils_Json.getJSONArrayVal(deductions, "items");
                mItems.add(new settlement( 0,"违规扣款"));
                mItems.add(new settlement( 1,"违规扣款",deductions));
            }
            try {
                punish = data.getJSONObject("punish");
            } catch (JSONException ignored) {

            }
            // Read on every FBJS load, whether or not any penalty section exists; the penalty row
            // click forwards this list.
            punishJSONArray = Utils_Json.getJSONArrayVal(punish, "list");

            try {
                scene = data.getJSONObject("scene");
            } catch (JSONException ignored) {

            }
            // Kept for the item lookup that runs when an in-list increase or decrease row is
            // clicked.
            scene_id = Utils_Json.getStrVal(scene,"id");


        }
        // Other fees show only when their items array is non-empty; this body row carries both
        // other and base.
        if(otherItems!=null && otherItems.length()!=0) {
            mItems.add( new settlement( 0,"其他费用"));
            mItems.add( new settlement( 1,"其他费用",other,base));
        }
        mItems.add( new settlement( 0,"结算信息"));
        mItems.add( new settlement( 1,"结算信息",settlement));
        // The confirmation section is added only when base status equals the exact string "已生效".
        if(status.equals("已生效")) {
            mItems.add(new settlement(0, "结算确认"));
            mItems.add(new settlement(1, "结算确认", settlement));
        }
        // The process section has two 2 rows built from base, tagged "TOP" with 0 and "BOTTOM"
        // with 1, followed by one closing row of kind 100.
        mItems.add( new settlement( 0,"流程"));
        mItems.add( new settlement( 2,"TOP",base,0));
        mItems.add( new settlement( 2,"BOTTOM",base,1));
        mItems.add( new settlement(100));
        // The adapter receives the type and the whole data object as well as the rows.
        mAdapter.upDataList(mItems,type,data);
    }

    /**
     * 底部按钮 设置数据
     * @param items items
     */
    private void initButton(@NonNull ArrayList<String> items){
        // An empty list hides the bar; the adapter's earlier items are not replaced, only hidden.
        if (items.isEmpty()) {
            mRecyclerButton.setVisibility(View.GONE);
        } else {
            mRecyclerButton.setVisibility(View.VISIBLE);
            mAdapterButton.upDataList(items);
        }
    }

    @Override
    public void initViewOper() {
        mAdapter.setOnItemClickListener(new settIementDetailsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                // Cases match the label strings the adapter reports, full-width colon included, so
                // any text change must be made on both sides.
                switch (item){
                    case "扣款总金额："://扣款
                        Intent intent = new Intent(act, deductListSubcontractActivity.class);
                        // The array passed here comes from the most recent detail load.
                        intent.putExtra("json",deductionJSONArray.toString());
                        intent.putExtra("type","违规扣款");
                        startActivity(intent);
                        break;
                    case "待处罚金额："://处罚事项
                        Intent d = new Intent(act, DeductionDetailsItemActivity.class);
                        d.putExtra("tag","处罚事项");
                        d.putExtra("data",punishJSONArray.toString());
                        act.startActivity(d);
                        break;
                    case "奖励总金额："://奖励费用
                        Intent intent1 = new Intent(act, deductListSubcontractActivity.class);
                        intent1.putExtra("json",rewardJSONArray.toString());
                        intent1.putExtra("type","奖励费用");
                        startActivity(intent1);
                        break;

                    // Both labels share one path; the label picks "inc" or "dec" as the tree level
                    // to request.
                    case "清单内增加："://查看详情
                    case "清单内扣减："://查看详情

                        String tree_level ;
                        String level;
                        if(item.equals("清单内增加：")){
                            tree_level = "inc";
                        }else {
                            tree_level = "dec";
                        }

                        // "JGJS" looks items up by settlement id, any other type by scene id;
                        // postGetItems chooses the matching target kind the same way.
                        if(type.equals("JGJS")){
                            level = settlement_id;
                        }else{
                            level = scene_id;
                        }
                        postGetItems(level,tree_level);
                        break;
                }
            }
        });

        mAdapterButton.setOnItemClickListener(new DetailsButtonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String title) {
                // The button title is recorded for statistics before the action runs.
                StatisticsBase.insertData(title);
                if(title.equals("结算确认")){

                    // Launched through registerResult so that a RESULT_OK return reloads the
                    // detail.
                    Intent intent = new Intent(act, settlementConfirmationActivity.class);
                    intent.putExtra("code",code);
                    intent.putExtra("settlement_confirm_amount",settlement_confirm_amount);
                    registerResult.launch(intent);
                }else if(title.equals("导出Excel")){
                    // Name is type prefix + DateUtils.getNowDate() + "-" + exportExcelName +
                    // ".xlsx"; with project "A-B" it ends in "-B.xlsx".
                    String fileName = (type.equals("JGJS")?"竣工结算书":"分包结算确认书") + DateUtils.getNowDate()
                            +"-"
                            + exportExcelName + ".xlsx";
                    PermissionsUtil mPermissionsUtil = new PermissionsUtil(act);

                    // The callback is set before the permission request so a grant can reach it.
                    mPermissionsUtil.setOnPermissionsCallback(new PermissionsUtil.onPermissionsCallback() {
                        @Override
                        public void onSuccess() {


                            // Any file already at this path is deleted before the export dialog
                            // starts.
                            String fileName1 = Util.getInnerSDCardPath() + fileName;
                            File executeFile = new File(fileName1);
                            if (executeFile.exists()) {
                                executeFile.delete();
                            }

                            // The dialog gets the file name, the code and an export method chosen
                            // by type; it cannot be cancelled by back or by touching outside.
                            ExportExcelLoadingDialog exportExcelLoadingDialog = new ExportExcelLoadingDialog(act,fileName,code
                                    , type.equals("JGJS")?"V3En.SettlementConfig.ExportJgjs" : "V3En.SettlementConfig.ExportFbjs");
                            exportExcelLoadingDialog.setCancelable(false);
                            exportExcelLoadingDialog.setCanceledOnTouchOutside(false);
                            exportExcelLoadingDialog.show();
                            Util.setDialogWindow(act, exportExcelLoadingDialog, 0.8);
                        }
                    });
                    // The storage explanation banner is shown before the permission request.
                    TopWindowUtils.show(act, "存储权限使用说明:", "用于存储文件到本地");
                    mPermissionsUtil.requestPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        });
    }

    private void postGetItems(String id,String tree_level){
        Util.showdialog(act, "");
        // The target kind is "settlement" for "JGJS" and "scene" otherwise; "2" is also sent on as
        // the tree_level extra of the next screen.
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_Scene_GetItems("V3Tj.Scene.GetItems",
                        id,
                        type.equals("JGJS")?"settlement":"scene",
                        tree_level,
                        "2");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String body = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(body);
                Util.dialog_dismiss();
                // On 200 the whole data object goes to the bid list screen as the "quota_items"
                // string extra in detail mode.
                if(code_result.equals("200")){

                    try {
                        JSONObject data = new JSONObject(body).getJSONObject("data");
                        Intent intent = new Intent(act,CompletionSettlementBidListActivity.class);
                        intent.putExtra("quota_items",data.toString());
                        intent.putExtra("type","详情");
                        intent.putExtra("tree_level","2");
                        startActivity(intent);
                    } catch (JSONException ignored) {

                    }
                }else if (code_result.equals("10101")) {
                    // Same "10101" handling as the detail request: preferences cleared, activities
                    // finished, login opened.
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                }else{
                    Util.showToast(act,Utils_Json.getCode_msg(body));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failure only hides the dialog; no screen opens and no message is shown.
                Util.dialog_dismiss();
            }
        });
    }
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull-to-refresh reloads the full detail; the response callbacks end the animation
        // through finishRefresh.
        postSettlementDetail();
    }

    /**
     * 结束刷新
     */
    private void finishRefresh() {
        // Detail loads also come from initData and confirmation results, so the layout is finished
        // only while it is actually refreshing.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }
}
