/*
 * Exercises the money details screen for records chosen by the "type" extra (收款, 发票, 保证金) and the
 * contract search picker, against a BackendRule seeded from seed/deposit.json with u1 signed in
 * before each test. open builds the screen from a type and id; rows and buttons return its two
 * lists, the detail sections and the action buttons. Tests wait for the load, read texts with
 * FundScreens and Screens, press action buttons and confirm in dialogs, then check both the screen
 * and the records in backend.store(). Resubmits follow the started Intent into the matching form
 * and submit it there.
 */
package com.example.tjhd.project_details.project_fund_management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.change_negotiation.dialog.SingleChoiceDialog;
import com.example.tjhd.project_details.project_fund_management.collect_money.ChangeContractActivity;
import com.example.tjhd.project_details.project_fund_management.collect_money.NewCollectMoneyActivity;
import com.example.tjhd.project_details.project_fund_management.invoice.NewInvoiceActivity;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollectMoneyDetailsActivityTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/deposit.json");

    /**
     * Runs before each test, so every screen here loads and saves as u1.
     */
    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    /**
     * The pair (type, id) selects the record: 收款 with id 2 reads collections record 2, while 保证金
     * with id 2 reads deposits record 2.
     */
    private CollectMoneyDetailsActivity open(String type, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectMoneyDetailsActivity.class)
                .putExtra("type", type).putExtra("id", id);
        return Robolectric.buildActivity(CollectMoneyDetailsActivity.class, intent).setup().get();
    }

    private static RecyclerView rows(Activity a) {
        return a.findViewById(R.id.activity_collect_money_details_recycler);
    }

    /**
     * Action buttons live in their own list, which is GONE when the record allows no action.
     */
    private static RecyclerView buttons(Activity a) {
        return a.findViewById(R.id.activity_collect_money_details_recycler_button);
    }

    @Test
    public void showsACollectionsSectionsAndFlow() {
        CollectMoneyDetailsActivity a = open("收款", "1");
        // Ten adapter items mark a fully loaded collection; asserting earlier would see a partial
        // list.
        BackendRule.waitFor(() -> rows(a).getAdapter().getItemCount() == 10, 5000);
        assertEquals("查看收款", ((TextView) a.findViewById(R.id.activity_collect_money_details_title)).getText().toString());
        // FundScreens.texts measures and lays the list out at 1080 by 20000 first, so every
        // section and nested row is bound before its texts are collected in order.
        List<String> texts = FundScreens.texts(rows(a));
        for (String shown : new String[]{"单据信息", "首期款", "星河店品牌方合同", "30000.00元", "凭证信息", "首期款30%",
                "收款信息", "2024-05-20", "流程", "张三", "李四", "(财务)", "已到账", "收款凭证.pdf"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        // received money can be neither withdrawn nor resubmitted
        assertEquals(View.GONE, buttons(a).getVisibility());
    }

    @Test
    public void withdrawsAPendingCollectionAndSubmitsItAgain() {
        CollectMoneyDetailsActivity a = open("收款", "2");
        // Record 2 is pending; once loaded, its button list turns visible and offers only 撤回.
        BackendRule.waitFor(() -> buttons(a).getVisibility() == View.VISIBLE, 5000);
        assertEquals(List.of("撤回"), Screens.rowTexts(buttons(a), R.id.adapter_details_button_view));

        // withText finds the button by exact text; tapInDialog idles the looper and presses 确定撤回
        // in the confirmation dialog.
        FundScreens.withText(buttons(a), "撤回").performClick();
        FundScreens.tapInDialog("确定撤回");
        // After the withdrawal the button list is rebuilt; 删除 appearing marks the new state, and
        // the stored status becomes 已撤回.
        BackendRule.waitFor(() -> Screens.rowTexts(buttons(a), R.id.adapter_details_button_view).contains("删除"), 5000);
        assertEquals("已撤回", backend.store().find("collections", "id", "2").get("status").getAsString());
        assertTrue(FundScreens.texts(rows(a)).contains("已撤回"));

        // Called for its layout step only: it lays out the rebuilt button list so the 再次提交 view
        // exists for withText to find.
        FundScreens.texts(buttons(a));
        FundScreens.withText(buttons(a), "再次提交").performClick();
        // 再次提交 starts the collection form with the same id 2, so the form edits that record rather
        // than making a new one.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NewCollectMoneyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("id"));

        NewCollectMoneyActivity form = Robolectric.buildActivity(NewCollectMoneyActivity.class, next).setup().get();
        EditText amount = form.findViewById(R.id.activity_new_collect_money_amount);
        // The form prefills the stored 20000.00; waiting for it keeps the edit below from racing
        // the prefill.
        BackendRule.waitFor(() -> amount.getText().toString().equals("20000.00"), 5000);
        // 18000 typed as an integer is stored as "18000.00", and resubmitting moves the status
        // from 已撤回 to 待收款.
        amount.setText("18000");
        form.findViewById(R.id.activity_new_collect_money_submit).performClick();
        BackendRule.waitFor(form::isFinishing, 5000);
        assertEquals("待收款", backend.store().find("collections", "id", "2").get("status").getAsString());
        assertEquals("18000.00", backend.store().find("collections", "id", "2").get("plan_amount").getAsString());
    }

    @Test
    public void resubmitsAWithdrawnContractInvoiceForItsProject() {
        // A withdrawn contract invoice is inserted as receipts id 5, with amount 1200.00 and
        // global_id G2001 for the resubmit to carry over.
        backend.store().insert("receipts", JsonParser.parseString("{\"id\": \"5\", \"project_id\": \"2001\", \"contract_id\": \"301\","
                + " \"global_id\": \"G2001\", \"receipt_type\": \"contract\", \"amount\": \"1200.00\", \"attachment\": [], \"remark\": \"\","
                + " \"status\": \"已撤回\", \"created_by\": \"u1\", \"creator_name\": \"张三\", \"created_at\": \"2024-06-03 09:00:00\", \"flow\": []}").getAsJsonObject());
        CollectMoneyDetailsActivity a = open("发票", "5");
        BackendRule.waitFor(() -> buttons(a).getVisibility() == View.VISIBLE, 5000);
        // Lays out the button list so withText can reach 再次提交.
        FundScreens.texts(buttons(a));
        FundScreens.withText(buttons(a), "再次提交").performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NewInvoiceActivity.class.getName(), next.getComponent().getClassName());
        // The invoice form receives the record's global_id G2001.
        assertEquals("G2001", next.getStringExtra("global_id"));

        NewInvoiceActivity form = Robolectric.buildActivity(NewInvoiceActivity.class, next).setup().get();
        // The form prefills 1200.00 from the record; submitting it unchanged moves the status to
        // 待审批.
        BackendRule.waitFor(() -> ((EditText) form.findViewById(R.id.activity_new_invoice_amount)).getText().toString().equals("1200.00"), 5000);
        form.findViewById(R.id.activity_new_invoice_submit).performClick();
        BackendRule.waitFor(form::isFinishing, 5000);
        assertEquals("待审批", backend.store().find("receipts", "id", "5").get("status").getAsString());
    }

    @Test
    public void showsAWithdrawnDepositAndDeletesIt() {
        // 保证金 with id 2 is a withdrawn deposit; its buttons show once it has loaded.
        CollectMoneyDetailsActivity a = open("保证金", "2");
        BackendRule.waitFor(() -> buttons(a).getVisibility() == View.VISIBLE, 5000);
        List<String> texts = FundScreens.texts(rows(a));
        assertTrue(texts.toString(), texts.contains("恒力暖通安装有限公司") && texts.contains("5000.00元")
                && texts.contains("2024-05-03") && texts.contains("已撤回"));
        // the firm's deposit account behind 保证金详情
        FundScreens.withText(rows(a), "保证金详情").performClick();
        FundScreens.idle();
        // The account opens in a dialog, so its texts are read from the dialog's decor view; they
        // must include the heading and the level B级（200万以下）.
        List<String> account = FundScreens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(account.toString(), account.contains("保证金详情") && account.contains("B级（200万以下）"));
        ShadowDialog.getLatestDialog().dismiss();

        FundScreens.texts(buttons(a));
        FundScreens.withText(buttons(a), "删除").performClick();
        // Confirming the delete removes deposits record 2 and finishes the screen, so find returns
        // null.
        FundScreens.tapInDialog("确定删除");
        BackendRule.waitFor(a::isFinishing, 5000);
        assertNull(backend.store().find("deposits", "id", "2"));
    }

    @Test
    public void picksAContractBySearch() throws JSONException {
        // Two contracts are built in the test and passed to the picker as Gson JSON under
        // contractSingleChoice, with 301 as the current choice.
        ArrayList<SingleChoiceDialog.SingleChoiceBean> contracts = new ArrayList<>();
        contracts.add(new SingleChoiceDialog.SingleChoiceBean("星河店装饰分包合同", "分包合同", "301", "HT-FB-001",
                new JSONObject().put("id", "301").put("company_name", "恒力装饰工程有限公司")));
        contracts.add(new SingleChoiceDialog.SingleChoiceBean("星河店暖通分包合同", "分包合同", "302", "HT-FB-002",
                new JSONObject().put("id", "302").put("company_name", "恒力暖通安装有限公司")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeContractActivity.class)
                .putExtra("contractSingleChoiceId", "301").putExtra("contractSingleChoice", new Gson().toJson(contracts));
        ChangeContractActivity picker = Robolectric.buildActivity(ChangeContractActivity.class, intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.recy_change_contract);
        // With no search text both rows show, in the order given.
        assertEquals(List.of("星河店装饰分包合同", "星河店暖通分包合同"), Screens.rowTexts(list, R.id.tx_contract_name));

        ((EditText) picker.findViewById(R.id.edi_change_contract_search)).setText("FB-002");
        // FB-002 occurs in the second bean's fourth argument and in neither name, so the search
        // matches more than the shown name.
        assertEquals(List.of("星河店暖通分包合同"), Screens.rowTexts(list, R.id.tx_contract_name));
        ((EditText) picker.findViewById(R.id.edi_change_contract_search)).setText("没有的合同");
        // A query with no match shows the no-data panel.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.activity_change_contract_noData_linear).getVisibility());
        ((EditText) picker.findViewById(R.id.edi_change_contract_search)).setText("暖通");

        // With 暖通 typed, row 0 is the second contract (302); tapping it sets the result and
        // finishes the picker.
        Screens.tapRow(list, 0);
        assertTrue(picker.isFinishing());
        // The result carries the id 302, the JSON object passed in with its company_name intact,
        // and a non-empty contract_name.
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("302", result.getStringExtra("id"));
        assertEquals("恒力暖通安装有限公司", new JSONObject(result.getStringExtra("jsonObject")).getString("company_name"));
        assertFalse(result.getStringExtra("contract_name").isEmpty());
    }
}
