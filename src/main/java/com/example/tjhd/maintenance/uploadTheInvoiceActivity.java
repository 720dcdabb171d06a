/*
 * Runs the invoice-upload screen for a repair or emergency order, which the intent extra "code"
 * identifies. On create it fetches the order through V3Tj.Receipt.UploadInfo, fills the labels and
 * stores the amounts in fields that postSetReceipt later sends back. Attachments are kept in
 * mFile_arr, which the drag grid displays and reorders; the camera (request 1111) and the image
 * picker (request 1) add to it through onActivityResult. Submitting checks the amount and that at
 * least one file is attached. It then asks OSSClientUtil for a client, uploads every file under
 * "repair/" with OSSUploadFiles, and posts the resulting JSON to V3Tj.Receipt.SetReceipt before
 * opening CollectMoneyDetailsActivity.
 */
package com.example.tjhd.maintenance;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.tjhd.project_details.construction_process.progress.constructor.task_item;
import com.example.tjhd.project_details.construction_process.progress.date_dialog.progress_upload_dialog;
import com.example.tjhd.project_details.project_fund_management.CollectMoneyDetailsActivity;
import com.example.tjhd.questions_submitted.adapter.Image_Grid_Adapter;
import com.example.tjhd.questions_submitted.constructor.file_bean;
import com.example.tjhd.watermark_camera.watermark_data;
import com.example.tjhd_hy.project.utils.DragGridView;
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

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
* 上传发票
* */
public class uploadTheInvoiceActivity extends BaseActivity implements BaseInterface {
    private ImageView mFinish;
    private TextView mTvItem;
    private TextView mTvCode, mTvCodeHead;
    private TextView mTvTime;
    private TextView mTvAmount1, mTvAmount1Head;
    private TextView mTvAmount2;
    private TextView mTvAmount3;
    private TextView mTvAmount4;
    private TextView mTvAmount5;
    private EditText mEditText;
    private DragGridView mDragGridView;//拖拽框
    private Image_Grid_Adapter mImage_Grid_Adapter;//拖拽框适配器
    private EditText mEditContent;
    private Button mButtonSubmit;

    /**
     * Ordered attachments shown in the grid; the grid adds one more cell at index size() for
     * adding files, drags reorder this list, and uploads follow its order.
     */
    private ArrayList<file_bean> mFile_arr = new ArrayList<file_bean>();
    /**
     * Paths last returned by the picker plus camera shots; passed back to the picker with
     * setImagePaths so earlier choices show as selected.
     */
    private ArrayList<String> mImagePaths = new ArrayList<>();

    /**
     * Filled from the UploadInfo response and posted again in postSetReceipt; until that response
     * arrives they hold empty strings, and code holds the "code" extra used as the request key.
     */
    private String project_id = "" , dispatch_id= "", accumulated_receipted_amount = ""
            , remain_receipt_amount = "" , type = "", maintenance_total_amount = ""
            , maintenance_paid_amount = "", code;

    private progress_upload_dialog mUploadDialog = null;
    /**
     * UploadFilesNumberSum is set to the file count when an upload starts; UploadFilesNumber goes
     * up once per progress callback, and the two show as "(done/total)".
     */
    private int UploadFilesNumberSum = 0 , UploadFilesNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_the_invoice);
        // Views must be bound first because every following step reads them; initData also starts
        // the network request that fills them.
        initView();
        initDragGridView();
        initData();
        initViewOper();
    }

    //初始化id
    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_upload_the_invoice_finish);
        mTvItem = findViewById(R.id.activity_upload_the_invoice_item);
        mTvCode = findViewById(R.id.activity_upload_the_invoice_code);
        mTvCodeHead = findViewById(R.id.activity_upload_the_invoice_code_head);
        mTvTime = findViewById(R.id.activity_upload_the_invoice_time);
        mTvAmount1 = findViewById(R.id.activity_upload_the_invoice_amount1);
        mTvAmount1Head = findViewById(R.id.activity_upload_the_invoice_amount1_head);
        mTvAmount2 = findViewById(R.id.activity_upload_the_invoice_amount2);
        mTvAmount3 = findViewById(R.id.activity_upload_the_invoice_amount3);
        mTvAmount4 = findViewById(R.id.activity_upload_the_invoice_amount4);
        mTvAmount5 = findViewById(R.id.activity_upload_the_invoice_amount5);
        mEditText = findViewById(R.id.activity_upload_the_invoice_edit);
        mDragGridView = findViewById(R.id.activity_upload_the_invoice_gridview);
        mEditContent = findViewById(R.id.activity_upload_the_invoice_content);
        mButtonSubmit = findViewById(R.id.activity_upload_the_invoice_submit);
    }

    @Override
    public void initData() {
        code = getIntent().getStringExtra("code");
        String content = getIntent().getStringExtra( "remark");
        // A missing remark or the literal text "null" is shown as an empty field.
        if(TextUtils.isEmpty(content) || "null".equals(content)){
            content = "";
        }
        mEditContent.setText(content);
        postUploadInfo();
    }

    //获取发票信息
    private void postUploadInfo(){
        // The loading dialog is closed in both onResponse and onFailure.
        Util.showdialog(act,"");
        ApiManager.getInstance().create(ApiService.class).postV3Tj_Receipt_UploadInfo("V3Tj.Receipt.UploadInfo" , code)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String json = responseCode.getBodyString(response);
                        // This local code is the response status and hides the field of the same
                        // name inside the callback.
                        final String code = Utils_Json.getCode_result(json);
                        Util.dialog_dismiss();
                        if (code.equals("200")) {
                            JSONObject data = null;
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                data = jsonObject.getJSONObject("data");
                            } catch (JSONException e) {}
                            project_id = Utils_Json.getStrVal(data , "project_id");
                            dispatch_id = Utils_Json.getStrVal(data , "dispatch_id");
                            type = Utils_Json.getStrVal(data , "type");//0:维修 其他:应急
                            String content = Utils_Json.getStrVal(data , "content");//维修项目名称
                            String number = Utils_Json.getStrVal(data , "code");//编号
                            String created_at = Utils_Json.getStrVal(data , "created_at");//生成时间
                            maintenance_total_amount = Utils_Json.getStrVal(data , "total_amount");//维修总金额
                            maintenance_paid_amount = Utils_Json.getStrVal(data , "paid_amount");//已支付金额
                            accumulated_receipted_amount = Utils_Json.getStrVal(data , "accumulated_receipted_amount");//累计已收发票金额

                            // Type "0" selects the maintenance labels; any other value, including
                            // an empty one, selects the emergency labels.
                            if(type.equals("0")){
                                mTvCodeHead.setText("维修编号：");
                                mTvAmount1Head.setText("累计维修含税金额：");
                            }else {
                                mTvCodeHead.setText("应急编号：");
                                mTvAmount1Head.setText("累计应急含税金额：");
                            }
                            mTvItem.setText(content);
                            mTvCode.setText(number);
                            mTvTime.setText(DateUtils.DeleteSeconds(created_at));
                            mTvAmount1.setText(Util.keepDecimal(maintenance_total_amount)+"元");
                            mTvAmount2.setText(Util.keepDecimal(maintenance_paid_amount)+"元");

                            // The third amount is what Util.subtractAmount returns for total and
                            // paid; the fifth, remain_receipt_amount, uses total and accumulated
                            // invoices and is also sent on submit.
                            String amount3 = Util.subtractAmount(maintenance_total_amount, maintenance_paid_amount);
                            mTvAmount3.setText(Util.keepDecimal(amount3)+"元");
                            mTvAmount4.setText(Util.keepDecimal(accumulated_receipted_amount)+"元");
                            remain_receipt_amount = Util.subtractAmount(maintenance_total_amount, accumulated_receipted_amount);//剩余
                            mTvAmount5.setText(Util.keepDecimal(remain_receipt_amount)+"元");
                        } else  if (code.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(json));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure only closes the loading dialog; no message is shown.
                        Util.dialog_dismiss();
                    }
                });
    }

    @Override
    public void initViewOper() {
        mButtonSubmit.setOnClickListener(v -> {
            // Checks run in this order: amount present, amount positive, then at least one
            // attachment; the first one that fails shows a toast and stops.
            if (mEditText.getText().toString().isEmpty()) {
                ToastUtils.show("请输入本次发票金额");
                return;
            }
            double payment = 0;
            try {
                // Text that does not parse leaves payment at 0, so it is rejected below; !(payment
                // > 0) also rejects NaN, e.g. "-5" or "0.00" both clear the field.
                payment = Double.parseDouble(mEditText.getText().toString());
            } catch (NumberFormatException e) {
            }
            if (!(payment > 0)) {
                ToastUtils.show("请输入大于0元的金额");
                mEditText.setText("");
                return;
            }

            // Rewrites the field with Util.keepDecimal's result and moves the cursor to the end;
            // this setText fires the watcher below again.
            mEditText.setText(Util.keepDecimal(mEditText.getText().toString()));
            mEditText.setSelection(mEditText.getText().toString().length());

            if (mFile_arr.isEmpty()) {
                ToastUtils.show("请上传发票图片");
                return;
            }
            uploadFiles();
        });

        mFinish.setOnClickListener(v -> {
            // HintDialogBase is used statically, so the click listener is set after showDialog on
            // the shared dialog; only the "确认返回" choice closes the screen.
            HintDialogBase.showDialog(act, "确认返回后将不会保存当前操作，是否继续？", "确认返回", "取消");
            HintDialogBase.setOnClickListener(s -> {
                if (s.equals("确认返回")) {
                    finish();
                }
            });
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.toString().contains(".")) {
                    // Counts the characters after the first dot; e.g. "12.345" has length 6 and
                    // dot index 2, so 6-1-2 = 3 > 2 and the text is cut to subSequence(0, 5) =
                    // "12.34".
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        CharSequence charSequence = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        ToastUtils.show("输入请控制小数点后2位");
                        // Setting the cut text fires onTextChanged again, but it then has two
                        // decimals, so the watcher does not loop.
                        mEditText.setText(charSequence);
                        mEditText.setSelection(charSequence.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    //显示上传进度弹出框
    private void showUploadDialog() {
        mUploadDialog = new progress_upload_dialog(act);
        // The dialog cannot be closed by the back key or an outside tap while files upload; only
        // the OSS failure path makes it cancelable again.
        mUploadDialog.setCancelable(false);//设置成不能通过点击外部或者返回键关闭
        mUploadDialog.setCanceledOnTouchOutside(false);//防止点击外部关闭
        mUploadDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mUploadDialog.show();
        // Util.setDialogWindow is given 0.7 for this dialog's window.
        Util.setDialogWindow(act, mUploadDialog, 0.7);
    }

    //关闭弹出框
    private void dismissUploadDialog() {
        // mUploadDialog can be null here because the OSS failure callback clears it.
        if (mUploadDialog != null && mUploadDialog.isShowing())
            mUploadDialog.dismiss();
    }

    //发票图片上传
    private void uploadFiles() {
        showUploadDialog();
        // The total is taken when the upload starts, so files added later are not counted in the
        // progress text.
        UploadFilesNumberSum = mFile_arr.size();
        if (mUploadDialog != null) {
            mUploadDialog.setContent("发票图片上传中...", "（" + UploadFilesNumber + "/" + UploadFilesNumberSum + "）");
        }
        OSSUploadFiles ossUploadFiles = new OSSUploadFiles();
        OSSClientUtil ossClientUtil = new OSSClientUtil(act);
        // Both callbacks are registered before GetOSSAccreditConstruction runs at the end; that
        // call's result reaches this lambda with a client and bucket name.
        ossClientUtil.setOnOSSClientCallback((ossClient, bucketName) -> {
            ArrayList<task_item.FileBean> fileBeans = new ArrayList<>();
            for (int i = 0; i < mFile_arr.size(); i++) {
                // Copies each attachment's url, type, name and size, in the current grid order,
                // into the bean type OSSUploadFiles expects.
                task_item.FileBean fileBean = new task_item.FileBean(mFile_arr.get(i).getUrl(), mFile_arr.get(i).getType(), mFile_arr.get(i).getName(), mFile_arr.get(i).getSize());
                fileBeans.add(fileBean);
            }
            // Files are uploaded under the "repair/" prefix; -1 and -1 are passed as the start and
            // last index arguments.
            ossUploadFiles.uploadFiles(ossClient, fileBeans, -1, -1, bucketName, "repair/");
        });

        ossUploadFiles.setOnOSSCallback(new OSSUploadFiles.onOSSCallback() {
            @Override
            public void onSuccess(ArrayList<task_item.FileBean> fileBeans, int startIndex, int lastIndex) {
                Gson gson = new Gson();
                // The uploaded beans are serialized with Gson, and that JSON string becomes the
                // "attachment" value of the receipt request.
                String json = gson.toJson(fileBeans);
                mUploadDialog.setContent("内容上传中...", "");
                postSetReceipt(json);
            }

            @Override
            public void onProgressNumber() {
                // Called once per finished file, so the text moves from (0/n) towards (n/n).
                UploadFilesNumber++;
                if (mUploadDialog != null) {
                    mUploadDialog.setContent("发票图片上传中...", "（" + UploadFilesNumber + "/" + UploadFilesNumberSum + "）");
                }
            }

            @Override
            public void onFailure() {
                if (mUploadDialog != null) {
                    // The dialog stays on screen with the failure text but becomes cancelable;
                    // dropping the reference means dismissUploadDialog will not close it
                    // afterwards.
                    mUploadDialog.setContent("上传失败,请退出重新上传", "");
                    mUploadDialog.setCancelable(true);
                    mUploadDialog = null;
                }
            }
        });

        // Starts the whole chain: credentials, then the lambda above, then uploads, then
        // postSetReceipt.
        ossClientUtil.GetOSSAccreditConstruction();
    }

    //回填发票信息
    private void postSetReceipt(String  attachment){
        Map<String, String> map = new HashMap<>();
        // The amounts read from UploadInfo are sent back unchanged next to this invoice's amount.
        map.put("remain_receipt_amount", remain_receipt_amount);//剩余发票金额
        String amount = mEditText.getText().toString().trim();//本次发票金额
        // amount, attachment and remark are only added when non-empty; after the submit checks,
        // amount and attachment are normally present.
        if (!amount.isEmpty())
            map.put("amount", amount);
        map.put("accumulated_receipted_amount", accumulated_receipted_amount);//累计已收发票金额
        if (!attachment.isEmpty())
            map.put("attachment", attachment);
        String remarks = mEditContent.getText().toString().trim();//备注
        if (!remarks.isEmpty())
            map.put("remark", remarks);
        // Uses the same rule as the labels: type "0" sends "maintenance", any other value sends
        // "emergency".
        if (type.equals("0")){
            map.put("receipt_type", "maintenance");//0="维修"
        }else {
            map.put("receipt_type", "emergency");//其他="应急"
        }

        map.put("maintenance_total_amount", maintenance_total_amount);// 维修总价
        map.put("maintenance_paid_amount", maintenance_paid_amount);//已支付
        // The record is created with the literal status "待审批" along with the project and dispatch
        // ids from UploadInfo.
        ApiManager.getInstance().create(ApiService.class).postV3Tj_Receipt_SetReceipt("V3Tj.Receipt.SetReceipt"
                , project_id, dispatch_id, "待审批",  map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String json = responseCode.getBodyString(response);
                        final String code = Utils_Json.getCode_result(json);
                        dismissUploadDialog();
                        if (code.equals("200")) {
                            ToastUtils.show("操作成功");
                            String id = "";
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                // The response's data field holds the new record id; if parsing
                                // fails, id stays "" and the details screen still opens.
                                id = jsonObject.getString("data");
                            } catch (JSONException e) {}
                            Intent intent = new Intent(act, CollectMoneyDetailsActivity.class);
                            intent.putExtra("id" , id);
                            intent.putExtra("type" , "发票");
                            startActivity(intent);
                            // RESULT_OK tells the caller a receipt was created before this screen
                            // closes.
                            setResult(RESULT_OK);
                            finish();
                        } else  if (code.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(json));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure closes the progress dialog without showing a message.
                        dismissUploadDialog();
                    }
                });
    }

    //初始化九宫格
    private void initDragGridView() {
        //去除点击时，gridview里子view上出现的默认背景框
        mDragGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mImage_Grid_Adapter = new Image_Grid_Adapter(act);
        // The adapter receives the same two lists, so changes to mFile_arr appear after
        // notifyDataSetChanged or upDataList.
        mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
        mDragGridView.setAdapter(mImage_Grid_Adapter);

        mDragGridView.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                // Index size() is the add cell, which can neither be dragged nor take a drop.
                if (to == mFile_arr.size() || from == mFile_arr.size()) {  //当拖动的view是最后一个或者移动到最后一个时，不进行交换
                    return;
                }
                file_bean temp = mFile_arr.get(from);

                // Moves the item by adjacent swaps; e.g. [A,B,C] from 0 to 2 gives swap(0,1) →
                // [B,A,C], then swap(1,2) → [B,C,A], and set(2, A) writes A at its final place.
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
                // Tapping the add cell opens the capture menu; tapping a non-image file does
                // nothing.
                if (position == mFile_arr.size()) {
                    initPopupWindows();
                } else {
                    if (Util.Image(mFile_arr.get(position).getUrl())) {
                        ArrayList<String> images = new ArrayList<String>();
                        int p = 0;
                        // Builds the list of image URLs only and finds the tapped one's index in
                        // it; e.g. [img1, pdf, img2] with position 2 gives images [img1, img2] and
                        // p = 1. If a URL appears twice, p ends at its last copy.
                        for (int i = 0; i < mFile_arr.size(); i++) {
                            if (Util.Image(mFile_arr.get(i).getUrl())) {
                                if (mFile_arr.get(i).getUrl().equals(mFile_arr.get(position).getUrl())) {
                                    p = images.size();
                                }
                                images.add(mFile_arr.get(i).getUrl());
                            }
                        }
                        Util.imageBrower(p, images, act);
                    }
                }
            }
        });
    }

    //选择
    private void initPopupWindows() {
        BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
        List<MenuItem> menuItems = new ArrayList<>();
        MenuItem delMenuItem = new MenuItem();
        delMenuItem.setText("拍照");
        delMenuItem.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, delMenuItem) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                // Request 1111 is handled in onActivityResult, which appends the photo.
                watermark_data.startCameraActivity(act,1111);
            }
        });

        final MenuItem addMenuItem = new MenuItem();
        addMenuItem.setText("选择图片");
        addMenuItem.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, addMenuItem) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                // When the permission check returns true, the picker is not opened.
                if(checkPermissionUtil.checkSelfPermissionImagePicker(act)){
                    return;
                }
                ImagePicker.getInstance()
                        .setTitle("示例科技")//设置标题
                        .showCamera(false)//设置是否显示拍照按钮
                        .showImage(true)//设置是否展示图片
                        .showVideo(false)//设置是否展示视频
                        .setMaxCount(1000)//设置最大选择图片数目
                        .setImageLoader(new GlideLoader())//设置自定义图片加载器
                        .setImagePaths(mImagePaths)//回显选择的图片
                        .start(act, 1);
            }
        });

        menuItems.add(delMenuItem);
        menuItems.add(addMenuItem);
        bottomMenuFragment.setMenuItems(menuItems);
        bottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // selectItems is the whole current selection, not only new picks, so the two
                    // loops below bring mFile_arr in line with it.
                    ArrayList<String> imagePaths = data.getStringArrayListExtra("selectItems");
                    //不存在的刪除
                    for (int i = 0; i < mImagePaths.size(); i++) {
                        boolean isTure = true;
                        for (int w = 0; w < imagePaths.size(); w++) {
                            if (mImagePaths.get(i).equals(imagePaths.get(w))) {
                                isTure = false;
                            }
                        }
                        if (isTure) {
                            for (int w = 0; w < mFile_arr.size(); w++) {
                                if (mImagePaths.get(i).equals(mFile_arr.get(w).getUrl())) {
                                    mFile_arr.remove(w);
                                    break;
                                }
                            }
                        }
                    }

                    //判断是否已存在
                    for (int i = 0; i < imagePaths.size(); i++) {
                        boolean isTure = true;
                        for (int w = 0; w < mFile_arr.size(); w++) {
                            if (imagePaths.get(i).equals(mFile_arr.get(w).getUrl())) {
                                isTure = false;
                            }
                        }
                        File file = new File(imagePaths.get(i));
                        // The limit is 1024 * 1024 * 100 = 104,857,600 bytes; a larger file gets a
                        // toast and is not added.
                        if (file.length() > 1024 * 1024 * 100) {
                            Util.showToast(act, "文件大于100M");
                            isTure = false;
                        }

                        if (isTure) {
                            String fileName = "";
                            String mypreview = "";
                            try {
                                // The text after the last dot becomes the file type and the text
                                // after the last slash the display name; with no dot, lastIndexOf
                                // gives -1, so the whole path becomes the type.
                                mypreview = imagePaths.get(i).substring(imagePaths.get(i).lastIndexOf(".") + 1);
                                fileName = imagePaths.get(i).substring(imagePaths.get(i).lastIndexOf("/") + 1, imagePaths.get(i).length());
                            } catch (Exception e) {
                                mypreview = "";
                            }
                            String fileLength = Util.getFileLength(imagePaths.get(i));
                            file_bean idForUrlBean = new file_bean(imagePaths.get(i), fileName, mypreview, fileLength);
                            mFile_arr.add(idForUrlBean);
                        }
                    }
                    // The returned list replaces the old one, so the next picker launch starts
                    // from this selection.
                    mImagePaths = imagePaths;
                    mImage_Grid_Adapter.upDataList(mFile_arr, imagePaths);
                }
                break;
            case 1111:
                // Camera shots are only added while fewer than 1000 files are held, matching the
                // picker's setMaxCount(1000).
                if (mFile_arr.size() < 1000) {
                    if (resultCode == RESULT_OK) {
                        // The camera screen returns the saved file's path, type and name as
                        // extras.
                        String fileOutPath = data.getStringExtra("fileOutPath");
                        String fileOutType = data.getStringExtra("fileOutType");
                        String fileOutName = data.getStringExtra("fileOutName");
                        String fileLength = Util.getFileLength(fileOutPath);
                        file_bean idForUrlBean = new file_bean(fileOutPath, fileOutName, fileOutType, fileLength);
                        mFile_arr.add(idForUrlBean);
                        // The path is also added to mImagePaths so the picker shows it as selected
                        // and the removal loop above can match it.
                        mImagePaths.add(fileOutPath);
                        mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
                    }
                }
                break;
        }
    }
}
