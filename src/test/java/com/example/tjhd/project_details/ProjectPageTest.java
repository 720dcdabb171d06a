/*
 * Robolectric tests for the project details page and for the screens that its module grid and page
 * grid start. Each test opens the page through open, which waits until the module grid has items.
 * The test then reads module titles from the grid's adapter, taps grid positions through tap, and
 * checks the Intent the page started, as captured by the activity's shadow. The backend rule
 * supplies all data, and the sign-in step puts a user right into the static
 * MyApplication.mGetMenuUser map that every screen in the test can see. Grid positions in the
 * later tests match the order asserted in theModulesFollowTheRightsAndOpenTheirScreens.
 */
package com.example.tjhd.project_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.application.MyApplication;
import com.example.tjhd.R;
import com.example.tjhd.fragment.adapter.TabConfig;
import com.example.tjhd.fragment.mainFragmentProject;
import com.example.tjhd.project_details.material_control.material_control_details_Activity;
import com.example.tjhd.project_details.change_negotiation.ChangeNegotiationActivity;
import com.example.tjhd.project_details.project_fund_management.CollectMoneyDetailsActivity;
import com.example.tjhd.project_details.project_fund_management.buckle_warranty_money.BuckleWarrantyMoneyActivity;
import com.example.tjhd.project_details.project_fund_management.collect_money.CollectMoneyListActivity;
import com.example.tjhd.project_details.project_fund_management.request_payout.RequestPayoutListActivity;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The project page: opened by a row of the 项目 tab, it lists the modules the user has a right to. */
@RunWith(RobolectricTestRunner.class)
public class ProjectPageTest {
    /**
     * Every title, id, contract and address that these tests expect has to match this seed file.
     */
    @Rule
    public BackendRule backend = new BackendRule("seed/project_page.json");

    @Before
    public void signIn() {
        // Runs before each test, so every activity built in a test starts signed in as u1.
        backend.signInAs("u1");
        // Put in after signing in and before any activity is built; the map is static, so the
        // entry is visible to every screen started during the test.
        MyApplication.mGetMenuUser.put("874", "RW");
    }

    private static ProjectDetailsActivity open(Intent intent) {
        // The module list is filled after setup returns, so without the wait, modules(a) would
        // read an empty grid and the position-based taps would fail.
        ProjectDetailsActivity a = Robolectric.buildActivity(ProjectDetailsActivity.class, intent).setup().get();
        BackendRule.waitFor(() -> modules(a).size() > 0, 5000);
        return a;
    }

    private static GridView grid(Activity a) {
        return a.findViewById(R.id.activity_project_details_module);
    }

    /**
     * Reads each adapter item as a TabConfig and keeps the titles in adapter order, so index i in
     * the result is the position that tap(grid, i) clicks.
     */
    private static List<String> modules(Activity a) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid(a).getAdapter().getCount(); i++) {
            names.add(((TabConfig) grid(a).getAdapter().getItem(i)).getTitle());
        }
        return names;
    }

    private static void tap(GridView grid, int position) {
        // Builds the item view through getView with no view to reuse and passes the position as
        // both position and id, which fires the grid's item click listener without needing
        // laid-out children.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static String text(Activity a, int id) {
        // Assumes the id belongs to a TextView; any other view type throws ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aProjectRowOpensTheProjectPageWithTheProjectsData() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its recycler can be looked up on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new mainFragmentProject()).commitNow();
        RecyclerView rows = host.findViewById(R.id.main_fragment_project_recycler);
        // The seed gives u1 exactly one project row in this list.
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() == 1, 5000);
        // The returned texts are discarded; the call comes just before tapping a row, as it does
        // in the navigation test.
        Screens.rowTexts(rows, View.NO_ID);
        Screens.tapRow(rows, 0);
        // The row tap starts the page with the project's global id, enterprise eid and stage as
        // extras; the test then reuses this Intent to build the page.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ProjectDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("G1001", intent.getStringExtra("global_id"));
        assertEquals("e2", intent.getStringExtra("enterprise_eid"));
        assertEquals("P1", intent.getStringExtra("stage"));

        ProjectDetailsActivity a = open(intent);
        assertEquals("星河店装修工程", text(a, R.id.activity_project_details_title));
        assertEquals("我的职务：项目经理", text(a, R.id.activity_project_details_duty));
        // the problem reports page reads the loaded project and its right from the page's Intent
        tap(a.findViewById(R.id.activity_project_details_grid), 2);
        // Page tab 2 hides the module home view and shows the problem reports fragment, whose name
        // field receives the loaded project name.
        assertEquals(View.GONE, a.findViewById(R.id.activity_project_details_home).getVisibility());
        assertEquals("星河店装修工程", text(a, R.id.fragment_construction_questions_name));
        // project_id "1001" and right "RW" are not in the starting Intent; the page writes them
        // onto its own Intent once the project is loaded.
        assertEquals("1001", a.getIntent().getStringExtra("project_id"));
        assertEquals("RW", a.getIntent().getStringExtra("auth"));
    }

    @Test
    public void theModulesFollowTheRightsAndOpenTheirScreens() {
        // Built directly, without enterprise_eid, to test the page independently of the project
        // list.
        ProjectDetailsActivity a = open(new Intent(RuntimeEnvironment.getApplication(), ProjectDetailsActivity.class)
                .putExtra("global_id", "G1001").putExtra("project_name", "星河店装修工程").putExtra("stage", "P1"));
        // 考勤统计 is banned; 问题提报 is a page, not a module
        assertEquals(List.of("变更洽商", "扣质保金", "维修管理", "请款管理", "收款管理", "项目资料"), modules(a));

        // Position 0 is 变更洽商 in the list above; the started Intent carries the loaded project_id,
        // the module title and the user's duty as a JSON array string.
        tap(grid(a), 0);
        Intent change = shadowOf(a).getNextStartedActivity();
        assertEquals(ChangeNegotiationActivity.class.getName(), change.getComponent().getClassName());
        assertEquals("1001", change.getStringExtra("project_id"));
        assertEquals("变更洽商", change.getStringExtra("titleName"));
        assertEquals("[\"项目经理\"]", change.getStringExtra("duty"));
        // The captured Intent is replayed, so the change list receives exactly what the page
        // sends.
        ChangeNegotiationActivity c = Robolectric.buildActivity(ChangeNegotiationActivity.class, change).setup().get();
        // the page's right 690 "RW" gives a project manager the new and merge buttons
        BackendRule.waitFor(() -> c.findViewById(R.id.activity_change_negotiation_button3).getVisibility() == View.VISIBLE, 5000);

        // Position 1 is 扣质保金, which receives the global id rather than the numeric project id.
        tap(grid(a), 1);
        Intent buckle = shadowOf(a).getNextStartedActivity();
        assertEquals(BuckleWarrantyMoneyActivity.class.getName(), buckle.getComponent().getClassName());
        assertEquals("G1001", buckle.getStringExtra("global_id"));
        Activity b = Robolectric.buildActivity(BuckleWarrantyMoneyActivity.class, buckle).setup().get();
        // 商务扣款 (769) is "RW", 分包扣款 (770) only "R"
        assertEquals(View.VISIBLE, b.findViewById(R.id.activity_buckle_warranty_money_button1).getVisibility());
        assertEquals(View.GONE, b.findViewById(R.id.activity_buckle_warranty_money_button2).getVisibility());
    }

    @Test
    public void paymentRequestsOpenOnTheDefaultContractAndCollectionsOnTheirList() {
        ProjectDetailsActivity a = open(new Intent(RuntimeEnvironment.getApplication(), ProjectDetailsActivity.class)
                .putExtra("global_id", "G1001").putExtra("project_name", "星河店装修工程").putExtra("stage", "P1"));
        // Position 3 is 请款管理. Its screen starts only after a further load, so the test first waits
        // using peek, which leaves the Intent queued, and then takes it with
        // getNextStartedActivity.
        tap(grid(a), 3);
        BackendRule.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);
        Intent payout = shadowOf(a).getNextStartedActivity();
        assertEquals(RequestPayoutListActivity.class.getName(), payout.getComponent().getClassName());
        // The page chooses contract C2 as the default and passes its id, name and the module
        // right.
        assertEquals("C2", payout.getStringExtra("contract_id"));
        assertEquals("星河店暖通安装合同", payout.getStringExtra("contract_name"));
        assertEquals("RW", payout.getStringExtra("auth"));

        // Position 4, 收款管理, starts its list at once, with no wait.
        tap(grid(a), 4);
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(CollectMoneyListActivity.class.getName(), list.getComponent().getClassName());
        CollectMoneyListActivity l = Robolectric.buildActivity(CollectMoneyListActivity.class, list).setup().get();
        RecyclerView rows = l.findViewById(R.id.activity_collect_money_list_recycler);
        // The list is ready when it holds both seeded collections.
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() == 2, 5000);
        assertEquals("收款管理", text(l, R.id.activity_collect_money_list_title));
        // the project's collections, newest first; 收款管理 is only "R": no 新建
        assertEquals(List.of("二期款", "首期款"), Screens.rowTexts(rows, R.id.adapter_collect_money_item_name));
        assertEquals(List.of("待收款", "已收款"), Screens.rowTexts(rows, R.id.adapter_collect_money_item_state));
        assertEquals(View.GONE, l.findViewById(R.id.activity_collect_money_list_button).getVisibility());
        // Row 1 is 首期款, whose details open with type 收款 and id "1".
        Screens.tapRow(rows, 1);
        // The list starts the details screen for a result, so the Intent is taken from the
        // for-result queue.
        Intent detail = shadowOf(l).getNextStartedActivityForResult().intent;
        assertEquals(CollectMoneyDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("收款", detail.getStringExtra("type"));
        assertEquals("1", detail.getStringExtra("id"));
    }

    @Test
    public void theNavigationGetsTheAddressAndDutyAndTheFilesRightIsKeptForThisProjectOnly() {
        ProjectDetailsActivity a = open(new Intent(RuntimeEnvironment.getApplication(), ProjectDetailsActivity.class)
                .putExtra("global_id", "G1001").putExtra("project_name", "星河店装修工程").putExtra("stage", "P1"));
        // 项目资料 (718) is "R": 扣质保金 offers 选择项目文件
        assertEquals("R", MyApplication.DataManagementAuth);

        // 施工导航 → 材料管控: a material of the older kind opens its details with the project's name, address and duty
        tap(a.findViewById(R.id.activity_project_details_grid), 1);
        // The navigation fragment sets its adapter later. The wait therefore checks for a null
        // adapter and requires more than two items, because position 2 is tapped next.
        RecyclerView modules = a.findViewById(R.id.fragment_navigation_moduleRecycler);
        BackendRule.waitFor(() -> modules.getAdapter() != null && modules.getAdapter().getItemCount() > 2, 5000);
        Screens.rowTexts(modules, View.NO_ID);
        Screens.tapRow(modules, 2);
        RecyclerView list = a.findViewById(R.id.fragment_navigation_recyclerView);
        // The wait ends when the material list shows exactly one name, 轻钢龙骨.
        BackendRule.waitFor(() -> Screens.rowTexts(list, R.id.adapter_navigation_item_clgk_name).equals(List.of("轻钢龙骨")), 5000);
        Screens.tapRow(list, 0);
        // The details screen receives project name, address and duty as separate extras.
        Intent details = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(material_control_details_Activity.class.getName(), details.getComponent().getClassName());
        assertEquals("星河店装修工程", details.getStringExtra("project_name"));
        assertEquals("上海市浦东新区星河路8号", details.getStringExtra("address"));
        assertEquals("[\"项目经理\"]", details.getStringExtra("duty"));

        // a project the user is refused leaves none of G1001's rights behind
        Robolectric.buildActivity(ProjectDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProjectDetailsActivity.class)
                .putExtra("global_id", "G9999")).setup();
        BackendRule.waitFor(() -> "项目不存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000);
        // Both the static rights map and DataManagementAuth end up empty, even though the previous
        // page had set DataManagementAuth to "R".
        assertTrue(MyApplication.mGetMenu.isEmpty());
        assertEquals("", MyApplication.DataManagementAuth);
    }
}
