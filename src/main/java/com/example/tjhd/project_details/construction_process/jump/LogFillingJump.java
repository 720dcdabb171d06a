/*
 * Decides how to open the construction log form for one project date, then opens it through the
 * caller's result launcher. A new log ("填报日志") first needs a 200 from the server's Gantt check,
 * while an edit ("编辑") skips that check. Both then pass through startLogFilling, which deals with
 * an upload still held in MyApplication, and CheckReport, which asks the server whether the date
 * is already filled and whether a locally saved draft should be restored. start_fill is the only
 * place the form is launched. In every server callback here, code 10101 clears stored preferences,
 * closes every tracked activity and opens the login screen.
 */
package com.example.tjhd.project_details.construction_process.jump;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.example.application.MyApplication;
import com.example.base.ActivityCollectorTJ;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.project_details.construction_process.progress.SQLite.progressDAOImpl;
import com.example.tjhd.project_details.construction_process.progress.SQLite.progressInfo;
import com.example.tjhd.project_details.construction_process.progress.new_progress_fill_Activity;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.toast.ToastUtils;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogFillingJump {

    private Activity act;
    private String project_id,enterprise_eid,global_id;
    /**
     * Supplied by the hosting screen. Each form opened here is launched through it, so that
     * screen's registered callback receives the form's result.
     */
    private ActivityResultLauncher<Intent> registerResult;

    public LogFillingJump(Activity act,
                          String project_id,
                          String enterprise_eid,
                          String global_id,
                          ActivityResultLauncher<Intent> registerResult){
        this.act = act;
        this.project_id = project_id;
        this.enterprise_eid = enterprise_eid;
        this.global_id = global_id;
        this.registerResult = registerResult;
    }

    /**
     * type must be non-null because equals is called on it. Any string other than the two literals
     * does nothing.
     */
    public void postConstructionCheckGanttIsAdjust(String date,String type){
        if (type.equals("编辑")){
            startLogFilling(date);
        }else if (type.equals("填报日志")){
            // The loading dialog is closed in every response branch and on failure, before any
            // other dialog, toast or screen is shown.
            Util.showdialog(act, "");
            ApiManager.getInstance().create(ApiService.class).postV3En_Construction_CheckGanttIsAdjust("V3En.Construction.CheckGanttIsAdjust",project_id, "1")
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            String code = responseCode.getBodyString(response);
                            String code_result = Utils_Json.getCode_result(code);
                            Util.dialog_dismiss();
                            // Only a 200 result continues to the form. Other codes stop here with
                            // a toast or a return to login.
                            if (code_result.equals("200")){
                                startLogFilling(date);
                            }else if (code_result.equals("10101")){
                                Utils_Sp.DeleteAll(act);
                                ActivityCollectorTJ.finishAll(act);
                                act.startActivity(new Intent(act, LoginActivity.class));
                            }else {
                                ToastUtils.show(Utils_Json.getCode_msg(code));
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // On a network failure the dialog closes with no message and the form
                            // is not opened.
                            Util.dialog_dismiss();
                        }
                    });
        }
    }

    private void startLogFilling(String date){
        // The key joins user id, enterprise id, project id and date with no separator. For
        // example, "7", "e2", "p9" and "D" give "7e2p9D". The same key is looked up in
        // MyApplication here and in the local progress table in CheckReport.
        String user_item_id = Utils_Sp.get_uid(act) + enterprise_eid + project_id + date;//保存到这个值去
        if (MyApplication.get(user_item_id,false) != null){//正在上传中，点击重新填写则移除该记录后重新检查
            Util.show_button_Dialog(act,"正在上传中","继续等待","重新填写","");
            Util.setOnButtonClickListener(new Util.OnButtonClickListener() {
                @Override
                public void onButtonClick(String button) {
                    // Choosing "继续等待" leaves the entry in place and opens nothing. Only "重新填写"
                    // removes it and goes on to the status check.
                    if (button.equals("重新填写")) {
                        MyApplication.remove(user_item_id);
                        CheckReport(date,user_item_id);
                    }
                }
            });
        }else {
            CheckReport(date,user_item_id);
        }
    }

    /**
     * Picks the form mode from the server's report status for this date. An unfilled date opens as
     * "填报", optionally seeded with a local draft; a filled date opens as "编辑".
     */
    private void CheckReport(String date,String user_item_id){
        ApiManager.getInstance().create(ApiService.class).postV3En_Construction_CheckReportStatus("V3En.Construction.CheckReportStatus", project_id,date)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String defaultGantts = responseCode.getBodyString(response);
                        String code_result = Utils_Json.getCode_result(defaultGantts);
                        if (code_result.equals("200")){
                            // If the body is not valid JSON, the exception is swallowed and mj
                            // stays null for the field reads below.
                            JSONObject mj = null;
                            try {
                                mj = new JSONObject(defaultGantts).getJSONObject("data");
                            } catch (JSONException e) {

                            }
                            String fill_status = Utils_Json.getStrVal(mj,"fill_status");
                            String hidden_create_button = Utils_Json.getStrVal(mj,"hidden_create_button");
                            progressDAOImpl impl = new progressDAOImpl(act);
                            // Only the exact string "false" selects the new-fill branch. Every
                            // other value goes to the edit branch.
                            if (fill_status.equals("false")){
                                progressInfo progr = impl.getProgress(user_item_id);
                                // A stored row with non-null JSON is offered for restore.
                                // Confirming passes that JSON as the form's json extra. Cancelling
                                // opens an empty form and leaves the row stored.
                                if (progr.getJson() != null){
                                    Util.show_button_Dialog(act,"检查到当前进度填报有上传失败后自动保存的文档，是否恢复?","确认","取消","");
                                    Util.setOnButtonClickListener(new Util.OnButtonClickListener() {
                                        @Override
                                        public void onButtonClick(String button) {
                                            if (button.equals("确认")) {
                                                String json = progr.getJson();
                                                start_fill("填报",json,date,defaultGantts,hidden_create_button);
                                            }else if (button.equals("取消")){
                                                start_fill("填报","",date,defaultGantts,hidden_create_button);
                                            }
                                        }
                                    });
                                }else {
                                    start_fill("填报","",date,defaultGantts,hidden_create_button);
                                }
                            }else {
                                // Once the date is filled, any leftover local draft under this key
                                // is deleted so it cannot be offered again.
                                if (impl.isExists(user_item_id)){
                                    impl.deleteProgress_min(user_item_id);
                                }
                                start_fill("编辑","",date,defaultGantts,hidden_create_button);
                            }
                        }else if (code_result.equals("10101")){
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            act.startActivity(new Intent(act, LoginActivity.class));
                        }else{
                            Util.showToast(act,Utils_Json.getCode_msg(defaultGantts));
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Util.showToast(act,"网络异常，请稍后重试");
                    }
                });
    }

    /**
     * defaultGantts carries the whole CheckReportStatus response body, not just its data object.
     * hidden_create_button is passed on as the string read from that data.
     */
    private void start_fill(String type,String json,String date,String defaultGantts,String hidden_create_button){
        // Sets a shared static module id before the form starts. The value stays set after this
        // method returns.
        ActivityCollectorTJ.useModuleId = "tbsgrz";
        Intent intent = new Intent(act, new_progress_fill_Activity.class);
        intent.putExtra("enterprise_eid", enterprise_eid);
        intent.putExtra("date", date);
        intent.putExtra("project_id", project_id);
        intent.putExtra("type", type);
        intent.putExtra("json", json);
        intent.putExtra("global_id", global_id);
        intent.putExtra("defaultGantts", defaultGantts);
        intent.putExtra("hidden_create_button", hidden_create_button);
        registerResult.launch(intent);

    }
}
