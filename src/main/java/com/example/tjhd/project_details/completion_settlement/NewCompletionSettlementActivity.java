/*
 * Drives the screen that creates a new completion settlement for one project, from loading its
 * contract data to posting the save request. onCreate registers the result launchers, builds both
 * lists, then fetches start info by project_id; parseJson turns the reply into the fee rows and
 * stores contract fields and change IDs and prices in instance fields. The user may confirm a
 * winning-bid list in CompletionSettlementBidListActivity, whose static saveArrayList this screen
 * serializes and clears, and may add matter items with attachments. On submit, attachments go to
 * OSS first when any exist, and only after every matter item reports success does
 * postSettlementSave send one request, then open the details screen with the returned code.
 */
package com.example.tjhd.project_details.completion_settlement;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.example.copy_ios_popup_wd.BottomMenuFragment;
import com.example.copy_ios_popup_wd.MenuItem;
import com.example.copy_ios_popup_wd.MenuItemOnClickListener;
import com.example.oss_upload_file.OSSClientUtil;
import com.example.oss_upload_file.OSSUploadFiles;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.imagepicker.GlideLoader;
import com.example.tjhd.project_details.completion_settlement.adapter.AddCompletionSettlementAdapter;
import com.example.tjhd.project_details.completion_settlement.adapter.NewCompletionSettlementAdapter;
import com.example.tjhd.project_details.completion_settlement.data.SettlementUtil;
import com.example.tjhd.project_details.completion_settlement.data.addMattersItem;
import com.example.tjhd.project_details.construction_process.progress.constructor.task_item;
import com.example.tjhd.project_details.construction_process.progress.date_dialog.progress_upload_dialog;
import com.example.tjhd.watermark_camera.watermark_data;
import com.example.utils.FileUtils;
import com.example.utils.TopWindowUtils;
import com.example.utils.UtilsFile;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.example.utils.checkPermissionUtil;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.lcw.library.imagepicker.ImagePicker;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fields hold both the server values from parseJson and the matter editing state; mMattersPosition
 * and mImagePaths together track which matter item the picker and camera results belong to.
 */
public class NewCompletionSettlementActivity extends BaseActivity implements BaseInterface {
    private ImageView mFinish;
    private RecyclerView mRecycler, mRecyclerMatters;
    private NewCompletionSettlementAdapter mAdapter;
    private AddCompletionSettlementAdapter mAdapterMatters;
    private ArrayList<NewCompletionSettlementAdapter.Data> items = new ArrayList<>();
    /**
     * Request codes route onActivityResult: 0x01 for the image picker, READ_REQUEST_CODE 4 for the
     * document picker, 100 for video capture and 1111 for the watermark camera.
     */
    private static final int REQUEST_SELECT_IMAGES_CODE = 0x01;
    /**
     * Shared by reference with AddCompletionSettlementAdapter and the image picker; it is reloaded
     * from the tapped matter item's file URLs before each picker session.
     */
    private ArrayList<String> mImagePaths = new ArrayList<>();
    private ArrayList<addMattersItem> mAddMattersItem = new ArrayList<>();
    /**
     * Index into mAddMattersItem that onActivityResult adds files to; set by the matter item click
     * listener before the menu opens.
     */
    private int mMattersPosition = 0;
    /**
     * Contract fields stay "" until parseJson fills them; the change ID and price pairs for
     * effective (ysx) and not-yet-effective (wsx) changes feed the adapter and the save request.
     */
    private String project_id, global_project_id = "", company_id = "",
            company_name = "", contract_id = "", contract_name = "",
            contract_amount = "", contract_replenish_amount = "",
            wsx_change_id = "", wsx_change_price = "",
            ysx_change_id = "", ysx_change_price = "",
            contract_sum = "";
    private LinearLayout mAddMatters;
    private ImageView mManifestLinearYes, mManifestLinearNo;
    private LinearLayout mManifestLinear, mManifestLinearConfirm, mManifestLinearConfirmDetail, mManifestLinearConfirmLinear;
    private TextView mManifestLinearConfirmLinearTv;
    private ActivityResultLauncher<Intent> registerResultChange, registerResultQuota;
    /**
     * True when the user picked "has winning-bid list"; it controls the submit gate and the
     * has_quotas and quota_items parameters.
     */
    private boolean mManifestLinearBoolean = false;
    /**
     * Replaced by the quota_items object from start info; it is passed as a string to the bid list
     * screen, and its data_version_ids is sent on save.
     */
    private JSONObject quota_items = new JSONObject();
    private Button mButton;
    private progress_upload_dialog mUploadDialog = null;
    /**
     * Upload counters: the total file count, the files reported done by onProgressNumber, and the
     * matter items whose upload finished in onSuccess.
     */
    private int UploadFilesNumberSum = 0;
    private int UploadFilesNumber = 0;
    private int mInt_Response = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_completion_settlement);
        // initResult must run before initView because the adapter is built with
        // registerResultChange, and registerForActivityResult has to be called before the activity
        // is started.
        initResult();
        initView();
        initData();
        initViewOper();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These static collections are filled by the bid list screen and read by
        // postSettlementSave; clearing them here stops the next settlement from reusing this
        // screen's selections.
        CompletionSettlementBidListActivity.inputMap.clear();
        CompletionSettlementBidListActivity.saveArrayList.clear();
    }

    //ActivityResult初始化
    private void initResult() {
        // Launched from inside NewCompletionSettlementAdapter; the returned change_id and
        // change_price replace the not-yet-effective change values, and the rows are redrawn with
        // the new figures.
        registerResultChange = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        wsx_change_id = result.getData().getStringExtra("change_id");
                        wsx_change_price = result.getData().getStringExtra("change_price");
                        mAdapter.upDataList(items, wsx_change_id, wsx_change_price, contract_sum, ysx_change_price);
                    }
                });
        // Result of the bid list screen; showing the confirmed row is what the submit check looks
        // for, and count_difference is shown in its label.
        registerResultQuota = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        String count_difference = result.getData().getStringExtra("count_difference");
                        mManifestLinearConfirmLinear.setVisibility(View.VISIBLE);
                        mManifestLinearConfirmLinearTv.setText("已确认(差异项" + count_difference + "）");
                    }
                });
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_new_completion_settlement_finish);
        mRecycler = findViewById(R.id.activity_new_completion_settlement_recycler);
        mManifestLinear = findViewById(R.id.activity_new_completion_settlement_manifest_linear);
        mManifestLinearYes = findViewById(R.id.activity_new_completion_settlement_manifest_linear_yes);
        mManifestLinearNo = findViewById(R.id.activity_new_completion_settlement_manifest_linear_no);
        mManifestLinearConfirm = findViewById(R.id.activity_new_completion_settlement_manifest_linear_confirm);
        mManifestLinearConfirmLinear = findViewById(R.id.activity_new_completion_settlement_manifest_linear_confirm_linear);
        mManifestLinearConfirmLinearTv = findViewById(R.id.activity_new_completion_settlement_manifest_linear_confirm_linear_tv);
        mManifestLinearConfirmDetail = findViewById(R.id.activity_new_completion_settlement_manifest_linear_confirm_detail);

        mRecyclerMatters = findViewById(R.id.activity_new_completion_settlement_recycler_matters);
        mAddMatters = findViewById(R.id.activity_new_completion_settlement_recycler_matters_linear);
        mButton = findViewById(R.id.activity_new_completion_settlement_submit);
        // Vertical scrolling of this list is turned off through the layout manager; the matters
        // list below gets the same override.
        mRecycler.setLayoutManager(new LinearLayoutManager(act) {
            @Override
            public boolean canScrollVertically() {
                //禁止滚动
                return false;
            }
        });
        mAdapter = new NewCompletionSettlementAdapter(act, registerResultChange);
        // Primes the adapter with a null list before the network reply; parseJson calls upDataList
        // again with the real rows.
        mAdapter.upDataList(null, wsx_change_id, wsx_change_price, contract_sum, ysx_change_price);
        mRecycler.setAdapter(mAdapter);

        mRecyclerMatters.setLayoutManager(new LinearLayoutManager(act) {
            @Override
            public boolean canScrollVertically() {
                //禁止滚动
                return false;
            }
        });
        // The adapter is given mImagePaths itself, so later clear and add calls on that list are
        // the same object the adapter holds, until onActivityResult replaces the field with the
        // picker's list.
        mAdapterMatters = new AddCompletionSettlementAdapter(act, mImagePaths);
        mAdapterMatters.updataList(null);
        mRecyclerMatters.setAdapter(mAdapterMatters);

    }

    @Override
    public void initData() {
        Intent intent = act.getIntent();
        project_id = intent.getStringExtra("project_id");
        // The request needs project_id, so it is read from the launching Intent first.
        postGetStartInfo();
    }

    private void postGetStartInfo() {
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class)
                .postV3En_SettlementConfig_GetStartInfo("V3En.SettlementConfig.GetStartInfo", project_id)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The result code is taken from the body: "200" goes to parseJson, "10101"
                        // clears stored preferences, finishes all activities and opens
                        // LoginActivity, and any other code shows the server message.
                        String body = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(body);
                        Util.dialog_dismiss();
                        if (code.equals("200")) {
                            parseJson(body);
                        } else if (code.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            Intent intent = new Intent(act, LoginActivity.class);
                            startActivity(intent);
                        } else
                            Util.showToast(act, Utils_Json.getCode_msg(body));
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // On network failure only the loading dialog is closed, so the list keeps
                        // its primed empty state.
                        Util.dialog_dismiss();
                    }
                });
    }

    /*
     * 获取json的方法
     * */
    private void parseJson(String body) {
        // A JSONException is swallowed; any of data, contract or quota_items that failed to parse
        // keeps its earlier value (null or the empty object).
        JSONObject contract = null;
        JSONObject data = null;
        try {
            data = new JSONObject(body).getJSONObject("data");
            contract = data.getJSONObject("contract");
            quota_items = data.getJSONObject("quota_items");
        } catch (JSONException e) {
        }
        contract_sum = Utils_Json.getStrVal(contract, "contract_sum");
        contract_id = Utils_Json.getStrVal(contract, "contract_id");
        global_project_id = Utils_Json.getStrVal(contract, "global_project_id");
        company_id = Utils_Json.getStrVal(contract, "company_id");
        company_name = Utils_Json.getStrVal(contract, "company_name");
        contract_name = Utils_Json.getStrVal(contract, "contract_name");
        contract_amount = Utils_Json.getStrVal(contract, "contract_amount");
        contract_replenish_amount = Utils_Json.getStrVal(contract, "contract_replenish_amount");
        // Rows are added in a fixed order: contract fees (type 1), then the change row (type 2)
        // only when changes exist, then settlement info (type 1 with no JSON).
        items.add(new NewCompletionSettlementAdapter.Data(1, "合同费用", contract));
        JSONArray changeList = Utils_Json.getJSONArrayVal(data, "change");
        boolean falg = false;
        // Each change group has a status and a list of sheets; its sheet ids are joined with
        // commas, for example ids 7 and 9 give "7,9", and stored with the group's price_tax under
        // the matching status.
        for (int i = 0; i < changeList.length(); i++) {
            JSONObject changeObject = null;
            try {
                changeObject = changeList.getJSONObject(i);
            } catch (JSONException e) {
            }
            String changeType = Utils_Json.getStrVal(changeObject, "status");
            ArrayList<String> strings = new ArrayList<>();
            JSONArray change_sheets = Utils_Json.getJSONArrayVal(changeObject, "list");
            // falg turns true as soon as any group has at least one sheet, which decides whether
            // the change row is added.
            if (change_sheets.length() != 0)
                falg = true;
            for (int j = 0; j < change_sheets.length(); j++) {
                JSONObject sheetObject = null;
                try {
                    sheetObject = change_sheets.getJSONObject(j);
                } catch (JSONException e) {
                }
                strings.add(Utils_Json.getStrVal(sheetObject, "id"));
            }
            // Only the two status strings shown are handled; a group with any other status is
            // skipped, though its sheets still count toward falg.
            if (changeType.equals("已生效")) {
                ysx_change_id = String.join(",", strings);
                ysx_change_price = Utils_Json.getStrVal(changeObject, "price_tax");
            } else if (changeType.equals("未生效")) {
                wsx_change_id = String.join(",", strings);
                wsx_change_price = Utils_Json.getStrVal(changeObject, "price_tax");
            }
        }
        if (falg) {
            items.add(new NewCompletionSettlementAdapter.Data(2, "变更(洽商)", data));
        }
        items.add(new NewCompletionSettlementAdapter.Data(1, "结算信息", null, ""));
        // The adapter receives the not-yet-effective and effective change prices plus
        // contract_sum, so it can show the settlement figures.
        mAdapter.upDataList(items, wsx_change_id, wsx_change_price, contract_sum, ysx_change_price);
    }

    @Override
    public void initViewOper() {
        mButton.setOnClickListener(v -> {
            // When a winning-bid list was chosen, submitting is blocked until the confirmed row
            // has been made visible by the bid list result.
            if (mManifestLinearBoolean && mManifestLinearConfirmLinear.getVisibility() == View.INVISIBLE)
                ToastUtils.show("请先确认中标清单的增减项");
            else
                if (mAddMattersItem.isEmpty()) {
                    Util.showdialog(act, "");
                    postSettlementSave();
                } else {
                    int file = 0;
                    // Every matter item must have content; the first empty one stops submit with a
                    // toast, and in the same pass the loop totals the attachments.
                    for (int i = 0; i < mAddMattersItem.size(); i++) {
                        List<task_item.FileBean> files = mAddMattersItem.get(i).getFiles();
                        String content = mAddMattersItem.get(i).getContent();
                        file += files.size();
                        if (content.isEmpty()) {
                            ToastUtils.show("请输入事项内容");
                            return;
                        }
                    }
                    // Attachments are uploaded only when at least one item has a file; otherwise
                    // the save is posted directly.
                    if (file == 0) {
                        Util.showdialog(act, "");
                        postSettlementSave();
                    } else
                        uploadFiles();
                }
        });
        // Reopens the bid list with the same extras as the "yes" choice, so a confirmed list can
        // be reviewed or confirmed again.
        mManifestLinearConfirmDetail.setOnClickListener(v -> {
            Intent intent = new Intent(act, CompletionSettlementBidListActivity.class);
            intent.putExtra("quota_items", quota_items.toString());
            intent.putExtra("type", "新建");
            intent.putExtra("tree_level", "3");
            registerResultQuota.launch(intent);
        });
        //有中标清单
        mManifestLinearYes.setOnClickListener(v -> {
            // Choosing "yes" swaps the two icons, shows the confirm area and at once opens the bid
            // list screen.
            mManifestLinearBoolean = true;
            mManifestLinearYes.setImageResource(R.drawable.approval_change);
            mManifestLinearNo.setImageResource(R.drawable.adapter_add_select_material_item_icon_no);
            mManifestLinearConfirm.setVisibility(View.VISIBLE);
            //有中标清单
            Intent intent = new Intent(act, CompletionSettlementBidListActivity.class);
            intent.putExtra("quota_items", quota_items.toString());
            intent.putExtra("type", "新建");
            intent.putExtra("tree_level", "3");
            registerResultQuota.launch(intent);
        });
        //无中标清单
        mManifestLinearNo.setOnClickListener(v -> {
            // Choosing "no" hides the confirm area; postSettlementSave then sends has_quotas "0"
            // without quota_items.
            mManifestLinearBoolean = false;
            mManifestLinearYes.setImageResource(R.drawable.adapter_add_select_material_item_icon_no);
            mManifestLinearNo.setImageResource(R.drawable.approval_change);
            mManifestLinearConfirm.setVisibility(View.GONE);
        });

        mFinish.setOnClickListener(v -> {
            // Leaving asks for confirmation first; the callback compares the clicked button's
            // text, so only the "确认返回" button finishes the activity.
            HintDialogBase.showDialog(act, "确认返回后将不会保存当前操作，是否继续？", "确认返回", "取消");
            HintDialogBase.setOnClickListener(content -> {
                if (content.equals("确认返回")) {
                    finish();
                }
            });

        });

        // Before the file menu opens, mImagePaths is rebuilt from this item's file URLs, so the
        // picker shows them as already selected and onActivityResult can diff the new selection
        // against them.
        mAdapterMatters.setOnItemClickListener((position, content) -> {
            mMattersPosition = position;
            mImagePaths.clear();
            List<task_item.FileBean> files = mAddMattersItem.get(mMattersPosition).getFiles();
            for (int i = 0; i < files.size(); i++) {
                mImagePaths.add(files.get(i).getUrl());
            }
            initPopupWindows();
        });

        mAddMatters.setOnClickListener(v -> {
            // A new matter starts with empty content and no files; the shared list is handed to
            // the adapter again to redraw.
            addMattersItem item = new addMattersItem("", new ArrayList<>());
            mAddMattersItem.add(item);
            mAdapterMatters.updataList(mAddMattersItem);
        });
    }

    //文件上传
    private void uploadFiles() {
        // Counters are reset on each submit so a retry after a failure counts from zero.
        mInt_Response = 0;
        UploadFilesNumber = 0;
        UploadFilesNumberSum = 0;
        showUploadDialog();
        for (int m = 0; m < mAddMattersItem.size(); m++) {
            List<task_item.FileBean> fileBeans = mAddMattersItem.get(m).getFiles();
            // The total is the sum of file counts over all matter items, e.g. 2 and 3 files give
            // "（0/5）" at first.
            UploadFilesNumberSum += fileBeans.size();
        }
        if (mUploadDialog != null) {
            mUploadDialog.setContent("事项附件上传中...", "（" + UploadFilesNumber + "/" + UploadFilesNumberSum + "）");
        }
        OSSUploadFiles uploadFiles = new OSSUploadFiles();
        OSSClientUtil util = new OSSClientUtil(act);
        // This callback runs after GetOSSAccreditConstruction returns a client and values; each
        // item's files are copied into new FileBean objects and uploaded with the item index m,
        // which comes back as progressListFlag.
        util.setOnOSSClientCallback((ossClient, values) -> {
            for (int m = 0; m < mAddMattersItem.size(); m++) {
                List<task_item.FileBean> fileBeans = mAddMattersItem.get(m).getFiles();
                ArrayList<task_item.FileBean> mList = new ArrayList<>();
                for (int mm = 0; mm < fileBeans.size(); mm++) {
                    mList.add(new task_item.FileBean(fileBeans.get(mm).getUrl(), fileBeans.get(mm).getName(), fileBeans.get(mm).getType(), fileBeans.get(mm).getSize()));
                }
                uploadFiles.uploadFiles(ossClient, mList, m, -1, values, "settlement/");
            }
        });
        uploadFiles.setOnOSSCallback(new OSSUploadFiles.onOSSCallback() {
            @Override
            public void onSuccess(ArrayList<task_item.FileBean> fileBeans, int progressListFlag, int positions) {
                // Counts finished matter items, not files; the item's file list is replaced with
                // the beans the uploader returns, and the save is posted only when every item has
                // reported.
                mInt_Response++;
                mAddMattersItem.get(progressListFlag).setFiles(fileBeans);
                if (mInt_Response == mAddMattersItem.size()) {
                    mUploadDialog.setContent("内容上传中...", "");
                    postSettlementSave();
                }
            }

            @Override
            public void onProgressNumber() {
                // Called per file, driving the "n/total" text shown in the dialog.
                UploadFilesNumber++;
                if (mUploadDialog != null)
                    mUploadDialog.setContent("事项附件上传中...", "（" + UploadFilesNumber + "/" + UploadFilesNumberSum + "）");
            }

            @Override
            public void onFailure() {
                // Nulling the field stops later progress callbacks from reaching the dialog. The
                // dialog is dismissed and the failure text is shown as a toast.
                if (mUploadDialog != null) {
                    ToastUtils.show("上传失败,请退出重新上传");
                    dismissUploadDialog();
                    mUploadDialog = null;
                }
            }
        });
        // Starts the chain: authorization first, then the uploads begun in the callback set above.
        util.GetOSSAccreditConstruction();
    }

    //提交
    private void postSettlementSave() {
        Map<String, String> map = new HashMap<>();
        // The effective and pending change id lists are merged; change_ids and change_sum are sent
        // only when at least one id exists.
        String changeIds = mergeIds(ysx_change_id, wsx_change_id);
        if (!changeIds.isEmpty()) {
            map.put("change_ids", changeIds);
            BigDecimal change_sum = SettlementUtil.addStrings(ysx_change_price, wsx_change_price);
            map.put("change_sum", change_sum.toString());
        }
        Gson gson = new Gson();
        if (mManifestLinearBoolean) {
            map.put("has_quotas", "1");
            // The selections the bid list screen left in its static saveArrayList are serialized
            // as JSON.
            map.put("quota_items", gson.toJson(CompletionSettlementBidListActivity.saveArrayList));
        } else
            map.put("has_quotas", "0");

        // data_version_ids comes from the quota_items object returned by start info and is sent
        // whether or not a bid list was chosen.
        String data_version_ids = Utils_Json.getStrVal(quota_items,"data_version_ids");

        map.put("data_version_ids", data_version_ids);
        List<todo_list_data> mList = new ArrayList<>();
        if (!mAddMattersItem.isEmpty()) {
            for (int i = 0; i < mAddMattersItem.size(); i++) {
                addMattersItem addMattersItemDg = mAddMattersItem.get(i);
                String content = addMattersItemDg.getContent();
                List<task_item.FileBean> files = addMattersItemDg.getFiles();
                todo_list_data todo_list_data = new todo_list_data(content, gson.toJson(files));
                mList.add(todo_list_data);
            }
            map.put("todo_list", gson.toJson(mList));
        }
        // settlement_amount is built with SettlementUtil.addStrings, first combining the effective
        // and pending change prices, then combining that result with contract_sum.
        BigDecimal settlement_amount = SettlementUtil.addStrings(ysx_change_price, wsx_change_price);
        settlement_amount = SettlementUtil.addStrings(settlement_amount.toString(), contract_sum);
        map.put("settlement_amount", settlement_amount.toString());
        map.put("contract_replenish_amount", contract_replenish_amount);

        ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_Settlement_Save("V3Tj.Settlement.Save", "JGJSCS", global_project_id, company_id, company_name, contract_id, contract_name, contract_amount, contract_sum, map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String body = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(body);
                        // Both dialogs are dismissed because this method is reached from the
                        // upload path (upload dialog) and from the direct path (plain loading
                        // dialog).
                        dismissUploadDialog();
                        Util.dialog_dismiss();
                        if (code.equals("200")) {
                            // 关闭当前页面
                            JSONObject bodyJSon = null;
                            try {
                                bodyJSon = new JSONObject(body);
                            } catch (JSONException e) {
                            }
                            // On success the body's data field is the settlement code; it is
                            // passed to the details screen and this screen is finished.
                            String settlement_code = Utils_Json.getStrVal(bodyJSon, "data");
                            Intent intent = new Intent(act, CompletionSettlementFirstDetailsActivity.class);
                            intent.putExtra("code", settlement_code);
                            startActivity(intent);
                            finish();
                        } else if (code.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            Intent intent = new Intent(act, LoginActivity.class);
                            startActivity(intent);
                        } else
                            Util.showToast(act, Utils_Json.getCode_msg(body));
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        dismissUploadDialog();
                        Util.dialog_dismiss();
                    }
                });
    }

    //初始化显示进度框
    private void showUploadDialog() {
        // The upload dialog cannot be cancelled by back press or outside touch, so it stays up
        // until a save result or an upload failure closes it.
        mUploadDialog = new progress_upload_dialog(act);
        mUploadDialog.setCancelable(false);
        mUploadDialog.setCanceledOnTouchOutside(false);
        mUploadDialog.getWindow().setBackgroundDrawableResource(com.example.tjhd.R.color.transparent);
        mUploadDialog.show();
        Util.setDialogWindow(act, mUploadDialog, 0.7);
    }

    //取消显示进度框
    private void dismissUploadDialog() {
        // Safe to call when no upload dialog exists or when it is already closed.
        if (mUploadDialog != null) {
            if (mUploadDialog.isShowing()) {
                mUploadDialog.dismiss();
            }
        }
    }

    //弹出框选择文件
    private void initPopupWindows() {
        // Builds a bottom menu of four entries in the order photo, video, gallery and file; each
        // stores its result under a request code that onActivityResult handles for the item at
        // mMattersPosition.
        BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
        List<MenuItem> menuItems = new ArrayList<>();
        MenuItem menuItem1 = new MenuItem();
        menuItem1.setText("拍照");
        menuItem1.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem1) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                // Watermark camera result comes back with request code 1111 and extras
                // fileOutPath, fileOutType and fileOutName.
                watermark_data.startCameraActivity(act, 1111);
            }
        });

        MenuItem menuItem2 = new MenuItem();
        menuItem2.setText("拍视频");
        menuItem2.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem2) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                //1.检查动态权限
                if (checkPermissionUtil.checkSelfPermissionVideo(act)) {
                    return;
                }
                //2.打开第三方相机
                //  2.1创建隐式意图对象，参数相机对应的action
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                //2.3限制视频文件的长度和分辨率
                intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024 * 1024 * 100L);  //Video file size limit in bytes.
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);   //Video quality 1-high; 0-low
                //  2.4打开相机
                startActivityForResult(intent, 100);
            }
        });

        MenuItem menuItem4 = new MenuItem();
        menuItem4.setText("选择图频");
        menuItem4.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem4) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                //2.开启图库
                if (checkPermissionUtil.checkSelfPermissionImagePicker(act)) {
                    return;
                }
                // The picker is seeded with mImagePaths, so it returns the full new selection, not
                // just the additions; up to 1000 items may be chosen.
                ImagePicker.getInstance()
                        .setTitle("示例工程")
                        .showCamera(false)
                        .showImage(true)
                        .showVideo(true)
                        .setMaxCount(1000)
                        .setImageLoader(new GlideLoader())
                        .setImagePaths(mImagePaths)
                        .start(act, REQUEST_SELECT_IMAGES_CODE);
            }
        });

        MenuItem menuItem3 = new MenuItem();
        menuItem3.setText("选择文件");
        menuItem3.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem3) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem3) {
                // A top banner explains the storage permission while the request runs; both
                // callbacks dismiss it.
                TopWindowUtils.show(act, "存储权限使用说明:", "示例应用需要申请存储、用于选择文件。拒绝或取消授权不影响使用其他服务");
                XXPermissions.with(act)
                        .permission(Permission.READ_EXTERNAL_STORAGE)
                        .permission(Permission.WRITE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                TopWindowUtils.dismiss();
                                //4，选择文件 注意需要的数据
                                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("*/*");
                                startActivityForResult(intent, READ_REQUEST_CODE);
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                Util.showToast(act, "权限获取失败");
                                TopWindowUtils.dismiss();

                            }
                        });

            }
        });

        menuItems.add(menuItem1);
        menuItems.add(menuItem2);
        menuItems.add(menuItem4);
        menuItems.add(menuItem3);
        bottomMenuFragment.setMenuItems(menuItems);
        bottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");
    }

    private static final int READ_REQUEST_CODE = 4;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Upper limit on files per matter item, checked only for the watermark camera result.
        int file_max = 1000;
        switch (requestCode) {
            case REQUEST_SELECT_IMAGES_CODE:
                if (resultCode == RESULT_OK) {
                    //从返回的数据中获取显示的图片集
                    ArrayList<String> images = data.getStringArrayListExtra("selectItems");
                    //删除
                    for (int n = 0; n < mImagePaths.size(); n++) {
                        boolean bool = true;
                        for (int m = 0; m < images.size(); m++) {
                            if (mImagePaths.get(n).equals(images.get(m))) {
                                bool = false;
                            }
                        }
                        if (bool) {
                            for (int m = 0; m < mAddMattersItem.get(mMattersPosition).getFiles().size(); m++) {
                                if (mImagePaths.get(n).equals(mAddMattersItem.get(mMattersPosition).getFiles().get(m).getUrl())) {
                                    mAddMattersItem.get(mMattersPosition).getFiles().remove(m);
                                    break;
                                }
                            }
                        }
                    }
                    //添加
                    for (int m = 0; m < images.size(); m++) {
                        boolean bool = true;
                        for (int n = 0; n < mAddMattersItem.get(mMattersPosition).getFiles().size(); n++) {
                            if (images.get(m).equals(mAddMattersItem.get(mMattersPosition).getFiles().get(n).getUrl())) {
                                bool = false;
                            }
                        }
                        File f = new File(images.get(m));
                        long fileSize = f.length();
                        if (fileSize > 100 * 1024 * 1024) {
                            Util.showToast(act, "文件大于100M");
                            bool = false;
                        }
                        if (bool) {
                            String pathLast = "", pathTypeLast = "";
                            try {
                                // For "/x/y/photo.jpg" this gives type "jpg" and name "photo.jpg";
                                // a failed substring leaves both empty.
                                pathLast = images.get(m).substring(images.get(m).lastIndexOf(".") + 1);
                                pathTypeLast = images.get(m).substring(images.get(m).lastIndexOf("/") + 1, images.get(m).length());
                            } catch (Exception e) {
                            }
                            String file_length = Util.getFileLength(images.get(m));
                            mAddMattersItem.get(mMattersPosition).getFiles().add(new task_item.FileBean(images.get(m), pathTypeLast, pathLast, file_length));
                        }
                    }
                    // The field now refers to the picker's returned list, which becomes the base
                    // for the next diff; the adapter keeps the list it was built with.
                    mImagePaths = images;

                    mAdapterMatters.updataList(mAddMattersItem);
                }
                break;
            case READ_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    //获取Uri
                    Uri uri = null;
                    if (data != null) {
                        uri = data.getData();
                        File file = null;
                        try {
                            // An IOException leaves file null, and the chosen document is then
                            // ignored.
                            file = FileUtils.getFileFromUritwo(act, uri);
                        } catch (IOException e) {
                        }
                        if (file != null) {
                            String filePath = file.getAbsolutePath();//完整路径
                            String fileName = file.getName();//文件名
                            String type = "";
                            try {
                                // The extension after the last dot becomes the type; the File's
                                // name is used as the display name.
                                type = filePath.substring(filePath.lastIndexOf(".") + 1);
                            } catch (Exception e) {
                            }

                            String file_length = Util.getFileLength(filePath);
                            mAddMattersItem.get(mMattersPosition).getFiles().add(new task_item.FileBean(filePath, fileName, type, file_length));
                            mAdapterMatters.updataList(mAddMattersItem);
                        }
                    }
                }
                break;
            case 100: // 4.获取视频
                // Video capture returns a content URI that UtilsFile.getPath converts to a path,
                // split into extension and file name the same way as picker paths.
                if (data != null && data.getData() != null) {
                    Uri videoUri = data.getData();
                    String videoPath = UtilsFile.getPath(act, videoUri);
                    String pathLast = "", pathTypeLast = "";
                    try {
                        pathLast = videoPath.substring(videoPath.lastIndexOf(".") + 1);
                        pathTypeLast = videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length());
                    } catch (Exception e) {
                    }
                    String file_length = Util.getFileLength(videoPath);
                    mAddMattersItem.get(mMattersPosition).getFiles().add(new task_item.FileBean(videoPath, pathTypeLast, pathLast, file_length));
                    // The path is also appended to mImagePaths so a later picker session starts
                    // with this video selected.
                    mImagePaths.add(videoPath);
                    mAdapterMatters.updataList(mAddMattersItem);
                }

                break;
            case 1111:
                // Camera photos are added only while the item has fewer than file_max files; the
                // result extras give the path, type and name directly.
                if (mAddMattersItem.get(mMattersPosition).getFiles().size() < file_max) {
                    if (resultCode == Activity.RESULT_OK) {
                        String img_path = data.getStringExtra("fileOutPath");
                        String img_pathLast = data.getStringExtra("fileOutType");
                        String img_pathTypeLast = data.getStringExtra("fileOutName");
                        String file_length = Util.getFileLength(img_path);
                        mAddMattersItem.get(mMattersPosition).getFiles().add(new task_item.FileBean(img_path, img_pathTypeLast, img_pathLast, file_length));
                        mImagePaths.add(img_path);
                        mAdapterMatters.updataList(mAddMattersItem);
                    }
                }
                break;
        }
    }

    class todo_list_data {
        String name, files;

        public todo_list_data(String name, String files) {
            this.name = name;
            this.files = files;
        }
    }

    /**
     * 合并多个ID字符串（以逗号分隔）
     * @param id1 第一个ID字符串（例如 "1,2,3"）
     * @param id2 第二个ID字符串（例如 "4,5"）
     * @return 合并后的ID字符串（如 "1,2,3,4,5"）
     */
    public static String mergeIds(String id1, String id2) {
        // IDs from id1 come first, then id2; empty parts are skipped and each part is trimmed, so
        // ("1, 2", "3") gives "1,2,3", a null or empty input adds nothing, and both empty give "".
        StringBuilder result = new StringBuilder();

        // 处理第一个ID字符串
        if (id1 != null && !id1.isEmpty()) {
            String[] parts = id1.split(",");
            for (String part : parts) {
                if (!part.isEmpty()) {
                    // A comma is written only before the second and later parts, so the result
                    // never starts with a comma.
                    if (result.length() > 0) result.append(",");
                    result.append(part.trim());
                }
            }
        }

        // 处理第二个ID字符串
        if (id2 != null && !id2.isEmpty()) {
            // The second list is joined onto the same builder, so it continues after id1's parts
            // with one comma between them.
            String[] parts = id2.split(",");
            for (String part : parts) {
                if (!part.isEmpty()) {
                    if (result.length() > 0) result.append(",");
                    result.append(part.trim());
                }
            }
        }

        return result.toString();
    }
}
