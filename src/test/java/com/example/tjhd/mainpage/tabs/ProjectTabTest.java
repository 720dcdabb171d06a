/*
 * Exercises the project tab in a bare FragmentActivity against the backend seeded from tabs.json.
 * open() hosts a fresh tab, and list(), names() and screening() read its views, so they need
 * open() first. The first test narrows the list in steps: a stage filter through the popup, then a
 * name search through a result delivered by hand. It checks that the two narrowings combine. The
 * second test taps the follow stars and reads the store's project_concerns table.
 */
package com.example.tjhd.mainpage.tabs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.application.MyApplication;
import com.example.tjhd.R;
import com.example.tjhd.fragment.mainFragmentProject;
import com.example.tjhd.fragment.project.ProjectSearchActivity;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The project tab: the user's projects, screened by stage, searched by name, followed with the star. */
@RunWith(RobolectricTestRunner.class)
public class ProjectTabTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/tabs.json");

    private FragmentActivity host;

    /** Signed in with the menu rights LoginJumpUtils keeps: the project tab needs 874. */
    @Before
    public void signIn() {
        backend.signInAs("u1");
        MyApplication.mGetMenuUser.clear();
        MyApplication.mGetMenuUser.put("874", "RW");
    }

    private void open() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new mainFragmentProject()).commitNow();
    }

    private RecyclerView list() {
        return host.findViewById(R.id.main_fragment_project_recycler);
    }

    /** The names of the rows, construction and design projects alike. */
    private List<String> names() {
        // The call's return value is ignored, and it runs before the visible children are read
        // directly.
        Screens.rowTexts(list(), View.NO_ID);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            TextView name = row.findViewById(R.id.adapter_multiple_project_name);
            // Rows use one of two layouts, so a row without the construction name view is read
            // through the design name view.
            if (name == null) {
                name = row.findViewById(R.id.adapter_multiple_project_sj_name);
            }
            names.add(name.getText().toString());
        }
        return names;
    }

    private String screening() {
        return ((TextView) host.findViewById(R.id.main_fragment_project_screening_text)).getText().toString();
    }

    @Test
    public void listsTheUsersProjectsScreensThemByStageAndSearchesByName() {
        open();
        BackendRule.waitFor(() -> names().equals(List.of("星河餐厅万达店", "星河餐厅来福士店", "星河餐厅银泰店", "星河餐厅滨江店设计")), 5000);
        // The label joins stage and count with one space, while the popup options below use two.
        // Their counts 2, 1 and 1 add up to the 4 of the full list.
        assertEquals("全部 4", screening());

        host.findViewById(R.id.main_fragment_project_screening).performClick();
        // The popup is found as the last view added to the window manager, not in the activity's
        // own view tree.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(host.getWindowManager())).getViews();
        RecyclerView filter = windows.get(windows.size() - 1).findViewById(R.id.project_screening_pop_view_recycler);
        List<String> options = Screens.rowTexts(filter, R.id.adapter_screening_pop_view_item_content);
        assertEquals(List.of("全部  4", "待开工  2", "施工中  1", "已完工  1"), options);
        // Option 1 is the not-started stage, which leaves two projects.
        Screens.tapRow(filter, 1);
        BackendRule.waitFor(() -> names().equals(List.of("星河餐厅来福士店", "星河餐厅滨江店设计")), 5000);
        assertEquals("待开工 2", screening());

        host.findViewById(R.id.main_fragment_project_search_linear).performClick();
        Intent search = shadowOf(host).getNextStartedActivity();
        assertEquals(ProjectSearchActivity.class.getName(), search.getComponent().getClassName());
        // The search screen is handed the current search text: empty the first time, the previous
        // search later.
        assertEquals("", search.getStringExtra("content"));
        shadowOf(host).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("content", "来福士"));
        BackendRule.waitFor(() -> names().equals(List.of("星河餐厅来福士店")), 5000);
        // The search applies within the chosen stage, so the label now counts 1 not-started
        // project.
        assertEquals("待开工 1", screening());
        assertEquals("来福士", ((TextView) host.findViewById(R.id.main_fragment_project_search)).getText().toString());

        // another user's project is not listed
        host.findViewById(R.id.main_fragment_project_search_linear).performClick();
        search = shadowOf(host).getNextStartedActivity();
        assertEquals("来福士", search.getStringExtra("content"));
        shadowOf(host).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("content", "云端咖啡"));
        // With no row returned, the tab shows its empty-state view and the list has no children.
        BackendRule.waitFor(() -> host.findViewById(R.id.main_fragment_project_noData).getVisibility() == View.VISIBLE, 5000);
        assertEquals(List.of(), names());
    }

    @Test
    public void theStarFollowsAndUnfollowsAProjectTheUserMayFollow() {
        open();
        BackendRule.waitFor(() -> names().size() == 4, 5000);
        View wanda = list().getChildAt(0).findViewById(R.id.adapter_multiple_project_stars);
        View laifushi = list().getChildAt(1).findViewById(R.id.adapter_multiple_project_stars);
        // Row 2's star is hidden, so only the first two rows can be followed.
        assertEquals(View.GONE, list().getChildAt(2).findViewById(R.id.adapter_multiple_project_stars).getVisibility());

        wanda.performClick();
        BackendRule.waitFor(() -> "已关注".equals(ShadowToast.getTextOfLatestToast()), 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        laifushi.performClick();
        BackendRule.waitFor(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The first star follows and the second, already followed before the tap, unfollows.
        // project_concerns therefore ends with one entry, G3001, the first row's global id.
        JsonArray follows = backend.store().snapshot("project_concerns");
        assertEquals(1, follows.size());
        assertEquals("G3001", follows.get(0).getAsJsonObject().get("global_id").getAsString());
    }
}
