package com.example.tjhd.location;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's position (WGS-84) from the framework's LocationManager, over GPS or the network.
 * Each beginLocation gives the callback one fix: a recent known one at once, otherwise the next
 * one the providers report; null when no provider is on or the location permission is missing.
 */
public class LocationUtils {
    /** A known fix younger than this is used as it is. */
    private static final long FRESH_MS = 60_000;

    private final LocationManager mManager;
    private final Activity mActivity;
    private onFileCallback mCallback;
    /** While true, a listener waits for the providers' next fix. */
    private boolean waiting;
    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            stop();
            deliver(location);
        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {
            if (enabledProviders().isEmpty()) {
                stop();
                deliver(null);
            }
        }
    };
    /** Drops a pending request when the screen that asked for it is destroyed. */
    private final Application.ActivityLifecycleCallbacks mLifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityCreated(Activity a, Bundle b) { }
        @Override public void onActivityStarted(Activity a) { }
        @Override public void onActivityResumed(Activity a) { }
        @Override public void onActivityPaused(Activity a) { }
        @Override public void onActivityStopped(Activity a) { }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        @Override public void onActivityDestroyed(Activity a) {
            if (a == mActivity) {
                stop();
            }
        }
    };

    public LocationUtils(Activity act) {
        mManager = (LocationManager) act.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        mActivity = act;
    }

    public void setOnFileCallback(onFileCallback callback) {
        this.mCallback = callback;
    }

    public void beginLocation() {
        List<String> providers = enabledProviders();
        if (providers.isEmpty()) {
            deliver(null);
            return;
        }
        try {
            Location best = null;
            for (String p : providers) {
                Location l = mManager.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            if (best != null && System.currentTimeMillis() - best.getTime() <= FRESH_MS) {
                deliver(best);
                return;
            }
            if (!waiting) {
                waiting = true;
                mActivity.getApplication().registerActivityLifecycleCallbacks(mLifecycle);
                for (String p : providers) {
                    mManager.requestLocationUpdates(p, 0L, 0f, mListener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            stop();
            deliver(null);
        }
    }

    private List<String> enabledProviders() {
        List<String> out = new ArrayList<>();
        for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (mManager.isProviderEnabled(p)) {
                out.add(p);
            }
        }
        return out;
    }

    private void stop() {
        if (waiting) {
            waiting = false;
            mActivity.getApplication().unregisterActivityLifecycleCallbacks(mLifecycle);
            mManager.removeUpdates(mListener);
        }
    }

    private void deliver(Location location) {
        if (mCallback != null) {
            mCallback.onLocation(location);
        }
    }

    public interface onFileCallback {
        void onLocation(Location location);
    }
}
