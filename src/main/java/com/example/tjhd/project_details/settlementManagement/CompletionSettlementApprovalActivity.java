/*
 * Passes or refuses one approval by posting status "1" or "2" with the text of the opinion box.
 * onCreate runs initView, then initData, then initViewOper. That order means the views exist
 * before the title is set and before the listeners are attached. postApprove first checks type, so
 * only the 扣质保金 kind reaches V3Tj.WarrantyDeposit.Approve, with code as the record id. On success
 * the activity sets RESULT_OK and closes, so the screen that started it can tell that the approval
 * went through.
 */
package com.example.tjhd.project_details.settlementManagement;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
 * 审批: passes or refuses the record named by the extras type (扣质保金: a warranty deduction) and
 * code (its id), with an opinion (needed to refuse). Returns RESULT_OK once the approval is in.
 */
public class CompletionSettlementApprovalActivity extends BaseActivity implements BaseInterface {
    private TextView mTvTitle;
    private EditText mEditIdea;
    private Button mButtonPass, mButtonRefuse;
    /**
     * Both default to "", and initData maps a missing extra to "" as well, so the equals check in
     * postApprove never meets null.
     */
    private String type = "", code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completion_settlement_approval);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct((ImageView) findViewById(R.id.activity_completion_settlement_approval_finish));
        mTvTitle = findViewById(R.id.activity_completion_settlement_approval_title);
        mEditIdea = findViewById(R.id.activity_completion_settlement_approval_idea);
        mButtonPass = findViewById(R.id.activity_completion_settlement_approval_pass);
        mButtonRefuse = findViewById(R.id.activity_completion_settlement_approval_refuse);
    }

    @Override
    public void initData() {
        // A null extra becomes "". A later type check then rejects it with the 暂不支持该审批 toast
        // instead of failing.
        type = getIntent().getStringExtra("type") == null ? "" : getIntent().getStringExtra("type");
        code = getIntent().getStringExtra("code") == null ? "" : getIntent().getStringExtra("code");
        mTvTitle.setText("审批");
    }

    @Override
    public void initViewOper() {
        // Passing needs no opinion, and an empty opinion is sent as it is.
        mButtonPass.setOnClickListener(v -> postApprove("1"));
        mButtonRefuse.setOnClickListener(v -> {
            // Refusing is blocked on an empty opinion, before postApprove runs, so no request or
            // dialog starts.
            if (getTvText(mEditIdea).isEmpty()) {
                ToastUtils.show("请输入审批意见");
                return;
            }
            postApprove("2");
        });
    }

    /** status 1 passes, 2 refuses. */
    private void postApprove(String status) {
        // Any other type, including "" from a missing extra, stops here with a toast before the
        // dialog is shown or any request is made.
        if (!type.equals("扣质保金")) {
            ToastUtils.show("暂不支持该审批");
            return;
        }
        Util.showdialog(act, "");
        // The opinion is read when the button is clicked, so edits made up to that moment are
        // sent.
        ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_WarrantyDeposit_Approve("V3Tj.WarrantyDeposit.Approve", code, status, getTvText(mEditIdea))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String result = responseCode.getBodyString(response);
                        String res = Utils_Json.getCode_result(result);
                        Util.dialog_dismiss();
                        // A "200" result toasts 操作成功, then sets the result and closes this page.
                        if (res.equals("200")) {
                            ToastUtils.show("操作成功");
                            // Set before finish so that the caller's onActivityResult receives
                            // RESULT_OK. A back press leaves the default cancelled result.
                            setResult(RESULT_OK);
                            finish();
                        } else if (res.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            ToastUtils.show(Utils_Json.getCode_msg(result));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // On a network failure the page stays open, so the user can press again.
                        Util.dialog_dismiss();
                    }
                });
    }
}
