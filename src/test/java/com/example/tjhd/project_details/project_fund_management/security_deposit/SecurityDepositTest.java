/*
 * Covers the security deposit flow of project 2001 / G2001 against seed/deposit.json, signed in as
 * u1: the list with its status filter, the contract picker it opens, and the payment form. The
 * list test follows control across three activities. The list starts the picker for a result, the
 * picker is built from that intent, and the picker then starts the form with the chosen contract
 * id. openForm builds the form straight from extras and waits for its nine rows, so the two form
 * tests share that setup. The form tests check the order of the form's checks through toasts, then
 * read the saved deposit from the backend store.
 */
package com.example.tjhd.project_details.project_fund_management.security_deposit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SecurityDepositTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/deposit.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.activity_security_deposit_list_recycler);
    }

    @Test
    public void listsFiltersAndPicksAContractToPayFor() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecurityDepositListActivity.class)
                .putExtra("project_id", "2001").putExtra("global_id", "G2001").putExtra("titleName", "保证金").putExtra("auth", "RW");
        SecurityDepositListActivity a = Robolectric.buildActivity(SecurityDepositListActivity.class, intent).setup().get();
        // The two seeded deposits reach the adapter after the network answer, hence the poll.
        BackendRule.waitFor(() -> list(a).getAdapter().getItemCount() == 2, 5000);
        // The title reads 保证金管理 although the titleName extra is 保证金, so the screen does not show
        // that extra as it is.
        assertEquals("保证金管理", ((TextView) a.findViewById(R.id.activity_security_deposit_list_title)).getText().toString());
        // Row order and texts: a withdrawn 5000.00 deposit first and an approved 8000.00 one
        // second, each tagged with its region.
        assertEquals(List.of("已撤回", "审批通过"), Screens.rowTexts(list(a), R.id.adapter_collect_money_item_state));
        assertEquals(List.of("本次缴纳保证金：5000.00元", "本次缴纳保证金：8000.00元"),
                Screens.rowTexts(list(a), R.id.adapter_collect_money_item_price));
        assertEquals(List.of("华南区", "华东区"), Screens.rowTexts(list(a), R.id.adapter_collect_money_item_name_tag));
        // both firms still owe a deposit: the button asks for a contract first
        BackendRule.waitFor(() -> a.findViewById(R.id.activity_security_deposit_list_button).getVisibility() == View.VISIBLE, 5000);

        // The filter is a dialog: picking 审批通过 (approved) and then 确定 (confirm) leaves only the
        // approved row, dated 2024-05-01.
        a.findViewById(R.id.activity_security_deposit_list_filter).performClick();
        FundScreens.tapInDialog("审批通过");
        FundScreens.tapInDialog("确定");
        BackendRule.waitFor(() -> list(a).getAdapter().getItemCount() == 1, 5000);
        // The date view carries a 缴纳日期： prefix, which is stripped here so only the date is
        // compared.
        assertEquals(List.of("2024-05-01"), Screens.rowTexts(list(a), R.id.adapter_collect_money_item_date).stream()
                .map(t -> t.replace("缴纳日期：", "")).toList());

        a.findViewById(R.id.activity_security_deposit_list_button).performClick();
        // The list starts the picker for a result, so the intent is taken from the for-result
        // queue and the picker is built from it by hand.
        Intent select = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SelectContractsActivity.class.getName(), select.getComponent().getClassName());
        SelectContractsActivity picker = Robolectric.buildActivity(SelectContractsActivity.class, select).setup().get();
        RecyclerView contracts = picker.findViewById(R.id.activity_select_contracts_recycler);
        BackendRule.waitFor(() -> contracts.getAdapter().getItemCount() == 2, 5000);
        // Submitting with no contract chosen must give the 请选择合同 toast.
        picker.findViewById(R.id.activity_select_contracts_button).performClick();
        FundScreens.idle();
        assertEquals("请选择合同", ShadowToast.getTextOfLatestToast());
        ((EditText) picker.findViewById(R.id.activity_select_contracts_search)).setText("暖通");
        BackendRule.waitFor(() -> contracts.getAdapter().getItemCount() == 1, 5000);
        Screens.tapRow(contracts, 0);
        picker.findViewById(R.id.activity_select_contracts_button).performClick();
        // The picker starts the form as a plain activity, not for a result.
        Intent form = shadowOf(picker).getNextStartedActivity();
        assertEquals(NewSecurityDepositActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("302", form.getStringExtra("contract_id"));
    }

    private NewSecurityDepositActivity openForm(String contractId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewSecurityDepositActivity.class)
                .putExtra("global_id", "G2001").putExtra("project_id", "2001").putExtra("contract_id", contractId);
        NewSecurityDepositActivity a = Robolectric.buildActivity(NewSecurityDepositActivity.class, intent).setup().get();
        RecyclerView rows = a.findViewById(R.id.activity_new_security_deposit_recycler);
        // Nine rows means the contract and firm details have loaded, and the form tests read them
        // right after.
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() == 9, 5000);
        return a;
    }

    @Test
    public void paysTheDepositForTheChosenContract() throws Exception {
        NewSecurityDepositActivity a = openForm("302");
        RecyclerView rows = a.findViewById(R.id.activity_new_security_deposit_recycler);
        List<String> shown = FundScreens.texts(rows);
        assertTrue(shown.toString(), shown.contains("恒力暖通安装有限公司") && shown.contains("10000.00元")
                && shown.contains("星河店装修工程") && shown.contains("6225880000001234"));
        // the firm's account, in the details dialog (its figures come in a second answer: until
        // then the dialog shows only its title)
        BackendRule.waitFor(() -> {
            // Each try opens the dialog anew. A dialog holding only its title means the second
            // answer has not arrived, so it is closed and the poll tries again; this keeps the
            // latest dialog the one being read.
            FundScreens.withText(rows, "保证金详情").performClick();
            FundScreens.idle();
            if (FundScreens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).size() > 1) {
                return true;
            }
            ShadowDialog.getLatestDialog().dismiss();
            return false;
        }, 5000);
        List<String> details = FundScreens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The firm's grade and the 0.00元 figure come from that second answer.
        assertTrue(details.toString(), details.contains("B级（200万以下）") && details.contains("0.00元"));
        ShadowDialog.getLatestDialog().dismiss();

        // An empty form fails first on the amount.
        a.findViewById(R.id.activity_new_security_deposit_submit).performClick();
        FundScreens.idle();
        assertEquals("请输入本次缴纳保证金金额", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.activity_new_security_deposit_amount)).setText("3000");
        // With the amount set, the next failure is the date, so the form checks the amount before
        // the date.
        a.findViewById(R.id.activity_new_security_deposit_submit).performClick();
        FundScreens.idle();
        assertEquals("请选择缴纳日期", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.activity_new_security_deposit_time_linear).performClick();
        // pickDate(2024, 6, 3) shows in the time view as 2024-06-03 before any submit.
        FundScreens.pickDate(2024, 6, 3);
        assertEquals("2024-06-03", ((TextView) a.findViewById(R.id.activity_new_security_deposit_time)).getText().toString());
        FundScreens.addPicture(a, (AdapterView<?>) a.findViewById(R.id.activity_new_security_deposit_gridview), "选择图片", "pay.jpg");
        ((EditText) a.findViewById(R.id.activity_new_security_deposit_content)).setText("暖通保证金");
        // With amount, date, one picture and a note in place, the submit goes through and the
        // activity finishes.
        a.findViewById(R.id.activity_new_security_deposit_submit).performClick();
        BackendRule.waitFor(a::isFinishing, 5000);

        // The new deposit, id 3, carries firm e4 of contract 302, the project's global id G2001,
        // the amount with two decimals, and the type and status values the screen sends.
        JsonObject made = backend.store().find("deposits", "id", "3");
        assertEquals("e4", made.get("enterprise_eid").getAsString());
        assertEquals("302", made.get("contract_id").getAsString());
        assertEquals("G2001", made.get("global_project_id").getAsString());
        assertEquals("1", made.get("type").getAsString());
        assertEquals("3000.00", made.get("amount").getAsString());
        assertEquals("2024-06-03", made.get("date").getAsString());
        assertEquals("0", made.get("status").getAsString());
        assertEquals(1, made.getAsJsonArray("attachment").size());
        // Finishing opens the details screen for the new deposit, with type 保证金.
        Intent details2 = shadowOf(a).getNextStartedActivity();
        assertEquals(CollectMoneyDetailsActivity.class.getName(), details2.getComponent().getClassName());
        assertEquals("保证金", details2.getStringExtra("type"));
        assertEquals("3", details2.getStringExtra("id"));
    }

    @Test
    public void aDepositAboveWhatIsOwedIsRefused() throws Exception {
        NewSecurityDepositActivity a = openForm("302");
        ((EditText) a.findViewById(R.id.activity_new_security_deposit_amount)).setText("12000");
        a.findViewById(R.id.activity_new_security_deposit_time_linear).performClick();
        FundScreens.pickDate(2024, 6, 3);
        FundScreens.addPicture(a, (AdapterView<?>) a.findViewById(R.id.activity_new_security_deposit_gridview), "选择图片", "pay.jpg");
        a.findViewById(R.id.activity_new_security_deposit_submit).performClick();
        BackendRule.waitFor(() -> "本次缴纳金额不能大于应缴纳保证金".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // Only the two seeded deposits remain, so the refused payment wrote nothing.
        assertEquals(2, backend.store().snapshot("deposits").size());
    }
}
