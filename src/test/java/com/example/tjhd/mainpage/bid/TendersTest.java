/*
 * Robolectric tests that drive the tender details screen and the screens it opens against a seeded
 * backend rule, signed in as u1. Each test builds TendersDetailsActivity from an Intent with a bid
 * id and constructionId, then waits until the tender code text is filled. Only then does it read
 * fields, click through to the no-participation reason screen, the decided price list or the
 * winning notice, and check toasts and the partner rows stored in the backend. Each activity is
 * built on its own, so a child's result code is handed back by hand through receiveResult.
 */
package com.example.tjhd.mainpage.bid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.application.MyApplication;
import com.example.tjhd.R;
import com.example.tjhd.bid.TendersBidNoticeActivity;
import com.example.tjhd.bid.TendersDetailsActivity;
import com.example.tjhd.bid.TendersParticiActivity;
import com.example.tjhd.fragment.bid.GenerateBidListActivity;
import com.example.tjhd.fragment.mainFragmentBacklog;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A tender's details as the bidding enterprise sees them, not taking part, and a won tender's notice. */
@RunWith(RobolectricTestRunner.class)
public class TendersTest {
    /**
     * The rule seeds its store from seed/bids.json for each test. The store object also serves as
     * the lock around every read and write the test makes, as in partner and the job insert.
     */
    @Rule
    public BackendRule backend = new BackendRule("seed/bids.json");

    @Before
    public void signIn() {
        // The later checks assume this user: the submitter name stored on R1 and the uid on the
        // inserted to-do job.
        backend.signInAs("u1");
    }

    /** The details as the bid tab opens them. */
    static TendersDetailsActivity openDetails(String bidId) {
        // These two extras match what the to-do job's params carry in the last test. The
        // constructionId c1 comes back as partner_eid on the reason screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TendersDetailsActivity.class)
                .putExtra("bid_id", bidId).putExtra("constructionId", "c1");
        TendersDetailsActivity a = Robolectric.buildActivity(TendersDetailsActivity.class, intent).setup().get();
        // The code field fills only after the details answer arrives, so every later assertion
        // depends on this wait, which gives up after 5000 ms.
        BackendRule.waitFor(() -> !text(a, R.id.tx_tenders_details_code).isEmpty(), 5000);
        return a;
    }

    static String text(Activity a, int id) {
        // Reads the current text of a TextView by id; the callers pass both the details and the
        // price-list activities.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private JsonObject partner(String id) {
        // The read happens under the store lock. The deep copy lets the caller inspect the row
        // after the lock is released without sharing the stored object.
        synchronized (backend.store()) {
            return backend.store().find("bid_partners", "id", id).deepCopy();
        }
    }

    @Test
    public void showsTheTenderAndTakesNoPartWithAReason() {
        TendersDetailsActivity a = openDetails("B1");
        assertEquals("星河餐饮万象城店装修", text(a, R.id.tx_tenders_details_project));
        assertEquals("星河餐饮管理有限公司", text(a, R.id.tx_tender_details_unit));
        assertEquals("11,200.00元", text(a, R.id.tx_tenders_details_taxcost));
        assertEquals("9%", text(a, R.id.tx_tenders_details_taxrate));
        assertEquals("2099-06-30 18:00", text(a, R.id.tx_tenders_details_bidendtime));
        assertEquals("2024-07-01", text(a, R.id.tx_tenders_details_mobolization));
        // The bar holding the bid and no-part buttons shows for this open tender; for the won
        // tender B4 it is gone.
        assertEquals(View.VISIBLE, a.findViewById(R.id.lin_tenders_details).getVisibility());
        assertEquals("投标", text(a, R.id.but_tenders_details_bid));
        // opening it marks it read for the enterprise
        BackendRule.waitFor(() -> partner("R1").get("read").getAsString().equals("1"), 5000);

        // The reason screen is started for a result, which is what later lets the details close
        // once it reports back.
        a.findViewById(R.id.but_tenders_details_no).performClick();
        Intent no = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(TendersParticiActivity.class.getName(), no.getComponent().getClassName());
        assertEquals("c1", no.getStringExtra("partner_eid"));
        assertEquals("0", no.getStringExtra("is_pre"));
        TendersParticiActivity reason = Robolectric.buildActivity(TendersParticiActivity.class, no).setup().get();

        // a reason is required
        reason.findViewById(R.id.but_partici_submit).performClick();
        // An empty reason is refused locally: only a toast, and R1's status stays 0.
        assertEquals("请输入不参与原因", ShadowToast.getTextOfLatestToast());
        assertEquals("0", partner("R1").get("status").getAsString());

        ((EditText) reason.findViewById(R.id.edi_partici)).setText("工期冲突，无法按时进场");
        reason.findViewById(R.id.but_partici_submit).performClick();
        // Submitting is asynchronous, so the test waits for the reason screen to finish before
        // reading the toast and the store.
        BackendRule.waitFor(reason::isFinishing, 5000);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JsonObject stored = partner("R1");
        // A successful answer moves R1's status from 0 to 2 and stores the typed remark together
        // with the signed-in user's name.
        assertEquals("2", stored.get("status").getAsString());
        assertEquals("工期冲突，无法按时进场", stored.get("remark").getAsString());
        assertEquals("张三", stored.get("tuser").getAsString());

        // the details close too, telling the list
        shadowOf(a).receiveResult(no, shadowOf(reason).getResultCode(), null);
        assertTrue(a.isFinishing());
        assertEquals(165487, shadowOf(a).getResultCode());
    }

    @Test
    public void aTenderPastItsDeadlineTakesNoBid() {
        // The seed gives B6 a deadline already past.
        TendersDetailsActivity a = openDetails("B6");
        a.findViewById(R.id.but_tenders_details_bid).performClick();
        BackendRule.waitFor(() -> "投标已截止".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The bid button only shows a toast here and starts no screen.
        assertNull(shadowOf(a).getNextStartedActivity());

        // nor an answer that it takes no part
        a.findViewById(R.id.but_tenders_details_no).performClick();
        // The reason screen still opens for a closed tender. The refusal comes from the server,
        // with the same toast as the bid button, and R6 keeps status 0.
        TendersParticiActivity reason = Robolectric.buildActivity(TendersParticiActivity.class,
                shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) reason.findViewById(R.id.edi_partici)).setText("来不及");
        reason.findViewById(R.id.but_partici_submit).performClick();
        BackendRule.waitFor(reason::isFinishing, 5000);
        assertEquals("投标已截止", ShadowToast.getTextOfLatestToast());
        assertEquals("0", partner("R6").get("status").getAsString());
    }

    @Test
    public void aWonTenderShowsTheBidTheWinAndItsNotice() {
        // B4 is a tender this enterprise won, so the details list its bid and the award rather
        // than offering the action bar.
        TendersDetailsActivity a = openDetails("B4");
        RecyclerView rows = a.findViewById(R.id.activity_tendersdetails_recycler);
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() > 0, 5000);
        List<String> names = Screens.rowTexts(rows, R.id.adapter_new_bid_details_item_name);
        List<String> contents = Screens.rowTexts(rows, R.id.adapter_new_bid_details_item_content);
        // Rows are found by their label rather than by position, so a change in row order does not
        // break these checks. The bid price carries a percentage and arrow after the amount.
        assertEquals("10,410.00元(4.11% ↑)", contents.get(names.indexOf("投标报价(除税)：")));
        assertEquals("9%", contents.get(names.indexOf("投标税率：")));
        assertEquals("恒力装饰工程有限公司", contents.get(names.indexOf("中标单位：")));
        assertEquals("2024-04-20 10:00", contents.get(names.indexOf("定标时间：")));
        assertEquals(View.GONE, a.findViewById(R.id.lin_tenders_details).getVisibility());

        // the decided price list, read-only
        Screens.rowTexts(rows, View.NO_ID);
        // Only the row whose link reads 查看中标清单 is clicked; other rows either lack the link view or
        // show other text.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView link = rows.getChildAt(i).findViewById(R.id.adapter_new_bid_details_item_look_list);
            if (link != null && link.getText().toString().equals("查看中标清单")) {
                link.performClick();
            }
        }
        Intent list = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(GenerateBidListActivity.class.getName(), list.getComponent().getClassName());
        // The price list is opened by the decided list's id S1, not by the bid id.
        assertEquals("S1", list.getStringExtra("id"));
        GenerateBidListActivity won = Robolectric.buildActivity(GenerateBidListActivity.class, list).setup().get();
        RecyclerView sums = won.findViewById(R.id.activity_generate_bid_list_fyhz_item_recycler);
        // The four summary rows are the two untaxed totals, the rate and the taxed total.
        BackendRule.waitFor(() -> sums.getAdapter().getItemCount() == 4, 5000);
        assertEquals("中标清单", text(won, R.id.activity_generate_bid_list_title));
        assertEquals(List.of("10100.10", "10100.10", "9%", "11009.11"),
                Screens.rowTexts(sums, R.id.adapter_generate_bid_list_item_item_fyhz_price));
        assertEquals("按定标单价结算", text(won, R.id.activity_generate_bid_list_remark));
        // A hidden action button is what makes the list read-only in this mode.
        assertEquals(View.GONE, won.findViewById(R.id.activity_generate_bid_list_button).getVisibility());

        // the winning notice
        a.findViewById(R.id.but_bid_winning_notice).performClick();
        Intent notice = shadowOf(a).getNextStartedActivity();
        assertEquals(TendersBidNoticeActivity.class.getName(), notice.getComponent().getClassName());
        TendersBidNoticeActivity n = Robolectric.buildActivity(TendersBidNoticeActivity.class, notice).setup().get();
        RecyclerView sections = n.findViewById(R.id.activity_tenders_bid_notice_recycler);
        // The adapter holds three items, but only the first two carry a section name view, so the
        // name list has two entries.
        BackendRule.waitFor(() -> sections.getAdapter().getItemCount() == 3, 5000);
        assertEquals(List.of("项目信息", "中标结果"), Screens.rowTexts(sections, R.id.adapter_bid_winning_announcement_item_name));
        List<String> result = inner(sections, 1, R.id.adapter_bid_winning_announcement_item_recycler, R.id.adapter_text_item_content);
        assertEquals(List.of("恒力装饰工程有限公司", "10410.00元", "2024年04月20日"), result);
        // Idling the main looper lets the nested result list in the third item bind before its
        // rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("经济指标分", "评价指标分", "复购指标分", "总分"),
                inner(sections, 2, R.id.adapter_bid_winning_announcement_result_recycler, R.id.adapter_bid_winning_result_item_name));
        assertEquals(List.of("90", "85", "80", "86"),
                inner(sections, 2, R.id.adapter_bid_winning_announcement_result_recycler, R.id.adapter_bid_winning_result_item_my));
    }

    @Test
    public void theBidsTaxRateShowsAsAPercent() {
        // the enterprise bid at a tax rate stored as the fraction 0.09
        TendersDetailsActivity a = openDetails("B4");
        // The fraction 0.09 times 100 gives 9, shown with a percent sign.
        assertEquals("9%", text(a, R.id.tx_details_taxs));
    }

    /** The texts of one list inside a row of another. */
    private static List<String> inner(RecyclerView outer, int position, int recyclerId, int textId) {
        // The outer rows must be laid out first, because findViewHolderForAdapterPosition returns
        // null for a position with no bound row, and the next line would then throw.
        Screens.rowTexts(outer, View.NO_ID);
        RecyclerView in = outer.findViewHolderForAdapterPosition(position).itemView.findViewById(recyclerId);
        // The copy gives the caller its own list, independent of whatever Screens.rowTexts
        // returned.
        return new ArrayList<>(Screens.rowTexts(in, textId));
    }

    @Test
    public void takingNoPartFromAToDoItemGoesBackToTheReloadedToDoList() {
        synchronized (backend.store()) {
            // Inserts one open to-do job (status 0) for u1 whose params carry the same bid_id and
            // constructionId that openDetails sends.
            backend.store().insert("jobs", JsonParser.parseString("{\"id\": \"1\", \"uid\": \"u1\", \"title\": \"投标邀请待回复\","
                    + " \"content\": \"星河餐饮万象城店装修\", \"project_name\": \"\", \"global_id\": \"\", \"type\": \"投标管理\","
                    + " \"params\": {\"bid_id\": \"B1\", \"constructionId\": \"c1\"}, \"limit_at\": \"\", \"finished_at\": \"\","
                    + " \"status\": \"0\", \"version\": \"2\", \"viewable\": \"1\", \"created_at\": \"2024-06-01 09:00:00\"}").getAsJsonObject());
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The to-do fragment is hosted in a plain FragmentActivity and committed at once, so its
        // recycler can be found straight away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new mainFragmentBacklog()).commitNow();
        RecyclerView list = host.findViewById(R.id.main_fragment_backlog_recycler);
        BackendRule.waitFor(() -> Screens.rowTexts(list, R.id.adapter_backlog_list_item_title).equals(List.of("投标邀请待回复")), 5000);

        // the list opens the details, the details the reason screen
        Screens.tapRow(list, 0);
        // The list starts the details with a plain start; the details' result is still delivered
        // to the host by hand below.
        Intent details = shadowOf(host).getNextStartedActivity();
        TendersDetailsActivity a = Robolectric.buildActivity(TendersDetailsActivity.class, details).setup().get();
        // Same wait as in openDetails, since this Intent comes from the list rather than from that
        // helper.
        BackendRule.waitFor(() -> !text(a, R.id.tx_tenders_details_code).isEmpty(), 5000);
        a.findViewById(R.id.but_tenders_details_no).performClick();
        Intent no = shadowOf(a).getNextStartedActivityForResult().intent;
        TendersParticiActivity reason = Robolectric.buildActivity(TendersParticiActivity.class, no).setup().get();
        ((EditText) reason.findViewById(R.id.edi_partici)).setText("工期冲突");
        reason.findViewById(R.id.but_partici_submit).performClick();
        BackendRule.waitFor(reason::isFinishing, 5000);
        assertEquals("2", partner("R1").get("status").getAsString());

        // both screens close, and the list shows again without the item
        shadowOf(a).receiveResult(no, shadowOf(reason).getResultCode(), null);
        assertTrue(a.isFinishing());
        // Passing the details' result code to the host is what makes the list reload. The job is
        // then status 1, drops out of the list, and MyApplication.isEnterpriseBacklog reads 0.
        shadowOf(host).receiveResult(details, shadowOf(a).getResultCode(), null);
        BackendRule.waitFor(() -> Screens.rowTexts(list, R.id.adapter_backlog_list_item_title).isEmpty(), 5000);
        assertEquals("1", backend.store().find("jobs", "id", "1").get("status").getAsString());
        assertEquals(0, MyApplication.isEnterpriseBacklog);
    }
}
