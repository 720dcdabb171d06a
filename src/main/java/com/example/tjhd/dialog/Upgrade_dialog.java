package com.example.tjhd.dialog;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.tjhd.R;

/**
 * Offers a newer version of the app: its version and what is new. "立即更新" downloads the
 * package (system download manager) and answers 0, "以后再说" answers 1. A forced update (force
 * "1") has no later: its only button downloads, answers 2 and the dialog stays, so the app cannot
 * be used until it is updated. A started download is remembered in the "apk" preferences
 * (version), so the next start does not offer that version again.
 */
public class Upgrade_dialog extends Dialog {
    private final String force;
    private final String url;
    private final String content;
    private final String version;
    private OndismissClickListener mListener;

    public interface OndismissClickListener {
        void ondismissClick(int which);
    }

    public Upgrade_dialog(Context context, String force, String url, String content, String version) {
        super(context);
        this.force = force;
        this.url = url;
        this.content = content;
        this.version = version;
    }

    public void setOndismissClickListener(OndismissClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upgrade);
        TextView title = findViewById(R.id.dialog_upgrade_title);
        TextView contentTv = findViewById(R.id.dialog_upgrade_content);
        Button later = findViewById(R.id.dialog_upgrade_later);
        View line = findViewById(R.id.dialog_upgrade_line);
        Button update = findViewById(R.id.dialog_upgrade_update);
        title.setText("发现新版本 " + version);
        contentTv.setText(content);
        boolean forced = "1".equals(force);
        later.setVisibility(forced ? View.GONE : View.VISIBLE);
        line.setVisibility(forced ? View.GONE : View.VISIBLE);
        later.setOnClickListener(v -> {
            dismiss();
            answer(1);
        });
        update.setOnClickListener(v -> {
            download();
            if (forced) {
                update.setEnabled(false);
                update.setText("下载中...");
                answer(2);
            } else {
                dismiss();
                answer(0);
            }
        });
    }

    private void download() {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(getContext().getString(R.string.app_name) + " " + version);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalFilesDir(getContext(), Environment.DIRECTORY_DOWNLOADS, "tjhd_" + version + ".apk");
            DownloadManager manager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
            getContext().getSharedPreferences("apk", Context.MODE_PRIVATE).edit().putString("version", version).apply();
        } catch (IllegalArgumentException | IllegalStateException e) {
            // no http(s) address, or no place to save it: nothing is downloaded
        }
    }

    private void answer(int which) {
        if (mListener != null) {
            mListener.ondismissClick(which);
        }
    }
}
