/*
 * Takes a one-shot reading of device orientation from the accelerometer and hands it to a
 * callback. getOrientation stores the callback, registers this object as the listener and arms a
 * 500 ms timer. The first sensor event is classified, stops listening and fires the callback at
 * once. The timer also stops listening, and fires the callback only if that has not happened yet
 * and a reading exists. hasCalledBack, callback and requestId are shared by both paths, and only
 * the newest request's timer acts.
 */
package cn.cb.watermarkcamera.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.Log;

public class OrientationHelper implements SensorEventListener {
    private final SensorManager sensorManager;
    private final Sensor accelerometer;
    private OrientationCallback callback;
    private Boolean lastOrientation = null;
    private String lastOrientationContent = "";
    private boolean hasCalledBack = false; // 防止重复回调
    private int requestId = 0;

    public interface OrientationCallback {
        void onOrientationDetected(boolean isLandscape, String orientationContent);
    }

    public OrientationHelper(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Null when there is no sensor service or no accelerometer; getOrientation then only logs
        // and returns, and the callback is never called.
        accelerometer = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
    }

    public void getOrientation(OrientationCallback cb) {
        if (accelerometer == null) {
            Log.e("OrientationHelper", "加速度传感器不存在");
            return;
        }

        this.callback = cb; // 保存回调引用
        this.hasCalledBack = false; // 重置标记
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        Log.d("OrientationHelper", "传感器监听注册成功");

        // 重置状态
        lastOrientation = null;

        // 延迟检测500毫秒
        final int id = ++requestId;
        // Handler() binds to the calling thread's Looper, so the timer runs on that thread; a
        // later getOrientation call increments requestId and makes this pending timer do nothing.
        new Handler().postDelayed(() -> {
            if (id != requestId) {
                return;
            }
            sensorManager.unregisterListener(OrientationHelper.this);
            Log.d("OrientationHelper", "传感器监听取消");

            // 只有在检测到至少一次方向变化且未触发回调时才触发回调
            if (!hasCalledBack && lastOrientation != null && callback != null) {
                Log.d("OrientationHelper", "触发回调");
                cb.onOrientationDetected(lastOrientation, lastOrientationContent);
                hasCalledBack = true;
            } else {
                Log.d("OrientationHelper", "未能检测到方向，lastOrientation为空");
            }
        }, 500);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0]; // 左右
            float y = event.values[1]; // 上下

            // 横竖屏判断
            boolean currentOrientation = Math.abs(x) > Math.abs(y);

            // 判断屏幕方向
            if (currentOrientation) {
                // 横屏
                lastOrientation = true;
                // Values are in m/s² with gravity near 9.8: x=8, y=2 gives landscape and 横屏270度.
                // If the larger axis stays within ±5, for example x=4, y=3, the flag is set but
                // the content string keeps its old value.
                if (x > 5) {
                    lastOrientationContent = "横屏270度";
                } else if (x < -5) {
                    lastOrientationContent = "横屏90度";
                }
            } else {
                // 竖屏
                lastOrientation = false;
                if (y > 5) {
                    lastOrientationContent = "竖屏0度";
                } else if (y < -5) {
                    lastOrientationContent = "竖屏180度";
                }
            }

            // The first event after a request always gets here, because hasCalledBack was reset;
            // clearing callback makes later events and the timer skip the callback.
            if (!hasCalledBack && callback != null) {
                Log.d("OrientationHelper", "立即触发方向回调：" + lastOrientationContent);
                sensorManager.unregisterListener(OrientationHelper.this); // 停止监听避免多次
                callback.onOrientationDetected(lastOrientation, lastOrientationContent);
                callback = null;
                hasCalledBack = true;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
