/*
 * Builds or resubmits a contract invoice. The extras fill in the contract, the project and the
 * title; when an id is passed, postDetail loads that invoice and fills in its amount, remark and
 * stored attachment. On submit the amount must be above zero. The PictureGrid then uploads the
 * pictures and hands the resulting file list to postSetReceipt, which sends the invoice with
 * status 待审批. A 200 reply opens CollectMoneyDetailsActivity for the returned id as a 发票, returns
 * RESULT_OK and closes; code 10101 from either request clears Utils_Sp storage and returns to the
 * login screen.
 */
package com.example.tjhd.project_details.project_fund_management.invoice;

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
 * 新建发票: an invoice against a contract of the project (extras global_id, project_id,
 * contract_id, contract_name) with its amount, pictures and remark. With an id (status 再次提交) the
 * withdrawn invoice is loaded and submitted again, with its attachment.
 */
public class NewInvoiceActivity extends BaseActivity implements BaseInterface {
    private TextView mTvTitle, mTvContract;
    private EditText mEditAmount, mEditRemark;
    private Button mButtonSubmit;
    /**
     * These are request parameters taken from the intent; id is empty for a new invoice and set
     * when an invoice is resubmitted.
     */
    private String global_id = "", project_id = "", contract_id = "", id = "";
    /** The invoice's pictures, the loaded invoice's attachment among them. */
    private PictureGrid mPictures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_invoice);
        // initView must run first, because initData writes the contract name and title into the
        // views it looks up, and initViewOper wires the submit button it found.
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct((ImageView) findViewById(R.id.activity_new_invoice_finish));
        mTvTitle = findViewById(R.id.activity_new_invoice_title);
        mTvContract = findViewById(R.id.activity_new_invoice_contract);
        mEditAmount = findViewById(R.id.activity_new_invoice_amount);
        mEditRemark = findViewById(R.id.activity_new_invoice_remark);
        mButtonSubmit = findViewById(R.id.activity_new_invoice_submit);
        mPictures = new PictureGrid(act, findViewById(R.id.activity_new_invoice_gridview));
    }

    @Override
    public void initData() {
        global_id = extra("global_id");
        project_id = extra("project_id");
        contract_id = extra("contract_id");
        mTvContract.setText(extra("contract_name"));
        id = extra("id");
        // With no status extra the title is 新建发票; otherwise the passed status, such as 再次提交,
        // becomes the title.
        mTvTitle.setText(extra("status").isEmpty() ? "新建发票" : extra("status"));
        if (!id.isEmpty()) {
            postDetail();
        }
    }

    /**
     * Missing extras become empty strings, so the later isEmpty checks and map values never see
     * null.
     */
    private String extra(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }

    private void postDetail() {
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postV3Tj_Finance_Detail("V3Tj.Receipt.Detail", id)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String result = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(result);
                        Util.dialog_dismiss();
                        if (code.equals("200")) {
                            JSONObject data = null;
                            try {
                                data = new JSONObject(result).getJSONObject("data");
                            } catch (JSONException ignored) {
                            }
                            mTvContract.setText(Utils_Json.getStrVal(data, "contract_name"));
                            mEditAmount.setText(Utils_Json.getStrVal(data, "amount"));
                            mEditRemark.setText(Utils_Json.getStrVal(data, "remark"));
                            // The stored attachment is added to the grid, so on resubmission it
                            // goes out again along with the new pictures.
                            mPictures.addStored(Utils_Json.getJSONArrayVal(data, "attachment"));
                        } else if (code.equals("10101")) {
                            signInAgain();
                        } else {
                            ToastUtils.show(Utils_Json.getCode_msg(result));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure only closes the progress dialog; the form stays as it
                        // is.
                        Util.dialog_dismiss();
                    }
                });
    }

    @Override
    public void initViewOper() {
        mButtonSubmit.setOnClickListener(v -> {
            // The negated comparison rejects zero, negatives and NaN alike, so 0.5 passes while 0
            // and -3 show the toast.
            if (!(Util.convertDouble(getTvText(mEditAmount)) > 0)) {
                ToastUtils.show("请输入大于0元的金额");
                return;
            }
            // The dialog opened here is closed by the callbacks in postSetReceipt once the invoice
            // request ends.
            Util.showdialog(act, "");
            mPictures.upload(this::postSetReceipt);
        });
    }

    private void postSetReceipt(List<task_item.FileBean> attachment) {
        Map<String, String> map = new HashMap<>();
        // An id is sent only for a loaded invoice, which makes this a resubmission of that invoice
        // rather than a new one.
        if (!id.isEmpty()) {
            map.put("id", id);
        }
        map.put("global_id", global_id);
        map.put("contract_id", contract_id);
        map.put("receipt_type", "contract");
        map.put("amount", Util.keepDecimal(getTvText(mEditAmount)));
        // The remark and attachment keys are left out when empty rather than sent blank.
        if (!getTvText(mEditRemark).isEmpty()) {
            map.put("remark", getTvText(mEditRemark));
        }
        if (!attachment.isEmpty()) {
            map.put("attachment", new Gson().toJson(attachment));
        }
        // The invoice goes to SetReceipt with status 待审批 and an empty third argument; the map
        // carries the form fields.
        ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_Receipt_SetReceipt("V3Tj.Receipt.SetReceipt", project_id, "", "待审批", map)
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
                                // data holds the new invoice's id; if reading it fails, the
                                // details page is opened with an empty id.
                                newId = new JSONObject(result).getString("data");
                            } catch (JSONException ignored) {
                            }
                            Intent intent = new Intent(act, CollectMoneyDetailsActivity.class);
                            intent.putExtra("type", "发票");
                            intent.putExtra("id", newId);
                            startActivity(intent);
                            // RESULT_OK is set before finish so the starting screen receives it.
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
                    }
                });
    }

    /**
     * Clears Utils_Sp storage, closes the activities tracked by ActivityCollectorTJ and opens the
     * login screen.
     */
    private void signInAgain() {
        Utils_Sp.DeleteAll(act);
        ActivityCollectorTJ.finishAll(act);
        startActivity(new Intent(act, LoginActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are forwarded so the PictureGrid can add the chosen pictures.
        mPictures.onActivityResult(requestCode, resultCode, data);
    }
}
