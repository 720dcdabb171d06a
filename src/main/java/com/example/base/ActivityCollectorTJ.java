package com.example.base;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The open screens, so that an expired sign-in can close them all. */
public class ActivityCollectorTJ {
    /** The module whose screens are being opened, set before a to-do jump dispatches. */
    public static String useModuleId = "";

    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Closes every open screen. */
    public static void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /** Closes every open screen; the caller's context is the screen that asks. */
    public static void finishAll(Context context) {
        finishAll();
    }
}
