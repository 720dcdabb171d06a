/*
 * Exercises the to-do tab inside a bare FragmentActivity against the backend seeded from
 * tabs.json. The setup rewrites the three open jobs' deadlines relative to today. open() hosts a
 * fresh tab and records each count it reports. list() and titles() read the host that open() last
 * created, so they need open() first. Each test taps rows or tabs and inspects the Intent
 * Robolectric captured, and where the flow returns, it delivers a result by hand to drive the
 * reload. Static application fields are reset in the setup because the tab reads and writes them.
 */
package com.example.tjhd.mainpage.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.application.MyApplication;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.change_order.ChangeDetailsActivity;
import com.example.tjhd.fragment.backlog.BacklogJump;
import com.example.tjhd.fragment.mainFragmentBacklog;
import com.example.tjhd.fragment.message.mainMessageListActivity;
import com.example.tjhd.project_details.project_fund_management.request_payout.RequestPayoutListItemActivity;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The to-do tab: open and done items, their deadlines, the count for the main page, opening an item. */
@RunWith(RobolectricTestRunner.class)
public class BacklogTabTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/tabs.json");

    private FragmentActivity host;
    /** What the tab told the main page, as "title number". */
    private final List<String> reported = new ArrayList<>();

    /** Signed in with the menu rights LoginJumpUtils keeps; the open items' deadlines set around today. */
    @Before
    public void signIn() {
        backend.signInAs("u1");
        // The static map is cleared first so that only the 874 right is present, whatever an
        // earlier test stored.
        MyApplication.mGetMenuUser.clear();
        MyApplication.mGetMenuUser.put("874", "RW");
        MyApplication.isEnterpriseBacklog = 0;
        // Deadlines are set relative to today so the warning column does not depend on the run
        // date. The list shows the jobs in the order job 3, job 2, job 1, so row 2 is the overdue
        // job 1 that the first test closes, and row 0 is job 3.
        LocalDate today = LocalDate.now();
        synchronized (backend.store()) {
            backend.store().find("jobs", "id", "1").addProperty("limit_at", today.minusDays(2) + " 18:00:00");
            backend.store().find("jobs", "id", "2").addProperty("limit_at", today + " 18:00:00");
            backend.store().find("jobs", "id", "3").addProperty("limit_at", today.plusDays(10) + " 18:00:00");
        }
    }

    /** The tab as the main page hosts it, with the main page's count callback. */
    private mainFragmentBacklog open() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        mainFragmentBacklog fragment = new mainFragmentBacklog();
        // Every count the tab reports lands in reported, so a test can check both how many reports
        // came and what the latest one said.
        fragment.setIFragmentCallback((title, number) -> reported.add(title + " " + number));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private RecyclerView list() {
        return host.findViewById(R.id.main_fragment_backlog_recycler);
    }

    private List<String> titles() {
        return Screens.rowTexts(list(), R.id.adapter_backlog_list_item_title);
    }

    @Test
    public void listsTheOpenItemsCountsThemAndReloadsAfterOneIsHandled() {
        open();
        BackendRule.waitFor(() -> titles().equals(List.of("维保事项待派单", "请款审批", "变更洽商待决策")), 5000);
        assertEquals(List.of("云端咖啡西湖店", "星河餐厅万达店", "星河餐厅万达店"), Screens.rowTexts(list(), R.id.adapter_backlog_list_item_project));
        // ten days left shows nothing, today's deadline a day, two days past it overdue
        assertEquals(List.of("", "1天后到期", "已逾期2天"), Screens.rowTexts(list(), R.id.adapter_backlog_list_item_warning));
        // Exactly one report follows the first load, carrying the open count of 3.
        assertEquals(List.of("待办 3"), reported);
        RecyclerView tabs = host.findViewById(R.id.main_fragment_backlog_tab);
        // The tab strip shows the open count 3 and the done count 1, and the done tab tested below
        // does list a single item.
        assertEquals(List.of("3", "1"), Screens.rowTexts(tabs, R.id.adapter_backlog_tab_item_number));

        Screens.tapRow(list(), 2);
        Intent change = shadowOf(host).getNextStartedActivity();
        assertEquals(ChangeDetailsActivity.class.getName(), change.getComponent().getClassName());
        assertEquals("BG202405070002", change.getStringExtra("code"));
        // Tapping an open item sets the static flag to 1. It is 0 again after the result comes
        // back, and tapping a done item leaves it at 0.
        assertEquals(1, MyApplication.isEnterpriseBacklog);

        // the change screen decided it (the backend closes the item) and went back to the list
        synchronized (backend.store()) {
            // Job 1 is the row just tapped. Giving it status 1 and a finish time today is what the
            // reload must then drop from the open list.
            JsonObject job = backend.store().find("jobs", "id", "1");
            job.addProperty("status", "1");
            job.addProperty("finished_at", LocalDate.now() + " 10:00:00");
        }
        // BacklogJump is told of the success before the result reaches the host, and the reload
        // check follows both steps in that order.
        BacklogJump.setOperationSuccess();
        shadowOf(host).receiveResult(change, Activity.RESULT_OK, null);
        BackendRule.waitFor(() -> titles().equals(List.of("维保事项待派单", "请款审批")), 5000);
        assertEquals(0, MyApplication.isEnterpriseBacklog);
        // The reload reports the new open count, so the last report drops from 3 to 2.
        assertEquals("待办 2", reported.get(reported.size() - 1));

        host.findViewById(R.id.main_fragment_backlog_message).performClick();
        assertEquals(mainMessageListActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anItemCarriesItsScreensExtrasAndOneOfAHiddenProjectStaysClosed() {
        open();
        BackendRule.waitFor(() -> titles().size() == 3, 5000);
        Screens.tapRow(list(), 1);
        // Row 1 is job 2. Its Intent carries the route, the item's ids and the duty as a JSON
        // array string.
        Intent payout = shadowOf(host).getNextStartedActivity();
        assertEquals(RequestPayoutListItemActivity.class.getName(), payout.getComponent().getClassName());
        assertEquals("待办", payout.getStringExtra("route"));
        assertEquals("12", payout.getStringExtra("id"));
        assertEquals("5", payout.getStringExtra("contract_id"));
        assertEquals("G3001", payout.getStringExtra("global_project_id"));
        assertEquals("[\"项目经理\"]", payout.getStringExtra("duty"));
        shadowOf(host).receiveResult(payout, Activity.RESULT_CANCELED, null);

        // Row 0 is job 3, whose project the user may not see. The tap shows the no-permission
        // toast instead of opening anything.
        Screens.tapRow(list(), 0);
        // Runs the main looper's pending work so that a toast posted from the tap is visible to
        // the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("暂无项目权限", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity above already took the payout Intent, so null here means this tap
        // started nothing.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void theDoneTabMeasuresADeadlineByTheFinishAndOpensTheItemToLookAt() {
        open();
        BackendRule.waitFor(() -> titles().size() == 3, 5000);
        // Row 1 of the tab strip is the done tab, the one counted 1 above.
        Screens.tapRow(host.findViewById(R.id.main_fragment_backlog_tab), 1);
        BackendRule.waitFor(() -> titles().equals(List.of("变更洽商待决策")), 5000);
        assertEquals(List.of("收银台增加4个五孔插座"), Screens.rowTexts(list(), R.id.adapter_backlog_list_item_content));
        // due 05-10, finished 05-12
        assertEquals(List.of("已逾期2天"), Screens.rowTexts(list(), R.id.adapter_backlog_list_item_warning));
        // The last report still reads 3 open items after the switch to the done tab.
        assertEquals("待办 3", reported.get(reported.size() - 1));

        Screens.tapRow(list(), 0);
        Intent change = shadowOf(host).getNextStartedActivity();
        assertEquals("BG202405080003", change.getStringExtra("code"));
        // Opening a done item does not set the flag that opening an open item sets.
        assertEquals(0, MyApplication.isEnterpriseBacklog);
    }

    @Test
    public void aFailedLoadMoreLoadsTheSamePageOnTheNextPull() throws Exception {
        synchronized (backend.store()) {
            // Twenty copies of job 3, with ids x10 to x29, make 23 open items. deepCopy leaves job
            // 3 itself unchanged. The loop bounds keep every day number at two digits, so each
            // created_at stays well formed.
            for (int i = 10; i < 30; i++) {
                JsonObject job = backend.store().find("jobs", "id", "3").deepCopy();
                job.addProperty("id", "x" + i);
                job.addProperty("title", "旧待办" + i);
                job.addProperty("created_at", "2024-01-" + i + " 08:00:00");
                backend.store().insert("jobs", job);
            }
        }
        mainFragmentBacklog fragment = open();
        // The first page holds 20 rows: the three original jobs plus copies 29 down to 13, newest
        // created_at first.
        BackendRule.waitFor(() -> titles().size() == 20, 5000);
        SmartRefreshLayout refresh = host.findViewById(R.id.main_fragment_backlog_smartRefresh);
        // the first pull-up is answered by a busy server; the refresh layout has no footer, so its listener is told directly
        backend.whileAnswering("{\"code\":500,\"msg\":\"服务繁忙\"}", () -> {
            // Inside whileAnswering this load meets the 500 reply, whose msg is then shown as a
            // toast.
            fragment.onLoadMore(refresh);
            BackendRule.waitFor(() -> "服务繁忙".equals(ShadowToast.getTextOfLatestToast()), 5000);
        });
        // Outside the failing block the next load again asks for page 2, so the failure did not
        // advance the page.
        fragment.onLoadMore(refresh);
        // page 2 holds the three oldest items
        BackendRule.waitFor(() -> titles().size() == 23, 5000);
        assertEquals(List.of("旧待办12", "旧待办11", "旧待办10"), titles().subList(20, 23));
    }

    @Test
    public void anExpiredSignInGoesBackToTheLoginScreen() {
        // An expired token in the user preferences sends the tab's load to the login screen rather
        // than to rows. commit writes the token synchronously, before open() runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("token", "expired").commit();
        open();
        BackendRule.waitFor(() -> {
            // peek leaves the Intent in place, so repeated polling does not consume it.
            Intent next = shadowOf(host).peekNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        }, 5000);
        // The rejected load draws no rows.
        assertEquals(List.of(), titles());
    }
}
