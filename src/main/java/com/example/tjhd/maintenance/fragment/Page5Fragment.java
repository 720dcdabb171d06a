/*
 * Shows the maintenance penalty records for one project code, optionally narrowed to a dispatch,
 * in a pull-to-refresh list, and opens screens to view a record, read the penalty rules or create
 * a new penalty. Every load runs two independent requests: a permission check that only sets the
 * empty-state text, and the list request that fills the adapter and shows or hides the empty-state
 * panel. code and dispatch_id come from the host activity's intent in initData, so they are set
 * before the first load. Returning from the details or create screens reloads the list through the
 * shared result launcher.
 */
package com.example.tjhd.maintenance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseFragment;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.project_details.project_fund_management.penalize.adapter.penalizeListAdapter;
import com.example.tjhd.project_details.project_fund_management.penalize.penalizeDetailsActivity;
import com.example.tjhd.project_details.project_fund_management.penalize.penalizeStandardActivity;
import com.example.tjhd.project_details.project_fund_management.penalize.selectPenaltyTypeActivity;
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
 * Implements OnRefreshListener itself, so a pull on mSmartRefresh calls onRefresh below.
 */
public class Page5Fragment extends BaseFragment implements BaseInterface,OnRefreshListener {
    private View rootView;
    private RecyclerView mRecycler;
    private penalizeListAdapter mAdapter;
    /**
     * Backing list for the adapter; parseJson clears and refills this same instance on each
     * successful load.
     */
    private ArrayList<JSONObject> mItems = new ArrayList<>();
    private SmartRefreshLayout mSmartRefresh;
    private LinearLayout mLinearNoData;
    private Button mButton;
    private LinearLayout mLinearTip;

    /**
     * code and dispatch_id start empty and are overwritten from the host intent in initData; both
     * go out with the list request, and code also goes out with the permission check.
     */
    private String code = "";
    private String dispatch_id = "";
    /**
     * Fixed source type label handed to the adapter, the rules screen and the create screen.
     */
    private String sourceType = "维修处罚";
    private TextView mTvNoData;
    private boolean message;

    private ActivityResultLauncher<Intent> registerResult; //页面返回后刷新列表

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate because the Activity Result API needs registration before the
        // fragment is started; the callback ignores the result code, so backing out of a launched
        // screen also triggers a reload.
        registerResult=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result-> postListForMaintenance());

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in rootView because initView looks up every child through it
        // rather than through the view passed to onViewCreated.
        rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_page5, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initView creates mAdapter and the views, initData then loads into them,
        // and initViewOper attaches its item click listener to the adapter created in initView.
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mLinearTip = rootView.findViewById(R.id.fragment_page5_tip);
        mSmartRefresh = rootView.findViewById(R.id.fragment_page5_smartRefresh);
        mSmartRefresh.setOnRefreshListener(this);
        mRecycler = rootView.findViewById(R.id.fragment_page5_recycler);
        mLinearNoData = rootView.findViewById(R.id.fragment_page5_noData_linear);
        mButton = rootView.findViewById(R.id.fragment_page5_button);
        mTvNoData = rootView.findViewById(R.id.test_text_content);
        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new penalizeListAdapter(getActivity(), sourceType);
        // The adapter starts with no rows until the first successful response reaches parseJson.
        mAdapter.upDataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        Intent intent = getActivity().getIntent();
        code = intent.getStringExtra("code");
        dispatch_id = intent.getStringExtra("dispatch_id");
        message = intent.getBooleanExtra("message", false);
        postListForMaintenance();
    }

    private void postListForMaintenance() {
        // Both requests are asynchronous and enqueued back to back, so their responses may arrive
        // in either order; the permission check only changes the empty-state text, and the list
        // response decides whether that panel is visible.
        postCheckCanCreate(); // 首先查询是否可创建 随后查询列表
        // The loading dialog is shown on every load, pull-to-refresh included, and is dismissed in
        // both callbacks.
        Util.showdialog(getActivity(), "");
        Map<String, String> map = new HashMap<>();
        // dispatch_id is added only when non-empty, so an empty value sends no dispatch filter at
        // all.
        if (!dispatch_id.isEmpty()) map.put("dispatch_id", dispatch_id);
        ApiManager.getInstance().create(ApiService.class)
                .postV3En_Punish_ListForMaintenance("V3En.Punish.ListForMaintenance", code, map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String bodyString = responseCode.getBodyString(response);
                        String code_result = Utils_Json.getCode_result(bodyString);
                        Util.dialog_dismiss();
                        // The pull-to-refresh header is closed before branching, so it stops
                        // spinning whatever result code comes back.
                        finishRefresh();
                        // Result codes are compared as strings: "200" parses the list, "10101"
                        // clears stored preferences, finishes all tracked activities and opens
                        // LoginActivity, and any other code shows the server message as a toast
                        // while the old rows stay in place.
                        if (code_result.equals("200")) {
                            parseJson(bodyString);
                        } else if (code_result.equals("10101")) {
                            Utils_Sp.DeleteAll(getActivity());
                            ActivityCollectorTJ.finishAll(getActivity());
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        } else {
                            Util.showToast(getActivity(), Utils_Json.getCode_msg(bodyString));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                        // On a network failure the dialog and the pull-to-refresh header are
                        // closed, and the list keeps its previous rows.
                        Util.dialog_dismiss();
                        finishRefresh();
                    }
                });
    }

    private void postCheckCanCreate() {
        ApiManager.getInstance().create(ApiService.class)
                .postV3En_Punish_CheckCanCreate("V3En.Punish.CheckCanCreate", code)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String bodyString = responseCode.getBodyString(response);
                        String code_result = Utils_Json.getCode_result(bodyString);
                        if (code_result.equals("200")) {
                            JSONObject jsonObject = null;
                            try { jsonObject = new JSONObject(bodyString).getJSONObject("data"); } catch (JSONException e) { }
                            String can_create = Utils_Json.getStrVal(jsonObject, "can_create");
                            String is_prj_ent = Utils_Json.getStrVal(jsonObject, "is_prj_ent");
                            String is_repair_manager = Utils_Json.getStrVal(jsonObject, "is_repair_manager");
                            String is_ppf_or_worker = Utils_Json.getStrVal(jsonObject, "is_ppf_or_worker");
                            // Flags are compared with the string "true"; is_ppf_or_worker takes
                            // precedence, then is_prj_ent and is_repair_manager both being true,
                            // otherwise the default no-data text is used.
                            if (is_ppf_or_worker.equals("true")){
                                mTvNoData.setText("暂无查看权限");
                            }else {
                                if (is_prj_ent.equals("true") && is_repair_manager.equals("true")){
                                    mTvNoData.setText("请去原项目中处罚");
                                }else {
                                    mTvNoData.setText("暂无数据");
                                }
                            }
                        } else if (code_result.equals("10101")) {
                            Utils_Sp.DeleteAll(getActivity());
                            ActivityCollectorTJ.finishAll(getActivity());
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        } else {
                            Util.showToast(getActivity(), Utils_Json.getCode_msg(bodyString));
                        }
                    }
                    // A network failure leaves the empty-state text as it was.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                    }
                });
    }


    private void parseJson(String bodyString) {
        // Clearing first means a response whose items cannot be parsed leaves only the rows read
        // before the error, not the rows of the previous load.
        mItems.clear();
        try {
            JSONObject jsonObject = new JSONObject(bodyString).getJSONObject("data");
            JSONArray items = Utils_Json.getJSONArrayVal(jsonObject, "items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject itemsJSONObject = items.getJSONObject(i);
                mItems.add(itemsJSONObject);
            }
        } catch (JSONException e) {
        }

        // The adapter is updated even after a parse error so the screen matches mItems, and the
        // no-data panel shows exactly when zero items were collected.
        mAdapter.upDataList(mItems);
        mLinearNoData.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);

    }

    @Override
    public void initViewOper() {
        // Started with plain startActivity, so returning from the rules screen does not reload the
        // list.
        mLinearTip.setOnClickListener(v->{
            Intent intent = new Intent(getActivity(), penalizeStandardActivity.class);
            intent.putExtra("sourceType", sourceType);
            getActivity().startActivity(intent);
        });

        // Id comes from the adapter's click callback and is passed on as the "id" extra; returning
        // from the details screen reloads the list through registerResult.
        mAdapter.setOnItemClickListener(Id -> {
            Intent intent = new Intent(getActivity(), penalizeDetailsActivity.class);
            intent.putExtra("id", Id);
            registerResult.launch(intent);
        });

        // The create flow starts with an empty SelectId and the current project code; on return
        // the list reloads.
        mButton.setOnClickListener(v-> {
            Intent intent = new Intent(getActivity(), selectPenaltyTypeActivity.class);
            intent.putExtra("sourceType", sourceType);
            intent.putExtra("SelectId", "");
            intent.putExtra("code", code);
            registerResult.launch(intent);
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-to-refresh reruns the full load, the permission check included.
        postListForMaintenance();
    }

    private void finishRefresh() {
        // The header is finished only when a pull is in progress, because loads also start from
        // initData and from activity results with no pull gesture active.
        if (mSmartRefresh.getState() == RefreshState.Refreshing)  mSmartRefresh.finishRefresh();
    }
}
