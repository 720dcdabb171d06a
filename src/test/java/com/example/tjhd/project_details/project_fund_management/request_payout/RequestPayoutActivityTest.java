/*
 * Drives the payout request flow end to end under Robolectric against a seeded fake backend. From
 * the contract's stage list, a row opens its requirement screen, and that screen's button opens
 * the request form. Submitting the form writes to the store, then either opens the details screen
 * or, in the to-do mode, skips it. Each test signs in first and reads results both from views and
 * from store snapshots, so the seeded tables are shared state that every assertion leans on. Taps
 * on the submit button go through tap, which moves the main looper's clock forward before
 * clicking.
 */
package com.example.tjhd.project_details.project_fund_management.request_payout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.application.MyApplication;
import com.example.tjhd.R;
import com.example.tjhd.fragment.backlog.BacklogJump;
import com.example.tjhd.project_details.change_negotiation.dialog.SingleChoiceDialog;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestPayoutActivityTest {
    /**
     * JUnit builds a new rule for each test, and the counts below assume the seed as loaded: two
     * pay_requests rows, so one successful submission makes three.
     */
    @Rule
    public BackendRule backend = new BackendRule("seed/payout.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
        // Clears toasts left by earlier tests, so that toast() can only return one shown during
        // this test.
        ShadowToast.reset();
    }

    /** The requirement screen of the list's row, opened as the list opens it. */
    private static RequestPayoutListItemActivity openItem(String contractId, int row, String auth) {
        // Same extras as RequestPayoutListActivityTest.open, except that auth is a parameter, so a
        // test can open the screen without request rights.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestPayoutListActivity.class)
                .putExtra("titleName", "请款管理").putExtra("contract_name", "合同").putExtra("contract_id", contractId)
                .putExtra("global_id", "G1001").putExtra("auth", auth).putExtra("duty", "[\"项目经理\"]");
        RequestPayoutListActivity list = Robolectric.buildActivity(RequestPayoutListActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.activity_request_payout_list_recycler);
        // The list loads its rows asynchronously, and the tapped index must already exist; for
        // example, row 1 needs at least two rows.
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() > row, 5000);
        Screens.tapRow(rows, row);
        // Robolectric records the started activity but does not launch it, so the intent is taken
        // and the requirement screen is built from it.
        Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(RequestPayoutListItemActivity.class, next).setup().get();
    }

    private static RecyclerView rows(Activity a) {
        return a.findViewById(R.id.activity_request_payout_recycler);
    }

    /**
     * Static, so it keeps rising across every test in the JVM, and each tap gets a later hour than
     * any tap before it.
     */
    private static int taps;

    /** A tap at an hour of the clock no earlier tap used, so the double-tap guard lets it through. */
    private static void tap(View v) {
        // The nth tap aims at n hours of uptime, so the third lands at 10,800,000 ms. The looper
        // idles only for the gap from now, and Math.max keeps that gap from going negative when
        // the clock is already past the mark.
        long at = Duration.ofHours(++taps).toMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, at - SystemClock.elapsedRealtime())));
        v.performClick();
    }

    /** Taps the bank row's account field, which opens the account choice. */
    private static void chooseAccountRow(Activity a) {
        PayoutViews.layOut(rows(a));
        rows(a).findViewById(R.id.adapter_request_payout_details_yh_choose_tv).performClick();
    }

    private static String toast() {
        // Runs pending main-looper work first, so a toast posted by a callback is shown before its
        // text is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void startsARequestFromItsRequirements() {
        // Row 1 is stage P2, which is not yet requested; RW lets the request button show.
        RequestPayoutListItemActivity item = openItem("C1", 1, "RW");
        assertEquals("进度款", ((TextView) item.findViewById(R.id.activity_request_payout_list_item_title)).getText().toString());
        RecyclerView checks = item.findViewById(R.id.activity_request_payout_list_item_recycler);
        assertEquals(List.of("档案要求", "材料要求"), Screens.rowTexts(checks, R.id.adapter_request_payout_list_item_view_name));
        assertEquals(List.of("资料已全部归档", "材料已全部到验"),
                Screens.rowTexts(checks, R.id.adapter_request_payout_list_item_view_content));
        View button = item.findViewById(R.id.activity_request_payout_list_item_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent form = shadowOf(item).getNextStartedActivityForResult().intent;
        assertEquals(RequestPayoutActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("P2", form.getStringExtra("id"));
        assertEquals("C1", form.getStringExtra("contract_id"));

        RequestPayoutActivity a = Robolectric.buildActivity(RequestPayoutActivity.class, form).setup().get();
        // The form shows six rows once its data has loaded. Every wait in these tests gives up
        // after 5000 ms.
        BackendRule.waitFor(() -> rows(a).getAdapter().getItemCount() == 6, 5000);
        List<String> texts = PayoutViews.texts(rows(a));
        assertEquals("星河店装饰施工合同", PayoutViews.after(texts, "合同名称："));
        assertEquals("40000.00元", PayoutViews.after(texts, "应付含税金额："));
        assertEquals("800.00元", PayoutViews.after(texts, "违规扣款："));
        // The requested amount is the payable amount less the deduction: 40000.00 − 800.00 =
        // 39200.00.
        assertEquals("39200.00元", PayoutViews.after(texts, "请款含税金额："));

        // no account chosen yet
        tap(a.findViewById(R.id.activity_request_payout_button));
        // The submission is refused with a toast and nothing is written, which the later count of
        // three requests bears out.
        assertEquals("请选择账户", toast());

        // The account field opens a single-choice dialog that lists the accounts to pay into.
        chooseAccountRow(a);
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser instanceof SingleChoiceDialog);
        RecyclerView accounts = chooser.findViewById(R.id.single_choice_dialog_recycler);
        assertEquals(List.of("恒力装饰工程有限公司", "恒力装饰基本户"), Screens.rowTexts(accounts, R.id.adapter_single_choice_item_name));
        // Choosing the second account fills the bank row with that account's bank and card number.
        Screens.tapRow(accounts, 1);
        texts = PayoutViews.texts(rows(a));
        assertTrue(texts.contains("工商银行浦东支行"));
        assertTrue(texts.contains("6222000033334444"));

        tap(a.findViewById(R.id.activity_request_payout_button));
        // Submission completes asynchronously, so the test waits for the form to finish before
        // checking the toast and the result.
        BackendRule.waitFor(a::isFinishing, 5000);
        assertEquals("操作成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Outside the to-do flow, a successful submission also opens the details screen for the
        // same stage.
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(RequestPayoutDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("P2", details.getStringExtra("id"));

        JsonArray requests = backend.store().snapshot("pay_requests");
        // Two seeded rows plus the new one; the new row is appended, so it sits at index 2.
        assertEquals(3, requests.size());
        JsonObject made = requests.get(2).getAsJsonObject();
        assertEquals("P2", made.get("item_id").getAsString());
        assertEquals("待付款", made.get("status").getAsString());
        assertEquals("39200.00", made.get("request_amount").getAsString());
        // apply_account_info is stored as a JSON string, so it is parsed before the card number is
        // read.
        assertEquals("6222000033334444",
                JsonParser.parseString(made.get("apply_account_info").getAsString()).getAsJsonObject().get("card").getAsString());
        // The stage's pending deduction, the second row of pay_deductions, is now tied to the new
        // request through request_id.
        assertEquals(made.get("id").getAsString(), backend.store().snapshot("pay_deductions").get(1).getAsJsonObject()
                .get("request_id").getAsString());

        // the details show the new request waiting for payment
        RequestPayoutDetailsActivity shown = Robolectric.buildActivity(RequestPayoutDetailsActivity.class, details).setup().get();
        TextView tip = shown.findViewById(R.id.activity_request_payout_details_tips_tv);
        // The planned date is ten days from today. The details cut year, month and day from the
        // ISO yyyy-MM-dd string at 0–4, 5–7 and 8–10, while the list further down shows the ISO
        // form itself.
        String planned = LocalDate.now().plusDays(10).toString();
        BackendRule.waitFor(() -> tip.getText().toString().equals("计划到账日期：" + planned.substring(0, 4) + "年"
                + planned.substring(5, 7) + "月" + planned.substring(8, 10) + "日"), 5000);
        texts = PayoutViews.texts(shown.findViewById(R.id.activity_request_payout_details_recycler));
        assertEquals("待付款", PayoutViews.after(texts, "单据状态："));
        assertEquals("恒力装饰基本户", PayoutViews.after(texts, "账户：        "));
        assertTrue(texts.contains("张三"));

        // and the list shows the stage waiting for payment
        RecyclerView stages = RequestPayoutListActivityTest.list(RequestPayoutListActivityTest.open("C1", "星河店装饰施工合同"));
        BackendRule.waitFor(() -> stages.getAdapter().getItemCount() == 3, 5000);
        // Index 1 is the same stage, P2, that was just requested.
        assertEquals("待付款", Screens.rowTexts(stages, R.id.adapter_request_payout_list_item_status).get(1));
        assertEquals("计划付款时间：" + planned, Screens.rowTexts(stages, R.id.adapter_request_payout_time).get(1));
    }

    @Test
    public void aStageThatFailsItsRequirementsCannotBeRequested() {
        // Row 2 is the stage whose requirements are not all met.
        RequestPayoutListItemActivity item = openItem("C1", 2, "RW");
        View button = item.findViewById(R.id.activity_request_payout_list_item_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        // The button still shows, but it is drawn with the off background.
        assertEquals(R.drawable.button_off_bg, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();
        assertEquals("所有请款要求合规才能请款", toast());
        // No form is started when the requirement check fails.
        assertNull(shadowOf(item).getNextStartedActivityForResult());

        // without the right to request there is no button at all
        RequestPayoutListItemActivity readOnly = openItem("C1", 1, "R");
        assertEquals(View.GONE, readOnly.findViewById(R.id.activity_request_payout_list_item_button).getVisibility());
    }

    @Test
    public void startedFromTheToDoListTheFormGoesBackToIt() {
        // A static application flag that marks entry from the to-do list. The finally block resets
        // it, so later tests see the default.
        MyApplication.isEnterpriseBacklog = 1;
        try {
            // The form is opened directly, as the to-do list would open it, with no list or
            // requirement screen before it.
            Intent form = new Intent(RuntimeEnvironment.getApplication(), RequestPayoutActivity.class)
                    .putExtra("id", "P2").putExtra("contract_id", "C1");
            RequestPayoutActivity a = Robolectric.buildActivity(RequestPayoutActivity.class, form).setup().get();
            BackendRule.waitFor(() -> rows(a).getAdapter().getItemCount() == 6, 5000);
            chooseAccountRow(a);
            Screens.tapRow(((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.single_choice_dialog_recycler), 0);
            tap(a.findViewById(R.id.activity_request_payout_button));
            BackendRule.waitFor(a::isFinishing, 5000);
            // In this mode no details screen follows; instead the success is recorded for
            // BacklogJump to hand out once.
            assertNull(shadowOf(a).getNextStartedActivity());
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            assertTrue(BacklogJump.takeOperationSuccess());
            // The request is still written: two seeded rows plus one.
            assertEquals(3, backend.store().snapshot("pay_requests").size());
        } finally {
            MyApplication.isEnterpriseBacklog = 0;
        }
    }

    @Test
    public void aStageAlreadyWaitingForPaymentIsNotRequestedTwice() {
        // Deep-copies seeded request R2 so that editing the copy leaves the stored row alone, then
        // turns the copy into a pending request for stage P2.
        JsonObject pending = backend.store().find("pay_requests", "id", "R2").deepCopy();
        pending.addProperty("id", "R9");
        pending.addProperty("item_id", "P2");
        pending.addProperty("status", "待付款");
        backend.store().insert("pay_requests", pending);

        Intent form = new Intent(RuntimeEnvironment.getApplication(), RequestPayoutActivity.class)
                .putExtra("id", "P2").putExtra("contract_id", "C1");
        RequestPayoutActivity a = Robolectric.buildActivity(RequestPayoutActivity.class, form).setup().get();
        BackendRule.waitFor(() -> rows(a).getAdapter().getItemCount() == 6, 5000);
        chooseAccountRow(a);
        Screens.tapRow(((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.single_choice_dialog_recycler), 0);
        tap(a.findViewById(R.id.activity_request_payout_button));
        // The refusal arrives asynchronously, so the test polls for the toast's text instead of
        // checking it once.
        BackendRule.waitFor(() -> "该款项已在请款中".equals(toast()), 5000);
        assertFalse(a.isFinishing());
        // Still three rows: the two seeded ones plus R9, with none added by the refused
        // submission.
        assertEquals(3, backend.store().snapshot("pay_requests").size());
    }
}
