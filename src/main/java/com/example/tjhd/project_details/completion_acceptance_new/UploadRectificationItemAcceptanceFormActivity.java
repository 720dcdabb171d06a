/*
 * Lets the user collect rectification acceptance form files (camera shots, gallery images,
 * documents) in a reorderable grid, upload them to object storage, and submit the uploaded file
 * list for the record named by global_id. Selection state lives in two lists: mFile_arr holds one
 * file_bean per attachment in display order, and mImagePaths holds the paths given to the image
 * picker as its preselection. Each result in onActivityResult updates both lists and passes them
 * back to the grid adapter. Submission runs in a fixed order: show a progress dialog, get storage
 * credentials through OSSClientUtil, upload through OSSUploadFiles while counting progress, then
 * post the JSON list of uploaded files to the API.
 */
package com.example.tjhd.project_details.completion_acceptance_new;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.example.application.MyApplication;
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
import com.example.tjhd.fragment.backlog.BacklogJump;
import com.example.tjhd.imagepicker.GlideLoader;
import com.example.tjhd.project_details.construction_process.progress.constructor.task_item;
import com.example.tjhd.project_details.construction_process.progress.date_dialog.progress_upload_dialog;
import com.example.tjhd.questions_submitted.adapter.Image_Grid_Adapter;
import com.example.tjhd.questions_submitted.constructor.file_bean;
import com.example.tjhd.watermark_camera.watermark_data;
import com.example.tjhd_hy.project.utils.DragGridView;
import com.example.tjhd_hy.project.utils.ToastUi;
import com.example.utils.FileUtils;
import com.example.utils.TopWindowUtils;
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

/**
 * 上传整改验收单
 */

public class UploadRectificationItemAcceptanceFormActivity extends BaseActivity implements BaseInterface {

    /**
     * Request code for the system document picker. The camera uses the literal 1111 and the image
     * picker uses REQUEST_SELECT_IMAGES_CODE, so all three must stay distinct for onActivityResult
     * to route each result.
     */
    private static final int READ_REQUEST_CODE = 4;
    private static final int REQUEST_SELECT_IMAGES_CODE = 1;

    private ImageView mFinish;
    private DragGridView mDragGridView;
    private Button mButton;
    private String global_id;
    /**
     * The grid shows one cell per entry plus a trailing add cell, so position mFile_arr.size()
     * always means "add" in the grid listeners.
     */
    private ArrayList<file_bean> mFile_arr = new ArrayList<>();//已选文件
    /**
     * Besides picker selections, document and camera paths are also appended here, so this list
     * can hold paths the picker itself never returned.
     */
    private ArrayList<String> mImagePaths = new ArrayList<>();//存储图片路径
    /**
     * Both counters exist only to build the "(done/total)" progress text, and uploadFiles resets
     * them at the start of each run.
     */
    private int UploadFilesNumberSum = 0;//上传总文件数量
    private int UploadFilesNumber = 0;//上传成功文件数量
    private Image_Grid_Adapter mImage_Grid_Adapter;
    private progress_upload_dialog mUploadDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_rectification_item_acceptance_form);

        // initView must run first because initDragGridView and initViewOper use the views it
        // finds; global_id from initData is read only at submission time.
        initView();
        initDragGridView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_upload_rectification_item_acceptance_form_finish);
        mDragGridView = findViewById(R.id.activity_upload_rectification_item_acceptance_form_gridview);
        mButton = findViewById(R.id.activity_upload_rectification_item_acceptance_form_button);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // Stays null if the caller did not supply the extra; the value is passed unchanged to the
        // submit request.
        global_id = intent.getStringExtra("global_id");
    }

    @Override
    public void initViewOper() {
        mButton.setOnClickListener(v -> {
            if (mFile_arr.isEmpty()) {
                ToastUtils.show("请选择整改验收单");
            } else {
                uploadFiles();
            }
        });
        mFinish.setOnClickListener(v -> {
            // The button texts are compared as strings in the listener below, so only the confirm
            // text closes the screen and any other choice keeps the current selection.
            HintDialogBase.showDialog(act, "确认返回后将不会保存当前操作，是否继续？",
                    "确认返回", "取消");
            HintDialogBase.setOnClickListener(text -> {
                if (text.equals("确认返回")) {
                    finish();
                }
            });
        });
    }

    /**
     * 初始化拖动控件
     */
    private void initDragGridView() {
        mDragGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mImage_Grid_Adapter = new Image_Grid_Adapter(act);
        // The adapter receives the same list objects, so in-place changes show after
        // notifyDataSetChanged. When mImagePaths is replaced by a new list, upDataList must be
        // called again.
        mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
        mDragGridView.setAdapter(mImage_Grid_Adapter);
        //拖动位置回调
        mDragGridView.setOnChangeListener((from, to) -> {
            // Drags that start or end on the trailing add cell are ignored, so that cell always
            // stays last.
            if (to != mFile_arr.size() && from != mFile_arr.size()) {
                file_bean file_bean = mFile_arr.get(from);
                // Adjacent swaps carry the dragged item step by step. For example, [A,B,C] dragged
                // from 0 to 2 becomes [B,A,C] and then [B,C,A]; the following set(2, A) leaves it
                // unchanged.
                if (from < to) {
                    for (int i = from; i < to; i++) {
                        Collections.swap(mFile_arr, i, i + 1);
                    }
                } else if (from > to) {
                    for (int i = from; i > to; i--) {
                        Collections.swap(mFile_arr, i, i - 1);
                    }
                }
                mFile_arr.set(to, file_bean);
                mImage_Grid_Adapter.notifyDataSetChanged();
            }
        });
        mDragGridView.setOnItemClickListener((parent, view, position, id) -> {
            // A tap on the add cell opens the source menu; a tap on any other cell opens the image
            // browser.
            if (position == mFile_arr.size()) {
                initPopupWindows();
            } else {
                ArrayList<String> list = new ArrayList<>();
                int Index = 0;
                // Only image files go into the browser list, so Index is the tapped file's
                // position among images. For example, files [doc, img1, img2] tapped at 2 give
                // list [img1, img2] and Index 1. A tapped non-image leaves Index at 0.
                for (int i = 0; i < mFile_arr.size(); i++) {
                    boolean Image = Util.Image(mFile_arr.get(i).getUrl());
                    if (Image) {
                        String url = mFile_arr.get(i).getUrl();
                        String url_click = mFile_arr.get(position).getUrl();
                        if (url.equals(url_click)) {
                            Index = list.size();
                        }
                        list.add(mFile_arr.get(i).getUrl());
                    }
                }
                Util.imageBrower(Index, list, act);
            }
        });
    }

    /**
     * 上传阿里云
     */
    private void uploadFiles() {
        // The dialog is created before the first setContent call so the progress text lands on the
        // new instance.
        showUploadDialog();
        UploadFilesNumber = 0;
        // The total is fixed from the file count at the moment upload starts.
        UploadFilesNumberSum = mFile_arr.size();//获取上传附件总数
        if (mUploadDialog != null) {
            mUploadDialog.setContent("整改验收单上传中...", "（" + UploadFilesNumber + "/" + UploadFilesNumberSum + "）");
        }
        OSSUploadFiles mOSSUploadFiles = new OSSUploadFiles();
        OSSClientUtil mOSSClientUtil = new OSSClientUtil(act);
        // Runs once credentials arrive. It converts each file_bean into a FileBean and uploads the
        // whole list under the "rectify/" directory after the returned prefix.
        mOSSClientUtil.setOnOSSClientCallback((oss, Prefix) -> {
            ArrayList<task_item.FileBean> bFiles = new ArrayList<>();
            for (int i = 0; i < mFile_arr.size(); i++) {
                bFiles.add(new task_item.FileBean(mFile_arr.get(i).getUrl(),
                        mFile_arr.get(i).getType(), mFile_arr.get(i).getName(),
                        mFile_arr.get(i).getSize()));
            }
            mOSSUploadFiles.uploadFiles(oss, bFiles, -1,
                    -1, Prefix, "rectify/");
        });
        // Listeners are registered before GetOSSAccreditConstruction starts the chain, so no
        // callback can arrive before they are attached.
        mOSSUploadFiles.setOnOSSCallback(new OSSUploadFiles.onOSSCallback() {
            @Override
            public void onSuccess(ArrayList<task_item.FileBean> files, int imageUrlNumber, int videoUrlNumber) {
                // The uploaded FileBean list is serialized to JSON with Gson and sent as the
                // single "files" form field.
                String s = new Gson().toJson(files);
                mUploadDialog.setContent("内容上传中...", "");
                postUpdateJgCheckFiles(s);
            }

            @Override
            public void onProgressNumber() {
                // Called once per finished file. For three files, the text reads (1/3), (2/3) and
                // then (3/3).
                UploadFilesNumber = UploadFilesNumber + 1;
                if (mUploadDialog != null) {
                    mUploadDialog.setContent("整改验收单上传中...", "（" + UploadFilesNumber + "/" + UploadFilesNumberSum + "）");
                }
            }

            @Override
            public void onFailure() {
                if (mUploadDialog != null) {
                    // Making the dialog cancelable lets the user dismiss the failure message.
                    // Clearing the field stops later progress calls from updating it, and
                    // dismissUploadDialog then skips it.
                    mUploadDialog.setContent("上传失败,请退出重新上传", "");
                    mUploadDialog.setCancelable(true);
                    mUploadDialog = null;
                }
            }
        });
        // Starts the whole chain: credentials, then upload, then submission from onSuccess.
        mOSSClientUtil.GetOSSAccreditConstruction();
    }

    /**
     * 提交整改验收单文件
     */
    private void postUpdateJgCheckFiles(String files) {
        Map<String, String> map = new HashMap<>();
        map.put("files", files);
        // The method name string and global_id identify the target record; the map carries the
        // serialized file list.
        ApiManager.getInstance().create(ApiService.class).postV3Tj_CompletedBills_UpdateJgCheckFiles("V3Tj.CompletedBills.UpdateJgCheckFiles", global_id, map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Closes the shared loading dialog through Util, which is separate from the upload
                // progress dialog closed just below.
                Util.dialog_dismiss();
                String body = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(body);
                dismissUploadDialog();
                // The code value from the response JSON picks the branch: "200" is success,
                // "10101" clears stored preferences and restarts at login, and anything else shows
                // the server message.
                if (code_result.equals("200")) {
                    ToastUi.getToastEmail().ToastShow_textview(act, null, "提交成功");
                    // isEnterpriseBacklog selects the exit path. With 1, BacklogJump continues the
                    // flow and this method does not call finish. With 2, the backlog flag is set
                    // and the screen closes. Any other value just closes.
                    if (MyApplication.isEnterpriseBacklog == 1) {
                        BacklogJump mBacklogJump = new BacklogJump(act);
                        mBacklogJump.startOperationSuccess();
                    } else {
                        if (MyApplication.isEnterpriseBacklog == 2) {
                            BacklogJump.setOperationSuccess();
                        }
                        finish();
                    }
                } else if (code_result.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    String code_msg = Utils_Json.getCode_msg(body);
                    Util.showToast(act, code_msg);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only closes the progress dialog; the selected files stay in
                // place, so the button can start a new upload.
                dismissUploadDialog();
            }
        });
    }

    private void showUploadDialog() {
        mUploadDialog = new progress_upload_dialog(act);
        // The dialog cannot be dismissed by back or outside touch until onFailure makes it
        // cancelable. Its window width is set to 0.7 of the screen by Util.setDialogWindow.
        mUploadDialog.setCancelable(false);
        mUploadDialog.setCanceledOnTouchOutside(false);
        mUploadDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mUploadDialog.show();
        Util.setDialogWindow(act, mUploadDialog, 0.7);
    }

    private void dismissUploadDialog() {
        // The null check is needed because onFailure in uploadFiles clears mUploadDialog.
        if (mUploadDialog != null && mUploadDialog.isShowing()) {
            mUploadDialog.dismiss();
        }
    }

    /**
     * 选择弹窗
     */
    private void initPopupWindows() {
        BottomMenuFragment mBottomMenuFragment = new BottomMenuFragment();
        List<MenuItem> menuItems = new ArrayList<>();
        MenuItem item_11 = new MenuItem();
        item_11.setText("拍照");
        item_11.setMenuItemOnClickListener(new MenuItemOnClickListener(mBottomMenuFragment, item_11) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                // The camera result returns under request code 1111 with the output path, type and
                // name as extras.
                watermark_data.startCameraActivity(act, 1111);
            }
        });
        MenuItem item_22 = new MenuItem();
        item_22.setText("选择图片");
        item_22.setMenuItemOnClickListener(new MenuItemOnClickListener(mBottomMenuFragment, item_22) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                // When the permission check returns true, the picker is not opened.
                boolean HarmonyOs = checkPermissionUtil.checkSelfPermissionImagePicker(act);
                if (HarmonyOs) {
                    return;
                }
                // Passing mImagePaths preselects the current images. The limit of 1000 matches the
                // cap the camera branch checks in onActivityResult.
                ImagePicker.getInstance().setTitle("示例公司").showCamera(false).showImage(true).showVideo(false).setMaxCount(1000).setImageLoader(new GlideLoader()).setImagePaths(mImagePaths).start(act, REQUEST_SELECT_IMAGES_CODE);
            }
        });
        MenuItem item_33 = new MenuItem();
        item_33.setText("选择文件");
        item_33.setMenuItemOnClickListener(new MenuItemOnClickListener(mBottomMenuFragment, item_33) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                // The explanation banner stays visible while the permission request runs and is
                // dismissed on both outcomes.
                TopWindowUtils.show(act, "存储权限使用说明:", "示例应用需要申请存储、用于选择文件。拒绝或取消授权不影响使用其他服务");
                //请求存储权限
                XXPermissions.with(act).permission("android.permission.READ_EXTERNAL_STORAGE").permission("android.permission.WRITE_EXTERNAL_STORAGE").request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        TopWindowUtils.dismiss();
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
        menuItems.add(item_11);
        menuItems.add(item_22);
        menuItems.add(item_33);
        mBottomMenuFragment.setMenuItems(menuItems);
        mBottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case READ_REQUEST_CODE://选择文件回调
                if (resultCode == Activity.RESULT_OK) {
                    String FileType = "";
                    if (data != null) {
                        Uri uri = data.getData();
                        File file = null;
                        try {
                            // Copies the chosen content into a File. On IOException the file stays
                            // null and nothing is added.
                            file = FileUtils.getFileFromUritwo(act, uri);
                        } catch (IOException e) {
                            Util.showToast(act, "文件读取失败");
                        }
                        //获取文件的绝对路径
                        if (file != null) {
                            String path = file.getAbsolutePath();
                            String name = file.getName();
                            try {
                                // Takes the text after the last dot. For "/x/report.pdf" this
                                // gives "pdf"; for a path with no dot, lastIndexOf returns -1, so
                                // the whole path is used.
                                FileType = path.substring(path.lastIndexOf(".") + 1);
                            } catch (Exception e) {

                            }
                            String length = Util.getFileLength(path);
                            mImagePaths.add(path);
                            mFile_arr.add(new file_bean(path, name, FileType, length));
                            mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
                        }
                    }
                }
                break;
            case REQUEST_SELECT_IMAGES_CODE://选择照片回调
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns the complete current selection, not only the changes, so
                    // the two loops below reconcile mFile_arr against it.
                    ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("selectItems");
                    // Any path in mImagePaths that is missing from the new selection has its first
                    // matching file_bean removed from mFile_arr.
                    for (int i = 0; i < mImagePaths.size(); i++) {
                        boolean remove = true;
                        for (int j = 0; j < stringArrayListExtra.size(); j++) {
                            if (mImagePaths.get(i).equals(stringArrayListExtra.get(j))) {
                                remove = false;
                            }
                        }
                        if (remove) {
                            for (int j = 0; j < mFile_arr.size(); j++) {
                                if (mImagePaths.get(i).equals(mFile_arr.get(j).getUrl())) {
                                    mFile_arr.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    // Each returned path not already in mFile_arr is added. For "/a/b/c.jpg", the
                    // name is "c.jpg" and the type is "jpg".
                    for (int i = 0; i < stringArrayListExtra.size(); i++) {
                        boolean ADD = true;
                        for (int j = 0; j < mFile_arr.size(); j++) {
                            if (stringArrayListExtra.get(i).equals(mFile_arr.get(j).getUrl())) {
                                ADD = false;
                            }
                        }
                        if (ADD) {
                            String sou = "";
                            String name = "";
                            try {
                                sou = stringArrayListExtra.get(i).substring(stringArrayListExtra.get(i).lastIndexOf(".") + 1);
                                name = stringArrayListExtra.get(i).substring(stringArrayListExtra.get(i).lastIndexOf("/") + 1, stringArrayListExtra.get(i).length());
                            } catch (Exception e) {

                            }
                            String length = Util.getFileLength(stringArrayListExtra.get(i));
                            mFile_arr.add(new file_bean(stringArrayListExtra.get(i), name, sou, length));
                        }
                    }
                    // Replaces the list reference, which is why upDataList is called again right
                    // after.
                    mImagePaths = stringArrayListExtra;
                    mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
                }
                break;
            case 1111://拍照回调
                // A camera shot is added only while fewer than 1000 files are selected; otherwise
                // the result is dropped.
                if (resultCode == Activity.RESULT_OK && mFile_arr.size() < 1000) {
                    String path = data.getStringExtra("fileOutPath");
                    String type = data.getStringExtra("fileOutType");
                    String fileOutName = data.getStringExtra("fileOutName");
                    String length = Util.getFileLength(path);
                    mFile_arr.add(new file_bean(path, fileOutName, type, length));
                    mImagePaths.add(path);
                    mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
                }
                break;
        }
    }
}
