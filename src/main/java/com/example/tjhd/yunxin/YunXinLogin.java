package com.example.tjhd.yunxin;

import com.example.utils.LogUtil;
import com.example.utils.Utils_Json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the user in to the IM service (NetEase YunXin) after the app's own sign-in. The IM SDK is
 * not part of this build, so this only notes which account would sign in.
 */
public class YunXinLogin {
    /** json: User.Login.GetUserInfo's answer. */
    public static void login(String json) {
        try {
            JSONObject data = new JSONObject(json).getJSONObject("data");
            LogUtil.e("YunXinLogin", "IM sign-in for " + Utils_Json.getStrVal(data, "uid"));
        } catch (JSONException e) {
            LogUtil.e("YunXinLogin", "no user to sign in");
        }
    }
}
