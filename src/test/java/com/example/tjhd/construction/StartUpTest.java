/*
 * Drives the start-up preparation screens through Robolectric against a seeded fake backend. It
 * covers the checklist of projects G2001 and G2002, its editor, its history and the start order it
 * leads to. Each test opens OperatingDetails_Activity with a global_id extra and waits for the
 * asynchronous load to fill the RecyclerView. It then reads row texts through Screens and taps
 * through Views. Robolectric only records the screens an activity starts, so each one is taken as
 * the next started intent and built again by hand. Effects are checked both on screen and in the
 * backend's store, and the order of clicks in each test is the order the screens require.
 */
package com.example.tjhd.construction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.starts.Commencement_orderActivity;
import com.example.tjhd.project_details.starts.OperatingDetails_Activity;
import com.example.tjhd.project_details.starts.OperatingHistory_Activity;
import com.example.tjhd.project_details.starts.Operating_Reserves_Activity;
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

import java.util.List;

/** Start-up: the preparation checklist, its history, and the start order it raises. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    /**
     * JUnit 4 builds a new test instance, and so a new rule, for each test method; the rule serves
     * the data of seed/progress.json.
     */
    @Rule
    public BackendRule backend = new BackendRule("seed/progress.json");

    @Before
    public void signIn() {
        // Every test starts as user u1, who may edit and raise the start order; the read-only test
        // signs in again as u2 on top of this.
        backend.signInAs("u1");
    }

    /**
     * setup() runs create, start and resume, so the activity has begun loading when this returns;
     * the rows arrive later, hence the waitFor after each open.
     */
    private static OperatingDetails_Activity open(Intent intent) {
        return Robolectric.buildActivity(OperatingDetails_Activity.class, intent).setup().get();
    }

    private static Intent checklist(String globalId) {
        // The checklist reads its project from the global_id extra; the waits below show that
        // G2001 loads three items and G2002 loads one.
        return new Intent(RuntimeEnvironment.getApplication(), OperatingDetails_Activity.class).putExtra("global_id", globalId);
    }

    private static List<String> names(OperatingDetails_Activity a) {
        // Collects only rows that carry an item name: section titles and the footer have none, so
        // the same list yields 3 names but 2 titles.
        return Screens.rowTexts(a.findViewById(R.id.recy_operatingdetails), R.id.adapter_operating_details_item_name);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void raisesTheStartOrderFromTheChecklist() {
        OperatingDetails_Activity a = open(checklist("G2001"));
        // The three names appear only after the load has finished; asserting earlier would see an
        // empty list.
        BackendRule.waitFor(() -> names(a).size() == 3, 5000);
        assertEquals(List.of("物业开工许可证", "施工保险", "临水临电"), names(a));
        RecyclerView rows = a.findViewById(R.id.recy_operatingdetails);
        assertEquals(List.of("手续办理", "现场准备"), Screens.rowTexts(rows, R.id.adapter_operating_details_title_name));
        // Statuses follow the item order above: two done and one in progress, which matches the
        // counts 2 and 1 checked below.
        assertEquals(List.of("已完成", "已完成", "处理中"), Screens.rowTexts(rows, R.id.adapter_operating_details_item_status));
        assertEquals(List.of("最近更新：2024-05-01 10:00:00  李四"), Screens.rowTexts(rows, R.id.adapter_operating_details_footer_tv));
        assertEquals("星河店装修工程", text(a, R.id.tx_operating_history_name));
        assertEquals("预计2024年05月06日进场施工", text(a, R.id.tx_operating_history_warring));
        assertEquals("处理中1", text(a, R.id.tx_opera_handler));
        assertEquals("已完成2", text(a, R.id.tx_opera_complete));
        // Tapping the in-progress count filters the list to in-progress items, leaving only the
        // third item.
        a.findViewById(R.id.lin_opera_handler).performClick();
        assertEquals(List.of("临水临电"), names(a));

        // all required items done at stage M2: the start order may be raised
        assertEquals(View.VISIBLE, a.findViewById(R.id.lin_operatingdetails_bottom).getVisibility());
        // The start dialog opens with a default period of 45 days.
        a.findViewById(R.id.but_operatingdetails_kgl).performClick();
        View dialog = Views.dialog();
        assertEquals("45", ((EditText) dialog.findViewById(R.id.start_dialog_days)).getText().toString());
        dialog.findViewById(R.id.start_dialog_date).performClick();
        // pickDate takes the month from 1 and passes month - 1 to the picker, so (2024, 5, 6)
        // shows as 2024-05-06.
        Views.pickDate(2024, 5, 6);
        assertEquals("2024-05-06", ((TextView) dialog.findViewById(R.id.start_dialog_date)).getText().toString());
        ((EditText) dialog.findViewById(R.id.start_dialog_days)).setText("");
        // With the days field emptied, confirming is refused with a toast asking for the period,
        // and the dialog stays usable for the retry below.
        dialog.findViewById(R.id.start_dialog_confirm).performClick();
        assertEquals("请输入工期", Views.toast());
        ((EditText) dialog.findViewById(R.id.start_dialog_days)).setText("45");
        dialog.findViewById(R.id.start_dialog_confirm).performClick();
        // A valid confirm saves and then finishes the checklist, so waiting on isFinishing waits
        // for the save.
        BackendRule.waitFor(a::isFinishing, 5000);
        JsonObject project = backend.store().find("construction_projects", "global_id", "G2001");
        // The end date counts the start day as day one: 26 days from May 6 to May 31 plus 19 in
        // June make 45, so it ends on 2024-06-19 and not June 20.
        assertEquals("2024-05-06 00:00:00", project.get("real_start").getAsString());
        assertEquals("2024-06-19 00:00:00", project.get("order_end").getAsString());

        // After saving, the checklist starts the commencement order screen, which is built here
        // from that same intent.
        Intent order = shadowOf(a).getNextStartedActivity();
        assertEquals(Commencement_orderActivity.class.getName(), order.getComponent().getClassName());
        Commencement_orderActivity o = Robolectric.buildActivity(Commencement_orderActivity.class, order).setup().get();
        BackendRule.waitFor(() -> text(o, R.id.activity_commencement_name).equals("星河店装修工程"), 5000);
        assertEquals("上海市浦东新区星河路8号", text(o, R.id.activity_commencement_city));
        String content = text(o, R.id.activity_commencement_content);
        // The body of the order repeats the saved start and end dates and the 45-day period in its
        // own date format.
        assertTrue(content, content.contains("正式开工日期为：2024年05月06日 ，竣工日期为：2024年06月19日 。工期：45天。"));
        assertEquals(View.VISIBLE, o.findViewById(R.id.activity_commencement_order_file_linear).getVisibility());
        // The order shows its attached-files area with two photos from the seed.
        assertEquals(2, ((RecyclerView) o.findViewById(R.id.recy_secure_photo)).getAdapter().getItemCount());
    }

    @Test
    public void editsAnItemsStateRemarkAndTheEntryDate() {
        OperatingDetails_Activity a = open(checklist("G2001"));
        BackendRule.waitFor(() -> names(a).size() == 3, 5000);
        // The edit button starts the editor screen for the same project.
        a.findViewById(R.id.but_operatingdetails_edi).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(Operating_Reserves_Activity.class.getName(), edit.getComponent().getClassName());
        Operating_Reserves_Activity e = Robolectric.buildActivity(Operating_Reserves_Activity.class, edit).setup().get();
        ViewGroup rows = e.findViewById(R.id.activity_operating_reserves_list);
        // The editor lays out four children; child 2 is the third checklist item and child 3
        // carries the entry date.
        BackendRule.waitFor(() -> rows.getChildCount() == 4, 5000);
        View water = rows.getChildAt(2);
        assertEquals("临水临电", ((TextView) water.findViewById(R.id.activity_operating_reserves_item_name)).getText().toString());
        assertEquals("申请中", ((EditText) water.findViewById(R.id.activity_operating_reserves_item_remark)).getText().toString());
        // Tapping the state of the in-progress item turns it to done; in the store this moves the
        // status of item myid 5 from 1 to 2.
        water.findViewById(R.id.activity_operating_reserves_item_state).performClick();
        assertEquals("已完成", ((TextView) water.findViewById(R.id.activity_operating_reserves_item_state)).getText().toString());
        ((EditText) water.findViewById(R.id.activity_operating_reserves_item_remark)).setText("已通电");
        TextView date = rows.getChildAt(3).findViewById(R.id.activity_operating_reserves_item_date);
        assertEquals("2024-05-06", date.getText().toString());
        date.performClick();
        // Picks a new entry date of 2024-05-10, which replaces the 2024-05-06 shown above.
        Views.pickDate(2024, 5, 10);
        e.findViewById(R.id.activity_operating_reserves_button).performClick();
        // Saving finishes the editor only after the changes are stored, so the store can be read
        // right after this wait.
        BackendRule.waitFor(e::isFinishing, 5000);
        // Items are found in the store by project and myid; the edited item is the one with myid
        // 5.
        JsonObject item = backend.store().where("prework_items", i -> i.get("global_id").getAsString().equals("G2001")
                && i.get("myid").getAsString().equals("5")).get(0);
        assertEquals("2", item.get("status").getAsString());
        assertEquals("已通电", item.get("remark").getAsString());

        // On finishing, the editor starts the checklist again, and building it from that intent
        // shows the saved state.
        OperatingDetails_Activity again = open(shadowOf(e).getNextStartedActivity());
        BackendRule.waitFor(() -> names(again).size() == 3, 5000);
        assertEquals("预计2024年05月10日进场施工", text(again, R.id.tx_operating_history_warring));
        // The edited item now counts as done, so the done count rises from 2 to 3.
        assertEquals("已完成3", text(again, R.id.tx_opera_complete));
        assertTrue(Screens.rowTexts(again.findViewById(R.id.recy_operatingdetails), R.id.adapter_operating_details_item_remark).contains("已通电"));
    }

    @Test
    public void withOnlyReadingTheChecklistOffersNoEditOrStartAndItsSaveIsRefused() {
        // u2 may only read the checklist, so the bottom bar with the edit and start buttons stays
        // hidden.
        backend.signInAs("u2");
        OperatingDetails_Activity a = open(checklist("G2001"));
        BackendRule.waitFor(() -> names(a).size() == 3, 5000);
        assertEquals(View.GONE, a.findViewById(R.id.lin_operatingdetails_bottom).getVisibility());
        a.findViewById(R.id.but_operatingdetails_edi).performClick();
        a.findViewById(R.id.but_operatingdetails_kgl).performClick();
        // Neither click starts any screen for this user.
        assertNull(shadowOf(a).getNextStartedActivity());

        // the editor, opened anyway, cannot save
        Operating_Reserves_Activity e = Robolectric.buildActivity(Operating_Reserves_Activity.class, new Intent(
                RuntimeEnvironment.getApplication(), Operating_Reserves_Activity.class).putExtra("global_id", "G2001")).setup().get();
        // Opened directly with only global_id, the editor still loads the four rows.
        ViewGroup rows = e.findViewById(R.id.activity_operating_reserves_list);
        BackendRule.waitFor(() -> rows.getChildCount() == 4, 5000);
        rows.getChildAt(2).findViewById(R.id.activity_operating_reserves_item_state).performClick();
        // The refusal toast arrives asynchronously, hence the wait on it rather than a direct
        // assert.
        e.findViewById(R.id.activity_operating_reserves_button).performClick();
        BackendRule.waitFor(() -> "您没有开工准备的编辑权限".equals(Views.toast()), 5000);
        // The store still holds status 1 for item myid 5, so nothing was written.
        assertEquals("1", backend.store().where("prework_items", i -> i.get("global_id").getAsString().equals("G2001")
                && i.get("myid").getAsString().equals("5")).get(0).get("status").getAsString());
    }

    @Test
    public void anOpenRequiredItemBlocksTheStart() {
        // G2002 has a single checklist item, and that item is still open.
        OperatingDetails_Activity a = open(checklist("G2002"));
        BackendRule.waitFor(() -> names(a).size() == 1, 5000);
        a.findViewById(R.id.but_operatingdetails_kgl).performClick();
        // Instead of the start dialog, a hint dialog names the permit and insurance still
        // required.
        assertEquals("请先取得物业开工许可证及购买相关保险", Views.hint());
        Views.tap(Views.dialog(), "知道了");
        // Dismissing the hint leaves real_start empty in the store.
        assertEquals("", backend.store().find("construction_projects", "global_id", "G2002").get("real_start").getAsString());
    }

    @Test
    public void showsAnEarlierStateOfTheChecklist() {
        OperatingDetails_Activity a = open(checklist("G2001"));
        BackendRule.waitFor(() -> names(a).size() == 3, 5000);
        // The history link starts the history screen, which is built here from the intent it
        // started.
        a.findViewById(R.id.tx_operatingdetails_his).performClick();
        OperatingHistory_Activity history = Robolectric.buildActivity(OperatingHistory_Activity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        ListView states = history.findViewById(R.id.activity_operating_history_list);
        // The adapter is set only once history has loaded, so the wait checks it for null before
        // counting the single entry.
        BackendRule.waitFor(() -> states.getAdapter() != null && states.getAdapter().getCount() == 1, 5000);
        // performItemClick needs a row view; getView(0, null, states) builds one from the adapter
        // for position 0.
        states.performItemClick(states.getAdapter().getView(0, null, states), 0, 0);

        // Choosing the entry starts a checklist that shows that earlier state.
        OperatingDetails_Activity earlier = open(shadowOf(history).getNextStartedActivity());
        BackendRule.waitFor(() -> names(earlier).size() == 1, 5000);
        // The earlier state has one item, and its title carries the date of the state.
        assertEquals("2024-05-01开工准备", text(earlier, R.id.tx_operatingdetails_title));
        assertEquals(List.of("处理中"), Screens.rowTexts(earlier.findViewById(R.id.recy_operatingdetails),
                R.id.adapter_operating_details_item_status));
        assertEquals(View.GONE, earlier.findViewById(R.id.tx_operatingdetails_his).getVisibility());
        // A past state is read only: both the history link and the bottom bar are hidden.
        assertEquals(View.GONE, earlier.findViewById(R.id.lin_operatingdetails_bottom).getVisibility());
    }
}
