/*
 * Keeps one paged to-do list whose query is the selected status (job_status) and the next page
 * (page). Every reload sets page to 1 and calls postJobList: the first view, a tab click, pull
 * down, the tab being shown again, and a successful return from an item's screen. Pull up adds one
 * to page instead. postJobList captures the status and page it asked for, and its answer goes to
 * parsingList, which replaces or extends mItems, writes both tab counts and passes the open count
 * to the main page. A failed or refused later page puts page back, so the same page is asked for
 * again.
 */
package com.example.tjhd.fragment;

import android.content.Intent;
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
import com.example.tjhd.fragment.backlog.BacklogJump;
import com.example.tjhd.fragment.backlog.adapter.BacklogListAdapter;
import com.example.tjhd.fragment.backlog.adapter.BacklogTabAdapter;
import com.example.tjhd.fragment.backlog.utils.BacklogTabItem;
import com.example.tjhd.fragment.interf.IFragmentCallback;
import com.example.tjhd.fragment.message.mainMessageListActivity;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * "通知" tab: the signed-in user's to-do items, in two tabs, 待办 (open, job_status "false") and
 * 已办 (done, "true"), 20 a page. Each row shows its title, content, project and how far its
 * deadline is. The number of open items goes to the main page (IFragmentCallback, "待办") each
 * time the list loads. An open item opens the screen where it is handled (its type names the
 * screen, BacklogJump.intentOf; its params are that screen's extras) in to-do mode
 * (MyApplication.isEnterpriseBacklog 1); when that screen reports a success through BacklogJump
 * the list reloads on return. The message button opens the message list.
 */
public class mainFragmentBacklog extends BaseFragment implements BaseInterface, OnRefreshLoadMoreListener {
    /**
     * Set in onCreateView; initView looks up every child in it, so it must exist before initView
     * runs.
     */
    private View v;
    private RecyclerView mRecyclerTab, mRecycler;
    private SmartRefreshLayout mSmartRefresh;
    private LinearLayout mLinearNoData;

    private BacklogTabAdapter mTabAdapter;
    /**
     * The two tabs, built once in initView; parsingList rewrites their numbers in place and hands
     * the same list back to the tab adapter.
     */
    private final ArrayList<BacklogTabItem> mTabItems = new ArrayList<>();
    private BacklogListAdapter mAdapter;
    /**
     * Each loaded item as its JSON text, in the server's order; page 1 clears it, later pages
     * append, and the whole list goes to the row adapter.
     */
    private final ArrayList<String> mItems = new ArrayList<>();

    /**
     * Set by the main page through setIFragmentCallback; while null, the open count only appears
     * on the tab itself.
     */
    private IFragmentCallback mCallback;
    /**
     * Opens an item's screen so the return handler registered in onCreate runs when the user comes
     * back.
     */
    private ActivityResultLauncher<Intent> registerResult;

    /** "false": the open items (待办), "true": the done ones (已办). */
    private String job_status = "false";
    /**
     * The 1-based page asked for next; every reload resets it to 1 and pull up raises it.
     */
    private int page = 1;
    /** A request to open the message list made before this page was attached (a push at start). */
    private boolean messagePending;

    public void setIFragmentCallback(IFragmentCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate because the activity result API needs registration before the
        // fragment starts. Any return clears to-do mode, but the list reloads from page 1 only
        // when the opened screen reported success, so merely viewing an item costs no request.
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            MyApplication.isEnterpriseBacklog = 0;
            if (BacklogJump.takeOperationSuccess()) {
                page = 1;
                postJobList();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.main_fragment_backlog, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because both initData's answer and initViewOper's listeners use
        // the adapters it creates.
        initView();
        initData();
        initViewOper();
        // Replays a message request made while detached, now that there is an activity to start it
        // from.
        if (messagePending) {
            messagePending = false;
            launchMessage();
        }
    }

    @Override
    public void initView() {
        mRecyclerTab = v.findViewById(R.id.main_fragment_backlog_tab);
        mRecycler = v.findViewById(R.id.main_fragment_backlog_recycler);
        mSmartRefresh = v.findViewById(R.id.main_fragment_backlog_smartRefresh);
        mLinearNoData = v.findViewById(R.id.main_fragment_backlog_noData);

        // Pull down arrives in onRefresh and pull up in onLoadMore.
        mSmartRefresh.setOnRefreshLoadMoreListener(this);

        LinearLayoutManager tabManager = new LinearLayoutManager(getActivity());
        tabManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerTab.setLayoutManager(tabManager);
        mTabAdapter = new BacklogTabAdapter(getActivity(), "待办");
        // Both tabs start with a count of 0 until the first answer; their names are also the keys
        // of the counts in the answer's total, and they decide job_status on a click.
        mTabItems.add(new BacklogTabItem(false, false, true, "待办", 0));
        mTabItems.add(new BacklogTabItem(true, false, false, "已办", 0));
        mTabAdapter.updataList(mTabItems);
        mRecyclerTab.setAdapter(mTabAdapter);

        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // 1: the rows show their project, the list holding every project's items
        mAdapter = new BacklogListAdapter(1, getActivity());
        // Starts empty; rows are drawn with the current status and today's date, which each
        // deadline is measured against.
        mAdapter.updataList(null, job_status, today());
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        page = 1;
        postJobList();
    }

    @Override
    public void initViewOper() {
        v.findViewById(R.id.main_fragment_backlog_message).setOnClickListener(view -> launchMessage());
        mTabAdapter.setOnItemClickListener((position, item) -> {
            // Any tab name other than 已办 means the open items; the list restarts at page 1 for the
            // new status.
            job_status = item.getName().equals("已办") ? "true" : "false";
            page = 1;
            postJobList();
        });
        mAdapter.setOnItemClickListener(this::openItem);
    }

    /** Opens the message list (the message button, or a push that names the message page). */
    public void launchMessage() {
        // Before attachment there is no activity to start from, so the request is parked in
        // messagePending and onViewCreated runs it later.
        if (getActivity() == null) {
            messagePending = true;
            return;
        }
        StatisticsBase.insertData("消息");
        startActivity(new Intent(getActivity(), mainMessageListActivity.class));
    }

    private void openItem(int position, String type, JSONObject params, String status) {
        // A null intent means the item's type names no screen that BacklogJump knows, and the tap
        // does nothing.
        Intent intent = BacklogJump.intentOf(getActivity(), type, params);
        if (intent == null) {
            return;
        }
        // an open item is handled there and comes back here; a done one is only looked at
        MyApplication.isEnterpriseBacklog = status.equals("true") ? 0 : 1;
        // Launched through registerResult so the return handler can reset to-do mode and decide
        // whether to reload.
        registerResult.launch(intent);
    }

    /** User.Job.GetList: job_status, page, perpage -> {list:[item], total:{待办, 已办}}. */
    private void postJobList() {
        // Only a first page shows the blocking loading dialog; later pages rely on the pull-up
        // footer.
        if (page == 1) Util.showdialog(getActivity(), "加载中...");
        Map<String, String> map = new HashMap<>();
        map.put("job_status", job_status);
        map.put("page", "" + page);
        map.put("perpage", "20");
        // Captured now because a tab click or another reload can change job_status and page before
        // this answer arrives; the rows are then drawn with the status this request was made for.
        String status = job_status;
        int requestPage = page;
        ApiManager.getInstance().create(ApiService.class).postUser_Job_GetList("User.Job.GetList", map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String body = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(body);
                        // The dialog and any pull gesture end before the code is checked, so
                        // neither stays on screen after an error.
                        Util.dialog_dismiss();
                        finishRefresh();
                        if (code.equals("200")) {
                            parsingList(body, status);
                        } else if (code.equals("10101")) {
                            Utils_Sp.DeleteAll(getActivity());
                            ActivityCollectorTJ.finishAll(getActivity());
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        } else {
                            // A refused later page is undone only if no reload has moved page in
                            // the meantime. For example, if a pull up to page 3 is refused, page
                            // goes back to 2 and the next pull up asks for 3 again; if a refresh
                            // has set page to 1 meanwhile, page is left alone.
                            if (requestPage > 1 && page == requestPage) page = requestPage - 1;
                            Util.showToast(getActivity(), Utils_Json.getCode_msg(body));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Uses the same rollback as a refused page; a network failure shows no
                        // message.
                        if (requestPage > 1 && page == requestPage) page = requestPage - 1;
                        Util.dialog_dismiss();
                        finishRefresh();
                    }
                });
    }

    private void parsingList(String body, String status) {
        // Page 1 replaces the list; later pages append to it.
        if (page == 1) mItems.clear();
        JSONObject data = null;
        // A body without a data object leaves data null, and that null is passed on as is to the
        // Utils_Json readers below.
        try {
            data = new JSONObject(body).getJSONObject("data");
        } catch (JSONException ignored) {
        }
        JSONObject total = data == null ? null : data.optJSONObject("total");
        for (BacklogTabItem tab : mTabItems) {
            // Each tab's count is read from total under the tab's own name, so the server's keys
            // must be exactly 待办 and 已办.
            tab.setNumber(Util.convertInt(Utils_Json.getStrVal(total, tab.getName())));
        }
        mTabAdapter.updataList(mTabItems);
        if (mCallback != null) {
            // The main page gets the open count whichever tab is selected, because total carries
            // both counts.
            mCallback.sendMsgToActivity("待办", Util.convertInt(Utils_Json.getStrVal(total, "待办")));
        }
        JSONArray list = Utils_Json.getJSONArrayVal(data, "list");
        for (int i = 0; i < list.length(); i++) {
            // Kept as JSON text, which is the form BacklogListAdapter is handed in mItems.
            mItems.add(list.optJSONObject(i).toString());
        }
        mAdapter.updataList(mItems, status, today());
        // The empty view shows only when the whole accumulated list is empty, not merely this
        // page.
        mLinearNoData.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Today, the day the deadlines are measured from. */
    private static String today() {
        // Formatted fresh on every call as a zero-padded year-month-day, so a list drawn after
        // midnight measures from the new day.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Raised before the request; postJobList's error paths lower it again if this page fails.
        page += 1;
        postJobList();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        postJobList();
    }

    private void finishRefresh() {
        // Only the gesture in progress is ended; loads started by a tab click or by initData leave
        // the layout idle, so nothing needs finishing.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        } else if (mSmartRefresh.getState() == RefreshState.Loading) {
            mSmartRefresh.finishLoadMore();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when the main page hides or shows this tab. Hiding pauses statistics; showing
        // resumes them and reloads page 1 so the counts are current.
        if (hidden) {
            StatisticsBase.onPause();
        } else {
            StatisticsBase.onResume(getClass().getName());
            page = 1;
            postJobList();
        }
    }
}
