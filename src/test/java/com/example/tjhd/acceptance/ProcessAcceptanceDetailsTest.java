/*
 * Exercises the process acceptance details screen for bills M1, M2, M3 and M9: applying and
 * recalling, refusals, and the acceptor's pass with rectification. Each test opens the screen by
 * main_id and waits for the bottom button's text to match the bill's state. It then acts,
 * confirming through the hint dialog when one appears, and checks both the stored
 * check_accept_bills row and the recycler rows. The acceptor test builds CheckAcceptActivity from
 * the intent the details started for a result, fills every term, and hands RESULT_OK back so the
 * details reload.
 */
package com.example.tjhd.acceptance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.process_acceptance.processAcceptanceDetailsActivity;
import com.example.tjhd.project_details.quality_acceptance.activity.CheckAcceptActivity;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.google.gson.JsonArray;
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

import java.util.List;

/** 工序验收: a bill's details, applying and recalling, and the acceptor's results. */
@RunWith(RobolectricTestRunner.class)
public class ProcessAcceptanceDetailsTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/process_repair.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    /**
     * Every bill is opened under project 1001 and mall group G1; only the main id changes, and M9
     * is the one with no bill.
     */
    private processAcceptanceDetailsActivity open(String mainId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), processAcceptanceDetailsActivity.class)
                .putExtra("project_id", "1001").putExtra("main_id", mainId).putExtra("mall_group", "G1");
        return Robolectric.buildActivity(processAcceptanceDetailsActivity.class, intent).setup().get();
    }

    /**
     * The one bottom button, whose text or visibility follows the bill: 申请验收, 撤回, 验收, or GONE.
     */
    private static Button button(Activity a) {
        return a.findViewById(R.id.activity_process_acceptance_details_button);
    }

    /**
     * Returns the first stored bill with this main_id, or null when none matches, so chaining
     * get() on a missing bill throws NullPointerException.
     */
    private JsonObject bill(String mainId) {
        for (int i = 0; i < backend.store().snapshot("check_accept_bills").size(); i++) {
            JsonObject b = backend.store().snapshot("check_accept_bills").get(i).getAsJsonObject();
            if (b.get("main_id").getAsString().equals(mainId)) {
                return b;
            }
        }
        return null;
    }

    /**
     * Clicks the first button of the latest dialog, which confirms the apply and recall prompts; a
     * dialog must already be showing.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.hint_dialog_button1).performClick();
    }

    /**
     * Idles the main looper so a toast posted by the click is shown, then returns its text, which
     * is null when no toast appeared.
     */
    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void appliesForAcceptanceAndRecalls() {
        processAcceptanceDetailsActivity a = open("M1");
        // Waiting on the button text waits for the bill to load; 申请验收 goes with status "1".
        BackendRule.waitFor(() -> button(a).getText().toString().equals("申请验收"), 5000);
        assertEquals("水电验收", ((TextView) a.findViewById(R.id.activity_process_acceptance_details_title)).getText().toString());
        RecyclerView list = a.findViewById(R.id.activity_process_acceptance_details_recycler);
        assertEquals(List.of("线管敷设", "开关插座"), Screens.rowTexts(list, R.id.adapter_process_acceptance_details_item_name));
        assertEquals(List.of("待申请", "待申请"), Screens.rowTexts(list, R.id.adapter_process_acceptance_details_item_type));

        // Applying and confirming moves the status from "1" to "2", puts both terms at 待验收, and
        // turns the button into 撤回.
        button(a).performClick();
        confirm();
        BackendRule.waitFor(() -> button(a).getText().toString().equals("撤回"), 5000);
        assertEquals("2", bill("M1").get("status").getAsString());
        assertEquals(List.of("待验收", "待验收"), Screens.rowTexts(list, R.id.adapter_process_acceptance_details_item_type));

        // Recalling puts the status back to "1" and leaves the flow array empty.
        button(a).performClick();
        confirm();
        BackendRule.waitFor(() -> button(a).getText().toString().equals("申请验收"), 5000);
        assertEquals("1", bill("M1").get("status").getAsString());
        assertEquals(0, bill("M1").getAsJsonArray("flow").size());
    }

    @Test
    public void unfinishedTasksAndAMissingBillAreRefused() {
        processAcceptanceDetailsActivity a = open("M3");
        BackendRule.waitFor(() -> button(a).getText().toString().equals("申请验收"), 5000);
        // M3 has unfinished construction tasks, so applying is refused with a toast and the status
        // stays "1".
        button(a).performClick();
        assertEquals("请先完成施工任务填报", toast());
        assertEquals("1", bill("M3").get("status").getAsString());

        // The screen for M9 is not kept; the test only waits for the 验收单不存在 toast, and each poll
        // idles the looper through toast().
        open("M9");
        BackendRule.waitFor(() -> "验收单不存在".equals(toast()), 5000);
    }

    @Test
    public void theAcceptorPassesOneTermAndSendsTheOtherToRectification() {
        processAcceptanceDetailsActivity a = open("M2");
        // For M2 the user is the acceptor, so the button reads 验收 and starts CheckAcceptActivity
        // for a result with tag 验收.
        BackendRule.waitFor(() -> button(a).getText().toString().equals("验收"), 5000);
        button(a).performClick();
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CheckAcceptActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("验收", started.getStringExtra("tag"));

        CheckAcceptActivity check = Robolectric.buildActivity(CheckAcceptActivity.class, started).setup().get();
        RecyclerView groups = check.findViewById(R.id.activity_check_accept_recycler);
        assertEquals(List.of("重点验收项-吊顶"), Screens.rowTexts(groups, R.id.tx_accept_title));
        // terms() lays out the group list before reading the nested term titles.
        assertEquals(List.of("龙骨安装", "面板平整"), Screens.rowTexts(terms(groups), R.id.tx_acceptterm_title));

        Button submit = check.findViewById(R.id.activity_check_accept_button);
        // The submit checks run in this order: every term answered, then rectification text for
        // each failed term, then its deadline. Each step below fills just enough to reach the next
        // message.
        submit.performClick();
        assertEquals("请完成所有条目的验收", toast());

        termRow(groups, 0).findViewById(R.id.ima_accept_yes).performClick();
        termRow(groups, 1).findViewById(R.id.ima_accept_no).performClick();
        // Marking a term as failed shows its rectification block.
        assertEquals(View.VISIBLE, termRow(groups, 1).findViewById(R.id.lin_accept_no).getVisibility());
        submit.performClick();
        assertEquals("请填写整改要求", toast());

        ((EditText) termRow(groups, 1).findViewById(R.id.edi_accept_no_details)).setText("面板接缝处重新打磨");
        submit.performClick();
        assertEquals("请选择整改期限", toast());

        termRow(groups, 1).findViewById(R.id.lin_accept_no_time).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so updateDate(2024, 5, 30) is 30 June, shown as
        // 2024-06-30.
        picker.updateDate(2024, 5, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date callback reach the term's text view before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024-06-30", ((TextView) termRow(groups, 1).findViewById(R.id.tx_accept_no_time)).getText().toString());

        submit.performClick();
        BackendRule.waitFor(check::isFinishing, 5000);
        // The check screen finishes with RESULT_OK. The bill is then stored with status "3", the
        // passed term at "4", and the failed term at "3" with its rectify content and deadline.
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        JsonObject bill = bill("M2");
        assertEquals("3", bill.get("status").getAsString());
        JsonArray stored = bill.getAsJsonArray("items").get(0).getAsJsonObject().getAsJsonArray("children");
        assertEquals("4", stored.get(0).getAsJsonObject().get("status").getAsString());
        JsonObject failed = stored.get(1).getAsJsonObject();
        assertEquals("3", failed.get("status").getAsString());
        assertEquals("面板接缝处重新打磨", failed.getAsJsonObject("rectify").get("content").getAsString());
        assertEquals("2024-06-30", failed.getAsJsonObject("rectify").get("deadline").getAsString());

        // back on the details: reloaded, the button gone, the terms' new states shown
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, null);
        RecyclerView list = a.findViewById(R.id.activity_process_acceptance_details_recycler);
        BackendRule.waitFor(() -> Screens.rowTexts(list, R.id.adapter_process_acceptance_details_item_type)
                .equals(List.of("合格", "整改中")), 5000);
        assertEquals(View.GONE, button(a).getVisibility());
        // the counts row: 2 terms, 1 合格, 1 不合格
        assertEquals(List.of("2"), Screens.rowTexts(list, R.id.adapter_process_acceptance_details_sort_all_number));
        assertEquals(List.of("1"), Screens.rowTexts(list, R.id.adapter_process_acceptance_details_sort_yes_number));
        assertEquals(List.of("1"), Screens.rowTexts(list, R.id.adapter_process_acceptance_details_sort_no_number));
    }

    /**
     * Calls rowTexts with View.NO_ID only to make the group list lay out its rows, then returns
     * the term list nested in the first group row, so only that group's terms are reached.
     */
    private static RecyclerView terms(RecyclerView groups) {
        Screens.rowTexts(groups, View.NO_ID);
        return groups.getChildAt(0).findViewById(R.id.recy_accept_term);
    }

    /**
     * Lays out the term list the same way, then returns the item view at the position. The holder
     * is null if that row was never laid out, and the call then throws.
     */
    private static View termRow(RecyclerView groups, int position) {
        RecyclerView terms = terms(groups);
        Screens.rowTexts(terms, View.NO_ID);
        return terms.findViewHolderForAdapterPosition(position).itemView;
    }
}
