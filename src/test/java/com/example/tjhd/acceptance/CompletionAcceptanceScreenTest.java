/*
 * Drives the completion acceptance screen under Robolectric. It signs in, opens the activity with
 * a project's ids, waits for its two recycler lists to fill, checks the texts their rows show,
 * then taps one row at a time and reads the intent the activity started. Each read uses
 * getNextStartedActivity, which removes the intent from the shadow's queue, so the three taps are
 * checked in turn against the intent each one started.
 */
package com.example.tjhd.acceptance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.completion_acceptance.AcceptanceRectificationDetailsActivity;
import com.example.tjhd.project_details.completion_acceptance.CompletionAcceptanceActivity;
import com.example.tjhd.project_details.completion_acceptance.ConfirmOpeningDetailsActivity;
import com.example.tjhd.project_details.process_acceptance.processAcceptanceDetailsActivity;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * 完工验收 / 竣工验收 (NewFinishedAcceptanceListAdapter, CompletionAcceptanceAdapter): the project's
 * bills, each opening its screen with what it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class CompletionAcceptanceScreenTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/module_lists.json");

    @Test
    public void listsBothKindsOfBillsAndOpensEach() {
        // Sign-in comes before the activity is built, because setup() runs create, start and
        // resume at once.
        backend.signInAs("u1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompletionAcceptanceActivity.class)
                .putExtra("global_id", "G3001").putExtra("project_id", "3001").putExtra("titleName", "完工验收");
        CompletionAcceptanceActivity a = Robolectric.buildActivity(CompletionAcceptanceActivity.class, intent).setup().get();
        RecyclerView finished = a.findViewById(R.id.activity_completion_acceptance_recycler_finished);
        RecyclerView completed = a.findViewById(R.id.activity_completion_acceptance_recycler_completed);
        // The lists fill asynchronously, so this polls for up to 5000 ms until the finished list
        // holds 1 row and the completed list holds 2; asserting earlier could read empty adapters.
        BackendRule.waitFor(() -> finished.getAdapter().getItemCount() == 1 && completed.getAdapter().getItemCount() == 2, 5000);
        assertEquals(List.of("完工"), Screens.rowTexts(finished, R.id.adapter_new_finished_acceptance_list_item_tag));
        assertEquals(List.of("待验收"), Screens.rowTexts(finished, R.id.adapter_new_finished_acceptance_list_item_type));
        assertEquals(List.of("竣工验收", "确认开业"), Screens.rowTexts(completed, R.id.adapter_completion_acceptance_item_name));
        // Only the second completed row, the opening bill, is checked for its date line.
        assertEquals("开业日期：2024-07-10", Screens.rowTexts(completed, R.id.adapter_completion_acceptance_item_apply).get(1));

        // The finished row opens the process acceptance details, and its extras must carry that
        // bill's main_id and mall_group, here M4 and G1.
        Screens.tapRow(finished, 0);
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(processAcceptanceDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("3001", opened.getStringExtra("project_id"));
        assertEquals("M4", opened.getStringExtra("main_id"));
        assertEquals("G1", opened.getStringExtra("mall_group"));

        Screens.tapRow(completed, 0);
        opened = shadowOf(a).getNextStartedActivity();
        assertEquals(AcceptanceRectificationDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("JG1", opened.getStringExtra("code"));
        assertEquals("竣工验收", opened.getStringExtra("type"));
        assertEquals("G3001", opened.getStringExtra("global_id"));
        // showRight travels as the string "true", not a boolean, so it is read with
        // getStringExtra.
        assertEquals("true", opened.getStringExtra("showRight"));

        // The second completed row is of the other kind, so it opens a different screen, the
        // opening details, with its own code KY1.
        Screens.tapRow(completed, 1);
        opened = shadowOf(a).getNextStartedActivity();
        assertEquals(ConfirmOpeningDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("KY1", opened.getStringExtra("code"));
    }
}
