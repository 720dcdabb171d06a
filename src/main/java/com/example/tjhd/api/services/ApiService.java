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

    /** The project's collections (收款) or contract invoices (发票), newest first (the service names which). */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Finance_List(@Field("service") String service, @Field("project_id") String project_id);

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


    // ---- launcher, sign-in, main page, push ----

    /** The newest app version per platform: data.android {version, force, url, content}. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postTj_App_CheckVersion(@Field("service") String service);

    /**
     * The signed-in user's menus with their rights (auth "R", "RW" or "BAN"); type: the client
     * ("app"). The answer's header x-passwd-option is "DENY" when the password must be changed.
     */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postEnterprise_User_GetMenu(@Field("service") String service, @Field("type") String type);

    // ---- to-do, project and mine tabs ----

    /** The signed-in user's to-do items; map: job_status ("false" open, "true" done), page, perpage. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postUser_Job_GetList(@Field("service") String service, @FieldMap Map<String, String> map);

    /** The signed-in user's projects; map: status (全部, 待开工, 施工中, 已完工), optional keyword, page, perpage. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_Project_Items(@Field("service") String service, @FieldMap Map<String, String> map);

    /** concern "1" follows the project, "0" stops following it. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_Project_Concern(@Field("service") String service, @Field("global_id") String global_id,
                                                @Field("concern") String concern);

    /** The project page's project (project_id, project_name, stage, ...) with the user's duty (duty names). */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_Project_Detail(@Field("service") String service, @Field("global_id") String global_id);

    /** The project's menu tree [{id, name, auth, children}] with the signed-in user's rights in it. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_ProjectAuth_GetMenu(@Field("service") String service, @Field("global_id") String global_id);

    /** service: V3Tj.Worker.MyWorker (the foreman's team members) or V3Tj.Worker.ConstructorList (the teams joined). */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Worker_MyWorker(@Field("service") String service, @Field("page") String page,
                                                @Field("perpage") String perpage);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Worker_GetWorkerType(@Field("service") String service);

    /** The learning contents of the type ("1": 学堂). */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postApp_Content_GetContentList(@Field("service") String service, @Field("type") String type);

    /** Changes the signed-in user's name; answers the user's details as User.Login.GetUserInfo does. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postUser_Login_SetUserInfo(@Field("service") String service, @Field("username") String username);

    /** Ends the session: the token is given up. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postUser_Auth_Logout(@Field("service") String service);

    // ---- messages ----

    /** The message services that take their fields as a map (the project picker and its search). */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postUser_Message(@Field("service") String service, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postUser_Message_GetList(@Field("service") String service, @Field("page") int page,
                                                @Field("perpage") int perpage, @Field("type") String type,
                                                @Field("warning_status") int warning_status,
                                                @Field("global_project_id") int global_project_id,
                                                @Field("keyword") String keyword);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postUser_Message_Read(@Field("service") String service, @Field("id") String id);

    // ---- bids ----

    /** The bid tab's list: tab_type (the tab's name), page, perpage -> {list:[...], total:{tab name: count}}. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_Bid_GetMyBidList(@Field("service") String service, @Field("tab_type") String tab_type,
                                                 @FieldMap Map<String, String> map);

    /** A tender with the bidding enterprise's part in it (map: partner_eid) under data.enterprise. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postGetMyBidDetail(@Field("service") String service, @Field("bid_id") String bid_id,
                                          @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_Bid_ReadBid(@Field("service") String service, @Field("bid_id") String bid_id,
                                            @Field("constructionId") String constructionId);

    /** service: V3En.Bid.StartBid or V3En.Bid.JoinPreBid; map: status ("2" not taking part), remark, partner_eid. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postStartBid(@Field("service") String service, @Field("bid_id") String bid_id,
                                    @FieldMap Map<String, String> map);

    /** status "1": the bid; map: remark (optional), bid_price, bid_tax (a fraction), bid_price_tax, partner_eid. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_Bid_StartBid(@Field("service") String service, @Field("bid_id") String bid_id,
                                             @Field("status") String status, @FieldMap Map<String, String> map);

    /** The winning announcement of a tender as the bidding enterprise (partner_eid) sees it. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_Bid_GetWinningAnnouncement(@Field("service") String service, @Field("bid_id") String bid_id,
                                                           @Field("partner_eid") String partner_eid);

    /** The price schedule (its id in data) the bidding enterprise's bid is built in, its prices back to the saved ones. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_BidPriceSchedule_InitBidPrice(@Field("service") String service, @Field("bid_id") String bid_id,
                                                              @Field("rel_id") String rel_id, @Field("enterprise_eid") String enterprise_eid);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_BidPriceSchedule_Detail(@Field("service") String service, @Field("id") String id,
                                                        @Field("eid") String eid);

    /** service: GetSumList or GetSumListForConfirm; is_edit "1": the prices being edited, "0": the ones handed in. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_BidPriceSchedule_GetSumList(@Field("service") String service, @Field("id") String id,
                                                            @Field("is_edit") String is_edit, @Field("eid") String eid);

    /** service: GetQuotaList or GetQuotaListForConfirm. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_BidPriceSchedule_GetQuotaList(@Field("service") String service, @Field("id") String id,
                                                              @Field("profession_id") String profession_id,
                                                              @Field("is_edit") String is_edit, @Field("eid") String eid);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_BidPriceSchedule_GetDiffList(@Field("service") String service, @Field("id") String id,
                                                             @Field("is_edit") String is_edit, @Field("eid") String eid);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_BidPriceSchedule_ResetPrice(@Field("service") String service, @Field("id") String id,
                                                            @Field("eid") String eid);

    /** rate: a fraction ("0.09"). */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_BidPriceSchedule_UpdateRate(@Field("service") String service, @Field("id") String id,
                                                            @Field("rate") String rate, @Field("eid") String eid);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_BidPriceSchedule_UpdateRemark(@Field("service") String service, @Field("id") String id,
                                                              @Field("remark") String remark, @Field("eid") String eid);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_BidPriceSchedule_SetTmpPrice(@Field("service") String service, @Field("id") String id,
                                                             @Field("storage_id") String storage_id,
                                                             @Field("price") String price, @Field("eid") String eid);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_BidPriceSchedule_GetCurrentRatio(@Field("service") String service, @Field("id") String id,
                                                                 @Field("eid") String eid);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_BidPriceSchedule_SetRatio(@Field("service") String service, @Field("id") String id,
                                                          @Field("ratio") String ratio, @Field("eid") String eid);

    // ---- construction: navigation, attendance, builder ----

    /** project_id: the project's global id -> its navigation calendar (range, history flag, notice, project id). */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_Construction_NavigationCalendar(@Field("service") String service, @Field("project_id") String project_id);

    /** The navigation header of the project on show_date ("yyyy-MM-dd"): contract period, progress, shut dates. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_Construction_NavigationHeader(@Field("service") String service, @Field("project_id") String project_id,
                                                              @Field("show_date") String show_date);

    /** The project's critical route: one entry per day of its key tasks. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_Construction_CriticalRoute(@Field("service") String service, @Field("project_id") String project_id);

    /** The project's plan on the date: progress and labour rows, or its shut-down / finish. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_Construction_Control(@Field("service") String service, @Field("project_id") String project_id,
                                                     @Field("date") String date);

    /** project_id: the method version id (the navigation header's method_version_id) -> {items:[method]}. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postEnterprise_EnterpriseMethod_GetMethodList(@Field("service") String service, @Field("project_id") String project_id);

    /** The signed-in user's attendance of a month on the project; type "4": one person's month; map: date ("yyyy-MM"; none: the default month). */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Clock_Statistics(@Field("service") String service, @Field("type") String type,
                                                 @Field("global_project_id") String global_project_id, @FieldMap Map<String, String> map);

    /** Everyone's attendance totals of the month ("yyyy-MM") on the project. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Clock_MonthStatistics(@Field("service") String service, @Field("global_project_id") String global_project_id,
                                                      @Field("date") String date);

    /** A material by its code: {code, name, supply_mode, status, msg, stage:[...]} as the latest snapshot holds it. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postTask_Material_Detail(@Field("service") String service, @Field("code") String code);

    /** Places a material's order (下单): its entries and people as JSON arrays, and a remark. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postTask_Material_PlaceOrder(@Field("service") String service, @Field("code") String code,
                                                    @Field("global_id") String global_id, @Field("project_id") String project_id,
                                                    @Field("materials") String materials, @Field("persons") String persons,
                                                    @Field("remark") String remark);

    // ---- construction: progress, shut dates, start-up, logs, problems ----
    /** The construction log of one project and day: its groups, tasks, labour, files and problems. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_Construction_GetReportDetailNew(@Field("service") String service, @Field("project_id") String project_id,
                                                                @Field("date") String date);

    /** type "2": whether the log's repeated-picture switch shows (data true/false). */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_Construction_CheckHasButton(@Field("service") String service, @Field("project_id") String project_id,
                                                            @Field("type") String type);

    /** id: the log day's daily_date_id; answers the pictures marked by the picture check. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_Construction_GetMarkFile(@Field("service") String service, @Field("id") String id);

    /** The comments of a construction log, each with its replies (children). */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_DailyComment_GetComment(@Field("service") String service, @Field("daily_id") String daily_id);

    /** A comment on a log (ancestor_id and parent_id "" for a top-level one, else the comment it answers). */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_DailyComment_AddComment(@Field("service") String service, @Field("daily_id") String daily_id,
                                                        @Field("content") String content, @Field("ancestor_id") String ancestor_id,
                                                        @Field("parent_id") String parent_id);

    /** type "1": problem reports, "2": rectifications; map: optional keyword, status, with_me, main_id. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_ProblemBills_Items(@Field("service") String service, @Field("global_id") String global_id,
                                                   @Field("type") String type, @Field("page") String page,
                                                   @Field("page_size") String page_size, @FieldMap Map<String, String> map);

    /** map: content, users (JSON [{eid, uid, role}]; problem reports: role "main" or "copy"), notice, type, optional files, code (an edit), main_id (a rectification's category); a problem report or rectification (type 1, 2) instead sends those in data, its wttb_post as JSON. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_ProblemBills_CreateOrUpdate(@Field("service") String service, @Field("global_id") String global_id,
                                                            @Field("deadline") String deadline, @FieldMap Map<String, String> map);

    /** One problem bill by its code. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_ProblemBills_Item(@Field("service") String service, @Field("code") String code);

    /** type "1": whether the progress plan may be filled (an error when it is being adjusted). */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_Construction_CheckGanttIsAdjust(@Field("service") String service, @Field("project_id") String project_id,
                                                                @Field("type") String type);

    /** Whether the day's log is filled (fill_status) and the tasks to fill (gantt). */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_Construction_CheckReportStatus(@Field("service") String service, @Field("project_id") String project_id,
                                                               @Field("date") String date);

    /** The day's log: date, gantt (JSON [{id, progress, file, check}]), optional remark. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_Construction_SaveReport(@Field("service") String service, @Field("project_id") String project_id,
                                                        @Field("date") String date, @Field("gantt") String gantt,
                                                        @FieldMap Map<String, String> map);

    /** The tasks that may precede; map: optional exclude_id (comma-separated) and finish_gantt_id. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_Construction_GetAheadGantt(@Field("service") String service, @Field("project_id") String project_id,
                                                           @FieldMap Map<String, String> map);

    /** id: task ids, comma-separated; their details as of the date. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_Construction_GetGanttDetail(@Field("service") String service, @Field("project_id") String project_id,
                                                            @Field("id") String id, @Field("date") String date);

    /** The shut-down days, the days with a log and the plan's range. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_Construction_GetInvalidDate(@Field("service") String service, @Field("project_id") String project_id);

    /** dates: "yyyy-MM-dd", comma-separated. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_Construction_SetShutDate(@Field("service") String service, @Field("project_id") String project_id,
                                                         @Field("dates") String dates, @Field("reason") String reason);

    /** The project's start order: name, address, dates and files. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_Polymerized_GetGlobalProjectInfo(@Field("service") String service, @Field("global_id") String global_id);

    /** is_share "1": the start order's share link (share_url). */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_Polymerized_GetGlobalProjectShare(@Field("service") String service, @Field("global_id") String global_id,
                                                                  @Field("is_share") String is_share);

    /** status "1": the project starts; map: real_start, order_cycle. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_Polymerized_ProStatus(@Field("service") String service, @Field("global_id") String global_id,
                                                      @Field("status") String status, @FieldMap Map<String, String> map);

    /** The start preparation checklist; map: id and date of a history snapshot, or none for now. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_PreWork_Detail(@Field("service") String service, @Field("global_id") String global_id,
                                               @FieldMap Map<String, String> map);

    /** map: share_date (and id, date of a snapshot); answers share_url. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_PreWork_Share(@Field("service") String service, @Field("global_id") String global_id,
                                              @FieldMap Map<String, String> map);

    /** The default construction period in days. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_PreWork_GetCycle(@Field("service") String service, @Field("global_id") String global_id);

    /** The checklist's earlier states: [{id, date, nickname}]. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_PreWork_History(@Field("service") String service, @Field("global_id") String global_id);

    /** items: JSON [{myid, status, remark, value (a date item's date)}] of the checklist's items; keeps the earlier state in the history. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_PreWork_Save(@Field("service") String service, @Field("global_id") String global_id,
                                             @Field("items") String items);

    // ---- construction: measurement (harvest square) ----

    /** type: the contracts' kind ("1" 劳务分包, "2" 专业分包, "3" 其他); map: keyword when searching. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Scene_GetList(@Field("service") String service, @Field("global_id") String global_id,
                                              @Field("type") String type, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Scene_GetInitItems(@Field("service") String service, @Field("global_id") String global_id,
                                                   @Field("contract_id") String contract_id);

    /** type: "1" paper, "2" online; map: files, remark, online_scene_items, data_version_ids, id (an edit). */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Scene_Save(@Field("service") String service, @Field("global_id") String global_id,
                                           @Field("type") String type, @Field("contract_id") String contract_id,
                                           @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Scene_Detail(@Field("service") String service, @Field("id") String id);

    /** id: the sheet's; type: "scene" (the sheet's own items). */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Scene_GetItems(@Field("service") String service, @Field("id") String id,
                                               @Field("type") String type);

    // ---- construction: survey and materials ----

    /** The survey report types the project offers: [{type, type_name}]. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_ProjectSurvey_GetSurveyType(@Field("service") String service, @Field("project_id") String project_id);

    /** The project's survey reports: {items:[{id, name, type, type_name, status, mtime, help_user_name, help_user_phone}]}. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_ProjectSurvey_GetSurveyListNew(@Field("service") String service, @Field("project_id") String project_id);

    /** A report's form pages with its values (survey_id 0: a new report of the type); map: need_share_url. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_ProjectSurvey_GetSurveyDetailNew(@Field("service") String service, @Field("project_id") String project_id,
                                                                 @Field("survey_id") int survey_id, @Field("type") String type,
                                                                 @FieldMap Map<String, String> map);

    /** Saves (status 未提交) or submits (已生效) a report; items: [{form_item_id, value}]; map: help_user_name/phone. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_ProjectSurvey_SetProjectSurvey(@Field("service") String service, @Field("survey_id") String survey_id,
                                                               @Field("project_id") String project_id, @Field("status") String status,
                                                               @Field("type") String type, @Field("items") String items,
                                                               @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_ProjectSurvey_DeleteSurveyNew(@Field("service") String service, @Field("survey_id") String survey_id);

    /** The materials of the project's snapshot on the date; map: supply_mode. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postTask_Snapshot_Materials(@Field("service") String service, @Field("project_id") String project_id,
                                                   @Field("date") String date, @FieldMap Map<String, String> map);

    // ---- settlement: completion settlements and books ----

    /** The project's settlements: data.jgjscs (first reviews) and data.jgjs (settlement books). */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Settlement_GetAppList(@Field("service") String service, @Field("project_id") String project_id);

    /** The project's subcontract settlements: data.fbjscs (a row per subcontract) and data.fbjs (settlement books). */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Settlement_GetFbAppList(@Field("service") String service, @Field("project_id") String project_id);

    /** Makes the project's first review from the contract and its supplements; data: the new settlement's code. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Settlement_SwJscsByOriContract(@Field("service") String service, @Field("project_id") String project_id);

    /** One settlement by code: base, contract, change, other, settlement, quota_items, todo_list, button ... */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Settlement_Detail(@Field("service") String service, @Field("code") String code,
                                                  @Field("is_edit") String is_edit);

    /** Saves a new settlement first review (type JGJSCS or FBJSCS); data: its code. map: change_ids, change_sum, has_quotas, quota_items, data_version_ids, todo_list, settlement_amount, ... */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Settlement_Save(@Field("service") String service, @Field("type") String type,
                                                @Field("global_project_id") String global_project_id, @Field("company_id") String company_id,
                                                @Field("company_name") String company_name, @Field("contract_id") String contract_id,
                                                @Field("contract_name") String contract_name, @Field("contract_amount") String contract_amount,
                                                @Field("contract_sum") String contract_sum, @FieldMap Map<String, String> map);

    /** Confirms a settlement book at the given amount. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Settlement_Confirm(@Field("service") String service, @Field("code") String code,
                                                   @Field("settlement_confirm_amount") String settlement_confirm_amount,
                                                   @Field("confirm_content") String confirm_content);

    /** What a completion settlement of the project starts from: contract, change, quota_items. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_SettlementConfig_GetStartInfo(@Field("service") String service, @Field("project_id") String project_id);

    /** A settlement's (or scene's) list items of one kind (inc_dec "inc"/"dec") as a two-level tree. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Scene_GetItems(@Field("service") String service, @Field("id") String id,
                                               @Field("type") String type, @Field("inc_dec") String inc_dec,
                                               @Field("tree_level") String tree_level);

    // ---- settlement: subcontract settlements ----

    /** What a subcontract settlement of the contract starts from: contract, change, reward, deduction, scene, punish. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_SettlementConfig_GetFbStartInfo(@Field("service") String service, @Field("project_id") String project_id,
                                                                @Field("contract_id") String contract_id);

    // ---- acceptance: completion acceptance ----
    /** The project's completion acceptance bills (type "2": completion acceptance). */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_CompletedBills_ApplyList(@Field("service") String service, @Field("global_id") String global_id,
                                                         @Field("type") String type);

    /** status "1": the completion acceptance passes; map: optional content, files, files1 (JSON), evaluate_star. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_CompletedBills_Check(@Field("service") String service, @Field("code") String code,
                                                     @Field("status") String status, @FieldMap Map<String, String> map);

    // ---- acceptance: rectification ----
    /** The project's completion rectification bills; map: optional keyword, status ("0" all, "1" in rectification, "2" to accept, "3" done). */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_ProblemBills_Jgitems(@Field("service") String service, @Field("global_id") String global_id,
                                                     @FieldMap Map<String, String> map);

    /** The rectifier hands in the rectification; map: files (JSON). */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_ProblemBills_Reform(@Field("service") String service, @Field("code") String code,
                                                    @Field("manage") String manage, @FieldMap Map<String, String> map);

    /** The rectification is accepted or sent back (outcome_status); map: optional files, deadline_next, opinion. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_ProblemBills_Confirm(@Field("service") String service, @Field("code") String code,
                                                     @Field("outcome_status") String outcome_status, @FieldMap Map<String, String> map);

    /** status "1": the bill is withdrawn. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_ProblemBills_ChangeStatus(@Field("service") String service, @Field("code") String code,
                                                          @Field("status") String status);

    /** The project's uploaded rectification acceptance form files. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_CompletedBills_GetJgCheckFiles(@Field("service") String service, @Field("global_id") String global_id);

    /** map: files (JSON): the rectification acceptance form's files. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_CompletedBills_UpdateJgCheckFiles(@Field("service") String service, @Field("global_id") String global_id,
                                                                  @FieldMap Map<String, String> map);


    // ---- acceptance: process, quality, repairs ----

    /** A process-acceptance bill: {base:{name, status, type, remark, remind_info, button, ...}, items:[...], flow:[...]}. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_CheckAcceptBills_Detail(@Field("service") String service, @Field("project_id") String project_id,
                                                        @Field("main_id") String main_id, @Field("mall_group") String mall_group);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_CheckAcceptBills_Apply(@Field("service") String service, @Field("project_id") String project_id,
                                                       @Field("main_id") String main_id, @Field("mall_group") String mall_group);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_CheckAcceptBills_Revoke(@Field("service") String service, @Field("project_id") String project_id,
                                                        @Field("main_id") String main_id, @Field("mall_group") String mall_group);

    /** The acceptance (V3Tj.CheckAcceptBills.Accept) or verification (V3Tj.CheckAcceptBills.Check) results; items: JSON array. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_CheckAcceptBills_Result(@Field("service") String service, @Field("project_id") String project_id,
                                                        @Field("main_id") String main_id, @Field("mall_group") String mall_group,
                                                        @Field("items") String items);

    /** The project's contracts that can be picked: type_name (e.g. 维修合同), status ("2": signed). */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_ProjectContract_GetCanSelectContract(@Field("service") String service, @Field("project_id") String project_id,
                                                                     @Field("type_name") String type_name, @Field("status") String status);

    /** A project's repairs, paged; map: keyword. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Maintenance_Items(@Field("service") String service, @Field("global_id") String global_id,
                                                  @Field("page") String page, @Field("perpage") String perpage,
                                                  @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Maintenance_Item(@Field("service") String service, @Field("id") String id);

    /** files: JSON array of {url, name, type, tag}. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Maintenance_Create(@Field("service") String service, @Field("global_id") String global_id,
                                                   @Field("contract_id") String contract_id, @Field("content") String content,
                                                   @Field("files") String files);

    // ---- rectification list, project workers ----
    /** The workers of the project (global_id). */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Worker_GetProjectWorker(@Field("service") String service, @Field("global_id") String global_id);

    /** Makes the worker (uid of the enterprise eid) the project's admin. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Worker_SetWorkerAdmin(@Field("service") String service, @Field("global_id") String global_id,
                                                      @Field("uid") String uid, @Field("eid") String eid);

    /** map: add and/or delete (comma-joined uids), optional constructor_eid. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Worker_WorkerToProject(@Field("service") String service, @Field("global_id") String global_id,
                                                       @FieldMap Map<String, String> map);

    // ---- screens whose real service name is not known (the names are the stand-in's) ----
    /** The project's labour rows of one kind (type "1" planned, "2" actual) with their total. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_Construction_GetLabourList(@Field("service") String service, @Field("project_id") String project_id,
                                                           @Field("type") String type);

    /** A completion acceptance bill or opening confirmation, by its code. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_CompletedBills_Detail(@Field("service") String service, @Field("code") String code);

    /** Confirms the project's opening on start_business_date (yyyy-MM-dd). */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_CompletedBills_ConfirmOpening(@Field("service") String service, @Field("global_id") String global_id,
                                                              @Field("start_business_date") String start_business_date);

    /** The change sheets change_ids ("a,b") of a settlement book of type JGJS or FBJS. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_Settlement_GetChangeList(@Field("service") String service, @Field("global_project_id") String global_project_id,
                                                         @Field("change_ids") String change_ids, @Field("type") String type);

    /** An assessment's title page by exam_id. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postApp_Exam_GetExam(@Field("service") String service, @Field("exam_id") String exam_id);

    /** A project's acceptance bills of a type (工序验收, 完工验收) by mall group: [{mall_group, group_name, items:[...]}]. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3Tj_CheckAcceptBills_List(@Field("service") String service, @Field("project_id") String project_id,
                                                      @Field("type") String type);

    /** A month (yyyy-MM, "" for the current one) of a project's construction log: {month, days:[{date, plan, plan_type, real_type, submit}]}. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_Construction_GetReportCalendar(@Field("service") String service, @Field("project_id") String project_id,
                                                               @Field("month") String month);

    /** The folders and files in a folder of a project's data (parent_id "0": the top): {folders, files}. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_ProjectData_List(@Field("service") String service, @Field("project_id") String project_id,
                                                 @Field("parent_id") String parent_id);

    /** Deletes a folder (with its contents) or file of a project's data. */
    @FormUrlEncoded
    @POST(PATH)
    Call<ResponseBody> postV3En_ProjectData_Delete(@Field("service") String service, @Field("project_id") String project_id,
                                                   @Field("id") String id);
}
