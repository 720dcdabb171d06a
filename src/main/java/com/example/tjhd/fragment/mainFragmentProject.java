/*
 * Keeps one paged list whose query is the keyword (mSearch), the stage (status) and the page. A
 * new keyword, a new stage, pull down, the tab being shown again or a failed follow change each
 * set page to 1 and call postProjectItems, while pull up raises page. Each answer goes to
 * parsingList, which replaces or extends mItems, writes each stage's count into mScreeningData and
 * refreshes the screening bar's text. The popup and the bar share mScreeningData: its selected
 * entry is what the bar shows, and that entry's value becomes status.
 */
package com.example.tjhd.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.example.statistics.StatisticsBase;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.fragment.project.ProjectSearchActivity;
import com.example.tjhd.fragment.project.ScreeningPopView;
import com.example.tjhd.fragment.project.TabItemData;
import com.example.tjhd.fragment.project.projectItem;
import com.example.tjhd.multiple_projects.adapter.multiple_project_Adapter;
import com.example.tjhd.project_details.ProjectDetailsActivity;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * "项目" tab: the signed-in user's projects, 20 a page (pull down reloads, pull up adds the next
 * page). The screening bar opens a ScreeningPopView of the stages (全部, 待开工, 施工中, 已完工), each with
 * its count from the answer's "total"; the search box opens ProjectSearchActivity and lists the
 * projects whose name holds the keyword. The rows are multiple_project_Adapter's (construction
 * and design projects); a row opens the project's page (ProjectDetailsActivity); a user with the
 * right to follow a project (role 105 "RW") stars or unstars it.
 */
public class mainFragmentProject extends BaseFragment implements BaseInterface, OnRefreshLoadMoreListener {
    /**
     * Set in onCreateView; initView reads every child from it.
     */
    private View v;
    private TextView mTvSearch, mTvScreening;
    private LinearLayout mLinearSearch, mLinearScreening, mLinearNoData;
    private SmartRefreshLayout mSmartRefresh;
    private RecyclerView mRecycler;
    private multiple_project_Adapter mAdapter;
    /**
     * Rows in server order; page 1 clears it, later pages append, and a row position reported by
     * the adapter indexes it.
     */
    private final ArrayList<projectItem> mItems = new ArrayList<>();

    /** The stages to screen by; content is also the key of its count in the answer's "total". */
    private final ArrayList<TabItemData> mScreeningData = new ArrayList<>();
    /**
     * The open popup, kept so that hiding the tab can dismiss it.
     */
    private ScreeningPopView mPopView;
    /**
     * Ensures at most one popup is open; the popup's dismiss listener clears it.
     */
    private boolean mPopViewIsShow = false;

    private ActivityResultLauncher<Intent> registerSearchResult;
    /**
     * The keyword from the search screen; when empty, no keyword is sent.
     */
    private String mSearch = "";
    /**
     * The stage sent as status; it starts at 全部, matching the entry marked selected in the
     * constructor.
     */
    private String status = "全部";
    private int page = 1;

    /**
     * The stages are filled in the constructor, not with the view, so the picked stage and its
     * counts outlive a rebuilt view.
     */
    public mainFragmentProject() {
        super();
        // Only the first entry starts selected.
        mScreeningData.add(new TabItemData(true, "全部", "", "全部"));
        mScreeningData.add(new TabItemData(false, "待开工", "", "待开工"));
        mScreeningData.add(new TabItemData(false, "施工中", "", "施工中"));
        mScreeningData.add(new TabItemData(false, "已完工", "", "已完工"));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate because the activity result API needs registration before the
        // fragment starts.
        registerSearchResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Only an OK result that carries data applies a search; backing out keeps the current
            // keyword and list.
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                StatisticsBase.insertData("搜索");
                String content = result.getData().getStringExtra("content");
                // A missing keyword becomes empty, which lists every project again.
                mSearch = content == null ? "" : content;
                mTvSearch.setText(mSearch);
                page = 1;
                postProjectItems();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.main_fragment_project, container, false);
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
        mLinearSearch = v.findViewById(R.id.main_fragment_project_search_linear);
        mTvSearch = v.findViewById(R.id.main_fragment_project_search);
        mLinearScreening = v.findViewById(R.id.main_fragment_project_screening);
        mTvScreening = v.findViewById(R.id.main_fragment_project_screening_text);
        mLinearNoData = v.findViewById(R.id.main_fragment_project_noData);
        mSmartRefresh = v.findViewById(R.id.main_fragment_project_smartRefresh);
        mRecycler = v.findViewById(R.id.main_fragment_project_recycler);

        mSmartRefresh.setOnRefreshLoadMoreListener(this);
        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new multiple_project_Adapter(getActivity());
        // Starts empty until the first answer arrives.
        mAdapter.updataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        page = 1;
        postProjectItems();
    }

    @Override
    public void initViewOper() {
        mLinearSearch.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), ProjectSearchActivity.class);
            intent.putExtra("encodeKey", "ProjectSearch");
            intent.putExtra("hint", "请输入项目名称");
            // The current keyword goes out under content, the same extra the result is read from.
            intent.putExtra("content", mSearch);
            registerSearchResult.launch(intent);
        });
        mLinearScreening.setOnClickListener(view -> showScreening());
        mAdapter.setOnItemClickListener(new multiple_project_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String enterprise_id, String enterprise_eid, String global_id, String construction_type) {
                // The adapter reports a position in mItems, the list it was given; project_name
                // and stage come from the row's JSON, and the other extras come from the adapter.
                JSONObject project = mItems.get(position).getJsonObject();
                Intent intent = new Intent(getActivity(), ProjectDetailsActivity.class);
                intent.putExtra("enterprise_id", enterprise_id);
                intent.putExtra("enterprise_eid", enterprise_eid);
                intent.putExtra("global_id", global_id);
                intent.putExtra("construction_type", construction_type);
                intent.putExtra("project_name", Utils_Json.getStrVal(project, "project_name"));
                intent.putExtra("stage", Utils_Json.getStrVal(project, "stage"));
                startActivity(intent);
            }

            @Override
            public void onFavorClick(String global_id, String concern) {
                postConcern(global_id, concern);
            }
        });
    }

    private void showScreening() {
        // Stops a second popup from opening over the first.
        if (mPopViewIsShow) return;
        mPopView = new ScreeningPopView(getActivity(), mLinearScreening, mScreeningData, "项目列表") {
            @Override
            public void onItemClickListener(int position, TabItemData data) {
                for (int i = 0; i < mScreeningData.size(); i++) {
                    // Only the tapped stage is marked, and showScreeningText then shows it.
                    mScreeningData.get(i).setSelect(i == position);
                }
                // The entry's value, not its label, is sent as status.
                status = data.getValue();
                showScreeningText();
                page = 1;
                postProjectItems();
            }
        };
        // The flag clears however the popup closes, so the bar can open it again.
        mPopView.setOnDismissListener(() -> mPopViewIsShow = false);
        mPopView.show();
        mPopViewIsShow = true;
    }

    /** The bar shows the picked stage with its count. */
    private void showScreeningText() {
        for (TabItemData d : mScreeningData) {
            if (d.isSelect()) {
                // For example, 施工中 with the count 3 shows "施工中 3"; with no count yet, only "施工中".
                mTvScreening.setText(d.getNumber().isEmpty() ? d.getContent() : d.getContent() + " " + d.getNumber());
            }
        }
    }

    /** V3En.Project.Items: status (a stage group or 全部), optional keyword, page, perpage. */
    private void postProjectItems() {
        // Only a first page shows the blocking loading dialog.
        if (page == 1) Util.showdialog(getActivity(), "加载中...");
        Map<String, String> map = new HashMap<>();
        // The keyword is sent only when present; status is always sent, 全部 included.
        if (!mSearch.isEmpty()) map.put("keyword", mSearch);
        map.put("status", status);
        map.put("page", "" + page);
        map.put("perpage", "20");
        ApiManager.getInstance().create(ApiService.class).postV3En_Project_Items("V3En.Project.Items", map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String body = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(body);
                        // The dialog and any pull gesture end before the code is checked.
                        Util.dialog_dismiss();
                        finishRefresh();
                        if (code.equals("200")) {
                            parsingList(body);
                        } else if (code.equals("10101")) {
                            // 10101 signs the user out: stored preferences are deleted, every
                            // activity is finished and the login screen opens.
                            Utils_Sp.DeleteAll(getActivity());
                            ActivityCollectorTJ.finishAll(getActivity());
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        } else {
                            Util.showToast(getActivity(), Utils_Json.getCode_msg(body));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // After a pull up, a network failure lowers page, so the next pull up asks
                        // for the same page again.
                        if (page > 1) page -= 1;
                        Util.dialog_dismiss();
                        finishRefresh();
                    }
                });
    }

    private void parsingList(String body) {
        // Page 1 replaces the list; later pages append to it.
        if (page == 1) mItems.clear();
        JSONObject data = null;
        try {
            data = new JSONObject(body).getJSONObject("data");
        } catch (JSONException ignored) {
        }
        // Each stage's count is read from total under its content. For example, total {"施工中": "3"}
        // gives that stage 3, which the bar shows if it is the picked stage.
        JSONObject total = data == null ? null : data.optJSONObject("total");
        for (TabItemData d : mScreeningData) {
            d.setNumber(Utils_Json.getStrVal(total, d.getContent()));
        }
        showScreeningText();
        JSONArray list = Utils_Json.getJSONArrayVal(data, "list");
        for (int i = 0; i < list.length(); i++) {
            JSONObject project = list.optJSONObject(i);
            // a design project gets the design row; every other one is a construction project
            int type = "设计".equals(Utils_Json.getStrVal(project, "construction_type")) ? 1 : 0;
            // Each row keeps its type, the project's concern value and the full JSON that the
            // click handler reads back.
            mItems.add(new projectItem(type, Utils_Json.getStrVal(project, "concern"), project));
        }
        mAdapter.updataList(mItems);
        // The empty view reflects the whole accumulated list, not only this page.
        mLinearNoData.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Follows (concern "1") or stops following ("0") the project; the row shows the new state already. */
    private void postConcern(String global_id, String concern) {
        ApiManager.getInstance().create(ApiService.class).postV3En_Project_Concern("V3En.Project.Concern", global_id, concern)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String body = responseCode.getBodyString(response);
                        String code = Utils_Json.getCode_result(body);
                        if (code.equals("200")) {
                            // On success a toast is the only feedback, since the row already shows
                            // the new state.
                            Util.showToast(getActivity(), concern.equals("1") ? "已关注" : "已取消关注");
                        } else if (code.equals("10101")) {
                            Utils_Sp.DeleteAll(getActivity());
                            ActivityCollectorTJ.finishAll(getActivity());
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        } else {
                            Util.showToast(getActivity(), Utils_Json.getCode_msg(body));
                            // On refusal the list reloads from page 1, so every star again shows
                            // what the server holds.
                            page = 1;
                            postProjectItems();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Util.showToast(getActivity(), "网络异常，请稍后重试");
                        page = 1;
                        // A network failure also reloads page 1, putting the star back to the
                        // server's state.
                        postProjectItems();
                    }
                });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Raised before the request; only a network failure lowers it again.
        page += 1;
        postProjectItems();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        postProjectItems();
    }

    private void finishRefresh() {
        // Only the gesture in progress is ended; loads from a search, a stage pick or initData
        // leave the layout idle.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        } else if (mSmartRefresh.getState() == RefreshState.Loading) {
            mSmartRefresh.finishLoadMore();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            StatisticsBase.onPause();
            // Hiding also dismisses an open screening popup, whose dismiss listener clears
            // mPopViewIsShow.
            if (mPopView != null) mPopView.dismiss();
        } else {
            StatisticsBase.onResume(getClass().getName());
            // Showing the tab again resumes statistics and reloads page 1 with the current keyword
            // and stage.
            page = 1;
            postProjectItems();
        }
    }
}
