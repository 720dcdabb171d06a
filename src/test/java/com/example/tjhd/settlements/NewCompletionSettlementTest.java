/*
 * Robolectric tests for starting a completion settlement on project 1001, against a seeded
 * backend, signed in as u1. open waits for the form's three sections. The first test walks through
 * the child screens: the change picker and the bid list. Each child is built from the intent the
 * form queued, and its result intent goes back through receiveResult. The test then adds a matter,
 * submits, and checks the record that saved() finds in the store. The second test attaches a
 * picture to a matter and checks the stored file entry and the uploaded object.
 */
package com.example.tjhd.settlements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.completion_settlement.CompletionSettlementBidListActivity;
import com.example.tjhd.project_details.completion_settlement.CompletionSettlementFirstDetailsActivity;
import com.example.tjhd.project_details.completion_settlement.NewCompletionSettlementActivity;
import com.example.tjhd.project_details.completion_settlement.NewCompletionSettlementChangeActivity;
import com.example.tjhd.project_details.project_fund_management.FundScreens;
import com.example.tjhd.support.BackendRule;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewCompletionSettlementTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/settlement.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    /**
     * Idles first so a toast posted by the click is shown. When no toast exists it returns "null",
     * so an assert shows a readable mismatch.
     */
    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the first stored settlement whose contract_id is c1, or null. The null is what the
     * waits below poll on as "not saved yet". Every record in the snapshot is expected to carry
     * contract_id, because get would otherwise return null here.
     */
    private JsonObject saved() {
        for (JsonElement e : backend.store().snapshot("settlements")) {
            if (e.getAsJsonObject().get("contract_id").getAsString().equals("c1")) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The new settlement of project 1001, once its three sections have loaded. */
    private static NewCompletionSettlementActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewCompletionSettlementActivity.class)
                .putExtra("project_id", "1001");
        NewCompletionSettlementActivity a = Robolectric.buildActivity(NewCompletionSettlementActivity.class, intent).setup().get();
        RecyclerView rv = a.findViewById(R.id.activity_new_completion_settlement_recycler);
        // Exactly three rows means all three sections have loaded.
        BackendRule.waitFor(() -> rv.getAdapter().getItemCount() == 3, 5000);
        return a;
    }

    @Test
    public void startsASettlementWithItsChangesListAndMatters() {
        NewCompletionSettlementActivity a = open();
        RecyclerView rv = a.findViewById(R.id.activity_new_completion_settlement_recycler);
        List<String> texts = SettlementScreens.texts(rv);
        // contract 100000 + supplement 5000, effective changes 2700, pending 300
        assertTrue(texts.toString(), texts.contains("105000.00元"));
        assertTrue(texts.toString(), texts.contains("108000.00元"));

        // the pending change: deselect it on the change screen
        rv.findViewById(R.id.adapter_completion_settlement_item_change_linear2).performClick();
        ShadowActivity sa = shadowOf(a);
        // peek leaves the request queued. Its intent is popped later, when the result is fed back.
        Intent changeIntent = sa.peekNextStartedActivityForResult().intent;
        assertEquals(NewCompletionSettlementChangeActivity.class.getName(), changeIntent.getComponent().getClassName());
        assertEquals("ch3", changeIntent.getStringExtra("change_id"));
        NewCompletionSettlementChangeActivity change = Robolectric.buildActivity(NewCompletionSettlementChangeActivity.class, changeIntent).setup().get();
        RecyclerView changes = change.findViewById(R.id.activity_new_completion_settlement_change_recycler);
        assertEquals(List.of("增加插座点位"), com.example.tjhd.support.Screens.rowTexts(changes, R.id.adapter_new_completion_settlement_change_item_name));
        // Tapping the only row deselects the pending change. The result then carries an empty
        // change_id and a price of "0.00".
        com.example.tjhd.support.Screens.tapRow(changes, 0);
        change.findViewById(R.id.activity_new_completion_settlement_change_button).performClick();
        Intent changeResult = shadowOf(change).getResultIntent();
        assertEquals("", changeResult.getStringExtra("change_id"));
        assertEquals("0.00", changeResult.getStringExtra("change_price"));
        // The request intent popped here pairs the result with its request. Dropping the 300
        // change gives 108000 − 300 = 107700.
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, changeResult);
        assertTrue(SettlementScreens.texts(rv).contains("107700.00元"));

        // with a bid list: it must be confirmed before submitting
        a.findViewById(R.id.activity_new_completion_settlement_manifest_linear_yes).performClick();
        Intent listIntent = sa.peekNextStartedActivityForResult().intent;
        assertEquals(CompletionSettlementBidListActivity.class.getName(), listIntent.getComponent().getClassName());
        // Submitting while the bid list's result has not come back only shows this toast.
        a.findViewById(R.id.activity_new_completion_settlement_submit).performClick();
        assertEquals("请先确认中标清单的增减项", toast());

        // on the bid list: the measured quantity of 吊顶石膏板 is 110
        CompletionSettlementBidListActivity list = Robolectric.buildActivity(CompletionSettlementBidListActivity.class, listIntent).setup().get();
        RecyclerView groups = list.findViewById(R.id.activity_completion_settlement_bid_list_recycler);
        // Called only for its layout pass, so that getChildAt below returns bound row views.
        SettlementScreens.texts(groups);
        RecyclerView inner = groups.getChildAt(0).findViewById(R.id.adapter_completion_settlement_bid_list_item_recycler);
        EditText quantity = inner.getChildAt(0).findViewById(R.id.adapter_completion_settlement_bid_list_item_item_edit);
        quantity.requestFocus();
        quantity.setText("110");
        // Runs any work posted by the text change before the button reads the quantity.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(R.id.activity_completion_settlement_bid_list_button).performClick();
        Intent listResult = shadowOf(list).getResultIntent();
        // One quantity was changed, so the list reports one difference.
        assertEquals("1", listResult.getStringExtra("count_difference"));
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, listResult);

        // a matter needs its text
        a.findViewById(R.id.activity_new_completion_settlement_recycler_matters_linear).performClick();
        a.findViewById(R.id.activity_new_completion_settlement_submit).performClick();
        assertEquals("请输入事项内容", toast());
        RecyclerView matters = a.findViewById(R.id.activity_new_completion_settlement_recycler_matters);
        // Laid out so the new matter's row exists as child 0.
        SettlementScreens.texts(matters);
        ((EditText) matters.getChildAt(0).findViewById(R.id.add_completion_settlement_adapter_edit)).setText("吊顶多做10平方");

        a.findViewById(R.id.activity_new_completion_settlement_submit).performClick();
        BackendRule.waitFor(() -> saved() != null, 5000);
        JsonObject s = saved();
        assertEquals("JGJSCS", s.get("type").getAsString());
        // ch3 is missing because it was deselected on the change screen.
        assertEquals("ch1,ch2", s.get("change_ids").getAsString());
        // The regex strips a trailing dot and zeros only, so "107700.00" and "107700.0" both
        // become "107700". A value like "107700.50" would keep its decimals and fail.
        assertEquals("107700", s.get("settlement_amount").getAsString().replaceAll("\\.0+$", ""));
        assertEquals("1", s.get("has_quotas").getAsString());
        // The 110 typed on the bid list is stored as "110.00".
        assertTrue(s.get("quota_items").getAsString(), s.get("quota_items").getAsString().contains("\"unique_code\":\"Q1\",\"real_quantity\":\"110.00\""));
        assertTrue(s.get("todo_list").getAsString().contains("吊顶多做10平方"));
        // the screens started earlier in this test (the change and bid-list pickers) are still on the queue
        Intent[] next = new Intent[1];
        BackendRule.waitFor(() -> {
            // Pops started intents until one is for the details screen. Intents for other screens
            // are dropped along the way.
            for (Intent started; next[0] == null && (started = shadowOf(a).getNextStartedActivity()) != null; ) {
                if (started.getComponent().getClassName().equals(CompletionSettlementFirstDetailsActivity.class.getName())) {
                    next[0] = started;
                }
            }
            return next[0] != null;
        }, 5000);
        assertEquals(s.get("code").getAsString(), next[0].getStringExtra("code"));
    }

    @Test
    public void aMattersPictureIsSavedWithItsNameAndType() throws Exception {
        NewCompletionSettlementActivity a = open();

        // a matter with its text and one picture, picked through its grid's add cell and the bottom menu
        a.findViewById(R.id.activity_new_completion_settlement_recycler_matters_linear).performClick();
        RecyclerView matters = a.findViewById(R.id.activity_new_completion_settlement_recycler_matters);
        SettlementScreens.texts(matters);
        ((EditText) matters.getChildAt(0).findViewById(R.id.add_completion_settlement_adapter_edit)).setText("吊顶多做10平方");
        // The grid's add cell is handed to the helper along with the menu label and the file name
        // to pick.
        FundScreens.addPicture(a, matters.getChildAt(0).findViewById(R.id.add_completion_settlement_adapter_drag), "选择图频", "site.jpg");

        a.findViewById(R.id.activity_new_completion_settlement_submit).performClick();
        // Allows 10 seconds instead of 5, since this submit carries a picture.
        BackendRule.waitFor(() -> saved() != null, 10000);
        JsonObject todo = JsonParser.parseString(saved().get("todo_list").getAsString()).getAsJsonArray().get(0).getAsJsonObject();
        JsonObject file = JsonParser.parseString(todo.get("files").getAsString()).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("site.jpg", file.get("name").getAsString());
        assertEquals("jpg", file.get("type").getAsString());
        assertTrue(file.get("url").getAsString(), file.get("url").getAsString().endsWith(".jpg"));
        // The url must also be a key in oss_objects, which shows the file was stored before the
        // settlement referenced it.
        assertTrue(file.get("url").getAsString(), backend.store().find("oss_objects", "key", file.get("url").getAsString()) != null);
    }
}
