/*
 * Receives push events from the push SDK and acts only when a notification is opened. The
 * notification's extra JSON is read for "redirect" and "type". If no activity is counted and
 * MainActivityCollector is empty, InitActivity is started in a new task with those extras;
 * otherwise a pushCallback event carries them over EventBus. The other callbacks are empty.
 */
package com.example.push;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.example.application.MyApplication;
import com.example.base.MainActivityCollector;
import com.example.tjhd.InitActivity;
import com.example.utils.Utils_Json;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageIntentService extends AliyunMessageIntentService {

    // 阿里云推送 通知打开回调
    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        // When MyApplication counts one or more activities, the opened notification is ignored
        // here.
        if (MyApplication.getActivityCount() <= 0){
            // Malformed extraMap JSON is swallowed, leaving jsonObject null for the two reads
            // below.
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(extraMap);
            } catch (JSONException e) {
            }
            String redirect = Utils_Json.getStrVal(jsonObject,"redirect");
            String type = Utils_Json.getStrVal(jsonObject,"type");

            // 使用集合中没有活着的 Activity 标识应用没有在后台运行
            if (MainActivityCollector.activities.isEmpty()) {
                Intent intent = new Intent(this, InitActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                // service context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("redirect",redirect);
                intent.putExtra("type",type);
                startActivity(intent);
            } else {
                // Subscribers receive the redirect and type as a pushCallback event instead of a
                // new launch.
                EventBus.getDefault().post(new pushCallback(redirect,type));
            }
        }
    }
    @Override
    protected void onNotification(Context context, String title, String summary,
                                  Map<String, String> extraMap) {
    }

    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
    }

}
