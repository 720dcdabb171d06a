/*
 * Robolectric tests for the message list activity, its filter dialog, its project picker and the
 * searches, all run against the messages seed as user u1. open builds the activity into the list
 * field, and the helpers then read that activity's recycler: titles, store names, times and unread
 * dots. readStatus reads a message's read_status from a store snapshot. Tests that add messages
 * insert copies of seeded rows under the store lock before calling open, so the first load already
 * contains them.
 */
package com.example.tjhd.mainpage.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.fragment.message.Main_MessageDialog;
import com.example.tjhd.fragment.message.MainMessageListFragment;
import com.example.tjhd.fragment.message.MessageProListActivity;
import com.example.tjhd.fragment.message.MessageSeachActivity;
import com.example.tjhd.fragment.message.mainMessageListActivity;
import com.example.tjhd.fragment.project.ProjectSearchActivity;
import com.example.tjhd.project_details.completion_acceptance_new.AddRectificationTwoActivity;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The message list (opened from the to-do tab), its filter dialog and its project picker. */
@RunWith(RobolectricTestRunner.class)
public class MessageListTest {
    /**
     * Each test gets a store seeded from seed/messages.json.
     */
    @Rule
    public BackendRule backend = new BackendRule("seed/messages.json");

    /**
     * Set only by open, so recycler, titles, awaitTitles and unreadDots need open to have run
     * first.
     */
    private Activity list;

    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    /** The message list as the to-do tab opens it: a plain Intent. */
    private void open() {
        Context app = RuntimeEnvironment.getApplication();
        // A plain Intent without extras, so the list starts with no project or keyword filter.
        list = Robolectric.buildActivity(mainMessageListActivity.class, new Intent(app, mainMessageListActivity.class))
                .setup().get();
    }

    private RecyclerView recycler() {
        return list.findViewById(R.id.fragment_main_message_list_recycler);
    }

    private List<String> titles() {
        return Screens.rowTexts(recycler(), R.id.tx_message_type);
    }

    private void awaitTitles(String... expected) {
        // Matches the exact titles in row order, so it also checks sorting.
        BackendRule.waitFor(() -> titles().equals(List.of(expected)), 5000);
    }

    private List<Boolean> unreadDots() {
        Screens.rowTexts(recycler(), View.NO_ID);
        List<Boolean> dots = new ArrayList<>();
        for (int i = 0; i < recycler().getChildCount(); i++) {
            // A visible red dot marks a row as unread.
            dots.add(recycler().getChildAt(i).findViewById(R.id.ima_message_red).getVisibility() == View.VISIBLE);
        }
        return dots;
    }

    private String readStatus(String id) {
        // Goes through the snapshot in order and returns null when no message has the id.
        for (var m : backend.store().snapshot("messages")) {
            if (m.getAsJsonObject().get("id").getAsString().equals(id)) {
                return m.getAsJsonObject().get("read_status").getAsString();
            }
        }
        return null;
    }

    @Test
    public void listsTheUsersMessagesMarksOneReadAndFiltersByCategoryAndWarning() {
        open();
        // The seed's four messages come newest first, as the copy m6 with a later created_at shows
        // by landing on top in the next test.
        awaitTitles("变更单待您审批", "进度滞后预警", "合同已签署", "施工日志待填写");
        assertEquals(List.of("星河餐饮望京店", "星河餐饮望京店", "星河餐饮国贸店", "星河餐饮国贸店"),
                Screens.rowTexts(recycler(), R.id.tx_message_store));
        assertEquals("2024-06-10 09:30", Screens.rowTexts(recycler(), R.id.tx_message_time).get(0));
        // The third message, m3, is already read in the seed, so only its dot is hidden.
        assertEquals(List.of(true, true, false, true), unreadDots());

        // opening an unread message marks it read
        Screens.tapRow(recycler(), 0);
        BackendRule.waitFor(() -> "1".equals(readStatus("m1")), 5000);
        // Tapping m1 writes read_status 1 to the store and hides its dot without reloading the
        // other rows.
        assertEquals(List.of(false, true, false, true), unreadDots());

        // 合同管理 and 施工日志, early warnings only
        list.findViewById(R.id.fragment_main_message_list_screen).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof Main_MessageDialog);
        RecyclerView grid = dialog.findViewById(R.id.recy_mainmessage_type);
        List<String> names = Screens.rowTexts(grid, R.id.adapter_message_grid_item_name);
        // The dialog's grid always lists 20 categories, whatever the messages contain.
        assertEquals(20, names.size());
        Screens.tapRow(grid, names.indexOf("合同管理"));
        Screens.tapRow(grid, names.indexOf("施工日志"));
        // The two categories and the early-warning switch combine, so only the one
        // construction-log warning remains.
        dialog.findViewById(R.id.lin_mainmessage_early).performClick();
        dialog.findViewById(R.id.button_message_ok).performClick();
        awaitTitles("施工日志待填写");

        // the dialog reopens with the choice; reset clears it
        list.findViewById(R.id.fragment_main_message_list_screen).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        RecyclerView grid2 = again.findViewById(R.id.recy_mainmessage_type);
        Screens.rowTexts(grid2, View.NO_ID);
        // The grid row comes back selected, so the dialog keeps its earlier choice across openings
        // until reset.
        assertTrue(grid2.findViewHolderForAdapterPosition(names.indexOf("合同管理")).itemView
                .findViewById(R.id.adapter_message_grid_item_name).isSelected());
        again.findViewById(R.id.button_message_reset).performClick();
        again.findViewById(R.id.button_message_ok).performClick();
        awaitTitles("变更单待您审批", "进度滞后预警", "合同已签署", "施工日志待填写");
    }

    @Test
    public void aMessageOpensTheScreenOfItsTypeWithItsParams() {
        synchronized (backend.store()) {
            // m6 copies m4 and overrides its type, title and params. Params is a JSON string whose
            // code becomes an Intent extra.
            JsonObject m = backend.store().find("messages", "id", "m4").deepCopy();
            m.addProperty("id", "m6");
            m.addProperty("type", "销项整改");
            m.addProperty("title", "整改单待整改");
            m.addProperty("params", "{\"code\":\"ZG1002\"}");
            m.addProperty("created_at", "2024-06-11 08:00:00");
            backend.store().insert("messages", m);
        }
        open();
        awaitTitles("整改单待整改", "变更单待您审批", "进度滞后预警", "合同已签署", "施工日志待填写");
        Screens.tapRow(recycler(), 0);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(AddRectificationTwoActivity.class.getName(), started.getComponent().getClassName());
        // The code inside the params string reaches the started screen as a string extra.
        assertEquals("ZG1002", started.getStringExtra("code"));
        BackendRule.waitFor(() -> "1".equals(readStatus("m6")), 5000);

        // a type with no screen is only marked read
        Screens.tapRow(recycler(), 2);
        // Position 2 is m2, whose type opens no screen: it is marked read and no activity starts.
        BackendRule.waitFor(() -> "1".equals(readStatus("m2")), 5000);
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void thePickerListsTheUsersProjectsWithUnreadCountsAndNarrowsTheList() {
        open();
        awaitTitles("变更单待您审批", "进度滞后预警", "合同已签署", "施工日志待填写");
        list.findViewById(R.id.fragment_main_message_list_project_linear).performClick();
        Intent pick = shadowOf(list).getNextStartedActivity();
        assertEquals(MessageProListActivity.class.getName(), pick.getComponent().getClassName());

        MessageProListActivity picker = Robolectric.buildActivity(MessageProListActivity.class, pick).setup().get();
        RecyclerView projects = picker.findViewById(R.id.recy_prolist);
        // Four entries: the all-projects row followed by the user's three projects.
        BackendRule.waitFor(() -> projects.getAdapter().getItemCount() == 4, 5000);
        assertEquals(List.of("全部项目", "星河餐饮望京店", "星河餐饮国贸店", "星河餐饮三里屯店"),
                Screens.rowTexts(projects, R.id.adapter_message_pro_item_name));
        // The numbers are unread counts per project, and they are empty where there is none; the
        // all-projects row never shows one.
        assertEquals(List.of("", "2", "1", ""), Screens.rowTexts(projects, R.id.adapter_message_pro_item_number));

        Screens.tapRow(projects, 2);
        // Tapping a project finishes the picker at once, with the project's global id in its
        // result.
        assertTrue(picker.isFinishing());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals(3002, picked.getIntExtra("global_project_id", 0));
        // The list reloads for global project 3002, keeps only that project's two messages and
        // shows its name as the current project.
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, picked);
        awaitTitles("合同已签署", "施工日志待填写");
        assertEquals("星河餐饮国贸店", ((TextView) list.findViewById(R.id.fragment_main_message_list_project)).getText().toString());
    }

    @Test
    public void thePickersSearchFindsAProjectByName() {
        Context app = RuntimeEnvironment.getApplication();
        // A keyword extra is given to the picker directly to show that it carries the list's
        // keyword through to its own result.
        MessageProListActivity picker = Robolectric.buildActivity(MessageProListActivity.class,
                new Intent(app, MessageProListActivity.class).putExtra("keyword", "滞后")).setup().get();
        picker.findViewById(R.id.lin_allpro_seach).performClick();
        Intent seach = shadowOf(picker).getNextStartedActivity();
        assertEquals(MessageSeachActivity.class.getName(), seach.getComponent().getClassName());
        // The search screen is told to look for projects, not messages.
        assertEquals("project", seach.getStringExtra("seachtype"));

        MessageSeachActivity search = Robolectric.buildActivity(MessageSeachActivity.class, seach).setup().get();
        ((EditText) search.findViewById(R.id.activity_message_seach_edit)).setText("三里屯");
        search.findViewById(R.id.activity_message_seach_button).performClick();
        RecyclerView found = search.findViewById(R.id.activity_message_seach_recycler);
        BackendRule.waitFor(() -> found.getAdapter().getItemCount() == 1, 5000);
        assertEquals(List.of("星河餐饮三里屯店"), Screens.rowTexts(found, R.id.adapter_message_pro_item_name));
        Screens.tapRow(found, 0);

        // the picker hands the search's choice on, the list's keyword with it
        shadowOf(picker).receiveResult(seach, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(3003, result.getIntExtra("global_project_id", 0));
        assertEquals("星河餐饮三里屯店", result.getStringExtra("project_name"));
        assertEquals("滞后", result.getStringExtra("keyword"));
    }

    @Test
    public void pagesAndSearchesByKeyword() {
        synchronized (backend.store()) {
            // The 22 copies of m3 get minute stamps 01 to 22 on one day, all older than the seeded
            // messages, so n1 is the oldest.
            for (int i = 1; i <= 22; i++) {
                JsonObject m = backend.store().find("messages", "id", "m3").deepCopy();
                m.addProperty("id", "n" + i);
                m.addProperty("title", "付款申请已通过" + i);
                m.addProperty("created_at", String.format("2024-05-01 08:%02d:00", i));
                backend.store().insert("messages", m);
            }
        }
        open();
        // A first load shows 20 rows even though 26 messages exist.
        BackendRule.waitFor(() -> recycler().getAdapter().getItemCount() == 20, 5000);
        MainMessageListFragment fragment = (MainMessageListFragment) ((mainMessageListActivity) list)
                .getSupportFragmentManager().findFragmentById(R.id.activity_main_message_list_fragment);
        // a pull-up past the last row (the refresh layout has no footer here, so its listener is told directly)
        fragment.onLoadMore(list.findViewById(R.id.fragment_main_message_list_smartRefresh));
        // After the second page, 4 seeded plus 22 copies gives 26 rows, with the oldest copy, n1,
        // last at index 25.
        BackendRule.waitFor(() -> recycler().getAdapter().getItemCount() == 26, 5000);
        assertEquals("付款申请已通过1", titles().get(25));

        list.findViewById(R.id.fragment_main_message_list_search).performClick();
        Intent search = shadowOf(list).getNextStartedActivity();
        assertEquals(ProjectSearchActivity.class.getName(), search.getComponent().getClassName());
        // The search screen's answer arrives as the content extra; the list then filters its
        // titles by that keyword.
        shadowOf(list).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("content", "滞后"));
        awaitTitles("进度滞后预警");
    }

    @Test
    public void anExpiredSignInGoesBackToTheLoginScreen() {
        // A token the backend rejects, written into the user preferences before the list opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("token", "expired").commit();
        open();
        BackendRule.waitFor(() -> {
            // peekNextStartedActivity leaves the Intent queued, so each poll sees the same start.
            Intent next = shadowOf(list).peekNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        }, 5000);
        // After the rejected load no rows are shown.
        assertTrue(titles().isEmpty());
    }
}
