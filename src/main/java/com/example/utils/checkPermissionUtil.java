package com.example.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission checks before picking or recording. Each returns true when a permission is still
 * missing: it then asks the user for it, and the caller stops (the user taps again once granted).
 */
public class checkPermissionUtil {
    private static final int REQUEST_CODE = 1024;

    /** Reading the phone's pictures and videos, for the image picker. */
    public static boolean checkSelfPermissionImagePicker(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return request(activity, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        }
        return request(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The camera and microphone, for recording a video. */
    public static boolean checkSelfPermissionVideo(Activity activity) {
        return request(activity, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    private static boolean request(Activity activity, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            return false;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        return true;
    }
}
