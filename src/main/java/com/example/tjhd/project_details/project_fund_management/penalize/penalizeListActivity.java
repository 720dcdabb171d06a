/*
 * Lists the penalties of one project and leads to their details, to creating a new penalty and to
 * the penalty standards. postReceiptList sends the project's global_id to V3En.Punish.List, and
 * parseJson copies data.items into mItems, feeds the adapter and toggles the no-data view. The
 * list reloads on pull-to-refresh and whenever a page launched through registerResult returns,
 * whatever its result. Views and the adapter must exist before initData sends the first request,
 * and initViewOper needs mAdapter.
 */
package com.example.tjhd.project_details.project_fund_management.penalize;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.example.tjhd.project_details.project_fund_management.penalize.adapter.penalizeListAdapter;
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

/**
 * 处罚列表
 */
public class penalizeListActivity extends BaseActivity implements BaseInterface, OnRefreshListener {
    private TextView mTvTitle;
    private Button mButtonStandard;
    private RecyclerView mRecycler;
    private SmartRefreshLayout mSmartRefresh;
    private LinearLayout mLinearNoData;
    private Button mButton;

    // 类型：项目处罚、维修处罚
    private String sourceType = "项目处罚";
    /**
     * Project id from the "global_id" extra; it is sent as global_project_id in each list request
     * and passed on to the new-penalty page.
     */
    private String global_id;

    private penalizeListAdapter mAdapter;
    /**
     * Rows are the raw JSON objects from the response's data.items array, rebuilt on every
     * successful load.
     */
    private ArrayList<JSONObject> mItems = new ArrayList<>();

    private ActivityResultLauncher<Intent> registerResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_penalize_list);
        initView();
        initData();
        initViewOper();
        // Runs last in onCreate, which is still early enough for registerForActivityResult; the
        // click listeners set before it read registerResult only when tapped.
        initResult();
    }

    /**
     * 新建处罚、处罚详情返回后刷新列表
     */
    private void initResult(){
        // The result code and data are ignored: any return from a launched page triggers a reload.
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> postReceiptList());
    }

    @Override
    public void initView() {
        //关闭页面
        ImageView mIvFinish = findViewById(R.id.activity_penalize_list_finish);
        finishAct(mIvFinish);
        mTvTitle = findViewById(R.id.activity_penalize_list_title);
        mButtonStandard = findViewById(R.id.activity_penalize_list_button_standard);
        mSmartRefresh = findViewById(R.id.activity_penalize_list_smartRefresh);
        mSmartRefresh.setOnRefreshListener(this);
        mRecycler = findViewById(R.id.activity_penalize_list_recycler);
        mLinearNoData = findViewById(R.id.activity_penalize_list_noData_linear);
        mButton = findViewById(R.id.activity_penalize_list_button);

        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        // sourceType here is always the project-penalty value, since nothing in this class
        // reassigns it.
        mAdapter = new penalizeListAdapter(act, sourceType);
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        global_id = intent.getStringExtra("global_id");
        String titleName = intent.getStringExtra("titleName");
        String auth = intent.getStringExtra("auth");

        mTvTitle.setText(titleName);
        // The create button is shown only when the "auth" extra equals "RW"; any other value hides
        // it.
        mButton.setVisibility(auth.equals("RW")?View.VISIBLE:View.GONE);
        postReceiptList();
    }

    /**
     * 处罚列表
     */
    private void postReceiptList(){
        Util.showdialog(act, "");
        Map<String ,String> map = new HashMap<>();
        map.put("global_project_id",global_id);
        ApiService mApi = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = mApi.postV3En_PenalizeList("V3En.Punish.List",map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String responseString = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(responseString);
                Util.dialog_dismiss();
                // Stops the refresh indicator before branching, so it ends on every response code.
                finishRefresh();
                if (code.equals("200")){
                    parseJson(responseString);
                }else if (code.equals("10101")){
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                }else {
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

    private void parseJson(String json){
        // Cleared before parsing so a reload replaces rows instead of appending; if parsing fails
        // part-way, the rows read so far remain and are shown.
        mItems.clear();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject object = jsonObject.getJSONObject("data");
            JSONArray mArray = Utils_Json.getJSONArrayVal(object,"items");
            for (int i = 0; i < mArray.length(); i++) {
                JSONObject mObj = mArray.getJSONObject(i);
                mItems.add(mObj);
            }
        }catch (JSONException e){
        }
        mAdapter.upDataList(mItems);
        // The empty-state view is shown exactly when no rows were parsed, which includes a parse
        // failure before the first item.
        mLinearNoData.setVisibility(mItems.isEmpty()?View.VISIBLE:View.GONE);
    }

    @Override
    public void initViewOper() {
        // 点击处罚单进入处罚详情
        mAdapter.setOnItemClickListener(id -> {
            Intent intent = new Intent(act, penalizeDetailsActivity.class);
            intent.putExtra("id",id);
            registerResult.launch(intent);
        });
        mButton.setOnClickListener(v -> {
            StatisticsBase.insertData("新建处罚");
            Intent intent = new Intent(act,selectPenaltyTypeActivity.class);
            intent.putExtra("sourceType",sourceType);
            // An empty SelectId and the project id go to the type-selection page; launching
            // through registerResult makes the list reload afterwards.
            intent.putExtra("SelectId","");
            intent.putExtra("global_id",global_id);
            registerResult.launch(intent);
        });
        mButtonStandard.setOnClickListener(v -> {
            StatisticsBase.insertData("处罚标准");
            StatisticsBase.setCurrent_page("处罚标准");
            Intent intent = new Intent(act, penalizeStandardActivity.class);
            intent.putExtra("sourceType",sourceType);
            // Started with plain startActivity, so returning from the standards page does not
            // reload the list.
            startActivity(intent);
        });
    }

    /**
     * 手动下拉
     * @param refreshLayout 刷新布局
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        postReceiptList();
    }

    /**
     * 刷新结束，关闭刷新
     */
    private void finishRefresh() {
        // The state check lets loads started from initData or from an activity result, which have
        // no pull gesture, leave the layout alone.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }

}
