/*
 * Checks the main page's bid tab by hosting mainFragmentBidList alone in an empty
 * FragmentActivity, with a signed-in user and the bid flag set, against a seeded backend store.
 * The list fills from backend calls that finish later, so each check first waits for the row texts
 * it expects. Tapping a tab row reloads the list for that tab, and tapping a list row starts
 * TendersDetailsActivity. Tests change the store under its lock to steer what the next load
 * returns. They then compare row names, states, times and the per-tab counts.
 */
package com.example.tjhd.mainpage.bid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.application.MyApplication;
import com.example.tjhd.R;
import com.example.tjhd.bid.TendersDetailsActivity;
import com.example.tjhd.fragment.mainFragmentBidList;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The main page's bid tab: the tenders of the user's enterprise under five tabs. */
@RunWith(RobolectricTestRunner.class)
public class BidListTabTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/bids.json");

    private FragmentActivity host;

    /** The user's menus hold bid management (menu 431), so the main page has this tab. */
    @Before
    public void signIn() {
        backend.signInAs("u1");
        MyApplication.isBidManagement = true;
    }

    private void open() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views exist under android.R.id.content
        // before the first lookup.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new mainFragmentBidList()).commitNow();
    }

    private RecyclerView view(int id) {
        return host.findViewById(id);
    }

    private List<String> rows(int id) {
        // Texts of the given view id in each row of the bid list, in adapter order.
        return Screens.rowTexts(view(R.id.main_fragment_bid_list_recycler), id);
    }

    private void awaitNames(List<String> expected) {
        // Equality with the whole expected list, so a list still holding rows from the previous
        // tab does not pass.
        BackendRule.waitFor(() -> rows(R.id.adapter_fragment_bid_list_item_name).equals(expected), 5000);
    }

    @Test
    public void listsTheTendersByTabAndOpensOne() {
        open();
        awaitNames(List.of("星河餐饮万象城店装修", "星河餐饮正大广场店装修"));
        assertEquals(List.of("未投标", "未投标"), rows(R.id.adapter_fragment_bid_list_item_state));
        assertEquals("截止时间：2099-06-30 18:00", rows(R.id.adapter_fragment_bid_list_item_time).get(0));
        RecyclerView tabs = view(R.id.main_fragment_bid_list_tab);
        assertEquals(List.of("待投标", "投标报名", "已投标", "已定标", "未参与"),
                Screens.rowTexts(tabs, R.id.main_fragment_bid_tab_item_content));
        // the first two tabs count what waits for the user
        assertEquals(List.of("2", "1"), Screens.rowTexts(tabs, R.id.main_fragment_bid_tab_item_number).subList(0, 2));
        // Only the first two tabs show a count: the second tab's number is visible, the third's is
        // gone.
        assertEquals(View.VISIBLE, number(tabs, 1).getVisibility());
        assertEquals(View.GONE, number(tabs, 2).getVisibility());

        Screens.tapRow(tabs, 1);
        awaitNames(List.of("星河餐饮来福士店预招标"));
        assertEquals(List.of("待报名"), rows(R.id.adapter_fragment_bid_list_item_state));
        // Position 3 is the fourth tab; a decided tender's time line shows the award time, not the
        // deadline.
        Screens.tapRow(tabs, 3);
        awaitNames(List.of("星河餐饮环球港店装修"));
        assertEquals(List.of("已中标"), rows(R.id.adapter_fragment_bid_list_item_state));
        assertEquals("定标时间：2024-04-20 10:00", rows(R.id.adapter_fragment_bid_list_item_time).get(0));

        // a row opens the tender as the user's enterprise sees it
        Screens.tapRow(tabs, 0);
        awaitNames(List.of("星河餐饮万象城店装修", "星河餐饮正大广场店装修"));
        Screens.tapRow(view(R.id.main_fragment_bid_list_recycler), 0);
        Intent details = shadowOf(host).getNextStartedActivity();
        assertEquals(TendersDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("B1", details.getStringExtra("bid_id"));
        assertEquals("c1", details.getStringExtra("constructionId"));

        // back from it after not taking part: the list and the count follow
        synchronized (backend.store()) {
            // Under the store's lock, like every store access here, the user's entry R1 for B1
            // becomes status 2, which the reload after the result will read.
            backend.store().find("bid_partners", "id", "R1").addProperty("status", "2");
        }
        // Hands the details intent back with code 165487 and no data. The tab reloads: B1 leaves
        // the first tab, whose count drops from 2 to 1, and shows under the fifth tab, position 4.
        shadowOf(host).receiveResult(details, 165487, null);
        awaitNames(List.of("星河餐饮正大广场店装修"));
        assertEquals("1", Screens.rowTexts(tabs, R.id.main_fragment_bid_tab_item_number).get(0));
        Screens.tapRow(tabs, 4);
        awaitNames(List.of("星河餐饮万象城店装修", "星河餐饮七宝店装修"));
    }

    @Test
    public void pagesTwentyAtATime() {
        synchronized (backend.store()) {
            // Twenty copies of B6 and its entry R6, each with new ids, a new name and a ctime on
            // its own day, take the first tab from 2 tenders to 22, more than a first page of 20.
            for (int i = 1; i <= 20; i++) {
                JsonObject bid = backend.store().find("bids", "bid_id", "B6").deepCopy();
                bid.addProperty("bid_id", "B6-" + i);
                bid.addProperty("name", "门店装修" + i);
                bid.addProperty("ctime", String.format("2024-05-%02d 08:00:00", i));
                backend.store().insert("bids", bid);
                JsonObject part = backend.store().find("bid_partners", "id", "R6").deepCopy();
                part.addProperty("id", "R6-" + i);
                part.addProperty("bid_id", "B6-" + i);
                backend.store().insert("bid_partners", part);
            }
        }
        open();
        RecyclerView list = view(R.id.main_fragment_bid_list_recycler);
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 20, 5000);
        // The only fragment the host holds, added in open().
        mainFragmentBidList tab = (mainFragmentBidList) host.getSupportFragmentManager().getFragments().get(0);
        // a pull-up past the last row (no footer here to animate, so its listener is told directly)
        tab.onLoadMore(host.findViewById(R.id.main_fragment_bid_list_smartRefresh));
        // Page two adds the 2 remaining rows, 20 + 2 = 22; the last row expected is the copy with
        // the earliest ctime, and the tab count reports all 22.
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 22, 5000);
        assertEquals("门店装修1", rows(R.id.adapter_fragment_bid_list_item_name).get(21));
        assertEquals("22", Screens.rowTexts(view(R.id.main_fragment_bid_list_tab), R.id.main_fragment_bid_tab_item_number).get(0));
    }

    private static TextView number(RecyclerView tabs, int position) {
        // As in the other helpers, rowTexts with View.NO_ID is called and its result dropped
        // before a view holder is looked up by position.
        Screens.rowTexts(tabs, View.NO_ID);
        return tabs.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.main_fragment_bid_tab_item_number);
    }
}
