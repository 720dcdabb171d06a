/*
 * Drives the points screen against a backend seeded from seed/mine_deposit.json, with u1 signed in
 * before each test, and checks what the screen shows and what its buttons do. openPoints builds
 * the activity and waits for its three task rows, since each test reads or taps those rows. One
 * test claims a finished task and follows the change through the total, the button labels, the
 * stored task and record rows, and the result handed back. The other two follow the task and
 * record links into the next screens, building each from the intent the points screen started.
 */
package com.example.tjhd.fragment.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.examination.AssessmentTitleActivity;
import com.example.tjhd.fragment.mine.school.MyIntegralActivity;
import com.example.tjhd.fragment.mine.school.MyIntegralRecordActivity;
import com.example.tjhd.project_details.project_fund_management.FundScreens;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyIntegralTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/mine_deposit.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    /**
     * Casts the view with the given id to TextView and returns its text as a String; a view of
     * another type fails the cast.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private MyIntegralActivity openPoints() {
        MyIntegralActivity a = Robolectric.buildActivity(MyIntegralActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyIntegralActivity.class)).setup().get();
        RecyclerView rows = a.findViewById(R.id.activity_my_integral_recycler);
        // The rows reach the adapter after setup returns, so the test waits until three items are
        // there before any assertion reads them.
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() == 3, 5000);
        return a;
    }

    @Test
    public void showsThePointsAndClaimsAFinishedTask() {
        MyIntegralActivity a = openPoints();
        RecyclerView rows = a.findViewById(R.id.activity_my_integral_recycler);
        // The seed puts the total at 120. Claiming the 20-point task below makes it 140 (120 +
        // 20), which both the wait and the result extra check.
        assertEquals("120", text(a, R.id.activity_my_integral_number));
        assertEquals("再获得80积分可升级为银匠", text(a, R.id.activity_my_integral_content));
        assertEquals(Arrays.asList("安全施工考核", "完善企业资料", "首次接单"), Screens.rowTexts(rows, R.id.adapter_my_integral_item_name));
        assertEquals(Arrays.asList("去完成", "领取", "已领取"), Screens.rowTexts(rows, R.id.adapter_my_integral_item_button));

        // Tapping the row labelled 领取 claims that task. The total changes later, so the wait on
        // "140" comes before the toast and row checks.
        FundScreens.withText(rows, "领取").performClick();
        BackendRule.waitFor(() -> text(a, R.id.activity_my_integral_number).equals("140"), 5000);
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("去完成", "已领取", "已领取"), Screens.rowTexts(rows, R.id.adapter_my_integral_item_button));
        // Task 12 is stored with status "2" once claimed, which matches its row now reading 已领取.
        assertEquals("2", backend.store().find("point_tasks", "id", "12").get("status").getAsString());
        JsonArray records = backend.store().snapshot("point_records");
        // The claim appends one record, so the seed's two records become three, and the new one is
        // at index 2.
        assertEquals(3, records.size());
        assertEquals("20", records.get(2).getAsJsonObject().get("point").getAsString());
        assertEquals("入驻积分", records.get(2).getAsJsonObject().get("type").getAsString());
        // the mine tab gets the new total back
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("140", shadowOf(a).getResultIntent().getStringExtra("point"));
    }

    @Test
    public void aTaskToDoOpensItsAssessment() {
        MyIntegralActivity a = openPoints();
        FundScreens.withText(a.findViewById(R.id.activity_my_integral_recycler), "去完成").performClick();
        // getNextStartedActivity takes the intent the tap started. The assessment screen is then
        // built from that same intent, so its extras arrive as the app sent them.
        Intent exam = shadowOf(a).getNextStartedActivity();
        assertEquals(AssessmentTitleActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals("E1", exam.getStringExtra("exam_id"));
        assertEquals("e3", exam.getStringExtra("eid"));
        AssessmentTitleActivity screen = Robolectric.buildActivity(AssessmentTitleActivity.class, exam).setup().get();
        // the title page is the backend's assessment E1, not the task's echo
        BackendRule.waitFor(() -> text(screen, R.id.activity_assessment_title_title).equals("安全施工考核（2024版）"), 5000);
        // The content is the description and three numbered facts joined by newlines; the string
        // must match exactly, separators included.
        assertEquals("考查高空作业与临时用电的安全规范\n题目数量：20题\n考核时长：30分钟\n及格分数：80分",
                text(screen, R.id.activity_assessment_title_content));
    }

    @Test
    public void listsThePointRecordsNewestFirst() {
        MyIntegralActivity a = openPoints();
        a.findViewById(R.id.activity_my_integral_recording_linear).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MyIntegralRecordActivity.class.getName(), next.getComponent().getClassName());
        MyIntegralRecordActivity records = Robolectric.buildActivity(MyIntegralRecordActivity.class, next).setup().get();
        RecyclerView rows = records.findViewById(R.id.activity_my_integral_record_recycler);
        // The record screen loads its rows on its own, so the test waits for the seed's two
        // records before reading them.
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() == 2, 5000);
        // The +20 record must come before the +100 record, which is the newest-first order the
        // test name claims.
        assertEquals(Arrays.asList("完成星河店施工", "企业入驻"), Screens.rowTexts(rows, R.id.adapter_my_integral_record_item_name));
        assertEquals(Arrays.asList("+20", "+100"), Screens.rowTexts(rows, R.id.adapter_my_integral_record_item_number));
    }
}
