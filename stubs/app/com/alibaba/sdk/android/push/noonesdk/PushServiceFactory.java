package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

/**
 * Stand-in for Aliyun push (not served by the registry; there is no push channel here). Register
 * always succeeds, on the main thread after the call returns, and gives the device an id kept in
 * the app's preferences ("aliyun_push"), so it stays the same from one start to the next.
 */
public final class PushServiceFactory {
    private static final CloudPushService SERVICE = new StandIn();

    private PushServiceFactory() {
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    private static final class StandIn implements CloudPushService {
        private String deviceId;
        private Class<? extends AliyunMessageIntentService> intentService;

        @Override
        public void register(Context context, CommonCallback callback) {
            SharedPreferences prefs = context.getSharedPreferences("aliyun_push", Context.MODE_PRIVATE);
            String id = prefs.getString("device_id", "");
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("device_id", id).apply();
            }
            deviceId = id;
            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess("success"));
        }

        @Override
        public void setPushIntentService(Class<? extends AliyunMessageIntentService> service) {
            intentService = service;
        }

        @Override
        public String getDeviceId() {
            return deviceId;
        }
    }
}
