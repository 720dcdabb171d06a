/*
 * Collects bank-account details to request payment for one maintenance order, identified by the
 * "id" Intent extra. On start, it fetches the order's payment info. It sets the title from whether
 * a payment was already requested, fills the three input fields from the last submitted account,
 * and shows two read-only sections in a RecyclerView. Submitting checks that all three fields are
 * non-empty, turns them into a JSON string with Gson, and posts it with the same id. On success,
 * it returns RESULT_OK to the caller. Leaving through the back button needs confirmation in a
 * dialog.
 */
package com.example.tjhd.maintenance;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.example.tjhd.maintenance.adapter.requestPaymentAdapter;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class requestPaymentActivity extends BaseActivity implements BaseInterface {


    private ImageView mFinish;
    private TextView mTvTitle;
    private RecyclerView mRecycler;
    private requestPaymentAdapter mAdapter;
    /**
     * The rows are appended, not replaced, each time postGetStartInfo succeeds; it runs once per
     * onCreate, so the list ends up with exactly two entries.
     */
    private ArrayList<requestPaymentAdapter.Data> mDatas = new ArrayList<>();
    private EditText mEditZh, mEditKhyh, mEditYhzh;
    private Button mButton;
    /**
     * The same id is used for loading the info and for submitting, so it must be set in initData
     * before either request runs.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_payment);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_request_payment_finish);
        mRecycler = findViewById(R.id.activity_request_payment_recycler);
        mEditZh = findViewById(R.id.activity_request_payment_zh);
        mEditKhyh = findViewById(R.id.activity_request_payment_khyh);
        mEditYhzh = findViewById(R.id.activity_request_payment_yhzh);
        mButton = findViewById(R.id.activity_request_payment_button);
        mTvTitle=findViewById(R.id.activity_request_payment_title);
        // Vertical scrolling of the list itself is turned off; it is laid out at full height with
        // the other inputs.
        mRecycler.setLayoutManager(new LinearLayoutManager(act) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mAdapter = new requestPaymentAdapter(act);
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);

    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        postGetStartInfo();
    }

    /*获取请款设置、申请请款信息*/
    private void postGetStartInfo(){
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postV3Tj_MaintenancePay_GetStartInfo("V3Tj.MaintenancePay.GetStartInfo", id)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String code_response = responseCode.getBodyString(response);
                        final String code_result = Utils_Json.getCode_result(code_response);
                        Util.dialog_dismiss();
                        if (code_result.equals("200")) {
                            JSONObject json_deets = null;
                            try {
                                json_deets = new JSONObject(code_response).getJSONObject("data");
                            } catch (JSONException e) {

                            }
                            // "has_apply" equal to "0" means no earlier request, so the fields
                            // stay blank. Any other value switches the title and prefills the
                            // fields.
                            if (Utils_Json.getStrVal(json_deets,"has_apply").equals("0")){
                                mTvTitle.setText("请款");
                            }else{
                                mTvTitle.setText("继续请款");
                                // The previous account arrives as a JSON string inside the JSON,
                                // so it is parsed a second time. Its keys name, bank and card
                                // match the fields apply_account_info sends back.
                                String last_apply_account_info=Utils_Json.getStrVal(json_deets,"last_apply_account_info");
                                JSONObject json_apply = null;
                                try {
                                    json_apply = new JSONObject(last_apply_account_info);
                                } catch (JSONException e) {
                                }
                                String name=Utils_Json.getStrVal(json_apply,"name");
                                String bank=Utils_Json.getStrVal(json_apply,"bank");
                                String card=Utils_Json.getStrVal(json_apply,"card");

                                mEditZh.setText(name);
                                mEditKhyh.setText(bank);
                                mEditYhzh.setText(card);
                            }


                            // Both sections get the same "data" object; the title string passed in
                            // is what separates them in the adapter.
                            mDatas.add(new requestPaymentAdapter.Data("基本信息", json_deets));
                            mDatas.add(new requestPaymentAdapter.Data("请款信息", json_deets));
                            mAdapter.upDataList(mDatas);
                        } else if (code_result.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(code_response));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Util.dialog_dismiss();
                    }
                });
    }

    @Override
    public void initViewOper() {
        mButton.setOnClickListener(v -> {
            String zh=getTvText(mEditZh);
            String khyh=getTvText(mEditKhyh);
            String yhzh=getTvText(mEditYhzh);
            // The fields are checked in on-screen order, and only the first empty one is reported,
            // so the user fixes them one at a time.
            if (zh.isEmpty()){
                ToastUtils.show("请输入账户");
                return;
            }
            if (khyh.isEmpty()){
                ToastUtils.show("请输入开户银行");
                return;
            }
            if (yhzh.isEmpty()){
                ToastUtils.show("请输入银行账号");
                return;
            }
            apply_account_info apply_account_info=new apply_account_info(zh,khyh,yhzh);
            // Gson uses the field names as JSON keys, giving {"name":…,"bank":…,"card":…};
            // renaming a field changes what the server receives and what the prefill step reads
            // back.
            String order_info = new Gson().toJson(apply_account_info);
            postStart(order_info);
        });

        mFinish.setOnClickListener(v -> {
            // Only the button whose label is "确认返回" closes the screen; the label string is also
            // the value matched in the callback, so both must change together.
            HintDialogBase.showDialog(act, "确认返回后将不会保存当前操作，是否继续？", "确认返回", "取消");
            HintDialogBase.setOnClickListener(btn -> {
                if (btn.equals("确认返回")) {
                    finish();
                }
            });
        });
    }

    /*提交请款*/
    private void postStart(String order_info){
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postV3Tj_MaintenancePay_Start("V3Tj.MaintenancePay.Start", id,order_info)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String code_response = responseCode.getBodyString(response);
                        final String code_result = Utils_Json.getCode_result(code_response);
                        Util.dialog_dismiss();
                        if (code_result.equals("200")) {
                            // RESULT_OK lets the calling screen know the request was submitted;
                            // other result codes keep this screen open.
                            setResult(RESULT_OK);
                            finish();
                        } else if (code_result.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(code_response));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Util.dialog_dismiss();
                    }
                });
    }

    /**
     * Used only as a shape for Gson serialization in the submit handler; its three fields become
     * the keys of order_info.
     */
    private class apply_account_info {
        public apply_account_info(String name, String bank, String card)
        {
            this.name =name;
            this.bank =bank;
            this.card =card;
        }
        String name;
        String bank;
        String card;
    }
}
