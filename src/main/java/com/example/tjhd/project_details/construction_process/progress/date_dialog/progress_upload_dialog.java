package com.example.tjhd.project_details.construction_process.progress.date_dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;

import com.example.tjhd.R;

/**
 * The "uploading" dialog: a spinner, what is being uploaded, and the count done so far
 * (e.g. "（2/5）"). setContent may be called from the upload callbacks' threads: it shows the
 * texts on the main thread.
 */
public class progress_upload_dialog extends Dialog {
    private final Handler main = new Handler(Looper.getMainLooper());
    private TextView mTitle;
    private TextView mProgress;
    private String title = "";
    private String progress = "";

    public progress_upload_dialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_upload_dialog);
        mTitle = findViewById(R.id.progress_upload_dialog_title);
        mProgress = findViewById(R.id.progress_upload_dialog_progress);
        show(title, progress);
    }

    public void setContent(String title, String progress) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(title, progress);
        } else {
            main.post(() -> show(title, progress));
        }
    }

    private void show(String title, String progress) {
        this.title = title;
        this.progress = progress;
        if (mTitle != null) {
            mTitle.setText(title);
            mProgress.setText(progress);
        }
    }
}
