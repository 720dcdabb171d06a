/*
 * Robolectric tests for the completion-settlement list and a first review's details screen, run
 * against a backend seeded from seed/settlement.json. Before each test, sign-in is done as u1.
 * Each test builds an activity from an Intent and polls with BackendRule.waitFor until the
 * asynchronous load shows up. It then reads rows by view id, or by text through SettlementScreens,
 * and checks which activity a tap starts and with what extras. The tests cover the two list tabs,
 * a review's sections and its bid list, and the message shown for an unknown settlement code.
 */
package com.example.tjhd.settlements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.completion_settlement.CompletionSettlementBidListActivity;
import com.example.tjhd.project_details.completion_settlement.CompletionSettlementFirstDetailsActivity;
import com.example.tjhd.project_details.completion_settlement.CompletionSettlementListActivity;
import com.example.tjhd.settlement.settlementDetailsActivity;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CompletionSettlementListTest {
    /**
     * JUnit makes a new test instance per method, so each test gets its own rule. The codes, names
     * and amounts expected below depend on what this seed holds.
     */
    @Rule
    public BackendRule backend = new BackendRule("seed/settlement.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    /**
     * Looked up on each call, so the polling lambdas read the current view.
     */
    private static RecyclerView list(CompletionSettlementListActivity a) {
        return a.findViewById(R.id.activity_completion_settlement_list_recycler);
    }

    @Test
    public void listsFirstReviewsAndBooksUnderTheTwoTabs() {
        // The title asserted below is expected to echo the titleName extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompletionSettlementListActivity.class)
                .putExtra("project_id", "1003").putExtra("global_id", "G1003").putExtra("titleName", "滨江店");
        CompletionSettlementListActivity a = Robolectric.buildActivity(CompletionSettlementListActivity.class, intent).setup().get();
        // Waits for exactly one row, so a load that yields two rows times out instead of passing.
        BackendRule.waitFor(() -> list(a).getAdapter().getItemCount() == 1, 5000);
        assertEquals("滨江店", ((TextView) a.findViewById(R.id.activity_completion_settlement_list_title)).getText().toString());
        assertEquals(List.of("已初审"), Screens.rowTexts(list(a), R.id.adapter_completion_settlement_list_item_status));
        assertEquals(List.of("结算初审金额：82000元"), Screens.rowTexts(list(a), R.id.adapter_completion_settlement_list_item_amount));

        // getNextStartedActivity removes the intent from the queue, so the later call in this test
        // sees only activities started after this tap.
        Screens.tapRow(list(a), 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CompletionSettlementFirstDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("JSCS0101", next.getStringExtra("code"));

        // the second tab: the settlement books
        RecyclerView tags = a.findViewById(R.id.activity_completion_settlement_list_recycler_top);
        // Both tabs show a single row, so waiting on the item count would pass at once. Waiting
        // for texts under the books tab's status id shows that the list has switched to the other
        // row layout.
        Screens.tapRow(tags, 1);
        BackendRule.waitFor(() -> !Screens.rowTexts(list(a), R.id.adapter_sett_iement_list_item_status).isEmpty(), 5000);
        assertEquals(List.of("待确认"), Screens.rowTexts(list(a), R.id.adapter_sett_iement_list_item_status));
        assertEquals(List.of("当前责任人：李四"), Screens.rowTexts(list(a), R.id.adapter_sett_iement_list_item_person));
        Screens.tapRow(list(a), 0);
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(settlementDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("JS0101", next.getStringExtra("code"));
    }

    @Test
    public void aFirstReviewShowsItsSectionsAndOpensItsList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompletionSettlementFirstDetailsActivity.class)
                .putExtra("code", "JSCS0101");
        CompletionSettlementFirstDetailsActivity a = Robolectric.buildActivity(CompletionSettlementFirstDetailsActivity.class, intent).setup().get();
        RecyclerView rv = a.findViewById(R.id.activity_completion_settlement_first_details_recycler);
        // The details are sectioned rows, so only a lower bound on the count is awaited. Exact
        // contents are checked by text.
        BackendRule.waitFor(() -> rv.getAdapter().getItemCount() > 2, 5000);
        // Lays the list out and collects every visible text, including texts from lists nested
        // inside rows. Passing texts.toString() as the message puts the whole screen into a
        // failure.
        List<String> texts = SettlementScreens.texts(rv);
        assertTrue(texts.toString(), texts.contains("JSCS0101"));
        assertTrue(texts.toString(), texts.contains("滨江店装修施工合同"));
        assertTrue(texts.toString(), texts.contains("已生效金额：2000.00元"));
        assertTrue(texts.toString(), texts.contains("清单内增减项：有"));
        // The opening bracket here is ASCII and the closing one full-width. contains matches
        // exactly, so both must stay as the screen shows them.
        assertTrue(texts.toString(), texts.contains("已确认(差异项2）"));
        assertTrue(texts.toString(), texts.contains("门头灯箱尺寸待复核"));

        SettlementScreens.tap(rv, "清单明细");
        // The start can follow asynchronous work, so it is polled with peek, which leaves the
        // intent queued for the get below.
        BackendRule.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CompletionSettlementBidListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("详情", next.getStringExtra("type"));
        JSONObject q = new JSONObject(next.getStringExtra("quota_items"));
        // Walks items[0].children[0].children[0], three levels down, to the first leaf, Q1.
        JSONObject q1 = q.getJSONArray("items").getJSONObject(0).getJSONArray("children").getJSONObject(0)
                .getJSONArray("children").getJSONObject(0);
        assertEquals("Q1", q1.getString("unique_code"));
        assertEquals("110", q1.getString("real_quantity"));
        assertEquals("500", q1.getString("sum_price"));
    }

    @Test
    public void anUnknownSettlementShowsTheBackendsMessage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompletionSettlementFirstDetailsActivity.class)
                .putExtra("code", "NOPE");
        // Only the toast is checked, so the activity itself is not kept.
        Robolectric.buildActivity(CompletionSettlementFirstDetailsActivity.class, intent).setup();
        BackendRule.waitFor(() -> {
            // Idling on each poll lets a toast posted when the response arrives actually get
            // shown.
            shadowOf(Looper.getMainLooper()).idle();
            // String.valueOf turns a missing toast into "null", which compares unequal instead of
            // throwing.
            return "结算单不存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
        }, 5000);
        assertEquals("结算单不存在", ShadowToast.getTextOfLatestToast());
    }
}
