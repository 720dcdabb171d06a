/*
 * Confirms a settlement book through V3Tj.Settlement.Confirm, sending the book's code, the entered
 * amount and a trimmed note. Submitting requires a non-blank amount. A "200" result sets RESULT_OK
 * and closes the screen, and a "10101" result clears stored preferences, closes every activity and
 * opens login. Any other result shows the server's message. A network failure only closes the
 * loading dialog, so the user stays on the form and can submit again.
 */
package com.example.tjhd.settlement;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.toast.ToastUtils;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Confirms a settlement book (extras code, settlement_confirm_amount): the amount (pre-filled) and a note;
 * a confirmed book returns RESULT_OK.
 */
public class settlementConfirmationActivity extends BaseActivity implements BaseInterface {
    private EditText mAmount, mContent;
    private Button mSubmit;
    /**
     * The code comes straight from the intent and may be null. It is passed to the request
     * unchanged.
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlement_confirmation);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct((ImageView) findViewById(R.id.activity_settlement_confirmation_finish));
        mAmount = findViewById(R.id.activity_settlement_confirmation_amount);
        mContent = findViewById(R.id.activity_settlement_confirmation_content);
        mSubmit = findViewById(R.id.activity_settlement_confirmation_submit);
    }

    @Override
    public void initData() {
        code = getIntent().getStringExtra("code");
        String amount = getIntent().getStringExtra("settlement_confirm_amount");
        // A missing amount extra leaves the field empty instead of showing "null".
        mAmount.setText(amount == null ? "" : amount);
    }

    @Override
    public void initViewOper() {
        mSubmit.setOnClickListener(v -> {
            String amount = mAmount.getText().toString().trim();
            // Only blankness is checked after trimming: "  " is rejected, and any other text is
            // sent as typed, without being parsed as a number.
            if (amount.isEmpty()) {
                ToastUtils.show("请输入确认金额");
                return;
            }
            // The dialog opens before the request, and both callbacks close it.
            Util.showdialog(act, "");
            ApiManager.getInstance().create(ApiService.class)
                    .postV3Tj_Settlement_Confirm("V3Tj.Settlement.Confirm", code, amount, mContent.getText().toString().trim())
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            String body = responseCode.getBodyString(response);
                            String result = Utils_Json.getCode_result(body);
                            Util.dialog_dismiss();
                            if (result.equals("200")) {
                                // The caller sees RESULT_OK only here. Leaving by the back button
                                // keeps the default result, RESULT_CANCELED.
                                setResult(RESULT_OK);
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
                            // The form stays open with its input intact, so pressing submit again
                            // simply resends it.
                            Util.dialog_dismiss();
                        }
                    });
        });
    }
}
