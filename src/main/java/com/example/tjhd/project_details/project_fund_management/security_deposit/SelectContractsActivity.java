/*
 * Shows the contracts that can be chosen for a security deposit and lets the user pick one before
 * moving on. onCreate builds the views, reads the ids from the Intent, requests the contract list
 * and then wires the listeners. Each response refills the items list, filtered by the current
 * search text, and hands it to SelectContractsAdapter together with mSelectId so the chosen row
 * stays marked. Row taps write the contract id back into mSelectId, and the button forwards it
 * with global_id and project_id to NewSecurityDepositActivity.
 */
package com.example.tjhd.project_details.project_fund_management.security_deposit;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.example.tjhd.project_details.project_fund_management.security_deposit.adapter.SelectContractsAdapter;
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

public class SelectContractsActivity extends BaseActivity implements BaseInterface {
    /**
     * Filled by each successful response. The adapter is given this same list object, so clearing
     * it here also empties what the adapter holds until the next notify.
     */
    private ArrayList<JSONObject> items = new ArrayList<>();
    private EditText mEditText;
    private RecyclerView mRecycler;
    private LinearLayout mNoDataLinear;
    private Button mButton;
    private SelectContractsAdapter mAdapter;
    /**
     * mSelectId is the chosen contract id, with empty meaning nothing is chosen. mSearch is the
     * current search text, with empty meaning no filtering.
     */
    public String mSelectId = "", global_id = "", mSearch = "", project_id = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contracts);
        // The views and the adapter must exist before initData, because the request it starts
        // updates mNoDataLinear and mAdapter in its callback.
        initView();
        initData();
        initViewOper();
    }

    public void initView() {
        ImageView finishAct = (ImageView) findViewById(R.id.activity_select_contracts_finish);
        finishAct(finishAct);

        mEditText = (EditText) findViewById(R.id.activity_select_contracts_search);
        mRecycler = (RecyclerView) findViewById(R.id.activity_select_contracts_recycler);
        mNoDataLinear = (LinearLayout) findViewById(R.id.activity_select_contracts_noData_linear);
        mButton = (Button) findViewById(R.id.activity_select_contracts_button);

        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new SelectContractsAdapter(act);
        // Starts the adapter on an empty list so that counting and binding work before the first
        // response arrives.
        mAdapter.upDataList(null, mSelectId);
        mRecycler.setAdapter(mAdapter);
    }

    public void initData() {
        global_id = getIntent().getStringExtra("global_id");
        project_id = getIntent().getStringExtra("project_id");
        // global_id is sent with the request, while project_id is only passed on when the user
        // continues.
        postGetCanSelectContract();
    }

    /**
     * Fetches the whole selectable list every time and filters it locally by mSearch; the search
     * text itself is not sent with the request.
     */
    private void postGetCanSelectContract() {
        Util.showdialog(act, "");
        ApiService api = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = api.postV3Tj_Deposit_GetCanSelectContract("V3Tj.Deposit.GetCanSelectContract", global_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String bodyString = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(bodyString);
                Util.dialog_dismiss();
                if (code_result.equals("200")) {
                    // The list is cleared before parsing, so a malformed body leaves only the
                    // items read before the JSONException, and the no-data view reflects that
                    // partial list.
                    items.clear();
                    try {
                        JSONObject res = new JSONObject(bodyString);
                        JSONArray data = Utils_Json.getJSONArrayVal(res, "data");
                        for (int index = 0; index < data.length(); index++) {
                            JSONObject item = data.getJSONObject(index);
                            String contract_name = Utils_Json.getStrVal(item, "contract_name");
                            String contract_code = Utils_Json.getStrVal(item, "contract_code");
                            // A non-empty search keeps items whose name or code contains it as a
                            // case-sensitive substring. For example, the search "A1" keeps the
                            // code "HT-A1-03" but not "ht-a1-03".
                            if (mSearch.isEmpty()) {
                                items.add(item);
                            } else if (contract_name.contains(mSearch) || contract_code.contains(mSearch)) {
                                items.add(item);
                            }
                        }
                    } catch (JSONException ignored) {
                    }
                    //显示暂无数据
                    mNoDataLinear.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                    //刷新数据
                    mAdapter.upDataList(items, mSelectId);
                } else if (code_result.equals("10101")) {
                    // Code 10101 ends the session: stored preferences are wiped, every tracked
                    // activity is finished and the login screen opens.
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(bodyString));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure only the dialog is closed, and the list keeps whatever it
                // showed before.
                Util.dialog_dismiss();
            }

        });

    }

    @Override
    public void initViewOper() {
        mAdapter.setOnItemClickListener(id -> {
            // Keeps the activity's copy in step with the adapter's own selection, so the next
            // refresh passes the same id back and the mark survives.
            mSelectId = id;
        });
        mButton.setOnClickListener(v -> {
            // Continuing requires a chosen contract; otherwise a toast asks the user to pick one.
            if (mSelectId.isEmpty()) {
                ToastUtils.show("请选择合同");
                return;
            }
            Intent intent = new Intent(act, NewSecurityDepositActivity.class);
            intent.putExtra("global_id", global_id);
            intent.putExtra("project_id", project_id);
            intent.putExtra("contract_id", mSelectId);
            startActivity(intent);
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including clearing the field, sends a new request. Clearing the
                // field brings back the unfiltered list.
                mSearch = s.toString();
                postGetCanSelectContract();
            }
        });
    }

}
