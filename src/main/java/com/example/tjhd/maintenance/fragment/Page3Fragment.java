/*
 * Lists the invoice items of a maintenance order and lets the user open one or upload a new
 * invoice. The order code, an optional dispatch_id and a message flag come from the host
 * activity's intent. postMaintenances fetches the data, and parseJson fills the adapter, toggles
 * the empty view and decides whether the upload button shows. Pull-to-refresh and the return from
 * either launched activity both call postMaintenances again, so the list reloads after viewing or
 * uploading.
 */
package com.example.tjhd.maintenance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseFragment;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.maintenance.adapter.Page3FragmentAdapter;
import com.example.tjhd.maintenance.uploadTheInvoiceActivity;
import com.example.tjhd.project_details.project_fund_management.CollectMoneyDetailsActivity;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Page3Fragment extends BaseFragment implements BaseInterface, OnRefreshListener {

    private View v;
    private SmartRefreshLayout mSmartRefresh;

    private Page3FragmentAdapter mAdapter;
    /**
     * Reused on each successful load: it is cleared, refilled, then handed to the adapter.
     */
    private ArrayList<JSONObject> mItems = new ArrayList<>();
    private RecyclerView mRecycler;
    /**
     * Replaced in initData by the intent's code extra and sent with every list request.
     */
    private String code = "";
    /**
     * When non-empty it is added to the request map as dispatch_id; when empty, no such field is
     * sent.
     */
    private String dispatch_id = "";
    private LinearLayout mLinearNoData;
    private Button mButton;
    private ActivityResultLauncher<Intent> registerResult;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = getActivity().getLayoutInflater().inflate(R.layout.fragment_page3, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
        initViewOper();
        // Registration happens in onViewCreated, before the fragment starts, as
        // registerForActivityResult requires. The launcher is only used from click handlers, which
        // run later.
        initResult();
    }

    private void initResult() {
        // Any result, including a cancel, triggers a reload; the result code and data are ignored.
        registerResult = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> postMaintenances()
        );
    }

    @Override
    public void initView() {
        mSmartRefresh = v.findViewById(R.id.fragment_page3_smartRefresh);
        mSmartRefresh.setOnRefreshListener(this);
        mRecycler = v.findViewById(R.id.fragment_page3_recycler);
        mLinearNoData = v.findViewById(R.id.fragment_page3_noData_linear);
        mButton = v.findViewById(R.id.fragment_page3_button);

        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new Page3FragmentAdapter(getActivity());
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);

    }

    /**
     * Read from the intent's message extra, default false. When true, the upload button stays
     * hidden whatever the server's button list says.
     */
    private boolean message;

    @Override
    public void initData() {
        Intent intent = getActivity().getIntent();
        code = intent.getStringExtra("code");
        dispatch_id = intent.getStringExtra("dispatch_id");
        message = intent.getBooleanExtra("message", false);
        postMaintenances();
    }

    private void postMaintenances() {
        // The loading dialog is shown on every call, pull-to-refresh included, and both callbacks
        // dismiss it.
        Util.showdialog(getActivity(), "");
        Map<String, String> map = new HashMap<>();
        if (!dispatch_id.isEmpty()) {
            map.put("dispatch_id", dispatch_id);
        }
        Call<ResponseBody> m = ApiManager.getInstance().create(ApiService.class).postV3Tj_Receipt_Maintenances("V3Tj.Receipt.Maintenances", code, map);
        m.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = responseCode.getBodyString(response);
                String codes = Utils_Json.getCode_result(json);
                Util.dialog_dismiss();
                // Stops the refresh animation before branching, so it ends even when the result
                // code is an error.
                finishRefresh();
                if (codes.equals("200")) {
                    parseJson(json);
                } else if (codes.equals("10101")) {
                    Utils_Sp.DeleteAll(getActivity());
                    ActivityCollectorTJ.finishAll(getActivity());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    Util.showToast(getActivity(), Utils_Json.getCode_msg(json));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
                finishRefresh();
            }
        });
    }

    private void parseJson(String json) {
        // Items are cleared first, so a response with no items leaves the list empty and shows the
        // no-data view.
        mItems.clear();
        JSONObject jsonObject = null;
        try {
            // If data or items cannot be read, the exception is swallowed and any items added so
            // far are kept. jsonObject stays null when data itself is missing.
            jsonObject = new JSONObject(json).getJSONObject("data");
            JSONArray jsonArray = Utils_Json.getJSONArrayVal(jsonObject, "items");
            for (int i = 0; i < jsonArray.length(); i++) {
                mItems.add(jsonArray.getJSONObject(i));
            }
        } catch (JSONException e) {

        }

        // The upload button is allowed only when the button array contains 上传发票. For example,
        // ["上传发票"] sets buttonMsg to true, while [] leaves it false.
        JSONArray jsonArray = Utils_Json.getJSONArrayVal(jsonObject, "button");
        boolean buttonMsg = false;
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                if (jsonArray.getString(i).equals("上传发票")) {
                    buttonMsg = true;
                }
            } catch (JSONException e) {

            }
        }

        mAdapter.upDataList(mItems);
        mLinearNoData.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
        // message takes priority over buttonMsg: with message true, the button is gone even if the
        // server lists 上传发票.
        mButton.setVisibility(message ? View.GONE : buttonMsg ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initViewOper() {
        // Opens the item details with its id and type 发票 through the launcher, so returning from
        // them reloads the list.
        mAdapter.setOnItemClickListener(id -> {
            Intent intent = new Intent(getActivity(), CollectMoneyDetailsActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("type", "发票");
            registerResult.launch(intent);
        });

        // Passes the order code to the upload screen; the launcher reloads the list when that
        // screen returns.
        mButton.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), uploadTheInvoiceActivity.class);
            intent.putExtra("code", code);
            registerResult.launch(intent);
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        postMaintenances();
    }

    /**
     * 结束刷新
     */
    private void finishRefresh() {
        // Finishes only when a refresh is running, because loads from initData or from activity
        // results start without the pull gesture.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }
}
