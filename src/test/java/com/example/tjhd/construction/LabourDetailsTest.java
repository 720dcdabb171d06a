/*
 * Checks that the planned cumulative labour figure on a day's log opens into a breakdown whose
 * rows add up to it. The log for project 2001 is opened and awaited until its labour row shows the
 * total. The test then clicks that row's plan link, builds the started breakdown page from the
 * intent, and reads its five rows through Screens once they load.
 */
package com.example.tjhd.construction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.construction_process.construction_log_details.Construction_of_the_log_details_Activity;
import com.example.tjhd.project_details.construction_process.progress.manual.Manual_for_detailsActivity;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The labour behind a log's 计划累计人工 figure. */
@RunWith(RobolectricTestRunner.class)
public class LabourDetailsTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/progress.json");

    @Test
    public void thePlannedLabourAddsUpToTheLogsFigure() {
        // Signing in happens inside the test because this class has no @Before method.
        backend.signInAs("u1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Construction_of_the_log_details_Activity.class)
                .putExtra("date", "2024-05-09").putExtra("project_id", "2001");
        Construction_of_the_log_details_Activity log = Robolectric.buildActivity(Construction_of_the_log_details_Activity.class, intent).setup().get();
        RecyclerView rows = log.findViewById(R.id.activity_construction_of_the_log_details_recycler);
        BackendRule.waitFor(() -> Screens.rowTexts(rows, R.id.adapter_construction_log_details_sggk_jhljrg).equals(List.of("12.5 人")), 5000);
        // The texts are discarded; the call is made only for its effect on the list before a child
        // view is reached directly.
        Screens.rowTexts(rows, R.id.adapter_construction_log_details_sggk_linear_plan);
        // The plan link is taken from the recycler's second child view, so this depends on the
        // order of rows on the page.
        rows.getChildAt(1).findViewById(R.id.adapter_construction_log_details_sggk_linear_plan).performClick();
        Intent next = shadowOf(log).getNextStartedActivity();
        assertEquals(Manual_for_detailsActivity.class.getName(), next.getComponent().getClassName());

        Manual_for_detailsActivity a = Robolectric.buildActivity(Manual_for_detailsActivity.class, next).setup().get();
        RecyclerView list = a.findViewById(R.id.activity_manual_for_details_recycler);
        // There are five rows: a total row, then one row per day, team and trade.
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 5, 5000);
        assertEquals(List.of("合计", "2024-05-08  装饰班组  木工", "2024-05-08  装饰班组  电工", "2024-05-09  装饰班组  木工",
                "2024-05-09  装饰班组  电工"), Screens.rowTexts(list, R.id.adapter_text_item_title));
        // Worked total: 4.5 + 2 + 4 + 2 = 12.5, the same figure the log page shows. Whole figures
        // are shown without a decimal part, as in 2 人 and 4 人.
        assertEquals(List.of("12.5 人", "4.5 人", "2 人", "4 人", "2 人"), Screens.rowTexts(list, R.id.adapter_text_item_content));
    }
}
