/*
 * Fetches temporary storage credentials from the app's API and turns them into an OSSClient handed
 * to a registered listener. Either request method enqueues an asynchronous call. On code "200" the
 * body goes to initOSSClient, which reads the key id, secret, security token, endpoint and bucket
 * from its "data" object and builds the client with an STS credential provider. Code "10101"
 * clears saved preferences, finishes collected activities and opens LoginActivity; other codes and
 * network failures only show a toast. setOnOSSClientCallback must be called before a successful
 * response arrives, since initOSSClient calls the listener without a null check.
 */
package com.example.oss_upload_file;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.example.base.ActivityCollectorTJ;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.toast.ToastUtils;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OSSClientUtil {

    /**
     * Serves both as the Context for the OSSClient and as the starting point for the login
     * redirect.
     */
    private Activity activity;
    public OSSClientUtil(Activity mActivity){
        this.activity = mActivity;
    }

    /**
     * 监听回调
     */
    private onOSSClientCallback mListener;
    public interface onOSSClientCallback {
        void onCallback(OSSClient oss,String bucket);
    }
    public void setOnOSSClientCallback(onOSSClientCallback listener) {
        this.mListener = listener;
    }


    /**
    * 获取项目OSS授权
    */
    public void GetOSSAccreditConstruction(){
        // Built from ApiManager.getInstance(), while GetOSSAccredit uses getApi3Instance();
        // otherwise the two methods differ only in the service call and handle responses
        // identically.
        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = apiService.GetOSSAccreditConstruction();

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                String str = responseCode.getBodyString(response);
                // The code field parsed from the body is compared as a string to pick the branch.
                String code_result = Utils_Json.getCode_result(str);
                if(code_result.equals("200")){
                    initOSSClient(str);
                }else if(code_result.equals("10101")){
                    // Session handling: stored preferences are cleared and activities finished
                    // through ActivityCollectorTJ before LoginActivity is started from this same
                    // activity.
                    Utils_Sp.DeleteAll(activity);
                    ActivityCollectorTJ.finishAll(activity);
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                }else{
                    ToastUtils.show("获取OSS配置失败");
                }

            }
            // A network failure shows a toast, and the listener is not called.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtils.show("获取OSS配置失败");
            }
        });
    }



    /**
     * 获取OSS授权
     */
    public void GetOSSAccredit(){
        ApiService apiService = ApiManager.getApi3Instance().create(ApiService.class);
        Call<ResponseBody> call = apiService.GetOSSAccredit();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                String str = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(str);
                if(code_result.equals("200")){
                    initOSSClient(str);
                }else if(code_result.equals("10101")){
                    Utils_Sp.DeleteAll(activity);
                    ActivityCollectorTJ.finishAll(activity);
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                }else{
                    ToastUtils.show("获取OSS配置失败");
                }

            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtils.show("获取OSS配置失败");
            }
        });
    }


    /**
     * 链接OSS
     */
    private void initOSSClient(String str){
        // If the body is not JSON or has no "data" object, the exception is swallowed and
        // jsonObject stays null when the five fields are read.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(str).getJSONObject("data");
        } catch (JSONException e) {
        }
        String access_key_id = Utils_Json.getStrVal(jsonObject, "access_key_id");
        String access_key_secret = Utils_Json.getStrVal(jsonObject, "access_key_secret");
        String security_token = Utils_Json.getStrVal(jsonObject, "security_token");
        String endpoint = Utils_Json.getStrVal(jsonObject, "endpoint");
        String bucket = Utils_Json.getStrVal(jsonObject, "bucket");

        // The key id, secret and security token come from the same response and are only valid
        // together.
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(access_key_id, access_key_secret, security_token);

        OSSClient oss = new OSSClient(activity, endpoint, credentialProvider);

        // The bucket travels with the client because each PutObjectRequest must name its bucket.
        mListener.onCallback(oss,bucket);
    }


}
