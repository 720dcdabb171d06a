/*
 * Shows one maintenance record, fetched by the id passed in the launching intent, as a fixed list
 * of five label/value rows. onCreate calls initView, then initData. initData reads the id and
 * calls postMaintenanceItem, which sends the "V3Tj.Maintenance.Item" request. Its callback stops
 * the progress indicators, then either has parsingItem build the rows for the shared
 * material-control adapter, sends the user to login, or shows the server message. Pull-to-refresh
 * sends the same request again with the same id. initView must run before initData, because the
 * callback uses mSmartRefresh and mAdapter.
 */
package com.example.tjhd.project_details.repair;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;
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
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.tjhd.project_details.material_control.adapter.material_control_details_content_adapter;
import com.example.tjhd.project_details.material_control.data.control_details_item;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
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

public class RepairItemDetailsActivity extends BaseActivity implements BaseInterface, OnRefreshListener {

    private SmartRefreshLayout mSmartRefresh;
    private RecyclerView mRecycler;

    private material_control_details_content_adapter mAdapter;
    private String id;
    private ArrayList<control_details_item> mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_item_details);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct((ImageView) findViewById(R.id.activity_repair_item_details_finish));
        mSmartRefresh = findViewById(R.id.activity_repair_item_details_smartRefresh);
        mRecycler = findViewById(R.id.activity_repair_item_details_recycler);
        mSmartRefresh.setOnRefreshListener(this);
        // Returning false stops the recycler from scrolling vertically by itself, so its short
        // fixed list moves only with the views around it.
        LinearLayoutManager layoutManager = new LinearLayoutManager(act) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRecycler.setLayoutManager(layoutManager);
        mAdapter = new material_control_details_content_adapter(act);
        // The adapter is attached at once with no rows, and parsingItem fills it when the request
        // returns.
        mAdapter.updataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        // The id is sent unchanged in every request, including those from pull-to-refresh, so a
        // missing extra is never retried with another value.
        id = getIntent().getStringExtra("id");
        postMaintenanceItem();
    }

    private void postMaintenanceItem() {
        Util.showdialog(act, "");
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).postV3Tj_Maintenance_Item("V3Tj.Maintenance.Item", id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String bodyString = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(bodyString);

                // Both indicators are stopped before the result code is checked, so every
                // response, success or error, ends the loading state.
                Util.dialog_dismiss();
                finishRefresh();
                if(code.equals("200")){
                    parsingItem(bodyString);
                }else if(code.equals("10101")){
                    // A 10101 result clears the stored preferences, closes every activity tracked
                    // by ActivityCollectorTJ and opens the login screen.
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                }else{
                    Util.showToast(act, Utils_Json.getCode_msg(bodyString));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure no message is shown and the rows already displayed stay as
                // they were.
                Util.dialog_dismiss();
                finishRefresh();
            }
        });
    }

    /**
     * Builds the five rows from the response's data object. The "files" value is read as a string
     * and parsed only when it is neither empty nor the literal "null". Each file entry needs both
     * url and name. If one lacks either, the loop stops at that entry and the earlier pairs are
     * kept. For example, [{"url":"a","name":"x"},{"url":"b"}] leaves one url and one name, so the
     * two lists stay index-aligned.
     */
    private void parsingItem(String bodyString) {
        ArrayList<String> fileUrls = new ArrayList<>();
        ArrayList<String> fileNames = new ArrayList<>();

        JSONObject dataObj = null;
        try {
            JSONObject jsonObject = new JSONObject(bodyString);
            dataObj = jsonObject.getJSONObject("data");
            String files = Utils_Json.getStrVal(dataObj, "files");
            if (!files.isEmpty() && !files.equals("null")) {
                JSONArray jsonArray = new JSONArray(files);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    String url = item.getString("url");
                    String name = item.getString("name");
                    fileUrls.add(url);
                    fileNames.add(name);
                }
            }
        } catch (JSONException e) {

        }
        // The text fields are read after the try block, so they are still filled in when the file
        // list fails to parse.
        String contract_name = Utils_Json.getStrVal(dataObj, "contract_name");
        String content = Utils_Json.getStrVal(dataObj, "content");
        String created_user = Utils_Json.getStrVal(dataObj, "created_user");
        String created_at = Utils_Json.getStrVal(dataObj, "created_at");
        mData = new ArrayList<>();
        // Type 1 rows carry a single text value, while the type 2 row carries the parallel url and
        // name lists for the acceptance files.
        mData.add(new control_details_item(1, "合同名称：", contract_name));
        mData.add(new control_details_item(1, "维修内容：", content));
        mData.add(new control_details_item(2, "验收单：    ", fileUrls, fileNames));
        mData.add(new control_details_item(1, "创建人：    ", created_user));
        mData.add(new control_details_item(1, "创建时间：", DateUtils.DeleteSeconds(created_at)));
        // A new list is built on each call, so a refresh replaces the rows instead of adding to
        // them.
        mAdapter.updataList(mData);
    }

    @Override
    public void initViewOper() {

    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        postMaintenanceItem();
    }

    /**
     * finishRefresh is called only while a pull-to-refresh is running. The first load shows just
     * the dialog, so the refresh layout is left untouched then.
     */
    private void finishRefresh() {
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }
}
