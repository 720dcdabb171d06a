/*
 * Tests the measurement list of project G1001, seeded from seed/harvest.json, where subcontracts
 * are grouped under kind tags with counts and a search box. openList and contracts open the list
 * and read its contract names. measure taps a contract and answers the type dialog; these helpers
 * are static and package-visible, so they need no test instance. Screens that the list starts for
 * a result are caught as intents and their extras are checked instead of running them.
 */
package com.example.tjhd.construction.harvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.harvest_square.HarvestSquareListActivity;
import com.example.tjhd.project_details.harvest_square.PaperHarvestSquareActivity;
import com.example.tjhd.project_details.harvest_square.PaperHarvestSquareDetailsActivity;
import com.example.tjhd.project_details.harvest_square.dialog.HarvestTypeDialog;
import com.example.tjhd.project_details.project_fund_management.FundScreens;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;

import org.json.JSONObject;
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

/** The measurement list: contracts by kind with their counts, search, and choosing how to measure. */
@RunWith(RobolectricTestRunner.class)
public class HarvestSquareListTest {
    /**
     * A new rule is built for each test method and serves the seeded contracts, vendors and
     * measurements.
     */
    @Rule
    public BackendRule backend = new BackendRule("seed/harvest.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    static HarvestSquareListActivity openList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HarvestSquareListActivity.class)
                .putExtra("global_id", "G1001").putExtra("titleName", "星河店");
        // The title comes from the titleName extra, and global_id selects the project whose
        // contracts are listed.
        return Robolectric.buildActivity(HarvestSquareListActivity.class, intent).setup().get();
    }

    static List<String> contracts(HarvestSquareListActivity a) {
        // Reads the contract name of each laid-out row, in list order.
        return Screens.rowTexts(a.findViewById(R.id.activity_harvest_square_list_recycler),
                R.id.adapter_harvest_square_list_item_contract_name);
    }

    /** Taps the list's row of this contract and answers the type dialog with this choice. */
    static void measure(HarvestSquareListActivity a, String contract, String choice) {
        RecyclerView list = a.findViewById(R.id.activity_harvest_square_list_recycler);
        // Waits for the contract to load, then taps it by its index in the names just read.
        BackendRule.waitFor(() -> contracts(a).contains(contract), 5000);
        Screens.tapRow(list, contracts(a).indexOf(contract));
        HarvestTypeDialog dialog = (HarvestTypeDialog) ShadowDialog.getLatestDialog();
        ((View) FundScreens.withText(dialog.getWindow().getDecorView(), choice).getParent()).performClick();
        dialog.findViewById(R.id.harvest_type_dialog_button).performClick();
    }

    @Test
    public void listsTheContractsOfEachKindAndSearchesThem() {
        HarvestSquareListActivity a = openList();
        RecyclerView list = a.findViewById(R.id.activity_harvest_square_list_recycler);
        RecyclerView tags = a.findViewById(R.id.activity_harvest_square_list_recycler_top);
        // The first kind is selected on load and holds two contracts.
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 2, 5000);
        assertEquals("星河店", ((TextView) a.findViewById(R.id.activity_harvest_square_list_title)).getText().toString());
        // Each tag shows its kind with the number of contracts of that kind, here 2, 1 and 1.
        assertEquals(List.of("劳务分包 (2)", "专业分包 (1)", "其他 (1)"),
                Screens.rowTexts(tags, R.id.adapter_harvest_square_tag_item_name));
        assertEquals(List.of("星河店装饰劳务合同", "星河店水电劳务合同"), contracts(a));
        assertEquals(List.of("未收方", "未收方"), Screens.rowTexts(list, R.id.adapter_harvest_square_list_item_status));
        assertEquals(List.of("装饰", "水电"), Screens.rowTexts(list, R.id.adapter_harvest_square_list_item_tag));

        // the measured contract of the other kind, and its sheet
        Screens.tapRow(tags, 1);
        // Selecting the second tag replaces the list with its one contract, which was already
        // measured on paper.
        BackendRule.waitFor(() -> contracts(a).equals(List.of("星河店空调专业分包合同")), 5000);
        assertEquals(List.of("已收方"), Screens.rowTexts(list, R.id.adapter_harvest_square_list_item_status));
        assertEquals(List.of("收方类型：纸质收方"), Screens.rowTexts(list, R.id.adapter_harvest_square_list_item_type));
        assertEquals(List.of("收方时间：2024-06-01 10:20"), Screens.rowTexts(list, R.id.adapter_harvest_square_list_item_time));
        Screens.tapRow(list, 0);
        // A measured contract opens its details for a result, passing the measurement's id 1.
        Intent details = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PaperHarvestSquareDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1", details.getStringExtra("id"));

        // a search keeps the kind and recounts every kind
        ((EditText) a.findViewById(R.id.activity_harvest_square_list_search)).setText("水电");
        // The counts of all tags are recomputed for the search term, while the second tag stays
        // selected even though it now has no match.
        BackendRule.waitFor(() -> Screens.rowTexts(tags, R.id.adapter_harvest_square_tag_item_name)
                .equals(List.of("劳务分包 (1)", "专业分包 (0)", "其他 (0)")), 5000);
        // With no match in the selected kind, the empty panel shows with its message.
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_harvest_square_list_noData_linear).getVisibility());
        assertEquals("暂无分包合同", ((TextView) a.findViewById(R.id.test_text_content)).getText().toString());
        // Tapping the first tag keeps the search term and shows the one labour contract that
        // matches it.
        Screens.tapRow(tags, 0);
        BackendRule.waitFor(() -> contracts(a).equals(List.of("星河店水电劳务合同")), 5000);
        assertEquals(View.GONE, a.findViewById(R.id.activity_harvest_square_list_noData_linear).getVisibility());
    }

    @Test
    public void asksHowToMeasureAndFallsBackToPaperWithoutAQuotaList() throws Exception {
        HarvestSquareListActivity a = openList();
        RecyclerView list = a.findViewById(R.id.activity_harvest_square_list_recycler);
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 2, 5000);
        // The second row is an unmeasured contract, so tapping it asks how to measure.
        Screens.tapRow(list, 1);
        HarvestTypeDialog dialog = (HarvestTypeDialog) ShadowDialog.getLatestDialog();
        assertEquals("选择收方类型", ((TextView) dialog.findViewById(R.id.harvest_type_dialog_title)).getText().toString());

        // a choice is required
        ShadowToast.reset();
        // Confirming before any choice raises a toast and leaves the dialog open.
        dialog.findViewById(R.id.harvest_type_dialog_button).performClick();
        FundScreens.idle();
        assertEquals("请选择收方类型", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // this vendor has no quota list: online measuring is refused and the choice is offered again
        dialog.findViewById(R.id.harvest_type_dialog_linear2).performClick();
        // Choosing online measuring for a vendor without a quota list is refused with a hint
        // dialog.
        dialog.findViewById(R.id.harvest_type_dialog_button).performClick();
        BackendRule.waitFor(() -> FundScreens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "当前供应商不支持线上收方") != null, 5000);
        // Dismissing the hint shows a new type dialog instead of showing the first one again.
        FundScreens.tapInDialog("知道了");
        HarvestTypeDialog again = (HarvestTypeDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        // The refused choice started no screen.
        assertEquals(null, shadowOf(a).getNextStartedActivityForResult());

        again.findViewById(R.id.harvest_type_dialog_linear1).performClick();
        // Paper measuring needs no quota list, so it opens the paper form for a result.
        again.findViewById(R.id.harvest_type_dialog_button).performClick();
        Intent paper = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PaperHarvestSquareActivity.class.getName(), paper.getComponent().getClassName());
        assertEquals("G1001", paper.getStringExtra("global_id"));
        // The form receives tag insert along with the chosen contract as JSON in the jsonObject
        // extra.
        assertEquals("insert", paper.getStringExtra("tag"));
        // The contract passed is the one at row 1, whose id is 102.
        assertEquals("102", new JSONObject(paper.getStringExtra("jsonObject")).getString("id"));
    }
}
