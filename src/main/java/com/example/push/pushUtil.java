/*
 * Static helpers around the push SDK's CloudPushService. register starts registration and reports
 * "success" or "failed" to one static listener; getDeviceId reads and logs the device id. On
 * success the intent service is set to MessageIntentService, which routes opened notifications.
 */
package com.example.push;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.example.application.MyApplication;
import com.example.utils.LogUtil;

public class pushUtil {
    /**
     * 初始化阿里云推送
     */
    public static void register(){
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(MyApplication.getContext(), new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.e("MyMessageReceiver", "阿里云推送_初始化成功");
                //设置意图服务
                pushService.setPushIntentService(MessageIntentService.class);
                // setOnCallbackListener must be called before the result arrives, since the
                // listener is used without a null check; the error code and message only go to the
                // log.
                mListener.onCallback("success");
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtil.e("MyMessageReceiver", "阿里云推送_初始化失败：" + errorCode + " - " + errorMessage);
                mListener.onCallback("failed");
            }
        });
    }

    /**
     * 获取设备标识
     * @return 设备号
     */
    public static String getDeviceId(){
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        String deviceId = pushService.getDeviceId();
        LogUtil.e("MyMessageReceiver", "deviceId=" + deviceId);
        return deviceId;
    }



    /**
     * One static listener for the whole app; a later setOnCallbackListener replaces the earlier
     * one.
     */
    private static OnCallback mListener;
    public interface OnCallback { void onCallback(String result); }
    public static void setOnCallbackListener(OnCallback listener) {
        pushUtil.mListener = listener;
    }
}
