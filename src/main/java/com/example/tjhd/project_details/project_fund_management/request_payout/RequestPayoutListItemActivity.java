/*
 * Shows the requirement rows of one payment request and a button that starts the request. The rows
 * come from the intent's "detail" string when route is "列表", or, when route is "待办", from a fresh
 * V3En.ContractPayment.List call that keeps only the entry whose id matches. parseData fills the
 * adapter and sets isButton; the button appears only with auth "RW" and no cleared or settled
 * flag. A successful request returns RESULT_OK, and this screen then closes.
 */
package com.example.tjhd.project_details.project_fund_management.request_payout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.example.statistics.StatisticsBase;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.project_details.project_fund_management.request_payout.adapter.RequestPayoutListItemAdapter;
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

public class RequestPayoutListItemActivity extends BaseActivity implements BaseInterface {

    private TextView mTvTitle;
    private RecyclerView mRecycler;
    private Button mButton;

    private RequestPayoutListItemAdapter mAdapter;
    private ArrayList<JSONObject> mItems = new ArrayList<>();
    /**
     * Id of the payment request: matched against list entries on the "待办" route and passed to
     * RequestPayoutActivity.
     */
    private String id = "";
    private String contract_id;
    private String global_project_id;
    /**
     * True blocks the request: set when any requirement's result is "false" or the detail string
     * fails to parse, and never reset.
     */
    private boolean isButton = false;
    /**
     * Duty strings parsed from the "duty" extra in initData, after initView has given the adapter
     * this list; parseData passes it again together with the rows.
     */
    private ArrayList<String> arrDuty = new ArrayList<>();
    private boolean hasClear=false,hasPayStage=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_payout_list_item);

        initView();
        initData();
        initViewOper();
        initResult();
    }

    private ActivityResultLauncher<Intent> registerResult;

    private void initResult() {
        // RESULT_OK from RequestPayoutActivity closes this screen; on the "列表" route RESULT_OK was
        // already set, so the list screen reloads.
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        ImageView mFinish = findViewById(R.id.activity_request_payout_list_item_finish);
        finishAct(mFinish);
        mTvTitle = findViewById(R.id.activity_request_payout_list_item_title);
        mRecycler = findViewById(R.id.activity_request_payout_list_item_recycler);
        mButton = findViewById(R.id.activity_request_payout_list_item_button);

        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new RequestPayoutListItemAdapter();
        mAdapter.upDataList(null,arrDuty);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        String route = getIntent().getStringExtra("route");
        id = getIntent().getStringExtra("id");
        String auth = getIntent().getStringExtra("auth");
        contract_id = getIntent().getStringExtra("contract_id");
        global_project_id = getIntent().getStringExtra("global_project_id");
        String duty = getIntent().getStringExtra("duty");

        try {
            // If duty is not a JSON array the constructor throws and arrDuty stays empty.
            JSONArray jsonArray=new JSONArray(duty);
            for (int i = 0; i < jsonArray.length(); i++) {
                arrDuty.add(jsonArray.getString(i));
            }
        } catch (JSONException ignored) { }


        // Only "列表" and "待办" load anything; any other route leaves the screen empty.
        if (route.equals("列表")) {
            // Set up front so that any return to the list screen, even a plain back press, makes
            // it reload.
            setResult(RESULT_OK);
            String details = getIntent().getStringExtra("detail");
            String title = getIntent().getStringExtra("name");
            hasClear = getIntent().getBooleanExtra("hasClear",false);
            hasPayStage = getIntent().getBooleanExtra("hasPayStage",false);
            parseData(details, title, auth);
        } else if (route.equals("待办")) {
            postContractPaymentList(auth);
        }
    }

    /**
     * 不是从列表进入时的列表请求
     */
    private void postContractPaymentList(String auth) {
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postV3En_ContractPayment_List(
                "V3En.ContractPayment.List",
                global_project_id, contract_id
        ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String bodyString = responseCode.getBodyString(response);
                String result = Utils_Json.getCode_result(bodyString);
                // Dismissed before the code check, so every response closes the loading dialog.
                Util.dialog_dismiss();
                if (result.equals("200")) {
                    mItems.clear();
                    try {
                        JSONArray jsonArray = new JSONObject(bodyString).getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String Id = Utils_Json.getStrVal(jsonObject, "id");
                            // Only the matching entry is rendered, and its flags alone set
                            // hasClear and hasPayStage, unlike the list screen, which ORs all
                            // rows. With no match, nothing is shown and the button stays hidden.
                            if (Id.equals(id)) {
                                JSONArray detail = Utils_Json.getJSONArrayVal(jsonObject, "detail");
                                String name = Utils_Json.getStrVal(jsonObject, "name");
                                String has_clear = Utils_Json.getStrVal(jsonObject, "has_clear");
                                String has_stop_pay_stage = Utils_Json.getStrVal(jsonObject, "has_stop_pay_stage");

                                if (has_clear.equals("true")) hasClear=true;
                                if (has_stop_pay_stage.equals("true")) hasPayStage=true;
                                parseData(detail.toString(), name, auth);
                            }
                        }
                    } catch (JSONException ignored) {
                    }
                } else if (result.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    ToastUtils.show(Utils_Json.getCode_msg(bodyString));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }

    /**
     * Parses details as a JSON array and appends to mItems without clearing it. Example: results
     * "true" and "false" set isButton, so the button shows the off background and a tap only shows
     * the compliance toast.
     */
    private void parseData(String details, String title, String auth) {
        // auth 为 "RW" 时可请款
        try {
            JSONArray jsonArray = new JSONArray(details);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String result = Utils_Json.getStrVal(jsonObject, "result");
                if (result.equals("false")) {
                    isButton = true;
                }
                mItems.add(jsonObject);
            }
        } catch (JSONException e) {
            // Unparsable details count as non-compliant, so the request stays blocked.
            isButton = true;
        }

        mTvTitle.setText(title);
        StatisticsBase.setCurrent_page(title);
        mAdapter.upDataList(mItems,arrDuty);

        // Example: auth "RW" with hasClear true hides the button; it appears only with "RW" and
        // both flags false.
        if (auth.equals("RW")&&!hasClear&&!hasPayStage) {
            mButton.setVisibility(View.VISIBLE);
            mButton.setBackgroundResource(isButton ? R.drawable.button_off_bg : R.drawable.button_on_bg);
        } else {
            mButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void initViewOper() {
        // The adapter reports a type string; the two requirement types open their screens with the
        // project and contract ids, and other types are ignored.
        mAdapter.setOnItemClickListener(type -> {
            if (type.equals("档案要求")) {
                StatisticsBase.insertData("档案要求");
                Intent intent = new Intent(act, ArchivesRequirementsItemActivity.class);
                intent.putExtra("source_type","项目请款");
                intent.putExtra("global_project_id", global_project_id);
                intent.putExtra("contract_id", contract_id);
                startActivity(intent);
            } else if (type.equals("材料要求")) {
                StatisticsBase.insertData("材料要求");
                Intent intent = new Intent(act, MaterialRequirementsActivity.class);
                intent.putExtra("global_project_id", global_project_id);
                intent.putExtra("contract_id", contract_id);
                startActivity(intent);
            }
        });

        mButton.setOnClickListener(view -> {
            StatisticsBase.insertData("请款");
            // While any requirement fails, the click only shows a toast and RequestPayoutActivity
            // is not started.
            if (isButton) {
                ToastUtils.show("所有请款要求合规才能请款");
            } else {
                Intent intent = new Intent(act, RequestPayoutActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("contract_id", contract_id);
                registerResult.launch(intent);
            }
        });
    }
}
