/*
 * Collects pictures, from the gallery picker or the watermark camera, and submits them as a bill's
 * acceptance form. mFile_arr holds every chosen file in grid order. mImagePaths holds exactly the
 * picker's current selection, so the picker can reopen with it ticked. Submitting first uploads
 * all files through Upload_file_Management. On upload result 200, the returned file list goes
 * through Gson into files1 and is posted for the bill code. The loading dialog opened at upload
 * start stays up until the upload fails or the post answers.
 */
package com.example.tjhd.project_details.completion_acceptance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.copy_ios_popup_wd.BottomMenuFragment;
import com.example.copy_ios_popup_wd.MenuItem;
import com.example.copy_ios_popup_wd.MenuItemOnClickListener;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.imagepicker.GlideLoader;
import com.example.tjhd.project_details.construction_process.progress.constructor.task_item;
import com.example.tjhd.project_details.upload_file.Upload_file_Management;
import com.example.tjhd.questions_submitted.adapter.Image_Grid_Adapter;
import com.example.tjhd.questions_submitted.constructor.file_bean;
import com.example.tjhd.watermark_camera.watermark_data;
import com.example.tjhd_hy.project.utils.DragGridView;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.example.utils.checkPermissionUtil;
import com.google.gson.Gson;
import com.lcw.library.imagepicker.ImagePicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands in the acceptance form (竣工验收单) of a passed completion acceptance (extras code, tag): the
 * chosen pictures go up to the file host, then the bill takes them as its files1.
 */
public class ReceiptSubmitActivity extends BaseActivity implements BaseInterface {
    /**
     * The request codes tell onActivityResult whether an answer came from the picker or from the
     * camera.
     */
    private static final int REQUEST_SELECT_IMAGES_CODE = 1;
    private static final int REQUEST_CAMERA_CODE = 1111;

    private DragGridView mGridView;
    private Image_Grid_Adapter mAdapter;
    /**
     * Holds picker picks and camera shots together; the grid draws the files in this order,
     * followed by an add cell.
     */
    private ArrayList<file_bean> mFile_arr = new ArrayList<>();
    /**
     * The picker's last returned selection. Camera shots never enter it, so a new pick never
     * removes them.
     */
    private ArrayList<String> mImagePaths = new ArrayList<>();
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_submit);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct((ImageView) findViewById(R.id.activity_receipt_submit_finish));
        mGridView = findViewById(R.id.activity_receipt_submit_gridview);
        // The transparent selector keeps the grid from drawing a highlight on tapped cells.
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mAdapter = new Image_Grid_Adapter(act);
        mAdapter.upDataList(mFile_arr, mImagePaths);
        mGridView.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        code = getIntent().getStringExtra("code");
    }

    @Override
    public void initViewOper() {
        mGridView.setOnItemClickListener((parent, view, position, id) -> {
            // the cell after the last file adds files
            if (position == mFile_arr.size()) {
                initPopupWindows();
            }
        });
        findViewById(R.id.activity_receipt_submit_button).setOnClickListener(v -> {
            // An empty grid stops submission before any upload starts.
            if (mFile_arr.isEmpty()) {
                Util.showToast(act, "请选择竣工验收单");
                return;
            }
            uploadFiles();
        });
    }

    private void initPopupWindows() {
        BottomMenuFragment menu = new BottomMenuFragment();
        MenuItem camera = new MenuItem();
        camera.setText("拍照");
        camera.setMenuItemOnClickListener(new MenuItemOnClickListener(menu, camera) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                // The shot comes back to onActivityResult under REQUEST_CAMERA_CODE, with its
                // path, name and type in extras.
                watermark_data.startCameraActivity(act, REQUEST_CAMERA_CODE);
            }
        });
        MenuItem pictures = new MenuItem();
        pictures.setText("选择图片");
        pictures.setMenuItemOnClickListener(new MenuItemOnClickListener(menu, pictures) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                // When this check returns true, the picker is not opened.
                if (checkPermissionUtil.checkSelfPermissionImagePicker(act)) {
                    return;
                }
                // Passing mImagePaths opens the picker with the current picks already ticked,
                // which is why its answer is treated as the whole selection.
                ImagePicker.getInstance().setTitle("示例公司").showCamera(false).showImage(true).showVideo(false).setMaxCount(1000)
                        .setImageLoader(new GlideLoader()).setImagePaths(mImagePaths).start(act, REQUEST_SELECT_IMAGES_CODE);
            }
        });
        List<MenuItem> items = new ArrayList<>();
        items.add(camera);
        items.add(pictures);
        menu.setMenuItems(items);
        menu.show(getFragmentManager(), "BottomMenuFragment");
    }

    private void uploadFiles() {
        Util.showdialog(act, "");
        // Each local file is converted into the bean shape the uploader takes, keeping its local
        // path, type, name and size.
        List<task_item.FileBean> beans = new ArrayList<>();
        for (file_bean f : mFile_arr) {
            beans.add(new task_item.FileBean(f.getUrl(), f.getType(), f.getName(), f.getSize()));
        }
        Upload_file_Management up = new Upload_file_Management(act, 1);
        up.GetSignature(beans);
        // The listener gets the upload result code and the uploaded files. Only 200 goes on to
        // postCheck, and the dialog stays open through that call.
        up.setOnUploadClickListener((result, files) -> {
            if (result == 200) {
                postCheck(new Gson().toJson(files));
            } else {
                Util.dialog_dismiss();
                Util.showToast(act, "上传失败");
            }
        });
    }

    /** The passed bill takes the uploaded files as its acceptance form. */
    private void postCheck(String files1) {
        // The uploaded file list travels as a JSON string in the files1 form field.
        Map<String, String> map = new HashMap<>();
        map.put("files1", files1);
        ApiManager.getInstance().create(ApiService.class).postV3Tj_CompletedBills_Check("V3Tj.CompletedBills.Check", code, "1", map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Util.dialog_dismiss();
                        String body = responseCode.getBodyString(response);
                        String result = Utils_Json.getCode_result(body);
                        if (result.equals("200")) {
                            Util.showToast(act, "提交成功");
                            // RESULT_OK tells the calling screen that the form was stored.
                            setResult(RESULT_OK);
                            finish();
                        } else if (result.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(body));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Util.dialog_dismiss();
                    }
                });
    }

    /**
     * The size is read from the local file at the time it is added.
     */
    private static file_bean fileBean(String path, String name, String type) {
        return new file_bean(path, name, type, Util.getFileLength(path));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or camera, or an answer with no data, leaves the grid as it was.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_SELECT_IMAGES_CODE) {
            // the picker answers the whole selection: pictures left out of it leave the grid
            ArrayList<String> picked = data.getStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES);
            // Previous picks [a, b] and new picks [b, c]: a is removed, b stays and c is added
            // below; camera shots are not in mImagePaths, so they stay.
            mFile_arr.removeIf(f -> mImagePaths.contains(f.getUrl()) && !picked.contains(f.getUrl()));
            for (String path : picked) {
                if (!mImagePaths.contains(path)) {
                    // The name is the text after the last "/" and the type the text after the last
                    // ".", so "/x/img_01.jpg" gives "img_01.jpg" and "jpg".
                    mFile_arr.add(fileBean(path, path.substring(path.lastIndexOf("/") + 1), path.substring(path.lastIndexOf(".") + 1)));
                }
            }
            // The stored selection becomes the new one, so the next picker session opens with it
            // ticked.
            mImagePaths = picked;
        } else if (requestCode == REQUEST_CAMERA_CODE) {
            mFile_arr.add(fileBean(data.getStringExtra("fileOutPath"), data.getStringExtra("fileOutName"), data.getStringExtra("fileOutType")));
        }
        // Both lists are handed back to the adapter so the grid redraws with the new files.
        mAdapter.upDataList(mFile_arr, mImagePaths);
    }
}
