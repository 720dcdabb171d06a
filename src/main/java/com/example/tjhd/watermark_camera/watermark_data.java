package com.example.tjhd.watermark_camera;

import android.app.Activity;
import android.content.Intent;

/** The watermark camera's entry: a photo stamped with the time it was taken. */
public class watermark_data {

    /**
     * Opens the camera. On RESULT_OK, activity.onActivityResult(requestCode) gets the photo as the
     * extras fileOutPath (local path), fileOutType ("jpg") and fileOutName (file name).
     */
    public static void startCameraActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, WatermarkCameraActivity.class), requestCode);
    }
}
