/*
 * Lets the user approve or reject a settlement, whose identifier arrives as the intent extra
 * "code", with an optional remark and attached photos, videos or files. Attachments are added from
 * a bottom menu (watermark camera, video capture, gallery picker, document picker);
 * onActivityResult appends each one to mFile_arr and mirrors its path in mImagePaths, and both
 * lists are pushed to the grid adapter. On submit the choice is validated. Any attachments are
 * uploaded to OSS first, and the resulting JSON list goes to postApproval. Without attachments
 * postApproval is called with an empty string. postApproval sends the request, closes the progress
 * dialog and finishes with RESULT_OK when the result is "200".
 */
package com.example.tjhd.maintenance.settle_money;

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
import android.widget.TextView;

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
import com.hjq.permissions.Permission;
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

public class settleMoneyApprovalActivity extends BaseActivity implements BaseInterface {
    /**
     * Request code for the gallery picker; the video capture (100), document picker
     * (READ_REQUEST_CODE) and watermark camera (1111) results are also told apart by their codes
     * in onActivityResult.
     */
    private static final int REQUEST_SELECT_IMAGES_CODE = 1;
    private static final int READ_REQUEST_CODE = 4;
    private ImageView mFinish;
    private ImageView mImageYes;
    private ImageView mImageNo;
    private TextView mTvEditHead;
    private EditText mEditText;
    private DragGridView mDragGridView;
    private Button mButton;

    /**
     * Ordered attachment list shown by the grid and uploaded on submit. The grid shows one extra
     * cell at index mFile_arr.size(), which opens the add menu and cannot be dragged.
     */
    private ArrayList<file_bean> mFile_arr = new ArrayList<>();
    private Image_Grid_Adapter mImage_Grid_Adapter;
    /**
     * Paths handed to the image picker as its preselection and replaced by the picker's result.
     * Camera and document entries are appended here too, so the picker sees them as selected.
     */
    private ArrayList<String> mImagePaths = new ArrayList<>();
    /**
     * Stays empty until one of the two choice images is tapped; submit is refused while it is
     * empty, and the value is sent unchanged to the approval call.
     */
    private String is_pass = ""; //1 通过 0 驳回
    
    /**
     * Overwritten in initData by the intent extra, so it is null if the extra is absent; passed to
     * the approval call alongside is_pass.
     */
    private String code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settle_money_approval);

        // initView must run first because initDragGridView and initViewOper use the views it looks
        // up.
        initView();
        initDragGridView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_settle_money_approval_finish);
        mImageYes = findViewById(R.id.activity_settle_money_approval_yes);
        mImageNo = findViewById(R.id.activity_settle_money_approval_no);
        mTvEditHead = findViewById(R.id.activity_settle_money_approval_edit_head);
        mEditText = findViewById(R.id.activity_settle_money_approval_edit);
        mDragGridView = findViewById(R.id.activity_settle_money_approval_gridview);
        mButton = findViewById(R.id.activity_settle_money_approval_submit);
    }

    @Override
    public void initData() {
        code= getIntent().getStringExtra("code");
    }

    @Override
    public void initViewOper() {
        // Validation order: a choice must be made, and only a rejection ("0") requires a non-empty
        // remark; approval may be sent without one.
        mButton.setOnClickListener(view -> {
            if (is_pass.isEmpty()) {
                ToastUtils.show("请选择审批结果");
                return;
            }
            if(is_pass.equals("0")&&getTvText(mEditText).isEmpty()){
                ToastUtils.show("请输入意见");
                return;
            }
            // With no attachments, no upload is done and postApproval gets "", which makes it omit
            // the "files" field.
            if (mFile_arr.isEmpty()) {
                showUploadDialog();
                mUploadDialog.setContent("内容上传中...", "");
                postApproval("");
            } else {
                uploadFiles();
            }
        });
        // Approving marks this image as chosen and hides the heading over the remark box, which is
        // visible only for a rejection, when the remark is required.
        mImageYes.setOnClickListener(view -> {
            is_pass = "1";
            mImageYes.setImageResource(R.drawable.approval_change);
            mImageNo.setImageResource(R.drawable.adapter_add_inspection_results_title_noxz);
            mTvEditHead.setVisibility(View.INVISIBLE);
        });
        mImageNo.setOnClickListener(view -> {
            is_pass = "0";
            mImageYes.setImageResource(R.drawable.adapter_add_inspection_results_title_noxz);
            mImageNo.setImageResource(R.drawable.approval_change);
            mTvEditHead.setVisibility(View.VISIBLE);
        });
        mFinish.setOnClickListener(view -> {
            // The listener compares the clicked label with the same text passed as the confirm
            // button, so both strings must be kept identical.
            HintDialogBase.showDialog(act, "确认返回后将不会保存当前操作，是否继续？", "确认返回", "取消");
            HintDialogBase.setOnClickListener(str -> {
                if (str.equals("确认返回")) {
                    finish();
                }
            });
        });
    }

    /**
     * Recreated by every showUploadDialog call. onFailure sets it to null, so a later
     * dismissUploadDialog leaves that failed dialog for the user to cancel.
     */
    private progress_upload_dialog mUploadDialog = null;

    private void showUploadDialog() {
        // Not cancellable, so the user cannot leave the screen while an upload or request is
        // running.
        mUploadDialog = new progress_upload_dialog(act);
        mUploadDialog.setCancelable(false);
        mUploadDialog.setCanceledOnTouchOutside(false);
        mUploadDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mUploadDialog.show();
        Util.setDialogWindow(act, mUploadDialog, 0.7);
    }

    private void dismissUploadDialog() {
        if (mUploadDialog != null) {
            if (mUploadDialog.isShowing()) {
                mUploadDialog.dismiss();
            }
        }
    }

    /**
     * Drive the "(done/total)" label: with 3 attachments it starts at (0/3) and each
     * onProgressNumber call advances it, to (1/3), (2/3) and then (3/3).
     */
    private int UploadFilesNumberSum = 0;    //总共要上传文件个数
    private int UploadFilesNumber = 0;        //上传文件成功个数

    /**
     * Both callbacks are registered before GetOSSAccreditConstruction at the end is called. That
     * call fetches upload credentials and then invokes the client callback with an OSS client and
     * a path, which starts the actual upload.
     */
    private void uploadFiles() {
        showUploadDialog();
        UploadFilesNumberSum = mFile_arr.size();
        UploadFilesNumber = 0;
        if (mUploadDialog != null) {
            mUploadDialog.setContent("图频上传中...", "（" + UploadFilesNumber + "/" + UploadFilesNumberSum + "）");
        }

        OSSUploadFiles mOss = new OSSUploadFiles();
        OSSClientUtil mOSSUtil = new OSSClientUtil(act);

        mOSSUtil.setOnOSSClientCallback((client, path) -> {
            // Converts the grid entries to FileBean in the same order, so the uploaded list keeps
            // the order the user dragged into.
            ArrayList<task_item.FileBean> mList = new ArrayList<>();
            for (int i = 0; i < mFile_arr.size(); i++) {
                mList.add(new task_item.FileBean(mFile_arr.get(i).getUrl(), mFile_arr.get(i).getType(), mFile_arr.get(i).getName(), mFile_arr.get(i).getSize()));
            }
            mOss.uploadFiles(client, mList, -1, -1, path, "repair/");
        });
        mOss.setOnOSSCallback(new OSSUploadFiles.onOSSCallback() {
            @Override
            public void onSuccess(ArrayList<task_item.FileBean> mImageArr, int VIDEO, int AUDIO) {
                Gson gson = new Gson();
                String files = gson.toJson(mImageArr);
                mUploadDialog.setContent("内容上传中...", "");
                postApproval(files);
            }

            @Override
            public void onProgressNumber() {
                // Called once per finished file; only the counter and label change, and completion
                // is signalled separately through onSuccess.
                UploadFilesNumber = UploadFilesNumber + 1;
                if (mUploadDialog != null) {
                    mUploadDialog.setContent("图频上传中...", "（" + UploadFilesNumber + "/" + UploadFilesNumberSum + "）");
                }
            }

            @Override
            public void onFailure() {
                // The failure message stays on screen and the dialog becomes cancellable, so the
                // user can close it and retry; no request is sent.
                if (mUploadDialog != null) {
                    mUploadDialog.setContent("上传失败,请退出重新上传", "");
                    mUploadDialog.setCancelable(true);
                    mUploadDialog = null;
                }
            }
        });
        mOSSUtil.GetOSSAccreditConstruction();
    }

    /**
     * Sends the decision. remark and files are added to the map only when non-empty, so a blank
     * remark or an upload-free submit leaves those keys out entirely.
     */
    private void postApproval(String file) {
        String remark = getTvText(mEditText);
        Map<String, String> map = new HashMap<>();
        if(!remark.isEmpty()){
            map.put("remark", remark);
        }
        if(!file.isEmpty()){
            map.put("files",file);
        }
        ApiManager.getInstance().create(ApiService.class).postV3Tj_MaintenanceSettle_Approval("V3Tj.MaintenanceSettle.Approval", code, is_pass, map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The body is parsed for its result code, and the dialog is closed before
                // branching, so it closes whatever the outcome.
                String bodyString = responseCode.getBodyString(response);
                String mResult = Utils_Json.getCode_result(bodyString);
                dismissUploadDialog();
                if (mResult.equals("200")) {
                    ToastUtils.show("操作成功");
                    setResult(RESULT_OK);
                    finish();
                } else if (mResult.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(bodyString));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only closes the dialog; the screen and its inputs stay, so the
                // user can submit again.
                dismissUploadDialog();
            }
        });
    }

    private void initDragGridView() {
        //消除GridView点击时默认背景色
        mDragGridView.setSelector(new ColorDrawable(0));
        mImage_Grid_Adapter = new Image_Grid_Adapter(act);
        mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
        mDragGridView.setAdapter(mImage_Grid_Adapter);
        mDragGridView.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                // The trailing add cell (index == size) is neither a drag source nor a drop
                // target.
                if (to == mFile_arr.size() || from == mFile_arr.size()) {
                    return;
                }
                // Adjacent swaps shift the dragged item to its target. For [A,B,C], from=0 and
                // to=2, the swaps give [B,A,C] and then [B,C,A], and set(2, A) leaves A at the
                // drop position.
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
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Tapping the add cell opens the attachment menu; other cells open a preview
                // chosen by the file type of their URL.
                if (arg2 == mFile_arr.size()) {
                    initPopupWindows();
                } else {
                    if (Util.Image(mFile_arr.get(arg2).getUrl())) {
                        // Builds a list of image URLs only, and bar becomes the clicked image's
                        // index in that filtered list. For [img1, video, img2], clicking position
                        // 2 gives [img1, img2] with bar 1. If a URL occurs twice, the last match
                        // wins.
                        ArrayList<String> strings_url = new ArrayList<>();
                        int bar = 0;
                        for (int i = 0; i < mFile_arr.size(); i++) {
                            if (Util.Image(mFile_arr.get(i).getUrl())) {
                                if (mFile_arr.get(i).getUrl().equals(mFile_arr.get(arg2).getUrl())) {
                                    bar = strings_url.size();
                                }
                                strings_url.add(mFile_arr.get(i).getUrl());
                            }
                        }
                        Util.imageBrower(bar, strings_url, act);
                    } else if (Util.MP4(mFile_arr.get(arg2).getUrl())) {
                        Intent intent = new Intent(act, LocalVideoActivity.class);
                        intent.putExtra("path", mFile_arr.get(arg2).getUrl());
                        startActivity(intent);
                    } else {
                        // For other files, URLs starting with "http" go through
                        // PictureVideoFilesLoadingUtil with the file name; anything else is opened
                        // as a local file.
                        if (mFile_arr.get(arg2).getUrl().substring(0, 4).equals("http")) {
                            PictureVideoFilesLoadingUtil.FileLoading(act, mFile_arr.get(arg2).getUrl(), mFile_arr.get(arg2).getName());
                        } else {
                            FileLoadingDialog.OpenFile(act, mFile_arr.get(arg2).getUrl());
                        }
                    }
                }
            }
        });
    }

    private void initPopupWindows() {
        // Menu order is photo, video, picker, file, matching the order the items are added below.
        BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
        List<MenuItem> menuItems = new ArrayList<>();
        MenuItem menuItem = new MenuItem();
        menuItem.setText("拍照");
        menuItem.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                // The result arrives in onActivityResult under request code 1111 with the file
                // path, type and name as extras.
                watermark_data.startCameraActivity(act, 1111);
            }
        });

        MenuItem menuItem5 = new MenuItem();
        menuItem5.setText("拍视频");
        menuItem5.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem5) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                // Capture starts only when the permission helper returns false. The size limit is
                // 100*1024*1024 = 104857600 bytes, and quality 1 asks the camera app for high
                // quality.
                if (checkPermissionUtil.checkSelfPermissionVideo(act)) return;

                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 100 * 1024 * 1024L);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(intent, 100);
            }
        });

        MenuItem menuItem2 = new MenuItem();
        menuItem2.setText("选择图频");
        menuItem2.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem2) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                if(checkPermissionUtil.checkSelfPermissionImagePicker(act)) return;

                // The picker gets mImagePaths as its preselection and returns the whole selection,
                // not just additions, which is why onActivityResult reconciles both lists. It
                // allows images and videos, up to 1000 items.
                ImagePicker.getInstance().setTitle("示例应用").showCamera(false).showImage(true).showVideo(true).setMaxCount(1000).setImageLoader(new GlideLoader()).setImagePaths(mImagePaths).start(act, REQUEST_SELECT_IMAGES_CODE);
            }
        });

        MenuItem menuItem3 = new MenuItem();
        menuItem3.setText("选择文件");
        menuItem3.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem3) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                // The explanation banner is shown before the permission request and dismissed in
                // both the granted and the denied callback.
                TopWindowUtils.show(act, "存储权限使用说明:", "示例应用需要申请存储、用于选择文件。拒绝或取消授权不影响使用其他服务");
                XXPermissions.with(act).permission(Permission.READ_EXTERNAL_STORAGE).permission(Permission.WRITE_EXTERNAL_STORAGE).request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        TopWindowUtils.dismiss();

                        // Opens the system document picker for any openable type; the returned URI
                        // is handled under READ_REQUEST_CODE.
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

        menuItems.add(menuItem);
        menuItems.add(menuItem5);
        menuItems.add(menuItem2);
        menuItems.add(menuItem3);
        bottomMenuFragment.setMenuItems(menuItems);
        bottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shared by all branches and reset before each parse; when parsing throws, the entry is
        // still added with whatever extension value was left.
        String type_h = "";
        switch (requestCode) {
            case REQUEST_SELECT_IMAGES_CODE:
                String fileNames2 = "";
                // Reconciles with the picker's full selection in two passes: first, every path
                // from the old selection that is not in images loses its first matching mFile_arr
                // entry; then each newly picked path is added.
                if (resultCode == RESULT_OK) {
                    ArrayList<String> images = data.getStringArrayListExtra("selectItems");
                    for (int i = 0; i < mImagePaths.size(); i++) {
                        boolean bar = true;
                        for (int j = 0; j < images.size(); j++) {
                            if (mImagePaths.get(i).equals(images.get(j))) {
                                bar = false;
                            }
                        }
                        if (bar) {
                            for (int j = 0; j < mFile_arr.size(); j++) {
                                if (mImagePaths.get(i).equals(mFile_arr.get(j).getUrl())) {
                                    mFile_arr.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    for (int i = 0; i < images.size(); i++) {
                        boolean test = true;
                        for (int j = 0; j < mFile_arr.size(); j++) {
                            if (images.get(i).equals(mFile_arr.get(j).getUrl())) {
                                test = false;
                            }
                        }
                        File outFile = new File(images.get(i));
                        // Files over 100 MB (104857600 bytes) are skipped with a toast, and the
                        // toast shows again each time such a file is returned.
                        if (outFile.length() > 100 * 1024 * 1024) {
                            Util.showToast(act, "文件大于100M");
                            test = false;
                        }

                        if (test) {
                            type_h = "";
                            fileNames2 = "";
                            try {
                                // Extension is taken after the last "." and name after the last
                                // "/". For "/sdcard/DCIM/a.jpg" that gives "jpg" and "a.jpg"; with
                                // no dot, lastIndexOf gives -1 and the whole path becomes the
                                // extension.
                                type_h = images.get(i).substring(images.get(i).lastIndexOf(".") + 1);
                                fileNames2 = images.get(i).substring(images.get(i).lastIndexOf("/") + 1, images.get(i).length());
                            } catch (Exception e) {

                            }
                            String type_s = Util.getFileLength(images.get(i));
                            mFile_arr.add(new file_bean(images.get(i), fileNames2, type_h, type_s));
                        }
                    }
                    // The picker's list becomes the new preselection, including any oversized
                    // paths that were skipped above.
                    mImagePaths = images;
                    mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
                }
                break;
            case 100:
                // This branch does not check resultCode; it leaves only when no URI came back,
                // then resolves the URI to a file path through UtilsFile.getPath.
                if (data == null || data.getData() == null) {
                    return;
                }
                String fileName = "";
                String url2 = UtilsFile.getPath(act, data.getData());
                try {
                    type_h = url2.substring(url2.lastIndexOf(".") + 1);
                    fileName = url2.substring(url2.lastIndexOf("/") + 1, url2.length());
                } catch (Exception e) {

                }
                String type_s = Util.getFileLength(url2);
                mFile_arr.add(new file_bean(url2, fileName, type_h, type_s));
                mImagePaths.add(url2);
                mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
                break;
            case READ_REQUEST_CODE: // 文件资源浏览器的请求CODE
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri uri = data.getData();
                        String fileNames3 = "";
                        File outFile = null;
                        try {
                            // When resolving the URI throws, outFile stays null and nothing is
                            // added.
                            outFile = FileUtils.getFileFromUritwo(act, uri);
                        } catch (IOException e) {

                        }
                        if (outFile != null) {
                            String url = outFile.getAbsolutePath();
                            fileNames3 = outFile.getName();
                            try {
                                type_h = url.substring(url.lastIndexOf(".") + 1);
                            } catch (Exception e) {

                            }
                            // type_s is declared in the video branch, which is in scope here; it
                            // is assigned before use, so this branch compiles on its own.
                            type_s = Util.getFileLength(url);
                            mImagePaths.add(url);
                            mFile_arr.add(new file_bean(url, fileNames3, type_h, type_s));
                            mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
                        }
                    }
                }
                break;
            case 1111:
                if (resultCode == RESULT_OK) {
                    // Entries from the watermark camera are added only while fewer than 1000 are
                    // present, the same count as the picker's limit.
                    if (mFile_arr.size() < 1000) {
                        String outPath = data.getStringExtra("fileOutPath");
                        String outType = data.getStringExtra("fileOutType");
                        String outName = data.getStringExtra("fileOutName");

                        String outSize = Util.getFileLength(outPath);

                        mFile_arr.add(new file_bean(outPath, outName, outType, outSize));
                        mImagePaths.add(outPath);
                        mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
                    }
                }
                break;
        }
    }
}
