/*
 * Creates a collection for project 2001 through NewCollectMoneyActivity and checks that the picked
 * contract and the voucher picture reach both the store and the details screen. The contract row
 * starts ChangeContractActivity for a result, whose result is passed back by hand with
 * receiveResult; FundScreens.addPicture then attaches a file from the cache dir. After submit, the
 * new collections record, the matching oss_objects entry and the started details screen are
 * checked in turn.
 */
package com.example.tjhd.project_details.project_fund_management.collect_money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.project_fund_management.CollectMoneyDetailsActivity;
import com.example.tjhd.project_details.project_fund_management.FundScreens;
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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewCollectMoneyTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/deposit.json");

    @Before
    public void signIn() {
        // Sign-in before each test, so the form's contract load and submit run as u1.
        backend.signInAs("u1");
    }

    @Test
    public void aNewCollectionKeepsItsPickedContractAndVoucherAndItsDetailsShowThem() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewCollectMoneyActivity.class).putExtra("project_id", "2001");
        NewCollectMoneyActivity form = Robolectric.buildActivity(NewCollectMoneyActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.activity_new_collect_money_name)).setText("三期款");
        ((EditText) form.findViewById(R.id.activity_new_collect_money_amount)).setText("12000");

        // 合同名称: the project's contracts to pick one from
        form.findViewById(R.id.activity_new_collect_money_contract_linear).performClick();
        // Waits until the contract row has started the picker for a result; peek leaves the Intent
        // for the next line to take.
        BackendRule.waitFor(() -> shadowOf(form).peekNextStartedActivityForResult() != null, 5000);
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        ChangeContractActivity picker = Robolectric.buildActivity(ChangeContractActivity.class, pick).setup().get();
        // Row 2 of the picker is the brand contract 星河店品牌方合同, id 303, as the name and stored
        // contract_id below confirm.
        Screens.tapRow(picker.findViewById(R.id.recy_change_contract), 2);
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("星河店品牌方合同", ((TextView) form.findViewById(R.id.activity_new_collect_money_contract)).getText().toString());

        FundScreens.addPicture(form, (AdapterView<?>) form.findViewById(R.id.activity_new_collect_money_gridview), "选择图片", "pingzheng.jpg");
        form.findViewById(R.id.activity_new_collect_money_submit).performClick();
        BackendRule.waitFor(form::isFinishing, 5000);

        // The first new collection in this seed gets id 3 and keeps contract 303.
        JsonObject made = backend.store().find("collections", "id", "3");
        assertEquals("303", made.get("contract_id").getAsString());
        JsonObject voucher = made.getAsJsonArray("files").get(0).getAsJsonObject();
        assertEquals("pingzheng.jpg", voucher.get("name").getAsString());
        // The voucher's url is the key of a stored oss_objects entry, so the uploaded file and the
        // record point at each other.
        assertNotNull(backend.store().find("oss_objects", "key", voucher.get("url").getAsString()));
        CollectMoneyDetailsActivity details = Robolectric.buildActivity(CollectMoneyDetailsActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        RecyclerView rows = details.findViewById(R.id.activity_collect_money_details_recycler);
        // The details screen is built from the Intent the form started; waiting for pingzheng.jpg
        // in its texts covers its load.
        BackendRule.waitFor(() -> FundScreens.texts(rows).contains("pingzheng.jpg"), 5000);
        List<String> shown = FundScreens.texts(rows);
        assertTrue(shown.toString(), shown.contains("三期款") && shown.contains("星河店品牌方合同"));
    }
}
