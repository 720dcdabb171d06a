/*
 * Tests the project worker screens of project G3001, seeded from seed/project_workers.json and
 * signed in as u1. open() builds ProjectWorkManageActivity with an auth extra and keeps it in the
 * screen field, which list(), types() and every view lookup read, so open must run before them.
 * worker() reads a project_workers row from the backend store by uid and gives null once the row
 * is gone, which is how removals are checked. The add test passes through
 * ProjectWorkSelectActivity and hands its result back to the manage screen by hand.
 */
package com.example.tjhd.rectification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.example.tjhd.workers_management.ProjectWorkManageActivity;
import com.example.tjhd.workers_management.ProjectWorkSelectActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The workers of a project: the list, setting an admin, adding team members, removing workers. */
@RunWith(RobolectricTestRunner.class)
public class ProjectWorkersTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/project_workers.json");

    /**
     * Replaced by each call to open.
     */
    private ProjectWorkManageActivity screen;

    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    private void open(String auth) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProjectWorkManageActivity.class)
                .putExtra("global_id", "G3001").putExtra("auth", auth).putExtra("project_name", "星河店装修工程");
        screen = Robolectric.buildActivity(ProjectWorkManageActivity.class, intent).setup().get();
    }

    private RecyclerView list() {
        return screen.findViewById(R.id.activity_project_work_manage_recycler);
    }

    private List<String> types() {
        return Screens.rowTexts(list(), R.id.adapter_project_work_manage_item_type);
    }

    private JsonObject worker(String uid) {
        return backend.store().find("project_workers", "uid", uid);
    }

    @Test
    public void setsAnAdminAndRemovesAWorker() {
        open("RW");
        // The two seeded workers load after the network answer, hence the poll.
        BackendRule.waitFor(() -> types().size() == 2, 5000);
        assertEquals("工人管理", ((TextView) screen.findViewById(R.id.activity_project_work_manage_title_tv)).getText().toString());
        assertEquals(List.of("木工", "电工"), types());
        assertTrue(Screens.rowTexts(list(), R.id.adapter_project_work_manage_item_name).get(1).startsWith("赵六"));
        assertEquals("项目名称：星河店装修工程", Screens.rowTexts(list(), R.id.adapter_project_work_manage_item_prjName).get(0));
        // Row 0 shows the admin mark from the start.
        assertEquals(View.VISIBLE, Ui.inRow(list(), 0, R.id.adapter_project_work_manage_item_managers).getVisibility());

        // Row 1's add-admin control opens a confirm dialog naming the worker and the worker's
        // phone number.
        Ui.inRow(list(), 1, R.id.adapter_project_work_manage_item_managers_add).performClick();
        assertEquals("是否将【赵六-13600000002】指定为当前项目管理人员?",
                ((TextView) Ui.dialog().findViewById(R.id.hint_dialog_content)).getText().toString());
        Ui.tap(Ui.dialog(), "确定");
        // Making u4 admin clears the flag on u3.
        BackendRule.waitFor(() -> worker("u4").get("is_admin").getAsString().equals("true"), 5000);
        assertEquals("false", worker("u3").get("is_admin").getAsString());
        BackendRule.waitFor(() -> "操作成功".equals(Ui.toast()), 5000);
        // The admin mark on row 1 appears only after the list has reloaded.
        BackendRule.waitFor(() -> Ui.inRow(list(), 1, R.id.adapter_project_work_manage_item_managers).getVisibility() == View.VISIBLE, 5000);

        // remove mode: search, tick, confirm
        screen.findViewById(R.id.activity_project_work_manage_delete).performClick();
        // Confirming with nobody ticked gives 请选择移除人员 and removes nobody.
        Ui.tap(screen.getWindow().getDecorView(), "确定移除");
        assertEquals("请选择移除人员", Ui.toast());
        screen.findViewById(R.id.activity_project_work_manage_so).performClick();
        ((EditText) screen.findViewById(R.id.activity_project_work_manage_edit)).setText("电工");
        assertEquals(List.of("电工"), types());
        Ui.inRow(list(), 0, R.id.adapter_project_work_manage_item_image).performClick();
        Ui.tap(screen.getWindow().getDecorView(), "确定移除");
        // A second confirm in the dialog is needed before the removal is sent.
        Ui.tap(Ui.dialog(), "确认");
        BackendRule.waitFor(() -> worker("u4") == null, 5000);
        // The other worker, u3, is untouched.
        assertEquals("u3", worker("u3").get("uid").getAsString());
    }

    @Test
    public void addsMembersOfTheForemansTeam() {
        open("RW");
        BackendRule.waitFor(() -> types().size() == 2, 5000);
        // Opens the picker for a result, passing the project's global id.
        Ui.tap(screen.getWindow().getDecorView(), "添加工人");
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ProjectWorkSelectActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("G3001", pick.getStringExtra("global_id"));

        ProjectWorkSelectActivity select = Robolectric.buildActivity(ProjectWorkSelectActivity.class, pick).setup().get();
        RecyclerView team = select.findViewById(R.id.activity_project_work_select_recycler);
        BackendRule.waitFor(() -> Screens.rowTexts(team, R.id.adapter_project_work_manage_item_name).size() == 3, 5000);
        assertEquals(List.of("王五", "赵六", "孙七"), Screens.rowTexts(team, R.id.adapter_project_work_manage_item_name));
        select.findViewById(R.id.activity_project_work_select_button).performClick();
        // Pressing the button with nothing ticked gives the 请选择工人 toast.
        assertEquals("请选择工人", Ui.toast());
        // 王五 is on the project already: his tick does not take
        Ui.inRow(team, 1, R.id.adapter_project_work_manage_item_image).performClick();
        // Position 1 is 王五, as the comment above says; only the tick at position 3 adds a worker.
        Ui.inRow(team, 3, R.id.adapter_project_work_manage_item_image).performClick();
        select.findViewById(R.id.activity_project_work_select_button).performClick();
        BackendRule.waitFor(select::isFinishing, 5000);
        // Result code 1 goes back, and the new worker u5 is saved with firm e9 and work type 油漆工,
        // bringing G3001 to three workers.
        assertEquals(1, shadowOf(select).getResultCode());
        JsonObject added = worker("u5");
        assertEquals("e9", added.get("eid").getAsString());
        assertEquals("油漆工", added.get("worker_type").getAsString());
        assertEquals(3, backend.store().where("project_workers", w -> w.get("global_id").getAsString().equals("G3001")).size());

        // The two activities were built separately, so the picker's result is delivered to the
        // manage screen by hand, and the screen then reloads to three rows.
        shadowOf(screen).receiveResult(pick, 1, null);
        BackendRule.waitFor(() -> types().size() == 3, 5000);
    }

    @Test
    public void readOnlyUsersOnlySeeTheListAndAGoneWorkerCannotBeAdmin() {
        open("R");
        BackendRule.waitFor(() -> types().size() == 2, 5000);
        // With auth R the bottom buttons are gone and the delete control is invisible.
        assertEquals(View.GONE, screen.findViewById(R.id.activity_project_work_manage_button_linear).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.activity_project_work_manage_delete).getVisibility());

        // someone else took 赵六 off the project meanwhile
        backend.store().all("project_workers").remove(worker("u4"));
        // The admin control still responds; confirming on the removed worker gives 该工人不在本项目 and
        // leaves u3 as admin.
        Ui.inRow(list(), 1, R.id.adapter_project_work_manage_item_managers_add).performClick();
        Ui.tap(Ui.dialog(), "确定");
        BackendRule.waitFor(() -> "该工人不在本项目".equals(Ui.toast()), 5000);
        assertEquals("true", worker("u3").get("is_admin").getAsString());
    }
}
