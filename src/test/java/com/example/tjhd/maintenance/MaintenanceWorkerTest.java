/*
 * Robolectric tests for the maintenance-worker screens of one dispatch, D1, run against a
 * BackendRule store built from a seed file, with u1 signed in before each test. The management
 * screen lists the workers. It promotes one to manager through a confirmation dialog and deletes
 * one. Its add button passes the dispatch id to the add screen, and the add screen's result is fed
 * back so the list reloads. Each check reads the rendered rows and then the store's
 * maintenance_workers records. The add screen must also refuse an empty pick and a person stored
 * as a worker after its list loaded.
 */
package com.example.tjhd.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.dialog.HintDialog;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.backend.Store;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceWorkerTest {
    /**
     * JUnit builds a new instance of this class for each test, so each test gets its own rule made
     * from the same seed file.
     */
    @Rule
    public BackendRule backend = new BackendRule("seed/maintenance_work.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    private static RecyclerView list(Activity a, int id) {
        return a.findViewById(id);
    }

    private static View row(RecyclerView list, int position, int id) {
        // The rowTexts result is discarded. The call comes before the lookup because
        // findViewHolderForAdapterPosition returns null for a position with no laid-out view
        // holder, and the chained itemView access would then throw.
        Screens.rowTexts(list, View.NO_ID);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private JsonObject worker(String uid) {
        // Reads the store on every call instead of keeping a copy, so wait conditions that call
        // worker see later changes. It returns the first record whose uid matches, or null when
        // none does, and the deletion check depends on that null.
        for (int i = 0; i < backend.store().snapshot("maintenance_workers").size(); i++) {
            JsonObject w = backend.store().snapshot("maintenance_workers").get(i).getAsJsonObject();
            if (Store.str(w, "uid").equals(uid)) {
                return w;
            }
        }
        return null;
    }

    private maintenancePersonAddActivity openAdd(Intent intent) {
        return Robolectric.buildActivity(maintenancePersonAddActivity.class, intent).setup().get();
    }

    @Test
    public void listsSetsAManagerRemovesAndAddsWorkers() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), maintenancePersonManagementActivity.class)
                .putExtra("dispatch_id", "D1");
        maintenancePersonManagementActivity a = Robolectric.buildActivity(maintenancePersonManagementActivity.class, intent)
                .setup().get();
        RecyclerView workers = list(a, R.id.activity_maintenance_person_management_recycler);
        // The rows load after setup, hence the wait; the seed gives dispatch D1 two workers.
        BackendRule.waitFor(() -> workers.getAdapter().getItemCount() == 2, 5000);
        assertEquals(List.of("张三", "李四"), Screens.rowTexts(workers, R.id.adapter_maintenance_person_management_name));
        // subList(1, 2) keeps only the second row's type text, 木工, so the first row's type is not
        // checked.
        assertEquals(List.of("木工"), Screens.rowTexts(workers, R.id.adapter_maintenance_person_management_type).subList(1, 2));
        // the manager shows the duty label, the other one the action making them a manager
        assertEquals(View.VISIBLE, row(workers, 0, R.id.adapter_maintenance_person_management_duty).getVisibility());
        assertEquals(View.GONE, row(workers, 0, R.id.adapter_maintenance_person_management_set_manager).getVisibility());

        // The second row is u2, as the store check after confirming shows. Its set-manager action
        // opens a HintDialog and changes nothing until that is confirmed.
        row(workers, 1, R.id.adapter_maintenance_person_management_set_manager).performClick();
        Dialog confirm = hint();
        assertNotNull(confirm);
        clickText(confirm.getWindow().getDecorView(), "确定");
        // Two separate waits: first u2's stored is_admin becomes "1", then the row redraws so its
        // set-manager action hides like the first row's.
        BackendRule.waitFor(() -> Store.str(worker("u2"), "is_admin").equals("1"), 5000);
        BackendRule.waitFor(() -> row(workers, 1, R.id.adapter_maintenance_person_management_set_manager).getVisibility() == View.GONE, 5000);

        row(workers, 1, R.id.adapter_maintenance_person_management_delete).performClick();
        // Deleting asks for no confirmation: one click drops the list to one row and removes u2's
        // record from the store.
        BackendRule.waitFor(() -> workers.getAdapter().getItemCount() == 1, 5000);
        assertNull(worker("u2"));

        // adding: the team's people who are not maintenance workers, searched by name
        a.findViewById(R.id.activity_maintenance_person_management_button).performClick();
        // The add screen is started for a result, so its intent is taken from the shadow and
        // launched by hand. The management screen learns of the addition only through
        // receiveResult below.
        Intent add = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("D1", add.getStringExtra("dispatch_id"));
        maintenancePersonAddActivity b = openAdd(add);
        RecyclerView people = list(b, R.id.activity_maintenance_person_add_recycler);
        // There are four candidates, including 李四, because u2 was deleted above; the other test,
        // with u2 still a worker, sees three.
        BackendRule.waitFor(() -> people.getAdapter().getItemCount() == 4, 5000);
        assertEquals(List.of("李四", "王强", "刘洋", "陈刚"), Screens.rowTexts(people, R.id.adapter_maintenance_person_add_name));
        ((EditText) b.findViewById(R.id.activity_maintenance_person_add_search)).setText("刘");
        // Typing "刘" filters by name straight away, with no wait, leaving only 刘洋.
        assertEquals(List.of("刘洋"), Screens.rowTexts(people, R.id.adapter_maintenance_person_add_name));
        assertEquals(List.of("油漆工"), Screens.rowTexts(people, R.id.adapter_maintenance_person_add_duty));
        Screens.tapRow(people, 0);
        b.findViewById(R.id.activity_maintenance_person_add_button).performClick();
        BackendRule.waitFor(b::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        // The new record for u6 has eid e5 and is_admin "0", so an added person starts as a plain
        // worker.
        JsonObject added = worker("u6");
        assertEquals("e5", Store.str(added, "eid"));
        assertEquals("0", Store.str(added, "is_admin"));

        // Returning RESULT_OK makes the management screen reload: 张三 plus the newly added 刘洋, two
        // rows again.
        shadowOf(a).receiveResult(add, Activity.RESULT_OK, null);
        BackendRule.waitFor(() -> workers.getAdapter().getItemCount() == 2, 5000);
        assertEquals(List.of("张三", "刘洋"), Screens.rowTexts(workers, R.id.adapter_maintenance_person_management_name));
    }

    @Test
    public void addingNeedsAPickAndRefusesSomeoneAddedMeanwhile() {
        maintenancePersonAddActivity b = openAdd(new Intent(RuntimeEnvironment.getApplication(), maintenancePersonAddActivity.class)
                .putExtra("dispatch_id", "D1"));
        RecyclerView people = list(b, R.id.activity_maintenance_person_add_recycler);
        BackendRule.waitFor(() -> people.getAdapter().getItemCount() == 3, 5000);

        b.findViewById(R.id.activity_maintenance_person_add_button).performClick();
        // Idling the main looper lets the posted toast show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择添加人员", ShadowToast.getTextOfLatestToast());

        Screens.tapRow(people, 0); // 王强
        // Writes a worker record for 王强 straight into the store after the list has loaded, after
        // he was tapped but before the add button is clicked.
        JsonObject other = new JsonObject();
        other.addProperty("id", "9");
        other.addProperty("eid", "e5");
        other.addProperty("uid", "u5");
        other.addProperty("nickname", "王强");
        other.addProperty("is_admin", "0");
        backend.store().insert("maintenance_workers", other);
        b.findViewById(R.id.activity_maintenance_person_add_button).performClick();
        BackendRule.waitFor(() -> "王强已是维修人员".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(b.isFinishing());
        // Two seeded workers plus the inserted one make three, so the click stored nothing.
        assertEquals(3, backend.store().snapshot("maintenance_workers").size());
    }

    /** The hint dialog on screen, or null. */
    private static Dialog hint() {
        // Skips dialogs that were shown earlier but are no longer showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof HintDialog && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    private static void clickText(View root, String text) {
        // Depth-first walk of the view tree; buttons are TextViews too, so they are matched by
        // their text. After a match the walk returns from that view only and goes on through its
        // siblings, so every view with exactly this text is clicked, not just the first.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            root.performClick();
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }
}
