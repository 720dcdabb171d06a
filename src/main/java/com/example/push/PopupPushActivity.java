/*
 * Activity the push SDK opens for a system notification. It reads the extras, routes them the way
 * MessageIntentService does, and closes at once. Each of its three handlers calls finish followed
 * by overridePendingTransition(0, 0), so no transition animation plays.
 */
package com.example.push;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.example.application.MyApplication;
import com.example.base.MainActivityCollector;
import com.example.tjhd.InitActivity;
import com.example.utils.LogUtil;
import com.example.utils.Utils_Json;
import com.google.gson.Gson;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PopupPushActivity extends AndroidPopupActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
    }


    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {
        // A count of 1 still passes because 1 - 1 = 0, so one counted activity is tolerated here,
        // unlike in MessageIntentService.
        if (MyApplication.getActivityCount() - 1 <= 0) {
            Gson gson = new Gson();
            JSONObject jsonObject = null;
            try {
                // The map goes through Gson into JSON so the same Utils_Json readers apply; a JSON
                // error leaves jsonObject null.
                jsonObject = new JSONObject(gson.toJson(extraMap));
            } catch (JSONException e) {
            }
            String redirect = Utils_Json.getStrVal(jsonObject, "redirect");
            String type = Utils_Json.getStrVal(jsonObject, "type");

            // 使用集合中没有活着的 Activity 标识应用没有在后台运行
            if (MainActivityCollector.activities.isEmpty()) {
                // No NEW_TASK flag is set because this start comes from an activity.
                Intent intent = new Intent(this, InitActivity.class);
                intent.putExtra("redirect", redirect);
                intent.putExtra("type", type);
                startActivity(intent);
            } else {
                EventBus.getDefault().post(new pushCallback(redirect, type));
            }
        }

        // finish runs whether or not anything was routed, so this activity does not stay open.
        finish();
        overridePendingTransition(0, 0);
    }



    @Override
    public void onNotPushData(Intent intent) {
        super.onNotPushData(intent);
        // Called when the launching intent carries no push data; the activity just logs and
        // closes.
        LogUtil.e("MyMessageReceiver", "onNotPushData");
        finish();
        overridePendingTransition(0, 0);
    }


    @Override
    public void onParseFailed(Intent intent) {
        super.onParseFailed(intent);
        LogUtil.e("MyMessageReceiver", "onParseFailed");
        finish();
        overridePendingTransition(0, 0);
    }


}
