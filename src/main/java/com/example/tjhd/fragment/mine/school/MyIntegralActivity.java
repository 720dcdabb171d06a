/*
 * Shows the user's point balance and a paged list of point tasks, loaded from the
 * App.Point.GetUserTask call. onCreate binds views, fetches page 1, then wires the click handlers.
 * Pull-to-refresh, load-more, onNewIntent and a successful reward claim all set the shared page
 * counter and rerun postGetUserTask. Each response fills mItems and updates eid, mall_group and
 * the balance, which the rules screen and the exam screen read later. A balance change is also
 * returned to the caller through setResult.
 */
package com.example.tjhd.fragment.mine.school;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.example.tjhd.examination.AssessmentTitleActivity;
import com.example.tjhd.fragment.mine.school.adapter.MyIntegralAdapter;
import com.example.tjhd.project_details.settlementManagement.ContactLetterActivity;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.toast.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.zackratos.ultimatebarx.library.UltimateBarX;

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
 * 我的积分
 */
public class MyIntegralActivity extends BaseActivity implements BaseInterface, OnRefreshLoadMoreListener {

    private TextView mTvNumber;
    private LinearLayout mRecordingLinear, mLinearNoData;
    private LinearLayout mRulesLinear;
    private SmartRefreshLayout mSmartRefresh;
    private MyIntegralAdapter mAdapter;
    private RecyclerView mRecycler;
    private ImageView mImageView;
    private TextView mTvContent;

    /**
     * Accumulates every page loaded so far; the same list object is handed to the adapter after
     * each successful response.
     */
    private ArrayList<JSONObject> mItems = new ArrayList<>();
    /**
     * One-based page to request next; onLoadMore raises it before the request and failed requests
     * roll it back.
     */
    private int page = 1;
    private int page_size = 10;

    /**
     * Taken from the latest task response and passed along when the user opens an exam from a
     * task.
     */
    private String eid = "";
    /**
     * Taken from the latest task response; the value "6" hides the header image and message and
     * switches the rules screen title.
     */
    private String mall_group = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_integral);
        initView();
        initData();
        initViewOper();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Restarts from page 1 so the success branch clears mItems instead of appending to it.
        page = 1;
        // Jumps to the top first so the reloaded first page is in view.
        if (!mItems.isEmpty()) {
            mRecycler.scrollToPosition(0);
        }
        postGetUserTask();
    }

    @Override
    public void initView() {
        UltimateBarX.with(MyIntegralActivity.this)
                .fitWindow(false)
                .light(false)
                .colorRes(R.color.transparent)
                .applyStatusBar();

        ImageView jump_link_client_closeIv = findViewById(R.id.activity_my_integral_finish);
        finishAct(jump_link_client_closeIv);

        mTvNumber = findViewById(R.id.activity_my_integral_number);
        mRecordingLinear = findViewById(R.id.activity_my_integral_recording_linear);
        mRulesLinear = findViewById(R.id.activity_my_integral_rules_linear);
        mTvContent = findViewById(R.id.activity_my_integral_content);
        mSmartRefresh = findViewById(R.id.activity_my_integral_smartRefresh);
        mLinearNoData = findViewById(R.id.activity_my_integral_noData_linear);
        mLinearNoData.setBackgroundColor(Color.parseColor("#FFFFFF"));
        TextView text_content = findViewById(R.id.test_text_content);
        text_content.setText("暂无积分任务");
        // This activity handles both pull-to-refresh and load-more through onRefresh and
        // onLoadMore.
        mSmartRefresh.setOnRefreshLoadMoreListener(this);
        mSmartRefresh.setEnableAutoLoadMore(true);
        mSmartRefresh.setEnableRefresh(true);
        mImageView = findViewById(R.id.activity_my_integral_image);


        mRecycler = findViewById(R.id.activity_my_integral_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(act);
        mRecycler.setLayoutManager(layoutManager);
        mAdapter = new MyIntegralAdapter(act);
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        postGetUserTask();
    }

    /**
     * Sends the current page and page_size and shows a loading dialog. On success it replaces or
     * extends mItems and refreshes the header. On an error code or a network failure it steps page
     * back.
     */
    private void postGetUserTask() {
        Util.showdialog(act, "");
        Map<String, String> map = new HashMap<>();
        // Captured so the callbacks can tell whether page still holds the value this request was
        // sent with.
        final int requestPage = page;
        map.put("page", page + "");
        map.put("page_size", page_size + "");
        ApiManager.getInstance()
                .create(ApiService.class)
                .postApp_Point_GetUserTask("App.Point.GetUserTask", map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String resultStr = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(resultStr);
                        Util.dialog_dismiss();
                        // Ends whichever refresh or load-more animation is running, whatever the
                        // result code.
                        finishRefresh();
                        if (code.equals("200")) {
                            // Page 1 means a refresh or reload, so earlier rows are dropped; later
                            // pages append.
                            if (page == 1) {
                                mItems.clear();
                            }
                            JSONObject dataObj = null;
                            // If the body is not valid JSON or has no data object, dataObj stays
                            // null and the lookups below run on null.
                            try {
                                JSONObject obj = new JSONObject(resultStr);
                                dataObj = obj.getJSONObject("data");
                            } catch (JSONException e) {
                            }
                            eid = Utils_Json.getStrVal(dataObj, "eid");
                            JSONArray array = Utils_Json.getJSONArrayVal(dataObj, "items");
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    mItems.add(array.getJSONObject(i));
                                } catch (JSONException e) {
                                }
                            }

                            String point = Utils_Json.getStrVal(dataObj, "point");
                            String msg = Utils_Json.getStrVal(dataObj, "msg");

                            mall_group = Utils_Json.getStrVal(dataObj, "mall_group");
                            // mall_group "6" clears the message and hides the image; any other
                            // value shows the server msg.
                            if (mall_group.equals("6")) {
                                mImageView.setVisibility(View.GONE);
                                mTvContent.setText("");
                            } else {
                                mImageView.setVisibility(View.VISIBLE);
                                mTvContent.setText(msg);
                            }

                            // The result intent is only set when the new balance differs from the
                            // text on screen. For example, "120" shown and "130" received gives
                            // RESULT_OK with point "130".
                            String s = mTvNumber.getText().toString().trim();
                            if (!s.equals(point)) {
                                Intent intent = new Intent();
                                intent.putExtra("point", point);
                                setResult(Activity.RESULT_OK, intent);
                                mTvNumber.setText(point);
                            }
                            mAdapter.upDataList(mItems);
                            // The empty-state panel shows only when no rows have been collected
                            // across all loaded pages.
                            mLinearNoData.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
                        } else if (code.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            // Undoes the load-more increment so the next scroll retries the same
                            // page. For example, a failed request for page 3 sets page back to 2,
                            // and the next onLoadMore asks for 3 again. It is skipped if page
                            // changed while the request was in flight, or if it was page 1.
                            if (page == requestPage && requestPage > 1) page = requestPage - 1;
                            Util.showToast(act, Utils_Json.getCode_msg(resultStr));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (page == requestPage && requestPage > 1) page = requestPage - 1;
                        Util.dialog_dismiss();
                        finishRefresh();
                    }
                });
    }

    @Override
    public void initViewOper() {
        // Each click records a statistics event and sets the current page name before navigating.
        mRecordingLinear.setOnClickListener(v -> {
            StatisticsBase.insertData("积分记录");
            StatisticsBase.setCurrent_page("积分记录");
            Intent intent = new Intent(act, MyIntegralRecordActivity.class);
            startActivity(intent);
        });

        mRulesLinear.setOnClickListener(v -> {
            StatisticsBase.insertData("积分规则");
            StatisticsBase.setCurrent_page("积分规则");
            Intent intent = new Intent(act, ContactLetterActivity.class);
            // The same ContactLetterActivity shows either rules text, chosen by the title extra,
            // which depends on the mall_group from the last response.
            if (mall_group.equals("6")) {
                intent.putExtra("title", "应急维保积分规则");
            } else {
                intent.putExtra("title", "积分规则");
            }
            act.startActivity(intent);
        });

        mAdapter.setOnItemClickListener(new MyIntegralAdapter.OnItemClickListener() {
            @Override
            public void onReceiveClick(String point_id) {
                postGetPoint(point_id);
            }

            @Override
            public void onGoFinishClick(String exam_id, String exam_name, String form_id, String content_id, String content_name) {
                StatisticsBase.insertData("去完成");
                StatisticsBase.setCurrent_page("考核页面");
                Intent intent = new Intent(act, AssessmentTitleActivity.class);
                intent.putExtra("type", "3");
                intent.putExtra("exam_id", exam_id);
                intent.putExtra("exam_name", exam_name);
                intent.putExtra("form_id", form_id);
                intent.putExtra("content_id", content_id);
                intent.putExtra("content_name", content_name);
                intent.putExtra("myintegral", "2");
                intent.putExtra("eid", eid);
                startActivity(intent);
            }
        });
    }

    /**
     * Claims the points for one task. It does not touch the refresh layout, since it is started
     * from a row click rather than a gesture.
     */
    private void postGetPoint(String point_id) {
        Util.showdialog(act, "");
        ApiManager.getInstance()
                .create(ApiService.class)
                .postApp_Point_GetPoint("App.Point.GetPoint", point_id)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String resultStr = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(resultStr);
                        Util.dialog_dismiss();
                        if (code.equals("200")) {
                            ToastUtils.show("领取成功");
                            // Resets to page 1 and refetches so the claimed task's state and the
                            // balance are reloaded, replacing the accumulated rows.
                            page = 1;
                            postGetUserTask();
                        } else if (code.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            Intent it = new Intent(act, LoginActivity.class);
                            startActivity(it);
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(resultStr));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Util.dialog_dismiss();
                    }
                });
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Increments first, so the request carries the next page; postGetUserTask rolls it back if
        // the request fails.
        page += 1;
        postGetUserTask();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        page = 1;
        postGetUserTask();
    }

    /**
     * Checks the layout state so only the animation actually running is finished; in any other
     * state nothing is called.
     */
    private void finishRefresh() {
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        } else if (mSmartRefresh.getState() == RefreshState.Loading) {
            mSmartRefresh.finishLoadMore();
        }
    }
}
