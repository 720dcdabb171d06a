/*
 * Tests RectificationActivity, a project's rectification list, against the same seed as the
 * workers tests, signed in as u1. open() builds the screen with the project ids, write auth and
 * type "99", and stores it in the screen field that list(), names() and text() read. Tab, search
 * and filter changes show up in the list only later, so the tests poll names() after each change.
 * The paging test inserts rows into the store before opening, so that the first page fills.
 */
package com.example.tjhd.rectification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.questions_submitted.Add_question_Activity;
import com.example.tjhd.questions_submitted.Look_question_Activity;
import com.example.tjhd.questions_submitted.RectificationActivity;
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

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

/** A project's rectification list (销项整改): categories, search, filter, paging and the create button. */
@RunWith(RobolectricTestRunner.class)
public class RectificationListTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/project_workers.json");

    private RectificationActivity screen;

    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    private void open(String projectId, String globalId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RectificationActivity.class)
                .putExtra("project_id", projectId).putExtra("project_name", "星河店装修工程").putExtra("global_id", globalId)
                .putExtra("titleName", "销项整改").putExtra("auth", "RW").putExtra("type", "99");
        screen = Robolectric.buildActivity(RectificationActivity.class, intent).setup().get();
    }

    private RecyclerView list() {
        return screen.findViewById(R.id.activity_rectification_recyclerView);
    }

    private List<String> names() {
        // The rows' name views, read top to bottom.
        return Screens.rowTexts(list(), R.id.adapter_questions_submitted_list_xxzg_name);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void listsSearchesAndFiltersByCategory() {
        open("3001", "G3001");
        BackendRule.waitFor(() -> names().size() == 3, 5000);
        // Seeded order, with the states 已销项, 待销项 and 待整改 in the same order.
        assertEquals(List.of("门头灯箱歪斜", "卫生间防水层破损", "临电箱未接地"), names());
        assertEquals(List.of("已销项", "待销项", "待整改"), Screens.rowTexts(list(), R.id.adapter_questions_submitted_list_xxzg_type));
        // Tab counts: three under all, one under waterproof, none under finish.
        assertEquals("(3)", text(R.id.tx_rectification_all_number));
        assertEquals("(1)", text(R.id.tx_rectification_waterproof_number));
        assertEquals("(0)", text(R.id.tx_rectification_finish_number));

        // The waterproof tab keeps only its one row, and the all tab brings back all three.
        screen.findViewById(R.id.rela_rectification_waterproof).performClick();
        BackendRule.waitFor(() -> names().equals(List.of("卫生间防水层破损")), 5000);
        screen.findViewById(R.id.rela_rectification_all).performClick();
        BackendRule.waitFor(() -> names().size() == 3, 5000);

        // The search box is opened first, and typing 灯箱 then filters the list; clearing the text
        // restores all three rows.
        screen.findViewById(R.id.fragment_construction_questions_so_relative).performClick();
        ((EditText) screen.findViewById(R.id.fragment_construction_questions_so_edittext)).setText("灯箱");
        BackendRule.waitFor(() -> names().equals(List.of("门头灯箱歪斜")), 5000);
        ((EditText) screen.findViewById(R.id.fragment_construction_questions_so_edittext)).setText("");
        BackendRule.waitFor(() -> names().size() == 3, 5000);

        // the open ones the user has to rectify
        screen.findViewById(R.id.fragment_construction_questions_sx_tv_linear).performClick();
        // 待我整改 keeps only the open item the user must rectify, and the filter label changes colour
        // to show a filter is on.
        Ui.tap(Ui.dialog(), "待我整改");
        Ui.tap(Ui.dialog(), "确定");
        BackendRule.waitFor(() -> names().equals(List.of("临电箱未接地")), 5000);
        assertEquals(0xFF409DFE, ((TextView) screen.findViewById(R.id.fragment_construction_questions_sx_tv)).getCurrentTextColor());

        // Tapping a row opens its question screen for a result, with the row's code.
        Screens.tapRow(list(), 0);
        Intent look = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Look_question_Activity.class.getName(), look.getComponent().getClassName());
        assertEquals("ZG0001", look.getStringExtra("code"));
    }

    @Test
    public void loadsTheNextPageWhenAPageIsFull() {
        for (int i = 1; i <= 31; i++) {
            // deepCopy ensures that changing the copy does not edit the seeded ZG0001 row it came
            // from.
            JsonObject bill = backend.store().find("problem_bills", "code", "ZG0001").deepCopy();
            bill.addProperty("code", "ZGP" + i);
            // main_id 4 puts the copies under the finish tab, whose count becomes 31.
            bill.addProperty("main_id", "4");
            bill.addProperty("content", "完工清洁" + i);
            // %02d gives times 10:01 to 10:31, so the newest copy, 完工清洁31, sits on top.
            bill.addProperty("created_at", String.format("2024-06-01 10:%02d:00", i));
            backend.store().insert("problem_bills", bill);
        }
        open("3001", "G3001");
        // The first load stops at 30 rows, though 34 exist.
        BackendRule.waitFor(() -> names().size() == 30, 5000);
        assertEquals("(31)", text(R.id.tx_rectification_finish_number));
        assertEquals("(0)", text(R.id.tx_rectification_shipments_number));
        assertEquals("完工清洁31", names().get(0));

        // the pull-up at the list's end (the refresh layout calls its listener)
        screen.onLoadMore((SmartRefreshLayout) screen.findViewById(R.id.activity_rectification_smartRefresh));
        // The second page brings the last four rows, one copy and the three seeded items, ending
        // with 临电箱未接地.
        BackendRule.waitFor(() -> names().size() == 34, 5000);
        assertEquals("临电箱未接地", names().get(33));
    }

    @Test
    public void createsOnlyUnderOtherOfAnOpenProject() {
        open("3001", "G3001");
        BackendRule.waitFor(() -> names().size() == 3, 5000);
        View create = screen.findViewById(R.id.button_rectification);
        // On the all tab the create button is hidden.
        assertEquals(View.GONE, create.getVisibility());
        // Under the other tab only 门头灯箱歪斜 is listed, and the create button shows.
        screen.findViewById(R.id.rela_rectification_other).performClick();
        BackendRule.waitFor(() -> names().equals(List.of("门头灯箱歪斜")), 5000);
        assertEquals(View.VISIBLE, create.getVisibility());

        create.performClick();
        Intent add = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Add_question_Activity.class.getName(), add.getComponent().getClassName());
        // An empty code marks a new item.
        assertEquals("", add.getStringExtra("code"));
        assertEquals("G3001", add.getStringExtra("global_id"));
        // a settled one offers to start it again
        Ui.inRow(list(), 0, R.id.adapter_questions_submitted_list_xxzg_button).performClick();
        // The restart button passes the settled item's own code, ZG0003.
        assertEquals("ZG0003", shadowOf(screen).getNextStartedActivityForResult().intent.getStringExtra("code"));

        // Reopening for project 3002 replaces the screen; under the other tab the tips view shows
        // and the create button stays hidden.
        open("3002", "G3002");
        BackendRule.waitFor(() -> names().size() == 1, 5000);
        screen.findViewById(R.id.rela_rectification_other).performClick();
        BackendRule.waitFor(() -> screen.findViewById(R.id.activity_rectification_TipsLinear).getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.GONE, screen.findViewById(R.id.button_rectification).getVisibility());
    }
}
