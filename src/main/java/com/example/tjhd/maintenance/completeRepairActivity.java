/*
 * Collects a repair report: two required text fields and two draggable file grids, then uploads
 * every attached file and posts the report. The first grid gathers watermark-camera shots and
 * recorded videos. The second gathers watermark-camera shots and image-picker selections, and
 * mImagePaths2 serves as the picker's preselection list. Submitting validates all four inputs,
 * shows a non-cancellable progress dialog, fetches upload credentials and uploads both grids as
 * separate batches. Once both batches have reported back, it sends their JSON together with the
 * texts and the intent's code. Results from the camera, the recorder and the picker all arrive in
 * onActivityResult, told apart by request code.
 */
package com.example.tjhd.maintenance;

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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements BaseInterface through initView, initData and initViewOper, which onCreate calls in a
 * fixed order after setting the layout.
 */
public class completeRepairActivity extends BaseActivity implements BaseInterface {

    /**
     * Request code for the image picker; in onActivityResult, 100, 1111 and 1112 mark the video
     * recorder and the two watermark-camera launches.
     */
    private static final int REQUEST_SELECT_IMAGES_CODE = 0x01;//选择图片

    private ImageView mFinish;
    private EditText mContentEdit1;
    private EditText mContentEdit2;
    private DragGridView mDragGridView1;
    private DragGridView mDragGridView2;
    private Button mSubmitBut;
    private Image_Grid_Adapter mImage_Grid_Adapter1;
    private Image_Grid_Adapter mImage_Grid_Adapter2;

    /**
     * Files in the first grid, in display order; this order is uploaded and serialized as the
     * files form field.
     */
    private ArrayList<file_bean> mFile_arr1 = new ArrayList<>();
    /**
     * Files in the second grid, serialized as the repair_photo form field.
     */
    private ArrayList<file_bean> mFile_arr2 = new ArrayList<>();
    /**
     * Paths for the first grid, kept alongside mFile_arr1 and handed to its adapter; no picker
     * reads this list.
     */
    private ArrayList<String> mImagePaths1 = new ArrayList<>();
    /**
     * Paths the image picker shows as already chosen. Each picker result replaces it with the
     * returned list, and entries missing from a new selection are dropped from mFile_arr2.
     */
    private ArrayList<String> mImagePaths2 = new ArrayList<>();
    /**
     * Identifier from the launching intent, sent with the repair request; it is null if the extra
     * is absent.
     */
    private String code;
    /**
     * Set by Show_dialog_progress and set to null on upload failure, so later progress updates and
     * dismiss calls skip the dialog.
     */
    private progress_upload_dialog mUploadDialog = null;

    /**
     * Total file count of both grids, fixed when an upload starts. The progress text shows
     * UploadFilesNumber over it: 3 + 2 files give (0/5), then (1/5) after the first file.
     */
    private int UploadFilesNumberSum = 0;
    private int UploadFilesNumber = 0;
    /**
     * Serialized result of each batch. Each stays empty until its batch succeeds, and the request
     * is posted only when file1 and file2 are both non-empty.
     */
    private String file1 = "";
    private String file2 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_repair);
        // Views must be bound before the grids are set up, because both grid initializers use
        // them; the code extra is read before any submit can happen.
        initView();
        initDragGridView1();
        initDragGridView2();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_complete_repair_finish);
        mContentEdit1 = findViewById(R.id.activity_complete_repair_content1);
        mContentEdit2 = findViewById(R.id.activity_complete_repair_content2);
        mDragGridView1 = findViewById(R.id.activity_complete_repair_gridview1);
        mDragGridView2 = findViewById(R.id.activity_complete_repair_gridview2);
        mSubmitBut = findViewById(R.id.activity_complete_repair_submit);
    }

    @Override
    public void initData() {
        code = getIntent().getStringExtra("code");
    }

    @Override
    public void initViewOper() {
        // Checks stop at the first missing input: fault text, repair plan, at least one first-grid
        // file, then at least one second-grid file. The upload starts only when all of them pass.
        mSubmitBut.setOnClickListener(view -> {
            if (getTvText(mContentEdit1).isEmpty()) {
                ToastUtils.show(("请输入故障内容"));
                return;
            }
            if (getTvText(mContentEdit2).isEmpty()) {
                ToastUtils.show(("请输入维修方案"));
                return;
            }
            if (mFile_arr1.isEmpty()) {
                ToastUtils.show(("请选择维修后图频"));
                return;
            }
            if (mFile_arr2.isEmpty()) {
                ToastUtils.show(("请选择维修单"));
                return;
            }
            uploadFiles();
        });

        mFinish.setOnClickListener(view -> {
            // Leaving discards everything entered. Only a result equal to the confirm label closes
            // the screen; the cancel label does nothing.
            HintDialogBase.showDialog(act, "确认返回后将不会保存当前操作，是否继续？", "确认返回", "取消");
            HintDialogBase.setOnClickListener(result -> {
                if (result.equals("确认返回")) {
                    finish();
                }
            });
        });
    }

    /*
     *   显示文件上传进度条对话框
     * */
    private void Show_dialog_progress() {
        mUploadDialog = new progress_upload_dialog(act);//显示上传进度条对话框
        // The dialog cannot be dismissed by back or by an outside tap while files upload. It
        // closes through Dismiss_dialog_progress, or by back after an upload failure.
        mUploadDialog.setCancelable(false);// 不能手动取消
        mUploadDialog.setCanceledOnTouchOutside(false);//触摸外部不取消
        // A transparent window background leaves only the dialog layout visible; setDialogWindow
        // is then given 0.7 as its size factor.
        mUploadDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mUploadDialog.show();
        Util.setDialogWindow(act, mUploadDialog, .7);
    }

    /*
     *   关闭文件上传进度条对话框
     * */
    private void Dismiss_dialog_progress() {
        // Guarded, so calls after a failure (field null) or after the dialog has already closed do
        // nothing.
        if (mUploadDialog != null && mUploadDialog.isShowing()) {
            mUploadDialog.dismiss();//关闭上传进度条对话框
        }
    }

    //OSS上传文件
    private void uploadFiles() {
        // Clearing both results and the counter makes a repeated submission wait for two fresh
        // batches instead of reusing earlier JSON.
        file1 = "";
        file2 = "";
        UploadFilesNumber = 0;
        Show_dialog_progress();
        // Summed after the dialog exists, so the first progress text starts at zero uploaded.
        UploadFilesNumberSum = mFile_arr1.size() + mFile_arr2.size();
        if (mUploadDialog != null) {
            mUploadDialog.setContent("图频上传中...", "（" + UploadFilesNumber + "/" + UploadFilesNumberSum + "）");
        }
        //OSS上传文件
        OSSUploadFiles mClass = new OSSUploadFiles();
        //获取OSS秘钥
        OSSClientUtil mOSSClientUtil = new OSSClientUtil(act);
        // Runs once credentials arrive. Each grid is copied into FileBean entries (url, type,
        // name, size) and uploaded as its own batch under the repair/ prefix. The batches are
        // tagged -1 for the first grid and 1 for the second, so onSuccess can tell them apart.
        // This callback and the upload callback are both registered before the credential request
        // at the end of the method.
        mOSSClientUtil.setOnOSSClientCallback((ossClient, oss_response_data_data) -> {
            ArrayList<task_item.FileBean> Bean = new ArrayList<>();
            //循环maintenance文件
            for (int j = 0; j < mFile_arr1.size(); j++) {
                Bean.add(new task_item.FileBean(mFile_arr1.get(j).getUrl(), mFile_arr1.get(j).getType(), mFile_arr1.get(j).getName(), mFile_arr1.get(j).getSize()));
            }
            mClass.uploadFiles(ossClient, Bean, -1, -1, oss_response_data_data, "repair/");
            ArrayList<task_item.FileBean> Bean2 = new ArrayList<>();
            //循环repair文件
            for (int j = 0; j < mFile_arr2.size(); j++) {
                Bean2.add(new task_item.FileBean(mFile_arr2.get(j).getUrl(), mFile_arr2.get(j).getType(), mFile_arr2.get(j).getName(), mFile_arr2.get(j).getSize()));
            }
            mClass.uploadFiles(ossClient, Bean2, 1, 1, oss_response_data_data, "repair/");
        });
        //成功回调方法
        mClass.setOnOSSCallback(new OSSUploadFiles.onOSSCallback() {
            //接口放回成功数据
            @Override
            public void onSuccess(ArrayList<task_item.FileBean> Bean, int type, int position) {
                Gson gson = new Gson();
                // Batches may finish in either order; each writes its own field, and whichever
                // finishes second triggers the post.
                if (type == -1) {
                    file1 = gson.toJson(Bean);
                }
                if (type == 1) {
                    file2 = gson.toJson(Bean);
                }
                // Submit required both lists to be non-empty, so each serialized batch is a
                // non-empty string once set.
                if (!file1.isEmpty() && !file2.isEmpty()) {
                    //上传内容
                    mUploadDialog.setContent("内容上传中...", "");
                    postRepair(file1, file2);
                }
            }

            @Override
            public void onProgressNumber() {
                // Called once per uploaded file across both batches, so the count rises toward
                // UploadFilesNumberSum.
                UploadFilesNumber++;
                if (mUploadDialog != null) {
                    mUploadDialog.setContent("图频上传中...", "（" + UploadFilesNumber + "/" + UploadFilesNumberSum + "）");
                }
            }

            @Override
            public void onFailure() {
                if (mUploadDialog != null) {
                    // The dialog stays on screen with the failure text and becomes cancellable.
                    // Dropping the reference stops further progress text and makes
                    // Dismiss_dialog_progress skip it.
                    mUploadDialog.setContent("上传失败,请退出重新上传", "");
                    mUploadDialog.setCancelable(true);
                    mUploadDialog = null;
                }
            }
        });
        //获取OSS上传文件秘钥
        mOSSClientUtil.GetOSSAccreditConstruction();
    }

    private void postRepair(String files, String repair_photo) {
        // Form fields: remark carries the fault text, repair_plan the plan, files the first grid's
        // JSON and repair_photo the second grid's JSON. The method name and code go as separate
        // arguments.
        String content1 = getTvText(mContentEdit1);
        String content2 = getTvText(mContentEdit2);
        Map<String, String> mStringMap = new HashMap<>();
        mStringMap.put("remark", content1);
        mStringMap.put("repair_plan", content2);
        mStringMap.put("files", files);
        mStringMap.put("repair_photo", repair_photo);
        ApiService mApiService = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> mStringCall = mApiService.postV3Tj_MaintenanceEmergency_Repair("V3Tj.MaintenanceEmergency.Repair", code, mStringMap);
        //请求接口返回数据
        mStringCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(result);
                // The dialog closes before any outcome is handled, so it never stays over a toast,
                // the login screen or a finished activity.
                Dismiss_dialog_progress();
                if (code_result.equals("200")) {
                    // RESULT_OK tells the caller the repair was submitted.
                    setResult(RESULT_OK);
                    finish();
                } else if (code_result.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    Intent intent = new Intent(act, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Any other code shows the server's message and keeps the form and the
                    // attached files for another attempt.
                    Util.showToast(act, Utils_Json.getCode_msg(result));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only closes the dialog; no message is shown and the inputs
                // remain, so the user can submit again.
                Dismiss_dialog_progress();
            }
        });
    }

    private void initDragGridView1() {
        // A zero-alpha ColorDrawable hides the grid's default press highlight.
        mDragGridView1.setSelector(new ColorDrawable(0));
        mImage_Grid_Adapter1 = new Image_Grid_Adapter(act);
        mImage_Grid_Adapter1.upDataList(mFile_arr1, mImagePaths1);
        mDragGridView1.setAdapter(mImage_Grid_Adapter1);

        mDragGridView1.setOnChangeListener(new DragGridView.OnChanageListener() {

            @Override
            public void onChange(int from, int to) {
                // Index size is the add cell after the last file, so a drag to or from it changes
                // nothing.
                if (to == mFile_arr1.size()) return;
                if (from == mFile_arr1.size()) return;
                file_bean temp = mFile_arr1.get(from);
                //逐个移动到目标位置
                if (from < to) {
                    // Adjacent swaps carry the dragged item to its target and shift the items in
                    // between by one. For [A,B,C,D] moved from 0 to 2, the swaps give [B,A,C,D],
                    // then [B,C,A,D].
                    for (int i = from; i < to; i++) {
                        Collections.swap(mFile_arr1, i, i + 1);
                    }
                } else if (from > to) {
                    for (int i = from; i > to; i--) {
                        Collections.swap(mFile_arr1, i, i - 1);
                    }
                }
                // After the swaps the dragged item already sits at to, so this writes the same
                // object back.
                mFile_arr1.set(to, temp);
                mImage_Grid_Adapter1.notifyDataSetChanged();
            }
        });

        mDragGridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking the add cell opens the capture menu; any other cell opens its file
                // according to kind.
                if (position == mFile_arr1.size()) {
                    initPopupWindows1();
                } else {
                    if (Util.Image(mFile_arr1.get(position).getUrl())) {
                        //----判断多张图片查看-----
                        ArrayList<String> mPicturePreview = new ArrayList<>();
                        // The preview list holds only images, and first is the clicked file's
                        // index within it. For [image a, video v, image b] clicked at 2, the
                        // preview is [a, b] and first is 1. With duplicate URLs the last match
                        // wins.
                        int first = 0;
                        for (int j = 0; j < mFile_arr1.size(); j++) {
                            if (Util.Image(mFile_arr1.get(j).getUrl())) {
                                if (mFile_arr1.get(j).getUrl().equals(mFile_arr1.get(position).getUrl())) {
                                    first = mPicturePreview.size();
                                }
                                mPicturePreview.add(mFile_arr1.get(j).getUrl());
                            }
                        }
                        Util.imageBrower(first, mPicturePreview, act);
                    } else if (Util.MP4(mFile_arr1.get(position).getUrl())) {
                        // Videos are played by path in LocalVideoActivity.
                        Intent intent = new Intent(act, LocalVideoActivity.class);
                        intent.putExtra("path", mFile_arr1.get(position).getUrl());
                        startActivity(intent);
                    } else {
                        // For other files, an http prefix means a remote URL that is downloaded
                        // and opened; otherwise the local path is opened directly.
                        if (mFile_arr1.get(position).getUrl().substring(0, 4).equals("http")) {
                            PictureVideoFilesLoadingUtil.FileLoading(act, mFile_arr1.get(position).getUrl(), mFile_arr1.get(position).getName());
                        } else {
                            FileLoadingDialog.OpenFile(act, mFile_arr1.get(position).getUrl());
                        }
                    }
                }
            }
        });
    }

    /**
     * Same drag and click handling as the first grid, applied to mFile_arr2 and opening the second
     * menu.
     */
    private void initDragGridView2() {
        mDragGridView2.setSelector(new ColorDrawable(0));
        mImage_Grid_Adapter2 = new Image_Grid_Adapter(act);
        mImage_Grid_Adapter2.upDataList(mFile_arr2, mImagePaths2);
        mDragGridView2.setAdapter(mImage_Grid_Adapter2);

        mDragGridView2.setOnChangeListener(new DragGridView.OnChanageListener() {

            @Override
            public void onChange(int from, int to) {
                if (to == mFile_arr2.size()) return;
                if (from == mFile_arr2.size()) return;
                file_bean temp = mFile_arr2.get(from);
                //逐个移动到目标位置
                if (from < to) {
                    for (int i = from; i < to; i++) {
                        Collections.swap(mFile_arr2, i, i + 1);
                    }
                } else if (from > to) {
                    for (int i = from; i > to; i--) {
                        Collections.swap(mFile_arr2, i, i - 1);
                    }
                }
                mFile_arr2.set(to, temp);
                mImage_Grid_Adapter2.notifyDataSetChanged();
            }
        });

        // Here the add cell opens initPopupWindows2, which offers the image picker instead of
        // video recording.
        mDragGridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == mFile_arr2.size()) {
                    initPopupWindows2();
                } else {
                    if (Util.Image(mFile_arr2.get(position).getUrl())) {
                        //----判断多张图片查看-----
                        ArrayList<String> mPicturePreview = new ArrayList<>();
                        int first = 0;
                        for (int j = 0; j < mFile_arr2.size(); j++) {
                            if (Util.Image(mFile_arr2.get(j).getUrl())) {
                                if (mFile_arr2.get(j).getUrl().equals(mFile_arr2.get(position).getUrl())) {
                                    first = mPicturePreview.size();
                                }
                                mPicturePreview.add(mFile_arr2.get(j).getUrl());
                            }
                        }
                        Util.imageBrower(first, mPicturePreview, act);
                    } else if (Util.MP4(mFile_arr2.get(position).getUrl())) {
                        Intent intent = new Intent(act, LocalVideoActivity.class);
                        intent.putExtra("path", mFile_arr2.get(position).getUrl());
                        startActivity(intent);
                    } else {
                        if (mFile_arr2.get(position).getUrl().substring(0, 4).equals("http")) {
                            PictureVideoFilesLoadingUtil.FileLoading(act, mFile_arr2.get(position).getUrl(), mFile_arr2.get(position).getName());
                        } else {
                            FileLoadingDialog.OpenFile(act, mFile_arr2.get(position).getUrl());
                        }
                    }
                }
            }
        });
    }

    /**
     * Menu for the first grid: a watermark photo with request code 1111 or system video capture
     * with 100. Both results are appended to mFile_arr1.
     */
    private void initPopupWindows1() {
        BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
        List<MenuItem> menuItems = new ArrayList<>();
        MenuItem mMenuItem1 = new MenuItem();
        mMenuItem1.setText("拍照");
        mMenuItem1.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, mMenuItem1) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                //打开水印相机
                watermark_data.startCameraActivity(act, 1111);
            }
        });

        MenuItem mMenuItem2 = new MenuItem();
        mMenuItem2.setText("拍视频");
        mMenuItem2.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, mMenuItem2) {
            @Override
            public void onClickMenuItem(View v, MenuItem clickMenu) {
                // When the permission helper returns true, the recorder is not started.
                if (checkPermissionUtil.checkSelfPermissionVideo(act)) return;
                Intent mIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);//启动录像
                // The long literal keeps the product in long arithmetic: 1024 * 1024 * 100 =
                // 104857600 bytes.
                mIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024L * 1024 * 100);//限制视频最大100M
                mIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);//设置1为高质量
                // Request code 100 returns the recorded video's URI to onActivityResult.
                startActivityForResult(mIntent, 100);
            }
        });

        menuItems.add(mMenuItem1);
        menuItems.add(mMenuItem2);
        bottomMenuFragment.setMenuItems(menuItems);
        bottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");
    }

    /**
     * Menu for the second grid: a watermark photo with code 1112 or the image picker with
     * REQUEST_SELECT_IMAGES_CODE.
     */
    private void initPopupWindows2() {
        BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
        List<MenuItem> menuItems = new ArrayList<>();
        MenuItem mMenuItem1 = new MenuItem();
        mMenuItem1.setText("拍照");
        mMenuItem1.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, mMenuItem1) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                //打开水印相机
                watermark_data.startCameraActivity(act, 1112);
            }
        });

        MenuItem mMenuItem2 = new MenuItem();
        mMenuItem2.setText("选择图片");
        mMenuItem2.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, mMenuItem2) {
            @Override
            public void onClickMenuItem(View v, MenuItem clickMenu) {
                if (checkPermissionUtil.checkSelfPermissionImagePicker(act)) return;
                // 启动图片选择器
                ImagePicker imagePicker = ImagePicker.getInstance();
                // The cap of 1000 matches the per-grid limit that the watermark-camera results
                // check.
                int maxCount = 1000; //最大数量
                boolean showCamera = false;//是否显示照相
                boolean showVideo = true;//是否显示视频
                boolean showImage = true;//是否显示图片
                imagePicker.setTitle("星河工坊");  // 设置标题
                imagePicker.showCamera(showCamera);  // 是否显示拍照按钮
                imagePicker.showImage(showImage);   // 是否显示图片
                imagePicker.showVideo(showVideo);   // 是否显示视频
                imagePicker.setMaxCount(maxCount);  // 最大选择数量
                imagePicker.setImageLoader(new GlideLoader());  // 设置图片加载器
                // Passing mImagePaths2 marks earlier picks, and second-grid camera photos added to
                // it, as selected. Deselecting one of them there removes it from the grid.
                imagePicker.setImagePaths(mImagePaths2);//已经选择的图片，图片选择器会标记出来
                imagePicker.start(act, REQUEST_SELECT_IMAGES_CODE);           // 打开图片选择器
            }
        });

        menuItems.add(mMenuItem1);
        menuItems.add(mMenuItem2);
        bottomMenuFragment.setMenuItems(menuItems);
        bottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker and watermark-camera branches check resultCode; the video branch relies
        // on data being non-null.
        switch (requestCode) {
            case REQUEST_SELECT_IMAGES_CODE:
                if (resultCode == RESULT_OK) {
                    // The returned list is the complete new selection, not only the additions.
                    ArrayList<String> mImagePaths = data.getStringArrayListExtra("selectItems");
                    //循环 判断 未选中的文件 直接删除
                    for (int i = 0; i < mImagePaths2.size(); i++) {
                        // First pass: each previously selected path missing from the new selection
                        // is removed from mFile_arr2, at most one entry per path because of the
                        // break.
                        boolean deleteTrue = true;//默认可以删除
                        //判断父级文件有的子级文件和新传递进来的 一样 就不删除
                        for (int j = 0; j < mImagePaths.size(); j++) {
                            if (mImagePaths2.get(i).equals(mImagePaths.get(j))) {
                                deleteTrue = false;
                            }
                        }
                        if (deleteTrue) {
                            //循环判断删除
                            for (int j = 0; j < mFile_arr2.size(); j++) {
                                if (mImagePaths2.get(i).equals(mFile_arr2.get(j).getUrl())) {
                                    mFile_arr2.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    //循环判断 新选择的文件 父级文件里没有添加 如果有 就不进行处理 直接忽略文件
                    for (int j = 0; j < mImagePaths.size(); j++) {
                        // Second pass: each selected path that is not already in the grid and not
                        // over the size limit is appended, so reselecting unchanged items adds no
                        // duplicates.
                        boolean addTrue = true;//默认可以添加
                        //循环判断 是否新添加的文件在 父级文件里不含有 如果存在 就让判断取消则不添加
                        for (int k = 0; k < mFile_arr2.size(); k++) {
                            if (mImagePaths.get(j).equals(mFile_arr2.get(k).getUrl())) {
                                addTrue = false;
                            }
                        }
                        //判断大小是否大于100M 不添加
                        File file = new File(mImagePaths.get(j));
                        // The limit is 100 * 1024 * 1024 = 104857600 bytes, which fits in an int.
                        // A missing file reports length 0 and passes this check.
                        if (file.length() > 100 * 1024 * 1024) {
                            Util.showToast(act, "文件大于100M");
                            addTrue = false;
                        }
                        if (addTrue) {
                            String Suffix = "";
                            String mCourseware_Name = "";
                            try {
                                // For /sdcard/DCIM/a.jpg the suffix is jpg and the name is a.jpg.
                                // A path without a dot yields the whole path as suffix, and an
                                // exception leaves both empty.
                                Suffix = mImagePaths.get(j).substring(mImagePaths.get(j).lastIndexOf(".") + 1);
                                mCourseware_Name = mImagePaths.get(j).substring(mImagePaths.get(j).lastIndexOf("/") + 1, mImagePaths.get(j).length());
                            } catch (Exception e) {
                            }
                            //添加到文件路径中
                            mFile_arr2.add(new file_bean(mImagePaths.get(j), mCourseware_Name, Suffix, Util.getFileLength(mImagePaths.get(j))));
                        }
                    }
                    //直接替換路徑
                    mImagePaths2 = mImagePaths;
                    // mImagePaths2 now refers to the picker's list, so the adapter and the next
                    // picker launch both see the new selection.
                    mImage_Grid_Adapter2.upDataList(mFile_arr2, mImagePaths);
                }
                break;
            // The recorded video's URI is resolved to a file path, then appended to the first grid
            // and to its path list.
            case 100:
                //拍视频
                if (data != null) {
                    if (data.getData() != null) {
                        Uri imageUri = data.getData();//视频路径
                        String mVideoPath = UtilsFile.getPath(act, imageUri);
                        String Suffix = "";
                        String mCourseware_Name = "";
                        try {
                            Suffix = mVideoPath.substring(mVideoPath.lastIndexOf(".") + 1);
                            mCourseware_Name = mVideoPath.substring(mVideoPath.lastIndexOf("/") + 1, mVideoPath.length());
                        } catch (Exception e) {
                        }
                        // Name and suffix stay empty strings when path parsing throws, and the
                        // entry is still added.
                        mFile_arr1.add(new file_bean(mVideoPath, mCourseware_Name, Suffix, Util.getFileLength(mVideoPath)));
                        mImagePaths1.add(mVideoPath);
                        mImage_Grid_Adapter1.upDataList(mFile_arr1, mImagePaths1);
                    }
                }
                break;
            // Watermark-camera result for the first grid; nothing more is added once the grid
            // holds 1000 files.
            case 1111:
                //水印相机
                if (mFile_arr1.size() < 1000) {
                    // Only on RESULT_OK does data carry the output extras.
                    if (resultCode == RESULT_OK) {
                        // Path, type and name come from the camera's extras, and the size is read
                        // from the file at that path.
                        String mfileOutPath = data.getStringExtra("fileOutPath");
                        String mfileOutType = data.getStringExtra("fileOutType");
                        String mfileOutName = data.getStringExtra("fileOutName");
                        mFile_arr1.add(new file_bean(mfileOutPath, mfileOutName, mfileOutType, Util.getFileLength(mfileOutPath)));
                        mImagePaths1.add(mfileOutPath);
                        mImage_Grid_Adapter1.upDataList(mFile_arr1, mImagePaths1);
                    }
                }
                break;
            case 1112:
                //水印相机
                if (mFile_arr2.size() < 1000) {
                    if (resultCode == RESULT_OK) {
                        String mfileOutPath = data.getStringExtra("fileOutPath");
                        String mfileOutType = data.getStringExtra("fileOutType");
                        String mfileOutName = data.getStringExtra("fileOutName");
                        mFile_arr2.add(new file_bean(mfileOutPath, mfileOutName, mfileOutType, Util.getFileLength(mfileOutPath)));
                        // Unlike the first grid, the path also joins mImagePaths2, so the picker
                        // will show this photo as selected and deselecting it there removes it
                        // from the grid.
                        mImagePaths2.add(mfileOutPath);
                        mImage_Grid_Adapter2.upDataList(mFile_arr2, mImagePaths2);
                    }
                }
                break;
        }
    }
}
