// Stand-in for the Toaster library (com.hjq.toast), which no registry here serves: shows a
// plain Toast on the main thread, from any thread.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static void show(CharSequence text) {
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(application, text, Toast.LENGTH_SHORT).show());
    }
}
