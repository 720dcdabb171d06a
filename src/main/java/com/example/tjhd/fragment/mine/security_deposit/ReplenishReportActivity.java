/*
 * Records a supplementary payment of an enterprise's security deposit: it shows the deposit
 * summary and the receiving bank account, collects the amount, date, remark and voucher files,
 * uploads the files and then posts the record. The intent supplies construction_eid and, when an
 * existing record is being edited, jsonObjectStr, whose values prefill the form before
 * postGetReplenishReportInfo fills the read-only list and the two detail lists shown by
 * MoneyDetailsDialog. Submitting runs validation, then UploadFiles, whose upload callback calls
 * postSetDeposit with the uploaded files as JSON. mFile_arr and mImagePaths are shared by the grid
 * adapter, the picker and camera results, and the upload. A 10101 code from either request clears
 * stored preferences and sends the user back to login.
 */
package com.example.tjhd.fragment.mine.security_deposit;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.example.tjhd.project_details.adapter.TextFileData;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.tjhd.project_details.construction_process.progress.constructor.task_item;
import com.example.tjhd.project_details.construction_process.progress.date_dialog.progress_upload_dialog;
import com.example.tjhd.project_details.project_fund_management.CollectMoneyDetailsActivity;
import com.example.tjhd.project_details.project_fund_management.request_payout.dialog.MoneyDetailsDialog;
import com.example.tjhd.project_details.project_fund_management.security_deposit.adapter.NewSecurityDepositAdapter;
import com.example.tjhd.project_details.upload_file.Upload_file_Management;
import com.example.tjhd.questions_submitted.adapter.Image_Grid_Adapter;
import com.example.tjhd.questions_submitted.constructor.file_bean;
import com.example.tjhd.watermark_camera.watermark_data;
import com.example.tjhd_hy.project.utils.DragGridView;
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

/**
 * 我的-安全生产保证金-补缴登记页面
 */
public class ReplenishReportActivity extends BaseActivity implements BaseInterface {
    private ImageView mFinish;
    private RecyclerView mRecycler;
    private EditText mEditAmount;
    private LinearLayout mTvTimeLinear;
    private TextView mTvTime;
    private DragGridView mDragGridView;
    private EditText mEditContent;
    private Button mButtonSubmit;
    private NewSecurityDepositAdapter mAdapter;//补缴帮助列表适配器

    private ArrayList<NewSecurityDepositAdapter.ItemData> mItems = new ArrayList<>();//补缴帮助列表集合

    /**
     * Order here is the grid order and the upload order; the grid shows one extra trailing cell at
     * position mFile_arr.size(), which acts as the add button.
     */
    private ArrayList<file_bean> mFile_arr = new ArrayList<file_bean>();//九宫格文件集合
    /**
     * Paths handed to the image picker as its current selection; the picker result replaces this
     * list wholesale, and edit mode and the camera append to it.
     */
    private ArrayList<String> mImagePaths = new ArrayList<>();//图片路径集合
    private Image_Grid_Adapter mImage_Grid_Adapter;//九宫格文件适配器

    /**
     * Empty means no date has been chosen, which the submit check relies on; the value is also
     * passed to the date picker as its starting value, while the request sends mTvTime's formatted
     * text instead.
     */
    private String mChoiceTime = "";//用户选择的缴纳时间
    private String project_id;
    private String contract_id;
    private String construction_eid;//施工单位企业编号
    /**
     * Both detail lists are filled once by postGetReplenishReportInfo and chosen between in the
     * list click listener.
     */
    private ArrayList<TextFileData> depositDetails = new ArrayList<>();//保证金详情集合
    private ArrayList<TextFileData> replenishDetails = new ArrayList<>();//补缴详情集合
    /**
     * Counts upload progress callbacks so the progress dialog can show "(uploaded/total)".
     */
    private int UploadFilesNumber = 0;//记录上传文件的个数
    /**
     * Stays null until the first submit creates it in showUploadDialog, so dismissUploadDialog
     * checks for null.
     */
    private progress_upload_dialog mUploadDialog = null;//上传进度条弹框

    /**
     * The call order matters: initView creates mAdapter, which initViewOper attaches listeners to,
     * and initDragGridView creates mImage_Grid_Adapter before initData may refresh it with
     * prefilled attachments.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replenish_report);
        initView();
        initDragGridView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_replenish_report_finish);
        mRecycler=findViewById(R.id.activity_replenish_report_recycler);
        mEditAmount = findViewById(R.id.activity_replenish_report_amount);
        mTvTimeLinear = findViewById(R.id.activity_replenish_report_time_linear);
        mTvTime = findViewById(R.id.activity_replenish_report_time);
        mDragGridView = findViewById(R.id.activity_replenish_report_gridview);
        mEditContent = findViewById(R.id.activity_replenish_report_content);
        mButtonSubmit = findViewById(R.id.activity_replenish_report_submit);
        // The layout manager refuses vertical scrolling, so the list never scrolls by itself.
        mRecycler.setLayoutManager(new LinearLayoutManager(act){
            @Override
            public boolean canScrollVertically(){
                //禁止RecyclerView滚动
                return false;
            }
        });
        //初始化补缴帮助列表适配器
        mAdapter=new NewSecurityDepositAdapter();
        // The adapter starts without rows; postGetReplenishReportInfo supplies them once the
        // request returns.
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    /*初始化九宫格文件加载控件*/
    private void initDragGridView(){
        // ColorDrawable(0) is fully transparent, so pressed or selected cells get no highlight.
        mDragGridView.setSelector(new ColorDrawable(0));
        mImage_Grid_Adapter = new Image_Grid_Adapter(act);
        mImage_Grid_Adapter.upDataList(mFile_arr,mImagePaths);
        mDragGridView.setAdapter(mImage_Grid_Adapter);
        mDragGridView.setOnChangeListener(new DragGridView.OnChanageListener() {

            @Override
            public void onChange(int from, int to) {
                // Drags that start or end on the trailing add cell are ignored, leaving the list
                // unchanged.
                if (to!=mFile_arr.size()&&from!=mFile_arr.size()){
                    file_bean moveStr = mFile_arr.get(from);
                    //对集合进行移除和插入操作
                    if (from<to){
                        for (int i = from;i<to;i++){
                            Collections.swap(mFile_arr,i,i+1);
                        }
                    }else if (from>to){
                        for (int i = from;i>to;i--){
                            Collections.swap(mFile_arr,i,i-1);
                        }
                    }
                    // After the swaps the dragged item is already at the target, so this set keeps
                    // it there.
                    mFile_arr.set(to,moveStr);
                    mImage_Grid_Adapter.notifyDataSetChanged();
                }
            }
        });
        mDragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                // The position just past the last file is the add cell, which opens the
                // camera/album menu.
                if (arg2==mFile_arr.size()){
                    initPopupWindows();
                }else if (Util.Image(mFile_arr.get(arg2).getUrl())){//打开查看大图
                    int num=0;
                    ArrayList<String> images=new ArrayList<>();
                    for (int i=0;i<mFile_arr.size();i++){
                        if (Util.Image(mFile_arr.get(i).getUrl())){//查看文件是否为图片格式---》图片格式的返回ture，其他返回false
                            // Example: with files [pdf, img1, img2] and a tap on position 2,
                            // images becomes [img1, img2] and num is 1; if several files share a
                            // URL, num ends at the last match.
                            if (mFile_arr.get(i).getUrl().equals(mFile_arr.get(arg2).getUrl())){
                                num=images.size();
                            }
                            images.add(mFile_arr.get(i).getUrl());
                        }
                    }
                    Util.imageBrower(num,images,act);
                }
            }});
    }

    @Override
    public void initData() {
        construction_eid = getIntent().getStringExtra("construction_eid");
        String jsonObjectStr = getIntent().getStringExtra("jsonObjectStr");
        // A jsonObjectStr extra means an existing record is being edited, so its amount, date,
        // remark and attachments are shown before the summary loads.
        if (jsonObjectStr!=null){//若页面为补缴登记编辑页面，对详情内容赋值

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonObjectStr);
            } catch (JSONException e){}
            //补缴金额
            String amount = Utils_Json.getStrVal(jsonObject,"amount");
            //缴纳时间
            String date = Utils_Json.getStrVal(jsonObject,"date");
            //凭证附件
            String attachment = Utils_Json.getStrVal(jsonObject,"attachment");
            //备注
            String remark = Utils_Json.getStrVal(jsonObject,"remark");
            // The stored amount goes through Util.keepDecimal, the same formatting used when the
            // amount field loses focus.
            mEditAmount.setText(Util.keepDecimal(amount));
            // The raw date is kept for the picker and the empty check, and only the converted form
            // is displayed.
            mChoiceTime = date;
            mTvTime.setText(DateUtils.changeYearsMoonDayT(date));
            // A literal "null" string from the JSON helper is treated as having no remark.
            if (!remark.equals("null")){
                mEditContent.setText(remark);
            }
            //回显补缴凭证附件九宫格
            try {
                // attachment is a JSON array string of objects with url, name, type and size; an
                // empty value or the text "null" skips it.
                if (!attachment.isEmpty()&&!attachment.equals("null")){
                    JSONArray jsonArray = new JSONArray(attachment);
                    for (int i =0;i<jsonArray.length();i++){
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        String url = Utils_Json.getStrVal(jsonObject1,"url");
                        String name = Utils_Json.getStrVal(jsonObject1,"name");
                        String type = Utils_Json.getStrVal(jsonObject1,"type");
                        String size = Utils_Json.getStrVal(jsonObject1,"size");
                        // The stored url is relative, so the same fixed base address is prepended
                        // in both lists, keeping the grid entries and the picker paths equal for
                        // later comparisons.
                        mFile_arr.add(new file_bean("https://files.example/"+url,name,type,size));
                        mImagePaths.add("https://files.example/"+url);
                    }
                }
            } catch (JSONException e){}
            // Refreshes the grid once, after all prefilled attachments have been added.
            mImage_Grid_Adapter.upDataList(mFile_arr,mImagePaths);
        }
        // The summary is requested in both new and edit mode.
        postGetReplenishReportInfo();//接口-我的-安全生产保证金补缴登记页面详情
    }

    /**
     * 接口-我的-安全生产保证金补缴登记页面详情
     */
    private void postGetReplenishReportInfo() {
        // The loading dialog is dismissed at the end of onResponse whatever the code, and in
        // onFailure.
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_Deposit_GetReplenishReportInfo("V3Tj.Deposit.GetReplenishReportInfo",construction_eid)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String body_str = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(body_str);
                        if (code.equals("200")) {
                            JSONObject jsonObject = null;
                            JSONObject accountInfoObject = null;
                            try {
                                // The summary fields come from "data", and the account name, bank
                                // and card number come from its nested "account_info".
                                jsonObject = new JSONObject(body_str).getJSONObject("data");
                                accountInfoObject = jsonObject.getJSONObject("account_info");
                            } catch (JSONException e){}
                            //保证金详情
                            //承包方企业名称
                            String enterpriseName = Utils_Json.getStrVal(jsonObject,"enterprise_name");
                            //工队承接体量等级
                            String entlevel = Utils_Json.getStrVal(jsonObject,"ent_level");
                            //保证金标准
                            String maxDeposit = Utils_Json.getStrVal(jsonObject,"max_deposit");
                            //累计已缴纳
                            String totalDeposit = Utils_Json.getStrVal(jsonObject,"accumulated_deposited_amount");
                            //当前应交保证金
                            String shouldDeposit = Utils_Json.getStrVal(jsonObject,"should_deposit_amount");
                            //当前保证金
                            String total = Utils_Json.getStrVal(jsonObject,"total");
                            //累计已扣减
                            String allDeduct = Utils_Json.getStrVal(jsonObject,"accumulated_deduct_amount");
                            //累计已退还
                            String allRefund = Utils_Json.getStrVal(jsonObject,"accumulated_refund_amount");
                            //累计已补缴
                            String allReplenish = Utils_Json.getStrVal(jsonObject,"accumulated_replenish_amount");
                            //账户
                            String name = Utils_Json.getStrVal(accountInfoObject,"name");
                            //开户银行
                            String bank = Utils_Json.getStrVal(accountInfoObject,"bank");
                            //账号
                            String cardNum = Utils_Json.getStrVal(accountInfoObject,"card_num");

                            // Rows of type 0 carry a section title, and rows of type 2 carry a
                            // label and a value; the fourth argument matches the text the click
                            // listener in initViewOper compares to choose depositDetails, with
                            // replenishDetails used for any other value.
                            mItems.add(new NewSecurityDepositAdapter.ItemData(0, "基本信息", ""));
                            mItems.add(new NewSecurityDepositAdapter.ItemData(2, "承包方 ：",enterpriseName,"保证金详情"));
                            depositDetails.add(new TextFileData(1,"工队承接体量：",entlevel));
                            depositDetails.add(new TextFileData(1,"保证金标准：",maxDeposit));
                            depositDetails.add(new TextFileData(1,"当前保证金：",total+"元"));
                            depositDetails.add(new TextFileData(1,"累计已缴纳：",totalDeposit+"元"));
                            // Deducted and refunded totals go through Util.setHeadMoney with a "-"
                            // marker and the replenished total with "+", and each gets the yuan
                            // suffix.
                            depositDetails.add(new TextFileData(1,"累计已扣减：",Util.setHeadMoney(allDeduct,"-")+"元"));
                            depositDetails.add(new TextFileData(1,"累计已退还：",Util.setHeadMoney(allRefund,"-")+"元"));

                            mItems.add(new NewSecurityDepositAdapter.ItemData(0, "补缴信息", ""));
                            mItems.add(new NewSecurityDepositAdapter.ItemData(2, "账户 ：",name));
                            mItems.add(new NewSecurityDepositAdapter.ItemData(2, "开户银行 ：",bank));
                            mItems.add(new NewSecurityDepositAdapter.ItemData(2, "银行账号 ：",cardNum));
                            mItems.add(new NewSecurityDepositAdapter.ItemData(2, "应补缴保证金：",shouldDeposit+"元","补缴详情"));
                            replenishDetails.add(new TextFileData(1,"累计已扣减：",Util.setHeadMoney(allDeduct,"-")+"元"));
                            replenishDetails.add(new TextFileData(1,"累计已退还：",Util.setHeadMoney(allRefund,"-")+"元"));
                            replenishDetails.add(new TextFileData(1,"累计已补缴：",Util.setHeadMoney(allReplenish,"+")+"元"));
                            // Hands the complete row list to the adapter in a single update, after
                            // both sections are built.
                            mAdapter.upDataList(mItems);
                        }else if (code.equals("10101")) {
                            // Code 10101 clears stored preferences, finishes every tracked
                            // activity and opens the login screen.
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        }else {
                            // Any other code shows the server's message as a toast, and no rows
                            // are added.
                            ToastUtils.show(Utils_Json.getCode_msg(body_str));
                        }
                        Util.dialog_dismiss();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Util.dialog_dismiss();
                    }
                });
    }

    @Override
    public void initViewOper() {

        /*补缴帮助列表点击事件*/
        mAdapter.setOnItemClickListener(type -> {
            // The tapped row's label picks which detail list the dialog shows, and the dialog can
            // only be closed from inside.
            MoneyDetailsDialog mDetailsDialog = new MoneyDetailsDialog(act,type.equals("保证金详情")?depositDetails:replenishDetails,type,"");
            mDetailsDialog.setCancelable(false);                    //不可取消
            mDetailsDialog.setCanceledOnTouchOutside(false);        //点击外部不可取消
            mDetailsDialog.show();                                  //显示
            Util.setDialogWindow(act,mDetailsDialog,0.85);
        });

        /*补缴登记提交*/
        mButtonSubmit.setOnClickListener(v -> {
            // Logs a statistics event for every tap, before validation runs.
            StatisticsBase.insertData("提交");
            //判断用户是否输入缴纳保证金金额
            if (mEditAmount.getText().toString().trim().isEmpty()){
                ToastUtils.show("请输入本次补缴保证金金额");
                return;
            }
            //判断用户是否选择缴纳时间
            if (mChoiceTime.isEmpty()){
                ToastUtils.show("请选择缴纳日期");
                return;
            }
            //判断用户是否选择凭证文件
            if (mFile_arr.isEmpty()){
                ToastUtils.show("请选择凭证图片");
                return;
            }
            //上传凭证图片
            UploadFiles();
        });

        /*时间选择*/
        mTvTimeLinear.setOnClickListener(v -> {
            Util.hideSoftInput(mTvTimeLinear,act);
            selectTimeUtil mSelectTimeUtil = new selectTimeUtil(act);
            // The current mChoiceTime is passed in, so the picker reopens on the previous choice.
            mSelectTimeUtil.showDateDialog("选择时间",new boolean[]{true,true,true,false,false,false},
                    "yyyy-MM-dd HH:mm",mChoiceTime,false);
            mSelectTimeUtil.setOnTimeCallback(new selectTimeUtil.onTimeCallback() {
                @Override
                public void onTimeSelect(String type) {//用户选择的日期
                    // Keeps the raw selected value for later checks and shows the converted form.
                    mChoiceTime = type;
                    mTvTime.setText(DateUtils.changeYearsMoonDayT(type));
                }
            });
        });

        /*返回*/
        mFinish.setOnClickListener(v -> {
            // Leaving discards the form, so only the "确定" button finishes the activity.
            Util.show_button_Dialog(act, "返回后将不会保存当前操作，是否继续？", "确定", "取消", "");
            Util.setOnButtonClickListener(new Util.OnButtonClickListener() {
                @Override
                public void onButtonClick(String type) {
                    if (type.equals("确定")) {
                        finish();
                    }
                }
            });
        });

        /*输入金额规范处理*/
        mEditAmount.setOnFocusChangeListener((v, hasFocus) -> {
            // When the field loses focus, its trimmed text is reformatted with Util.keepDecimal.
            if (!hasFocus){
                String trim = mEditAmount.getText().toString().trim();
                mEditAmount.setText(Util.keepDecimal(trim));
            }
        });

        /*对输入金额做限制*/
        mEditAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts input to two decimals; for example, "12.345" has its dot at index 2, and
                // 6-1-2=3 exceeds 2, so it becomes "12.34". The setText call fires this watcher
                // again, and that pass leaves the text alone.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        ToastUtils.show("输入请控制小数点后2位");
                        mEditAmount.setText(s);
                        // Keeps the cursor at the end after the text has been replaced.
                        mEditAmount.setSelection(s.length());
                    }
                }
                // Non-empty text that fails to parse stays at 0, so it is cleared along with any
                // value of zero or less; for example, "0" is cleared and shows a toast.
                if (!s.toString().equals("")){
                    double anInt = 0;
                    try {
                        anInt = Double.parseDouble(s.toString());
                    } catch (NumberFormatException e) {
                    }
                    if (!(anInt > 0)) {
                        ToastUtils.show("请输入大于0元的金额");
                        mEditAmount.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * 上传补缴保证金凭证图片
     */
    private void UploadFiles() {
        //①打开进度条
        showUploadDialog();
        //设置上传凭证图片 进度条
        mUploadDialog.setContent("凭证图片上传中...", "（" + UploadFilesNumber + "/" + mFile_arr.size() + "）");

        //将选择的九宫格图片转换成符合标准格式的数据集合
        List<task_item.FileBean> mFileBeans = new ArrayList<>();
        // Converts each grid entry to the upload bean in grid order, carrying url, type, name and
        // size.
        for (int i = 0; i < mFile_arr.size(); i++) {
            mFileBeans.add(new task_item.FileBean(mFile_arr.get(i).getUrl(),
                    mFile_arr.get(i).getType(),
                    mFile_arr.get(i).getName(),
                    mFile_arr.get(i).getSize()));
        }
        //②开始上传凭证图片
        Upload_file_Management mManagement = new Upload_file_Management(act, 1);
        // Starts the upload by requesting a signature for the whole list; the listeners below
        // report progress and the final result.
        mManagement.GetSignature(mFileBeans);//签名

        //③设置上传完成的回调方法
        mManagement.setOnUploadClickListener((code, fileBean) -> {
            // On code 200 the returned file data is serialized with Gson and posted as the
            // attachment.
            if (code == 200) {//若上传成功
                Gson gson = new Gson();
                postSetDeposit(gson.toJson(fileBean));//接口-专业分包_安全生产保证金补缴登记
            } else {//上传失败
                // On any other code the record is still posted, without an attachment, and a
                // failure toast is shown.
                postSetDeposit("");
                ToastUtils.show("凭证图片上传失败");
            }
        });

        //④设置上传进度
        mManagement.setOnUploadNumberClickListener(() -> {
            // Each progress callback advances the counter and refreshes the dialog's "(n/total)"
            // text.
            UploadFilesNumber++;//记录已上传图片个数
            mUploadDialog.setContent("凭证图片上传中...", "（" + UploadFilesNumber + "/" + mFile_arr.size() + "）");
        });
    }


    /**
     * 接口-专业分包_安全生产保证金补缴登记
     * @param json 凭证图片集合
     */
    private void postSetDeposit(String json) {
        // Reuses the progress dialog opened by UploadFiles, so it must run after showUploadDialog.
        // It sends type "4" and the displayed date text, and adds remark and attachment only when
        // they are non-empty.
        mUploadDialog.setContent("保证金上传中...", "");

        //准备参数
        Map<String,String> param = new HashMap<>();
        //普通施工单位企业编号
        param.put("enterprise_eid",construction_eid);
        //缴款类型 此页面传4
        //1代表缴纳-期初保证金
        //2代表缴纳-保证金
        //3代表退还保证金
        //4代表补缴保证金
        param.put("type","4");
        //金额
        param.put("amount",mEditAmount.getText().toString().trim());
        //缴款时间
        param.put("date",mTvTime.getText().toString().trim());
        //备注
        String content = mEditContent.getText().toString().trim();
        if (!content.isEmpty())
        param.put("remark",content);
        //凭证附件
        if (!json.isEmpty())
        param.put("attachment",json);

        ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_Deposit_SetDeposit("V3Tj.Deposit.SetDeposit",param)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The progress dialog is dismissed before the code is checked, so it
                        // closes whatever the result.
                        String body_str = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(body_str);
                        //添加完成 关闭进度条
                        dismissUploadDialog();
                        // On success the "data" value is used as the new record id for
                        // CollectMoneyDetailsActivity; if it can't be read, an empty id is passed.
                        // RESULT_OK is set before finishing.
                        if (code.equals("200")){
                            ToastUtils.show("操作成功");

                            String data = "";
                            try {
                                 data = new JSONObject(body_str).getString("data");
                            }catch (JSONException e){}
                            Intent intent=new Intent(act, CollectMoneyDetailsActivity.class);
                            intent.putExtra("id",data);
                            intent.putExtra("type","保证金");
                            startActivity(intent);
                            setResult(RESULT_OK);
                            finish();
                        }else if (code.equals("10101")) {
                            // Same session-expired handling as the summary request.
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        }else {
                            ToastUtils.show(Utils_Json.getCode_msg(body_str));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // On network failure only the dialog closes; the form is kept, so the user
                        // can submit again.
                        dismissUploadDialog();
                    }
                });
    }

    /**
     * 初始化选择图片弹窗
     */
    private void initPopupWindows() {
        //1.创建新的底部列表弹窗对象
        BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
        //2.准备选择文件的 二级标题
        List<MenuItem> menuItems = new ArrayList<>();
        //拍照
        MenuItem menuItem = new MenuItem();
        // The camera is started with request code 1111, and its result is added in
        // onActivityResult.
        menuItem.setText("拍照");
        menuItem.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                watermark_data.startCameraActivity(act, 1111);
            }
        });

        //选择图片
        MenuItem menuItem1 = new MenuItem();
        menuItem1.setText("选择图片");
        menuItem1.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem1) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                //判断是否同意文件权限
                if (checkPermissionUtil.checkSelfPermissionImagePicker(act)) {
                    return;
                }
                //启动相册选择界面
                ImagePicker.getInstance()
                        .setTitle("唐吉诃德") //设置标题
                        .showCamera(false) //设置是否显示拍照按钮
                        .showImage(true)//图片选择
                        .showVideo(false)//视频不选
                        .setMaxCount(1000)  //设置最大选择图片数目
                        .setImageLoader(new GlideLoader()) //设置自定义图片加载器
                        .setImagePaths(mImagePaths)
                        .start(act, 1);
            }
        });

        menuItems.add(menuItem);
        menuItems.add(menuItem1);
        bottomMenuFragment.setMenuItems(menuItems);
        // The menu holds exactly two items: camera first, then album.
        bottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");
    }

    /*显示上传文件时进度条*/
    private void showUploadDialog() {
        // Each call creates a new dialog that can't be cancelled, and the field points at the
        // newest one.
        mUploadDialog = new progress_upload_dialog(act);
        mUploadDialog.setCancelable(false);                    //不可取消
        mUploadDialog.setCanceledOnTouchOutside(false);        //点击外部不可取消
        // A transparent window background leaves only the dialog's own layout visible.
        mUploadDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mUploadDialog.show();                                  //显示
        Util.setDialogWindow(act, mUploadDialog, 0.7);
    }

    /*关闭进度条*/
    private void dismissUploadDialog(){
        // Dismisses only when the dialog exists and is showing, so calling it more than once does
        // nothing more.
        if (mUploadDialog!=null&&mUploadDialog.isShowing()){
            mUploadDialog.dismiss();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1://相册
                // The album returns the whole current selection in "selectItems", not just the
                // additions, so the grid is reconciled against it.
                if (resultCode == RESULT_OK) {
                    ArrayList<String> images = data.getStringArrayListExtra("selectItems");
                    // Any previously selected path missing from the new selection has its first
                    // matching grid entry removed.
                    for (int i = 0; i < mImagePaths.size(); i++) {
                        boolean isDelete = true;
                        for (int j = 0; j < images.size(); j++) {
                            if (mImagePaths.get(i).equals(images.get(j))) {
                                isDelete = false;
                            }
                        }
                        if (isDelete) {//删除
                            for (int j = 0; j < mFile_arr.size(); j++) {
                                if (mImagePaths.get(i).equals(mFile_arr.get(j).getUrl())) {
                                    mFile_arr.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    //添加
                    for (int i = 0; i < images.size(); i++) {
                        boolean isAdd = true;
                        for (int j = 0; j < mFile_arr.size(); j++) {
                            if (images.get(i).equals(mFile_arr.get(j).getUrl())) {
                                isAdd = false;
                            }
                        }
                        File file = new File(images.get(i));
                        long size = file.length();
                        int maxSize = 1024 * 1024 * 100;
                        if (size > maxSize) {
                            Util.showToast(act, "文件大于100M");
                            isAdd = false;
                        }
                        if (isAdd) {
                            String type = "";
                            String name = "";
                            try {
                                // type is the text after the last dot and name is the text after
                                // the last slash; for example, "/sdcard/DCIM/a.jpg" gives "jpg"
                                // and "a.jpg".
                                type = images.get(i).substring(images.get(i).lastIndexOf(".") + 1);
                                name = images.get(i).substring(images.get(i).lastIndexOf("/") + 1, images.get(i).length());
                            } catch (Exception e) {
                                type = "";
                            }
                            String size_ = Util.getFileLength(images.get(i));
                            mFile_arr.add(new file_bean(images.get(i), name, type, size_));
                        }
                    }
                    // The picker's list becomes the new preselection for the next time the album
                    // opens.
                    mImagePaths = images;
                    mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
                }
                break;
            case 1111://拍照
                // A camera result is added only while there are fewer than 1000 files, the same
                // limit the album picker uses.
                if (mFile_arr.size() < 1000) {
                    if (resultCode == RESULT_OK) {
                        // The camera activity returns the output path, type and name as extras,
                        // and the size is read from the file itself.
                        String fileOutPath = data.getStringExtra("fileOutPath");
                        String fileOutType = data.getStringExtra("fileOutType");
                        String fileOutName = data.getStringExtra("fileOutName");
                        String fileLength = Util.getFileLength(fileOutPath);
                        mFile_arr.add(new file_bean(fileOutPath, fileOutName, fileOutType, fileLength));
                        // The photo path is also added to mImagePaths, keeping it in the picker's
                        // preselection alongside the grid entry.
                        mImagePaths.add(fileOutPath);
                        mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
                    }
                }
                break;
        }
    }
}
