/*
 * Collects a report (name, phone, email, title, content) with up to 18 attached images, uploads
 * the attachments to OSS, then posts the form to the Tj.Report.Create API. Photos come from a
 * watermark camera or a gallery picker through onActivityResult into mFile_arr, which a draggable
 * grid shows, reorders and previews. mImagePaths tracks the paths handed back to the picker as its
 * preselection. Submitting checks that every field is non-empty, uploads files only when there are
 * any, and on a 200 code opens reportSucceedActivity and closes this screen. onCreate must look up
 * views before wiring the grid and click handlers, because both use those fields.
 */
package com.example.tjhd.fragment.mine;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.OSSClient;
import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.copy_ios_popup_wd.BottomMenuFragment;
import com.example.copy_ios_popup_wd.MenuItem;
import com.example.copy_ios_popup_wd.MenuItemOnClickListener;
import com.example.image.ImagePagerActivity;
import com.example.oss_upload_file.OSSClientUtil;
import com.example.oss_upload_file.OSSUploadFiles;
import com.example.statistics.StatisticsBase;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.imagepicker.GlideLoader;
import com.example.tjhd.project_details.construction_process.progress.constructor.task_item;
import com.example.tjhd.questions_submitted.adapter.Image_Grid_Adapter;
import com.example.tjhd.questions_submitted.constructor.file_bean;
import com.example.tjhd.watermark_camera.watermark_data;
import com.example.tjhd_hy.project.utils.DragGridView;
import com.example.tjhd_hy.project.utils.ToastUi;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.example.utils.checkPermissionUtil;
import com.google.gson.Gson;
import com.lcw.library.imagepicker.ImagePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class reportActivity extends BaseActivity implements BaseInterface {

    private ImageView mFinish;
    EditText mEditName;
    EditText mEditPhone;
    EditText mEditEmail;
    EditText mEditTitle;
    EditText mEditContent;
    DragGridView mDragGridView;
    Button mButton;
    /**
     * Request code for the gallery picker, matched in onActivityResult; the camera uses 1111
     * instead.
     */
    private final int REQUEST_SELECT_IMAGES_CODE = 1;
    private Image_Grid_Adapter mImage_Grid_Adapter;
    /**
     * Ordered attachments behind the grid and the upload; the grid treats index size() as the
     * trailing add-photo cell.
     */
    private ArrayList<file_bean> mFile_arr = new ArrayList<>();
    /**
     * Picker selection from the last pick plus camera shots, passed back to the picker so earlier
     * choices stay selected.
     */
    private ArrayList<String> mImagePaths = new ArrayList<>();
    private ArrayList<EditText> mEdits = new ArrayList<>();
    /**
     * Indexed in step with mEdits, so the hint shown is the one for the first empty field.
     */
    private final String[] mEditsHint = {"请输入姓名", "请输入手机号码", "请输入邮箱", "请输入举报标题", "请输入举报内容"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // initView must run first, since the later init methods dereference the views it finds.
        initView();
        initDragGridView();
        initData();
        initViewOper();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFile_arr.clear();
        mImagePaths.clear();
    }

    @Override
    public void initView() {
        this.mFinish = findViewById(R.id.activity_report_finish);
        this.mEditName = findViewById(R.id.activity_report_name);
        this.mEditPhone = findViewById(R.id.activity_report_phone);
        this.mEditEmail = findViewById(R.id.activity_report_email);
        this.mEditTitle = findViewById(R.id.activity_report_title);
        this.mEditContent = findViewById(R.id.activity_report_content);
        this.mDragGridView = findViewById(R.id.activity_report_gridview);
        this.mButton = findViewById(R.id.activity_report_button);

        // Insertion order must match mEditsHint, because validation pairs them by index.
        this.mEdits.add(mEditName);
        this.mEdits.add(mEditPhone);
        this.mEdits.add(mEditEmail);
        this.mEdits.add(mEditTitle);
        this.mEdits.add(mEditContent);
    }

    private void initDragGridView() {
        mDragGridView.setSelector(new ColorDrawable(0)); //将GridView中item的选中色设置为透明
        mImage_Grid_Adapter = new Image_Grid_Adapter(act);
        mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
        mDragGridView.setAdapter(mImage_Grid_Adapter);
        mDragGridView.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                // Drags from or onto the trailing add cell have no file to move and are ignored.
                if (to == mFile_arr.size() || from == mFile_arr.size()) {
                    return;
                }
                //获取拖动item的内容
                file_bean temp = mFile_arr.get(from);
                //条目向后移动
                if (from < to) {
                    // Bubbles the dragged item forward by adjacent swaps, e.g. from=0, to=2 swaps
                    // (0,1) then (1,2), leaving the old item 0 at index 2 and shifting the others
                    // back one.
                    for (int i = from; i < to; i++) {
                        java.util.Collections.swap(mFile_arr, i, i + 1);
                    }
                } else if (from > to) { //向前移动
                    for (int i = from; i > to; i--) {
                        java.util.Collections.swap(mFile_arr, i, i - 1);
                    }
                }
                //最终将拖动的item插入到正确位置
                mFile_arr.set(to, temp);
                mImage_Grid_Adapter.notifyDataSetChanged();
            }
        });
        mDragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the add cell opens the camera or gallery menu; tapping a non-image file
                // does nothing.
                if (position == mFile_arr.size()) {
                    initPopupWindows();
                } else {
                    if (Util.Image(mFile_arr.get(position).getUrl())) {
                        ArrayList<String> urls = new ArrayList<>();
                        int index = 0;
                        for (int i = 0; i < mFile_arr.size(); i++) {
                            if (Util.Image(mFile_arr.get(i).getUrl())) {
                                // index is the clicked file's position among images only, e.g.
                                // files [a.jpg, b.pdf, c.jpg] with position 2 give urls [a, c] and
                                // index 1; duplicate URLs resolve to the last match.
                                if (mFile_arr.get(i).getUrl().equals(mFile_arr.get(position).getUrl()))
                                    index = urls.size();
                                urls.add(mFile_arr.get(i).getUrl());
                            }
                        }
                        imageBrower(index, urls);
                    }
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViewOper() {
        mFinish.setOnClickListener(view -> finish());

        mButton.setOnClickListener(view -> {
            StatisticsBase.insertData("提交");
            for (int i = 0; i < mEdits.size(); i++) {
                // getText trims, so a field of only spaces counts as empty.
                if (getText(mEdits.get(i)).equals("")) {
                    ToastUi.getToastEmail().ToastShow_textview(act, null, mEditsHint[i]);
                    return;
                }
            }
            onOSSLoad();
        });
    }

    private void onOSSLoad() {
        // With no attachments the form is posted at once, with no progress dialog and no
        // report_files.
        if (mFile_arr.size() == 0) {
            reportCreate("");
            return;
        }

        Util.showdialog(act, "保存中...");
        ArrayList<task_item.FileBean> mFiles = new ArrayList<>();
        for (int i = 0; i < mFile_arr.size(); i++) {
            // Each upload entry carries the local path, type, name and size taken from the
            // attachment list.
            mFiles.add(new task_item.FileBean(mFile_arr.get(i).getUrl(), mFile_arr.get(i).getType(), mFile_arr.get(i).getName(), Util.getFileLength(mFile_arr.get(i).getUrl())));
        }
        OSSUploadFiles mUploadFiles = new OSSUploadFiles();
        OSSClientUtil mOSSClientUtil = new OSSClientUtil(act);
        mOSSClientUtil.setOnOSSClientCallback(new OSSClientUtil.onOSSClientCallback() {
            @Override
            public void onCallback(OSSClient mOSSClient, String mHostUrl) {
                // Upload starts only after OSSClientUtil supplies a client and host URL, storing
                // files under the "report/" prefix.
                mUploadFiles.uploadFiles(mOSSClient, mFiles, 0, -1, mHostUrl, "report/");
            }
        });
        // Requests upload credentials; the callback above then starts the upload.
        mOSSClientUtil.GetOSSAccredit();
        mUploadFiles.setOnOSSCallback(new OSSUploadFiles.onOSSCallback() {
            @Override
            public void onSuccess(ArrayList<task_item.FileBean> mFiles, int position, int num) {
                Gson gson = new Gson();
                // The uploaded file list is sent as one JSON string in report_files.
                reportCreate(gson.toJson(mFiles));
            }

            @Override
            public void onFailure() {
                // Only the dialog is dismissed, so the user can tap submit again to retry.
                Util.dialog_dismiss();
            }

            @Override
            public void onProgressNumber() {
            }
        });
    }

    private void reportCreate(String json) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("report_name", getText(mEditName));
        map.put("report_phone", getText(mEditPhone));
        map.put("report_email", getText(mEditEmail));
        map.put("report_title", getText(mEditTitle));
        map.put("report_content", getText(mEditContent));
        // The empty string marks the no-attachment path from onOSSLoad.
        if (!json.equals("")) {
            map.put("report_files", json);
        }
        ApiManager.getInstance().create(ApiService.class)
                .postTj_Report_Create("Tj.Report.Create", map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String mResult = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(mResult);
                        // Success hides the dialog, shows the success screen and closes this form
                        // so Back cannot resubmit it.
                        if (code.equals("200")) {
                            Util.dialog_dismiss();
                            startAct(reportSucceedActivity.class);
                            finish();
                        } else if (code.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.dialog_dismiss();
                            Util.showToast(act, Utils_Json.getCode_msg(mResult));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Network failure only hides the dialog; no message is shown.
                        Util.dialog_dismiss();
                    }
                });
    }

    /**
     * Trimmed text, used both for validation and for the posted values.
     */
    private String getText(EditText editText) {
        return editText.getText().toString().trim();
    }

    protected void imageBrower(int position, ArrayList<String> urls2) {
        Intent intent = new Intent(act, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        act.startActivity(intent);
    }

    /**
     * Passed to the picker as its selection limit, matching the 18-file cap checked below.
     */
    private int maxSelectNum = 18;

    private void initPopupWindows() {
        // Blocks both camera and picker once 18 attachments exist.
        if (mFile_arr.size() >= 18) {
            Util.showToast(act, "举报截图最多18张");
            return;
        }
        BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
        List<MenuItem> menuItems = new ArrayList<>();
        MenuItem menuItem = new MenuItem();
        menuItem.setText("拍照");
        menuItem.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                // Result comes back to onActivityResult under request code 1111.
                watermark_data.startCameraActivity(act, 1111);
            }
        });
        MenuItem menuItem2 = new MenuItem();
        menuItem2.setText("选择图频");
        menuItem2.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem2) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                // The picker is not opened when the permission helper returns true.
                if (checkPermissionUtil.checkSelfPermissionImagePicker(act))
                    return;
                ImagePicker.getInstance()
                        .setTitle("示例平台")//设置标题
                        .showCamera(false)//设置是否显示拍照按钮
                        .showImage(true)//设置是否展示图片
                        .showVideo(false)//设置是否展示视频
                        .setMaxCount(maxSelectNum)//设置最大选择图片数目
                        .setImageLoader(new GlideLoader())//设置自定义图片加载器
                        .setImagePaths(mImagePaths)//保存上一次选择图片的状态
                        .start(act, REQUEST_SELECT_IMAGES_CODE);//REQUEST_SELECT_IMAGES_CODE为Intent调用的requestCode
            }
        });

        menuItems.add(menuItem);
        menuItems.add(menuItem2);

        bottomMenuFragment.setMenuItems(menuItems);
        bottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SELECT_IMAGES_CODE://相册
                if (resultCode == RESULT_OK) {
                    ArrayList<String> results = data.getStringArrayListExtra("selectItems");
                    // First pass: drops files whose path was in the previous selection but is
                    // missing from the new one.
                    for (int h = 0; h < mImagePaths.size(); h++) {
                        boolean delete = true;
                        for (int i = 0; i < results.size(); i++) {
                            if (mImagePaths.get(h).equals(results.get(i))) {
                                delete = false;
                            }
                        }
                        if (delete) {
                            for (int i = 0; i < mFile_arr.size(); i++) {
                                if (mImagePaths.get(h).equals(mFile_arr.get(i).getUrl())) {
                                    mFile_arr.remove(i);
                                    break;
                                }
                            }
                        }
                    }

                    // Second pass: adds newly picked paths not already attached.
                    for (int k = 0; k < results.size(); k++) {
                        boolean add = true;
                        for (int h = 0; h < mFile_arr.size(); h++) {
                            if (results.get(k).equals(mFile_arr.get(h).getUrl())) {
                                add = false;
                            }
                        }
                        // Limit is 1024*1024*100 = 104,857,600 bytes; a larger file is skipped
                        // with a toast.
                        if (new File(results.get(k)).length() > 1024 * 1024 * 100) {
                            Util.showToast(act, "文件大于100M");
                            add = false;
                        }
                        if (add) {
                            String type = "";
                            String name = "";
                            try {
                                // For "/sdcard/DCIM/a.jpg" type becomes "jpg" and name "a.jpg"; a
                                // path with no dot yields the whole path as type, since
                                // lastIndexOf returns -1.
                                type = results.get(k).substring(results.get(k).lastIndexOf(".") + 1);
                                name = results.get(k).substring(results.get(k).lastIndexOf("/") + 1, results.get(k).length());
                            } catch (Exception e) {
                                type = "";
                            }
                            String length = Util.getFileLength(results.get(k));
                            mFile_arr.add(new file_bean(results.get(k), name, type, length));
                        }
                    }
                    // Replaces the stored selection with the picker's list, including any
                    // oversized paths it skipped.
                    mImagePaths = results;
                    mImage_Grid_Adapter.upDataList(mFile_arr, results);
                }
                break;
            case 1111:
                // Camera extras give the saved path, type and name of the shot.
                if (mFile_arr.size() < 1000 && resultCode == RESULT_OK) {
                    String result_img_url = data.getStringExtra("fileOutPath");
                    String result_img_type = data.getStringExtra("fileOutType");
                    String result_img_name = data.getStringExtra("fileOutName");
                    String length = Util.getFileLength(result_img_url);
                    mFile_arr.add(new file_bean(result_img_url, result_img_name, result_img_type, length));
                    // Keeps the camera shot in the picker's preselection so a later pick does not
                    // remove it.
                    mImagePaths.add(result_img_url);
                    mImage_Grid_Adapter.upDataList(mFile_arr, mImagePaths);
                }
                break;
        }
    }
}
