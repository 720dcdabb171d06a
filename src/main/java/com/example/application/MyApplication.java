package com.example.application;

import android.app.Application;
import android.content.Context;

import android.app.Activity;
import android.os.Bundle;

import com.example.auth.GetMenuAuth;
import com.example.mqtt.MqttHelper;
import com.hjq.toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/** The app: its context, and the signed-in user's menu rights and flags. */
public class MyApplication extends Application {
    private static Context context;

    /** The user's menu rights by menu id, filled at sign-in (LoginJumpUtils). */
    public static Map<String, String> mGetMenuUser = new HashMap<>();
    /** The open project's menu rights by menu id. */
    public static Map<String, GetMenuAuth> mGetMenu = new HashMap<>();
    public static boolean isBidManagement;
    public static boolean isPasswordLevel;
    /** 1 or 2 while a screen was opened from the to-do list, 0 otherwise. */
    public static int isEnterpriseBacklog;
    /** The app's key-value store (see KvDataUtil), ready once the app has started. */
    public static MkvData mkvData;
    /** The user's right on the project's files ("R", "RW" or "" for none). */
    public static String DataManagementAuth = "";
    /** The enterprise (id and eid) of the maintenance item being opened, "" when none. */
    private static String enterpriseId = "";
    private static String enterpriseEid = "";
    /** The signed-in user's connection to the message broker. */
    public static MqttHelper mqttHelper = new MqttHelper();
    /** The app's screens now started (on screen or about to be); 0 when the app is in the background. */
    private static int activityCount;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        mkvData = new MkvData(this);
        ToastUtils.init(this);
        activityCount = 0;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                activityCount++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** The enterprise the user works in now (its eid goes into the saved-draft keys), null when none is chosen. */
    public static GlobalEnterprise mGlobalEnterprise;

    /** An enterprise of the user. */
    public static class GlobalEnterprise {
        private final String enterprise_eid;

        public GlobalEnterprise(String enterprise_eid) {
            this.enterprise_eid = enterprise_eid;
        }

        public String getEnterprise_eid() {
            return enterprise_eid;
        }
    }

    /** Uploads still running, by key (a construction log's: uid, eid, project id and date joined). */
    private static final Map<String, Object> running = new HashMap<>();

    /** Marks an upload as running under the key. */
    public static synchronized void put(String key, Object upload) {
        running.put(key, upload);
    }

    /** The upload running under the key, or null; taken off the list when remove is true. */
    public static synchronized Object get(String key, boolean remove) {
        return remove ? running.remove(key) : running.get(key);
    }

    /** Takes the key's upload off the list. */
    public static synchronized void remove(String key) {
        running.remove(key);
    }

    public static int getActivityCount() {
        return activityCount;
    }

    public static Context getContext() {
        return context;
    }

    /** Sets the enterprise the opened maintenance item belongs to; ("", "") clears it. */
    public static void setEnterpriseId(String id, String eid) {
        enterpriseId = id;
        enterpriseEid = eid;
    }
}
