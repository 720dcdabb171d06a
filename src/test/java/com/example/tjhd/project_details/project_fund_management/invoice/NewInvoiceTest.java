package com.example.tjhd.project_details.project_fund_management.invoice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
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

@RunWith(RobolectricTestRunner.class)
public class NewInvoiceTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/invoice.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    @Test
    public void resubmitsAWithdrawnInvoiceWithItsPicture() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectMoneyDetailsActivity.class)
                .putExtra("type", "发票").putExtra("id", "1");
        CollectMoneyDetailsActivity details = Robolectric.buildActivity(CollectMoneyDetailsActivity.class, intent).setup().get();
        RecyclerView buttons = details.findViewById(R.id.activity_collect_money_details_recycler_button);
        BackendRule.waitFor(() -> buttons.getVisibility() == View.VISIBLE, 5000);
        FundScreens.texts(buttons);
        FundScreens.withText(buttons, "再次提交").performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(NewInvoiceActivity.class.getName(), next.getComponent().getClassName());

        NewInvoiceActivity form = Robolectric.buildActivity(NewInvoiceActivity.class, next).setup().get();
        EditText amount = form.findViewById(R.id.activity_new_invoice_amount);
        BackendRule.waitFor(() -> amount.getText().toString().equals("8000.00"), 5000);
        amount.setText("7500");
        form.findViewById(R.id.activity_new_invoice_submit).performClick();
        BackendRule.waitFor(form::isFinishing, 5000);

        JsonObject invoice = backend.store().find("receipts", "id", "1");
        assertEquals("待审批", invoice.get("status").getAsString());
        assertEquals("7500.00", invoice.get("amount").getAsString());
        assertEquals(1, invoice.getAsJsonArray("attachment").size());
        assertEquals("receipt/fp001.jpg", invoice.getAsJsonArray("attachment").get(0).getAsJsonObject().get("url").getAsString());
    }
}
