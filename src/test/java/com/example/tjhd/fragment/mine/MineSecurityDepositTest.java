/*
 * Tests the deposit screens against a backend built from mine_deposit.json: the summary page, the
 * record list and its type filter, applying for a refund, revoking a pending refund, and the cases
 * where a refund or a top-up is refused. Each test signs in itself, u1 for a firm that has paid in
 * and u2 for one that has not. It then opens activities through open() with string extras and
 * waits on view state, since loads are asynchronous. Submissions are checked both on screen and in
 * the backend store, and started activities are checked through the shadow's intent queue.
 */
package com.example.tjhd.fragment.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.fragment.mine.security_deposit.ApplyRefundDepositActivity;
import com.example.tjhd.fragment.mine.security_deposit.MineSecurityDepositActivity;
import com.example.tjhd.fragment.mine.security_deposit.RefundDetailsActivity;
import com.example.tjhd.fragment.mine.security_deposit.SecurityDepositRecordActivity;
import com.example.tjhd.project_details.project_fund_management.CollectMoneyDetailsActivity;
import com.example.tjhd.project_details.project_fund_management.FundScreens;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MineSecurityDepositTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/mine_deposit.json");

    /**
     * Extras come as key and value pairs; an odd count throws at extras[i + 1].
     */
    private static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private MineSecurityDepositActivity openDepositPage() {
        // The summary is opened with user_type contractor, and a non-empty price text marks its
        // data as loaded.
        MineSecurityDepositActivity a = open(MineSecurityDepositActivity.class, "user_type", "contractor");
        BackendRule.waitFor(() -> text(a, R.id.activity_mine_security_deposit_price).length() > 0, 5000);
        FundScreens.idle();
        return a;
    }

    @Test
    public void showsTheDepositHeldAndOpensItsRecords() {
        backend.signInAs("u1");
        MineSecurityDepositActivity a = openDepositPage();
        // 8000 paid, 2000 topped up, 1000 deducted
        assertEquals("9,000.00", text(a, R.id.activity_mine_security_deposit_price));
        assertEquals("A类工队", text(a, R.id.activity_mine_security_deposit_tag));
        // The refund label stays hidden while no refund is under way.
        assertEquals(View.GONE, a.findViewById(R.id.activity_mine_security_deposit_refund).getVisibility());
        // The top-up button shows up after the price, so it is awaited on its own.
        BackendRule.waitFor(() -> a.findViewById(R.id.activity_mine_security_deposit_button).getVisibility() == View.VISIBLE, 5000);

        a.findViewById(R.id.activity_mine_security_deposit_recording).performClick();
        // The records page is started for a result, with the route 列表.
        Intent records = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SecurityDepositRecordActivity.class.getName(), records.getComponent().getClassName());
        assertEquals("列表", records.getStringExtra("route"));
    }

    @Test
    public void listsTheRecordsAndFiltersThemByType() {
        backend.signInAs("u1");
        SecurityDepositRecordActivity a = open(SecurityDepositRecordActivity.class, "route", "列表");
        RecyclerView rows = a.findViewById(R.id.activity_security_deposit_record_recycler);
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() == 3, 5000);
        assertEquals(Arrays.asList("补缴保证金", "扣除保证金：施工质量不合格", "缴纳保证金：星河店装修工程"),
                Screens.rowTexts(rows, R.id.adapter_deduction_details_item_name));
        assertEquals(Arrays.asList("+2000.00", "-1000.00", "+8000.00"), Screens.rowTexts(rows, R.id.adapter_deduction_details_item_price));
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_security_deposit_record_button).getVisibility());

        a.findViewById(R.id.activity_security_deposit_record_filter).performClick();
        // Picking 补缴 and confirming leaves only the top-up, which is approved.
        FundScreens.tapInDialog("补缴");
        FundScreens.tapInDialog("确定");
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() == 1, 5000);
        assertEquals(Arrays.asList("审批通过"), Screens.rowTexts(rows, R.id.adapter_deduction_details_item_status));
        // The filter label takes this colour once a type is picked.
        assertEquals(0xFF3171F1, ((TextView) a.findViewById(R.id.activity_security_deposit_record_filter_tv)).getCurrentTextColor());

        Screens.tapRow(rows, 0);
        Intent details = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CollectMoneyDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The row opens the shared payment details with its record id and the type 保证金.
        assertEquals("2", details.getStringExtra("id"));
        assertEquals("保证金", details.getStringExtra("type"));
    }

    @Test
    public void appliesForTheWholeDepositBack() {
        backend.signInAs("u1");
        ApplyRefundDepositActivity a = open(ApplyRefundDepositActivity.class);
        RecyclerView rows = a.findViewById(R.id.activity_apply_refund_deposit_recycler);
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() == 4, 5000);
        List<String> shown = FundScreens.texts(rows);
        // The form shows the firm, its grade A and the full 9000.00 held.
        assertTrue(shown.toString(), shown.contains("恒力装饰工程有限公司") && shown.contains("A") && shown.contains("9000.00元"));

        a.findViewById(R.id.activity_apply_refund_deposit_submit).performClick();
        FundScreens.tapInDialog("确定申请");
        // A successful submit finishes the page and opens the refund details.
        BackendRule.waitFor(a::isFinishing, 5000);
        JsonObject refund = backend.store().find("deposits", "id", "3");
        // The new row has type "3" for a refund and status "0" while it waits for approval, and it
        // asks for the whole 9000.00 held.
        assertEquals("3", refund.get("type").getAsString());
        assertEquals("e3", refund.get("enterprise_eid").getAsString());
        assertEquals("9000.00", refund.get("amount").getAsString());
        assertEquals("0", refund.get("status").getAsString());
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(RefundDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("3", details.getStringExtra("id"));

        // the deposit page shows the refund under way, and a top-up waits for it
        MineSecurityDepositActivity page = openDepositPage();
        BackendRule.waitFor(() -> page.findViewById(R.id.activity_mine_security_deposit_refund).getVisibility() == View.VISIBLE, 5000);
        assertEquals("退款审批中", text(page, R.id.activity_mine_security_deposit_refund));
        BackendRule.waitFor(() -> page.findViewById(R.id.activity_mine_security_deposit_button).getVisibility() == View.VISIBLE, 5000);
        page.findViewById(R.id.activity_mine_security_deposit_button).performClick();
        FundScreens.idle();
        assertEquals("退保证金申请处理中，暂不能补缴", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void revokesAPendingRefundThenOffersToApplyAgain() {
        backend.signInAs("u1");
        // Inserts directly the pending refund that applying would create, with a two-step flow
        // whose second step has no time yet.
        backend.store().insert("deposits", JsonParser.parseString("{\"id\":\"3\",\"global_project_id\":\"\",\"enterprise_eid\":\"e3\","
                + "\"type\":\"3\",\"amount\":\"9000.00\",\"status\":\"0\",\"created_by\":\"u1\",\"creator_name\":\"张三\","
                + "\"created_at\":\"2024-09-01 10:00:00\",\"flow\":[{\"key\":\"发起人\",\"name\":\"张三\",\"time\":\"2024-09-01 10:00:00\","
                + "\"color\":\"green\"},{\"key\":\"审批人\",\"name\":\"财务\",\"time\":\"\",\"color\":\"blue\"}]}").getAsJsonObject());
        RefundDetailsActivity a = open(RefundDetailsActivity.class, "id", "3");
        RecyclerView rows = a.findViewById(R.id.activity_refund_details_recycler);
        RecyclerView buttons = a.findViewById(R.id.activity_refund_details_button);
        // The action buttons show once the details load, which marks the page as ready.
        BackendRule.waitFor(() -> buttons.getVisibility() == View.VISIBLE, 5000);
        assertEquals("查看保证金", text(a, R.id.activity_refund_details_title));
        List<String> shown = FundScreens.texts(rows);
        assertTrue(shown.toString(), shown.contains("恒力装饰工程有限公司") && shown.contains("9000.00元")
                && shown.contains("待审批") && shown.contains("财务"));
        // The tips show while the refund waits for approval.
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_refund_details_tips).getVisibility());

        FundScreens.texts(buttons);
        FundScreens.withText(buttons, "撤回").performClick();
        FundScreens.tapInDialog("确定撤回");
        BackendRule.waitFor(() -> FundScreens.texts(rows).contains("已撤回"), 5000);
        // Revoking sets the status to "3", shows 已撤回 and hides the tips.
        assertEquals("3", backend.store().find("deposits", "id", "3").get("status").getAsString());
        assertEquals(View.GONE, a.findViewById(R.id.activity_refund_details_tips).getVisibility());

        // A revoked refund offers 再次申请, which opens the application page again.
        FundScreens.withText(buttons, "再次申请").performClick();
        assertEquals(ApplyRefundDepositActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefundWithinSixMonthsOfTheLastSettlementIsHeldBack() {
        backend.signInAs("u1");
        // The last settlement of e3 is set two months back, inside the six months the rule
        // requires.
        backend.store().find("deposit_enterprises", "eid", "e3").addProperty("last_settled_at", LocalDate.now().minusMonths(2).toString());
        SecurityDepositRecordActivity a = open(SecurityDepositRecordActivity.class, "route", "列表");
        RecyclerView rows = a.findViewById(R.id.activity_security_deposit_record_recycler);
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() == 3, 5000);
        a.findViewById(R.id.activity_security_deposit_record_button).performClick();
        FundScreens.idle();
        assertEquals("最后一个项目结算确认通过6个月，可申请退保证金", ShadowToast.getTextOfLatestToast());
        // The apply button only shows the toast and starts nothing.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void aFirmThatPaidNothingHasNoDepositToRefund() {
        backend.signInAs("u2");
        MineSecurityDepositActivity page = openDepositPage();
        // With nothing paid, the price shows 未缴纳保证金 and the records entry is hidden.
        assertEquals("未缴纳保证金", text(page, R.id.activity_mine_security_deposit_price));
        assertEquals(View.GONE, page.findViewById(R.id.activity_mine_security_deposit_recording).getVisibility());

        ApplyRefundDepositActivity a = open(ApplyRefundDepositActivity.class);
        // The application page shows a toast and lists no rows.
        BackendRule.waitFor(() -> "暂未缴纳保证金".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.activity_apply_refund_deposit_recycler)).getAdapter().getItemCount());
    }
}
