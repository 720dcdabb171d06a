package com.example.statistics;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.project_details.change_negotiation.ChangeNegotiationActivity;
import com.example.tjhd.support.BackendRule;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsBaseTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/change.json");

    private static int storedRecords() {
        try (Cursor c = StatisticsDataHelper.getInstance(RuntimeEnvironment.getApplication()).getAllData()) {
            return c.getCount();
        }
    }

    @Test
    public void clicksAreKeptThenPostedAtSignIn() {
        backend.signInAs("u1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeNegotiationActivity.class)
                .putExtra("global_id", "G1001").putExtra("project_id", "1001").putExtra("titleName", "星河店")
                .putExtra("duty", "[]").putExtra("stage", "M1");
        ChangeNegotiationActivity list = Robolectric.buildActivity(ChangeNegotiationActivity.class, intent).setup().get();
        list.findViewById(R.id.activity_change_negotiation_summary).performClick();
        assertEquals(1, storedRecords());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_phone)).setText("13800000000");
        ((EditText) login.findViewById(R.id.activity_login_password)).setText("123456");
        login.findViewById(R.id.activity_login_button).performClick();
        BackendRule.waitFor(() -> backend.store().all("logs").size() == 1, 5000);
        JsonObject record = backend.store().all("logs").get(0);
        assertEquals("变更汇总", record.get("click_event").getAsString());
        assertEquals("项目", record.get("current_module").getAsString());
        assertEquals("变更洽商", record.get("current_page").getAsString());
        assertEquals("u1", record.get("uid").getAsString());
        assertEquals(0, storedRecords());
    }
}
