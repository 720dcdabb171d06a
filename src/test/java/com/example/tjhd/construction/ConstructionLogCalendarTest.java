/*
 * Tests the construction log month view: it opens on the last month of a finished plan, steps back
 * one month, and checks the day grid's leading blanks, day numbers, status marks and log icon.
 * Tapping a day starts the log details screen with that date and the project id.
 */
package com.example.tjhd.construction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.builder.BuilderDiaryActivity;
import com.example.tjhd.project_details.construction_process.construction_log_details.Construction_of_the_log_details_Activity;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** 施工日志's month (BuilderDiaryDayAdapter): the plan's days with their logs, a day opens its log. */
@RunWith(RobolectricTestRunner.class)
public class ConstructionLogCalendarTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/module_lists.json");

    @Test
    public void showsTheMonthsLogsAndOpensADay() {
        backend.signInAs("u1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuilderDiaryActivity.class)
                .putExtra("project_id", "3001").putExtra("titleName", "施工日志");
        BuilderDiaryActivity a = Robolectric.buildActivity(BuilderDiaryActivity.class, intent).setup().get();
        TextView month = a.findViewById(R.id.activity_builder_diary_month);
        // the plan is over, so its last month comes first
        BackendRule.waitFor(() -> month.getText().toString().equals("2024-06"), 5000);
        // The before button moves one month back.
        a.findViewById(R.id.activity_builder_diary_before).performClick();
        BackendRule.waitFor(() -> month.getText().toString().equals("2024-05"), 5000);

        RecyclerView days = a.findViewById(R.id.activity_builder_diary_recycler);
        // 2024-05-01 is a Wednesday: three empty cells come first
        assertEquals(3 + 31, days.getAdapter().getItemCount());
        List<String> numbers = Screens.rowTexts(days, R.id.adapter_builder_diary_item_day_tv);
        List<String> marks = Screens.rowTexts(days, R.id.adapter_builder_diary_item_day_realType);
        // Cells after the three blanks map to days as index minus 3 plus 1, so index 3 + 8 = 11 is
        // the 9th, marked 延迟, and 3 + 12 is the 13th, marked 停工.
        assertEquals("9", numbers.get(3 + 8));
        assertEquals("延迟", marks.get(3 + 8));
        assertEquals("停工", marks.get(3 + 12));
        assertEquals(View.VISIBLE, days.findViewHolderForAdapterPosition(3 + 7).itemView
                .findViewById(R.id.adapter_builder_diary_item_day_image).getVisibility()); // 8th: logged on time

        // Tapping the 9th passes its date as 2024-05-09 together with the project id.
        Screens.tapRow(days, 3 + 8);
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(Construction_of_the_log_details_Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2024-05-09", opened.getStringExtra("date"));
        assertEquals("3001", opened.getStringExtra("project_id"));
    }
}
