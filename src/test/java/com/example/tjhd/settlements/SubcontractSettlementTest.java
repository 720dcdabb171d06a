/*
 * Exercises the new subcontract settlement form against the seeded backend for contract C301. The
 * change picker, reward editor and deduction list are built from the intents the form starts.
 * Edits come back to the form through activity results and change its total, and the submit stores
 * a settlement whose fields are read back from the store. Other tests check that validation toasts
 * block saving, that an unknown contract is reported, and that the request dialog lists its
 * conditions. The helpers lay lists out at a fixed size so rows exist, then walk the view tree for
 * visible texts or for a row link by its label.
 */
package com.example.tjhd.settlements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.completion_settlement.CompletionSettlementFirstDetailsActivity;
import com.example.tjhd.project_details.completion_settlement.NewCompletionSettlementChangeActivity;
import com.example.tjhd.project_details.completion_settlement.NewSubcontractSettlementActivity;
import com.example.tjhd.project_details.completion_settlement.deductListSubcontractActivity;
import com.example.tjhd.project_details.completion_settlement.dialog.SettlementRequestDialog;
import com.example.tjhd.project_details.completion_settlement.rewardListSubcontractActivity;
import com.example.tjhd.support.BackendRule;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubcontractSettlementTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/subcontract.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    /**
     * Builds the form fully set up for project 1001 and the given contract, so it starts loading
     * straight away.
     */
    private static NewSubcontractSettlementActivity open(String contractId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewSubcontractSettlementActivity.class)
                .putExtra("project_id", "1001").putExtra("contract_id", contractId);
        return Robolectric.buildActivity(NewSubcontractSettlementActivity.class, intent).setup().get();
    }

    /**
     * Looks the list up on each call, so after a result returns, the current rows are read rather
     * than a stale reference.
     */
    private static RecyclerView rows(Activity a) {
        return a.findViewById(R.id.activity_new_subcontract_settlement_recycler);
    }

    /** Lays the list out (nested lists too) and returns every text it shows. */
    private static List<String> texts(View root) {
        // Only a RecyclerView is measured and laid out, because it creates no row views without a
        // layout pass. The 1080×20000 px size is tall enough to bind all rows of these short
        // lists, nested lists included.
        if (root instanceof RecyclerView) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 20000);
        }
        List<String> out = new ArrayList<>();
        collect(root, out, null);
        return out;
    }

    private static View collect(View v, List<String> out, String button) {
        // A hidden view ends the walk for its whole subtree. Folded-away items are therefore
        // neither collected as text nor found as a button, which the deduction checks rely on.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Empty texts are left out, so blank fields never appear in the result (the dialog test
        // expects exactly two entries).
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        View found = null;
        // A match is a row link container whose inner content text equals the label. A null label
        // means the walk only collects texts.
        if (v.getId() == R.id.adapter_text_button_item_t_button_content_lienar && button != null
                && button.equals(((TextView) v.findViewById(R.id.adapter_text_button_item_t_button_content)).getText().toString())) {
            found = v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = collect(((ViewGroup) v).getChildAt(i), out, button);
                // The first match in tree order is kept. Children are still visited after a match,
                // so every visible text is collected in the same walk.
                found = found == null ? f : found;
            }
        }
        return found;
    }

    /** Taps the row link (e.g. 奖励费用) of the settlement's list. */
    private static void tapLink(Activity a, String button) {
        // The lay-out pass comes first so the link rows exist. If no link carries the label,
        // collect returns null and performClick throws.
        texts(rows(a));
        collect(rows(a), new ArrayList<>(), button).performClick();
    }

    @Test
    public void startsWithRewardsAndDeductionsAndSaves() {
        NewSubcontractSettlementActivity a = open("C301");
        // Six rows means the contract, its changes, rewards and deductions have loaded.
        BackendRule.waitFor(() -> rows(a).getAdapter().getItemCount() == 6, 5000);
        // With the seed's amounts, the total works out to 1000 + 200 + 300 + 50 + 150 − 30 =
        // 1670.00.
        List<String> shown = texts(rows(a));
        // 1000 + 200 supplement, changes 300 + 50, rewards 150, deductions -30
        assertTrue(shown.containsAll(List.of("恒达装饰工程有限公司", "1200.00元", "150.00元", "-30.00元", "1670.00元", "收方已完成")));
        // Only the 300 change is shown as effective; the pending 50 appears in the change picker
        // instead.
        assertTrue(shown.contains("已生效金额：300.00元"));
        // The penalty line is a view of the activity, outside the list, so it is read directly.
        assertEquals("待处罚事项：处罚事项（1）",
                ((TextView) a.findViewById(R.id.activity_new_subcontract_settlement_punish_tv)).getText().toString());

        // the pending change sheet, as the change picker shows it
        rows(a).findViewById(R.id.adapter_completion_settlement_item_change_linear2).performClick();
        // The change picker is opened for a result, but this test never hands one back.
        Intent toChanges = shadowOf(a).getNextStartedActivityForResult().intent;
        NewCompletionSettlementChangeActivity changes = Robolectric.buildActivity(NewCompletionSettlementChangeActivity.class, toChanges).setup().get();
        // The pending sheet BG302 supplies the 50.00 that makes up the changes sum together with
        // the effective 300.
        assertTrue(texts(changes.findViewById(R.id.activity_new_completion_settlement_change_recycler))
                .containsAll(List.of("插座点位", "延期2天", "含税金额：50.00元", "单据编号：BG302")));

        // the rewards: change one line, the total follows
        tapLink(a, "奖励费用");
        Intent toRewards = shadowOf(a).getNextStartedActivityForResult().intent;
        rewardListSubcontractActivity rewards = Robolectric.buildActivity(rewardListSubcontractActivity.class, toRewards).setup().get();
        RecyclerView lines = rewards.findViewById(R.id.activity_reward_list_subcontract_recycler);
        // Lays out the reward lines so that row 0's edit field exists before it is typed into.
        texts(lines);
        assertEquals("150.00", ((TextView) rewards.findViewById(R.id.activity_reward_list_subcontract_total_amount)).getText().toString());
        ((EditText) lines.getChildAt(0).findViewById(R.id.adapter_reward_list_subcontract_item_edit)).setText("120");
        // Typing 120 raises the total by 20, from 150.00 to 170.00, so the first line held 100
        // before (150 − 100 + 120 = 170).
        assertEquals("170.00", ((TextView) rewards.findViewById(R.id.activity_reward_list_subcontract_total_amount)).getText().toString());
        rewards.findViewById(R.id.activity_reward_list_subcontract_submit).performClick();
        // The editor finishes at once on submit, without waiting on the network.
        assertTrue(rewards.isFinishing());
        // Robolectric does not pass results between separately built activities, so the editor's
        // code and intent are delivered to the form by hand.
        shadowOf(a).receiveResult(toRewards, shadowOf(rewards).getResultCode(), shadowOf(rewards).getResultIntent());
        shown = texts(rows(a));
        // The form's total follows the reward change: 1670 + 20 = 1690.00.
        assertTrue(shown.containsAll(List.of("170.00元", "1690.00元")));

        // the deductions: one violations row that folds out its items
        tapLink(a, "违规扣款");
        // The deduction list is started with a plain start, so nothing comes back from it to the
        // form.
        deductListSubcontractActivity deductions = Robolectric.buildActivity(deductListSubcontractActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        RecyclerView items = deductions.findViewById(R.id.activity_deduct_list_subcontract_recycler);
        // Folded, the list shows only the group row with its −30.00 and the total label, not the
        // items.
        assertTrue(texts(items).containsAll(List.of("违规扣款", "-30.00", "扣款总金额")));
        assertFalse(texts(items).contains("现场垃圾未清理"));
        // Tapping the group row unfolds its items, which then become visible to texts().
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(texts(items).containsAll(List.of("现场垃圾未清理", "-20.00", "未佩戴安全帽")));

        a.findViewById(R.id.activity_new_subcontract_settlement_submit).performClick();
        // The submit posts asynchronously, so the test waits until the store holds exactly one
        // settlement.
        BackendRule.waitFor(() -> backend.store().snapshot("settlements").size() == 1, 5000);
        JsonObject saved = backend.store().snapshot("settlements").get(0).getAsJsonObject();
        assertEquals("FBJSCS", saved.get("type").getAsString());
        assertEquals("C301", saved.get("contract_id").getAsString());
        // Both change ids are saved, joined by a comma, even though the picker never returned a
        // selection.
        assertEquals("31,32", saved.get("change_ids").getAsString());
        assertEquals("170.00", saved.get("reward_sum").getAsString());
        // The deduction is stored as "-30", without the two decimals that reward_sum and
        // settlement_amount carry; the key is used as the backend stores it.
        assertEquals("-30", saved.get("detuction_amount").getAsString());
        assertEquals("1690.00", saved.get("settlement_amount").getAsString());
        assertEquals("1", saved.get("has_punish").getAsString());
        assertEquals("S1", saved.get("scene_id").getAsString());
        // The reward lines are stored as one JSON text, and the edited line keeps its amount as
        // the typed string "120".
        assertTrue(saved.get("reward").getAsString().contains("\"amount\":\"120\""));
        // After saving, the form closes itself and opens the first-review details of the new
        // settlement.
        BackendRule.waitFor(() -> a.isFinishing(), 5000);
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(CompletionSettlementFirstDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1001", saved.get("project_id").getAsString());

        // its details: the subcontract, its changes, rewards, deductions, measurement sheet and penalties as saved
        CompletionSettlementFirstDetailsActivity d = Robolectric.buildActivity(CompletionSettlementFirstDetailsActivity.class, details).setup().get();
        RecyclerView sections = d.findViewById(R.id.activity_completion_settlement_first_details_recycler);
        // More than two sections means the details have loaded from the backend.
        BackendRule.waitFor(() -> sections.getAdapter().getItemCount() > 2, 5000);
        shown = texts(sections);
        // Passing shown.toString() as the message prints every collected text if the check fails.
        assertTrue(shown.toString(), shown.containsAll(List.of("恒达装饰工程有限公司", "已生效金额：300.00元", "170.00元", "-30.00元",
                "1690.00元", "收方已完成", "待处罚事项：处罚事项（1）")));
    }

    @Test
    public void emptyRewardOrMatterStopsAndAnUnknownContractIsReported() {
        NewSubcontractSettlementActivity a = open("C301");
        BackendRule.waitFor(() -> rows(a).getAdapter().getItemCount() == 6, 5000);
        tapLink(a, "奖励费用");
        Intent toRewards = shadowOf(a).getNextStartedActivityForResult().intent;
        rewardListSubcontractActivity rewards = Robolectric.buildActivity(rewardListSubcontractActivity.class, toRewards).setup().get();
        RecyclerView lines = rewards.findViewById(R.id.activity_reward_list_subcontract_recycler);
        texts(lines);
        ((EditText) lines.getChildAt(1).findViewById(R.id.adapter_reward_list_subcontract_item_edit)).setText("");
        // The second reward line was emptied, so submitting must be refused.
        rewards.findViewById(R.id.activity_reward_list_subcontract_submit).performClick();
        // The toast is posted through the main looper; idling it lets ShadowToast record the
        // toast.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("请输入安全文明奖励", ShadowToast.getTextOfLatestToast());
        // The editor stays open, so the empty line can still be filled in.
        assertFalse(rewards.isFinishing());

        // a matter without content
        a.findViewById(R.id.activity_new_subcontract_settlement_recycler_matters_linear).performClick();
        // The tap on the matters row added a matter with no content, and the submit stops on it
        // before anything is posted, as the zero-size store check shows.
        a.findViewById(R.id.activity_new_subcontract_settlement_submit).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("请输入事项内容", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.store().snapshot("settlements").size());

        // A second form for a contract the seed lacks; the backend's error reaches the user as a
        // toast naming the id.
        open("C999");
        BackendRule.waitFor(() -> "分包合同不存在：C999".equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    @Test
    public void theRequestDialogListsTheConditions() throws JSONException {
        // A bare Activity serves only as the dialog's host context.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<JSONObject> conditions = new ArrayList<>();
        // Status is passed as the strings "true" and "false", not as booleans.
        conditions.add(new JSONObject().put("name", "竣工验收已完成").put("status", "true"));
        conditions.add(new JSONObject().put("name", "收方已确认").put("status", "false"));
        SettlementRequestDialog dialog = new SettlementRequestDialog(host, conditions);
        dialog.show();
        RecyclerView list = dialog.findViewById(R.id.settlement_request_dialog_recycler);
        // Only the names show as text; the status adds no text of its own.
        assertEquals(List.of("竣工验收已完成", "收方已确认"), texts(list));
        // The dialog's button closes it.
        dialog.findViewById(R.id.settlement_request_dialog_button).performClick();
        assertFalse(dialog.isShowing());
    }
}
