/*
 * Shows the user's deposit summary: the amount paid, refund status, team-level tag and a replenish
 * button whose state the server decides. postMyRefundList loads the summary, stores mall_group and
 * construction_eid in fields, and then chains postCheckReplenishButtonStatus, which sends
 * construction_eid and sets hint and the button's look. The loading dialog opened by the first
 * request stays up across the chained request and is dismissed by whichever callback ends the
 * chain. The replenish and records screens are launched through registerResult, so any return from
 * them reloads the whole summary, as does onNewIntent. The rules row opens ContactLetterActivity
 * with a title chosen by user_type and mall_group.
 */
package com.example.tjhd.fragment.mine.security_deposit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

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
import com.example.tjhd.project_details.settlementManagement.ContactLetterActivity;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.toast.ToastUtils;
import com.zackratos.ultimatebarx.library.UltimateBarX;

import java.text.DecimalFormat;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
我的保证金页面
 */
public class MineSecurityDepositActivity extends BaseActivity implements BaseInterface {


    private LinearLayout mRulesLinear;
    private TextView mRefundTv;
    private TextView mPriceTv;
    private TextView mTagTv;
    private LinearLayout mRecordingLinear;
    private Button mButton;
    /**
     * A non-empty hint blocks replenishing: tapping the button shows it as a toast instead. It is
     * set by the button-status response.
     */
    private String hint = "";
    /**
     * Enterprise id taken from the summary; it is sent with the button-status request and passed
     * to ReplenishReportActivity, and stays empty until the first summary succeeds.
     */
    private String construction_eid = "";
    /**
     * The value "6" hides the team tag and selects the emergency-maintenance rules title.
     */
    private String mall_group = "";
    /**
     * Launcher for the replenish and records screens; its callback reloads the summary whatever
     * result code comes back.
     */
    private ActivityResultLauncher<Intent> registerResult;
    /**
     * Read from the "user_type" extra and may be null; it is compared as
     * "material".equals(user_type), so null simply counts as not material.
     */
    private String user_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_security_deposit);
        initView();
        initData();
        initViewOper();
        // registerForActivityResult has to be called before the activity is started, which holds
        // in onCreate; the click listeners read registerResult only when tapped, so registering
        // after initViewOper works.
        initResult();
    }

    private void initResult(){
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            postMyRefundList();
        });
    }

    @Override
    public void initView() {
        // The status bar is transparent with dark icons and content is drawn beneath it
        // (fitWindow(false)), which is why the header gets a top margin below.
        UltimateBarX.with(this).fitWindow(false).light(true).colorRes(R.color.transparent).applyStatusBar();

        finishAct(findViewById(R.id.activity_mine_security_deposit_finish));
        mRulesLinear = findViewById(R.id.activity_mine_security_deposit_rules_linear);
        mRefundTv = findViewById(R.id.activity_mine_security_deposit_refund);
        mPriceTv = findViewById(R.id.activity_mine_security_deposit_price);
        mTagTv = findViewById(R.id.activity_mine_security_deposit_tag);
        mRecordingLinear = findViewById(R.id.activity_mine_security_deposit_recording);
        mButton = findViewById(R.id.activity_mine_security_deposit_button);

        RelativeLayout layout = findViewById(R.id.activity_mine_security_deposit_relative);
        ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
        // The top margin equals the status-bar height, pushing the header below the bar; it is 0
        // if the platform dimension is not found.
        layoutParams1.topMargin = getStatusBarHeight();
        layout.setLayoutParams(layoutParams1);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent is not replaced here, so user_type keeps the value from the first launch; only
        // the server data is reloaded.
        postMyRefundList();
    }

    @Override
    public void initData() {
        user_type = getIntent().getStringExtra("user_type");
        postMyRefundList();
    }

    private void postMyRefundList() {
        // On a 200 this callback leaves the dialog open; postCheckReplenishButtonStatus dismisses
        // it when its own response or failure arrives.
        Util.showdialog(act,"");
        Call<ResponseBody> postRequest = ApiManager.getInstance().create(ApiService.class).postV3Tj_Deposit_MyRefundList("V3Tj.Deposit.MyRefundList");
        postRequest.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String bodyString = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(bodyString);
                if (code_result.equals("200")){
                    JSONObject json = null;
                    try {
                        json = new JSONObject(bodyString).getJSONObject("data");
                    } catch (JSONException ignored) { }

                    String total = Utils_Json.getStrVal(json, "total");
                    mall_group = Utils_Json.getStrVal(json, "mall_group");
                    String ent_level = Utils_Json.getStrVal(json, "ent_level");
                    String status = Utils_Json.getStrVal(json, "status");
                    construction_eid = Utils_Json.getStrVal(json, "eid");

                    // An empty status hides the refund label; otherwise the server text is shown
                    // as is.
                    if (status.isEmpty()){
                        mRefundTv.setVisibility(View.GONE);
                    }else {
                        mRefundTv.setVisibility(View.VISIBLE);
                        mRefundTv.setText(status);
                    }

                    // An empty total shows the not-paid text and hides the records row; otherwise
                    // the amount is formatted, for example "12345.6" becomes "12,345.60".
                    if (total.isEmpty()){
                        mPriceTv.setText("未缴纳保证金");
                        mRecordingLinear.setVisibility(View.GONE);
                    }else {
                        mPriceTv.setText(formatNumber(total));
                        mRecordingLinear.setVisibility(View.VISIBLE);
                    }

                    // 应急维保队以及材料商不显示工队
                    if (mall_group.equals("6") || "material".equals(user_type)){
                        mTagTv.setVisibility(View.GONE);
                    }else {
                        mTagTv.setVisibility(View.VISIBLE);
                        // The tag is ent_level followed by "类工队".
                        mTagTv.setText(ent_level + "类工队");
                    }

                    // Chained only after a successful summary, because it needs the
                    // construction_eid set just above.
                    postCheckReplenishButtonStatus();
                }else if(code_result.equals("10101")){
                    Util.dialog_dismiss();
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                }else{
                    Util.dialog_dismiss();
                    Util.showToast(act,Utils_Json.getCode_msg(bodyString));
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                Util.dialog_dismiss();
            }
        });
    }

    private void postCheckReplenishButtonStatus(){
        // No loading dialog is opened here; this request reuses the one opened by
        // postMyRefundList.
        Call<ResponseBody> postRequest = ApiManager.getInstance().create(ApiService.class).postV3Tj_Deposit_CheckReplenishButtonStatus("V3Tj.Deposit.CheckReplenishButtonStatus", construction_eid);
        postRequest.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String bodyString = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(bodyString);
                Util.dialog_dismiss();
                if (code_result.equals("200")){
                    JSONObject json = null;
                    try {
                        json = new JSONObject(bodyString).getJSONObject("data");
                    } catch (JSONException ignored) { }
                    // "hide" hides the button, "gray" shows it with the off background and
                    // "normal" with the on background; any other value leaves its visibility and
                    // background unchanged. A gray button is still clickable, and what a tap does
                    // depends only on hint.
                    String button = Utils_Json.getStrVal(json, "button");
                    hint = Utils_Json.getStrVal(json, "hint");
                    if (button.equals("hide")){
                        mButton.setVisibility(View.GONE);
                    }else if(button.equals("gray")){
                        mButton.setVisibility(View.VISIBLE);
                        mButton.setBackgroundResource(R.drawable.button_off_bg);
                    }else if(button.equals("normal")){
                        mButton.setVisibility(View.VISIBLE);
                        mButton.setBackgroundResource(R.drawable.button_on_bg);
                    }
                }else if(code_result.equals("10101")){
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                }else {
                    Util.showToast(act,Utils_Json.getCode_msg(bodyString));
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                Util.dialog_dismiss();
            }
        });
    }

    // 格式化数字，带逗号，保留两位小数
    private String formatNumber(String str){
        try{
            double value = Double.parseDouble(str);
            // Grouping separators plus exactly two decimals, so "1234567" becomes "1,234,567.00";
            // input that does not parse as a number is returned unchanged.
            DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
            str = decimalFormat.format(value);
        }catch(NumberFormatException ignored){ }
        return str;
    }

    @Override
    public void initViewOper() {
        mButton.setOnClickListener((v) -> {
            // With no hint, the replenish screen opens with the enterprise id through the
            // launcher, so returning from it refreshes the summary.
            if (hint.isEmpty()){
                Intent intent = new Intent(act, ReplenishReportActivity.class);
                intent.putExtra("construction_eid", construction_eid);
                registerResult.launch(intent);
            }else {
                ToastUtils.show(hint);
            }
        });
        mRecordingLinear.setOnClickListener((v) -> {
            Intent intent = new Intent(act,SecurityDepositRecordActivity.class);
            // The records screen is told it was opened from the list entry via the "route" extra.
            intent.putExtra("route","列表");
            registerResult.launch(intent);
        });
        mRulesLinear.setOnClickListener((v) -> {
            StatisticsBase.insertData("保证金规则");
            StatisticsBase.setCurrent_page("保证金规则");
            Intent intent = new Intent(act, ContactLetterActivity.class);
            // user_type is checked first, so a material user gets the material rules title even
            // when mall_group is "6".
            if ("material".equals(user_type)){
                intent.putExtra("title","材料商家保证金规则");
            } else if (mall_group.equals("6")) {
                intent.putExtra("title","应急维保保证金规则");
            }else {
                intent.putExtra("title","保证金规则");
            }
            startActivity(intent);
        });
    }

    private int getStatusBarHeight(){
        int height = 0;
        // getIdentifier returns 0 when the platform dimension is absent, which leaves the height
        // at 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            height = getResources().getDimensionPixelSize(resourceId);
        return height;
    }
}
