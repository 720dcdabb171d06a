/*
 * Lists deposit records for one project and controls the action button that starts either choosing
 * contracts or paying a deposit. Each refresh path sends the same two independent requests: the
 * initial load, onNewIntent, pull-to-refresh and the return from any screen launched through
 * registerResult. V3Tj.Deposit.List fills the adapter and the empty view, and
 * V3Tj.Deposit.CheckButtonStatus sets the button's visibility, background and hint. The filter
 * dialog changes only items_status and refetches the list. button_value and mButtonHint are
 * written by the status response and read by the button click, so a tap acts on whichever response
 * arrived last.
 */
package com.example.tjhd.project_details.project_fund_management.security_deposit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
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
import com.example.tjhd.project_details.construction_process.alert.Screening_Dialog;
import com.example.tjhd.project_details.project_fund_management.CollectMoneyDetailsActivity;
import com.example.tjhd.project_details.project_fund_management.collect_money.adapter.CollectMoneyAdapter;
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

/**
 * 保证金管理
 */
public class SecurityDepositListActivity extends BaseActivity implements BaseInterface , OnRefreshListener {

    private LinearLayout mLinearFilter, mLinearNoData;
    private TextView mTvTitle, mTvFilter;
    private ImageView mImageFilter;
    private SmartRefreshLayout mSmartRefresh;
    private RecyclerView mRecycler;
    private CollectMoneyAdapter mAdapter;
    private Button mButton;
    private ArrayList<JSONObject> mItems = new ArrayList<>();
    /**
     * Read from the launching intent. global_id goes to both requests, project_id is only
     * forwarded to launched screens, and auth must be "RW" for the button to appear.
     */
    private String project_id, global_id ,auth;
    /**
     * Opaque state from Screening_Dialog, handed back on the next open so it can restore the
     * previous selection.
     */
    private String filterJson = "";
    /**
     * Empty means no "status" parameter is sent, so the list is unfiltered.
     */
    private String items_status = "";
    /**
     * A non-empty hint blocks every navigation from the button and is shown as a toast instead.
     */
    private String mButtonHint = "";

    private ActivityResultLauncher<Intent> registerResult;

    /**
     * Last button state from the server: "gray", "normal" and "select" are the values the code
     * acts on.
     */
    private String button_value = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_deposit_list);
        initView();
        initData();
        initViewOper();
        initResult();
    }

    private void initResult() {
        // This runs inside onCreate, as androidx requires registration before the activity starts.
        // The callback ignores result code and data, so returning from any launched screen, even
        // with back, reloads the list and the button state.
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // 获取列表数据
            postDepositList();
            // 获取按钮控制状态
            postCheckButtonStatus();
        });
    }


    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void initView() {
        ImageView mFinish = findViewById(R.id.activity_security_deposit_list_finish);
        finishAct(mFinish);
        mTvTitle = findViewById(R.id.activity_security_deposit_list_title);

        mLinearFilter = findViewById(R.id.activity_security_deposit_list_filter);
        mTvFilter = findViewById(R.id.activity_security_deposit_list_filter_tv);
        mImageFilter = findViewById(R.id.activity_security_deposit_list_filter_image);
        mSmartRefresh = findViewById(R.id.activity_security_deposit_list_smartRefresh);
        mSmartRefresh.setOnRefreshListener(this);
        mRecycler = findViewById(R.id.activity_security_deposit_list_recycler);
        mLinearNoData = findViewById(R.id.activity_security_deposit_list_noData_linear);
        mButton = findViewById(R.id.activity_security_deposit_list_button);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new CollectMoneyAdapter(act,"保证金");
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 获取列表数据
        postDepositList();
        // 获取按钮控制状态
        postCheckButtonStatus();
    }

    @Override
    public void initData() {
        project_id = getIntent().getStringExtra("project_id");
        global_id = getIntent().getStringExtra("global_id");
        String titleName = getIntent().getStringExtra("titleName");
        auth = getIntent().getStringExtra("auth");

        // A title of "保证金" is expanded to "保证金管理"; any other title is shown unchanged.
        String textStr = titleName.equals("保证金") ? "保证金管理" : titleName;
        mTvTitle.setText(textStr);

        // 获取列表数据
        postDepositList();

        // 获取按钮控制状态
        postCheckButtonStatus();
    }

    // 获取按钮控制状态
    private void postCheckButtonStatus(){
        ApiService mService = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = mService.postV3Tj_Deposit_CheckButtonStatus("V3Tj.Deposit.CheckButtonStatus", global_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String resultStr = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(resultStr);
                if (code_result.equals("200")){
                    JSONObject data = null;
                    try {
                        data = new JSONObject(resultStr).getJSONObject("data");
                    } catch (JSONException e) {

                    }

                    button_value = Utils_Json.getStrVal(data,"button");
                    mButtonHint= Utils_Json.getStrVal(data,"hint");

                    // The button shows only for these three values and only with auth "RW". For
                    // example, button "gray" with auth "R" gives GONE, while "gray" with "RW" is
                    // visible, clickable and only styled as off.
                    boolean isVisible = (button_value.equals("gray")
                            || button_value.equals("normal")
                            || button_value.equals("select"))
                            && auth.equals("RW");

                    if (isVisible) {
                        mButton.setVisibility(View.VISIBLE);
                        mButton.setBackgroundResource(button_value.equals("gray") ? R.drawable.button_off_bg : R.drawable.button_on_bg);
                    } else {
                        mButton.setVisibility(View.GONE);
                    }
                } else if (code_result.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    ToastUtils.show(Utils_Json.getCode_msg(resultStr));
                }
            }

            // Failures are silent, so the button keeps whatever state it had before.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    // 获取保证金列表数据
    private void postDepositList() {
        // The loading dialog shown here is dismissed on both the response and the failure path.
        Util.showdialog(act, "");
        Map<String, String> map = new HashMap<>();
        map.put("global_project_id", global_id);
        if (!items_status.equals("")) {
            map.put("status", items_status);
        }
        // Page 1 with perpage 10000 fetches everything in one request; there is no paging.
        map.put("page", "1");
        map.put("perpage", "10000");
        ApiService mService = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = mService.postV3Tj_Deposit_List("V3Tj.Deposit.List", map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String resultStr = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(resultStr);
                // The spinner and the refresh are ended before the code is checked, so every
                // server outcome clears them.
                Util.dialog_dismiss();
                finishRefresh();
                if (code_result.equals("200")) {
                    parseJson(resultStr);

                } else if (code_result.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(resultStr));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
                finishRefresh();
            }
        });
    }

    // 处理数据
    private void parseJson(String json) {
        // mItems is cleared and refilled in place, and the same instance goes to the adapter. On a
        // JSON error, rows added before the error are kept.
        mItems.clear();
        try {
            JSONObject Json = new JSONObject(json);
            JSONObject data = Json.getJSONObject("data");
            JSONArray items = Utils_Json.getJSONArrayVal(data,"items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                mItems.add(item);
            }
        } catch (JSONException e) {

        }

        mAdapter.upDataList(mItems);
        // The no-data view shows exactly when no rows were parsed.
        mLinearNoData.setVisibility(mItems.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initViewOper() {
        mButton.setOnClickListener(v -> {
            StatisticsBase.insertData("缴纳保证金");

            // The hint takes precedence over button_value. With an empty hint, "select" goes to
            // contract selection, and every other value, "gray" included, reaches the payment
            // screen.
            if (!mButtonHint.isEmpty()){
                ToastUtils.show(mButtonHint);
            } else if (button_value.equals("select")) { // 前往选择合同
                Intent mIntent = new Intent(act, SelectContractsActivity.class);
                mIntent.putExtra("global_id",global_id);
                mIntent.putExtra("project_id",project_id);
                registerResult.launch(mIntent);
            } else { // 缴纳按钮
                Intent mIntent = new Intent(act, NewSecurityDepositActivity.class);
                mIntent.putExtra("global_id",global_id);
                mIntent.putExtra("project_id",project_id);
                registerResult.launch(mIntent);
            }
        });

        // Only id is used; position, linkman and phone are ignored.
        mAdapter.setOnItemClickListener((position, id, linkman, phone) -> {

            Intent mIntent = new Intent(act, CollectMoneyDetailsActivity.class);
            mIntent.putExtra("type", "保证金");
            mIntent.putExtra("id", id);
            registerResult.launch(mIntent);
        });

        mLinearFilter.setOnClickListener(v -> {
            // Cancel and outside-touch are disabled, so the dialog closes only through its own
            // controls.
            Screening_Dialog dialog = new Screening_Dialog(act,"保证金",filterJson);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            dialog.setOnMyClickListener(new Screening_Dialog.OnMyClickListener() {
                @Override
                public void onMyClick(String status, String startDate, boolean isPending, String json) {
                    filterJson = json;
                    items_status = status;

                    // An empty status restores the grey "off" filter look; any chosen status
                    // switches to the blue "on" look.
                    if (status.equals("")){
                        mTvFilter.setTextColor(act.getResources().getColor(R.color.c555555));
                        mImageFilter.setImageResource(R.drawable.filter_image_off);
                    } else {
                        mTvFilter.setTextColor(act.getResources().getColor(R.color.c3171F1));
                        mImageFilter.setImageResource(R.drawable.filter_image_on);
                    }

                    postDepositList();
                }
            });

            Window window = dialog.getWindow();
            // 设置窗口背景为透明
            window.setBackgroundDrawableResource(R.color.transparent);
            // 获取LayoutParams对象
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            // The window is sized to the full display width and the parent height, with a
            // transparent background so only the dialog's own layout is drawn.
            layoutParams.width = act.getWindowManager().getDefaultDisplay().getWidth();
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // 获取列表数据
        postDepositList();
        // 获取按钮控制状态
        postCheckButtonStatus();
    }

    // 刷新完成
    private void finishRefresh() {
        // finishRefresh is called only while a pull is in progress, so loads started by the
        // initial load or the filter leave the refresh layout untouched.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }
}
