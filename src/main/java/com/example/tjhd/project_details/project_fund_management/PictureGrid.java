/*
 * Runs a DragGridView of attachments for a form. The cell after the last file opens a menu to take
 * a photo or pick images, and tapping an image opens a viewer over all the images. mFile_arr holds
 * every file and backs the adapter; mImagePaths holds the picker's current selection so the picker
 * can pre-select it and later picks can be reconciled. The host activity must forward its results
 * to onActivityResult and call upload on submit. upload passes the files to Upload_file_Management
 * and hands back the uploaded beans.
 */
package com.example.tjhd.project_details.project_fund_management;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.example.base.Util;
import com.example.copy_ios_popup_wd.BottomMenuFragment;
import com.example.copy_ios_popup_wd.MenuItem;
import com.example.copy_ios_popup_wd.MenuItemOnClickListener;
import com.example.tjhd.imagepicker.GlideLoader;
import com.example.tjhd.project_details.construction_process.progress.constructor.task_item;
import com.example.tjhd.project_details.upload_file.Upload_file_Management;
import com.example.tjhd.questions_submitted.adapter.Image_Grid_Adapter;
import com.example.tjhd.questions_submitted.constructor.file_bean;
import com.example.tjhd.watermark_camera.watermark_data;
import com.example.tjhd_hy.project.utils.DragGridView;
import com.example.utils.Utils_Json;
import com.example.utils.checkPermissionUtil;
import com.hjq.toast.ToastUtils;
import com.lcw.library.imagepicker.ImagePicker;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The picture grid of a money form (and of a new problem report), as 新增保证金 has it: the cell
 * after the last picture adds pictures (拍照 or 选择图片), a picture opens large. The form hands it
 * its activity results and, on submit, has the pictures uploaded to the file host.
 */
public class PictureGrid {
    /**
     * These request codes must reach onActivityResult unchanged from the host activity.
     */
    private static final int REQUEST_IMAGES = 1;
    private static final int REQUEST_CAMERA = 1111;

    private final Activity act;
    private final Image_Grid_Adapter mAdapter;
    /**
     * This list is shared with the adapter; the grid shows one cell per file plus one add cell
     * after them.
     */
    private final ArrayList<file_bean> mFile_arr = new ArrayList<>();
    /**
     * Holds only the paths that came from the picker, and is replaced by each new selection.
     */
    private ArrayList<String> mImagePaths = new ArrayList<>();

    public PictureGrid(Activity act, DragGridView grid) {
        this.act = act;
        grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mAdapter = new Image_Grid_Adapter(act);
        mAdapter.upDataList(mFile_arr, mImagePaths);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            // The add cell's position equals the number of files.
            if (position == mFile_arr.size()) {
                initPopupWindows();
            } else if (Util.Image(mFile_arr.get(position).getUrl())) {
                int select = 0;
                ArrayList<String> zoomList = new ArrayList<>();
                for (file_bean f : mFile_arr) {
                    if (Util.Image(f.getUrl())) {
                        // The tapped file is found by identity, and its index is counted among
                        // images only. For files [img0, doc, img2] and a tap on position 2,
                        // zoomList is [img0, img2] and select is 1.
                        if (f == mFile_arr.get(position)) {
                            select = zoomList.size();
                        }
                        zoomList.add(f.getUrl());
                    }
                }
                Util.imageBrower(select, zoomList, act);
            }
        });
    }

    /** The record's stored files ([{url, name, type, size}]), kept when it is submitted again. */
    public void addStored(JSONArray files) {
        for (int i = 0; i < files.length(); i++) {
            JSONObject f = files.optJSONObject(i);
            // Each stored url is joined to the fixed prefix, and the name, type and size are
            // copied as strings.
            mFile_arr.add(new file_bean("https://files.example/" + Utils_Json.getStrVal(f, "url"), Utils_Json.getStrVal(f, "name"),
                    Utils_Json.getStrVal(f, "type"), Utils_Json.getStrVal(f, "size")));
        }
        // The adapter is refreshed so the stored files appear at once.
        mAdapter.upDataList(mFile_arr, mImagePaths);
    }

    /**
     * Uploads the pictures; done hears, on the main thread, the files with their object keys (none
     * for no pictures). After a failed upload it hears nothing and a toast tells.
     */
    public void upload(Consumer<List<task_item.FileBean>> done) {
        // With no files, done runs at once with an empty list and no upload starts.
        if (mFile_arr.isEmpty()) {
            done.accept(new ArrayList<>());
            return;
        }
        List<task_item.FileBean> beans = new ArrayList<>();
        for (file_bean f : mFile_arr) {
            // The fields are passed in FileBean's order: url, type, name, size.
            beans.add(new task_item.FileBean(f.getUrl(), f.getType(), f.getName(), f.getSize()));
        }
        Upload_file_Management up = new Upload_file_Management(act, 1);
        up.GetSignature(beans);
        up.setOnUploadClickListener((code, files) -> {
            if (code == 200) {
                done.accept(files);
            } else {
                // On any code other than 200, the progress dialog is closed and done is never
                // called.
                Util.dialog_dismiss();
                ToastUtils.show("图片上传失败");
            }
        });
    }

    private void initPopupWindows() {
        BottomMenuFragment menu = new BottomMenuFragment();
        MenuItem camera = new MenuItem();
        camera.setText("拍照");
        camera.setMenuItemOnClickListener(new MenuItemOnClickListener(menu, camera) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                watermark_data.startCameraActivity(act, REQUEST_CAMERA);
            }
        });
        MenuItem pictures = new MenuItem();
        pictures.setText("选择图片");
        pictures.setMenuItemOnClickListener(new MenuItemOnClickListener(menu, pictures) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                // When the permission check returns true, the picker does not open.
                if (checkPermissionUtil.checkSelfPermissionImagePicker(act)) {
                    return;
                }
                // Passing mImagePaths makes the picker open with the earlier choices already
                // selected, up to 1000 images.
                ImagePicker.getInstance().setTitle("示例应用").showCamera(false).showImage(true).showVideo(false).setMaxCount(1000)
                        .setImageLoader(new GlideLoader()).setImagePaths(mImagePaths).start(act, REQUEST_IMAGES);
            }
        });
        List<MenuItem> items = new ArrayList<>();
        items.add(camera);
        items.add(pictures);
        menu.setMenuItems(items);
        menu.show(act.getFragmentManager(), "BottomMenuFragment");
    }

    /** Takes the picker's or the camera's answer; the form calls it from its onActivityResult. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result or one without data changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_IMAGES) {
            // the picker answers the whole selection: pictures left out of it leave the grid
            ArrayList<String> picked = data.getStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES);
            // Only files that came from the picker can be removed this way; camera photos and
            // stored files stay. With mImagePaths [a, b] and picked [b, c], a is removed and c is
            // added.
            mFile_arr.removeIf(f -> mImagePaths.contains(f.getUrl()) && !picked.contains(f.getUrl()));
            for (String path : picked) {
                if (!mImagePaths.contains(path)) {
                    // The name is the text after the last "/" and the type the text after the last
                    // ".". For "/x/p.jpg" that gives "p.jpg" and "jpg".
                    add(path, path.substring(path.lastIndexOf("/") + 1), path.substring(path.lastIndexOf(".") + 1));
                }
            }
            // Replacing the list makes the next pick compare against this selection.
            mImagePaths = picked;
        } else if (requestCode == REQUEST_CAMERA) {
            // The camera's file is added without going into mImagePaths, so a later pick never
            // removes it.
            add(data.getStringExtra("fileOutPath"), data.getStringExtra("fileOutName"), data.getStringExtra("fileOutType"));
        }
        mAdapter.upDataList(mFile_arr, mImagePaths);
    }

    private void add(String path, String name, String type) {
        // The size is read from the file at the given path when the file is added.
        mFile_arr.add(new file_bean(path, name, type, Util.getFileLength(path)));
    }
}
