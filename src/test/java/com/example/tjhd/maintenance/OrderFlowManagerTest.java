/*
 * Robolectric tests for the manager's steps on a repair order. They cover dispatching it from the
 * detail screen, the dispatch form's checks and a backend refusal, automatic dispatch, and closing
 * with a reason. The detail screen is opened and read through MaintenanceDetailScreens helpers.
 * The dispatch form and the team picker it starts are built by hand from the started intents, and
 * each result is passed back with receiveResult so the caller refreshes. Assertions check both the
 * screens and the store's maintenance_orders, maintenance_operations and maintenance_ents records,
 * using one seeded order awaiting dispatch and one a team has already taken.
 */
package com.example.tjhd.maintenance;

import static com.example.tjhd.maintenance.MaintenanceDetailScreens.buttons;
import static com.example.tjhd.maintenance.MaintenanceDetailScreens.open;
import static com.example.tjhd.maintenance.MaintenanceDetailScreens.sections;
import static com.example.tjhd.maintenance.MaintenanceDetailScreens.status;
import static com.example.tjhd.maintenance.MaintenanceDetailScreens.tap;
import static com.example.tjhd.maintenance.MaintenanceDetailScreens.tapMore;
import static com.example.tjhd.maintenance.MaintenanceDetailScreens.texts;
import static com.example.tjhd.maintenance.MaintenanceDetailScreens.waitForSections;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.project_fund_management.FundScreens;
import com.example.tjhd.support.BackendRule;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

/** The order's manager: dispatching it to a team, and closing it. */
@RunWith(RobolectricTestRunner.class)
public class OrderFlowManagerTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/maintenance_detail.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
        MaintenanceDetailScreens.grantAllPages();
    }

    private static JsonObject order(BackendRule backend, String code) {
        // Finds the stored order by code; orElseThrow fails the test with NoSuchElementException
        // when no order has that code.
        return backend.store().snapshot("maintenance_orders").asList().stream().map(e -> e.getAsJsonObject())
                .filter(o -> o.get("code").getAsString().equals(code)).findFirst().orElseThrow();
    }

    private static String submit(dispatchOrderActivity d) {
        // Resetting first makes the result null when this submit raised no toast. A backend reply
        // can arrive after the idle, so callers expecting one still wait.
        ShadowToast.reset();
        d.findViewById(R.id.activity_dispatch_order_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Picks the day in the date picker and then the hour and minute in the time picker. */
    private static void pickTime(dispatchOrderActivity d, LocalDate day, int hour, int minute) {
        d.findViewById(R.id.activity_dispatch_order_time_linear).performClick();
        // The date dialog comes first; its pick leads to the time dialog, which is then the latest
        // dialog and is cast to TimePickerDialog.
        FundScreens.pickDate(day.getYear(), day.getMonthValue(), day.getDayOfMonth());
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        // The positive button applies the set hour and minute, and idling lets the form show them.
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the team picker and taps the team whose contact line reads this. */
    private static void pickTeam(dispatchOrderActivity d, String line) {
        d.findViewById(R.id.activity_dispatch_order_team_linear).performClick();
        Intent pick = shadowOf(d).getNextStartedActivityForResult().intent;
        selectMaintenanceTeamActivity picker = Robolectric.buildActivity(selectMaintenanceTeamActivity.class, pick).setup().get();
        RecyclerView rows = picker.findViewById(R.id.activity_select_maintenance_team_recycler);
        // Any row count above zero is enough, because the row is then found by its text, not its
        // position.
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() > 0, 5000);
        MaintenanceDetailScreens.tapRow(rows, line);
        // Tapping a team finishes the picker by itself; its result goes back to the dispatch form
        // against the form's own request intent.
        assertTrue(picker.isFinishing());
        shadowOf(d).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void dispatchesTheOrderToATeamAndTheDetailShowsItAwaitingAcceptance() {
        maintenanceMattersDetailActivity a = open("WX202406010001", "");
        assertEquals("查看维修事项", ((TextView) a.findViewById(R.id.activity_maintenance_matters_detail_title)).getText().toString());
        // The status loads after setup; an order awaiting dispatch offers only 派单 and 更多.
        BackendRule.waitFor(() -> status(a).equals("待派单"), 5000);
        assertEquals(List.of("单据信息", "报修信息"), sections(a));
        assertTrue(texts(a).containsAll(List.of("深圳市南山区万达广场3楼", "张三-13800000000", "空调不制冷", "刘店长")));
        assertEquals(List.of("派单", "更多"), buttons(a));

        tap(a, "派单");
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(dispatchOrderActivity.class.getName(), started.getComponent().getClassName());
        // The detail starts the form for a result with sourceType "派单" and type "0", and the form
        // is built from that exact intent.
        assertEquals("派单", started.getStringExtra("sourceType"));
        assertEquals("0", started.getStringExtra("type"));
        dispatchOrderActivity d = Robolectric.buildActivity(dispatchOrderActivity.class, started).setup().get();
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        pickTime(d, tomorrow, 10, 30);
        // The form shows the ISO day from LocalDate, a space and hh:mm, for example tomorrow's
        // date followed by " 10:30".
        assertEquals(tomorrow + " 10:30", ((TextView) d.findViewById(R.id.activity_dispatch_order_time)).getText().toString());
        pickTeam(d, "（水电）王五");
        // The team line is the picked name, a hyphen and its phone number.
        assertEquals("（水电）王五-13700000000", ((TextView) d.findViewById(R.id.activity_dispatch_order_team)).getText().toString());
        ((EditText) d.findViewById(R.id.activity_dispatch_order_content)).setText("请带配件");
        submit(d);
        BackendRule.waitFor(d::isFinishing, 5000);

        JsonObject stored = order(backend, "WX202406010001");
        assertEquals("待接单", stored.get("status").getAsString());
        assertEquals("t1", stored.get("eid").getAsString());
        // The stored visit time is the shown one with ":00" seconds added.
        assertEquals(tomorrow + " 10:30:00", stored.get("expected_visit_time").getAsString());
        String dispatchId = stored.get("dispatch_id").getAsString();
        // The form's result code is -2, not RESULT_OK, and its intent carries the new dispatch id;
        // the same code is passed back to the detail below.
        assertEquals(-2, shadowOf(d).getResultCode());
        assertEquals(dispatchId, shadowOf(d).getResultIntent().getStringExtra("dispatch_id"));
        // A 派单 operation is recorded under that same dispatch id.
        assertTrue(backend.store().snapshot("maintenance_operations").asList().stream().map(e -> e.getAsJsonObject())
                .anyMatch(op -> op.get("dispatch_id").getAsString().equals(dispatchId)
                        && op.get("operation_type").getAsString().equals("派单")));
        // Checked as a substring of the serialized JSON, so it depends on code and eid being
        // adjacent keys, in that order, within one record.
        assertTrue(backend.store().snapshot("maintenance_ents").toString().contains("\"code\":\"WX202406010001\",\"eid\":\"t1\""));

        // back on the detail: the dispatch is shown, with the time left to accept it
        shadowOf(a).receiveResult(started, -2, shadowOf(d).getResultIntent());
        waitForSections(a, "派单信息");
        BackendRule.waitFor(() -> status(a).equals("待接单"), 5000);
        // The detail writes the team as "(水电) 王五", with half-width brackets and a space, unlike
        // the picker's "（水电）王五".
        assertTrue(texts(a).containsAll(List.of("请带配件", "(水电) 王五-13700000000")));
        TextView tip = a.findViewById(R.id.fragment_page1_tips);
        assertEquals(View.VISIBLE, ((View) tip.getParent()).getVisibility());
        assertTrue(tip.getText().toString(), tip.getText().toString().startsWith("距离接单截止时间"));
        // After dispatch only 关闭 is offered.
        assertEquals(List.of("关闭"), buttons(a));
    }

    @Test
    public void dispatchAsksForTimeAndTeamAndShowsTheBackendsRefusal() {
        // an order a team has already taken: the screen is open from before
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), dispatchOrderActivity.class)
                .putExtra("sourceType", "派单").putExtra("code", "WX202406010002").putExtra("type", "0");
        dispatchOrderActivity d = Robolectric.buildActivity(dispatchOrderActivity.class, intent).setup().get();
        // The time is checked before the team: first a missing time, then one not later than now.
        // Today at 00:00 never passes, because the current time is at or after it.
        assertEquals("请选择上门时间", submit(d));
        pickTime(d, LocalDate.now(), 0, 0);
        assertEquals("请选择大于当前时间", submit(d));
        pickTime(d, LocalDate.now().plusDays(2), 9, 0);
        // A time two days ahead passes, so the missing team is reported next.
        assertEquals("请选择维修工队", submit(d));
        pickTeam(d, "（木工）赵六");

        // Every local check now passes, so the only message left is the backend's, awaited as a
        // toast; the stored eid remains t1.
        submit(d);
        BackendRule.waitFor(() -> "工单待上门，不可派单".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(d.isFinishing());
        assertEquals("t1", order(backend, "WX202406010002").get("eid").getAsString());
    }

    @Test
    public void automaticDispatchLetsTheSystemPickTheTeamThatBuiltTheProject() {
        maintenanceMattersDetailActivity a = open("WX202406010001", "");
        // 自动派单 sits in the 更多 menu and opens the same dispatch form, started for a result.
        tapMore(a, "自动派单");
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        dispatchOrderActivity d = Robolectric.buildActivity(dispatchOrderActivity.class, started).setup().get();
        // In this mode the team row is hidden, so only a time is picked.
        assertEquals(View.GONE, d.findViewById(R.id.activity_dispatch_order_team_linear).getVisibility());
        pickTime(d, LocalDate.now().plusDays(1), 14, 0);
        submit(d);
        BackendRule.waitFor(d::isFinishing, 5000);

        shadowOf(a).receiveResult(started, -2, shadowOf(d).getResultIntent());
        waitForSections(a, "派单信息");
        // The team shown is 王五, as in the manual dispatch, and the dispatcher line ends in
        // "(系统派单)".
        assertTrue(texts(a).containsAll(List.of("(水电) 王五-13700000000", "张三-13800000000(系统派单)")));
    }

    @Test
    public void closingNeedsAReasonAndEndsTheOrder() {
        maintenanceMattersDetailActivity a = open("WX202406010001", "");
        tapMore(a, "关闭");
        EditText reason = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.maintenance_shut_down_dialog_edit);
        // The field's hint and the empty-reason toast use the same text.
        assertEquals("请输入工单关闭原因", reason.getHint().toString());
        View ok = ShadowDialog.getLatestDialog().findViewById(R.id.maintenance_shut_down_dialog_button);
        ok.performClick();
        // Runs pending work before the toast is read, so the refusal has been posted.
        FundScreens.idle();
        assertEquals("请输入工单关闭原因", ShadowToast.getTextOfLatestToast());

        reason.setText("店长已自行修好");
        ok.performClick();
        // With a reason given, the dialog closes and the detail gains a 关闭信息 section.
        waitForSections(a, "关闭信息");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        BackendRule.waitFor(() -> status(a).equals("已关闭"), 5000);
        assertTrue(texts(a).contains("店长已自行修好"));
        // A closed order offers no buttons at all.
        assertEquals(List.of(), buttons(a));
        JsonObject stored = order(backend, "WX202406010001");
        assertEquals("已关闭", stored.get("status").getAsString());
        // The typed reason is stored as close_remark.
        assertEquals("店长已自行修好", stored.get("close_remark").getAsString());
    }
}
