package com.example.tjhd.project_details.material_control_new.tool;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open screens of one multi-step flow (such as picking a penalty type before filling in the
 * penalty), so that the flow's last step can close the screens it came through.
 */
public class DetailActivityCollector {
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Closes every screen of the flow that is still open. */
    public static void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
