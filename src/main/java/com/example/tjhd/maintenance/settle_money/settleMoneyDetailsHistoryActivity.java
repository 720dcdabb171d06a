/*
 * Shows one history record of a maintenance settlement as a list. The launching Intent supplies an
 * id and a source_type, and source_type also becomes the title. onCreate builds the views, then
 * initData sends the id to the V3Tj.MaintenanceSettle.OperationDetail call. The response callback
 * turns the returned data into maintenanceDetailsData entries, chosen by source_type, and hands
 * the growing mDatas list to settleMoneyDetailsAdapter.
 */
package com.example.tjhd.maintenance.settle_money;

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
import com.example.tjhd.maintenance.data.maintenanceDetailsData;
import com.example.tjhd.maintenance.settle_money.adapter.settleMoneyDetailsAdapter;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class settleMoneyDetailsHistoryActivity extends BaseActivity implements BaseInterface {
    private RecyclerView mRecycler;
    private settleMoneyDetailsAdapter mAdapter;
    private TextView mTitleTv;
    private String source_type;
    public settleMoneyDetailsHistoryActivity() {
    }
    private ArrayList<maintenanceDetailsData> mDatas = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settle_money_details_history);
        // initView must run before initData, because initData writes to mTitleTv and the response
        // callback fills mAdapter, and both are created in initView.
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        ImageView mImgBack=(ImageView)findViewById(R.id.activity_settle_money_details_history_finish);
        finishAct(mImgBack);
        mTitleTv = findViewById(R.id.activity_settle_money_details_history_title);
        mRecycler = findViewById(R.id.activity_settle_money_details_history_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new settleMoneyDetailsAdapter(act);
        mAdapter.upDataList(null, 0);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        source_type = intent.getStringExtra("source_type");
        String id = intent.getStringExtra("id");
        mTitleTv.setText(source_type);
        postOperationDetail(id);
    }

    private void postOperationDetail(String s) {
        Util.showdialog(act, "加载中...");
        Call<ResponseBody> ResponsePostOperationDetail = ApiManager.getInstance().create(ApiService.class).postV3Tj_MaintenanceSettle_OperationDetail("V3Tj.MaintenanceSettle.OperationDetail", s);
        ResponsePostOperationDetail.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String sResultBody = responseCode.getBodyString(response);
                String sCode = Utils_Json.getCode_result(sResultBody);
                // The loading dialog is dismissed before branching, so every response code closes
                // it, including the login redirect.
                Util.dialog_dismiss();
                // Code 10101 calls Utils_Sp.DeleteAll and ActivityCollectorTJ.finishAll, then
                // opens LoginActivity instead of showing data.
                if (sCode.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    Intent intent = new Intent(act, LoginActivity.class);
                    startActivity(intent);
                } else if (sCode.equals("200")) {
                    // source_type is compared with the two literal titles. Any other value adds no
                    // record entry, and only the type-100 entry below is appended.
                    if (source_type.equals("申请历史")) {
                        // The data object is wrapped under the key apply_info and passed as type
                        // 2. If parsing fails, the wrapper stays an empty object.
                        JSONObject jsonObject1 = new JSONObject();
                        try {
                            jsonObject1.put("apply_info",new JSONObject(sResultBody).getJSONObject("data"));
                        } catch (JSONException e) {
                        }
                        mDatas.add(new maintenanceDetailsData(2,"申请信息",jsonObject1));
                    } else if (source_type.equals("审批历史")) {
                        // Here the data object is passed directly as type 1, and a parse failure
                        // leaves it null.
                        JSONObject data=null;
                        try {
                            data=new JSONObject(sResultBody).getJSONObject("data");
                        } catch (JSONException e) {
                        }
                        mDatas.add(new maintenanceDetailsData(1,"审批信息",data));
                    }
                    // Every successful response appends a type-100 entry with an empty title and
                    // null data after the record.
                    mDatas.add(new maintenanceDetailsData(100, "", null));
                    // mDatas is a field that nothing here clears, so a second successful response
                    // would add to the entries already shown.
                    mAdapter.upDataList(mDatas, 0);
                } else {
                    // Any other code shows the server message from the body as a toast and leaves
                    // the list unchanged.
                    Util.showToast(act, Utils_Json.getCode_msg(sResultBody));
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only closes the dialog. No message is shown, and the list
                // stays as initView set it up.
                Util.dialog_dismiss();
            }
        });
    }

    @Override
    public void initViewOper() {
    }
}
