/*
 * Creates a rectification bill, or edits one when the caller passes its JSON, collecting a
 * description, photos, a deadline, one assignee and a notify flag. Photos live in mFile_arr, which
 * backs a draggable grid whose extra last cell opens a camera-or-album menu, while mImagePaths
 * mirrors the album selection so repeated picks can be compared. Submitting checks every field,
 * then uploads all files through the OSS helpers with a progress dialog, and only after the upload
 * succeeds posts the form with the uploaded file list. A successful post opens the detail screen
 * for the returned code and closes this one.
 */
package com.example.tjhd.project_details.completion_acceptance_new;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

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
import com.example.tjhd.change_order.choose_person_single_Activity;
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.imagepicker.GlideLoader;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.tjhd.project_details.construction_process.progress.constructor.task_item;
import com.example.tjhd.project_details.construction_process.progress.date_dialog.progress_upload_dialog;
import com.example.tjhd.questions_submitted.adapter.Image_Grid_Adapter;
import com.example.tjhd.questions_submitted.constructor.file_bean;
import com.example.tjhd.watermark_camera.watermark_data;
import com.example.tjhd_hy.project.utils.DragGridView;
import com.example.tjhd_hy.project.utils.ToastUi;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.example.utils.checkPermissionUtil;
import com.example.utils.selectTimeUtil;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.lcw.library.imagepicker.ImagePicker;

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
 * 新增 竣工管理--整改单--新增整改单
 */
public class NewRectificationItemActivity extends BaseActivity implements BaseInterface {
    /**
     * Request code for the album picker; onActivityResult matches it here, and matches 1111 for
     * the watermark camera.
     */
    private static final int REQUEST_SELECT_IMAGES_CODE = 1;

    // 拖拽 gridview 适配器
    private Image_Grid_Adapter mImage_Grid_Adapter;

    private ImageView mFinish;                  //返回键

    private EditText mEdittext;                 //请输入问题描述及整改方案

    private DragGridView mDragGridView;         //拖拽 gridview

    private LinearLayout mTimeLinear;           //整改期限选择时间布局

    private TextView mTimeTv;                   //整改期限tv

    private LinearLayout mPersonLinear;         //整改人选择布局

    private TextView mPersonTv;                 //整改人tv

    private Switch mSwitch;                     //是否通知整改人

    private Button mButton;                     //提交按钮

    // 图片列表(类型+路径)
    private ArrayList<file_bean> mFile_arr = new ArrayList<>();
    // 默认选中的图片
    private ArrayList<String> mImagePaths = new ArrayList<>();
    // 选择的整改期限
    private String mChoiceTime = "";
    // 选择的项目id
    private String project_id = "";     //上个页面传递过来的项目id
    private String global_id= "";       //上个页面传递过来的id
    private String mall_group = "";     //整改人的权限级别
    /**
     * Holds at most one entry, the assignee picked last, and is serialized into the "users" form
     * field.
     */
    private List<users> usersData = new ArrayList<>();

    /**
     * Stays empty when creating a bill, so the "code" field is only sent when editing.
     */
    private String code = "";           //details_activity页面传递过来的参数，整改单编码
    /**
     * Total file count for the progress text, fixed when an upload starts.
     */
    private int UploadFilesNumberSum = 0;
    /**
     * Files finished so far; reset to 0 for each upload and raised once per onProgressNumber call.
     */
    private int UploadFilesNumber = 0;
    /**
     * Set to null after an upload failure, so later progress or dismiss calls skip it.
     */
    private progress_upload_dialog mUploadDialog = null;    //上传进度弹框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_rectification_item);

        initView();
        // Must run before initData, because initData calls upDataList on the adapter created here.
        initDragGridView();//拖动的imageView
        initData();
        initViewOper();
        // The person click listener reads registerResult only when tapped, so assigning it here,
        // after initViewOper, still works; registering inside onCreate meets the Activity Result
        // API's rule of registering before the activity starts.
        initResult();
    }


    private ActivityResultLauncher<Intent> registerResult;
    private void initResult() {
        // 选择整改人 返回结果
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // The chooser reports a pick with result code 1; any other code, such as backing out,
            // leaves the current assignee as it was.
            if (result.getResultCode() == 1) {
                // Clearing before adding keeps a single assignee, so a second pick replaces the
                // first instead of adding to it.
                usersData.clear();

                String name = result.getData().getStringExtra("name");              //整改人名字
                String eid = result.getData().getStringExtra("eid");                //整改人企业id
                String uid = result.getData().getStringExtra("uid");                //整改人id
                // Kept for postSceneSave, which sends it as "mall_group"; it stays empty until a
                // person is picked.
                mall_group = result.getData().getStringExtra("mall_group");         //整改人权限级别
                mPersonTv.setText(name);
                usersData.add(new users(eid, uid, "4"));
            }
        });
    }

    @Override
    public void initView() {
        mFinish = (ImageView) findViewById(R.id.activity_new_rectification_item_finish);
        mEdittext = (EditText) findViewById(R.id.activity_new_rectification_item_content);
        mDragGridView = (DragGridView) findViewById(R.id.activity_new_rectification_item_gridview);
        mTimeLinear = (LinearLayout) findViewById(R.id.activity_new_rectification_item_time_linear);
        mTimeTv = (TextView) findViewById(R.id.activity_new_rectification_item_time);
        mPersonLinear = (LinearLayout) findViewById(R.id.activity_new_rectification_item_person_linear);
        mPersonTv = (TextView) findViewById(R.id.activity_new_rectification_item_person);
        mSwitch = (Switch) findViewById(R.id.activity_new_rectification_item_switch);
        mButton = (Button) findViewById(R.id.activity_new_rectification_item_button);
    }

    @Override
    public void initData() {
        // 上个页面传递过来的id
        global_id = getIntent().getStringExtra("global_id");
        //上个页面传递过来的项目id
        project_id = getIntent().getStringExtra("project_id");
        //details_activity页面传递过来的参数，整改单编码
        String jsonObject = getIntent().getStringExtra("jsonObject");

        // Only an edit call passes the bill JSON; for a new bill the form starts empty.
        if (!(jsonObject == null || jsonObject.isEmpty())) {
            JSONObject object = null;
            try {
                // On a parse error object stays null and is still handed to Utils_Json below.
                object = new JSONObject(jsonObject);
            } catch (JSONException e) {

            }
            // 整改单编码
            code = Utils_Json.getStrVal(object, "code");
            // 问题描述及整改方案
            String content = Utils_Json.getStrVal(object, "content");
            // 问题照片
            JSONArray array = Utils_Json.getJSONArrayVal(object, "problem_files");

            try {
                //遍历 array  ：拿到后台返回的照片格式
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object_i = array.getJSONObject(i);
                    String file_size = Utils_Json.getStrVal(object_i, "size");
                    String file_name = Utils_Json.getStrVal(object_i, "name");
                    String file_type = Utils_Json.getStrVal(object_i, "type");
                    String file_capture_at = Utils_Json.getStrVal(object_i, "url");

                    // Server files carry a relative url, so a fixed host prefix is added to make a
                    // loadable address; these entries are never added to mImagePaths, so the album
                    // diff in onActivityResult does not remove them.
                    mFile_arr.add(new file_bean("https://files.example/" + file_capture_at, file_name, file_type, file_size));
                }
                // 使用自定义适配器设置数据到 GridView
                mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
            } catch (JSONException e) {

            }
            // Deadline and assignee are not restored from the JSON, so the submit checks still
            // require picking both again when editing.
            mEdittext.setText(content);

        }
    }

    @Override
    public void initViewOper() {
        // 提交按钮
        mButton.setOnClickListener(view -> {
            // Checks run in screen order and stop at the first missing field with a toast;
            // uploadFiles starts only when all four pass.
            if (getTvText(mEdittext).isEmpty()) {
                ToastUtils.show("请输入问题描述及整改方案");
                return;
            }

            if (mFile_arr.isEmpty()) {
                ToastUtils.show("请选择图片");
                return;
            }

            if (mChoiceTime.isEmpty()) {
                ToastUtils.show("请选择整改期限");
                return;
            }

            if (getTvText(mPersonTv).isEmpty()) {
                ToastUtils.show("请选择整改人");
                return;
            }

            uploadFiles();
        });

        // 选择整改人
        mPersonLinear.setOnClickListener(view -> {
            // 选择整改人，single 单选
            Intent intent = new Intent(act, choose_person_single_Activity.class);
            intent.putExtra("xmid", project_id);
            intent.putExtra("audit_code", "");
            intent.putExtra("tag", "只选择生产经理");

            // 跳转后有结果返回
            registerResult.launch(intent);
        });

        // 整改期限选择时间
        mTimeLinear.setOnClickListener(view -> {
            // 选择时间 年月日
            selectTimeUtil selectTimeUtil = new selectTimeUtil(act);
            // 自定义只选择年月日
            selectTimeUtil.showDateDialog("选择日期",
                    new boolean[]{true, true, true, false, false, false},
                    "yyyy-MM-dd HH:mm", mChoiceTime, false);
            // 选择后回调
            selectTimeUtil.setOnTimeCallback((dateStr) -> {
                // The raw string keeps the "yyyy-MM-dd HH:mm" form requested above and is passed
                // as the picker's preset on the next open; only the label shows the converted
                // text.
                mChoiceTime = dateStr;
                mTimeTv.setText(DateUtils.changeYearsMoonDayT(dateStr));
            });

        });

        // 返回键
        mFinish.setOnClickListener(view -> {
            // Leaving discards unsaved input, so the activity finishes only when the returned
            // button label equals "确认返回"; "取消" keeps it open.
            HintDialogBase.showDialog(act, "确认返回后将不会保存当前操作，是否继续？", "确认返回", "取消");
            HintDialogBase.setOnClickListener(str -> {
                if (str.equals("确认返回")) {
                    finish();
                }
            });
        });
    }

    /**
     * 初始化拖拽GridView
     */
    private void initDragGridView() {
        //Gridview点击item背景色改为透明色
        mDragGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // 使用自定义适配器设置数据到 GridView
        mImage_Grid_Adapter = new Image_Grid_Adapter(act);
        // Both lists are still empty here; initData and the result handlers refill them and call
        // upDataList again.
        mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
        mDragGridView.setAdapter(mImage_Grid_Adapter);

        // 拖拽监听：最后一张是“选择图片”图标
        mDragGridView.setOnChangeListener((int from, int to) -> {
            // Index mFile_arr.size() is the trailing add icon, so drags that start or end on it
            // are ignored and the icon stays last.
            if (to != mFile_arr.size() && from != mFile_arr.size()) {
                file_bean temp = mFile_arr.get(from);
                // Adjacent swaps carry the dragged file to its new slot while shifting the others
                // by one; e.g. [A,B,C] with from 0 and to 2 becomes [B,A,C], then [B,C,A].
                if (from < to) {
                    for (int i = from; i < to; i++) {
                        Collections.swap(mFile_arr, i, i + 1);
                    }
                } else if (from > to) {
                    for (int i = from; i > to; i--) {
                        Collections.swap(mFile_arr, i, i - 1);
                    }
                }
                // Writes the dragged file into slot to, where the swaps have already carried it.
                mFile_arr.set(to, temp);

                mImage_Grid_Adapter.notifyDataSetChanged();
            }

        });

        // 点击事件：可选择图片
        mDragGridView.setOnItemClickListener((parent, view, position, id) -> {
            // 最后一张加图标
            if (position == mFile_arr.size()) {
                initPopupWindows();
            } else {
                // 选中图片时，只能是图片，视频、文档不可放大查看
                ArrayList<String> rophoto_array = new ArrayList<>();
                // Only images go to the viewer, so current is the clicked file's index among
                // images, not its grid position; e.g. [image a, doc b, image c] clicked at 2 gives
                // the list [a, c] and current 1.
                int current = 0;
                for (int i = 0; i < mFile_arr.size(); i++) {
                    // 图片/视频/文档
                    if (Util.Image(mFile_arr.get(i).getUrl())) {
                        // Matching is by URL, so if one URL appears twice current ends at its last
                        // image copy; a clicked non-image matches nothing and current stays 0.
                        if (mFile_arr.get(i).getUrl().equals(mFile_arr.get(position).getUrl())) {
                            current = rophoto_array.size();
                        }
                        rophoto_array.add(mFile_arr.get(i).getUrl());
                    }
                }
                Util.imageBrower(current, rophoto_array, act);
            }
        });
    }

    /**
     * 上传文件
     */
    private void uploadFiles() {
        // 上传数据
        showUploadDialog();
        // Counters reset on each submit; with three files the dialog first shows "（0/3）".
        UploadFilesNumberSum = mFile_arr.size();
        UploadFilesNumber = 0;
        if (mUploadDialog != null) {
            mUploadDialog.setContent("图片上传中...", "（" + UploadFilesNumber + "/" + UploadFilesNumberSum + "）");
        }
        // 初始化文件上传
        OSSUploadFiles mOSSUploadFiles = new OSSUploadFiles();
        // 初始化OSS客户端获取秘钥
        OSSClientUtil mOSSClientUtil = new OSSClientUtil(act);
        // OSS客户端获取秘钥
        mOSSClientUtil.setOnOSSClientCallback((mOSSClient, orgxid) -> {
            // Runs once the client and orgxid come back from GetOSSAccreditConstruction; each
            // file_bean is copied into a task_item.FileBean with url, type, name and size in that
            // order.
            ArrayList<task_item.FileBean> fileBeans = new ArrayList<>();
            for (int i = 0; i < mFile_arr.size(); i++) {
                fileBeans.add(new task_item.FileBean(mFile_arr.get(i).getUrl(),
                        mFile_arr.get(i).getType(),
                        mFile_arr.get(i).getName(),
                        mFile_arr.get(i).getSize()));
            }
            // Files go under the "rectify/" prefix, together with the orgxid from the credential
            // step.
            mOSSUploadFiles.uploadFiles(mOSSClient, fileBeans, -1, -1, orgxid, "rectify/");
        });
        // The upload callbacks are attached before the credential request at the end, so they are
        // in place when the upload reports back.
        mOSSUploadFiles.setOnOSSCallback(new OSSUploadFiles.onOSSCallback() {
            @Override
            public void onSuccess(ArrayList<task_item.FileBean> fileBeanList, int num, int total) {
                //上传成功
                Gson gson = new Gson();
                // fileBeanList holds the uploaded entries, serialized as a JSON array for the
                // "files" form field.
                String files = gson.toJson(fileBeanList);
                mUploadDialog.setContent("内容上传中...", "");
                postSceneSave(files);
            }

            // 每上传完一个文件更新进度
            @Override
            public void onProgressNumber() {
                // With three files the text runs (1/3), (2/3), (3/3) before onSuccess posts the
                // form.
                UploadFilesNumber = UploadFilesNumber + 1;
                if (mUploadDialog != null) {
                    mUploadDialog.setContent("图片上传中...", "（" + UploadFilesNumber + "/" + UploadFilesNumberSum + "）");
                }
            }

            @Override
            public void onFailure() {
                //上传失败
                if (mUploadDialog != null) {
                    mUploadDialog.setContent("上传失败,请退出重新上传", "");
                    // Making the dialog cancelable lets the user close it; nulling the field stops
                    // later progress updates and makes dismissUploadDialog skip it.
                    mUploadDialog.setCancelable(true);
                    mUploadDialog = null;
                }
            }
        });
        // Starts the chain: credentials first, then the client callback above, then the upload
        // callbacks.
        mOSSClientUtil.GetOSSAccreditConstruction();
    }

    /**
     * 上传接口
     */
    private void postSceneSave(String files) {
        Map<String, String> map = new HashMap<>();
        String content = getTvText(mEdittext);
        // The submit check already required text; this guard drops the key if the text is empty.
        if (!content.isEmpty()) {
            map.put("content", content);
        }
        if (!files.isEmpty()) {
            map.put("files", files);
        }
        Gson gson = new Gson();
        // Gson names the keys after the users fields, giving e.g.
        // [{"eid":"…","uid":"…","role":"4"}]; with no pick it sends "[]".
        map.put("users", gson.toJson(usersData));

        // 是否通知整改人
        // 1为通知，0为不通知
        if (mSwitch.isChecked()) {
            map.put("notice", "1");
        } else {
            map.put("notice", "0");
        }

        map.put("type", "3");                                                   // 整改单
        map.put("mall_group", mall_group);                                      // 权限级别

        // Sent only in edit mode, where initData filled it; a new bill omits the key.
        if (!code.isEmpty()) {
            map.put("code", code);                                              // 整改单编码
        }

        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        String urlPath = "V3En.ProblemBills.CreateOrUpdate";                    //新建或更新整改单
        // global_id and the converted deadline go as separate arguments, the rest in the form map.
        apiService.postV3En_ProblemBills_CreateOrUpdate(urlPath, global_id, DateUtils.changeYearsMoonDayT(mChoiceTime), map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String resp = responseCode.getBodyString(response);
                        // This local code shadows the bill-code field for the rest of the
                        // callback.
                        String code = Utils_Json.getCode_result(resp);
                        // The dialog closes before any branch, so success, the login reset and the
                        // error toast all run without it.
                        dismissUploadDialog();
                        if (code.equals("200")) {
                            ToastUi.getToastEmail().ToastShow_textview(act, null, "提交成功");
                            JSONObject object = null;
                            try {
                                object = new JSONObject(resp);
                            } catch (JSONException e) {

                            }
                            //获取新创建整改单的code
                            String data = Utils_Json.getStrVal(object, "data");
                            Intent intent = new Intent(act, RectificationItemDetailActivity.class);
                            intent.putExtra("code",data);
                            startActivity(intent);
                            // Finishing removes this form from the back stack, so backing out of
                            // the detail screen does not return to it.
                            finish();
                        } else if (code.equals("10101")) {
                            // For 10101 the stored preferences are wiped, every activity tracked
                            // by ActivityCollectorTJ is finished and the login screen opens.
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            // Any other code shows the server's message taken from the response.
                            Util.showToast(act, Utils_Json.getCode_msg(resp));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure only closes the dialog; no message is shown and the
                        // form stays filled for another try.
                        dismissUploadDialog();
                    }
                });
    }

    /**
     * 上传数据加载框
     */
    private void showUploadDialog() {
        mUploadDialog = new progress_upload_dialog(act);
        // Neither back nor outside taps close it while uploading; only onFailure makes it
        // cancelable again.
        mUploadDialog.setCancelable(false);
        mUploadDialog.setCanceledOnTouchOutside(false);
        mUploadDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mUploadDialog.show();
        // Sized with a 0.7 ratio by Util.setDialogWindow after show, once the dialog window
        // exists.
        Util.setDialogWindow(act, mUploadDialog, 0.7);
    }

    /**
     * 关闭上传数据加载框
     */
    private void dismissUploadDialog() {
        // Guards against the null left by onFailure and against a dialog that is already closed.
        if (mUploadDialog != null && mUploadDialog.isShowing()) {
            mUploadDialog.dismiss();
        }
    }

    /**
     * 拍照、相册选择相关监听
     **/
    private void initPopupWindows() {
        // 创建一个BottomMenuFragment
        final BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();

        // 新建menu item的集合
        List<MenuItem> menuItems = new ArrayList<>();

        // 新建一个item
        MenuItem menuItem1 = new MenuItem();
        menuItem1.setText("拍照");
        menuItem1.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem1) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                // Request code 1111 brings the photo back to the camera branch of
                // onActivityResult.
                watermark_data.startCameraActivity(act, 1111);
            }
        });

        MenuItem menuItem2 = new MenuItem();
        menuItem2.setText("选择图片");
        menuItem2.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem2) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                //权限检查
                if (checkPermissionUtil.checkSelfPermissionImagePicker(act))
                    return;
                // When the permission check above returns true the picker is not opened; otherwise
                // passing mImagePaths preselects earlier picks, so the returned list is the full
                // new selection that onActivityResult compares with the old one.
                ImagePicker.getInstance()
                        .setTitle("示例应用")
                        .showCamera(false)                      //显示相机
                        .showImage(true)                        //显示图片
                        .showVideo(false)                       //显示视频
                        .setMaxCount(1000)                      //最大照片选择数量
                        .setImageLoader(new GlideLoader())      //设置加载引擎
                        .setImagePaths(mImagePaths)
                        .start(act, REQUEST_SELECT_IMAGES_CODE);
            }
        });

        // 按照先后顺序，item将依次从上到下排列
        menuItems.add(menuItem1);
        menuItems.add(menuItem2);
        bottomMenuFragment.setMenuItems(menuItems);
        bottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 拍照上传
            case 1111:
                // Caps camera additions at 1000 files, the same number as the picker's maximum
                // count.
                if (mFile_arr.size() < 1000) {
                    if (resultCode == RESULT_OK) {
                        // Camera results carry path, type and name as extras; the size is read
                        // from the file at path.
                        String path = data.getStringExtra("fileOutPath");              //文件全路径
                        String type = data.getStringExtra("fileOutType");              //jpg类型
                        String name = data.getStringExtra("fileOutName");              //IMG_1612172500176.jpg 文件名
                        String size = Util.getFileLength(path);                 //文件大小
                        mFile_arr.add(new file_bean(path, name, type, size));
                        // The camera path also joins mImagePaths, so the next picker opening
                        // receives it among its preselected paths.
                        mImagePaths.add(path);
                        mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
                    }
                }
                break;
            // 相册选择上传
            case REQUEST_SELECT_IMAGES_CODE:
                if (resultCode == RESULT_OK) {
                    // selectItems is treated as the whole new selection, not just additions.
                    ArrayList<String> imagePaths = data.getStringArrayListExtra("selectItems");
                    // First pass: each earlier album path missing from the new selection has its
                    // first matching entry removed from mFile_arr; server files never appear in
                    // mImagePaths, so they stay.
                    for (int i = 0; i < mImagePaths.size(); i++) {               //遍历之前选择的位置
                        boolean notFound = true;
                        for (int j = 0; j < imagePaths.size(); j++) {            //如果返回arraylist 里没有就减去
                            if (mImagePaths.get(i).equals(imagePaths.get(j))) {
                                notFound = false;
                            }
                        }
                        if (notFound) {
                            for (int k = 0; k < mFile_arr.size(); k++) {         //遍历之前选择的位置
                                if (mImagePaths.get(i).equals(mFile_arr.get(k).getUrl())) {
                                    mFile_arr.remove(k);//找到当前的数据删除
                                    break;
                                }
                            }
                        }
                    }

                    // Second pass: returned paths not already in mFile_arr are appended, so files
                    // picked again keep their place and any dragged order.
                    for (int i = 0; i < imagePaths.size(); i++) {               //遍历返回的数据
                        boolean notFound = true;
                        for (int j = 0; j < mFile_arr.size(); j++) {            //如果原来的地址有返回的数据，就不添加
                            if (imagePaths.get(i).equals(mFile_arr.get(j).getUrl())) {
                                notFound = false;
                            }
                        }
                        if (notFound) {
                            String type = "";
                            String name = "";
                            try {
                                // Type and name are cut after the last "." and "/";
                                // "/sdcard/DCIM/IMG_1.jpg" gives "jpg" and "IMG_1.jpg", while a
                                // path with no dot has lastIndexOf return -1 and becomes the type
                                // whole.
                                type = imagePaths.get(i).substring(imagePaths.get(i).lastIndexOf(".") + 1);     //jpg类型
                                name = imagePaths.get(i).substring(imagePaths.get(i).lastIndexOf("/") + 1, imagePaths.get(i).length());   //IMG_1612172500176.jpg 文件名
                            } catch (Exception e) {
                                type = "";
                            }
                            String size = Util.getFileLength(imagePaths.get(i));
                            mFile_arr.add(new file_bean(imagePaths.get(i), name, type, size));
                        }
                    }
                    // The returned list replaces mImagePaths, so the next comparison starts from
                    // this selection.
                    mImagePaths = imagePaths;
                    mImage_Grid_Adapter.upDataList(mFile_arr, imagePaths);
                }
                break;
        }
    }

    /**
     * Gson serializes these three fields by name into the "users" form value.
     */
    class users {
        String eid;
        String uid;
        String role;

        public users(String eid, String uid, String role) {
            this.eid = eid;
            this.uid = uid;
            this.role = role;
        }
    }
}
