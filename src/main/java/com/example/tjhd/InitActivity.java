/*
 * Entry screen that blocks startup until the user accepts the privacy terms, then checks the
 * server for a newer app version, and finally logs in automatically with stored credentials.
 * Control moves through chained callbacks: consent leads to push registration, whose callback
 * calls postCheckVersion. That either shows an upgrade dialog or calls initData. A successful
 * login saves the token, uploads buffered statistics and calls GetUserInfo, which connects MQTT
 * and instant messaging before handing off to LoginJumpUtils. Every failed login step opens
 * LoginActivity and finishes this screen.
 */
package com.example.tjhd;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.example.application.MyApplication;
import com.example.base.BaseActivity;
import com.example.base.MD5Util;
import com.example.base.MainActivityCollector;
import com.example.base.Util;
import com.example.loading_dialog.User_privacy_Dialog;
import com.example.push.pushUtil;
import com.example.statistics.StatisticsBase;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.dialog.Upgrade_dialog;
import com.example.tjhd.utils.LoginJumpUtils;
import com.example.tjhd.yunxin.YunXinLogin;
import com.example.tokenutils.Token_Utils;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InitActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {//入口
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_initactivity);
        MainActivityCollector.finishAll();
        // Created before any network callback so that a successful GetUserInfo can use it to leave
        // this screen.
        mLoginJumpUtils = new LoginJumpUtils(act);
        SharedPreferences preferences = act.getSharedPreferences("tjhd",
                MODE_PRIVATE);
        // The "data" key in the "tjhd" preferences holds "1" once the terms were accepted; a
        // missing key reads as "" and shows the consent dialog.
        String data_privacy = preferences.getString("data", "");
        if (data_privacy.equals("1")) {
            pushUtil.register();
            // The version check waits for the push registration callback; the callback argument is
            // ignored.
            pushUtil.setOnCallbackListener(s -> {
                postCheckVersion();
            });
        } else {
            show_loading();
        }

    }

    private LoginJumpUtils mLoginJumpUtils;

    private void show_loading() {
        User_privacy_Dialog mDialog = new User_privacy_Dialog(this);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        // The window is only touched after show().
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.setOnMyClickListener(new User_privacy_Dialog.OnMyClickListener() {
            @Override
            public void onMyClick(String which) {
                if (mDialog.isShowing())
                    mDialog.dismiss();
                // "0" means the user declined; the activity closes without saving consent or
                // registering push, so the next launch asks again.
                if (which.equals("0")) {//不同意
                    finish();
                    return;
                }

                SharedPreferences preferences = act.getSharedPreferences("tjhd",
                        MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("data", "1");
                // commit() writes the consent synchronously before push registration begins.
                editor.commit();
                pushUtil.register();
                pushUtil.setOnCallbackListener(s1 -> {
                    postCheckVersion();
                });
            }
        });
        Util.setDialogWindow(act, mDialog, 0.7);
    }

    private void showDialog(String force, String url, String content, String version) {
        Upgrade_dialog mDialog = new Upgrade_dialog(act, force, url, content, version);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        Util.setDialogWindow(act, mDialog, 0.8);
        mDialog.setOndismissClickListener(new Upgrade_dialog.OndismissClickListener() {
            @Override
            public void ondismissClick(int which) {
                // Buttons 0 and 1 continue to initData; for 2 only the toast appears and initData
                // is never called, so login does not continue from this screen.
                if (which == 0) {//去更新
                    Util.showToast(act, "文件下载中...");
                    initData();
                } else if (which == 1) {
                    initData();
                } else if (which == 2) {//被迫更新

                    Util.showToast(act, "文件下载中...");
                }
            }
        });
    }

    private void postCheckVersion() {
        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = apiService.postTj_App_CheckVersion("Tj.App.CheckVersion");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = responseCode.getBodyString(response);
                if (Utils_Json.getCode_result(json).equals("200")) {
                    JSONObject android = null;
                    try {
                        android = new JSONObject(json).getJSONObject("data").getJSONObject("android");
                    } catch (JSONException e) {
                    }

                    String version = Utils_Json.getStrVal(android, "version");

                    String force = Utils_Json.getStrVal(android, "force");
                    String url = Utils_Json.getStrVal(android, "url");
                    String content = Utils_Json.getStrVal(android, "content");
                    SharedPreferences preferences = getSharedPreferences("apk", MODE_PRIVATE);
                    String apk_version = preferences.getString("version", "");
                    // A version already stored under the "apk" preferences skips the dialog and
                    // goes straight to login.
                    if (apk_version.equals(version)) {//已经下载过了
                        initData();
                    } else {
                        try {
                            // 校验云端版本号是否为数字
                            Integer.parseInt(version);
                            int force_int = Integer.parseInt(force);
                            int version_app = Util.getVerCode(act);
                            int result = Util.compareVersion(version, version_app + "");
                            if (result == 0) {//不更新
                                initData();
                            } else if (result == 1) {//可以更新
                                String code = "";
                                // With an installed code of 100, a force value of 100 gives "1"
                                // (forced) and 99 leaves "" (optional), so the update is forced
                                // while the installed code is at or below the force value.
                                if (force_int >= version_app) {
                                    code = "1";
                                }
                                showDialog(code, url, content, version);
                            } else {
                                initData();
                            }

                        } catch (NumberFormatException e) {
                            initData();
                        }
                    }

                } else {
                    initData();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                initData();
            }
        });
    }

    public void initData() {
        SharedPreferences preferences = getSharedPreferences("AutomaticLogin", MODE_PRIVATE);
        String mPhone = preferences.getString("phone", "");
        String userpass = preferences.getString("userpass", "");
        // A missing phone or password skips auto-login and opens the manual login screen.
        if (mPhone.isEmpty() || userpass.isEmpty()) {
            startAct(LoginActivity.class);
            finish();
            return;
        }


        //自动登录
        Map<String, String> map = new HashMap<>();

        // The push device id is sent with the login so the server can link this device to the
        // account.
        map.put("device_id", pushUtil.getDeviceId());
        map.put("device_type", "ANDROID");
        ApiService apiService = ApiManager.getLoginInstance().create(ApiService.class);
        // The stored password is sent as the result of MD5Util.encrypt, not as the raw string.
        Call<ResponseBody> call = apiService.postLogin("User.Auth.PasswordLogin", mPhone, MD5Util.encrypt(userpass), map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = responseCode.getBodyString(response);
                if (Utils_Json.getCode_result(json).equals("200")) {
                    //埋点用户登录
                    MobclickAgent.onProfileSignIn(mPhone);
                    // The token is saved first; postData then reads the statistics table on this
                    // callback's thread, and only its upload is queued, before user info is
                    // requested.
                    Utils_Json.saveToken(act, json);
                    StatisticsBase.postData();
                    GetUserInfo();
                } else {
                    startAct(LoginActivity.class);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                startAct(LoginActivity.class);
                finish();
            }
        });
    }

    private void GetUserInfo() {
        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = apiService.postGetUserInfo("User.Login.GetUserInfo", "唐吉e装");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = responseCode.getBodyString(response);
                if (Utils_Json.getCode_result(json).equals("200")) {
                    // User info is saved before the MQTT connect, which reads the username,
                    // message token and uid through the preference helpers.
                    Utils_Json.saveUserInfo(json, act);
                    //连接MQTT
                    MyApplication.mqttHelper.connect(
                            getApplicationContext(),
                            Utils_Sp.get_username(act),
                            Token_Utils.get_message_token(act),
                            Utils_Sp.get_uid(act) + "#app");
                    //连接云信IM
                    YunXinLogin.login(json);
                    // The success exit; unlike the failure paths, this activity does not call
                    // finish() itself here.
                    mLoginJumpUtils.startAct();

                } else {
                    startAct(LoginActivity.class);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure while fetching user info also falls back to manual login.
                startAct(LoginActivity.class);
                finish();

            }
        });
    }


}
