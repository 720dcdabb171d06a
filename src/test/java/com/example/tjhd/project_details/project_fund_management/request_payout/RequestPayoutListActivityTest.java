/*
 * Covers the contract's stage list: which stages show, and their status, amount, time and
 * requirement-count lines. It also checks which screen a tapped row opens and with what extras,
 * and switching contracts through the contract chooser. open and list are package-level so that
 * the request flow test can reopen the list after a submission.
 */
package com.example.tjhd.project_details.project_fund_management.request_payout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.project_fund_management.collect_money.ChangeContractActivity;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestPayoutListActivityTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/payout.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    /**
     * Supplies the contract id and name, the project's global id, RW rights and a JSON array of
     * duties, and returns the activity fully set up.
     */
    static RequestPayoutListActivity open(String contractId, String contractName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestPayoutListActivity.class)
                .putExtra("titleName", "请款管理").putExtra("contract_name", contractName)
                .putExtra("contract_id", contractId).putExtra("global_id", "G1001")
                .putExtra("auth", "RW").putExtra("duty", "[\"项目经理\"]");
        return Robolectric.buildActivity(RequestPayoutListActivity.class, intent).setup().get();
    }

    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.activity_request_payout_list_recycler);
    }

    @Test
    public void listsTheContractsPaymentItemsAndOpensThem() throws Exception {
        RequestPayoutListActivity a = open("C1", "星河店装饰施工合同");
        // Stages load asynchronously; contract C1 has three.
        BackendRule.waitFor(() -> list(a).getAdapter().getItemCount() == 3, 5000);
        assertEquals("当前合同：星河店装饰施工合同",
                ((TextView) a.findViewById(R.id.activity_request_payout_list_name)).getText().toString());
        assertEquals(List.of("预付款", "进度款", "结算款"), Screens.rowTexts(list(a), R.id.adapter_request_payout_list_item_name));
        assertEquals(List.of("已付款", "待请款", "未达到请款要求"),
                Screens.rowTexts(list(a), R.id.adapter_request_payout_list_item_status));
        assertEquals(List.of("实际到账金额：25000.00元", "实际到账金额：0.00元", "实际到账金额：0.00元"),
                Screens.rowTexts(list(a), R.id.adapter_request_payout_list_item_actual_money));
        assertEquals("付款时间：2024-04-12", Screens.rowTexts(list(a), R.id.adapter_request_payout_time).get(0));
        // The third stage meets one of its two requirements.
        assertEquals("请款要求(1/2)", Screens.rowTexts(list(a), R.id.adapter_request_payout_list_item_demand).get(2));
        assertEquals(View.GONE, a.findViewById(R.id.activity_request_payout_list_TipsLinear).getVisibility());

        // a stage not yet requested opens its requirements, with the rows the list got
        Screens.tapRow(list(a), 1);
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RequestPayoutListItemActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("P2", next.getStringExtra("id"));
        assertEquals("列表", next.getStringExtra("route"));
        assertEquals("档案要求", new JSONArray(next.getStringExtra("detail")).getJSONObject(0).getString("name"));

        // a requested one opens its details
        Screens.tapRow(list(a), 0);
        next = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RequestPayoutDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("P1", next.getStringExtra("id"));
    }

    @Test
    public void aClearedContractShowsTheTipAndAnotherContractCanBeChosen() {
        RequestPayoutListActivity a = open("C2", "星河店暖通安装合同");
        TextView tip = a.findViewById(R.id.activity_request_payout_list_TipsLinear_tv);
        // Contract C2 has been cleared, so the tip shows with its single stage.
        BackendRule.waitFor(() -> list(a).getAdapter().getItemCount() == 1, 5000);
        assertEquals("工队已清场，剩余未支付的款项金额，结算确认后，统一通过结算款支付", tip.getText().toString());
        // The result is ignored; the next line reads the first row's view directly.
        Screens.rowTexts(list(a), View.NO_ID);
        assertEquals(View.VISIBLE, list(a).getChildAt(0).findViewById(R.id.adapter_request_payout_list_item_linear).getVisibility());

        a.findViewById(R.id.activity_request_payout_list_name_linear).performClick();
        // The chooser is started only after some asynchronous work, so the test waits until it is
        // recorded and then takes it.
        BackendRule.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null, 5000);
        Intent choose = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ChangeContractActivity.class.getName(), choose.getComponent().getClassName());
        // The chooser receives the current contract's id.
        assertEquals("C2", choose.getStringExtra("contractSingleChoiceId"));
        ChangeContractActivity chooser = Robolectric.buildActivity(ChangeContractActivity.class, choose).setup().get();
        RecyclerView contracts = chooser.findViewById(R.id.recy_change_contract);
        assertEquals(List.of("星河店装饰施工合同", "星河店暖通安装合同", "星河店机电安装合同"),
                Screens.rowTexts(contracts, R.id.tx_contract_name));
        Screens.tapRow(contracts, 2);
        // Robolectric does not pass results between activities on its own, so the chooser's result
        // code and intent are handed to the list by hand.
        shadowOf(a).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        View tips = a.findViewById(R.id.activity_request_payout_list_TipsLinear);
        // Loading the new contract hides the tip once the list refreshes.
        BackendRule.waitFor(() -> tips.getVisibility() == View.GONE, 5000);
        assertEquals("当前合同：星河店机电安装合同",
                ((TextView) a.findViewById(R.id.activity_request_payout_list_name)).getText().toString());
        assertEquals(List.of("未达到请款要求"), Screens.rowTexts(list(a), R.id.adapter_request_payout_list_item_status));
        // The third contract's single stage meets none of its two requirements.
        assertEquals(List.of("请款要求(0/2)"), Screens.rowTexts(list(a), R.id.adapter_request_payout_list_item_demand));
    }
}
