/*
 * Lists the change negotiation bills of one project, loaded from "Task.Change.Items" with an
 * optional keyword and filter values. It decides which tips and creation buttons appear from the
 * project stage, a "V3Tj.Settlement.ChangeSwitch" query, the "690" menu permission and the user's
 * duties. onCreate runs initView, initData, initViewOper and initResult in that order, and
 * initData parses the duty JSON and fires both requests. Search, filtering, pull-to-refresh, a new
 * intent and returns from child screens all call postChangeBillsItems again. That call rebuilds
 * mItems and hands it to the adapter along with arrayListDuty. The isEdit flag set by the switch
 * query decides whether a "待提交" item opens for editing.
 */
package com.example.tjhd.project_details.change_negotiation;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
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
import com.example.tjhd.change_order.ChangeDetailsActivity;
import com.example.tjhd.fragment.project.ProjectSearchActivity;
import com.example.tjhd.project_details.change_negotiation.adapter.ChangeNegotiationAdapter;
import com.example.tjhd.project_details.construction_process.alert.Screening_Dialog;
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

public class ChangeNegotiationActivity extends BaseActivity implements BaseInterface, OnRefreshListener {
    private Button mButCollect;
    private TextView mTvTitle;
    private TextView mTvSearch;
    private TextView mTvFilter;
    private ImageView mImageFilter;
    private LinearLayout mLinearFilter;
    private SmartRefreshLayout mSmartRefresh;
    private RecyclerView mRecycler;
    private ChangeNegotiationAdapter mAdapter;
    private ArrayList<ChangeNegotiationAdapter.ChangeList> mItems;
    private RelativeLayout mRelativeNoData;
    /**
     * Search and filter state is sent with each list request. filterJson holds the dialog's last
     * selection as JSON and is passed back into Screening_Dialog the next time it opens; "[]" is
     * the starting value.
     */
    private String keyword = "", filterJson = "[]", project_id = "", auth = "", duty = "", stage = "";
    private ActivityResultLauncher<Intent> registerSearchResult;//搜索返回
    private ActivityResultLauncher<Intent> registerResult;//新建、查看返回
    private ActivityResultLauncher<Intent> registerResultMerge;//合并补充返回
    /**
     * Project id sent with both the list request and the switch request, and forwarded to every
     * child screen.
     */
    private String global_id;

    private Button mButton1, mButton2, mButton3;
    private TextView mTipsTv;
    private LinearLayout mTipsLinear;
    /**
     * Duty names parsed from the "duty" extra; they drive button visibility and are passed to the
     * adapter and the filter dialog.
     */
    private ArrayList<String> arrayListDuty;//履职

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_negotiation);
        initView();
        initData();
        initViewOper();
        // The launchers are registered during onCreate, which the Activity Result API requires;
        // they are first used only inside click and result callbacks, so registering after
        // initViewOper still works.
        initResult();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads the list with the current keyword and filters when an intent is delivered to
        // this existing instance.
        postChangeBillsItems();
    }

    private void initResult() {
        registerSearchResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                StatisticsBase.insertData("搜索");
                // The returned text replaces the old keyword; an empty result clears the search,
                // because postChangeBillsItems sends keyword only when it is non-empty.
                keyword = result.getData().getStringExtra("content");
                mTvSearch.setText(keyword);
                postChangeBillsItems();
            }
        });

        //新建、查看的返回
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                postChangeBillsItems();
            }
        });

        //合并补充的返回
        registerResultMerge = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Reloads regardless of the result code, unlike registerResult, which reloads only on
            // RESULT_OK.
            postChangeBillsItems();
        });
    }

    @Override
    public void initView() {
        mTvTitle = findViewById(R.id.activity_change_negotiation_title);
        ImageView mImageFinish = findViewById(R.id.activity_change_negotiation_finish);
        finishAct(mImageFinish);
        mButCollect = findViewById(R.id.activity_change_negotiation_summary);
        mTvSearch = findViewById(R.id.activity_change_negotiation_search);
        mLinearFilter = findViewById(R.id.activity_change_negotiation_filter);
        mTvFilter = findViewById(R.id.activity_change_negotiation_filter_tv);
        mImageFilter = findViewById(R.id.activity_change_negotiation_filter_image);
        mSmartRefresh = findViewById(R.id.activity_change_negotiation_smartRefresh);
        mSmartRefresh.setOnRefreshListener(this);
        mRecycler = findViewById(R.id.activity_change_negotiation_recycler);
        mRelativeNoData = findViewById(R.id.activity_change_negotiation_noData);

        LinearLayout mLinearNoData = findViewById(R.id.activity_change_negotiation_noData_linear);
        mLinearNoData.setBackgroundColor(Color.parseColor("#FFFFFF"));

        mButton1 = findViewById(R.id.activity_change_negotiation_button1);
        mButton2 = findViewById(R.id.activity_change_negotiation_button2);
        mButton3 = findViewById(R.id.activity_change_negotiation_button3);
        mTipsTv = findViewById(R.id.activity_change_negotiation_Tips);
        mTipsLinear = findViewById(R.id.activity_change_negotiation_TipsLinear);

        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new ChangeNegotiationAdapter(act);
        // The adapter starts with no items. arrayListDuty is still null at this point because
        // initData runs after initView; the parsed list reaches the adapter with the first loaded
        // data.
        mAdapter.upDataList(null, arrayListDuty);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        global_id = getIntent().getStringExtra("global_id");
        project_id = getIntent().getStringExtra("project_id");
        String titleName = getIntent().getStringExtra("titleName");
        duty = getIntent().getStringExtra("duty");
        stage = getIntent().getStringExtra("stage");
        mTvTitle.setText(titleName);
        GetMenuAuth mGetMenu = MyApplication.mGetMenu.get("690");
        // A missing "690" entry gives an empty auth, which never equals "RW", so no creation
        // buttons are shown.
        auth = mGetMenu == null ? "" : mGetMenu.getAuth();

        arrayListDuty = new ArrayList<>();
        // Parse errors are swallowed, leaving arrayListDuty with whatever entries were added
        // before the failure; a non-array string leaves it empty.
        try {
            JSONArray jsonArray = new JSONArray(duty);
            for (int i = 0; i < jsonArray.length(); i++) {
                arrayListDuty.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
        }

        // Forwarded to NewChangeNegotiationActivity both when creating and when editing a draft.
        isProjectManager = arrayListDuty.contains("项目经理");
        postChangeBillsItems();
        postChangeSwitch();
    }

    /**
     * isEdit starts true, so drafts can be edited until a switch response with status "2" and a
     * message sets it false. Outside the four stages it is never changed.
     */
    private boolean isProjectManager, isEdit = true;

    private void postChangeSwitch() {
        //仅M1、M2、P1、P3阶段查询是否允许新建变更
        if (stage.equals("M1") || stage.equals("M2") || stage.equals("P1") || stage.equals("P3")) {
            ApiManager.getInstance().create(ApiService.class)
                    .postTask_Settlement_ChangeSwitch("V3Tj.Settlement.ChangeSwitch", global_id)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            String mBody = responseCode.getBodyString(response);
                            String code = Utils_Json.getCode_result(mBody);
                            if (code.equals("200")) {
                                JSONObject data = null;
                                try {
                                    data = new JSONObject(mBody).getJSONObject("data");
                                } catch (JSONException e) {
                                }
                                String status = Utils_Json.getStrVal(data, "status");
                                String msg = Utils_Json.getStrVal(data, "msg");

                                // Status "2" with a non-empty msg blocks draft editing and shows
                                // msg as the tip. Status "2" with an empty msg keeps editing
                                // allowed, but the buttons are still hidden by the auth check
                                // below.
                                if (!msg.isEmpty() && status.equals("2")) {
                                    isEdit = false;
                                    mTipsLinear.setVisibility(View.VISIBLE);
                                    mTipsTv.setText(msg);
                                } else {
                                    isEdit = true;
                                    mTipsLinear.setVisibility(View.GONE);
                                }

                                // All three buttons are hidden first, so each response decides
                                // their visibility from scratch.
                                mButton1.setVisibility(View.GONE);
                                mButton2.setVisibility(View.GONE);
                                mButton3.setVisibility(View.GONE);
                                if (auth.equals("RW") && !status.equals("2")) {
                                    //生产经理：新建按钮
                                    //项目经理：新建按钮、合并补充按钮
                                    if (arrayListDuty.contains("生产经理")) {
                                        mButton1.setVisibility(View.VISIBLE);
                                    } else if (arrayListDuty.contains("项目经理")) {
                                        mButton2.setVisibility(View.VISIBLE);
                                        mButton3.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else if (code.equals("10101")) {
                                Utils_Sp.DeleteAll(act);
                                ActivityCollectorTJ.finishAll(act);
                                startActivity(new Intent(act, LoginActivity.class));
                            } else {
                                Util.showToast(act, Utils_Json.getCode_msg(mBody));
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                        }
                    });
        } else {
            //其它阶段都关闭
            mTipsLinear.setVisibility(View.VISIBLE);
            mTipsTv.setText("当前阶段不支持新建变更（洽商）");
            mButton1.setVisibility(View.GONE);
            mButton2.setVisibility(View.GONE);
            mButton3.setVisibility(View.GONE);

        }
    }

    private void postChangeBillsItems() {
        // The dialog is dismissed and the refresh spinner stopped on code 200, on other codes and
        // on failure; the "10101" path navigates to login instead.
        Util.showdialog(act, "");
        Map<String, String> map = new HashMap<>();
        // Only non-empty values go into the map, so an unset filter sends no key at all.
        if (!items_type.isEmpty()) {
            map.put("type", items_type);
        }
        if (!items_status.isEmpty()) {
            map.put("status", items_status);
        }
        if (!items_cost_type.isEmpty()) {
            map.put("cost_type", items_cost_type);
        }
        if (!keyword.isEmpty()) {
            map.put("keyword", keyword);
        }

        ApiManager.getInstance().create(ApiService.class)
                .postV3En_ChangeBills_Items("Task.Change.Items", global_id, map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String mBody = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(mBody);
                        if (code.equals("200")) {
                            // A fresh list is built for each response, so results from earlier
                            // requests never pile up.
                            mItems = new ArrayList<>();
                            JSONArray jsonArray = null;
                            try {
                                // A JSON error stops parsing; items already added are kept and
                                // shown.
                                jsonArray = Utils_Json.getJSONArrayVal(new JSONObject(mBody).getJSONObject("data"), "items");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    mItems.add(new ChangeNegotiationAdapter.ChangeList(1, jsonArray.getJSONObject(i)));
                                }
                            } catch (JSONException e) {
                            }
                            // For an empty result the adapter is not updated; it keeps its
                            // previous list behind the hidden RecyclerView.
                            if (mItems.isEmpty()) {
                                mRelativeNoData.setVisibility(View.VISIBLE);
                                mRecycler.setVisibility(View.GONE);
                            } else {
                                mRelativeNoData.setVisibility(View.GONE);
                                mRecycler.setVisibility(View.VISIBLE);
                                // A trailing type-0 entry with an empty JSON object adds bottom
                                // spacing. It is appended only when real items exist, so three
                                // bills give the adapter four entries.
                                mItems.add(new ChangeNegotiationAdapter.ChangeList(0, new JSONObject()));//底部间距
                                mAdapter.upDataList(mItems, arrayListDuty);
                            }
                            Util.dialog_dismiss();
                            finishRefresh();
                        } else if (code.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(mBody));
                            Util.dialog_dismiss();
                            finishRefresh();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // On failure the loading dialog is dismissed and the refresh spinner is stopped.
                        Util.dialog_dismiss();
                        finishRefresh();
                    }
                });
    }

    @Override
    public void initViewOper() {
        /****************合并补充****************/
        mButton3.setOnClickListener(v -> {
            Intent intent = new Intent(act, SelectTheInitiationTypeActivity.class);
            intent.putExtra("global_id", global_id);
            intent.putExtra("project_id", project_id);
            registerResultMerge.launch(intent);
        });

        /****************列表点击****************/
        mAdapter.setOnItemClickListener((code, status) -> {
            if (status.equals("待提交")) {
                if (isEdit) {
                    Intent intent = new Intent(act, NewChangeNegotiationActivity.class);
                    intent.putExtra("status", status);
                    intent.putExtra("isProjectManager", isProjectManager);
                    intent.putExtra("global_id", global_id);
                    intent.putExtra("project_id", project_id);
                    intent.putExtra("code", code);
                    registerResult.launch(intent);
                } else {
                    // Reuses the current tip, which is the message from the switch response that
                    // set isEdit to false.
                    Util.showToast(act, mTipsTv.getText().toString().trim());
                }
            } else {
                Intent intent = new Intent(act, ChangeDetailsActivity.class);
                intent.putExtra("global_id", global_id);
                intent.putExtra("project_id", project_id);
                intent.putExtra("code", code);
                registerResult.launch(intent);
            }
        });


        /****************新建****************/
        mButton1.setOnClickListener(v -> startNewChangeNegotiation());
        /****************新建****************/
        mButton2.setOnClickListener(v -> startNewChangeNegotiation());


        //汇总
        mButCollect.setOnClickListener(v -> {
            StatisticsBase.insertData("变更汇总");
            Intent intent = new Intent(act, ChangeNegotiationCollectActivity.class);
            intent.putExtra("global_id", global_id);
            intent.putExtra("duty", duty);
            startActivity(intent);
        });

        //搜索
        mTvSearch.setOnClickListener(v -> {
            Intent intent = new Intent(act, ProjectSearchActivity.class);
            intent.putExtra("encodeKey", "ChangeNegotiation");
            intent.putExtra("hint", "请输入变更洽商");
            intent.putExtra("content", mTvSearch.getText().toString().trim());
            registerSearchResult.launch(intent);
        });

        //筛选
        mLinearFilter.setOnClickListener(v -> {
            // The dialog cannot be cancelled by back or by an outside tap, so it closes only
            // through its own controls.
            Screening_Dialog mDialog = new Screening_Dialog(act, "洽商", filterJson, arrayListDuty);
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
            // Stores all three filter values and their JSON. It shows the off icon when every
            // filter is empty and the on icon otherwise, then reloads the list.
            mDialog.setOnMyClickListener2((items_status, items_cost_type, items_type, jsonString) -> {
                this.items_status = items_status;
                this.items_cost_type = items_cost_type;
                this.items_type = items_type;
                this.filterJson = jsonString;

                if (items_status.isEmpty() && items_cost_type.isEmpty() && items_type.isEmpty()) {//未选择任何筛选条件
                    mTvFilter.setTextColor(act.getResources().getColor(R.color.c555555));
                    mImageFilter.setImageResource(R.drawable.filter_image_off);
                } else {
                    mTvFilter.setTextColor(act.getResources().getColor(R.color.c3171F1));
                    mImageFilter.setImageResource(R.drawable.filter_image_on);
                }
                postChangeBillsItems();
            });

            // After show, the window is made transparent and sized to the full display width and
            // the parent's height.
            Window dialogWindow = mDialog.getWindow();
            dialogWindow.setBackgroundDrawableResource(R.color.transparent);
            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
            lp.width = act.getWindowManager().getDefaultDisplay().getWidth(); // 宽度
            lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度
            dialogWindow.setAttributes(lp);
        });
    }

    /**
     * Shared by mButton1 and mButton2. It passes status "新建" and no item code, unlike the
     * draft-edit path.
     */
    private void startNewChangeNegotiation() {
        StatisticsBase.insertData("新建变更（洽商）");
        Intent intent = new Intent(act, NewChangeNegotiationActivity.class);
        intent.putExtra("status", "新建");
        intent.putExtra("global_id", global_id);
        intent.putExtra("project_id", project_id);
        intent.putExtra("isProjectManager", isProjectManager);
        registerResult.launch(intent);
    }

    //刷新控件停止
    private void finishRefresh() {
        // Acts only while the spinner is active, so calls that follow a search, a filter change or
        // a returning screen leave the layout alone.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }

    //刷新
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Pull-to-refresh runs both the list request and the switch query, so changes to creation
        // permission are picked up without reopening the screen.
        postChangeBillsItems();

        postChangeSwitch();
    }

    /**
     * Filter values from Screening_Dialog; an empty string means the filter is unset and is left
     * out of the request.
     */
    private String items_type = "", items_status = "", items_cost_type = "";

}
