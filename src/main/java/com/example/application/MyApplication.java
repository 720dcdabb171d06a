package com.example.application;

import android.app.Application;
import android.content.Context;

import com.example.auth.GetMenuAuth;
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

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        mkvData = new MkvData(this);
        ToastUtils.init(this);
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
