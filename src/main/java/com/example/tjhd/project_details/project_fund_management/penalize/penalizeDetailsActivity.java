/*
 * Shows one penalty's details. The record id comes from the launching Intent, and
 * postPenalizeDetail sends it to V3En.Punish.Detail. A "200" response becomes a fixed run of seven
 * PenaLIze rows, which are handed to penalizeDetailsAdapter. Pull-to-refresh sends the same
 * request again, and both callbacks close the Util.showdialog dialog and any running refresh.
 */
package com.example.tjhd.project_details.project_fund_management.penalize;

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
import com.example.tjhd.project_details.project_fund_management.penalize.adapter.penalizeDetailsAdapter;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 处罚详情
 */
public class penalizeDetailsActivity extends BaseActivity implements BaseInterface, OnRefreshListener {
    private RecyclerView mRecycler;
    private SmartRefreshLayout mSmartRefresh;
    /**
     * Set from the "id" extra in initData just before the first request, and reused by every
     * refresh.
     */
    private String id;

    private penalizeDetailsAdapter mAdapter;
    /**
     * Final list owned by the activity and passed to the adapter; it is cleared and refilled in
     * place on each success rather than replaced.
     */
    private final ArrayList<PenaLIze> mDataS = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_penalize_details);
        initView();
        initData();
        initViewOper();
    }


    @Override
    public void initView() {
        ImageView mIvFinish = findViewById(R.id.activity_penalize_details_finish);
        finishAct(mIvFinish);
        mRecycler = findViewById(R.id.activity_penalize_details_recyclerView);
        mSmartRefresh = findViewById(R.id.activity_penalize_details_SwipeRefreshLayout);
        mSmartRefresh.setOnRefreshListener(this);
        //设置列表数据
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new penalizeDetailsAdapter(act);
        // Passes null until data arrives; a real list is supplied only on a "200" response.
        mAdapter.updataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        Intent intent = act.getIntent();
        id = intent.getStringExtra("id");
        postPenalizeDetail();
    }

    /**
     * 项目处罚：详情
     */
    private void postPenalizeDetail() {
        Util.showdialog(act, "");
        ApiService mApi = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = mApi.postV3En_PenalizeDetail("V3En.Punish.Detail", id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String responseString = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(responseString);
                Util.dialog_dismiss();
                // Called before the code is checked, so the pull-to-refresh indicator stops on
                // success and on error alike.
                finishRefresh();
                if (code.equals("200")) {
                    mDataS.clear(); // 清空数据
                    // If the body cannot be parsed or has no "data" object, the exception is
                    // caught and object stays null, yet the seven rows below are still added with
                    // it.
                    JSONObject object = null;
                    try {
                        JSONObject mObj = new JSONObject(responseString);
                        object = mObj.getJSONObject("data");
                    } catch (JSONException e) {
                    }
                    // The row order is fixed. A type 0 header opens each section, and the record
                    // and violation sections both use type 1 with the same object. The penalty
                    // section uses type 2, and a type 100 footer ends the list, giving seven rows
                    // in all.
                    mDataS.add(new PenaLIze(0,"单据信息"));
                    mDataS.add(new PenaLIze(1,"单据信息",object));
                    mDataS.add(new PenaLIze(0,"处罚信息"));
                    mDataS.add(new PenaLIze(2,"处罚信息",object));
                    mDataS.add(new PenaLIze(0,"违规信息"));
                    mDataS.add(new PenaLIze(1,"违规信息",object));
                    mDataS.add(new PenaLIze(100,""));
                    mAdapter.updataList(mDataS);
                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(responseString));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
                finishRefresh();
            }
        });
    }

    /**
     * 手动下拉
     *
     * @param refreshLayout 刷新布局
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        postPenalizeDetail();
    }

    /**
     * 刷新结束，关闭刷新
     */
    private void finishRefresh() {
        // Finishes only when the layout is actually refreshing, since the first load from initData
        // runs without a pull.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }

    @Override
    public void initViewOper() {

    }
}
