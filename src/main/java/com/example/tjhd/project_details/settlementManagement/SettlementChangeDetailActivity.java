/*
 * Lists the change sheets a settlement book counts, all shown read-only. initView creates the
 * RecyclerView and its NewCompletionSettlementChangeAdapter, reads type, and gives the adapter an
 * empty list in "已生效" mode so the list is drawn before any data arrives. initData then posts
 * V3Tj.Settlement.GetChangeList with the global_project_id and change_ids extras and that same
 * type. On "200" it collects each element of the data array as a JSONObject and gives the list to
 * the adapter in the same mode. type is shared between the two steps, so initView has to run
 * before initData.
 */
package com.example.tjhd.project_details.settlementManagement;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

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
import com.example.tjhd.project_details.completion_settlement.adapter.NewCompletionSettlementChangeAdapter;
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
 * The changes a settlement book counts (extras global_project_id, change_ids "1,2", type JGJS/FBJS):
 * each change sheet as the settlement's change list shows it (code, name, state, amount, days).
 */
public class SettlementChangeDetailActivity extends BaseActivity implements BaseInterface {
    /**
     * Built once in initView. Both upDataList calls go to this one instance, so the second call
     * replaces the empty first list.
     */
    private NewCompletionSettlementChangeAdapter mAdapter;
    /**
     * Read in initView and used again by initData, both for the request and for the adapter's mode
     * call.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlement_change_detail);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct((ImageView) findViewById(R.id.activity_settlement_change_detail_finish));
        RecyclerView recycler = findViewById(R.id.activity_settlement_change_detail_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new NewCompletionSettlementChangeAdapter(act);
        // A missing extra leaves type null, and that null is passed through unchanged to the
        // adapter and the request.
        type = getIntent().getStringExtra("type");
        // "已生效": the rows are shown only, not picked
        mAdapter.upDataList(null, null, "已生效", type);
        recycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_Settlement_GetChangeList("V3Tj.Settlement.GetChangeList", intent.getStringExtra("global_project_id"),
                        intent.getStringExtra("change_ids"), type)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Dismissed before the body is parsed, so every result code closes the
                        // dialog.
                        Util.dialog_dismiss();
                        String body = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(body);
                        if (code.equals("200")) {
                            // A fresh list for each response. The adapter is handed the complete
                            // list, not additions to it.
                            ArrayList<JSONObject> items = new ArrayList<>();
                            try {
                                // data must be a JSON array. If it is missing or not an array, the
                                // JSONException leaves items empty, and the adapter then shows no
                                // rows.
                                JSONArray data = new JSONObject(body).getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    items.add(data.getJSONObject(i));
                                }
                            } catch (JSONException ignored) {
                            }
                            // The second argument is null here just as it was in initView, so only
                            // the list changes between the two calls.
                            mAdapter.upDataList(items, null, "已生效", type);
                        } else if (code.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(body));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // On a network failure the initial empty list stays on screen.
                        Util.dialog_dismiss();
                    }
                });
    }

    /**
     * Nothing to wire: the rows are display-only and the back icon was set up in initView.
     */
    @Override
    public void initViewOper() {
    }
}
