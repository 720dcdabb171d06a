package com.example.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's small key-value store (MyApplication.mkvData): texts and numbers under keys, kept
 * across starts in the "mkv" preferences. A decode gives the default when the key was never
 * encoded.
 */
public class MkvData {
    private final SharedPreferences prefs;

    public MkvData(Context context) {
        prefs = context.getSharedPreferences("mkv", Context.MODE_PRIVATE);
    }

    public void encode(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void encode(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public String decodeString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public int decodeInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }
}
