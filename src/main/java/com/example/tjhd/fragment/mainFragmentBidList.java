/*
 * Keeps one paged list for the selected tab: mTab and page decide what requestList asks for. An
 * answer for page 1 replaces mDatas, a later page appends to it, and each answer rebuilds the tab
 * row with fresh counts. Every reload (tab click, pull down, return from a tender's details) first
 * resets page to 1, while pull up raises it. requestList captures the tab and page it asked for,
 * drops answers for a tab the user has left, and undoes a failed page rise so that page is asked
 * for again.
 */
package com.example.tjhd.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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
import com.example.tjhd.bid.TendersDetailsActivity;
import com.example.tjhd.fragment.bid.BidListTabAdapter;
import com.example.tjhd.fragment.bid.FragmentBidListAdapter;
import com.example.tjhd.fragment.project.TabItemData;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The main page's bid tab: the tenders the user's enterprise is invited to, under five tabs (the
 * first two with the count of those waiting for it), 20 a page; a row opens the tender's details,
 * and the list reloads on the way back. Also the call popup: it shows the number and dials it when
 * the user confirms (callers ask for the call permission first).
 */
public class mainFragmentBidList extends BaseFragment implements BaseInterface, OnRefreshLoadMoreListener {
    /** The tabs; the list is asked for by the selected tab's name, under which its count also comes back. */
    private static final String[] TABS = {"待投标", "投标报名", "已投标", "已定标", "未参与"};

    /**
     * Set in onCreateView; initView reads every child from it.
     */
    private View v;
    private RecyclerView mRecyclerTab, mRecycler;
    private LinearLayout mLinearNoData;
    private SmartRefreshLayout mSmartRefresh;
    private BidListTabAdapter mAdapterTab;
    private FragmentBidListAdapter mAdapter;
    /**
     * Rebuilt from TABS by setTabs on every answer, with the selected entry taken from mTab.
     */
    private ArrayList<TabItemData> mTabData = new ArrayList<>();
    /**
     * The selected tab's rows in server order; a new list on page 1, extended by later pages. A
     * row's position from the adapter indexes it.
     */
    private ArrayList<JSONObject> mDatas = new ArrayList<>();
    /**
     * Name of the selected tab: it is sent as the request's tab, and an answer is kept only while
     * it still matches.
     */
    private String mTab = TABS[0];
    private int page = 1;
    private ActivityResultLauncher<Intent> registerResult;

    /**
     * ACTION_CALL places the call without a dialer confirmation and needs the CALL_PHONE
     * permission at run time, so this dialog is the user's confirmation. Cancelling only closes
     * the dialog.
     */
    public static void showCallPopup(String phone, Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("拨打电话")
                .setMessage(phone)
                .setPositiveButton("呼叫", (dialog, which) ->
                        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone))))
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // back from a tender (a bid handed in, or not taking part): the list and counts change
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            page = 1;
            requestList();
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.main_fragment_bid_list, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mRecyclerTab = v.findViewById(R.id.main_fragment_bid_list_tab);
        mRecycler = v.findViewById(R.id.main_fragment_bid_list_recycler);
        mLinearNoData = v.findViewById(R.id.main_fragment_bid_list_noData);
        mSmartRefresh = v.findViewById(R.id.main_fragment_bid_list_smartRefresh);
        mSmartRefresh.setOnRefreshLoadMoreListener(this);

        LinearLayoutManager tabManager = new LinearLayoutManager(act);
        tabManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerTab.setLayoutManager(tabManager);
        mAdapterTab = new BidListTabAdapter(act);
        mRecyclerTab.setAdapter(mAdapterTab);

        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new FragmentBidListAdapter(act);
        // Starts empty, labelled with the first tab.
        mAdapter.upDataList(null, mTab);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        // Draws the tabs without counts before the first answer arrives.
        setTabs(null);
        requestList();
    }

    /** The tabs with the selected one marked and the counts from the list's answer (none yet: null). */
    private void setTabs(JSONObject total) {
        // Rebuilt from TABS on each call. Only the tab equal to mTab is marked, and each count is
        // read from total under that tab's name; for example, total {"待投标": 3} gives 待投标 the count
        // 3.
        mTabData = new ArrayList<>();
        for (String tab : TABS) {
            mTabData.add(new TabItemData(tab.equals(mTab), tab, "", Utils_Json.getStrVal(total, tab)));
        }
        mAdapterTab.upDataList(mTabData);
    }

    @Override
    public void initViewOper() {
        mAdapterTab.setOnItemClickListener((position, itemData) -> {
            // The clicked tab's content is its name, which becomes the request's tab.
            mTab = itemData.getContent();
            page = 1;
            // Clearing at once keeps the old tab's rows from showing under the new one while its
            // answer is on the way.
            mDatas.clear();
            mAdapter.upDataList(mDatas, mTab);
            requestList();
        });

        mAdapter.setOnItemClickListener((position, status, bidId, statusText) -> {
            Intent intent = new Intent(act, TendersDetailsActivity.class);
            intent.putExtra("bid_id", bidId);
            // The row's position indexes mDatas, the same list the adapter was last given; the
            // row's partner_eid is passed along as constructionId.
            intent.putExtra("constructionId", Utils_Json.getStrVal(mDatas.get(position), "partner_eid"));
            // Launched through registerResult so the list reloads on return.
            registerResult.launch(intent);
        });
    }

    private void requestList() {
        // Captured so the answer can be checked against the tab and page that are current when it
        // arrives.
        String tab = mTab;
        int requestedPage = page;
        HashMap<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map.put("perpage", "20");
        ApiManager.getInstance().create(ApiService.class).postV3En_Bid_GetMyBidList("V3En.Bid.GetMyBidList", tab, map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String body = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(body);
                // Both pull gestures end before the staleness check, so a dropped answer still
                // stops the spinner.
                mSmartRefresh.finishRefresh();
                mSmartRefresh.finishLoadMore();
                // an answer for a tab no longer selected is dropped
                if (!tab.equals(mTab)) {
                    return;
                }
                if (code.equals("200")) {
                    JSONObject data = null;
                    try {
                        data = new JSONObject(body).getJSONObject("data");
                    } catch (JSONException ignored) {
                    }
                    if (page == 1) {
                        // A fresh list for page 1; the adapter receives the new reference in the
                        // upDataList call below.
                        mDatas = new ArrayList<>();
                    }
                    JSONArray list = Utils_Json.getJSONArrayVal(data, "list");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.optJSONObject(i);
                        // Entries that are not objects are skipped, so the list can gain fewer
                        // rows than the page returned.
                        if (item != null) {
                            mDatas.add(item);
                        }
                    }
                    // A page shorter than 20 turns pull up off. For example, 45 tenders arrive as
                    // 20, 20 and 5, and the third answer ends loading; a full page turns it back
                    // on.
                    mSmartRefresh.setNoMoreData(list.length() < 20);
                    // Counts arrive with every answer and rebuild the tab row; with no data,
                    // setTabs gets null, the same as on the first draw.
                    setTabs(data == null ? null : data.optJSONObject("total"));
                    mAdapter.upDataList(mDatas, mTab);
                    // The empty view reflects the whole accumulated list, not only this page.
                    mLinearNoData.setVisibility(mDatas.isEmpty() ? View.VISIBLE : View.GONE);
                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    // A refused later page is undone only while page still holds the number this
                    // request asked for, so the next pull up retries it; a reload that set page to
                    // 1 meanwhile is left alone.
                    if (page == requestedPage && page > 1) {
                        page--;
                    }
                    Util.showToast(act, Utils_Json.getCode_msg(body));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mSmartRefresh.finishRefresh();
                mSmartRefresh.finishLoadMore();
                // A network failure undoes the page rise under the same conditions, and only while
                // the requested tab is still selected; no message is shown.
                if (tab.equals(mTab) && page == requestedPage && page > 1) {
                    page--;
                }
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        requestList();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Raised before the request; requestList lowers it again if that page fails.
        page++;
        requestList();
    }
}
