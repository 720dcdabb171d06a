/*
 * Creates a collection for the project, or resubmits an existing one, and then opens the saved
 * record's details. With an id extra, postDetail first fills the form, the contract and the stored
 * vouchers from the server. Picking a contract reuses CollectMoneyListActivity.pickContract with
 * registerContract, and the picker's result sets contract_id and the shown contract name. On
 * submit the name and amount are checked, PictureGrid uploads the pictures, and only then does
 * postSet send the form with the uploaded files. The loading dialog opened before the upload is
 * closed by postSet's answer.
 */
package com.example.tjhd.project_details.project_fund_management.collect_money;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.example.tjhd.project_details.construction_process.progress.constructor.task_item;
import com.example.tjhd.project_details.project_fund_management.CollectMoneyDetailsActivity;
import com.example.tjhd.project_details.project_fund_management.PictureGrid;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 新建收款: a collection of the project (extra project_id) with its name, the contract picked in
 * ChangeContractActivity, amount due, voucher pictures and remark. With an id (status 再次提交) the
 * withdrawn collection is loaded and submitted again, with its vouchers.
 */
public class NewCollectMoneyActivity extends BaseActivity implements BaseInterface {
    private TextView mTvTitle, mTvContract;
    private EditText mEditName, mEditAmount, mEditRemark;
    private Button mButtonSubmit;
    /**
     * These fields hold "" instead of null, so the isEmpty checks in initData and postSet never
     * meet a null.
     */
    private String project_id = "", id = "", contract_id = "";
    /**
     * It receives the vouchers already stored on the server through addStored and passes the
     * uploaded file list to postSet through upload.
     */
    private PictureGrid mPictures;
    private ActivityResultLauncher<Intent> registerContract;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_collect_money);
        initView();
        initData();
        initViewOper();
        // It is registered last in onCreate but still before the activity starts; the contract
        // row's listener reads registerContract only when tapped, so the launcher exists by then.
        registerContract = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                // These are the same "id" and "contract_name" extras that the list's invoice flow
                // reads.
                contract_id = result.getData().getStringExtra("id");
                mTvContract.setText(result.getData().getStringExtra("contract_name"));
            }
        });
    }

    @Override
    public void initView() {
        finishAct((ImageView) findViewById(R.id.activity_new_collect_money_finish));
        mTvTitle = findViewById(R.id.activity_new_collect_money_title);
        mEditName = findViewById(R.id.activity_new_collect_money_name);
        mEditAmount = findViewById(R.id.activity_new_collect_money_amount);
        mEditRemark = findViewById(R.id.activity_new_collect_money_remark);
        mButtonSubmit = findViewById(R.id.activity_new_collect_money_submit);
        mTvContract = findViewById(R.id.activity_new_collect_money_contract);
        mPictures = new PictureGrid(act, findViewById(R.id.activity_new_collect_money_gridview));
    }

    @Override
    public void initData() {
        // Missing extras become "", which keeps the later isEmpty checks null-free.
        project_id = getIntent().getStringExtra("project_id") == null ? "" : getIntent().getStringExtra("project_id");
        id = getIntent().getStringExtra("id") == null ? "" : getIntent().getStringExtra("id");
        String status = getIntent().getStringExtra("status");
        // A null or empty status gives the title 新建收款; otherwise the status text itself, such as
        // "再次提交", becomes the title.
        mTvTitle.setText(status == null || status.isEmpty() ? "新建收款" : status);
        // Only an existing collection is loaded; a new one starts with a blank form.
        if (!id.isEmpty()) {
            postDetail();
        }
    }

    private void postDetail() {
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postV3Tj_Finance_Detail("V3Tj.Finance.Detail", id)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String result = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(result);
                        Util.dialog_dismiss();
                        if (code.equals("200")) {
                            JSONObject data = null;
                            try {
                                // A body that cannot be parsed, or one without a data object,
                                // leaves data null, and every field below is then read from that
                                // null.
                                data = new JSONObject(result).getJSONObject("data");
                            } catch (JSONException ignored) {
                            }
                            mEditName.setText(Utils_Json.getStrVal(data, "payment_name"));
                            mEditAmount.setText(Utils_Json.getStrVal(data, "plan_amount"));
                            mEditRemark.setText(Utils_Json.getStrVal(data, "remark"));
                            // contract_id is loaded as well, so a resubmit without a new pick
                            // keeps the same contract.
                            contract_id = Utils_Json.getStrVal(data, "contract_id");
                            mTvContract.setText(Utils_Json.getStrVal(data, "contract_name"));
                            // The vouchers already on the server go into the grid so the resubmit
                            // can include them.
                            mPictures.addStored(Utils_Json.getJSONArrayVal(data, "files"));
                        } else if (code.equals("10101")) {
                            signInAgain();
                        } else {
                            ToastUtils.show(Utils_Json.getCode_msg(result));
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
        // The current contract_id is passed as the selected id so the picker marks it; it is ""
        // when no contract has been picked.
        findViewById(R.id.activity_new_collect_money_contract_linear).setOnClickListener(v -> CollectMoneyListActivity.pickContract(act, project_id, contract_id, registerContract));
        mButtonSubmit.setOnClickListener(v -> {
            if (getTvText(mEditName).isEmpty()) {
                ToastUtils.show("请输入收款名称");
                return;
            }
            // The check is written as a negation so that anything not above zero fails: "0" and
            // "-5" are rejected and "12.5" passes. Text that is not a number passes only if
            // convertDouble returns a value above zero for it.
            if (!(Util.convertDouble(getTvText(mEditAmount)) > 0)) {
                ToastUtils.show("请输入大于0元的金额");
                return;
            }
            // The dialog stays open through the upload and is closed in postSet's callback.
            Util.showdialog(act, "");
            // postSet runs as the upload's callback and receives the list of uploaded files.
            mPictures.upload(this::postSet);
        });
    }

    private void postSet(List<task_item.FileBean> files) {
        Map<String, String> map = new HashMap<>();
        // id is sent only for a collection that initData loaded; a new collection is sent without
        // it.
        if (!id.isEmpty()) {
            map.put("id", id);
        }
        map.put("payment_name", getTvText(mEditName));
        map.put("plan_amount", Util.keepDecimal(getTvText(mEditAmount)));
        map.put("remark", getTvText(mEditRemark));
        // Optional keys are left out when empty instead of being sent as "".
        if (!contract_id.isEmpty()) {
            map.put("contract_id", contract_id);
        }
        if (!files.isEmpty()) {
            // The files go as one Gson JSON array string under "files".
            map.put("files", new Gson().toJson(files));
        }
        ApiManager.getInstance().create(ApiService.class).postV3Tj_Finance_Set("V3Tj.Finance.Set", project_id, map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String result = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(result);
                        Util.dialog_dismiss();
                        if (code.equals("200")) {
                            ToastUtils.show("操作成功");
                            String newId = "";
                            try {
                                // On success, data holds the saved record's id as a string. If it
                                // cannot be read, newId stays "" and the details screen still
                                // opens with that value.
                                newId = new JSONObject(result).getString("data");
                            } catch (JSONException ignored) {
                            }
                            Intent intent = new Intent(act, CollectMoneyDetailsActivity.class);
                            intent.putExtra("type", "收款");
                            intent.putExtra("id", newId);
                            startActivity(intent);
                            // The caller's launcher receives RESULT_OK when this screen finishes,
                            // and CollectMoneyListActivity reloads on any result; the details
                            // screen opened just before stays on top.
                            setResult(RESULT_OK);
                            finish();
                        } else if (code.equals("10101")) {
                            signInAgain();
                        } else {
                            ToastUtils.show(Utils_Json.getCode_msg(result));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Util.dialog_dismiss();
                        // Unlike postDetail, a failed submit tells the user, and the form stays
                        // filled for another try.
                        ToastUtils.show("提交失败，请检查网络后重试");
                    }
                });
    }

    /**
     * This sign-out is the same as the list's 10101 branch: stored preferences are cleared, all
     * activities are finished and the login screen opens.
     */
    private void signInAgain() {
        Utils_Sp.DeleteAll(act);
        ActivityCollectorTJ.finishAll(act);
        startActivity(new Intent(act, LoginActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every old-style activity result is forwarded to mPictures; the contract picker's result
        // arrives through registerContract instead.
        mPictures.onActivityResult(requestCode, resultCode, data);
    }
}
