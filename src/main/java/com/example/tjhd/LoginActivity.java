/*
 * Signs a user in with phone and password in two requests. The first is the password login, whose
 * token is saved; the second is the user-info request, whose details are saved before
 * LoginJumpUtils moves on. One loading dialog stays open across both requests and is closed by
 * whichever step ends the chain. When the screen opens, it fills in the phone from the last
 * successful sign-in.
 */
package com.example.tjhd;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.MD5Util;
import com.example.base.Util;
import com.example.statistics.StatisticsBase;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.utils.LoginJumpUtils;
import com.example.utils.Utils_Json;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-in with phone and password. The password goes out as its MD5; the token and the user's
 * details are kept, and phone and password go into "AutomaticLogin" for the next start's
 * automatic sign-in. Then LoginJumpUtils reads the menu rights and opens the main page.
 */
public class LoginActivity extends BaseActivity implements BaseInterface {
    private EditText mEditPhone;
    private EditText mEditPassword;
    private Button mButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Order matters: initData and initViewOper use the views that initView finds.
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mEditPhone = findViewById(R.id.activity_login_phone);
        mEditPassword = findViewById(R.id.activity_login_password);
        mButton = findViewById(R.id.activity_login_button);
    }

    @Override
    public void initData() {
        SharedPreferences preferences = getSharedPreferences("AutomaticLogin", MODE_PRIVATE);
        // Empty when no one has signed in on this device yet.
        mEditPhone.setText(preferences.getString("phone", ""));
    }

    @Override
    public void initViewOper() {
        mButton.setOnClickListener(v -> {
            String phone = getTvText(mEditPhone);
            String password = getTvText(mEditPassword);
            // The checks run in order, so with both fields empty only the phone message shows and
            // no request is sent.
            if (phone.isEmpty()) {
                Util.showToast(act, "请输入手机号");
                return;
            }
            if (password.isEmpty()) {
                Util.showToast(act, "请输入密码");
                return;
            }
            postLogin(phone, password);
        });
    }

    private void postLogin(String phone, String password) {
        Map<String, String> map = new HashMap<>();
        map.put("device_type", "ANDROID");
        // Opened here and closed only in a failure branch or in getUserInfo's answer, so on
        // success it stays showing until user info arrives.
        Util.showdialog(act, "");
        // Uses ApiManager's login instance, while the user-info request uses getInstance.
        ApiManager.getLoginInstance().create(ApiService.class)
                .postLogin("User.Auth.PasswordLogin", phone, MD5Util.encrypt(password), map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String json = responseCode.getBodyString(response);
                        // Any code other than "200" ends the chain, showing the server's message
                        // as a toast.
                        if (Utils_Json.getCode_result(json).equals("200")) {
                            // The token is saved before getUserInfo sends its request.
                            Utils_Json.saveToken(act, json);
                            // Stored only after a successful answer, so a wrong password does not
                            // replace the saved phone.
                            getSharedPreferences("AutomaticLogin", MODE_PRIVATE).edit()
                                    .putString("phone", phone).putString("userpass", password).apply();
                            StatisticsBase.postData();
                            getUserInfo();
                        } else {
                            Util.dialog_dismiss();
                            Util.showToast(act, Utils_Json.getCode_msg(json));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Util.dialog_dismiss();
                        Util.showToast(act, "网络异常，请稍后重试");
                    }
                });
    }

    private void getUserInfo() {
        ApiManager.getInstance().create(ApiService.class)
                .postGetUserInfo("User.Login.GetUserInfo", "唐吉e装")
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Closed before the result is checked, so it closes on both outcomes.
                        Util.dialog_dismiss();
                        String json = responseCode.getBodyString(response);
                        if (Utils_Json.getCode_result(json).equals("200")) {
                            Utils_Json.saveUserInfo(json, act);
                            // menu rights, then the main page; closes this screen
                            new LoginJumpUtils(act).startAct();
                        } else {
                            // The token stays saved even when the user-info request fails.
                            Util.showToast(act, Utils_Json.getCode_msg(json));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure at either step ends with the same toast.
                        Util.dialog_dismiss();
                        Util.showToast(act, "网络异常，请稍后重试");
                    }
                });
    }
}
