/*
 * Drives the settlement application screen for a dispatch against the maintenance_pay seed. It
 * checks the labour cost worked out from clock records, the totals after a material line and the
 * team's penalty, the files a material line needs, and the settlement record that is stored. apply
 * opens the screen the way the settlement page does and waits until its totals list has rows.
 * submit clears toasts, clicks and runs the main looper. A second test follows the links from the
 * rows to the labour details, the calculation rules and the penalty list. A third checks that an
 * unfinished order is refused and that no settlement is added.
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

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.maintenance.settle_money.laborCalculationRulesActivity;
import com.example.tjhd.maintenance.settle_money.laborDetailsActivity;
import com.example.tjhd.maintenance.settle_money.requestSettleMoneyActivity;
import com.example.tjhd.project_details.change_negotiation.NewChangeAddQuotaActivity;
import com.example.tjhd.project_details.completion_settlement.deductListSubcontractActivity;
import com.example.tjhd.project_details.project_fund_management.FundScreens;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Applying for an order's settlement: labour from the clock records, a material line, the team's penalty. */
@RunWith(RobolectricTestRunner.class)
public class SettlementApplyTest {
    /**
     * A new rule is made for each test method, so each test starts from the three settlements in
     * the seed.
     */
    @Rule
    public BackendRule backend = new BackendRule("seed/maintenance_pay.json");

    @Before
    public void signIn() {
        // The media permissions are granted before each test, so adding the voucher and site
        // pictures does not stop at a prompt.
        backend.signInAs("u1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The apply screen as the settlement page opens it. */
    private static requestSettleMoneyActivity apply(String dispatchId) {
        // The source_type 申请结算 puts the screen in apply mode and sets its title; dispatch_id
        // chooses the order whose clock records and penalties load.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), requestSettleMoneyActivity.class)
                .putExtra("source_type", "申请结算").putExtra("dispatch_id", dispatchId);
        requestSettleMoneyActivity a = Robolectric.buildActivity(requestSettleMoneyActivity.class, intent).setup().get();
        RecyclerView totals = a.findViewById(R.id.activity_request_settle_money_recycler2);
        // Rows load in the background; a non-empty totals list shows the figures are in before the
        // test reads them.
        BackendRule.waitFor(() -> totals.getAdapter().getItemCount() > 0, 5000);
        return a;
    }

    private static void submit(Activity a) {
        ShadowToast.reset();
        a.findViewById(R.id.activity_request_settle_money_submit).performClick();
        // Only queued main-thread work runs here. Callers that expect an upload wait with
        // BackendRule.waitFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appliesWithLabourAMaterialLineAndThePenalty() throws Exception {
        requestSettleMoneyActivity a = apply("D101");
        RecyclerView rows = a.findViewById(R.id.activity_request_settle_money_recycler);
        RecyclerView totals = a.findViewById(R.id.activity_request_settle_money_recycler2);
        assertEquals("申请结算", ((TextView) a.findViewById(R.id.activity_request_settle_money_title)).getText().toString());
        // 1.5 day man-days at 300 and 0.5 night man-days at 400, from the clock records
        assertEquals(List.of("650.00元"), Screens.rowTexts(rows, R.id.adapter_settle_money_item_money));
        // The day and night columns are the inputs of the 650.00: 1.5 × 300 = 450 plus 0.5 × 400 =
        // 200.
        assertEquals(List.of("1.5"), Screens.rowTexts(rows, R.id.adapter_settle_money_item_bbgr));
        assertEquals(List.of("0.5"), Screens.rowTexts(rows, R.id.adapter_settle_money_item_ybgr));
        // The team's penalty is shown as a negative amount and counts toward the total.
        assertEquals(List.of("-100.00元"), Screens.rowTexts(totals, R.id.adapter_request_settle_money_item_kk_money));
        // With no material line yet, the file section for material stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.activity_request_settle_money_linear).getVisibility());

        // a material line through the cost-line screen
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.adapter_request_settle_money_item_add_linear).performClick();
        Intent add = shadowOf(a).getNextStartedActivityForResult().intent;
        // The cost-line screen is opened with source_type 维修结算.
        assertEquals("维修结算", add.getStringExtra("source_type"));
        NewChangeAddQuotaActivity line = Robolectric.buildActivity(NewChangeAddQuotaActivity.class, add).setup().get();
        ((EditText) line.findViewById(R.id.activity_new_change_add_quota_name)).setText("防水涂料");
        ((EditText) line.findViewById(R.id.activity_new_change_add_quota_unit)).setText("桶");
        ((EditText) line.findViewById(R.id.activity_new_change_add_quota_quantity)).setText("2");
        ((EditText) line.findViewById(R.id.activity_new_change_add_quota_price)).setText("150");
        line.findViewById(R.id.activity_new_change_add_quota_button).performClick();
        // The cost-line screen's own result code and intent are passed back, so the new line
        // reaches the apply screen as the real return would deliver it.
        shadowOf(a).receiveResult(add, shadowOf(line).getResultCode(), shadowOf(line).getResultIntent());
        assertEquals(List.of("防水涂料"), Screens.rowTexts(rows, R.id.adapter_request_settle_money_item_cl_name));
        // 650 + 300 - 100 = 850; + 10% management 85.00 + 5% profit 42.50 = 977.50; + 3% tax = 1006.83
        assertEquals(List.of("850.00元"), Screens.rowTexts(totals, R.id.adapter_request_settle_money_item_fy_hj));
        // 977.50 × 1.03 = 1006.825, which is shown rounded to two places.
        assertEquals(List.of("1006.83元"), Screens.rowTexts(totals, R.id.adapter_request_settle_money_item_fy_hs));

        // a material line needs its purchase voucher and site pictures
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_request_settle_money_file_linear).getVisibility());
        submit(a);
        // The purchase voucher is asked for before the site pictures; each missing group blocks
        // the submit with its own toast.
        assertEquals("请选择采购凭证", ShadowToast.getTextOfLatestToast());
        FundScreens.addPicture(a, (GridView) a.findViewById(R.id.activity_request_settle_money_file_gridview1), "选择图频", "voucher.jpg");
        submit(a);
        assertEquals("请选择现场使用图频", ShadowToast.getTextOfLatestToast());
        FundScreens.addPicture(a, (GridView) a.findViewById(R.id.activity_request_settle_money_file_gridview2), "选择图频", "site.jpg");
        submit(a);
        BackendRule.waitFor(a::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // The seed holds three settlements, so index 3 is the one this application just added.
        JsonObject s = backend.store().snapshot("maintenance_settlements").get(3).getAsJsonObject();
        assertEquals("WX202405200001", s.get("maintenance_code").getAsString());
        assertTrue(s.get("code").getAsString().startsWith("WXJS"));
        // A new application is stored with the status 待核项 and a code that starts with WXJS.
        assertEquals("待核项", s.get("status").getAsString());
        JsonObject info = s.getAsJsonObject("apply_info");
        assertEquals("650.00", info.get("labor_cost").getAsString());
        assertEquals("-100.00", info.get("detuction_amount").getAsString());
        // The material line's total is its quantity times its price, 2 × 150 = 300.00.
        assertEquals("300.00", info.getAsJsonArray("material_items").get(0).getAsJsonObject().get("cost_sum_price").getAsString());
        // The stored amount before tax is 850 + 85.00 + 42.50 = 977.50, and the stored total
        // matches the 1006.83 shown on screen.
        assertEquals("977.50", info.get("settlement_notax_amount").getAsString());
        assertEquals("1006.83", info.get("settlement_amount").getAsString());
        // Three labour items, one for each clock record listed on the labour details screen.
        assertEquals(3, info.getAsJsonArray("labor_items").size());
        // The purchase files are stored as JSON text inside the record, so they are parsed before
        // the file name is read.
        JsonArray voucher = JsonParser.parseString(info.get("purchase_files").getAsString()).getAsJsonArray();
        assertEquals("voucher.jpg", voucher.get(0).getAsJsonObject().get("name").getAsString());
        // One stored object for the voucher and one for the site picture.
        assertEquals(2, backend.store().snapshot("oss_objects").size());
    }

    @Test
    public void showsTheLabourDetailsRulesAndPenalties() {
        requestSettleMoneyActivity a = apply("D101");
        RecyclerView rows = a.findViewById(R.id.activity_request_settle_money_recycler);
        Screens.rowTexts(rows, View.NO_ID);
        // The detail link is in the labour row at position 0 and opens the labour details for a
        // result.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapter_settle_money_item_detail_linear).performClick();
        Intent labour = shadowOf(a).getNextStartedActivityForResult().intent;
        laborDetailsActivity details = Robolectric.buildActivity(laborDetailsActivity.class, labour).setup().get();
        // The summary puts the night total before the day total, matching the 0.5 and 1.5 shown in
        // the row.
        assertEquals("夜班 0.5工日        白班 1.5工日", ((TextView) details.findViewById(R.id.activity_labor_details_hz)).getText().toString());
        // The three clock records, with the worker named on each; one worker appears twice.
        assertEquals(List.of("钱七", "孙八", "钱七"),
                Screens.rowTexts(details.findViewById(R.id.activity_labor_details_Recycler_left), R.id.adapter_labor_details_left_name));
        assertEquals(List.of("白班", "夜班", "白班"),
                Screens.rowTexts(details.findViewById(R.id.activity_labor_details_details_Recycler), R.id.adapter_labor_details_item_tv1));

        details.findViewById(R.id.activity_labor_details_gz_linear).performClick();
        laborCalculationRulesActivity rules = Robolectric.buildActivity(laborCalculationRulesActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        // The rules screen opens from the details screen with a plain start, not for a result; its
        // text includes the night-shift rule.
        assertTrue(((TextView) rules.findViewById(R.id.activity_labor_calculation_rules_content)).getText().toString()
                .contains("上班打卡时间在（22：00-次日06：00）范围内，记为夜班"));

        RecyclerView totals = a.findViewById(R.id.activity_request_settle_money_recycler2);
        Screens.rowTexts(totals, View.NO_ID);
        // The penalty link is in totals row 0 and opens the deduction list that the subcontract
        // screens also use, here titled 维修扣款明细.
        totals.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapter_request_settle_money_item_kk_linear).performClick();
        deductListSubcontractActivity penalties = Robolectric.buildActivity(deductListSubcontractActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        List<String> shown = FundScreens.texts((RecyclerView) penalties.findViewById(R.id.activity_deduct_list_subcontract_recycler));
        // The one penalty shows its reason, its negative amount and its date.
        assertTrue(shown.containsAll(List.of("未按时上门", "-100.00", "2024-05-21")));
        assertEquals("维修扣款明细", ((TextView) penalties.findViewById(R.id.activity_deduct_list_subcontract_title)).getText().toString());
    }

    @Test
    public void anUnfinishedOrderCannotApply() {
        // Dispatch D102's order is not finished, so the screen loads but refuses to apply.
        requestSettleMoneyActivity a = apply("D102");
        submit(a);
        BackendRule.waitFor(() -> "维修事项完成后才能申请结算".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The refusal happens before anything is stored, so the seed's three settlements are all
        // that remain.
        assertEquals(3, backend.store().snapshot("maintenance_settlements").size());
    }
}
