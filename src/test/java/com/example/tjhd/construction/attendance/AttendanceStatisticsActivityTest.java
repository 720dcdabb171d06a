/*
 * Exercises the monthly attendance statistics of a project on data seeded from
 * seed/navigation.json, signed in as u1. Each test opens AttendanceStatisticsActivity with a
 * project id and name and waits for the month label to fill in. It then reads the totals, the
 * per-day RecyclerView and the visibility of panels. Month paging is bounded by the project's
 * construction plan. The menu entry stored under key 396 in MyApplication.mGetMenu decides whether
 * the all-staff button shows, so signIn clears it and one test grants it. A project without a plan
 * gets only a toast.
 */
package com.example.tjhd.construction.attendance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.application.MyApplication;
import com.example.auth.GetMenuAuth;
import com.example.tjhd.R;
import com.example.tjhd.project_details.attendance.AllStaffMonthAttendanceActivity;
import com.example.tjhd.project_details.attendance.AttendanceStatisticsActivity;
import com.example.tjhd.project_details.attendance.PersonalMonthAttendanceActivity;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The attendance statistics of a month on a project: the month's totals, a day's clocks, month paging. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceStatisticsActivityTest {
    /**
     * A new rule is built for each test method; it serves the seeded projects G2003 and G2004.
     */
    @Rule
    public BackendRule backend = new BackendRule("seed/navigation.json");

    private AttendanceStatisticsActivity a;

    @Before
    public void signIn() {
        backend.signInAs("u1");
        // mGetMenu is static application state, so an entry granted by one test would leak into
        // the next; removing it keeps the all-staff button hidden by default.
        MyApplication.mGetMenu.remove("396");
    }

    private void open(String globalProjectId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttendanceStatisticsActivity.class)
                .putExtra("global_project_id", globalProjectId).putExtra("project_name", "星河店二期工程");
        // The project name comes from the intent and is shown as passed, not loaded.
        a = Robolectric.buildActivity(AttendanceStatisticsActivity.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private RecyclerView days() {
        return a.findViewById(R.id.activity_attendance_statistics_recycler);
    }

    @Test
    public void showsTheMonthAndADaysClocksAndPagesWithinThePlan() {
        open("G2003");
        // The month label is set only after the load, so waiting on it waits for the month's data.
        BackendRule.waitFor(() -> text(R.id.activity_attendance_statistics_time).equals("2024年06月"), 5000);
        assertEquals("星河店二期工程", text(R.id.activity_attendance_statistics_prjName));
        assertEquals("2024年06月签到统计", text(R.id.activity_attendance_statistics_head));
        // In June two days have records, one normal and one missing a clock, which gives 2 sign-in
        // days, 1 normal and 1 missing; one further day counts as absent.
        assertEquals("签到天数  2天", text(R.id.activity_attendance_statistics_month_data_tv1));
        assertEquals("正常签到天数  1天", text(R.id.activity_attendance_statistics_month_data_tv2));
        assertEquals("缺卡天数  1天", text(R.id.activity_attendance_statistics_month_data_tv3));
        assertEquals("缺勤天数  1天", text(R.id.activity_attendance_statistics_month_data_tv4));
        assertEquals("出勤工时  9.1小时", text(R.id.activity_attendance_statistics_month_data_tv5));
        assertEquals("统计截至 2024-06-30 23:59", text(R.id.activity_attendance_statistics_month_time));
        List<String> titles = Screens.rowTexts(days(), R.id.adapter_attendance_statistics_item_title);
        // There is one row per day of June, so 30 rows; days without a status show an empty title.
        assertEquals(30, titles.size());
        assertEquals(List.of("", "", "正常", "缺卡", "缺勤", ""), titles.subList(0, 6));
        // Row 2 is June 3, 2024, a Monday, so a row's position is its day of month minus one.
        assertEquals("周一", Screens.rowTexts(days(), R.id.adapter_attendance_statistics_item_week).get(2));
        // With entry 396 removed in signIn, the all-staff button area is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.activity_attendance_statistics_button_linear).getVisibility());

        // a day with a record shows its clocks; a day without one goes back to the month
        Screens.tapRow(days(), 3);
        // Tapping position 3 shows the clocks of June 4: a start clock at 09:05 with its place,
        // and a missing end clock whose address is hidden.
        assertEquals("2024年06月04日签到记录", text(R.id.activity_attendance_statistics_head));
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_attendance_statistics_day).getVisibility());
        assertEquals("打卡时间09:05", text(R.id.activity_attendance_statistics_day_start_work_content));
        assertEquals("星河广场3层", text(R.id.activity_attendance_statistics_day_start_work_address_name));
        assertEquals("缺卡", text(R.id.activity_attendance_statistics_day_end_work_content));
        assertEquals(View.GONE, a.findViewById(R.id.activity_attendance_statistics_day_end_work_address).getVisibility());
        // Position 0 is June 1, which has no record, so the screen returns to the month totals.
        Screens.tapRow(days(), 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_attendance_statistics_month).getVisibility());
        assertEquals("2024年06月签到统计", text(R.id.activity_attendance_statistics_head));

        // the plan's last month has no month after it; the months before it down to its first
        assertEquals(a.getResources().getColor(R.color.cCCCCCC),
                ((TextView) a.findViewById(R.id.activity_attendance_statistics_nextMonth_tv)).getCurrentTextColor());
        // The next-month tap does nothing, so the following last-month tap lands on May and not on
        // June.
        a.findViewById(R.id.activity_attendance_statistics_nextMonth).performClick();
        a.findViewById(R.id.activity_attendance_statistics_lastMonth).performClick();
        BackendRule.waitFor(() -> text(R.id.activity_attendance_statistics_time).equals("2024年05月"), 5000);
        assertEquals("签到天数  1天", text(R.id.activity_attendance_statistics_month_data_tv1));
        assertEquals("出勤工时  9.0小时", text(R.id.activity_attendance_statistics_month_data_tv5));
        // April is the plan's first month and has no records, so the no-data panel shows.
        a.findViewById(R.id.activity_attendance_statistics_lastMonth).performClick();
        BackendRule.waitFor(() -> text(R.id.activity_attendance_statistics_time).equals("2024年04月"), 5000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_attendance_statistics_month_noData).getVisibility());
        assertEquals(a.getResources().getColor(R.color.cCCCCCC),
                ((TextView) a.findViewById(R.id.activity_attendance_statistics_lastMonth_tv)).getCurrentTextColor());
        // A further tap on the greyed last-month button leaves the month at April; idle runs any
        // queued work before the check.
        a.findViewById(R.id.activity_attendance_statistics_lastMonth).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024年04月", text(R.id.activity_attendance_statistics_time));

        // my month's page, on the month shown
        a.findViewById(R.id.activity_attendance_statistics_look).performClick();
        // The look button starts the personal month page for the month currently shown, passed as
        // yyyy-MM in mYearsMoon.
        Intent mine = shadowOf(a).getNextStartedActivity();
        assertEquals(PersonalMonthAttendanceActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals("2024-04", mine.getStringExtra("mYearsMoon"));
        assertEquals("G2003", mine.getStringExtra("global_project_id"));
    }

    @Test
    public void theMonthPagesOfOneselfAndOfEveryone() {
        // Granting RW on entry 396 makes the all-staff button area visible.
        MyApplication.mGetMenu.put("396", new GetMenuAuth("RW"));
        open("G2003");
        BackendRule.waitFor(() -> text(R.id.activity_attendance_statistics_time).equals("2024年06月"), 5000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_attendance_statistics_button_linear).getVisibility());
        a.findViewById(R.id.activity_attendance_statistics_button).performClick();
        Intent all = shadowOf(a).getNextStartedActivity();
        assertEquals(AllStaffMonthAttendanceActivity.class.getName(), all.getComponent().getClassName());
        AllStaffMonthAttendanceActivity everyone = Robolectric.buildActivity(AllStaffMonthAttendanceActivity.class, all).setup().get();
        // Rows are added only after the load, so the wait is on the child count rather than on a
        // text.
        BackendRule.waitFor(() -> ((android.view.ViewGroup) everyone.findViewById(R.id.activity_month_attendance_list)).getChildCount() == 2, 5000);
        android.view.ViewGroup rows = everyone.findViewById(R.id.activity_month_attendance_list);
        assertEquals("李四", ((TextView) rows.getChildAt(1).findViewById(R.id.activity_month_attendance_row_name)).getText().toString());
        // This person has one sign-in day of 8.5 hours and no missing or absent days.
        assertEquals("签到1天  正常1天  缺卡0天  缺勤0天  工时8.5小时",
                ((TextView) rows.getChildAt(1).findViewById(R.id.activity_month_attendance_row_content)).getText().toString());

        // The personal page is opened directly for June, the same month as the statistics screen.
        Intent mineIntent = new Intent(RuntimeEnvironment.getApplication(), PersonalMonthAttendanceActivity.class)
                .putExtra("global_project_id", "G2003").putExtra("project_name", "星河店二期工程").putExtra("mYearsMoon", "2024-06");
        PersonalMonthAttendanceActivity mine = Robolectric.buildActivity(PersonalMonthAttendanceActivity.class, mineIntent).setup().get();
        BackendRule.waitFor(() -> ((android.view.ViewGroup) mine.findViewById(R.id.activity_month_attendance_list)).getChildCount() == 3, 5000);
        // Its summary repeats the June totals that the statistics screen showed for the signed-in
        // user.
        assertEquals("签到2天，正常1天，缺卡1天，缺勤1天，出勤工时9.1小时",
                ((TextView) mine.findViewById(R.id.activity_month_attendance_summary)).getText().toString());
        android.view.ViewGroup days = mine.findViewById(R.id.activity_month_attendance_list);
        // The first day row shows both clocks of that day.
        assertEquals("上班 08:58    下班 18:02",
                ((TextView) days.getChildAt(0).findViewById(R.id.activity_month_attendance_row_content)).getText().toString());
    }

    @Test
    public void aProjectWithoutAPlanHasNoStatistics() {
        // Clears earlier toasts so that the wait can only match one raised by this open.
        ShadowToast.reset();
        open("G2004");
        // G2004 has no construction plan, so the screen raises a toast instead of loading a month.
        BackendRule.waitFor(() -> "项目未设置施工计划，暂无考勤统计".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // With no plan no month is chosen, and the month label stays empty.
        assertEquals("", text(R.id.activity_attendance_statistics_time));
    }
}
