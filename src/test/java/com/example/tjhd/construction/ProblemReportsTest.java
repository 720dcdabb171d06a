/*
 * Exercises a project's problem reports. The tests cover the list with its search and filter, a
 * report's page and its history, raising a report or a rectification item, a refresh that fails,
 * and a closed project. The list fragment sits in a bare FragmentActivity that carries the extras
 * the project page would pass, and names reads report titles from its recycler. Pages the list
 * starts are built from intents queued on the host's shadow, persons are chosen through pick, and
 * results are handed back with receiveResult. Checks cover both the rows shown and the bills,
 * files and stored objects the backend ends up holding.
 */
package com.example.tjhd.construction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.change_order.choose_person_single_Activity;
import com.example.tjhd.project_details.project_fund_management.FundScreens;
import com.example.tjhd.project_details.construction_process.fragment.Questions_submitted_fragment;
import com.example.tjhd.questions_submitted.Add_question_Activity;
import com.example.tjhd.questions_submitted.Historical_question_details_Activity;
import com.example.tjhd.questions_submitted.Look_question_Activity;
import com.example.tjhd.questions_submitted.RectificationActivity;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** A project's problem reports: the list with its search and filters, a report's page, raising one. */
@RunWith(RobolectricTestRunner.class)
public class ProblemReportsTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/progress.json");

    /**
     * Set by open. Only the tests that call open use it; the rectification test works on its own
     * activity.
     */
    private FragmentActivity host;

    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    /** The list as the project's page hosts it, with the extras that page carries. */
    private void open(String projectId, String globalId, String auth) {
        // The extras go on the host's intent because the fragment is created with no arguments of
        // its own. auth is RW in every call here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class)
                .putExtra("project_id", projectId).putExtra("project_name", "星河店装修工程")
                .putExtra("global_id", globalId).putExtra("auth", auth);
        host = Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist when open returns. Its
        // rows still load asynchronously.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new Questions_submitted_fragment()).commitNow();
    }

    private List<String> names() {
        RecyclerView list = host.findViewById(R.id.fragment_construction_questions_recyclerView);
        // Returns the titles in current list order. Callers wait on the size or content, because
        // the list fills only after requests return.
        return Screens.rowTexts(list, R.id.adapter_questions_submitted_list_name);
    }

    @Test
    public void listsSearchesAndFiltersTheReports() {
        open("2001", "G2001", "RW");
        BackendRule.waitFor(() -> names().size() == 4, 5000);
        // This is the seeded order. A report raised later is expected to appear in front of these
        // four.
        assertEquals(List.of("材料堆放占用消防通道", "卫生间未做闭水试验", "吊顶龙骨间距过大", "配电箱位置与图纸不符"), names());
        RecyclerView list = host.findViewById(R.id.fragment_construction_questions_recyclerView);
        // Status texts line up index for index with the titles above.
        assertEquals(List.of("已撤回", "已解决", "待确认", "待处理"), Screens.rowTexts(list, R.id.adapter_questions_submitted_list_type));
        // Three rows have an empty tag. Filtering out empty strings leaves the one report whose
        // source is a day's log.
        assertEquals(List.of("该问题提报来自：2024-05-09 施工日志"), Screens.rowTexts(list, R.id.adapter_questions_submitted_list_tag)
                .stream().filter(s -> !s.isEmpty()).toList());

        // The search area is tapped first, then text is typed. The list narrows without any submit
        // action, as the wait shows.
        host.findViewById(R.id.fragment_construction_questions_so_relative).performClick();
        ((EditText) host.findViewById(R.id.fragment_construction_questions_so_edittext)).setText("配电");
        BackendRule.waitFor(() -> names().equals(List.of("配电箱位置与图纸不符")), 5000);
        ((EditText) host.findViewById(R.id.fragment_construction_questions_so_edittext)).setText("");
        // Clearing the text brings back all four reports.
        BackendRule.waitFor(() -> names().size() == 4, 5000);

        // only what the user has to handle
        host.findViewById(R.id.fragment_construction_questions_sx_tv_linear).performClick();
        // In the filter dialog an option is chosen and then confirmed. The list narrows to the
        // single report waiting on the signed-in user.
        Views.tap(Views.dialog(), "待我处理");
        Views.tap(Views.dialog(), "确定");
        BackendRule.waitFor(() -> names().equals(List.of("吊顶龙骨间距过大")), 5000);
        // With a filter set, the filter label's text colour is checked as a full ARGB int.
        assertEquals(0xFF409DFE, ((TextView) host.findViewById(R.id.fragment_construction_questions_sx_tv)).getCurrentTextColor());

        // Row 0 is now the only filtered report. Its page is started for a result.
        Screens.tapRow(list, 0);
        Intent look = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Look_question_Activity.class.getName(), look.getComponent().getClassName());
        Look_question_Activity page = Robolectric.buildActivity(Look_question_Activity.class, look).setup().get();
        RecyclerView rows = page.findViewById(R.id.activity_look_question_recycler);
        // Two rows: the report's header at position 0, and its latest handling round at position
        // 1.
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() == 2, 5000);
        assertEquals(List.of("待确认"), Screens.rowTexts(rows, R.id.look_question_adapter_type));
        assertEquals(List.of("吊顶龙骨间距过大"), Screens.rowTexts(rows, R.id.look_question_adapter_name));
        assertEquals(List.of("张三"), Screens.rowTexts(rows, R.id.look_question_adapter_responsible));
        assertEquals(List.of("李四"), Screens.rowTexts(rows, R.id.look_question_adapter_sub_name));
        // The handling deadline is shown as a day, without a time.
        assertEquals(List.of("2024-05-15"), Screens.rowTexts(rows, R.id.look_question_adapter_handle_time));
        // the latest round: handed in, not yet confirmed; the earlier one behind the history link
        assertEquals(List.of("当前处理情况"), Screens.rowTexts(rows, R.id.look_question_adapter_item_tag));
        assertEquals(List.of("已按图纸加密龙骨"), Screens.rowTexts(rows, R.id.look_question_adapter_item_title));
        // The history link sits on the round row at position 1, which is why that holder is looked
        // up.
        View history = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.look_question_adapter_item_history);
        assertEquals(View.VISIBLE, history.getVisibility());
        history.performClick();
        Intent earlier = shadowOf(page).getNextStartedActivity();
        assertEquals(Historical_question_details_Activity.class.getName(), earlier.getComponent().getClassName());
        Historical_question_details_Activity past = Robolectric.buildActivity(Historical_question_details_Activity.class, earlier).setup().get();
        RecyclerView pastRows = past.findViewById(R.id.activity_historical_question_details_recycler);
        // Idling the main looper runs the history page's queued work, so its rows are in place
        // before they are read without a timed wait.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of("当前处理情况", "当前确认情况"), Screens.rowTexts(pastRows, R.id.look_question_adapter_item_tag));
        assertEquals(List.of("已调整部分龙骨", "继续处理"), Screens.rowTexts(pastRows, R.id.look_question_adapter_item_title));
        // The handling entry has empty content, while the confirmation entry carries the reason
        // the work was sent back.
        assertEquals(List.of("", "间距仍大于900"), Screens.rowTexts(pastRows, R.id.look_question_adapter_item_content));
    }

    @Test
    public void raisesAReport() throws Exception {
        open("2001", "G2001", "RW");
        BackendRule.waitFor(() -> names().size() == 4, 5000);
        // The create button is visible for this open project, unlike project 2002 in the last
        // test.
        TextView create = host.findViewById(R.id.fragment_construction_questions_button);
        assertEquals(View.VISIBLE, create.getVisibility());
        create.performClick();
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Add_question_Activity.class.getName(), intent.getComponent().getClassName());
        // The page is told its title through the title extra.
        assertEquals("新建问题提报", intent.getStringExtra("title"));

        Add_question_Activity add = Robolectric.buildActivity(Add_question_Activity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.activity_add_question_content)).setText("插座面板松动");
        add.findViewById(R.id.activity_add_question_button).performClick();
        // Validation order: a missing deadline is reported before a missing responsible person, so
        // content alone is not enough to submit.
        assertEquals("请选择处理期限", Views.toast());
        add.findViewById(R.id.activity_add_question_deadline).performClick();
        // Picks the day in the date dialog that the deadline field opened.
        Views.pickDate(2024, 5, 20);
        add.findViewById(R.id.activity_add_question_button).performClick();
        BackendRule.waitFor(() -> "请选择责任人".equals(Views.toast()), 5000);

        // the responsible and the copied, each through the project's person picker
        pick(add, R.id.activity_add_question_main, 1);
        // Main was picked from row 1 and copy from row 0. The stored uids below show those rows
        // are u2 and u1.
        pick(add, R.id.activity_add_question_copy, 0);
        assertEquals("李四", ((TextView) add.findViewById(R.id.activity_add_question_main)).getText().toString());
        assertEquals("张三", ((TextView) add.findViewById(R.id.activity_add_question_copy)).getText().toString());
        // One picture is added through the grid's entry labelled 选择图片, with socket.jpg as the
        // picked file.
        FundScreens.addPicture(add, (AdapterView<?>) add.findViewById(R.id.activity_add_question_gridview), "选择图片", "socket.jpg");
        add.findViewById(R.id.activity_add_question_button).performClick();
        // The submit is allowed up to ten seconds to finish, twice the wait used elsewhere.
        BackendRule.waitFor(add::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The bill is found by the typed content, and get(0) takes the first match.
        JsonObject bill = backend.store().where("problem_bills", b -> b.get("content").getAsString().equals("插座面板松动")).get(0);
        // The picked day is stored with the last second of that day as its time.
        assertEquals("2024-05-20 23:59:59", bill.get("deadline").getAsString());
        // A report raised from this list is stored with type 1; the rectification test below gets
        // type 2.
        assertEquals("1", bill.get("type").getAsString());
        JsonObject users = bill.getAsJsonObject("users");
        assertEquals("u2", users.getAsJsonArray("main").get(0).getAsJsonObject().get("uid").getAsString());
        assertEquals("u1", users.getAsJsonArray("copy").get(0).getAsJsonObject().get("uid").getAsString());
        // The notice status is stored as the string 1.
        assertEquals("1", bill.get("notice_status").getAsString());
        // the picture went to the file store, and the bill names it as its file
        JsonObject file = bill.getAsJsonArray("files").get(0).getAsJsonObject();
        assertEquals("socket.jpg", file.get("name").getAsString());
        // The file's url is the key of exactly one stored object, which ties the bill to the
        // uploaded picture.
        assertEquals(1, backend.store().where("oss_objects", o -> o.get("key").getAsString().equals(file.get("url").getAsString())).size());

        // back on the list, it comes first, and its page shows the picture
        shadowOf(host).receiveResult(intent, Activity.RESULT_OK, null);
        // After the result is handed back the list reloads to five rows, with the new report
        // first.
        BackendRule.waitFor(() -> names().size() == 5, 5000);
        assertEquals("插座面板松动", names().get(0));
        Screens.tapRow(host.findViewById(R.id.fragment_construction_questions_recyclerView), 0);
        Look_question_Activity page = Robolectric.buildActivity(Look_question_Activity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView rows = page.findViewById(R.id.activity_look_question_recycler);
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() > 0, 5000);
        // Idling the looper lets the report page bind its first row, including the picture grid,
        // before the holder is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        GridView pictures = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.look_question_adapter_gridview);
        assertEquals(1, pictures.getAdapter().getCount());
        // The grid holds a single item, and that item is the stored url string itself.
        assertEquals(file.get("url").getAsString(), pictures.getAdapter().getItem(0));
    }

    @Test
    public void aRectificationIsRaisedUnderTheCategoryItsListShows() {
        // The rectification list is opened directly with its own extras. These include type 99 and
        // a titleName, which the problem list does not get.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RectificationActivity.class)
                .putExtra("project_id", "2001").putExtra("project_name", "星河店装修工程").putExtra("global_id", "G2001")
                .putExtra("titleName", "销项整改").putExtra("auth", "RW").putExtra("type", "99");
        RectificationActivity list = Robolectric.buildActivity(RectificationActivity.class, intent).setup().get();
        // The create button is awaited only after switching to the other tab.
        list.findViewById(R.id.rela_rectification_other).performClick();
        View create = list.findViewById(R.id.button_rectification);
        BackendRule.waitFor(() -> create.getVisibility() == View.VISIBLE, 5000);
        create.performClick();
        Intent addIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        Add_question_Activity add = Robolectric.buildActivity(Add_question_Activity.class, addIntent).setup().get();
        ((EditText) add.findViewById(R.id.activity_add_question_content)).setText("踢脚线开裂");
        add.findViewById(R.id.activity_add_question_deadline).performClick();
        Views.pickDate(2024, 5, 25);
        // Only a responsible person is picked here, and the submit still succeeds without a copied
        // person.
        pick(add, R.id.activity_add_question_main, 0);
        add.findViewById(R.id.activity_add_question_button).performClick();
        BackendRule.waitFor(add::isFinishing, 5000);
        JsonObject bill = backend.store().where("problem_bills", b -> b.get("content").getAsString().equals("踢脚线开裂")).get(0);
        // Raised from this list, the bill gets type 2 and main_id 0.
        assertEquals("2", bill.get("type").getAsString());
        assertEquals("0", bill.get("main_id").getAsString());

        // the list's 其他 page shows it
        RectificationActivity again = Robolectric.buildActivity(RectificationActivity.class, intent).setup().get();
        // A fresh instance built from the same intent loads the list again and is switched to the
        // same tab before its rows are read.
        again.findViewById(R.id.rela_rectification_other).performClick();
        RecyclerView rows = again.findViewById(R.id.activity_rectification_recyclerView);
        BackendRule.waitFor(() -> Screens.rowTexts(rows, R.id.adapter_questions_submitted_list_xxzg_name).equals(List.of("踢脚线开裂")), 5000);
    }

    /** Taps the field, picks the project's person at row in the picker and hands the pick back. */
    private static void pick(Activity add, int field, int row) {
        // The field's click starts the picker for a result. Its result code and intent are fed
        // back to the calling page by hand.
        add.findViewById(field).performClick();
        Intent chooser = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(choose_person_single_Activity.class.getName(), chooser.getComponent().getClassName());
        choose_person_single_Activity people = Robolectric.buildActivity(choose_person_single_Activity.class, chooser).setup().get();
        RecyclerView list = people.findViewById(R.id.activity_choose_person_single_recycler);
        // The picker waits for both of the project's two people to be listed before a row is
        // tapped.
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 2, 5000);
        Screens.tapRow(list, row);
        shadowOf(add).receiveResult(chooser, shadowOf(people).getResultCode(), shadowOf(people).getResultIntent());
    }

    @Test
    public void aRefreshThatCannotReachTheBackendEnds() {
        open("2001", "G2001", "RW");
        BackendRule.waitFor(() -> names().size() == 4, 5000);
        SmartRefreshLayout refresh = host.findViewById(R.id.fragment_construction_questions_smartRefresh);
        // Requests go to an address where the backend cannot be reached until the property is set
        // back below. Since the property is process-wide, restoring it also matters for later
        // tests.
        System.setProperty("tjhd.api.url", "http://127.0.0.1:1/");
        // The latest dialog is remembered before refreshing, so a new loading dialog can be told
        // apart from it.
        Dialog before = ShadowDialog.getLatestDialog();
        refresh.autoRefresh();
        // the refresh's loading dialog comes and goes with the failed request
        BackendRule.waitFor(() -> {
            // Each poll advances the main looper by 60 ms, so posted dialog work and timers get to
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            Dialog loading = ShadowDialog.getLatestDialog();
            // The poll is done when there is a dialog newer than the remembered one and it is no
            // longer showing.
            return loading != before && !loading.isShowing();
        }, 5000);
        // One more second of looper time lets the refresh layout settle back to its idle state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(RefreshState.None, refresh.getState());
        System.setProperty("tjhd.api.url", backend.baseUrl());
        // The four rows loaded before the failed refresh are still there.
        assertEquals(4, names().size());
    }

    @Test
    public void aClosedProjectTakesNoNewReports() {
        open("2002", "G2002", "RW");
        // In the seed, project 2002 has a single report.
        BackendRule.waitFor(() -> names().equals(List.of("门头尺寸待复核")), 5000);
        // The create button is gone and a tips strip is shown in its place.
        assertEquals(View.GONE, host.findViewById(R.id.fragment_construction_questions_button).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.fragment_construction_questions_TipsLinear).getVisibility());
    }
}
