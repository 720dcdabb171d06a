/*
 * Drives NavigationFragment inside a bare FragmentActivity under Robolectric. The backend comes
 * from BackendRule, seeded from seed/navigation.json, and each test signs in as u1 first. open
 * builds the activity with the global_id extra and commits the fragment at once, replacing the
 * field a that every view helper reads. Tests then wait on the loading dialog through settle, or
 * on a view's state through BackendRule.waitFor. Day tests call openDay first, which waits for the
 * route and closes the recommendation, then pickDay and module. The static helpers keep no state
 * and read only Robolectric's record of shown dialogs and the view tree they are given.
 */
package com.example.tjhd.construction.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.construction_process.progress.date_dialog.add_date_Dialog;
import com.example.tjhd.project_details.material_control_new.MaterialNewDetailsActivity;
import com.example.tjhd.project_details.navigation.construction_method.ConstructionMethodDetailsActivity;
import com.example.tjhd.project_details.navigation.dialog.DelaysDialog;
import com.example.tjhd.project_details.navigation.dialog.RecommendDialog;
import com.example.tjhd.project_details.navigation.fragment.NavigationFragment;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The construction navigation of a day (NavigationFragment in the activity that hosts it, which
 * carries the project's global_id): calendar, header, critical route, the day's plan, materials
 * and the construction methods.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationFragmentTest {
    /**
     * Supplies the backend that the fragment's requests reach; the expected texts below, such as
     * G2001's route ending 2024-05-15, come from that seed.
     */
    @Rule
    public BackendRule backend = new BackendRule("seed/navigation.json");

    /**
     * Set by open and replaced on each call, so text, list and the other view helpers read the
     * latest opened screen; it is null until open runs.
     */
    private FragmentActivity a;

    /**
     * Runs before each test, so every screen is opened as user u1.
     */
    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    private void open(String globalId) {
        // The intent names the plain FragmentActivity class and carries only global_id; setup()
        // takes the activity through create, start and resume before the fragment is added.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class).putExtra("global_id", globalId);
        a = Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();
        // The bare FragmentActivity has no layout, so the fragment goes into android.R.id.content;
        // commitNow adds it synchronously, so its views can be found as soon as open returns,
        // though its data still arrives later, which is why callers wait.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NavigationFragment()).commitNow();
    }

    private String text(int id) {
        // Casts the found view to TextView, so an id that is missing or not a TextView ends the
        // test with an exception instead of an empty string.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private RecyclerView list() {
        return a.findViewById(R.id.fragment_navigation_recyclerView);
    }

    /**
     * Texts of the child with this id in each row of the main list, in adapter order, as
     * Screens.rowTexts collects them.
     */
    private List<String> rows(int id) {
        return Screens.rowTexts(list(), id);
    }

    /** Opens G2001 (its day: the plan's last, 2024-05-15) and closes the recommendation. */
    private void openDay() {
        open("G2001");
        settle();
        // Ten rows stand for 2024-05-06 through 2024-05-15 counted at both ends (15 − 6 + 1 = 10);
        // checking the count first shows the route has loaded before the recommendation is
        // touched.
        assertEquals(10, rows(R.id.adapter_navigation_item_gjlj_date).size());
        shown(RecommendDialog.class).findViewById(R.id.recommend_dialog_button).performClick();
    }

    /** Picks the day in the calendar dialog by its cell's text ("05-08", "05-10\n停"). */
    private void pickDay(String monthDay) {
        // The calendar dialog is searched only after showing reports it on screen, so the cell
        // lookup never runs against an absent window.
        a.findViewById(R.id.fragment_navigation_calendar).performClick();
        BackendRule.waitFor(() -> showing(add_date_Dialog.class), 5000);
        // The cell is matched by its whole text, so a shut-down day must be given with its second
        // line, as "05-10\n停"; "05-10" alone would not match it.
        View cell = withText(shown(add_date_Dialog.class).getWindow().getDecorView(), monthDay);
        assertNotNull(monthDay, cell);
        cell.performClick();
        // Only the first five characters, the month and day, are compared with the header's end:
        // for "05-10\n停" that is "05-10", which matches a header such as 2024-05-10.
        assertTrue(text(R.id.fragment_navigation_calendar_tv).endsWith(monthDay.substring(0, 5)));
        // The pick starts new requests, and settle waits for their loading dialog to close before
        // the caller reads rows.
        settle();
    }

    private void module(int position) {
        // Taps the module tab at this adapter position; in these tests 1 lists the day's plan, 2
        // its materials and 3 the construction methods.
        Screens.tapRow(a.findViewById(R.id.fragment_navigation_moduleRecycler), position);
    }

    @Test
    public void showsTheDayWithItsHeaderAndCriticalRouteAndStepsThroughDays() {
        openDay();
        // shown searches every dialog recorded as shown, closed ones too, so the recommendation
        // closed in openDay can still be read and is asserted not showing.
        RecommendDialog recommend = shown(RecommendDialog.class);
        assertEquals("吊顶工程工期紧张，建议增加木工2人",
                ((TextView) recommend.findViewById(R.id.recommend_dialog_content)).getText().toString());
        assertFalse(recommend.isShowing());

        // the header of the day
        assertEquals("2024-05-15", text(R.id.fragment_navigation_calendar_tv));
        assertEquals("进度延迟", text(R.id.fragment_navigation_state));
        assertEquals("星河店装修工程", text(R.id.fragment_navigation_project_name));
        assertEquals("合同工期：2024-05-06 至 2024-05-20 剩余6天", text(R.id.fragment_navigation_contract_duration));
        assertEquals("今日计划施工任务1项", text(R.id.fragment_navigation_current_duration));
        assertEquals("计划100%", text(R.id.fragment_navigation_project_jh_progress_tv));
        assertEquals("实际35%", text(R.id.fragment_navigation_project_sj_progress_tv));
        // the plan's last day: no day after it
        int grey = a.getResources().getColor(R.color.cCCCCCC);
        assertEquals(grey, ((TextView) a.findViewById(R.id.fragment_navigation_after_text)).getCurrentTextColor());

        // the critical route: the key tasks' days, the shut-down day with its reason
        assertEquals(List.of("2024-05-06", "2024-05-07", "2024-05-08", "2024-05-09", "2024-05-10", "2024-05-11",
                "2024-05-12", "2024-05-13", "2024-05-14", "2024-05-15"), rows(R.id.adapter_navigation_item_gjlj_date));
        // Rows follow the route dates, so index 2 is 05-08 with its labour, and index 4 is the
        // shut-down day 05-10, whose work column holds the stop reason instead.
        List<String> work = rows(R.id.adapter_navigation_item_gjlj_work);
        assertEquals("木工：3人，保洁：1人", work.get(2));
        assertEquals("小区停电", work.get(4));
        // Index 1 is 05-07; endsWith leaves out whatever the row puts before the acceptance name.
        assertTrue(rows(R.id.adapter_navigation_item_gjlj_acceptance_tv).get(1).endsWith("拆除完成验收 (监理)"));

        // the delayed day's tasks
        Screens.rowTexts(list(), View.NO_ID);
        // Row 2 (05-08) carries the delay control; its dialog fills the delayed-task list after a
        // request, hence the wait for exactly one child.
        list().findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.adapter_navigation_item_gjlj_delay_linear).performClick();
        DelaysDialog delays = shown(DelaysDialog.class);
        BackendRule.waitFor(() -> ((ViewGroup) delays.findViewById(R.id.delays_dialog_list)).getChildCount() == 1, 5000);
        assertNotNull(withText(delays.getWindow().getDecorView(), "吊顶龙骨安装"));
        assertNotNull(withText(delays.getWindow().getDecorView(), "计划25%  实际10%"));
        delays.findViewById(R.id.delays_dialog_finish).performClick();

        // a day back: the header of that day
        a.findViewById(R.id.fragment_navigation_after).performClick();
        assertEquals("2024-05-15", text(R.id.fragment_navigation_calendar_tv));
        a.findViewById(R.id.fragment_navigation_before).performClick();
        assertEquals("2024-05-14", text(R.id.fragment_navigation_calendar_tv));
        // The header reloads for the new day: with the contract ending 2024-05-20 and both ends
        // counted, the 15th gives 20 − 15 + 1 = 6 days and the 14th gives 20 − 14 + 1 = 7.
        BackendRule.waitFor(() -> text(R.id.fragment_navigation_contract_duration).endsWith("剩余7天"), 5000);
        assertEquals(a.getResources().getColor(R.color.c666666),
                ((TextView) a.findViewById(R.id.fragment_navigation_after_text)).getCurrentTextColor());

        // the calendar marks the shut-down day
        a.findViewById(R.id.fragment_navigation_calendar).performClick();
        BackendRule.waitFor(() -> showing(add_date_Dialog.class), 5000);
        // The shut-down cell is clicked directly rather than through pickDay, and the header's
        // task line switches to the stop reason once the day loads.
        withText(shown(add_date_Dialog.class).getWindow().getDecorView(), "05-10\n停").performClick();
        BackendRule.waitFor(() -> text(R.id.fragment_navigation_current_duration).equals("今日停工：小区停电"), 5000);
    }

    @Test
    public void showsTheDaysPlanAndLabourByTag() {
        openDay();
        // The plan and labour checks are made on 05-08, the day with the delayed 吊顶龙骨安装 task.
        pickDay("05-08");
        module(1);
        // The list fills after the request, so the wait ends once both task rows are bound.
        BackendRule.waitFor(() -> rows(R.id.adapter_navigation_item_sggk_progress_name).size() == 2, 5000);
        assertEquals(List.of("吊顶龙骨安装", "墙面基层处理"), rows(R.id.adapter_navigation_item_sggk_progress_name));
        assertEquals(List.of("吊顶工程", "墙面工程"), rows(R.id.adapter_navigation_item_sggk_title));
        assertEquals(List.of("计划25%", "计划50%"), rows(R.id.adapter_navigation_item_sggk_jh_progress_tv));
        assertEquals(List.of("实际10%", "实际60%"), rows(R.id.adapter_navigation_item_sggk_sj_progress_tv));
        assertEquals(List.of("计划工期 ：2024-05-08 至 2024-05-11", "计划工期 ：2024-05-08 至 2024-05-09"),
                rows(R.id.adapter_navigation_item_sggk_progress_time));
        RecyclerView tags = a.findViewById(R.id.fragment_navigation_recyclerView_tag);
        assertEquals(View.VISIBLE, tags.getVisibility());
        // The tag strip is visible on a working day; on the shut-down day below it is GONE.
        assertEquals(List.of("进度计划", "劳动力计划"), Screens.rowTexts(tags, R.id.adapter_navigation_tag_item_tv));

        // the labour plan of the day, against the workers the day's log reports
        Screens.rowTexts(tags, View.NO_ID);
        // Tag position 1 switches the list to the labour plan, which uses its own row ids.
        tags.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.adapter_navigation_tag_item_tv).performClick();
        BackendRule.waitFor(() -> rows(R.id.adapter_navigation_item_sggk_ldl_progress_name).size() == 2, 5000);
        assertEquals(List.of("木工", "保洁"), rows(R.id.adapter_navigation_item_sggk_ldl_progress_name));
        assertEquals("计划人数：3人", rows(R.id.adapter_navigation_item_sggk_ldl_plan).get(0));
        // The excess is actual minus plan: 5 − 3 = 2, matching 木工：3人 on the 05-08 route row.
        assertEquals("实际人数：5人 （超出2人）", rows(R.id.adapter_navigation_item_sggk_ldl_actual).get(0));

        // a shut-down day has no plan rows
        pickDay("05-10\n停");
        // A shut-down day replaces the plan rows with one stop row titled 今日停工 that carries the
        // reason.
        BackendRule.waitFor(() -> rows(R.id.adapter_navigation_item_sggk_tg_title).equals(List.of("今日停工")), 5000);
        assertEquals(List.of("小区停电"), rows(R.id.adapter_navigation_item_sggk_tg_content));
        assertEquals(View.GONE, tags.getVisibility());
    }

    @Test
    public void listsTheDaysMaterialsByHowTheyAreSuppliedAndTheConstructionMethods() {
        openDay();
        pickDay("05-08");
        module(2);
        BackendRule.waitFor(() -> rows(R.id.adapter_navigation_item_clgk_name).size() == 2, 5000);
        assertEquals(List.of("纸面石膏板", "轻钢龙骨"), rows(R.id.adapter_navigation_item_clgk_name));
        // Only 纸面石膏板 has an expected arrival; the second row's hint is empty.
        assertEquals(List.of("预计05-09到场", ""), rows(R.id.adapter_navigation_item_clgk_linear_tv));
        RecyclerView tags = a.findViewById(R.id.fragment_navigation_recyclerView_tag);
        Screens.rowTexts(tags, View.NO_ID);
        // Five supply tags are offered; tapping the first narrows the list to the one material
        // supplied that way.
        assertEquals(List.of("甲供", "甲指乙供", "乙供", "唐吉e购", "品牌方自采"), Screens.rowTexts(tags, R.id.adapter_navigation_tag_item_tv));
        tags.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapter_navigation_tag_item_tv).performClick();
        BackendRule.waitFor(() -> rows(R.id.adapter_navigation_item_clgk_name).equals(List.of("轻钢龙骨")), 5000);

        // a material of the new kind opens its new details page
        Screens.rowTexts(tags, View.NO_ID);
        // Tapping the same tag again brings back both materials, so a tag click toggles its
        // filter.
        tags.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapter_navigation_tag_item_tv).performClick();
        BackendRule.waitFor(() -> rows(R.id.adapter_navigation_item_clgk_name).size() == 2, 5000);
        Screens.tapRow(list(), 0);
        // The row is started for a result, so it is read with getNextStartedActivityForResult; the
        // intent carries the material code CL001.
        Intent details = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MaterialNewDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("CL001", details.getStringExtra("code"));
        // The captured intent builds the details screen itself, which must then show the same
        // material.
        MaterialNewDetailsActivity d = Robolectric.buildActivity(MaterialNewDetailsActivity.class, details).setup().get();
        BackendRule.waitFor(() -> ((TextView) d.findViewById(R.id.activity_material_details_name)).getText().toString().equals("纸面石膏板"), 5000);
        assertEquals("下单 → 发货 → 到验", ((TextView) d.findViewById(R.id.activity_material_details_stage)).getText().toString());

        // the construction methods of the project's version, and one's details
        module(3);
        // Module 3 lists the construction methods; the wait ends once two rows are bound.
        BackendRule.waitFor(() -> rows(R.id.adapter_navigation_item_zlgk_name).size() == 2, 5000);
        assertEquals(List.of("轻钢龙骨吊顶施工工艺", "墙面腻子施工工艺"), rows(R.id.adapter_navigation_item_zlgk_name));
        Screens.tapRow(list(), 0);
        Intent method = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ConstructionMethodDetailsActivity.class.getName(), method.getComponent().getClassName());
        // Built from the captured intent; the asserts then cover the title, the standard text and
        // a grid holding one item.
        ConstructionMethodDetailsActivity m = Robolectric.buildActivity(ConstructionMethodDetailsActivity.class, method).setup().get();
        assertEquals("轻钢龙骨吊顶施工工艺", ((TextView) m.findViewById(R.id.activity_construction_method_details_title)).getText().toString());
        assertEquals("主龙骨间距不大于1200mm，吊杆间距不大于1000mm",
                ((TextView) m.findViewById(R.id.activity_construction_method_details_standard)).getText().toString());
        assertEquals(View.VISIBLE, m.findViewById(R.id.activity_construction_method_details_grid).getVisibility());
        assertEquals(1, ((android.widget.GridView) m.findViewById(R.id.activity_construction_method_details_grid)).getAdapter().getCount());
    }

    @Test
    public void aHistoryProjectHasNoRouteAndAnUnknownProjectIsRefused() {
        open("G2002");
        // G2002 is a history project: instead of a route the list shows a single hint row, while
        // the calendar header still gets 2023-03-10.
        BackendRule.waitFor(() -> rows(R.id.adapter_navigation_item_sggk_zwjh_hint).equals(List.of("历史项目暂不支持")), 5000);
        assertEquals("2023-03-10", text(R.id.fragment_navigation_calendar_tv));

        // Toasts are cleared first, so the latest toast can only come from opening G9999.
        ShadowToast.reset();
        open("G9999");
        BackendRule.waitFor(() -> {
            // Idling the main looper inside the wait lets the posted response and its toast run
            // between checks.
            shadowOf(Looper.getMainLooper()).idle();
            return "项目不存在".equals(ShadowToast.getTextOfLatestToast());
        }, 5000);
        // A refused project leaves the calendar header empty.
        assertEquals("", text(R.id.fragment_navigation_calendar_tv));
    }

    /** The view whose text is exactly this, or null. */
    static View withText(View root, String text) {
        // Depth-first, parent before children and children in index order; the first exact match
        // wins.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = withText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no TextView in the tree has exactly this text; pickDay turns that into a
        // failure that names the day.
        return null;
    }

    /** The newest dialog of the class that was shown, or null. */
    static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks the recorded list from its end, so the newest match wins; the list keeps dismissed
        // dialogs as well.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i))) {
                return type.cast(dialogs.get(i));
            }
        }
        // Null when no dialog of the type was ever shown, which showing turns into false.
        return null;
    }

    static boolean showing(Class<? extends Dialog> type) {
        Dialog d = shown(type);
        // True only for a dialog that exists and is still on screen.
        return d != null && d.isShowing();
    }

    /** Waits until the requests in a row are answered (the loading dialog is closed). */
    public static void settle() {
        // Each check scans all recorded dialogs; any ProgressDialog still showing keeps the wait
        // going, and if none was ever shown it ends at the first check.
        BackendRule.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof ProgressDialog && d.isShowing()) {
                    return false;
                }
            }
            return true;
        }, 5000);
    }
}
