/*
 * Walks one tender through the price-list screens. The bid button on TendersDetailsActivity starts
 * GenerateBidListActivity for a result, and that screen edits a price schedule held in the backend
 * store. Its submit button starts GenerateBidListSubmitActivity, whose own button hands the bid
 * in. Each edit is typed and committed by a touch elsewhere, then the test waits for the header,
 * summary rows or stored schedule to follow, since saves and reloads end later. Results are handed
 * back by hand, submit to list to details, to check that each screen closes or refreshes.
 */
package com.example.tjhd.mainpage.bid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.bid.TendersDetailsActivity;
import com.example.tjhd.dialog.HintDialog;
import com.example.tjhd.fragment.bid.GenerateBidListActivity;
import com.example.tjhd.fragment.bid.GenerateBidListSubmitActivity;
import com.example.tjhd.fragment.bid.dialog.GenerateRemarkDialog;
import com.example.tjhd.fragment.bid.dialog.OverallCoefficientSettingDialog;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Building a bid's price list (tender B1: 11200.00 by the guide, 9% tax): a coefficient over the
 * whole list, unit prices, the tax rate and the remark, then handing the bid in.
 */
@RunWith(RobolectricTestRunner.class)
public class BidPriceListTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/bids.json");

    private TendersDetailsActivity details;
    private Intent listIntent;
    private GenerateBidListActivity list;

    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    /** The tender's bid button, as the user starts a bid: its price list, to edit. */
    private void openList() {
        details = TendersTest.openDetails("B1");
        details.findViewById(R.id.but_tenders_details_bid).performClick();
        // The list is started for a result only after the details screen acts on the click, hence
        // the wait; its intent carries type 编辑 and eid e9.
        BackendRule.waitFor(() -> shadowOf(details).peekNextStartedActivityForResult() != null, 5000);
        listIntent = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals("编辑", listIntent.getStringExtra("type"));
        assertEquals("e9", listIntent.getStringExtra("eid"));
        list = Robolectric.buildActivity(GenerateBidListActivity.class, listIntent).setup().get();
        // Loaded once the summary has its four rows and the header ends with the closing bracket
        // of its percentage, e.g. 投标报价：11200.00元(0%).
        BackendRule.waitFor(() -> sums().getAdapter().getItemCount() == 4 && header().endsWith(")"), 5000);
    }

    private RecyclerView sums() {
        return list.findViewById(R.id.activity_generate_bid_list_fyhz_item_recycler);
    }

    private RecyclerView tags() {
        return list.findViewById(R.id.activity_generate_bid_list_recycler_top);
    }

    private RecyclerView groups() {
        return list.findViewById(R.id.activity_generate_bid_list_recycler);
    }

    private String header() {
        // The header text spans lines; dropping the line breaks gives one string to compare.
        return TendersTest.text(list, R.id.activity_generate_bid_list_price).replace("\n", "");
    }

    /** A row of one group's quota list. */
    private View quota(int group, int row) {
        // Each level is laid out through rowTexts before its holder is looked up, first the groups
        // and then the chosen group's own quota list; RecyclerView gives no holder for a position
        // it has not laid out.
        Screens.rowTexts(groups(), View.NO_ID);
        RecyclerView items = groups().findViewHolderForAdapterPosition(group).itemView.findViewById(R.id.adapter_generate_bid_list_item_recycler);
        Screens.rowTexts(items, View.NO_ID);
        return items.findViewHolderForAdapterPosition(row).itemView;
    }

    private void awaitGroups(List<String> names) {
        BackendRule.waitFor(() -> Screens.rowTexts(groups(), R.id.adapter_generate_bid_list_item_title).equals(names), 5000);
    }

    /** Types into the box and taps elsewhere, which is when the screens take what was typed. */
    private static void type(EditText box, String text, Activity screen, Dialog dialog) {
        // Focus, then text, then a DOWN and a CANCEL at (1,1), sent to the dialog when one is
        // given, else to the screen, so screen may be null only when dialog is set.
        box.requestFocus();
        box.setText(text);
        if (screen != null) {
            shadowOf(screen).setCurrentFocus(box); // Robolectric keeps the screen's focus itself
        }
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, 1, 1, 0);
            if (dialog != null) {
                dialog.dispatchTouchEvent(e);
            } else {
                screen.dispatchTouchEvent(e);
            }
        }
    }

    /** Answers the hint dialog on screen with its first button. */
    private static void confirm(String question) {
        // The latest dialog, so this must follow right after the action that shows the hint.
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint instanceof HintDialog);
        assertEquals(question, ((TextView) hint.findViewById(R.id.hint_dialog_content)).getText().toString());
        hint.findViewById(R.id.hint_dialog_button1).performClick();
    }

    private JsonObject schedule(String id) {
        synchronized (backend.store()) {
            // A deep copy taken under the lock, so later backend writes cannot change what the
            // test compares.
            return backend.store().find("bid_price_schedules", "id", id).deepCopy();
        }
    }

    private String price(String storageId) {
        // tmp_price of the item whose storage_id matches, searched in the schedule named by the
        // list intent's id; null when no item matches.
        for (JsonElement e : schedule(listIntent.getStringExtra("id")).getAsJsonArray("items")) {
            if (e.getAsJsonObject().get("storage_id").getAsString().equals(storageId)) {
                return e.getAsJsonObject().get("tmp_price").getAsString();
            }
        }
        return null;
    }

    @Test
    public void aCoefficientPricesTheWholeListAndAResetUndoesIt() {
        openList();
        // Before any change every price is the guide price: 11200.00 and a 0% float.
        assertEquals("投标报价：11200.00元(0%)", header());
        assertEquals(List.of("装饰工程", "电气工程", "税前造价", "税率"),
                Screens.rowTexts(list.findViewById(R.id.activity_generate_bid_list_fyhz_recycler_name), R.id.adapter_generate_bid_list_name_fyhz_name));

        list.findViewById(R.id.activity_generate_bid_list_coefficient_all).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof OverallCoefficientSettingDialog);
        EditText ratio = dialog.findViewById(R.id.overall_coefficient_setting_dialog_edit);
        // The dialog shows the current ratio, 1, once it has it; until then the box is not ready
        // to type into.
        BackendRule.waitFor(() -> ratio.getText().toString().equals("1"), 5000);
        assertEquals("11200.00元", ((TextView) dialog.findViewById(R.id.overall_coefficient_setting_dialog_guide_price)).getText().toString());
        type(ratio, "1.2", null, dialog);
        // Coefficient 1.2 on 11200.00 previews 11200 x 1.2 = 13440.00 and a 20.00% rise before
        // anything is saved.
        assertEquals("13440.00", ((TextView) dialog.findViewById(R.id.overall_coefficient_setting_dialog_quote_price)).getText().toString());
        assertEquals("20.00% ↑", ((TextView) dialog.findViewById(R.id.overall_coefficient_setting_dialog_float)).getText().toString());
        dialog.findViewById(R.id.overall_coefficient_setting_dialog_button).performClick();
        confirm("更改报价系数，将会影响整个项目的投标价格，请谨慎操作");

        // every price that may change is the guide price x 1.2; the socket one is fixed
        BackendRule.waitFor(() -> header().equals("投标报价：13240.00元(18.21% ↑)"), 5000);
        // The saved total is 13240.00, not the previewed 13440.00, because the socket stays at
        // 50.00. Decoration goes 10200.00 x 1.2 = 12240.00, electrical stays 1000.00, and (13240 -
        // 11200) / 11200 = 18.21%. Items 101 and 103 go from 120.00 to 144.00.
        assertEquals(List.of("144.00", "36.00", "144.00", "50.00"), List.of(price("101"), price("102"), price("103"), price("201")));
        BackendRule.waitFor(() -> Screens.rowTexts(sums(), R.id.adapter_generate_bid_list_item_item_fyhz_price).subList(0, 3)
                .equals(List.of("12240.00", "1000.00", "13240.00")), 5000);
        // The coefficient dialog has closed once the change was confirmed.
        assertTrue(!dialog.isShowing());

        list.findViewById(R.id.activity_generate_bid_list_price_reset).performClick();
        confirm("确定重置后，整个项目价格将重置为招标指导价，请谨慎操作");
        // Reset puts every price back at the guide price and the stored ratio back at 1.
        BackendRule.waitFor(() -> header().equals("投标报价：11200.00元(0%)"), 5000);
        assertEquals("120.00", price("101"));
        assertEquals("1", schedule(listIntent.getStringExtra("id")).get("ratio").getAsString());
    }

    @Test
    public void unitPricesFollowTheirQuotaAndTheDifferencesShowApart() {
        openList();
        // The first tag is the summary; the bracketed counts match the groups each trade lists,
        // three under 装饰工程 and one under 电气工程.
        assertEquals(List.of("费用汇总", "装饰工程 (3)", "电气工程 (1)"), Screens.rowTexts(tags(), R.id.adapter_harvest_square_tag_item_name));
        Screens.tapRow(tags(), 1);
        awaitGroups(List.of("地面工程", "墙面工程", "卫生间"));

        // a quota's description
        quota(0, 0);
        // quota(0, 0) above only lays the group out; tapping the first entry of the name list
        // beside the prices shows that quota's description in a GenerateRemarkDialog.
        RecyclerView names = groups().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapter_generate_bid_list_item_recycler_name);
        Screens.rowTexts(names, View.NO_ID);
        names.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapter_generate_bid_list_name_name).performClick();
        Dialog remark = ShadowDialog.getLatestDialog();
        assertTrue(remark instanceof GenerateRemarkDialog);
        assertEquals("800x800 地砖，水泥砂浆粘贴", ((TextView) remark.findViewById(R.id.generate_remark_dialog_tv)).getText().toString());
        remark.findViewById(R.id.generate_remark_dialog_button).performClick();

        // 地砖铺贴 at 130: in both groups that use the quota
        type(quota(0, 0).findViewById(R.id.adapter_generate_bid_list_item_item_edit), "130", list, null);
        // Items 101 and 103 share the quota, so both move from 120.00 to 130.00. The total rises
        // 600 to 11800.00, i.e. 60 units at 10 more, and 600 / 11200 = 5.36%. The third group's
        // row, 10 units at 130.00, totals 1300.00.
        BackendRule.waitFor(() -> header().equals("投标报价：11800.00元(5.36% ↑)"), 5000);
        assertEquals("130.00", price("101"));
        assertEquals("130.00", price("103"));
        assertEquals("1300.00", ((TextView) quota(2, 0).findViewById(R.id.adapter_generate_bid_list_item_item_hj)).getText().toString());

        // the socket's price is fixed
        Screens.tapRow(tags(), 2);
        awaitGroups(List.of("强电"));
        EditText socket = quota(0, 0).findViewById(R.id.adapter_generate_bid_list_item_item_edit);
        type(socket, "60", list, null);
        // The toast is shown through the main looper, so it is run first; the box falls back to
        // 50.00 and the store keeps 50.00.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("不能修改", ShadowToast.getTextOfLatestToast());
        assertEquals("50.00", socket.getText().toString());
        assertEquals("50.00", price("201"));

        // only the differences: the summary tab goes, the counts are the changed quotas
        list.findViewById(R.id.activity_generate_bid_list_yes_linear).performClick();
        // The electrical tag counts 0, as the socket change was refused, so the empty view shows
        // for it. The decoration tag lists only 地面工程 and 卫生间, the groups holding the changed
        // quota.
        BackendRule.waitFor(() -> Screens.rowTexts(tags(), R.id.adapter_harvest_square_tag_item_name)
                .equals(List.of("装饰工程 (2)", "电气工程 (0)")), 5000);
        BackendRule.waitFor(() -> list.findViewById(R.id.activity_generate_bid_list_noData_linear).getVisibility() == View.VISIBLE, 5000);
        Screens.tapRow(tags(), 0);
        awaitGroups(List.of("地面工程", "卫生间"));
    }

    @Test
    public void theRateAndRemarkGoWithTheBidHandedIn() {
        openList();
        // the remark, and the tax rate in the summary's 税率 row
        String id = listIntent.getStringExtra("id");
        // The remark is saved once the touch takes focus off its box.
        type(list.findViewById(R.id.activity_generate_bid_list_remark), "含辅材，夜间施工", list, null);
        BackendRule.waitFor(() -> schedule(id).get("remark").getAsString().equals("含辅材，夜间施工"), 5000);
        Screens.rowTexts(sums(), View.NO_ID);
        // Position 3 is the 税率 row; it shows the rate as a percent, 9, while the store keeps a
        // fraction, so typing 13 stores 0.13.
        EditText rate = sums().findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.adapter_generate_bid_list_item_item_fyhz_edit);
        assertEquals("9", rate.getText().toString());
        type(rate, "13", list, null);
        BackendRule.waitFor(() -> schedule(id).get("rate").getAsString().equals("0.13"), 5000);
        Screens.tapRow(tags(), 1);
        awaitGroups(List.of("地面工程", "墙面工程", "卫生间"));
        // 150.00 for the quota shared by items 101 and 103: 11200 + 60 x 30 = 13000.00.
        type(quota(0, 0).findViewById(R.id.adapter_generate_bid_list_item_item_edit), "150", list, null);
        BackendRule.waitFor(() -> header().startsWith("投标报价：13000.00元"), 5000);

        list.findViewById(R.id.activity_generate_bid_list_button).performClick();
        Intent submit = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(GenerateBidListSubmitActivity.class.getName(), submit.getComponent().getClassName());
        // The submit screen gets the rate as typed, 13, not the stored fraction.
        assertEquals("13", submit.getStringExtra("rate"));
        assertEquals("c1", submit.getStringExtra("con_eid"));
        GenerateBidListSubmitActivity s = Robolectric.buildActivity(GenerateBidListSubmitActivity.class, submit).setup().get();
        BackendRule.waitFor(() -> TendersTest.text(s, R.id.activity_generate_bid_list_submit_price2).contains("↑"), 5000);
        assertEquals("11200.00元", TendersTest.text(s, R.id.activity_generate_bid_list_submit_price1));
        // (13000 - 11200) / 11200 = 16.07% over the guide price, and with tax 13000 x 1.13 =
        // 14690.00.
        assertEquals("13000.00元(16.07% ↑)", TendersTest.text(s, R.id.activity_generate_bid_list_submit_price2).replace("\n", ""));
        assertEquals("13%", TendersTest.text(s, R.id.activity_generate_bid_list_submit_tax));
        assertEquals("14690.00元", TendersTest.text(s, R.id.activity_generate_bid_list_submit_tax_price));
        assertEquals("含辅材，夜间施工", TendersTest.text(s, R.id.activity_generate_bid_list_submit_remark));
        // more than 10% off the guide price: the warning shows
        assertEquals(View.VISIBLE, s.findViewById(R.id.activity_generate_bid_list_submit_tip).getVisibility());

        s.findViewById(R.id.activity_generate_bid_list_submit_button).performClick();
        BackendRule.waitFor(s::isFinishing, 5000);
        // -1 is Activity.RESULT_OK. The user's entry R1 then holds the bid: status 1, the pre-tax
        // and taxed prices, the rate as 0.13, the remark and the schedule's id.
        assertEquals(-1, shadowOf(s).getResultCode());
        JsonObject bid;
        synchronized (backend.store()) {
            bid = backend.store().find("bid_partners", "id", "R1").deepCopy();
        }
        assertEquals("1", bid.get("status").getAsString());
        assertEquals("13000.00", bid.get("bid_price").getAsString());
        assertEquals("0.13", bid.get("bid_tax").getAsString());
        assertEquals("14690.00", bid.get("bid_price_tax").getAsString());
        assertEquals("含辅材，夜间施工", bid.get("remark").getAsString());
        assertEquals(id, bid.get("bid_schedule_id").getAsString());
        assertEquals("150.00", schedule(id).getAsJsonArray("items").get(0).getAsJsonObject().get("bid_price_tax").getAsString());

        // the list and then the details pass it on; the details show the bid
        shadowOf(list).receiveResult(submit, -1, null);
        // The list finishes on the submit screen's RESULT_OK; its own result is then handed to the
        // details with RESULT_OK.
        assertTrue(list.isFinishing());
        shadowOf(details).receiveResult(listIntent, Activity.RESULT_OK, null);
        RecyclerView rows = details.findViewById(R.id.activity_tendersdetails_recycler);
        // The details reload after that result. Rows are matched by label, since their order is
        // not fixed here, and the amount there uses a thousands separator, 13,000.00.
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() > 0, 5000);
        List<String> names = Screens.rowTexts(rows, R.id.adapter_new_bid_details_item_name);
        assertEquals("13,000.00元(16.07% ↑)", Screens.rowTexts(rows, R.id.adapter_new_bid_details_item_content).get(names.indexOf("投标报价(除税)：")));
        assertEquals("13%", Screens.rowTexts(rows, R.id.adapter_new_bid_details_item_content).get(names.indexOf("投标税率：")));
    }
}
