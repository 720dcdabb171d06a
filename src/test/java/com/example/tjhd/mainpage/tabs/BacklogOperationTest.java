/*
 * Takes one process-acceptance to-do from the list through its handling and back, against the
 * backend seeded from process_repair.json. The tab sits in a bare FragmentActivity, and the tapped
 * row's captured Intent is replayed into a real details activity. The apply button and its
 * confirmation dialog close the job in the store. The host then receives RESULT_OK, so the tab
 * reloads. isEnterpriseBacklog is static application state that the last assertions read, so the
 * setup zeroes it first.
 */
package com.example.tjhd.mainpage.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.application.MyApplication;
import com.example.tjhd.R;
import com.example.tjhd.fragment.mainFragmentBacklog;
import com.example.tjhd.project_details.process_acceptance.processAcceptanceDetailsActivity;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** A to-do item handled on the screen it opens: the operation closes it and the list reloads without it. */
@RunWith(RobolectricTestRunner.class)
public class BacklogOperationTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/process_repair.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
        // The field is static and keeps whatever an earlier test left in it, while the final
        // assertion expects 0 after the round trip.
        MyApplication.isEnterpriseBacklog = 0;
        synchronized (backend.store()) {
            // The job's params carry project_id, main_id and mall_group, which come back as the
            // details Intent's extras below. Status 0 keeps the job in the open list, and the
            // empty limit_at gives it no deadline.
            backend.store().insert("jobs", JsonParser.parseString("{\"id\": \"1\", \"uid\": \"u1\", \"title\": \"工序验收待申请\","
                    + " \"content\": \"水电验收\", \"project_name\": \"星河店\", \"global_id\": \"G1001\", \"type\": \"过程验收\","
                    + " \"params\": {\"project_id\": \"1001\", \"main_id\": \"M1\", \"mall_group\": \"G1\"}, \"limit_at\": \"\","
                    + " \"finished_at\": \"\", \"status\": \"0\", \"version\": \"2\", \"viewable\": \"1\","
                    + " \"created_at\": \"2024-05-10 08:00:00\"}").getAsJsonObject());
        }
    }

    @Test
    public void applyingFromAProcessAcceptanceItemClosesIt() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the transaction synchronously, so the fragment's views exist for the
        // findViewById on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new mainFragmentBacklog()).commitNow();
        RecyclerView list = host.findViewById(R.id.main_fragment_backlog_recycler);
        // The list must equal exactly this one title, so no other row from the seed may reach it.
        BackendRule.waitFor(() -> Screens.rowTexts(list, R.id.adapter_backlog_list_item_title).equals(List.of("工序验收待申请")), 5000);

        Screens.tapRow(list, 0);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(processAcceptanceDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("M1", started.getStringExtra("main_id"));
        assertEquals("1001", started.getStringExtra("project_id"));
        assertEquals("G1", started.getStringExtra("mall_group"));

        // Building the details activity from the captured Intent gives it the same three extras
        // the list put in.
        processAcceptanceDetailsActivity detail = Robolectric.buildActivity(processAcceptanceDetailsActivity.class, started).setup().get();
        Button apply = detail.findViewById(R.id.activity_process_acceptance_details_button);
        BackendRule.waitFor(() -> apply.getText().toString().equals("申请验收"), 5000);
        apply.performClick();
        // The apply tap shows a confirmation dialog, and button1 confirms it. After that the job's
        // status in the store is expected to read 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.hint_dialog_button1).performClick();
        BackendRule.waitFor(detail::isFinishing, 5000);
        assertEquals("1", backend.store().find("jobs", "id", "1").get("status").getAsString());

        // The details activity was built apart from the host, so its result is handed to the host
        // by hand. The list's reload to empty follows that delivery.
        shadowOf(host).receiveResult(started, Activity.RESULT_OK, null);
        BackendRule.waitFor(() -> Screens.rowTexts(list, R.id.adapter_backlog_list_item_title).isEmpty(), 5000);
        assertEquals(0, MyApplication.isEnterpriseBacklog);
        assertTrue(host.findViewById(R.id.main_fragment_backlog_noData).isShown());
    }
}
