/*
 * Drives two money screens against the backend seeded from seed/deposit.json, signed in as u1: the
 * deposit top-up report and the maintenance invoice upload. Each test builds the activity through
 * Robolectric and polls with BackendRule.waitFor until the screen's network answers have filled
 * it. It then fills the form through its views and reads back the row the screen wrote into the
 * backend store, along with the details screen it opened on finishing. Form checks are tested by
 * submitting with one field missing and reading the latest toast. openInvoice is shared by both
 * invoice tests and returns only once the remaining-amount field has text.
 */
package com.example.tjhd.project_details.project_fund_management.security_deposit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.fragment.mine.security_deposit.ReplenishReportActivity;
import com.example.tjhd.maintenance.uploadTheInvoiceActivity;
import com.example.tjhd.project_details.project_fund_management.CollectMoneyDetailsActivity;
import com.example.tjhd.project_details.project_fund_management.FundScreens;
import com.example.tjhd.support.BackendRule;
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

@RunWith(RobolectricTestRunner.class)
public class ReplenishAndInvoiceTest {
    /**
     * The rule reloads the seed before every test, so each test starts from the same rows; the new
     * ids asserted below ("3" for a deposit, "2" for a receipt) depend on the seeded rows already
     * present.
     */
    @Rule
    public BackendRule backend = new BackendRule("seed/deposit.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    @Test
    public void reportsATopUpOfTheDeposit() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplenishReportActivity.class)
                .putExtra("construction_eid", "e3");
        ReplenishReportActivity a = Robolectric.buildActivity(ReplenishReportActivity.class, intent).setup().get();
        RecyclerView rows = a.findViewById(R.id.activity_replenish_report_recycler);
        // The list fills only after its network answer, so the test polls for the seven rows
        // instead of reading right after setup.
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() == 7, 5000);
        List<String> shown = FundScreens.texts(rows);
        // standard 20000, paid 8000, deducted 1000: 13000 to top up
        assertTrue(shown.toString(), shown.contains("恒力装饰工程有限公司") && shown.contains("13000.00元"));
        ((android.view.View) FundScreens.withText(rows, "补缴详情").getParent()).performClick(); // the row's 补缴详情 link
        FundScreens.idle();
        // The details open in a dialog, so its texts come from the latest dialog's decor view;
        // -1000.00元 is the 1000 deduction from the comment above, shown as a negative.
        List<String> details = FundScreens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(details.toString(), details.contains("-1000.00元"));
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) a.findViewById(R.id.activity_replenish_report_amount)).setText("2000");
        a.findViewById(R.id.activity_replenish_report_time_linear).performClick();
        // pickDate takes the calendar month as written: (2024, 7, 1) is stored below as
        // 2024-07-01.
        FundScreens.pickDate(2024, 7, 1);
        // Amount and date are set but no picture yet, so this submit must stop at the picture
        // check and save nothing.
        a.findViewById(R.id.activity_replenish_report_submit).performClick();
        FundScreens.idle();
        assertEquals("请选择凭证图片", ShadowToast.getTextOfLatestToast());
        FundScreens.addPicture(a, (AdapterView<?>) a.findViewById(R.id.activity_replenish_report_gridview), "选择图片", "topup.jpg");
        a.findViewById(R.id.activity_replenish_report_submit).performClick();
        // The store is read only once the activity is finishing, which a successful save leads to.
        BackendRule.waitFor(a::isFinishing, 5000);

        // The typed 2000 comes back with two decimals, and the firm id is the construction_eid
        // extra e3.
        JsonObject made = backend.store().find("deposits", "id", "3");
        assertEquals("4", made.get("type").getAsString());
        assertEquals("e3", made.get("enterprise_eid").getAsString());
        assertEquals("2000.00", made.get("amount").getAsString());
        assertEquals("2024-07-01", made.get("date").getAsString());
        assertEquals(1, made.getAsJsonArray("attachment").size());
        // On finishing, the screen opens the details of the record it just made, passing its new
        // id.
        Intent details2 = shadowOf(a).getNextStartedActivity();
        assertEquals(CollectMoneyDetailsActivity.class.getName(), details2.getComponent().getClassName());
        assertEquals("3", details2.getStringExtra("id"));
    }

    private uploadTheInvoiceActivity openInvoice() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), uploadTheInvoiceActivity.class)
                .putExtra("code", "WX20240601001").putExtra("remark", "null");
        uploadTheInvoiceActivity a = Robolectric.buildActivity(uploadTheInvoiceActivity.class, intent).setup().get();
        TextView left = a.findViewById(R.id.activity_upload_the_invoice_amount5);
        // The remaining amount arrives with the invoice details, so once it has text the fields
        // asserted in the tests are filled.
        BackendRule.waitFor(() -> left.getText().length() > 0, 5000);
        return a;
    }

    @Test
    public void uploadsAMaintenanceInvoiceWithItsPicture() throws Exception {
        uploadTheInvoiceActivity a = openInvoice();
        assertEquals("后厨排水管维修", text(a, R.id.activity_upload_the_invoice_item));
        assertEquals("维修编号：", text(a, R.id.activity_upload_the_invoice_code_head));
        assertEquals("2024-06-01 10:20", text(a, R.id.activity_upload_the_invoice_time));
        assertEquals("600.00元", text(a, R.id.activity_upload_the_invoice_amount3));
        assertEquals("250.00元", text(a, R.id.activity_upload_the_invoice_amount4));
        assertEquals("750.00元", text(a, R.id.activity_upload_the_invoice_amount5));
        // The remark extra is the literal string "null", and the content field must still be
        // empty, so that string is not printed.
        assertEquals("", text(a, R.id.activity_upload_the_invoice_content));

        ((EditText) a.findViewById(R.id.activity_upload_the_invoice_edit)).setText("300");
        // An amount is entered but no picture, so the first check to fail is the invoice picture.
        a.findViewById(R.id.activity_upload_the_invoice_submit).performClick();
        FundScreens.idle();
        assertEquals("请上传发票图片", ShadowToast.getTextOfLatestToast());
        FundScreens.addPicture(a, (AdapterView<?>) a.findViewById(R.id.activity_upload_the_invoice_gridview), "选择图片", "invoice.jpg");
        ((EditText) a.findViewById(R.id.activity_upload_the_invoice_content)).setText("六月维修发票");
        a.findViewById(R.id.activity_upload_the_invoice_submit).performClick();
        BackendRule.waitFor(a::isFinishing, 5000);

        // The new receipt is saved as 待审批 (awaiting approval), and its attachment url is a repair/
        // key rather than the local file path.
        JsonObject made = backend.store().find("receipts", "id", "2");
        assertEquals("9001", made.get("dispatch_id").getAsString());
        assertEquals("maintenance", made.get("receipt_type").getAsString());
        assertEquals("300.00", made.get("amount").getAsString());
        assertEquals("待审批", made.get("status").getAsString());
        assertEquals("六月维修发票", made.get("remark").getAsString());
        assertTrue(made.getAsJsonArray("attachment").get(0).getAsJsonObject().get("url").getAsString().startsWith("repair/"));
        // The details screen gets type 发票 (invoice) and the new receipt's id.
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals("发票", details.getStringExtra("type"));
        assertEquals("2", details.getStringExtra("id"));
    }

    @Test
    public void anInvoiceAboveWhatIsLeftIsRefused() throws Exception {
        uploadTheInvoiceActivity a = openInvoice();
        ((EditText) a.findViewById(R.id.activity_upload_the_invoice_edit)).setText("800");
        FundScreens.addPicture(a, (AdapterView<?>) a.findViewById(R.id.activity_upload_the_invoice_gridview), "选择图片", "invoice.jpg");
        a.findViewById(R.id.activity_upload_the_invoice_submit).performClick();
        BackendRule.waitFor(() -> "本次发票金额不能大于剩余发票金额".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The receipts table still holds only its one seeded row, so the refused invoice saved
        // nothing.
        assertEquals(1, backend.store().snapshot("receipts").size());
    }

    /**
     * Reads a view's current text as a plain string for the equality checks.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
