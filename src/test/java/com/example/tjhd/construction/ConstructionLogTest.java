/*
 * Drives the daily construction log page under Robolectric against a seeded backend, with u1
 * signed in before each test. Each test opens the log through open with a project id and a day. It
 * then polls with BackendRule.waitFor until the asynchronously loaded rows appear, and reads row
 * texts through Screens from two recyclers: the log body and its comments. Pages that the log
 * launches are taken from its shadow's started-intent queue and built by hand from those intents,
 * and their results are handed back with receiveResult. Assertions cover both what the screens
 * show and what the backend store holds afterwards.
 */
package com.example.tjhd.construction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.construction_process.construction_log_details.Construction_of_the_log_details_Activity;
import com.example.tjhd.project_details.construction_process.progress.Add_tasks_Activity;
import com.example.tjhd.project_details.construction_process.progress.new_progress_fill_Activity;
import com.example.tjhd.questions_submitted.Add_comments_Activity;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** The construction log of a day: its rows, its comments, and filling it in. */
@RunWith(RobolectricTestRunner.class)
public class ConstructionLogTest {
    /**
     * The rule is built from the same progress seed file in all four test classes here. Ids such
     * as 2001, 2002, D1 and gantt record 2 name records from that seed.
     */
    @Rule
    public BackendRule backend = new BackendRule("seed/progress.json");

    @Before
    public void signIn() {
        // Runs before every test, so every page opens as u1. The author name on the comment stored
        // later comes from this user.
        backend.signInAs("u1");
    }

    /**
     * setup() takes the page through create, start and resume before it is returned. Its data
     * still arrives asynchronously, which is why callers wait before reading any row.
     */
    private static Construction_of_the_log_details_Activity open(String projectId, String date) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Construction_of_the_log_details_Activity.class)
                .putExtra("date", date).putExtra("project_id", projectId);
        return Robolectric.buildActivity(Construction_of_the_log_details_Activity.class, intent).setup().get();
    }

    private static RecyclerView list(Activity a, int id) {
        return a.findViewById(id);
    }

    /**
     * Reads the texts under the given view id from the log body recycler. comments below does the
     * same on the separate comment recycler.
     */
    private static List<String> rows(Activity a, int id) {
        return Screens.rowTexts(list(a, R.id.activity_construction_of_the_log_details_recycler), id);
    }

    /**
     * The comment recycler is a different view from the body recycler, so comment rows never mix
     * with log rows.
     */
    private static List<String> comments(Activity a, int id) {
        return Screens.rowTexts(list(a, R.id.activity_construction_of_the_log_details_recycler_three), id);
    }

    @Test
    public void showsTheDayLogWithItsCommentsAndTakesAComment() {
        Construction_of_the_log_details_Activity a = open("2001", "2024-05-09");
        // The comment header reaching a count of two is used as the sign that the day has loaded.
        // The assertions after it read rows without waiting, so they rely on the body being filled
        // by then.
        BackendRule.waitFor(() -> comments(a, R.id.adapter_look_comments_title_tv).equals(List.of("评论（2）")), 5000);
        // The title is built from the date extra: month and day, two spaces, then the log label.
        assertEquals("05-09  施工日志", ((TextView) a.findViewById(R.id.activity_construction_of_the_log_details_title)).getText().toString());
        assertEquals(List.of("星河店装修工程"), rows(a, R.id.adapter_progress_look_title_name_name));
        assertEquals(List.of("进度正常"), rows(a, R.id.adapter_construction_log_details_sggk_sgjd));
        // Planned cumulative labour is shown as a figure plus a unit. LabourDetailsTest checks
        // that this total is the sum of its breakdown rows.
        assertEquals(List.of("12.5 人"), rows(a, R.id.adapter_construction_log_details_sggk_jhljrg));
        assertEquals(List.of("装饰班组"), rows(a, R.id.adapter_construction_log_details_title_name));
        assertEquals(List.of("拆除工程", "水电改造"), rows(a, R.id.adapter_progress_details_sjjd_progress_name));
        assertEquals(List.of("拆除验收   示例图"), rows(a, R.id.adapter_progress_details_sjjd_ysx_name));
        assertEquals(List.of("木工", "电工"), rows(a, R.id.adapter_progress_details_item_name_name));
        assertEquals(List.of("水电开槽完成"), rows(a, R.id.adapter_construction_log_details_gzgk_gzgk));
        assertEquals(List.of("配电箱位置与图纸不符"), rows(a, R.id.add_wttb_xq_adapter_wtgs));
        // The second comment is a reply, shown as the replier, the reply word, then the name it
        // answers.
        assertEquals(List.of("李四", "张三 回复 李四"), comments(a, R.id.adapter_look_comments_item_name));

        // a filled log offers editing and comments
        RecyclerView buttons = list(a, R.id.activity_construction_of_the_log_details_recycler_button);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        // containsAll rather than equals lets other buttons share the row without failing the
        // test.
        assertTrue(Screens.rowTexts(buttons, R.id.adapter_details_button_view).containsAll(List.of("编辑", "评论")));
        Views.tap(buttons, "评论");
        // The comment page is started plainly, not for a result. The log still picks up the new
        // comment, as the later wait shows.
        Intent write = shadowOf(a).getNextStartedActivity();
        assertEquals(Add_comments_Activity.class.getName(), write.getComponent().getClassName());
        // daily_id names the day's log. An empty id marks a top-level comment, while the reply
        // further down fills id with the comment it answers.
        assertEquals("D1", write.getStringExtra("daily_id"));
        assertEquals("", write.getStringExtra("id"));

        Add_comments_Activity c = Robolectric.buildActivity(Add_comments_Activity.class, write).setup().get();
        // Submitting with an empty edit box only raises a toast and leaves the page open, so the
        // same button can be clicked again after typing.
        c.findViewById(R.id.activity_add_comments_button).performClick();
        assertEquals("请输入评论内容", Views.toast());
        ((EditText) c.findViewById(R.id.activity_add_comments_edit)).setText("吊顶材料已进场");
        c.findViewById(R.id.activity_add_comments_button).performClick();
        // Waiting for the page to finish shows the request has returned before the store is read.
        BackendRule.waitFor(c::isFinishing, 5000);
        JsonArray stored = backend.store().snapshot("construction_comments");
        // The new comment is taken as the last entry of the stored collection, so this depends on
        // new comments being appended at the end.
        JsonObject added = stored.get(stored.size() - 1).getAsJsonObject();
        assertEquals("吊顶材料已进场", added.get("content").getAsString());
        // The author is the signed-in user's name; nothing on the page sets it.
        assertEquals("张三", added.get("username").getAsString());
        // the log hears of it and lists it
        BackendRule.waitFor(() -> comments(a, R.id.adapter_look_comments_title_tv).equals(List.of("评论（3）")), 5000);

        // a reply names the comment it answers
        Views.tap(list(a, R.id.activity_construction_of_the_log_details_recycler_three), "回复");
        Intent reply = shadowOf(a).getNextStartedActivity();
        // For the reply control the tap finds first, ancestor_id and id both come out as comment
        // 1.
        assertEquals("1", reply.getStringExtra("ancestor_id"));
        assertEquals("1", reply.getStringExtra("id"));
    }

    @Test
    public void fillsAnEmptyDayThroughTheProgressPage() {
        // This day has no log yet, so instead of body rows the fill button becomes visible once
        // loading ends.
        Construction_of_the_log_details_Activity a = open("2001", "2024-05-10");
        View fill = a.findViewById(R.id.activity_construction_of_the_log_details_button);
        BackendRule.waitFor(() -> fill.getVisibility() == View.VISIBLE, 5000);
        fill.performClick();
        // The fill page is started for a result, which is what lets the log reload when RESULT_OK
        // is handed back further down.
        ShadowActivity.IntentForResult started = waitForStart(a);
        Intent intent = started.intent;
        assertEquals(new_progress_fill_Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals("填报", intent.getStringExtra("type"));
        assertEquals("2024-05-10", intent.getStringExtra("date"));

        new_progress_fill_Activity f = Robolectric.buildActivity(new_progress_fill_Activity.class, intent).setup().get();
        RecyclerView tasks = f.findViewById(R.id.activity_new_progress_fill_recycler);
        // Each row is a task name followed by the percentage planned for the day, in brackets.
        assertEquals(List.of("拆除工程(应完成100%)", "水电改造(应完成23%)"), Screens.rowTexts(tasks, R.id.adapter_progress_list_name));
        // 水电改造 one step on: 41%
        Screens.rowTexts(tasks, View.NO_ID);
        // The texts read just above are discarded. findViewHolderForAdapterPosition returns null
        // for a row that is not laid out, so the second row must be present before its add control
        // is clicked. The stepped value is checked in the store after submit.
        tasks.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.adapter_progress_list_add).performClick();
        // a task picked from the plan joins the day
        f.findViewById(R.id.activity_new_progress_fill_add).performClick();
        Intent pick = shadowOf(f).getNextStartedActivityForResult().intent;
        // removeId carries the ids of the two tasks already on the page, joined by a comma.
        assertEquals("1,2", pick.getStringExtra("removeId"));
        Add_tasks_Activity tasksPage = Robolectric.buildActivity(Add_tasks_Activity.class, pick).setup().get();
        RecyclerView plan = tasksPage.findViewById(R.id.activity_add_tasks_recycler);
        // With two ids in removeId the plan lists three tasks, against four in ProgressPlanTest
        // where removeId holds one id.
        BackendRule.waitFor(() -> Screens.rowTexts(plan, R.id.adapter_add_tasks_item_name).size() == 3, 5000);
        Screens.tapRow(plan, 0);
        tasksPage.findViewById(R.id.activity_add_tasks_button).performClick();
        BackendRule.waitFor(tasksPage::isFinishing, 5000);
        // The picker's result code and intent are fed back to the fill page by hand, because the
        // two activities were built separately.
        shadowOf(f).receiveResult(pick, shadowOf(tasksPage).getResultCode(), shadowOf(tasksPage).getResultIntent());
        // The picked task is appended after the existing two, with 0 percent planned.
        assertEquals(List.of("拆除工程(应完成100%)", "水电改造(应完成23%)", "吊顶施工(应完成0%)"),
                Screens.rowTexts(tasks, R.id.adapter_progress_list_name));
        ((EditText) f.findViewById(R.id.activity_new_progress_fill_remark)).setText("线管预埋");
        f.findViewById(R.id.activity_new_progress_fill_button).performClick();
        BackendRule.waitFor(f::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        // Gantt record 2 is the stepped task, and its real progress is stored as the string 41.
        assertEquals("41", backend.store().find("construction_gantt", "id", "2").get("real_progress").getAsString());

        // back on the log, the day now shows what was filled
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, null);
        // Handing RESULT_OK back with the original fill intent makes the log reload. The work
        // summary row then shows the remark typed on the fill page.
        BackendRule.waitFor(() -> rows(a, R.id.adapter_construction_log_details_gzgk_gzgk).equals(List.of("线管预埋")), 5000);
        // All three tasks, including the one picked from the plan, now appear among the day's
        // progress rows.
        assertEquals(List.of("拆除工程", "水电改造", "吊顶施工"), rows(a, R.id.adapter_progress_details_sjjd_progress_name));
    }

    @Test
    public void keepsAFailedUploadAsADraftAndOffersItAgain() {
        // This uses the same empty day as the fill test, so the draft saved here belongs to that
        // project and day.
        Construction_of_the_log_details_Activity a = open("2001", "2024-05-10");
        View fill = a.findViewById(R.id.activity_construction_of_the_log_details_button);
        BackendRule.waitFor(() -> fill.getVisibility() == View.VISIBLE, 5000);
        fill.performClick();
        new_progress_fill_Activity f = Robolectric.buildActivity(new_progress_fill_Activity.class, waitForStart(a).intent)
                .setup().get();
        ((EditText) f.findViewById(R.id.activity_new_progress_fill_remark)).setText("断网前的记录");
        // the backend cannot be reached: the log stays on the phone
        System.setProperty("tjhd.api.url", "http://127.0.0.1:1/");
        // With the API address switched to one where the backend cannot be reached, submitting
        // fails and the page keeps the form as a draft, saying so in a toast.
        f.findViewById(R.id.activity_new_progress_fill_button).performClick();
        BackendRule.waitFor(() -> "上传失败，已自动保存".equals(Views.toast()), 5000);
        // System properties are process-wide, so the address is set back at once. The later fill
        // click, the restored page and any later test then reach the seeded backend again.
        System.setProperty("tjhd.api.url", backend.baseUrl());
        // Nothing reached the backend for that day.
        assertEquals(null, backend.store().find("construction_logs", "date", "2024-05-10"));

        // A second fill click finds the draft and asks, in a hint dialog, whether to restore it
        // before the fill page starts.
        fill.performClick();
        BackendRule.waitFor(() -> Views.withText(Views.dialog(), "确认") != null, 5000);
        assertEquals("检查到当前进度填报有上传失败后自动保存的文档，是否恢复?", Views.hint());
        Views.tap(Views.dialog(), "确认");
        Intent intent = waitForStart(a).intent;
        // The draft reaches the fill page as a json extra that holds the typed remark.
        assertTrue(intent.getStringExtra("json").contains("断网前的记录"));
        new_progress_fill_Activity again = Robolectric.buildActivity(new_progress_fill_Activity.class, intent).setup().get();
        // The restored page shows the remark from the draft together with the same two task rows
        // as a fresh fill.
        assertEquals("断网前的记录", ((EditText) again.findViewById(R.id.activity_new_progress_fill_remark)).getText().toString());
        assertEquals(List.of("拆除工程(应完成100%)", "水电改造(应完成23%)"),
                Screens.rowTexts(again.findViewById(R.id.activity_new_progress_fill_recycler), R.id.adapter_progress_list_name));
    }

    @Test
    public void aPlanUnderAdjustmentCannotBeFilled() {
        // In the seed, project 2002's plan is under adjustment: the fill button is shown, but
        // clicking it only raises a toast.
        Construction_of_the_log_details_Activity a = open("2002", "2024-07-02");
        View fill = a.findViewById(R.id.activity_construction_of_the_log_details_button);
        BackendRule.waitFor(() -> fill.getVisibility() == View.VISIBLE, 5000);
        fill.performClick();
        BackendRule.waitFor(() -> "进度计划调整中，暂不能填报日志".equals(Views.toast()), 5000);
        // Nothing was queued to start for a result, so no fill page opened.
        assertEquals(null, shadowOf(a).getNextStartedActivityForResult());
    }

    private static ShadowActivity.IntentForResult waitForStart(Activity a) {
        // A one-element array lets the lambda keep what it polled, since a lambda may only capture
        // effectively final locals. getNextStartedActivityForResult removes the entry it returns,
        // so the first non-null value has to be stored at the moment it is seen.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        BackendRule.waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivityForResult()) != null, 5000);
        return started[0];
    }
}
