/*
 * Plays one video from the "path" extra in a VideoView with a media controller, choosing a network
 * or file source by the path's prefix.
 */
package com.example.tjhd_hy.project.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.example.base.BaseActivity;
import com.example.file.PictureVideoFilesLoadingUtil;
import com.example.tjhd.R;

import java.io.File;

/** Plays one video (extra "path": a local path or an address) with the usual play controls. */
public class LocalVideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_video);
        findViewById(R.id.activity_local_video_finish).setOnClickListener(v -> finish());
        String path = getIntent().getStringExtra("path");
        VideoView video = findViewById(R.id.activity_local_video_video);
        video.setMediaController(new MediaController(this));
        // Without a path nothing is loaded and only the back button works.
        if (path != null) {
            // Paths starting with "http" go through fetchUrl before parsing; anything else is
            // treated as a local file path, e.g. "/sdcard/a.mp4" becomes a file Uri.
            video.setVideoURI(path.startsWith("http") ? Uri.parse(PictureVideoFilesLoadingUtil.fetchUrl(path)) : Uri.fromFile(new File(path)));
            video.start();
        }
    }
}
