/*
 * Robolectric tests of the online measurement flow, run against a backend seeded from
 * seed/harvest.json. The first test opens the list and picks online measurement for a contract. It
 * then enters actual quantities and remarks row by row, flips the differences-only view, switches
 * profession tabs and submits. Finally it checks the stored record in "scenes" and the read-only
 * details screens. The second test checks that only the sheet's creator gets an edit button and
 * that editing keeps the stored remark. Each screen is built from the intent the previous one
 * started, which is read back through shadowOf; FundScreens.idle runs pending main-looper work so
 * the asserts see its effect.
 */
package com.example.tjhd.construction.harvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.harvest_square.HarvestSquareListActivity;
import com.example.tjhd.project_details.harvest_square.OnlineHarvestSquareActivity;
import com.example.tjhd.project_details.harvest_square.OnlineHarvestSquareDetailsActivity;
import com.example.tjhd.project_details.harvest_square.PaperHarvestSquareDetailsActivity;
import com.example.tjhd.project_details.harvest_square.dialog.HarvestRemarkDialog;
import com.example.tjhd.project_details.project_fund_management.FundScreens;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Online sheets: entering actual quantities and remarks against the quota list, the stored sheet and its details. */
@RunWith(RobolectricTestRunner.class)
public class OnlineHarvestSquareTest {
    /**
     * JUnit makes a new test instance per test method, so each test gets its own BackendRule built
     * from this seed file.
     */
    @Rule
    public BackendRule backend = new BackendRule("seed/harvest.json");

    /**
     * Reads the tab labels of the tag list with the given id; each label reads "name (count)",
     * such as "装饰工程 (3)".
     */
    private static List<String> tags(android.app.Activity a, int id) {
        return Screens.rowTexts(a.findViewById(id), R.id.adapter_harvest_square_tag_item_name);
    }

    /** Types the quantity into the row and leaves the field by tapping the row's name, which opens its remark. */
    private static void enter(RecyclerView groups, int group, int row, String quantity) {
        // The row is found by group index and row index within the grouped recycler.
        EditText edit = HarvestScreens.row(groups, group, row).findViewById(R.id.adapter_online_harvest_square_item_item_edit);
        // The field takes focus before the text changes, so the later tap on the name moves focus
        // away from a field holding the new value; the test expects the value to come back
        // reformatted, such as 118.5 as "118.50".
        edit.requestFocus();
        edit.setText(quantity);
        HarvestScreens.row(groups, group, row).findViewById(R.id.adapter_online_harvest_square_item_item_name).performClick();
        // Runs pending work so the remark dialog is already showing when the caller reads
        // ShadowDialog.getLatestDialog.
        FundScreens.idle();
    }

    private static String submit(OnlineHarvestSquareActivity a) {
        // Clears earlier toasts so the returned text can only come from this submit.
        ShadowToast.reset();
        a.findViewById(R.id.activity_online_harvest_square_button).performClick();
        FundScreens.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void measuresOnlineAndShowsTheStoredQuantitiesAndRemarks() {
        // User u1 works through the whole online flow; the details screens later show it as this
        // user's sheet.
        backend.signInAs("u1");
        HarvestSquareListActivity list = HarvestSquareListTest.openList();
        HarvestSquareListTest.measure(list, "星河店装饰劳务合同", "线上收方");
        // Starting the form happens asynchronously, so the test polls for up to 5000 ms; peek
        // leaves the intent queued for the next line to take.
        BackendRule.waitFor(() -> shadowOf(list).peekNextStartedActivityForResult() != null, 5000);
        Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
        // The chosen contract has id "101" in the seed; the stored sheet is later looked up by
        // this id.
        assertEquals("101", next.getStringExtra("contract_id"));
        OnlineHarvestSquareActivity a = Robolectric.buildActivity(OnlineHarvestSquareActivity.class, next).setup().get();
        RecyclerView groups = a.findViewById(R.id.activity_online_harvest_square_recycler);
        // The counts match the four stored items checked at the end: three rows under the first
        // profession and one under the second; the first tab's groups are listed.
        assertEquals(List.of("装饰工程 (3)", "水电工程 (1)"), tags(a, R.id.activity_online_harvest_square_recycler_top));
        assertEquals(List.of("墙面", "地面"), Screens.rowTexts(groups, R.id.adapter_online_harvest_square_item_title));

        // an emptied quantity stops the save
        EditText first = HarvestScreens.row(groups, 0, 0).findViewById(R.id.adapter_online_harvest_square_item_item_edit);
        // The row starts prefilled with 120.5, the value the details screen later shows after the
        // slash as the planned quantity.
        assertEquals("120.5", first.getText().toString());
        first.setText("");
        // An empty quantity is refused with a toast before anything is sent.
        assertEquals("请输入实际工程量", submit(a));
        // The seed holds two sheets, so still two means nothing was stored.
        assertTrue(backend.store().snapshot("scenes").size() == 2);

        // Changing the quantity and leaving the field opens the remark dialog for that row.
        enter(groups, 0, 0, "118.5");
        HarvestRemarkDialog remark = (HarvestRemarkDialog) ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.harvest_remark_dialog_edit)).setText("东墙少刷一遍 ");
        remark.findViewById(R.id.harvest_remark_dialog_button).performClick();
        // Confirming closes the dialog, and the entered 118.5 is shown with two decimals.
        assertFalse(remark.isShowing());
        assertEquals("118.50", ((EditText) HarvestScreens.row(groups, 0, 0)
                .findViewById(R.id.adapter_online_harvest_square_item_item_edit)).getText().toString());

        // only the differences: the one changed row; saving waits for the full view
        a.findViewById(R.id.activity_online_harvest_square_yes_linear).performClick();
        // Only the edited row differs, so the first tab counts 1, the second 0, and only the "墙面"
        // group stays.
        assertEquals(List.of("装饰工程 (1)", "水电工程 (0)"), tags(a, R.id.activity_online_harvest_square_recycler_top));
        assertEquals(List.of("墙面"), Screens.rowTexts(groups, R.id.adapter_online_harvest_square_item_title));
        // In the differences view the save button is hidden; tapping the toggle again restores the
        // full view and the button.
        assertEquals(View.GONE, a.findViewById(R.id.activity_online_harvest_square_button).getVisibility());
        a.findViewById(R.id.activity_online_harvest_square_yes_linear).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_online_harvest_square_button).getVisibility());

        // the other profession's tab
        Screens.tapRow(a.findViewById(R.id.activity_online_harvest_square_recycler_top), 1);
        // Tab 1 lists its single group, and row 0 of group 0 now means that group's row.
        assertEquals(List.of("给排水"), Screens.rowTexts(groups, R.id.adapter_online_harvest_square_item_title));
        enter(groups, 0, 0, "46");
        // Finish closes the dialog without a remark, so Q4 is stored with an empty remark.
        ShadowDialog.getLatestDialog().findViewById(R.id.harvest_remark_dialog_finish).performClick();

        // The toast is not read; success is judged by the activity finishing.
        submit(a);
        BackendRule.waitFor(a::isFinishing, 5000);
        JsonObject sheet = backend.store().find("scenes", "contract_id", "101");
        // Type "2" marks an online sheet; the paper test expects "1".
        assertEquals("2", sheet.get("type").getAsString());
        assertEquals("v11,v12", sheet.get("data_version_ids").getAsString());
        JsonArray items = sheet.getAsJsonArray("items");
        // All four rows are stored, not only the changed ones.
        assertEquals(4, items.size());
        // Entered values come back with two decimals ("118.50", "46.00"), while untouched rows
        // keep their prefilled form ("80", "60"); an empty remark leaves a trailing space.
        assertEquals("[Q1 118.50 东墙少刷一遍, Q2 80 , Q3 60 , Q4 46.00 ]", summary(items));

        // the details: the remarked item, and the full list read-only
        Intent shown = shadowOf(a).getNextStartedActivity();
        // After saving, the online sheet opens in the paper details screen, titled "线上收方".
        assertEquals(PaperHarvestSquareDetailsActivity.class.getName(), shown.getComponent().getClassName());
        PaperHarvestSquareDetailsActivity d = Robolectric.buildActivity(PaperHarvestSquareDetailsActivity.class, shown).setup().get();
        RecyclerView rows = d.findViewById(R.id.activity_paper_harvest_square_details_recycler);
        // The details list is loaded asynchronously; three rows mean it has arrived.
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() == 3, 5000);
        assertEquals("线上收方", ((TextView) d.findViewById(R.id.activity_paper_harvest_square_details_title)).getText().toString());
        List<String> texts = FundScreens.texts(rows);
        assertTrue(texts.toString(), texts.containsAll(List.of("星河店装饰劳务合同", "1.  墙面乳胶漆", "东墙少刷一遍")));
        // The details list only the remarked item, so the unremarked entry is absent.
        assertFalse(texts.toString(), texts.contains("2.  PPR给水管"));

        ((View) FundScreens.withText(rows, "查看收方明细").getParent()).performClick();
        Intent itemsIntent = shadowOf(d).getNextStartedActivity();
        assertEquals(OnlineHarvestSquareDetailsActivity.class.getName(), itemsIntent.getComponent().getClassName());
        OnlineHarvestSquareDetailsActivity o = Robolectric.buildActivity(OnlineHarvestSquareDetailsActivity.class, itemsIntent).setup().get();
        RecyclerView shownGroups = o.findViewById(R.id.activity_online_harvest_square_details_recycler);
        BackendRule.waitFor(() -> shownGroups.getAdapter().getItemCount() == 2, 5000);
        View row = HarvestScreens.row(shownGroups, 0, 0);
        // Read-only rows hide the quantity editor and show "actual / planned(unit)": 118.50 over
        // the prefilled 120.5.
        assertEquals(View.GONE, row.findViewById(R.id.adapter_online_harvest_square_item_item_edit_linear).getVisibility());
        assertEquals("118.50 / 120.5(平方米）",
                ((TextView) row.findViewById(R.id.adapter_online_harvest_square_item_item_actual)).getText().toString());
        row.findViewById(R.id.adapter_online_harvest_square_item_item_name).performClick();
        HarvestRemarkDialog shownRemark = (HarvestRemarkDialog) ShadowDialog.getLatestDialog();
        EditText remarkText = shownRemark.findViewById(R.id.harvest_remark_dialog_edit);
        assertEquals("东墙少刷一遍", remarkText.getText().toString());
        // The remark dialog opens read-only here, and its button reads "知道了" rather than
        // confirming an edit.
        assertFalse(remarkText.isFocusable());
        assertEquals("知道了", ((TextView) shownRemark.findViewById(R.id.harvest_remark_dialog_button)).getText().toString());
        shownRemark.findViewById(R.id.harvest_remark_dialog_button).performClick();
        // The differences toggle works here too: each profession has one changed row.
        o.findViewById(R.id.activity_online_harvest_square_details_yes_linear).performClick();
        assertEquals(List.of("装饰工程 (1)", "水电工程 (1)"), tags(o, R.id.activity_online_harvest_square_details_recycler_top));
    }

    @Test
    public void onlyTheCreatorEditsAnOnlineSheet() {
        // 张三 reads 李四's sheet: its remark, no edit
        backend.signInAs("u1");
        // The seeded sheet with id "2" belongs to user u2, not to the signed-in u1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaperHarvestSquareDetailsActivity.class).putExtra("id", "2");
        PaperHarvestSquareDetailsActivity d = Robolectric.buildActivity(PaperHarvestSquareDetailsActivity.class, intent).setup().get();
        RecyclerView rows = d.findViewById(R.id.activity_paper_harvest_square_details_recycler);
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() == 3, 5000);
        assertTrue(FundScreens.texts(rows).containsAll(List.of("1.  喷淋头安装", "现场少装一个喷头")));
        // For a user who is not the creator, the buttons list is empty.
        assertEquals(0, ((RecyclerView) d.findViewById(R.id.activity_paper_harvest_square_details_recycler_button)).getAdapter().getItemCount());

        // 李四 changes a quantity; the remark stays
        backend.signInAs("u2");
        PaperHarvestSquareDetailsActivity mine = Robolectric.buildActivity(PaperHarvestSquareDetailsActivity.class, intent).setup().get();
        RecyclerView buttons = mine.findViewById(R.id.activity_paper_harvest_square_details_recycler_button);
        // Signed in as the creator, the screen shows exactly one button once loaded.
        BackendRule.waitFor(() -> buttons.getAdapter().getItemCount() == 1, 5000);
        FundScreens.texts(buttons);
        FundScreens.withText(buttons, "编辑").performClick();
        BackendRule.waitFor(() -> shadowOf(mine).peekNextStartedActivity() != null, 5000);
        Intent edit = shadowOf(mine).getNextStartedActivity();
        // The edit intent carries tag "edit" and the sheet id, so the form loads the stored sheet
        // instead of a contract's quota list.
        assertEquals("edit", edit.getStringExtra("tag"));
        assertEquals("2", edit.getStringExtra("id"));
        OnlineHarvestSquareActivity a = Robolectric.buildActivity(OnlineHarvestSquareActivity.class, edit).setup().get();
        RecyclerView groups = a.findViewById(R.id.activity_online_harvest_square_recycler);
        // The form lists the stored sheet's groups.
        assertEquals(List.of("喷淋", "报警"), Screens.rowTexts(groups, R.id.adapter_online_harvest_square_item_title));
        enter(groups, 0, 0, "4");
        HarvestRemarkDialog remark = (HarvestRemarkDialog) ShadowDialog.getLatestDialog();
        // The stored remark is prefilled, and finish keeps it unchanged.
        assertEquals("现场少装一个喷头", ((EditText) remark.findViewById(R.id.harvest_remark_dialog_edit)).getText().toString());
        remark.findViewById(R.id.harvest_remark_dialog_finish).performClick();
        submit(a);
        BackendRule.waitFor(a::isFinishing, 5000);
        // An edit updates the sheet in place: the count stays at the seeded two.
        assertEquals(2, backend.store().snapshot("scenes").size());
        // F1 now holds the new quantity with two decimals and keeps its remark; F2 is unchanged.
        assertEquals("[F1 4.00 现场少装一个喷头, F2 10 ]", summary(backend.store().find("scenes", "id", "2").getAsJsonArray("items")));
    }

    /**
     * Flattens stored items to "[code quantity remark, ...]", each field joined by one space, so
     * an empty remark gives "Q2 80 "; a missing field makes item.get return null and fails the
     * test.
     */
    private static String summary(JsonArray items) {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) {
            JsonObject item = items.get(i).getAsJsonObject();
            out.append(i == 0 ? "" : ", ").append(item.get("unique_code").getAsString()).append(' ')
                    .append(item.get("real_quantity").getAsString()).append(' ').append(item.get("remark").getAsString());
        }
        return out.append(']').toString();
    }
}
