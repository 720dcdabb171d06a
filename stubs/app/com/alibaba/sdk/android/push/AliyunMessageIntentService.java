/*
 * Dispatches each start intent by action: an opened notification goes to onNotificationOpened,
 * with "{}" when no extra map came; a removed one goes to onNotificationRemoved with its message
 * id. Any other action is ignored, and the service then stops for that start id without asking to
 * be restarted.
 */
package com.alibaba.sdk.android.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

/**
 * Stand-in for Aliyun push's AliyunMessageIntentService: the push channel starts it with one
 * of the actions below and the notification's title, summary and extra map (a JSON text), and it
 * hands them to the matching method on the main thread, then stops.
 */
public abstract class AliyunMessageIntentService extends Service {
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUMMARY = "summary";
    public static final String EXTRA_MAP = "extraMap";
    public static final String EXTRA_MESSAGE_ID = "msgId";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String title = intent.getStringExtra(EXTRA_TITLE);
            String summary = intent.getStringExtra(EXTRA_SUMMARY);
            String extraMap = intent.getStringExtra(EXTRA_MAP);
            if (ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                onNotificationOpened(this, title, summary, extraMap == null ? "{}" : extraMap);
            } else if (ACTION_NOTIFICATION_REMOVED.equals(intent.getAction())) {
                onNotificationRemoved(this, intent.getStringExtra(EXTRA_MESSAGE_ID));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onMessage(Context context, CPushMessage cPushMessage);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationRemoved(Context context, String messageId);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary,
                                                        Map<String, String> extraMap, int openType,
                                                        String openActivity, String openUrl);
}
