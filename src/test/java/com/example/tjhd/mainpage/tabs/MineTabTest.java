/*
 * Exercises the mine tab and the screens it leads to, in a bare FragmentActivity against the
 * backend seeded from tabs.json. The setup writes the preferences the tab reads its profile from,
 * the saved login and the menu rights. open() hosts a fresh tab, and menu(), menuNames() and
 * text() read that host, so they need open() first. nextScreen() peeks at the next started Intent
 * without taking it, and hint() returns the latest dialog only while it is a showing HintDialog,
 * so both can be polled. Some tests build the school, team and profile activities directly instead
 * of going through the tab.
 */
package com.example.tjhd.mainpage.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.application.MyApplication;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.dialog.HintDialog;
import com.example.tjhd.fragment.mainFragmentMine;
import com.example.tjhd.fragment.mine.MineInfoActivity;
import com.example.tjhd.fragment.mine.reportActivity;
import com.example.tjhd.fragment.mine.school.schoolListActivity;
import com.example.tjhd.fragment.mine.security_deposit.MineSecurityDepositActivity;
import com.example.tjhd.my_activity.activity.AboutActivity;
import com.example.tjhd.project_details.settlementManagement.ContactLetterActivity;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.example.tjhd.workers_management.InviteWorkersCodeActivity;
import com.example.tjhd.workers_management.WorkersManagementActivity;
import com.example.tjhd.workers_management.WorkersTypeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The mine tab: the profile, the points, the menu's pages, the cache, changing the name and signing out. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/tabs.json");

    private FragmentActivity host;

    /** Signed in as the sign-in leaves it: the token, the profile the tab shows, the menu rights. */
    @Before
    public void signIn() {
        backend.signInAs("u1");
        // userInfo supplies the name and phone that the tab shows and the invite screen receives.
        // The sign-out test checks that these values and the AutomaticLogin ones are emptied.
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("username", "张三").putString("phone", "13800000000").putString("avatar", "").commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("AutomaticLogin", Context.MODE_PRIVATE).edit()
                .putString("phone", "13800000000").putString("userpass", "123456").commit();
        // The static rights map is cleared so that only 874 is present. The same RW value later
        // arrives as the auth extra of the worker management screen.
        MyApplication.mGetMenuUser.clear();
        MyApplication.mGetMenuUser.put("874", "RW");
    }

    private void open() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new mainFragmentMine()).commitNow();
    }

    private RecyclerView menu() {
        return host.findViewById(R.id.recy_information);
    }

    private List<String> menuNames() {
        return Screens.rowTexts(menu(), R.id.adapter_mine_collcet_item_name);
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    private String nextScreen() {
        Intent next = shadowOf(host).peekNextStartedActivity();
        // Returns null when nothing has started since the last getNextStartedActivity.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static HintDialog hint() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when there is no latest dialog, when it is of another type, or when it is
        // already dismissed. Waiting for non-null therefore means a hint is on screen.
        return d instanceof HintDialog && d.isShowing() ? (HintDialog) d : null;
    }

    @Test
    public void showsTheProfileThePointsAndTheMenuAndOpensItsPages() {
        open();
        // The five menu entries come in this order. The taps below use their positions: 4 is the
        // deposit, 0 invite, 3 work types, 1 worker management and 2 joined teams.
        BackendRule.waitFor(() -> menuNames().equals(List.of("邀请工人", "工人管理", "我加入的工队", "工种类别", "我的保证金")), 5000);
        assertEquals("张三", text(R.id.tx_mine_name));
        assertEquals("13800000000", text(R.id.tx_mine_phone));
        assertEquals("当前积分 1200", text(R.id.main_fragment_mine_integral_text));
        assertEquals(View.VISIBLE, host.findViewById(R.id.main_fragment_mine_integral_linear).getVisibility());

        Screens.tapRow(menu(), 4);
        Intent deposit = shadowOf(host).getNextStartedActivity();
        assertEquals(MineSecurityDepositActivity.class.getName(), deposit.getComponent().getClassName());
        assertEquals("contractor", deposit.getStringExtra("user_type"));
        Screens.tapRow(menu(), 0);
        Intent invite = shadowOf(host).getNextStartedActivity();
        assertEquals(InviteWorkersCodeActivity.class.getName(), invite.getComponent().getClassName());
        // The invite extras repeat the name and phone written to userInfo in signIn.
        assertEquals("张三", invite.getStringExtra("username"));
        assertEquals("13800000000", invite.getStringExtra("phone"));
        Screens.tapRow(menu(), 3);
        assertEquals(WorkersTypeActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // a foreman with members manages them; a worker in no team is told to join one
        Screens.tapRow(menu(), 1);
        // This start comes asynchronously, so it is polled through nextScreen's peek and then
        // taken with getNextStartedActivity.
        BackendRule.waitFor(() -> WorkersManagementActivity.class.getName().equals(nextScreen()), 5000);
        assertEquals("RW", shadowOf(host).getNextStartedActivity().getStringExtra("auth"));
        Screens.tapRow(menu(), 2);
        BackendRule.waitFor(() -> hint() != null, 5000);
        assertEquals("您暂无加入的工队，快联系工长加入工队吧！", ((TextView) hint().findViewById(R.id.hint_dialog_content)).getText().toString());
        // Pressing button1 on the hint starts no screen, as the null from nextScreen shows.
        hint().findViewById(R.id.hint_dialog_button1).performClick();
        assertNull(nextScreen());

        // Each row is clicked and its Intent taken at once, so the opened list pairs rows with
        // their screens in the same order.
        int[] rows = {R.id.main_fragment_mine_school, R.id.main_fragment_mine_report, R.id.rela_mine_about, R.id.mine_setting};
        List<String> opened = new ArrayList<>();
        for (int row : rows) {
            host.findViewById(row).performClick();
            opened.add(shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(List.of(schoolListActivity.class.getName(), reportActivity.class.getName(),
                AboutActivity.class.getName(), MineInfoActivity.class.getName()), opened);
    }

    @Test
    public void theSchoolListsItsLessonsAndTheTeamPageItsMembers() {
        // The school list is built directly, not through the tab. Its lessons are child views of a
        // LinearLayout, and the seed supplies two of them.
        schoolListActivity school = Robolectric.buildActivity(schoolListActivity.class).setup().get();
        android.widget.LinearLayout lessons = school.findViewById(R.id.activity_school_list_list);
        BackendRule.waitFor(() -> lessons.getChildCount() == 2, 5000);
        assertEquals("材料验收要点", ((TextView) lessons.getChildAt(1).findViewById(R.id.item_mine_text_row_title)).getText().toString());
        // The first lesson opens the letter screen with the list's title and the lesson's id 1.
        lessons.getChildAt(0).performClick();
        Intent lesson = shadowOf(school).getNextStartedActivity();
        assertEquals(ContactLetterActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals("唐吉学堂", lesson.getStringExtra("title"));
        assertEquals("1", lesson.getStringExtra("id"));

        // The team screen gets the same auth extra the tab passes, RW.
        WorkersManagementActivity team = Robolectric.buildActivity(WorkersManagementActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WorkersManagementActivity.class).putExtra("auth", "RW")).setup().get();
        android.widget.LinearLayout members = team.findViewById(R.id.activity_workers_management_list);
        BackendRule.waitFor(() -> members.getChildCount() == 2, 5000);
        // Each member row joins name and phone with two spaces, and its sub line holds the
        // member's trade.
        assertEquals("王五  13700000001", ((TextView) members.getChildAt(0).findViewById(R.id.item_mine_text_row_title)).getText().toString());
        assertEquals("电工", ((TextView) members.getChildAt(1).findViewById(R.id.item_mine_text_row_sub)).getText().toString());
    }

    @Test
    public void aNewNameIsSavedAndShownOnTheTab() {
        // The tab is opened first and left in place, so the final assertion sees it pick up the
        // saved name without being reopened.
        open();
        BackendRule.waitFor(() -> menuNames().size() == 5, 5000);
        MineInfoActivity info = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
        EditText name = info.findViewById(R.id.activity_mine_info_name);
        // The profile screen starts from the name stored in userInfo.
        assertEquals("张三", name.getText().toString());

        // A name of a single space is refused with a toast, and the idle call lets that toast post
        // before it is read.
        name.setText(" ");
        info.findViewById(R.id.activity_mine_info_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());

        name.setText("张三丰");
        info.findViewById(R.id.activity_mine_info_save).performClick();
        BackendRule.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // Saving updates the account in the store, and the tab's name text follows it.
        assertEquals("张三丰", backend.store().find("accounts", "uid", "u1").get("username").getAsString());
        assertEquals("张三丰", text(R.id.tx_mine_name));
    }

    @Test
    public void signingOutEndsTheSessionAndForgetsTheUser() {
        // Built without the tab, because sign-out is reached from the profile screen alone.
        MineInfoActivity info = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
        info.findViewById(R.id.activity_mine_info_logout).performClick();
        assertEquals("确定退出登录吗？", ((TextView) hint().findViewById(R.id.hint_dialog_content)).getText().toString());
        // button1 confirms the sign-out, and the login screen is then polled for with peek.
        hint().findViewById(R.id.hint_dialog_button1).performClick();
        BackendRule.waitFor(() -> {
            Intent next = shadowOf(info).peekNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        }, 5000);
        // After sign-out the store has no tokens left and each cleared preference reads as empty.
        // The assertions use an empty default, so a removed key and an emptied one both pass.
        assertEquals(0, backend.store().snapshot("tokens").size());
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("", app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("token", ""));
        assertEquals("", app.getSharedPreferences("AutomaticLogin", Context.MODE_PRIVATE).getString("phone", ""));
        assertEquals("", app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("username", ""));
        assertTrue(info.isFinishing());
    }

    @Test
    public void theCacheShowsItsSizeAndIsCleared() throws IOException {
        // The cache folder lives on external storage under Util.getInnerSDCardPath(), so both
        // storage permissions are granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File cache = new File(Util.getInnerSDCardPath() + "/青木/");
        // mkdirs returns true only when it created the folder, so this also requires that the
        // folder did not exist before the test.
        assertTrue(new File(cache, "pictures").mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(cache, "pictures/a.jpg"))) {
            // 2048 bytes here and 1024 in b.pdf make 3072 bytes, which the tab shows as 3KB.
            out.write(new byte[2048]);
        }
        try (FileOutputStream out = new FileOutputStream(new File(cache, "b.pdf"))) {
            out.write(new byte[1024]);
        }
        open();
        // The size is checked straight after open(), before the wait on the menu, so it must be
        // set once the fragment's views are created.
        assertEquals("3KB", text(R.id.tx_mine_cache));
        BackendRule.waitFor(() -> menuNames().size() == 5, 5000);

        host.findViewById(R.id.rela_mine_cache).performClick();
        assertEquals("是否清空缓存?", ((TextView) hint().findViewById(R.id.hint_dialog_content)).getText().toString());
        // Confirming empties the size text and the folder, removing the pictures subfolder too,
        // but keeps the folder itself.
        hint().findViewById(R.id.hint_dialog_button1).performClick();
        assertEquals("", text(R.id.tx_mine_cache));
        assertTrue(cache.isDirectory());
        assertFalse(new File(cache, "pictures").exists());
        assertEquals(0, cache.list().length);
    }
}
