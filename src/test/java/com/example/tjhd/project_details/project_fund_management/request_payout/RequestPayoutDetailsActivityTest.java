/*
 * Checks the payout details screen, plus the views reached from it and from the request form.
 * These cover the paid stage's header, amounts and deduction rows, the earlier payment revealed by
 * dragging past the end of the page, the contract amounts dialog, the deduction list screen, and
 * the reload when a new intent arrives. Each test signs in against the seeded fake backend and
 * waits on views, since data arrives asynchronously. Screens opened from a tap are read from the
 * started intent and built by hand.
 */
package com.example.tjhd.project_details.project_fund_management.request_payout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.project_fund_management.request_payout.dialog.MoneyDetailsDialog;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestPayoutDetailsActivityTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/payout.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    private static RecyclerView rows(RequestPayoutDetailsActivity a) {
        return a.findViewById(R.id.activity_request_payout_details_recycler);
    }

    /** A finger dragging the page up by 400 px and lifting. */
    private static void dragUp(View target) {
        // Every event shares the down time t, and event times advance 10 ms per move and 50 ms at
        // the lift, which makes the gesture a steady swipe.
        long t = SystemClock.uptimeMillis();
        int x = target.getWidth() / 2;
        int y = target.getHeight() - 10;
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Starts 10 px above the bottom edge; four moves of 100 px each end at y − 400, where the
        // finger lifts.
        for (int step = 1; step <= 4; step++) {
            target.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, y - step * 100, 0));
        }
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y - 400, 0));
    }

    @Test
    public void showsAPaidRequestWithItsHistoryAmountsAndDeductions() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestPayoutDetailsActivity.class).putExtra("id", "P1");
        RequestPayoutDetailsActivity a = Robolectric.buildActivity(RequestPayoutDetailsActivity.class, intent).setup().get();
        TextView tip = a.findViewById(R.id.activity_request_payout_details_tips_tv);
        // The tip shows the actual arrival date once loading finishes, in the colour checked on
        // the next line.
        BackendRule.waitFor(() -> tip.getText().toString().equals("实际到账日期：2024年04月12日"), 5000);
        assertEquals(a.getColor(R.color.c00C49D), tip.getCurrentTextColor());
        // 5000.00 of the stage is still unpaid: it may be requested again
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_request_payout_details_button).getVisibility());

        List<String> texts = PayoutViews.texts(rows(a));
        assertEquals("QK202404080002", PayoutViews.after(texts, "单据编号："));
        assertEquals("已付款", PayoutViews.after(texts, "单据状态："));
        assertEquals("15000.00元", PayoutViews.after(texts, "剩余未付金额："));
        assertEquals("500.00元", PayoutViews.after(texts, "违规扣款："));
        assertEquals("10000.00元", PayoutViews.after(texts, "付款含税金额："));
        assertTrue(texts.contains("付款信息"));
        // Before the drag, only a prompt stands where the payment history will go.
        assertTrue(texts.contains("上拉查看历史付款"));

        // dragging past the end of the page brings the earlier payment in
        ScrollView page = a.findViewById(R.id.activity_request_payout_details_cust);
        // Lets pending layout and posted work run, so the scroll range is known before scrolling.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // ScrollView clamps the offset, so an oversized y lands at the bottom of the page and the
        // drag starts from the end.
        page.scrollTo(0, 100000);
        dragUp(a.findViewById(R.id.activity_request_payout_details_dragLayout));
        texts = PayoutViews.texts(rows(a));
        // The drag loaded the earlier payment of 15000.00 and removed the prompt.
        assertTrue(texts.contains("第1次付款"));
        assertTrue(texts.contains("含税金额 ：15000.00元"));
        assertFalse(texts.contains("上拉查看历史付款"));

        // the contract's amounts, fetched for the 明细 of the contract row
        PayoutViews.tapText(rows(a), "明细");
        // These figures come from a backend call, so the dialog appears only after that call
        // returns.
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MoneyDetailsDialog, 5000);
        Dialog money = ShadowDialog.getLatestDialog();
        List<String> amounts = PayoutViews.texts(money.findViewById(R.id.money_details_dialog_recycler));
        assertEquals("100000.00元", PayoutViews.after(amounts, "合同含税金额："));
        assertEquals("-2000.00元", PayoutViews.after(amounts, "补充协议减项含税金额："));
        assertEquals("25000.00元", PayoutViews.after(amounts, "累计已付含税金额："));
        // Remaining unpaid is the contract amount plus the negative supplement, less what is
        // already paid: 100000.00 − 2000.00 − 25000.00 = 73000.00.
        assertEquals("73000.00元", PayoutViews.after(amounts, "剩余未付含税金额："));
        assertEquals("55000.00元", PayoutViews.after(amounts, "可用发票剩余金额："));
        assertEquals("3000.00元", PayoutViews.after(amounts, "累计扣质保金："));
        money.findViewById(R.id.money_details_dialog_finish).performClick();

        // the deductions this request took
        PayoutViews.tapText(rows(a), "扣款明细");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DeductionDetailsItemActivity.class.getName(), next.getComponent().getClassName());
        // From the details screen, the deduction list is keyed by the request (R2) under
        // detail_id; from the form in the next test, it is keyed by the stage under main_id.
        assertEquals("R2", next.getStringExtra("detail_id"));
        DeductionDetailsItemActivity deductions = Robolectric.buildActivity(DeductionDetailsItemActivity.class, next).setup().get();
        RecyclerView list = deductions.findViewById(R.id.activity_deduction_details_item_recycler);
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 1, 5000);
        assertEquals(List.of("现场安全文明施工违规"), Screens.rowTexts(list, R.id.adapter_deduction_details_item_name));
        assertEquals(List.of("500.00元"), Screens.rowTexts(list, R.id.adapter_deduction_details_item_price));
        assertEquals(List.of("2024-04-02"), Screens.rowTexts(list, R.id.adapter_deduction_details_item_time));

        // 继续请款 opens the form for what is left
        a.findViewById(R.id.activity_request_payout_details_button).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(RequestPayoutActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("C1", next.getStringExtra("contract_id"));
    }

    @Test
    public void theFormsDeductionRowListsTheDeductionsNotYetTaken() {
        Intent form = new Intent(RuntimeEnvironment.getApplication(), RequestPayoutActivity.class)
                .putExtra("id", "P2").putExtra("contract_id", "C1");
        RequestPayoutActivity a = Robolectric.buildActivity(RequestPayoutActivity.class, form).setup().get();
        RecyclerView rows = a.findViewById(R.id.activity_request_payout_recycler);
        // The form for stage P2 has six rows once loaded, as in the request flow tests.
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() == 6, 5000);
        PayoutViews.tapText(rows, "扣款明细");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("P2", next.getStringExtra("main_id"));
        DeductionDetailsItemActivity deductions = Robolectric.buildActivity(DeductionDetailsItemActivity.class, next).setup().get();
        RecyclerView list = deductions.findViewById(R.id.activity_deduction_details_item_recycler);
        // Only the deduction not yet taken by a request is listed, which is a different entry from
        // the one shown for R2.
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 1, 5000);
        assertEquals(List.of("未按期完成隐蔽验收"), Screens.rowTexts(list, R.id.adapter_deduction_details_item_name));

        // the contract's own figures, from the local rows
        PayoutViews.tapText(rows, "明细");
        // There is no wait here, because this dialog opens at once.
        Dialog money = ShadowDialog.getLatestDialog();
        assertTrue(money instanceof MoneyDetailsDialog);
        assertEquals("明细", ((TextView) money.findViewById(R.id.money_details_dialog_title)).getText().toString());
        assertEquals("25000.00元", PayoutViews.after(PayoutViews.texts(money.findViewById(R.id.money_details_dialog_recycler)),
                "累计已付含税金额："));
    }

    @Test
    public void aNewIntentShowsTheNewlyRequestedPayout() {
        // A copy of R2 moved to stage P2 with its own code, so P2's details have a distinct number
        // to wait for.
        JsonObject other = backend.store().find("pay_requests", "id", "R2").deepCopy();
        other.addProperty("id", "R9");
        other.addProperty("item_id", "P2");
        other.addProperty("code", "QK202405100009");
        backend.store().insert("pay_requests", other);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestPayoutDetailsActivity.class).putExtra("id", "P1");
        ActivityController<RequestPayoutDetailsActivity> controller = Robolectric.buildActivity(RequestPayoutDetailsActivity.class, intent).setup();
        RequestPayoutDetailsActivity a = controller.get();
        BackendRule.waitFor(() -> "QK202404080002".equals(PayoutViews.after(PayoutViews.texts(rows(a)), "单据编号：")), 5000);

        // newIntent goes to the same activity instance, so a still refers to the screen that must
        // now show P2's request.
        controller.newIntent(new Intent(intent).putExtra("id", "P2"));
        BackendRule.waitFor(() -> "QK202405100009".equals(PayoutViews.after(PayoutViews.texts(rows(a)), "单据编号：")), 5000);
    }
}
