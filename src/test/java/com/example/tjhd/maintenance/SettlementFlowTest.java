/*
 * Drives an order's settlement page (Page2Fragment hosted by SettlementScreens.host) against a
 * seeded backend under Robolectric: refusing and reapplying, price verification that withholds
 * deposit, confirmation, and export of the sheet. Each test opens the page for an order code and
 * dispatch id, reads the detail rows and the sorted button bar, taps a button, then builds the
 * screen the page started for a result from that very intent. Once that screen finishes, the test
 * checks the stored settlement through backend.store() and hands the screen's result back with
 * returned, after which the page is checked again. The page, details and stored helpers wait on
 * asynchronous loading before returning.
 */
package com.example.tjhd.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.maintenance.fragment.Page2Fragment;
import com.example.tjhd.maintenance.settle_money.requestSettleMoneyActivity;
import com.example.tjhd.maintenance.settle_money.settleMoneyApprovalActivity;
import com.example.tjhd.maintenance.settle_money.settleMoneyConfirmActivity;
import com.example.tjhd.maintenance.settle_money.settleMoneyDetailsHistoryActivity;
import com.example.tjhd.project_details.project_fund_management.FundScreens;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** A settlement on an order's settlement page: approval, price verification, confirmation, history. */
@RunWith(RobolectricTestRunner.class)
public class SettlementFlowTest {
    /**
     * Seeded from seed/maintenance_pay.json; JUnit builds a new test instance, and so a new rule,
     * for every test method.
     */
    @Rule
    public BackendRule backend = new BackendRule("seed/maintenance_pay.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
        // Granted before any screen starts, so screens that check these permissions for pictures
        // or files find them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Returns once the page shows either its detail section or its settlement button area; which
     * one appears depends on the order, so waiting on only one of them would time out for the
     * other kind of order.
     */
    private static FragmentActivity page(String code, String dispatchId) {
        FragmentActivity act = SettlementScreens.host(new Page2Fragment(), code, dispatchId);
        SettlementScreens.waitFor(() -> act.findViewById(R.id.fragment_page2_linear_detail).getVisibility() == View.VISIBLE
                || act.findViewById(R.id.fragment_page2_settlement_button_linear).getVisibility() == View.VISIBLE);
        return act;
    }

    /**
     * Waits for the detail list to be filled, then returns its row texts, so callers can check
     * status, codes and amounts with containsAll regardless of order.
     */
    private static List<String> details(FragmentActivity act) {
        RecyclerView list = act.findViewById(R.id.fragment_page2_recycler);
        SettlementScreens.waitFor(() -> list.getAdapter().getItemCount() > 0);
        return FundScreens.texts(list);
    }

    /**
     * get(0) throws if no settlement has this code, and deepCopy gives a snapshot that later
     * changes to the store cannot alter.
     */
    private static JsonObject stored(BackendRule backend, String code) {
        return backend.store().where("maintenance_settlements", s -> s.get("code").getAsString().equals(code)).get(0).deepCopy();
    }

    /** Runs the screen the page opened for a result and hands its result back to the page. */
    private static <T extends Activity> T opened(FragmentActivity act, Class<T> type) {
        // getNextStartedActivityForResult removes the recorded start, so callers that also need
        // the intent for returned peek it first.
        Intent next = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The screen is built from the page's own intent, so it receives exactly the extras the
        // page put on it.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Delivers the screen's result code and data to the page as the answer to the started intent;
     * the tests check the refreshed page only after this call.
     */
    private static void returned(FragmentActivity act, Activity screen, Intent started) {
        shadowOf(act).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void onlyAFinishedOrderWithoutSettlementOffersToApply() {
        FragmentActivity done = page("WX202405200001", "D101");
        SettlementScreens.waitFor(() -> done.findViewById(R.id.fragment_page2_settlement_button).getVisibility() == View.VISIBLE);
        done.findViewById(R.id.fragment_page2_settlement_button).performClick();
        // Taken with get rather than peek, since no result is handed back in this test.
        Intent apply = shadowOf(done).getNextStartedActivityForResult().intent;
        assertEquals(requestSettleMoneyActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals("申请结算", apply.getStringExtra("source_type"));
        assertEquals("D101", apply.getStringExtra("dispatch_id"));

        FragmentActivity open = page("WX202405220002", "D102");
        // page() returns as soon as either area is visible, so the loop is idled further before
        // the button's GONE state is trusted.
        FundScreens.idle();
        assertEquals(View.GONE, open.findViewById(R.id.fragment_page2_settlement_button).getVisibility());
    }

    @Test
    public void aRefusedSettlementIsAppliedForAgain() {
        FragmentActivity act = page("WX202405150003", "D103");
        List<String> shown = details(act);
        // The amounts fit 650 plus 65.00 and 32.50, which is 747.50, times 1.03, which is 769.925,
        // shown as 769.93.
        assertTrue(shown.containsAll(List.of("待核项", "WXJS202405250001", "650.00元", "769.93元")));
        assertEquals(List.of("审批"), SettlementScreens.buttons(act));

        SettlementScreens.tapButton(act, "审批");
        // Peeked so the intent stays on record for opened to consume and is still at hand for
        // returned.
        Intent started = shadowOf(act).peekNextStartedActivityForResult().intent;
        settleMoneyApprovalActivity approval = opened(act, settleMoneyApprovalActivity.class);
        assertEquals("WXJS202405250001", started.getStringExtra("code"));
        // Submit checks the result choice first (请选择审批结果) and then, for a refusal, the opinion
        // text (请输入意见).
        approval.findViewById(R.id.activity_settle_money_approval_submit).performClick();
        FundScreens.idle();
        assertEquals("请选择审批结果", ShadowToast.getTextOfLatestToast());
        approval.findViewById(R.id.activity_settle_money_approval_no).performClick();
        approval.findViewById(R.id.activity_settle_money_approval_submit).performClick();
        FundScreens.idle();
        assertEquals("请输入意见", ShadowToast.getTextOfLatestToast());
        ((EditText) approval.findViewById(R.id.activity_settle_money_approval_edit)).setText("夜班工日偏多");
        approval.findViewById(R.id.activity_settle_money_approval_submit).performClick();
        // Finishing is taken as the sign that the refusal was accepted; the stored status is
        // checked next.
        BackendRule.waitFor(approval::isFinishing, 5000);
        assertEquals("审批拒绝", stored(backend, "WXJS202405250001").get("status").getAsString());
        returned(act, approval, started);

        // After the result is handed back, the page reloads and offers 再次申请 as its only button.
        SettlementScreens.waitFor(() -> SettlementScreens.buttons(act).equals(List.of("再次申请")));
        assertTrue(details(act).containsAll(List.of("审批拒绝", "审批信息", "退回", "夜班工日偏多")));
        // the refused approval step opens its history
        RecyclerView steps = act.findViewById(R.id.fragment_page2_recycler_navigation);
        List<String> names = FundScreens.texts(steps);
        assertEquals(List.of("申请", "核项", "核价", "确认"), names);
        // Util's fast-tap guard is one static time shared by all screens, and tapText does not
        // wait it out, so a pause follows the approval screen's taps.
        SettlementScreens.pause();
        SettlementScreens.tapText(steps, "核项");
        // The history screen is started without a result, so it is read with
        // getNextStartedActivity.
        Intent history = shadowOf(act).getNextStartedActivity();
        assertEquals("审批历史", history.getStringExtra("source_type"));
        settleMoneyDetailsHistoryActivity old = Robolectric.buildActivity(settleMoneyDetailsHistoryActivity.class, history).setup().get();
        RecyclerView oldRows = old.findViewById(R.id.activity_settle_money_details_history_recycler);
        // Two history rows for the refused round, with the opinion and the approver's name among
        // their texts.
        BackendRule.waitFor(() -> oldRows.getAdapter().getItemCount() == 2, 5000);
        assertTrue(FundScreens.texts(oldRows).containsAll(List.of("审批信息", "退回", "夜班工日偏多", "张三")));

        // applying again starts from the application, priced by the current rule
        SettlementScreens.tapButton(act, "再次申请");
        // started is replaced by the new screen's intent, since returned must answer that start.
        started = shadowOf(act).peekNextStartedActivityForResult().intent;
        requestSettleMoneyActivity again = opened(act, requestSettleMoneyActivity.class);
        RecyclerView rows = again.findViewById(R.id.activity_request_settle_money_recycler);
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() == 2, 5000);
        assertEquals("申请结算", ((TextView) again.findViewById(R.id.activity_request_settle_money_title)).getText().toString());
        assertEquals(List.of("300元/工日"), Screens.rowTexts(rows, R.id.adapter_settle_money_item_bbrgdj));
        again.findViewById(R.id.activity_request_settle_money_submit).performClick();
        BackendRule.waitFor(again::isFinishing, 5000);
        returned(act, again, started);

        JsonObject s = stored(backend, "WXJS202405250001");
        assertEquals("待核项", s.get("status").getAsString());
        // Reapplying brings the operation history to three entries and drops the earlier
        // approval_info.
        assertEquals(3, s.getAsJsonArray("operations").size());
        assertTrue(!s.has("approval_info"));
        SettlementScreens.waitFor(() -> SettlementScreens.buttons(act).equals(List.of("审批")));
        // the earlier round can be unfolded
        assertEquals(View.VISIBLE, act.findViewById(R.id.fragment_page2_fold_linear).getVisibility());
    }

    @Test
    public void priceVerificationWithholdsTheDepositTheTeamStillOwes() {
        FragmentActivity act = page("YJ202405160004", "D104");
        details(act);
        // At this stage 价格核实 is the only button, and it opens requestSettleMoneyActivity in its
        // verification form.
        assertEquals(List.of("价格核实"), SettlementScreens.buttons(act));
        SettlementScreens.tapButton(act, "价格核实");
        Intent started = shadowOf(act).peekNextStartedActivityForResult().intent;
        requestSettleMoneyActivity verify = opened(act, requestSettleMoneyActivity.class);
        RecyclerView rows = verify.findViewById(R.id.activity_request_settle_money_recycler);
        RecyclerView totals = verify.findViewById(R.id.activity_request_settle_money_recycler2);
        // The totals list has one row once the verification data is loaded; the item rows are read
        // after that.
        BackendRule.waitFor(() -> totals.getAdapter().getItemCount() == 1, 5000);
        // the application's material line comes with its files, already uploaded
        assertEquals(List.of("防水涂料"), Screens.rowTexts(rows, R.id.adapter_request_settle_money_item_cl_name));
        // The file area is visible because the material line already carries stored files.
        assertEquals(View.VISIBLE, verify.findViewById(R.id.activity_request_settle_money_file_linear).getVisibility());
        Screens.rowTexts(totals, View.NO_ID);
        EditText amount = verify.findViewById(R.id.activity_request_settle_money_linear_editext);
        TextView deposit = verify.findViewById(R.id.activity_request_settle_money_linear_bzj);
        TextView payable = verify.findViewById(R.id.activity_request_settle_money_linear_price);
        // The prefilled amount fits a base of 950: plus 15% is 1092.50, times 1.03 is 1125.275,
        // shown 1125.28; payable is 1125.28 minus 56.26, which is 1069.02.
        assertEquals("1125.28", amount.getText().toString());
        assertEquals("56.26", deposit.getText().toString()); // 5% of 1125.28
        assertEquals("1069.02元", payable.getText().toString());

        // the verifier counts 2 day man-days: 800 labour and 300 material, 1302.95 with fees and tax
        Screens.rowTexts(rows, View.NO_ID);
        // The man-day field of the first item row; clearing it makes submit fail with a toast that
        // asks for a value of at least 0.
        EditText days = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapter_settle_money_item_bbgr);
        days.setText("");
        verify.findViewById(R.id.activity_request_settle_money_submit).performClick();
        FundScreens.idle();
        assertEquals("请输入大于等于0的工日", ShadowToast.getTextOfLatestToast());
        // Typing 2 recomputes without a submit: 800 plus 300 is 1100, plus 110 and 55 is 1265,
        // times 1.03 is 1302.95, and 5% of that, 65.1475, shows as 65.15.
        days.setText("2");
        Screens.rowTexts(totals, View.NO_ID);
        assertEquals("1302.95", amount.getText().toString());
        assertEquals("65.15", deposit.getText().toString());

        // meanwhile the team paid most of its deposit: the backend has the screen recompute it
        backend.store().find("maintenance_team_deposits", "eid", "e5").addProperty("paid_amount", "990.00");
        // This submit does not finish the screen: the deposit is recomputed to 10.00, payable
        // becomes 1302.95 minus 10.00, which is 1292.95, and the stored status stays 待核价.
        verify.findViewById(R.id.activity_request_settle_money_submit).performClick();
        BackendRule.waitFor(() -> deposit.getText().toString().equals("10.00"), 5000);
        assertEquals("1292.95元", payable.getText().toString());
        assertEquals("待核价", stored(backend, "YJJS202405260002").get("status").getAsString());

        // A second submit with the updated figures goes through and moves the settlement to 待确认.
        verify.findViewById(R.id.activity_request_settle_money_submit).performClick();
        BackendRule.waitFor(verify::isFinishing, 5000);
        JsonObject s = stored(backend, "YJJS202405260002");
        assertEquals("待确认", s.get("status").getAsString());
        JsonObject info = s.getAsJsonObject("verify_info");
        assertEquals("1302.95", info.get("settlement_confirm_amount").getAsString());
        assertEquals("10.00", info.get("deposit_amount").getAsString());
        assertEquals("1292.95", info.get("current_payment_amount").getAsString());
        assertEquals("800.00", info.get("labor_cost").getAsString());
        // the files went back as they are stored, not uploaded again
        assertEquals("repair/voucher1.jpg", JsonParser.parseString(info.get("purchase_files").getAsString())
                .getAsJsonArray().get(0).getAsJsonObject().get("url").getAsString());
        // The oss_objects table is still empty, so nothing was uploaded.
        assertEquals(0, backend.store().snapshot("oss_objects").size());
        returned(act, verify, started);
        // contains rather than equals, so other buttons may share the bar with 结算确认.
        SettlementScreens.waitFor(() -> SettlementScreens.buttons(act).contains("结算确认"));
        assertTrue(details(act).containsAll(List.of("核实信息", "1302.95元", "10.00元", "1292.95元")));
    }

    @Test
    public void confirmingSettlesAndLeavesThePaymentToRequest() throws Exception {
        FragmentActivity act = page("WX202405170005", "D105");
        details(act);
        // three buttons: the first on the bar, the others behind 更多
        assertEquals(List.of("更多", "结算确认"), SettlementScreens.buttons(act));
        SettlementScreens.tapButton(act, "结算确认");
        Intent started = shadowOf(act).peekNextStartedActivityForResult().intent;
        settleMoneyConfirmActivity confirm = opened(act, settleMoneyConfirmActivity.class);
        // Validation runs in order: the confirm amount (请输入确认金额) first, then the payment
        // confirmation picture (请选择支付确认单).
        confirm.findViewById(R.id.activity_settle_money_confirm_submit).performClick();
        FundScreens.idle();
        assertEquals("请输入确认金额", ShadowToast.getTextOfLatestToast());
        ((EditText) confirm.findViewById(R.id.activity_settle_money_confirm_edit1)).setText("769.93");
        confirm.findViewById(R.id.activity_settle_money_confirm_submit).performClick();
        FundScreens.idle();
        assertEquals("请选择支付确认单", ShadowToast.getTextOfLatestToast());
        // Each grid takes one picture through the chooser's 选择图频 item: the first for payment, the
        // second for the deposit.
        FundScreens.addPicture(confirm, (GridView) confirm.findViewById(R.id.activity_settle_money_confirm_gridview1), "选择图频", "pay.jpg");
        FundScreens.addPicture(confirm, (GridView) confirm.findViewById(R.id.activity_settle_money_confirm_gridview2), "选择图频", "deposit.jpg");
        ((EditText) confirm.findViewById(R.id.activity_settle_money_confirm_edit2)).setText("按核实金额确认");
        confirm.findViewById(R.id.activity_settle_money_confirm_submit).performClick();
        BackendRule.waitFor(confirm::isFinishing, 10000);

        JsonObject s = stored(backend, "WXJS202405270003");
        assertEquals("已结算", s.get("status").getAsString());
        assertEquals("769.93", s.get("settlement_confirm_amount").getAsString());
        assertEquals("按核实金额确认", s.getAsJsonObject("confirm_info").get("confirm_content").getAsString());
        // Confirming also changes the team's deposit record to 838.50 paid.
        assertEquals("838.50", backend.store().find("maintenance_team_deposits", "eid", "e5").get("paid_amount").getAsString());
        // The order's payment record is found by maintenance_code.
        JsonObject pay = backend.store().find("maintenance_pays", "maintenance_code", "WX202405170005");
        assertEquals("731.43", pay.get("payable_amount").getAsString()); // less the 38.50 deposit withheld
        assertEquals("待请款", pay.get("status_name").getAsString());

        returned(act, confirm, started);
        // Once settled, 导出Excel is the only button left on the bar.
        SettlementScreens.waitFor(() -> SettlementScreens.buttons(act).equals(List.of("导出Excel")));
        assertTrue(details(act).containsAll(List.of("已结算", "确认信息", "769.93元", "按核实金额确认")));
    }

    @Test
    public void exportsTheSettlementSheet() throws Exception {
        // Same order as the confirm test, but nothing here confirms it, and the expected row still
        // reads 待确认.
        FragmentActivity act = page("WX202405170005", "D105");
        details(act);
        // With three buttons, 导出Excel is reached through the dialog that 更多 opens.
        SettlementScreens.tapButton(act, "更多");
        // tapInDialog does not wait out the fast-tap guard, and tapButton has just tapped.
        SettlementScreens.pause();
        SettlementScreens.tapInDialog("导出Excel");
        File dir = new File(Util.getInnerSDCardPath());
        // The wait requires exactly one file with the full name that is non-empty and already
        // holds the settlement code; until then read may return an empty string.
        BackendRule.waitFor(() -> {
            File[] sheets = dir.listFiles((d, name) -> name.startsWith("【维修结算确认书】星河店维修事项单02405170005"));
            return sheets != null && sheets.length == 1 && sheets[0].length() > 0
                    && read(sheets[0]).contains("WXJS202405270003");
        }, 5000);
        File sheet = dir.listFiles((d, name) -> name.startsWith("【维修结算确认书】"))[0];
        // Lines are split on CRLF, the separator the sheet is expected to use.
        String[] lines = read(sheet).split("\r\n");
        // In the data row, 650.0 plus 65.00 and 32.50 is 747.50; with a tax rate of 3 that becomes
        // 769.925, shown 769.93; 769.93 minus the 38.50 deposit is 731.43.
        assertEquals("code,project_name,maintenance_code,maintenance_content,status,labor_cost,material_cost,"
                + "detuction_amount,total_cost,management_fee,profit,settlement_notax_amount,tax_rate,settlement_amount,"
                + "settlement_confirm_amount,deposit_amount,current_payment_amount", lines[0]);
        // the verified amounts
        assertEquals("WXJS202405270003,星河店,WX202405170005,地漏堵塞疏通,待确认,650.00,,,650.0,65.00,32.50,747.50,3,"
                + "769.93,769.93,38.50,731.43", lines[1]);
    }

    /**
     * Reads the file as UTF-8; an IOException yields an empty string, so the wait's contains check
     * is false and it retries instead of throwing.
     */
    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
