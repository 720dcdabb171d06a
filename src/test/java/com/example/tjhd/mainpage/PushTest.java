/*
 * Checks where a tapped push notification leads, reading each started intent from the
 * application's shadow queue. With no main page around, PopupPushActivity finishes and starts
 * InitActivity, copying the payload's redirect and type into extras. InitActivity, given a stored
 * user, passes those extras on to MainActivity, which opens the named page. When a main page is
 * already running in the background, the popup switches its tab and starts nothing. The push
 * service's notification-opened action also reaches InitActivity. Static app state is reset before
 * each test and any main page is destroyed after it.
 */
package com.example.tjhd.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.example.application.MyApplication;
import com.example.base.MainActivityCollector;
import com.example.base.Util;
import com.example.push.MessageIntentService;
import com.example.push.PopupPushActivity;
import com.example.tjhd.InitActivity;
import com.example.tjhd.MainActivity;
import com.example.tjhd.R;
import com.example.tjhd.fragment.adapter.TabConfig;
import com.example.tjhd.fragment.mainFragmentBacklog;
import com.example.tjhd.fragment.message.mainMessageListActivity;
import com.example.tjhd.support.BackendRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A tapped push notification opens the page it names: the to-do tab or the message list. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Payload as the extraMap extra carries it; its fields come back as string extras on the
     * started intents, here redirect messagePage and type 2.
     */
    private static final String TO_MESSAGES = "{\"redirect\":\"messagePage\",\"type\":\"2\"}";

    @Rule
    public BackendRule backend = new BackendRule("seed/start.json");

    private Application app;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These are static, so they outlive a test in the same JVM; clearing them keeps one test's
        // main pages, menu rights and bid flag out of the next.
        MainActivityCollector.activities.clear();
        MyApplication.mGetMenuUser.clear();
        MyApplication.isBidManagement = false;
    }

    @After
    public void closeMainPage() {
        Util.dialog_dismiss();
        // main stays null in tests that build no main page, hence the check before destroying it.
        if (main != null) {
            main.destroy();
        }
    }

    /**
     * The intent a tapped notification opens: title and summary texts plus the raw JSON payload
     * under extraMap.
     */
    private static Intent tapped(Context context, String extraMap) {
        return new Intent(context, PopupPushActivity.class)
                .putExtra("title", "新的待办")
                .putExtra("summary", "您有一条新的消息")
                .putExtra("extraMap", extraMap);
    }

    private Intent nextStarted() {
        // peek leaves the queue alone while waiting, and getNextStartedActivity then removes the
        // intent, so successive calls see successive starts, e.g. InitActivity then MainActivity.
        BackendRule.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void notificationWithTheAppClosedStartsItOnThePageItNames() {
        PopupPushActivity popup = Robolectric.buildActivity(PopupPushActivity.class, tapped(app, TO_MESSAGES)).create().get();

        Intent start = nextStarted();
        assertEquals(InitActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("messagePage", start.getStringExtra("redirect"));
        assertEquals("2", start.getStringExtra("type"));
        assertTrue(popup.isFinishing());

        // the start signs the stored user in and hands the page on to the main page
        app.getSharedPreferences("tjhd", Context.MODE_PRIVATE).edit().putString("data", "1").commit();
        // A stored user plus saved credentials lets InitActivity go straight on to MainActivity
        // with the same redirect and type.
        app.getSharedPreferences("AutomaticLogin", Context.MODE_PRIVATE).edit()
                .putString("phone", "13800000000").putString("userpass", "123456").commit();
        Robolectric.buildActivity(InitActivity.class, start).setup();
        Intent toMain = nextStarted();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertEquals("messagePage", toMain.getStringExtra("redirect"));
        assertEquals("2", toMain.getStringExtra("type"));
    }

    @Test
    public void mainPageStartedForTheMessagePageOpensTheMessageList() {
        backend.signInAs("u1");
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("redirect", "messagePage").putExtra("type", "2")).setup();

        assertEquals(mainMessageListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void notificationWithTheMainPageInTheBackgroundSwitchesToTheToDoTab() {
        backend.signInAs("u1");
        // Menu 874 gets read-write rights before the page builds its grid; the click at position 2
        // then moves away from the first cell, so the later switch back can be seen.
        MyApplication.mGetMenuUser.put("874", "RW");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        GridView grid = main.get().findViewById(R.id.grid);
        grid.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Paused and stopped, the activity stays alive in the background, the case where the popup
        // reuses it instead of starting the app.
        main.pause().stop();

        PopupPushActivity popup = Robolectric.buildActivity(PopupPushActivity.class,
                tapped(app, "{\"redirect\":\"todoPage\",\"type\":\"1\"}")).create().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(popup.isFinishing());
        assertNull("no second start", shadowOf(app).getNextStartedActivity());
        assertTrue(((TabConfig) grid.getAdapter().getItem(0)).isSelected());
        Fragment shown = null;
        // Keeps the last fragment not hidden; the assertion expects the backlog fragment to be the
        // one shown.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                shown = f;
            }
        }
        assertTrue(shown instanceof mainFragmentBacklog);
    }

    @Test
    public void notificationOpenedThroughThePushServiceStartsTheApp() {
        Intent opened = new Intent(app, MessageIntentService.class)
                .setAction(AliyunMessageIntentService.ACTION_NOTIFICATION_OPENED)
                .putExtra("title", "新消息").putExtra("summary", "您有一条新的消息")
                .putExtra("extraMap", TO_MESSAGES);
        // startCommand runs onStartCommand with flags 0 and start id 1, as a delivered tap would.
        Robolectric.buildService(MessageIntentService.class, opened).create().startCommand(0, 1);

        Intent start = nextStarted();
        assertEquals(InitActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("messagePage", start.getStringExtra("redirect"));
        // Started from a service rather than an activity, so Android requires
        // FLAG_ACTIVITY_NEW_TASK on the intent.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void screenOpenedWithoutNotificationDataOnlyCloses() {
        // With no title, summary or extraMap there is nothing to route, so the popup only
        // finishes.
        PopupPushActivity popup = Robolectric.buildActivity(PopupPushActivity.class,
                new Intent(app, PopupPushActivity.class)).create().get();

        assertTrue(popup.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
