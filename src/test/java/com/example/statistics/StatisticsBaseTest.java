/*
 * Checks that click statistics are first stored on the phone and then posted to the backend's
 * "logs" collection when the user signs in through the login screen, and that they stay stored
 * when the log service cannot be reached. Each test starts from backend.signInAs("u1"), records
 * one tap on the change list's summary button, then signs in by filling and tapping the login
 * form.
 */
package com.example.statistics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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

    /**
     * The try-with-resources closes the cursor after counting, so repeated counts within a test
     * leave no cursor open.
     */
    private static int storedRecords() {
        try (Cursor c = StatisticsDataHelper.getInstance(RuntimeEnvironment.getApplication()).getAllData()) {
            return c.getCount();
        }
    }

    /** Taps 变更汇总 on the change list, which records one click. */
    private static void recordOneClick() {
        // The extras name the project the change list opens on; the first test expects this
        // screen's tap to be recorded under page 变更洽商 and module 项目.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeNegotiationActivity.class)
                .putExtra("global_id", "G1001").putExtra("project_id", "1001").putExtra("titleName", "星河店")
                .putExtra("duty", "[]").putExtra("stage", "M1");
        ChangeNegotiationActivity list = Robolectric.buildActivity(ChangeNegotiationActivity.class, intent).setup().get();
        list.findViewById(R.id.activity_change_negotiation_summary).performClick();
    }

    /**
     * Returns the screen so the second test can see which activity it started.
     */
    private static LoginActivity signIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_phone)).setText("13800000000");
        ((EditText) login.findViewById(R.id.activity_login_password)).setText("123456");
        login.findViewById(R.id.activity_login_button).performClick();
        return login;
    }

    @Test
    public void clicksAreKeptThenPostedAtSignIn() {
        backend.signInAs("u1");
        recordOneClick();
        assertEquals(1, storedRecords());

        signIn();
        // The post runs off the test thread, so the check polls for up to 5000 ms for exactly one
        // entry instead of asserting at once.
        BackendRule.waitFor(() -> backend.store().all("logs").size() == 1, 5000);
        JsonObject record = backend.store().all("logs").get(0);
        assertEquals("变更汇总", record.get("click_event").getAsString());
        assertEquals("项目", record.get("current_module").getAsString());
        assertEquals("变更洽商", record.get("current_page").getAsString());
        assertEquals("u1", record.get("uid").getAsString());
        // No rows left on the phone shows the record is deleted once it has been posted.
        assertEquals(0, storedRecords());
    }

    @Test
    public void clicksStayOnThePhoneWhenTheLogCredentialsCannotBeHad() {
        backend.signInAs("u1");
        recordOneClick();
        // the click log's service cannot be reached; the sign-in itself can
        System.setProperty("tjhd.api.buried", "http://127.0.0.1:1/");
        // The finally block clears the property even when an assertion fails, so later tests in
        // the same JVM reach the normal log service.
        try {
            LoginActivity login = signIn();
            // A started next screen shows sign-in went through even though the log post did not.
            BackendRule.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 5000);
            // The click is still on the phone and nothing reached "logs", so a later sign-in can
            // post it.
            assertEquals(1, storedRecords());
            assertEquals(0, backend.store().all("logs").size());
        } finally {
            System.clearProperty("tjhd.api.buried");
        }
    }
}
