/*
 * Robolectric tests for the cost lines of a new change. NewChangeAddQuotaActivity checks its
 * fields one at a time, keeps prices to two decimals, shows the line total, and returns the line
 * as a NewChangeBean.CostsBean under the extra "data". NewChangeNegotiationActivity adds returned
 * lines to its list, shows their price and a running total, reopens a line for editing, and saves
 * the change to the backend on submit. Only the second test signs in, because its submit is stored
 * by the backend.
 */
package com.example.tjhd.project_details.change_negotiation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.change_negotiation.adapter.NewChangeBean;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CostLineTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/change.json");

    /**
     * Setting the text runs the field's text watchers, which is how price truncation and the live
     * total are exercised.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void confirm(Activity a) {
        // Clearing earlier toasts means an old message cannot satisfy the next assertion.
        ShadowToast.reset();
        a.findViewById(R.id.activity_new_change_add_quota_button).performClick();
        // Idling the main looper lets the posted toast be shown before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void asksForEachFieldThenReturnsTheLine() {
        // Started with no Intent, which opens the screen in add mode with the 添加 title.
        NewChangeAddQuotaActivity a = Robolectric.buildActivity(NewChangeAddQuotaActivity.class).setup().get();
        assertEquals("添加费用清单", ((TextView) a.findViewById(R.id.activity_new_change_add_quota_title)).getText().toString());
        // Validation stops at the first missing field, in this order: name, unit, quantity,
        // quantity greater than 0, price.
        confirm(a);
        assertEquals("请输入清单名称", ShadowToast.getTextOfLatestToast());
        type(a, R.id.activity_new_change_add_quota_name, "石膏板吊顶");
        confirm(a);
        assertEquals("请输入单位", ShadowToast.getTextOfLatestToast());
        type(a, R.id.activity_new_change_add_quota_unit, "㎡");
        confirm(a);
        assertEquals("请输入工程量", ShadowToast.getTextOfLatestToast());
        // "0" is not empty, so the check moves on to the range rule for quantity.
        type(a, R.id.activity_new_change_add_quota_quantity, "0");
        confirm(a);
        assertEquals("工程量请输入大于0的数字", ShadowToast.getTextOfLatestToast());
        type(a, R.id.activity_new_change_add_quota_quantity, "2.5");
        confirm(a);
        assertEquals("请输入单价", ShadowToast.getTextOfLatestToast());
        // a third decimal is cut off as it is typed
        type(a, R.id.activity_new_change_add_quota_price, "4.005");
        assertEquals("4.00", ((EditText) a.findViewById(R.id.activity_new_change_add_quota_price)).getText().toString());
        type(a, R.id.activity_new_change_add_quota_price, "4");
        // The total updates as the price is typed: 2.5 × 4 = 10.00, shown before confirm.
        assertEquals("10.00", ((TextView) a.findViewById(R.id.activity_new_change_add_quota_total_price)).getText().toString());
        confirm(a);

        // With all fields valid, confirm finishes the screen with RESULT_OK.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        NewChangeBean.CostsBean line = (NewChangeBean.CostsBean) shadowOf(a).getResultIntent().getSerializableExtra("data");
        // Quantity and price are returned with two decimals: 2.5 becomes "2.50" and 4 becomes
        // "4.00".
        assertEquals("2.50", line.getQuantity());
        assertEquals("4.00", line.getPrice());
        assertEquals("10.00", line.getPriceTotal());
    }

    @Test
    public void aNewChangeCollectsItsLinesAndIsSaved() {
        backend.signInAs("u1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewChangeNegotiationActivity.class)
                .putExtra("status", "新建").putExtra("global_id", "G1001").putExtra("project_id", "1001")
                .putExtra("isProjectManager", true);
        NewChangeNegotiationActivity a = Robolectric.buildActivity(NewChangeNegotiationActivity.class, intent).setup().get();
        type(a, R.id.activity_new_change_negotiation_reason, "增加筒灯");
        type(a, R.id.activity_new_change_negotiation_content, "大厅增加筒灯6个");
        // Reason and content are filled, so the only thing missing is a cost line.
        a.findViewById(R.id.activity_new_change_negotiation_submit).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("请添加费用清单", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.activity_new_change_negotiation_add).performClick();
        Intent add = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(NewChangeAddQuotaActivity.class.getName(), add.getComponent().getClassName());
        // The line is built directly, with total 510.00 = 6 × 85.00, and handed back as if the add
        // screen had returned it.
        NewChangeBean.CostsBean line = new NewChangeBean.CostsBean("", "筒灯", "个", "6.00", "85.00", "510.00");
        shadowOf(a).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("data", line));
        RecyclerView lines = a.findViewById(R.id.activity_new_change_negotiation_recycler);
        assertEquals(List.of("品牌方单价（除税）：85.00元"), Screens.rowTexts(lines, R.id.adapter_new_change_negotiation_expense_price));
        // With one line, the change total equals that line's total.
        assertEquals("合计（除税）：510.00元", ((TextView) a.findViewById(R.id.activity_new_change_negotiation_total)).getText().toString());

        // editing a line opens it in the cost-line screen, titled for editing
        Screens.rowTexts(lines, 0);
        // The view holder exists only because the row has been bound, which the preceding rowTexts
        // call precedes.
        lines.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapter_new_change_negotiation_expense_edit).performClick();
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        // Built from the edit Intent, the screen shows the 编辑 title and the line's existing name.
        NewChangeAddQuotaActivity editor = Robolectric.buildActivity(NewChangeAddQuotaActivity.class, edit).setup().get();
        assertEquals("编辑费用清单", ((TextView) editor.findViewById(R.id.activity_new_change_add_quota_title)).getText().toString());
        assertEquals("筒灯", ((EditText) editor.findViewById(R.id.activity_new_change_add_quota_name)).getText().toString());

        a.findViewById(R.id.activity_new_change_negotiation_submit).performClick();
        // Submit now passes validation and goes to the backend, so the test waits for the screen
        // to finish.
        BackendRule.waitFor(a::isFinishing, 5000);
        // The saved change is looked up by its reason; its price_tax equals the single line's
        // total, and it is stored as 待审批 under G1001.
        JsonObject saved = backend.store().where("changes", c -> c.get("reason").getAsString().equals("增加筒灯")).get(0);
        assertEquals("510.00", saved.get("price_tax").getAsString());
        assertEquals("待审批", saved.get("status").getAsString());
        assertEquals("G1001", saved.get("global_id").getAsString());
    }
}
