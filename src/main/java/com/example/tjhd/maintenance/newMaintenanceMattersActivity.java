/*
 * Runs the screen for creating a maintenance or emergency item: the user picks a project and one
 * or more matters, types a description, attaches photos, videos or files, and enters a contact
 * person and phone. On submit the form is checked, every attached file is uploaded through
 * OSSClientUtil and OSSUploadFiles, and the returned file list is posted with the form to the
 * MaintenanceEmergency create API, after which the detail screen opens. mMaintenanceDatas backs
 * the tag layout, and mFile_arr with mImagePaths backs the draggable grid. Results come back
 * through two registered launchers (project, matters) and through onActivityResult (picker, video
 * capture, watermark camera). onCreate runs setup in an order that matters: views are looked up
 * before the grid, intent data and listeners use them.
 */
package com.example.tjhd.maintenance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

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
import com.example.tjhd.maintenance.data.newMaintenance;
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
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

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
 * Implements BaseInterface, whose initView, initData and initViewOper are called from onCreate.
 * The context passed as act throughout comes from BaseActivity.
 */
public class newMaintenanceMattersActivity extends BaseActivity implements BaseInterface {
    private ImageView mFinish;
    private LinearLayout mProjectLinear;
    private TextView mProjectTv;
    private LinearLayout mItemLinear;
    private TextView mItemHintTv;
    private TagFlowLayout mTagFlowLayout;
    private EditText mContentEdit;
    private DragGridView mDragGridView;
    private EditText mPersonEdit;
    private EditText mPhoneEdit;
    private Button mSubmitBut;
    /**
     * The same list instance is handed to the TagAdapter in initViewOper, so it is only changed in
     * place (clear, add, remove) and followed by notifyDataChanged. Assigning a new list here
     * would leave the tags showing the old one.
     */
    private ArrayList<newMaintenance> mMaintenanceDatas = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Attached files in the order shown in the grid, and the order they are uploaded in. The grid
     * shows one extra cell at index size(), which is the add button, so positions equal to size()
     * are treated specially by the click and drag listeners.
     */
    private ArrayList<file_bean> mFile_arr = new ArrayList<>();
    private Image_Grid_Adapter mImage_Grid_Adapter;
    /**
     * Paths handed to ImagePicker so its earlier choices show as selected; replaced by the
     * picker's result list, while camera and video results are appended to it.
     */
    private ArrayList<String> mImagePaths = new ArrayList<>();
    /**
     * Request code for the image picker. Video capture uses 100 and the watermark camera uses
     * 1111; all three are told apart in onActivityResult.
     */
    private static final int REQUEST_SELECT_IMAGES_CODE = 0x01;
    private ActivityResultLauncher<Intent> registerResult;
    private ActivityResultLauncher<Intent> registerResultPrj;
    /**
     * Selected project id, name and eid, first taken from the launching intent and then replaced
     * by the project selector's result. The submit check needs select_global_id to be non-empty.
     */
    private String select_global_id = "";
    private String select_project_name = "";
    private String select_eid = "";
    private TextView mTitleTv;
    /**
     * "0" gives the maintenance title, any other value the emergency title; it is also passed to
     * the project selector and sent as the "type" form field.
     */
    private String type = "";
    /**
     * Made anew on each upload and cleared to null by the upload failure callback, which is why
     * most uses check it first.
     */
    private progress_upload_dialog mUploadDialog = null;
    /**
     * Progress counters for the upload dialog: the total is the file count taken when an upload
     * starts, and the done count is raised once per progress callback.
     */
    private int UploadFilesNumberSum = 0;
    private int UploadFilesNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_maintenance_matters);

        // initView must run first because initDragGridView, initData and initViewOper all use the
        // views it looks up.
        initView();
        initDragGridView();
        initData();
        initViewOper();
        // Launchers are registered here during onCreate, as AndroidX requires
        // registerForActivityResult to be called before the activity is started.
        initResult();
    }

    private void initResult() {

        // Receives the chosen matters from selectRepairMatterActivity as a JSON array of objects
        // with "id" and "content" and replaces the current list. For example
        // "[{"id":"3","content":"A"}]" leaves one tag reading A. If parsing stops partway, the
        // entries added before the error are kept.
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            switch (result.getResultCode()) {
                case Activity.RESULT_OK:
                    mMaintenanceDatas.clear();

                    String data = result.getData().getStringExtra("data");

                    JSONArray data_arr;
                    try {
                        data_arr = new JSONArray(data);
                        for (int i = 0; i < data_arr.length(); i++) {
                            JSONObject data_obj = data_arr.getJSONObject(i);

                            String id = Utils_Json.getStrVal(data_obj, "id");
                            String content = Utils_Json.getStrVal(data_obj, "content");
                            mMaintenanceDatas.add(new newMaintenance(id, content));
                        }


                    } catch (JSONException ignored) {
                    }

                    // The adapter only redraws when told, since the list was changed in place; the
                    // hint is shown only when no matter is left.
                    mTagFlowLayout.getAdapter().notifyDataChanged();
                    mItemHintTv.setVisibility(mMaintenanceDatas.isEmpty() ? View.VISIBLE : View.GONE);
                    break;
                case Activity.RESULT_CANCELED:
                    break;
                default:
                    break;
            }
        });
        // Takes the project chosen in selectMaintenanceProjectActivity; cancelling leaves the
        // current selection as it was.
        registerResultPrj = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            switch (result.getResultCode()) {
                case Activity.RESULT_OK:
                    select_global_id = result.getData().getStringExtra("select_global_id");
                    select_project_name = result.getData().getStringExtra("select_project_name");
                    select_eid = result.getData().getStringExtra("select_eid");
                    mProjectTv.setText(select_project_name);
                    break;
                case Activity.RESULT_CANCELED:
                    break;
                default:
                    break;
            }
        });

    }

    @Override
    public void initView() {
        mInflater = LayoutInflater.from(this);

        mFinish = (ImageView) findViewById(R.id.activity_new_maintenance_matters_finish);
        mItemLinear = (LinearLayout) findViewById(R.id.activity_new_maintenance_matters_item_linear);
        mItemHintTv = (TextView) findViewById(R.id.activity_new_maintenance_matters_item_hint);
        mTagFlowLayout = (TagFlowLayout) findViewById(R.id.activity_new_maintenance_matters_item_tag);
        mContentEdit = (EditText) findViewById(R.id.activity_new_maintenance_matters_content);
        mDragGridView = (DragGridView) findViewById(R.id.activity_new_maintenance_matters_gridview);
        mPersonEdit = (EditText) findViewById(R.id.activity_new_maintenance_matters_person);
        mPhoneEdit = (EditText) findViewById(R.id.activity_new_maintenance_matters_phone);
        mSubmitBut = (Button) findViewById(R.id.activity_new_maintenance_matters_submit);
        mProjectLinear = (LinearLayout) findViewById(R.id.activity_new_maintenance_matters_project_linear);
        mProjectTv = (TextView) findViewById(R.id.activity_new_maintenance_matters_project);
        mTitleTv = (TextView) findViewById(R.id.activity_new_maintenance_matters_title);

    }

    @Override
    public void initData() {
        type = getIntent().getStringExtra("type");
        select_global_id = getIntent().getStringExtra("select_global_id");
        select_project_name = getIntent().getStringExtra("select_project_name");
        select_eid = getIntent().getStringExtra("select_eid");

        // getStringExtra gives null when "type" is absent, so this call expects the launcher to
        // always supply it.
        mTitleTv.setText(type.equals("0") ? "新建维修事项" : "新建应急事项");
        mProjectTv.setText(select_project_name);
    }

    @Override
    public void initViewOper() {
        //提交
        mSubmitBut.setOnClickListener(v -> {
            // Checks run in screen order and the first one that fails shows its toast and stops;
            // uploadFiles is reached only when all six pass.
            if (select_global_id.isEmpty()) {
                ToastUtils.show("请选择项目");
                return;
            }
            if (mMaintenanceDatas.isEmpty()) {
                ToastUtils.show("请选择维修事项");
                return;
            }
            if (getTvText(mContentEdit).isEmpty()) {
                ToastUtils.show("请输入内容描述");
                return;
            }

            // At least one attached file is required, so the upload step always has something to
            // send.
            if (mFile_arr.isEmpty()) {
                ToastUtils.show("请选择故障图频");
                return;
            }
            if (getTvText(mPersonEdit).isEmpty()) {
                ToastUtils.show("请输入对接人");
                return;
            }
            if (getTvText(mPhoneEdit).isEmpty()) {
                ToastUtils.show("请输入对接人电话");
                return;
            }

            uploadFiles();

        });

        //退出
        mFinish.setOnClickListener(v -> {
            HintDialogBase.showDialog(act, "确认返回后将不会保存当前操作，是否继续？", "确认返回", "取消");
            // The listener compares the pressed button's text with the confirm label given to
            // showDialog, so the two strings must match.
            HintDialogBase.setOnClickListener(hintType -> {
                if (hintType.equals("确认返回")) {
                    finish();
                }
            });

        });

        //项目
        mProjectLinear.setOnClickListener(v -> {
            // The selector gets the current selection and type, plus "新建" as the source, and its
            // answer comes back through registerResultPrj.
            Intent intent = new Intent(act, selectMaintenanceProjectActivity.class);
            intent.putExtra("source_type", "新建");
            intent.putExtra("select_global_id", select_global_id);
            intent.putExtra("select_project_name", select_project_name);
            intent.putExtra("type", type);
            registerResultPrj.launch(intent);
        });

        //事项的新增
        mItemLinear.setOnClickListener(view -> {
            Gson gson = new Gson();
            Intent intent = new Intent(act, selectRepairMatterActivity.class);
            // The current matters go out as JSON so the selector can start from them; whatever it
            // returns replaces the whole list in registerResult.
            intent.putExtra("data", gson.toJson(mMaintenanceDatas));
            registerResult.launch(intent);
        });

        //item 删除
        mTagFlowLayout.setAdapter(new TagAdapter<newMaintenance>(mMaintenanceDatas) {
            @Override
            public View getView(FlowLayout parent, int position, newMaintenance obj) {
                LinearLayout m = (LinearLayout) mInflater.inflate(R.layout.flowlayout_maintenance_matters_item, mTagFlowLayout, false);
                TextView tv = m.findViewById(R.id.flowlayout_maintenance_matters_item_tv);
                ImageView iv = m.findViewById(R.id.flowlayout_maintenance_matters_item_image);
                tv.setText(obj.getContent());

                // Removes by the position captured when this tag's view was built.
                // notifyDataChanged rebuilds every tag view, so the positions held by the
                // remaining tags stay current.
                iv.setOnClickListener(v -> {
                    mMaintenanceDatas.remove(position);
                    this.notifyDataChanged();
                    mItemHintTv.setVisibility(mMaintenanceDatas.isEmpty() ? View.VISIBLE : View.GONE);
                });
                return m;
            }
        });
    }

    /**
     * The dialog cannot be dismissed by back or outside touch, so it blocks the screen until
     * dismissUploadDialog runs or the failure callback makes it cancelable.
     */
    private void showUploadDialog() {
        mUploadDialog = new progress_upload_dialog(act);
        mUploadDialog.setCancelable(false);// 设置点击屏幕不消失
        mUploadDialog.setCanceledOnTouchOutside(false);// 设置点击屏幕外侧不消失
        Window window = mUploadDialog.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        mUploadDialog.show();
        // Applied after show, with 0.7 passed to Util.setDialogWindow.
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
     * Both callbacks are registered before GetOSSAccreditConstruction starts the work at the end.
     * Authorization then calls back with the client, which starts the upload, and upload success
     * calls postSceneSave.
     */
    private void uploadFiles() {
        showUploadDialog();

        UploadFilesNumberSum = mFile_arr.size();
        UploadFilesNumber = 0;
        if (mUploadDialog != null) {
            mUploadDialog.setContent("故障图频上传中...", "（" + UploadFilesNumber + "/"
                    + UploadFilesNumberSum + "）");
        }

        OSSUploadFiles mUploadFiles = new OSSUploadFiles();
        OSSClientUtil mOSSClientUtil = new OSSClientUtil(act);
        // Each file_bean is copied into a task_item.FileBean with its url, type, name and size,
        // and the list is uploaded under the "repair/" prefix. The two -1 arguments come back as
        // pos and type in onSuccess, which does not read them.
        mOSSClientUtil.setOnOSSClientCallback((oss, ossJSON) -> {
            ArrayList<task_item.FileBean> fileBeans = new ArrayList<>();
            for (int i = 0; i < mFile_arr.size(); i++) {
                fileBeans.add(
                        new task_item.FileBean
                                (mFile_arr.get(i).getUrl()
                                        , mFile_arr.get(i).getType()
                                        , mFile_arr.get(i).getName()
                                        , mFile_arr.get(i).getSize()));
            }
            mUploadFiles.uploadFiles(oss, fileBeans, -1, -1, ossJSON, "repair/");
        });

        mUploadFiles.setOnOSSCallback(new OSSUploadFiles.onOSSCallback() {
            @Override
            public void onSuccess(ArrayList<task_item.FileBean> files, int pos, int type) {
                // The uploaded file list is sent as one JSON string in the "files" field. The
                // dialog stays open with new text until the create request ends.
                Gson gson = new Gson();
                String result_files = gson.toJson(files);
                mUploadDialog.setContent("内容上传中...", "");
                postSceneSave(result_files);
            }

            @Override
            public void onProgressNumber() {
                // UploadFilesNumber is reset at the start of each upload and then goes up. The
                // progress text reads it against UploadFilesNumberSum, for example "（2/5）".
                UploadFilesNumber = UploadFilesNumber + 1;
                if (mUploadDialog != null) {
                    mUploadDialog.setContent("故障图频上传中...", "（" + UploadFilesNumber + "/"
                            + UploadFilesNumberSum + "）");
                }
            }

            @Override
            public void onFailure() {
                // The dialog stays on screen showing the failure text and can be closed by back.
                // Once the reference is cleared, later progress callbacks no longer reach it.
                if (mUploadDialog != null) {
                    mUploadDialog.setContent("上传失败,请退出重新上传", "");
                    mUploadDialog.setCancelable(true);
                    mUploadDialog = null;
                }
            }


        });
        // Only starts authorization; everything after it happens in the callbacks set above.
        mOSSClientUtil.GetOSSAccreditConstruction();

    }


    /**
     * Builds the create request as a flat string map and posts it; the dialog opened by
     * uploadFiles is closed here whatever the outcome.
     */
    private void postSceneSave(String result_files) {
        Map<String, String> map = new HashMap<>();


        String description = getTvText(mContentEdit);

        String contact_person = getTvText(mPersonEdit);
        String contact_number = getTvText(mPhoneEdit);

        map.put("global_project_id", select_global_id);
        // Only the matters' text is sent, joined by a full-width comma; ids are not sent. For
        // example matters A and B give "A，B", and a single matter gives just its text.
        String content = "";
        for (int i = 0; i < mMaintenanceDatas.size(); i++) {
            if (content.isEmpty()) {
                content = mMaintenanceDatas.get(i).getContent();
            } else {
                content = content + "，" + mMaintenanceDatas.get(i).getContent();
            }

        }
        map.put("content", content);
        map.put("description", description);
        map.put("contact_person", contact_person);
        map.put("contact_number", contact_number);
        map.put("files", result_files);
        map.put("eid", select_eid);
        map.put("type", type);


        ApiManager
                .getInstance()
                .create(ApiService.class)
                .postV3Tj_MaintenanceEmergency_Create("V3Tj.MaintenanceEmergency.Create", map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        // The response code decides the branch: "200" opens the new item, "10101"
                        // clears stored preferences, closes every collected activity and opens
                        // login, and any other code shows the server message as a toast.
                        String body = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(body);
                        dismissUploadDialog();

                        if (code.equals("200")) {
                            // If the body is not a JSON object, obj stays null and is passed to
                            // getStrVal as it is.
                            JSONObject obj = null;
                            try {
                                obj = new JSONObject(body);
                            } catch (JSONException ignored) {
                            }
                            // The response's "data" value is handed to the detail screen as
                            // "code", with empty dispatch_id and jump_name, and this screen
                            // finishes so back does not return to the filled form.
                            String code_data = Utils_Json.getStrVal(obj, "data");

                            Intent intent = new Intent(act, maintenanceMattersDetailActivity.class);
                            intent.putExtra("code", code_data);
                            intent.putExtra("dispatch_id", "");
                            intent.putExtra("jump_name", "");
                            startActivity(intent);
                            finish();

                        } else if (code.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(body));
                        }

                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        // A network failure only closes the dialog; the form keeps its contents,
                        // so submitting again runs the whole upload from the start.
                        dismissUploadDialog();
                    }
                });

    }

    private void initDragGridView() {
        mDragGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mImage_Grid_Adapter = new Image_Grid_Adapter(act);
        mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
        mDragGridView.setAdapter(mImage_Grid_Adapter);


        //拖动监听
        mDragGridView.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                // Dragging onto or from the add cell at index size() changes nothing, so the add
                // button stays last.
                if (to == mFile_arr.size()) {
                    return;
                }
                if (from == mFile_arr.size()) {
                    return;
                }
                // Moves one item by shifting the ones between it and the target one step. For
                // example [a,b,c] with from 0 and to 2 swaps to [b,a,c] and then [b,c,a], and
                // set(2, a) writes the moved item at its target index.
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
        //点击监听
        mDragGridView.setOnItemClickListener((parent, view, position, id) -> {
            // The add cell opens the capture menu; any other cell opens a viewer chosen by the
            // file's URL type.
            if (position == mFile_arr.size()) {
                initPopupWindows();
            } else {
                // The gallery gets every image in grid order, and pos is the clicked image's index
                // among images only. For files [video, img1, img2], clicking img2 gives [img1,
                // img2] with pos 1. If two entries share a URL, pos ends at the last one.
                if (Util.Image(mFile_arr.get(position).getUrl())) {
                    ArrayList<String> img_img = new ArrayList<>();
                    int pos = 0;

                    for (int i = 0; i < mFile_arr.size(); i++) {
                        if (Util.Image(mFile_arr.get(i).getUrl())) {
                            if (mFile_arr.get(i).getUrl().equals(mFile_arr.get(position).getUrl())) {
                                pos = img_img.size();
                            }
                            img_img.add(mFile_arr.get(i).getUrl());
                        }
                    }

                    Util.imageBrower(pos, img_img, act);
                } else {
                    // MP4 files open in LocalVideoActivity. Other files whose URL starts with
                    // "http" go to the remote loader with their name, and anything else is opened
                    // from its local path.
                    if (Util.MP4(mFile_arr.get(position).getUrl())) {
                        Intent intent = new Intent(act, LocalVideoActivity.class);
                        intent.putExtra("path", mFile_arr.get(position).getUrl());
                        startActivity(intent);
                    } else {
                        if (mFile_arr.get(position).getUrl().substring(0, 4).equals("http")) {
                            PictureVideoFilesLoadingUtil.FileLoading(act,
                                    mFile_arr.get(position).getUrl(),
                                    mFile_arr.get(position).getName());
                        } else {
                            FileLoadingDialog.OpenFile(act, mFile_arr.get(position).getUrl());
                        }
                    }
                }
            }
        });
    }


    /**
     * Builds a three-item bottom menu (photo, video, pick from gallery), each item starting an
     * activity whose result is handled in onActivityResult.
     */
    private void initPopupWindows() {
        BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
        List<MenuItem> menuItemList = new ArrayList<>();

        MenuItem item1 = new MenuItem();
        item1.setText("拍照");
        item1.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, item1) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                // The result comes back with request code 1111 and carries the file's path, type
                // and name as extras.
                watermark_data.startCameraActivity(act, 1111);
            }
        });

        MenuItem item2 = new MenuItem();
        item2.setText("拍视频");
        item2.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, item2) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                // The menu action stops when the permission check returns true.
                if (checkPermissionUtil.checkSelfPermissionVideo(act))
                    return;
                //长度限制 100MB
                long sizeLimit = 100 * 1024 * 1024L;
                //视频录制质量 0或1 ，0质量低
                int videoQuality = 1;
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, sizeLimit);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, videoQuality);
                // Uses the older request-code API, so the video comes back in onActivityResult
                // under 100, not through a launcher.
                startActivityForResult(intent, 100);
            }
        });

        MenuItem item3 = new MenuItem();
        item3.setText("选择图频");
        item3.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, item3) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                if (checkPermissionUtil.checkSelfPermissionImagePicker(act)) {
                    return;
                }
                // mImagePaths is passed as the preselection, so the picker returns the full new
                // selection, not just additions; up to 1000 items can be chosen.
                ImagePicker.getInstance()
                        .setTitle("示例工程")
                        .showCamera(false)  // 显示拍照按钮
                        .showImage(true)   // 显示图片
                        .showVideo(true)   // 显示视频
                        .setMaxCount(1000)  // 最大选择图片数量
                        .setImageLoader(new GlideLoader())
                        .setImagePaths(mImagePaths)
                        .start(act, REQUEST_SELECT_IMAGES_CODE);
            }
        });

        menuItemList.add(item1);
        menuItemList.add(item2);
        menuItemList.add(item3);
        bottomMenuFragment.setMenuItems(menuItemList);
        bottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        String mSuffix = "";
        String mFileName = "";

        switch (requestCode) {
            case REQUEST_SELECT_IMAGES_CODE:

                // Syncs the grid with the picker's full selection in two passes. First, paths
                // chosen before but missing from the result are removed from mFile_arr. Then
                // result paths not yet attached are added. For example old [a, b] and result [b,
                // c] remove a, keep b and add c.
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> new_result = data.getStringArrayListExtra("selectItems");
                    for (int j = 0; j < mImagePaths.size(); j++) {
                        boolean isSelected = true;
                        for (int i = 0; i < new_result.size(); i++) {

                            if (mImagePaths.get(j).equals(new_result.get(i))) {
                                isSelected = false;
                            }
                        }
                        if (isSelected) {
                            for (int i = 0; i < mFile_arr.size(); i++) {
                                if (mImagePaths.get(j).equals(mFile_arr.get(i).getUrl())) {
                                    mFile_arr.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                    //文件重复
                    for (int j = 0; j < new_result.size(); j++) {
                        boolean isSelected = true;
                        for (int i = 0; i < mFile_arr.size(); i++) {
                            if (new_result.get(j).equals(mFile_arr.get(i).getUrl())) {
                                isSelected = false;
                            }
                        }
                        File file_get_size = new File(new_result.get(j));
                        long imgSize = file_get_size.length(); //字节为单位
                        // 100 * 1024 * 1024 is 104857600, which still fits in an int. File.length
                        // returns 0 for a path that doesn't exist, so such a path passes this
                        // check.
                        if (imgSize > 100 * 1024 * 1024) {
                            isSelected = false;
                            Util.showToast(act, "文件大于100M");
                        }

                        if (isSelected) {
                            //处理后缀
                            try {
                                // The suffix is the text after the last '.', and the name is the
                                // text after the last '/'. For "/sdcard/DCIM/x.jpg" that gives
                                // "jpg" and "x.jpg". With no '.' or '/', lastIndexOf gives -1 and
                                // the whole path is used.
                                mSuffix = new_result.get(j).substring(new_result.get(j).lastIndexOf(".") + 1);
                                mFileName = new_result.get(j).substring(new_result.get(j).lastIndexOf("/") + 1, new_result.get(j).length());
                            } catch (Exception e) {
                                mSuffix = "";
                            }

                            String FILE_SIZE = Util.getFileLength(new_result.get(j));
                            mFile_arr.add(new file_bean(new_result.get(j), mFileName, mSuffix, FILE_SIZE));
                        }
                    }
                    // The picker's result list becomes the new preselection for the next time the
                    // picker opens.
                    mImagePaths = new_result;
                    mImage_Grid_Adapter.upDataList(mFile_arr, new_result);
                }
                break;
            case 100:


                // The result code is not checked; a video is added only when the intent carries a
                // content Uri, which is then resolved to a file path.
                if (null != data && data.getData() != null) {

                    Uri uri = data.getData();
                    String mVideoSource = UtilsFile.getPath(act, uri);
                    try {
                        mSuffix = mVideoSource.substring(mVideoSource.lastIndexOf(".") + 1);
                        mFileName = mVideoSource.substring(mVideoSource.lastIndexOf("/") + 1, mVideoSource.length());
                    } catch (Exception e) {
                        mSuffix = "";
                    }

                    String FILE_SIZE = Util.getFileLength(mVideoSource);
                    mFile_arr.add(new file_bean(mVideoSource, mFileName, mSuffix, FILE_SIZE));
                    // The path is also added to mImagePaths, so the picker shows it as selected;
                    // deselecting it there removes the file through the first pass above.
                    mImagePaths.add(mVideoSource);
                    mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
                }
                break;
            case 1111:
                // Stops at 1000 files, the same cap as the picker's maximum count.
                if (mFile_arr.size() >= 1000) {
                    return;
                }
                if (resultCode == RESULT_OK) {//拍照
                    // The watermark camera returns the saved file's path, type and name directly,
                    // so no suffix or name parsing is needed here.
                    String mVideoSource = data.getStringExtra("fileOutPath");
                    String Suffix = data.getStringExtra("fileOutType");
                    String FileName = data.getStringExtra("fileOutName");
                    String FILE_SIZE = Util.getFileLength(mVideoSource);
                    mFile_arr.add(new file_bean(mVideoSource, FileName, Suffix, FILE_SIZE));
                    mImagePaths.add(mVideoSource);
                    mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
                }
                break;
        }
    }
}
