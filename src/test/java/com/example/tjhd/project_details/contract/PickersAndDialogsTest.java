/*
 * Drives four screens under Robolectric against a BackendRule seeded from seed/change.json: the
 * grouped contract picker, a single-choice dialog, the change sheet export and the
 * leave-confirmation dialog. Each test builds its activity with buildActivity(...).setup(), acts
 * through clicks and the Screens helpers, then checks view state, started Intents or a written
 * file. Only the export test signs in and waits with BackendRule.waitFor, pressing export once the
 * change's name is on screen so the sheet is built from loaded data.
 */
package com.example.tjhd.project_details.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.change_order.ChangeDetailsActivity;
import com.example.tjhd.project_details.change_negotiation.SelectTheInitiationTypeActivity;
import com.example.tjhd.project_details.change_negotiation.dialog.OperateSingleChoiceDialog;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickersAndDialogsTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/change.json");

    @Test
    public void contractsOpenAndCloseByCompany() {
        SelectContractActivity a = Robolectric.buildActivity(SelectContractActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.activity_select_contract_recycler);
        // Five rows before any tap; tapping row 0 adds five more (5 to 10), so that group opens in
        // place beneath its row.
        assertEquals(5, list.getAdapter().getItemCount());
        Screens.tapRow(list, 0);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("合同 0----------->公司 1", Screens.rowTexts(list, R.id.tvTitle).get(0));
        // The expand-all control brings the list to 30 rows, and the collapse-all control returns
        // it to the five closed rows, whichever group was open before.
        a.findViewById(R.id.activity_select_contract_zhankai).performClick();
        assertEquals(30, list.getAdapter().getItemCount());
        a.findViewById(R.id.activity_select_contract_shouqi).performClick();
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void singleChoiceHandsBackTheTappedOption() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Title 操作 with two options; index 1 is 删除.
        OperateSingleChoiceDialog dialog = new OperateSingleChoiceDialog(a, "操作", new ArrayList<>(List.of("编辑", "删除")));
        List<String> picked = new ArrayList<>();
        // The dismiss listener appends each option handed back, so picked records exactly what one
        // tap delivered.
        dialog.setOnDismissClickListener(picked::add);
        dialog.show();
        assertEquals("操作", ((TextView) dialog.findViewById(R.id.operate_single_choice_dialog_title)).getText().toString());
        // One tap on row 1 must both report 删除 once and close the dialog.
        Screens.tapRow(dialog.findViewById(R.id.operate_single_choice_dialog_recycler), 1);
        assertEquals(List.of("删除"), picked);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void exportSavesTheSheetAndOpensIt() throws Exception {
        // Sign-in comes before buildActivity, so the load that setup starts already runs as u1.
        backend.signInAs("u1");
        // The three extras pick the change; the code BG202405070002 is later looked for inside the
        // exported CSV.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeDetailsActivity.class)
                .putExtra("global_id", "G1001").putExtra("project_id", "1001").putExtra("code", "BG202405070002");
        ChangeDetailsActivity a = Robolectric.buildActivity(ChangeDetailsActivity.class, intent).setup().get();
        TextView name = a.findViewById(R.id.activity_change_details_name);
        // Export is pressed only after the name view has text, so the sheet reflects the loaded
        // change rather than an empty screen.
        BackendRule.waitFor(() -> name.getText().length() > 0, 5000);

        a.findViewById(R.id.activity_change_details_export).performClick();
        // Taken right after the click, the latest dialog is the one the export opened; its closing
        // is one of the two signs that the export ended.
        Dialog dialog = ShadowDialog.getLatestDialog();
        File sheet = new File(Environment.getExternalStorageDirectory(), "墙面材料变更，品牌方要求确认单.csv");
        // Waits for both signs, dialog gone and an activity queued; peekNextStartedActivity leaves
        // the Intent in place for getNextStartedActivity below.
        BackendRule.waitFor(() -> !dialog.isShowing() && shadowOf(a).peekNextStartedActivity() != null, 5000);
        // Read as UTF-8 so the Chinese text compares correctly; the assertion message is the whole
        // CSV.
        String csv = new String(Files.readAllBytes(sheet.toPath()), StandardCharsets.UTF_8);
        assertTrue(csv, csv.contains("BG202405070002"));
        // The saved sheet is handed on as an ACTION_VIEW Intent whose data URI ends in .csv.
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString().endsWith(".csv"));
    }

    @Test
    public void leavingAskedFirstByTheHintDialog() {
        SelectTheInitiationTypeActivity a = Robolectric.buildActivity(SelectTheInitiationTypeActivity.class).setup().get();
        // The first press of the back control must not finish; it shows the hint dialog with this
        // warning.
        a.findViewById(R.id.activity_select_the_initiation_type_finish).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals("确认返回后将不会保存当前操作，是否继续？",
                ((TextView) hint.findViewById(R.id.hint_dialog_content)).getText().toString());
        hint.findViewById(R.id.hint_dialog_button2).performClick(); // 取消
        // Idling runs work the cancel click posted, so a deferred finish would surface in the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        a.findViewById(R.id.activity_select_the_initiation_type_finish).performClick();
        // A second press opens a new dialog, which getLatestDialog returns; button1 confirms and
        // the activity finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.hint_dialog_button1).performClick();
        assertTrue(a.isFinishing());
    }
}
