/*
 * Shows one change order looked up by its code extra. initView binds the views, initData posts
 * Task.Change.Detail and show fills the views from the reply's data, and initViewOper wires the
 * export button. The views must be bound before initData runs, since the callback writes to them.
 * The export reads code and reason from fields, so it uses whatever the last successful load left
 * there.
 */
package com.example.tjhd.change_order;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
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
import com.example.tjhd.project_details.change_negotiation.dialog.ExportExcelLoadingDialog;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One change order (extras global_id, project_id, code): its reason, state, content, amounts
 * and cost lines, and the export of its confirmation sheet.
 */
public class ChangeDetailsActivity extends BaseActivity implements BaseInterface {
    private TextView mTvName, mTvStatus, mTvContent, mTvAmount, mTvCosts;
    private Button mButtonExport;
    /**
     * Set in initData from the intent and used both for the detail request and as the key the
     * export dialog receives.
     */
    private String code;
    /**
     * Starts empty, so an export tapped before the detail arrives names its file 确认单.csv; show
     * replaces it with the change reason.
     */
    private String reason = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_details);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        ImageView finish = findViewById(R.id.activity_change_details_finish);
        finishAct(finish);
        mTvName = findViewById(R.id.activity_change_details_name);
        mTvStatus = findViewById(R.id.activity_change_details_status);
        mTvContent = findViewById(R.id.activity_change_details_content);
        mTvAmount = findViewById(R.id.activity_change_details_amount);
        mTvCosts = findViewById(R.id.activity_change_details_costs);
        mButtonExport = findViewById(R.id.activity_change_details_export);
    }

    @Override
    public void initData() {
        code = getIntent().getStringExtra("code");
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class)
                .postTask_Change_Detail("Task.Change.Detail", code)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Util.dialog_dismiss();
                        String json = responseCode.getBodyString(response);
                        String result = Utils_Json.getCode_result(json);
                        // Only "200" shows the detail. "10101" clears stored preferences, calls
                        // ActivityCollectorTJ.finishAll and opens LoginActivity, and other codes
                        // toast the server message. A reply without a data object is dropped
                        // silently and the views stay empty.
                        if (result.equals("200")) {
                            try {
                                show(new JSONObject(json).getJSONObject("data"));
                            } catch (JSONException ignored) {
                            }
                        } else if (result.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(json));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Util.dialog_dismiss();
                    }
                });
    }

    /**
     * A JSONException from a malformed cost entry stops the fill midway: fields set before it keep
     * their values and the costs text is not updated.
     */
    private void show(JSONObject data) throws JSONException {
        reason = Utils_Json.getStrVal(data, "reason");
        mTvName.setText(reason);
        mTvStatus.setText(Utils_Json.getStrVal(data, "status"));
        mTvContent.setText(Utils_Json.getStrVal(data, "content"));
        mTvAmount.setText("金额（含税）：" + Util.keepDecimal(Utils_Json.getStrVal(data, "price_tax")) + "元");
        // Each cost becomes one line: the name, two spaces, the quantity directly followed by the
        // unit, then the price and the line total after Util.keepDecimal formats them. For name
        // 水泥, quantity 10, unit 吨, price 350 and total 3500, the parts read 水泥  10吨 × 350 = 3500元
        // before that formatting.
        StringBuilder costs = new StringBuilder();
        JSONArray array = Utils_Json.getJSONArrayVal(data, "costs");
        for (int i = 0; i < array.length(); i++) {
            JSONObject cost = array.getJSONObject(i);
            costs.append(Utils_Json.getStrVal(cost, "name")).append("  ")
                    .append(Utils_Json.getStrVal(cost, "quantity")).append(Utils_Json.getStrVal(cost, "unit"))
                    .append(" × ").append(Util.keepDecimal(Utils_Json.getStrVal(cost, "price")))
                    .append(" = ").append(Util.keepDecimal(Utils_Json.getStrVal(cost, "price_total"))).append("元\n");
        }
        // trim drops the newline after the last line; with no costs the view gets an empty string.
        mTvCosts.setText(costs.toString().trim());
    }

    @Override
    public void initViewOper() {
        mButtonExport.setOnClickListener(v -> {
            ExportExcelLoadingDialog dialog = new ExportExcelLoadingDialog(act, reason + "确认单.csv", code,
                    "V3En.ChangeExport.ConfirmationSheet");
            // Back presses and outside taps cannot cancel the dialog, so it stays until it closes
            // itself.
            dialog.setCancelable(false);
            dialog.show();
        });
    }
}
