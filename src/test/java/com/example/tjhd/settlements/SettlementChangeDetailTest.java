/*
 * A Robolectric test that opens settlement book JS0101 as u1 and taps its change row. It then
 * builds the change-sheet screen from the intent the tap started, waits for its one row, and
 * checks that row's code, name, status and amount.
 */
package com.example.tjhd.settlements;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.settlementManagement.SettlementChangeDetailActivity;
import com.example.tjhd.settlement.settlementDetailsActivity;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The change sheets a settlement book counts, opened from the book's 变更（洽商） row. */
@RunWith(RobolectricTestRunner.class)
public class SettlementChangeDetailTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/settlement.json");

    @Test
    public void theBookOpensItsChangeSheets() {
        // This class has no @Before, so the sign-in happens inside the test.
        backend.signInAs("u1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), settlementDetailsActivity.class).putExtra("code", "JS0101");
        settlementDetailsActivity book = Robolectric.buildActivity(settlementDetailsActivity.class, intent).setup().get();
        RecyclerView rv = book.findViewById(R.id.activity_settlement_details_recycler);
        // Waits for more than three rows, so that the row to tap has had a chance to load.
        BackendRule.waitFor(() -> rv.getAdapter().getItemCount() > 3, 5000);
        // The label must match exactly, full-width colon included.
        SettlementScreens.tap(rv, "变更（洽商）：");
        Intent next = shadowOf(book).getNextStartedActivity();
        assertEquals(SettlementChangeDetailActivity.class.getName(), next.getComponent().getClassName());

        // Built from the captured intent, so the screen gets exactly the extras the book passed.
        SettlementChangeDetailActivity a = Robolectric.buildActivity(SettlementChangeDetailActivity.class, next).setup().get();
        RecyclerView rows = a.findViewById(R.id.activity_settlement_change_detail_recycler);
        // Exactly one sheet is expected for this book.
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() == 1, 5000);
        assertEquals(List.of("单据编号：BG0009"), Screens.rowTexts(rows, R.id.adapter_new_completion_settlement_change_item_code));
        assertEquals(List.of("门头灯箱"), Screens.rowTexts(rows, R.id.adapter_new_completion_settlement_change_item_name));
        assertEquals(List.of("变更生效"), Screens.rowTexts(rows, R.id.adapter_new_completion_settlement_change_item_status));
        assertEquals(List.of("含税金额：2000.00元"), Screens.rowTexts(rows, R.id.adapter_new_completion_settlement_change_item_amount));
    }
}
