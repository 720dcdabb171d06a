/*
 * Drives the login screen against the seeded backend. A correct phone and password finish the
 * screen, keep the user, the issued token and the typed credentials. A wrong password shows the
 * backend's message and issues no token. Empty fields are answered with a prompt straight away.
 */
package com.example.tjhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.example.tjhd.support.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/change.json");

    /**
     * Builds a fresh activity on each call, so one test can try several inputs in turn.
     */
    private LoginActivity signIn(String phone, String password) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.activity_login_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.activity_login_password)).setText(password);
        activity.findViewById(R.id.activity_login_button).performClick();
        return activity;
    }

    @Test
    public void signsInAndKeepsTheUser() {
        LoginActivity activity = signIn("13800000000", "123456");
        // Sign-in answers asynchronously, and the screen finishing marks its end.
        BackendRule.waitFor(activity::isFinishing, 5000);

        SharedPreferences user = activity.getSharedPreferences("user", Context.MODE_PRIVATE);
        assertEquals("u1", user.getString("uid", ""));
        assertEquals("张三", user.getString("username", ""));
        // Exactly one token in the backend's store, equal to the one kept in "user", shows that
        // the saved token is the issued one.
        assertEquals(1, backend.store().snapshot("tokens").size());
        assertEquals(backend.store().snapshot("tokens").get(0).getAsJsonObject().get("token").getAsString(),
                user.getString("token", ""));
        // The phone and password are kept exactly as typed in AutomaticLogin.
        SharedPreferences auto = activity.getSharedPreferences("AutomaticLogin", Context.MODE_PRIVATE);
        assertEquals("13800000000", auto.getString("phone", ""));
        assertEquals("123456", auto.getString("userpass", ""));
    }

    @Test
    public void wrongPasswordShowsTheBackendsMessage() {
        LoginActivity activity = signIn("13800000000", "000000");
        // The toast text is the backend's message, polled because the answer arrives later.
        BackendRule.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertTrue(!activity.isFinishing());
        // A refused sign-in adds no token to the backend's store.
        assertEquals(0, backend.store().snapshot("tokens").size());
    }

    @Test
    public void emptyFieldsAreAskedFor() {
        signIn("", "");
        // Read right after the click with no wait, so these prompts come before any answer from
        // the backend.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        signIn("13800000000", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
    }
}
