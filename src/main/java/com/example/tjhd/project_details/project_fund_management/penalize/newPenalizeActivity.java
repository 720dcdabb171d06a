/*
 * Builds and submits a penalty record for either a project ("项目处罚") or a maintenance job ("维修处罚"),
 * chosen by the sourceType intent extra. The penalty type arrives as JSON, first from the
 * launching intent and later from selectPenaltyTypeActivity, and updateUI renders it into a fixed
 * list. The units that can be penalized are fetched once at start into unitSingleChoice and picked
 * through a bottom dialog, while evidence files from camera, video capture or the image picker are
 * collected into mFile_arr and shown in a drag-sortable grid. Submitting checks the form, uploads
 * every file through Upload_file_Management, then posts the fields plus the uploaded-file JSON to
 * one of two endpoints and opens the details screen with the returned id.
 */
package com.example.tjhd.project_details.project_fund_management.penalize;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.example.statistics.StatisticsBase;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.imagepicker.GlideLoader;
import com.example.tjhd.project_details.adapter.TextFileAdapter;
import com.example.tjhd.project_details.adapter.TextFileData;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.tjhd.project_details.change_negotiation.dialog.SingleChoiceDialog;
import com.example.tjhd.project_details.construction_process.progress.constructor.task_item;
import com.example.tjhd.project_details.construction_process.progress.date_dialog.progress_upload_dialog;
import com.example.tjhd.project_details.material_control_new.tool.DetailActivityCollector;
import com.example.tjhd.project_details.upload_file.Upload_file_Management;
import com.example.tjhd.questions_submitted.adapter.Image_Grid_Adapter;
import com.example.tjhd.questions_submitted.constructor.file_bean;
import com.example.tjhd.watermark_camera.watermark_data;
import com.example.tjhd_hy.project.utils.DragGridView;
import com.example.utils.UtilsFile;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.example.utils.checkPermissionUtil;
import com.example.utils.selectTimeUtil;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.lcw.library.imagepicker.ImagePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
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

public class newPenalizeActivity extends BaseActivity implements BaseInterface {

    /**
     * Each view field below is bound once in initView; listeners attached in initViewOper and
     * initDragGridView rely on these being non-null, so initView has to run first.
     */
    private ImageView mFinish;// 返回键
    private LinearLayout mLinearType;// 选择处罚类型
    private TextView mLinearTypeName;// 选择处罚类型名称
    private ImageView mLinearTypeIcon;// 选择处罚类型图标
    private RecyclerView mRecycler;//处罚内容
    private LinearLayout mUnitLinear;
    private TextView mTvUnit;// 被处罚单位
    private EditText mEditContent; // 违规内容
    private DragGridView mDragGridView;//多图
    private LinearLayout mLinearDate;// 选择时间
    private TextView mTvDate;// 选择时间
    private Button mButtonSubmit;//提交

    private TextFileAdapter mAdapter;

    private Image_Grid_Adapter mImage_Grid_Adapter;

    /**
     * The evidence list that is displayed and uploaded; grid position mFile_arr.size() is the
     * extra "add" cell, which is why several checks compare indexes against size().
     */
    private ArrayList<file_bean> mFile_arr = new ArrayList<>();// 用于上传的附件
    /**
     * Paths handed back to the image picker so it can restore its earlier selection; camera and
     * video results are appended here too, and a picker result replaces the whole list.
     */
    private ArrayList<String> mImagePaths = new ArrayList<>();// 用于跳转选择多图

    /**
     * Raw value from the time picker, fed back in as the dialog's initial value; the text sent on
     * submit is read from mTvDate instead.
     */
    private String mChoiceTime = "";// 时间选择

    /**
     * Must be present in the launching intent and is compared against "项目处罚" and "维修处罚" to pick
     * the unit-list endpoint, the submit endpoint, the freeze-days label and the dialog type "1"
     * or "2".
     */
    private String sourceType;
    /**
     * Only read from the intent in the project case; it is the argument for GetCmEnt and the
     * global_project_id submit field.
     */
    private String global_id;
    /**
     * Only read from the intent in the maintenance case; the response callbacks declare a local
     * variable of the same name holding the response status, which hides this field inside them.
     */
    private String code = "";


    /**
     * Filled by GetCmEnt or postGetCanPunishEnt and never cleared, so it holds one entry per unit
     * in the response; each entry keeps the unit's whole JSON so its uid can be read on selection.
     */
    private ArrayList<SingleChoiceDialog.SingleChoiceBean> unitSingleChoice = new ArrayList<>();// 被处罚单位

    /**
     * Starts empty and is updated only in updateUI; the same value is sent to
     * selectPenaltyTypeActivity to mark the current choice and submitted as item_id.
     */
    private String mSelectId = "";// 处罚类型ID
    /**
     * Both set together from the chosen dialog entry; punish_eid also preselects that entry when
     * the dialog reopens.
     */
    private String punish_eid = "";// 被处罚单位eid
    private String punish_uid = "";// 被处罚单位uid

    // 启动activity返回
    private ActivityResultLauncher<Intent> registerResult;

    /**
     * Setup order matters: views are bound before the grid adapter and list adapter are used, and
     * initData can call updateUI, which writes to mAdapter, so it runs after initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_penalize);

        this.initView();
        this.initDragGridView();
        this.initData();
        this.initViewOper();
        this.initResult();
    }

    /**
     * activity返回
     */
    private void initResult() {
        // Registers the launcher during onCreate, as AndroidX requires registration before the
        // activity starts; a RESULT_OK result carries the chosen type as a "jsonObject" string
        // extra that goes through the same updateUI path as the initial intent data.
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();

                String jsonObject = data.getStringExtra("jsonObject");
                updateUI(jsonObject);
            }
        });
    }

    /**
     * Rebuilds the type header and the detail rows from one penalty-type JSON string, but only
     * when its id differs from mSelectId, so choosing the same type again leaves the list
     * untouched.
     */
    private void updateUI(String jsonObject) {
        JSONObject jsonObject1 = null;
        try {
            jsonObject1 = new JSONObject(jsonObject);
        } catch (JSONException ignored) {
        }
        // If parsing fails, jsonObject1 stays null and that null is passed on to
        // Utils_Json.getStrVal.
        String id = Utils_Json.getStrVal(jsonObject1, "id");

        // 当选择ID和上次ID不同时候才会修改整体
        if (!id.equals(mSelectId)) {

            // Example: with mSelectId "" and incoming id "7" the branch runs and stores "7"; an
            // incoming empty id equals the initial "" and changes nothing.
            ArrayList<TextFileData> trueData = new ArrayList<>();

            mSelectId = id;
            String name = Utils_Json.getStrVal(jsonObject1, "name");
            String level = Utils_Json.getStrVal(jsonObject1, "level");
            String description = Utils_Json.getStrVal(jsonObject1, "description");
            String points_penalty = Utils_Json.getStrVal(jsonObject1, "points_penalty");
            String monetary_fine = Utils_Json.getStrVal(jsonObject1, "monetary_fine");
            String deposit_deduction = Utils_Json.getStrVal(jsonObject1, "deposit_deduction");
            String freeze_days = Utils_Json.getStrVal(jsonObject1, "freeze_days");
            String is_blacklisted = Utils_Json.getStrVal(jsonObject1, "is_blacklisted");

            // 处罚类型 + icon
            mLinearTypeName.setText(name);
            // Levels "1" to "3" each choose their own icon drawable; any other level keeps
            // whatever icon was shown before.
            switch (level) {
                case "1":
                    mLinearTypeIcon.setImageResource(R.drawable.adapter_penalize_list_item_icon_pt);
                    break;
                case "2":
                    mLinearTypeIcon.setImageResource(R.drawable.adapter_penalize_list_item_icon_hx);
                    break;
                case "3":
                    mLinearTypeIcon.setImageResource(R.drawable.adapter_penalize_list_item_icon_h);
                    break;
            }


            // The content row is added unconditionally; every other row below depends on its
            // value.
            trueData.add(new TextFileData(1, "处罚内容：", description));

            // 处罚积分
            if (Util.convertDouble(points_penalty) > 0.0) {
                // Shown only when the value converts to more than zero; for example points_penalty
                // "5" gives the row "-5分".
                trueData.add(new TextFileData(1, "处罚积分：", "-" + points_penalty + "分"));
            }

            // 处罚金额
            if (Util.isNumericDigit(monetary_fine)) {
                // A numeric fine is prefixed with "-", run through Util.keepDecimal and suffixed
                // with "元"; a Chinese text value is shown verbatim, and anything else adds no row.
                trueData.add(new TextFileData(1, "处罚金额：", "-" + Util.keepDecimal(monetary_fine) + "元"));
            } else if (Util.isChinese(monetary_fine)) {
                trueData.add(new TextFileData(1, "处罚金额：", monetary_fine));
            }

            // 扣除保证金
            if (Util.convertDouble(deposit_deduction) > 0.0) {
                // Added only when the deduction converts to a value above zero, formatted the same
                // way as a numeric fine.
                trueData.add(new TextFileData(1, "扣保证金：", "-" + Util.keepDecimal(deposit_deduction) + "元"));
            }

            // 冻结投标 / 冻结接单
            if (Util.convertDouble(freeze_days) > 0.0) {
                // The row label depends on sourceType; for any other sourceType no freeze row is
                // added even with a positive day count.
                if (sourceType.equals("项目处罚")) {
                    trueData.add(new TextFileData(1, "冻结投标：", freeze_days + "天"));
                } else if (sourceType.equals("维修处罚")) {
                    trueData.add(new TextFileData(1, "冻结接单：", freeze_days + "天"));
                }
            }

            // 合作状态
            if (is_blacklisted.equals("1")) {
                // Only the exact string "1" marks the blacklist row.
                trueData.add(new TextFileData(1, "合作状态：", "黑名单"));
            }

            // Replaces the adapter's rows with this freshly built list, so rows for the previous
            // type never carry over.
            mAdapter.upDataList(trueData);
        }
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_new_penalize_finish);
        mLinearType = findViewById(R.id.activity_new_penalize_type_linear);
        mLinearTypeName = findViewById(R.id.activity_new_penalize_type_linear_name);
        mLinearTypeIcon = findViewById(R.id.activity_new_penalize_type_linear_name_icon);
        mRecycler = findViewById(R.id.activity_new_penalize_recycler);
        mUnitLinear = findViewById(R.id.activity_new_penalize_unit_linear);
        mTvUnit = findViewById(R.id.activity_new_penalize_unit);
        mEditContent = findViewById(R.id.activity_new_penalize_linear_content);
        mDragGridView = findViewById(R.id.activity_new_penalize_linear_gridview);
        mLinearDate = findViewById(R.id.activity_new_penalize_linear_date_linear);
        mTvDate = findViewById(R.id.activity_new_penalize_linear_date);
        mButtonSubmit = findViewById(R.id.activity_new_penalize_submit);

        // The list's layout manager refuses vertical scrolling, so the rows do not scroll on their
        // own.
        mRecycler.setLayoutManager(new LinearLayoutManager(act) {
            @Override
            public boolean canScrollVertically() {
                // 禁止recyclerView滚动
                return false;
            }
        });
        mAdapter = new TextFileAdapter(act);
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        // No default is applied; the equals calls below expect this extra to be present.
        sourceType = getIntent().getStringExtra("sourceType");

        // Each branch reads only the identifier it needs and starts its own unit request; the two
        // branches are mutually exclusive.
        if (sourceType.equals("项目处罚")) {
            // 获取项目处罚的可选单位
            global_id = getIntent().getStringExtra("global_id");
            GetCmEnt();
        } else if (sourceType.equals("维修处罚")) {
            // 获取维修处罚的可选单位
            code = getIntent().getStringExtra("code");
            postGetCanPunishEnt();
        }
        // Renders the type passed in by the caller before the user picks anything, using the same
        // id check as a later selection.
        String jsonObject = getIntent().getStringExtra("jsonObject");
        updateUI(jsonObject);
    }

    /**
     * Fetches selectable units for a project; on "200" each data item adds an entry with the name
     * from its nested ent_info object and its eid, on "10101" stored preferences are wiped, all
     * activities closed and login opened, and other codes show the server message.
     */
    private void GetCmEnt() {
        ApiManager.getInstance().create(ApiService.class)
                .postV3En_GetCmEnt("V3En.Punish.GetCmEnt", global_id)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String string = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(string);
                        Util.dialog_dismiss();
                        // The loading dialog is dismissed before the code is checked, so it closes
                        // on success, error and failure alike.
                        if (code.equals("200")) {
                            try {
                                JSONObject jsonObject = new JSONObject(string);
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonItem = jsonArray.getJSONObject(i);

                                    // A JSONException, for instance a missing ent_info, ends the
                                    // loop; entries added before it stay in the list.
                                    String eid = Utils_Json.getStrVal(jsonItem, "eid");
                                    // 单位名称
                                    String enterprise_name = Utils_Json.getStrVal(jsonItem.getJSONObject("ent_info"), "enterprise_name");

                                    unitSingleChoice.add(new SingleChoiceDialog.SingleChoiceBean(enterprise_name, eid, jsonItem));
                                }
                            } catch (JSONException ignored) {
                            }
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
                        Util.dialog_dismiss();
                    }
                });
    }

    /**
     * Same flow as GetCmEnt but for maintenance, keyed by the code field; here enterprise_name
     * sits directly on each item instead of inside ent_info.
     */
    private void postGetCanPunishEnt() {
        ApiManager.getInstance().create(ApiService.class)
                .postV3En_Punish_GetCanPunishEnt("V3En.Punish.GetCanPunishEnt", code)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String string = responseCode.getBodyString(response);
                        // This local variable hides the field code; from here on it holds the
                        // response status.
                        String code = Utils_Json.getCode_result(string);
                        Util.dialog_dismiss();
                        if (code.equals("200")) {
                            try {
                                JSONObject jsonObject = new JSONObject(string);
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                                    String eid = Utils_Json.getStrVal(jsonItem, "eid");

                                    // 单位名称
                                    String enterprise_name = Utils_Json.getStrVal(jsonItem, "enterprise_name");

                                    // The whole item JSON is kept so the dialog callback can later
                                    // read its uid.
                                    unitSingleChoice.add(new SingleChoiceDialog.SingleChoiceBean(enterprise_name, eid, jsonItem));
                                }
                            } catch (JSONException ignored) {
                            }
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
                        Util.dialog_dismiss();
                    }
                });
    }

    @Override
    public void initViewOper() {
        // Opens the type description dialog, passing "1" for project penalties and "2" for
        // everything else.
        mLinearTypeIcon.setOnClickListener(v -> { // 展示类型描述
            penalizeDialog.show(act, sourceType.equals("项目处罚") ? "1" : "2");
        });

        // Opens the unit picker over whatever units have loaded so far, preselecting the current
        // punish_eid; before a fetch completes the list may be empty.
        mUnitLinear.setOnClickListener(v -> { // 选择处罚单位
            showSingleChoiceDialog("被处罚单位", unitSingleChoice, punish_eid);
        });

        // The chosen type comes back through registerResult and updateUI instead of
        // onActivityResult.
        mLinearType.setOnClickListener(v -> { // 选择处罚类型，将数据返回到该页面
            Intent intent = new Intent(act, selectPenaltyTypeActivity.class);
            intent.putExtra("sourceType", sourceType);
            intent.putExtra("SelectId", mSelectId);
            registerResult.launch(intent);
        });

        mLinearDate.setOnClickListener(v -> { // 选择时间
            Util.hideSoftInput(mLinearDate, act);

            selectTimeUtil selectTimeUtil = new selectTimeUtil(act);
            // The flag array enables year, month and day only, so the hour and minute columns are
            // hidden; mChoiceTime reopens the dialog at the last choice.
            selectTimeUtil.showDateDialog("选择时间", new boolean[]{true, true, true, false, false, false}, "yyyy-MM-dd HH:mm", mChoiceTime, true);
            selectTimeUtil.setOnTimeCallback(new selectTimeUtil.onTimeCallback() {
                @Override
                public void onTimeSelect(String time) {
                    // mChoiceTime keeps the raw value and mTvDate shows the converted text, which
                    // is the text later sent as date.
                    mChoiceTime = time;
                    mTvDate.setText(DateUtils.changeYearsMoonDayT(time));
                }
            });
        });

        // Leaving only happens when the confirm button labelled "确定返回" is pressed; cancelling
        // keeps the form.
        mFinish.setOnClickListener(v -> { // 返回键
            Util.show_button_Dialog(act, "返回后将不会保存当前操作，是否继续？", "确定返回", "取消", "");
            Util.setOnButtonClickListener(msg -> {
                if (msg.equals("确定返回")) {
                    finish();
                }
            });
        });


        mButtonSubmit.setOnClickListener(new View.OnClickListener() { // 提交
            @Override
            public void onClick(View v) {
                // The handler continues only when Util.isClickAllowed returns true; a statistics
                // event is recorded before validation.
                if (Util.isClickAllowed()) {
                    StatisticsBase.insertData("提交");

                    // The checks run in the order unit, content, evidence, date; the first failing
                    // one shows its toast and stops the submit, so no upload starts.
                    if (getTvText(mTvUnit).isEmpty()) {
                        ToastUtils.show("请选择被处罚单位");
                        return;
                    }
                    if (mEditContent.getText().toString().isEmpty()) {
                        ToastUtils.show("请填写违规行为");
                        return;
                    }
                    if (mFile_arr.isEmpty()) {
                        ToastUtils.show("请上传违规凭证");
                        return;
                    }
                    if (mTvDate.getText().toString().isEmpty()) {
                        ToastUtils.show("请选择违规日期");
                        return;
                    }
                    // The progress counter is reset before each upload run, so the "(n/total)"
                    // text starts again at 0.
                    UploadFilesNumber = 0;
                    UploadFiles();
                }
            }
        });
    }

    /**
     * 展示的Dialog
     *
     * @param title           标题
     * @param singleChoiceArr 数据源
     * @param SelectId        所选择ID
     */
    private void showSingleChoiceDialog(String title, ArrayList<SingleChoiceDialog.SingleChoiceBean> singleChoiceArr, String SelectId) {
        // The dismiss callback applies only to the "被处罚单位" title; any other title would show the
        // dialog but store nothing.
        SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(act, title, singleChoiceArr, SelectId);
        singleChoiceDialog.setCancelable(true);
        singleChoiceDialog.setCanceledOnTouchOutside(true);
        singleChoiceDialog.show();
        singleChoiceDialog.setOnDismissClickListener(singleChoice -> {
            if (title.equals("被处罚单位")) {
                mTvUnit.setText(singleChoice.getContent());
                punish_eid = singleChoice.getId();

                // punish_uid is read from the JSON stored with the entry; with the project
                // endpoint this is the item itself, not its ent_info.
                punish_uid = Utils_Json.getStrVal(singleChoice.getJsonObject(), "uid");

            }
        });

        Util.setDialogWindowBottom(act, singleChoiceDialog, 0.5);// 设置弹出框占屏幕的0.5
    }

    /**
     * Counts files reported as uploaded in the current run; only the number callback increments
     * it.
     */
    private int UploadFilesNumber = 0;//当前正在第几个上传
    /**
     * Reused across submits; each submit overwrites the same keys before the request is sent.
     */
    private Map<String, String> mMap = new HashMap<>();
    private progress_upload_dialog mUploadDialog = null;

    /**
     * 开始上传文件
     */
    private void UploadFiles() {
        //这里执行上传文件操作
        showUploadDialog();
        // Example: with 3 files the dialog first reads "（0/3）", then advances to "（3/3）" as each
        // upload reports in.
        mUploadDialog.setContent("凭证图片上传中...", "（" + UploadFilesNumber + "/" + mFile_arr.size() + "）");

        // Converts each file_bean into the type the uploader accepts; note the argument order here
        // is url, type, name, size, while file_bean is built with url, name, type, size.
        List<task_item.FileBean> file_arr = new ArrayList<>();

        for (int i = 0; i < mFile_arr.size(); i++) {
            file_arr.add(new task_item.FileBean(
                    mFile_arr.get(i).getUrl(),
                    mFile_arr.get(i).getType(),
                    mFile_arr.get(i).getName(),
                    mFile_arr.get(i).getSize()));
        }

        // 上传文件
        Upload_file_Management upload_file_management = new Upload_file_Management(act, 1);
        // Only code 200 continues to submission, with the uploader's returned file list serialized
        // by Gson; any other code just closes the progress dialog and leaves the form intact.
        upload_file_management.GetSignature(file_arr);
        upload_file_management.setOnUploadClickListener(new Upload_file_Management.OnUploadClickListener() {
            @Override
            public void onUploadClick(int code, List<task_item.FileBean> mFile_arr) {
                if (code == 200) {
                    Gson gson = new Gson();
                    if (sourceType.equals("项目处罚")) {
                        postSetDeposit(gson.toJson(mFile_arr));
                    } else if (sourceType.equals("维修处罚")) {
                        postSetForMaintenance(gson.toJson(mFile_arr));
                    }
                } else {
                    dismissUploadDialog();
                }
            }
        });

        // Uses the activity field mFile_arr for the total, since this lambda is outside the upload
        // callback whose parameter shares that name.
        upload_file_management.setOnUploadNumberClickListener(() -> {
            UploadFilesNumber++;
            mUploadDialog.setContent("凭证图片上传中...", "（" + UploadFilesNumber + "/" + mFile_arr.size() + "）");
        });
    }

    /**
     * 提交接口（项目处罚）
     *
     * @param mFile_arr 已上传文件list
     */
    private void postSetDeposit(String mFile_arr) {
        // The parameter mFile_arr is the uploaded-file JSON string, hiding the field of the same
        // name inside this method.
        mUploadDialog.setContent("处罚单提交中...", "");

        // Project submission is the only one that sends global_project_id; the maintenance variant
        // passes code as a separate argument instead.
        mMap.put("global_project_id", global_id);   // 项目id
        mMap.put("item_id", mSelectId);   // 处罚类型id
        mMap.put("punish_eid", punish_eid);  // 被处罚单位ID
        mMap.put("punish_uid", punish_uid);  // 被处罚联系人id
        mMap.put("content", mEditContent.getText().toString());  // 文本
        mMap.put("date", mTvDate.getText().toString());  // 日期

        // The files key is written only for a non-empty JSON string.
        if (!mFile_arr.isEmpty()) {
            mMap.put("files", mFile_arr);
        }

        ApiManager.getInstance().create(ApiService.class)
                .postV3En_PenalizeSet("V3En.Punish.Set", mMap)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String string = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(string);
                        dismissUploadDialog();

                        if (code.equals("200")) {
                            // On success, detail activities tracked by DetailActivityCollector are
                            // closed and the returned "data" value is used as the id for
                            // penalizeDetailsActivity before this screen finishes.
                            DetailActivityCollector.finishAll();
                            ToastUtils.show("操作成功");

                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(string);
                            } catch (JSONException ignored) {
                            }
                            String data = Utils_Json.getStrVal(jsonObject, "data");

                            Intent intent = new Intent(act, penalizeDetailsActivity.class);
                            intent.putExtra("id", data);
                            startActivity(intent);
                            finish();

                        } else if (code.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            ToastUtils.show(Utils_Json.getCode_msg(string));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        dismissUploadDialog();
                    }
                });
    }

    /**
     * 提交接口（维修处罚）
     */
    private void postSetForMaintenance(String mFile_arr) {
        // Mirrors postSetDeposit apart from the endpoint, the extra code argument and the missing
        // project id; success and error handling are identical.
        mUploadDialog.setContent("处罚单提交中...", "");

        mMap.put("item_id", mSelectId);   // 处罚类型id
        mMap.put("punish_eid", punish_eid);  // 被处罚单位ID
        mMap.put("punish_uid", punish_uid);  // 被处罚联系人id
        mMap.put("content", mEditContent.getText().toString());  // 文本
        mMap.put("date", mTvDate.getText().toString());  // 日期

        if (!mFile_arr.isEmpty()) {
            mMap.put("files", mFile_arr);
        }

        ApiManager.getInstance().create(ApiService.class)
                .postV3En_Punish_SetForMaintenance("V3En.Punish.SetForMaintenance", code, mMap)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String string = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(string);
                        dismissUploadDialog();

                        if (code.equals("200")) {
                            DetailActivityCollector.finishAll();
                            ToastUtils.show("操作成功");

                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(string);
                            } catch (JSONException ignored) {
                            }
                            String data = Utils_Json.getStrVal(jsonObject, "data");

                            Intent intent = new Intent(act, penalizeDetailsActivity.class);
                            intent.putExtra("id", data);
                            startActivity(intent);
                            finish();
                        } else if (code.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            ToastUtils.show(Utils_Json.getCode_msg(string));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        dismissUploadDialog();
                    }
                });
    }

    /**
     * Sets up the evidence grid: drag reordering of files, and taps that either open the add menu
     * or preview images.
     */
    private void initDragGridView() {
        //取消拖动时GridView的选择状态
        mDragGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mImage_Grid_Adapter = new Image_Grid_Adapter(act);
        mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
        mDragGridView.setAdapter(mImage_Grid_Adapter);

        // 两个回调：拖动交换位置、点击条目
        mDragGridView.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                // Index mFile_arr.size() is the trailing add cell, so any drag onto or from it is
                // ignored.
                if (to == mFile_arr.size() || from == mFile_arr.size()) {
                    // 不允许拖动到添加按钮的位置
                    return;
                }

                // Moves one item by repeated adjacent swaps; example: [A,B,C] with from 0 and to 2
                // becomes [B,A,C], then [B,C,A], and the final set writes A into slot 2 again.
                // Only mFile_arr is reordered, not mImagePaths.
                file_bean temp = mFile_arr.get(from);
                if (from < to) {
                    for (int i = from; i < to; i++) {
                        Collections.swap(mFile_arr, i, i + 1);
                    }
                } else if (from > to) {
                    for (int i = from; i > to; i--) {
                        Collections.swap(mFile_arr, i, i - 1);
                    }
                }
                mFile_arr.set(to, temp);
                mImage_Grid_Adapter.notifyDataSetChanged();
            }
        });

        mDragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the add cell opens the source menu only while fewer than 9 files are
                // attached.
                if (position == mFile_arr.size()) {
                    // 打开对话框
                    if (mFile_arr.size() < 9) {
                        initPopupWindows();
                    } else {
                        ToastUtils.show("最多选择9个违规凭证");
                    }
                } else {
                    // Only image entries are previewed; tapping a non-image does nothing here.
                    if (Util.Image(mFile_arr.get(position).getUrl())) {
                        ArrayList<String> Pictures = new ArrayList<>();
                        int num = 0;
                        for (int i = 0; i < mFile_arr.size(); i++) {
                            if (Util.Image(mFile_arr.get(i).getUrl())) {

                                // num becomes the clicked file's index among images only; example:
                                // [img1, video, img2] with position 2 gives Pictures [img1, img2]
                                // and num 1. Matching is by URL, so with duplicate URLs the last
                                // match wins.
                                if (mFile_arr.get(i).getUrl().equals(mFile_arr.get(position).getUrl())) {
                                    num = Pictures.size();
                                }
                                Pictures.add(mFile_arr.get(i).getUrl());
                            }
                        }
                        Util.imageBrower(num, Pictures, act);
                    }
                }
            }
        });
    }

    /**
     * 显示 popupwindows
     */
    private void initPopupWindows() {
        // Builds a three-option bottom menu; each option starts a different source whose result
        // arrives in onActivityResult under its own request code.
        final BottomMenuFragment fragment = new BottomMenuFragment();
        List<MenuItem> menuItems = new ArrayList<>();
        MenuItem menuItem = new MenuItem();
        menuItem.setText("拍照");
        menuItem.setMenuItemOnClickListener(new MenuItemOnClickListener(fragment, menuItem) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                // The watermark camera reports back with request code 1111.
                watermark_data.startCameraActivity(act, 1111);
            }
        });
        MenuItem menuItem1 = new MenuItem();
        menuItem1.setText("拍视频");
        menuItem1.setMenuItemOnClickListener(new MenuItemOnClickListener(fragment, menuItem1) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem1) {
                // When the permission check returns true the action is skipped; the same pattern
                // guards the picker below.
                if (checkPermissionUtil.checkSelfPermissionVideo(act)) return;
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // Limits recording to 100 MB (100L * 1024 * 1024 = 104857600 bytes) and sets
                // quality 1; the result arrives as request code 100.
                intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 100L * 1024 * 1024);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(intent, 100);
            }
        });
        MenuItem menuItem2 = new MenuItem();
        menuItem2.setText("选择图频");
        menuItem2.setMenuItemOnClickListener(new MenuItemOnClickListener(fragment, menuItem2) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem2) {
                if (checkPermissionUtil.checkSelfPermissionImagePicker(act)) return;
                // The picker allows up to 9 items of images or video, restores the previous
                // selection from mImagePaths and returns with request code 1.
                ImagePicker.getInstance()
                        .setTitle("示例应用")//设置标题
                        .showCamera(false)//设置是否显示拍照按钮
                        .showImage(true)//设置是否展示图片
                        .showVideo(true)//设置是否展示视频
                        .setMaxCount(9)//设置最大选择数目
                        .setImageLoader(new GlideLoader())//设置自定义图片加载器
                        .setImagePaths(mImagePaths)//保存上一次选择图片的状态，如果不需要可以忽略
                        .start(act, 1);//1为onActivityResult中的requestCode
            }
        });

        menuItems.add(menuItem);
        menuItems.add(menuItem1);
        menuItems.add(menuItem2);

        //设置Menu
        fragment.setMenuItems(menuItems);
        fragment.show(getFragmentManager(), "BottomMenuFragment");
    }

    /**
     * 展示的Dialog
     */
    private void showUploadDialog() {
        // Each call creates a new dialog that cannot be cancelled by back or outside taps, so it
        // stays open until dismissUploadDialog is called on an upload or submit outcome.
        mUploadDialog = new progress_upload_dialog(act);
        mUploadDialog.setCancelable(false);//用户不可以点击后退键关闭Dialog
        mUploadDialog.setCanceledOnTouchOutside(false);//用户不可以点击外部来关闭Dialog
        mUploadDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mUploadDialog.show();
        Util.setDialogWindow(act, mUploadDialog, 0.7);// 设置弹出框占屏幕的0.7
    }

    /**
     * 隐藏的Dialog
     */
    private void dismissUploadDialog() {
        // The null and showing checks let this run from any outcome callback, even when nothing is
        // displayed.
        if (mUploadDialog != null && mUploadDialog.isShowing()) {
            mUploadDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // The picker returns the complete current selection, so the block first
                    // removes files deselected since last time and then adds ones not yet
                    // attached.
                    ArrayList<String> images = intent.getStringArrayListExtra("selectItems");
                    //首先判断哪些被删除了
                    for (int i = 0; i < mImagePaths.size(); i++) {
                        boolean is_delete = true;
                        for (int j = 0; j < images.size(); j++) {
                            if (mImagePaths.get(i).equals(images.get(j))) {
                                is_delete = false;
                            }
                        }
                        // Only the first file with a matching URL is removed for each deselected
                        // path.
                        if (is_delete) {
                            for (int j = 0; j < mFile_arr.size(); j++) {
                                if (mImagePaths.get(i).equals(mFile_arr.get(j).getUrl())) {
                                    mFile_arr.remove(j);
                                    break;
                                }
                            }
                        }
                    }

                    for (int i = 0; i < images.size(); i++) {
                        boolean is_add = true;
                        for (int j = 0; j < mFile_arr.size(); j++) {
                            if (images.get(i).equals(mFile_arr.get(j).getUrl())) {
                                is_add = false;
                            }
                        }
                        // Files over 104857600 bytes (100 MB) are rejected with a toast; for
                        // example a 150 MB video is never added, even if newly selected.
                        if ((new File(images.get(i)).length() > 100 * 1024 * 1024)) {//大于100M
                            Util.showToast(act, "文件大于100M");
                            is_add = false;//大于100M的文件不添加
                        }
                        if (is_add) {
                            String type = "";
                            String name = "";
                            try {
                                // Type is the text after the last ".", name the text after the
                                // last "/"; a path without "." yields the whole path as type.
                                type = images.get(i).substring(images.get(i).lastIndexOf(".") + 1);
                                name = images.get(i).substring(images.get(i).lastIndexOf("/") + 1, images.get(i).length());

                            } catch (Exception e) {
                                type = "";
                            }
                            String size = Util.getFileLength(images.get(i));

                            mFile_arr.add(new file_bean(images.get(i), name, type, size));
                        }
                    }

                    // The returned selection becomes the new mImagePaths, replacing paths added
                    // earlier by camera or video capture.
                    mImagePaths = images;
                    mImage_Grid_Adapter.upDataList(mFile_arr, images);
                }
                break;
            case 100://拍视频
                // This branch checks only for returned data, not resultCode, and converts the
                // content Uri to a file path with UtilsFile.getPath.
                if (intent != null && intent.getData() != null) {
                    Uri uri = intent.getData();// 视频路径
                    String str = UtilsFile.getPath(act, uri);

                    String type = "";
                    try {
                        type = str.substring(str.lastIndexOf(".") + 1);
                    } catch (Exception e) {
                    }
                    String name = str.substring(str.lastIndexOf("/") + 1, str.length());//截取文件名

                    // The video path goes into both lists so the picker and the grid stay aware of
                    // it.
                    mImagePaths.add(str);
                    String size = Util.getFileLength(str);

                    mFile_arr.add(new file_bean(str, name, type, size));
                    mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
                }
                break;
            case 1111:
                // Requires RESULT_OK and fewer than 1000 files, then reads the path, type and name
                // provided by the watermark camera.
                if (mFile_arr.size() < 1000 && resultCode == RESULT_OK) {
                    String fileOutPath = intent.getStringExtra("fileOutPath");
                    String fileOutType = intent.getStringExtra("fileOutType");
                    String fileOutName = intent.getStringExtra("fileOutName");
                    String size = Util.getFileLength(fileOutPath);

                    mFile_arr.add(new file_bean(fileOutPath, fileOutName, fileOutType, size));
                    mImagePaths.add(fileOutPath);

                    mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
                }
                break;
        }
    }


}
