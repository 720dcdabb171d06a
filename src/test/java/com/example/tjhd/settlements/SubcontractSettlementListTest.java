/*
 * Drives the subcontract settlement list against the seeded local backend. The list loads one
 * pending subcontract, and tapping it starts the new-settlement screen for a result. Saving that
 * screen writes a settlement into the backend's store. Handing a result back to the list makes it
 * reload, show the reviewed state and the amount, and open the first-review details carrying the
 * saved settlement's code.
 */
package com.example.tjhd.settlements;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.completion_settlement.CompletionSettlementFirstDetailsActivity;
import com.example.tjhd.project_details.completion_settlement.NewSubcontractSettlementActivity;
import com.example.tjhd.project_details.completion_settlement.SubcontractSettlementListActivity;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** 分包结算 (the project page's module 719): the project's subcontracts and their settlement state. */
@RunWith(RobolectricTestRunner.class)
public class SubcontractSettlementListTest {
    /**
     * The rule starts a fresh backend from the subcontract seed before each test and stops it
     * afterwards, so each test sees the seeded data unchanged.
     */
    @Rule
    public BackendRule backend = new BackendRule("seed/subcontract.json");

    @Before
    public void signIn() {
        // This runs after the rule's before(), because JUnit rules wrap @Before methods. That
        // order matters: the token comes from the already running server and is written into the
        // "user" prefs the screens read.
        backend.signInAs("u1");
    }

    @Test
    public void aPendingSubcontractStartsItsSettlementAndThenOpensItsFirstReview() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubcontractSettlementListActivity.class)
                .putExtra("project_id", "1001").putExtra("titleName", "分包结算");
        // setup() runs the activity through create, start and resume, so its list request is
        // already under way here.
        SubcontractSettlementListActivity a = Robolectric.buildActivity(SubcontractSettlementListActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.activity_subcontract_settlement_list_recycler);
        // The rows come from an asynchronous request. waitFor idles the main looper until the
        // adapter holds the one seeded subcontract, and fails after 5 s.
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 1, 5000);
        assertEquals(List.of("待初审"), Screens.rowTexts(list, R.id.adapter_completion_settlement_list_item_status));
        // The expected text includes the label and its run of spaces exactly as the row formats
        // it.
        assertEquals(List.of("供应商：     恒达装饰工程有限公司"), Screens.rowTexts(list, R.id.adapter_completion_settlement_list_item_vendor));
        assertEquals(List.of("星河店装饰分包合同"), Screens.rowTexts(list, R.id.adapter_completion_settlement_list_item_contract_name));

        Screens.tapRow(list, 0);
        // The pending row starts the form for a result, not as a plain start; that result is what
        // later triggers the list's reload.
        ShadowActivity.IntentForResult start = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(NewSubcontractSettlementActivity.class.getName(), start.intent.getComponent().getClassName());
        assertEquals("1001", start.intent.getStringExtra("project_id"));
        assertEquals("C301", start.intent.getStringExtra("contract_id"));

        // start the settlement and save it as it stands
        NewSubcontractSettlementActivity s = Robolectric.buildActivity(NewSubcontractSettlementActivity.class, start.intent).setup().get();
        RecyclerView rows = s.findViewById(R.id.activity_new_subcontract_settlement_recycler);
        // Six rows means the form has loaded this contract's data; submitting earlier could save
        // an incomplete settlement.
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() == 6, 5000);
        s.findViewById(R.id.activity_new_subcontract_settlement_submit).performClick();
        BackendRule.waitFor(s::isFinishing, 5000);
        // The stored settlement's code is read back so the details link below can be matched to
        // this very settlement.
        String code = backend.store().snapshot("settlements").get(0).getAsJsonObject().get("code").getAsString();

        // coming back reloads the list: the subcontract has its first review
        shadowOf(a).receiveResult(start.intent, Activity.RESULT_CANCELED, null);
        BackendRule.waitFor(() -> Screens.rowTexts(list, R.id.adapter_completion_settlement_list_item_status).equals(List.of("已初审")), 5000);
        // The first-review amount matches the form's total: 1200 contract + 300 + 50 changes + 150
        // rewards − 30 deductions = 1670.00.
        assertEquals(List.of("结算初审金额：1670.00元"), Screens.rowTexts(list, R.id.adapter_completion_settlement_list_item_amount));
        Screens.tapRow(list, 0);
        // Once reviewed, the row opens its details with a plain start, so getNextStartedActivity
        // rather than the for-result variant.
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(CompletionSettlementFirstDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(code, details.getStringExtra("code"));
    }
}
