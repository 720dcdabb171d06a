package com.alibaba.sdk.android.push;

import android.content.Context;

/** Stand-in for Aliyun push's CloudPushService (see PushServiceFactory). */
public interface CloudPushService {
    /** Registers the device with the push channel; the callback comes later on the main thread. */
    void register(Context context, CommonCallback callback);

    /** The service that receives this device's notifications and messages. */
    void setPushIntentService(Class<? extends AliyunMessageIntentService> service);

    /** The device's id on the push channel, null until registered. */
    String getDeviceId();
}
