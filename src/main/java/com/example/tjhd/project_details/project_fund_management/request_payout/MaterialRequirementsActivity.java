/*
 * Loads material detail rows for a contract into a MaterialControlListAdapter, and pull-to-refresh
 * re-sends the same request. initData stores global_project_id and contract_id from the intent
 * once, and both the first load and every refresh send those stored ids. On "200", the nested
 * analysisData turns each element of the top-level "data" array into a row. The other outcomes
 * match the sibling screens: the dialog and refresh close first, "10101" forces login, and any
 * other code shows the server message.
 */
package com.example.tjhd.project_details.project_fund_management.request_payout;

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
import com.example.tjhd.project_details.material_control_new.adapter.MaterialControlListAdapter;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.toast.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MaterialRequirementsActivity extends BaseActivity implements
        BaseInterface, OnRefreshListener {
    private String global_project_id;
    private String contract_id;

    private SmartRefreshLayout mSmartRefresh;

    private MaterialControlListAdapter mAdapter;
    /**
     * Replaced by a new list on each successful response, so a refresh never appends to the old
     * rows.
     */
    private ArrayList<JSONObject> mItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_material_requirements);

        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        ImageView mImgFinish = (ImageView) findViewById(R.id.activity_material_requirements_finish);
        finishAct(mImgFinish);

        mSmartRefresh = (SmartRefreshLayout) findViewById(R.id.activity_material_requirements_smartRefresh);
        mSmartRefresh.setOnRefreshListener(this);

        // The recycler is kept only as a local variable; later updates go through mAdapter alone.
        RecyclerView mRecycler = (RecyclerView) findViewById(R.id.activity_material_requirements_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new MaterialControlListAdapter(act);
        // updataList is called with an empty second argument here and in analysisData.
        mAdapter.updataList(null, "");
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();

        global_project_id = intent.getStringExtra("global_project_id");
        contract_id = intent.getStringExtra("contract_id");

        // Unlike ArchivesRequirementsItemActivity, onRefresh calls this request directly, so the
        // intent extras are read only once.
        postGetMatrerialDetail();
    }

    @Override
    public void initViewOper() {
        mAdapter.setOnItemClickListener(new MaterialControlListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String tag) {

            }
        });
    }

    /**
     * 查询材料明细
     * V3En.ContractPayment.GetMatrerialDetail
     */
    private void postGetMatrerialDetail() {
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postV3En_ContractPayment_GetMatrerialDetail("V3En.ContractPayment.GetMatrerialDetail", global_project_id, contract_id)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String code = responseCode.getBodyString(response);
                        String requestCode = Utils_Json.getCode_result(code);
                        finishRefresh();
                        Util.dialog_dismiss();
                        if (requestCode.equals("200")) {
                            analysisData(code);
                        } else if (requestCode.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            String msg = Utils_Json.getCode_msg(code);
                            ToastUtils.show(msg);
                        }
                    }

                    // Each element has its own try, so an element that is not an object is skipped
                    // and the rest still load. For example, data [{…}, 5, {…}] yields two rows.
                    private void analysisData(String code) {
                        mItems = new ArrayList<>();
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(code);
                        } catch (JSONException e) {
                        }
                        JSONArray jsonArray = Utils_Json.getJSONArrayVal(jsonObject, "data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                mItems.add(jsonObject1);
                            } catch (JSONException e) {
                            }
                        }
                        mAdapter.updataList(mItems, "");
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A failure keeps the previous rows and only closes the dialog and refresh
                        // indicator.
                        finishRefresh();
                        Util.dialog_dismiss();
                    }
                });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Re-sends the request with the ids stored by initData; the response callback ends the
        // pull through finishRefresh.
        postGetMatrerialDetail();
    }

    /**
     * 结束刷新
     */
    private void finishRefresh() {
        // Also called after the first load, when no pull is running, so the layout is only told to
        // finish while it is actually refreshing.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }
}
