/*
 * Edits one change order in place: the reason, content and days fields plus mCosts, the list of
 * cost lines that the adapter shows, the total sums and submit sends. A 待提交 order is first filled
 * from Task.Change.Detail by its code; otherwise code stays empty. Adding or tapping a line
 * records editPosition, launches NewChangeAddQuotaActivity and, on RESULT_OK, appends or replaces
 * the returned line, then redraws the list and the total. Submit checks the fields, posts
 * everything with Task.Change.Save, and on success returns RESULT_OK and closes.
 */
package com.example.tjhd.project_details.change_negotiation;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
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
import com.example.tjhd.project_details.change_negotiation.adapter.NewChangeBean;
import com.example.tjhd.project_details.change_negotiation.adapter.NewChangeNegotiationExpenseAdapter;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.toast.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Starts a change order, or edits one still waiting to be submitted (status 待提交 with its
 * code): reason, content, schedule impact in days and the cost lines, which
 * NewChangeAddQuotaActivity adds and edits. Submitting saves it for the project (global_id).
 */
public class NewChangeNegotiationActivity extends BaseActivity implements BaseInterface {
    private EditText mEditReason, mEditContent, mEditDays;
    private TextView mTvTotal;
    private Button mButtonAdd, mButtonSubmit;
    private NewChangeNegotiationExpenseAdapter mAdapter;
    /**
     * The only list of cost lines; it is changed in place and handed to the adapter again after
     * each change.
     */
    private final ArrayList<NewChangeBean.CostsBean> mCosts = new ArrayList<>();
    /**
     * code stays "" for a new order and is sent as is when saving.
     */
    private String global_id, code = "";
    /** The line being edited, -1 while a new one is added. */
    private int editPosition = -1;
    private ActivityResultLauncher<Intent> registerCost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_change_negotiation);
        // Registered in onCreate because AndroidX requires result launchers to be registered
        // before the activity is started.
        registerCost = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // A cancelled screen or a missing data extra leaves the list unchanged.
            if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                NewChangeBean.CostsBean bean = (NewChangeBean.CostsBean) result.getData().getSerializableExtra("data");
                // Tapping the third line sets editPosition to 2 and its result replaces index 2;
                // the add button sets -1, so its result is appended.
                if (editPosition >= 0) {
                    mCosts.set(editPosition, bean);
                } else {
                    mCosts.add(bean);
                }
                mAdapter.upDataList(mCosts);
                showTotal();
            }
        });
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        ImageView finish = findViewById(R.id.activity_new_change_negotiation_finish);
        finishAct(finish);
        mEditReason = findViewById(R.id.activity_new_change_negotiation_reason);
        mEditContent = findViewById(R.id.activity_new_change_negotiation_content);
        mEditDays = findViewById(R.id.activity_new_change_negotiation_days);
        mTvTotal = findViewById(R.id.activity_new_change_negotiation_total);
        mButtonAdd = findViewById(R.id.activity_new_change_negotiation_add);
        mButtonSubmit = findViewById(R.id.activity_new_change_negotiation_submit);
        RecyclerView recycler = findViewById(R.id.activity_new_change_negotiation_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new NewChangeNegotiationExpenseAdapter(act, getIntent().getBooleanExtra("isProjectManager", false));
        mAdapter.upDataList(mCosts);
        recycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        global_id = getIntent().getStringExtra("global_id");
        // Comparing from the literal side keeps a missing status extra from throwing; only 待提交
        // loads an existing order.
        if ("待提交".equals(getIntent().getStringExtra("status"))) {
            code = getIntent().getStringExtra("code");
            loadChange();
        }
        // Shows the total of the still-empty list before any detail arrives.
        showTotal();
    }

    /**
     * Appends the order's saved lines to mCosts without clearing it first.
     */
    private void loadChange() {
        ApiManager.getInstance().create(ApiService.class).postTask_Change_Detail("Task.Change.Detail", code)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String json = responseCode.getBodyString(response);
                        if (handled(json)) {
                            try {
                                JSONObject data = new JSONObject(json).getJSONObject("data");
                                mEditReason.setText(Utils_Json.getStrVal(data, "reason"));
                                mEditContent.setText(Utils_Json.getStrVal(data, "content"));
                                mEditDays.setText(Utils_Json.getStrVal(data, "days"));
                                JSONArray costs = Utils_Json.getJSONArrayVal(data, "costs");
                                for (int i = 0; i < costs.length(); i++) {
                                    JSONObject c = costs.getJSONObject(i);
                                    // Each loaded line also takes its own prices as brand-side
                                    // prices, through the CostsBean constructor.
                                    mCosts.add(new NewChangeBean.CostsBean(Utils_Json.getStrVal(c, "id"),
                                            Utils_Json.getStrVal(c, "name"), Utils_Json.getStrVal(c, "unit"),
                                            Utils_Json.getStrVal(c, "quantity"), Utils_Json.getStrVal(c, "price"),
                                            Utils_Json.getStrVal(c, "price_total")));
                                }
                            } catch (JSONException ignored) {
                            }
                            // Runs even after a JSON error, so lines read before the error are
                            // still shown and totalled.
                            mAdapter.upDataList(mCosts);
                            showTotal();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
    }

    /** true for a 200 answer; signs out on an expired token and shows any other message. */
    private boolean handled(String json) {
        // Shared by loading and saving, so both react the same way to non-200 codes.
        String result = Utils_Json.getCode_result(json);
        if (result.equals("200")) {
            return true;
        }
        if (result.equals("10101")) {
            Utils_Sp.DeleteAll(act);
            ActivityCollectorTJ.finishAll(act);
            startActivity(new Intent(act, LoginActivity.class));
        } else {
            Util.showToast(act, Utils_Json.getCode_msg(json));
        }
        return false;
    }

    private BigDecimal total() {
        // Sums each line's priceTotal after Util.keepDecimal; a line whose result is empty adds
        // nothing, so an empty list gives zero.
        BigDecimal total = BigDecimal.ZERO;
        for (NewChangeBean.CostsBean bean : mCosts) {
            String value = Util.keepDecimal(bean.getPriceTotal());
            if (!value.isEmpty()) {
                total = total.add(new BigDecimal(value));
            }
        }
        return total;
    }

    private void showTotal() {
        // The total is recomputed from mCosts each time rather than kept as a running sum, so a
        // replaced line is never counted twice.
        mTvTotal.setText("合计（除税）：" + Util.keepDecimal(total().toPlainString()) + "元");
    }

    @Override
    public void initViewOper() {
        mAdapter.setOnItemClickListener(new NewChangeNegotiationExpenseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, NewChangeBean.CostsBean costsBean) {
                // Stored before launching so the result callback knows which line to replace.
                editPosition = position;
                Intent intent = new Intent(act, NewChangeAddQuotaActivity.class);
                intent.putExtra("data", costsBean);
                registerCost.launch(intent);
            }

            @Override
            public void onRefreshCostsTotal() {
                showTotal();
            }
        });
        mButtonAdd.setOnClickListener(v -> {
            // Reset so a result for a new line is appended instead of overwriting the line last
            // edited.
            editPosition = -1;
            registerCost.launch(new Intent(act, NewChangeAddQuotaActivity.class));
        });
        mButtonSubmit.setOnClickListener(v -> submit());
    }

    private void submit() {
        // Checks reason, content and cost lines in that order and stops at the first missing one
        // with a toast; the days field may be empty.
        String reason = getTvText(mEditReason);
        if (reason.isEmpty()) {
            ToastUtils.show("请输入变更原因");
            return;
        }
        String content = getTvText(mEditContent);
        if (content.isEmpty()) {
            ToastUtils.show("请输入变更内容");
            return;
        }
        if (mCosts.isEmpty()) {
            ToastUtils.show("请添加费用清单");
            return;
        }
        // Util.convertInt turns the days text into a number before it is sent as text.
        String days = getTvText(mEditDays);
        // Each line is sent with six fields; the brand-side, labour and ratio values are not part
        // of the request.
        JSONArray costs = new JSONArray();
        try {
            for (NewChangeBean.CostsBean bean : mCosts) {
                costs.put(new JSONObject().put("id", bean.getId()).put("name", bean.getName())
                        .put("unit", bean.getUnit()).put("quantity", bean.getQuantity())
                        .put("price", bean.getPrice()).put("price_total", bean.getPriceTotal()));
            }
        } catch (JSONException ignored) {
        }
        // The progress dialog is dismissed in both callbacks.
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class)
                .postTask_Change_Save("Task.Change.Save", global_id, code, reason, content,
                        String.valueOf(Util.convertInt(days)), costs.toString())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Util.dialog_dismiss();
                        // On any non-200 answer the screen stays open with everything entered.
                        if (handled(responseCode.getBodyString(response))) {
                            ToastUtils.show("提交成功");
                            // RESULT_OK tells the opening screen the order was saved.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Util.dialog_dismiss();
                    }
                });
    }
}
