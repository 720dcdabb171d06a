package com.example.tjhd.api.services;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The backend's services: each is a form POST whose first field, service, names the service.
 */
public interface ApiService {
    String PATH = "api";

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postLogin(@Field("service") String service, @Field("phone") String phone,
                                 @Field("password") String password, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postGetUserInfo(@Field("service") String service, @Field("app_name") String appName);

    /** The click-log service's upload credentials. */
    @POST(PATH + "?service=Log.Sts.GetSls")
    Call<ResponseBody> GetStsSls();

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postLog_AddLog(@Field("service") String service, @Field("access_key_id") String access_key_id,
                                      @FieldMap Map<String, String> record);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_ProjectAuth_GetCanSelectUser(@Field("service") String service, @Field("xmid") String xmid,
                                                             @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postTask_Settlement_ChangeSwitch(@Field("service") String service, @Field("global_id") String global_id);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_ChangeBills_Items(@Field("service") String service, @Field("global_id") String global_id,
                                                  @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postTask_Change_Merge(@Field("service") String service, @Field("codes") String codes);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_ProblemBills_ExportJg(@Field("service") String service, @Field("code") String code);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_ChangeExport_ConfirmationSheet(@Field("service") String service, @Field("code") String code);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postTask_Change_Detail(@Field("service") String service, @Field("code") String code);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postTask_Change_Save(@Field("service") String service, @Field("global_id") String global_id,
                                            @Field("code") String code, @Field("reason") String reason,
                                            @Field("content") String content, @Field("days") String days,
                                            @Field("costs") String costs);
}
