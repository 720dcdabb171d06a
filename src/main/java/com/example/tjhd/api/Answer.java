/*
 * Retrofit callback that reads the response body as text, including an error body, and branches on
 * the code in its JSON. "200" passes the whole JSON to the subclass's onData. "10101" clears
 * stored preferences, finishes the tracked activities and opens the login screen. Any other code
 * shows the JSON's message as a toast.
 */
package com.example.tjhd.api;

import android.app.Activity;
import android.content.Intent;

import com.example.base.ActivityCollectorTJ;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** A call's answer: its body on 200, sign-in again on 10101, else the message. */
public abstract class Answer implements Callback<ResponseBody> {
    private final Activity act;

    public Answer(Activity act) {
        this.act = act;
    }

    protected abstract void onData(String json);

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        String json = responseCode.getBodyString(response);
        String code = Utils_Json.getCode_result(json);
        if (code.equals("200")) {
            onData(json);
        } else if (code.equals("10101")) {
            // Stored data is cleared before the activities are finished, and act is still used
            // afterwards to start the login screen.
            Utils_Sp.DeleteAll(act);
            ActivityCollectorTJ.finishAll(act);
            act.startActivity(new Intent(act, LoginActivity.class));
        } else {
            Util.showToast(act, Utils_Json.getCode_msg(json));
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
    }
}
