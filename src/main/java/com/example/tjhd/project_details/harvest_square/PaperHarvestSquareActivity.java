/*
 * Builds and submits one receipt form (收方单) with attachments for a contract: read-only header rows
 * come from the intent's JSON, and attachments are collected in a draggable grid from the
 * watermark camera, video capture, the image picker and the system document picker. On submit,
 * mFile_arr is uploaded to OSS, the returned file list and the remark are posted to the save API,
 * and the details page opens with the saved id. mFile_arr is the one list that the grid shows, the
 * results handlers change and the upload reads, while mImagePaths mirrors the paths the picker
 * should show as selected. onCreate must build the grid adapter before initData, because edit mode
 * refreshes that adapter.
 */
package com.example.tjhd.project_details.harvest_square;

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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.example.tjhd.project_details.adapter.TextFileAdapter;
import com.example.tjhd.project_details.adapter.TextFileData;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 项目详情-收方单-添加
 */
public class PaperHarvestSquareActivity extends BaseActivity implements BaseInterface {
    private ImageView mFinish;//返回按钮
    private RecyclerView mRecycler;//表头 Recycler
    private DragGridView mDragGridView;//DragGridView，上传图片视频
    private EditText mEditText;//内容
    private Button mButton;//提交
    private TextFileAdapter mAdapter;//文本适配器
    /**
     * Header rows for the recycler, each a type-1 label/value pair filled in initData.
     */
    private ArrayList<TextFileData> items = new ArrayList<>();//数据
    /**
     * Every attachment in grid order, either a local path or a full remote URL; its size is also
     * the grid position of the trailing add cell.
     */
    private ArrayList<file_bean> mFile_arr = new ArrayList<>();
    /**
     * Paths handed to the image picker so that earlier choices show as selected; captured photos
     * and videos are appended here too.
     */
    private ArrayList<String> mImagePaths = new ArrayList<>();
    private Image_Grid_Adapter mImage_Grid_Adapter;
    /**
     * Request codes for the picker and the document chooser; the video capture (100) and watermark
     * camera (1111) codes are literals at their call sites.
     */
    private static final int REQUEST_SELECT_IMAGES_CODE = 0x01;//图片视频
    private static final int READ_REQUEST_CODE = 4;//选择文件
    /**
     * Sent with every save request, together with contract_id.
     */
    private String global_id;
    private String contract_id;//合同id
    /**
     * Stays empty for a new form; in edit mode it holds the record id, which is then sent so the
     * save updates that record.
     */
    private String id = "";//修改-id

    /**
     * initDragGridView runs before initData so that mImage_Grid_Adapter exists when edit mode
     * loads existing files into it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper_harvest_square);
        initView();
        initDragGridView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_paper_harvest_square_finish);
        mRecycler = findViewById(R.id.activity_paper_harvest_square_recycler);
        mDragGridView = findViewById(R.id.activity_paper_harvest_square_gridview);
        mEditText = findViewById(R.id.activity_paper_harvest_square_content);
        mButton = findViewById(R.id.activity_paper_harvest_square_submit);

        // Vertical scrolling is switched off on the header list's layout manager, so the recycler
        // does not scroll by itself.
        LinearLayoutManager manager = new LinearLayoutManager(act) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

        };
        mRecycler.setLayoutManager(manager);
        mAdapter = new TextFileAdapter(act);
        // Starts the adapter with a null list; initData replaces it with the five header rows.
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        // Reads global_id, the record JSON and the mode tag ("insert" or "edit") from the
        // launching intent.
        Intent intent = act.getIntent();
        global_id = intent.getStringExtra("global_id");
        String jsonObject = intent.getStringExtra("jsonObject");
        String tag = intent.getStringExtra("tag");
        JSONObject data = null;
        // If the JSON does not parse, the exception is swallowed and data stays null for the
        // lookups below.
        try {
            data = new JSONObject(jsonObject);
        } catch (JSONException e) {

        }

        // A new form takes the contract id from the record's "id", whereas an edit takes it from
        // "contract_id" and keeps "id" as the record to update.
        if (tag.equals("insert")){//新增
            contract_id = Utils_Json.getStrVal(data, "id");
        }else if (tag.equals("edit")){//修改
            contract_id = Utils_Json.getStrVal(data, "contract_id");
            id = Utils_Json.getStrVal(data, "id");
            String remark = Utils_Json.getStrVal(data, "remark");
            String files = Utils_Json.getStrVal(data, "files");
            mEditText.setText(remark);

            try {
                // The "files" value is itself a JSON array string; a parse error stops the loop
                // and keeps whatever files were added up to that point.
                JSONArray array = new JSONArray(files);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject temp = array.getJSONObject(i);
                    String name = Utils_Json.getStrVal(temp, "name");
                    String size = Utils_Json.getStrVal(temp, "size");
                    String type = Utils_Json.getStrVal(temp, "type");
                    String url = Utils_Json.getStrVal(temp, "url");
                    // Stored urls are relative, so each gets a fixed base address prefixed to make
                    // a full URL; the "http" check in the grid click handler relies on this.
                    String activity_url = "https://files.example/" + url;
                    // file_bean takes its arguments in the order url, name, type, size.
                    mFile_arr.add(new file_bean(activity_url, name, type, size));
                }
            } catch (JSONException e) {

            }

            // mImagePaths stays empty here, so existing remote files never appear as picker
            // selections.
            mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
        }

        String project_name = Utils_Json.getStrVal(data, "project_name");
        String type_name = Utils_Json.getStrVal(data, "type_name");
        String contract_name = Utils_Json.getStrVal(data, "contract_name");
        String company_name = Utils_Json.getStrVal(data, "company_name");
        String profession_type = Utils_Json.getStrVal(data, "profession_type");
        // Five header rows with fixed labels, shown in this order: project, specialty type,
        // contract type, contract name and supplier.
        items.add(new TextFileData(1,
                "项目名称：", project_name));
        items.add(new TextFileData(1,
                "专业类型：", profession_type));
        items.add(new TextFileData(1,
                "合同类型：", type_name));
        items.add(new TextFileData(1,
                "合同名称：", contract_name));
        items.add(new TextFileData(1,
                "供应商：    ", company_name));
        mAdapter.upDataList(items);
    }

    @Override
    public void initViewOper() {
        // Submitting needs at least one attachment, whereas the remark is optional.
        mButton.setOnClickListener(v -> {
            if (mFile_arr.isEmpty()){
                ToastUtils.show("请选择收方单");
                return;
            }
            uploadFiles();//上传文件
        });

        mFinish.setOnClickListener(v -> {
            // Back asks for confirmation, and the activity finishes only when the tapped button's
            // text equals the confirm label.
            HintDialogBase.showDialog(act, "确认返回后将不会保存当前操作，是否继续？", "确认返回", "取消");
            HintDialogBase.setOnClickListener(cancer -> {
                if (cancer.equals("确认返回")){
                    finish();
                }
            });
        });
    }

    /**
     * 上传文件到OSS
     */
    private int UploadFilesNumberSum = 0;// 上传文件总数
    /**
     * Progress counters for the dialog text; with 3 files it shows "（0/3）", and each
     * onProgressNumber call moves it on to "（1/3）", "（2/3）" and "（3/3）".
     */
    private int UploadFilesNumber = 0;//上传进度
    private progress_upload_dialog mUploadDialog = null;
    /**
     * Shows the blocking dialog and resets the counters, then wires two callbacks before
     * GetOSSAccreditConstruction starts the chain. The OSS client callback receives a client and
     * session id, copies mFile_arr into FileBean objects and starts the upload. The uploader's
     * callback reports progress, failure or the final list, which it passes to postSceneSave.
     */
    private void uploadFiles() {
        showUploadDialog();

        UploadFilesNumberSum = mFile_arr.size();
        UploadFilesNumber = 0;
        if (mUploadDialog != null) {
            mUploadDialog.setContent("收方单上传中...",
                    "（" + UploadFilesNumber   +
                            "/" + UploadFilesNumberSum   // 上传文件总数
                            + "）");
        }

        OSSUploadFiles mOss_upload_file = new OSSUploadFiles();

        OSSClientUtil mOSSClientUtil = new OSSClientUtil(act);
        mOSSClientUtil.setOnOSSClientCallback((oss, sessionId) -> {
            ArrayList<task_item.FileBean> upload_Files = new ArrayList<>();
            for (int i = 0; i < mFile_arr.size(); i++) {
                // FileBean takes its fields in a different order from file_bean: url, type, name,
                // size.
                upload_Files.add(new task_item.FileBean(mFile_arr.get(i).getUrl(),
                        mFile_arr.get(i).getType(),
                        mFile_arr.get(i).getName(),
                        mFile_arr.get(i).getSize()));
            }
            // The two -1 values and the "scene/" string are passed through unchanged to the
            // uploader.
            mOss_upload_file.uploadFiles(oss, upload_Files, -1, -1, sessionId, "scene/");//上传文件
        });
        mOss_upload_file.setOnOSSCallback(new OSSUploadFiles.onOSSCallback() {
            @Override
            public void onSuccess(ArrayList<task_item.FileBean> files, int Reimbursement, int recordType) {
                // The uploaded file list is serialized with Gson and becomes the "files" form
                // field of the save request.
                String files_array_str = new Gson().toJson(files);
                mUploadDialog.setContent("内容上传中...", "");
                postSceneSave(files_array_str);//文件上传完成后，执行后面的接口
            }

            @Override
            public void onProgressNumber() {
                UploadFilesNumber = UploadFilesNumber + 1;
                if (mUploadDialog != null) {
                    mUploadDialog.setContent("收方单上传中...",
                            "（" + UploadFilesNumber   +
                                    "/" + UploadFilesNumberSum   // 上传文件总数
                                    + "）");
                }
            }

            @Override
            public void onFailure() {
                // On failure the dialog stays open with the failure message but becomes
                // cancelable, and its reference is cleared so that later progress callbacks skip
                // updating it.
                if (mUploadDialog != null) {
                    mUploadDialog.setContent("上传失败,请退出重新上传", "");
                    mUploadDialog.setCancelable(true);
                    mUploadDialog = null;
                }
            }
        });
        mOSSClientUtil.GetOSSAccreditConstruction();//初始化OSSClient
    }

    /**
     * 提交收方单
     */
    private void postSceneSave(String file_arr) {
        Map<String, String> params = new HashMap<>();
        params.put("files", file_arr);
        String remark = getTvText(mEditText);
        if (!remark.isEmpty()){
            params.put("remark", remark);
        }
        if (!id.isEmpty()){//修改的id
            params.put("id", id);
        }
        ApiManager.getInstance()
                .create(ApiService.class)
                .postV3Tj_Scene_Save("V3Tj.Scene.Save", global_id, "1", contract_id, params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The dialog is dismissed before the code is checked, so every server
                        // response closes it.
                        String body = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(body);
                        dismissUploadDialog();
                        // On code 200 the response's "data" value is taken as the saved record id
                        // and passed to the details page. This activity then finishes, so back
                        // does not return to the form.
                        if (code.equals("200")) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(body);
                            } catch (JSONException e) {

                            }
                            String temp = Utils_Json.getStrVal(jsonObject, "data");

                            Intent intent = new Intent(act, PaperHarvestSquareDetailsActivity.class);
                            intent.putExtra("id", temp);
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
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        dismissUploadDialog();
                    }
                });
    }

    /**
     * 显示上传进度弹窗
     */
    private void showUploadDialog() {
        // The dialog cannot be cancelled by back or an outside touch, so the user waits for the
        // upload to finish; Util.setDialogWindow receives 0.7 for its size.
        mUploadDialog = new progress_upload_dialog(act);
        mUploadDialog.setCancelable(false);
        mUploadDialog.setCanceledOnTouchOutside(false);
        mUploadDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mUploadDialog.show();
        Util.setDialogWindow(act, mUploadDialog, 0.7);
    }

    /**
     * 关闭上传进度弹窗
     */
    private void dismissUploadDialog() {
        // The null check covers the failure path, which clears mUploadDialog.
        if (mUploadDialog != null && mUploadDialog.isShowing()) {
            mUploadDialog.dismiss();
        }
    }

    /**
     * 初始化DragGridView
     */
    private void initDragGridView() {
        // ColorDrawable(0) is fully transparent, which hides the grid's selection highlight.
        mDragGridView.setSelector(new ColorDrawable(0));//光标
        mImage_Grid_Adapter = new Image_Grid_Adapter(act);
        // The adapter gets references to both lists, so in-place changes appear after
        // notifyDataSetChanged.
        mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
        mDragGridView.setAdapter(mImage_Grid_Adapter);

        // A move in which either end is the add cell (position == mFile_arr.size()) is ignored, so
        // attachments never trade places with that cell.
        mDragGridView.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                //item的移动调用
                //不能和添加按钮交换位置
                if (to != mFile_arr.size() && from != mFile_arr.size()) {
                    //拖动到position位置将刷新数据
                    //把刷新的Item保存
                    file_bean temp = mFile_arr.get(from);

                    // Moving forward shifts the dragged item along one step at a time. For
                    // [A,B,C,D] with from=0 and to=2, the swaps give [B,A,C,D] and then [B,C,A,D],
                    // and set(2, A) confirms A at index 2.
                    if (from < to) {
                        //依次遍历，将下面Item数据依次前移一位
                        for (int i = from; i < to; i++) {
                            Collections.swap(mFile_arr, i, i + 1);
                        }
                    } else if (from > to) {
                        // Moving backward does the same in reverse. For [A,B,C,D] with from=3 and
                        // to=1, the swaps give [A,B,D,C] and then [A,D,B,C].
                        for (int i = from; i > to; i--) {
                            Collections.swap(mFile_arr, i, i - 1);
                        }
                    }
                    //将刷新的position Item 从临时Item里面取出来
                    mFile_arr.set(to, temp);

                    mImage_Grid_Adapter.notifyDataSetChanged();
                }
            }
        });

        // Tapping the add cell opens the source menu; any other cell opens a preview chosen by
        // file kind.
        mDragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == mFile_arr.size()) {
                    initPopupWindows();

                } else {
                    // For an image, the viewer gets every image URL in grid order and the index of
                    // the tapped one, matched by URL. With [img1, pdf, img2], tapping img2 gives
                    // index 1. With duplicate URLs, the last match sets the index.
                    boolean is = Util.Image(mFile_arr.get(position).getUrl());
                    if (is) {//图片
                        ArrayList<String> imgList = new ArrayList<>();
                        int index = 0;
                        for (int i = 0; i < mFile_arr.size(); i++) {
                            if (Util.Image(mFile_arr.get(i).getUrl())) {
                                if (mFile_arr.get(i).getUrl().equals(mFile_arr.get(position).getUrl())) {
                                    index = imgList.size();
                                }
                                imgList.add(mFile_arr.get(i).getUrl());
                            }
                        }
                        Util.imageBrower(index, imgList, act);
                    } else {
                        boolean mb = Util.MP4(mFile_arr.get(position).getUrl());
                        if (mb) {//视频
                            Intent intent = new Intent(act, LocalVideoActivity.class);
                            intent.putExtra("path", mFile_arr.get(position).getUrl());
                            startActivity(intent);
                        } else {//文件
                            // For other files, a URL starting with "http" is a remote file from
                            // edit mode and goes to the loading utility; anything else is opened
                            // as a local path.
                            String type = mFile_arr.get(position).getUrl().substring(0, 4);
                            if (type.equals("http")) {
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

    /**
     * 弹出选择菜单
     */
    private void initPopupWindows() {
        // Offers four sources, each returning through onActivityResult under its own request code:
        // photo 1111, video 100, picker 0x01 and file 4.
        BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
        List<MenuItem> menuItems = new ArrayList<>();
        MenuItem menuItem01 = new MenuItem();
        menuItem01.setText("拍照");
        menuItem01.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem01) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                //打开相机（上传文件）
                watermark_data.startCameraActivity(act, 1111);
            }
        });

        MenuItem menuItem02 = new MenuItem();
        menuItem02.setText("拍视频");
        menuItem02.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem02) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                //打开视频拍摄
                boolean tag = checkPermissionUtil.checkSelfPermissionVideo(act);
                if (tag) {
                    return;
                }
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // 100L*1024*1024 is 104857600 bytes; the long literal matters because
                // EXTRA_SIZE_LIMIT is read as a long. A quality of 1 asks for high quality.
                intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 100L * 1024 * 1024); // 限制视频大小为100MB（1024*1024 byte 是1MB）
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); // 指定视频录制质量
                startActivityForResult(intent, 100);
            }
        });

        MenuItem menuItem03 = new MenuItem();
        menuItem03.setText("选择图频");
        menuItem03.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem03) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                boolean tag = checkPermissionUtil.checkSelfPermissionImagePicker(act);
                if (tag) {
                    return;
                }
                // The picker shows images and videos without its own camera button, allows up to
                // 1000 items and preselects mImagePaths.
                ImagePicker.getInstance()
                        .setTitle("示例家装")//设置标题
                        .showCamera(false)//设置是否显示拍照按钮
                        .showImage(true)//设置是否展示图片
                        .showVideo(true)//设置是否展示视频
                        .setMaxCount(1000)//设置最大选择图片数目
                        .setImageLoader(new GlideLoader())//设置自定义图片加载器
                        .setImagePaths(mImagePaths)
                        .start(act, REQUEST_SELECT_IMAGES_CODE);//REQEST_SELECT_IMAGES_CODE為Intent調用的requestCode
            }
        });

        MenuItem menuItem04 = new MenuItem();
        menuItem04.setText("选择文件");
        menuItem04.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem04) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                //文件选择器
                //检查是否有存储权限
                TopWindowUtils.show(act, "存储权限使用说明:", "示例应用需要申请存储、用于选择文件。拒绝或取消授权不影响使用其他服务");
                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                XXPermissions.with(act)
                        .permission(permissions)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions1, boolean allGranted) {
                                TopWindowUtils.dismiss();
                                Intent intent1 = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                intent1.addCategory(Intent.CATEGORY_OPENABLE);
                                intent1.setType("*/*");//想要展示的文件格式
                                startActivityForResult(intent1, READ_REQUEST_CODE);
                            }

                            @Override
                            public void onDenied(List<String> permissions1, boolean doNotAskAgain) {
                                Util.showToast(act, "权限获取失败");
                                TopWindowUtils.dismiss();
                            }
                        });
            }
        });

        menuItems.add(menuItem01);
        menuItems.add(menuItem02);
        menuItems.add(menuItem03);
        menuItems.add(menuItem04);
        bottomMenuFragment.setMenuItems(menuItems);
        bottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SELECT_IMAGES_CODE:
                if (resultCode == RESULT_OK) {
                    // The picker returns its whole current selection rather than the changes. This
                    // first pass removes from mFile_arr each earlier path that is no longer
                    // selected. For a previous selection [a,b] and a new one [b,c], a is removed.
                    // Captured photo and video paths are in mImagePaths too, so they are removed
                    // when absent from the returned list.
                    ArrayList<String> selectList = data.getStringArrayListExtra("selectItems");
                    for (int i = 0; i < mImagePaths.size(); i++) {
                        boolean remove = true;

                        for (int j = 0; j < selectList.size(); j++) {//拍照
                            if (mImagePaths.get(i).equals(selectList.get(j))) {
                                remove = false;
                            }
                        }

                        if (remove) {//删除
                            for (int j = 0; j < mFile_arr.size(); j++) {
                                if (mImagePaths.get(i).equals(mFile_arr.get(j).getUrl())) {
                                    mFile_arr.remove(j);//拍照
                                    break;
                                }
                            }
                        }
                    }

                    // This second pass adds selected paths that are not yet in mFile_arr, so in
                    // the example only c is added and b is not duplicated.
                    for (int i = 0; i < selectList.size(); i++) {
                        boolean itemf = true;

                        for (int j = 0; j < mFile_arr.size(); j++) {//删除已有
                            if (selectList.get(i).equals(mFile_arr.get(j).getUrl())) {//拍照
                                itemf = false;
                            }
                        }

                        File file = new File(selectList.get(i));
                        // 100*1024*1024 = 104857600 bytes still fits in an int. A larger file gets
                        // a toast and is skipped, though it stays in the selection stored below.
                        if (file.length() > 100 * 1024 * 1024) {
                            Util.showToast(act, "文件大于100M");
                            itemf = false;
                        }

                        if (itemf) {
                            String format = "";
                            String FileName = "";
                            try {
                                // The extension is taken after the last dot and the name after the
                                // last slash; without a dot, lastIndexOf returns -1 and the whole
                                // path becomes the extension.
                                format = selectList.get(i).substring(selectList.get(i).lastIndexOf(".") + 1);
                                FileName = selectList.get(i).substring(selectList.get(i).lastIndexOf("/") + 1, selectList.get(i).length());
                            } catch (Exception e) {

                            }

                            String FileLength = Util.getFileLength(selectList.get(i));
                            mFile_arr.add(new file_bean(selectList.get(i), FileName, format, FileLength));
                        }
                    }

                    // The returned selection replaces mImagePaths, so the next picker launch
                    // preselects exactly these paths.
                    mImagePaths = selectList;
                    mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
                }
                break;
            case READ_REQUEST_CODE://选择文件
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // The chosen Uri is turned into a local File; a null result or an
                        // IOException adds nothing.
                        Uri uri = data.getData();
                        File targetDirectory = null;
                        try {
                            targetDirectory = FileUtils.getFileFromUritwo(act, uri);
                        } catch (IOException e) {
                        }

                        if (targetDirectory != null) {
                            String absolutePath = targetDirectory.getAbsolutePath();
                            String targetDirectoryName = targetDirectory.getName();

                            String fileType = "";
                            try {
                                fileType = absolutePath.substring(absolutePath.lastIndexOf(".") + 1);
                            } catch (Exception e) {

                            }


                            String FileLength = Util.getFileLength(absolutePath);
                            // Chosen documents go only into mFile_arr, so later picker
                            // reconciliation never removes them.
                            mFile_arr.add(new file_bean(absolutePath, targetDirectoryName, fileType, FileLength));
                            mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
                        }

                    }
                }
                break;
            case 100://打开视频拍摄
                // The result code is not checked; any returned Uri is resolved to a path and added
                // to both lists.
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    String path = UtilsFile.getPath(act, uri);
                    String type = "";
                    String FileName = "";
                    try {
                        type = path.substring(path.lastIndexOf(".") + 1);
                        FileName = path.substring(path.lastIndexOf("/") + 1, path.length());
                    } catch (Exception e) {

                    }

                    String FileLength = Util.getFileLength(path);
                    mFile_arr.add(new file_bean(path, FileName, type, FileLength));
                    mImagePaths.add(path);
                    mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
                }
                break;
            case 1111://水印相机拍照
                // A photo is added only while there are fewer than 1000 attachments, which matches
                // the picker's maximum count.
                if (mFile_arr.size() < 1000) {
                    if (resultCode == RESULT_OK) {
                        String mNewFilePath = data.getStringExtra("fileOutPath");//取得圖片路徑
                        String mNewFileType = data.getStringExtra("fileOutType");
                        String mNewFileFileName = data.getStringExtra("fileOutName");


                        String FileLength = Util.getFileLength(mNewFilePath);
                        mFile_arr.add(new file_bean(mNewFilePath, mNewFileFileName, mNewFileType, FileLength));
                        mImagePaths.add(mNewFilePath);
                        mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
                    }
                }
                break;
        }
    }
}
