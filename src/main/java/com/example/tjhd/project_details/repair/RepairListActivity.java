/*
 * Lists the maintenance records for a global id ten at a time, with a keyword search. onRefresh,
 * onLoadMore, each change in the search text and a RESULT_OK return from NewRepairActivity all set
 * page and then call postMaintenanceItems. Each request is numbered from requestSeq, and only the
 * callback of the newest one is applied. A first page replaces mItems, while later pages are
 * appended to it. The upload button is shown only when the "708" menu entry grants "RW", and
 * tapping a row opens RepairItemDetailsActivity with that row's id.
 */
package com.example.tjhd.project_details.repair;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.application.MyApplication;
import com.example.auth.GetMenuAuth;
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
import com.example.tjhd_hy.project.utils.BaseEditText;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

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

public class RepairListActivity extends BaseActivity implements BaseInterface, OnRefreshLoadMoreListener {


    private SmartRefreshLayout mSmartRefresh;
    private RecyclerView mRecycler;

    private TextView mTvTitle;
    private RepairListAdapter mAdapter;
    private BaseEditText mSearchEdit;
    /**
     * The adapter stores this same list object, because upDataList keeps the reference, so
     * clearing or appending here changes what it shows at the next notify.
     */
    private ArrayList<JSONObject> mItems = new ArrayList<>();
    private String keyword = "";
    private LinearLayout mLinearNoData;
    private Button mButton;

    /**
     * Pages count from 1. When a later page fails, page is moved back so the next load-more asks
     * for that page again.
     */
    private int page = 1;
    private final int perpage = 10;
    /**
     * Incremented for every request sent. Callbacks whose captured number no longer equals it are
     * ignored.
     */
    private int requestSeq = 0;
    private String global_id;
    private String project_id;
    private ActivityResultLauncher<Intent> registerResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_list);
        initView();
        initData();
        initViewOper();
        // The result launcher is registered inside onCreate, before the activity starts. It is
        // launched only from the button click.
        initResult();
    }

    private void initResult() {
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Only RESULT_OK reloads from page 1. Any other result leaves the current list
            // unchanged.
            if (result.getResultCode() == RESULT_OK) {
                page = 1;
                postMaintenanceItems();
            }
        });
    }

    @Override
    public void initView() {
        finishAct((ImageView) findViewById(R.id.activity_repair_list_finish));
        mTvTitle = findViewById(R.id.activity_repair_list_title);
        mSearchEdit = findViewById(R.id.activity_repair_list_search);
        mSmartRefresh = findViewById(R.id.activity_repair_list_smartRefresh);
        mRecycler = findViewById(R.id.activity_repair_list_recycler);
        mLinearNoData = findViewById(R.id.activity_repair_list_noData_linear);
        mButton = findViewById(R.id.activity_repair_list_button);

        mSmartRefresh.setOnRefreshLoadMoreListener(this);
        mSmartRefresh.setEnableAutoLoadMore(true);
        mSmartRefresh.setEnableRefresh(true);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new RepairListAdapter();
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);

    }

    @Override
    public void initData() {
        global_id = getIntent().getStringExtra("global_id");
        project_id = getIntent().getStringExtra("project_id");
        String titleName = getIntent().getStringExtra("titleName");
        mTvTitle.setText(titleName);

        postMaintenanceItems();
        // When the menu map has no "708" entry, auth becomes "" and the button stays hidden.
        GetMenuAuth authorizationAction = MyApplication.mGetMenu.get("708");
        String auth = authorizationAction == null ? "" : authorizationAction.getAuth();
        mButton.setVisibility(auth.equals("RW") ? View.VISIBLE : View.GONE);
    }

    private void postMaintenanceItems() {
        // The blocking dialog is shown only for a first page. Later pages rely on the refresh
        // layout's load-more footer.
        if (page == 1) {
            Util.showdialog(act, "加载中...");
        }
        Map<String, String> keys = new HashMap<>();
        // An empty keyword is left out of the request, so the unfiltered list is returned.
        if (!keyword.isEmpty()) keys.put("keyword", keyword);

        // The page is captured when the request is sent, because page may change before the
        // callback runs.
        final int requestPage = page;
        final int seq = ++requestSeq;
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).postV3Tj_Maintenance_Items("V3Tj.Maintenance.Items", global_id, ""+page, "10", keys);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Stale callbacks return before doing anything, because the newer request will
                // dismiss the dialog and finish the indicators. For example, typing "a" then "ab"
                // sends requests 1 and 2, and a late reply to request 1 is dropped.
                if (seq != requestSeq) return;
                Util.dialog_dismiss();
                finishRefresh();
                String bodyString = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(bodyString);
                if(code.equals("200")){
                    // The old rows are cleared only once a first page succeeds, so they stay
                    // visible while the new search or refresh is loading.
                    if (requestPage == 1) mItems.clear();
                    try {
                        JSONObject dataObj = new JSONObject(bodyString);
                        JSONObject itemsObj = dataObj.getJSONObject("data");
                        JSONArray items = Utils_Json.getJSONArrayVal(itemsObj, "items");
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject jsonObject = items.getJSONObject(i);
                            mItems.add(jsonObject);
                        }
                    } catch (JSONException e) {

                    }
                    mAdapter.upDataList(mItems);
                    // The empty view depends on the whole accumulated list, not on the last page
                    // alone.
                    mLinearNoData.setVisibility(mItems.isEmpty() ? View.VISIBLE:View.GONE);
                }else if(code.equals("10101")){
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                }else{
                    // For example, if page 3 fails, page becomes 2 and the next onLoadMore asks
                    // for page 3 again. A failed first page leaves page at 1.
                    if (requestPage > 1) page = requestPage - 1;
                    Util.showToast(act, Utils_Json.getCode_msg(bodyString));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (seq != requestSeq) return;
                if (requestPage > 1) page = requestPage - 1;
                Util.dialog_dismiss();
                finishRefresh();
            }
        });
    }

    @Override
    public void initViewOper() {
        mRecycler.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Touching the list drops the search field's focus. The touch is passed on
                // unchanged, so rows still receive their clicks.
                if(e.getAction() == MotionEvent.ACTION_DOWN){
                    Util.clearFocus(mSearchEdit, act);
                }
                return super.onInterceptTouchEvent(rv, e);
            }
        });
        mSearchEdit.setOnMyFocusChangeListenerr(()->{
        });

        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a new page-1 search. The requestSeq check means only the reply
                // to the latest text is applied.
                keyword = s.toString();
                page = 1;
                postMaintenanceItems();
                StatisticsBase.insertDataNoDuration("搜索");
            }
        });

        mButton.setOnClickListener((v)->{
            StatisticsBase.insertData("上传验收单");
            Util.clearFocus(mSearchEdit, act);
            Intent intent = new Intent(act, NewRepairActivity.class);
            intent.putExtra("global_id", global_id);
            intent.putExtra("project_id", project_id);
            // The upload screen is launched through registerResult, so a RESULT_OK return reloads
            // the list from page 1.
            registerResult.launch(intent);
        });

        // The details screen is opened with plain startActivity, so returning from it does not
        // reload the list.
        mAdapter.setOnItemClickListener((id)->{
            StatisticsBase.insertData("详情");
            Util.clearFocus(mSearchEdit, act);
            Intent intent = new Intent(act, RepairItemDetailsActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // page is increased before the request is sent, and the callbacks move it back if that
        // page fails.
        page += 1;
        postMaintenanceItems();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        postMaintenanceItems();
    }

    /**
     * Closes whichever indicator is active, either the pull-to-refresh header or the load-more
     * footer, and does nothing when neither is running.
     */
    private void finishRefresh() {
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        } else if (mSmartRefresh.getState() == RefreshState.Loading) {
            mSmartRefresh.finishLoadMore();
        }
    }
}
