/*
 * Shows an enterprise's details as a list of typed rows in a RecyclerView, in one of two modes
 * chosen by the "type" intent extra. With "1" it shows the user's own enterprise: it fetches an
 * eid, then loads that enterprise's details and may pop up an audit-result notice. With any other
 * value it loads one adjustment application by the "id" extra and adds an audit row and a prompt
 * bar. Every load, pull-to-refresh and return from a launched screen goes back through
 * postInterface. The mode, eid and last raw response are shared through fields. Each request
 * handles code 10101 by clearing stored data, closing all activities and opening login.
 */
package com.example.tjhd.enterprise;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.statistics.StatisticsBase;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.enterprise.adapter.MyEnterpriseAdapter;
import com.example.tjhd.enterprise.bean.EnterpriseBean;
import com.example.utils.DensityUtils;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Row type numbers in mData are 0 personal, 1 service, 2 enterprise, 3 behalf array, 4
 * status-dependent empty row, 5 audit info and 6 extra enterprise row; the adapter gets them in
 * that order.
 */
public class MyEnterpriseActivity extends BaseActivity implements BaseInterface, OnRefreshListener {
    ImageView ima_my_enterprise_back;
    TextView tx_my_enterprise_title,tx_my_enterprise_apply,tx_enter_prompt;
    RecyclerView recy_my_enterprise;
    LinearLayout lin_enter_prompt;
    private MyEnterpriseAdapter myEnterpriseAdapter;
    /**
     * type picks the mode and id is the application id, both from the intent; eid comes from the
     * qrcode request; enter_json holds the last full 200 response body.
     */
    private String type,id,eid,enter_json;
    /**
     * Kept in a field so a newer notice can dismiss an older one and so onCloseNotice can close
     * whichever popup is showing.
     */
    private PopupWindow applypopupWindow;
    /**
     * Reused across reloads; both detail loads clear it before adding rows, so a refresh replaces
     * the rows rather than appending.
     */
    private ArrayList<EnterpriseBean> mData = new ArrayList<>();
    private SmartRefreshLayout mSmartRefresh;
    /**
     * Registered in onCreate, which the result API requires before the activity starts; it is only
     * launched later from click handlers.
     */
    private ActivityResultLauncher<Intent> registerResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData starts the first network load before initResult registers the launcher; this
        // works because the launcher is only used after a click.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_enterprise);
        initView();
        initData();
        initViewOper();
        initResult();
    }

    private void initResult() {
        registerResult = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    // The result code and data are ignored: whether the launched screen returns OK
                    // or is cancelled, the current mode is reloaded from the server.
                    postInterface();
                });
    }

    @Override
    public void initView() {
        mSmartRefresh = findViewById(R.id.activity_my_enterprise_smartRefresh);
        // The activity itself handles pull-to-refresh through onRefresh.
        mSmartRefresh.setOnRefreshListener(this);
        ima_my_enterprise_back = findViewById(R.id.ima_my_enterprise_back);
        tx_my_enterprise_title = findViewById(R.id.tx_my_enterprise_title);
        tx_my_enterprise_apply = findViewById(R.id.tx_my_enterprise_apply);
        recy_my_enterprise = findViewById(R.id.recy_my_enterprise);
        lin_enter_prompt = findViewById(R.id.lin_enter_prompt);
        tx_enter_prompt = findViewById(R.id.tx_enter_prompt);
        LinearLayoutManager line = new LinearLayoutManager(act);
        recy_my_enterprise.setLayoutManager(line);
        myEnterpriseAdapter = new MyEnterpriseAdapter(act);
        // The adapter starts with no data and empty mode, status and work type until a response
        // arrives.
        myEnterpriseAdapter.upDataList(null,"","","");
        recy_my_enterprise.setAdapter(myEnterpriseAdapter);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // type must be present in the intent, because postInterface calls equals on it without a
        // null check.
        type = intent.getStringExtra("type");
        // id is only used in the non-"1" mode; in mode "1" the enterprise is found through the eid
        // request.
        id = intent.getStringExtra("id");
        postInterface();
    }

    /**
     * Shared entry point for the first load, pull-to-refresh and activity results; it sets the
     * title and the apply-record button for the mode and then starts that mode's request chain.
     */
    private void postInterface(){
        if (type.equals("1")){
            tx_my_enterprise_title.setText("我的企业");
            tx_my_enterprise_apply.setVisibility(View.VISIBLE);
            // GetEid opens the loading dialog and calls EnterDetails on success, so in this mode
            // the dialog spans both requests.
            GetEid();
        }else {
            tx_my_enterprise_apply.setVisibility(View.GONE);
            tx_my_enterprise_title.setText("查看详情");
            onApplyDetail();
        }
    }

    @Override
    public void initViewOper() {
        ima_my_enterprise_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tx_my_enterprise_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsBase.insertData("申请记录");
                Intent intent = new Intent(act, ApplyRecordActivity.class);
                // eid is null if the qrcode request has not yet succeeded, and it is passed as is.
                intent.putExtra("eid",eid);
                registerResult.launch(intent);
            }
        });
    }

    /**
     * Opens the adjustment form with the eid and the raw detail response, so the form can fill
     * from enter_json; it is called after a rejected notice is closed with type "1".
     */
    public void ApplyEnter(){
        StatisticsBase.insertData("申请调整");
        Intent intent = new Intent(act, ApplyAdjustmentEnterpriseActivity.class);
        intent.putExtra("eid",eid);
        intent.putExtra("enter_json",enter_json);
        registerResult.launch(intent);
    }

    /**
     * First step of mode "1": it only reads data.eid and hands off to EnterDetails, which closes
     * the dialog; each branch that does not reach EnterDetails must dismiss the dialog and end the
     * refresh itself.
     */
    private void GetEid(){
        Util.showdialog(act, "");
        ApiService post = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = post.postV3Tj_Worker_GetQrcode("V3Tj.Worker.GetQrcode");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(result);
                if (code_result.equals("200")){
                    try {
                        // A body without a data object throws here and lands in the catch, which
                        // stops the chain after closing the dialog.
                        JSONObject data = new JSONObject(result).getJSONObject("data");
                        eid = Utils_Json.getStrVal(data,"eid");
                        EnterDetails();
                    } catch (JSONException e) {
                        Util.dialog_dismiss();
                        finishRefresh();
                    }
                }else if (code_result.equals("10101")){
                    Util.dialog_dismiss();
                    finishRefresh();
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    Intent intent = new Intent(act, LoginActivity.class);
                    startActivity(intent);
                }else {
                    Util.dialog_dismiss();
                    finishRefresh();
                    Util.showToast(act,Utils_Json.getCode_msg(result));
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
                finishRefresh();}
        });
    }

    /**
     * Builds the row list for the user's own enterprise. It closes the dialog and refresh state
     * before checking the code, so every outcome ends the spinner.
     */
    private void EnterDetails(){
        ApiService post = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = post.postV3Tj_GetEnterpriseDetail("App.EnterpriseAdjust.GetEnterpriseDetail",eid);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(result);
                // GetEid left the dialog open for this request, and it is closed here.
                Util.dialog_dismiss();
                finishRefresh();
                if (code_result.equals("200")){
                    mData.clear();
                    // The whole body is kept, not just data, and ApplyEnter passes it to the
                    // adjustment form.
                    enter_json = result;
                    String work_type="";
                    try {
                        JSONObject data = new JSONObject(result).getJSONObject("data");
                        String status = Utils_Json.getStrVal(data,"status");
                        JSONObject serviceInfo = data.getJSONObject("serviceInfo");
                        work_type = Utils_Json.getStrVal(serviceInfo,"work_type");
                        // getJSONObject throws if a key is missing or not an object; the outer
                        // catch then keeps the rows added so far, so a missing serviceInfo stops
                        // at row 0 yet still reaches the adapter.
                        mData.add(new EnterpriseBean(0,data.getJSONObject("personalInfo").toString()));
                        mData.add(new EnterpriseBean(1,data.getJSONObject("serviceInfo").toString()));
                        mData.add(new EnterpriseBean(2,data.getJSONObject("enterpriseInfo").toString()));
                        // The fourth row depends on work_type: the two listed work types get row 6
                        // from enterpriseInfo, and every other value gets row 3 from the
                        // behalfInfo array.
                        if (work_type.equals("应急维保")){
                            mData.add(new EnterpriseBean(6,data.getJSONObject("enterpriseInfo").toString()));
                        }else if (work_type.equals("材料商家")){
                            String product_type="";
                            JSONArray product_labels = Utils_Json.getJSONArrayVal(serviceInfo, "product_labels");
                            // Joins all label names with a full-width comma; a label that is not
                            // an object is skipped on its own without stopping the loop.
                            for (int i=0;i<product_labels.length();i++){
                                try {
                                    JSONObject object = product_labels.getJSONObject(i);
                                    String name = Utils_Json.getStrVal(object,"name");
                                    if (product_type.isEmpty()){
                                        product_type = name;
                                    }else {
                                        product_type = product_type+"，"+name;
                                    }
                                } catch (JSONException e) {}
                            }
                            // Only an exact whole-string match skips row 6: labels ["保险"] give
                            // "保险" and no row 6, while ["保险","钢材"] give "保险，钢材" and still add it.
                            if (!product_type.equals("保险")) mData.add(new EnterpriseBean(6,data.getJSONObject("enterpriseInfo").toString()));
                        }else {
                            mData.add(new EnterpriseBean(3,data.getJSONArray("behalfInfo").toString()));
                        }
                        // Row 4 carries no data and is added for every status except "待审核".
                        if (!status.equals("待审核")) mData.add(new EnterpriseBean(4,""));

                        // Separate try so that a missing notice only skips the popup and does not
                        // discard the rows; a notice object shows the audit-result popup.
                        try {
                            JSONObject notice = data.getJSONObject("notice");
                            if (notice != null) onApplyPopu(notice.toString());
                        } catch (JSONException e) {}
                    } catch (JSONException e) {}
                    // Reached even after a parse failure, so the adapter always gets the rows
                    // collected so far; status is passed as empty in this mode.
                    myEnterpriseAdapter.upDataList(mData,type,"",work_type);
                }else if (code_result.equals("10101")){
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    Intent intent = new Intent(act, LoginActivity.class);
                    startActivity(intent);

                }else {
                    Util.showToast(act,Utils_Json.getCode_msg(result));
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
                finishRefresh();
            }
        });
    }

    /**
     * Loads one adjustment application by id for the non-"1" mode; its rows match EnterDetails,
     * then an audit row follows and the prompt bar is set.
     */
    private void onApplyDetail(){
        Util.showdialog(act, "");
        ApiService post = ApiManager.getInstance().create(ApiService.class);
        // The request uses the id extra, not an eid, so this mode needs no qrcode request.
        Call<ResponseBody> call = post.postV3Tj_GetApplyDetail("App.EnterpriseAdjust.ApplyDetail", id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(result);
                Util.dialog_dismiss();
                finishRefresh();
                if (code_result.equals("200")){
                    // These start empty so that a parse failure leaves status "" and then matches
                    // none of the prompt branches below.
                    String work_type="",status="",msg="";
                    mData.clear();
                    enter_json = result;
                    try {
                        JSONObject data = new JSONObject(result).getJSONObject("data");
                        JSONObject serviceInfo = data.getJSONObject("serviceInfo");
                        work_type = Utils_Json.getStrVal(serviceInfo,"work_type");
                        mData.add(new EnterpriseBean(0,data.getJSONObject("personalInfo").toString()));
                        mData.add(new EnterpriseBean(1,data.getJSONObject("serviceInfo").toString()));
                        mData.add(new EnterpriseBean(2,data.getJSONObject("enterpriseInfo").toString()));
                        if (work_type.equals("应急维保")){
                            mData.add(new EnterpriseBean(6,data.getJSONObject("enterpriseInfo").toString()));
                        }else if (work_type.equals("材料商家")){
                            String product_type="";
                            JSONArray product_labels = Utils_Json.getJSONArrayVal(serviceInfo, "product_labels");
                            for (int i=0;i<product_labels.length();i++){
                                try {
                                    JSONObject object = product_labels.getJSONObject(i);
                                    String name = Utils_Json.getStrVal(object,"name");
                                    if (product_type.isEmpty()){
                                        product_type = name;
                                    }else {
                                        product_type = product_type+"，"+name;
                                    }
                                } catch (JSONException e) {}
                            }
                            if (!product_type.equals("保险")) mData.add(new EnterpriseBean(6,data.getJSONObject("enterpriseInfo").toString()));
                        }else {
                            mData.add(new EnterpriseBean(3,data.getJSONArray("behalfInfo").toString()));
                        }
                        // Row 5 is rebuilt as a Gson object that holds only the six audit fields
                        // from the top level of data, and it is serialized for the adapter.
                        JsonObject auditInfo = new JsonObject();
                        // Read after the service rows, so a missing key in the rows above skips
                        // these reads and leaves status and msg empty.
                        msg = Utils_Json.getStrVal(data,"msg");
                        status = Utils_Json.getStrVal(data,"status");
                        String created_at = Utils_Json.getStrVal(data,"created_at");
                        String audit_time = Utils_Json.getStrVal(data,"audit_time");
                        String remark = Utils_Json.getStrVal(data,"remark");
                        String created_name = Utils_Json.getStrVal(data,"created_name");
                        String audit_name = Utils_Json.getStrVal(data,"audit_name");
                        auditInfo.addProperty("status",status);
                        auditInfo.addProperty("created_at",created_at);
                        auditInfo.addProperty("audit_time",audit_time);
                        auditInfo.addProperty("remark",remark);
                        auditInfo.addProperty("created_name",created_name);
                        auditInfo.addProperty("audit_name",audit_name);
                        mData.add(new EnterpriseBean(5,auditInfo.toString()));
                    } catch (JSONException e) {}
                    // Only the three known statuses change the prompt bar; any other value leaves
                    // its visibility as it was before the refresh.
                    if (status.equals("待审核")){
                        lin_enter_prompt.setVisibility(View.VISIBLE);
                        tx_enter_prompt.setText(msg);
                    }else if (status.equals("已通过")){
                        lin_enter_prompt.setVisibility(View.GONE);
                    }else if (status.equals("不通过")){
                        lin_enter_prompt.setVisibility(View.GONE);
                    }
                    // Unlike mode "1", this mode passes the parsed status so the adapter can show
                    // it.
                    myEnterpriseAdapter.upDataList(mData,type,status,work_type);
                }else if (code_result.equals("10101")){
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    Intent intent = new Intent(act, LoginActivity.class);
                    startActivity(intent);

                }else {
                    Util.showToast(act,Utils_Json.getCode_msg(result));
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
                finishRefresh();
            }
        });
    }

    /**
     * Tells the server that notice apply_id was seen, and closes the popup only after a 200 reply;
     * apply_type "1" also opens the adjustment form after closing.
     */
    private void onCloseNotice(String apply_id,String apply_type){
        ApiService post = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = post.postV3Tj_CloseNotice("App.EnterpriseAdjust.CloseNotice", apply_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(result);
                if (code_result.equals("200")){
                    if (apply_type.equals("0")){
                        // applypopupWindow is set by onApplyPopu before either button that calls
                        // this can be clicked, so it is non-null here.
                        applypopupWindow.dismiss();
                    }else {
                        applypopupWindow.dismiss();
                        ApplyEnter();
                    }
                }else if (code_result.equals("10101")){
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    Intent intent = new Intent(act, LoginActivity.class);
                    startActivity(intent);
                }else {
                    Util.showToast(act,Utils_Json.getCode_msg(result));
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {}
        });
    }


    /**
     * Shows a centered popup of 290 by 240 dp for an audit result and dims the activity window
     * until it is dismissed. The popup closes only through onCloseNotice after the server
     * confirms.
     */
    private void onApplyPopu(String notice){
        View view = LayoutInflater.from(act).inflate(R.layout.popu_apply, null, false);
        ImageView ima_apply_close = view.findViewById(R.id.ima_apply_close);
        ImageView ima_apply_type = view.findViewById(R.id.ima_apply_type);
        TextView tx_apply_type = view.findViewById(R.id.tx_apply_type);
        TextView tx_apply_remark = view.findViewById(R.id.tx_apply_remark);
        Button but_apply = view.findViewById(R.id.but_apply);
        int width = DensityUtils.dp2px(act,290);
        int height = DensityUtils.dp2px(act,240);
        // A refresh can deliver a new notice while one is showing; the old one is dismissed first
        // so popups never stack.
        if (applypopupWindow != null) applypopupWindow.dismiss();
        applypopupWindow = new PopupWindow(view, width, height);
        // Not focusable and not outside-touchable, so touches outside do not close it and closing
        // goes through the two buttons.
        applypopupWindow.setFocusable(false);
        applypopupWindow.setOutsideTouchable(false);
        applypopupWindow.setAnimationStyle(R.style.PopupcularAnim);

        String apply_id="",status="";
        try {
            JSONObject object = new JSONObject(notice);
            status = Utils_Json.getStrVal(object,"status");
            apply_id = Utils_Json.getStrVal(object,"id");
        } catch (JSONException e) {}
        // Copies are needed because apply_id and status are reassigned in the try block, and the
        // click listeners can capture only effectively final locals.
        String finalApply_id = apply_id;
        String finalStatus = status;

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Lowers the alpha of the whole activity window while the popup shows; the dismiss
        // listener sets it back to 1.
        lp.alpha = 0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        // Only "已通过" counts as approved, and any other status gets the rejection icon, fixed
        // remark and a resubmit button.
        if (status.equals("已通过")){
            ima_apply_type.setBackgroundResource(R.drawable.apply_finish);
            tx_apply_type.setText("审核通过");
            but_apply.setText("确定");
        }else {
            ima_apply_type.setBackgroundResource(R.drawable.apply_refuse);
            tx_apply_type.setText("审核不通过");
            tx_apply_remark.setText("信息不完整或不准确，如果提交的信息不完整或存在错误，请修改后重新申请");
            but_apply.setText("重新调整");
        }
        applypopupWindow.setOnDismissListener(() -> {
            lp.alpha = 1f;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(lp);
        });
        ima_apply_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon always uses type "0", so it never opens the adjustment form, even
                // for a rejection.
                onCloseNotice(finalApply_id,"0");
            }
        });
        but_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An approved notice only closes, while a rejection uses type "1" so that
                // onCloseNotice also opens the adjustment form.
                if (finalStatus.equals("已通过")){
                    onCloseNotice(finalApply_id,"0");
                }else {
                    onCloseNotice(finalApply_id,"1");
                }
            }
        });
        applypopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A pull-to-refresh in mode "1" also fetches the eid again before reloading the details.
        postInterface();
    }

    private void finishRefresh(){
        // Only ends the animation when a pull-to-refresh is running, so the same call is harmless
        // after the first load or an activity-result reload.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }
}
