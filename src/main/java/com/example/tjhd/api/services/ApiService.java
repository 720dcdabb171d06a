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

    // ---- mine: enterprise ----
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Worker_GetQrcode(@Field("service") String service);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_GetEnterpriseDetail(@Field("service") String service, @Field("eid") String eid);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_GetApplyDetail(@Field("service") String service, @Field("id") String id);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_CloseNotice(@Field("service") String service, @Field("apply_id") String apply_id);

    /** data: the application as JSON {personalInfo, serviceInfo, enterpriseInfo, behalfInfo}. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postApp_EnterpriseAdjust_Apply(@Field("service") String service, @Field("eid") String eid,
                                                      @Field("data") String data);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postApp_EnterpriseAdjust_ApplyList(@Field("service") String service, @Field("eid") String eid);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Ocr_RecognizeBusinessLicense(@Field("service") String service, @Field("url") String url);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postTj_Region_GetRegionOption(@Field("service") String service);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Contractor_GetProductConfig(@Field("service") String service);


    // ---- mine: deposits and points ----

    /** The signed-in user's firm's deposit: held total, firm class, group and the refund's state. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Deposit_MyRefundList(@Field("service") String service);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Deposit_CheckReplenishButtonStatus(@Field("service") String service,
                                                                   @Field("construction_eid") String construction_eid);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Deposit_GetStratRefundInfo(@Field("service") String service);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Deposit_ApplyRefund(@Field("service") String service);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Deposit_Detail(@Field("service") String service, @Field("id") String id);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Deposit_Revocation(@Field("service") String service, @Field("id") String id);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Deposit_RecordsList(@Field("service") String service, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postApp_Point_GetUserTask(@Field("service") String service, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postApp_Point_GetPoint(@Field("service") String service, @Field("point_id") String point_id);

    /** The signed-in user's point records, newest first. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postApp_Point_GetPointRecord(@Field("service") String service, @FieldMap Map<String, String> map);

    // ---- mine: report, web, letters ----
    /** map: report_name, report_phone, report_email, report_title, report_content, optional report_files (JSON). */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postTj_Report_Create(@Field("service") String service, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postEnterprise_User_PointRule(@Field("service") String service, @Field("title") String title);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postTask_Settlement_Item(@Field("service") String service, @Field("code") String code);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postApp_Content_GetContentDetail(@Field("service") String service, @Field("id") String id,
                                                        @Field("type") String type);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Agreement_Detail(@Field("service") String service, @Field("type") String type);


    // ---- maintenance: list and new orders ----
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postUser_Auth_CheckIsBrandManager(@Field("service") String service);

    /** service: GetAppList, or GetAppListForPPF for a brand manager; map: keyword, page, perpage, type ("0" 维修, "1" 应急). */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenanceEmergency_GetAppList(@Field("service") String service, @Field("status_type") String status_type,
                                                              @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenanceSettle_GetList(@Field("service") String service, @Field("settle_status_type") String settle_status_type,
                                                        @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenancePay_GetList(@Field("service") String service, @Field("pay_status_type") String pay_status_type,
                                                     @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenanceEmergency_CheckIsWorker(@Field("service") String service);

    /** source: where the check is made from ("1": the maintenance tab). */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_Bid_CheckFreeze(@Field("service") String service, @Field("con_eid") String con_eid,
                                                @Field("source") String source);

    /** map: keyword (optional), type. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenanceEmergency_getCanSelectProjectList(@Field("service") String service,
                                                                           @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenanceEmergency_GetBaseItem(@Field("service") String service);

    /** map: global_project_id, content, description, contact_person, contact_number, files (JSON), eid, type. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenanceEmergency_Create(@Field("service") String service, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenanceEmergency_GetCanSelectCon(@Field("service") String service, @Field("code") String code);


    // ---- maintenance: order detail ----

    /** map: optional dispatch_id (one team's dispatch of the order). */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenanceEmergency_GetDetail(@Field("service") String service, @Field("code") String code,
                                                               @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenanceEmergency_AcceptOrder(@Field("service") String service, @Field("code") String code);

    /** map: optional remark, team_eid (none for 自动派单). */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenanceEmergency_DispatchOrder(@Field("service") String service, @Field("code") String code,
                                                                   @Field("expected_visit_time") String expected_visit_time,
                                                                   @FieldMap Map<String, Object> map);

    /** map: remark. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenanceEmergency_CloseOrder(@Field("service") String service, @Field("code") String code,
                                                                @FieldMap Map<String, String> map);

    /** map: remark. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenanceEmergency_RejectOrder(@Field("service") String service, @Field("code") String code,
                                                                 @FieldMap Map<String, String> map);

    /** map: remark. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenanceEmergency_ReturnOrder(@Field("service") String service, @Field("code") String code,
                                                                 @FieldMap Map<String, String> map);

    /** files: the uploaded pictures as JSON; map: optional remark. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenanceEmergency_RepairOnSite(@Field("service") String service, @Field("code") String code,
                                                                  @Field("files") String files, @FieldMap Map<String, String> map);

    /** map: remark, repair_plan, files, repair_photo (JSON). */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenanceEmergency_Repair(@Field("service") String service, @Field("code") String code,
                                                            @FieldMap Map<String, String> map);

    /** map: sx_score, sx_label, zl_score, zl_label, fw_score, fw_label, optional content. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenanceEmergency_Accept(@Field("service") String service, @Field("code") String code,
                                                            @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenanceEmergency_GetOperationDetail(@Field("service") String service,
                                                                        @Field("operation_id") String operation_id);

    /** obj_type: 维修 or 应急. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postTj_Dict_GetEvaluateServiceType(@Field("service") String service, @Field("obj_type") String obj_type);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenanceWorker_GetMaintenanceRecordsByCode(@Field("service") String service,
                                                                              @Field("code") String code);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenanceWorker_GetMaintenanceRecordsByDispatchId(@Field("service") String service,
                                                                                    @Field("dispatch_id") String dispatch_id);

    /** map: optional dispatch_id. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Receipt_Maintenances(@Field("service") String service, @Field("code") String code,
                                                     @FieldMap Map<String, String> map);

    /** map: optional dispatch_id. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_Punish_ListForMaintenance(@Field("service") String service, @Field("code") String code,
                                                          @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_Punish_CheckCanCreate(@Field("service") String service, @Field("code") String code);

    // ---- maintenance: payments and settlements ----

    /** id: the maintenance payment's. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenancePay_GetStartInfo(@Field("service") String service, @Field("id") String id);

    /** order_info: the account as JSON {name, bank, card}. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenancePay_Start(@Field("service") String service, @Field("id") String id,
                                                     @Field("order_info") String order_info);

    /** code: the maintenance order's; map: optional dispatch_id. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenancePay_Detail(@Field("service") String service, @Field("code") String code,
                                                      @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenanceSettle_CheckIsCanApply(@Field("service") String service,
                                                                  @Field("dispatch_id") String dispatch_id);

    /** code: the maintenance order's. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenanceSettle_Detail(@Field("service") String service, @Field("code") String code);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenanceSettle_GetApplyInfo(@Field("service") String service,
                                                               @Field("dispatch_id") String dispatch_id);

    /** map: page_operate (apply / price_verify / edit), dispatch_id, code and the amounts. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenanceSettle_Save(@Field("service") String service, @FieldMap Map<String, String> map);

    /** code: the settlement's; is_pass "1"/"0"; map: optional remark, files. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenanceSettle_Approval(@Field("service") String service, @Field("code") String code,
                                                           @Field("is_pass") String is_pass, @FieldMap Map<String, String> map);

    /** code: the settlement's; map: settlement_confirm_amount, payment_confirm_files, deposit_files, confirm_content. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenanceSettle_Confirm(@Field("service") String service, @Field("code") String code,
                                                          @FieldMap Map<String, String> map);

    /** id: one step of a settlement's flow. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenanceSettle_OperationDetail(@Field("service") String service, @Field("id") String id);

    // ---- maintenance: workers and clock-in ----
    /** dispatch_id: the order's dispatch to a team; answers the team's maintenance workers. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenanceWorker_GetMaintenanceWorker(@Field("service") String service,
                                                                       @Field("dispatch_id") String dispatch_id);

    /** id: the maintenance worker's. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenanceWorker_DeleteMaintenanceWorker(@Field("service") String service, @Field("id") String id);

    /** id: the maintenance worker's. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenanceWorker_SetMaintenanceWorkerAdmin(@Field("service") String service, @Field("id") String id);

    /** dispatch_id: the team's workers that are not maintenance workers yet. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenanceWorker_GetWorkerList(@Field("service") String service,
                                                                @Field("dispatch_id") String dispatch_id);

    /** constructor_eid: the team's; uids: comma-separated. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_MaintenanceWorker_InsertMaintenanceWorker(@Field("service") String service,
                                                                          @Field("dispatch_id") String dispatch_id,
                                                                          @Field("constructor_eid") String constructor_eid,
                                                                          @Field("uids") String uids);

    /** obj_type: 维修 / 应急. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Clock_ConfigDetail(@Field("service") String service,
                                                   @Field("global_project_id") String global_project_id,
                                                   @Field("obj_type") String obj_type, @Field("dispatch_id") String dispatch_id);

    /** is_today: "1" today's records only, "0" all. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Clock_GetObjClockRecords(@Field("service") String service, @Field("obj_type") String obj_type,
                                                         @Field("dispatch_id") String dispatch_id, @Field("is_today") String is_today);

    /** clock_longitude_latitude: "latitude,longitude" in BD-09; answers true inside the site's range. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Clock_IsInRange(@Field("service") String service,
                                                @Field("global_project_id") String global_project_id,
                                                @Field("clock_longitude_latitude") String clock_longitude_latitude);

    /** is_check "1": a position outside the range is refused with an error instead of false. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Clock_IsInRange(@Field("service") String service,
                                                @Field("global_project_id") String global_project_id,
                                                @Field("clock_longitude_latitude") String clock_longitude_latitude,
                                                @Field("is_check") String is_check);

    /** map: optional remark and files (JSON) of the repair record written when clocking out. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Clock_ObjClock(@Field("service") String service, @Field("obj_type") String obj_type,
                                               @Field("dispatch_id") String dispatch_id,
                                               @Field("clock_longitude_latitude") String clock_longitude_latitude,
                                               @Field("phone_brand_model") String phone_brand_model,
                                               @FieldMap Map<String, String> map);

    /** code: the maintenance order's. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Clock_GetMaintenanceClockRecordsByCode(@Field("service") String service, @Field("code") String code);


    // ---- start: launcher, sign-in, main page, push ----

    // ---- start: to-do, project and mine tabs ----

    // ---- start: messages ----

    // ---- start: bids ----

    // ---- construction: navigation, attendance, builder ----

    // ---- construction: progress, shut dates, start-up, logs, problems ----

    // ---- construction: measurement (harvest square) ----

    // ---- construction: survey and materials ----
}
