/*
 * Lists deposit payment and refund records and decides whether the apply-for-refund button and tip
 * appear. Every load asks for one large page, with an optional record id and a type filter set
 * through Screening_Dialog. The "route" extra picks the mode: 详情 loads records for one id and
 * hides the tip and button, and any other route shows both, shaped by the server's "auth" object.
 * Item taps, the button and the filter lead to other screens or dialogs. Every return through the
 * activity-result launcher, and every filter change, reloads the list.
 */
package com.example.tjhd.fragment.mine.security_deposit;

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
import com.example.tjhd.project_details.project_fund_management.request_payout.adapter.DeductionDetailsItemAdapter;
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
 * 保证金记录
 */
public class SecurityDepositRecordActivity extends BaseActivity implements BaseInterface, OnRefreshListener {

    private SmartRefreshLayout mSmartRefresh;
    private DeductionDetailsItemAdapter mAdapter;
    private LinearLayout mLinearNoData;
    private ImageView mImageFilter;
    private TextView mTvFilter;
    private LinearLayout mLinearFilter;
    /**
     * Cleared and refilled from data.items on each successful load.
     */
    private final ArrayList<JSONObject> mItems = new ArrayList<>();
    private Button mButton;
    private LinearLayout mTipsLinear;
    private TextView mTipsTv;

    private ActivityResultLauncher<Intent> registerResult;
    /**
     * Set only in 详情 mode, and sent as the "id" parameter only when it is non-empty.
     */
    private String id = "";//id
    /**
     * A non-empty server hint replaces the default tip text and makes the button show a toast
     * instead of opening the application screen.
     */
    private String hint = "";//提示
    private String route;
    private String filterJson = "";//筛选数据json
    /**
     * Empty means no filter, which is sent as all of "1,2,3,4".
     */
    private String items_type = "";//筛选参数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_deposit_record);
        initView();
        initData();
        initViewOper();
        // The launcher is registered inside onCreate, before the activity starts, as the Activity
        // Result API requires; it is only used later from click handlers.
        initResult();
    }

    private void initResult() {
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            postRecordsList();
        });
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_security_deposit_record_finish));

        mTipsLinear = findViewById(R.id.activity_security_deposit_record_tips);
        mTipsTv = findViewById(R.id.activity_security_deposit_record_tips_tv);

        mSmartRefresh = findViewById(R.id.activity_security_deposit_record_smartRefresh);
        mSmartRefresh.setOnRefreshListener(this);
        RecyclerView mRecycler = findViewById(R.id.activity_security_deposit_record_recycler);
        mLinearNoData = findViewById(R.id.activity_security_deposit_record_noData_linear);

        mButton = findViewById(R.id.activity_security_deposit_record_button);

        mLinearFilter = findViewById(R.id.activity_security_deposit_record_filter);
        mTvFilter = findViewById(R.id.activity_security_deposit_record_filter_tv);
        mImageFilter = findViewById(R.id.activity_security_deposit_record_filter_image);

        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new DeductionDetailsItemAdapter("缴纳记录", act);
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        route = getIntent().getStringExtra("route");
        if (route.equals("详情")) {
            mTipsLinear.setVisibility(View.GONE);
            mButton.setVisibility(View.GONE);
            id = getIntent().getStringExtra("id");
        } else {
            mTipsLinear.setVisibility(View.VISIBLE);
        }
        postRecordsList();
    }

    private void postRecordsList() {
        Util.showdialog(act, "");
        Map<String, String> map = new HashMap<>();
        map.put("page", "1");
        // One request with perpage 10000 loads the whole list at once; there is no paging.
        map.put("perpage", "10000");
        if (id != null && !id.isEmpty()) {
            map.put("id", id);
        }
        // Example: a filter choice of "2" sends type=2, and no choice sends type=1,2,3,4.
        if (items_type.isEmpty())
            map.put("type", "1,2,3,4");
        else
            map.put("type", items_type);

        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        apiService.postV3Tj_Deposit_RecordsList("V3Tj.Deposit.RecordsList", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(json);
                Util.dialog_dismiss();
                finishRefresh();
                if (code.equals("200")) {
                    mItems.clear();
                    JSONArray items = null;
                    String button = "";
                    // Everything is parsed in one try block. If "auth" is missing, the items
                    // already added are still shown, button stays "" (visible, on background) and
                    // hint keeps its previous value.
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        JSONObject data = jsonObject.getJSONObject("data");
                        items = Utils_Json.getJSONArrayVal(data, "items");
                        for (int i = 0; i < items.length(); i++) {
                            mItems.add(items.getJSONObject(i));
                        }
                        JSONObject auth = data.getJSONObject("auth");
                        button = Utils_Json.getStrVal(auth, "button");//按钮状态(hide隐藏，gray灰色)
                        hint = Utils_Json.getStrVal(auth, "hint");//提示
                    } catch (JSONException e) {
                    }
                    mAdapter.upDataList(mItems);
                    mLinearNoData.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
                    // The button and tip are only updated outside 详情 mode, where both stay hidden.
                    if (!route.equals("详情")) {
                        if (button.equals("hide")) {
                            mButton.setVisibility(View.GONE);
                        } else {
                            mButton.setVisibility(View.VISIBLE);
                            // A "gray" value only swaps in the off background; the button stays
                            // visible and clickable, and its click is still decided by hint.
                            mButton.setBackgroundResource(button.equals("gray") ? R.drawable.button_off_bg : R.drawable.button_on_bg);
                        }
                        if (hint.isEmpty())
                            mTipsTv.setText("最后一个项目结算确认通过6个月，可申请退保证金");
                        else
                            mTipsTv.setText(hint);
                    }
                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(json));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
                finishRefresh();
            }
        });
    }

    @Override
    public void initViewOper() {
        // The lambda's id is the tapped record's id, not the field. Type "2" opens
        // RefundDetailsActivity and type "4" opens CollectMoneyDetailsActivity marked 保证金; other
        // types do nothing. Both are launched through the launcher, so the list reloads on return.
        mAdapter.setOnItemClickListener((type, id) -> {
            if (type.equals("2")) {
                Intent intent = new Intent(act, RefundDetailsActivity.class);
                intent.putExtra("id", id);
                registerResult.launch(intent);
            } else if (type.equals("4")) {
                Intent intent = new Intent(act, CollectMoneyDetailsActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("type", "保证金");
                registerResult.launch(intent);
            }
        });

        mLinearFilter.setOnClickListener(view -> {
            // The previous filterJson is handed back so the dialog can open on the last selection.
            Screening_Dialog dialog = new Screening_Dialog(act, "保证金记录", filterJson);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);//点击外部不消失
            dialog.show();
            dialog.setOnMyClickListener(new Screening_Dialog.OnMyClickListener() {
                @Override
                public void onMyClick(String items_type, String text, boolean threeChargeType, String json) {
                    filterJson = json;
                    SecurityDepositRecordActivity.this.items_type = items_type;
                    // The label turns grey only when both the type codes and the text are empty,
                    // and blue otherwise; the list reloads either way.
                    if (items_type.isEmpty() && text.isEmpty()) {
                        mTvFilter.setTextColor(act.getResources().getColor(R.color.c555555));
                        mImageFilter.setImageResource(R.drawable.filter_image_off);
                    } else {
                        mTvFilter.setTextColor(act.getResources().getColor(R.color.c3171F1));
                        mImageFilter.setImageResource(R.drawable.filter_image_on);
                    }
                    postRecordsList();
                }
            });
            // After show, the dialog window gets a transparent background, the full display width
            // and match-parent height.
            Window window = dialog.getWindow();
            window.setBackgroundDrawableResource(R.color.transparent);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = act.getWindowManager().getDefaultDisplay().getWidth();
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        });

        mButton.setOnClickListener(view -> {
            // The statistics page name is set on every tap, including those that only show the
            // hint toast.
            StatisticsBase.setCurrent_page("申请退保证金");
            if (hint.isEmpty())
                registerResult.launch(new Intent(act, ApplyRefundDepositActivity.class));
            else
                ToastUtils.show(hint);
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        postRecordsList();
    }

    /**
     * Loads also come from initData, the filter and returning screens, so finishRefresh is called
     * only while a pull refresh is running.
     */
    private void finishRefresh() {
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }
}
