/*
 * Shows a project's completion list in one of two modes picked by the top tags. In the "验收" mode
 * it shows acceptance bills from the ApplyList request. In the "整改" mode it shows rectification
 * items from the Jgitems request, with a status filter, keyword search, per-status counts and
 * buttons that the server switches on or off. mDatasTagType decides which request every reload
 * sends: the first load, pull-to-refresh, and every return from a screen opened through
 * registerResult. Both parsers clear and refill the shared mDatas list. itemsType holds both the
 * chosen status filter and the counts the server returns.
 */
package com.example.tjhd.project_details.completion_acceptance_new;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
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
import com.example.statistics.StatisticsBase;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.tjhd.project_details.change_negotiation.dialog.ExportExcelLoadingDialog;
import com.example.tjhd.project_details.completion_acceptance.AcceptanceRectificationDetailsActivity;
import com.example.tjhd.project_details.completion_acceptance.ConfirmOpeningActivity;
import com.example.tjhd.project_details.completion_acceptance.ConfirmOpeningDetailsActivity;
import com.example.tjhd.project_details.completion_acceptance.ReceiptSubmitActivity;
import com.example.tjhd.project_details.completion_acceptance_new.adapter.CompletionAcceptanceListAdapter;
import com.example.tjhd.project_details.completion_settlement.adapter.SubcontractSettlementListTypeAdapter;
import com.example.tjhd.project_details.dialog.ShareDialog;
import com.example.tjhd.project_details.harvest_square.adapter.HarvestSquareTagAdapter;
import com.example.tjhd_hy.project.utils.BaseEditText;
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
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 *  竣工验收_列表
 */
public class CompletionAcceptanceListActivity extends BaseActivity implements BaseInterface, OnRefreshListener {

    private TextView mTvTitle;//标题

    private BaseEditText mEditSearch;//搜索view
    private RecyclerView mRecyclerTop;//顶部tag
    private RecyclerView mRecyclerType;//类型tag
    private SmartRefreshLayout mSmartRefresh;//刷新

    private RecyclerView mRecycler;
    private LinearLayout mLinearNoData;//无数据提示
    private TextView textView_hint;//无数据原因

    private CompletionAcceptanceListAdapter mAdapter;//整改列表

    private LinearLayout mLinearAcceptanceForm;
    private ImageView mAcceptanceFormHintImage;
    private TextView mAcceptanceFormHintTv;

    private LinearLayout mLinearAcceptanceClick;
    private TextView mLinearAcceptanceClickTv;

    private Button mButtonBuilt;//新建
    private Button mButtonExport;//导出
    private Button mButtonShare;//分享

    /**
     * Search text from mEditSearch; postJgitems sends it as "keyword" only when it is not empty.
     */
    private String keyword ="";
    private String project_id = "";
    private String global_id = "";
    /**
     * Current list mode, set to the tapped tag's text. It starts as "验收" to match the top tag that
     * initView marks as selected, so the first load in initData always calls postGetAppList.
     */
    private String mDatasTagType = "验收";

    private HarvestSquareTagAdapter mAdapterTag;
    private ArrayList<HarvestSquareTagAdapter.SquareTagData> mDatasTag = new ArrayList<>();

    private SubcontractSettlementListTypeAdapter mAdapterType;//类型选择tag
    private ArrayList<SubcontractSettlementListTypeAdapter.Data> itemsType = new ArrayList<>();
    /**
     * Roles parsed from the duty extra. It stays empty when duty does not parse as a JSON array,
     * and then every role check below is false.
     */
    private ArrayList<String> arrDuty;
    private String duty = "";//权限标识
    private String project_name = "";//工程名称
    /**
     * Filled only by parseJsonZg and read by the share button, so it stays "" until a "整改" list
     * has loaded.
     */
    private String share_url = "";//分享地址

    /**
     * Rows shown by mAdapter in both modes; each parser clears it before refilling. The first Data
     * argument is 1 for acceptance bills and 2 for rectification items.
     */
    private ArrayList<CompletionAcceptanceListAdapter.Data> mDatas = new ArrayList<>();

    /**
     * Every screen this activity opens through this launcher makes the current list reload when it
     * returns.
     */
    private ActivityResultLauncher<Intent> registerResult;//startActivityForResult替代方法

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completion_acceptance_list);

        // initView must run first because initData writes the title and reads the views. initData
        // builds arrDuty before any response can reach parseJson. The launcher is registered
        // within onCreate, before any click can use it.
        initView();
        initData();
        initViewOper();
        initResult();
    }

    /**
     * startActivityForResult替代方法
     */
    private void initResult() {
        // The result code and data are ignored: any return, even a cancelled one, reloads
        // whichever list mode is current.
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (mDatasTagType.equals("验收")){
                        postGetAppList();
                    } else if (mDatasTagType.equals("整改")){
                        postJgitems();
                    }
                });
    }

    @Override
    public void initView() {
        finishAct((ImageView) findViewById(R.id.activity_completion_acceptance_list_finish));

        mTvTitle = findViewById(R.id.activity_completion_acceptance_list_title);
        mEditSearch = findViewById(R.id.activity_completion_acceptance_list_search);
        mRecyclerTop = findViewById(R.id.activity_completion_acceptance_list_recycler_top);
        mRecyclerType = findViewById(R.id.activity_completion_acceptance_list_recycler_type);
        mSmartRefresh = findViewById(R.id.activity_completion_acceptance_list_smartRefresh);
        // Pull-to-refresh calls onRefresh on this activity, which reloads by the current mode.
        mSmartRefresh.setOnRefreshListener(this);

        mRecycler = findViewById(R.id.activity_completion_acceptance_list_recycler);
        mLinearNoData = findViewById(R.id.activity_completion_acceptance_list_noData_linear);
        textView_hint = findViewById(R.id.test_text_content);

        mLinearAcceptanceForm = findViewById(R.id.activity_completion_acceptance_list_acceptance_form_linear);
        mAcceptanceFormHintImage = findViewById(R.id.activity_completion_acceptance_list_acceptance_form_linear_hint_image);
        mAcceptanceFormHintTv = findViewById(R.id.activity_completion_acceptance_list_acceptance_form_linear_hint_tv);
        mLinearAcceptanceClick = findViewById(R.id.activity_completion_acceptance_list_acceptance_form_linear_click);
        mLinearAcceptanceClickTv = findViewById(R.id.activity_completion_acceptance_list_acceptance_form_linear_click_tv);

        mButtonBuilt = findViewById(R.id.activity_completion_acceptance_list_built);
        mButtonExport = findViewById(R.id.activity_completion_acceptance_list_Export);
        mButtonShare = findViewById(R.id.activity_completion_acceptance_list_share);

        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new CompletionAcceptanceListAdapter(act);
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);

        //顶部tag
        LinearLayoutManager manager = new LinearLayoutManager(act, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerTop.setLayoutManager(manager);
        mAdapterTag = new HarvestSquareTagAdapter(true);
        // Two mode tags; tag position 0 is "验收" and position 1 is "整改". The position is what the
        // tag listener in initViewOper branches on.
        mDatasTag.add(new HarvestSquareTagAdapter.SquareTagData("验收", "null", true));
        mDatasTag.add(new HarvestSquareTagAdapter.SquareTagData("整改", "null", false));
        mAdapterTag.upDataList(mDatasTag);
        mRecyclerTop.setAdapter(mAdapterTag);

        //类型选择tag
        LinearLayoutManager managerTwo = new LinearLayoutManager(act, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerType.setLayoutManager(managerTwo);
        mAdapterType = new SubcontractSettlementListTypeAdapter();
        // Status filter tags, with "全部" chosen at first. The names are the keys of the switches in
        // postJgitems and parseJsonZg, so renaming one stops its status code and count from being
        // mapped.
        itemsType.add(new SubcontractSettlementListTypeAdapter.Data("全部", true,""));
        itemsType.add(new SubcontractSettlementListTypeAdapter.Data("整改中", false,""));
        itemsType.add(new SubcontractSettlementListTypeAdapter.Data("待验收", false,""));
        itemsType.add(new SubcontractSettlementListTypeAdapter.Data("已完成", false,""));
        mAdapterType.upDataList(itemsType);
        mRecyclerType.setAdapter(mAdapterType);

    }

    @Override
    public void initData() {
        Intent intent = act.getIntent();
        // getStringExtra gives null for an extra that was not passed; only the title has a
        // fallback.
        global_id = intent.getStringExtra("global_id");
        project_id = intent.getStringExtra("project_id");
        duty = intent.getStringExtra("duty");
        project_name = intent.getStringExtra("project_name");

        arrDuty = new ArrayList<>();
        try {
            // Each element is read as a string; a parse failure leaves the elements added so far
            // and is otherwise ignored.
            JSONArray arrDuty1 = new JSONArray(duty);
            for (int i = 0; i < arrDuty1.length(); i++) {
                arrDuty.add(arrDuty1.getString(i));
            }
        } catch (JSONException ignored) {

        }

        //标题
        String titleName = intent.getStringExtra("titleName");
        if (titleName == null) titleName = "竣工验收";
        mTvTitle.setText(titleName);

        // At this point mDatasTagType still holds its initial "验收", so this always starts with
        // postGetAppList.
        if (mDatasTagType.equals("验收")){
            postGetAppList();
        } else if (mDatasTagType.equals("整改")){
            postJgitems();
        }
    }

    //获取验收单列表数据
    private void postGetAppList() {
        // The loading dialog is dismissed on every response path and on failure.
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_CompletedBills_ApplyList("V3Tj.CompletedBills.ApplyList", global_id, "2")
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String getBody = responseCode.getBodyString(response);
                        // The result code is compared as a string. "200" parses the body. "10101"
                        // clears stored preferences, finishes the collected activities and opens
                        // the login screen. Any other code shows the server message as a toast.
                        String code = Utils_Json.getCode_result(getBody);
                        Util.dialog_dismiss();
                        // Ends the pull-to-refresh animation if this load came from a swipe;
                        // finishRefresh does nothing otherwise.
                        finishRefresh();

                        if (code.equals("200")) {
                            parseJson(getBody);
                        } else if (code.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(getBody));
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // On network failure the current list is left as it is and no message is
                        // shown.
                        Util.dialog_dismiss();
                        finishRefresh();

                    }
                });
    }

    /**
     * 解析验收单列表数据
     */
    private void parseJson(String body) {
        // Cleared before parsing, so a body that fails to parse shows the "暂无数据" empty view rather
        // than old rows.
        mDatas.clear();
        try {
            JSONObject jsonObject = new JSONObject(body);
            JSONArray dataList = Utils_Json.getJSONArrayVal(jsonObject, "data");
            for (int i = 0; i < dataList.length(); i++) {
                JSONObject json = dataList.getJSONObject(i);
                mDatas.add(new CompletionAcceptanceListAdapter.Data(1,json));
            }
        } catch (JSONException ignored) {
        }

        textView_hint.setText("暂无数据");
        mAdapter.upDataList(mDatas);
        mLinearNoData.setVisibility(mDatas.isEmpty() ? View.VISIBLE : View.GONE);

        // The built button becomes "确认开业" only for a 项目经理 or 商务经理 and only when exactly one bill
        // came back. For example, two bills hide it even for a 项目经理.
        if ((arrDuty.contains("项目经理") || arrDuty.contains("商务经理")) && mDatas.size() == 1){
            mButtonBuilt.setText("确认开业");
            mButtonBuilt.setVisibility(View.VISIBLE);
        } else {
            mButtonBuilt.setVisibility(View.GONE);
        }
    }

    //整改单、工程验收 整改项列表
    private void postJgitems() {
        Util.showdialog(act, "");
        Map<String, String> map = new HashMap<>();
        // postJgitems takes its filters from state: the current keyword and whichever status tag
        // is marked chosen.
        if (!keyword.isEmpty())map.put("keyword", keyword);

        // Status codes sent to the server: 全部 "0", 整改中 "1", 待验收 "2", 已完成 "3". If several tags were
        // chosen, the last one wins because put overwrites the key; if none is chosen, no status
        // is sent.
        for (int i = 0; i < itemsType.size(); i++) {
            if (itemsType.get(i).isChoose()){
                switch (itemsType.get(i).getName()){
                    case "全部":
                        map.put("status", "0");
                        break;
                    case "待验收":
                        map.put("status", "2");
                        break;
                    case "已完成":
                        map.put("status", "3");
                        break;
                    case "整改中":
                        map.put("status", "1");
                        break;
                }
            }
        }

        ApiManager.getInstance().create(ApiService.class)
                .postV3En_ProblemBills_Jgitems("V3En.ProblemBills.Jgitems", global_id, map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String getBody = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(getBody);
                        // On "200" the loading dialog stays up here and is dismissed at the end of
                        // parseJsonZg, after all views are updated.
                        finishRefresh();

                        if (code.equals("200")) {
                            parseJsonZg(getBody);
                        } else if (code.equals("10101")) {
                            Util.dialog_dismiss();
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.dialog_dismiss();
                            Util.showToast(act, Utils_Json.getCode_msg(getBody));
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
     * 整改单、工程验收 整改项列表 数据
     */
    private void parseJsonZg(String body) {
        mDatas.clear();

        // They stay null if the body lacks "data", "total_list" or "button"; parsing stops at the
        // first missing level.
        JSONObject data = null,total_list = null,button = null;
        try {
            data = new JSONObject(body).getJSONObject("data");
            total_list = data.getJSONObject("total_list");
            button = data.getJSONObject("button");
        } catch (JSONException ignored) {

        }

        // Count keys map to tags as all→全部, zg→整改中, ys→待验收, wc→已完成; the counts are set on the same
        // itemsType objects that hold the chosen flags.
        String all = Utils_Json.getStrVal(total_list, "all");
        String zg = Utils_Json.getStrVal(total_list, "zg");
        String ys = Utils_Json.getStrVal(total_list, "ys");
        String wc = Utils_Json.getStrVal(total_list, "wc");

        for (int i = 0; i < itemsType.size(); i++) {
            switch (itemsType.get(i).getName()){
                case "全部":
                    itemsType.get(i).setNumber(all);
                    break;
                case "待验收":
                    itemsType.get(i).setNumber(ys);
                    break;
                case "已完成":
                    itemsType.get(i).setNumber(wc);
                    break;
                case "整改中":
                    itemsType.get(i).setNumber(zg);
                    break;
            }
        }

        JSONArray items = Utils_Json.getJSONArrayVal(data, "items");
        for (int i = 0; i < items.length(); i++) {
            try {
                JSONObject json = items.getJSONObject(i);
                // A single item that is not a JSON object is skipped, and the rest are still
                // added.
                mDatas.add(new CompletionAcceptanceListAdapter.Data(2,json));
            } catch (JSONException ignored) {
            }
        }

        share_url = Utils_Json.getStrVal(data, "share_url");

        // Flags arrive as strings and only the exact text "true" counts. When the project is not
        // complete, the filter tags and search box are hidden and the empty view explains why.
        String has_com = Utils_Json.getStrVal(data, "has_com");
        if (has_com.equals("true")){//项目已完工
            textView_hint.setText("暂无数据");
            mRecyclerType.setVisibility(View.VISIBLE);
            mEditSearch.setVisibility(View.VISIBLE);
        } else {
            textView_hint.setText("项目尚未完工");
            mRecyclerType.setVisibility(View.GONE);
            mEditSearch.setVisibility(View.GONE);
        }

        mAdapter.upDataList(mDatas);
        mLinearNoData.setVisibility(mDatas.isEmpty() ? View.VISIBLE : View.GONE);

        // Hands itemsType to the type adapter again so the new counts are shown.
        mAdapterType.upDataList(itemsType);


        // The form row has three states: "yellow" shows an orange "not uploaded" hint, "green"
        // shows a green "uploaded" hint, and any other value hides the row.
        String show_has_jgcheck_files = Utils_Json.getStrVal(data, "show_has_jgcheck_files");//整改验收单（yellow：显示橙色，green：显示绿色，""：隐藏）
        if (show_has_jgcheck_files.equals("yellow")){//整改验收单（yellow：显示橙色，green：显示绿色，""：隐藏）
            mLinearAcceptanceForm.setVisibility(View.VISIBLE);
            mAcceptanceFormHintImage.setImageResource(R.drawable.adapter_navigation_item_clgk_recycler_y);
            mAcceptanceFormHintTv.setText("未上传整改验收单");
            mAcceptanceFormHintTv.setTextColor(act.getResources().getColor(R.color.cFFA200));


            // The upload permission is read only in the yellow case. In the green case the view
            // link is always shown.
            String upload = Utils_Json.getStrVal(button, "upload");//上传(true=显示,false=隐藏)

            if (upload.equals("true")){
                // The label text doubles as the action key in the click listener of
                // mLinearAcceptanceClick, so it must match the strings compared there.
                mLinearAcceptanceClickTv.setText("上传整改验收单");
                mLinearAcceptanceClick.setVisibility(View.VISIBLE);
            } else {
                mLinearAcceptanceClick.setVisibility(View.GONE);
            }

        } else if (show_has_jgcheck_files.equals("green")){
            mLinearAcceptanceForm.setVisibility(View.VISIBLE);
            mAcceptanceFormHintImage.setImageResource(R.drawable.activity_attendance_management_image_yes);
            mAcceptanceFormHintTv.setText("已上传整改验收单");
            mAcceptanceFormHintTv.setTextColor(act.getResources().getColor(R.color.c1CCD9D));
            mLinearAcceptanceClickTv.setText("查看整改验收单");
            mLinearAcceptanceClick.setVisibility(View.VISIBLE);
        } else {
            mLinearAcceptanceForm.setVisibility(View.GONE);
        }

        String create = Utils_Json.getStrVal(button, "create");//创建(true=显示,false=隐藏)
        String export = Utils_Json.getStrVal(button, "export");//导出(true=显示,false=隐藏)
        String share = Utils_Json.getStrVal(button, "share");//分享(true=显示,false=隐藏)

        // Export and share visibility follow the server flags for every "整改" load; switching to
        // tag 0 hides them again.
        if (export.equals("true")){
            mButtonExport.setVisibility(View.VISIBLE);
        } else {
            mButtonExport.setVisibility(View.GONE);
        }

        if (share.equals("true")){
            mButtonShare.setVisibility(View.VISIBLE);
        } else {
            mButtonShare.setVisibility(View.GONE);
        }

        // mButtonBuilt's label is its action key. When create is not "true", it is GONE only if
        // export and share are both GONE; otherwise it is INVISIBLE and keeps its space in the
        // layout. For example, create "false" with export "true" gives INVISIBLE.
        if (create.equals("true")){
            mButtonBuilt.setText("新建整改项");
            mButtonBuilt.setVisibility(View.VISIBLE);
        } else {
            if (mButtonExport.getVisibility() == View.GONE && mButtonShare.getVisibility() == View.GONE){
                mButtonBuilt.setVisibility(View.GONE);
            } else {
                mButtonBuilt.setVisibility(View.INVISIBLE);
            }
        }
        Util.dialog_dismiss();
    }

    @Override
    public void initViewOper() {
        // Shares the share_url from the last "整改" load, which is "" if none has loaded yet.
        mButtonShare.setOnClickListener(v -> new ShareDialog(act,project_name,share_url,"","竣工整改单", "竣工整改单").show());
        mButtonExport.setOnClickListener(v -> {
            // File name pattern: "整改验收单-", then the project name, "-", DateUtils.getNowDate() and
            // ".xlsx".
            String exportFileName = "整改验收单-" + project_name +"-"+ DateUtils.getNowDate() + ".xlsx";
            PermissionsUtil permissionsUtil = new PermissionsUtil(act);
            permissionsUtil.setOnPermissionsCallback(new PermissionsUtil.onPermissionsCallback() {
                @Override
                public void onSuccess() {
                    // Any file already at the target path is deleted before the export dialog
                    // starts. The dialog gets the file name, global_id and the export method name.
                    String filePath = Util.getInnerSDCardPath() + exportFileName;
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }

                    ExportExcelLoadingDialog dialog = new ExportExcelLoadingDialog(act, exportFileName, global_id, "V3En.ProblemBills.ExportJg");
                    // The export dialog cannot be dismissed by the back key or an outside tap.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    Util.setDialogWindow(act, dialog, 0.8);
                }
            });
            // The storage-use explanation is shown before the permission request; the export runs
            // only from onSuccess.
            TopWindowUtils.show(act, "存储权限使用说明:", "用于存储文件到本地");
            permissionsUtil.requestPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        });

        mLinearAcceptanceClick.setOnClickListener(v -> {
            // The action is chosen by the label text that parseJsonZg set: upload in the yellow
            // state, view in the green state.
            String string = getTvText(mLinearAcceptanceClickTv);

            if (string.equals("上传整改验收单")){
                Intent intent = new Intent(act, UploadRectificationItemAcceptanceFormActivity.class);
                intent.putExtra("global_id", global_id);
                registerResult.launch(intent);
            } else if (string.equals("查看整改验收单")) {
                Intent intent = new Intent(act, RectificationItemAcceptanceFormActivity.class);
                intent.putExtra("global_id", global_id);
                registerResult.launch(intent);
            }
        });

        mButtonBuilt.setOnClickListener(v -> {
            // The same button serves both modes: "确认开业" is set by parseJson, "新建整改项" by
            // parseJsonZg, and any other label does nothing.
            String string = getTvText(mButtonBuilt);

            if (string.equals("确认开业")) {//确认开业
                // Records the statistics event and page name before opening the confirm screen.
                StatisticsBase.insertData("确认开业");
                StatisticsBase.setCurrent_page("确认开业");
                Intent intent = new Intent(act, ConfirmOpeningActivity.class);
                intent.putExtra("global_id", global_id);
                registerResult.launch(intent);
            } else if (string.equals("新建整改项")) {//新建整改项
                Intent intent = new Intent(act, NewRectificationItemActivity.class);
                intent.putExtra("global_id", global_id);
                intent.putExtra("project_id", project_id);
                registerResult.launch(intent);
            }
        });

        // Reloads the "整改" list after a status tag is tapped; postJgitems reads the chosen flags
        // from itemsType, the list this adapter was given.
        mAdapterType.setOnItemClickListener(str -> postJgitems());

        mAdapter.setOnItemClickListener(new CompletionAcceptanceListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String code, String inspector, String type) {
                // A 品牌方负责人 tapping a "待验收" row gets a confirm dialog instead of the details
                // screen. Only the "确定合格" choice sends the check request, and "考虑一下" does nothing.
                if ( type.equals("待验收") && arrDuty.contains("品牌方负责人")){
                    HintDialogBase.showDialog(act,"确定竣工验收合格？","确定合格","考虑一下");
                    // The listener is registered through HintDialogBase right after the dialog is
                    // shown and receives the tapped button's text.
                    HintDialogBase.setOnClickListener(str -> {
                        if (str.equals("确定合格")){
                            postCompletedBillsCheck(code);
                        }
                    });
                } else {
                    Intent intent = new Intent(act, AcceptanceRectificationDetailsActivity.class);
                    intent.putExtra("code", code);
                    intent.putExtra("duty", duty);
                    intent.putExtra("type", "竣工验收");
                    intent.putExtra("global_id", global_id);
                    // The details screen is opened with the duty JSON string, global_id and the
                    // fixed "竣工验收" type.
                    intent.putExtra("showRight", "true");
                    registerResult.launch(intent);
                }
            }

            @Override
            public void onOpeningClick(String code) {//查看开业具体信息
                Intent  intent = new Intent(act, ConfirmOpeningDetailsActivity.class);
                intent.putExtra("code", code);
                intent.putExtra("type", "确认开业");
                startActivity(intent);
            }

            @Override
            public void onZgClick(String code) {//查看整改项具体
                Intent intent = new Intent(act, RectificationItemDetailActivity.class);
                intent.putExtra("code", code);
                registerResult.launch(intent);
            }
        });

        // Position 0 ("验收") hides every "整改"-only control first, because parseJson sets only the
        // built button. Position 1 clears the rows and leaves the controls until parseJsonZg sets
        // them from the response.
        mAdapterTag.setOnItemClickListener((string,position) -> {
            mDatasTagType = string;
            if (position == 0){
                mDatas.clear();
                mAdapter.upDataList(mDatas);
                mRecyclerType.setVisibility(View.GONE);
                mEditSearch.setVisibility(View.GONE);
                mLinearAcceptanceForm.setVisibility(View.GONE);
                mButtonExport.setVisibility(View.GONE);
                mButtonShare.setVisibility(View.GONE);
                mButtonBuilt.setVisibility(View.GONE);
                postGetAppList();
            } else {
                mDatas.clear();
                mAdapter.upDataList(mDatas);
                postJgitems();
            }
        });


        // A touch-down anywhere on the list clears the search box's focus. Returning the
        // superclass result leaves the touch to the list.
        mRecycler.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Util.clearFocus(mEditSearch, act);
                }
                return super.onInterceptTouchEvent(rv, event);
            }
        });
        // The focus callback is set to a no-op.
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
                // Every text change, each typed or deleted character, sends a new Jgitems request
                // with the full current text.
                keyword = s.toString();
                postJgitems();
            }
        });
    }

    /**
     * 通过验证
     */
    private void postCompletedBillsCheck(String code) {
        // Sends the check for the tapped row's code with an empty extra-parameter map.
        Util.showdialog(act, "");
        HashMap<String, String> map = new HashMap<>();
        ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_CompletedBills_Check("V3Tj.CompletedBills.Check", code, "1", map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Util.dialog_dismiss();
                        String getBody = responseCode.getBodyString(response);
                        String codeResult = Utils_Json.getCode_result(getBody);
                        // After a successful check, the upload-receipt screen opens through
                        // registerResult, so returning from it reloads the list.
                        if (codeResult.equals("200")) {
                            Intent intent = new Intent(act, ReceiptSubmitActivity.class);
                            intent.putExtra("code", code);
                            intent.putExtra("tag", "竣工验收_上传验收单");
                            registerResult.launch(intent);
                        } else if (codeResult.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(getBody));
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // On network failure only the dialog is dismissed, and no message is
                        // shown.
                        Util.dialog_dismiss();
                    }
                });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull-to-refresh reloads only the list for the current mode.
        if (mDatasTagType.equals("验收")){
            postGetAppList();
        } else if (mDatasTagType.equals("整改")){
            postJgitems();
        }
    }

    /**
     * 停止刷新
     */
    private void finishRefresh() {
        // Checking the state first means loads that did not start from a swipe leave the refresh
        // layout untouched.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }

}
