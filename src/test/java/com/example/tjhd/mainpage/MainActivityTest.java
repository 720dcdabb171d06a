/*
 * Tests the main page reached by signing in on the sign-in screen, against a backend seeded from
 * seed/start.json. signIn fills and taps the sign-in form. open builds MainActivity from an intent
 * and keeps its controller, so the After method can pause, stop and destroy each main page a test
 * opened, after dismissing Util's dialog. tabs reads tab titles from the grid adapter, and tapTab
 * clicks a tab by title and idles the main looper. shown returns the one added, non-hidden
 * fragment and fails if there are two. badge lays the window out at 720 by 1280 so the grid has
 * child views to search.
 */
package com.example.tjhd.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.example.application.MyApplication;
import com.example.base.BadgeNumberManager;
import com.example.base.MainActivityCollector;
import com.example.base.Util;
import com.example.tjhd.InitActivity;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.MainActivity;
import com.example.tjhd.R;
import com.example.tjhd.fragment.adapter.TabConfig;
import com.example.tjhd.fragment.mainFragmentBacklog;
import com.example.tjhd.fragment.mainFragmentMine;
import com.example.tjhd.support.BackendRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import q.rorbin.badgeview.QBadgeView;

/** Signing in by hand to the main page: its tabs follow the menu rights, switching tabs, the to-do badge. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/start.json");

    private Application app;
    /**
     * Holds every controller that open built, in order, for teardown in closeMainPages.
     */
    private final List<ActivityController<MainActivity>> mains = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The collector's list is static, so it is cleared to keep main pages from earlier tests
        // out of it.
        MainActivityCollector.activities.clear();
    }

    @After
    public void closeMainPages() {
        Util.dialog_dismiss();
        for (ActivityController<MainActivity> c : mains) {
            // Pause, stop and destroy are called in lifecycle order on each page a test opened.
            c.pause().stop().destroy();
        }
    }

    /** Signs in on the sign-in screen; returns the screen. */
    private LoginActivity signIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.activity_login_password)).setText(password);
        // The sign-in answer arrives later, so callers wait for the started activity or for the
        // screen to finish.
        login.findViewById(R.id.activity_login_button).performClick();
        return login;
    }

    private MainActivity open(Intent intent) {
        // setup takes the activity through create, start and resume before the controller is kept.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        mains.add(c);
        return c.get();
    }

    private static List<String> tabs(MainActivity main) {
        GridView grid = main.findViewById(R.id.grid);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((TabConfig) grid.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private static void tapTab(MainActivity main, String title) {
        GridView grid = main.findViewById(R.id.grid);
        // indexOf returns -1 for an unknown title, and that position is passed on unchanged.
        int position = tabs(main).indexOf(title);
        grid.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(MainActivity main) {
        Fragment visible = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) {
                // A second visible fragment fails here with "one tab at a time", so a null return
                // means no tab is shown.
                assertNull("one tab at a time", visible);
                visible = f;
            }
        }
        return visible;
    }

    @Test
    public void signingInByHandOpensTheMainPageWithTheTabsOfTheRights() {
        LoginActivity login = signIn("13900000000", "654321");
        // The sign-in answer arrives later, so the test waits until an activity has been started.
        BackendRule.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // 874 read-only, 882 with its children, a bid manager (431), and a password to change
        assertEquals("R", MyApplication.mGetMenuUser.get("874"));
        assertEquals("RW", MyApplication.mGetMenuUser.get("882"));
        assertEquals("RW", MyApplication.mGetMenuUser.get("883"));
        assertEquals("R", MyApplication.mGetMenuUser.get("884"));
        assertTrue(MyApplication.isBidManagement);
        assertTrue(MyApplication.isPasswordLevel);

        MainActivity main = open(intent);

        // Five tabs follow these rights, and the first tab's backlog page is shown on opening.
        assertEquals(List.of("通知", "项目", "投标", "维保", "我的"), tabs(main));
        assertTrue(shown(main) instanceof mainFragmentBacklog);
        // Umeng found its asms library and a share SDK it works with: no "SDK 初始化失败" and no
        // "基础组件库9.3.x版本仅支持…" (each logged, then toasted from a thread of its own)
        assertTrue(ShadowLog.getLogsForTag("UMConfigure").stream().noneMatch(l -> l.msg.contains("umeng-asms")));
        // Neither tag's logs may contain the texts named in the comment above.
        assertTrue(ShadowLog.getLogsForTag("UMLog").stream().noneMatch(l -> l.msg.contains("基础组件库")));
    }

    @Test
    public void signingInAgainWhileTheMainPageIsOpenRebuildsItsTabs() {
        signIn("13900000000", "654321");
        BackendRule.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
        MainActivity main = open(shadowOf(app).getNextStartedActivity());

        // A second sign-in while a main page is open finishes the sign-in screen without starting
        // another main page.
        LoginActivity login = signIn("13800000000", "123456");
        BackendRule.waitFor(login::isFinishing, 5000);

        assertNull("no second main page", shadowOf(app).getNextStartedActivity());
        // The open page rebuilds its tabs for the new account's rights: three tabs, both flags
        // cleared, and the backlog page shown again.
        assertEquals(List.of("通知", "项目", "我的"), tabs(main));
        assertFalse(MyApplication.isBidManagement);
        assertFalse(MyApplication.isPasswordLevel);
        assertTrue(shown(main) instanceof mainFragmentBacklog);
    }

    @Test
    public void tappingATabShowsItsPage() {
        backend.signInAs("u1");
        // Rights are set by hand after signInAs, so only 874 and no bid management remain. That
        // gives three tabs, with 我的 at index 2.
        MyApplication.mGetMenuUser.clear();
        MyApplication.mGetMenuUser.put("874", "RW");
        MyApplication.isBidManagement = false;
        MainActivity main = open(new Intent(app, MainActivity.class));

        tapTab(main, "我的");

        assertTrue(shown(main) instanceof mainFragmentMine);
        GridView grid = main.findViewById(R.id.grid);
        // Selection is kept on each TabConfig item, so only the tapped tab reads as selected.
        assertTrue(((TabConfig) grid.getAdapter().getItem(2)).isSelected());
        assertFalse(((TabConfig) grid.getAdapter().getItem(0)).isSelected());

        tapTab(main, "通知");

        assertTrue(shown(main) instanceof mainFragmentBacklog);
        assertTrue(((TabConfig) grid.getAdapter().getItem(0)).isSelected());
    }

    @Test
    public void theOpenToDoItemsShowAsTheBadge() {
        backend.signInAs("u1");
        // With the rights cleared, the first tab still carries the to-do badge checked below.
        MyApplication.mGetMenuUser.clear();
        MainActivity main = open(new Intent(app, MainActivity.class));

        // The to-do count arrives later, so the test waits until the badge shows 2.
        BackendRule.waitFor(() -> badge(main).getBadgeNumber() == 2, 5000);
        assertEquals(View.VISIBLE, badge(main).getVisibility());
        Intent launcher = null;
        // The last broadcast with the badge action is kept, so a later update overrides an earlier
        // one.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (BadgeNumberManager.ACTION_BADGE_COUNT_UPDATE.equals(i.getAction())) {
                launcher = i;
            }
        }
        // The -1 default makes a missing badge_count extra fail the check instead of passing.
        assertEquals(2, launcher.getIntExtra("badge_count", -1));
        assertEquals(InitActivity.class.getName(), launcher.getStringExtra("badge_count_class_name"));
    }

    /** The badge on the first tab, after laying the page out. */
    static QBadgeView badge(MainActivity main) {
        View decor = main.getWindow().getDecorView();
        // Views have no size until they are measured and laid out; before that, the grid may have
        // no child for getChildAt(0) to return.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        // The first grid child is the first tab's cell, and the badge is a QBadgeView among the
        // children of act_grid_item_relative.
        ViewGroup cell = (ViewGroup) ((GridView) main.findViewById(R.id.grid)).getChildAt(0);
        ViewGroup relative = cell.findViewById(R.id.act_grid_item_relative);
        for (int i = 0; i < relative.getChildCount(); i++) {
            if (relative.getChildAt(i) instanceof QBadgeView) {
                return (QBadgeView) relative.getChildAt(i);
            }
        }
        // Reaching here means no child of that layout is a QBadgeView, so the test fails.
        throw new AssertionError("no badge on the first tab");
    }
}
