/*
 * Shows a confirmed opening's code, date, confirmer and confirmation time. It also holds two
 * package-level helpers that AcceptanceRectificationDetailsActivity uses. loadBill posts the
 * detail request for a bill code behind a loading dialog. On result 200 it hands the data object
 * to the caller's OnBill. On 10101 it logs the user out, and on other codes it shows the server
 * message. names turns a user array field into one display string.
 */
package com.example.tjhd.project_details.completion_acceptance;

import android.content.Intent;
import android.os.Bundle;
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
import com.example.tjhd.project_details.adapter.TextFileAdapter;
import com.example.tjhd.project_details.adapter.TextFileData;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A confirmed opening (extras code, type: the title): its code, opening date, who confirmed it and
 * when, as stored.
 */
public class ConfirmOpeningDetailsActivity extends BaseActivity implements BaseInterface {
    private TextFileAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_opening_details);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct((ImageView) findViewById(R.id.activity_confirm_opening_details_finish));
        RecyclerView recycler = findViewById(R.id.activity_confirm_opening_details_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new TextFileAdapter(act);
        mAdapter.upDataList(null);
        recycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        String title = getIntent().getStringExtra("type");
        if (title != null) ((TextView) findViewById(R.id.activity_confirm_opening_details_title)).setText(title);
        // The rows are built only if loadBill calls back, so on any failure the list stays empty.
        loadBill(this, getIntent().getStringExtra("code"), bill -> {
            ArrayList<TextFileData> list = new ArrayList<>();
            list.add(new TextFileData(1, "单据编号：", Utils_Json.getStrVal(bill, "code")));
            list.add(new TextFileData(1, "开业日期：", Utils_Json.getStrVal(bill, "start_business_date")));
            // The confirmer list is read from confirm_user and joined by names.
            list.add(new TextFileData(1, "确认人：", names(bill, "confirm_user")));
            // updated_at is shown as the confirmation time.
            list.add(new TextFileData(1, "确认时间：", Utils_Json.getStrVal(bill, "updated_at")));
            mAdapter.upDataList(list);
        });
    }

    /**
     * This screen has nothing to press besides the back button set in initView.
     */
    @Override
    public void initViewOper() {
    }

    /**
     * Receives the bill's data object once loadBill has parsed it.
     */
    interface OnBill {
        void onBill(JSONObject bill);
    }

    /** Loads the completion bill of this code (V3Tj.CompletedBills.Detail) and hands it on. */
    static void loadBill(BaseActivity act, String code, OnBill onBill) {
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postV3Tj_CompletedBills_Detail("V3Tj.CompletedBills.Detail", code)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Util.dialog_dismiss();
                        String body = responseCode.getBodyString(response);
                        String result = Utils_Json.getCode_result(body);
                        if (result.equals("200")) {
                            try {
                                // The callback runs only when the body parses and holds a data
                                // object; otherwise the JSON error is dropped and the callback is
                                // never called.
                                onBill.onBill(new JSONObject(body).getJSONObject("data"));
                            } catch (JSONException ignored) {
                            }
                        } else if (result.equals("10101")) {
                            // Logs the user out the same way the other screens do: stored
                            // preferences cleared, activities closed, login opened.
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            act.startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(body));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure only closes the dialog, and no callback follows.
                        Util.dialog_dismiss();
                    }
                });
    }

    /** The names of a user list such as ["张三","李四"], joined as the acceptance list shows them. */
    static String names(JSONObject bill, String field) {
        // Each element is read with optString and joined with a full-width comma, so users A and B
        // give "A，B" and an empty array gives "".
        JSONArray users = Utils_Json.getJSONArrayVal(bill, field);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < users.length(); i++) {
            out.append(i == 0 ? "" : "，").append(users.optString(i));
        }
        return out.toString();
    }
}
