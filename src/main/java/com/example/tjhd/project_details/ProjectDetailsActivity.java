/*
 * Loads the project page in a fixed chain. initData clears the shared rights and calls
 * postProjectDetail. Its success fills project_id, stage, address and duty, then calls
 * postProjectMenu. That stores every menu right (children included) in MyApplication.mGetMenu,
 * builds the home grid from the R and RW entries that moduleIntent can open, writes the extras
 * into the activity's Intent, and creates the two fragments once. Tab taps do nothing until this
 * chain ends, because setCurrentItem returns while mFragments is empty. The inner Answer handles
 * each response alike: it dismisses the dialog, passes data on, signs out on 10101, or shows a
 * toast.
 */
package com.example.tjhd.project_details;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.example.application.MyApplication;
import com.example.auth.GetMenuAuth;
import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.fragment.adapter.TabConfig;
import com.example.tjhd.fragment.adapter.mainMyAdapter;
import com.example.tjhd.my_activity.activity.project_data_Activity;
import com.example.tjhd.project_details.attendance.AttendanceStatisticsActivity;
import com.example.tjhd.project_details.builder.BuilderDiaryActivity;
import com.example.tjhd.project_details.change_negotiation.ChangeNegotiationActivity;
import com.example.tjhd.project_details.completion_acceptance.CompletionAcceptanceActivity;
import com.example.tjhd.project_details.completion_acceptance_new.CompletionAcceptanceListActivity;
import com.example.tjhd.project_details.completion_settlement.CompletionSettlementListActivity;
import com.example.tjhd.project_details.completion_settlement.SubcontractSettlementListActivity;
import com.example.tjhd.project_details.construction_process.fragment.Questions_submitted_fragment;
import com.example.tjhd.project_details.harvest_square.HarvestSquareListActivity;
import com.example.tjhd.project_details.navigation.fragment.NavigationFragment;
import com.example.tjhd.project_details.project_fund_management.buckle_warranty_money.BuckleWarrantyMoneyActivity;
import com.example.tjhd.project_details.project_fund_management.collect_money.CollectMoneyListActivity;
import com.example.tjhd.project_details.project_fund_management.penalize.penalizeListActivity;
import com.example.tjhd.project_details.project_fund_management.request_payout.RequestPayoutListActivity;
import com.example.tjhd.project_details.project_fund_management.security_deposit.SecurityDepositListActivity;
import com.example.tjhd.project_details.process_acceptance.ProcessAcceptanceListActivity;
import com.example.tjhd.project_details.project_reconnaissance.SurveyManagementActivity;
import com.example.tjhd.project_details.repair.RepairListActivity;
import com.example.tjhd.project_details.set_shut.setShutDateActivity;
import com.example.tjhd.project_details.starts.OperatingDetails_Activity;
import com.example.tjhd.questions_submitted.RectificationActivity;
import com.example.tjhd.workers_management.ProjectWorkManageActivity;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.function.Consumer;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 项目详情: the page a project row of the 项目 tab opens, with the row's global_id, enterprise_id,
 * enterprise_eid, construction_type, project_name and stage. It loads the project
 * (V3En.Project.Detail) and the user's rights in it (V3En.ProjectAuth.GetMenu), keeps the rights
 * in MyApplication.mGetMenu (menu id -> right) and puts project_id, project_name and the problem
 * reports' right (auth) into its own Intent, where its two fragments read them; the project files'
 * right goes into MyApplication.DataManagementAuth, and the project's address and the user's duties
 * to the navigation (NavigationFragment.setData). Its pages, picked
 * in the bottom bar: 首页 (the modules the user has a right to, each opening its screen),
 * 施工导航 (NavigationFragment) and 问题提报 (Questions_submitted_fragment).
 */
public class ProjectDetailsActivity extends BaseActivity implements BaseInterface {
    /** The problem reports' menu id: its right is the auth the problem reports page reads. */
    private static final String MENU_QUESTIONS = "714";
    /** 项目资料: its right is the one on the project's files (MyApplication.DataManagementAuth). */
    private static final String MENU_FILES = "718";

    /**
     * mDutyTv shows the joined duty names; mNoDataTv appears when no module is listed.
     */
    private TextView mTitleTv, mDutyTv, mNoDataTv;
    private View mHome;
    private GridView mGridTab, mGridModule;
    /**
     * One adapter type serves both the bottom bar and the module grid, each with its own TabConfig
     * list.
     */
    private mainMyAdapter mTabAdapter, mModuleAdapter;
    private final ArrayList<TabConfig> mTabs = new ArrayList<>();
    private final ArrayList<TabConfig> mModules = new ArrayList<>();
    /** The menu entries behind mModules, in the same order. */
    private final ArrayList<JSONObject> mModuleMenus = new ArrayList<>();
    /** Page 1 and 2 (page 0 is the home view); empty until the project and rights have loaded. */
    private final ArrayList<Fragment> mFragments = new ArrayList<>();
    private Fragment currentFragment;

    /**
     * Non-null defaults keep intents from carrying null before the detail loads. duty starts as an
     * empty JSON array string and is later replaced by the array from the detail.
     */
    private String global_id = "", project_id = "", project_name = "", stage = "", duty = "[]", address = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_details);
        // initView has to run first: initData writes mTitleTv and starts requests whose callbacks
        // fill the adapters created there.
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        ImageView mFinish = findViewById(R.id.activity_project_details_finish);
        finishAct(mFinish);
        mTitleTv = findViewById(R.id.activity_project_details_title);
        mDutyTv = findViewById(R.id.activity_project_details_duty);
        mNoDataTv = findViewById(R.id.activity_project_details_noData);
        mHome = findViewById(R.id.activity_project_details_home);
        mGridModule = findViewById(R.id.activity_project_details_module);
        mGridModule.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mModuleAdapter = new mainMyAdapter(act);
        // The module grid starts with a null list; postProjectMenu fills it once the rights
        // arrive.
        mModuleAdapter.upDataList(0, null);
        mGridModule.setAdapter(mModuleAdapter);

        mGridTab = findViewById(R.id.activity_project_details_grid);
        mGridTab.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The order gives the page numbers setCurrentItem uses (0 首页, 1 施工导航, 2 问题提报), and 首页
        // starts selected.
        mTabs.add(new TabConfig("首页", R.drawable.icon_xm_on, R.drawable.icon_xm_off, true));
        mTabs.add(new TabConfig("施工导航", R.drawable.icon_tz_on, R.drawable.icon_tz_off, false));
        mTabs.add(new TabConfig("问题提报", R.drawable.icon_wb_on, R.drawable.icon_wb_off, false));
        mTabAdapter = new mainMyAdapter(act);
        mTabAdapter.upDataList(0, mTabs);
        mGridTab.setAdapter(mTabAdapter);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // global_id is the key both the detail request and the menu request are sent with.
        global_id = intent.getStringExtra("global_id");
        project_name = intent.getStringExtra("project_name") == null ? "" : intent.getStringExtra("project_name");
        stage = intent.getStringExtra("stage") == null ? "" : intent.getStringExtra("stage");
        mTitleTv.setText(project_name);
        // the previous project's rights go, whether or not this one loads
        MyApplication.mGetMenu.clear();
        MyApplication.DataManagementAuth = "";
        // Starts the detail request; the menu request follows only after the detail succeeds,
        // since modules need project_id.
        postProjectDetail();
    }

    @Override
    public void initViewOper() {
        mGridTab.setOnItemClickListener((parent, view, position, id) -> setCurrentItem(position));
        mGridModule.setOnItemClickListener((parent, view, position, id) -> {
            // mModuleMenus is index-aligned with mModules, so the grid position selects the menu
            // entry shown in that cell.
            JSONObject menu = mModuleMenus.get(position);
            String menuId = Utils_Json.getStrVal(menu, "id");
            // Only entries for which moduleIntent returned non-null were listed, and that depends
            // only on the menu id, so intent is non-null here.
            Intent intent = moduleIntent(menuId, Utils_Json.getStrVal(menu, "name"), Utils_Json.getStrVal(menu, "auth"));
            // 请款管理 needs a contract id first, so starting the screen waits for
            // postDefaultContract.
            if (menuId.equals("705")) {
                postDefaultContract(intent);
            } else {
                startActivity(intent);
            }
        });
    }

    /**
     * The screen of each module (by its menu id) with the extras that screen reads; null for a
     * menu entry that has no screen here (it is not listed). 请款管理 (705) still needs the
     * project's default contract, added when tapped.
     */
    private Intent moduleIntent(String menuId, String name, String auth) {
        Intent intent;
        // Each case builds its screen with the extras that screen reads; titleName is then added
        // to every one of them.
        switch (menuId) {
            case "690"://变更洽商
                intent = new Intent(act, ChangeNegotiationActivity.class).putExtra("global_id", global_id)
                        .putExtra("project_id", project_id).putExtra("duty", duty).putExtra("stage", stage);
                break;
            case "396"://考勤统计
                intent = new Intent(act, AttendanceStatisticsActivity.class).putExtra("global_project_id", global_id)
                        .putExtra("project_name", project_name);
                break;
            case "701"://竣工验收
                intent = new Intent(act, CompletionAcceptanceListActivity.class).putExtra("global_id", global_id)
                        .putExtra("project_id", project_id).putExtra("project_name", project_name).putExtra("duty", duty);
                break;
            case "702"://竣工结算
                intent = new Intent(act, CompletionSettlementListActivity.class).putExtra("global_id", global_id)
                        .putExtra("project_id", project_id);
                break;
            case "719"://分包结算
                intent = new Intent(act, SubcontractSettlementListActivity.class).putExtra("project_id", project_id);
                break;
            case "703"://收方管理
                intent = new Intent(act, HarvestSquareListActivity.class).putExtra("global_id", global_id);
                break;
            case "768"://扣质保金 (its buttons follow 769 and 770)
                intent = new Intent(act, BuckleWarrantyMoneyActivity.class).putExtra("global_id", global_id)
                        .putExtra("project_id", project_id);
                break;
            case "704"://处罚管理
                intent = new Intent(act, penalizeListActivity.class).putExtra("global_id", global_id).putExtra("auth", auth);
                break;
            case "705"://请款管理
                intent = new Intent(act, RequestPayoutListActivity.class).putExtra("global_id", global_id)
                        .putExtra("auth", auth).putExtra("duty", duty);
                break;
            case "706"://保证金
                intent = new Intent(act, SecurityDepositListActivity.class).putExtra("global_id", global_id)
                        .putExtra("project_id", project_id).putExtra("auth", auth);
                break;
            case "707"://收款管理
            case "720"://发票管理
                // 收款管理 and 发票管理 share one screen, told apart by the tag extra.
                intent = new Intent(act, CollectMoneyListActivity.class).putExtra("global_id", global_id)
                        .putExtra("project_id", project_id).putExtra("auth", auth)
                        .putExtra("tag", menuId.equals("707") ? "收款管理" : "发票管理");
                break;
            case "708"://维修管理
                intent = new Intent(act, RepairListActivity.class).putExtra("global_id", global_id)
                        .putExtra("project_id", project_id);
                break;
            case "709"://勘察管理
                intent = new Intent(act, SurveyManagementActivity.class).putExtra("xm_id", project_id).putExtra("auth", auth);
                break;
            case "710"://销项整改
                intent = new Intent(act, RectificationActivity.class).putExtra("global_id", global_id)
                        .putExtra("project_id", project_id).putExtra("project_name", project_name)
                        .putExtra("auth", auth).putExtra("type", "99");
                break;
            case "711"://项目工人
                intent = new Intent(act, ProjectWorkManageActivity.class).putExtra("global_id", global_id)
                        .putExtra("project_name", project_name).putExtra("auth", auth);
                break;
            case "712"://停工日期
                intent = new Intent(act, setShutDateActivity.class).putExtra("project_id", project_id);
                break;
            case "713"://开工准备
                intent = new Intent(act, OperatingDetails_Activity.class).putExtra("global_id", global_id);
                break;
            case "715"://工序验收
                intent = new Intent(act, ProcessAcceptanceListActivity.class).putExtra("project_id", project_id);
                break;
            case "716"://完工验收
                intent = new Intent(act, CompletionAcceptanceActivity.class).putExtra("global_id", global_id)
                        .putExtra("project_id", project_id).putExtra("duty", duty);
                break;
            case "717"://施工日志
                intent = new Intent(act, BuilderDiaryActivity.class).putExtra("project_id", project_id);
                break;
            case "718"://项目资料
                intent = new Intent(act, project_data_Activity.class).putExtra("project_id", project_id).putExtra("auth", auth);
                break;
            default:
                // Unknown ids return null; postProjectMenu uses this to leave such entries out of
                // the grid.
                return null;
        }
        return intent.putExtra("titleName", name);
    }

    /** Page 0 is the home view, 1 the construction navigation, 2 the problem reports. */
    private void setCurrentItem(int position) {
        // Before the project and rights load there are no fragments, so a tap on the bar is
        // ignored.
        if (mFragments.isEmpty()) return;
        for (int i = 0; i < mTabs.size(); i++) {
            // Exactly one tab is marked selected, the tapped one.
            mTabs.get(i).setSelected(i == position);
        }
        mTabAdapter.upDataList(0, mTabs);
        // Page 0 is not a fragment; the home view is shown or hidden instead.
        mHome.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The previous fragment is hidden, not removed, so a page keeps its state when the user
        // switches back.
        if (currentFragment != null) ft.hide(currentFragment);
        // Page n maps to mFragments[n - 1]. For example, 问题提报 (2) is Questions_submitted_fragment
        // and 首页 (0) is no fragment.
        currentFragment = position == 0 ? null : mFragments.get(position - 1);
        if (currentFragment != null) {
            // A fragment is added on its first visit and only shown after that.
            if (currentFragment.isAdded()) {
                ft.show(currentFragment);
            } else {
                ft.add(R.id.activity_project_details_frame, currentFragment);
            }
        }
        // Committed immediately so the transaction is done before NavigationFragment is told the
        // page on the next line; state loss is allowed if the tap comes after the state was saved.
        ft.commitNowAllowingStateLoss();
        ((NavigationFragment) mFragments.get(0)).onPageScrolled(position);
    }

    /** V3En.Project.Detail: the project's id, name and stage, and the user's duties in it. */
    private void postProjectDetail() {
        // The dialog is dismissed in Answer, on success and failure alike.
        Util.showdialog(act, "加载中...");
        ApiManager.getInstance().create(ApiService.class).postV3En_Project_Detail("V3En.Project.Detail", global_id)
                .enqueue(new Answer(data -> {
                    project_id = Utils_Json.getStrVal(data, "project_id");
                    // The name and stage from the row win; the detail fills them only when the row
                    // gave none.
                    if (project_name.isEmpty()) project_name = Utils_Json.getStrVal(data, "project_name");
                    if (stage.isEmpty()) stage = Utils_Json.getStrVal(data, "stage");
                    address = Utils_Json.getStrVal(data, "address");
                    JSONArray duties = Utils_Json.getJSONArrayVal(data, "duty");
                    // duty keeps the raw JSON array for the screens that take it. names joins the
                    // entries for display, so ["项目经理","施工员"] shows 项目经理、施工员.
                    duty = duties.toString();
                    StringBuilder names = new StringBuilder();
                    for (int i = 0; i < duties.length(); i++) {
                        names.append(i == 0 ? "" : "、").append(duties.optString(i));
                    }
                    mTitleTv.setText(project_name);
                    mDutyTv.setText("我的职务：" + names);
                    // The rights are requested only now, so project_id, address and duty are set
                    // when the menu callback uses them.
                    postProjectMenu();
                }));
    }

    /** V3En.ProjectAuth.GetMenu: the user's rights in the project, then the modules and pages. */
    private void postProjectMenu() {
        // The rights come as an array under data, so this Answer passes the whole body (true) and
        // the array is read from it.
        ApiManager.getInstance().create(ApiService.class).postV3En_ProjectAuth_GetMenu("V3En.ProjectAuth.GetMenu", global_id)
                .enqueue(new Answer(body -> {
                    // Cleared again so a repeated load keeps no rights, modules or menus from an
                    // earlier answer.
                    MyApplication.mGetMenu.clear();
                    mModules.clear();
                    mModuleMenus.clear();
                    JSONArray menus = Utils_Json.getJSONArrayVal(body, "data");
                    for (int i = 0; i < menus.length(); i++) {
                        JSONObject menu = menus.optJSONObject(i);
                        // Every entry's right is stored, BAN and children included, even when the
                        // entry gets no module.
                        putMenu(menu);
                        String auth = Utils_Json.getStrVal(menu, "auth");
                        // Only R or RW entries with a screen here become modules, so an entry with
                        // BAN or an unknown id is stored but not shown.
                        if ((auth.equals("R") || auth.equals("RW"))
                                && moduleIntent(Utils_Json.getStrVal(menu, "id"), "", auth) != null) {
                            mModuleMenus.add(menu);
                            mModules.add(new TabConfig(Utils_Json.getStrVal(menu, "name"), R.drawable.icon_xm_on, R.drawable.icon_xm_off, false));
                        }
                    }
                    mModuleAdapter.upDataList(0, mModules);
                    // With no module the empty-state text is shown in place of the grid.
                    mNoDataTv.setVisibility(mModules.isEmpty() ? View.VISIBLE : View.GONE);

                    GetMenuAuth questions = MyApplication.mGetMenu.get(MENU_QUESTIONS);
                    // The fragments read these extras from the activity's Intent, so they are
                    // written before the fragments are created below.
                    getIntent().putExtra("project_id", project_id).putExtra("project_name", project_name)
                            .putExtra("auth", questions == null ? "" : questions.getAuth());
                    GetMenuAuth files = MyApplication.mGetMenu.get(MENU_FILES);
                    // BAN and a missing entry both leave DataManagementAuth empty; R or RW is
                    // copied as it is.
                    MyApplication.DataManagementAuth = files == null || files.getAuth().equals("BAN") ? "" : files.getAuth();
                    // The fragments are created only once; a later menu load keeps the pages that
                    // may already be added.
                    if (mFragments.isEmpty()) {
                        NavigationFragment navigation = new NavigationFragment();
                        // The navigation fragment switches pages through setCurrentItem, the same
                        // path as the bottom bar.
                        navigation.setFragmentCallback(this::setCurrentItem);
                        navigation.setData(address, duty);
                        mFragments.add(navigation);
                        mFragments.add(new Questions_submitted_fragment());
                    }
                }, true));
    }

    /** Keeps the entry's right, and its children's, under their menu ids. */
    private void putMenu(JSONObject menu) {
        // Recursive: each child is stored under its own id at any depth, and a later entry with
        // the same id overwrites the earlier one.
        MyApplication.mGetMenu.put(Utils_Json.getStrVal(menu, "id"), new GetMenuAuth(Utils_Json.getStrVal(menu, "auth")));
        JSONArray children = Utils_Json.getJSONArrayVal(menu, "children");
        for (int i = 0; i < children.length(); i++) {
            putMenu(children.optJSONObject(i));
        }
    }

    /** 请款管理 lists one contract's requests: it opens on the project's default contract. */
    private void postDefaultContract(Intent intent) {
        // The dialog stays up until Answer dismisses it.
        Util.showdialog(act, "");
        ApiManager.getInstance().create(ApiService.class)
                .postV3En_ContractPayment_GetDefaultContractId("V3En.ContractPayment.GetDefaultContractId", global_id)
                .enqueue(new Answer(data -> {
                    String contractId = Utils_Json.getStrVal(data, "contract_id");
                    JSONArray contracts = Utils_Json.getJSONArrayVal(data, "contract");
                    // The contract whose id equals contract_id supplies the name; with no match no
                    // contract_name extra is set.
                    for (int i = 0; i < contracts.length(); i++) {
                        JSONObject contract = contracts.optJSONObject(i);
                        if (Utils_Json.getStrVal(contract, "id").equals(contractId)) {
                            intent.putExtra("contract_name", Utils_Json.getStrVal(contract, "contract_name"));
                        }
                    }
                    // An empty default id means the project has no contract, so a toast is shown
                    // instead of the screen.
                    if (contractId.isEmpty()) {
                        Util.showToast(act, "暂无合同");
                    } else {
                        startActivity(intent.putExtra("contract_id", contractId));
                    }
                }));
    }

    /** An answer of the backend: 200 hands its "data" object (or, whole, the body) on; 10101 signs out. */
    private class Answer implements Callback<ResponseBody> {
        private final Consumer<JSONObject> onData;
        /**
         * true passes the whole parsed body on; false passes only its data object.
         */
        private final boolean whole;

        Answer(Consumer<JSONObject> onData) {
            this(onData, false);
        }

        Answer(Consumer<JSONObject> onData, boolean whole) {
            this.onData = onData;
            this.whole = whole;
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            String body = responseCode.getBodyString(response);
            String code = Utils_Json.getCode_result(body);
            // The dialog is dismissed before any branch, so it also closes on errors and sign-out.
            Util.dialog_dismiss();
            if (code.equals("200")) {
                JSONObject json = null;
                try {
                    // If the body cannot be parsed, json stays null and the callback receives
                    // null.
                    json = new JSONObject(body);
                } catch (JSONException ignored) {
                }
                // With whole false, a body that has no data object also hands null to the
                // callback.
                onData.accept(whole ? json : json == null ? null : json.optJSONObject("data"));
            } else if (code.equals("10101")) {
                // 10101 means the session ended: the stored preferences are wiped, the collected
                // activities finished and the login screen started.
                Utils_Sp.DeleteAll(act);
                ActivityCollectorTJ.finishAll(act);
                startActivity(new Intent(act, LoginActivity.class));
            } else {
                // Any other code shows the backend's message and skips the callback, so the chain
                // of requests stops there.
                Util.showToast(act, Utils_Json.getCode_msg(body));
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            Util.dialog_dismiss();
            // A network failure also stops the chain; nothing retries the request.
            Util.showToast(act, "网络异常，请稍后重试");
        }
    }
}
