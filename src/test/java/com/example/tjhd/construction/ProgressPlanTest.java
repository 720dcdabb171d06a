/*
 * Covers two planning pages. The preceding-task picker returns the picked tasks as JSON. The
 * shut-down calendar refuses certain days, asks for a reason and stores each chosen day with that
 * reason. openTasks and openShut build each page for project 2001 with fixed extras, and day finds
 * a calendar cell by its number. Results are read from the shadow's result code and intent, and
 * saved records from the backend store.
 */
package com.example.tjhd.construction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.construction_process.progress.Add_tasks_Activity;
import com.example.tjhd.project_details.set_shut.setShutDateActivity;
import com.example.tjhd.project_details.set_shut.showShutListActivity;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The progress plan: picking preceding tasks, and shutting days down. */
@RunWith(RobolectricTestRunner.class)
public class ProgressPlanTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/progress.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    /**
     * The date, a single removeId of 3 and an empty finish_gantt_id are fixed, and with them the
     * list shows four tasks.
     */
    private static Add_tasks_Activity openTasks() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Add_tasks_Activity.class)
                .putExtra("project_id", "2001").putExtra("date", "2024-05-16").putExtra("removeId", "3")
                .putExtra("finish_gantt_id", "");
        return Robolectric.buildActivity(Add_tasks_Activity.class, intent).setup().get();
    }

    private static List<String> taskNames(Add_tasks_Activity a) {
        return Screens.rowTexts(a.findViewById(R.id.activity_add_tasks_recycler), R.id.adapter_add_tasks_item_name);
    }

    @Test
    public void picksPrecedingTasks() {
        // nothing picked: the page closes with no tasks
        Add_tasks_Activity none = openTasks();
        // Closing with nothing picked still finishes at once.
        BackendRule.waitFor(() -> taskNames(none).size() == 4, 5000);
        none.findViewById(R.id.activity_add_tasks_button).performClick();
        assertTrue(none.isFinishing());
        // The result code is 2 whether or not anything was picked, and with no pick xzrw is an
        // empty string, not null.
        assertEquals(2, shadowOf(none).getResultCode());
        assertEquals("", shadowOf(none).getResultIntent().getStringExtra("xzrw"));

        Add_tasks_Activity a = openTasks();
        BackendRule.waitFor(() -> taskNames(a).size() == 4, 5000);
        // These are the seeded tasks in list order.
        assertEquals(List.of("拆除工程", "水电改造", "墙面涂装", "地面铺装"), taskNames(a));
        a.findViewById(R.id.activity_add_tasks_so).performClick();
        ((EditText) a.findViewById(R.id.activity_add_tasks_title_edittext)).setText("涂装");
        // Typing 涂装 leaves only 墙面涂装.
        BackendRule.waitFor(() -> taskNames(a).equals(List.of("墙面涂装")), 5000);
        Screens.tapRow(a.findViewById(R.id.activity_add_tasks_recycler), 0);
        // Cancelling the search restores all four rows and keeps the pick made while filtered, as
        // the result order shows.
        a.findViewById(R.id.activity_add_tasks_cancel).performClick();
        BackendRule.waitFor(() -> taskNames(a).size() == 4, 5000);
        // With the full list back, row 0 is 拆除工程.
        Screens.tapRow(a.findViewById(R.id.activity_add_tasks_recycler), 0);
        a.findViewById(R.id.activity_add_tasks_button).performClick();
        BackendRule.waitFor(a::isFinishing, 5000);

        assertEquals(2, shadowOf(a).getResultCode());
        // xzrw is a JSON object string whose data array holds the picked tasks.
        JsonArray picked = JsonParser.parseString(shadowOf(a).getResultIntent().getStringExtra("xzrw"))
                .getAsJsonObject().getAsJsonArray("data");
        List<String> names = new ArrayList<>();
        picked.forEach(t -> names.add(t.getAsJsonObject().get("name").getAsString()));
        // The order follows the taps: the task picked under search comes first.
        assertEquals(List.of("墙面涂装", "拆除工程"), names);
        JsonObject first = picked.get(0).getAsJsonObject();
        // The first task has plan_progress 0 and the second a min of 100. Both values come back as
        // strings.
        assertEquals("0", first.get("plan_progress").getAsString());
        assertEquals("100", picked.get(1).getAsJsonObject().get("min").getAsString());
    }

    private static setShutDateActivity openShut() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), setShutDateActivity.class)
                .putExtra("project_id", "2001").putExtra("titleName", "星河店装修工程");
        return Robolectric.buildActivity(setShutDateActivity.class, intent).setup().get();
    }

    /** The calendar's cell of this day of the shown month. */
    private static View day(setShutDateActivity a, String day) {
        // The texts are discarded; the call is made only for its effect on the grid before its
        // children are scanned.
        RecyclerView grid = a.findViewById(R.id.activity_set_shut_date_recycler);
        Screens.rowTexts(grid, View.NO_ID);
        // Only children that are currently laid out are scanned. Cells that are not VISIBLE are
        // skipped, so a hidden cell with the same number cannot match.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            TextView tv = cell.findViewById(R.id.adapter_set_shut_day_item_tv);
            if (cell.getVisibility() == View.VISIBLE && tv.getText().toString().equals(day)) {
                return cell;
            }
        }
        // A missing day fails the test at once instead of returning null.
        throw new AssertionError("no day " + day);
    }

    @Test
    public void shutsDaysDown() {
        setShutDateActivity a = openShut();
        TextView month = a.findViewById(R.id.activity_set_shut_date_title_date);
        // The month title is awaited as the sign that the calendar has loaded, shown as the year
        // followed by a two-digit month.
        BackendRule.waitFor(() -> month.getText().toString().equals("2024年05月"), 5000);
        assertEquals("星河店装修工程", ((TextView) a.findViewById(R.id.activity_set_shut_date_title)).getText().toString());
        // Day 13 already has a shut-down in the seed, so its cell shows the stop marker.
        assertEquals(View.VISIBLE, day(a, "13").findViewById(R.id.adapter_set_shut_day_item_stop).getVisibility());

        a.findViewById(R.id.activity_set_shut_date_button).performClick();
        // Submitting before any day is picked is refused with a toast.
        assertEquals("请选择停工日期", Views.toast());
        day(a, "6").performClick();
        // Three kinds of day are refused with a hint dialog: the plan's first day, a day that
        // already has a log, and a day outside the plan. Each dialog is dismissed before the next
        // tap.
        assertEquals("项目第一天，无法设置停工，请调整进度计划开始日期", Views.hint());
        Views.tap(Views.dialog(), "知道了");
        day(a, "9").performClick();
        assertEquals("当天已填报日志，无法设置停工", Views.hint());
        Views.tap(Views.dialog(), "知道了");
        day(a, "3").performClick();
        assertEquals("不在进度计划日期范围内，无法设置停工", Views.hint());
        Views.tap(Views.dialog(), "知道了");

        day(a, "20").performClick();
        day(a, "21").performClick();
        // The picked days are listed under the calendar by their full date.
        assertTrue(Views.withText(a.findViewById(R.id.activity_set_shut_date_list), "2024-05-21") != null);
        a.findViewById(R.id.activity_set_shut_date_button).performClick();
        // With days picked but no reason given, the submit asks for a reason.
        assertEquals("请输入停工原因", Views.toast());

        // the days already shut down
        a.findViewById(R.id.activity_set_shut_date_show_stop).performClick();
        Intent shown = shadowOf(a).getNextStartedActivity();
        showShutListActivity list = Robolectric.buildActivity(showShutListActivity.class, shown).setup().get();
        ListView days = list.findViewById(R.id.activity_show_shut_list_list);
        // The shut-down list holds only the seeded day, since nothing new has been saved yet.
        BackendRule.waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() == 1, 5000);

        ((EditText) a.findViewById(R.id.activity_set_shut_date_edit)).setText("材料未到场");
        a.findViewById(R.id.activity_set_shut_date_button).performClick();
        // The submit asks for confirmation in a dialog before saving.
        Views.tap(Views.dialog(), "确定停工");
        BackendRule.waitFor(a::isFinishing, 5000);
        // The success toast is read after the page has finished.
        assertEquals("操作成功", Views.toast());
        List<String> stored = new ArrayList<>();
        backend.store().snapshot("construction_shut_dates").forEach(s -> stored.add(
                s.getAsJsonObject().get("shut_date").getAsString() + " " + s.getAsJsonObject().get("reason").getAsString()));
        // The stored shut-downs are in order: the seeded day first, then the two new days, each
        // with the reason typed here.
        assertEquals(List.of("2024-05-13 小区停电", "2024-05-20 材料未到场", "2024-05-21 材料未到场"), stored);
        // the plan moves on by the days shut down
        assertEquals("2024-07-02", backend.store().find("construction_projects", "project_id", "2001").get("plan_end").getAsString());
    }
}
