/*
 * Drives the maintenance clock-in screen with simulated GPS fixes against the backend seeded from
 * maintenance_work.json. The setup grants location permission and enables the GPS provider.
 * standAt() pushes a fix, and open() starts the screen for one project, work order code and
 * dispatch with obj_type 维修, so a test places the device before opening it. Clocking in and out is
 * checked on three sides: the started Intents, the screen's texts and rows, and the clock_records
 * table, read per dispatch and user through records(). confirmClockOut() and clickText() walk the
 * two dialogs that come before each clock-out.
 */
package com.example.tjhd.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.dialog.HintDialog;
import com.example.tjhd.maintenance.dialog.maintenanceHintDialog;
import com.example.tjhd.project_details.attendance.PunchInSuccessfullyActivity;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.google.gson.JsonArray;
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
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import stub.backend.Store;

@RunWith(RobolectricTestRunner.class)
public class ClockInManagementTest {
    /** WGS-84 fixes: at the site of G2001/G2002, and some 2 km north of it. */
    private static final double[] AT_SITE = {31.23, 121.47};
    private static final double[] AWAY = {31.25, 121.47};

    @Rule
    public BackendRule backend = new BackendRule("seed/maintenance_work.json");

    @Before
    public void grantLocation() {
        // The grants and the enabled provider let the screen ask for a location, and the fixes
        // themselves come from standAt.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static void standAt(double[] latLng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latLng[0]);
        fix.setLongitude(latLng[1]);
        // A 10 m accuracy and timestamps taken now, on both the wall clock and elapsed realtime,
        // make the fix look like a fresh GPS reading.
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation hands the fix to the location manager's listeners and keeps it as the
        // latest fix, so a screen opened afterwards can get it too.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
    }

    private static checkInManagementActivity open(String project, String code, String dispatchId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), checkInManagementActivity.class)
                .putExtra("global_project_id", project).putExtra("code", code)
                .putExtra("dispatch_id", dispatchId).putExtra("obj_type", "维修");
        return Robolectric.buildActivity(checkInManagementActivity.class, intent).setup().get();
    }

    private static String text(checkInManagementActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private JsonArray records(String dispatchId, String uid) {
        JsonArray out = new JsonArray();
        // Records keep the store snapshot's order, so an index picks out the user's n-th record on
        // that dispatch.
        backend.store().snapshot("clock_records").forEach(e -> {
            JsonObject c = e.getAsJsonObject();
            if (Store.str(c, "dispatch_id").equals(dispatchId) && Store.str(c, "uid").equals(uid)) {
                out.add(c);
            }
        });
        return out;
    }

    /** Taps the clock-in button once out of it: the two confirmations, then the clock-out. */
    private static void confirmClockOut(checkInManagementActivity a) {
        a.findViewById(R.id.activity_check_in_management_ClockIn).performClick();
        // The first tap shows the maintenance dialog. Its button1 leads to a second, ordinary hint
        // dialog, whose confirm button is found by its text.
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof maintenanceHintDialog);
        first.findViewById(R.id.maintenance_shut_down_dialog_hint_button1).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second instanceof HintDialog);
        clickText(second.getWindow().getDecorView(), "确定打卡");
    }

    @Test
    public void clocksInAndOutOnSiteAndShowsTheSuccessPage() {
        backend.signInAs("u1");
        standAt(AT_SITE);
        checkInManagementActivity a = open("G2001", "WX202407010001", "D1");
        BackendRule.waitFor(() -> text(a, R.id.activity_check_in_management_positioning_tv).equals("已进入签到范围"), 5000);
        String today = LocalDate.now().toString();
        // Only the year is compared, taken from today's ISO date, so the check does not depend on
        // how the screen writes month and day.
        assertTrue(text(a, R.id.activity_check_in_management_title).startsWith("今天是" + today.substring(0, 4) + "年"));
        assertEquals("未打卡", text(a, R.id.activity_check_in_management_GoWork_tv));
        RecyclerView people = a.findViewById(R.id.activity_check_in_management_recycler);
        BackendRule.waitFor(() -> people.getAdapter().getItemCount() == 2, 5000);
        assertEquals(List.of("张三", "李四"), Screens.rowTexts(people, R.id.adapter_check_in_management_item_name));

        a.findViewById(R.id.activity_check_in_management_ClockIn).performClick();
        // The success page starts asynchronously, so it is polled through peek before being taken.
        BackendRule.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);
        Intent success = shadowOf(a).getNextStartedActivity();
        assertEquals(PunchInSuccessfullyActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("维修打卡", success.getStringExtra("type"));
        // Index 2 is used because the seed already holds two records of u1 on D1. The new clock-in
        // is the third, still open with an empty clock_out_time.
        JsonObject in = records("D1", "u1").get(2).getAsJsonObject();
        assertTrue(Store.str(in, "clock_in_time").startsWith(today));
        assertEquals("", Store.str(in, "clock_out_time"));
        assertEquals("WX202407010001", Store.str(in, "code"));
        BackendRule.waitFor(() -> text(a, R.id.activity_check_in_management_GoWork_tv).endsWith("已打卡"), 5000);
        assertTrue(text(a, R.id.activity_check_in_management_GoWork_tv).startsWith(today));
        // Row 0, the signed-in user's own row, loses its no-record marker once the clock-in lands.
        // Row 1, the colleague's, still shows it.
        BackendRule.waitFor(() -> visible(people, 0, R.id.adapter_check_in_management_item_no_data) == View.GONE, 5000);
        assertEquals(View.VISIBLE, visible(people, 1, R.id.adapter_check_in_management_item_no_data));

        // The success page is built from the same Intent, and the clock time it shows begins with
        // today's date.
        PunchInSuccessfullyActivity page = Robolectric.buildActivity(PunchInSuccessfullyActivity.class, success).setup().get();
        String shown = ((TextView) page.findViewById(R.id.activity_punch_in_successfully_time)).getText().toString();
        assertTrue(shown, shown.startsWith("打卡时间 " + today + " "));

        // this site clocks out directly, after the two confirmations
        confirmClockOut(a);
        // Clocking out fills clock_out_time on the same record. With in and out only moments
        // apart, the stored man_hour is 0.
        BackendRule.waitFor(() -> !Store.str(records("D1", "u1").get(2).getAsJsonObject(), "clock_out_time").isEmpty(), 5000);
        assertEquals("0", Store.str(records("D1", "u1").get(2).getAsJsonObject(), "man_hour"));
        BackendRule.waitFor(() -> text(a, R.id.activity_check_in_management_afterWork_tv).endsWith("已打卡"), 5000);
    }

    @Test
    public void aSiteThatWantsTheRepairRecordOpensItsFormOnClockingOut() {
        backend.signInAs("u1");
        // An open record from today on D3 makes the screen start clocked in, so the next action is
        // a clock-out.
        JsonObject open = new JsonObject();
        open.addProperty("id", "10");
        open.addProperty("code", "WX202407080003");
        open.addProperty("dispatch_id", "D3");
        open.addProperty("obj_type", "维修");
        open.addProperty("uid", "u1");
        open.addProperty("nickname", "张三");
        open.addProperty("clock_in_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        open.addProperty("clock_out_time", "");
        backend.store().insert("clock_records", open);
        standAt(AT_SITE);
        checkInManagementActivity a = open("G2002", "WX202407080003", "D3");
        BackendRule.waitFor(() -> text(a, R.id.activity_check_in_management_GoWork_tv).endsWith("已打卡")
                && text(a, R.id.activity_check_in_management_positioning_tv).equals("已进入签到范围"), 5000);

        confirmClockOut(a);
        // Here the clock-out starts the repair-record form for a result instead of clocking out,
        // so the Intent is taken with getNextStartedActivityForResult.
        Intent form = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(doorToDoorActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("填写维修记录", form.getStringExtra("title"));
        assertEquals("D3", form.getStringExtra("dispatch_id"));
        assertEquals("维修", form.getStringExtra("obj_type"));
        // The position handed on begins with 31.233, not the 31.23 of the raw fix, and only its
        // leading digits are checked.
        assertTrue(form.getStringExtra("clock_longitude_latitude").startsWith("31.233"));
        // The record at index 0, the one inserted above, stays open while the form is pending.
        assertEquals("", Store.str(records("D3", "u1").get(0).getAsJsonObject(), "clock_out_time"));
    }

    @Test
    public void awayFromTheSiteNothingIsClockedAndOnlyTheTeamMayClock() {
        backend.signInAs("u1");
        standAt(AWAY);
        checkInManagementActivity away = open("G2001", "WX202407010001", "D1");
        BackendRule.waitFor(() -> text(away, R.id.activity_check_in_management_positioning_tv).equals("未进入签到范围"), 5000);
        away.findViewById(R.id.activity_check_in_management_ClockIn).performClick();
        // Runs pending main-looper work, so any start triggered by the tap would already be
        // visible to the null check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(away).peekNextStartedActivity());
        // 3 is the seed's total of clock records, unchanged by the refused tap.
        assertEquals(3, backend.store().snapshot("clock_records").size());

        backend.signInAs("u5"); // one of the team's people, but not a maintenance worker
        standAt(AT_SITE);
        checkInManagementActivity outsider = open("G2001", "WX202407010001", "D1");
        BackendRule.waitFor(() -> text(outsider, R.id.activity_check_in_management_positioning_tv).equals("已进入签到范围"), 5000);
        outsider.findViewById(R.id.activity_check_in_management_ClockIn).performClick();
        // Although in range, u5 is refused with a toast, and the store still holds 3 records.
        BackendRule.waitFor(() -> "您不是该工单的维修人员".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(3, backend.store().snapshot("clock_records").size());
    }

    private static int visible(RecyclerView list, int position, int id) {
        Screens.rowTexts(list, View.NO_ID);
        // findViewHolderForAdapterPosition gives null for a row without a bound holder. The
        // rowTexts call just before it, whose result is ignored, always precedes the lookup.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).getVisibility();
    }

    private static void clickText(View root, String text) {
        // The walk is depth first. A matching TextView is clicked and not searched further, but
        // the walk goes on through its siblings, so every view with exactly that text is clicked.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            root.performClick();
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }
}
