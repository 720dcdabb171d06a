package com.example.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.example.base.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks the framework for permissions: onSuccess runs at once when they are all held, otherwise
 * after the user grants them all. The caller shows the note at the top (TopWindowUtils) before
 * asking; it is dismissed on the answer, and a refusal shows "权限获取失败".
 */
public class PermissionsUtil {
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private final Activity act;
    private onPermissionsCallback mCallback;

    public PermissionsUtil(Activity act) {
        this.act = act;
    }

    public void setOnPermissionsCallback(onPermissionsCallback callback) {
        this.mCallback = callback;
    }

    public void requestPermissions(String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(act, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            granted();
            return;
        }
        // The answer comes back through the screen's result registry, under a key of its own.
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = ((ComponentActivity) act).getActivityResultRegistry().register(
                "PermissionsUtil#" + NEXT_KEY.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                (Map<String, Boolean> result) -> {
                    launcher[0].unregister();
                    boolean all = !result.isEmpty();
                    for (String p : missing) {
                        all &= Boolean.TRUE.equals(result.get(p));
                    }
                    if (all) {
                        granted();
                    } else {
                        TopWindowUtils.dismiss();
                        Util.showToast(act, "权限获取失败");
                    }
                });
        launcher[0].launch(missing.toArray(new String[0]));
    }

    private void granted() {
        TopWindowUtils.dismiss();
        if (mCallback != null) {
            mCallback.onSuccess();
        }
    }

    public interface onPermissionsCallback {
        void onSuccess();
    }
}
