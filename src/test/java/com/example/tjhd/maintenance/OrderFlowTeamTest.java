/*
 * Exercises the side of an order seen by the team it is dispatched to. It covers accepting and
 * turning down an order, giving back one already accepted, the site visit with its location check,
 * and the closing of an order not accepted in time. Before each test the team user u3 is signed in
 * with page permissions granted. Each test opens the detail screen for a seeded order code and
 * dispatch id and taps buttons through MaintenanceDetailScreens. It then answers the dialogs and
 * reads the stored records back through stored and step. Some tests change seed records while
 * holding the store's lock before or between taps, so that the screen reads the changed data.
 * takePhoto is shared with the repair test.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.example.tjhd.R;
import com.example.tjhd.location.CoordinateConverter;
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
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

/** The team the order is dispatched to: accepting, turning it down, giving it back, the visit. */
@RunWith(RobolectricTestRunner.class)
public class OrderFlowTeamTest {
    /**
     * A new rule is made for each test method, so changes made to seed records in one test do not
     * reach another.
     */
    @Rule
    public BackendRule backend = new BackendRule("seed/maintenance_detail.json");

    @Before
    public void signIn() {
        // u3 is the user recorded as taking the order in the acceptance test; tests that need the
        // manager switch to u1 partway through.
        backend.signInAs("u3");
        MaintenanceDetailScreens.grantAllPages();
    }

    /** The order's last recorded step of this type. */
    private JsonObject step(String code, String type) {
        // reduce keeps the later element of each pair, so the result is the most recent match in
        // store order; with no match, orElseThrow fails the test.
        return backend.store().snapshot("maintenance_operations").asList().stream().map(e -> e.getAsJsonObject())
                .filter(o -> o.get("code").getAsString().equals(code) && o.get("operation_type").getAsString().equals(type))
                .reduce((first, second) -> second).orElseThrow();
    }

    /**
     * Only the first record with a matching field is returned. A record lacking the field makes
     * get return null, and getAsString then throws.
     */
    private JsonObject stored(String collection, String field, String value) {
        return backend.store().snapshot(collection).asList().stream().map(e -> e.getAsJsonObject())
                .filter(o -> o.get(field).getAsString().equals(value)).findFirst().orElseThrow();
    }

    /** Types the reason into the close / reject / return dialog and confirms it. */
    private static void giveReason(String reason) {
        // The close, reject and return actions share one dialog layout, so the same ids find the
        // edit box and button whichever opened it.
        EditText edit = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.maintenance_shut_down_dialog_edit);
        edit.setText(reason);
        // The dialog is looked up again instead of reusing the edit's owner. When the reason is
        // empty, the dialog stays the latest one, so a second call reaches it.
        ShadowDialog.getLatestDialog().findViewById(R.id.maintenance_shut_down_dialog_button).performClick();
        FundScreens.idle();
    }

    @Test
    public void acceptingTheOrderLeavesItAwaitingTheVisit() {
        // The second argument is the dispatch id. Dispatch 5 is the record the rejection test
        // later finds marked 已拒单.
        maintenanceMattersDetailActivity a = open("YJ202406010001", "5");
        assertEquals("查看应急事项", ((TextView) a.findViewById(R.id.activity_maintenance_matters_detail_title)).getText().toString());
        BackendRule.waitFor(() -> status(a).equals("待接单"), 5000);
        assertEquals(List.of("单据信息", "报修信息", "派单信息"), sections(a));
        assertEquals(List.of("接单", "拒绝"), buttons(a));

        tap(a, "接单");
        // The success dialog's text includes the visit time from the seeded dispatch. The test
        // waits until that exact text is on the latest dialog, because it appears only after the
        // accept request returns.
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog() != null && FundScreens.withText(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您已成功接单，请按时上门维修（上门时间：2099-06-02 09:00）") != null, 5000);
        FundScreens.tapInDialog("知道了");
        // Dismissing the dialog lets the screen reload and add the 接单信息 section.
        waitForSections(a, "接单信息");
        BackendRule.waitFor(() -> status(a).equals("待上门"), 5000);
        assertTrue(texts(a).contains("(水电) 王五-13700000000"));
        assertEquals(List.of("上门", "更多"), buttons(a));
        assertEquals("待上门", stored("maintenance_orders", "code", "YJ202406010001").get("status").getAsString());
        // The accept step records the user signed in at the time, u3.
        assertEquals("u3", step("YJ202406010001", "接单").get("uid").getAsString());
    }

    @Test
    public void turningTheOrderDownSendsItBackToTheManager() {
        maintenanceMattersDetailActivity a = open("YJ202406010001", "5");
        tap(a, "拒绝");
        assertEquals("请输入拒单原因", ((EditText) ShadowDialog.getLatestDialog()
                .findViewById(R.id.maintenance_shut_down_dialog_edit)).getHint().toString());
        // An empty reason is refused with the same wording as the hint, and no request is sent.
        giveReason("");
        assertEquals("请输入拒单原因", ShadowToast.getTextOfLatestToast());
        giveReason("人手不足");
        waitForSections(a, "拒单信息");
        BackendRule.waitFor(() -> texts(a).contains("已拒单"), 5000);
        assertTrue(texts(a).containsAll(List.of("人手不足", "(水电) 王五-13700000000")));
        // Once the order has been turned down, the team has no actions left on it.
        assertEquals(List.of(), buttons(a));
        JsonObject order = stored("maintenance_orders", "code", "YJ202406010001");
        // The order goes back to 待派单 so it can be dispatched again, while dispatch 5 keeps the
        // rejection as 已拒单.
        assertEquals("待派单", order.get("status").getAsString());
        assertEquals("", order.get("eid").getAsString());
        assertEquals("已拒单", stored("maintenance_dispatches", "id", "5").get("status").getAsString());

        backend.signInAs("u1");
        maintenanceMattersDetailActivity manager = open("YJ202406010001", "");
        BackendRule.waitFor(() -> status(manager).equals("待派单"), 5000);
        // The manager, not the team, now sees 派单 for the returned order.
        assertEquals(List.of("派单", "更多"), buttons(manager));
    }

    @Test
    public void givingBackAnAcceptedOrder() {
        // Dispatch 1 of this order is already accepted, so the screen offers 上门 and hides 退回 under
        // 更多.
        maintenanceMattersDetailActivity a = open("WX202406010002", "1");
        assertEquals(List.of("上门", "更多"), buttons(a));
        tapMore(a, "退回");
        giveReason("配件缺货");
        waitForSections(a, "退回信息");
        BackendRule.waitFor(() -> texts(a).contains("已退回"), 5000);
        assertTrue(texts(a).contains("配件缺货"));
        assertEquals("待派单", stored("maintenance_orders", "code", "WX202406010002").get("status").getAsString());
        // Giving the order back changes both records: the order is again 待派单, and the dispatch
        // becomes 已退回.
        assertEquals("已退回", stored("maintenance_dispatches", "id", "1").get("status").getAsString());
    }

    @Test
    public void theVisitNeedsTheSiteAndAPictureBeforeTheRepair() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With the permissions held and GPS enabled, the simulated fix is what the screen gets as
        // the phone's position.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5333);
        fix.setLongitude(113.9304);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        JsonObject config;
        // Seed records are changed only while holding the store's monitor, as in every edit of
        // store data in these tests.
        synchronized (backend.store()) {
            config = backend.store().find("clock_configs", "global_project_id", "G2001");
            config.addProperty("position", "31.233987,121.481076"); // a site far from the phone
        }

        maintenanceMattersDetailActivity a = open("WX202406010002", "1");
        tap(a, "上门");
        // With the site far away, 上门 ends in this toast and no visit screen is started.
        BackendRule.waitFor(() -> "当前位置不在打卡范围内".equals(ShadowToast.getTextOfLatestToast()), 5000);

        // The phone's fix is converted with wgs84ToBd09, and the converted pair becomes the site
        // position, so the second tap passes the range check.
        double[] here = CoordinateConverter.wgs84ToBd09(fix.getLatitude(), fix.getLongitude());
        synchronized (backend.store()) {
            config.addProperty("position", here[1] + "," + here[0]); // the phone is on the site
        }
        tap(a, "上门");
        // The location lookup is asynchronous, so the test waits for the visit screen to be
        // started before reading its intent.
        BackendRule.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null, 5000);
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("上门", started.getStringExtra("title"));
        doorToDoorActivity v = Robolectric.buildActivity(doorToDoorActivity.class, started).setup().get();
        assertEquals("上门信息", ((TextView) v.findViewById(R.id.activity_door_to_door_head)).getText().toString());
        // Submitting before any picture is taken is refused with a toast.
        v.findViewById(R.id.activity_door_to_door_submit).performClick();
        FundScreens.idle();
        assertEquals("请选择维修图频", ShadowToast.getTextOfLatestToast());

        // A picture and a remark are the inputs that let the visit go through. The picture's
        // upload is the single stored object counted below.
        takePhoto(v, (GridView) v.findViewById(R.id.activity_door_to_door_gridview), 1111, "before.jpg");
        ((EditText) v.findViewById(R.id.activity_door_to_door_content)).setText("已到店查看");
        v.findViewById(R.id.activity_door_to_door_submit).performClick();
        BackendRule.waitFor(v::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());

        JsonObject order = stored("maintenance_orders", "code", "WX202406010002");
        // The visit moves the order from 待上门 to 待维修 and records an 上门 step holding the remark and
        // the picture.
        assertEquals("待维修", order.get("status").getAsString());
        JsonObject visit = step("WX202406010002", "上门");
        assertEquals("WX202406010002", visit.get("code").getAsString());
        assertEquals("已到店查看", visit.get("remark").getAsString());
        assertEquals("before.jpg", visit.getAsJsonArray("files").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(1, backend.store().snapshot("oss_objects").size());

        // Handing RESULT_OK back makes the detail screen reload and show the 上门信息 section.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, null);
        waitForSections(a, "上门信息");
        BackendRule.waitFor(() -> status(a).equals("待维修"), 5000);
        assertTrue(texts(a).contains("已到店查看"));
    }

    @Test
    public void theVisitWithoutALocationLeavesTheScreenFree() {
        maintenanceMattersDetailActivity a = open("WX202406010002", "1");
        // the location permission refused at the prompt
        tap(a, "上门");
        // No location permission is granted in this part, so the tap asks for one. The test
        // answers that request with both permissions denied.
        PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        FundScreens.idle();
        assertEquals("权限获取失败", ShadowToast.getTextOfLatestToast());
        // After the refusal, no dialog may be left showing, so the screen stays usable.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        // the permission held, but the phone's location is off
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Turning both GPS and network providers off checks the second path, where permission is
        // held but no location can be had; again, no dialog may stay open.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        tap(a, "上门");
        FundScreens.idle();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void anOrderNotAcceptedInTimeIsClosedByTheSystem() {
        synchronized (backend.store()) {
            // Gives dispatch 5 an expected accept time that the test expects to have gone by, so
            // the order counts as not accepted in time.
            backend.store().find("maintenance_dispatches", "id", "5").addProperty("expected_accept_time", "2024-06-01 14:35:00");
        }
        // The manager u1 opens the order; the close is recorded as done by the system, not by any
        // user.
        backend.signInAs("u1");
        maintenanceMattersDetailActivity a = open("YJ202406010001", "");
        waitForSections(a, "关闭信息");
        BackendRule.waitFor(() -> status(a).equals("超时未接单"), 5000);
        assertTrue(texts(a).contains("系统-（系统关闭）"));
        // A system-closed order has no actions left, and its stored status matches the screen.
        assertEquals(List.of(), buttons(a));
        assertEquals("超时未接单", stored("maintenance_orders", "code", "YJ202406010001").get("status").getAsString());
    }

    /** Takes a photo for the grid: its add cell, 拍照 in the menu, and the camera's answer. */
    static void takePhoto(Activity act, GridView grid, int requestCode, String name) throws IOException {
        // The add cell is the grid's last item, so the click targets position count - 1. A null
        // view is enough for performItemClick.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        // The picker opens as a fragment dialog, so pending transactions are run first to make 拍照
        // tappable.
        act.getFragmentManager().executePendingTransactions();
        FundScreens.tapInDialog("拍照");
        Intent camera = shadowOf(act).getNextStartedActivityForResult().intent;
        // A few bytes are written to a cache file with the given name; the upload later reports
        // this name in the stored files.
        File file = new File(act.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        // The extras fileOutPath, fileOutType and fileOutName are what the screen reads from the
        // camera's answer to add the picture.
        shadowOf(act).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("fileOutPath", file.getPath())
                .putExtra("fileOutType", "jpg").putExtra("fileOutName", name));
        // Running the main looper briefly lets the grid update before the caller checks it or
        // submits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }
}
