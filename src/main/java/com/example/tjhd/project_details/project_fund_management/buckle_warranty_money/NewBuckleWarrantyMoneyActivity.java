/*
 * Runs the screen for creating, or refilling from an existing record, a deduction against one
 * contract of a project; the deduction is rejected when it exceeds the contract's total amount.
 * `onCreate` binds the views, sets up the attachment grid and reads the intent. It then loads
 * either the record detail followed by the contract list, or the contract list alone. The user
 * picks a contract and, for the 分包扣款 type, a reason through activities started with registered
 * launchers, and adds attachments through a bottom menu whose results `onActivityResult` merges
 * into `mFile_arr` and `mImagePaths`. Submitting validates the form, uploads every attachment
 * through `Upload_file_Management`, and only after that upload reports code 200 sends the
 * deduction with `postSetDeduct`.
 */
package com.example.tjhd.project_details.project_fund_management.buckle_warranty_money;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.example.application.MyApplication;
import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.copy_ios_popup_wd.BottomMenuFragment;
import com.example.copy_ios_popup_wd.MenuItem;
import com.example.copy_ios_popup_wd.MenuItemOnClickListener;
import com.example.file.FileLoadingDialog;
import com.example.file.PictureVideoFilesLoadingUtil;
import com.example.image.ImagePagerActivity;
import com.example.statistics.StatisticsBase;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.imagepicker.GlideLoader;
import com.example.tjhd.my_activity.activity.project_file_Activity;
import com.example.tjhd.my_activity.fragment.project_file_fragment_one;
import com.example.tjhd.project_details.adapter.TextFileAdapter;
import com.example.tjhd.project_details.adapter.TextFileData;
import com.example.tjhd.project_details.change_negotiation.dialog.SingleChoiceDialog;
import com.example.tjhd.project_details.construction_process.progress.constructor.task_item;
import com.example.tjhd.project_details.construction_process.progress.date_dialog.progress_upload_dialog;
import com.example.tjhd.project_details.project_fund_management.CollectMoneyDetailsActivity;
import com.example.tjhd.project_details.project_fund_management.collect_money.ChangeContractActivity;
import com.example.tjhd.project_details.upload_file.Upload_file_Management;
import com.example.tjhd.questions_submitted.adapter.Image_Grid_Adapter;
import com.example.tjhd.questions_submitted.constructor.file_bean;
import com.example.tjhd.watermark_camera.watermark_data;
import com.example.tjhd_hy.project.activity.LocalVideoActivity;
import com.example.tjhd_hy.project.utils.DragGridView;
import com.example.utils.UtilsFile;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.example.utils.checkPermissionUtil;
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

/**
 * 扣款，新建扣款
 */
public class NewBuckleWarrantyMoneyActivity extends BaseActivity implements BaseInterface {
    /**
     * Attachment grid; the adapter shows one cell per entry of `mFile_arr` plus a trailing add
     * cell at index `mFile_arr.size()`, which the click and drag handlers treat specially.
     */
    private DragGridView mDragGridView;
    private Button mButtonSubmit;//提交
    private ImageView mFinish;
    private TextView mTvTitle;
    private LinearLayout mTvNameLinear;
    /**
     * `mTvMoney` holds the selected contract's `total_amount` and doubles as the upper limit that
     * the submit check compares the entered amount against.
     */
    private TextView mTvName,mTvContractor,mTvContractorHead,mTvMoney;
    private EditText mEditText1,mEditText2;
    private LinearLayout mEditText2Linear;

    /**
     * Id of the selected contract, set by the search result or by the detail response;
     * `postGetContractList` matches list entries against it and `postSetDeduct` sends it.
     */
    private String contractSingleChoiceId="";
    private String project_id="";
    /**
     * Mode taken from the intent: "商务扣款" uses contract type 5 and a free-text reason, "分包扣款" uses
     * type 6 and a reason picked from `SelectBuckleReasonActivity`.
     */
    private String activity_type="";
    private LinearLayout mSwLinear;
    private LinearLayout mSwLinearWhy;
    private TextView mSwLinearWhyName;
    /**
     * Chosen reason id; filled from `id` when picked or from `item_id` when loaded from a detail,
     * required on submit in 分包扣款 mode and sent as `item_id`.
     */
    private String contractSingleChoiceWhyId="";
    private EditText mSwLinearWhyContent;
    private RecyclerView mRecycler;
    /**
     * Shows the penalty rows built by `setChooseWhyUI` for the chosen reason.
     */
    private TextFileAdapter mAdapter;
    /**
     * Sent to the contract-list request so the server returns only contracts of the current mode's
     * type.
     */
    private String contract_type="";
    private ActivityResultLauncher<Intent> registerSearchResult;//注册搜索页面结果
    private ActivityResultLauncher<Intent> registerResult;//注册页面结果
    /**
     * Contracts from `postGetContractList`, serialized with Gson and handed to
     * `ChangeContractActivity`; each successful list response appends to it.
     */
    private ArrayList<SingleChoiceDialog.SingleChoiceBean> contractSingleChoice=new ArrayList<>();//所有的合同
    /**
     * 上传文件数量
     */
    private int UploadFilesNumber = 0;
    //选择文件
    private Image_Grid_Adapter mImage_Grid_Adapter;
    /**
     * Attachments in display and upload order; drag moves reorder it in place and `UploadFiles`
     * uploads it in this order.
     */
    private ArrayList<file_bean> mFile_arr = new ArrayList<>();//文件
    /**
     * Paths handed to the image picker as its current selection; the picker result replaces this
     * list wholesale.
     */
    private ArrayList<String> mImagePaths = new ArrayList<>();//文件路径
    /**
     * Request code for the image picker, matched in `onActivityResult`.
     */
    private final static int REQUEST_SELECT_IMAGES_CODE = 0x01;
    /**
     * 进度
     */
    private progress_upload_dialog mUploadDialog = null;
    /**
     * 注册ActivityResult
     */
    private void initResult(){
        //搜索结果
        registerSearchResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Contract search result: the extras `id` and `jsonObject` carry the chosen
                    // contract, and its name, company and total fill the header.
                    if (result.getResultCode()==RESULT_OK){
                        String s_id = result.getData().getStringExtra("id");
                        String s_json_object = result.getData().getStringExtra("jsonObject");
                        contractSingleChoiceId=s_id;
                        JSONObject jsonObject = null;
                        // A parse failure is swallowed, leaving `jsonObject` null, and it is
                        // passed on unchanged to `Utils_Json.getStrVal`.
                        try {jsonObject = new JSONObject(s_json_object);} catch (JSONException ignored) {}
                        String company_name = Utils_Json.getStrVal(jsonObject,"company_name");
                        String contract_name = Utils_Json.getStrVal(jsonObject,"contract_name");
                        String total_amount = Utils_Json.getStrVal(jsonObject,"total_amount");
                        mTvName.setText(contract_name);
                        mTvContractor.setText(company_name);
                        mTvMoney.setText(total_amount);
                    }
                });
        //结果
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Reason picker result; the chosen reason arrives as a JSON string in the
                    // `jsonObject` extra.
                    if (result.getResultCode()==RESULT_OK){
                        String s_json_object = result.getData().getStringExtra("jsonObject");
                        JSONObject jsonObject = null;
                        try {jsonObject = new JSONObject(s_json_object);} catch (JSONException ignored) {}
                        // "选择原因" tells `setChooseWhyUI` the object uses the picker's `id` and
                        // `name` keys.
                        setChooseWhyUI(jsonObject,"选择原因");
                    }
                });
    }
    /**
     * Fills the reason section from either of two JSON shapes: "选择原因" reads `id` and `name`, "详情"
     * reads `item_id` and `content`, and any other type leaves both empty. The description and
     * penalty keys are shared by both shapes.
     */
    private void setChooseWhyUI(JSONObject jsonObject,String type){
        String id="",name="";
        if (type.equals("选择原因")){
            id = Utils_Json.getStrVal(jsonObject,"id");
            name = Utils_Json.getStrVal(jsonObject,"name");
        }else if (type.equals("详情")){
            id = Utils_Json.getStrVal(jsonObject,"item_id");
            name = Utils_Json.getStrVal(jsonObject,"content");
        }
        String content = Utils_Json.getStrVal(jsonObject,"description");
        String points_penalty = Utils_Json.getStrVal(jsonObject,"points_penalty");//扣减积分
        String deposit_deduction = Utils_Json.getStrVal(jsonObject,"deposit_deduction");//扣保证金
        String freeze_days = Utils_Json.getStrVal(jsonObject,"freeze_days");//冻结投标
        String is_blacklisted = Utils_Json.getStrVal(jsonObject,"is_blacklisted");//合作状态

        // Overwrites the reason id that the submit check and `postSetDeduct` read.
        contractSingleChoiceWhyId=id;
        mSwLinearWhyName.setText(name);
        mSwLinearWhyContent.setText(content);

        // Only positive values produce a row. For example, `points_penalty` "5",
        // `deposit_deduction` "0", `freeze_days` "3" and `is_blacklisted` "1" give three rows:
        // "-5分", "3天" and "黑名单". The deposit row is skipped because its value is 0.
        ArrayList<TextFileData> textFileData=new ArrayList<>();
        if (Util.convertDouble(points_penalty) >0 ){
            textFileData.add(new TextFileData(1,"扣减积分：","-"+points_penalty+"分"));
        }
        if (Util.convertDouble(deposit_deduction) >0){
            // The deposit amount is shown through `Util.keepDecimal`, the same formatting the
            // submit step applies to the entered amount.
            textFileData.add(new TextFileData(1,"扣保证金：","-"+Util.keepDecimal(deposit_deduction)+"元"));
        }
        if (Util.convertDouble(freeze_days) >0){
            textFileData.add(new TextFileData(1,"冻结投标：",freeze_days+"天"));
        }
        if (is_blacklisted.equals("1")){
            textFileData.add(new TextFileData(1,"合作状态：","黑名单"));
        }
        // Replaces the whole list, so choosing another reason drops the previous reason's rows.
        mAdapter.upDataList(textFileData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views must exist before the grid and `initData`, whose network callbacks
        // write into them. `registerForActivityResult` must run during creation, before the
        // activity starts. The listeners from `initViewOper` only use the launchers on later user
        // clicks.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_buckle_warranty_money);
        initView();
        initDragGridView();
        initData();
        initViewOper();
        initResult();
    }
    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_new_buckle_warranty_money_finish);
        mTvNameLinear = findViewById(R.id.activity_new_buckle_warranty_money_name_linear);
        mTvName = findViewById(R.id.activity_new_buckle_warranty_money_name);
        mTvContractor = findViewById(R.id.activity_new_buckle_warranty_money_contractor);
        mTvContractorHead = findViewById(R.id.activity_new_buckle_warranty_money_contractor_head);
        mTvMoney = findViewById(R.id.activity_new_buckle_warranty_money_money);
        mEditText1 = findViewById(R.id.activity_new_buckle_warranty_money_edit1);
        mEditText2 = findViewById(R.id.activity_new_buckle_warranty_money_edit2);
        mEditText2Linear = findViewById(R.id.activity_new_buckle_warranty_money_edit2_linear);
        mDragGridView = findViewById(R.id.activity_new_buckle_warranty_money_drag);
        mButtonSubmit = findViewById(R.id.activity_new_buckle_warranty_money_submit);
        mTvTitle = findViewById(R.id.activity_new_buckle_warranty_money_title);
        mSwLinear = findViewById(R.id.activity_new_buckle_warranty_money_sw_linear);
        mSwLinearWhy = findViewById(R.id.activity_new_buckle_warranty_money_sw_linear_why);
        mSwLinearWhyName = findViewById(R.id.activity_new_buckle_warranty_money_sw_linear_why_name);
        mSwLinearWhyContent = findViewById(R.id.activity_new_buckle_warranty_money_sw_linear_why_content);
        mRecycler = findViewById(R.id.activity_new_buckle_warranty_money_sw_linear_recycler);
        // Vertical scrolling is turned off for the penalty list.
        mRecycler.setLayoutManager(new LinearLayoutManager(act){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // `CustomDividerItemDecoration` draws the separators between penalty rows.
        mRecycler.addItemDecoration(new CustomDividerItemDecoration(this));
        mAdapter = new TextFileAdapter(act);
        // The list starts with no rows until a reason is set.
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }
    /**
     * 拖拽组件
     */
    private void initDragGridView() {
        mDragGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mImage_Grid_Adapter = new Image_Grid_Adapter(act);
        // The adapter receives the same list objects, so in-place changes to `mFile_arr` appear
        // after `notifyDataSetChanged`.
        mImage_Grid_Adapter.upDataList(mFile_arr,mImagePaths);
        mDragGridView.setAdapter(mImage_Grid_Adapter);
        mDragGridView.setOnChangeListener(new DragGridView.OnChanageListener() {
            public void onChange(int from, int to) {
                // Moves involving the trailing add cell (index equal to size) are ignored.
                // Otherwise the item walks by adjacent swaps: moving 0 to 2 in [A,B,C] gives
                // [B,A,C] and then [B,C,A].
                if(to!=(mFile_arr.size())&&from!=(mFile_arr.size())){
                    file_bean item = mFile_arr.get(from);
                    if (from < to) {
                        for (int i = from; i < to; i++) {
                            Collections.swap(mFile_arr, i, i + 1);
                        }
                    } else if (from > to) {
                        for (int i = from; i > to; i--) {
                            Collections.swap(mFile_arr, i, i - 1);
                        }
                    }
                    // Writes the moved item at its target index, which the swaps have already
                    // placed there.
                    mFile_arr.set(to, item);
                    mImage_Grid_Adapter.notifyDataSetChanged();
                }
            }
        });
        mDragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //点击事件处理
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A tap on the add cell opens the attachment source menu.
                if (position == mFile_arr.size()) {
                    initPopupWindows();
                }else {
                    //判断是否是图片
                    if (Util.Image(mFile_arr.get(position).getUrl())){
                        //如果是图片 图片预览
                        int position_index = 0;
                        ArrayList<String> imageUrls = new ArrayList<>();
                        int s = 0;
                        for (; s < mFile_arr.size(); s++) {
                            if (Util.Image(mFile_arr.get(s).getUrl())){
                                if (mFile_arr.get(s).getUrl().equals(mFile_arr.get(position).getUrl())){
                                    position_index = imageUrls.size();
                                }
                                imageUrls.add(mFile_arr.get(s).getUrl());
                            }
                        }
                        imageBrower(position_index,imageUrls);
                    }else {
                        // Videos that `Util.MP4` recognizes play in `LocalVideoActivity` from
                        // their path.
                        if (Util.MP4(mFile_arr.get(position).getUrl())){
                            Intent intent=new Intent(act,LocalVideoActivity.class);
                            intent.putExtra("path",mFile_arr.get(position).getUrl());
                            startActivity(intent);
                        }else {
                            //查看文件，关于下载路径的判断
                            String substring = mFile_arr.get(position).getUrl().substring(0, 4);
                            if (substring.equals("http")){
                                PictureVideoFilesLoadingUtil.FileLoading(act,mFile_arr.get(position).getUrl(),mFile_arr.get(position).getName());
                            }else {
                                FileLoadingDialog.OpenFile(act,mFile_arr.get(position).getUrl());
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        // `project_id` scopes the contract list, the submit call and the project-file picker.
        project_id=getIntent().getStringExtra("project_id");
        activity_type=getIntent().getStringExtra("activity_type");
        // For a value other than the two known types, `contract_type` stays empty and both layout
        // sections keep their XML visibility.
        if (activity_type.equals("商务扣款")){
            contract_type="5";
            mTvContractorHead.setText("品牌方 ：");
            mEditText2Linear.setVisibility(View.VISIBLE);
            mSwLinear.setVisibility(View.GONE);
        }else if (activity_type.equals("分包扣款")){
            contract_type="6";
            mTvContractorHead.setText("承包方 ：");
            mEditText2Linear.setVisibility(View.GONE);
            mSwLinear.setVisibility(View.VISIBLE);
        }
        // A non-empty `id` means an existing record. The detail is loaded first and its success
        // path then requests the contract list, so `contractSingleChoiceId` is set before list
        // entries are matched against it.
        String id = getIntent().getStringExtra("id");
        if (id!=null&&!id.isEmpty()){
            postDetail(id);//点进详情来的
        }else {
            postGetContractList();//搜索框出来的数据
        }
        mTvTitle.setText(activity_type);
    }
    /**
     * 详情
     */
    private void postDetail(String id){
        Util.showdialog(act,"");
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_Finance_Detail("V3Tj.WarrantyDeposit.Detail",id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String code = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(code);
                // Dismissed before branching, so every server response closes the loading dialog.
                Util.dialog_dismiss();
                if (code_result.equals("200")){
                    JSONObject json_data = null;
                    JSONObject json_contract = null;
                    String flag = "";
                    try {
                        // If parsing fails partway, `flag` stays empty and filling continues with
                        // whatever objects were read.
                        json_data = new JSONObject(code).getJSONObject("data");
                        flag = Utils_Json.getStrVal(json_data,"flag");//1 代表合同已删除
                        json_contract = json_data.getJSONObject("contract");
                    } catch (JSONException ignored) {}
                    // A `flag` of "1" stops here, so no field is filled and the contract list is
                    // not requested.
                    if (flag.equals("1")){
                        ToastUtils.show("合同已删除");
                        return;
                    }
                    // Only the contract id is taken here; the contract name, company and total are
                    // filled later when `postGetContractList` finds the matching entry.
                    contractSingleChoiceId = Utils_Json.getStrVal(json_contract,"id");
                    String amount = Utils_Json.getStrVal(json_data,"amount");
                    mEditText1.setText(amount);
                    if (activity_type.equals("商务扣款")){
                        String content = Utils_Json.getStrVal(json_data,"content");
                        mEditText2.setText(content);
                    }else if (activity_type.equals("分包扣款")){
                        // Detail data names the reason `item_id` and `content`, which is why the
                        // "详情" shape is used.
                        setChooseWhyUI(json_data,"详情");
                    }
                    // `files` arrives as a JSON array string; "" and "null" mean no attachments.
                    // Each entry's `url` is prefixed with the file host and added to both lists,
                    // with `size` read leniently and `url`, `type` and `name` required.
                    String files = Utils_Json.getStrVal(json_data,"files");
                    if (!files.equals("")&&!files.equals("null")){
                        try {
                            JSONArray j_arr = new JSONArray(files);
                            for (int i = 0; i < j_arr.length(); i++) {
                                JSONObject j_obj = j_arr.getJSONObject(i);
                                String url = j_obj.getString("url");
                                String type = j_obj.getString("type");
                                String name = j_obj.getString("name");
                                mImagePaths.add("https://files.example/"+url);
                                String size = Utils_Json.getStrVal(j_obj, "size");
                                mFile_arr.add(new file_bean("https://files.example/"+url,name,type,size));
                            }
                        } catch (JSONException ignored) {}
                    }
                    // Refreshes the grid with the downloaded attachments before the contract list
                    // request starts.
                    mImage_Grid_Adapter.upDataList(mFile_arr,mImagePaths);
                    postGetContractList();
                }else if (code_result.equals("10101")){
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                }else {
                    // Any other code shows the server's message.
                    String code_msg = Utils_Json.getCode_msg(code);
                    ToastUtils.show(code_msg);
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only closes the loading dialog; the form stays empty.
                Util.dialog_dismiss();
            }
        });
    }
    /**
     * 合同列表
     */
    private void postGetContractList(){
        // Requests `V3Tj.WarrantyDeposit.GetContractList` for the project and contract type,
        // without a loading dialog.
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).
                postV3Tj_WarrantyDeposit_GetContractList("V3Tj.WarrantyDeposit.GetContractList",project_id,contract_type);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String code = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(code);
                if (code_result.equals("200")){
                    try {
                        JSONObject json=new JSONObject(code);
                        JSONArray j_list = Utils_Json.getJSONArrayVal(json,"data");
                        // Every contract becomes a `SingleChoiceBean` that keeps its raw JSON. The
                        // entry whose id equals `contractSingleChoiceId` also fills the name,
                        // company and total fields; after a detail load this is how the header
                        // gets its text.
                        for (int i = 0; i < j_list.length(); i++) {
                            JSONObject j_obj = j_list.getJSONObject(i);
                            String contract_name = Utils_Json.getStrVal(j_obj, "contract_name");
                            String id = Utils_Json.getStrVal(j_obj, "id");
                            String type_name = Utils_Json.getStrVal(j_obj, "type_name");
                            String contract_code = Utils_Json.getStrVal(j_obj, "contract_code");
                            if (contractSingleChoiceId.equals(id)){
                                String company_name = Utils_Json.getStrVal(j_obj,"company_name");
                                String total_amount = Utils_Json.getStrVal(j_obj,"total_amount");
                                mTvName.setText(contract_name);
                                mTvContractor.setText(company_name);
                                mTvMoney.setText(total_amount);
                            }
                            contractSingleChoice.add(new SingleChoiceDialog.SingleChoiceBean(contract_name,type_name,id,contract_code,j_obj));
                        }
                    }catch (JSONException ignored){}
                }else if (code_result.equals("10101")){
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                }else {
                    String code_msg = Utils_Json.getCode_msg(code);
                    ToastUtils.show(code_msg);
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {}
        });
    }

    @Override
    public void initViewOper() {
        // Opens the reason picker with the current reason id; its result comes back through
        // `registerResult`.
        mSwLinearWhy.setOnClickListener(v -> {
            Intent intent=new Intent(act,SelectBuckleReasonActivity.class);
            intent.putExtra("contractSingleChoiceWhyId",contractSingleChoiceWhyId);
            registerResult.launch(intent);
        });
        mButtonSubmit.setOnClickListener(v -> {
            StatisticsBase.insertData("提交");
            // Checks run in a fixed order and stop at the first failure: contract chosen, amount
            // entered, amount above 0, amount not above the contract total, reason present, at
            // least one attachment.
            if (mTvName.getText().toString().trim().isEmpty()){
                ToastUtils.show("请选择合同");
                return;
            }
            if (mEditText1.getText().toString().equals("")){
                ToastUtils.show("请输入扣款金额"); return;
            }
            // Unparsable text counts as 0. For example, an amount of "abc" fails the "greater than
            // 0" check, and an empty or non-numeric total makes every positive amount exceed it.
            double edit1Double = 0.0;
            double tvDouble = 0.0;
            try {
                edit1Double = Double.parseDouble(mEditText1.getText().toString());
            } catch (NumberFormatException ignored) {}
            try {
                tvDouble = Double.parseDouble(mTvMoney.getText().toString());
            } catch (NumberFormatException ignored) {}
            if (edit1Double <= 0){
                ToastUtils.show("请输入大于0元的金额");
                return;
            }
            // With a total of 1000 and an amount of 1200.5, the submit stops with the over-limit
            // message.
            if (edit1Double>tvDouble){
                ToastUtils.show("扣减金额已超出质保金金额，超出部分需联系供应商专员，在保证金扣除");
                return;
            }
            // The amount is rewritten through `Util.keepDecimal` before upload, so `postSetDeduct`
            // sends the formatted value; this `setText` also passes through the two-decimal
            // watcher.
            mEditText1.setText(Util.keepDecimal(mEditText1.getText().toString()));
            mEditText1.setSelection(mEditText1.getText().toString().length());//光标移到末尾
            if (activity_type.equals("商务扣款")){
                if (mEditText2.getText().toString().isEmpty()){
                    ToastUtils.show("请输入扣款原因");
                    return;
                }
            }else if (activity_type.equals("分包扣款")){
                if (contractSingleChoiceWhyId.isEmpty()){
                    ToastUtils.show("请选择扣款原因");
                    return;
                }
            }

            // At least one attachment is required, so `UploadFiles` always has files to upload.
            if (mFile_arr.isEmpty()) {
                ToastUtils.show("请选择附件");
                return;
            }
            UploadFiles();
        });
        //合同选择
        mTvNameLinear.setOnClickListener(view -> {
            Gson gson = new Gson();
            Intent intent=new Intent(act, ChangeContractActivity.class);
            intent.putExtra("contractSingleChoiceId",contractSingleChoiceId);
            intent.putExtra("contractSingleChoice",gson.toJson(contractSingleChoice));
            registerSearchResult.launch(intent);
        });
        //返回
        mFinish.setOnClickListener(view -> {
            // Asks for confirmation; only the "确定" button closes the screen and discards the
            // input.
            Util.show_button_Dialog(act,"返回后将不会保存当前操作，是否继续？","确定","取消","");
            Util.setOnButtonClickListener(type -> {
                if (type.equals("确定")){
                    finish();
                }
            });
        });
        //金额限制，只能两位小数
        mEditText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts the input to two decimals. For "12.345", the dot is at index 2 and 6 - 1 -
                // 2 = 3 > 2, so the text becomes "12.34". The `setText` call fires the watcher
                // again, but the new text passes the check, so the loop ends.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        CharSequence charSequence = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        ToastUtils.show("输入请控制小数点后2位");
                        mEditText1.setText(charSequence);
                        mEditText1.setSelection(charSequence.length());//光标移到末尾
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * 文件上传
     */
    private void UploadFiles(){
        // Resets the progress counter and opens the non-cancelable progress dialog at "0/n". It
        // then converts each attachment to a `task_item.FileBean` and hands the list to
        // `Upload_file_Management`. Code 200 passes the uploaded file list as JSON to
        // `postSetDeduct`; any other code closes the dialog with an upload-failure toast.
        UploadFilesNumber = 0;
        showUploadDialog();
        mUploadDialog.setContent("附件上传中...","（"+UploadFilesNumber+"/"+mFile_arr.size()+"）");
        List<task_item.FileBean> url = new ArrayList<>();
        for (int i = 0; i < mFile_arr.size(); i++) {
            url.add(new task_item.FileBean(mFile_arr.get(i).getUrl(),mFile_arr.get(i).getType(),mFile_arr.get(i).getName(),mFile_arr.get(i).getSize()));
        }
        Upload_file_Management upload_file_management = new Upload_file_Management(act,1);
        upload_file_management.GetSignature(url);//总的上传文件请求
        //上传
        upload_file_management.setOnUploadClickListener((code, file_beans) -> {
            if (code==200){
                Gson gson = new Gson();
                String url_String = gson.toJson(file_beans);
                postSetDeduct(url_String);
            }else {
                dismissUploadDialog();
                ToastUtils.show("附件上传失败");
            }
        });
        //上传进度
        upload_file_management.setOnUploadNumberClickListener(() -> {
            // One increment per progress callback; with three attachments, two callbacks show
            // "（2/3）".
            UploadFilesNumber=UploadFilesNumber+1;
            mUploadDialog.setContent("附件上传中...","（"+UploadFilesNumber+"/"+mFile_arr.size()+"）");
        });
    }

    /**
     * 提交，新建扣款
     */
    private void postSetDeduct(String file_string){
        // The same progress dialog stays open and switches its text to the deduction step, so it
        // is closed only in the submit callbacks.
        mUploadDialog.setContent("扣款上传中...","");
        Map<String, String> sub_m = new HashMap<>();
        String amount = mEditText1.getText().toString().trim();
        // Optional fields are left out of the map when empty. In 分包扣款 mode, `item_id` and
        // `description` are always sent, the description coming from the reason text field.
        if (!amount.isEmpty()){
            sub_m.put("amount", amount);
        }
        if (activity_type.equals("商务扣款")){
            String content = mEditText2.getText().toString().trim();
            if (!content.isEmpty()){
                sub_m.put("content", content);//扣款原因
            }
        }else if (activity_type.equals("分包扣款")){
            sub_m.put("item_id", contractSingleChoiceWhyId);//扣减ID
            sub_m.put("description", getTvText(mSwLinearWhyContent));//原因
        }
        if (!file_string.isEmpty()){
            sub_m.put("files", file_string);//图片集
        }
        // Posts `V3Tj.WarrantyDeposit.SetDeduct` with the project id, the contract id and the
        // field map.
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).postV3Tj_WarrantyDeposit_SetDeduct("V3Tj.WarrantyDeposit.SetDeduct",project_id,contractSingleChoiceId,sub_m);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String code = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(code);
                // Closed before branching, so any response ends the progress display.
                dismissUploadDialog();
                if (code_result.equals("200")) {
                    ToastUtils.show("操作成功");
                    // `data` holds the new record id; a parse failure leaves it empty and the
                    // detail screen is still opened with it.
                    String id=""; try {id=new JSONObject(code).getString("data");} catch (JSONException ignored) {}
                    Intent intent=new Intent(act, CollectMoneyDetailsActivity.class);
                    intent.putExtra("type","扣款");
                    intent.putExtra("id",id);
                    startActivity(intent);
                    // `RESULT_OK` tells the calling screen a deduction was created before this
                    // screen closes.
                    setResult(RESULT_OK);
                    finish();
                }else if (code_result.equals("10101")){
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                }else {
                    String code_msg = Utils_Json.getCode_msg(code);
                    ToastUtils.show(code_msg);
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only closes the dialog, leaving the form intact for another
                // submit.
                dismissUploadDialog();
            }
        });
    }
    /**
     * 上传进度显示
     */
    private void showUploadDialog() {
        // Creates a new dialog on each upload; cancel and outside-touch are disabled so the user
        // cannot close it while files and the deduction are being sent.
        mUploadDialog = new progress_upload_dialog(act);
        mUploadDialog.setCancelable(false);
        mUploadDialog.setCanceledOnTouchOutside(false);
        mUploadDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mUploadDialog.show();
        Util.setDialogWindow(act,mUploadDialog,0.7);
    }
    /**
     * 关闭上传进度显示
     */
    private void dismissUploadDialog() {
        // The null and showing checks let every callback path call this, even when no dialog was
        // ever created.
        if (mUploadDialog != null && mUploadDialog.isShowing()) {
            mUploadDialog.dismiss();
        }
    }
    /**
     * 初始化底部菜单
     */
    private void initPopupWindows() {
        // Builds the attachment source menu: camera (request 1111), video recording (100), gallery
        // picker (`REQUEST_SELECT_IMAGES_CODE`), and project files (188) only when
        // `DataManagementAuth` is "R" or "RW".
        BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
        List<MenuItem> menuItems = new ArrayList<>();
        MenuItem menuItem1 = new MenuItem();
        menuItem1.setText("拍照");
        menuItem1.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem1) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                watermark_data.startCameraActivity(act,1111);
            }
        });
        MenuItem menuItem2 = new MenuItem();
        menuItem2.setText("拍视频");
        menuItem2.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem2) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                // When `checkSelfPermissionVideo` returns true, nothing is launched.
                if (checkPermissionUtil.checkSelfPermissionVideo(act)) return;
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // The size limit is 100 × 1024 × 1024 = 104,857,600 bytes, matching the 100M check
                // applied to picked files.
                intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 100L * 1024 * 1024); //指定视频最大允许的尺寸
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);          //设置视频录制的质量 0低质量 1高质量
                startActivityForResult(intent, 100);
            }
        });
        MenuItem menuItem3 = new MenuItem();
        menuItem3.setText("选择图频");
        menuItem3.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem3) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                // The picker receives `mImagePaths` as its existing selection and returns the full
                // new selection, which `onActivityResult` reconciles against `mFile_arr`.
                if (checkPermissionUtil.checkSelfPermissionImagePicker(act)) return;
                ImagePicker.getInstance().setTitle("唐吉诃德")
                        .showCamera(false)//不显示拍照按钮
                        .showImage(true)//显示图片
                        .showVideo(true)//显示视频
                        .setMaxCount(1000)//最大选择数量
                        .setImageLoader(new GlideLoader())//图片加载方式
                        .setImagePaths(mImagePaths)//已选中的文件路径 ArrayList<String>
                        .start(act, REQUEST_SELECT_IMAGES_CODE);//REQUEST_SELECT_IMAGES_CODE 选择图片的请求码
            }
        });
        menuItems.add(menuItem1);
        menuItems.add(menuItem2);
        menuItems.add(menuItem3);
        //选择项目文件
        if (MyApplication.DataManagementAuth.equals("R") || MyApplication.DataManagementAuth.equals("RW")) {
            MenuItem menuItem4 = new MenuItem();
            menuItem4.setText("选择项目文件");
            menuItem4.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem4) {
                @Override
                public void onClickMenuItem(View v, MenuItem menuItem) {
                    Intent intent = new Intent(act, project_file_Activity.class);
                    intent.putExtra("project_id", project_id);
                    startActivityForResult(intent, 188);
                }
            });
            menuItems.add(menuItem4);
        }
        bottomMenuFragment.setMenuItems(menuItems);
        bottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");
    }
    /**
     * Opens the pager viewer on `urls2`, starting at `position`.
     */
    protected void imageBrower(int position,ArrayList<String> urls2) {
        Intent intent = new Intent(act, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        act.startActivity(intent);
    }
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int k;
        switch (requestCode) {
            case REQUEST_SELECT_IMAGES_CODE:
                if (resultCode==RESULT_OK){
                    //相册多选
                    ArrayList<String> selectItems = data.getStringArrayListExtra("selectItems");
                    for (int i=0;i<mImagePaths.size();i++){
                        boolean b=true;
                        for (int j=0;j<selectItems.size();j++) if (mImagePaths.get(i).equals(selectItems.get(j))) b=false;
                        if (b) for (k=0;k<mFile_arr.size();k++) if (mImagePaths.get(i).equals(mFile_arr.get(k).getUrl())) {mFile_arr.remove(k);break;}
                    }
                    for (int i=0;i<selectItems.size();i++){
                        boolean b=true;
                        for (k=0;k<mFile_arr.size();k++) {if (selectItems.get(i).equals(mFile_arr.get(k).getUrl())){b=false;}}
                        // Files over 104,857,600 bytes get a toast and are not added to
                        // `mFile_arr`.
                        if (new File(selectItems.get(i)).length()>100*1024*1024) {Util.showToast(act,"文件大于100M");b=false;}
                        if (b){
                            String type="";
                            String name="";
                            try {
                                // The type is the text after the last dot and the name the text
                                // after the last slash; if either extraction throws, both stay as
                                // empty strings.
                                type=selectItems.get(i).substring(selectItems.get(i).lastIndexOf(".")+1);
                                name =selectItems.get(i).substring(selectItems.get(i).lastIndexOf("/")+1,selectItems.get(i).length());
                            } catch (Exception e) {}
                            String size = Util.getFileLength(selectItems.get(i));
                            mFile_arr.add(new file_bean(selectItems.get(i),name,type,size));
                        }
                    }
                    // The selection list replaces `mImagePaths`, so the next picker launch starts
                    // from it.
                    mImagePaths=selectItems;
                    mImage_Grid_Adapter.upDataList(mFile_arr,selectItems);
                }
                break;
            case 100://RequestCode为100，从视频录制中返回
                // A recorded video is used only when a content Uri came back; `UtilsFile.getPath`
                // turns it into a file path that is added to both lists.
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    String path = UtilsFile.getPath(act, uri);
                    String type="";
                    String name="";
                    try {
                        type=path.substring(path.lastIndexOf(".")+1);
                        name=path.substring(path.lastIndexOf("/")+1, path.length());
                    } catch (Exception e) {}
                    String size = Util.getFileLength(path);
                    mFile_arr.add(new file_bean(path,name,type,size));
                    mImagePaths.add(path);
                    mImage_Grid_Adapter.upDataList(mFile_arr,mImagePaths);
                }
                break;
            case 1111://如使用的RequestCode为1111，则为从拍照中返回的
                // Camera results are taken only while fewer than 1000 attachments exist, the same
                // cap the picker uses. The path, type and name come from the `fileOutPath`,
                // `fileOutType` and `fileOutName` extras.
                if(mFile_arr.size()<1000){
                    if (resultCode==RESULT_OK){
                        String path = data.getStringExtra("fileOutPath");
                        String type = data.getStringExtra("fileOutType");
                        String name = data.getStringExtra("fileOutName");
                        String size = Util.getFileLength(path);
                        mFile_arr.add(new file_bean(path,name, type,size));
                        mImagePaths.add(path);
                        mImage_Grid_Adapter.upDataList(mFile_arr,mImagePaths);
                    }
                }
                break;
            case 188://如使用的RequestCode为188，则为从项目文件中返回的
                // The project file screen signals success with result code 188 and returns its
                // choice through three static lists in `project_file_fragment_one`. Entries match
                // by index: path, name, size.
                if (resultCode==188){
                    ArrayList<String> path = project_file_fragment_one.mjson_arr;
                    ArrayList<String> fileName = project_file_fragment_one.mjson_name;
                    ArrayList<String> fileSize = project_file_fragment_one.file_size;
                    for (int j=0;j<path.size();j++){
                        String type=path.get(j).substring(path.get(j).lastIndexOf(".")+1);
                        // Project files are added to `mFile_arr` only, with the type taken from
                        // the path's extension.
                        mFile_arr.add(new file_bean(path.get(j),fileName.get(j),type,fileSize.get(j)));
                    }
                    mImage_Grid_Adapter.upDataList(mFile_arr,mImagePaths);
                    // The static lists are cleared after copying so the next project-file pick
                    // starts empty.
                    project_file_fragment_one.mjson_arr.clear();
                    project_file_fragment_one.mjson_name.clear();
                    project_file_fragment_one.file_size.clear();
                }
                break;
        }
    }

}
