package com.example.tjhd.project_details.upload_file;

import android.app.Activity;

import com.example.oss_upload_file.OSSClientUtil;
import com.example.oss_upload_file.OSSUploadFiles;
import com.example.tjhd.project_details.construction_process.progress.constructor.task_item;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads a screen's files: GetSignature fetches upload credentials (OSSClientUtil), then uploads
 * every local file with OSSUploadFiles (files already at the file host are kept as they are).
 * The listeners hear on the main thread: once per finished file, then once at the end with code
 * 200 and the files whose url is now the object key, or with code FAILED and the files as given
 * when a file could not be uploaded. When no credentials come (OSSClientUtil has shown why), no
 * listener hears anything.
 */
public class Upload_file_Management {
    /** The end code of an upload that failed. */
    public static final int FAILED = 500;
    /** The credentials kind of the projects' files. */
    private static final int TYPE_PROJECT = 1;

    public interface OnUploadClickListener {
        void onUploadClick(int code, List<task_item.FileBean> fileBeans);
    }

    public interface OnUploadNumberClickListener {
        void onUploadNumberClick();
    }

    private final Activity act;
    private final int type;
    private OnUploadClickListener mUploadListener;
    private OnUploadNumberClickListener mNumberListener;
    private boolean finished;

    /** type 1: the projects' files (project credentials, under "project/"); others the app's own. */
    public Upload_file_Management(Activity act, int type) {
        this.act = act;
        this.type = type;
    }

    /** The app's own files (app credentials, under "app/"). */
    public Upload_file_Management(Activity act) {
        this(act, 0);
    }

    public void setOnUploadClickListener(OnUploadClickListener listener) {
        mUploadListener = listener;
    }

    public void setOnUploadNumberClickListener(OnUploadNumberClickListener listener) {
        mNumberListener = listener;
    }

    /** Starts the upload; the listeners may be set right after, as the credentials come later. */
    public void GetSignature(List<task_item.FileBean> files) {
        ArrayList<task_item.FileBean> list = new ArrayList<>(files);
        OSSUploadFiles upload = new OSSUploadFiles();
        upload.setOnOSSCallback(new OSSUploadFiles.onOSSCallback() {
            @Override
            public void onSuccess(ArrayList<task_item.FileBean> mFiles, int position, int position2) {
                finish(200, mFiles);
            }

            @Override
            public void onFailure() {
                finish(FAILED, list);
            }

            @Override
            public void onProgressNumber() {
                act.runOnUiThread(() -> {
                    if (mNumberListener != null) {
                        mNumberListener.onUploadNumberClick();
                    }
                });
            }
        });
        OSSClientUtil client = new OSSClientUtil(act);
        client.setOnOSSClientCallback((oss, bucket) ->
                upload.uploadFiles(oss, list, 0, 0, bucket, type == TYPE_PROJECT ? "project/" : "app/"));
        if (type == TYPE_PROJECT) {
            client.GetOSSAccreditConstruction();
        } else {
            client.GetOSSAccredit();
        }
    }

    /** Reports the end once, whichever file's callback comes first. */
    private void finish(int code, List<task_item.FileBean> files) {
        act.runOnUiThread(() -> {
            if (finished) {
                return;
            }
            finished = true;
            if (mUploadListener != null) {
                mUploadListener.onUploadClick(code, files);
            }
        });
    }
}
