/*
 * Follows the completion acceptance list into the screens it opens and completes each of them: the
 * receipt after a pass, the opening confirmation, and the detail pages of the opening and of the
 * acceptance bill. The next helper checks which activity the list started and builds it from that
 * very intent, so the extras arrive exactly as the list set them. Results are checked in the
 * backend store and in the rows each page shows. The second test relies on a fixed order: confirm,
 * deliver the result to the list, wait for the reload, then open each bill's page.
 */
package com.example.tjhd.acceptance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.completion_acceptance.AcceptanceRectificationDetailsActivity;
import com.example.tjhd.project_details.completion_acceptance.ConfirmOpeningActivity;
import com.example.tjhd.project_details.completion_acceptance.ConfirmOpeningDetailsActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The screens the completion acceptance list opens: the receipt, the opening, and the two bills' pages. */
@RunWith(RobolectricTestRunner.class)
public class CompletionBillScreensTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/completion_acceptance.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    /**
     * Same as the list opener in the other tests, but without a project_name extra.
     */
    private static CompletionAcceptanceListActivity openList(String globalId, String duty) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompletionAcceptanceListActivity.class)
                .putExtra("global_id", globalId).putExtra("project_id", "1001").putExtra("duty", duty);
        return Robolectric.buildActivity(CompletionAcceptanceListActivity.class, intent).setup().get();
    }

    /**
     * Takes the next started intent off the shadow's queue, asserts its target class, and builds
     * that activity through setup() from the same intent. The queue entry is consumed, so each
     * started activity can be taken only once.
     */
    private static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void afterThePassTheReceiptIsHandedIn() throws Exception {
        CompletionAcceptanceListActivity list = openList("G1001", "[\"品牌方负责人\"]");
        RecyclerView rows = list.findViewById(R.id.activity_completion_acceptance_list_recycler);
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() == 2, 5000);
        Screens.tapRow(rows, 0);
        FundScreens.tapInDialog("确定合格");
        // The receipt screen starts only after the backend records the pass, so the test waits for
        // it.
        BackendRule.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null, 5000);
        ReceiptSubmitActivity a = next(list, ReceiptSubmitActivity.class);

        View submit = a.findViewById(R.id.activity_receipt_submit_button);
        submit.performClick();
        FundScreens.idle();
        // String.valueOf turns a null toast into the text "null", so a missing toast fails the
        // comparison instead of throwing.
        assertEquals("请选择竣工验收单", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // With one picture chosen through 选择图片, the second submit uploads it and saves the bill.
        FundScreens.addPicture(a, (AdapterView<?>) a.findViewById(R.id.activity_receipt_submit_gridview), "选择图片", "receipt.jpg");
        submit.performClick();
        BackendRule.waitFor(a::isFinishing, 10000);
        JsonObject bill = backend.store().find("completed_bills", "code", "JG1001");
        JsonObject form = bill.getAsJsonArray("files1").get(0).getAsJsonObject();
        assertEquals("receipt.jpg", form.get("name").getAsString());
        // One object in oss_objects shows the receipt picture was uploaded exactly once.
        assertEquals(1, backend.store().snapshot("oss_objects").size());
    }

    @Test
    public void aManagerConfirmsTheOpeningAndLooksAtBothBills() {
        CompletionAcceptanceListActivity list = openList("G1002", "[\"项目经理\"]");
        RecyclerView rows = list.findViewById(R.id.activity_completion_acceptance_list_recycler);
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() == 1, 5000);
        list.findViewById(R.id.activity_completion_acceptance_list_built).performClick();
        // The intent is peeked before next() consumes it, because receiveResult needs the same
        // intent later to hand the result back to the list.
        Intent confirmIntent = shadowOf(list).peekNextStartedActivity();
        ConfirmOpeningActivity confirm = next(list, ConfirmOpeningActivity.class);
        confirm.findViewById(R.id.activity_confirm_opening_date).performClick();
        // The month is given as it reads, 6 for June, as the stored 2024-06-20 shows.
        FundScreens.pickDate(2024, 6, 20);
        confirm.findViewById(R.id.activity_confirm_opening_button).performClick();
        BackendRule.waitFor(confirm::isFinishing, 5000);
        // The opening is the G1002 bill of type "3"; where() returns every match and the first is
        // taken.
        JsonObject opening = backend.store().where("completed_bills",
                b -> b.get("global_id").getAsString().equals("G1002") && b.get("type").getAsString().equals("3")).get(0);
        assertEquals("2024-06-20", opening.get("start_business_date").getAsString());
        assertEquals("张三", opening.getAsJsonArray("confirm_user").get(0).getAsString());

        // back on the list, the opening shows and opens its page
        shadowOf(list).receiveResult(confirmIntent, android.app.Activity.RESULT_OK, null);
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() == 2, 5000);
        Screens.tapRow(rows, 1);
        ConfirmOpeningDetailsActivity details = next(list, ConfirmOpeningDetailsActivity.class);
        RecyclerView detailRows = details.findViewById(R.id.activity_confirm_opening_details_recycler);
        // The opening page has 4 rows: code, opening date, confirming user and updated time, each
        // compared with the stored bill.
        BackendRule.waitFor(() -> detailRows.getAdapter().getItemCount() == 4, 5000);
        assertEquals(List.of(opening.get("code").getAsString(), "2024-06-20", "张三", opening.get("updated_at").getAsString()),
                Screens.rowTexts(detailRows, R.id.adapter_text_item_content));

        // the passed acceptance with its form uploaded: shown, with nothing more to submit
        Screens.tapRow(rows, 0);
        AcceptanceRectificationDetailsActivity bill = next(list, AcceptanceRectificationDetailsActivity.class);
        RecyclerView billRows = bill.findViewById(R.id.activity_acceptance_rectification_details_recycler);
        // The bill page fills to 7 rows. Its texts are checked with containsAll, so their order is
        // not asserted, and the full list is printed if the check fails.
        BackendRule.waitFor(() -> billRows.getAdapter().getItemCount() == 7, 5000);
        List<String> texts = FundScreens.texts(billRows);
        assertTrue(texts.toString(), texts.containsAll(List.of("JG1002", "验收合格", "李四", "王五", "非常满意", "竣工验收单：")));
        // The submit button is GONE because nothing remains to hand in for this bill.
        assertEquals(View.GONE, bill.findViewById(R.id.activity_acceptance_rectification_details_button).getVisibility());
    }
}
