/*
 * Shows the deposit-refund summary and submits the refund request. After the layout is set,
 * initView gives the list an adapter, initData fetches the refund info and fills mItems, and
 * initViewOper wires the submit and back buttons to confirmation dialogs. Confirming submission
 * sends the apply request; on success it returns RESULT_OK, opens RefundDetailsActivity with the
 * id the server returns and closes this screen. On either request, a 10101 code clears stored
 * preferences, calls finishAll and opens LoginActivity, and any other non-200 code shows the
 * server message as a toast.
 */
package com.example.tjhd.fragment.mine.security_deposit;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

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
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.project_details.project_fund_management.security_deposit.adapter.NewSecurityDepositAdapter;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
提交申请退保证金页面
 */
public class ApplyRefundDepositActivity extends BaseActivity implements BaseInterface {


    /**
     * Back arrow; tapping it asks for confirmation instead of closing at once.
     */
    private ImageView mFinish;
    private RecyclerView mRecycler;
    private Button mButtonSubmit;
    private NewSecurityDepositAdapter mAdapter;
    /**
     * Rows are appended and never cleared, so after the single info fetch started by initData the
     * list holds four rows.
     */
    private ArrayList<NewSecurityDepositAdapter.ItemData> mItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and initView must run before
        // initViewOper because the listeners are attached to the fields it assigns.
        setContentView(R.layout.activity_apply_refund_deposit);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_apply_refund_deposit_finish);
        mRecycler = findViewById(R.id.activity_apply_refund_deposit_recycler);
        mButtonSubmit = findViewById(R.id.activity_apply_refund_deposit_submit);

        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new NewSecurityDepositAdapter();
        // The adapter is handed null before the request returns; the real rows arrive later
        // through upDataList(mItems).
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        postGetStratRefundInfo();
    }

    private void postGetStratRefundInfo(){
        // The loading dialog opened here is dismissed in onFailure and at the top of onResponse,
        // before the code is checked, so every outcome closes it.
        Util.showdialog(act,"");
        Call<ResponseBody> postRequest = ApiManager.getInstance().create(ApiService.class).postV3Tj_Deposit_GetStratRefundInfo("V3Tj.Deposit.GetStratRefundInfo");
        postRequest.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String bodyString = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(bodyString);
                Util.dialog_dismiss();
                if (code_result.equals("200")){
                    JSONObject json = null;
                    try {
                        // If the body has no "data" object, the exception is swallowed and json
                        // stays null before the fields are read from it.
                        json = new JSONObject(bodyString).getJSONObject("data");
                    } catch (JSONException ignored) { }
                    String enterprise_name = Utils_Json.getStrVal(json, "enterprise_name");
                    String ent_level = Utils_Json.getStrVal(json, "ent_level");
                    String amount = Utils_Json.getStrVal(json, "amount");
                    // The first row uses type 0 with the section title and an empty value; the
                    // next three use type 1 with a label and a server value.
                    mItems.add(new NewSecurityDepositAdapter.ItemData(0, "保证金信息", ""));
                    mItems.add(new NewSecurityDepositAdapter.ItemData(1, "承包方 ：    ", enterprise_name));
                    mItems.add(new NewSecurityDepositAdapter.ItemData(1, "承接体量 ：", ent_level));
                    // The unit is appended to the raw server string, so an amount of "500" is
                    // shown as "500元".
                    mItems.add(new NewSecurityDepositAdapter.ItemData(1, "申请退回保证金 ：", amount + "元"));
                    mAdapter.upDataList(mItems);
                }else if(code_result.equals("10101")){
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                }else{
                    Util.showToast(act,Utils_Json.getCode_msg(bodyString));
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                Util.dialog_dismiss();
            }
        });
    }

    @Override
    public void initViewOper() {
        mButtonSubmit.setOnClickListener((v) -> {
            StatisticsBase.insertData("提交");
            // The dialog listener is set after the dialog is shown; only the "确定申请" label starts
            // the request, and "我再想想" does nothing here.
            HintDialogBase.showDialog(act,"提交申请后将无法接单，请慎重操作","我再想想","确定申请","是否申请退保证金？");
            HintDialogBase.setOnClickListener((l) -> {
                if (l.equals("确定申请")){
                    postApplyRefund();
                }
            });
        });
        mFinish.setOnClickListener((v) -> {
            // Only "确认返回" closes the screen; "取消" leaves it open.
            HintDialogBase.showDialog(act,"确认返回后将不会保存当前操作，是否继续？","确认返回","取消");
            HintDialogBase.setOnClickListener((l) -> {
                if (l.equals("确认返回")){
                    finish();
                }
            });
        });
    }

    private void postApplyRefund(){
        Util.showdialog(act,"");
        Call<ResponseBody> postRequest = ApiManager.getInstance().create(ApiService.class).postV3Tj_Deposit_ApplyRefund("V3Tj.Deposit.ApplyRefund");
        postRequest.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String bodyString = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(bodyString);
                Util.dialog_dismiss();
                if (code_result.equals("200")){
                    ToastUtils.show("操作成功");
                    // The result is set before finish so that an activity which started this one
                    // for a result receives RESULT_OK.
                    setResult(RESULT_OK);
                    String data = "";
                    try {
                        // "data" is read as a string id; if parsing fails the id stays empty and
                        // RefundDetailsActivity is still opened with it.
                        data = new JSONObject(bodyString).getString("data");
                    } catch (JSONException ignored) { }

                    Intent intent = new Intent(act, RefundDetailsActivity.class);
                    intent.putExtra("id", data);
                    startActivity(intent);
                    finish();
                }else if(code_result.equals("10101")){
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                }else{
                    Util.showToast(act,Utils_Json.getCode_msg(bodyString));
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // A network failure only closes the loading dialog; no message is shown.
                Util.dialog_dismiss();
            }
        });
    }
}
