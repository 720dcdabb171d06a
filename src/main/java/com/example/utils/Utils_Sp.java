/*
 * Keeps the signed-in user's uid, token and username as strings in the private "user" preferences,
 * and each reader answers "" when its key was never written.
 */
package com.example.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The signed-in user, kept in the "user" preferences. */
public class Utils_Sp {
    private static final String NAME = "user";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Package-private; within these files only Utils_Json writes through it.
     */
    static void put(Context context, String key, String value) {
        // apply() writes to disk in the background, but the next read in the process already sees
        // the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String get_uid(Context context) {
        return prefs(context).getString("uid", "");
    }

    public static String get_token(Context context) {
        return prefs(context).getString("token", "");
    }

    public static String get_username(Context context) {
        return prefs(context).getString("username", "");
    }

    /** Forgets the signed-in user (an expired token, signing out). */
    public static void DeleteAll(Context context) {
        // Only the "user" file is cleared, so get_token then answers "" while the "userInfo"
        // profile saved by Utils_Json stays.
        prefs(context).edit().clear().apply();
    }
}
