/*
 * Robolectric tests for the change negotiation list. They cover loading a project's changes,
 * tapping rows by state, search, the filter sheet, pull to refresh, the settlement and stage gates
 * on new changes, and the response to an expired token. Each test opens the screen through open,
 * which passes the same project id, title and duty every time and varies only the global id and
 * stage. Each test then waits on the recycler's item count before reading names. The adapter's
 * item count is one higher than the number of name rows, so a full list is 9 items with 8 names,
 * and one match is 2 items with 1 name. Before each test, u1 signs in and right 690 is put as "RW"
 * into the static MyApplication.mGetMenu map.
 */
package com.example.tjhd.project_details.change_negotiation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.application.MyApplication;
import com.example.auth.GetMenuAuth;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.change_order.ChangeDetailsActivity;
import com.example.tjhd.fragment.project.ProjectSearchActivity;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChangeNegotiationActivityTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/change.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
        MyApplication.mGetMenu.put("690", new GetMenuAuth("RW"));
    }

    /**
     * The stage extra drives the gate that settlementOrStageBlocksNewChanges checks; "M1" leaves
     * new changes allowed.
     */
    private ChangeNegotiationActivity open(String globalId, String stage) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeNegotiationActivity.class)
                .putExtra("global_id", globalId).putExtra("project_id", "1001").putExtra("titleName", "星河店")
                .putExtra("duty", "[\"项目经理\"]").putExtra("stage", stage);
        return Robolectric.buildActivity(ChangeNegotiationActivity.class, intent).setup().get();
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.activity_change_negotiation_recycler);
    }

    /**
     * Collects only the rows that carry a name view, so the result is shorter than the adapter
     * count.
     */
    private static List<String> names(Activity a) {
        return Screens.rowTexts(list(a), R.id.adapter_change_negotiation_item_name);
    }

    @Test
    public void listsTheProjectsChangesAndTapsThrough() {
        ChangeNegotiationActivity a = open("G1001", "M1");
        // 9 adapter items but 8 names, as the next assertions show.
        BackendRule.waitFor(() -> list(a).getAdapter().getItemCount() == 9, 5000);
        assertEquals("星河店", ((TextView) a.findViewById(R.id.activity_change_negotiation_title)).getText().toString());
        List<String> names = names(a);
        assertEquals(8, names.size());
        assertEquals("吊顶造型调整", names.get(0));
        // a project manager with the right gets the new and merge buttons
        BackendRule.waitFor(() -> a.findViewById(R.id.activity_change_negotiation_button3).getVisibility() == View.VISIBLE, 5000);
        // With right 690 as "RW" and the duty 项目经理, button3 appears while button1 stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.activity_change_negotiation_button1).getVisibility());

        Screens.tapRow(list(a), 0); // 待提交: the editor
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NewChangeNegotiationActivity.class.getName(), next.getComponent().getClassName());
        // The editor receives the change's code so that it can load that change.
        assertEquals("BG202405060001", next.getStringExtra("code"));

        Screens.tapRow(list(a), 1); // any other state: the details
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(ChangeDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("BG202405070002", next.getStringExtra("code"));

        // The summary screen is built from the Intent the list started; its total count of 8
        // matches the number of name rows.
        a.findViewById(R.id.activity_change_negotiation_summary).performClick();
        next = shadowOf(a).getNextStartedActivity();
        ChangeNegotiationCollectActivity summary = Robolectric.buildActivity(ChangeNegotiationCollectActivity.class, next).setup().get();
        TextView totals = summary.findViewById(R.id.activity_change_negotiation_collect_content);
        BackendRule.waitFor(() -> totals.getText().toString().startsWith("共8条"), 5000);
        assertTrue(totals.getText().toString().contains("待决策：5条，12950.50元"));
    }

    @Test
    public void aChangeWithoutDaysIsListed() {
        // Changes the stored record before the screen loads it; the list still shows all 8 changes
        // with this one first, so an empty days value does not drop the change.
        backend.store().find("changes", "code", "BG202405060001").addProperty("days", "");
        ChangeNegotiationActivity a = open("G1001", "M1");
        BackendRule.waitFor(() -> list(a).getAdapter().getItemCount() == 9, 5000);
        assertEquals("吊顶造型调整", names(a).get(0));
        assertEquals(8, names(a).size());
    }

    @Test
    public void searchesFiltersAndRefreshes() {
        ChangeNegotiationActivity a = open("G1001", "M1");
        BackendRule.waitFor(() -> list(a).getAdapter().getItemCount() == 9, 5000);

        a.findViewById(R.id.activity_change_negotiation_search).performClick();
        // Search is started for a result; the box is then built from that Intent, and its result
        // code and Intent are handed back to the list with receiveResult.
        Intent search = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ProjectSearchActivity.class.getName(), search.getComponent().getClassName());
        ProjectSearchActivity box = Robolectric.buildActivity(ProjectSearchActivity.class, search).setup().get();
        assertEquals("请输入变更洽商", ((EditText) box.findViewById(R.id.activity_project_search_edit)).getHint().toString());
        ((EditText) box.findViewById(R.id.activity_project_search_edit)).setText("插座");
        box.findViewById(R.id.activity_project_search_button).performClick();
        shadowOf(a).receiveResult(search, shadowOf(box).getResultCode(), shadowOf(box).getResultIntent());
        // The query 插座 leaves one change, shown as 2 adapter items.
        BackendRule.waitFor(() -> list(a).getAdapter().getItemCount() == 2, 5000);
        assertEquals(List.of("增加插座点位"), names(a));

        // A result with empty content clears the search and restores all 9 items.
        shadowOf(a).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("content", ""));
        BackendRule.waitFor(() -> list(a).getAdapter().getItemCount() == 9, 5000);

        // the filter sheet: state 待核价 only
        a.findViewById(R.id.activity_change_negotiation_filter).performClick();
        // The filter sheet is the latest dialog; clickText finds its options by their visible
        // text.
        Dialog sheet = ShadowDialog.getLatestDialog();
        clickText(sheet.getWindow().getDecorView(), "待核价");
        clickText(sheet.getWindow().getDecorView(), "确定");
        BackendRule.waitFor(() -> list(a).getAdapter().getItemCount() == 2, 5000);
        assertEquals(List.of("拆除原有隔墙"), names(a));
        // The filter label takes colour c3171F1 when a filter is applied.
        assertEquals(a.getColor(R.color.c3171F1),
                ((TextView) a.findViewById(R.id.activity_change_negotiation_filter_tv)).getCurrentTextColor());

        // pull to refresh shows what the backend has now
        JsonObject added = backend.store().find("changes", "code", "BG202405120007").deepCopy();
        added.addProperty("code", "BG202405140010");
        added.addProperty("reason", "新增灯带");
        backend.store().insert("changes", added);
        ((SmartRefreshLayout) a.findViewById(R.id.activity_change_negotiation_smartRefresh)).autoRefresh();
        // The 待核价 filter is still active. The count still rises from 2 to 3, so the copy inserted
        // after the filter was applied also passes it.
        BackendRule.waitFor(() -> list(a).getAdapter().getItemCount() == 3, 5000);
        assertTrue(names(a).contains("新增灯带"));
    }

    @Test
    public void settlementOrStageBlocksNewChanges() {
        // G1002 is a project in settlement, so the tip is waited for; the new-change button stays
        // hidden.
        ChangeNegotiationActivity blocked = open("G1002", "M2");
        TextView tips = blocked.findViewById(R.id.activity_change_negotiation_Tips);
        BackendRule.waitFor(() -> tips.getText().toString().equals("项目已进入结算阶段，暂不支持新建变更（洽商）"), 5000);
        assertEquals(View.GONE, blocked.findViewById(R.id.activity_change_negotiation_button2).getVisibility());

        ChangeNegotiationActivity late = open("G1001", "S1");
        // Stage S1 shows its tip immediately after setup, with no wait, and also hides button3.
        assertEquals("当前阶段不支持新建变更（洽商）",
                ((TextView) late.findViewById(R.id.activity_change_negotiation_Tips)).getText().toString());
        assertEquals(View.GONE, late.findViewById(R.id.activity_change_negotiation_button3).getVisibility());
    }

    @Test
    public void anExpiredSignInOpensTheLogin() {
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .edit().putString("token", "expired").commit();
        ChangeNegotiationActivity a = open("G1001", "M1");
        BackendRule.waitFor(() -> {
            // peek leaves the Intent queued while the condition is polled.
            Intent next = shadowOf(a).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
        }, 5000);
        assertTrue(a.isFinishing());
        // Besides starting the login, the screen finishes itself and clears the stored token to
        // "".
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .getString("token", ""));
    }

    /**
     * Walks the view tree depth first and clicks every TextView whose text equals the given text
     * exactly; it returns only at a matching leaf, so all matches in all branches are clicked.
     */
    private static void clickText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            root.performClick();
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }
}
