/*
 * Handles the step after a successful login: it requests the user's menu permissions, stores
 * selected ones in shared fields on MyApplication, then moves on to the main screen. startAct
 * fires the request, and both the success and failure callbacks end in startMainActivity, so
 * navigation always happens whatever the network result. The flags isBidManagement and
 * isPasswordLevel and the map mGetMenuUser are reset first and then filled from the response, so
 * other screens read them only after this flow finishes. The Activity passed in supplies the
 * incoming intent extras and is finished at the end.
 */
package com.example.tjhd.utils;

import android.app.Activity;
import android.content.Intent;

import com.example.application.MyApplication;
import com.example.base.MainActivityCollector;
import com.example.tjhd.MainActivity;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.eventbus.Login_Eventbus;
import com.example.tjhd.socket.socketEvent;
import com.example.utils.Utils_Json;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @类名 LoginJumpUtils
 * @描述 登陆成功，跳转下一页  工具类
 */
public class LoginJumpUtils {
    /**
     * Login-side screen whose intent extras are forwarded and which is closed once navigation is
     * decided.
     */
    private Activity act;

    public LoginJumpUtils(Activity act) {
        this.act = act;
    }

    /**
     * 查询菜单权限后跳转主页面
     */
    public void startAct() {
        UserGetMenu();
    }

    /**
     * 查询菜单权限
     */
    private void UserGetMenu() {
        // Reset before the request so values from an earlier session never survive, even when the
        // call fails and nothing is parsed.
        MyApplication.isBidManagement = false;
        MyApplication.isPasswordLevel = false;
        MyApplication.mGetMenuUser.clear();
        ApiManager manager = ApiManager.getInstance();
        ApiService service = manager.create(ApiService.class);
        Call<ResponseBody> call = service.postEnterprise_User_GetMenu("Enterprise.User.GetMenu", "app");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    //判断返回的头中x-passwd-option字段是否为DENY
                    Headers headers = response.headers();
                    // When the header is absent, get returns null and the resulting exception is
                    // swallowed below, leaving isPasswordLevel false.
                    if (((headers.get("x-passwd-option").equals("DENY")))) {
                        MyApplication.isPasswordLevel = true;
                    }
                } catch (Exception ignored) {
                }
                String json = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(json);
                // Any code other than "200" skips parsing entirely, so the reset defaults stay in
                // place.
                if (code_result.equals("200")) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject1 = data.getJSONObject(i);
                            String strVal = Utils_Json.getStrVal(jsonObject1, "id");

                            // For this id only a flag is kept: any auth value except "BAN" enables
                            // it, and nothing is put in mGetMenuUser.
                            if (strVal.equals("431")) {
                                String auth_strV = Utils_Json.getStrVal(jsonObject1, "auth");
                                if (!auth_strV.equals("BAN")) {
                                    MyApplication.isBidManagement = true;
                                }
                                continue;
                            }

                            // Only the top-level auth is stored for this id; its children are not
                            // walked.
                            if (strVal.equals("874")) {
                                String auth_strV = Utils_Json.getStrVal(jsonObject1, "auth");
                                MyApplication.mGetMenuUser.put(strVal, auth_strV);
                                continue;
                            }

                            //记录该菜单及其两级子菜单的权限
                            if (strVal.equals("882")) {
                                try {

                                    String auth_strV = Utils_Json.getStrVal(jsonObject1, "auth");
                                    MyApplication.mGetMenuUser.put(strVal, auth_strV);

                                    // Entries are keyed by id in one flat map, so a child id equal
                                    // to an id stored earlier overwrites that entry.
                                    JSONArray chiDren_one = Utils_Json.getJSONArrayVal(jsonObject1, "children");
                                    for (int c1 = 0; c1 < chiDren_one.length(); c1++) {

                                        JSONObject jsonChilren_one = chiDren_one.getJSONObject(c1);
                                        String chilren_strV = Utils_Json.getStrVal(jsonChilren_one, "id");
                                        String chilren_auth_strV = Utils_Json.getStrVal(jsonChilren_one, "auth");
                                        MyApplication.mGetMenuUser.put(chilren_strV, chilren_auth_strV);

                                        JSONArray chiDren_two = Utils_Json.getJSONArrayVal(jsonChilren_one, "children");
                                        for (int c2 = 0; c2 < chiDren_two.length(); c2++) {
                                            JSONObject jsonChilren_two = chiDren_two.getJSONObject(c2);

                                            String chilren_two_strV = Utils_Json.getStrVal(jsonChilren_two, "id");
                                            String chilren_two_auth_strV = Utils_Json.getStrVal(jsonChilren_two, "auth");
                                            MyApplication.mGetMenuUser.put(chilren_two_strV, chilren_two_auth_strV);
                                        }
                                    }

                                } catch (JSONException ignored) {
                                }
                            }

                        }

                    } catch (JSONException ignored) {
                    }

                }
                // Runs after parsing whether or not the code was "200", so the user is never left
                // on the login screen.
                startMainActivity();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                startMainActivity();


            }
        });
    }

    /**
     * 开启主页面
     */
    private void startMainActivity() {

        // With any activity registered in the collector, no new main screen is started; the two
        // events are posted for the running one to react to.
        if (MainActivityCollector.activities.size() != 0) {
            //如果在主页面，则隐藏该页面，调用第一次启动之后的刷新
            EventBus.getDefault().post(new socketEvent(true));
            EventBus.getDefault().post(new Login_Eventbus());
        } else {

            // Extras are copied only when present, so MainActivity sees the same redirect and type
            // the login screen was opened with.
            String redirect = act.getIntent().getStringExtra("redirect");
            String type = act.getIntent().getStringExtra("type");

            Intent intent = new Intent(act, MainActivity.class);
            if (redirect != null) {
                intent.putExtra("redirect", redirect);
            }
            if (type != null) {
                intent.putExtra("type", type);
            }
            act.startActivity(intent);
        }

        // Called on both branches, so the login screen is always closed.
        act.finish();
    }

}
