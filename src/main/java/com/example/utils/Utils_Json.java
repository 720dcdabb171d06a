package com.example.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the backend's JSON envelope ({"code":..,"msg":..,"data":..}) and its values. Every
 * reader answers "" or an empty array for what is missing, so callers never see null.
 */
public class Utils_Json {

    /** The envelope's code as text, "" when the body is not an envelope. */
    public static String getCode_result(String json) {
        try {
            return new JSONObject(json).optString("code", "");
        } catch (JSONException | NullPointerException e) {
            return "";
        }
    }

    /** The envelope's message, "" when there is none. */
    public static String getCode_msg(String json) {
        try {
            return new JSONObject(json).optString("msg", "");
        } catch (JSONException | NullPointerException e) {
            return "";
        }
    }

    /** The value under key as text; "" for a null object, a missing key or JSON null. */
    public static String getStrVal(JSONObject object, String key) {
        if (object == null || !object.has(key) || object.isNull(key)) {
            return "";
        }
        return object.optString(key, "");
    }

    /** The array under key; an empty array when the object, the key or the array is missing. */
    public static JSONArray getJSONArrayVal(JSONObject object, String key) {
        if (object == null) {
            return new JSONArray();
        }
        JSONArray array = object.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    /** Keeps the token that a sign-in answer carries in data.token. */
    public static void saveToken(Context context, String json) {
        try {
            JSONObject data = new JSONObject(json).getJSONObject("data");
            Utils_Sp.put(context, "token", getStrVal(data, "token"));
        } catch (JSONException e) {
        }
    }

    /**
     * Keeps the signed-in user's details from User.Login.GetUserInfo's data; the profile the
     * "mine" tab shows (username, phone, avatar) also goes into the "userInfo" preferences.
     */
    public static void saveUserInfo(String json, Context context) {
        try {
            JSONObject data = new JSONObject(json).getJSONObject("data");
            Utils_Sp.put(context, "uid", getStrVal(data, "uid"));
            Utils_Sp.put(context, "username", getStrVal(data, "username"));
            Utils_Sp.put(context, "phone", getStrVal(data, "phone"));
            context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                    .putString("username", getStrVal(data, "username"))
                    .putString("phone", getStrVal(data, "phone"))
                    .putString("avatar", getStrVal(data, "avatar")).apply();
        } catch (JSONException e) {
        }
    }

    /** A user's status text from the flag under key: "已禁用" when it is set ("1" or true), "" otherwise. */
    public static String git_user_status(JSONObject user, String key) {
        String flag = getStrVal(user, key);
        return flag.equals("1") || flag.equals("true") ? "已禁用" : "";
    }
}
