/*
 * Builds a screen that creates a repair record. The user picks a repair contract from a list
 * fetched from the server, types the repair content, and attaches files through a grid. The
 * attachments are uploaded first. Their returned URLs are then serialized to JSON and sent with
 * the create request. mFile_arr is shared state: the grid adapter, every picker result branch in
 * onActivityResult, and the upload step all read or change it. mImagePaths mirrors what the image
 * picker last returned, so the picker can preselect those images.
 */
package com.example.tjhd.project_details.repair;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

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
import com.example.oss_upload_file.FileBean;
import com.example.statistics.StatisticsBase;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.fragment.backlog.BacklogJump;
import com.example.tjhd.imagepicker.GlideLoader;
import com.example.tjhd.project_details.change_negotiation.dialog.SingleChoiceDialog;
import com.example.tjhd.project_details.construction_process.progress.constructor.task_item;
import com.example.tjhd.project_details.material_control.dailyRecord.materialPlaceOrderActivity;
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
import com.leon.lfilepickerlibrary.LFilePicker;
import com.leon.lfilepickerlibrary.utils.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewRepairActivity extends BaseActivity implements BaseInterface {
    /**
     * Request code for the image picker. onActivityResult also handles the literal codes 100
     * (system video capture), 1111 (watermark camera) and 888 (file picker).
     */
    private static final int REQUEST_SELECT_IMAGES_CODE = 1;

    private ImageView mFinish;
    private LinearLayout mContractNameLinear;
    private TextView mContractNameTv;
    private EditText mContentEdit;
    private DragGridView mDragGridView;
    private Button mButton;

    private Image_Grid_Adapter mImage_Grid_Adapter;
    /**
     * Attachments in display order. The grid treats position mFile_arr.size() as the trailing add
     * cell, and submit refuses an empty list.
     */
    private ArrayList<file_bean> mFile_arr = new ArrayList<>();
    /**
     * Paths from the last image-picker result, handed back to the picker as its preselection;
     * camera and video paths are appended here too.
     */
    private ArrayList<String> mImagePaths = new ArrayList<>();

    private String global_id;
    private String project_id;

    /**
     * Filled by postGetCanSelectContract and serialized to the contract chooser. An empty
     * contractSingleChoiceId means no contract is chosen yet, which blocks submit.
     */
    private ArrayList<SingleChoiceDialog.SingleChoiceBean> contractSingleChoice = new ArrayList<>();
    private String contractSingleChoiceId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_repair);
        // initDragGridView uses the grid view found in initView, so this order matters. The
        // listeners set in initViewOper read registerResult, which is only assigned in initResult;
        // that works because those listeners run on later clicks.
        initView();
        initDragGridView();
        initData();
        initViewOper();
        // registerForActivityResult has to be called before the activity is started, so it stays
        // in onCreate.
        initResult();
    }

    /**
     * 结果回调
     */
    private ActivityResultLauncher<Intent> registerResult;

    /**
     * Receives the chooser's answer. On RESULT_OK the "contract_name" extra is shown and the "id"
     * extra becomes the selection; any other result keeps the previous choice.
     */
    private void initResult() {
        registerResult = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        String stringExtra = result.getData().getStringExtra("contract_name");
                        String id = result.getData().getStringExtra("id");

                        mContractNameTv.setText(stringExtra);
                        contractSingleChoiceId = id;
                    }
                });
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_new_repair_finish);
        mContractNameLinear = findViewById(R.id.activity_new_repair_contract_name_linear);
        mContractNameTv = findViewById(R.id.activity_new_repair_contract_name);
        mContentEdit = findViewById(R.id.activity_new_repair_content);
        mDragGridView = findViewById(R.id.activity_new_repair_DragGridView);
        mButton = findViewById(R.id.activity_new_repair_button);

        //监听文本输入框
        materialPlaceOrderActivity.addTextChangedListener(this.mContentEdit, 500, this.act);
    }

    @Override
    public void initData() {
        // project_id scopes the contract query, while global_id is sent with the create request.
        global_id = getIntent().getStringExtra("global_id");
        project_id = getIntent().getStringExtra("project_id");
        postGetCanSelectContract();
    }

    /**
     * 获取项目下可选的维修合同数据
     */
    private void postGetCanSelectContract() {
        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        // Filters the project's contracts by the literal type name and the argument "2". Results
        // are appended to contractSingleChoice without clearing it first.
        Call<ResponseBody> call = apiService.postV3En_ProjectContract_GetCanSelectContract("V3En.ProjectContract.GetCanSelectContract", project_id, "维修合同", "2");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = responseCode.getBodyString(response);
                String status = Utils_Json.getCode_result(json);
                // "200" parses the list. "10101" wipes what Utils_Sp stores, finishes all
                // activities tracked by ActivityCollectorTJ and opens login. Any other status
                // shows the server message as a toast.
                if (status.equals("200")) {
                    try {
                        // Each element of "data" becomes one choice holding name, type name, id,
                        // code and the raw object. A JSONException ends the loop silently and
                        // keeps the entries already added.
                        JSONArray contact_array = Utils_Json.getJSONArrayVal(new JSONObject(json), "data");
                        for (int i = 0; i < contact_array.length(); i++) {
                            JSONObject contact_object = contact_array.getJSONObject(i);
                            String contract_name = Utils_Json.getStrVal(contact_object, "contract_name");
                            String id = Utils_Json.getStrVal(contact_object, "id");
                            String type_name = Utils_Json.getStrVal(contact_object, "type_name");
                            String contract_code = Utils_Json.getStrVal(contact_object, "contract_code");

                            contractSingleChoice.add(new SingleChoiceDialog.SingleChoiceBean(contract_name, type_name, id, contract_code, contact_object));
                        }

                    } catch (JSONException e) {
                    }
                } else if (status.equals("10101")) {
                    Utils_Sp.DeleteAll(NewRepairActivity.this.act);
                    ActivityCollectorTJ.finishAll(NewRepairActivity.this.act);
                    NewRepairActivity.this.startActivity(new Intent(NewRepairActivity.this.act, LoginActivity.class));
                } else {
                    String message = Utils_Json.getCode_msg(json);
                    ToastUtils.show(message);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure the choice list stays as it was, so the chooser may open
                // empty.
                Util.showToast(act, "获取维修合同失败");
            }
        });
    }

    @Override
    public void initViewOper() {
        //选择合同
        mContractNameLinear.setOnClickListener(view -> {
            StatisticsBase.insertData("选择维修合同");
            Gson mgson = new Gson();
            Intent intent = new Intent(act, ChangeContractActivity.class);
            // The current id and the whole choice list travel as extras so the chooser can mark
            // the current pick; its result returns through registerResult.
            intent.putExtra("contractSingleChoiceId", contractSingleChoiceId);
            intent.putExtra("contractSingleChoice", mgson.toJson(contractSingleChoice));
            registerResult.launch(intent);
        });

        mButton.setOnClickListener(view -> {
            StatisticsBase.insertData("提交");

            // Checks run in order: contract, then non-blank trimmed content, then at least one
            // attachment. The first failure shows a toast and stops, and the upload only starts
            // when all three pass.
            if (contractSingleChoiceId.isEmpty()) {
                Util.showToast(act, "请选择维修合同");
                return;
            }

            if (mContentEdit.getText().toString().trim().isEmpty()) {
                Util.showToast(act, "请输入维修内容");
                return;
            }

            if (mFile_arr.isEmpty()) {
                Util.showToast(act, "请上传验收单");
                return;
            }

            UploadFiles();
        });

        //返回键
        mFinish.setOnClickListener(view -> {
            HintDialogBase.showDialog(act, "确认返回后将不会保存当前操作，是否继续？", "确认返回", "取消");
            // The callback compares the button text, so only "确认返回" finishes the activity; "取消"
            // just closes the dialog.
            HintDialogBase.setOnClickListener(s -> {
                if (s.equals("确认返回")) {
                    finish();
                }
            });
        });
    }


    /**
     * 上传验收单
     */
    private void UploadFiles() {
        // The progress dialog opened here is dismissed either in the upload-failure branch below
        // or in either callback of postMaintenanceCreate.
        Util.showdialog(act, "保存中...");
        List<task_item.FileBean> mFile_arr_two = new ArrayList<>();
        for (int i = 0; i < mFile_arr.size(); i++) {
            // Converts each local attachment to the uploader's bean, passing Util.getFileLength of
            // the same path for both size arguments.
            mFile_arr_two.add(new task_item.FileBean(
                    mFile_arr.get(i).getUrl(),
                    mFile_arr.get(i).getType(),
                    mFile_arr.get(i).getName(),
                    Util.getFileLength(mFile_arr.get(i).getUrl()),
                    Util.getFileLength(mFile_arr.get(i).getUrl())));
        }
        Upload_file_Management manage = new Upload_file_Management(act);
        manage.GetSignature(mFile_arr_two);
        manage.setOnUploadClickListener((code, file_arr) -> {
            if (code == 200) {
                List<FileBean> fileBeans = new ArrayList<>();
                for (int i = 0; i < file_arr.size(); i++) {
                    // Pairs the uploaded entry i with the tag of mFile_arr_two at the same index,
                    // so this relies on the uploader returning files in the same order and count
                    // it was given.
                    fileBeans.add(new FileBean(file_arr.get(i).getUrl(), file_arr.get(i).getName(), file_arr.get(i).getType(), mFile_arr_two.get(i).getTag()));
                }

                Gson gson = new Gson();
                // All uploaded files go to the server as one JSON array string in a single
                // parameter.
                String files = gson.toJson(fileBeans);

                postMaintenanceCreate(files);
            } else {
                // The failure toast and the dialog dismissal are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Util.showToast(act, "上传失败");
                        Util.dialog_dismiss();
                    }
                });

            }
        });

    }

    /**
     * 维修_提交
     */
    private void postMaintenanceCreate(String files) {
        // The content is read here, after the upload finishes, so edits made while files were
        // uploading are the ones submitted.
        String repair_content = mContentEdit.getText().toString().trim();

        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = apiService.postV3Tj_Maintenance_Create("V3Tj.Maintenance.Create", global_id, contractSingleChoiceId, repair_content, files);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Util.dialog_dismiss();

                String json = responseCode.getBodyString(response);
                String status = Utils_Json.getCode_result(json);
                if (status.equals("200")) {
                    ToastUtils.show("操作成功");
                    // When isEnterpriseBacklog is 1, BacklogJump takes over after success and this
                    // activity is not finished here. Otherwise, and after notifying BacklogJump
                    // when it is 2, RESULT_OK is returned to the caller and the screen closes.
                    if (MyApplication.isEnterpriseBacklog == 1) {
                        BacklogJump backlogJump = new BacklogJump(act);
                        backlogJump.startOperationSuccess();
                    } else {
                        if (MyApplication.isEnterpriseBacklog == 2) {
                            BacklogJump.setOperationSuccess();
                        }
                        NewRepairActivity.this.setResult(RESULT_OK);
                        NewRepairActivity.this.finish();
                    }

                } else if (status.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    String message = Utils_Json.getCode_msg(json);
                    // On this path the server's error message appears in a dismissable dialog
                    // rather than a toast.
                    HintDialogBase.showDialog(act, message, "知道了");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
                Util.showToast(act, "保存失败");
            }
        });

    }

    /**
     * 初始化DragGridView
     */
    private void initDragGridView() {
        // A transparent selector removes the pressed highlight from grid cells.
        mDragGridView.setSelector(new ColorDrawable(0));
        mImage_Grid_Adapter = new Image_Grid_Adapter(act);
        mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
        mDragGridView.setAdapter(mImage_Grid_Adapter);
        mDragGridView.setOnChangeListener((oldPosition, newPosition) -> {
            // Drags to or from the add cell at index mFile_arr.size() are ignored.
            if ((newPosition != mFile_arr.size()) && (oldPosition != mFile_arr.size())) {
                // 如果拖动的位置大于原位置则向后逐个移动
                file_bean mFile_bean = mFile_arr.get(oldPosition);
                // Moving right bubbles the item one step at a time. For example, [A,B,C,D] with
                // old=1 and new=3 gives swap(1,2) → [A,C,B,D], then swap(2,3) → [A,C,D,B].
                if (oldPosition < newPosition) {
                    for (int i = oldPosition; i < newPosition; i++) {
                        Collections.swap(mFile_arr, i, i + 1);
                    }
                } else if (oldPosition > newPosition) {
                    // 如果拖动的位置小于原位置则向前逐个移动
                    for (int i = oldPosition; i > newPosition; i--) {
                        // Moving left bubbles the item backwards. For example, [A,B,C,D] with
                        // old=3 and new=1 gives [A,B,D,C], then [A,D,B,C].
                        Collections.swap(mFile_arr, i, i - 1);
                    }
                }


                // Writes the saved item into its target slot; after the swaps it is already there.
                mFile_arr.set(newPosition, mFile_bean);


                mImage_Grid_Adapter.notifyDataSetChanged();
            }
        });
        mDragGridView.setOnItemClickListener((parent, view, position, id) -> {
            // Tapping the trailing add cell opens the attachment menu, which enforces the
            // five-item cap.
            if (position == mFile_arr.size()) {
                //添加附件
                initPopupWindows();
            } else {
                if (Util.Image(mFile_arr.get(position).getUrl())) {
                    //图片
                    ArrayList<String> image_arr = new ArrayList<>();
                    // The viewer gets only the images, in list order. index is the tapped image's
                    // place among them; if the same URL appears twice, the later occurrence
                    // decides the index.
                    int index = 0;
                    for (int i = 0; i < mFile_arr.size(); i++) {
                        if (Util.Image(mFile_arr.get(i).getUrl())) {
                            if (mFile_arr.get(i).getUrl().equals(mFile_arr.get(position).getUrl())) {
                                index = image_arr.size();
                            }
                            image_arr.add(mFile_arr.get(i).getUrl());
                        }
                    }
                    Util.imageBrower(index, image_arr, act);
                } else {
                    //视频
                    if (Util.MP4(mFile_arr.get(position).getUrl())) {
                        Intent intent = new Intent(act, LocalVideoActivity.class);
                        intent.putExtra("path", mFile_arr.get(position).getUrl());
                        startActivity(intent);
                    } else if (mFile_arr.get(position).getUrl().substring(0, 4).equals("http")) {
                        //文件
                        PictureVideoFilesLoadingUtil.FileLoading(act, mFile_arr.get(position).getUrl(), mFile_arr.get(position).getName());
                    } else {
                        FileLoadingDialog.OpenFile(act, mFile_arr.get(position).getUrl());
                    }
                }
            }
        });
    }

    /**
     * 上传添加
     */
    private void initPopupWindows() {
        // The cap is checked only when the menu opens. The picker branches in onActivityResult
        // apply their own limits.
        if (mFile_arr.size() >= 5) {
            Util.showToast(act, "附件最多5张");
            return;
        }

        BottomMenuFragment mBottomMenuFragment = new BottomMenuFragment();
        List<MenuItem> mMenuItems = new ArrayList<>();

        MenuItem mMenuItem_camera = new MenuItem();
        mMenuItem_camera.setText("拍照");
        mMenuItem_camera.setMenuItemOnClickListener(new MenuItemOnClickListener(mBottomMenuFragment, mMenuItem_camera) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                // The photo comes back through onActivityResult with code 1111.
                watermark_data.startCameraActivity(act, 1111);
            }
        });

        MenuItem mMenuItem_camera_video = new MenuItem();
        mMenuItem_camera_video.setText("拍视频");
        mMenuItem_camera_video.setMenuItemOnClickListener(new MenuItemOnClickListener(mBottomMenuFragment, mMenuItem_camera_video) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                // When the permission helper returns true, nothing is launched.
                if (checkPermissionUtil.checkSelfPermissionVideo(act)) {
                    return;
                }
                Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // The size limit is 100 × 1024 × 1024 = 104,857,600 bytes, and quality 1 asks for
                // high quality; the result returns with code 100.
                videoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 100 * 1024 * 1024L);//100M
                videoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);//质量为高
                startActivityForResult(videoIntent, 100);
            }
        });

        MenuItem mMenuItem_picture = new MenuItem();
        mMenuItem_picture.setText("选择图频");
        mMenuItem_picture.setMenuItemOnClickListener(new MenuItemOnClickListener(mBottomMenuFragment, mMenuItem_picture) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                if (checkPermissionUtil.checkSelfPermissionImagePicker(act)) {
                    return;
                }
                // The picker allows images and videos, up to 5, preselected from mImagePaths; it
                // returns its full current selection under REQUEST_SELECT_IMAGES_CODE.
                ImagePicker.getInstance()
                        .setTitle("示例应用")//设置标题
                        .showCamera(false)//设置是否显示拍照按钮
                        .showImage(true)//设置是否展示图片
                        .showVideo(true)//设置是否展示视频
                        .setMaxCount(5)//设置最大选择图片数目
                        .setImageLoader(new GlideLoader())//设置自定义图片加载器
                        .setImagePaths(mImagePaths)//保存上一次选择图片的状态
                        .start(act, REQUEST_SELECT_IMAGES_CODE);
            }
        });

        MenuItem mMenuItem_file = new MenuItem();
        mMenuItem_file.setText("选择文件");
        mMenuItem_file.setMenuItemOnClickListener(new MenuItemOnClickListener(mBottomMenuFragment, mMenuItem_file) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                // Multi-select file picking starts in the app folder; the chosen paths come back
                // under code 888.
                new LFilePicker()
                        .withActivity(act)
                        .withRequestCode(888)
                        .withStartPath(Util.getTJHDFolderPath())//指定初始显示路径
                        .withPathParent(Util.getInnerSDCardPath())
                        .withMutilyMode(true)// 是否开启多选模式
                        .withAddText("上传")// 设置底部的文字
                        .withNotFoundBooks("请选择文件")// 最下方的文件内容为空的提示
                        .start();
            }
        });

        mMenuItems.add(mMenuItem_camera);
        mMenuItems.add(mMenuItem_camera_video);
        mMenuItems.add(mMenuItem_picture);
        mMenuItems.add(mMenuItem_file);
        mBottomMenuFragment.setMenuItems(mMenuItems);
        // The menu is shown through the platform fragment manager returned by getFragmentManager.
        mBottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_SELECT_IMAGES_CODE:
                if (resultCode == RESULT_OK) {

                    boolean Flag;

                    // The picker returns the whole selection, not a delta, so the list is
                    // reconciled against the previous selection. For example, previous [a,b] and
                    // new [b,c] removes a, keeps b and adds c.
                    ArrayList<String> image_arr = data.getStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES);
                    for (int i = 0; i < mImagePaths.size(); i++) {
                        Flag = true;
                        for (int j = 0; j < image_arr.size(); j++) {
                            if (mImagePaths.get(i).equals(image_arr.get(j))) {
                                Flag = false;
                            }
                        }
                        // A path that was deselected removes only its first matching attachment,
                        // because of the break.
                        if (Flag) {
                            for (int j = 0; j < mFile_arr.size(); j++) {
                                if (mImagePaths.get(i).equals(mFile_arr.get(j).getUrl())) {
                                    mFile_arr.remove(j);
                                    break;
                                }
                            }
                        }
                    }

                    // A new path is added only if no attachment already has that URL.
                    for (int i = 0; i < image_arr.size(); i++) {
                        boolean mFlag = true;
                        for (int j = 0; j < mFile_arr.size(); j++) {
                            if (image_arr.get(i).equals(mFile_arr.get(j).getUrl())) {
                                mFlag = false;
                            }
                        }

                        File f = new File(image_arr.get(i));
                        // Files over 104,857,600 bytes are skipped with a toast, but they stay in
                        // the picker's selection.
                        if (f.length() > 100 * 1024 * 1024) {
                            Util.showToast(act, "文件大于100M");
                            mFlag = false;
                        }
                        if (mFlag) {
                            String url = image_arr.get(i);
                            String name = "";
                            String type = "";
                            try {
                                // type is the text after the last '.', and name is the text after
                                // the last '/'. With no '.', lastIndexOf gives -1 and type becomes
                                // the whole path.
                                type = image_arr.get(i).substring(image_arr.get(i).lastIndexOf(".") + 1);
                                name = image_arr.get(i).substring(image_arr.get(i).lastIndexOf("/") + 1, image_arr.get(i).length());
                            } catch (Exception e) {
                                type = "";
                            }

                            file_bean mFile_bean = new file_bean(url, name, type, Util.getFileLength(image_arr.get(i)));
                            mFile_arr.add(mFile_bean);
                        }
                    }

                    // mImagePaths now holds exactly the picker's list, so the next launch
                    // preselects these.
                    mImagePaths = image_arr;
                    mImage_Grid_Adapter.upDataList(mFile_arr, image_arr);
                }
                break;
            case 100:
                // Capture results are read without checking resultCode; a missing Intent or Uri
                // ends the handling. The Uri is resolved to a file path.
                if (data == null) return;
                if (data.getData() == null) return;
                Uri mUri = data.getData();
                String path = UtilsFile.getPath(act, mUri);
                String type = "";
                String name = "";

                // If path is null or malformed, the exception is swallowed and type and name stay
                // empty.
                try {
                    type = path.substring(path.lastIndexOf(".") + 1);
                    name = path.substring(path.lastIndexOf("/") + 1, path.length());
                } catch (Exception e) {
                }
                file_bean mFile_bean = new file_bean(path, name, type, Util.getFileLength(path));
                mFile_arr.add(mFile_bean);
                mImagePaths.add(path);
                mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
                break;
            case 1111:
                // A camera photo is added only on RESULT_OK and while the list holds fewer than
                // 1000 items. Its path, type and name come from the "fileOutPath", "fileOutType"
                // and "fileOutName" extras.
                if (mFile_arr.size() < 1000) {
                    if (resultCode == RESULT_OK) {
                        String Url = data.getStringExtra("fileOutPath");
                        String Type = data.getStringExtra("fileOutType");
                        String photoName = data.getStringExtra("fileOutName");
                        String length = Util.getFileLength(Url);

                        file_bean photoBean = new file_bean(Url, photoName, Type, length);
                        mFile_arr.add(photoBean);
                        mImagePaths.add(Url);
                        mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
                    }
                }
                break;
            case 888:
                if (resultCode == RESULT_OK) {
                    List<String> list = data.getStringArrayListExtra(Constant.RESULT_INFO);

                    for (int i = 0; i < list.size(); i++) {
                        // Stops at five attachments with a toast, dropping the remaining chosen
                        // files.
                        if (mFile_arr.size() >= 5) {
                            Util.showToast(act, "附件最多5张");
                            break;
                        }
                        File mFile = new File(list.get(i));
                        String url = list.get(i);
                        String fileName = mFile.getName();
                        String fileType = "";
                        try {
                            // The extension is the text after the last '.'; these paths are not
                            // added to mImagePaths, so the image picker never preselects them.
                            fileType = list.get(i).substring(list.get(i).lastIndexOf(".") + 1);
                        } catch (Exception e) {
                        }
                        String length = Util.getFileLength(list.get(i));

                        file_bean fileBean = new file_bean(url, fileName, fileType, length);
                        mFile_arr.add(fileBean);
                    }

                    mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
                }
                break;
        }
    }
}
