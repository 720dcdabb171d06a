/*
 * Drives the repair-completion screen and then the owner's acceptance screen against a backend
 * seeded from the maintenance detail file, and checks both the toasts and the records the backend
 * keeps. Each test signs in through BackendRule, builds an activity with Robolectric, fills its
 * fields and clicks, then reads store snapshots through step and stored. The first test reopens
 * the detail screen as u1 to see the new status and its 验收 button. The second hands the acceptance
 * screen's result back to the detail activity so that it reloads. Inputs are filled one at a time,
 * so each submit shows the toast for the next missing one.
 */
package com.example.tjhd.maintenance;

import static com.example.tjhd.maintenance.MaintenanceDetailScreens.buttons;
import static com.example.tjhd.maintenance.MaintenanceDetailScreens.open;
import static com.example.tjhd.maintenance.MaintenanceDetailScreens.status;
import static com.example.tjhd.maintenance.MaintenanceDetailScreens.tap;
import static com.example.tjhd.maintenance.MaintenanceDetailScreens.texts;
import static com.example.tjhd.maintenance.MaintenanceDetailScreens.waitForSections;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.project_fund_management.FundScreens;
import com.example.tjhd.support.BackendRule;
import com.google.gson.JsonObject;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Completing the repair with its pictures, and the owner's acceptance with the rating. */
@RunWith(RobolectricTestRunner.class)
public class OrderFlowRepairTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own BackendRule
     * made from this seed.
     */
    @Rule
    public BackendRule backend = new BackendRule("seed/maintenance_detail.json");

    /** The order's last recorded step of this type. */
    private JsonObject step(String code, String type) {
        // The stream keeps the snapshot's order, and reduce returns the later of each pair, so the
        // last matching step wins. orElseThrow fails the test when the order has no step of that
        // type.
        return backend.store().snapshot("maintenance_operations").asList().stream().map(e -> e.getAsJsonObject())
                .filter(o -> o.get("code").getAsString().equals(code) && o.get("operation_type").getAsString().equals(type))
                .reduce((first, second) -> second).orElseThrow();
    }

    /**
     * Returns the first record whose field equals the value, and throws when none does. Gson's get
     * returns null for a missing member, so a record without the field fails the call.
     */
    private JsonObject stored(String collection, String field, String value) {
        return backend.store().snapshot(collection).asList().stream().map(e -> e.getAsJsonObject())
                .filter(o -> o.get(field).getAsString().equals(value)).findFirst().orElseThrow();
    }

    /**
     * Resetting the toasts first means a missing toast after the click cannot be mistaken for one
     * from an earlier submit.
     */
    private static String submit(completeRepairActivity c) {
        ShadowToast.reset();
        c.findViewById(R.id.activity_complete_repair_submit).performClick();
        // Lets the work queued by the click run before the latest toast is read.
        FundScreens.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void completingTheRepairAsksForEachPartAndUploadsBothGroupsOfFiles() throws Exception {
        backend.signInAs("u3");
        // The media permissions are granted up front, so that picking pictures later does not stop
        // at a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), completeRepairActivity.class)
                .putExtra("code", "WX202406010003");
        completeRepairActivity c = Robolectric.buildActivity(completeRepairActivity.class, intent).setup().get();
        // Each submit names the first empty input in this order: fault content, repair plan,
        // after-repair pictures, then the repair sheet.
        assertEquals("请输入故障内容", submit(c));
        ((EditText) c.findViewById(R.id.activity_complete_repair_content1)).setText("插座线路老化短路");
        assertEquals("请输入维修方案", submit(c));
        ((EditText) c.findViewById(R.id.activity_complete_repair_content2)).setText("更换插座和线路");
        assertEquals("请选择维修后图频", submit(c));
        // takePhoto is shared with OrderFlowTeamTest. It answers the camera request as if a photo
        // named after.jpg had been taken.
        OrderFlowTeamTest.takePhoto(c, (GridView) c.findViewById(R.id.activity_complete_repair_gridview1), 1111, "after.jpg");
        assertEquals("请选择维修单", submit(c));
        FundScreens.addPicture(c, (GridView) c.findViewById(R.id.activity_complete_repair_gridview2), "选择图片", "sheet.jpg");
        // Two cells are the one picked picture plus the trailing add cell that takePhoto and
        // addPicture click.
        assertEquals(2, ((GridView) c.findViewById(R.id.activity_complete_repair_gridview2)).getAdapter().getCount());

        // With every input filled, this submit uploads the files and posts. The screen then
        // finishes with RESULT_OK, and the test waits up to 10000 ms for it.
        submit(c);
        BackendRule.waitFor(c::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        JsonObject order = stored("maintenance_orders", "code", "WX202406010003");
        assertEquals("待验收", order.get("status").getAsString());
        assertEquals("更换插座和线路", order.get("repair_plan").getAsString());
        JsonObject repair = step("WX202406010003", "维修");
        assertEquals("插座线路老化短路", repair.get("remark").getAsString());
        assertEquals("after.jpg", repair.getAsJsonArray("files").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("sheet.jpg", repair.getAsJsonArray("repair_photo").get(0).getAsJsonObject().get("name").getAsString());
        // One stored object for each file picked, after.jpg in the first grid and sheet.jpg in the
        // second.
        assertEquals(2, backend.store().snapshot("oss_objects").size());

        // the manager now sees the repair and is asked to accept it
        backend.signInAs("u1");
        MaintenanceDetailScreens.grantAllPages();
        // The detail screen loads its data in the background, so the checks below wait for
        // sections and status instead of reading them at once.
        maintenanceMattersDetailActivity a = open("WX202406010003", "");
        waitForSections(a, "维修信息");
        BackendRule.waitFor(() -> status(a).equals("待验收"), 5000);
        assertTrue(texts(a).containsAll(List.of("插座线路老化短路", "更换插座和线路")));
        // Only the first button is checked; for a 待验收 order it is 验收.
        assertEquals("验收", buttons(a).get(0));
    }

    @Test
    public void theOwnerAcceptsTheRepairWithARatingAndTheOrderIsDone() {
        backend.signInAs("u1");
        MaintenanceDetailScreens.grantAllPages();
        maintenanceMattersDetailActivity a = open("WX202406010004", "");
        waitForSections(a, "维修信息");
        tap(a, "验收");
        // 验收 starts the acceptance screen for a result; the intent is kept so that result can be
        // delivered back at the end.
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("维修", started.getStringExtra("obj_type"));
        // Building from the captured intent gives the acceptance screen the same extras the detail
        // screen sent, including obj_type 维修.
        maintenanceAcceptanceActivity m = Robolectric.buildActivity(maintenanceAcceptanceActivity.class, started).setup().get();
        assertEquals("(水电) 王五-13700000000", ((TextView) m.findViewById(R.id.activity_maintenance_acceptance_name)).getText().toString());
        TagFlowLayout sxTags = m.findViewById(R.id.activity_maintenance_acceptance_sx_tag);
        // The tags for the first rating load in the background; the test waits until both are
        // added.
        BackendRule.waitFor(() -> sxTags.getChildCount() == 2, 5000);

        // a low score needs a reason picked from the tags before it can be sent
        ((RatingBar) m.findViewById(R.id.activity_maintenance_acceptance_sx_bar)).setRating(2);
        ((RatingBar) m.findViewById(R.id.activity_maintenance_acceptance_zl_bar)).setRating(5);
        ((RatingBar) m.findViewById(R.id.activity_maintenance_acceptance_fw_bar)).setRating(4);
        // A rating of 2 shows the tag list and the 差 label, which is why the first click below
        // does not finish the screen.
        assertEquals(View.VISIBLE, sxTags.getVisibility());
        assertEquals("差", ((TextView) m.findViewById(R.id.activity_maintenance_acceptance_add_sx_tv)).getText().toString());
        // Sending with no tag picked for the low score keeps the screen open.
        m.findViewById(R.id.activity_maintenance_acceptance_button).performClick();
        FundScreens.idle();
        assertFalse(m.isFinishing());
        FundScreens.texts(sxTags);
        ((View) FundScreens.withText(sxTags, "上门不及时").getParent()).performClick();
        ((EditText) m.findViewById(R.id.activity_maintenance_acceptance_content)).setText("修好了但来得晚");
        m.findViewById(R.id.activity_maintenance_acceptance_button).performClick();
        BackendRule.waitFor(m::isFinishing, 5000);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        JsonObject order = stored("maintenance_orders", "code", "WX202406010004");
        assertEquals("已完成", order.get("status").getAsString());
        // The three ratings 2, 5 and 4 average 11 / 3 = 3.67, which is stored as 3.7.
        assertEquals("3.7", order.get("eva_score").getAsString());
        JsonObject evaluate = step("WX202406010004", "验收").getAsJsonObject("evaluate");
        // The chosen tags are stored as JSON array text. The second list is empty because no tag
        // was picked for it.
        assertEquals("[\"上门不及时\"]", evaluate.get("sx_label").getAsString());
        assertEquals("[]", evaluate.get("zl_label").getAsString());

        // Delivers the acceptance screen's result code to the detail activity, as the platform
        // would on return, so that it reloads and shows the 验收信息 section.
        shadowOf(a).receiveResult(started, shadowOf(m).getResultCode(), null);
        waitForSections(a, "验收信息");
        BackendRule.waitFor(() -> status(a).equals("已完成"), 5000);
        List<String> shown = texts(a);
        // The list itself is the failure message, so a missing text can be seen in the test
        // report.
        assertTrue(shown.toString(), shown.containsAll(List.of("评价信息", "3.7", "差", "非常满意", "满意", "上门不及时", "修好了但来得晚")));
    }
}
