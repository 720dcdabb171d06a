/*
 * Tests the completion acceptance list and the acceptance submission screen against the backend
 * rule's store. Each test signs in through the @Before method, opens an activity with extras,
 * drives its views, then checks both what is shown and the bill left in the store's
 * completed_bills snapshot. The list tests vary the global id and the duty extra to change which
 * bills and which buttons appear. The submission tests trip the screen's checks in the order it
 * applies them, then look at the stored result or at the dialog raised by a refusal.
 */
package com.example.tjhd.acceptance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.dialog.HintDialog;
import com.example.tjhd.project_details.completion_acceptance.AcceptanceSubmissionActivity;
import com.example.tjhd.project_details.completion_acceptance.ConfirmOpeningActivity;
import com.example.tjhd.project_details.completion_acceptance.ReceiptSubmitActivity;
import com.example.tjhd.project_details.completion_acceptance_new.CompletionAcceptanceListActivity;
import com.example.tjhd.project_details.project_fund_management.FundScreens;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** 竣工验收: the project's acceptance list and passing a bill there, submitting an acceptance with its files. */
@RunWith(RobolectricTestRunner.class)
public class CompletionAcceptanceTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/completion_acceptance.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    /**
     * The duty extra is a JSON array written as text, one role per entry. In these tests G1001
     * yields two bills and G1002 yields one.
     */
    private static CompletionAcceptanceListActivity openList(String globalId, String duty) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompletionAcceptanceListActivity.class)
                .putExtra("global_id", globalId).putExtra("project_id", "1001").putExtra("duty", duty)
                .putExtra("project_name", "星河店装修工程");
        return Robolectric.buildActivity(CompletionAcceptanceListActivity.class, intent).setup().get();
    }

    /**
     * Scans the completed_bills snapshot for the first bill whose code matches. When nothing
     * matches it throws an AssertionError naming the code instead of returning null, so a later
     * get() never fails with a bare NullPointerException.
     */
    private JsonObject bill(String code) {
        for (int i = 0; i < backend.store().snapshot("completed_bills").size(); i++) {
            JsonObject b = backend.store().snapshot("completed_bills").get(i).getAsJsonObject();
            if (b.get("code").getAsString().equals(code)) {
                return b;
            }
        }
        throw new AssertionError("no bill " + code);
    }

    /**
     * Reads the latest toast after FundScreens.idle(). A null, meaning no toast was shown, becomes
     * an empty string, so assertEquals fails with both texts instead of comparing against null.
     */
    private static String toast() {
        FundScreens.idle();
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? "" : t.toString();
    }

    @Test
    public void listsTheBillsAndTheBrandOwnerPassesTheWaitingOne() {
        // The brand owner duty (品牌方负责人) is the one that gets the pass dialog on a waiting bill.
        CompletionAcceptanceListActivity list = openList("G1001", "[\"品牌方负责人\"]");
        RecyclerView rows = list.findViewById(R.id.activity_completion_acceptance_list_recycler);
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() == 2, 5000);
        assertEquals("竣工验收", list.<TextView>findViewById(R.id.activity_completion_acceptance_list_title).getText().toString());
        assertEquals(List.of("竣工验收", "确认开业"), Screens.rowTexts(rows, R.id.adapter_completion_acceptance_list_item_name));
        assertEquals(List.of("申请人：李四", "开业日期：2024-06-18"),
                Screens.rowTexts(rows, R.id.adapter_completion_acceptance_list_item_apply));
        // Only the first row, the acceptance bill, is checked for the 待验收 state.
        assertEquals("待验收", Screens.rowTexts(rows, R.id.adapter_completion_acceptance_list_item_type).get(0));

        // Tapping the waiting row raises a dialog whose 确定合格 button passes the bill. The receipt
        // screen starts only after the backend answers, hence the wait on peekNextStartedActivity,
        // which looks without removing, before getNextStartedActivity takes the intent.
        Screens.tapRow(rows, 0);
        FundScreens.tapInDialog("确定合格");
        BackendRule.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null, 5000);
        Intent receipt = shadowOf(list).getNextStartedActivity();
        assertEquals(ReceiptSubmitActivity.class.getName(), receipt.getComponent().getClassName());
        assertEquals("JG1001", receipt.getStringExtra("code"));
        // The pass is stored as status "4", with the signed-in user 张三 first in check_user.
        JsonObject passed = bill("JG1001");
        assertEquals("4", passed.get("status").getAsString());
        assertEquals("张三", passed.getAsJsonArray("check_user").get(0).getAsString());
    }

    @Test
    public void aManagerConfirmsTheOpeningOnlyWhenTheProjectHasOneBill() {
        // Under duty 项目经理, project G1002 with a single bill shows the 确认开业 button, while G1001
        // with two bills hides it (GONE).
        CompletionAcceptanceListActivity one = openList("G1002", "[\"项目经理\"]");
        Button built = one.findViewById(R.id.activity_completion_acceptance_list_built);
        RecyclerView rows = one.findViewById(R.id.activity_completion_acceptance_list_recycler);
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() == 1, 5000);
        assertEquals(View.VISIBLE, built.getVisibility());
        assertEquals("确认开业", built.getText().toString());
        // The rating column of the one row shows the label 非常满意.
        assertEquals("非常满意", Screens.rowTexts(rows, R.id.adapter_completion_acceptance_list_item_float_number).get(0));
        built.performClick();
        Intent next = shadowOf(one).getNextStartedActivity();
        assertEquals(ConfirmOpeningActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("G1002", next.getStringExtra("global_id"));

        // A second list is built within the same test against the same rule and store, this time
        // for the two-bill project.
        CompletionAcceptanceListActivity two = openList("G1001", "[\"项目经理\"]");
        RecyclerView twoRows = two.findViewById(R.id.activity_completion_acceptance_list_recycler);
        BackendRule.waitFor(() -> twoRows.getAdapter().getItemCount() == 2, 5000);
        assertEquals(View.GONE, two.findViewById(R.id.activity_completion_acceptance_list_built).getVisibility());
    }

    /**
     * The submission screen needs only the bill code as an extra.
     */
    private static AcceptanceSubmissionActivity openSubmission(String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AcceptanceSubmissionActivity.class).putExtra("code", code);
        return Robolectric.buildActivity(AcceptanceSubmissionActivity.class, intent).setup().get();
    }

    @Test
    public void submitsTheAcceptanceWithItsFormAndRating() throws Exception {
        AcceptanceSubmissionActivity a = openSubmission("JG1001");
        Button submit = a.findViewById(R.id.activity_acceptance_submission_submit);
        // An empty submit trips the first check, the missing form picture. Adding a picture then
        // trips the second, the missing rating, so the order of the checks is asserted as well.
        submit.performClick();
        assertEquals("请选择竣工验收单", toast());

        // This grid, offered through the 选择图频 chooser, supplies the picture that ends up in
        // files1.
        FundScreens.addPicture(a, (AdapterView<?>) a.findViewById(R.id.activity_acceptance_submission_gridview2), "选择图频", "form.jpg");
        submit.performClick();
        assertEquals("请对服务等级评价", toast());

        // Rating 4 is shown as 满意 in the label beside the bar.
        a.<RatingBar>findViewById(R.id.activity_acceptance_submission_bar).setRating(4);
        assertEquals("满意", a.<TextView>findViewById(R.id.activity_acceptance_submission_bar_tv).getText().toString());
        a.<EditText>findViewById(R.id.activity_acceptance_submission_edit).setText("现场已清洁，可以交付");
        submit.performClick();
        // Upload and save together get up to 10000 ms; the screen finishing marks success.
        BackendRule.waitFor(a::isFinishing, 10000);

        JsonObject passed = bill("JG1001");
        assertEquals("4", passed.get("status").getAsString());
        assertEquals("4", passed.get("evaluate_star").getAsString());
        assertEquals("现场已清洁，可以交付", passed.get("content").getAsString());
        // Exactly one entry is in files1 and exactly one object in oss_objects, so the picture is
        // uploaded once and stored by a url ending in .jpg, with no files key written.
        assertEquals(1, passed.getAsJsonArray("files1").size());
        JsonObject form = passed.getAsJsonArray("files1").get(0).getAsJsonObject();
        assertEquals("form.jpg", form.get("name").getAsString());
        assertTrue(form.get("url").getAsString().endsWith(".jpg"));
        assertEquals(1, backend.store().snapshot("oss_objects").size());
        assertTrue(!passed.has("files"));
    }

    @Test
    public void aFinishedAcceptanceIsRefusedWithTheBackendsMessage() throws Exception {
        // JG1002 is already finished, so the backend refuses the submission and its message
        // appears in a HintDialog.
        AcceptanceSubmissionActivity a = openSubmission("JG1002");
        FundScreens.addPicture(a, (AdapterView<?>) a.findViewById(R.id.activity_acceptance_submission_gridview2), "选择图频", "again.jpg");
        a.<RatingBar>findViewById(R.id.activity_acceptance_submission_bar).setRating(3);
        a.findViewById(R.id.activity_acceptance_submission_submit).performClick();
        // The condition needs both the HintDialog type and isShowing, so a dialog of another kind,
        // or one already closed, does not end the wait.
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog() instanceof HintDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(FundScreens.texts(hint.getWindow().getDecorView()).contains("该竣工验收已完成"));
        FundScreens.tapInDialog("知道了");
        // After 知道了 the screen stays open and the stored rating is still 5, so the refused
        // submission changed nothing.
        assertTrue(!a.isFinishing());
        assertEquals("5", bill("JG1002").get("evaluate_star").getAsString());
    }
}
