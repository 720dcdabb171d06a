/*
 * An Android screen that gathers photos and videos for a maintenance job and submits them with an
 * optional remark. The "title" extra picks one of two modes. The on-site visit mode uses "code".
 * The repair-record mode uses obj_type, dispatch_id, the clock location and the phone model.
 * Captured media are appended to mFile_arr and shown in a draggable grid; tapping the position
 * just past the last file opens a capture menu. Submitting first uploads every file to OSS while a
 * progress dialog counts them, then posts the uploaded list as JSON to the endpoint for the
 * current mode.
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
import com.example.tjhd.project_details.attendance.PunchInSuccessfullyActivity;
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
 * Lifecycle work is split into the BaseInterface steps, which onCreate calls in a fixed order;
 * act, used throughout, comes from BaseActivity.
 */
public class doorToDoorActivity extends BaseActivity implements BaseInterface {

    private ImageView mFinish;
    private DragGridView mDragGridView;
    private Image_Grid_Adapter mImage_Grid_Adapter;
    /**
     * Ordered list of picked files; grid positions map one-to-one onto its indices, and its order
     * after dragging is the order sent for upload.
     */
    private ArrayList<file_bean> mFile_arr = new ArrayList<>();
    /**
     * Appended in step with mFile_arr whenever a capture result arrives, and handed to the adapter
     * together with it.
     */
    private ArrayList<String> mImagePaths = new ArrayList<>();
    private EditText mContentEdit;
    private Button mSubmitBut;
    private TextView mTvTitle, mTvHead, mDragGridViewHead;
    /**
     * code keeps "" unless the on-site mode reads it; the four repair-mode strings stay null in
     * on-site mode.
     */
    private String title, code = "", obj_type, dispatch_id, clock_longitude_latitude, phone_brand_model;
    /**
     * Null until the first submit, and set back to null by an upload failure so that later
     * progress updates and dismiss calls skip it.
     */
    private progress_upload_dialog mUploadDialog = null;
    /**
     * Total and completed upload counts shown as "(done/total)"; with 3 files and two progress
     * callbacks the dialog reads "(2/3)".
     */
    private int UploadFilesNumberSum = 0;
    private int UploadFilesNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_to_door);
        // initView must run first because the grid, data and listener steps all use the views it
        // finds.
        initView();
        initDragGridView();//占位加入图片集合
        initData();
        initViewOper();
    }


    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_door_to_door_finish);
        mDragGridView = findViewById(R.id.activity_door_to_door_gridview);
        mContentEdit = findViewById(R.id.activity_door_to_door_content);
        mSubmitBut = findViewById(R.id.activity_door_to_door_submit);
        mTvTitle = findViewById(R.id.activity_door_to_door_title);
        mTvHead = findViewById(R.id.activity_door_to_door_head);
        mDragGridViewHead = findViewById(R.id.activity_door_to_door_gridview_head);
    }


    @Override
    public void initData() {
        // The title extra is required, because both branches call equals on it; any other value
        // only sets the header text, and after upload neither post is made.
        title = getIntent().getStringExtra("title");
        if (title.equals("上门")) {
            mTvHead.setText("上门信息");
            mDragGridViewHead.setText("维修前图频：");
            code = getIntent().getStringExtra("code");
        } else if (title.equals("填写维修记录")) {
            mTvHead.setText("维修信息");
            mDragGridViewHead.setText("维修图频：");
            obj_type = getIntent().getStringExtra("obj_type");
            dispatch_id = getIntent().getStringExtra("dispatch_id");
            clock_longitude_latitude = getIntent().getStringExtra("clock_longitude_latitude");
            phone_brand_model = getIntent().getStringExtra("phone_brand_model");
        }
        mTvTitle.setText(title);
    }


    @Override
    public void initViewOper() {
        // At least one file is required; with an empty list a toast is shown and no upload starts.
        mSubmitBut.setOnClickListener(v -> {
            if (mFile_arr.isEmpty()) {
                ToastUtils.show("请选择维修图频");
                return;
            } else {
                uploadFiles();
            }
        });

        mFinish.setOnClickListener(v -> {
            // The dialog reports the label of the pressed button to onClickListenerBack.
            HintDialogBase.showDialog(act, "确认返回后将不会保存当前操作，是否继续？", "确认返回", "取消");
            HintDialogBase.setOnClickListener(this::onClickListenerBack);
        });

    }

    private void onClickListenerBack(String content) {
        // Only the confirm label closes the screen; "取消" leaves all picked files in place.
        if (content.equals("确认返回")) {
            finish();
        }
    }

    /**
     * 显示上传文件表示框
     */
    private void showUploadDialog() {
        mUploadDialog = new progress_upload_dialog(act);
        // Not cancelable during an upload, so the user cannot dismiss it mid-way; onFailure turns
        // cancel back on.
        mUploadDialog.setCancelable(false);
        mUploadDialog.setCanceledOnTouchOutside(false);
        mUploadDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mUploadDialog.show();
        Util.setDialogWindow(act, mUploadDialog, 0.7);
    }

    /**
     * 取消文件上传表示框
     */
    private void dismissUploadDialog() {
        // Guards against a null reference after a failure and against dismissing a dialog that is
        // already gone.
        if (mUploadDialog != null && mUploadDialog.isShowing()) {
            mUploadDialog.dismiss();
        }
    }

    private void uploadFiles() {
        //初始化
        showUploadDialog();
        // Counters are reset on every submit, and the total is fixed at the file count when the
        // upload starts.
        UploadFilesNumber = 0;
        UploadFilesNumberSum = mFile_arr.size();
        if (mUploadDialog != null) mUploadDialog.setContent("维修图频上传中...", "（" + UploadFilesNumber + "/" + UploadFilesNumberSum + "）");

        OSSUploadFiles OSSUploadFiles = new OSSUploadFiles();
        OSSClientUtil OSSClientUtil = new OSSClientUtil(act);
        // Runs once the OSS client is ready, after the credential request started below; it copies
        // mFile_arr at that moment into the bean type the uploader expects.
        OSSClientUtil.setOnOSSClientCallback((ossClient, endpoint) -> {
            ArrayList<task_item.FileBean> file_arr = new ArrayList<>();
            for (int i = 0; i < mFile_arr.size(); i++) {
                file_arr.add(new task_item.FileBean(mFile_arr.get(i).getUrl(), mFile_arr.get(i).getType(), mFile_arr.get(i).getName(), mFile_arr.get(i).getSize()));
            }
            // The two -1 arguments and "repair/" are passed to the uploader as they stand.
            OSSUploadFiles.uploadFiles(ossClient, file_arr, -1, -1, endpoint, "repair/");
        });
        OSSUploadFiles.setOnOSSCallback(new OSSUploadFiles.onOSSCallback() {
            @Override
            public void onSuccess(ArrayList<task_item.FileBean> arrayList, int problem_position, int problem_file_position) {
                // The uploader's returned list is serialized to JSON and becomes the files value
                // of the follow-up request.
                String files = new Gson().toJson(arrayList);
                mUploadDialog.setContent("内容上传中...", "");
                if (title.equals("上门")) {
                    postRepairOnSite(files);
                } else if (title.equals("填写维修记录")) {
                    postObjClock(files);
                }
            }

            @Override
            public void onProgressNumber() {
                // Called once per finished file, so the count climbs from 0 to
                // UploadFilesNumberSum.
                UploadFilesNumber = UploadFilesNumber + 1;
                if (mUploadDialog != null)
                    mUploadDialog.setContent("维修图频上传中...", "（" + UploadFilesNumber + "/" + UploadFilesNumberSum + "）");
            }

            @Override
            public void onFailure() {
                if (mUploadDialog != null) {
                    // The failure text stays visible but cancelable, and dropping the reference
                    // means the dialog closes only when the user cancels it.
                    mUploadDialog.setContent("上传失败,请退出重新上传", "");
                    mUploadDialog.setCancelable(true);
                    mUploadDialog = null;
                }
            }
        });
        // Starts the credential request; both listeners above must already be registered before
        // this call, because it drives the whole chain.
        OSSClientUtil.GetOSSAccreditConstruction();
    }

    private void postRepairOnSite(String file_arr) {
        Map<String, String> params = new HashMap<>();
        // The remark is sent only when the text field is non-empty.
        String remark = getTvText(mContentEdit);
        if (!remark.isEmpty()) params.put("remark", remark);
        ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_MaintenanceEmergency_RepairOnSite("V3Tj.MaintenanceEmergency.RepairOnSite", code, file_arr, params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String json = responseCode.getBodyString(response);
                        // This local code shadows the field of the same name, so the field keeps
                        // its value.
                        String code = Utils_Json.getCode_result(json);
                        // The dialog is dismissed before branching, so it closes for success,
                        // login loss and error alike.
                        dismissUploadDialog();
                        if (code.equals("200")) {
                            // On success the caller gets RESULT_OK and this screen closes.
                            setResult(RESULT_OK);
                            finish();
                        } else if (code.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(json));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure only closes the dialog, with no message; the files are
                        // already uploaded, and pressing submit again uploads them again.
                        dismissUploadDialog();
                    }
                });
    }

    private void postObjClock(String file_arr) {
        Map<String, String> params = new HashMap<>();
        String remark = getTvText(mContentEdit);
        if (!remark.isEmpty()) params.put("remark", remark);
        // Unlike the on-site request, the file JSON goes into the params map here alongside the
        // remark.
        params.put("files", file_arr);
        ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_Clock_ObjClock("V3Tj.Clock.ObjClock", obj_type, dispatch_id, clock_longitude_latitude, phone_brand_model, params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String json = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(json);
                        dismissUploadDialog();
                        if (code.equals("200")) {
                            // Success leads to the punch-in confirmation screen, with type "维修打卡",
                            // instead of returning a result to the caller.
                            Intent intent = new Intent(act, PunchInSuccessfullyActivity.class);
                            intent.putExtra("type", "维修打卡");
                            startActivity(intent);
                            finish();
                        } else if (code.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(json));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        dismissUploadDialog();
                    }
                });
    }


    private void initDragGridView() {
        // A transparent selector hides the default press highlight on grid cells.
        mDragGridView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        //填充图片集合
        mImage_Grid_Adapter = new Image_Grid_Adapter(act);
        mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
        mDragGridView.setAdapter(mImage_Grid_Adapter);
        mDragGridView.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                // A drag that starts or ends on the position past the last file is ignored, so
                // that position never holds a file.
                if (to == mFile_arr.size() || from == mFile_arr.size()) {
                    return;
                }
                // Moves the dragged item to to and shifts the items between by one. With
                // [A,B,C,D], from 0 to 2, the swaps give [B,A,C,D] and then [B,C,A,D], and set(2,
                // A) leaves A at index 2.
                file_bean temp = mFile_arr.get(from);
                //向后拖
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
                // The position equal to the list size is the add cell, which opens the capture
                // menu.
                if (position == mFile_arr.size()) {
                    initPopupWindows();
                } else {
                    boolean type1 = Util.Image(mFile_arr.get(position).getUrl());
                    if (type1) {
                        ArrayList<String> arrayList = new ArrayList<>();
                        // life becomes the index of the tapped image among images only. With
                        // [imgX, video, imgY], tapping position 2 gives the list [X, Y] and life
                        // 1; if the same URL appears twice, the last match wins.
                        int life = 0;
                        for (int i = 0; i < mFile_arr.size(); i++) {
                            boolean type2 = Util.Image(mFile_arr.get(i).getUrl());
                            if (type2) {
                                if (mFile_arr.get(i).getUrl().equals(mFile_arr.get(position).getUrl())) {
                                    life = arrayList.size();
                                }
                                arrayList.add(mFile_arr.get(i).getUrl());
                            }
                        }
                        Util.imageBrower(life, arrayList, act);
                    } else {
                        // Files that are not images are checked for MP4, which plays locally; any
                        // other type falls through to the file handlers below.
                        boolean type3 = Util.MP4(mFile_arr.get(position).getUrl());
                        if (type3) {
                            Intent intent = new Intent(act, LocalVideoActivity.class);
                            intent.putExtra("path", mFile_arr.get(position).getUrl());
                            startActivity(intent);
                        } else {
                            // A path starting with "http" is handed to the remote loader together
                            // with its name; any other path is opened as a local file.
                            // substring(0, 4) needs at least four characters.
                            if (mFile_arr.get(position).getUrl().substring(0, 4).equals("http")) {
                                PictureVideoFilesLoadingUtil.FileLoading(act, mFile_arr.get(position).getUrl(), mFile_arr.get(position).getName());
                            } else {
                                FileLoadingDialog.OpenFile(act, mFile_arr.get(position).getUrl());
                            }
                        }
                    }
                }
            }
        });
    }

    private void initPopupWindows() {
        final BottomMenuFragment mBottomMenuFragment = new BottomMenuFragment();
        final List<MenuItem> menuItems = new ArrayList<>();
        //拍照
        final MenuItem mMenuItem_Photograph = new MenuItem();
        mMenuItem_Photograph.setText("拍照");
        mMenuItem_Photograph.setMenuItemOnClickListener(new MenuItemOnClickListener(mBottomMenuFragment, mMenuItem_Photograph) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                // The watermark camera replies under request code 1111, which onActivityResult
                // reads as a photo.
                watermark_data.startCameraActivity(act, 1111);
            }
        });
        //拍视频
        final MenuItem mMenuItem_Photo = new MenuItem();
        mMenuItem_Photo.setText("拍视频");
        mMenuItem_Photo.setMenuItemOnClickListener(new MenuItemOnClickListener(mBottomMenuFragment, mMenuItem_Photo) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                // When the permission check returns true, the recorder is not launched.
                boolean result = checkPermissionUtil.checkSelfPermissionVideo(act);
                if (result) {
                    return;
                }
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // Caps the recording at 100 × 1024 × 1024 = 104,857,600 bytes, passed as a long,
                // and asks MediaStore for high quality (1).
                intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 100L * 1024 * 1024);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                // Request code 100 marks a video result in onActivityResult.
                startActivityForResult(intent, 100);
            }
        });
        menuItems.add(mMenuItem_Photograph);
        menuItems.add(mMenuItem_Photo);
        //设置菜单Item
        mBottomMenuFragment.setMenuItems(menuItems);
        //显示
        mBottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 100:
                // A cancelled recording returns no intent or no data URI, and nothing is added.
                if (intent == null || intent.getData() == null) {
                    return;
                }
                Uri data1 = intent.getData();
                String path1 = UtilsFile.getPath(act, data1);
                String file_type1 = "";
                String file_name1 = "";
                // If the path cannot be parsed, the exception is swallowed and the type and name
                // stay "". A path with no "." gives lastIndexOf −1, so the whole path becomes the
                // type.
                try {
                    file_type1 = path1.substring(path1.lastIndexOf(".") + 1);
                    file_name1 = path1.substring(path1.lastIndexOf("/") + 1, path1.length());
                } catch (Exception e) {
                }
                String file_size1 = Util.getFileLength(path1);
                // The new file goes to the end of the list, and the adapter gets both lists again
                // so the grid redraws.
                mFile_arr.add(new file_bean(path1, file_name1, file_type1, file_size1));
                mImagePaths.add(path1);
                mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
                break;
            case 1111:
                // The 1000-file cap is checked only for photos; recorded videos above are added
                // without it.
                if (mFile_arr.size() >= 1000) {
                    break;
                }
                // Only a confirmed photo is added; the camera returns the path, type and name as
                // extras, and the size is read from the file on disk.
                if (resultCode == RESULT_OK) {
                    String path = intent.getStringExtra("fileOutPath");
                    String file_type = intent.getStringExtra("fileOutType");
                    String file_name = intent.getStringExtra("fileOutName");
                    String file_size = Util.getFileLength(path);
                    mFile_arr.add(new file_bean(path, file_name, file_type, file_size));
                    mImagePaths.add(path);
                    mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
                }
                break;
            default:
                break;
        }
    }


}
