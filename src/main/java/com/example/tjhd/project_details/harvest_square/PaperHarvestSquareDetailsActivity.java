/*
 * Shows one record's details, loading them through the Detail request on open, on a new intent and
 * on pull-to-refresh. From the result it fills a sectioned list, sets the title and may show an
 * edit button. The response's type, global_project_id, contract_id and data object are kept in
 * fields because the button uses them. For type "1" the button opens the paper editor with the
 * stored JSON. For any other type it first requests the items, then opens the online editor with
 * the raw response.
 */
package com.example.tjhd.project_details.harvest_square;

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
import com.example.tjhd.project_details.change_negotiation.adapter.DetailsButtonAdapter;
import com.example.tjhd.project_details.harvest_square.adapter.PaperHarvestSquareDetailsAdapter;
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
 * 纸质收方
 */
public class PaperHarvestSquareDetailsActivity extends BaseActivity implements BaseInterface,
        OnRefreshListener {
    /**
     * The title is set from the response type rather than fixed in the layout.
     */
    private TextView mTitleTv;

    private PaperHarvestSquareDetailsAdapter mAdapter;

    private RecyclerView mRecycler;

    private SmartRefreshLayout mSmartRefresh;

    private DetailsButtonAdapter mAdapterButton;

    private RecyclerView mRecyclerButton;

    private String id;
    private String type = "";
    /**
     * Both this and contract_id stay empty until a detail response arrives, and the edit intents
     * pass them on as they are.
     */
    private String global_project_id = "";

    private String contract_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper_harvest_square_details);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_paper_harvest_square_details_finish));

        mTitleTv = findViewById(R.id.activity_paper_harvest_square_details_title);

        mSmartRefresh = findViewById(R.id.activity_paper_harvest_square_details_smartRefresh);
        mSmartRefresh.setOnRefreshListener(this);

        mRecycler = findViewById(R.id.activity_paper_harvest_square_details_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new PaperHarvestSquareDetailsAdapter(act);
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);

        mRecyclerButton = findViewById(R.id.activity_paper_harvest_square_details_recycler_button);
        // The third argument reverses the layout, so buttons are placed from the end of the row.
        mRecyclerButton.setLayoutManager(new LinearLayoutManager(act, RecyclerView.HORIZONTAL, true));
        mAdapterButton = new DetailsButtonAdapter();
        mAdapterButton.upDataList(null);
        mRecyclerButton.setAdapter(mAdapterButton);
    }


    /**
     * Reloads the detail with the new intent's id.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so only the id field moves to the new record while getIntent
        // still returns the old intent.
        id = intent.getStringExtra("id");
        postDetail();
    }

    @Override
    public void initData() {
        id = act.getIntent().getStringExtra("id");
        postDetail();
    }

    /**
     * Loads the record for the current id and rebuilds the list and the button row from the
     * response. Code 10101 sends the user to login, and other codes show the server message.
     */
    private void postDetail() {
        Util.showdialog(act, "");
        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = apiService.postV3Tj_Scene_Detail("V3Tj.Scene.Detail", id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String code_str = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(code_str);
                Util.dialog_dismiss();
                // Called in both callbacks so a pull-to-refresh spinner stops on success, error
                // and failure alike.
                finishRefresh();
                if (code.equals("200")) {
                    ArrayList<PaperHarvestSquareDetailsAdapter.Data> datas = new ArrayList<>();

                    try {
                        // Writes the shared field; if parsing fails, the previous record's object
                        // is left in place.
                        jsonObject = new JSONObject(code_str).getJSONObject("data");
                    } catch (JSONException e) {
                    }

                    String button = Utils_Json.getStrVal(jsonObject, "button");
                    type = Utils_Json.getStrVal(jsonObject, "type");
                    global_project_id = Utils_Json.getStrVal(jsonObject, "global_project_id");
                    contract_id = Utils_Json.getStrVal(jsonObject, "contract_id");

                    // The first section is always document info built from the same object. The
                    // second section's label and the number passed with it depend on type. The
                    // list ends with an entry built from the number 100 alone.
                    datas.add(new PaperHarvestSquareDetailsAdapter.Data(1, "单据信息", jsonObject));
                    if (type.equals("1")){
                        datas.add(new PaperHarvestSquareDetailsAdapter.Data(1, "收方信息", jsonObject));
                        mTitleTv.setText("纸质收方");
                    }else{
                        datas.add(new PaperHarvestSquareDetailsAdapter.Data(2, "线上收方_收方信息", jsonObject));
                        mTitleTv.setText("线上收方");
                    }
                    datas.add(new PaperHarvestSquareDetailsAdapter.Data(100));
                    mAdapter.upDataList(datas);

                    // The edit button appears only when the server sends "edit"; any other value
                    // clears the row.
                    if (button.equals("edit")) {
                        ArrayList<String> datas1 = new ArrayList<>();
                        datas1.add("编辑");
                        mAdapterButton.upDataList(datas1);
                    } else {
                        mAdapterButton.upDataList(null);
                    }
                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(code_str));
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
     * Shared between postDetail and the button handler; it is null until a detail response has
     * been parsed.
     */
    JSONObject jsonObject = null;

    @Override
    public void initViewOper() {
        // The handler ignores which button was hit, because the row only ever holds the single
        // edit button.
        mAdapterButton.setOnItemClickListener((i, s) -> {

            if (type.equals("1")){
                Intent it = new Intent(act, PaperHarvestSquareActivity.class);
                it.putExtra("global_id", global_project_id);
                it.putExtra("jsonObject", jsonObject.toString());
                it.putExtra("tag", "edit");
                startActivity(it);
            }else{
                postGetItems();
            }

        });
    }

    /**
     * Requests the items for id with "scene", and on 200 opens the online editor with the whole
     * response body. It also passes contract_id and id, which the paper path does not send.
     */
    private void postGetItems() {
        Util.showdialog(act, "");
        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = apiService.postV3Tj_Scene_GetItems("V3Tj.Scene.GetItems", id, "scene");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String code_str = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(code_str);
                Util.dialog_dismiss();
                if (code.equals("200")) {
                    Intent it = new Intent(act, OnlineHarvestSquareActivity.class);
                    it.putExtra("global_id", global_project_id);
                    it.putExtra("jsonObject", code_str);
                    it.putExtra("tag", "edit");
                    it.putExtra("contract_id", contract_id);
                    it.putExtra("id", id);
                    startActivity(it);
                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(code_str));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        postDetail();
    }

    private void finishRefresh() {
        // Only ends the refresh when one is running, since postDetail also runs from initData and
        // onNewIntent without a pull.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }
}
