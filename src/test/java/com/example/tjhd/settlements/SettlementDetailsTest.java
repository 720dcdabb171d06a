/*
 * Robolectric tests for settlement book JS0101, against a seeded backend, signed in as u1. The
 * test checks the book's texts and the bid list that its "grown items" row opens. It then confirms
 * the book on the confirmation screen and checks the stored record. Finally it feeds the result
 * back and waits for the book to hide its buttons and show the confirmed amount.
 */
package com.example.tjhd.settlements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.completion_settlement.CompletionSettlementBidListActivity;
import com.example.tjhd.settlement.settlementConfirmationActivity;
import com.example.tjhd.settlement.settlementDetailsActivity;
import com.example.tjhd.support.BackendRule;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettlementDetailsTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/settlement.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    @Test
    public void aBookShowsItsSectionsOpensItsListAndIsConfirmed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), settlementDetailsActivity.class).putExtra("code", "JS0101");
        settlementDetailsActivity a = Robolectric.buildActivity(settlementDetailsActivity.class, intent).setup().get();
        RecyclerView rv = a.findViewById(R.id.activity_settlement_details_recycler);
        // More than three rows is taken as a sign that the sections have loaded.
        BackendRule.waitFor(() -> rv.getAdapter().getItemCount() > 3, 5000);
        assertEquals("结算书", ((TextView) a.findViewById(R.id.activity_settlement_details_title)).getText().toString());
        List<String> texts = SettlementScreens.texts(rv);
        assertTrue(texts.toString(), texts.contains("待确认"));
        assertTrue(texts.toString(), texts.contains("清单明细（1）"));
        assertTrue(texts.toString(), texts.contains("82000元"));
        // 收款比例 =（已收款金额/合同费用）* 100%: 30000 / (100000 + 5000)
        assertTrue(texts.toString(), texts.contains("28.57%"));

        // the list items that grew
        SettlementScreens.tap(rv, "清单内增加：");
        BackendRule.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(CompletionSettlementBidListActivity.class.getName(), list.getComponent().getClassName());
        // The list opens at tree level "2", the professions' children.
        assertEquals("2", list.getStringExtra("tree_level"));
        JSONArray professions = new JSONObject(list.getStringExtra("quota_items")).getJSONArray("items");
        // Only items that grew are passed. The first profession keeps one child, Q1, and the
        // second keeps none.
        assertEquals(1, professions.getJSONObject(0).getJSONArray("children").length());
        assertEquals("Q1", professions.getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("unique_code"));
        assertEquals(0, professions.getJSONObject(1).getJSONArray("children").length());

        // confirming
        RecyclerView buttons = a.findViewById(R.id.activity_settlement_details_recycler_button);
        // Visible while the book is awaiting confirmation.
        assertEquals(View.VISIBLE, buttons.getVisibility());
        SettlementScreens.tap(buttons, "结算确认");
        ShadowActivity sa = shadowOf(a);
        Intent confirmIntent = sa.peekNextStartedActivityForResult().intent;
        assertEquals(settlementConfirmationActivity.class.getName(), confirmIntent.getComponent().getClassName());
        // The confirmation screen is prefilled with the book's 82000.
        assertEquals("82000", confirmIntent.getStringExtra("settlement_confirm_amount"));
        settlementConfirmationActivity confirm = Robolectric.buildActivity(settlementConfirmationActivity.class, confirmIntent).setup().get();
        ((EditText) confirm.findViewById(R.id.activity_settlement_confirmation_amount)).setText("80000");
        confirm.findViewById(R.id.activity_settlement_confirmation_submit).performClick();
        // Waits until the confirmation screen has submitted and closed before reading the store.
        BackendRule.waitFor(() -> confirm.isFinishing(), 5000);
        JsonObject book = backend.store().find("settlements", "code", "JS0101");
        assertEquals("已生效", book.get("status").getAsString());
        assertEquals("张三", book.get("confirm_name").getAsString());
        // 50000 matches the 80000 confirmed minus the 30000 already received.
        assertEquals("50000", book.get("nopayment_amount").getAsString());

        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        // Feeding the result back makes the book reload. Hidden buttons mark the reloaded,
        // confirmed state.
        BackendRule.waitFor(() -> buttons.getVisibility() == View.GONE, 5000);
        texts = SettlementScreens.texts(rv);
        assertTrue(texts.toString(), texts.contains("已生效"));
        assertTrue(texts.toString(), texts.contains("确认金额："));
        assertTrue(texts.toString(), texts.contains("50000元"));
        // The ratio stays the same because the contract cost is unchanged.
        assertTrue(texts.toString(), texts.contains("28.57%"));
    }
}
