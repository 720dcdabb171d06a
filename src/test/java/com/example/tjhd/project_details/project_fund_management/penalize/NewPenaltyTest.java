/*
 * Walks the penalty creation flow under Robolectric against seed/penalty.json: the type picker
 * starts the new-penalty form, private helpers fill in the firm, evidence and date, and submit
 * taps the submit button and returns the latest toast. The first test follows a full submission
 * into the stored punishments record, the details screen and the list. The second submits after
 * each missing field to read its prompt, then removes the firm from the project to see the
 * backend's refusal. Dialogs are reached through ShadowDialog.getLatestDialog and posted work is
 * run by idling the main looper, so each helper relies on the preceding click having shown its
 * dialog.
 */
package com.example.tjhd.project_details.project_fund_management.penalize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.change_negotiation.dialog.SingleChoiceDialog;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lcw.library.imagepicker.ImagePicker;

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
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Creating a penalty: type, firm, violation, evidence and date, then the backend's record. */
@RunWith(RobolectricTestRunner.class)
public class NewPenaltyTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/penalty.json");

    @Before
    public void signIn() {
        // Every test acts as u1, the user whose requests the seed answers.
        backend.signInAs("u1");
        // The media and storage read permissions are granted before any screen opens, ahead of the
        // evidence steps that open the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The type picker as the list opens it; tapping the standard opens the new penalty. */
    private static Intent pickType(selectPenaltyTypeActivity picker, String name) {
        // Returns the intent the picker started for the named type, ready to build the form from.
        RecyclerView list = picker.findViewById(R.id.activity_select_penalty_type_recycler);
        // Waiting for all three types means the name lookup below searches the whole list.
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 3, 5000);
        // The row is found by its text; a name not in the list gives index -1.
        Screens.tapRow(list, Screens.rowTexts(list, R.id.select_penalty_type_item_name).indexOf(name));
        // Tapping a type uses a plain start, so the intent comes from the started queue, not the
        // for-result one.
        return shadowOf(picker).getNextStartedActivity();
    }

    private static selectPenaltyTypeActivity openPicker() {
        // SelectId is empty so no type starts out marked, and G1001 is the project the new penalty
        // is stored against.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), selectPenaltyTypeActivity.class)
                .putExtra("sourceType", "项目处罚").putExtra("SelectId", "").putExtra("global_id", "G1001");
        return Robolectric.buildActivity(selectPenaltyTypeActivity.class, intent).setup().get();
    }

    /**
     * Opens the firm chooser and picks the named firm by its row text.
     */
    private static void pickFirm(newPenalizeActivity a, String firm) {
        a.findViewById(R.id.activity_new_penalize_unit_linear).performClick();
        // The firm row opens a SingleChoiceDialog, which is the latest dialog right after the
        // click.
        SingleChoiceDialog dialog = (SingleChoiceDialog) ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.single_choice_dialog_recycler);
        // This project offers two firms.
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() == 2, 5000);
        Screens.tapRow(rows, Screens.rowTexts(rows, R.id.adapter_single_choice_item_name).indexOf(firm));
        // Picking a row must dismiss the dialog by itself.
        assertFalse(dialog.isShowing());
    }

    /** Adds a video through the grid's add cell, the bottom menu and the picker. */
    private static void addEvidence(newPenalizeActivity a) throws Exception {
        // A five-byte file named .mp4 in the cache directory is the video that gets picked.
        File video = new File(a.getCacheDir(), "evidence.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3, 4, 5});
        GridView grid = a.findViewById(R.id.activity_new_penalize_linear_gridview);
        // The last grid position is the add cell, so clicking count - 1 opens the bottom menu.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        // Idling runs the posted work that shows the menu dialog before its views are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // The menu entry is found by its text anywhere in the dialog's view tree.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "选择图频");
        // The menu starts the picker for a result; the test answers it directly with an
        // EXTRA_SELECT_IMAGES list holding the video path.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>(List.of(video.getPath()));
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES, picked));
        // One picked file plus the add cell gives two grid entries.
        assertEquals(2, grid.getAdapter().getCount());
    }

    /**
     * DatePickerDialog months start at 0, so (2024, 5, 10) sets 10 June 2024, which the form shows
     * as 2024-06-10.
     */
    private static DatePickerDialog pickDate(newPenalizeActivity a, int year, int month, int day) {
        a.findViewById(R.id.activity_new_penalize_linear_date_linear).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date listener write the chosen date into the form.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is returned so the caller can check its date limits.
        return dialog;
    }

    private static String submit(newPenalizeActivity a) {
        // Resetting first means the toast read back at the end was raised by this tap.
        ShadowToast.reset();
        // The second test submits several times in a row, so the clock moves before each tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the double-tap guard
        a.findViewById(R.id.activity_new_penalize_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A missing field shows up here as the form's prompt; after a valid submit the caller
        // waits on other signals instead.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void createsAPenaltyThatTheListAndDetailsShow() throws Exception {
        selectPenaltyTypeActivity picker = openPicker();
        // The first pick, 未佩戴安全帽, is later replaced through the picker.
        Intent next = pickType(picker, "未佩戴安全帽");
        newPenalizeActivity a = Robolectric.buildActivity(newPenalizeActivity.class, next).setup().get();
        TextView type = a.findViewById(R.id.activity_new_penalize_type_linear_name);
        assertEquals("未佩戴安全帽", type.getText().toString());

        // another type, picked again through the picker, which marks the current one
        a.findViewById(R.id.activity_new_penalize_type_linear).performClick();
        // Reopening the picker passes the current type's id 103 as SelectId.
        Intent again = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("103", again.getStringExtra("SelectId"));
        selectPenaltyTypeActivity repick = Robolectric.buildActivity(selectPenaltyTypeActivity.class, again).setup().get();
        RecyclerView types = repick.findViewById(R.id.activity_select_penalty_type_recycler);
        BackendRule.waitFor(() -> types.getAdapter().getItemCount() == 3, 5000);
        // The returned list is discarded; the call comes before findViewHolderForAdapterPosition
        // so the row holders can be looked up.
        Screens.rowTexts(types, View.NO_ID);
        // Row 2 shows its check image, marking type 103 as the current one.
        assertEquals(View.VISIBLE, types.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.select_penalty_type_item_image).getVisibility());
        Screens.tapRow(types, 0);
        // In this mode the picker finishes with a result instead of starting another form.
        assertTrue(repick.isFinishing());
        shadowOf(a).receiveResult(again, shadowOf(repick).getResultCode(), shadowOf(repick).getResultIntent());
        assertEquals("隐蔽工程未验收即封闭", type.getText().toString());
        RecyclerView terms = a.findViewById(R.id.activity_new_penalize_recycler);
        // The chosen standard's terms are listed: description, points as -5分 and amount as
        // -2000.00元.
        assertEquals(List.of("隐蔽工程未经验收擅自封闭", "-5分", "-2000.00元"), Screens.rowTexts(terms, R.id.adapter_text_item_content));

        pickFirm(a, "恒力暖通安装有限公司");
        ((EditText) a.findViewById(R.id.activity_new_penalize_linear_content)).setText("吊顶内风管未验收即封板");
        addEvidence(a);
        DatePickerDialog date = pickDate(a, 2024, 5, 10);
        assertTrue(date.getDatePicker().getMaxDate() <= System.currentTimeMillis()); // no day after today
        assertEquals("2024-06-10", ((TextView) a.findViewById(R.id.activity_new_penalize_linear_date)).getText().toString());

        // The returned toast is ignored; success is judged by the form finishing.
        submit(a);
        // The limit is longer than elsewhere, since the save follows an upload of the evidence.
        BackendRule.waitFor(a::isFinishing, 10000);
        assertTrue(picker.isFinishing()); // the flow's screens close with it
        JsonArray stored = backend.store().snapshot("punishments");
        // The seed holds three punishments, so the new one is the fourth and last.
        assertEquals(4, stored.size());
        JsonObject made = stored.get(3).getAsJsonObject();
        // item_id 101 is the type picked second, so the repick replaced 103.
        assertEquals("101", made.get("item_id").getAsString());
        assertEquals("G1001", made.get("global_project_id").getAsString());
        // The firm is stored as both an enterprise id and a user id.
        assertEquals("e3", made.get("punish_eid").getAsString());
        assertEquals("u4", made.get("punish_uid").getAsString());
        assertEquals("2024-06-10", made.get("date").getAsString());
        // files is a JSON array serialised into a string, so it is parsed again before reading.
        JsonArray files = JsonParser.parseString(made.get("files").getAsString()).getAsJsonArray();
        assertEquals("evidence.mp4", files.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(2, backend.store().snapshot("oss_objects").size()); // the seed's video and the upload

        // After saving, the form opens the details of the record it just created.
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(penalizeDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(made.get("id").getAsString(), details.getStringExtra("id"));
        penalizeDetailsActivity shown = Robolectric.buildActivity(penalizeDetailsActivity.class, details).setup().get();
        RecyclerView rows = shown.findViewById(R.id.activity_penalize_details_recyclerView);
        // Seven rows, the same count as for a seeded penalty's details.
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() == 7, 5000);
        assertEquals(List.of("恒力暖通安装有限公司"), Screens.rowTexts(rows, R.id.adapter_penalize_details_cfxx_unit));

        Intent listIntent = new Intent(RuntimeEnvironment.getApplication(), penalizeListActivity.class)
                .putExtra("global_id", "G1001").putExtra("titleName", "星河店").putExtra("auth", "RW");
        penalizeListActivity list = Robolectric.buildActivity(penalizeListActivity.class, listIntent).setup().get();
        RecyclerView listed = list.findViewById(R.id.activity_penalize_list_recycler);
        // Three rows for G1001, the seed's two plus the new one, which heads the list.
        BackendRule.waitFor(() -> listed.getAdapter().getItemCount() == 3, 5000);
        assertEquals("隐蔽工程未验收即封闭", Screens.rowTexts(listed, R.id.adapter_penalize_list_item_name).get(0));
    }

    @Test
    public void asksForEachRequiredFieldAndShowsTheBackendsRefusal() throws Exception {
        // Type 材料以次充好 comes straight from a fresh picker; nothing else is filled in yet.
        newPenalizeActivity a = Robolectric.buildActivity(newPenalizeActivity.class, pickType(openPicker(), "材料以次充好"))
                .setup().get();
        // Each submit reports the first missing field in turn, firm, violation, evidence, date,
        // and filling one moves the prompt to the next.
        assertEquals("请选择被处罚单位", submit(a));
        pickFirm(a, "明远拆除工程队");
        assertEquals("明远拆除工程队", ((TextView) a.findViewById(R.id.activity_new_penalize_unit)).getText().toString());
        assertEquals("请填写违规行为", submit(a));
        ((EditText) a.findViewById(R.id.activity_new_penalize_linear_content)).setText("擅自更换防火板品牌");
        assertEquals("请上传违规凭证", submit(a));
        addEvidence(a);
        assertEquals("请选择违规日期", submit(a));
        pickDate(a, 2024, 5, 12);

        // the firm left the project meanwhile: the backend refuses and the form stays
        synchronized (backend.store()) {
            // Dropping the project link of enterprise e4 while holding the store's lock keeps the
            // removal from interleaving with other code that synchronises on the same store.
            backend.store().all("project_ents").removeIf(e -> e.get("eid").getAsString().equals("e4"));
        }
        ShadowToast.reset();
        submit(a);
        // The refusal arrives asynchronously, so the toast is polled for rather than taken from
        // submit's return.
        BackendRule.waitFor(() -> "该单位不是本项目的合作单位".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(a.isFinishing());
        // The form stays open and the count stays at the seed's three, so nothing was stored.
        assertEquals(3, backend.store().snapshot("punishments").size());
    }

    /**
     * Depth-first search that clicks every TextView with the text, not only the first, because the
     * loop carries on through siblings after a match.
     */
    private static void clickText(View root, String text) {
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
