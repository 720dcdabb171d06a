/*
 * Robolectric tests of a repair order's payment page and of the payment-request screen it opens,
 * against a backend seeded from maintenance_pay.json with u1 signed in. The page is hosted alone
 * in an activity, and page() waits until it shows one of three states: the requirements list, the
 * detail of an existing request, or the no-data view. From the requirements list, tests open
 * requestPaymentActivity from the recorded intent, fill the account fields, submit, and read the
 * stored request out of the backend store. Handing that activity's result back to the host shows
 * the page switching to the request's detail. Other tests continue a partly paid payment, see a
 * duplicate request refused, leave the page mid-load, and open an order without payment.
 */
package com.example.tjhd.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.maintenance.fragment.Page4Fragment;
import com.example.tjhd.project_details.project_fund_management.FundScreens;
import com.example.tjhd.project_details.project_fund_management.request_payout.ArchivesRequirementsItemActivity;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Requesting an order's settled payment on its payment page. */
@RunWith(RobolectricTestRunner.class)
public class MaintenancePayTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/maintenance_pay.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    /**
     * Which of the three states appears depends on the seeded order, so the wait accepts any of
     * them and each test checks which one it got.
     */
    private static FragmentActivity page(String code, String dispatchId) {
        FragmentActivity act = SettlementScreens.host(new Page4Fragment(), code, dispatchId);
        SettlementScreens.waitFor(() -> act.findViewById(R.id.fragment_page4_detail_linear).getVisibility() == View.VISIBLE
                || ((RecyclerView) act.findViewById(R.id.fragment_page4_condition_recycler)).getAdapter().getItemCount() > 0
                || act.findViewById(R.id.fragment_page4_condition_noData_linear).getVisibility() == View.VISIBLE);
        return act;
    }

    private static JsonArray requests(BackendRule backend, String id) {
        // deepCopy gives a snapshot, so later changes in the store do not alter the array the test
        // is holding.
        return backend.store().find("maintenance_pays", "id", id).getAsJsonArray("requests").deepCopy();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void submit(Activity a) {
        // Clearing earlier toasts makes getTextOfLatestToast reflect only this submit's outcome.
        ShadowToast.reset();
        a.findViewById(R.id.activity_request_payment_button).performClick();
        FundScreens.idle();
    }

    @Test
    public void requestsOnceEveryRequirementIsMet() {
        FragmentActivity act = page("WX202405010006", "D106");
        RecyclerView conditions = act.findViewById(R.id.fragment_page4_condition_recycler);
        assertEquals(List.of("档案要求", "发票要求"), Screens.rowTexts(conditions, R.id.adapter_request_payout_list_item_view_name));
        // The invoice row compares 800.00 already invoiced with the 731.43 due; the archive row
        // reports one unarchived file, which is what blocks the request below.
        assertEquals(List.of("资料未归档1项", "已开票800.00元，应开票731.43元"),
                Screens.rowTexts(conditions, R.id.adapter_request_payout_list_item_view_content));
        // the repair manager may look at the files not yet archived
        Screens.tapRow(conditions, 0);
        Intent files = shadowOf(act).getNextStartedActivity();
        assertEquals(ArchivesRequirementsItemActivity.class.getName(), files.getComponent().getClassName());
        // The file list opens for the payment record with id 1, the same record later marked
        // signed in pay_archive_files.
        assertEquals("1", files.getStringExtra("id"));

        // While any requirement is unmet, the button only shows a toast and starts nothing.
        act.findViewById(R.id.fragment_page4_condition_button).performClick();
        FundScreens.idle();
        assertEquals("所有请款要求合规才能请款", ShadowToast.getTextOfLatestToast());

        // once the file is signed, a refresh lets the request through
        backend.store().find("pay_archive_files", "maintenance_id", "1").addProperty("signed", "1");
        ((SmartRefreshLayout) act.findViewById(R.id.fragment_page4_condition_smartRefresh)).autoRefresh();
        // The refresh must fetch again, so the wait holds until the archive row reads 资料已全部归档.
        SettlementScreens.waitFor(() -> Screens.rowTexts(conditions, R.id.adapter_request_payout_list_item_view_content)
                .contains("资料已全部归档"));
        act.findViewById(R.id.fragment_page4_condition_button).performClick();
        // Once every requirement is met, the button starts the request screen for result with the
        // record id.
        Intent started = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals("1", started.getStringExtra("id"));
        requestPaymentActivity request = Robolectric.buildActivity(requestPaymentActivity.class, started).setup().get();
        RecyclerView info = request.findViewById(R.id.activity_request_payment_recycler);
        BackendRule.waitFor(() -> info.getAdapter().getItemCount() == 2, 5000);
        assertEquals("请款", ((TextView) request.findViewById(R.id.activity_request_payment_title)).getText().toString());
        assertTrue(FundScreens.texts(info).containsAll(List.of("安达维修服务有限公司", "空调不制冷", "WX202405010006", "731.43元")));

        // Validation stops at the first empty field: account first, then bank, so each submit
        // shows exactly one message.
        submit(request);
        assertEquals("请输入账户", ShadowToast.getTextOfLatestToast());
        type(request, R.id.activity_request_payment_zh, "安达维修服务有限公司");
        submit(request);
        assertEquals("请输入开户银行", ShadowToast.getTextOfLatestToast());
        type(request, R.id.activity_request_payment_khyh, "招商银行上海分行");
        type(request, R.id.activity_request_payment_yhzh, "6225880011112222");
        submit(request);
        // The screen finishes only after a successful submit, so this wait confirms the request
        // went through.
        BackendRule.waitFor(request::isFinishing, 5000);

        JsonArray reqs = requests(backend, "1");
        assertEquals(1, reqs.size());
        JsonObject req = reqs.get(0).getAsJsonObject();
        // apply_account_info is stored as a JSON string, so it is parsed again to reach the bank.
        assertEquals("待付款", req.get("status").getAsString());
        assertEquals("731.43", req.get("request_amount").getAsString());
        assertEquals("招商银行上海分行", JsonParser.parseString(req.get("apply_account_info").getAsString())
                .getAsJsonObject().get("bank").getAsString());

        // back on the page: the request waits for payment on its planned day
        shadowOf(act).receiveResult(started, shadowOf(request).getResultCode(), shadowOf(request).getResultIntent());
        // Handing back the request's result makes the page reload and switch to its detail view.
        SettlementScreens.waitFor(() -> act.findViewById(R.id.fragment_page4_detail_linear).getVisibility() == View.VISIBLE);
        String plan = req.get("plan_time").getAsString();
        // plan_time is sliced at characters 0-3, 5-6 and 8-9, so it must begin with a
        // dash-separated year, month and day for the tip to read 年, 月 and 日 correctly.
        assertEquals("计划到账日期：" + plan.substring(0, 4) + "年" + plan.substring(5, 7) + "月" + plan.substring(8, 10) + "日",
                ((TextView) act.findViewById(R.id.fragment_page4_detail_tips_tv)).getText().toString());
        // The detail's button is hidden while the request waits for payment.
        assertEquals(View.GONE, act.findViewById(R.id.fragment_page4_detail_button).getVisibility());
        RecyclerView detail = act.findViewById(R.id.fragment_page4_detail_recycler);
        assertTrue(FundScreens.texts(detail).containsAll(List.of("待付款", "731.43元", "6225880011112222")));
    }

    @Test
    public void continuesAPartlyPaidPaymentWithTheLastAccount() {
        FragmentActivity act = page("WX202404010007", "D107");
        assertTrue(((TextView) act.findViewById(R.id.fragment_page4_detail_tips_tv)).getText().toString()
                .equals("实际到账日期：2024年04月18日"));
        act.findViewById(R.id.fragment_page4_detail_button).performClick();
        Intent started = shadowOf(act).getNextStartedActivityForResult().intent;
        requestPaymentActivity request = Robolectric.buildActivity(requestPaymentActivity.class, started).setup().get();
        RecyclerView info = request.findViewById(R.id.activity_request_payment_recycler);
        BackendRule.waitFor(() -> info.getAdapter().getItemCount() == 2, 5000);
        assertEquals("继续请款", ((TextView) request.findViewById(R.id.activity_request_payment_title)).getText().toString());
        // The bank field comes prefilled from the last request's account.
        assertEquals("招商银行上海分行", ((EditText) request.findViewById(R.id.activity_request_payment_khyh)).getText().toString());
        assertTrue(FundScreens.texts(info).contains("800.00元")); // 2000.00 less the 1200.00 paid
        submit(request);
        BackendRule.waitFor(request::isFinishing, 5000);
        // Index 1 is the new request, added after the seeded one.
        assertEquals("800.00", requests(backend, "2").get(1).getAsJsonObject().get("request_amount").getAsString());

        // a second request while this one waits is refused
        requestPaymentActivity again = Robolectric.buildActivity(requestPaymentActivity.class, started).setup().get();
        // The same intent is used again to build a second request screen while the first request
        // is still pending.
        BackendRule.waitFor(() -> ((RecyclerView) again.findViewById(R.id.activity_request_payment_recycler)).getAdapter().getItemCount() == 2, 5000);
        submit(again);
        // The backend refuses with 该款项已在请款中, and the store keeps two requests, so no third one is
        // added.
        BackendRule.waitFor(() -> "该款项已在请款中".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(2, requests(backend, "2").size());
    }

    @Test
    public void aPageLeftBeforeItsDetailCameIsLeftAlone() {
        FragmentActivity act = SettlementScreens.host(new Page4Fragment(), "WX202404010007", "D107");
        // The loading dialog is captured straight after hosting, while the detail request is still
        // on its way.
        Dialog loading = ShadowDialog.getLatestDialog();
        // the user leaves the page while its detail is on the way
        act.getSupportFragmentManager().beginTransaction()
                .remove(act.getSupportFragmentManager().findFragmentById(android.R.id.content)).commitNow();
        // After the fragment is removed, the dialog must still be dismissed when the answer comes,
        // with nothing else done on the gone page.
        BackendRule.waitFor(() -> !loading.isShowing(), 5000);
    }

    @Test
    public void anOrderWithoutPaymentShowsNoData() {
        FragmentActivity act = page("WX202405200001", "D101");
        assertEquals(View.VISIBLE, act.findViewById(R.id.fragment_page4_condition_noData_linear).getVisibility());
        // With no payment record, the request button is hidden along with the empty requirements
        // list.
        assertEquals(View.GONE, act.findViewById(R.id.fragment_page4_condition_button).getVisibility());
    }
}
