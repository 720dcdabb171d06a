/*
 * Robolectric tests of the clock-in records screen, run against a backend seeded from a JSON file
 * with user u1 signed in before each test. Each test opens the activity with extras that select a
 * main order (type 主单 with a code) or a sub order (type 子单 with a dispatch_id and obj_type). It
 * then waits up to five seconds for the list to load and reads row texts from the outer list and
 * from lists nested in its rows. A main order nests days, then workers, then clocks, while a sub
 * order starts at workers.
 */
package com.example.tjhd.maintenance;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClockInRecordsTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/maintenance_work.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    /**
     * setup() runs the activity through create, start and resume, but the records arrive later, so
     * callers must still wait on the list before reading it.
     */
    private static checkInRecordsActivity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), checkInRecordsActivity.class).putExtras(extras);
        return Robolectric.buildActivity(checkInRecordsActivity.class, intent).setup().get();
    }

    private static RecyclerView list(checkInRecordsActivity a) {
        return a.findViewById(R.id.activity_check_in_records_recycler);
    }

    /** The nested list of the row at this position. */
    private static RecyclerView nested(RecyclerView list, int position, int id) {
        // The result is thrown away; the call is made only for its effect on the list before
        // findViewHolderForAdapterPosition, which gives null for a position with no bound holder
        // and would make the next line throw.
        Screens.rowTexts(list, View.NO_ID);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void aMainOrderListsItsClocksByDayThenWorker() {
        checkInRecordsActivity a = open(new Intent().putExtra("type", "主单").putExtra("code", "WX202407010001"));
        // The adapter can still be null right after setup, so it is checked before its count.
        BackendRule.waitFor(() -> list(a).getAdapter() != null && list(a).getAdapter().getItemCount() == 2, 5000);
        // Days run newest first, which puts 2024-07-01 at position 1.
        assertEquals(List.of("2024-07-02", "2024-07-01"), Screens.rowTexts(list(a), R.id.adapter_check_in_records_one_name));
        // Position 1 is the earlier day, 2024-07-01, as the assertion above orders them.
        RecyclerView firstDay = nested(list(a), 1, R.id.adapter_check_in_records_one_recycler);
        assertEquals(List.of("张三", "李四"), Screens.rowTexts(firstDay, R.id.adapter_check_in_records_two_name));
        RecyclerView clocks = nested(firstDay, 0, R.id.adapter_check_in_records_two_recycler);
        assertEquals(List.of("2024-07-01 09:00"), Screens.rowTexts(clocks, R.id.adapter_check_in_records_three_time1));
        assertEquals(List.of("2024-07-01 17:30"), Screens.rowTexts(clocks, R.id.adapter_check_in_records_three_time2));
        // The hours are derived from the two times: 09:00 to 17:30 is 8 h 30 min, shown as 8.5.
        assertEquals(List.of("8.5"), Screens.rowTexts(clocks, R.id.adapter_check_in_records_three_time3));
        assertEquals(View.GONE, a.findViewById(R.id.activity_check_in_records_no_data).getVisibility());
    }

    @Test
    public void aSubOrderListsItsClocksByWorker() {
        checkInRecordsActivity a = open(new Intent().putExtra("type", "子单").putExtra("dispatch_id", "D1").putExtra("obj_type", "维修"));
        BackendRule.waitFor(() -> list(a).getAdapter() != null && list(a).getAdapter().getItemCount() == 2, 5000);
        assertEquals(List.of("张三", "李四"), Screens.rowTexts(list(a), R.id.adapter_check_in_management_item_name));
        RecyclerView mine = nested(list(a), 0, R.id.adapter_check_in_management_item_recycler);
        // The first worker's clocks sit directly under the worker row, with no day level in
        // between.
        assertEquals(List.of("8.5", "3.17"), Screens.rowTexts(mine, R.id.adapter_check_in_records_three_time3));
    }

    @Test
    public void anOrderWithoutClocksShowsTheEmptyView() {
        checkInRecordsActivity a = open(new Intent().putExtra("type", "主单").putExtra("code", "WX202407080003"));
        // The wait is on the empty view and not on the count, because a count of 0 also holds
        // before the answer arrives.
        BackendRule.waitFor(() -> a.findViewById(R.id.activity_check_in_records_no_data).getVisibility() == View.VISIBLE, 5000);
        assertEquals(0, list(a).getAdapter().getItemCount());
    }
}
