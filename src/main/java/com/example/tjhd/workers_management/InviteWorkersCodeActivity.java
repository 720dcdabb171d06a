/*
 * Shows the foreman's name and phone from the launching intent and, once the backend answers,
 * loads the QR code picture into the image view. The one request runs in initData, and its result
 * code picks one of three paths: 200 loads the picture, 10101 signs the user out to the login
 * screen, and any other code shows the backend's message. A network failure leaves the image empty
 * and shows no message.
 */
package com.example.tjhd.workers_management;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 邀请工人: the foreman's name and phone (extras "username", "phone") over the QR code of the
 * foreman's worker card, which workers scan to join the team.
 */
public class InviteWorkersCodeActivity extends BaseActivity implements BaseInterface {
    /**
     * Set in initView and read later in the async callback, so initView must run before initData.
     */
    private ImageView mImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_workers_code);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_invite_workers_code_finish));
        mImage = findViewById(R.id.activity_invite_workers_code_image);
    }

    @Override
    public void initData() {
        ((TextView) findViewById(R.id.activity_invite_workers_code_name)).setText(getIntent().getStringExtra("username"));
        ((TextView) findViewById(R.id.activity_invite_workers_code_phone)).setText(getIntent().getStringExtra("phone"));
        // Sent with no loading dialog, so there is nothing to dismiss in either callback.
        ApiManager.getInstance().create(ApiService.class).postV3Tj_Worker_GetQrcode("V3Tj.Worker.GetQrcode")
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String body = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(body);
                        if (code.equals("200")) {
                            // Stays empty when data or qrcode is missing or the body does not
                            // parse, and an empty value skips the picture load below.
                            String qrcode = "";
                            try {
                                qrcode = Utils_Json.getStrVal(new JSONObject(body).getJSONObject("data"), "qrcode");
                            } catch (JSONException ignored) {
                            }
                            // The isDestroy check keeps Glide from being handed an activity that
                            // closed while the request was in flight.
                            if (!qrcode.isEmpty() && !Util.isDestroy(act)) {
                                // the card's picture is an object key at the file host
                                Glide.with(act).load("https://files.example/" + qrcode).into(mImage);
                            }
                        } else if (code.equals("10101")) {
                            // 10101 drops every saved preference, closes all tracked activities
                            // and reopens login, so the user must sign in again.
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(body));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
    }

    @Override
    public void initViewOper() {
    }
}
