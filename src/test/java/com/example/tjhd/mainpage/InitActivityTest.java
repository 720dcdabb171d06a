/*
 * Runs the start screen against a backend seeded from seed/start.json and checks where it leads.
 * Each test clears the shared activity list and menu rights, then uses helpers to set up state:
 * privacyAccepted marks the privacy prompt as accepted, stored saves a phone and password for
 * automatic sign-in, and newerVersion inserts an app_versions row. start builds the screen. next
 * waits for the next started activity and returns its class. waitForDialog waits until the latest
 * dialog is a showing instance of the wanted type. The tests cover declining and accepting
 * privacy, optional and forced updates, a version already downloaded, and a stored account that
 * signs in or is refused.
 */
package com.example.tjhd.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.application.MyApplication;
import com.example.base.MainActivityCollector;
import com.example.loading_dialog.User_privacy_Dialog;
import com.example.tjhd.InitActivity;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.MainActivity;
import com.example.tjhd.R;
import com.example.tjhd.dialog.Upgrade_dialog;
import com.example.tjhd.support.BackendRule;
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

/** The first start: privacy, the version check, automatic sign-in or the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/start.json");

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both are static, so without these clears, activities and rights left by an earlier test
        // would carry into this one.
        MainActivityCollector.activities.clear();
        MyApplication.mGetMenuUser.clear();
    }

    private void privacyAccepted() {
        // "1" under data in the tjhd preferences is what accepting writes, as the accept test
        // confirms, so writing it here skips the prompt.
        app.getSharedPreferences("tjhd", Context.MODE_PRIVATE).edit().putString("data", "1").commit();
    }

    private void stored(String phone, String password) {
        app.getSharedPreferences("AutomaticLogin", Context.MODE_PRIVATE).edit()
                .putString("phone", phone).putString("userpass", password).commit();
    }

    /**
     * force is passed as a string. The tests use "0" where the later button is offered and "5632"
     * where it is hidden.
     */
    private void newerVersion(String version, String force) {
        JsonObject v = new JsonObject();
        v.addProperty("platform", "android");
        v.addProperty("version", version);
        v.addProperty("force", force);
        v.addProperty("url", "https://files.example/app/tjhd_" + version + ".apk");
        v.addProperty("content", "1. 修复已知问题");
        backend.store().insert("app_versions", v);
    }

    private InitActivity start() {
        return Robolectric.buildActivity(InitActivity.class).setup().get();
    }

    /** The screen the start opens next (waits for it). */
    private Class<?> next() {
        // peekNextStartedActivity leaves the intent queued for the wait; getNextStartedActivity
        // then removes it, so a second call sees the next one.
        BackendRule.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
        return classOf(shadowOf(app).getNextStartedActivity());
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A class that cannot be loaded fails the test as an assertion rather than as a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    private static <T extends Dialog> T waitForDialog(Class<T> type) {
        // Both the type and isShowing are checked, because the latest dialog may be an earlier one
        // or may not be shown yet.
        BackendRule.waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing(), 5000);
        return type.cast(ShadowDialog.getLatestDialog());
    }

    @Test
    public void declinedPrivacyClosesTheApp() {
        InitActivity activity = start();
        User_privacy_Dialog dialog = waitForDialog(User_privacy_Dialog.class);

        // Declining finishes the screen, closes the dialog, leaves data empty and starts no
        // activity.
        dialog.findViewById(R.id.dialog_user_privacy_no).performClick();

        assertTrue(activity.isFinishing());
        assertFalse(dialog.isShowing());
        assertEquals("", app.getSharedPreferences("tjhd", Context.MODE_PRIVATE).getString("data", ""));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void acceptedPrivacyGoesOnToTheSignInScreen() {
        InitActivity activity = start();
        waitForDialog(User_privacy_Dialog.class).findViewById(R.id.dialog_user_privacy_yes).performClick();

        // With privacy accepted and no stored account, the start leads to the sign-in screen.
        assertEquals(LoginActivity.class, next());
        assertTrue(activity.isFinishing());
        assertEquals("1", app.getSharedPreferences("tjhd", Context.MODE_PRIVATE).getString("data", ""));
    }

    @Test
    public void newerVersionOffersTheUpdateAndLaterGoesOn() {
        privacyAccepted();
        newerVersion("5640", "0");
        start();
        Upgrade_dialog dialog = waitForDialog(Upgrade_dialog.class);
        // The title is "发现新版本 " followed by the offered version, here 5640.
        assertEquals("发现新版本 5640", ((TextView) dialog.findViewById(R.id.dialog_upgrade_title)).getText().toString());
        assertEquals("1. 修复已知问题", ((TextView) dialog.findViewById(R.id.dialog_upgrade_content)).getText().toString());

        // Later closes the offer and moves on without queuing any download request.
        dialog.findViewById(R.id.dialog_upgrade_later).performClick();

        assertEquals(LoginActivity.class, next());
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void updatingNowDownloadsThePackageAndGoesOn() {
        privacyAccepted();
        newerVersion("5640", "0");
        start();
        waitForDialog(Upgrade_dialog.class).findViewById(R.id.dialog_upgrade_update).performClick();

        assertEquals("文件下载中...", ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // The request is read at index 0, or at index 1 if that is null, so the check holds
        // whichever slot the shadow filled.
        DownloadManager.Request request = shadowOf(downloads).getRequest(0) != null
                ? shadowOf(downloads).getRequest(0) : shadowOf(downloads).getRequest(1);
        assertEquals("https://files.example/app/tjhd_5640.apk", shadowOf(request).getUri().toString());
        // The downloaded version is saved under version in the apk preferences; the next test
        // presets this value to show that it stops a second offer.
        assertEquals("5640", app.getSharedPreferences("apk", Context.MODE_PRIVATE).getString("version", ""));
        assertEquals(LoginActivity.class, next());
    }

    @Test
    public void versionAlreadyDownloadedIsNotOfferedAgain() {
        privacyAccepted();
        newerVersion("5640", "5632");
        // Even with force "5632", a saved apk version equal to the offered one skips the dialog,
        // and the start goes straight on.
        app.getSharedPreferences("apk", Context.MODE_PRIVATE).edit().putString("version", "5640").commit();
        start();

        assertEquals(LoginActivity.class, next());
        assertFalse(ShadowDialog.getLatestDialog() instanceof Upgrade_dialog);
    }

    @Test
    public void forcedUpdateBlocksTheApp() {
        privacyAccepted();
        newerVersion("5640", "5632");
        stored("13800000000", "123456");
        start();
        Upgrade_dialog dialog = waitForDialog(Upgrade_dialog.class);
        // With this force value, the later button is GONE, so the dialog offers no way past it.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_upgrade_later).getVisibility());

        Button update = dialog.findViewById(R.id.dialog_upgrade_update);
        update.performClick();

        assertEquals("文件下载中...", ShadowToast.getTextOfLatestToast());
        // After the tap the update button is disabled, so it cannot queue a second download.
        assertFalse(update.isEnabled());
        // The loop keeps idling the main looper for one second of wall time, giving any delayed
        // step a chance to run. The dialog still shows, nothing starts, and no token is issued
        // even though an account is stored.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, backend.store().snapshot("tokens").size());
    }

    @Test
    public void storedAccountSignsInToTheMainPage() {
        privacyAccepted();
        stored("13800000000", "123456");
        InitActivity activity = start();

        assertEquals(MainActivity.class, next());
        assertTrue(activity.isFinishing());
        // Automatic sign-in stores one token row for u1 with device type ANDROID and the device id
        // from the aliyun_push preferences, and copies the token into the user preferences.
        JsonObject token = backend.store().snapshot("tokens").get(0).getAsJsonObject();
        assertEquals("u1", token.get("uid").getAsString());
        assertEquals("ANDROID", token.get("device_type").getAsString());
        assertEquals(app.getSharedPreferences("aliyun_push", Context.MODE_PRIVATE).getString("device_id", "x"),
                token.get("device_id").getAsString());
        assertEquals(token.get("token").getAsString(), app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("token", ""));
        // Sign-in also fills the menu rights: this account gets RW for 874 and no bid management.
        assertEquals("RW", MyApplication.mGetMenuUser.get("874"));
        assertFalse(MyApplication.isBidManagement);
    }

    @Test
    public void storedAccountThatNoLongerSignsInGetsTheSignInScreen() {
        privacyAccepted();
        // The password differs from the "123456" that signs in elsewhere, so the backend refuses
        // it, no token is stored, and the sign-in screen follows.
        stored("13800000000", "000000");
        start();

        assertEquals(LoginActivity.class, next());
        assertEquals(0, backend.store().snapshot("tokens").size());
    }
}
