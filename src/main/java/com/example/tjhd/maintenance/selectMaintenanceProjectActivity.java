/*
 * Shows a searchable, pull-to-refresh list of projects from the getCanSelectProjectList endpoint
 * and lets the user pick one. The intent's source_type picks the flow. For "新建", the current
 * selection is preloaded from extras and the pick goes back to the caller as a result. For "列表",
 * the pick is forwarded to newMaintenanceMattersActivity. Each search edit updates keyword and
 * sends the request again, and a reply is applied only if the keyword it was sent with still
 * matches. Adapter taps write the select_* fields, which the confirm button then reads.
 */
package com.example.tjhd.maintenance;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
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
import com.example.tjhd.fragment.maintenance.selectMaintenanceProjectAdapter;
import com.example.tjhd_hy.project.utils.BaseEditText;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.toast.ToastUtils;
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

public class selectMaintenanceProjectActivity extends BaseActivity implements BaseInterface, OnRefreshListener {

    private SmartRefreshLayout mSmartRefresh;
    private RecyclerView mRecycler;
    private LinearLayout mLinearNoData;
    private Button mButton;

    private BaseEditText mEditSearch;
    /**
     * Current search text; while it is empty the request carries no keyword parameter at all.
     */
    private String keyword = "";


    private selectMaintenanceProjectAdapter mAdapter;
    /**
     * Rows from the last accepted reply; parsingList clears and refills this same list and hands
     * it to the adapter.
     */
    private ArrayList<JSONObject> mItems = new ArrayList<>();

    /**
     * The current selection; an empty select_global_id means nothing is chosen, and the confirm
     * button refuses to proceed then.
     */
    private String select_global_id = "";
    private String select_project_name = "";
    private String source_type = "";
    private String select_eid = "";
    /**
     * Sent as a request parameter, passed to the adapter with every list update, and forwarded on
     * the "列表" path.
     */
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance_select_project);
        // initView must run first because the request started in initData calls back into
        // mAdapter, and listeners are attached only after the first request is sent.
        initView();
        initData();
        initViewOper();
    }


    @Override
    public void initView() {
        finishAct((ImageView) findViewById(R.id.activity_maintenance_select_project_finish));
        mEditSearch = findViewById(R.id.activity_maintenance_select_project_search);
        mSmartRefresh = findViewById(R.id.activity_maintenance_select_project_smartRefresh);
        mSmartRefresh.setOnRefreshListener(this);
        mRecycler = findViewById(R.id.activity_maintenance_select_project_recycler);
        mLinearNoData = findViewById(R.id.activity_maintenance_select_project_noData_linear);
        mButton = findViewById(R.id.activity_maintenance_select_project_button);

        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new selectMaintenanceProjectAdapter();
        // initData has not run yet, so select_global_id and type are still their empty defaults
        // here; parsingList later passes the real values.
        mAdapter.upDataList(null, select_global_id, type);
        mRecycler.setAdapter(mAdapter);

    }

    @Override
    public void initData() {
        source_type = getIntent().getStringExtra("source_type");
        type = getIntent().getStringExtra("type");
        // Only the "新建" flow preloads a selection, so a previously chosen project can already
        // count as selected and the button works without a new tap.
        if (source_type.equals("新建")) {
            select_global_id = getIntent().getStringExtra("select_global_id");
            select_project_name = getIntent().getStringExtra("select_project_name");
            select_eid = getIntent().getStringExtra("select_eid");
        }

        // First load, sent with an empty keyword.
        postGetAppList();

    }

    private void postGetAppList() {
        Util.showdialog(act, "加载中...");
        Map<String, String> parms = new HashMap<>();
        // An empty keyword is left out of the map instead of being sent as an empty value.
        if (!keyword.isEmpty()) {
            parms.put("keyword", keyword);
        }
        parms.put("type", type);
        // Snapshot of the keyword this request is for; e.g. typing "a" then "ab" sends two
        // requests, and if the "a" reply arrives after keyword became "ab", "a" differs from "ab"
        // and that reply is skipped.
        final String requestKeyword = keyword;
        ApiManager.getInstance().create(ApiService.class).postV3Tj_MaintenanceEmergency_getCanSelectProjectList("V3Tj.MaintenanceEmergency.getCanSelectProjectList", parms).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(result);
                // The dialog and the pull-to-refresh spinner are closed before the code is
                // checked, so they close on every reply, whatever its status.
                Util.dialog_dismiss();
                finishRefresh();
                if (code.equals("200")) {

                    if (requestKeyword.equals(keyword)) {
                        parsingList(result);
                    }
                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(result));
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure shows no message and leaves the previous rows in place.
                Util.dialog_dismiss();
                finishRefresh();
            }
        });
    }

    private void parsingList(String result) {
        // Cleared before parsing, so a malformed body ends with an empty list and the no-data view
        // shown.
        mItems.clear();
        // A JSONException ends the loop early; rows added before it stay in the list.
        try {
            JSONObject mRoot = new JSONObject(result);
            JSONArray mArray = Utils_Json.getJSONArrayVal(mRoot, "data");
            for (int i = 0; i < mArray.length(); i++) {
                JSONObject object = mArray.getJSONObject(i);
                mItems.add(object);
            }
        } catch (JSONException e) {
        }
        // The selection is passed along with every list so the chosen project stays marked after a
        // refresh or search.
        mAdapter.upDataList(mItems, select_global_id, type);

        mLinearNoData.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initViewOper() {
        mButton.setOnClickListener(v -> {
            // A project must have been tapped, or preloaded in the "新建" flow.
            if (select_global_id.isEmpty()) {
                ToastUtils.show("请选择项目");
                return;
            }
            // With any source_type other than the two handled values, the activity just finishes
            // without starting anything or setting a result.
            if (source_type.equals("列表")) {
                Intent intent = new Intent(act, newMaintenanceMattersActivity.class);
                intent.putExtra("select_global_id", select_global_id);
                intent.putExtra("select_project_name", select_project_name);
                intent.putExtra("select_eid", select_eid);
                intent.putExtra("type", type);
                startActivity(intent);
            } else if (source_type.equals("新建")) {
                Intent intent = new Intent();
                intent.putExtra("select_global_id", select_global_id);
                intent.putExtra("select_project_name", select_project_name);
                intent.putExtra("select_eid", select_eid);
                setResult(RESULT_OK, intent);
            }
            finish();
        });

        // A tap only records the selection; nothing happens until the confirm button is pressed.
        mAdapter.setOnItemClickListener((global_id, project_name, enterprise_id) -> {
            select_global_id = global_id;
            select_project_name = project_name;
            select_eid = enterprise_id;
        });

        // A touch-down anywhere on the list takes focus off the search box; returning the default
        // result keeps scrolling and item taps working.
        mRecycler.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    Util.clearFocus(mEditSearch, act);

                }
                return super.onInterceptTouchEvent(rv, e);
            }
        });

        mEditSearch.setOnMyFocusChangeListenerr(() -> {

        });

        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including clearing the box, sends a fresh request with the new
                // keyword.
                keyword = s.toString();
                postGetAppList();
            }
        });

    }


    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull-to-refresh reloads with whatever keyword is currently typed.
        postGetAppList();
    }

    private void finishRefresh() {
        // The same callbacks also end loads that were not started by a pull, so finishRefresh is
        // called only while the layout is actually refreshing.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }
}
