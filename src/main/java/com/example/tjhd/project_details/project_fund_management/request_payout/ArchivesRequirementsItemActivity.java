/*
 * Shows the archive checklist for a payment request as a flat two-level list, with
 * pull-to-refresh. onCreate wires the views, then initData reads the "source_type" extra and picks
 * one of two postGetFileSign overloads. The "项目请款" path sends global_project_id and contract_id,
 * and the "维修请款" path sends a single "id" extra. Both parse the response "data" array into
 * ArchivesData rows, each parent tagged 0 and followed by its "children" tagged 1, and pass them
 * to the adapter. Every response and failure closes the loading dialog and any running refresh,
 * and a "10101" result sends the user back to login.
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
import com.example.tjhd.project_details.project_fund_management.request_payout.adapter.ArchivesRequirementsItemAdapter;
import com.example.tjhd.project_details.project_fund_management.request_payout.adapter.ArchivesRequirementsItemAdapter.ArchivesData;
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

/**
 * Implements OnRefreshListener so that the SmartRefreshLayout pull gesture calls onRefresh on this
 * activity.
 */
public class ArchivesRequirementsItemActivity extends BaseActivity implements
        BaseInterface, OnRefreshListener {

    /**
     * Assigned only on the "项目请款" path; the maintenance path never sets them, so they stay null
     * there.
     */
    private String global_project_id, contract_id;

    private SmartRefreshLayout mSmartRefresh;

    private RecyclerView mRecycler;
    private ArchivesRequirementsItemAdapter mAdapter;
    /**
     * Replaced by a new list on each successful response, so a refresh replaces the rows instead
     * of appending to them.
     */
    private ArrayList<ArchivesData> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_archives_requirements_item);

        // initView must run before initData, because the request callbacks use the mAdapter and
        // mSmartRefresh that initView creates.
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        ImageView mImgFinish = (ImageView) findViewById(R.id.activity_archives_requirements_item_finish);
        finishAct(mImgFinish);

        mSmartRefresh = (SmartRefreshLayout) findViewById(R.id.activity_archives_requirements_item_smartRefresh);
        mSmartRefresh.setOnRefreshListener(this);

        mRecycler = (RecyclerView) findViewById(R.id.activity_archives_requirements_item_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter =new ArchivesRequirementsItemAdapter(act);
        // The adapter is given null before any response arrives; the response callback later
        // supplies the real list.
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        String type=intent.getStringExtra("source_type");
        // The extra selects the endpoint, and a value matching neither label sends no request,
        // leaving the list as initView set it.
        if (type.equals("项目请款")){
            global_project_id = intent.getStringExtra("global_project_id");
            contract_id = intent.getStringExtra("contract_id");
            postGetFileSign();
        }
        else if (type.equals("维修请款")){
            String id=intent.getStringExtra("id");
            postGetFileSign(id);
        }
    }

    @Override
    public void initViewOper() {

    }

    /**
     * 项目请款 查看资料归档
     * V3En.ContractPayment.GetFileSign
     */
    private void postGetFileSign() {
        // The dialog opens before the enqueue, and both onResponse and onFailure dismiss it, so
        // every outcome closes it.
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postV3En_ContractPayment_GetFileSign("V3En.ContractPayment.GetFileSign", global_project_id, contract_id)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The body string is read twice: Utils_Json extracts the result code here,
                        // and the full JSON is parsed again below only when that code is "200".
                        String code = responseCode.getBodyString(response);
                        String requestCode = Utils_Json.getCode_result(code);
                        // Stops the pull indicator before branching on the code, so an error or
                        // session-expiry reply also ends the refresh.
                        finishRefresh();
                        Util.dialog_dismiss();
                        if (requestCode.equals("200")) {
                            items = new ArrayList<ArchivesData>();

                            try {
                                JSONObject jsonObject = new JSONObject(code);
                                JSONArray array = jsonObject.getJSONArray("data");
                                // Flattens the tree in order. For example, data [{A, children [a1,
                                // a2]}, {B, children []}] gives the rows A(0), a1(1), a2(1), B(0).
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject1 = array.getJSONObject(i);
                                    items.add(new ArchivesData(0, jsonObject1));
                                    JSONArray array1 = Utils_Json.getJSONArrayVal(jsonObject1, "children");
                                    for (int j = 0; j < array1.length(); j++) {
                                        JSONObject jsonObject2 = array1.getJSONObject(j);
                                        items.add(new ArchivesData(1, jsonObject2));
                                    }
                                }

                            } catch (JSONException e) {
                            }

                            // Runs even when parsing stops with a JSONException, so the adapter
                            // receives whatever rows were added before the failing element.
                            mAdapter.upDataList(items);
                        } else if (requestCode.equals("10101")) {
                            // Result "10101" clears stored preferences, finishes the collected
                            // activities and opens LoginActivity, forcing a fresh sign-in.
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            String msg = Utils_Json.getCode_msg(code);
                            ToastUtils.show(msg);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure changes no data: the list keeps its previous rows and
                        // only the dialog and refresh indicator close.
                        finishRefresh();
                        Util.dialog_dismiss();
                    }
                });
    }

    /**
     * 维修请款 查看资料归档
     * V3Tj.MaintenancePay.GetFileSign
     */
    private void postGetFileSign(String id) {
        // Parses the maintenance response exactly as the project overload does, so a change to the
        // row layout must be made in both methods.
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postV3Tj_MaintenancePay_GetFileSign("V3Tj.MaintenancePay.GetFileSign",id)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String code = responseCode.getBodyString(response);
                        String requestCode = Utils_Json.getCode_result(code);
                        finishRefresh();
                        Util.dialog_dismiss();
                        if (requestCode.equals("200")) {
                            items = new ArrayList<ArchivesData>();

                            try {
                                JSONObject jsonObject = new JSONObject(code);
                                JSONArray array = jsonObject.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject1 = array.getJSONObject(i);
                                    items.add(new ArchivesData(0, jsonObject1));
                                    JSONArray array1 = Utils_Json.getJSONArrayVal(jsonObject1, "children");
                                    for (int j = 0; j < array1.length(); j++) {
                                        JSONObject jsonObject2 = array1.getJSONObject(j);
                                        items.add(new ArchivesData(1, jsonObject2));
                                    }
                                }

                            } catch (JSONException e) {
                            }

                            mAdapter.upDataList(items);
                        } else if (requestCode.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            String msg = Utils_Json.getCode_msg(code);
                            // Shows the server message through Util.showToast with the activity,
                            // where the project overload uses ToastUtils.show.
                            Util.showToast(act, msg);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        finishRefresh();
                        Util.dialog_dismiss();
                    }
                });
    }

    /**
     * Because initData also re-reads the intent, a pull shows the loading dialog as well as the
     * refresh indicator.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull-to-refresh reloads as opening did, through the endpoint of the "source_type" extra.
        initData();
    }

    /**
     * 结束刷新
     */
    private void finishRefresh() {
        // finishRefresh is called after every response, including the first load when no pull is
        // active, so the layout is only told to finish while it is actually refreshing.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }
}
