/*
 * Robolectric tests for raising a repair order: the project picker, the new-order form with its
 * matter picker and picture flow, and the team picker. They run against a store seeded from a JSON
 * file, with u1 signed in. Each screen that is started for a result is built by hand from the
 * intent its caller started, and its result code and intent are passed back with receiveResult.
 * The form therefore sees a pick only once that hand-off runs. An outcome is read either from a
 * toast, reset before each submit, or from the maintenance_orders and oss_objects records left in
 * the store; the seed holds six orders, which the refusal tests use to show that nothing new was
 * stored.
 */
package com.example.tjhd.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lcw.library.imagepicker.ImagePicker;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A new repair order: its project, matters, description, pictures and contact; and the team picker. */
@RunWith(RobolectricTestRunner.class)
public class NewOrderTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/maintenance_list.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
        // Granted before every test, so a check for any of these media or storage permissions in
        // the picture flow passes without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The project picker as the list's button opens it. */
    private static selectMaintenanceProjectActivity openProjects() {
        // These are the extras the list's button sends: source_type "列表" and type "0".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), selectMaintenanceProjectActivity.class)
                .putExtra("source_type", "列表").putExtra("type", "0");
        return Robolectric.buildActivity(selectMaintenanceProjectActivity.class, intent).setup().get();
    }

    /** The new order as the project picker opens it. */
    private static newMaintenanceMattersActivity openForm(String globalId, String name) {
        // The keys match what the project picker sends, as the first test shows with G2001 and e2;
        // select_eid is always e2 here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), newMaintenanceMattersActivity.class)
                .putExtra("select_global_id", globalId).putExtra("select_project_name", name)
                .putExtra("select_eid", "e2").putExtra("type", "0");
        return Robolectric.buildActivity(newMaintenanceMattersActivity.class, intent).setup().get();
    }

    /** Picks the matters (by name, after searching for each) in the matter picker the form opens. */
    private static void pickMatters(newMaintenanceMattersActivity a, String... names) {
        a.findViewById(R.id.activity_new_maintenance_matters_item_linear).performClick();
        // The form starts the matter picker for a result, and the picker is rebuilt from that
        // exact intent so the returned result answers the same request.
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        selectRepairMatterActivity picker = Robolectric.buildActivity(selectRepairMatterActivity.class, intent).setup().get();
        RecyclerView rows = picker.findViewById(R.id.activity_select_repair_matter_recycler);
        // The seed offers four matters, and each search below must narrow them to one.
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() == 4, 5000);
        EditText search = picker.findViewById(R.id.activity_select_repair_matter_search);
        for (String name : names) {
            // Searches by the first two characters, for example "水管" for 水管漏水, and expects that
            // matter alone, so row 0 is the one tapped. Picks made under earlier searches stay
            // picked, which is why two calls' worth of names give two tags.
            search.setText(name.substring(0, 2));
            assertEquals(List.of(name), Screens.rowTexts(rows, R.id.adapter_select_repair_matter_item_name));
            Screens.tapRow(rows, 0);
        }
        // Clears the search so the full list is back before the picker's button confirms the
        // picks.
        search.setText("");
        picker.findViewById(R.id.activity_select_repair_matter_button).performClick();
        // Checked right after the click: the picker finishes without any wait.
        assertTrue(picker.isFinishing());
        shadowOf(a).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Adds a picture through the grid's add cell, the bottom menu and the picker. */
    private static void addPicture(newMaintenanceMattersActivity a) throws Exception {
        // Writes a four-byte file named leak.jpg into the cache dir. The returned path points at
        // it, and its name later appears in the stored order's files.
        File picture = new File(a.getCacheDir(), "leak.jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3, 4});
        GridView grid = a.findViewById(R.id.activity_new_maintenance_matters_gridview);
        // The add cell is the grid's last item, at position count − 1.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        // The click opens a menu dialog; idling lets it show, so getLatestDialog finds it and its
        // "选择图频" entry.
        shadowOf(Looper.getMainLooper()).idle();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "选择图频");
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        // The image picker activity is never run: the test returns RESULT_OK with
        // EXTRA_SELECT_IMAGES holding the single file path.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES, new ArrayList<>(List.of(picture.getPath()))));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String submit(Activity a) {
        // Resetting first means the returned text is null when this submit shows no toast, instead
        // of an older message.
        ShadowToast.reset();
        a.findViewById(R.id.activity_new_maintenance_matters_submit).performClick();
        // Idling lets toasts posted on the main looper appear; a backend reply can come later, so
        // callers that expect one still wait for it.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void createsARepairOrderForAProjectUnderWarranty() throws Exception {
        selectMaintenanceProjectActivity projects = openProjects();
        RecyclerView rows = projects.findViewById(R.id.activity_maintenance_select_project_recycler);
        // only the user's completed project still under warranty can have a repair order
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() == 1, 5000);
        assertEquals(List.of("星河餐厅万达店"), Screens.rowTexts(rows, R.id.adapter_select_maintenance_project_name));
        Screens.tapRow(rows, 0);
        projects.findViewById(R.id.activity_maintenance_select_project_button).performClick();
        // The picker starts the form with a plain start, not for a result, carrying the project's
        // global id and eid.
        Intent next = shadowOf(projects).getNextStartedActivity();
        assertEquals("G2001", next.getStringExtra("select_global_id"));
        assertEquals("e2", next.getStringExtra("select_eid"));

        newMaintenanceMattersActivity a = Robolectric.buildActivity(newMaintenanceMattersActivity.class, next).setup().get();
        assertEquals("新建维修事项", ((TextView) a.findViewById(R.id.activity_new_maintenance_matters_title)).getText().toString());
        assertEquals("星河餐厅万达店", ((TextView) a.findViewById(R.id.activity_new_maintenance_matters_project)).getText().toString());
        pickMatters(a, "水管漏水", "空调不制冷");
        TagFlowLayout tags = a.findViewById(R.id.activity_new_maintenance_matters_item_tag);
        // Two picks give two tags, and the hint shown when no matter is picked is hidden.
        assertEquals(2, tags.getChildCount());
        assertEquals(View.GONE, a.findViewById(R.id.activity_new_maintenance_matters_item_hint).getVisibility());
        type(a, R.id.activity_new_maintenance_matters_content, "后厨水槽漏水，前厅空调不出冷风");
        addPicture(a);
        type(a, R.id.activity_new_maintenance_matters_person, "孙店长");
        type(a, R.id.activity_new_maintenance_matters_phone, "13700000011");
        // The toast from this submit is ignored; success is read from the activity finishing and
        // from the store.
        submit(a);

        BackendRule.waitFor(a::isFinishing, 10000);
        JsonArray orders = backend.store().snapshot("maintenance_orders");
        // The newest order is the last element of the array.
        JsonObject made = orders.get(orders.size() - 1).getAsJsonObject();
        assertEquals("待派单", made.get("status").getAsString());
        assertEquals("0", made.get("type").getAsString());
        assertEquals("G2001", made.get("global_id").getAsString());
        // content joins the matter names with a full-width comma, and not in pick order: 水管漏水 was
        // picked before 空调不制冷, yet "空调不制冷，水管漏水" is stored.
        assertEquals("空调不制冷，水管漏水", made.get("content").getAsString());
        assertEquals("后厨水槽漏水，前厅空调不出冷风", made.get("description").getAsString());
        assertEquals("孙店长", made.get("contact_person").getAsString());
        assertEquals("13700000011", made.get("contact_number").getAsString());
        // The picture is recorded by its base name, leak.jpg, and exactly one object lands in
        // oss_objects.
        assertEquals("leak.jpg", made.getAsJsonArray("files").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(1, backend.store().snapshot("oss_objects").size());
        // After finishing, the form opens the order's detail, keyed by the code the new stored
        // order has.
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(maintenanceMattersDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(made.get("code").getAsString(), details.getStringExtra("code"));
    }

    @Test
    public void asksForEachRequiredFieldInTurn() throws Exception {
        selectMaintenanceProjectActivity projects = openProjects();
        // Confirming with no project tapped only shows a toast and keeps the picker open.
        projects.findViewById(R.id.activity_maintenance_select_project_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择项目", ShadowToast.getTextOfLatestToast());
        assertFalse(projects.isFinishing());

        // An empty global id counts as no project on the form as well.
        assertEquals("请选择项目", submit(openForm("", "")));
        newMaintenanceMattersActivity a = openForm("G2001", "星河餐厅万达店");
        // The form checks its fields in a fixed order and reports the first gap: project, matters,
        // description, picture, contact person, then phone. Each step below fills one gap to reach
        // the next message.
        assertEquals("请选择维修事项", submit(a));
        pickMatters(a, "门锁损坏");
        // a matter is removed with its tag's cross
        TagFlowLayout tags = a.findViewById(R.id.activity_new_maintenance_matters_item_tag);
        tags.getChildAt(0).findViewById(R.id.flowlayout_maintenance_matters_item_image).performClick();
        // Removing the only tag shows the hint again, and submit refuses as if nothing had been
        // picked.
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_new_maintenance_matters_item_hint).getVisibility());
        assertEquals("请选择维修事项", submit(a));
        // The picker is opened afresh and again waits for all four matters.
        pickMatters(a, "门锁损坏");
        assertEquals("请输入内容描述", submit(a));
        type(a, R.id.activity_new_maintenance_matters_content, "员工通道门锁打不开");
        assertEquals("请选择故障图频", submit(a));
        addPicture(a);
        assertEquals("请输入对接人", submit(a));
        type(a, R.id.activity_new_maintenance_matters_person, "孙店长");
        assertEquals("请输入对接人电话", submit(a));
        // Still the six seeded orders, so none of these refusals reached the store.
        assertEquals(6, backend.store().snapshot("maintenance_orders").size());
    }

    @Test
    public void aProjectWhoseWarrantyIsOverIsRefused() throws Exception {
        // Every form field is filled for G2002, so the only refusal left is the warranty one,
        // which is awaited as a toast.
        newMaintenanceMattersActivity a = openForm("G2002", "星河餐厅银泰店");
        pickMatters(a, "电路跳闸");
        type(a, R.id.activity_new_maintenance_matters_content, "吧台插座跳闸");
        addPicture(a);
        type(a, R.id.activity_new_maintenance_matters_person, "周店长");
        type(a, R.id.activity_new_maintenance_matters_phone, "13700000022");
        submit(a);
        BackendRule.waitFor(() -> "该项目不在质保期内，不能报修".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The form stays open and the order count stays at six.
        assertFalse(a.isFinishing());
        assertEquals(6, backend.store().snapshot("maintenance_orders").size());
    }

    @Test
    public void theTeamPickerPutsTheProjectsOwnTeamFirstAndReturnsThePick() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), selectMaintenanceTeamActivity.class)
                .putExtra("code", "WX202405010001").putExtra("type", "0");
        selectMaintenanceTeamActivity a = Robolectric.buildActivity(selectMaintenanceTeamActivity.class, intent).setup().get();
        RecyclerView rows = a.findViewById(R.id.activity_select_maintenance_team_recycler);
        // Four rows: the two team headings, 原工队 first, and one row under each.
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() == 4, 5000);
        assertEquals(List.of("原工队", "新工队"), Screens.rowTexts(rows, R.id.adapter_select_maintenance_team_title_tv));
        assertEquals(List.of("（暖通）赵六", "（水电）钱七"), Screens.rowTexts(rows, R.id.adapter_select_maintenance_team_item_name));

        // The search field is reached through the search icon; typing "水电" leaves only the worker
        // name containing it.
        a.findViewById(R.id.activity_select_maintenance_team_so).performClick();
        type(a, R.id.activity_select_maintenance_team_edit, "水电");
        assertEquals(List.of("（水电）钱七"), Screens.rowTexts(rows, R.id.adapter_select_maintenance_team_item_name));
        assertEquals(4, rows.getAdapter().getItemCount()); // 原工队 keeps its "none" row
        // Position 3 is 钱七's row: the 原工队 heading, its row, the 新工队 heading, then 钱七.
        Screens.tapRow(rows, 3);
        // Tapping a worker row finishes the picker at once, with no confirm button.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("e6", shadowOf(a).getResultIntent().getStringExtra("eid"));
        // The returned name is the shown name, a hyphen and the phone number; eid identifies the
        // picked team, e6.
        assertEquals("（水电）钱七-13500000003", shadowOf(a).getResultIntent().getStringExtra("name"));
    }

    private static void clickText(View root, String text) {
        // The same walk as in the worker tests: every TextView under root whose text equals this
        // is clicked, siblings included.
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
