/*
 * Checks whether a project has any selectable users, optionally narrowed by a code, and reports
 * the outcome through a listener. It reports true with the raw response JSON only when the
 * response code is "200" and its data array is non-empty. In every other case, including network
 * failure, it reports false with "". setOnResultListener must be called before
 * GetProjectFrameAndUser, because each callback path calls mListener directly. A progress dialog
 * is shown before the request and dismissed in both callbacks.
 */
package com.example.tjhd.material_plan.orders_person;

import android.app.Activity;

import com.example.base.Util;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.utils.Utils_Json;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Validate_person {
    private String code;
    private String mXmid;
    private OnResultListener mListener;

    /**
     * code must not be null, because GetProjectFrameAndUser calls isEmpty on it.
     */
    public Validate_person(String xmid,String code){
        mXmid = xmid;
        this.code = code;
    }

    public void GetProjectFrameAndUser(Activity act){
        Util.showdialog(act,"");
        Map<String, String> map = new HashMap<>();
        // An empty code sends the request with no "code" parameter, which gives the unfiltered
        // user list.
        if (!code.isEmpty()){
            map.put("code",code);
        }
        ApiManager.getInstance().create(ApiService.class)
                .postV3En_ProjectAuth_GetCanSelectUser("V3En.ProjectAuth.GetCanSelectUser",mXmid,map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String json = responseCode.getBodyString(response);
                        // This local variable shadows the field and holds the response's result
                        // code, not the filter code.
                        String code = Utils_Json.getCode_result(json);
                        Util.dialog_dismiss();
                        if (code.equals("200")){
                            JSONObject json0 = null;
                            try {
                                json0 = new JSONObject(json);
                            } catch (JSONException e) {

                            }
                            JSONArray data = Utils_Json.getJSONArrayVal(json0,"data");
                            // An empty user list is reported the same way as an error response, as
                            // false with "".
                            if (data.length()==0){
                                mListener.onResultClick(false,"");
                            }else {
                                mListener.onResultClick(true,json);
                            }
                        }else {
                            mListener.onResultClick(false,"");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Util.dialog_dismiss();
                        mListener.onResultClick(false,"");
                    }
                });
    }

    public void setOnResultListener(OnResultListener listener) {
        this.mListener = listener;
    }

    /**
     * type is the success flag. json carries the full response body only when type is true.
     */
    public interface OnResultListener {
        void onResultClick(boolean type, String json);
    }
}
