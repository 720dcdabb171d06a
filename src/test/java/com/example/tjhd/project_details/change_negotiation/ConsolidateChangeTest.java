/*
 * Robolectric tests for merging change records. An initiation type is picked in
 * SelectTheInitiationTypeActivity, which starts ConsolidateChangeActivity with the chosen name; at
 * least two pending changes of that type are then merged into a new change shown in
 * ChangeDetailsActivity. Screens are chained by building each one from the Intent the previous one
 * started, and the backend store is queried afterwards to check the merged record and the source
 * record. Unlike the list tests, this file puts no right into mGetMenu.
 */
package com.example.tjhd.project_details.change_negotiation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.change_order.ChangeDetailsActivity;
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

@RunWith(RobolectricTestRunner.class)
public class ConsolidateChangeTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/change.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    @Test
    public void picksATypeAndMergesItsPendingChanges() {
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), SelectTheInitiationTypeActivity.class)
                .putExtra("global_id", "G1001").putExtra("project_id", "1001");
        SelectTheInitiationTypeActivity picker = Robolectric.buildActivity(SelectTheInitiationTypeActivity.class, pick).setup().get();
        // Pressing confirm with no type chosen posts a toast; idling the main looper lets the
        // toast be shown before it is read.
        picker.findViewById(R.id.activity_select_the_initiation_type_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("请选择发起类型", ShadowToast.getTextOfLatestToast());
        RecyclerView types = picker.findViewById(R.id.activity_select_the_initiation_type_recycler);
        assertEquals(List.of("项目经理", "装饰班组", "暖通班组", "拆除班组"),
                Screens.rowTexts(types, R.id.adapter_select_the_initiation_type_name));
        // Row 1 is 装饰班组, which becomes the selectName extra of the next screen.
        Screens.tapRow(types, 1);
        picker.findViewById(R.id.activity_select_the_initiation_type_button).performClick();
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals("装饰班组", next.getStringExtra("selectName"));
        // The picker finishes itself once it has started the merge screen.
        assertTrue(picker.isFinishing());

        ConsolidateChangeActivity merge = Robolectric.buildActivity(ConsolidateChangeActivity.class, next).setup().get();
        RecyclerView list = merge.findViewById(R.id.activity_consolidate_change_recycler);
        // the team's valid changes awaiting a decision: not the frozen or the invalid one
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 2, 5000);
        assertEquals(List.of("墙面材料变更，品牌方要求", "增加插座点位"),
                Screens.rowTexts(list, R.id.adapter_consolidate_change_item_name));

        // Both rows start selected, so tapping row 1 leaves a single row and the merge is refused.
        Screens.tapRow(list, 1); // deselected: one is too few
        merge.findViewById(R.id.activity_consolidate_change_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("请至少选择两条变更（洽商）数据", ShadowToast.getTextOfLatestToast());

        // A second tap selects the row again, leaving two rows selected.
        Screens.tapRow(list, 1);
        merge.findViewById(R.id.activity_consolidate_change_button).performClick();
        // The merge completes through the backend, so the test waits for the screen to finish
        // before reading the started Intent.
        BackendRule.waitFor(merge::isFinishing, 5000);
        Intent details = shadowOf(merge).getNextStartedActivity();
        assertEquals(ChangeDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The merged record is found by the code the details screen receives; its price_tax is the
        // merged amount, 4700.50.
        JsonObject merged = backend.store().find("changes", "code", details.getStringExtra("code"));
        assertEquals("4700.50", merged.get("price_tax").getAsString());
        // A source change of the merge changes its status to 已合并.
        assertEquals("已合并", backend.store().find("changes", "code", "BG202405070002").get("status").getAsString());

        ChangeDetailsActivity shown = Robolectric.buildActivity(ChangeDetailsActivity.class, details).setup().get();
        TextView amount = shown.findViewById(R.id.activity_change_details_amount);
        // The details screen loads the merged record and shows the same 4700.50 with a 元 suffix.
        BackendRule.waitFor(() -> amount.getText().toString().equals("金额（含税）：4700.50元"), 5000);
    }

    @Test
    public void changingTheTypeReloadsTheList() {
        // Opened directly with a type, skipping the picker.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsolidateChangeActivity.class)
                .putExtra("global_id", "G1001").putExtra("project_id", "1001").putExtra("selectName", "装饰班组");
        ConsolidateChangeActivity merge = Robolectric.buildActivity(ConsolidateChangeActivity.class, intent).setup().get();
        RecyclerView list = merge.findViewById(R.id.activity_consolidate_change_recycler);
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 2, 5000);

        merge.findViewById(R.id.activity_consolidate_change_type_linear).performClick();
        // The type row starts the picker for a result and passes the current type, so the picker
        // can show it as chosen.
        Intent picker = shadowOf(merge).getNextStartedActivityForResult().intent;
        assertEquals("装饰班组", picker.getStringExtra("selectName"));
        shadowOf(merge).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().putExtra("selectName", "项目经理"));
        // Returning 项目经理 reloads the list to that team's single pending change and updates the
        // type label.
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 1, 5000);
        assertEquals(List.of("门头灯箱加大"), Screens.rowTexts(list, R.id.adapter_consolidate_change_item_name));
        assertEquals("项目经理", ((TextView) merge.findViewById(R.id.activity_consolidate_change_type)).getText().toString());
    }
}
