/*
 * Tests the warranty-deduction list and its new-deduction form against seed/deposit.json, signed
 * in as u1 with menu entries 769 and 770 set to RW before each test. open builds the list for a
 * project from global_id and project_id; names and the text helper read row and view texts. The
 * list test filters by type and follows a row into CollectMoneyDetailsActivity with type 扣款. The
 * form test walks the whole chain, contract picker, reason picker, amount and attachment checks,
 * then submit, checking the stored deduction and the details screen opened after it; the last test
 * checks the refusal when a project has no brand contract.
 */
package com.example.tjhd.project_details.project_fund_management.buckle_warranty_money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.application.MyApplication;
import com.example.auth.GetMenuAuth;
import com.example.tjhd.R;
import com.example.tjhd.project_details.project_fund_management.CollectMoneyDetailsActivity;
import com.example.tjhd.project_details.project_fund_management.FundScreens;
import com.example.tjhd.project_details.project_fund_management.collect_money.ChangeContractActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuckleWarrantyMoneyTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/deposit.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
        // Both entries go into the static menu map before any activity is built in the test.
        MyApplication.mGetMenu.put("769", new GetMenuAuth("RW"));
        MyApplication.mGetMenu.put("770", new GetMenuAuth("RW"));
    }

    /**
     * titleName is fixed to 扣质保金; the tests use G2001/2001, which has two deductions, and
     * G2002/2002, which has none.
     */
    private BuckleWarrantyMoneyActivity open(String globalId, String projectId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuckleWarrantyMoneyActivity.class)
                .putExtra("titleName", "扣质保金").putExtra("global_id", globalId).putExtra("project_id", projectId);
        return Robolectric.buildActivity(BuckleWarrantyMoneyActivity.class, intent).setup().get();
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.activity_buckle_warranty_money_recycler);
    }

    private static List<String> names(Activity a) {
        return Screens.rowTexts(list(a), R.id.adapter_collect_money_item_name);
    }

    @Test
    public void listsFiltersAndOpensADeduction() {
        BuckleWarrantyMoneyActivity a = open("G2001", "2001");
        // G2001's two deductions list as the brand contract (商务扣款, 待审批) then the decoration
        // subcontract (分包扣款, 审批通过).
        BackendRule.waitFor(() -> list(a).getAdapter().getItemCount() == 2, 5000);
        assertEquals(List.of("星河店品牌方合同", "星河店装饰分包合同"), names(a));
        assertEquals(List.of("待审批", "审批通过"), Screens.rowTexts(list(a), R.id.adapter_collect_money_item_state));
        assertEquals(List.of("扣款类型：商务扣款", "扣款类型：分包扣款"), Screens.rowTexts(list(a), R.id.adapter_collect_money_item_type));

        // The filter dialog takes a type and then 确定; only the subcontract deduction stays and the
        // filter label turns c3171F1.
        a.findViewById(R.id.activity_buckle_warranty_money_filter).performClick();
        FundScreens.tapInDialog("分包扣款");
        FundScreens.tapInDialog("确定");
        BackendRule.waitFor(() -> list(a).getAdapter().getItemCount() == 1, 5000);
        assertEquals(List.of("星河店装饰分包合同"), names(a));
        assertEquals(a.getColor(R.color.c3171F1),
                ((TextView) a.findViewById(R.id.activity_buckle_warranty_money_filter_tv)).getCurrentTextColor());

        Screens.tapRow(list(a), 0);
        // Rows open the details for a result, so getNextStartedActivityForResult, not
        // getNextStartedActivity, holds the Intent.
        Intent details = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CollectMoneyDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("扣款", details.getStringExtra("type"));
        CollectMoneyDetailsActivity shown = Robolectric.buildActivity(CollectMoneyDetailsActivity.class, details).setup().get();
        RecyclerView rows = shown.findViewById(R.id.activity_collect_money_details_recycler);
        // More than five items means the details have loaded; they must show the amount, the
        // reason and the type.
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() > 5, 5000);
        List<String> texts = FundScreens.texts(rows);
        assertTrue(texts.toString(), texts.contains("1200.00元") && texts.contains("施工质量不合格") && texts.contains("分包扣款"));
    }

    @Test
    public void makesASubcontractDeductionWithAReason() throws Exception {
        BuckleWarrantyMoneyActivity list = open("G2001", "2001");
        // button2 starts the form for a result with activity_type 分包扣款, which the form also shows
        // as its title.
        list.findViewById(R.id.activity_buckle_warranty_money_button2).performClick();
        BackendRule.waitFor(() -> shadowOf(list).peekNextStartedActivityForResult() != null, 5000);
        Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("分包扣款", next.getStringExtra("activity_type"));
        NewBuckleWarrantyMoneyActivity a = Robolectric.buildActivity(NewBuckleWarrantyMoneyActivity.class, next).setup().get();
        assertEquals("分包扣款", ((TextView) a.findViewById(R.id.activity_new_buckle_warranty_money_title)).getText().toString());

        // An empty form stops at the contract check first, with toast 请选择合同.
        a.findViewById(R.id.activity_new_buckle_warranty_money_submit).performClick();
        FundScreens.idle();
        assertEquals("请选择合同", ShadowToast.getTextOfLatestToast());

        // the contract: the picker lists the project's subcontracts with the warranty money left
        Intent[] opened = new Intent[1];
        // Until the contract list has loaded, a tap sends "[]" as contractSingleChoice, so the
        // loop taps again, taking each started Intent, until a non-empty list goes out.
        BackendRule.waitFor(() -> {
            a.findViewById(R.id.activity_new_buckle_warranty_money_name_linear).performClick();
            opened[0] = shadowOf(a).getNextStartedActivityForResult().intent;
            return !opened[0].getStringExtra("contractSingleChoice").equals("[]");
        }, 5000);
        Intent pick = opened[0];
        assertEquals(ChangeContractActivity.class.getName(), pick.getComponent().getClassName());
        ChangeContractActivity picker = Robolectric.buildActivity(ChangeContractActivity.class, pick).setup().get();
        RecyclerView contracts = picker.findViewById(R.id.recy_change_contract);
        // The picker lists the project's two subcontracts; row 0 is the decoration one, id 301.
        assertEquals(List.of("星河店装饰分包合同", "星河店暖通分包合同"), Screens.rowTexts(contracts, R.id.tx_contract_name));
        Screens.tapRow(contracts, 0);
        // The picker's result code and Intent are handed back to the form by hand; the form then
        // fills the contractor and the warranty left, 3800.00.
        shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("恒力装饰工程有限公司", text(a, R.id.activity_new_buckle_warranty_money_contractor));
        assertEquals("3800.00", text(a, R.id.activity_new_buckle_warranty_money_money));

        // the reason
        a.findViewById(R.id.activity_new_buckle_warranty_money_sw_linear_why).performClick();
        // The reason row opens SelectBuckleReasonActivity for a result; its two reasons load after
        // setup.
        Intent why = shadowOf(a).getNextStartedActivityForResult().intent;
        SelectBuckleReasonActivity reasons = Robolectric.buildActivity(SelectBuckleReasonActivity.class, why).setup().get();
        RecyclerView reasonList = reasons.findViewById(R.id.activity_select_buckle_reason_recycler);
        BackendRule.waitFor(() -> reasonList.getAdapter().getItemCount() == 2, 5000);
        // Confirming with nothing picked gives the toast 请选择扣款原因.
        reasons.findViewById(R.id.activity_select_buckle_reason_button).performClick();
        FundScreens.idle();
        assertEquals("请选择扣款原因", ShadowToast.getTextOfLatestToast());
        List<String> shown = FundScreens.texts(reasonList);
        // Each reason row lists its penalties: points, deposit amount and bid freeze days.
        assertTrue(shown.toString(), shown.contains("扣减积分：-5分") && shown.contains("扣保证金：-500.00元")
                && shown.contains("冻结投标：7天"));
        Screens.tapRow(reasonList, 0);
        FundScreens.texts(reasonList); // the list redraws with the pick
        reasons.findViewById(R.id.activity_select_buckle_reason_button).performClick();
        // With the pick handed back, the form shows the reason's name and content.
        shadowOf(a).receiveResult(why, shadowOf(reasons).getResultCode(), shadowOf(reasons).getResultIntent());
        assertEquals("施工质量不合格", text(a, R.id.activity_new_buckle_warranty_money_sw_linear_why_name));
        assertEquals("墙面平整度不达标", text(a, R.id.activity_new_buckle_warranty_money_sw_linear_why_content));

        // more than the warranty left is refused on the spot
        EditText amount = a.findViewById(R.id.activity_new_buckle_warranty_money_edit1);
        // 4000 exceeds the 3800.00 left, so submit is refused with the overflow toast before any
        // attachment check.
        amount.setText("4000");
        a.findViewById(R.id.activity_new_buckle_warranty_money_submit).performClick();
        FundScreens.idle();
        assertEquals("扣减金额已超出质保金金额，超出部分需联系供应商专员，在保证金扣除", ShadowToast.getTextOfLatestToast());

        // 800 passes the amount check and stops at 请选择附件, so the checks run contract, amount, then
        // attachment.
        amount.setText("800");
        a.findViewById(R.id.activity_new_buckle_warranty_money_submit).performClick();
        FundScreens.idle();
        assertEquals("请选择附件", ShadowToast.getTextOfLatestToast());
        // The menu entry is passed as 选择图频, the text this form's menu shows; addPicture answers
        // the picker with a small file from the cache dir.
        FundScreens.addPicture(a, (AdapterView<?>) a.findViewById(R.id.activity_new_buckle_warranty_money_drag), "选择图频", "deduct.jpg");
        a.findViewById(R.id.activity_new_buckle_warranty_money_submit).performClick();
        BackendRule.waitFor(a::isFinishing, 5000);

        // The new deduction gets id 3 and stores contract 301, type "0", amount 800 as "800.00",
        // item_id "11", status "0" and one file.
        JsonObject made = backend.store().find("warranty_deductions", "id", "3");
        assertEquals("301", made.get("contract_id").getAsString());
        assertEquals("0", made.get("type").getAsString());
        assertEquals("800.00", made.get("amount").getAsString());
        assertEquals("11", made.get("item_id").getAsString());
        assertEquals("0", made.get("status").getAsString());
        assertEquals(1, made.getAsJsonArray("files").size());
        // After saving, the form starts the details for id 3 with a plain start, not for a result.
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(CollectMoneyDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("3", details.getStringExtra("id"));
    }

    @Test
    public void noBrandContractNoBusinessDeduction() {
        BuckleWarrantyMoneyActivity a = open("G2002", "2002");
        // G2002 has no deductions, so the empty panel shows.
        BackendRule.waitFor(() -> a.findViewById(R.id.activity_buckle_warranty_money_noData_linear).isShown(), 5000);
        a.findViewById(R.id.activity_buckle_warranty_money_button1).performClick();
        // button1 for a project with no brand contract gives this toast instead of opening the
        // form.
        BackendRule.waitFor(() -> "当前项目暂无品牌方合同".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // A null here shows nothing was started for a result.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    /**
     * Reads the text of the view with this id; the view must be a TextView or the cast fails.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
