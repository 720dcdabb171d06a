package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for Aliyun push's AndroidPopupActivity: the screen a tapped notification opens. It is
 * started with the notification's title, summary and extra map (extras "title", "summary" and
 * "extraMap", the map as a JSON object) and hands them to onSysNoticeOpened; without them it
 * calls onNotPushData, with a map that is no JSON object onParseFailed.
 */
public abstract class AndroidPopupActivity extends Activity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUMMARY = "summary";
    public static final String EXTRA_MAP = "extraMap";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null || intent.getStringExtra(EXTRA_MAP) == null && intent.getStringExtra(EXTRA_TITLE) == null) {
            onNotPushData(intent);
            return;
        }
        Map<String, String> extraMap = new HashMap<>();
        String raw = intent.getStringExtra(EXTRA_MAP);
        if (raw != null) {
            try {
                JSONObject json = new JSONObject(raw);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    extraMap.put(key, json.optString(key));
                }
            } catch (JSONException e) {
                onParseFailed(intent);
                return;
            }
        }
        onSysNoticeOpened(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_SUMMARY), extraMap);
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);

    /** The screen was opened without a notification's data. */
    public void onNotPushData(Intent intent) {
    }

    /** The notification's extra map could not be read. */
    public void onParseFailed(Intent intent) {
    }
}
