/*
 * Lists a project's survey reports and routes each one to the right screen. Every onResume fires
 * two independent requests: onGetSurType decides whether the create button is shown, and init_list
 * fetches the reports, which parsing_json turns into JSON strings for SurVeyManageAdapter.
 * Pull-to-refresh reruns init_list after a short delay. Tapping a report opens the web detail for
 * effective reports and the editor otherwise, while the create button opens the type picker;
 * returning from any of these triggers onResume and so reloads both. The project id and auth come
 * from the intent in initData and are reused for every request and launched screen.
 */
package com.example.tjhd.project_details.project_reconnaissance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.example.tjhd.project_details.project_reconnaissance.adapter.SurVeyManageAdapter;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 踏勘报告列表
 */

public class SurveyManagementActivity extends BaseActivity implements BaseInterface {

    private ImageView mFinish;  // 标题左侧返回按钮
    private TextView mTvTitle; // 标题名字

    private Button mButton;   //   新建踏勘报告按钮
    private LinearLayout fragment_no_data;   // 无数据页面

    private RecyclerView mRecycler;   //  踏勘报告列表

    private SurVeyManageAdapter mAdapter;

    private SwipeRefreshLayout swipeRefreshView;
    /**
     * Rebuilt from scratch on every successful list response, one JSON string per report item.
     */
    private ArrayList<String> mDatas;   //  列表数据
    private LinearLayoutManager lin;
    private String mproject_id;   //   项目id
    private LinearLayout mButton_linear;
    /**
     * Only "RW" shows the create button; the value is forwarded to every screen opened from here.
     */
    private String auth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reconnaissance_report_list);

        initView();
        initData();
        initViewOper();
        // Runs after initView because it configures swipeRefreshView, which is found there.
        initSwipeRefreshLayout();
    }

    /**
     * 下拉刷新
     */
    private void initSwipeRefreshLayout() {
        // 设置下拉进度的背景颜色
        swipeRefreshView.setProgressBackgroundColorSchemeResource(android.R.color.white);
        // 设置下拉刷新的按钮的颜色
        swipeRefreshView.setColorSchemeResources(R.color.c409dfe);
        // 下拉时触发SwipeRefreshLayout的下拉动画，动画完毕之后就会回调这个方法
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 这里是主线程
                // 延迟1.2秒后重新加载列表
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // init_list only queues the request, so the spinner is collapsed right
                        // after queueing, before the response arrives and the list changes.
                        init_list();
                        // 加载完数据设置为不刷新状态，将下拉进度收起来
                        swipeRefreshView.setRefreshing(false);
                    }
                }, 1200);

            }
        });
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_reconnaissance_report_list_finish);
        mRecycler = findViewById(R.id.activity_reconnaissance_report_list_recycler);
        swipeRefreshView = findViewById(R.id.activity_reconnaissance_report_list_SwipeRefreshLayout);
        mButton = findViewById(R.id.activity_reconnaissance_report_list_linear_button);
        mButton_linear = findViewById(R.id.activity_reconnaissance_report_list_linear_button_linear);
        fragment_no_data = findViewById(R.id.fragment_construction_questions_nodata);
        mTvTitle = findViewById(R.id.activity_reconnaissance_report_list_title);
        lin = new LinearLayoutManager(act);
        mRecycler.setLayoutManager(lin);
        // 列表适配器
        mAdapter = new SurVeyManageAdapter(act);
        // Starts the adapter with no data so the RecyclerView has an adapter before the first
        // response.
        mAdapter.updataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        Intent intent = act.getIntent();
        mproject_id = intent.getStringExtra("xm_id");
        auth = intent.getStringExtra("auth");
        String titleName = intent.getStringExtra("titleName");
        // Falls back to the default title "踏勘管理" when the caller sends no titleName.
        mTvTitle.setText(titleName == null ? "踏勘管理" : titleName);
    }


    @Override
    protected void onResume() {
        super.onResume();
        onGetSurType();
        // Both requests run on every resume, including the first one after onCreate, so the button
        // state and the list are refreshed after returning from a child screen.
        init_list();
    }

    /**
     * 获取踏勘报告
     */
    private void init_list() {
        ApiManager.getInstance().create(ApiService.class).postV3En_ProjectSurvey_GetSurveyListNew("V3En.ProjectSurvey.GetSurveyListNew", mproject_id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result_json = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(result_json);
                // The "200" branch renders the list; "10101" clears stored preferences, closes all
                // tracked activities and opens login; any other code shows the server's message as
                // a toast.
                switch (code) {
                    case "200":
                        parsing_json(result_json);
                        break;
                    case "10101":
                        Utils_Sp.DeleteAll(act);
                        ActivityCollectorTJ.finishAll(act);
                        startActivity(new Intent(act, LoginActivity.class));
                        break;
                    default:
                        String msg = Utils_Json.getCode_msg(result_json);
                        Util.showToast(act, msg);
                        break;
                }
            }

            // Network failures are ignored, leaving the current list on screen.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * A missing or malformed "data" object or "items" array falls back to an empty array, so the
     * empty-state view is shown.
     */
    private void parsing_json(String json) {
        JSONArray items;
        try {
            JSONObject dataObject = new JSONObject(json).getJSONObject("data");
            items = dataObject.getJSONArray("items");
        } catch (JSONException e) {
            items = new JSONArray();
        }
        // 创建列表显示数据
        mDatas = new ArrayList<>();
        if (items.length() != 0) {
            for (int a = 0; a < items.length(); a++) {
                try {
                    // An item that cannot be read is skipped, so mDatas may be shorter than items.
                    mDatas.add(items.get(a).toString());
                } catch (JSONException e) {
                }
            }
        }

        // With no items, the list container is hidden, so pull-to-refresh is unavailable until a
        // resume reloads the data; the adapter keeps its previous rows while hidden, e.g. after
        // the last report disappears, the earlier rows stay in the adapter but are not visible.
        if (mDatas.size() == 0) {
            fragment_no_data.setVisibility(View.VISIBLE);
            swipeRefreshView.setVisibility(View.GONE);
        } else {
            fragment_no_data.setVisibility(View.GONE);
            swipeRefreshView.setVisibility(View.VISIBLE);
            mAdapter.updataList(mDatas);
        }
    }

    // 获取新增踏勘报告项目类型
    private void onGetSurType() {
        // Only the count of types is used: an empty array hides the create button, and any other
        // size shows it for "RW" users only.
        ApiManager.getInstance().create(ApiService.class).postV3En_ProjectSurvey_GetSurveyType("V3En.ProjectSurvey.GetProjectSurveyType", mproject_id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result_json = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(result_json);
                switch (code) {
                    case "200":
                        JSONArray resultArray;
                        try {
                            resultArray = new JSONObject(result_json).getJSONArray("data");
                        } catch (JSONException e) {
                            resultArray = new JSONArray();
                        }
                        if (resultArray.length() == 0) {
                            mButton_linear.setVisibility(View.GONE);
                        } else {
                            if (auth.equals("RW")) {
                                mButton_linear.setVisibility(View.VISIBLE);
                            } else {
                                mButton_linear.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case "10101":
                        Utils_Sp.DeleteAll(act);
                        ActivityCollectorTJ.finishAll(act);
                        startActivity(new Intent(act, LoginActivity.class));
                        break;
                    default:
                        String msg = Utils_Json.getCode_msg(result_json);
                        Util.showToast(act, msg);
                        break;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

    }

    @Override
    public void initViewOper() {
        mFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsBase.insertData("新建踏勘报告");
                Intent intent = new Intent(act, ReconnaissanceTypeActivity.class);
                intent.putExtra("xm_id", mproject_id);
                intent.putExtra("auth", auth);
                intent.putExtra("status", "未提交");
                // The list reloads through onResume when the picker closes.
                startActivityForResult(intent, 66);
            }
        });

        mAdapter.setOnItemClickListener(new SurVeyManageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, String status, String type, String survey_id, String type_name) {
                // Effective ("已生效") reports open as a web page; every other status goes to
                // SurveyActivity together with its status and type name.
                if (status.equals("已生效")) {
                    Intent intent = new Intent(act, SurveyDetailWebActivity.class);
                    intent.putExtra("project_id", mproject_id);
                    intent.putExtra("survey_id", survey_id);
                    intent.putExtra("type", type);
                    intent.putExtra("auth", auth);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(act, SurveyActivity.class);
                    intent.putExtra("xm_id", mproject_id);
                    intent.putExtra("type", type);
                    intent.putExtra("status", status);
                    intent.putExtra("survey_id", survey_id);
                    intent.putExtra("auth", auth);
                    intent.putExtra("type_name", type_name);
                    // Only an unsubmitted ("未提交") report gets model 1 here; any other status is
                    // launched without a model extra.
                    if (status.equals("已生效")) {
                        intent.putExtra("model", 2);
                    } else if (status.equals("未提交")) {
                        intent.putExtra("model", 1);
                    }
                    startActivityForResult(intent, 66);
                }
            }
        });
    }
}
