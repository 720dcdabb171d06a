/*
 * Collects a settlement confirmation: an amount, optional text, and two attachment lists, each
 * shown in a draggable grid with a trailing add cell. The add cell opens a bottom menu that starts
 * the watermark camera, video capture, the image picker or the document chooser. Each source uses
 * its own request code, so onActivityResult knows which list to update. The first list goes with
 * mImagePaths1 and the second with mImagePaths2. On submit, once the amount and both lists are
 * present, uploadFiles sends both lists to OSS as two tagged batches. When both JSON results have
 * arrived, postConfirm posts the form together with the order code from the intent, and the
 * server's result code decides whether the page closes, the user is sent to login, or a message is
 * shown.
 */
package com.example.tjhd.maintenance.settle_money;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.copy_ios_popup_wd.BottomMenuFragment;
import com.example.copy_ios_popup_wd.MenuItem;
import com.example.copy_ios_popup_wd.MenuItemOnClickListener;
import com.example.file.FileLoadingDialog;
import com.example.file.PictureVideoFilesLoadingUtil;
import com.example.oss_upload_file.OSSClientUtil;
import com.example.oss_upload_file.OSSUploadFiles;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.imagepicker.GlideLoader;
import com.example.tjhd.project_details.construction_process.progress.constructor.task_item;
import com.example.tjhd.project_details.construction_process.progress.date_dialog.progress_upload_dialog;
import com.example.tjhd.questions_submitted.adapter.Image_Grid_Adapter;
import com.example.tjhd.questions_submitted.constructor.file_bean;
import com.example.tjhd.watermark_camera.watermark_data;
import com.example.tjhd_hy.project.activity.LocalVideoActivity;
import com.example.tjhd_hy.project.utils.DragGridView;
import com.example.utils.FileUtils;
import com.example.utils.TopWindowUtils;
import com.example.utils.UtilsFile;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.example.utils.checkPermissionUtil;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.lcw.library.imagepicker.ImagePicker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//支付确认页面
public class settleMoneyConfirmActivity extends BaseActivity implements BaseInterface {
    //region 变量
    private DragGridView mDragGridView1,mDragGridView2;//支付确认单,保证金扣留文件
    private ImageView mFinish;
    private EditText mAmountEdit;//确认金额
    private Button mButton;//确认
    private EditText mContentEdit;//确认内容

    private static final int REQUEST_SELECT_IMAGES_CODE = 1;

    private Image_Grid_Adapter mImage_Grid_Adapter1,mImage_Grid_Adapter2;
    /**
     * The two attachment lists, in display order. Drag reordering, picker results, captures and
     * chosen documents all edit them in place, and uploadFiles sends them in their current order.
     */
    private ArrayList<file_bean> mFile_arr1 = new ArrayList<>();
    private ArrayList<file_bean> mFile_arr2 = new ArrayList<>();
    /**
     * Paths last known to the picker for each grid. They are passed back to ImagePicker as the
     * preselected set and compared with its next result to decide which entries to drop. Captured
     * videos, photos and chosen documents are appended here too.
     */
    private ArrayList<String> mImagePaths1 = new ArrayList<>();
    private ArrayList<String> mImagePaths2 = new ArrayList<>();

    /**
     * Filled by initData from the intent extra "code" and sent by postConfirm as its own request
     * argument; it is null if the extra is absent.
     */
    private String code = "";//工单编号

    //endregion

    //region oncreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settle_money_confirm);
        // initView has to run first, because the grid setup and the listeners both use the views
        // it looks up.
        initView();
        initDragGridView1();//支付确认单
        initDragGridView2();//保证金扣留文件
        initData();
        initViewOper();
    }
    //endregion

    //region  初始化布局
    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_settle_money_confirm_finish);
        mAmountEdit = findViewById(R.id.activity_settle_money_confirm_edit1);
        mDragGridView1 = findViewById(R.id.activity_settle_money_confirm_gridview1);
        mDragGridView2 = findViewById(R.id.activity_settle_money_confirm_gridview2);
        mContentEdit = findViewById(R.id.activity_settle_money_confirm_edit2);
        mButton = findViewById(R.id.activity_settle_money_confirm_submit);
    }
    //endregion

    //region 初始化数据
    @Override
    public void initData() {
        Intent plintent = getIntent();
        // Read once here. postConfirm sends the value as it is.
        code = plintent.getStringExtra("code");//获取上一页传过来的编号
    }
    //endregion

    //region 点击监听
    @Override
    public void initViewOper() {

        mAmountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only reformats when focus leaves a non-empty field, so a cleared field stays
                // empty and the submit check reports it.
                if(!hasFocus && !mAmountEdit.getText().toString().isEmpty()){
                    String str = Util.keepDecimal(mAmountEdit.getText().toString());
                    mAmountEdit.setText(str);
                }
            }
        });

        mButton.setOnClickListener(view -> {
            String Confirm_amount = mAmountEdit.getText().toString().trim();
            if (Confirm_amount.isEmpty()){
                Util.showToast(act,"请输入确认金额");
                return;
            }
            // The amount is reformatted with Util.keepDecimal and written back before the
            // attachment checks, so postConfirm later reads the formatted value from the field.
            String str = Util.keepDecimal(Confirm_amount);
            mAmountEdit.setText(str);

            // Both lists must be non-empty, because onSuccess posts only after both batches have
            // reported a result.
            if (mFile_arr1.isEmpty()){
                Util.showToast(act,"请选择支付确认单");
                return;
            }
            if (mFile_arr2.isEmpty()){
                Util.showToast(act,"请选择保证金扣留文件");
                return;
            }
            uploadFiles();
        });

        mFinish.setOnClickListener(view -> {
            // Leaving discards all input. Only the button labelled 确认返回 finishes the activity; any
            // other label leaves the page open.
            HintDialogBase.showDialog(act,"确认返回后将不会保存当前操作，是否继续？","确认返回","取消");
            HintDialogBase.setOnClickListener(tag1 -> {
                if (tag1.equals("确认返回")){
                    finish();
                }
            });
        });
    }
    //endregion

    //region 展示上传中弹框
    private progress_upload_dialog mUploadDialog = null;
    /**
     * Builds a new non-cancellable dialog on every submit and stores it in mUploadDialog, sized by
     * Util.setDialogWindow with the factor 0.7.
     */
    private void showUploadDialog() {
        mUploadDialog = new progress_upload_dialog(act);
        mUploadDialog.setCancelable(false);
        mUploadDialog.setCanceledOnTouchOutside(false);
        mUploadDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mUploadDialog.show();
        Util.setDialogWindow(act, mUploadDialog, 0.7);
    }
    //endregion

    //region 隐藏上传中弹框
    private void dismissUploadDialog() {
        // The null check matters because the upload failure callback clears mUploadDialog, leaving
        // the failure dialog on screen.
        if (mUploadDialog != null && mUploadDialog.isShowing()){
            mUploadDialog.dismiss();
        }
    }
    //endregion

    //region 图片和视频上传
    private int UploadFilesNumberSum = 0; // 上传总共图频数量
    private int UploadFilesNumber = 0; // 上传进程
    /**
     * Request codes route onActivityResult. Codes 1 and 2 are picker results for the first and
     * second grid, 4 and 5 are chosen documents, 100 and 101 are captured videos, and 1111 and
     * 1112 are watermark camera photos.
     */
    private static final int READ_REQUEST_CODE = 4;
    private static final int REQUEST_SELECT_IMAGES_CODE2 = 2;

    /**
     * JSON of each grid's uploaded file list. An empty string means that batch has not reported
     * success in the current submit.
     */
    private String file1 = "";
    private String file2 = "";
    /**
     * 上传图片和视频
     */
    private void uploadFiles() {
        // Reset before each upload so that results from an earlier attempt cannot satisfy the
        // both-done check in onSuccess.
        file1 = "";
        file2 = "";
        UploadFilesNumber = 0;
        showUploadDialog();
        // The total counts the files of both grids together, since both batches advance the same
        // counter.
        UploadFilesNumberSum = mFile_arr1.size()+mFile_arr2.size();
        if (mUploadDialog != null) {
            mUploadDialog.setContent("图频上传中...","（"+UploadFilesNumber+"/"+UploadFilesNumberSum+"）");
        }

        final OSSUploadFiles files = new OSSUploadFiles();
        OSSClientUtil util = new OSSClientUtil(act);
        // Runs once OSS credentials have been obtained. Each grid's file_bean entries are
        // converted to task_item.FileBean and uploaded as a separate batch under the repair/
        // prefix.
        util.setOnOSSClientCallback((oss, stsTokenModels) -> {
            ArrayList<task_item.FileBean> files1 = new ArrayList<>();
            for (int i = 0; i < mFile_arr1.size(); i++) {
                files1.add(new task_item.FileBean(mFile_arr1.get(i).getUrl(),mFile_arr1.get(i).getType(),mFile_arr1.get(i).getName(),mFile_arr1.get(i).getSize()));
            }
            // The first grid's batch is tagged -1 and the second's 1. onSuccess checks for these
            // same values to decide which JSON field to fill.
            files.uploadFiles(oss, files1, -1,-1,stsTokenModels, "repair/");

            ArrayList<task_item.FileBean> files2 = new ArrayList<>();
            for (int i = 0; i < mFile_arr2.size(); i++) {
                files2.add(new task_item.FileBean(mFile_arr2.get(i).getUrl(),mFile_arr2.get(i).getType(),mFile_arr2.get(i).getName(),mFile_arr2.get(i).getSize()));
            }
            files.uploadFiles(oss, files2, 1,1,stsTokenModels, "repair/");
        });

        // 设置上传回调
        files.setOnOSSCallback(new OSSUploadFiles.onOSSCallback() {
            @Override
            public void onSuccess(ArrayList<task_item.FileBean> files,int tag,int stage) {
                Gson gson = new Gson();
                // The two batches may finish in either order. Each result is stored by its tag,
                // and the request is sent only when both strings are non-empty.
                if(tag == -1){
                    file1 = gson.toJson(files);
                }
                if(tag == 1){
                    file2 = gson.toJson(files);
                }
                if(!file1.isEmpty() && !file2.isEmpty()){
                    mUploadDialog.setContent("内容上传中...","");
                    postConfirm();//提交
                }
            }
            @Override
            public void onProgressNumber() {
                // Called once per finished file, so the counter climbs toward UploadFilesNumberSum
                // across both batches.
                UploadFilesNumber++;
                if (mUploadDialog != null) {
                    mUploadDialog.setContent("图频上传中...","（"+UploadFilesNumber+"/"+UploadFilesNumberSum+"）");
                }
            }

            @Override
            public void onFailure() {
                if (mUploadDialog != null) {
                    mUploadDialog.setContent("上传失败,请退出重新上传","");
                    // The failure text stays on the dialog, which can now be cancelled by the user.
                    // Later calls to dismissUploadDialog and onProgressNumber no longer reach it.
                    mUploadDialog.setCancelable(true);
                    mUploadDialog = null;
                }
            }
        });
        // Called last, so both callbacks are already registered when the credential request
        // completes.
        util.GetOSSAccreditConstruction();
    }
    //endregion

    //region 提交
    private void postConfirm() {
        // Reached only from onSuccess, after both file JSON strings are set. The amount comes from
        // the field that the submit handler already reformatted.
        String Confirm_amount = getTvText(mAmountEdit);
        String content = getTvText(mContentEdit);

        Map<String, String> params = new HashMap<>();
        params.put("settlement_confirm_amount", Confirm_amount);
        params.put("payment_confirm_files", file1);
        params.put("deposit_files", file2);
        // confirm_content is optional. It is left out of the map, rather than sent empty, when the
        // field is blank.
        if(!content.isEmpty()){
            params.put("confirm_content", content);
        }
        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        // The order code goes as a separate argument; the map carries the amount, the two file
        // JSON strings and the optional content.
        Call<ResponseBody> call = apiService.postV3Tj_MaintenanceSettle_Confirm("V3Tj.MaintenanceSettle.Confirm",code,params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(json);
                // The upload dialog is dismissed before the result is handled, whatever code the
                // server returns.
                dismissUploadDialog();
                switch (code_result) {
                    case "200":
                        ToastUtils.show("操作成功");
                        // RESULT_OK tells the calling screen that the confirmation went through.
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case "10101":
                        // For code 10101, the stored preferences are cleared, every activity
                        // tracked by ActivityCollectorTJ is finished, and the login page is
                        // started.
                        Utils_Sp.DeleteAll(act);
                        ActivityCollectorTJ.finishAll(act);
                        Intent intent = new Intent(act, LoginActivity.class);
                        startActivity(intent);
                        break;
                    // Any other code shows the server's message. The acknowledgement listener
                    // takes no further action.
                    default:
                        //显示提示弹出框
                        HintDialogBase.showDialog(act, Utils_Json.getCode_msg(json), "知道了");
                        //弹出框点击监听
                        HintDialogBase.setOnClickListener(tag -> {
                            if (tag.equals("知道了")) {
                            }
                        });
                        break;
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure only the dialog is dismissed. The lists and fields keep
                // their contents, so submit can be pressed again.
                dismissUploadDialog();
            }
        });
    }
    //endregion

    //region 支付确认单
    /**
     *拖动控件
     */
    private void initDragGridView1() {
        // A transparent ColorDrawable replaces the default pressed highlight of the grid cells.
        mDragGridView1.setSelector(new ColorDrawable(0));
        //获得适配器
        mImage_Grid_Adapter1 = new Image_Grid_Adapter(act);
        // The adapter is given the list and the path list. Drag edits change mFile_arr1 in place
        // and call notifyDataSetChanged, while the result handlers call upDataList again.
        mImage_Grid_Adapter1.upDataList(mFile_arr1,mImagePaths1);
        //设置适配器
        mDragGridView1.setAdapter(mImage_Grid_Adapter1);
        //长点击回调接口
        mDragGridView1.setOnChangeListener(new DragGridView.OnChanageListener() {
            public void onChange(int from, int to) {
                // An index equal to the list size is the trailing add cell, so a drag that starts
                // or ends there changes nothing.
                if(to != mFile_arr1.size() && from != mFile_arr1.size()){
                    file_bean temp = mFile_arr1.get(from);
                    // Adjacent swaps shift the item step by step. For [A,B,C] with from 0 and to
                    // 2: swap(0,1) gives [B,A,C], then swap(1,2) gives [B,C,A], so A ends at index
                    // 2 and B and C each move up one.
                    if(from < to){
                        for(int i = from; i < to; i++){
                            Collections.swap(mFile_arr1, i, i + 1);
                        }
                    }else if(from > to){
                        for(int i=from; i>to; i--){
                            Collections.swap(mFile_arr1, i, i - 1);
                        }
                    }
                    // After the swaps, temp already sits at index to; setting it there keeps that
                    // placement explicit.
                    mFile_arr1.set(to, temp);
                    mImage_Grid_Adapter1.notifyDataSetChanged();
                }
            }
        });
        //GridView item监听
        mDragGridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position equal to the list size is the add cell; any lower position is an
                // existing attachment.
                if (position == mFile_arr1.size() ){//点击了中间加号
                    //  region 底部弹出框
                    initPopupWindows1("支付确认单");
                } else {
                    // Images open in the browser with only the image entries of the list.
                    // position1 is the clicked image's index within that filtered list: for
                    // [x.pdf, a.jpg, b.jpg], clicking b.jpg gives [a.jpg, b.jpg] and index 1. If
                    // the same URL appears twice, the last match decides the index.
                    if(Util.Image(mFile_arr1.get(position).getUrl())){
                        ArrayList<String> imagePaths1 = new ArrayList<>();
                        int position1 = 0;
                        for(int i = 0; i < mFile_arr1.size(); i++){
                            if(Util.Image(mFile_arr1.get(i).getUrl())){
                                if(mFile_arr1.get(i).getUrl().equals(mFile_arr1.get(position).getUrl())){
                                    position1 = imagePaths1.size();
                                }
                                imagePaths1.add(mFile_arr1.get(i).getUrl());
                            }
                        }
                        Util.imageBrower(position1, imagePaths1,act);
                    } else if(Util.MP4(mFile_arr1.get(position).getUrl())){
                        Intent intent = new Intent(act, LocalVideoActivity.class);
                        intent.putExtra("path", mFile_arr1.get(position).getUrl());
                        startActivity(intent);
                    } else {
                        // For other files, a URL beginning with http is downloaded through
                        // PictureVideoFilesLoadingUtil together with its name. Anything else is
                        // opened as a local file.
                        if (mFile_arr1.get(position).getUrl().substring(0,4).equals("http")){
                            PictureVideoFilesLoadingUtil.FileLoading(act,mFile_arr1.get(position).getUrl(),mFile_arr1.get(position).getName());
                        } else {
                            FileLoadingDialog.OpenFile(act,mFile_arr1.get(position).getUrl());
                        }
                    }
                }
            }
        });
    }
    //endregion

    //region 保证金扣留文件
    /**
     *拖动控件
     */
    private void initDragGridView2() {
        // Behaves the same as the first grid, but bound to mFile_arr2, mImagePaths2 and
        // mImage_Grid_Adapter2.
        mDragGridView2.setSelector(new ColorDrawable(0));
        //获得适配器
        mImage_Grid_Adapter2 = new Image_Grid_Adapter(act);
        mImage_Grid_Adapter2.upDataList(mFile_arr2,mImagePaths2);
        //设置适配器
        mDragGridView2.setAdapter(mImage_Grid_Adapter2);
        //长点击回调接口
        mDragGridView2.setOnChangeListener(new DragGridView.OnChanageListener() {
            public void onChange(int from, int to) {
                if(to != mFile_arr2.size() && from != mFile_arr2.size()){
                    file_bean temp = mFile_arr2.get(from);
                    if(from < to){
                        for(int i = from; i < to; i++){
                            Collections.swap(mFile_arr2, i, i + 1);
                        }
                    }else if(from > to){
                        for(int i=from; i>to; i--){
                            Collections.swap(mFile_arr2, i, i - 1);
                        }
                    }
                    mFile_arr2.set(to, temp);
                    mImage_Grid_Adapter2.notifyDataSetChanged();
                }
            }
        });
        //GridView item监听
        mDragGridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag passed here only needs to differ from 支付确认单. initPopupWindows1 tests for
                // that one string and sends every other tag to the second grid's request codes.
                if (position == mFile_arr2.size() ){//点击了中间加号
                    //  region 底部弹出框
                    initPopupWindows1("现场使用图频");
                } else {
                    if(Util.Image(mFile_arr2.get(position).getUrl())){
                        ArrayList<String> imagePaths2 = new ArrayList<>();
                        int position1 = 0;
                        for(int i = 0; i < mFile_arr2.size(); i++){
                            if(Util.Image(mFile_arr2.get(i).getUrl())){
                                if(mFile_arr2.get(i).getUrl().equals(mFile_arr2.get(position).getUrl())){
                                    position1 = imagePaths2.size();
                                }
                                imagePaths2.add(mFile_arr2.get(i).getUrl());
                            }
                        }
                        Util.imageBrower(position1, imagePaths2,act);
                    } else if(Util.MP4(mFile_arr2.get(position).getUrl())){
                        Intent intent = new Intent(act, LocalVideoActivity.class);
                        intent.putExtra("path", mFile_arr2.get(position).getUrl());
                        startActivity(intent);
                    } else {
                        if (mFile_arr2.get(position).getUrl().substring(0,4).equals("http")){
                            PictureVideoFilesLoadingUtil.FileLoading(act,mFile_arr2.get(position).getUrl(),mFile_arr2.get(position).getName());
                        } else {
                            FileLoadingDialog.OpenFile(act,mFile_arr2.get(position).getUrl());
                        }
                    }
                }
            }
        });
    }
    //endregion

    //region 底部弹框点击事件
    private void initPopupWindows1(final String tag) {
        // Builds a four-item bottom menu: photo, video, picker and document. The tag selects the
        // request code, and only the exact string 支付确认单 targets the first grid.
        final BottomMenuFragment fragment = new BottomMenuFragment();

        List<MenuItem> menuItems = new ArrayList<>();
        final MenuItem menuItem1 = new MenuItem();
        menuItem1.setText("拍照");
        menuItem1.setMenuItemOnClickListener(new MenuItemOnClickListener(fragment, menuItem1) {
            @Override
            public void onClickMenuItem(View view, MenuItem menuItem) {
                if(tag.equals("支付确认单")){
                    // The watermark camera returns under 1111 or 1112, and onActivityResult reads
                    // the path, name and type from its extras.
                    watermark_data.startCameraActivity(act,1111);
                } else {
                    watermark_data.startCameraActivity(act,1112);
                }
            }
        });

        final MenuItem menuItem2 = new MenuItem();
        menuItem2.setText("拍视频");
        menuItem2.setMenuItemOnClickListener(new MenuItemOnClickListener(fragment, menuItem2) {
            @Override
            public void onClickMenuItem(View view, MenuItem menuItem) {
                // If the video permission check returns true, the action stops here and no camera
                // is started.
                if (checkPermissionUtil.checkSelfPermissionVideo(act)) return;
                Intent intent1 = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // EXTRA_SIZE_LIMIT is in bytes: 100 × 1024 × 1024 = 104,857,600, the same 100 MB
                // bound the picker branch applies. Quality 1 requests high-quality capture.
                intent1.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 100l * 1024 * 1024);
                intent1.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                if(tag.equals("支付确认单")){
                    startActivityForResult(intent1, 100);
                } else {
                    startActivityForResult(intent1, 101);
                }
            }
        });

        final MenuItem menuItem3 = new MenuItem();
        menuItem3.setText("选择图频");
        menuItem3.setMenuItemOnClickListener(new MenuItemOnClickListener(fragment, menuItem3) {
            @Override
            public void onClickMenuItem(View view, MenuItem menuItem) {
                // The maximum of 1000 matches the bound the photo branch checks. The grid's
                // current path list is passed so the picker opens with it preselected, and the
                // result returns under code 1 or 2.
                if (checkPermissionUtil.checkSelfPermissionImagePicker(act)) return;
                ImagePicker.getInstance()
                        .setTitle("示例应用")//设置标题
                        .showCamera(false)//设置是否显示拍照按钮
                        .showImage(true)//设置是否展示图片
                        .showVideo(true)//设置是否展示视频
                        .setMaxCount(1000)
                        .setImageLoader(new GlideLoader())//设置自定义图片加载器
                        .setImagePaths(tag.equals("支付确认单")?mImagePaths1:mImagePaths2)//保存上一次选择图片的状态，如果不需要可以忽略
                        .start(act, tag.equals("支付确认单")?REQUEST_SELECT_IMAGES_CODE:REQUEST_SELECT_IMAGES_CODE2); // 打开选择器
            }
        });

        final MenuItem menuItem4 = new MenuItem();
        menuItem4.setText("选择文件");
        menuItem4.setMenuItemOnClickListener(new MenuItemOnClickListener(fragment, menuItem4) {
            @Override
            public void onClickMenuItem(View view, MenuItem menuItem) {
                // An explanation banner is shown before the storage permission request and
                // dismissed in both the granted and the denied callbacks.
                TopWindowUtils.show(act,"存储权限使用说明:","示例应用需要申请存储、用于选择文件。拒绝或取消授权不影响使用其他服务");
                XXPermissions.with(act).permission(Manifest.permission.READ_EXTERNAL_STORAGE).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        TopWindowUtils.dismiss();
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("*/*");
                        if(tag.equals("支付确认单")){
                            startActivityForResult(intent, READ_REQUEST_CODE);
                        } else {
                            startActivityForResult(intent, 5);
                        }
                    }
                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        Util.showToast(act,"权限获取失败");
                        TopWindowUtils.dismiss();
                    }
                });
            }
        });

        menuItems.add(menuItem1);
        menuItems.add(menuItem2);
        menuItems.add(menuItem3);
        menuItems.add(menuItem4);
        fragment.setMenuItems(menuItems);
        fragment.show(getFragmentManager(), "BottomMenuFragment");
        // endregion
    }
    //endregion

    //region 拍照、拍视频、选择图片、 选择视频的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_SELECT_IMAGES_CODE://支付确认单 选择图频
                if (resultCode == RESULT_OK) {
                    // The picker returns the whole current selection, not just new items, so the
                    // earlier selection is reconciled against it.
                    ArrayList<String> imagePaths1 = data.getStringArrayListExtra("selectItems");//获取选择的图片集合
                    // Each path selected before but missing now is removed from the file list;
                    // only the first entry with that URL is removed.
                    for(int k = 0;k < mImagePaths1.size();k++){//删除操作
                        boolean del = true;
                        // 判断数据是否需要删除
                        for(int i = 0;i < imagePaths1.size();i++){
                            if(mImagePaths1.get(k).equals(imagePaths1.get(i))){
                                del = false;
                            }
                        }
                        if(del){//执行删除操作
                            for(int j = 0;j < mFile_arr1.size();j++){
                                if(mImagePaths1.get(k).equals(mFile_arr1.get(j).getUrl())){
                                    mFile_arr1.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    // A returned path is added only if the list does not already hold that URL and
                    // the file is at most 100 MB (104,857,600 bytes). Larger files show a toast
                    // and are skipped.
                    for(int i = 0;i < imagePaths1.size();i++){
                        boolean add = true;
                        for(int j = 0;j < mFile_arr1.size();j++){//遍历已添加的图片集合
                            if(imagePaths1.get(i).equals(mFile_arr1.get(j).getUrl())){
                                add = false;
                            }
                        }
                        //判断文件大小
                        if (new File(imagePaths1.get(i)).length() > 100 * 1024 * 1024){
                            Util.showToast(act,"文件大于100M");
                            add = false;
                        }
                        if(add){//执行添加操作
                            String type = "";
                            String name = "";
                            try{
                                // For a/b/c.jpg this gives type jpg and name c.jpg. With no dot or
                                // slash, lastIndexOf gives -1, so the substring starts at 0 and
                                // the whole path is kept.
                                type = imagePaths1.get(i).substring(imagePaths1.get(i).lastIndexOf(".")+1);
                                name = imagePaths1.get(i).substring(imagePaths1.get(i).lastIndexOf("/")+1,imagePaths1.get(i).length());
                            }catch (Exception e){}
                            //获取文件大小
                            String size = Util.getFileLength(imagePaths1.get(i));
                            mFile_arr1.add(new file_bean(imagePaths1.get(i),name,type,size));
                        }
                    }
                    // The returned list becomes the remembered selection and is given to the
                    // adapter, so the next picker launch starts from it.
                    mImagePaths1 = imagePaths1;
                    mImage_Grid_Adapter1.upDataList(mFile_arr1,imagePaths1);
                }
                break;
            // Same reconciliation as code 1, applied to the second grid's lists.
            case REQUEST_SELECT_IMAGES_CODE2://保证金扣留文件 选择图频
                if (resultCode == RESULT_OK) {
                    ArrayList<String> imagePaths2 = data.getStringArrayListExtra("selectItems");//获取选择的图片集合
                    for(int k = 0;k < mImagePaths2.size();k++){//删除操作
                        boolean del = true;
                        // 判断数据是否需要删除
                        for(int i = 0;i < imagePaths2.size();i++){
                            if(mImagePaths2.get(k).equals(imagePaths2.get(i))){
                                del = false;
                            }
                        }
                        if(del){//执行删除操作
                            for(int j = 0;j < mFile_arr2.size();j++){
                                if(mImagePaths2.get(k).equals(mFile_arr2.get(j).getUrl())){
                                    mFile_arr2.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    for(int i = 0;i < imagePaths2.size();i++){
                        boolean add = true;
                        for(int j = 0;j < mFile_arr2.size();j++){//遍历已添加的图片集合
                            if(imagePaths2.get(i).equals(mFile_arr2.get(j).getUrl())){
                                add = false;
                            }
                        }
                        //判断文件大小
                        if (new File(imagePaths2.get(i)).length() > 100 * 1024 * 1024){
                            Util.showToast(act,"文件大于100M");
                            add = false;
                        }
                        if(add){//执行添加操作
                            String type = "";
                            String name = "";
                            try{
                                type = imagePaths2.get(i).substring(imagePaths2.get(i).lastIndexOf(".")+1);
                                name = imagePaths2.get(i).substring(imagePaths2.get(i).lastIndexOf("/")+1,imagePaths2.get(i).length());
                            }catch (Exception e){}
                            //获取文件大小
                            String size = Util.getFileLength(imagePaths2.get(i));
                            mFile_arr2.add(new file_bean(imagePaths2.get(i),name,type,size));
                        }
                    }
                    mImagePaths2 = imagePaths2;
                    mImage_Grid_Adapter2.upDataList(mFile_arr2,imagePaths2);
                }
                break;
            // region  拍视频
            case 100://支付确认单 拍视频
                // Handled whenever data carries a Uri. The file path is resolved with
                // UtilsFile.getPath, and name and type are parsed from it as in the picker branch.
                if (data != null) {
                    if (data.getData() != null) {
                        // 得到视频的路径
                        Uri videoUri = data.getData();
                        String videoPath = UtilsFile.getPath(act, videoUri);
                        String type = "";
                        String name = "";
                        try{
                            type = videoPath.substring(videoPath.lastIndexOf(".")+1);
                            name = videoPath.substring(videoPath.lastIndexOf("/")+1,videoPath.length());
                        }catch (Exception e){}
                        //获取文件大小
                        String size = Util.getFileLength(videoPath);
                        mFile_arr1.add(new file_bean(videoPath,name,type,size));
                        // Also appended to the path list, so the picker shows the video as already
                        // selected, and deselecting it there later removes it from the grid.
                        mImagePaths1.add(videoPath);
                        mImage_Grid_Adapter1.upDataList(mFile_arr1,mImagePaths1);
                    }
                }
                break;
            case 101://保证金扣留文件 拍视频
                if (data != null) {
                    if (data.getData() != null) {
                        Uri videoUri = data.getData();
                        String imagePath = UtilsFile.getPath(act, videoUri);
                        String type = "";
                        String name = "";
                        try{
                            type = imagePath.substring(imagePath.lastIndexOf(".")+1);
                            name = imagePath.substring(imagePath.lastIndexOf("/")+1,imagePath.length());
                        }catch (Exception e){}
                        //获取文件大小
                        String size = Util.getFileLength(imagePath);
                        mFile_arr2.add(new file_bean(imagePath,name,type,size));
                        mImagePaths2.add(imagePath);
                        mImage_Grid_Adapter2.upDataList(mFile_arr2,mImagePaths2);
                    }
                }
                break;
            // endregion
            // region  拍照
            case 1111://支付确认单 拍照
                // Photos are added only while the list holds fewer than 1000 entries, the picker's
                // maximum. Name and type come from the camera's result extras instead of being
                // parsed from the path.
                if (mFile_arr1.size() < 1000) {
                    if (resultCode == RESULT_OK) {
                        String path = data.getStringExtra("fileOutPath"); //获取图片路径，显示图片
                        String type = data.getStringExtra("fileOutType");
                        String name = data.getStringExtra("fileOutName");
                        //获取文件大小
                        String size = Util.getFileLength(path);
                        mFile_arr1.add(new file_bean(path,name,type,size));
                        mImagePaths1.add(path);
                        mImage_Grid_Adapter1.upDataList(mFile_arr1,mImagePaths1);
                    }
                }
                break;
            case 1112://保证金扣留文件 拍照
                if (mFile_arr2.size() < 1000) {
                    if (resultCode == RESULT_OK) {
                        String path = data.getStringExtra("fileOutPath"); //获取图片路径，显示图片
                        String type = data.getStringExtra("fileOutType");
                        String name = data.getStringExtra("fileOutName");
                        //获取文件大小
                        String size = Util.getFileLength(path);
                        mFile_arr2.add(new file_bean(path,name,type,size));
                        mImagePaths2.add(path);
                        mImage_Grid_Adapter2.upDataList(mFile_arr2,mImagePaths2);
                    }
                }
                break;
            // endregion
            // region  选择文件
            case READ_REQUEST_CODE://支付确认单 选择文件
                // The chosen Uri is turned into a File by FileUtils.getFileFromUritwo. On
                // IOException a toast is shown, file stays null, and nothing is added.
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    File file = null;
                    try {
                        file = FileUtils.getFileFromUritwo(act, uri);
                    } catch (IOException e) {
                        Util.showToast(act,"文件读取失败");
                    }
                    if (file != null) {
                        String FilePath = file.getAbsolutePath();
                        String FileName = file.getName();
                        String type = "";
                        try{
                            type = FilePath.substring(FilePath.lastIndexOf(".")+1);
                        }catch (Exception e){}
                        //获取文件大小
                        String size = Util.getFileLength(FilePath);
                        // Unlike the picker branch, this entry is added without duplicate or size
                        // checks, and it is recorded in mImagePaths1 like the captures.
                        mImagePaths1.add(FilePath);
                        mFile_arr1.add(new file_bean(FilePath,FileName,type,size));
                        mImage_Grid_Adapter1.upDataList(mFile_arr1,mImagePaths1);
                    }
                }
                break;
            // Same handling as code 4, applied to mFile_arr2 and mImagePaths2.
            case 5://保证金扣留文件 选择文件
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    File file = null;
                    try {
                        file = FileUtils.getFileFromUritwo(act, uri);
                    } catch (IOException e) {
                        Util.showToast(act,"文件读取失败");
                    }
                    if (file != null) {
                        String FilePath = file.getAbsolutePath();
                        String FileName = file.getName();
                        String type = "";
                        try{
                            type = FilePath.substring(FilePath.lastIndexOf(".")+1);
                        }catch (Exception e){}
                        //获取文件大小
                        String size = Util.getFileLength(FilePath);
                        mImagePaths2.add(FilePath);
                        mFile_arr2.add(new file_bean(FilePath,FileName,type,size));
                        mImage_Grid_Adapter2.upDataList(mFile_arr2,mImagePaths2);
                    }
                }
                break;
            // endregion
            default:
                break;
        }
    }
    //endregion

}
