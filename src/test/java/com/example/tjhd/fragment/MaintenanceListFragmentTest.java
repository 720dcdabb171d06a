/*
 * Robolectric tests that add mainFragmentMaintenanceList to a bare FragmentActivity and drive it
 * against a BackendRule backend, checking the rows, kind tags, tabs, filter popups, paging,
 * dialogs and started intents it produces. signIn runs before each test as u1 with a fixed
 * menu-rights map. Some tests replace that map with rights(...) or add rows to the backend store
 * before calling open(), because the first list request follows from adding the fragment. Lists
 * fill in asynchronously, so checks wait through awaitNames or BackendRule.waitFor before
 * asserting, and the view helpers read the host that open() stores.
 */
package com.example.tjhd.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.application.MyApplication;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.construction.navigation.NavigationFragmentTest;
import com.example.tjhd.dialog.HintDialog;
import com.example.tjhd.maintenance.maintenanceMattersDetailActivity;
import com.example.tjhd.maintenance.selectMaintenanceProjectActivity;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.LocalDate;
import java.util.List;

/** The maintenance tab: repair and emergency orders, their settlements and payments, filters and pages. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceListFragmentTest {
    /**
     * Each test gets a backend built from maintenance_list.json; tests sign users in through it
     * and read and change its store directly.
     */
    @Rule
    public BackendRule backend = new BackendRule("seed/maintenance_list.json");

    /**
     * Set by open(); view(), names(), statuses() and filter() all read it, so they only work after
     * open() has run.
     */
    private FragmentActivity host;

    /**
     * The menu rights as a sign-in leaves them (LoginJumpUtils keeps menu 882 and two levels of
     * its children): repair orders 883 read-write with all three tabs, emergency orders 884
     * read-only with its repair tab only.
     */
    @Before
    public void signIn() {
        backend.signInAs("u1");
        // The rights map is static on MyApplication, so it is cleared first to keep one test's
        // rights from leaking into the next.
        MyApplication.mGetMenuUser.clear();
        String[] rights = {"882", "RW", "883", "RW", "885", "RW", "886", "R", "888", "R", "884", "R", "890", "R"};
        // Walks the array two at a time: the even index is the menu id and the odd one is its
        // right.
        for (int i = 0; i < rights.length; i += 2) {
            MyApplication.mGetMenuUser.put(rights[i], rights[i + 1]);
        }
    }

    /** The tab as the main page hosts it. */
    private mainFragmentMaintenanceList open() {
        // setup() takes the activity through create, start and resume, so the fragment is added to
        // a live host.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        mainFragmentMaintenanceList fragment = new mainFragmentMaintenanceList();
        // commitNow runs the transaction synchronously, so the fragment's views exist when open()
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private RecyclerView view(int id) {
        return host.findViewById(id);
    }

    private List<String> names() {
        // Texts are read row by row in adapter order, so the result keeps the order the screen
        // shows.
        return Screens.rowTexts(view(R.id.main_fragment_maintenance_list_recyclerview), R.id.adapter_maintenance_item_list_name);
    }

    private List<String> statuses() {
        return Screens.rowTexts(view(R.id.main_fragment_maintenance_list_recyclerview), R.id.adapter_maintenance_item_list_status);
    }

    private void awaitNames(List<String> expected) {
        // The whole ordered list must match, so a missing, extra or reordered row keeps it waiting
        // until the limit runs out.
        BackendRule.waitFor(() -> names().equals(expected), 5000);
    }

    /** Sets the signed-in user's menu rights, as pairs of menu id and right. */
    private static void rights(String... rights) {
        // Replaces what signIn set rather than adding to it; an odd number of arguments throws at
        // rights[i + 1].
        MyApplication.mGetMenuUser.clear();
        for (int i = 0; i < rights.length; i += 2) {
            MyApplication.mGetMenuUser.put(rights[i], rights[i + 1]);
        }
    }

    /** The filter popup that tapping the selected tab opened. */
    private RecyclerView filter() {
        // The popup is taken to be the last window added, so this must be read right after the tap
        // that opened it and before anything else opens a window.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(host.getWindowManager())).getViews();
        return windows.get(windows.size() - 1).findViewById(R.id.project_screening_pop_view_recycler);
    }

    private List<String> filterOptions() {
        return Screens.rowTexts(filter(), R.id.adapter_screening_pop_view_item_wx_content);
    }

    private void tapFilterOption(String option) {
        // The option must match the row text exactly, including the two spaces before the count,
        // as in "已完成  1".
        Screens.tapRow(filter(), filterOptions().indexOf(option));
    }


    /** Adds an emergency order (type "1") of the user's project 2003, newer than the seeded ones. */
    private void addEmergencyOrder(String content, String createdAt) {
        // Holding the store's monitor keeps the copy and the insert from interleaving with other
        // code that locks the same store.
        synchronized (backend.store()) {
            // Copying the seeded emergency order carries over its project and type; deepCopy
            // leaves the seeded row untouched.
            JsonObject o = backend.store().find("maintenance_orders", "code", "YJ202405050001").deepCopy();
            // Non-digits are stripped, so "2024-05-07 09:00:00" gives the code YJ20240507090000,
            // one per timestamp.
            o.addProperty("code", "YJ" + createdAt.replaceAll("\\D", ""));
            o.addProperty("content", content);
            o.addProperty("created_at", createdAt);
            backend.store().insert("maintenance_orders", o);
        }
    }

    @Test
    public void listsTheOrdersOfTheUsersProjectsByKind() {
        open();
        // These are the repair orders of u1's projects in screen order, and the statuses checked
        // next line up with them row for row.
        awaitNames(List.of("门锁损坏", "水管漏水", "空调不制冷", "电路跳闸"));
        assertEquals(List.of("已完成", "待上门", "待派单", "已关闭"), statuses());
        RecyclerView tags = view(R.id.main_fragment_maintenance_list_recycler_top);
        // Each tag shows its kind with a count: four repair orders and one emergency order.
        assertEquals(List.of("维修事项 4", "应急事项 1"), Screens.rowTexts(tags, R.id.adapter_maintenance_tag_item_name));
        RecyclerView tabs = view(R.id.main_fragment_maintenance_list_tab);
        assertEquals(List.of("维修", "结算", "请款"), Screens.rowTexts(tabs, R.id.adapter_maintenance_matters_tab_item_content));
        assertEquals("4", Screens.rowTexts(tabs, R.id.adapter_maintenance_matters_tab_item_number).get(0));

        // an order opens its details; read-write on repair orders lets the user make one
        Screens.tapRow(view(R.id.main_fragment_maintenance_list_recyclerview), 1);
        // Row 1 is 水管漏水, so its code and dispatch id arrive as extras on the details screen.
        Intent details = shadowOf(host).getNextStartedActivity();
        assertEquals(maintenanceMattersDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("WX202405020001", details.getStringExtra("code"));
        assertEquals("D1", details.getStringExtra("dispatch_id"));
        TextView create = host.findViewById(R.id.main_fragment_maintenance_list_button);
        assertEquals(View.VISIBLE, create.getVisibility());
        create.performClick();
        Intent pick = shadowOf(host).getNextStartedActivity();
        assertEquals(selectMaintenanceProjectActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("列表", pick.getStringExtra("source_type"));
        // The type "0" goes with the repair kind, which is the one selected when the button is
        // tapped.
        assertEquals("0", pick.getStringExtra("type"));

        // emergency orders: read-only, one tab, so neither the button nor the tab row shows
        Screens.tapRow(tags, 1);
        // Tapping the tag reloads the list with the one emergency order.
        awaitNames(List.of("电路跳闸"));
        assertEquals(View.GONE, create.getVisibility());
        assertEquals(View.GONE, tabs.getVisibility());
    }

    @Test
    public void filtersByStatusPagesAndSwitchesToSettlementsAndPayments() {
        synchronized (backend.store()) {
            // Twenty-two copies of a seeded repair order, coded WX202404010001 to WX202404010022
            // with times 08:01 to 08:22, raise the repair count from 4 to 26.
            for (int i = 1; i <= 22; i++) {
                JsonObject o = backend.store().find("maintenance_orders", "code", "WX202405010001").deepCopy();
                o.addProperty("code", String.format("WX20240401%04d", i));
                o.addProperty("content", "灯具更换" + i);
                o.addProperty("created_at", String.format("2024-04-01 08:%02d:00", i));
                backend.store().insert("maintenance_orders", o);
            }
        }
        mainFragmentMaintenanceList fragment = open();
        RecyclerView list = view(R.id.main_fragment_maintenance_list_recyclerview);
        // The first page holds 20 of the 26 orders.
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 20, 5000);
        // a pull-up past the last row (the refresh layout has no footer here to animate, so its
        // listener is told directly)
        fragment.onLoadMore(host.findViewById(R.id.main_fragment_maintenance_list_smartRefresh));
        // The next page adds the remaining 6, which makes 26 in all.
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 26, 5000);
        assertEquals("电路跳闸", names().get(25));

        // tapping the selected tab opens its filter; 已完成 leaves one order
        RecyclerView tabs = view(R.id.main_fragment_maintenance_list_tab);
        Screens.tapRow(tabs, 0);
        // This is the same lookup as filter(): the last window added is the popup the tap just
        // opened.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(host.getWindowManager())).getViews();
        RecyclerView filter = windows.get(windows.size() - 1).findViewById(R.id.project_screening_pop_view_recycler);
        List<String> options = Screens.rowTexts(filter, R.id.adapter_screening_pop_view_item_wx_content);
        // The first option gives the kind's total. 待派单 counts 23 because the 22 copies keep the
        // 待派单 status of the order they copy, plus the one seeded order in that state.
        assertEquals("维修  26", options.get(0));
        assertEquals("待派单  23", options.get(1));
        Screens.tapRow(filter, options.indexOf("已完成  1"));
        awaitNames(List.of("门锁损坏"));
        // After a pick, the first tab shows the chosen status in place of 维修.
        assertEquals("已完成", Screens.rowTexts(tabs, R.id.adapter_maintenance_matters_tab_item_content).get(0));

        Screens.tapRow(tabs, 1);
        // The settlement tab lists one settlement, for 门锁损坏.
        BackendRule.waitFor(() -> statuses().equals(List.of("已结算")), 5000);
        assertEquals(List.of("门锁损坏"), names());
        Screens.tapRow(tabs, 2);
        BackendRule.waitFor(() -> statuses().equals(List.of("待付款")), 5000);
        // On the payments tab the create button is hidden, even though repair orders are
        // read-write.
        assertEquals(View.GONE, host.findViewById(R.id.main_fragment_maintenance_list_button).getVisibility());
    }

    @Test
    public void aWorkerOfAFrozenTeamIsToldAndCanCallTheOfficer() {
        synchronized (backend.store()) {
            // A punishment of enterprise e3 lasting 30 days and dated two days ago leaves the
            // freeze with 28 days still to run.
            JsonObject p = new JsonObject();
            p.addProperty("id", "1");
            p.addProperty("punish_eid", "e3");
            p.addProperty("freeze_days", "30");
            p.addProperty("date", LocalDate.now().minusDays(2).toString());
            p.addProperty("create_uid", "u1");
            backend.store().insert("punishments", p);
        }
        // u2 signs in after the insert, and its team is the one the punishment freezes.
        backend.signInAs("u2");
        // CALL_PHONE is granted up front, since the last step starts an ACTION_CALL intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        open();
        // the team sees the orders dispatched to it
        awaitNames(List.of("门锁损坏", "水管漏水"));
        // The hint appears after the list loads, so it is awaited separately.
        BackendRule.waitFor(() -> hint() != null, 5000);
        TextView remark = hint().findViewById(R.id.hint_dialog_content);
        // The end date is the punishment date plus its days: today minus 2 plus 30 gives today
        // plus 28.
        assertEquals("贵司因处罚被冻结至" + LocalDate.now().plusDays(28) + "，冻结期间不可接单，如有疑问请联系专员",
                remark.getText().toString());

        hint().findViewById(R.id.hint_dialog_button1).performClick(); // 呼叫专员
        // The confirmation shows the officer's number as its message.
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("13800000000", shadowOf(call).getMessage().toString());
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the positive button before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13800000000", dial.getDataString());
    }

    /** The hint dialog on screen, or null. */
    private static Dialog hint() {
        // Looks through every dialog shown so far and skips any that is no longer showing, so a
        // dismissed hint does not count.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof HintDialog && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void anExpiredSignInGoesBackToTheLoginScreen() {
        // commit() writes synchronously, so the token is in place before open() makes its first
        // request.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("token", "expired").commit();
        open();
        BackendRule.waitFor(() -> {
            // peek leaves the intent in the queue instead of consuming it.
            Intent next = shadowOf(host).peekNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        }, 5000);
        assertTrue(names().isEmpty());
    }

    @Test
    public void aListAnswerWithoutDataShowsAnEmptyListAndKeepsTheFilters() throws Exception {
        mainFragmentMaintenanceList fragment = open();
        awaitNames(List.of("门锁损坏", "水管漏水", "空调不制冷", "电路跳闸"));
        // a backend that answers every list with success and nothing else
        RecyclerView tabs = view(R.id.main_fragment_maintenance_list_tab);
        View noData = host.findViewById(R.id.main_fragment_maintenance_list_noData);
        // Inside the block every answer is this body, which has a success code but no data; the
        // real answers come back after the block.
        backend.whileAnswering("{\"code\":200,\"msg\":\"成功\"}", () -> {
            // Called directly, the same way onLoadMore is in the paging test.
            fragment.onRefresh(host.findViewById(R.id.main_fragment_maintenance_list_smartRefresh));
            // No row change marks the end of this load, so pending work is settled rather than
            // awaited.
            NavigationFragmentTest.settle();
            assertTrue(names().isEmpty());
            // An empty answer shows the no-data view instead of keeping the old rows.
            assertEquals(View.VISIBLE, noData.getVisibility());
            // the settlements and the payments answered the same way
            Screens.tapRow(tabs, 1);
            NavigationFragmentTest.settle();
            assertTrue(names().isEmpty());
            Screens.tapRow(tabs, 2);
            NavigationFragmentTest.settle();
            assertTrue(names().isEmpty());
        });
        // Back on the repair tab outside the block, the real answer brings back the four orders.
        Screens.tapRow(tabs, 0);
        awaitNames(List.of("门锁损坏", "水管漏水", "空调不制冷", "电路跳闸"));
        // the repair filter still offers 待派单
        Screens.tapRow(tabs, 0);
        // The counts come from real answers again, so the empty answers did not wipe the status
        // options.
        assertTrue(filterOptions().contains("待派单  1"));
    }

    @Test
    public void withoutSettlementRightsTheSecondTabIsThePayments() {
        // 886 is missing here, so the settlement tab drops out and the payments tab moves to index
        // 1.
        rights("882", "RW", "883", "RW", "885", "RW", "888", "R");
        open();
        awaitNames(List.of("门锁损坏", "水管漏水", "空调不制冷", "电路跳闸"));
        RecyclerView tabs = view(R.id.main_fragment_maintenance_list_tab);
        assertEquals(List.of("维修", "请款"), Screens.rowTexts(tabs, R.id.adapter_maintenance_matters_tab_item_content));

        Screens.tapRow(tabs, 1);
        BackendRule.waitFor(() -> statuses().equals(List.of("待付款")), 5000);
        assertEquals("1", Screens.rowTexts(tabs, R.id.adapter_maintenance_matters_tab_item_number).get(1));
        // tapping it again opens the payments' filter
        Screens.tapRow(tabs, 1);
        // The first option names the kind with its total, and one option follows for each payment
        // status with its count.
        assertEquals(List.of("请款  1", "待请款  0", "待付款  1", "已付款  0"), filterOptions());
        // the tab now shows the picked filter and still opens the payments' filter
        tapFilterOption("待付款  1");
        BackendRule.waitFor(() -> statuses().equals(List.of("待付款")), 5000);
        // The tab still opens the payments filter after its label has changed to the picked
        // status.
        Screens.tapRow(tabs, 1);
        assertEquals(List.of("请款  1", "待请款  0", "待付款  1", "已付款  0"), filterOptions());
    }

    @Test
    public void withOnlyEmergencyRightsTheListShowsEmergencyOrders() {
        // Only emergency orders are readable, and they are read-write, so the list starts on that
        // kind.
        rights("882", "RW", "884", "RW", "890", "R");
        mainFragmentMaintenanceList fragment = open();
        awaitNames(List.of("电路跳闸"));
        RecyclerView tags = view(R.id.main_fragment_maintenance_list_recycler_top);
        assertEquals(List.of("应急事项 1"), Screens.rowTexts(tags, R.id.adapter_maintenance_tag_item_name));
        TextView create = host.findViewById(R.id.main_fragment_maintenance_list_button);
        // Read-write on emergency orders shows the button, labelled for that kind.
        assertEquals("新建应急事项", create.getText().toString());

        addEmergencyOrder("燃气泄漏", "2024-05-07 09:00:00");
        // Tapping the only tag reloads the list, and the newer order comes first.
        Screens.tapRow(tags, 0);
        awaitNames(List.of("燃气泄漏", "电路跳闸"));
        assertEquals("新建应急事项", create.getText().toString());

        // leaving the maintenance tab and coming back reloads the same kind
        addEmergencyOrder("排水堵塞", "2024-05-08 09:00:00");
        // Hiding and then showing the fragment reloads it; the list must stay on emergency orders
        // and not fall back to repair orders.
        host.getSupportFragmentManager().beginTransaction().hide(fragment).commitNow();
        host.getSupportFragmentManager().beginTransaction().show(fragment).commitNow();
        awaitNames(List.of("排水堵塞", "燃气泄漏", "电路跳闸"));
        assertEquals("新建应急事项", create.getText().toString());
    }

    @Test
    public void switchingKindDropsTheStatusFilter() {
        open();
        awaitNames(List.of("门锁损坏", "水管漏水", "空调不制冷", "电路跳闸"));
        RecyclerView tabs = view(R.id.main_fragment_maintenance_list_tab);
        Screens.tapRow(tabs, 0);
        tapFilterOption("已完成  1");
        awaitNames(List.of("门锁损坏"));

        // the emergency orders come unfiltered, and so do the repair orders after it
        Screens.tapRow(view(R.id.main_fragment_maintenance_list_recycler_top), 1);
        awaitNames(List.of("电路跳闸"));
        Screens.tapRow(view(R.id.main_fragment_maintenance_list_recycler_top), 0);
        awaitNames(List.of("门锁损坏", "水管漏水", "空调不制冷", "电路跳闸"));
        assertEquals("维修", Screens.rowTexts(tabs, R.id.adapter_maintenance_matters_tab_item_content).get(0));
    }

    @Test
    public void withNeitherKindReadableTheTabCanBeShownAgain() {
        // Neither 883 nor 884 is in the map, yet the list still loads the repair orders.
        rights("882", "R");
        mainFragmentMaintenanceList fragment = open();
        awaitNames(List.of("门锁损坏", "水管漏水", "空调不制冷", "电路跳闸"));
        host.getSupportFragmentManager().beginTransaction().hide(fragment).commitNow();
        host.getSupportFragmentManager().beginTransaction().show(fragment).commitNow();
        // Nothing changes after the show, so pending work is settled and the same four rows must
        // remain.
        NavigationFragmentTest.settle();
        assertEquals(List.of("门锁损坏", "水管漏水", "空调不制冷", "电路跳闸"), names());
    }
}
