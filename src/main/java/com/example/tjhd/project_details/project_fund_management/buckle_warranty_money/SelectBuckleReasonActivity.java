/*
 * Lets the user pick one deduction reason from a list fetched from the server and returns the
 * chosen reason to the calling screen as a JSON string. onCreate builds the views and adapter,
 * reads the preselected reason id from the intent and starts the request, then wires the
 * listeners. The adapter passes a reason to the listener while binding the row whose id matches
 * its selection, and that reason is stored in the jsonObject field. The confirm button needs that
 * field to be set before it returns the reason with RESULT_OK.
 */
package com.example.tjhd.project_details.project_fund_management.buckle_warranty_money;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectBuckleReasonActivity extends BaseActivity implements BaseInterface {
    private RecyclerView mRecycler;
    private LinearLayout mLinearNoData;
    private Button mButton;

    private SelectBuckleReasonAdapter mAdapter;
    private ArrayList<JSONObject> mDatas = new ArrayList<>();

    /**
     * Id of the reason chosen earlier, read from the intent; the adapter marks and reports the row
     * with this id.
     */
    private String contractSingleChoiceWhyId;
    /**
     * Reason currently chosen, written by the adapter's listener; it stays null until a row with
     * the matching id is bound.
     */
    private JSONObject jsonObject = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_buckle_reason);

        // initView must run first because it creates mAdapter, which the response handler and
        // initViewOper both use.
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct((ImageView) findViewById(R.id.activity_select_buckle_reason_finish));
        mRecycler = findViewById(R.id.activity_select_buckle_reason_recycler);
        mLinearNoData = findViewById(R.id.activity_select_buckle_reason_noData_linear);
        mButton = findViewById(R.id.activity_select_buckle_reason_button);

        mRecycler.setLayoutManager(new LinearLayoutManager(act));

        mAdapter = new SelectBuckleReasonAdapter();
        // The id is not yet read here because initData runs later, and mDatas is still empty, so
        // no row binds; the response handler passes the list again together with the id.
        mAdapter.upDataList(mDatas, contractSingleChoiceWhyId);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        contractSingleChoiceWhyId = intent.getStringExtra("contractSingleChoiceWhyId");

        postGetItem();
    }

    /**
     * Runs once, from initData, and appends to mDatas without clearing it. Code "200" adds each
     * element of "data" and refreshes the list. "10101" clears stored preferences, closes all
     * activities and opens the login screen. Any other code shows the server's message.
     */
    private void postGetItem() {
        ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_WarrantyDeposit_GetItem("V3Tj.WarrantyDeposit.GetItem")
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String string = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(string);
                        if (code.equals("200")) {
                            try {
                                JSONObject jsonObject = new JSONObject(string);
                                JSONArray data = Utils_Json.getJSONArrayVal(jsonObject, "data");
                                for (int i = 0; i < data.length(); i++) {
                                    mDatas.add(data.getJSONObject(i));
                                }
                            } catch (JSONException e) {
                            }
                            // This runs even after a parse error, so any rows added before the
                            // error are still shown.
                            mAdapter.upDataList(mDatas, contractSingleChoiceWhyId);
                            mLinearNoData.setVisibility(mDatas.isEmpty() ? View.VISIBLE : View.GONE);
                        } else if (code.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {

                            String msg = Utils_Json.getCode_msg(string);
                            ToastUtils.show(msg);
                        }
                    }

                    // A failed request shows a message and, with the list empty, the no-data view.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        ToastUtils.show("网络异常，请稍后重试");
                        mLinearNoData.setVisibility(mDatas.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    @Override
    public void initViewOper() {
        // The adapter calls this from onBindViewHolder for the row whose id equals its selected
        // id, whether that id was preselected or just tapped, so the last such bind decides the
        // value.
        mAdapter.setOnItemClickListener(jsonObject ->
                SelectBuckleReasonActivity.this.jsonObject = jsonObject);

        mButton.setOnClickListener(view -> {
            // Null here means no row matched the preselected id and no row was tapped.
            if (jsonObject == null) {
                ToastUtils.show("请选择扣款原因");
                return;
            }

            Intent intent = new Intent();
            // The caller receives the whole reason object, serialized, under the key "jsonObject".
            intent.putExtra("jsonObject", jsonObject.toString());
            setResult(RESULT_OK, intent);
            finish();
        });
    }
}
