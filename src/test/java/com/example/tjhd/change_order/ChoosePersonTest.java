/*
 * Tests the single-person picker and its search screen against a seeded backend, signed in as u1
 * before each test. Both screens list project members, and tapping a row finishes the screen with
 * result code 1 and the person's name and uid as extras. The picker takes the project as xmid
 * while the search screen takes it as mXmid. A search opened from a picker limited to production
 * managers keeps that limit.
 */
package com.example.tjhd.change_order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChoosePersonTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/change.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    @Test
    public void picksAProductionManagerOfTheProject() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), choose_person_single_Activity.class)
                .putExtra("xmid", "1001").putExtra("audit_code", "").putExtra("tag", "只选择生产经理");
        choose_person_single_Activity a = Robolectric.buildActivity(choose_person_single_Activity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.activity_choose_person_single_recycler);
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 2, 5000);
        assertEquals(List.of("李四", "赵六"), Screens.rowTexts(list, R.id.adapter_add_person_person_name));

        Screens.tapRow(list, 1);
        // Tapping a row finishes at once; the result code is 1 rather than RESULT_OK.
        assertTrue(a.isFinishing());
        assertEquals(1, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("赵六", result.getStringExtra("name"));
        // The uid is compared with the seeded project_users record rather than a literal.
        assertEquals(backend.store().find("project_users", "name", "赵六").get("uid").getAsString(),
                result.getStringExtra("uid"));
    }

    @Test
    public void searchesByNamePhoneOrDuty() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), choose_person_single_soActivity.class)
                .putExtra("mXmid", "1001").putExtra("audit_code", "");
        choose_person_single_soActivity a = Robolectric.buildActivity(choose_person_single_soActivity.class, intent).setup().get();
        Button search = a.findViewById(R.id.activity_choose_person_single_so_cancel);
        // The button with the cancel id runs the search; with empty text it only shows 请输入搜索内容.
        search.performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.activity_choose_person_single_so_edittext)).setText("品牌方");
        search.performClick();
        RecyclerView list = a.findViewById(R.id.activity_choose_person_single_so_recycler);
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 1, 5000);
        assertEquals(List.of("王五"), Screens.rowTexts(list, R.id.adapter_add_person_person_name));
        Screens.tapRow(list, 0);
        assertEquals("王五", shadowOf(a).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void searchFromTheProductionManagerPickFindsOnlyProductionManagers() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), choose_person_single_Activity.class)
                .putExtra("xmid", "1001").putExtra("audit_code", "").putExtra("tag", "只选择生产经理");
        choose_person_single_Activity pick = Robolectric.buildActivity(choose_person_single_Activity.class, intent).setup().get();
        pick.findViewById(R.id.activity_choose_person_single_so).performClick();
        // The search is opened from the picker and its start intent is reused, so the search
        // screen gets exactly the extras the picker passed.
        Intent searchIntent = shadowOf(pick).getNextStartedActivityForResult().intent;
        choose_person_single_soActivity a = Robolectric.buildActivity(choose_person_single_soActivity.class, searchIntent).setup().get();

        ((EditText) a.findViewById(R.id.activity_choose_person_single_so_edittext)).setText("13");
        a.findViewById(R.id.activity_choose_person_single_so_cancel).performClick();
        RecyclerView list = a.findViewById(R.id.activity_choose_person_single_so_recycler);
        // 13 finds both production managers and nobody else, so the picker's limit carries into
        // the search.
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() > 0, 5000);
        assertEquals(List.of("李四", "赵六"), Screens.rowTexts(list, R.id.adapter_add_person_person_name));
    }
}
