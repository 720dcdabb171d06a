/*
 * Loads the message list page by page through User.Message.GetList, with its filters kept in
 * fields (keyword, global_project_id, type, warning_status) and the page number in page. First
 * display, pull-to-refresh and every filter change set page to 1 and call requestList, while
 * load-more increments page first. requestList stamps each request so that only the newest
 * response is applied. It replaces mData for page 1 and appends for later pages, and it rolls page
 * back if a later page fails. The search screen, the project picker and the filter dialog write
 * into those fields before reloading, and a tap on a row goes through read before opening the
 * target screen.
 */
package com.example.tjhd.fragment.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.example.tjhd.fragment.adapter.MainMessageAdapter;
import com.example.tjhd.fragment.backlog.BacklogJump;
import com.example.tjhd.fragment.project.ProjectSearchActivity;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The message list that mainMessageListActivity's layout holds: the user's messages, newest
 * first, a page at a time, filtered by keyword, project (MessageProListActivity), and categories
 * and early warnings (Main_MessageDialog). A tapped message opens the screen of its type with its
 * params as extras, as a to-do item of that type does (BacklogJump.intentOf), and an unread one is
 * marked read.
 */
public class MainMessageListFragment extends BaseFragment implements BaseInterface, OnRefreshLoadMoreListener {
    /**
     * Page size sent with every list request; each load-more asks for the next block of this many
     * rows.
     */
    private static final int PERPAGE = 20;

    private View v;
    private RelativeLayout mBack;
    private TextView mTvSearch, mTvProject;
    private LinearLayout mLinearProject, mLinearScreen, mLinearNoData;
    private SmartRefreshLayout mSmartRefresh;
    private RecyclerView mRecycler;
    private MainMessageAdapter mAdapter;
    /**
     * Raw JSON text of each loaded message in server order; the row index from an adapter click
     * indexes into it, so it must stay in step with the rows handed to the adapter.
     */
    private final ArrayList<String> mData = new ArrayList<>();

    /**
     * Launchers for the keyword search screen and the project picker; each callback replaces its
     * filter and reloads from page 1.
     */
    private ActivityResultLauncher<Intent> registerSearchResult, registerProjectResult;

    /**
     * Page of the current or next list request, starting at 1; requestList puts it back when a
     * later page fails.
     */
    private int page = 1;
    private String keyword = "";
    private int global_project_id = -1;//-1：全部项目
    /**
     * Message category filter sent to the server and preselected in Main_MessageDialog.
     */
    private String type = "全部";
    /**
     * Whether only early-warning messages are requested; sent to the server as 1 or 0.
     */
    private boolean warning_status = false;
    /**
     * Counter stamped on each list request; a response whose stamp no longer equals this value
     * belongs to a superseded request and is ignored.
     */
    private int requestSeq = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate because the Activity Result API requires launchers to be
        // registered before the fragment is started.
        registerSearchResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        // The returned search text replaces the keyword, and the list restarts at
                        // page 1 so rows fetched under the old keyword are discarded.
                        keyword = result.getData().getStringExtra("content");
                        mTvSearch.setText(keyword);
                        page = 1;
                        requestList();
                    }
                });
        registerProjectResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        Intent data = result.getData();
                        // A missing extra falls back to -1, the all-projects value.
                        global_project_id = data.getIntExtra("global_project_id", -1);
                        mTvProject.setText(data.getStringExtra("project_name"));
                        page = 1;
                        requestList();
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in v because initView looks up every child view through it.
        v = inflater.inflate(R.layout.fragment_main_message_list, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initView creates mAdapter and the views that the request in initData and
        // the listeners in initViewOper use.
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mBack = v.findViewById(R.id.fragment_main_message_list_back);
        mTvSearch = v.findViewById(R.id.fragment_main_message_list_search);
        mLinearProject = v.findViewById(R.id.fragment_main_message_list_project_linear);
        mTvProject = v.findViewById(R.id.fragment_main_message_list_project);
        mLinearScreen = v.findViewById(R.id.fragment_main_message_list_screen);
        mLinearNoData = v.findViewById(R.id.fragment_main_message_list_noData);
        mSmartRefresh = v.findViewById(R.id.fragment_main_message_list_smartRefresh);
        mRecycler = v.findViewById(R.id.fragment_main_message_list_recycler);

        // Both pull-to-refresh and load-more are handled here, through onRefresh and onLoadMore.
        mSmartRefresh.setOnRefreshLoadMoreListener(this);
        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new MainMessageAdapter(getActivity());
        // Starts the adapter with no rows and an empty date until the first response arrives.
        mAdapter.updataList(null, "");
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        page = 1;
        requestList();
    }

    @Override
    public void initViewOper() {
        // The back button closes the hosting activity, not just this fragment.
        mBack.setOnClickListener(view -> getActivity().finish());
        mTvSearch.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), ProjectSearchActivity.class);
            intent.putExtra("hint", "搜索消息");
            // The current keyword is passed as content so the search screen opens with it already
            // filled in.
            intent.putExtra("content", keyword);
            registerSearchResult.launch(intent);
        });
        mLinearProject.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), MessageProListActivity.class);
            // The keyword is passed along, but the result callback reads only global_project_id
            // and project_name back.
            intent.putExtra("keyword", keyword);
            registerProjectResult.launch(intent);
        });
        mLinearScreen.setOnClickListener(view -> {
            // The dialog opens with the current category and warning state; the callback's type
            // parameter shadows the field, which is why the field is written as this.type.
            Main_MessageDialog dialog = new Main_MessageDialog(getActivity(), type, warning_status);
            dialog.setOnMyClickListener((type, check) -> {
                this.type = type;
                warning_status = check;
                page = 1;
                requestList();
            });
            dialog.show();
        });
        mAdapter.setOnItemClickListener((i, params, code, mtype) -> {
            // Marks the row read before the jump; read returns early for rows that are already
            // read.
            read(i);
            JSONObject extras;
            try {
                extras = new JSONObject(params);
            } catch (JSONException e) {
                extras = new JSONObject();
            }
            Intent intent = BacklogJump.intentOf(getActivity(), mtype, extras);
            // A null intent means BacklogJump has no screen for this type, so the tap only marks
            // the row read.
            if (intent != null) {
                startActivity(intent);
            }
        });
    }

    /** Marks the message at this row read, on the server and in the row's data. */
    private void read(int i) {
        JSONObject json;
        try {
            json = new JSONObject(mData.get(i));
        } catch (JSONException e) {
            // A row that is not valid JSON is left as it is, and nothing is sent.
            return;
        }
        // Only a read_status of exactly "0" goes on; any other value, including a missing one,
        // counts as already read.
        if (!Utils_Json.getStrVal(json, "read_status").equals("0")) {
            return;
        }
        try {
            // The row is marked read locally before the server answers, and it stays marked even
            // if the request fails.
            json.put("read_status", "1");
        } catch (JSONException ignored) {
        }
        mData.set(i, json.toString());
        ApiManager.getInstance().create(ApiService.class)
                .postUser_Message_Read("User.Message.Read", Utils_Json.getStrVal(json, "id"))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String body = responseCode.getBodyString(response);
                        if (!Utils_Json.getCode_result(body).equals("200")) {
                            // A non-200 answer only shows the server's message; the local read
                            // mark is not undone.
                            Util.showToast(getActivity(), Utils_Json.getCode_msg(body));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
    }

    private void requestList() {
        // page is copied because onRefresh or onLoadMore can change it before this response
        // returns, and the callbacks must act on the page that was actually requested.
        final int reqPage = page;
        // Example: a refresh takes seq 3, then a filter change takes seq 4 before 3 answers; when
        // 3 arrives, 3 != requestSeq, so it is dropped and only the rows from 4 are shown.
        final int seq = ++requestSeq;
        ApiManager.getInstance().create(ApiService.class)
                .postUser_Message_GetList("User.Message.GetList", page, PERPAGE, type, warning_status ? 1 : 0,
                        global_project_id, keyword)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (seq != requestSeq) {
                            return;
                        }
                        // Stops both the refresh and the load-more indicator, whichever gesture
                        // started this request.
                        finishRefresh();
                        // Skips all view work once the fragment is no longer attached to an
                        // activity.
                        if (getActivity() == null) {
                            return;
                        }
                        String body = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(body);
                        if (code.equals("200")) {
                            if (reqPage == 1) {
                                // Page 1 replaces the list; later pages append to it.
                                mData.clear();
                            }
                            // The server's date value goes to the adapter with the rows; it stays
                            // empty if the body cannot be parsed.
                            String date = "";
                            try {
                                JSONObject data = new JSONObject(body).getJSONObject("data");
                                date = Utils_Json.getStrVal(data, "date");
                                JSONArray items = data.getJSONArray("items");
                                for (int i = 0; i < items.length(); i++) {
                                    mData.add(items.get(i).toString());
                                }
                            } catch (JSONException ignored) {
                            }
                            // A body missing data or items still updates the adapter with whatever
                            // was parsed before the exception.
                            mAdapter.updataList(mData, date);
                            // The empty view depends on the whole list, so a later page that adds
                            // no rows does not show it.
                            mLinearNoData.setVisibility(mData.isEmpty() ? View.VISIBLE : View.GONE);
                        } else if (code.equals("10101")) {
                            // On code 10101 the stored preferences are cleared, every tracked
                            // screen is closed and the sign-in screen opens.
                            Utils_Sp.DeleteAll(getActivity());
                            ActivityCollectorTJ.finishAll(getActivity());
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        } else {
                            if (reqPage > 1) {
                                // Undoes the increment from onLoadMore so that the next load-more
                                // asks for the same page again; for example, a failed page 4
                                // leaves page at 3.
                                page = reqPage - 1;
                            }
                            Util.showToast(getActivity(), Utils_Json.getCode_msg(body));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (seq != requestSeq) {
                            return;
                        }
                        // A network failure rolls the page back the same way, without showing a
                        // message.
                        if (reqPage > 1) {
                            page = reqPage - 1;
                        }
                        finishRefresh();
                    }
                });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-to-refresh reloads from the first page with the current filters.
        page = 1;
        requestList();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Incremented before the request; requestList rolls it back if this page fails.
        page++;
        requestList();
    }

    private void finishRefresh() {
        // Both indicators are finished because this helper does not know which gesture started the
        // request.
        mSmartRefresh.finishRefresh();
        mSmartRefresh.finishLoadMore();
    }
}
