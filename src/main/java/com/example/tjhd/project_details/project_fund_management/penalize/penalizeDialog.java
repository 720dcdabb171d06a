/*
 * Loads the penalty category definitions for an id from V3En.Punish.GetPunishLevel and shows them
 * in a MoneyDetailsDialog. The call is asynchronous, so show returns at once and the dialog
 * appears only from the "200" branch of the callback. The dialog opened by Util.showdialog is
 * dismissed in both callbacks.
 */
package com.example.tjhd.project_details.project_fund_management.penalize;

import android.app.Activity;
import android.content.Intent;

import com.example.base.ActivityCollectorTJ;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.project_details.adapter.TextFileData;
import com.example.tjhd.project_details.project_fund_management.request_payout.dialog.MoneyDetailsDialog;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class penalizeDialog {

    /**
     * act must stay alive until the callback, since it is used to build the dialog, show toasts
     * and start LoginActivity.
     */
    public static void show(Activity act ,String id){
        Util.showdialog(act, "");
        ApiService mApi = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = mApi.postV3En_Punish_GetPunishLevel("V3En.Punish.GetPunishLevel",id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String responseString = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(responseString);
                Util.dialog_dismiss();
                if (code.equals("200")){
                    ArrayList<TextFileData> mList = new ArrayList<>();
                    try {
                        JSONObject object = new JSONObject(responseString);
                        JSONArray mArray = Utils_Json.getJSONArrayVal(object, "data");
                        // Each array element becomes one type 1 text row. Its label is "name" plus
                        // a full-width colon and its content is "remark"; for example, name A and
                        // remark B give the label "A：" and the content B.
                        for (int i = 0; i < mArray.length(); i++) {
                            JSONObject mObj = mArray.getJSONObject(i);
                            String name = Utils_Json.getStrVal(mObj, "name");
                            String remark = Utils_Json.getStrVal(mObj, "remark");
                            mList.add(new TextFileData(1,name+"：",remark));
                        }
                    }catch (JSONException e){
                    }

                    MoneyDetailsDialog dialog = new MoneyDetailsDialog(act, mList, "处罚类别定义", "");
                    // Neither the back press nor a touch outside the window dismisses it.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    Util.setDialogWindow(act, dialog, 0.85);
                }else if (code.equals("10101")){
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    act.startActivity(new Intent(act, LoginActivity.class));
                }else {
                    Util.showToast(act, Utils_Json.getCode_msg(responseString));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }
}
