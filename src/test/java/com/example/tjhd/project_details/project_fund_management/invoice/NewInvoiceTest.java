/*
 * Drives the invoice screens end to end under Robolectric against the BackendRule backend built
 * from seed/invoice.json, signed in as u1 before each test. Each test builds an activity from an
 * intent and waits with BackendRule.waitFor for asynchronous loads to reach the views. It moves to
 * the next screen by taking the intent the activity's shadow recorded and building that activity
 * from it, then checks the stored receipts record. Robolectric launches nothing by itself, so
 * picker results are handed back by hand with receiveResult, in the same order the app's own flow
 * would produce them.
 */
package com.example.tjhd.project_details.project_fund_management.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.project_fund_management.CollectMoneyDetailsActivity;
import com.example.tjhd.project_details.project_fund_management.FundScreens;
import com.example.tjhd.project_details.project_fund_management.collect_money.ChangeContractActivity;
import com.example.tjhd.project_details.project_fund_management.collect_money.CollectMoneyListActivity;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.google.gson.JsonObject;
import com.lcw.library.imagepicker.activity.ImagePickerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewInvoiceTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/invoice.json");

    @Before
    public void signIn() {
        // Sign-in happens before any activity is built, so each screen's first request already
        // goes out as u1.
        backend.signInAs("u1");
    }

    @Test
    public void resubmitsAWithdrawnInvoiceWithItsPicture() {
        // The "type" extra selects the invoice form of the shared money-details screen, and id "1"
        // is the receipt looked up again in the store at the end.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectMoneyDetailsActivity.class)
                .putExtra("type", "发票").putExtra("id", "1");
        CollectMoneyDetailsActivity details = Robolectric.buildActivity(CollectMoneyDetailsActivity.class, intent).setup().get();
        RecyclerView buttons = details.findViewById(R.id.activity_collect_money_details_recycler_button);
        // Waiting for the button row to become visible lets the asynchronous details load finish
        // before anything is read, for at most 5000 ms.
        BackendRule.waitFor(() -> buttons.getVisibility() == View.VISIBLE, 5000);
        // its picture (receipt/fp001.jpg) is fetched from the object store and shown, not the placeholder
        RecyclerView rows = details.findViewById(R.id.activity_collect_money_details_recycler);
        // The returned texts are discarded; the call is made so the rows are in place before
        // findViewById looks for the picture view.
        FundScreens.texts(rows);
        ImageView picture = rows.findViewById(R.id.image_grid_item_image);
        // A BitmapDrawable whose shadow reports created-from resource id -1 was not inflated from
        // a resource, which is how the test tells a fetched picture from the placeholder.
        BackendRule.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
                && shadowOf(picture.getDrawable()).getCreatedFromResId() == -1, 5000);
        // Called again only for its effect on the button list, before the button labelled 再次提交 is
        // searched for.
        FundScreens.texts(buttons);
        FundScreens.withText(buttons, "再次提交").performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so it can be taken
        // only once.
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(NewInvoiceActivity.class.getName(), next.getComponent().getClassName());

        // The form is built from the exact intent the details screen sent, so it sees whatever
        // extras the resubmission carries.
        NewInvoiceActivity form = Robolectric.buildActivity(NewInvoiceActivity.class, next).setup().get();
        EditText amount = form.findViewById(R.id.activity_new_invoice_amount);
        // The form comes prefilled from the existing invoice, whose amount is shown with two
        // decimals.
        BackendRule.waitFor(() -> amount.getText().toString().equals("8000.00"), 5000);
        // Entering 7500 without decimals lets the later assertion check that the stored amount
        // becomes 7500.00.
        amount.setText("7500");
        form.findViewById(R.id.activity_new_invoice_submit).performClick();
        // Finishing is the signal that the submission completed; the store is read only after it.
        BackendRule.waitFor(form::isFinishing, 5000);

        // The same id is looked up, so the resubmitted values must have been written to receipt 1.
        JsonObject invoice = backend.store().find("receipts", "id", "1");
        assertEquals("待审批", invoice.get("status").getAsString());
        assertEquals("7500.00", invoice.get("amount").getAsString());
        // The withdrawn invoice's picture survives as the single attachment, keeping its original
        // object key.
        assertEquals(1, invoice.getAsJsonArray("attachment").size());
        assertEquals("receipt/fp001.jpg", invoice.getAsJsonArray("attachment").get(0).getAsJsonObject().get("url").getAsString());
    }

    @Test
    public void aNewInvoiceKeepsItsPictureAndItsDetailsShowIt() throws Exception {
        // The form is opened directly with the project and contract extras, skipping the list and
        // contract picker.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewInvoiceActivity.class).putExtra("global_id", "G2001")
                .putExtra("project_id", "2001").putExtra("contract_id", "301").putExtra("contract_name", "星河店装饰分包合同");
        NewInvoiceActivity form = Robolectric.buildActivity(NewInvoiceActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.activity_new_invoice_amount)).setText("3000");
        // 选择图片, and the gallery answers a content:// address (the app's FileProvider here)
        AdapterView<?> grid = form.findViewById(R.id.activity_new_invoice_gridview);
        // openPicker opens the grid's 选择图片 entry and returns the intent the form started; that
        // same intent is the request the result is later delivered against.
        Intent pick = FundScreens.openPicker(form, grid, "选择图片");
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick).setup().get();
        // The file sits in the app's cache directory so the app's FileProvider can hand it out
        // under its authority.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fapiao.jpg");
        Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4});
        Uri uri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.example.tjhd.fileprovider", file);
        // The picker starts an activity of its own for a result; that inner request is answered
        // with the content address, then the picker's code and intent are passed back to the form
        // as the reply to pick.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Waiting for two grid entries makes the submit follow the picture's arrival in the form.
        BackendRule.waitFor(() -> grid.getAdapter().getCount() == 2, 5000);
        form.findViewById(R.id.activity_new_invoice_submit).performClick();
        BackendRule.waitFor(form::isFinishing, 5000);

        // the picture went up to the object store and the invoice keeps it
        JsonObject picture = backend.store().find("receipts", "id", "3").getAsJsonArray("attachment").get(0).getAsJsonObject();
        // The name comes from the picked file, and the url must be a key present in oss_objects,
        // showing the bytes were uploaded rather than only referenced.
        assertEquals("fapiao.jpg", picture.get("name").getAsString());
        assertNotNull(backend.store().find("oss_objects", "key", picture.get("url").getAsString()));
        // After saving, the form starts the details screen, which is built here from that intent.
        CollectMoneyDetailsActivity details = Robolectric.buildActivity(CollectMoneyDetailsActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        RecyclerView rows = details.findViewById(R.id.activity_collect_money_details_recycler);
        BackendRule.waitFor(() -> FundScreens.texts(rows).contains("fapiao.jpg"), 5000);
    }

    @Test
    public void theInvoiceListShowsTheContractInvoicesAndStartsANewOneOnAPickedContract() {
        // These extras open the shared collect-money list for project 2001 in its 发票管理 mode with
        // auth RW.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectMoneyListActivity.class).putExtra("global_id", "G2001")
                .putExtra("project_id", "2001").putExtra("titleName", "发票管理").putExtra("auth", "RW").putExtra("tag", "发票管理");
        CollectMoneyListActivity list = Robolectric.buildActivity(CollectMoneyListActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.activity_collect_money_list_recycler);
        // Any row at all means the list load has arrived.
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() > 0, 5000);
        // the maintenance order's invoice is not the project's
        assertEquals(List.of("星河店装饰分包合同"), Screens.rowTexts(rows, R.id.adapter_collect_money_item_name));
        // Only one row is expected: the maintenance order's invoice is left out, and the row shows
        // the contract's name and code.
        assertEquals(List.of("合同编码：HT-FB-001"), Screens.rowTexts(rows, R.id.adapter_collect_money_item_code));

        // 新建: the project's contracts to pick one from, then the form on it
        list.findViewById(R.id.activity_collect_money_list_button).performClick();
        // The picker start is polled with peek, which unlike get leaves the intent in the queue
        // for the next line.
        BackendRule.waitFor(() -> shadowOf(list).peekNextStartedActivityForResult() != null, 5000);
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        ChangeContractActivity picker = Robolectric.buildActivity(ChangeContractActivity.class, pick).setup().get();
        // Tapping row 0 picks the first of the project's contracts, which the stored record later
        // shows to be contract 301.
        Screens.tapRow(picker.findViewById(R.id.recy_change_contract), 0);
        // Delivering the picker's result to the list is what makes the list start the form on the
        // picked contract.
        shadowOf(list).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(NewInvoiceActivity.class.getName(), next.getComponent().getClassName());

        NewInvoiceActivity form = Robolectric.buildActivity(NewInvoiceActivity.class, next).setup().get();
        assertEquals("星河店装饰分包合同", ((TextView) form.findViewById(R.id.activity_new_invoice_contract)).getText().toString());
        ((EditText) form.findViewById(R.id.activity_new_invoice_amount)).setText("3000");
        form.findViewById(R.id.activity_new_invoice_submit).performClick();
        BackendRule.waitFor(form::isFinishing, 5000);
        // The new record gets id 3 and carries the picked contract's id.
        JsonObject invoice = backend.store().find("receipts", "id", "3");
        assertEquals("301", invoice.get("contract_id").getAsString());
        assertEquals("3000.00", invoice.get("amount").getAsString());

        // back on the list, it shows the new invoice
        shadowOf(list).receiveResult(next, Activity.RESULT_OK, null);
        // Delivering RESULT_OK for the form's request makes the list reload, reaching two rows:
        // the existing contract invoice and the new one.
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() == 2, 5000);
    }
}
