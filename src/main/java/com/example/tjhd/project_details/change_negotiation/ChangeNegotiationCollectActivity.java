/*
 * Fetches all change orders of a project and writes one text summary: a total count, then for each
 * status, in the order statuses first appear, its count and its summed amount. show fills two maps
 * keyed by status in the same loop and prints them together, with BigDecimal keeping the sums
 * exact.
 */
package com.example.tjhd.project_details.change_negotiation;

import android.content.Intent;
import android.os.Bundle;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The change orders of a project (extra global_id) summed up by state: count and amount (tax included). */
public class ChangeNegotiationCollectActivity extends BaseActivity implements BaseInterface {
    private TextView mTvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_negotiation_collect);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        ImageView finish = findViewById(R.id.activity_change_negotiation_collect_finish);
        finishAct(finish);
        mTvContent = findViewById(R.id.activity_change_negotiation_collect_content);
    }

    @Override
    public void initData() {
        // A 200 answer feeds data.items to show; 10101 calls Utils_Sp.DeleteAll, closes all
        // screens and opens LoginActivity; any other code shows the answer's message. A network
        // failure leaves the text unchanged.
        ApiManager.getInstance().create(ApiService.class)
                .postV3En_ChangeBills_Items("Task.Change.Items", getIntent().getStringExtra("global_id"), new HashMap<>())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String json = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(json);
                        if (code.equals("200")) {
                            try {
                                // A malformed body is ignored and the text stays as it was.
                                show(Utils_Json.getJSONArrayVal(new JSONObject(json).getJSONObject("data"), "items"));
                            } catch (JSONException ignored) {
                            }
                        } else if (code.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(json));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
    }

    private void show(JSONArray items) throws JSONException {
        // LinkedHashMap keeps statuses in first-seen order; both maps get the same keys, so the
        // lookup in the printing loop always finds an amount.
        Map<String, Integer> counts = new LinkedHashMap<>();
        Map<String, BigDecimal> amounts = new LinkedHashMap<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String status = Utils_Json.getStrVal(item, "status");
            // An amount whose keepDecimal result is empty counts as zero for its status, though
            // the order is still counted.
            String amount = Util.keepDecimal(Utils_Json.getStrVal(item, "price_tax"));
            // For statuses A, B, A this gives A=2 and B=1.
            counts.merge(status, 1, Integer::sum);
            amounts.merge(status, amount.isEmpty() ? BigDecimal.ZERO : new BigDecimal(amount), BigDecimal::add);
        }
        // The header counts every item, so it equals the sum of the per-status counts; with no
        // items only 共0条 is shown.
        StringBuilder text = new StringBuilder("共" + items.length() + "条");
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            text.append("\n").append(entry.getKey()).append("：").append(entry.getValue()).append("条，")
                    .append(Util.keepDecimal(amounts.get(entry.getKey()).toPlainString())).append("元");
        }
        mTvContent.setText(text);
    }

    @Override
    public void initViewOper() {
    }
}
