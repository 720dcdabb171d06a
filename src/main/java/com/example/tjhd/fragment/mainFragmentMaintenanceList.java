/*
 * Shows a paged list of maintenance matters of two kinds: repair (type "0") and emergency (type
 * "1"). It has a top tag row, a second row of tabs (维修, 结算, 请款) and one filter list per tab, all
 * built from the user's permission codes. After the view is created, initView wires the widgets,
 * initData builds tags and tabs and starts an asynchronous brand-manager check whose reply loads
 * page 1, and initViewOper attaches the click handlers. Every load goes through requestList, which
 * picks one of three endpoints by mTabName. The endpoints share the page counter, the search
 * keyword and the item list. A one-second main-thread timer counts down the repair items' timers
 * and reloads page 1 when one reaches zero.
 */
package com.example.tjhd.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import com.example.application.MyApplication;
import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseFragment;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.statistics.StatisticsBase;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.fragment.maintenance.MaintenanceTagListAdapter;
import com.example.tjhd.fragment.maintenance.maintenanceDialog;
import com.example.tjhd.fragment.project.ProjectSearchActivity;
import com.example.tjhd.fragment.project.ScreeningPopView;
import com.example.tjhd.fragment.project.TabItemData;
import com.example.tjhd.maintenance.adapter.MaintenanceItemListAdapter;
import com.example.tjhd.maintenance.adapter.maintenanceMattersTabAdapter;
import com.example.tjhd.maintenance.maintenanceMattersDetailActivity;
import com.example.tjhd.maintenance.selectMaintenanceProjectActivity;
import com.example.utils.LogUtil;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class mainFragmentMaintenanceList extends BaseFragment implements BaseInterface, OnRefreshLoadMoreListener {

    private View v;
    /**
     * Page name handed to StatisticsBase in onResume and whenever the fragment becomes visible
     * again.
     */
    private String current_page = "维保";
    private RecyclerView mRecyclerTop, mRecyclerTab, mRecycler;
    private TextView mTvSearch;
    private LinearLayout mLinearSearch, mLinearNoData;
    private SmartRefreshLayout mSmartRefresh;
    private Button mButton;

    private MaintenanceTagListAdapter mAdapterTag;
    private ArrayList<MaintenanceTagListAdapter.TagData> mDatasTag = new ArrayList<>();

    private MaintenanceItemListAdapter mAdapter;
    private ArrayList<MaintenanceItemListAdapter.Data> mDatas = new ArrayList<>();

    private ActivityResultLauncher<Intent> registerResult, registerSearchResult;

    /**
     * Sent as "keyword" by all three list requests only when non-empty; it is replaced only by an
     * OK result from the search screen.
     */
    private String mSearch = "";//搜索
    /**
     * Besides choosing the kind, this value picks the permission row in mRecyclerTabAuth, is sent
     * as "type" with every request, and decides which create permission showButton checks.
     */
    private String type = "0";//0：维修事项 1：应急事项
    /**
     * Selects which request requestList sends and which filter variable a chosen filter updates.
     * It is compared against the literal names 维修, 结算 and 请款.
     */
    private String mTabName = "维修";
    private maintenanceMattersTabAdapter mAdapterTab;
    /**
     * Entries shown in the tab row. showScreening can replace an entry with the chosen filter item
     * itself, so an entry may be the same object as one in a filter list.
     */
    private ArrayList<TabItemData> mTabData = new ArrayList<>();
    //mTabData 各位置的 tab 名称（维修、结算、请款）
    private ArrayList<String> mTabNames = new ArrayList<>();

    /**
     * Filter options for the 维修, 结算 and 请款 tabs. In each list the first entry is the "全部" option.
     * The parse methods write server counts into these entries with setNumber.
     */
    private ArrayList<TabItemData> mScreeningData1 = new ArrayList<>();
    private ArrayList<TabItemData> mScreeningData2;
    private ArrayList<TabItemData> mScreeningData3;

    /**
     * Fills the three filter lists once per fragment instance, with only the first entry of each
     * list selected.
     */
    public mainFragmentMaintenanceList() {
        super();
        mScreeningData1.add(new TabItemData(true, "维修", "", "全部"));
        mScreeningData1.add(new TabItemData(false, "待派单", "", "待派单"));
        mScreeningData1.add(new TabItemData(false, "待接单", "", "待接单"));
        mScreeningData1.add(new TabItemData(false, "待上门", "", "待上门"));
        mScreeningData1.add(new TabItemData(false, "待维修", "", "待维修"));
        mScreeningData1.add(new TabItemData(false, "待验收", "", "待验收"));
        mScreeningData1.add(new TabItemData(false, "已完成", "", "已完成"));
        mScreeningData1.add(new TabItemData(false, "已关闭", "", "已关闭"));

        mScreeningData2 = new ArrayList<>();
        mScreeningData2.add(new TabItemData(true, "结算", "", "全部"));
        mScreeningData2.add(new TabItemData(false, "待核项", "", "待核项"));
        mScreeningData2.add(new TabItemData(false, "待核价", "", "待核价"));
        mScreeningData2.add(new TabItemData(false, "待确认", "", "待确认"));
        mScreeningData2.add(new TabItemData(false, "已结算", "", "已结算"));
        mScreeningData2.add(new TabItemData(false, "审批拒绝", "", "审批拒绝"));

        mScreeningData3 = new ArrayList<>();
        mScreeningData3.add(new TabItemData(true, "请款", "", "全部"));
        mScreeningData3.add(new TabItemData(false, "待请款", "", "待请款"));
        mScreeningData3.add(new TabItemData(false, "待付款", "", "待付款"));
        mScreeningData3.add(new TabItemData(false, "已付款", "", "已付款"));
    }


    /**
     * Set while a ScreeningPopView is open so a second tap cannot open another; cleared in the
     * popup's dismiss listener.
     */
    private boolean mPopViewIsShow = false;
    private ScreeningPopView mPopView;

    /**
     * One status filter per tab. Each one goes only with its own endpoint, so changing one tab's
     * filter leaves the others as they were.
     */
    private String status_type = "全部", pay_status_type = "全部", settle_status_type = "全部";
    /**
     * Permission strings for the repair and emergency kinds. "R" or "RW" grants read access and
     * shows the tag; only "RW" shows the create button.
     */
    private String auth883, auth884;


    //region oncreate  oncreateview
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Both launchers are registered in onCreate, before the fragment is started, as the
        // Activity Result API requires.
        super.onCreate(savedInstanceState);
        //搜索
        registerSearchResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A cancelled search keeps the previous keyword and list untouched.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        StatisticsBase.insertData("搜索");
                        // An OK result is expected to carry an Intent with "content"; an empty
                        // string clears the keyword.
                        mSearch = result.getData().getStringExtra("content");
                        page = 1;
                        // Only the first two characters are shown, e.g. "空调维修" becomes "空调...".
                        mTvSearch.setText(ellipsize(mSearch));
                        requestList();
                    }
                });

        //返回
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Runs for any result code, so returning from the create or detail screen
                    // always clears the enterprise id set before opening detail and reloads page
                    // 1.
                    MyApplication.setEnterpriseId("", "");
                    page = 1;
                    requestList();
                });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept in v because initView looks every widget up from it; attachToRoot is
        // false because the fragment framework adds the view itself.
        v = getActivity().getLayoutInflater().inflate(R.layout.main_fragment_maintenance_list, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initData uses mButton and the adapters made in initView, and initViewOper
        // attaches listeners to those same adapters.
        initView();
        initData();
        initViewOper();
    }


    //endregion


    //region init
    @Override
    public void initView() {
        mRecyclerTop = v.findViewById(R.id.main_fragment_maintenance_list_recycler_top);
        mTvSearch = v.findViewById(R.id.main_fragment_maintenance_list_search);
        mLinearSearch = v.findViewById(R.id.main_fragment_maintenance_list_search_linear);
        mSmartRefresh = v.findViewById(R.id.main_fragment_maintenance_list_smartRefresh);
        mRecycler = v.findViewById(R.id.main_fragment_maintenance_list_recyclerview);
        mLinearNoData = v.findViewById(R.id.main_fragment_maintenance_list_noData);
        mRecyclerTab = v.findViewById(R.id.main_fragment_maintenance_list_tab);
        mButton = v.findViewById(R.id.main_fragment_maintenance_list_button);


        // This fragment receives both pull-to-refresh and load-more callbacks; both end up in
        // requestList.
        mSmartRefresh.setOnRefreshLoadMoreListener(this);
        mSmartRefresh.setEnableAutoLoadMore(true);//设置是否开启自动加载（默认true）
        mSmartRefresh.setEnableRefresh(true);//设置是否启用下拉刷新功能

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerTop.setLayoutManager(manager);
        mAdapterTag = new MaintenanceTagListAdapter();
        mAdapterTag.upDataList(null);
        mRecyclerTop.setAdapter(mAdapterTag);


        LinearLayoutManager managerTab = new LinearLayoutManager(getActivity());
        managerTab.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerTab.setLayoutManager(managerTab);
        mAdapterTab = new maintenanceMattersTabAdapter(getActivity());
        mAdapterTab.upDataList(null);
        mRecyclerTab.setAdapter(mAdapterTab);

        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new MaintenanceItemListAdapter(getActivity());
        // The item adapter also receives the kind and tab name so it can render rows for the
        // current list.
        mAdapter.upDataList(null, type, mTabName);
        mRecycler.setAdapter(mAdapter);

    }


    //数据加载与解析
    @Override
    public void initData() {
        // mGetMenuUser maps permission codes to access strings; a missing code gives null, which
        // hasReadAuth treats as no access.
        auth883 = MyApplication.mGetMenuUser.get("883");//维修事项
        auth884 = MyApplication.mGetMenuUser.get("884");//应急事项

        // The emergency tag starts selected only when no repair tag was added, so at most one tag
        // is selected; the list then starts with type "1".
        if (hasReadAuth(auth883)) {
            mDatasTag.add(new MaintenanceTagListAdapter.TagData("维修事项", "", true));
        }
        if (hasReadAuth(auth884)) {
            if (mDatasTag.isEmpty()) {
                type = "1";
                mButton.setText("新建应急事项");
            }
            mDatasTag.add(new MaintenanceTagListAdapter.TagData("应急事项", "", mDatasTag.isEmpty()));
        }
        mAdapterTag.upDataList(mDatasTag);

        // The worker check runs here once and again each time the fragment is shown in
        // onHiddenChanged.
        mMaintenanceDialog = new maintenanceDialog(getActivity());
        mMaintenanceDialog.postCheckIsWorker();


        //品牌方管理使用ppf接口
        postCheckIsBrandManager();

        // postCheckIsBrandManager only enqueues its call, so the tabs and mTabNames built here
        // exist before the first list response is parsed.
        mRecyclerTabAuth();
    }
    //endregion

    private boolean isCheckIsBrandManager = false;


    //region 品牌方管理使用ppf接口
    private void postCheckIsBrandManager() {
        // Reset first so that a failed or non-200 check falls back to the ordinary GetAppList
        // method name.
        isCheckIsBrandManager = false;
        ApiService service = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = service.postUser_Auth_CheckIsBrandManager("User.Auth.CheckIsBrandManager");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String bodyString = responseCode.getBodyString(response);

                // The flag is set only when the code is "200" and "data" reads as the string
                // "true"; every other reply leaves it false.
                if (Utils_Json.getCode_result(bodyString).equals("200")) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(bodyString);
                    } catch (JSONException e) {
                    }

                    String datas = Utils_Json.getStrVal(object, "data");
                    if (datas.equals("true")) isCheckIsBrandManager = true;
                }

                // Both the success and failure paths load page 1, so the first list load happens
                // whatever this check returns.
                page = 1;
                requestList();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                page = 1;
                requestList();
            }
        });
    }
    //endregion

    //region 维保列表
    //新 tab 列表权限管理
    private void mRecyclerTabAuth() {
        // Builds the tab row from permission codes. Row 0 is used for type "0" and row 1
        // otherwise. Column order matches the names 维修, 结算, 请款, and only tabs with read permission
        // are added, with their names in mTabNames at the same positions. The first added tab is
        // selected. With zero or one tab the row is hidden.
        mTabData.clear();
        mTabNames.clear();

        // A 2×3 table: one row per kind, with the columns in the same order as the names in
        // string.
        int height = 2;
        int width = 3;
        String[][] authArray = new String[height][width];
        authArray[0] = new String[]{"885", "886", "888"};//维修事项：维修、结算、请款
        authArray[1] = new String[]{"890", "891", "893"};//应急事项：维修、结算、请款

        String[] string = new String[]{"维修", "结算", "请款"};

        // Example: type "1" uses row 1. If 890 is unreadable, 891 is "R" and 893 is "RW", the row
        // gets 结算 (selected) and 请款, and mTabNames becomes [结算, 请款].
        int level = "0".equals(type) ? 0 : 1;

        boolean isFrist = true;
        // isFrist makes only the first readable column start selected, whichever column that is.
        for (int i = 0; i < authArray[level].length; i++) {
            String auth = MyApplication.mGetMenuUser.get(authArray[level][i]);
            if (hasReadAuth(auth)) {
                mTabData.add(new TabItemData(isFrist, string[i], "", "全部"));
                mTabNames.add(string[i]);
                isFrist = false;
            }
        }

        mAdapterTab.upDataList(mTabData);

        // A single tab gives nothing to switch between, so the row is shown only for two or three
        // tabs.
        mRecyclerTab.setVisibility(mTabData.isEmpty() || mTabData.size() == 1 ? View.GONE : View.VISIBLE);

    }

    //是否有读权限
    private boolean hasReadAuth(String auth) {
        // Uses equals on the literals, so a null permission returns false instead of throwing.
        return "R".equals(auth) || "RW".equals(auth);
    }

    //用于接口调用
    private void requestList() {
        // Only the three listed names send a request; any other value leaves the list unchanged.
        switch (mTabName) {
            case "维修":
                postGetAppList();
                showButton();
                break;
            case "结算":
                // Settlement and payment rows are built with zero countdowns, so the ticking
                // started by the repair list is cancelled here; only parsingList starts it again.
                stopTimer();
                postMaintenanceSettleGetList();
                mButton.setVisibility(View.GONE);
                break;
            case "请款":
                stopTimer();
                postMaintenancePayGetList();
                mButton.setVisibility(View.GONE);
                break;
        }

    }

    //显示按钮
    private void showButton() {
        // The create button follows the "RW" permission of the current kind and is hidden outright
        // on the settlement and payment tabs.
        if (type.equals("0")) {
            if ("RW".equals(auth883)) mButton.setVisibility(View.VISIBLE);
            else mButton.setVisibility(View.GONE);
        } else {
            if ("RW".equals(auth884)) mButton.setVisibility(View.VISIBLE);
            else mButton.setVisibility(View.GONE);
        }
    }

    /**
     * One counter shared by all three lists. 1 means the next parse replaces the list; higher
     * values append.
     */
    private int page = 1;
    //列表展示接口  V3Tj.MaintenanceEmergency.GetAppList
    private void postGetAppList() {
        // Only page 1 shows the blocking dialog; load-more relies on the refresh layout's footer.
        if (page == 1)
            Util.showdialog(getActivity(), "加载中...");
        Map<String, Object> map = new HashMap<String, Object>();
        if (!mSearch.isEmpty()) map.put("keyword", mSearch);
        // Page sizes differ per endpoint: 20 here, 15 for settlement and 10 for payment.
        map.put("page", "" + page);
        map.put("perpage", "20");
        // Captured so a failed load-more can step page back. Example: loading page 3 fails, so
        // page returns to 2 and the next load-more asks for 3 again. This happens only if nothing
        // has set page to another value in the meantime, such as a refresh setting it to 1.
        int requestPage = page;
        map.put("type", "" + type);
        ApiService service = ApiManager.getInstance().create(ApiService.class);
        // Brand managers use the GetAppListForPPF method name; the repair status filter travels as
        // its own argument, separate from the map.
        Call<ResponseBody> call = service.postV3Tj_MaintenanceEmergency_GetAppList(isCheckIsBrandManager ? "V3Tj.MaintenanceEmergency.GetAppListForPPF" : "V3Tj.MaintenanceEmergency.GetAppList",
                status_type, map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String bodyString = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(bodyString);
                // The dialog and the refresh animation are ended before branching, so every server
                // code leaves the UI idle.
                Util.dialog_dismiss();

                finishRefresh();

                if (code.equals("200")) {
                    parsingList(bodyString);
                } else if (code.equals("10101")) {
                    // Code "10101" clears stored preferences, finishes every activity and opens
                    // the login screen.
                    Utils_Sp.DeleteAll(getActivity());
                    ActivityCollectorTJ.finishAll(getActivity());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    if (requestPage > 1 && page == requestPage) page = requestPage - 1;
                    Util.showToast(getActivity(), Utils_Json.getCode_msg(bodyString));
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (requestPage > 1 && page == requestPage) page = requestPage - 1;
                Util.dialog_dismiss();
                finishRefresh();
            }
        });
    }

    //解析
    private void parsingList(String response) {
        // Cleared only after a successful response, so a failed page-1 load keeps the old rows on
        // screen.
        if (page == 1) mDatas.clear();
        // Stays empty when "data" is missing, so the reads below find nothing instead of failing.
        JSONObject dataObj = new JSONObject();
        JSONObject totalObj;
        try {
            dataObj = new JSONObject(response).getJSONObject("data");
            totalObj = dataObj.getJSONObject("total");
        } catch (JSONException e) {
            totalObj = null;
        }

        int size1 = mScreeningData1.size();
        // Walks backwards so that removing the entry at i cannot shift entries not yet visited.
        for (int i = size1 - 1; i >= 0; i--) {
            String content = mScreeningData1.get(i).getContent();
            // totalObj is null here when "data" or "total" was missing; the filters are then kept.
            if (totalObj == null) continue;
            if (totalObj.has(content)) {
                String strVal = totalObj.optString(content);
                mScreeningData1.get(i).setNumber(strVal);
            } else {
                // The 待派单 filter is dropped when the server total lacks that key. The lists are
                // filled only in the constructor, so it does not return while this fragment
                // instance lives.
                if (content.equals("待派单"))
                    mScreeningData1.remove(i);
            }
        }


        // The repair total is written into tab position 0, the first readable tab.
        if (!mTabData.isEmpty()) {
            String strVal = Utils_Json.getStrVal(totalObj, mTabData.get(0).getContent());
            mTabData.get(0).setNumber(strVal);
        }

        // type_total is keyed by tag names, so each tag shows the count for its kind; it stays
        // null when missing.
        JSONObject typeTotalObj = null;
        try {
            typeTotalObj = dataObj.getJSONObject("type_total");
        } catch (JSONException e) {
        }

        for (int i = 0; i < mDatasTag.size(); i++) {
            String strVal = Utils_Json.getStrVal(typeTotalObj, mDatasTag.get(i).getName());
            mDatasTag.get(i).setNumber(strVal);
        }

        // The repair endpoint returns its rows under "items", while settlement and payment use
        // "list".
        JSONArray jsonArray = Utils_Json.getJSONArrayVal(dataObj, "items");
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject itemObj = jsonArray.getJSONObject(i);
                String accept_countdown_time_StrVal = Utils_Json.getStrVal(itemObj, "accept_countdown_time");
                String visit_countdown_time_StrVal = Utils_Json.getStrVal(itemObj, "visit_countdown_time");

                // Both countdowns go through the same helper, so a missing or non-numeric value
                // becomes 0, which the timer treats as no countdown.
                int acceptTime = parseAcceptCountdownTime(accept_countdown_time_StrVal);
                int visitTime = parseAcceptCountdownTime(visit_countdown_time_StrVal);
                mDatas.add(new MaintenanceItemListAdapter.Data(jsonArray.getJSONObject(i), acceptTime, visitTime));

            } catch (JSONException e) {
            }
        }
        mAdapterTag.upDataList(mDatasTag);
        mAdapterTab.upDataList(mTabData);
        mAdapter.upDataList(mDatas, type, mTabName);
        mLinearNoData.setVisibility(mDatas.isEmpty() ? View.VISIBLE : View.GONE);
        // Every repair parse discards the old runnable and schedules a fresh one with tickCount
        // reset, so the countdowns tick from the newly loaded values.
        restartTimer();
    }
    //endregion

    //region 结算 MaintenanceSettle
    //结算列表展示接口  V3Tj.MaintenanceSettle.GetList
    private void postMaintenanceSettleGetList() {
        if (page == 1)
            Util.showdialog(getActivity(), "加载中...");
        Map<String, Object> map = new HashMap<String, Object>();
        if (!mSearch.isEmpty()) map.put("keyword", mSearch);
        map.put("page", "" + page);
        // Settlement pages hold 15 rows, so load-more steps differ from the repair list.
        map.put("perpage", "15");
        int requestPage = page;
        map.put("type", "" + type);
        ApiService service = ApiManager.getInstance().create(ApiService.class);
        // settle_status_type is the filter chosen from mScreeningData2 and is "全部" until the user
        // picks one.
        Call<ResponseBody> call = service.postV3Tj_MaintenanceSettle_GetList("V3Tj.MaintenanceSettle.GetList",
                settle_status_type, map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String bodyString = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(bodyString);
                Util.dialog_dismiss();

                finishRefresh();

                if (code.equals("200")) {
                    parsingSettleList(bodyString);
                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(getActivity());
                    ActivityCollectorTJ.finishAll(getActivity());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    if (requestPage > 1 && page == requestPage) page = requestPage - 1;
                    Util.showToast(getActivity(), Utils_Json.getCode_msg(bodyString));
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (requestPage > 1 && page == requestPage) page = requestPage - 1;
                Util.dialog_dismiss();
                finishRefresh();
            }
        });
    }

    //结算列表解析
    private void parsingSettleList(String response) {
        if (page == 1) mDatas.clear();
        JSONObject dataObj = new JSONObject();
        JSONObject totalObj;
        try {
            dataObj = new JSONObject(response).getJSONObject("data");
            totalObj = dataObj.getJSONObject("total");
        } catch (JSONException e) {
            totalObj = null;
        }

        // All settlement filter entries get their count from the matching key in "total".
        for (int i = 0; i < mScreeningData2.size(); i++) {
            String strVal = Utils_Json.getStrVal(totalObj, mScreeningData2.get(i).getContent());
            mScreeningData2.get(i).setNumber(strVal);
        }

        // The settlement total is written into tab position 1 when two or more tabs exist.
        if (mTabData.size() > 1) {
            String strVal = Utils_Json.getStrVal(totalObj, mTabData.get(1).getContent());
            mTabData.get(1).setNumber(strVal);
        }

        JSONObject typeTotalObj = null;
        try {
            typeTotalObj = dataObj.getJSONObject("type_total");
        } catch (JSONException e) {
        }

        for (int i = 0; i < mDatasTag.size(); i++) {
            String strVal = Utils_Json.getStrVal(typeTotalObj, mDatasTag.get(i).getName());
            mDatasTag.get(i).setNumber(strVal);
        }

        JSONArray jsonArray = Utils_Json.getJSONArrayVal(dataObj, "list");
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // Countdowns are fixed at 0 because settlement rows never tick.
                mDatas.add(new MaintenanceItemListAdapter.Data(jsonArray.getJSONObject(i), 0, 0));
            } catch (JSONException e) {
            }
        }
        mAdapterTag.upDataList(mDatasTag);
        mAdapterTab.upDataList(mTabData);
        mAdapter.upDataList(mDatas, type, mTabName);
        mLinearNoData.setVisibility(mDatas.isEmpty() ? View.VISIBLE : View.GONE);
    }
    //endregion

    //region 请款 MaintenancePay
    //请款列表展示接口  V3Tj.MaintenancePay.GetList
    private void postMaintenancePayGetList() {
        if (page == 1)
            Util.showdialog(getActivity(), "加载中...");
        Map<String, Object> map = new HashMap<String, Object>();
        if (!mSearch.isEmpty()) map.put("keyword", mSearch);
        map.put("page", "" + page);
        // Payment pages hold 10 rows.
        map.put("perpage", "10");
        int requestPage = page;
        map.put("type", "" + type);
        ApiService service = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = service.postV3Tj_MaintenancePay_GetList("V3Tj.MaintenancePay.GetList",
                pay_status_type, map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String bodyString = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(bodyString);
                Util.dialog_dismiss();

                finishRefresh();

                if (code.equals("200")) {
                    parsingPayList(bodyString);
                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(getActivity());
                    ActivityCollectorTJ.finishAll(getActivity());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    if (requestPage > 1 && page == requestPage) page = requestPage - 1;
                    Util.showToast(getActivity(), Utils_Json.getCode_msg(bodyString));
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (requestPage > 1 && page == requestPage) page = requestPage - 1;
                Util.dialog_dismiss();
                finishRefresh();
            }
        });
    }

    //请款列表解析
    private void parsingPayList(String response) {
        if (page == 1) mDatas.clear();
        JSONObject dataObj = new JSONObject();
        JSONObject totalObj;
        try {
            dataObj = new JSONObject(response).getJSONObject("data");
            totalObj = dataObj.getJSONObject("total");
        } catch (JSONException e) {
            totalObj = null;
        }

        // Payment filter counts come from the same "total" object, looked up by each filter
        // entry's content.
        for (int i = 0; i < mScreeningData3.size(); i++) {
            String strVal = Utils_Json.getStrVal(totalObj, mScreeningData3.get(i).getContent());
            mScreeningData3.get(i).setNumber(strVal);
        }

        // Payment counts go to the 请款 tab, which exists only with read permission.
        int payTab = mTabNames.indexOf("请款");
        if (payTab >= 0) {
            String strVal = Utils_Json.getStrVal(totalObj, mTabData.get(payTab).getContent());
            mTabData.get(payTab).setNumber(strVal);
        }

        JSONObject typeTotalObj = null;
        try {
            typeTotalObj = dataObj.getJSONObject("type_total");
        } catch (JSONException e) {
        }

        for (int i = 0; i < mDatasTag.size(); i++) {
            String strVal = Utils_Json.getStrVal(typeTotalObj, mDatasTag.get(i).getName());
            mDatasTag.get(i).setNumber(strVal);
        }

        JSONArray jsonArray = Utils_Json.getJSONArrayVal(dataObj, "list");
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                mDatas.add(new MaintenanceItemListAdapter.Data(jsonArray.getJSONObject(i), 0, 0));
            } catch (JSONException e) {
            }
        }
        mAdapterTag.upDataList(mDatasTag);
        mAdapterTab.upDataList(mTabData);
        mAdapter.upDataList(mDatas, type, mTabName);
        mLinearNoData.setVisibility(mDatas.isEmpty() ? View.VISIBLE : View.GONE);
    }
    //endregion

    //region 点击事件
    @Override
    public void initViewOper() {
        // Passes the current kind to project selection; returning from it reloads page 1 through
        // registerResult.
        mButton.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), selectMaintenanceProjectActivity.class);
            intent.putExtra("source_type", "列表");
            intent.putExtra("type", type);
            registerResult.launch(intent);
        });

        mAdapter.setOnItemClickListener((url, encode, dispatch_id, jump_name) -> {
            // The row's encode is set as the enterprise id while the detail screen is open; the
            // registerResult callback clears it on return.
            MyApplication.setEnterpriseId("", encode);
            Intent intent = new Intent(getActivity(), maintenanceMattersDetailActivity.class);
            intent.putExtra("code", url);
            intent.putExtra("dispatch_id", dispatch_id);
            intent.putExtra("jump_name", jump_name);
            registerResult.launch(intent);
        });

        mAdapterTag.setOnItemClickListener((name, position) -> {
            // The 维修事项 tag selects type "0" and the 应急事项 tag selects "1". Switching kind
            // returns to the repair tab and rebuilds the tabs for that kind, which show no filter,
            // so every filter goes back to "全部".
            if (name.equals("维修事项")) {
                type = "0";
                mButton.setText("新建维修事项");
            } else {
                type = "1";
                mButton.setText("新建应急事项");
            }

            page = 1;
            mTabName = "维修";
            status_type = settle_status_type = pay_status_type = "全部";
            for (ArrayList<TabItemData> screening : Arrays.asList(mScreeningData1, mScreeningData2, mScreeningData3)) {
                for (int i = 0; i < screening.size(); i++) screening.get(i).setSelect(i == 0);
            }

            mRecyclerTabAuth();

            requestList();
        });

        // The current keyword is passed along so the search screen can open with it filled in.
        mLinearSearch.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ProjectSearchActivity.class);
            intent.putExtra("encodeKey", "MaintenanceSearch");
            intent.putExtra("hint", "请输入内容");
            intent.putExtra("content", mSearch);
            registerSearchResult.launch(intent);
        });

        // Tab taps and filter taps are handled apart: onItemClick switches list, while
        // onItemShowScreening switches list and opens that tab's filter popup.
        mAdapterTab.setOnItemClickListener(new maintenanceMattersTabAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, TabItemData data) {
                // Tabs without read permission are skipped, so the name is looked up by position.
                mTabName = mTabNames.get(position);

                // A tab switch always starts from page 1 so rows from different endpoints never
                // mix.
                page = 1;

                requestList();
            }
            @Override
            public void onItemShowScreening(int position) {
                // mTabName is set before the popup opens so the chosen filter is stored in this
                // tab's variable in showScreening.
                if (mTabNames.get(position).equals("维修")) {
                    mTabName = "维修";
                    showScreening(position, mScreeningData1);
                }
                else if (mTabNames.get(position).equals("结算")){
                    mTabName = "结算";
                    showScreening(position, mScreeningData2);
                }
                else if (mTabNames.get(position).equals("请款")){
                    mTabName = "请款";
                    showScreening(position, mScreeningData3);
                }
            }
        });
    }
    //endregion

    /**
     * position 点击的位置
     * mScreeningData 数据
     */
    private void showScreening(int position, ArrayList<TabItemData> mScreeningData) {
        // Returns while a popup is already open; the dismiss listener clears the flag.
        if (mPopViewIsShow) return;
        // position is the tab's place in mTabData and is captured so the chosen filter can replace
        // that tab's entry.
        mPopView = new ScreeningPopView(getActivity(), mRecyclerTab, mScreeningData, "维修事项") {
            @Override
            public void onItemClickListener(int position_popView, TabItemData data) {
                // Makes the filter single-choice: only the tapped entry stays selected.
                for (int i = 0; i < mScreeningData.size(); i++) {
                    mScreeningData.get(i).setSelect(i == position_popView);
                }

                // The tab entry becomes the chosen filter item, so the tab shows that filter's
                // label and count.
                mTabData.set(position, data);

                mAdapterTab.upDataList(mTabData);

                page = 1;
                // Only the current tab's filter variable changes, then page 1 is requested with
                // it.
                switch (mTabName) {
                    case "维修": status_type = data.getValue();break;
                    case "结算": settle_status_type = data.getValue();break;
                    case "请款": pay_status_type = data.getValue();break;
                }
                requestList();
            }
        };
        mPopView.show();
        mPopViewIsShow = true;
        // Refreshes the tabs on close to redraw their state, and allows the next popup to open.
        mPopView.setOnDismissListener(() -> {
            mAdapterTab.notifyDataSetChanged();
            mPopViewIsShow = false;
        });

    }


    //region 加载更多 和 刷新
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Load-more asks for the next page of whichever list is current; a failed request steps
        // the counter back in the response callbacks.
        page += 1;

        requestList();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-to-refresh reloads page 1 of the current list with its current filter and keyword.
        page = 1;

        requestList();
    }
    //列表回来调用
    private void finishRefresh() {
        //完成下拉列表
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            // Ends whichever animation is running. All response paths call this, including
            // failures, so the layout never stays spinning.
            mSmartRefresh.finishRefresh();
        } else if (mSmartRefresh.getState() == RefreshState.Loading) {
            mSmartRefresh.finishLoadMore();
        }
    }
    //endregion


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding pauses statistics. Showing resumes them, rechecks the worker, then resets the
        // view and reloads through initialize.
        if (hidden) {
            StatisticsBase.onPause();
        } else {
            StatisticsBase.onResume(getClass().getName());
            StatisticsBase.setCurrent_page(current_page);
            if (mMaintenanceDialog != null) mMaintenanceDialog.postCheckIsWorker();
            initialize();
        }
    }


    /**
     * Resets to the first tag's type ("0", or "1" when only 应急事项 is readable), the 维修 tab and
     * the "全部" repair filter, then reloads page 1. Only status_type is reset; the settle and pay
     * filters keep their last values.
     */
    private void initialize() {
        // Example: auth883 null and auth884 "R" gives "1"; every other combination gives "0".
        type = !hasReadAuth(auth883) && hasReadAuth(auth884) ? "1" : "0";
        mButton.setText(type.equals("0") ? "新建维修事项" : "新建应急事项");
        mTabName = "维修";
        status_type = "全部";
        // Selects only the first tag, which matches the kind just chosen since the repair tag,
        // when present, is always added first.
        for (int i = 0; i < mDatasTag.size(); i++) {
            mDatasTag.get(i).setSelected(i == 0);
        }
        if (!mDatasTag.isEmpty()) mDatasTag.get(0).setSelected(true);
        mAdapterTag.upDataList(mDatasTag);
        for (int i = 0; i < mScreeningData1.size(); i++) {
            mScreeningData1.get(i).setSelect(i == 0);
        }

        for (int i = 0; i < mTabData.size(); i++) {
            mTabData.get(i).setSelect(false);
        }
        if (!mTabData.isEmpty()) {
            // Tab 0 becomes the repair "全部" filter item, dropping any filter label it showed.
            // mTabData is not rebuilt here, so the tab set stays as last built by
            // mRecyclerTabAuth.
            mTabData.set(0, mScreeningData1.get(0));
            mTabData.get(0).setSelect(true);
        }

        mAdapterTab.upDataList(mTabData);
        page = 1;
        requestList();
    }


    //文字修剪
    public String ellipsize(String searchStr) {
        // Null gives an empty string; "ab" stays "ab" and "abc" becomes "ab...".
        if (searchStr == null) return "";
        if (searchStr.length() > 2)
            searchStr = searchStr.substring(0, 2) + "...";

        return searchStr;
    }

    //解析倒计时秒数，无效时返回0
    public static int parseAcceptCountdownTime(String raw) {
        // Examples: " 45 " gives 45, "" gives 0, "12.5" or "abc" gives 0.
        if (raw == null) return 0;

        raw = raw.trim(); // 去除前后空格
        if (raw.isEmpty()) return 0;

        // Integer.parseInt also rejects values outside the int range, which the catch turns into
        // 0.
        try {
            return Integer.parseInt(raw);
        } catch (NumberFormatException e) {
            return 0;
        }
    }


    //全屏提示框
    private maintenanceDialog mMaintenanceDialog = null;

    //region 60 秒 刷新时间
    private int tickCount = 0;
    /**
     * Bound to the main looper, so the runnable runs on the UI thread, the same thread that
     * updates mDatas in the parse methods.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable timerRunnable;

    // 倒计时定时任务，有倒计时时每秒执行一次
    private void startTimer() {
        // Keeps at most one runnable in flight; restartTimer clears the field first when a new
        // schedule is needed.
        if (timerRunnable != null) return;

        timerRunnable = new Runnable() {
            @Override
            public void run() {
                boolean needFetch = false;
                boolean needRefreshUI = false;

                // Each tick lowers every non-zero countdown of every row by one second, for both
                // the accept and the visit timer.
                for (int i = 0; i < mDatas.size(); i++) {
                    int time = mDatas.get(i).getAccept_countdown_time();
                    if (time != 0) {
                        time -= 1;
                        mDatas.get(i).setAccept_countdown_time(time);
                        // A countdown reaching zero marks the list for reload, since the row's
                        // state on the server is expected to change.
                        if (time == 0) needFetch = true;
                        needRefreshUI = true;
                    }

                    int visit_time = mDatas.get(i).getVisit_countdown_time();
                    if (visit_time != 0) {
                        visit_time -= 1;
                        mDatas.get(i).setVisit_countdown_time(visit_time);
                        if (visit_time == 0) needFetch = true;
                        needRefreshUI = true;
                    }
                }

                // On reload the runnable does not reschedule itself; the repair parse then calls
                // restartTimer to schedule a new one.
                if (needFetch) {
                    page = 1;
                    requestList();
                } else if (needRefreshUI) {
                    tickCount++;
                    // The adapter is redrawn once every 60 ticks, not every second, while the
                    // countdowns keep decreasing in mDatas.
                    if (tickCount >= 60) {
                        tickCount = 0;
                        if (mAdapter != null) {
                            mAdapter.upDataList(mDatas, type, mTabName);
                            LogUtil.e("Timer", "60 秒整刷新 UI");
                        }
                    }
                    // Reschedules only while some countdown is non-zero; once none remain, ticking
                    // stops until the next restartTimer or onResume.
                    handler.postDelayed(this, 1000);
                }
            }
        };

        // The first tick runs one second after scheduling, not at once.
        handler.postDelayed(timerRunnable, 1000);
    }

    private void stopTimer() {
        if (timerRunnable != null) {
            // Removes pending posts and clears the field so a later startTimer can schedule again;
            // tickCount restarts the 60-tick redraw cycle.
            handler.removeCallbacks(timerRunnable);
            timerRunnable = null;
            tickCount = 0;
        }
    }

    private void restartTimer() {
        stopTimer();
        startTimer();
    }


    @Override
    public void onPause() {
        super.onPause();
        // No ticking while paused, so countdowns stop moving until onResume.
        stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts ticking again on resume. Countdowns resume from their last values, so time spent
        // paused is not subtracted.
        startTimer();
        StatisticsBase.setCurrent_page(current_page);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopTimer(); // 防止页面销毁后仍在运行
    }
    //endregion
}
