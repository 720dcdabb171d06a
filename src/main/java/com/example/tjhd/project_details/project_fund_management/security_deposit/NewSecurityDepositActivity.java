/*
 * Lets the user record a security deposit payment for a project by loading the deposit's starting
 * figures, then collecting an amount, a payment date, voucher images and a remark. The images are
 * uploaded first, and the deposit is posted only after that succeeds. onCreate binds the views,
 * wires the image grid, reads the intent extras and fires the first request, then attaches the
 * listeners. postGetStartDepositInfo fills the summary list and mMap, and its success branch
 * chains into postGetDepositDetail, which fills itemsDetails for the detail dialog. Submission
 * validates the inputs and runs UploadFiles; only a successful upload calls postSetDeposit, which
 * adds the form values to the same mMap and sends it.
 */
package com.example.tjhd.project_details.project_fund_management.security_deposit;

import android.content.Intent;
import android.graphics.Color;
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

import com.example.application.MyApplication;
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
import com.example.tjhd.fragment.backlog.BacklogJump;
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

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 新增保证金
 */
public class NewSecurityDepositActivity extends BaseActivity implements BaseInterface {

    private ImageView mFinish;
    private RecyclerView mRecycler;
    private EditText mEditAmount;
    private LinearLayout mTvTimeLinear;
    private TextView mTvTime;
    private DragGridView mDragGridView;
    private EditText mEditContent;
    private Button mButtonSubmit;

    private NewSecurityDepositAdapter mAdapter;
    /**
     * Rows for the summary list: type 0 entries are section titles with an empty value and type 1
     * entries are label/value rows. The list is filled by postGetStartDepositInfo and then handed
     * to mAdapter.
     */
    private ArrayList<NewSecurityDepositAdapter.ItemData> mItems = new ArrayList<>();

    private Image_Grid_Adapter mImage_Grid_Adapter;  //九宫格控件
    /**
     * Each entry holds a file's path, name, type and size. The grid shows one cell per entry plus
     * a trailing cell at index size(), and submission needs at least one entry.
     */
    private ArrayList<file_bean> mFile_arr=new ArrayList<>();  //九宫格集合
    /**
     * Passed to ImagePicker as the current paths, replaced by the picker's returned list, and
     * appended to on each camera shot.
     */
    private ArrayList<String> mImagePaths=new ArrayList<>();  //照片 imagepicker路径数据

    /**
     * Sent as the second argument of the start-info request; read from the intent with no default.
     */
    private String global_id;
    private String project_id;
    /**
     * Never null after initData; when empty it is left out of both the start-info and the submit
     * parameters.
     */
    private String contract_id;
    /**
     * Raw text returned by the time picker and passed back to it when it reopens. While it is
     * empty, submission is blocked.
     */
    private String mChoiceTime="";
    /**
     * Rows for the deposit detail dialog, filled only when postGetDepositDetail succeeds. Until
     * then the dialog opens with whatever the list holds, possibly nothing.
     */
    private ArrayList<TextFileData> itemsDetails=new ArrayList<>();

    /**
     * Count of upload progress callbacks for the current batch; UploadFiles resets it to zero, and
     * the upload dialog shows it as count/total.
     */
    private int UploadFilesNumber=0;
    /**
     * Submit parameters shared by two steps: postGetStartDepositInfo stores the enterprise and
     * deposit figures, and postSetDeposit adds the form fields and sends the whole map. If a
     * submit happens before the start info arrived, those figures are absent from the map.
     */
    private Map<String, String> mMap=new HashMap<>();
    /**
     * Built anew by each showUploadDialog call. It is null until the first upload starts, which
     * dismissUploadDialog checks.
     */
    private progress_upload_dialog mUploadDialog=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_security_deposit);
        // Order matters: views must be bound before the grid and the listeners use them. mAdapter
        // must also exist before initData's request returns and fills it.
        initView();
        initDragGridView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish=findViewById(R.id.activity_new_security_deposit_finish);
        mRecycler=findViewById(R.id.activity_new_security_deposit_recycler);
        mEditAmount=findViewById(R.id.activity_new_security_deposit_amount);
        mTvTimeLinear=findViewById(R.id.activity_new_security_deposit_time_linear);
        mTvTime=findViewById(R.id.activity_new_security_deposit_time);
        mDragGridView=findViewById(R.id.activity_new_security_deposit_gridview);
        mEditContent=findViewById(R.id.activity_new_security_deposit_content);
        mButtonSubmit=findViewById(R.id.activity_new_security_deposit_submit);

        // Vertical scrolling is turned off for this list, so the recycler does not take vertical
        // drags itself.
        mRecycler.setLayoutManager(new LinearLayoutManager(act){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mAdapter=new NewSecurityDepositAdapter();
        // Starts with null; the real rows are supplied when the start-info response arrives.
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    /**
     * 照片九宫格控件
     */
    private void initDragGridView(){
        mDragGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));  //设置静止时的背影透明不然看不到移动的item

        mImage_Grid_Adapter=new Image_Grid_Adapter(act);
        // The adapter gets these same list objects. The drag handler mutates mFile_arr in place,
        // while the picker result replaces mImagePaths and hands the new list over again.
        mImage_Grid_Adapter.upDataList(mFile_arr,mImagePaths);
        mDragGridView.setAdapter(mImage_Grid_Adapter);

        // 设置item移动监听
        mDragGridView.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                // Position mFile_arr.size() is the extra cell after the last file, so drags from
                // or onto it are ignored and the order stays as it was.
                if (to==mFile_arr.size() || from==mFile_arr.size()){
                    return;
                }
                file_bean temp = mFile_arr.get(from);
                // Adjacent swaps carry the dragged file to its target and shift the files in
                // between by one place. Example: [A,B,C] from 0 to 2 swaps 0,1 giving [B,A,C],
                // then swaps 1,2 giving [B,C,A]; the set below then writes A at index 2 again.
                if (from < to ) {
                    for (int i = from; i< to; i++) {
                        Collections.swap(mFile_arr, i, i + 1);
                    }
                } else if (from > to ) {
                    for (int i = from ; i > to; i--) {
                        Collections.swap(mFile_arr, i, i - 1);
                    }
                }
                mFile_arr.set(to, temp);
                mImage_Grid_Adapter.notifyDataSetChanged();
            }
        });

        mDragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long id) {
                // Tapping the cell after the last file opens the camera/picker menu. Tapping a
                // file does something only when Util.Image accepts its URL.
                if(position==mFile_arr.size()){
                    initPopupWindows();
                }else{
                    if(Util.Image(mFile_arr.get(position).getUrl())){
                        int select=0;
                        ArrayList<String> zoomList = new ArrayList<>();
                        // Builds the image URLs in grid order and finds where the tapped one sits
                        // among them. Example: files [img1, doc, img2] with img2 tapped give
                        // zoomList [img1, img2] and select 1. With duplicate URLs, the last match
                        // sets select.
                        for (int i = 0; i < mFile_arr.size(); i++) {
                            if(Util.Image(mFile_arr.get(i).getUrl())){
                                //如果点击的Item与列表某一项相同，记下其在放大列表中的位置
                                if(mFile_arr.get(i).getUrl().equals(mFile_arr.get(position).getUrl())){
                                    select = zoomList.size();
                                }
                                zoomList.add(mFile_arr.get(i).getUrl());
                            }
                        }
                        Util.imageBrower(select,zoomList,act);  //放大查看图片
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        Intent getIntent = getIntent();
        global_id=getIntent.getStringExtra("global_id");
        project_id=getIntent.getStringExtra("project_id");
        // Defaults to an empty string, so the isEmpty checks in both requests never meet null.
        contract_id=getIntent.getStringExtra("contract_id")==null?"":getIntent.getStringExtra("contract_id");

        // The only request made at start-up; postGetDepositDetail is chained from its success
        // branch.
        postGetStartDepositInfo();
    }

    /**
     * 获取缴纳保证金初始信息
     */
    private void postGetStartDepositInfo() {
        Util.showdialog(act,"");
        Map<String, String> map=new HashMap<>();
        // contract_id is sent only when present; otherwise the map goes out empty.
        if (!contract_id.isEmpty()){
            map.put("contract_id",contract_id);
        }

        ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_Deposit_GetStartDepositInfo("V3Tj.Deposit.GetStartDepositInfo", global_id,map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String result = responseCode.getBodyString(response);
                        String res_code = Utils_Json.getCode_result(result);
                        // The response code is compared as a string: 200, 10101 and any other
                        // value take the three branches below.
                        if (res_code.equals("200")){
                            JSONObject jsonObject=null;
                            JSONObject account_info=null;
                            // If data or account_info is missing, the exception is swallowed and
                            // the affected objects stay null when they are passed to
                            // Utils_Json.getStrVal.
                            try {
                                jsonObject=new JSONObject(result).getJSONObject("data");
                                account_info=jsonObject.getJSONObject("account_info");
                            } catch (JSONException e) {
                            }
                            String eid= Utils_Json.getStrVal(jsonObject, "eid");
                            String project_name=Utils_Json.getStrVal(jsonObject, "project_name");
                            String enterprise_name=Utils_Json.getStrVal(jsonObject, "enterprise_name");
                            String project_volume=Utils_Json.getStrVal(jsonObject, "project_volume");
                            String ent_level=Utils_Json.getStrVal(jsonObject, "ent_level");
                            String max_deposit=Utils_Json.getStrVal(jsonObject, "max_deposit");
                            String accumulated_deposited_amount=Utils_Json.getStrVal(jsonObject, "accumulated_deposited_amount");
                            String remain_deposit_amount=Utils_Json.getStrVal(jsonObject, "remain_deposit_amount");
                            String name=Utils_Json.getStrVal(account_info, "name");
                            String bank=Utils_Json.getStrVal(account_info, "bank");
                            String card_num=Utils_Json.getStrVal(account_info, "card_num");
                            String should_deposit_amount=Utils_Json.getStrVal(jsonObject, "should_deposit_amount");

                            // These figures are kept in mMap so postSetDeposit can send them back
                            // with the form; eid is stored under the key enterprise_eid.
                            mMap.put("enterprise_eid",eid);
                            mMap.put("project_volume",project_volume);
                            mMap.put("ent_level",ent_level);
                            mMap.put("max_deposit",max_deposit);
                            mMap.put("accumulated_deposited_amount",accumulated_deposited_amount);
                            mMap.put("remain_deposit_amount",remain_deposit_amount);
                            mMap.put("should_deposit_amount",should_deposit_amount);

                            //基本信息
                            mItems.add(new NewSecurityDepositAdapter.ItemData(0,"基本信息",""));
                            mItems.add(new NewSecurityDepositAdapter.ItemData(1,"项目名称 ：", project_name));
                            mItems.add(new NewSecurityDepositAdapter.ItemData(1,"项目体量 ：", project_volume));
                            // Only this row gets the fourth argument 保证金详情. The adapter's click
                            // callback, wired in initViewOper, opens the detail dialog.
                            mItems.add(new NewSecurityDepositAdapter.ItemData(1,"承包方 ：", enterprise_name,"保证金详情"));
                            //缴纳信息
                            mItems.add(new NewSecurityDepositAdapter.ItemData(0,"缴纳信息",""));
                            mItems.add(new NewSecurityDepositAdapter.ItemData(1,"账户 ：", name));
                            mItems.add(new NewSecurityDepositAdapter.ItemData(1,"开户银行 ：", bank));
                            mItems.add(new NewSecurityDepositAdapter.ItemData(1,"银行账号 ：", card_num));
                            // The amount is shown as the raw response string with 元 appended.
                            mItems.add(new NewSecurityDepositAdapter.ItemData(1,"应缴纳保证金 ：", should_deposit_amount+"元"));

                            // mItems is appended to and never cleared, so this relies on the
                            // request running once per activity, as initData does. The detail
                            // request is made only after this success because it needs the eid
                            // from this response.
                            mAdapter.upDataList(mItems);

                            //获取保证金详情
                            postGetDepositDetail(eid);
                        }else if (res_code.equals("10101")){
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        }else {
                            ToastUtils.show(Utils_Json.getCode_msg(result));
                        }
                        // Placed after all branches so the loading dialog closes whatever the
                        // code; onFailure closes it too, without a message.
                        Util.dialog_dismiss();
                    }
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Util.dialog_dismiss();
                    }
                });
    }

    /**
     * 获取保证金详情
     * @param eid
     */
    private void postGetDepositDetail(String eid) {
        Util.showdialog(act,"");
        ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_Deposit_GetDepositDetail("V3Tj.Deposit.GetDepositDetail", eid)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String result = responseCode.getBodyString(response);
                        String res_code = Utils_Json.getCode_result(result);
                        if (res_code.equals("200")){
                            JSONObject jsonObject=null;
                            try {
                                jsonObject=new JSONObject(result).getJSONObject("data");
                            } catch (JSONException e) {
                            }
                            // The variable max_deposit holds the response's ent_level and
                            // ent_level holds max_deposit. So the rows below show ent_level under
                            // 工队承接体量 and max_deposit under 保证金标准.
                            String max_deposit=Utils_Json.getStrVal(jsonObject, "ent_level");
                            String ent_level=Utils_Json.getStrVal(jsonObject, "max_deposit");
                            String accumulated_deposited_amount=Utils_Json.getStrVal(jsonObject, "accumulated_deposited_amount");
                            String accumulated_deduct_amount=Utils_Json.getStrVal(jsonObject, "accumulated_deduct_amount");
                            String accumulated_refund_amount=Utils_Json.getStrVal(jsonObject, "accumulated_refund_amount");
                            String total=Utils_Json.getStrVal(jsonObject, "total");


                            // Only the current total and the three accumulated amounts get 元
                            // appended.
                            itemsDetails.add(new TextFileData(1,"工队承接体量：", max_deposit));
                            itemsDetails.add(new TextFileData(1,"保证金标准：", ent_level));
                            itemsDetails.add(new TextFileData(1,"当前保证金：", total+"元"));
                            itemsDetails.add(new TextFileData(1,"累计已缴纳：", accumulated_deposited_amount+"元"));
                            itemsDetails.add(new TextFileData(1,"累计已扣减：", accumulated_deduct_amount+"元"));
                            itemsDetails.add(new TextFileData(1,"累计已退还：", accumulated_refund_amount+"元"));

                        }else if (res_code.equals("10101")){
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        }else {
                            ToastUtils.show(Utils_Json.getCode_msg(result));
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

        //查看详情
        mAdapter.setOnItemClickListener(recorde_id -> {
            // The dialog receives itemsDetails as it is at click time, so before the detail
            // response arrives it may have no rows. The record id passed to the callback is not
            // used.
            MoneyDetailsDialog detailsDialog=new MoneyDetailsDialog(act,itemsDetails,"保证金详情","");
            // Back presses and outside touches do not cancel this dialog.
            detailsDialog.setCancelable(false);
            detailsDialog.setCanceledOnTouchOutside(false);
            detailsDialog.show();
            Util.setDialogWindow(act,detailsDialog,0.85);
        });

        //提交
        mButtonSubmit.setOnClickListener(view -> {
            // The click is logged before validation, so rejected attempts are logged too.
            StatisticsBase.insertData("提交");
            String trim = mEditAmount.getText().toString().trim();
            // Checks run in the order amount, date, images. The first failure shows its message
            // and stops, and the upload starts only when all three pass.
            if (trim.isEmpty()){
                ToastUtils.show("请输入本次缴纳保证金金额");
                return;
            }
            if (mChoiceTime.isEmpty()){
                ToastUtils.show("请选择缴纳日期");
                return;
            }
            if (mFile_arr.isEmpty()){
                ToastUtils.show("请选择凭证图片");
                return;
            }

            // The deposit itself is sent from UploadFiles' success callback, never directly from
            // here.
            UploadFiles();
        });

        //选择时间
        mTvTimeLinear.setOnClickListener(view -> {
            // The keyboard is hidden first, before the date dialog opens.
            Util.hideSoftInput(mTvTimeLinear, act);
            selectTimeUtil selectTimeUtil=new selectTimeUtil(act);
            selectTimeUtil.showDateDialog("选择时间",new boolean[]{true, true, true, false, false, false},
                    "yyyy-MM-dd HH:mm",mChoiceTime,false);
            selectTimeUtil.setOnTimeCallback(new selectTimeUtil.onTimeCallback() {
                @Override
                public void onTimeSelect(String text) {
                    // The raw picked text is kept for validation, while the label shows
                    // DateUtils.changeYearsMoonDayT of it. postSetDeposit sends the label text,
                    // not mChoiceTime.
                    mChoiceTime=text;
                    mTvTime.setText(DateUtils.changeYearsMoonDayT(text));
                }
            });
        });

        //退出
        mFinish.setOnClickListener(view -> {
            Util.show_button_Dialog(
                    act,
                    "返回后将不会保存当前操作，是否继续？",
                    "确定",
                    "取消",
                    ""
            );
            // The handler is registered through Util's static setter right after the dialog is
            // shown. Only the 确定 button closes the activity, which discards the form.
            Util.setOnButtonClickListener(new Util.OnButtonClickListener() {
                @Override
                public void onButtonClick(String msg) {
                    if (msg.equals("确定")){
                        finish();
                    }
                }
            });
        });

        //金额限制
        mEditAmount.setOnFocusChangeListener((view, b) -> {
            // When the field loses focus, its trimmed text is replaced with Util.keepDecimal of
            // that text.
            if (!b){
                String toString = mEditAmount.getText().toString().trim();
                mEditAmount.setText(Util.keepDecimal(toString));
            }
        });
        mEditAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //判断小数点后2位
                if (s.toString().contains(".")) {
                    // Keeps at most two digits after the point. Example: 12.345 has length 6 and
                    // the point at index 2, so 6-1-2 = 3 > 2 and the text is cut at index+3,
                    // giving 12.34 with the cursor moved to the end.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        ToastUtils.show("输入请控制小数点后2位");
                        // setText runs this watcher again with the cut text, which then passes the
                        // check.
                        mEditAmount.setText(s);
                        mEditAmount.setSelection(s.length());
                    }
                }
                // Non-empty text that does not parse, or parses to zero or less, empties the
                // field. Example: typing 0 or a lone point leaves money at 0, so the field is
                // cleared at once.
                if (!s.toString().equals("")) {
                    double money=0;
                    try {
                        money=Double.parseDouble(s.toString());
                    } catch (NumberFormatException e) {
                    }
                    if (!(money>0)) {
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
     * 批量上传照片
     */
    private void UploadFiles() {
        // The counter restarts for each batch, so a repeated submit shows (0/n) again.
        UploadFilesNumber=0;
        //上传中弹框
        showUploadDialog();
        mUploadDialog.setContent("凭证图片上传中...","（"+UploadFilesNumber+"/"+mFile_arr.size()+"）");
        // Each grid entry is converted to a task_item.FileBean, passing url, type, name and size
        // in that order.
        List<task_item.FileBean> collect = new ArrayList<>();
        for (int i = 0; i < mFile_arr.size(); i++) {
            collect.add(new task_item.FileBean(
                    mFile_arr.get(i).getUrl(),
                    mFile_arr.get(i).getType(),
                    mFile_arr.get(i).getName(),
                    mFile_arr.get(i).getSize()));
        }
        //上传文件
        Upload_file_Management file_management=new Upload_file_Management(act, 1);
        // GetSignature is given the full list, and the result and progress listeners are attached
        // right after the call.
        file_management.GetSignature(collect);
        file_management.setOnUploadClickListener(new Upload_file_Management.OnUploadClickListener() {
            @Override
            public void onUploadClick(int code, List<task_item.FileBean> fileBeans) {
                // On success the returned beans go out as JSON in "attachment". On any other code
                // the dialog closes and the deposit is not submitted.
                if (code==200){
                    Gson gson=new Gson();
                    String objs = gson.toJson(fileBeans);
                    postSetDeposit(objs);
                }else {
                    dismissUploadDialog();
                    ToastUtils.show("凭证图片上传失败");
                }
            }
        });
        //上传进度计数
        file_management.setOnUploadNumberClickListener(() -> {
            // Each progress callback advances the count. The total shown is mFile_arr.size() read
            // at that moment.
            UploadFilesNumber++;
            mUploadDialog.setContent("凭证图片上传中...","（"+UploadFilesNumber+"/"+mFile_arr.size()+"）");
        });
    }

    /**
     * 上传保证金
     * @param objString
     */
    private void postSetDeposit(String objString) {
        // The upload dialog is reused for the save step and stays open until the response or
        // failure dismisses it.
        mUploadDialog.setContent("保证金上传中...","");
        // Form values are added on top of the figures stored by postGetStartDepositInfo; type is
        // always 1 here.
        mMap.put("project_id",project_id);
        mMap.put("type","1");
        String amount = mEditAmount.getText().toString().trim();
        mMap.put("amount",amount);
        // date comes from the label, that is the formatted text, not the raw mChoiceTime.
        String time = mTvTime.getText().toString().trim();
        mMap.put("date",time);
        String content = mEditContent.getText().toString().trim();
        mMap.put("remark",content);
        // attachment is left out only when the JSON string is empty.
        if (!objString.equals("")){
            mMap.put("attachment",objString);
        }
        if (!contract_id.isEmpty()){
            mMap.put("contract_id",contract_id);
        }

        ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_Deposit_SetDeposit("V3Tj.Deposit.SetDeposit", mMap)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String result = responseCode.getBodyString(response);
                        String res_code = Utils_Json.getCode_result(result);
                        // The dialog is closed before branching, so every response code ends with
                        // it dismissed.
                        dismissUploadDialog();
                        if (res_code.equals("200")){
                            ToastUtils.show("操作成功");
                            // When isEnterpriseBacklog is 1, BacklogJump handles what follows and
                            // this activity stays open. For any other value (with the backlog
                            // marked first when it is 2), the new record opens in
                            // CollectMoneyDetailsActivity and this screen finishes with RESULT_OK.
                            if (MyApplication.isEnterpriseBacklog==1){
                                new BacklogJump(act).startOperationSuccess();
                            }else {
                                if (MyApplication.isEnterpriseBacklog==2){
                                    BacklogJump.setOperationSuccess();
                                }
                                String id="";
                                try {
                                    // The new record's id is read from data; if that fails, id
                                    // stays empty and is passed on as it is.
                                    id=new JSONObject(result).getString("data");
                                } catch (JSONException e) {
                                }
                                Intent intent=new Intent(act, CollectMoneyDetailsActivity.class);
                                intent.putExtra("id",id);
                                intent.putExtra("type","保证金");
                                startActivity(intent);

                                setResult(RESULT_OK);
                                finish();
                            }
                        }else if (res_code.equals("10101")){
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        }else {
                            ToastUtils.show(Utils_Json.getCode_msg(result));
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        dismissUploadDialog();
                    }
                });
    }

    /**
     * 底部弹窗
     */
    private void initPopupWindows() {
        // Builds a two-entry bottom menu: 拍照 opens the watermark camera with request 1111, and
        // 选择图片 opens the picker with request 1. Both results come back in onActivityResult.
        BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
        List<MenuItem> menuItems = new ArrayList<>();
        MenuItem menuItem = new MenuItem();
        menuItem.setText("拍照");
        menuItem.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                watermark_data.startCameraActivity(act, 1111);
            }
        });
        MenuItem menuItem_single = new MenuItem();
        menuItem_single.setText("选择图片");
        menuItem_single.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem_single) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                // When checkSelfPermissionImagePicker returns true, the picker is not opened.
                if(checkPermissionUtil.checkSelfPermissionImagePicker(act)){
                    return;
                }
                // The picker is given mImagePaths and allows up to 1000 items. onActivityResult
                // treats its returned list as the full selection and removes grid files whose
                // paths are no longer in it.
                ImagePicker.getInstance()
                        .setTitle("蓝鲸") //设置标题
                        .showCamera(false) //设置是否显示拍照按钮
                        .showImage(true) //设置是否展示图片
                        .showVideo(false) //设置是否展示视频
                        .setMaxCount(1000) //设置最大选择图片数目
                        .setImageLoader(new GlideLoader()) //设置自定义图片加载器
                        .setImagePaths(mImagePaths)
                        .start(act,1); //requestCode为1
            }
        });
        menuItems.add(menuItem);
        menuItems.add(menuItem_single);
        bottomMenuFragment.setMenuItems(menuItems);
        bottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");
    }

    /**
     * 上传中显示
     */
    private void showUploadDialog(){
        // A new dialog is built for every upload and cannot be cancelled by back or an outside
        // touch, so it stays until dismissUploadDialog runs.
        mUploadDialog=new progress_upload_dialog(act);
        mUploadDialog.setCancelable(false);
        mUploadDialog.setCanceledOnTouchOutside(false);
        mUploadDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mUploadDialog.show();
        Util.setDialogWindow(act,mUploadDialog,0.7);
    }

    /**
     * 上传中取消显示
     */
    private void dismissUploadDialog(){
        // Handles being called before any upload and when the dialog is already closed.
        if (mUploadDialog!=null){
            if (mUploadDialog.isShowing()){
                mUploadDialog.dismiss();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1:  //相册选择返回值
                if (resultCode==RESULT_OK) {
                    // items is handled as the complete new selection, not only the newly picked
                    // paths.
                    ArrayList<String> items = data.getStringArrayListExtra("selectItems");

                    //拿到需要删除的
                    for (int i=0;i<mImagePaths.size();i++) {
                        // Each previous path absent from items has its first matching grid file
                        // removed. This includes camera paths, since those were added to
                        // mImagePaths too.
                        boolean c=true;
                        for (int j=0;j<items.size();j++){
                            if(mImagePaths.get(i).equals(items.get(j))){
                                c = false;
                            }
                        }
                        if(c){
                            for(int s=0;s<mFile_arr.size();s++){
                                if(mImagePaths.get(i).equals(mFile_arr.get(s).getUrl())){
                                    mFile_arr.remove(s);
                                    break;
                                }
                            }
                        }
                    }

                    //获取增加的
                    for (int i = 0; i < items.size(); i++) {
                        //开关
                        boolean a=true;
                        // A path is added only if no grid file already has it and the file is at
                        // most 104857600 bytes (100 MB). Larger files show a toast and are
                        // skipped.
                        for(int s=0;s<mFile_arr.size();s++){
                            if(items.get(i).equals(mFile_arr.get(s).getUrl())){
                                a = false;
                            }
                        }
                        //大于100mb文件不让添加
                        File ba=new File(items.get(i));
                        if(ba.length()>104857600L){
                            Util.showToast(act,"文件大于100M");
                            a=false;
                        }
                        if(a){
                            String type="";
                            String name="";
                            try{
                                // Type is the text after the last dot and name the text after the
                                // last slash. Example: /a/b/c.jpg gives type jpg and name c.jpg. A
                                // path with no dot gives the whole path as its type.
                                type=items.get(i).substring(items.get(i).lastIndexOf(".") + 1);
                                name=items.get(i).substring(items.get(i).lastIndexOf("/") + 1,items.get(i).length());
                            }catch (Exception e){
                                type="";
                            }
                            String size= Util.getFileLength(items.get(i));
                            mFile_arr.add(new file_bean(items.get(i),name,type,size));
                        }
                    }
                    // mImagePaths is replaced by the picker's list, which drops any camera paths
                    // the picker did not return.
                    mImagePaths=items;
                    mImage_Grid_Adapter.upDataList(mFile_arr,items);
                }
                break;
            case 1111:  //相机返回值
                // Camera shots are accepted only while the grid holds fewer than 1000 files, the
                // same as the picker's maximum; otherwise the result is ignored.
                if (mFile_arr.size()<1000){
                    if (resultCode==RESULT_OK) {
                        String path = data.getStringExtra("fileOutPath");
                        String type = data.getStringExtra("fileOutType");
                        String name = data.getStringExtra("fileOutName");
                        String size = Util.getFileLength(path);
                        mFile_arr.add(new file_bean(path,name,type,size));
                        // The path also goes into mImagePaths, so the next picker session and the
                        // removal pass include it.
                        mImagePaths.add(path);
                        mImage_Grid_Adapter.upDataList(mFile_arr,mImagePaths);
                    }
                }
                break;
        }
    }
}
