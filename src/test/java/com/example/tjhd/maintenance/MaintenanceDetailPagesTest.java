/*
 * Robolectric tests of the maintenance order detail screen and the pages it starts: flow-step
 * history, repair records, the invoice and penalty tabs, and how the screen behaves when page
 * rights are missing or the order does not exist. A backend seeded from maintenance_detail.json
 * serves every test. Before each test, user u1 is signed in and the shared menu-rights map is
 * emptied, so each test holds only the rights it grants itself, either all of them or single
 * codes. Robolectric records a started activity without running it, so a test that follows a tap
 * takes the recorded intent and builds the target activity from it.
 */
package com.example.tjhd.maintenance;

import static com.example.tjhd.maintenance.MaintenanceDetailScreens.open;
import static com.example.tjhd.maintenance.MaintenanceDetailScreens.tapMore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.application.MyApplication;
import com.example.tjhd.R;
import com.example.tjhd.project_details.project_fund_management.FundScreens;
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

import java.util.List;

/** The order's history, its repair records and its other pages (invoices, penalties). */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceDetailPagesTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/maintenance_detail.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
        // mGetMenuUser is static and outlives a test, so without this clear, rights granted by one
        // test would leak into the next. noPageIsShownWithoutAnyReadRight relies on the map being
        // empty.
        MyApplication.mGetMenuUser.clear();
    }

    /** Taps the flow step showing this text (the first such step). */
    private static Intent tapStep(maintenanceMattersDetailActivity a, String text) {
        RecyclerView flow = a.findViewById(R.id.fragment_page1_recycler_navigation);
        // Without this wait, a tap made shortly after an earlier one, even in another test, can be
        // swallowed.
        MaintenanceDetailScreens.pastDoubleTapGuard();
        MaintenanceDetailScreens.tapRow(flow, text);
        // The step opens its history with startActivityForResult; this takes the most recent such
        // start off the shadow's queue.
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /**
     * Checks that the started activity is the history screen, runs it, and returns its title at
     * index 0 followed by every row text, so callers read the title from get(0) and check the rows
     * with containsAll.
     */
    private static List<String> historyOf(Intent started) {
        assertEquals(detailHistoryProcessActivity.class.getName(), started.getComponent().getClassName());
        detailHistoryProcessActivity h = Robolectric.buildActivity(detailHistoryProcessActivity.class, started).setup().get();
        RecyclerView rows = h.findViewById(R.id.activity_detail_history_process_recycler);
        // Waits until at least one history row has arrived before the texts are collected.
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() > 0, 5000);
        List<String> shown = FundScreens.texts(rows);
        shown.add(0, ((TextView) h.findViewById(R.id.activity_detail_history_process_title)).getText().toString());
        return shown;
    }

    @Test
    public void theFullFlowOpensTheStepsOfAnEarlierDispatch() {
        MaintenanceDetailScreens.grantAllPages();
        maintenanceMattersDetailActivity a = open("YJ202406010001", "");
        View fold = a.findViewById(R.id.fragment_page1_fold_linear);
        // The fold toggle must be showing, and it is clicked so the flow list holds the earlier
        // dispatch's steps, such as 派单 and 已拒单, before tapStep looks for them by text.
        assertEquals(View.VISIBLE, fold.getVisibility());
        fold.performClick();
        FundScreens.idle();

        List<String> dispatch = historyOf(tapStep(a, "派单"));
        assertEquals("派单历史", dispatch.get(0));
        // The list itself is the failure message, so a failing run shows what was actually on
        // screen.
        assertTrue(dispatch.toString(), dispatch.containsAll(List.of("尽快处理", "(木工) 赵六-13600000000", "张三-13800000000")));
        List<String> refusal = historyOf(tapStep(a, "已拒单"));
        assertEquals("拒单历史", refusal.get(0));
        assertTrue(refusal.toString(), refusal.containsAll(List.of("没有卷帘门配件", "(木工) 赵六-13600000000")));
    }

    @Test
    public void repairRecordsOfTheOrderAndOfTheTeamsDispatch() {
        MaintenanceDetailScreens.grantAllPages();
        maintenanceMattersDetailActivity a = open("WX202406010004", "");
        // 维修记录 sits behind the 更多 button here, so tapMore opens that list and taps the entry.
        tapMore(a, "维修记录");
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        // Opened without a dispatch id, the detail asks for the records of the main order.
        assertEquals("主单", started.getStringExtra("type"));
        maintenanceRecordsActivity byOrder = Robolectric.buildActivity(maintenanceRecordsActivity.class, started).setup().get();
        RecyclerView rows = byOrder.findViewById(R.id.activity_maintenance_records_recycler);
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() == 2, 5000);
        assertTrue(FundScreens.texts(rows).containsAll(List.of("(水电) 速修工程队", "2024-06-02", "锁芯已换", "王五")));

        // Signing in as u3 and opening with dispatch id 3 gives the team's view, where 维修记录 is a
        // direct button and 更多 is absent.
        backend.signInAs("u3");
        maintenanceMattersDetailActivity team = open("WX202406010004", "3");
        assertEquals(List.of("签到记录", "维修记录"), MaintenanceDetailScreens.buttons(team));
        MaintenanceDetailScreens.tap(team, "维修记录");
        started = shadowOf(team).getNextStartedActivityForResult().intent;
        // The team's dispatch id is passed through, so the records are looked up per dispatch.
        assertEquals("3", started.getStringExtra("dispatch_id"));
        maintenanceRecordsActivity byDispatch = Robolectric.buildActivity(maintenanceRecordsActivity.class, started).setup().get();
        RecyclerView days = byDispatch.findViewById(R.id.activity_maintenance_records_recycler);
        BackendRule.waitFor(() -> days.getAdapter().getItemCount() == 2, 5000);
        assertTrue(FundScreens.texts(days).containsAll(List.of("2024-06-02", "锁芯已换")));

        // an order nobody has written a record for yet
        Intent none = new Intent(RuntimeEnvironment.getApplication(), maintenanceRecordsActivity.class)
                .putExtra("type", "子单").putExtra("dispatch_id", "2");
        // Dispatch 2 has no records; the wait for the no-data view is the final check, with no
        // count asserted.
        maintenanceRecordsActivity empty = Robolectric.buildActivity(maintenanceRecordsActivity.class, none).setup().get();
        BackendRule.waitFor(() -> empty.findViewById(R.id.activity_maintenance_records_no_data).getVisibility() == View.VISIBLE, 5000);
    }

    @Test
    public void eachTabOpensItsOwnPageWhenSomePagesAreNotAllowed() {
        // repair orders: 维修 (885), 发票 (887) and 处罚 (889), but not 结算 or 请款
        for (String code : new String[]{"885", "887", "889"}) {
            // Only the read right R is granted, and only for these three codes.
            MyApplication.mGetMenuUser.put(code, "R");
        }
        maintenanceMattersDetailActivity a = open("WX202406010004", "");
        RecyclerView tabs = a.findViewById(R.id.activity_maintenance_matters_detail_recycler_tab);
        // Only the three granted pages get tabs; settlement and payment-request have none.
        assertEquals(List.of("维修", "发票", "处罚"), Screens.rowTexts(tabs, R.id.adapter_maintenance_matters_detail_tab_item_name));

        // Position 1 is 发票, by the order asserted above.
        Screens.tapRow(tabs, 1);
        FundScreens.idle();
        RecyclerView invoices = a.findViewById(R.id.fragment_page3_recycler);
        assertNotNull(invoices);
        // The wait also ends on any toast, so an error from the invoice request is reported by the
        // next assertion instead of running out the five seconds.
        BackendRule.waitFor(() -> invoices.getAdapter().getItemCount() == 1 || ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertTrue(FundScreens.texts(invoices).containsAll(List.of("待审批", "本次发票金额：800.00元", "维修编号：WX202406010004",
                "当前责任人：财务")));
        // The invoice page's button stays hidden with only the read right.
        assertEquals(View.GONE, a.findViewById(R.id.fragment_page3_button).getVisibility());

        // Position 2 is 处罚.
        Screens.tapRow(tabs, 2);
        FundScreens.idle();
        RecyclerView penalties = a.findViewById(R.id.fragment_page5_recycler);
        assertNotNull(penalties);
        BackendRule.waitFor(() -> penalties.getAdapter().getItemCount() == 1, 5000);
        assertTrue(FundScreens.texts(penalties).contains("超时未上门"));
    }

    @Test
    public void noPageIsShownWithoutAnyReadRight() {
        // signed in with none of the repair order pages' rights (885-889)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), maintenanceMattersDetailActivity.class)
                .putExtra("code", "WX202406010004").putExtra("dispatch_id", "").putExtra("jump_name", "");
        // The activity is built directly rather than through open(), which would wait for a 单据信息
        // section that never appears here.
        maintenanceMattersDetailActivity a = Robolectric.buildActivity(maintenanceMattersDetailActivity.class, intent).setup().get();
        FundScreens.idle();
        // No first page is added, so its list id finds no view.
        assertNull(a.findViewById(R.id.fragment_page1_recycler));
        assertEquals(View.GONE, a.findViewById(R.id.activity_maintenance_matters_detail_recycler_tab).getVisibility());
    }

    @Test
    public void aTeamSeesNoPenaltiesOfTheOrderAndNoRightToThem() {
        // u4 opens emergency order YJ202406010001 on dispatch 4 and jumps straight to 处罚 with
        // every page right granted, yet the penalty page still shows its no-rights text and
        // no-data view.
        backend.signInAs("u4");
        MaintenanceDetailScreens.grantAllPages();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), maintenanceMattersDetailActivity.class)
                .putExtra("code", "YJ202406010001").putExtra("dispatch_id", "4").putExtra("jump_name", "处罚");
        maintenanceMattersDetailActivity a = Robolectric.buildActivity(maintenanceMattersDetailActivity.class, intent).setup().get();
        TextView none = a.findViewById(R.id.test_text_content);
        BackendRule.waitFor(() -> "暂无查看权限".equals(none.getText().toString()), 5000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.fragment_page5_noData_linear).getVisibility());
    }

    @Test
    public void anOrderThatIsGoneShowsTheBackendsMessage() {
        MaintenanceDetailScreens.grantAllPages();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), maintenanceMattersDetailActivity.class)
                .putExtra("code", "WX209901010001").putExtra("dispatch_id", "").putExtra("jump_name", "");
        // The activity reference is not kept; only the toast is checked.
        Robolectric.buildActivity(maintenanceMattersDetailActivity.class, intent).setup();
        BackendRule.waitFor(() -> {
            // The main looper is idled inside the condition so that the answer's callback and its
            // toast can run between checks.
            FundScreens.idle();
            return "工单不存在：WX209901010001".equals(ShadowToast.getTextOfLatestToast());
        }, 5000);
    }
}
