/*
 * Displays one rectification bill fetched by its code and offers actions on it. The code comes
 * from the launching intent or from onNewIntent, and postDetail posts it to
 * V3En.ProblemBills.Item. The reply's data object fills a card list: bill info, requirements, the
 * latest process entry, an acceptance card once that entry is confirmed, and a history link when
 * older entries exist. It also fills a reversed horizontal button row and a colored tip banner.
 * Buttons start rectification, acceptance or editing screens, or withdraw the bill through
 * postChangeStatus. postDetail reruns after a pull-to-refresh, a successful withdrawal, a new
 * intent, and a return from any screen launched through registerResult.
 */
package com.example.tjhd.project_details.completion_acceptance_new;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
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
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.project_details.change_negotiation.adapter.DetailsButtonAdapter;
import com.example.tjhd.project_details.completion_acceptance_new.adapter.RectificationItemDetailAdapter;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.toast.ToastUtils;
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

/**
 * 整改单详情
 */
public class RectificationItemDetailActivity extends BaseActivity implements BaseInterface, OnRefreshListener {
    /**
     * Taken from the last successful detail response and passed to the edit screen as "global_id";
     * empty until then.
     */
    private String global_project_id = "";
    private String project_id = "";
    /**
     * The process array from the last detail response, where index 0 is the current round and the
     * rest are history. It stays null until a response arrives, and the history card that opens it
     * is only added after it is set.
     */
    private JSONArray processJSONArray;

    /**
     * Bill code that identifies the bill in every request here; onNewIntent replaces it.
     */
    private String code;
    private SmartRefreshLayout mSmartRefresh;
    private LinearLayout mTipLinear;
    private RecyclerView mRecycler;
    private RectificationItemDetailAdapter mAdapter;
    private RecyclerView mRecyclerButton;
    private DetailsButtonAdapter mAdapterButton;
    /**
     * The data object of the latest detail response. It is null before one arrives, and it is sent
     * whole to the edit screen.
     */
    private JSONObject jsonObject = null;

    private ImageView mTipImage;
    private TextView mTipTv;

    /**
     * Launcher whose callback reloads the detail when a launched screen returns, whatever its
     * result code.
     */
    private ActivityResultLauncher<Intent> registerResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rectification_item_detail);

        initView();
        initData();
        initViewOper();
        // Registered during onCreate, as registerForActivityResult requires before the activity
        // starts. The button listener set just above only uses it later, on click.
        initResult();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses this instance for another bill. The code is replaced first so the reload below
        // requests the new bill.
        code = intent.getStringExtra("code");
        postDetail();
    }

    private void initResult() {
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    postDetail();
                });
    }

    @Override
    public void initView() {
        ImageView mFinish = findViewById(R.id.activity_rectification_item_detail_finish);
        finishAct(mFinish);

        mSmartRefresh = findViewById(R.id.activity_rectification_item_detail_smartRefresh);
        mSmartRefresh.setOnRefreshListener(this);

        mTipLinear = findViewById(R.id.activity_rectification_item_detail_tip);
        mTipImage = findViewById(R.id.activity_rectification_item_detail_tip_image);
        mTipTv = findViewById(R.id.activity_rectification_item_detail_tip_tv);

        mRecycler = findViewById(R.id.activity_rectification_item_detail_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new RectificationItemDetailAdapter(act);
        // Adapters are attached before any data arrives; the first successful response replaces
        // their lists.
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);

        mRecyclerButton = findViewById(R.id.activity_rectification_item_detail_recycler_button);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(act);
        // A reversed horizontal layout starts items from the right edge, so the first button in
        // the server's list sits rightmost.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerButton.setLayoutManager(linearLayoutManager);
        mAdapterButton = new DetailsButtonAdapter();
        mAdapterButton.upDataList(null);
        mRecyclerButton.setAdapter(mAdapterButton);
    }

    @Override
    public void initData() {
        code = getIntent().getStringExtra("code");
        postDetail();
    }

    /**
     * 获取详情
     */
    private void postDetail() {
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class)
                .postV3En_ProblemBills_Item("V3En.ProblemBills.Item",
                        code).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String res = responseCode.getBodyString(response);
                        // This local code shadows the bill code field only inside the callback.
                        // The field still holds the bill code used by the buttons.
                        String code = Utils_Json.getCode_result(res);
                        Util.dialog_dismiss();
                        // Both the dialog and any running pull-to-refresh are ended before
                        // branching, so every response code stops the spinner.
                        finishRefresh();
                        switch (code) {
                            case "200":
                                ArrayList<RectificationItemDetailAdapter.Data> list = new ArrayList<>();
                                try {
                                    // On a parse failure the field keeps its previous value, which
                                    // is null on first load.
                                    jsonObject = new JSONObject(res).getJSONObject("data");
                                } catch (JSONException ignored) {
                                }
                                processJSONArray = Utils_Json.getJSONArrayVal(jsonObject, "process");

                                list.add(new RectificationItemDetailAdapter.Data(1, "单据信息", jsonObject));
                                list.add(new RectificationItemDetailAdapter.Data(1, "整改要求", jsonObject));

                                // Only index 0, the current round, becomes cards: an 整改信息 card
                                // always, and a 验收信息 card when confirm_at is neither empty nor the
                                // text "null". For example, three process entries with confirm_at
                                // set on the first give four info cards plus the history link.
                                for (int i = 0; i < processJSONArray.length(); i++) {
                                    if (i == 0) {
                                        try {
                                            // This local object shadows the field, which keeps the
                                            // whole data object for the button and tip reads
                                            // below.
                                            JSONObject jsonObject = processJSONArray.getJSONObject(i);
                                            String confirm_at = Utils_Json.getStrVal(jsonObject, "confirm_at");
                                            list.add(new RectificationItemDetailAdapter.Data(1, "整改信息", jsonObject));
                                            if (!confirm_at.isEmpty() && !confirm_at.equals("null")) {
                                                list.add(new RectificationItemDetailAdapter.Data(1, "验收信息", jsonObject));
                                            }
                                        } catch (JSONException ignored) {
                                        }
                                    }
                                }

                                // Rounds at index 1 and up appear only on the history screen, so
                                // the link is added only when at least one exists.
                                if (processJSONArray.length() > 1) {
                                    list.add(new RectificationItemDetailAdapter.Data(2, "查看历史", new JSONObject()));
                                }

                                // The type 100 entry is appended last on every success, even with
                                // no process entries.
                                list.add(new RectificationItemDetailAdapter.Data(100));
                                mAdapter.upDataList(list);

                                // Button labels come from the server. The click handler matches
                                // them by exact text, so an unknown label does nothing.
                                JSONArray jsonArrayButton = Utils_Json.getJSONArrayVal(jsonObject, "button");
                                ArrayList<String> buttonList = new ArrayList<>();
                                for (int i = 0; i < jsonArrayButton.length(); i++) {
                                    try {
                                        buttonList.add(jsonArrayButton.getString(i));
                                    } catch (JSONException ignored) {
                                    }
                                }
                                mAdapterButton.upDataList(buttonList);


                                global_project_id = Utils_Json.getStrVal(jsonObject, "global_project_id");
                                project_id = Utils_Json.getStrVal(jsonObject, "project_id");
                                String tip = Utils_Json.getStrVal(jsonObject, "tip");
                                String color = Utils_Json.getStrVal(jsonObject, "color");

                                // The banner hides when the tip is empty or the literal "null".
                                // Otherwise color picks one of three styles, and any other color
                                // value gets the gray style.
                                if (tip.isEmpty() || tip.equals("null")) {
                                    mTipLinear.setVisibility(View.GONE);
                                } else {
                                    mTipLinear.setVisibility(View.VISIBLE);
                                    mTipTv.setText(tip);

                                    switch (color) {
                                        case "green":
                                            mTipLinear.setBackgroundColor(Color.parseColor("#FFD9F7F0"));
                                            mTipImage.setImageResource(R.drawable.activity_attendance_management_image_yes);
                                            mTipTv.setTextColor(act.getResources().getColor(R.color.c1CCD9D));
                                            break;
                                        case "yellow":
                                            mTipLinear.setBackgroundColor(Color.parseColor("#FFFFF6E6"));
                                            mTipImage.setImageResource(R.drawable.adapter_navigation_item_clgk_recycler_y);
                                            mTipTv.setTextColor(act.getResources().getColor(R.color.cFFA200));
                                            break;
                                        case "red":
                                            mTipLinear.setBackgroundColor(Color.parseColor("#FFFFEEEE"));
                                            mTipImage.setImageResource(R.drawable.adapter_navigation_item_clgk_recycler_r);
                                            mTipTv.setTextColor(act.getResources().getColor(R.color.cFF5050));
                                            break;
                                        default:
                                            mTipLinear.setBackgroundColor(Color.parseColor("#FFEEEEEE"));
                                            mTipImage.setImageResource(R.drawable.adapter_completion_acceptance_list_item_zg_h);
                                            mTipTv.setTextColor(act.getResources().getColor(R.color.c999999));
                                            break;
                                    }
                                }
                                break;
                            case "10101":
                                Utils_Sp.DeleteAll(act);
                                ActivityCollectorTJ.finishAll(act);
                                Intent intent = new Intent(act, LoginActivity.class);
                                startActivity(intent);
                                break;
                            default:
                                Util.showToast(act, Utils_Json.getCode_msg(res));
                                break;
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
        // Rectification and acceptance go through registerResult so their return triggers a
        // reload.
        mAdapterButton.setOnItemClickListener((position, itemData) -> {
            if (itemData.equals("整改")) {
                Intent intent = new Intent(act, AddRectificationTwoActivity.class);
                intent.putExtra("code", code);
                registerResult.launch(intent);
            } else if (itemData.equals("验收")) {
                Intent intent = new Intent(act, AddExamineActivity.class);
                intent.putExtra("code", code);
                registerResult.launch(intent);
            } else if (itemData.equals("撤回")) {
                // The listener is set right after the dialog is shown, and only the 确定撤回 choice
                // posts the withdrawal.
                Util.show_button_Dialog(act, "是否撤回？撤回后将无法恢复", "确定撤回", "取消", "");
                Util.setOnButtonClickListener(s -> {
                    if (s.equals("确定撤回")) {
                        postChangeStatus();
                    }
                });
            } else if (itemData.equals("编辑")) {
                Intent intent = new Intent(act, NewRectificationItemActivity.class);
                intent.putExtra("global_id", global_project_id);
                intent.putExtra("project_id", project_id);
                // Editing before any load succeeds sends an empty JSON object string instead of
                // failing on null.
                if (jsonObject == null) {
                    jsonObject = new JSONObject();
                }
                intent.putExtra("jsonObject", jsonObject.toString());
                // Started without registerResult, so returning from editing does not reload this
                // screen.
                startActivity(intent);
            }
        });

        mAdapter.setOnItemClickListener(() -> {
            Intent intent = new Intent(act, RectificationItemDetailHistoryActivity.class);
            // Passes the full process array as text; the history screen skips index 0 itself.
            intent.putExtra("processJSONArray", processJSONArray.toString());
            startActivity(intent);
        });
    }

    /**
     * 撤回
     */
    private void postChangeStatus() {
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class).postV3En_ProblemBills_ChangeStatus("V3En.ProblemBills.ChangeStatus",
                code, "1").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String res = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(res);
                // On success the open dialog is left to postDetail, whose response dismisses it
                // after the reload.
                if (code.equals("200")) {
                    ToastUtils.show("撤回成功");
                    postDetail();
                } else if (code.equals("10101")) {
                    Util.dialog_dismiss();
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    Intent intent = new Intent(act, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Util.dialog_dismiss();
                    Util.showToast(act, Utils_Json.getCode_msg(res));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A pull-to-refresh reruns the same request, and finishRefresh stops the spinner from
        // either callback.
        postDetail();
    }

    private void finishRefresh() {
        // postDetail also runs for loads not started by a pull, so finishRefresh is only called
        // while a pull is in progress.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        }
    }
}
