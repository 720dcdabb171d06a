/*
 * Lets the user pick a visit time, optionally a maintenance team, and a remark, then posts a
 * dispatch request for the order named by the "code" extra. The "sourceType" extra selects the
 * mode: "派单" shows the team row and requires a team, while "自动派单" hides it and sends no team. The
 * team comes back from selectMaintenanceTeamActivity through an activity-result launcher, and the
 * time comes from a picker callback. Both are kept in fields that the submit handler checks before
 * postDispatchOrder sends them. On success, the returned "data" value goes back to the caller as
 * "dispatch_id".
 */
package com.example.tjhd.maintenance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.example.utils.selectTimeUtil;
import com.hjq.toast.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 派单页面
 */
public class dispatchOrderActivity extends BaseActivity implements BaseInterface {
    private ImageView mFinish;
    private TextView mTvTitle,mTvTime,mTvTeam;
    private LinearLayout mLinearTime,mLinearTeam;
    private EditText mEditText;
    private Button mButSubmit;
    private ActivityResultLauncher<Intent> registerResult;
    /**
     * Holds the picked time in "yyyy-MM-dd HH:mm" form, with no seconds; it stays empty until the
     * picker reports a value, and submit is blocked while it is empty.
     */
    private String mChoiceTime = "";
    private String sourceType = "";
    /**
     * Stays empty until a team is returned; it is checked and sent only in "派单" mode.
     */
    private String team_eid = "";
    private String code = "";
    private String type = "";
    /**
     * initView must run before initData, because initData writes the title and team-row visibility
     * into the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispatch_order);
        initView();
        initData();
        initViewOper();
        initResult();
    }
    private void initResult(){
        // The launcher is registered during onCreate, as AndroidX requires, and it is only
        // launched later from the team-row click.
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A cancelled selection leaves the previously chosen team and its label
                    // unchanged.
                    if (result.getResultCode() == RESULT_OK) {
                        team_eid = result.getData().getStringExtra("eid");
                        String name = result.getData().getStringExtra("name");
                        mTvTeam.setText(name);
                    }
                });
    }
    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_dispatch_order_finish);
        mTvTitle = findViewById(R.id.activity_dispatch_order_title);
        mLinearTime = findViewById(R.id.activity_dispatch_order_time_linear);
        mTvTime = findViewById(R.id.activity_dispatch_order_time);
        mEditText = findViewById(R.id.activity_dispatch_order_content);
        mLinearTeam = findViewById(R.id.activity_dispatch_order_team_linear);
        mTvTeam = findViewById(R.id.activity_dispatch_order_team);
        mButSubmit = findViewById(R.id.activity_dispatch_order_submit);
    }

    @Override
    public void initData() {
        sourceType = getIntent().getStringExtra("sourceType");
        code = getIntent().getStringExtra("code");
        type = getIntent().getStringExtra("type");
        mTvTitle.setText(sourceType);
        // Any other sourceType value keeps the team row's layout-default visibility and skips the
        // team check on submit.
        if(sourceType.equals("派单")){
            mLinearTeam.setVisibility(View.VISIBLE);
        }else if(sourceType.equals("自动派单")){
            mLinearTeam.setVisibility(View.GONE);
        }
    }

    @Override
    public void initViewOper() {
        mButSubmit.setOnClickListener(v -> {

            if(mChoiceTime.isEmpty()){
                ToastUtils.show("请选择上门时间");
                return;
            }
            // isGreaterNow returns false for a time equal to or earlier than now, or one it cannot
            // parse, so these all block submit with the same toast.
            if(!isGreaterNow(mChoiceTime,"yyyy-MM-dd HH:mm")){
                ToastUtils.show("请选择大于当前时间");
                return;
            }
            // Only this mode needs a team; "自动派单" goes straight to the request.
            if(sourceType.equals("派单")){
                if(team_eid.isEmpty()){
                    ToastUtils.show("请选择维修工队");
                    return;
                }
            }
            postDispatchOrder();
        });
        mLinearTeam.setOnClickListener(v->{
            // The order's code and type are forwarded so the team list can be built for this
            // order; the result arrives in the initResult callback.
            Intent intent = new Intent(act, selectMaintenanceTeamActivity.class);
            intent.putExtra("code",code);
            intent.putExtra("type",type);
            registerResult.launch(intent);
        });
        mLinearTime.setOnClickListener(v -> {
            selectTimeUtil selectTimeUtil = new selectTimeUtil(act);
            boolean[] type = new boolean[]{true, true, true, true, true, false};
            selectTimeUtil.showDateDialogTwo("选择时间",type,"yyyy-MM-dd HH:mm",mChoiceTime,false);
            selectTimeUtil.setOnTimeCallback(new selectTimeUtil.onTimeCallback() {
                @Override
                public void onTimeSelect(String time) {
                    // The field keeps the full string from the callback, while the label shows it
                    // with seconds removed by DeleteSeconds.
                    mChoiceTime = time;
                    mTvTime.setText(DateUtils.DeleteSeconds(time));
                }
            });
        });
        mFinish.setOnClickListener(v->{
            HintDialogBase.showDialog(act,"确认返回后将不会保存当前操作，是否继续？","确认返回","取消");
            // The activity closes only when the clicked value equals the confirm label; any other
            // choice leaves the form as it is.
            HintDialogBase.setOnClickListener(val->{
                if(val.equals("确认返回")){
                    finish();
                }
            });
        });
    }
    private void postDispatchOrder(){
        // This loading dialog is dismissed in both onResponse and onFailure.
        Util.showdialog(act,"");
        Map<String,Object> object = new HashMap<>();
        String str = getTvText(mEditText);
        // The remark key is omitted entirely when the text is empty, rather than sent as an empty
        // string.
        if(!str.isEmpty()){
            object.put("remark",str);
        }
        if(sourceType.equals("派单")){
            object.put("team_eid",team_eid);
        }
        // ":00" is appended because the picked time has minute precision, so "yyyy-MM-dd HH:mm"
        // becomes "yyyy-MM-dd HH:mm:00" for the request.
        ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_MaintenanceEmergency_DispatchOrder("V3Tj.MaintenanceEmergency.DispatchOrder",code,mChoiceTime+":00",object)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String body = responseCode.getBodyString(response);
                        String result = Utils_Json.getCode_result(body);
                        Util.dialog_dismiss();
                        // The result code is read from the body before the dialog is dismissed, so
                        // every branch below runs with the dialog already closed.
                        if (result.equals("200")) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(body);
                            } catch (JSONException e) {
                                // If the body is not valid JSON, null is handed to getStrVal
                                // rather than aborting the success path.
                                jsonObject = null;
                            }
                            String str = Utils_Json.getStrVal(jsonObject,"data");
                            Intent intent1 = new Intent();
                            intent1.putExtra("dispatch_id",str);
                            // The caller receives result code -2 with the new id in "dispatch_id",
                            // not RESULT_OK.
                            setResult(-2,intent1);

                            finish();
                        } else if (result.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(body));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure only closes the loading dialog; no message is shown,
                        // and the form stays open for another try.
                        Util.dialog_dismiss();
                    }
                });
    }
    /**
     * 检查传入的时间是否大于当前时间
     *
     * @param inputDateTimeStr 传入的时间字符串
     * @param format 时间格式，例如 "yyyy-MM-dd HH:mm"
     * @return 如果传入时间大于当前时间返回 true，否则返回 false
     */
    public static boolean isGreaterNow(String inputDateTimeStr, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // In strict mode, out-of-range fields such as minute 61 fail parsing instead of
            // rolling over into the next hour, so they count as not in the future.
            sdf.setLenient(false); // 设置严格解析模式

            // 将字符串转换为 Date 对象
            Date inputDateTime = sdf.parse(inputDateTimeStr);
            // 获取当前时间
            Date currentDateTime = new Date();

            // 比较传入时间与当前时间
            return inputDateTime.after(currentDateTime);
        } catch (Exception e) {
            // 如果解析失败，返回 false
            return false;
        }
    }
}
