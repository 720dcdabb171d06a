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

    // ---- uploads (OSS credentials, file signing) ----

    /** Upload credentials (STS) for the app's files: keys, token, endpoint and bucket. */
    @POST(PATH + "?service=Sts.Oss.GetAccredit")
    Call<ResponseBody> GetOSSAccredit();

    /** Upload credentials (STS) for the projects' files. */
    @POST(PATH + "?service=Sts.Oss.GetAccreditConstruction")
    Call<ResponseBody> GetOSSAccreditConstruction();

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_ProjectFile_List(@Field("service") String service, @Field("project_id") String project_id);

    // ---- payment requests ----

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_ContractPayment_List(@Field("service") String service, @Field("global_id") String global_id,
                                                     @Field("contract_id") String contract_id);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_ContractPayment_GetDefaultContractId(@Field("service") String service,
                                                                     @Field("global_id") String global_id);

    /** need_new_detuct "1": the deductions not yet taken go into this request; include_this "1": the
     * contract's paid total counts this payment item's own payments. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_ContractPayment_GetStartInfo(@Field("service") String service, @Field("id") String id,
                                                             @Field("need_new_detuct") String need_new_detuct,
                                                             @Field("include_this") String include_this);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_ContractPayment_Start(@Field("service") String service, @Field("id") String id,
                                                      @Field("account_info") String account_info);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_ContractPayment_Detail(@Field("service") String service, @Field("id") String id);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_ContractPayment_GetMatrerialDetail(@Field("service") String service,
                                                                   @Field("global_project_id") String global_project_id,
                                                                   @Field("contract_id") String contract_id);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_ContractPayment_GetDeductDetail(@Field("service") String service,
                                                                @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_ContractPayment_GetFileSign(@Field("service") String service,
                                                            @Field("global_project_id") String global_project_id,
                                                            @Field("contract_id") String contract_id);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenancePay_GetFileSign(@Field("service") String service, @Field("id") String id);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_ProjectContract_AccountList(@Field("service") String service,
                                                            @Field("contract_id") String contract_id);

    // ---- penalties ----

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_PenalizeList(@Field("service") String service, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_PenalizeDetail(@Field("service") String service, @Field("id") String id);

    /** type "tree" (grouped by category) or "list"; punish_type "1" project, "2" maintenance penalties. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_Punish_GetPunishItem(@Field("service") String service, @Field("type") String type,
                                                     @Field("punish_type") String punish_type);

    /** id: the punish type whose level definitions are asked for. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_Punish_GetPunishLevel(@Field("service") String service, @Field("id") String id);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_GetCmEnt(@Field("service") String service, @Field("global_id") String global_id);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_Punish_GetCanPunishEnt(@Field("service") String service, @Field("code") String code);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_PenalizeSet(@Field("service") String service, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_Punish_SetForMaintenance(@Field("service") String service, @Field("code") String code,
                                                         @FieldMap Map<String, String> map);

    // ---- deposits, warranty deductions, collections, invoices ----

    /** The details of one collection, invoice, deposit or deduction (the service names which). */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Finance_Detail(@Field("service") String service, @Field("id") String id);

    /** Withdraws or deletes one collection, invoice, deposit or deduction (the service names which). */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Finance_Delete(@Field("service") String service, @Field("id") String id);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Deposit_List(@Field("service") String service, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Deposit_CheckButtonStatus(@Field("service") String service, @Field("global_id") String global_id);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Deposit_GetCanSelectContract(@Field("service") String service, @Field("global_id") String global_id);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Deposit_GetStartDepositInfo(@Field("service") String service, @Field("global_id") String global_id,
                                                            @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Deposit_GetDepositDetail(@Field("service") String service, @Field("eid") String eid);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Deposit_SetDeposit(@Field("service") String service, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Deposit_GetReplenishReportInfo(@Field("service") String service,
                                                               @Field("construction_eid") String construction_eid);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_WarrantyDeposit_List(@Field("service") String service, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_WarrantyDeposit_ButtonGray(@Field("service") String service, @Field("global_id") String global_id,
                                                           @Field("type") String type);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_WarrantyDeposit_GetContractList(@Field("service") String service, @Field("project_id") String project_id,
                                                                @Field("contract_type") String contract_type);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_WarrantyDeposit_GetItem(@Field("service") String service);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_WarrantyDeposit_SetDeduct(@Field("service") String service, @Field("project_id") String project_id,
                                                          @Field("contract_id") String contract_id, @FieldMap Map<String, String> map);

    /** Approves (status 1) or refuses (status 2) a warranty deduction, with the approver's opinion. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_WarrantyDeposit_Approve(@Field("service") String service, @Field("id") String id,
                                                        @Field("status") String status, @Field("remark") String remark);

    /** Submits a collection of the project (a new one, or the one named by map's id again). */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Finance_Set(@Field("service") String service, @Field("project_id") String project_id,
                                            @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Receipt_UploadInfo(@Field("service") String service, @Field("code") String code);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Receipt_SetReceipt(@Field("service") String service, @Field("project_id") String project_id,
                                                   @Field("dispatch_id") String dispatch_id, @Field("status") String status,
                                                   @FieldMap Map<String, String> map);
}
