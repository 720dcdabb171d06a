/*
 * Opens the acceptance screen for rectification ZG1001 on the seeded backend and covers three
 * cases. A failed result is refused until it carries an opinion and a next deadline. User u2 is
 * turned away by the backend and the bill stays as seeded. A pass needs no further input. Each
 * saved result is read back from the first entry of the backend's problem_bills snapshot.
 */
package com.example.tjhd.acceptance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.example.tjhd.R;
import com.example.tjhd.project_details.completion_acceptance_new.AddExamineActivity;
import com.example.tjhd.project_details.project_fund_management.FundScreens;
import com.example.tjhd.support.BackendRule;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Recording the acceptance result of a rectification: the required choices and what reaches the backend. */
@RunWith(RobolectricTestRunner.class)
public class AddExamineTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/completion_acceptance.json");

    /**
     * Resetting first means "" stands for no toast from this click rather than an older one, and
     * the latest toast is read only after FundScreens.idle().
     */
    private static String submit(AddExamineActivity a) {
        ShadowToast.reset();
        a.findViewById(R.id.activity_add_examine_button).performClick();
        FundScreens.idle();
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? "" : t.toString();
    }

    private JsonObject rectification() {
        return backend.store().snapshot("problem_bills").get(0).getAsJsonObject();
    }

    @Test
    public void aFailedResultNeedsAnOpinionAndANextDeadline() {
        backend.signInAs("u1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddExamineActivity.class).putExtra("code", "ZG1001");
        AddExamineActivity a = Robolectric.buildActivity(AddExamineActivity.class, intent).setup().get();
        // With no result chosen, the result is the first thing asked for.
        assertEquals("请选择验收结果", submit(a));

        a.findViewById(R.id.activity_add_examine_no).performClick();
        // Choosing fail shows the deadline row that a pass keeps hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_add_examine_time_linear).getVisibility());
        assertEquals("请输入意见", submit(a));
        a.<EditText>findViewById(R.id.activity_add_examine_content).setText("接缝仍有裂纹，需重新批嵌");
        // The checks come in this order: result, then opinion, then deadline, so each missing
        // piece is reported alone once the earlier ones are filled.
        assertEquals("请选择下次整改期限", submit(a));

        a.findViewById(R.id.activity_add_examine_time_linear).performClick();
        // The date picked here comes back below as the bill's deadline 2024-06-20.
        FundScreens.pickDate(2024, 6, 20);
        submit(a);
        // The submit is answered asynchronously, and the screen finishing marks a saved result.
        BackendRule.waitFor(a::isFinishing, 5000);
        assertEquals("提交成功", String.valueOf(ShadowToast.getTextOfLatestToast()));
        JsonObject bill = rectification();
        assertEquals("1", bill.get("status").getAsString());
        assertEquals("2024-06-20", bill.get("deadline").getAsString());
        JsonObject round = bill.getAsJsonArray("process").get(0).getAsJsonObject();
        // The first process entry is the round just recorded, holding the typed opinion.
        assertEquals("4", round.get("process_status").getAsString());
        assertEquals("接缝仍有裂纹，需重新批嵌", round.get("opinion").getAsString());
        // The round names 张三 as the confirmer, the user signed in as u1.
        assertEquals("张三", round.get("confirm_name").getAsString());
    }

    @Test
    public void onlyTheCreatorRecordsTheResult() {
        backend.signInAs("u2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddExamineActivity.class).putExtra("code", "ZG1001");
        AddExamineActivity a = Robolectric.buildActivity(AddExamineActivity.class, intent).setup().get();
        a.findViewById(R.id.activity_add_examine_yes).performClick();
        submit(a);
        // The refusal text comes from the backend, so the test polls for it.
        BackendRule.waitFor(() -> "您不是该整改单的验收人".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000);
        assertFalse(a.isFinishing());
        // The status is still "2", the same as before the submit, so the refused submit changed
        // nothing.
        assertEquals("2", rectification().get("status").getAsString());
    }

    @Test
    public void aPassNeedsNothingMore() {
        backend.signInAs("u1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddExamineActivity.class).putExtra("code", "ZG1001");
        AddExamineActivity a = Robolectric.buildActivity(AddExamineActivity.class, intent).setup().get();
        // Choosing fail and then pass checks that the deadline row hides again when the choice
        // changes.
        a.findViewById(R.id.activity_add_examine_no).performClick();
        a.findViewById(R.id.activity_add_examine_yes).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.activity_add_examine_time_linear).getVisibility());
        submit(a);
        BackendRule.waitFor(a::isFinishing, 5000);
        assertEquals("提交成功", String.valueOf(ShadowToast.getTextOfLatestToast()));
        JsonObject bill = rectification();
        assertEquals("3", bill.get("status").getAsString());
        // No date is picked on a pass, and the deadline is expected to stay 2024-06-10.
        assertEquals("2024-06-10", bill.get("deadline").getAsString());
        assertEquals("3", bill.getAsJsonArray("process").get(0).getAsJsonObject().get("process_status").getAsString());
    }
}
