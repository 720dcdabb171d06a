/*
 * Opens the process acceptance list for project 3001, waits for its three bills, checks each row's
 * name, state, group title and acceptor line, then taps the third row. The started intent carries
 * that bill's project_id, main_id and mall_group, and the details screen built from that same
 * intent loads the bill's title.
 */
package com.example.tjhd.acceptance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.process_acceptance.ProcessAcceptanceListActivity;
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

/** 工序验收's list (processAcceptanceListAdapter): the project's bills by mall group, a bill opens its details. */
@RunWith(RobolectricTestRunner.class)
public class ProcessAcceptanceListTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/module_lists.json");

    @Test
    public void listsTheBillsByGroupAndOpensOne() {
        // Sign-in must precede setup(), which runs the activity's lifecycle at once.
        backend.signInAs("u1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProcessAcceptanceListActivity.class)
                .putExtra("project_id", "3001").putExtra("titleName", "工序验收");
        ProcessAcceptanceListActivity a = Robolectric.buildActivity(ProcessAcceptanceListActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.activity_process_acceptance_list_recycler);
        // The rows fill asynchronously, so this polls for up to 5000 ms until all 3 are present.
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 3, 5000);
        assertEquals(List.of("水电验收", "吊顶验收", "墙面验收"), Screens.rowTexts(list, R.id.adapter_process_acceptance_list_item_name));
        assertEquals(List.of("待申请", "合格", "待验收"), Screens.rowTexts(list, R.id.adapter_process_acceptance_list_item_type));
        // The second bill shows an empty group title, yet rowTexts still returns three entries,
        // one per row.
        assertEquals(List.of("一层商铺", "", "二层商铺"), Screens.rowTexts(list, R.id.adapter_process_acceptance_list_item_title));
        // Only the second row, the passed bill, is checked for its acceptor line.
        assertEquals("验收人：李四", Screens.rowTexts(list, R.id.adapter_process_acceptance_list_item_acceptor).get(1));

        // Row 2, the 待验收 bill, carries main id M3 and mall group G2.
        Screens.tapRow(list, 2);
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(processAcceptanceDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("3001", opened.getStringExtra("project_id"));
        assertEquals("M3", opened.getStringExtra("main_id"));
        assertEquals("G2", opened.getStringExtra("mall_group"));

        // Building the details from the tapped intent proves its extras are enough for the details
        // to load 墙面验收, the name the list showed.
        processAcceptanceDetailsActivity details = Robolectric.buildActivity(processAcceptanceDetailsActivity.class, opened).setup().get();
        TextView title = details.findViewById(R.id.activity_process_acceptance_details_title);
        BackendRule.waitFor(() -> title.getText().toString().equals("墙面验收"), 5000);
    }
}
