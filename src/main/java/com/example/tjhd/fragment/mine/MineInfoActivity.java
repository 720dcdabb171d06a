/*
 * Both network actions show a progress dialog and dismiss it on every callback path. A failed
 * sign-out request still signs the user out locally because both logout callbacks end in
 * signedOut.
 */
package com.example.tjhd.fragment.mine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.example.application.MyApplication;
import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.MainActivityCollector;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import org.greenrobot.eventbus.EventBus;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 个人信息 (the "mine" tab's settings): the user's avatar, name and phone from the "userInfo"
 * preferences. Saving a new name sends it to the server, stores it and tells the tab
 * (MineInfoEvent). Signing out ends the session on the server, forgets the user (the token, the
 * profile and the automatic sign-in), closes the app's screens and opens the sign-in screen.
 */
public class MineInfoActivity extends BaseActivity implements BaseInterface {
    private EditText mName;
    private TextView mPhone;
    private ImageView mHead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_info);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_mine_info_finish));
        mName = findViewById(R.id.activity_mine_info_name);
        mPhone = findViewById(R.id.activity_mine_info_phone);
        mHead = findViewById(R.id.activity_mine_info_head);
    }

    @Override
    public void initData() {
        // Missing keys show as empty fields.
        SharedPreferences userInfo = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        mName.setText(userInfo.getString("username", ""));
        mPhone.setText(userInfo.getString("phone", ""));
        String avatar = userInfo.getString("avatar", "");
        // An avatar stored as the text "null" is skipped like an empty one, so the layout's own
        // image stays.
        if (!avatar.isEmpty() && !avatar.equals("null")) {
            // The stored avatar is a relative path appended to a fixed base address, and the image
            // is cropped to a circle.
            Glide.with(act).load("https://oss.files.example/" + avatar)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(mHead);
        }
    }

    @Override
    public void initViewOper() {
        findViewById(R.id.activity_mine_info_save).setOnClickListener(v -> save());
        findViewById(R.id.activity_mine_info_logout).setOnClickListener(v -> {
            Util.show_button_Dialog(act, "确定退出登录吗？", "退出", "取消", "");
            // The listener is registered after the dialog is shown and matches by button label, so
            // the text here must equal the label passed to show_button_Dialog.
            Util.setOnButtonClickListener(button -> {
                if (button.equals("退出")) {
                    logout();
                }
            });
        });
    }

    private void save() {
        String name = getTvText(mName);
        // An empty name is refused locally with a prompt, and no request is sent.
        if (name.isEmpty()) {
            Util.showToast(act, "请输入姓名");
            return;
        }
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postUser_Login_SetUserInfo("User.Login.SetUserInfo", name)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String body = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(body);
                        // Dismissed before branching so the progress dialog closes on every server
                        // answer.
                        Util.dialog_dismiss();
                        if (code.equals("200")) {
                            // Stores the profile from the response first, so MineInfoEvent
                            // listeners that reread the preferences see the new name.
                            Utils_Json.saveUserInfo(body, act);
                            EventBus.getDefault().post(new MineInfoEvent());
                            Util.showToast(act, "保存成功");
                        } else if (code.equals("10101")) {
                            // On code 10101 nothing is saved; the stored preferences are cleared
                            // and the sign-in screen opens.
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(body));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // On a network failure the dialog also closes, and the typed name stays in
                        // the field for another try.
                        Util.dialog_dismiss();
                        Util.showToast(act, "网络异常，请稍后重试");
                    }
                });
    }

    private void logout() {
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postUser_Auth_Logout("User.Auth.Logout")
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // an expired session is signed out already
                        signedOut();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A failed request still signs the user out locally.
                        signedOut();
                    }
                });
    }

    /** Forgets the user on this device and goes back to the sign-in screen. */
    private void signedOut() {
        Util.dialog_dismiss();
        // Clears the stored preferences, then clears the profile and automatic sign-in preferences
        // separately.
        Utils_Sp.DeleteAll(act);
        getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().clear().apply();
        getSharedPreferences("AutomaticLogin", Context.MODE_PRIVATE).edit().clear().apply();
        // Drops the menu data cached on MyApplication so that none of this user's menu stays in
        // memory.
        MyApplication.mGetMenuUser.clear();
        // Both activity collectors are emptied so that no screen of the ended session remains
        // behind the sign-in screen.
        MainActivityCollector.finishAll();
        ActivityCollectorTJ.finishAll(act);
        startActivity(new Intent(act, LoginActivity.class));
    }
}
