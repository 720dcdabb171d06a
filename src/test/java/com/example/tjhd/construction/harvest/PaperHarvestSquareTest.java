/*
 * Robolectric tests of the paper measurement flow, run as user u1 against the seed/harvest.json
 * backend. The main test opens the form for a contract from the list and attaches a picture. It
 * saves, then checks the stored record, its file entry and upload, and the details screen, and
 * re-saves it through the creator's edit button. The other tests check two things: that the
 * details screen reloads when given a new intent, and that a submit is refused when the contract
 * got a sheet in the store while the form was open. Helpers open the form, submit while capturing
 * the toast, and build the details screen once its three rows have loaded.
 */
package com.example.tjhd.construction.harvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.harvest_square.HarvestSquareListActivity;
import com.example.tjhd.project_details.harvest_square.PaperHarvestSquareActivity;
import com.example.tjhd.project_details.harvest_square.PaperHarvestSquareDetailsActivity;
import com.example.tjhd.project_details.project_fund_management.FundScreens;
import com.example.tjhd.support.BackendRule;
import com.google.gson.JsonArray;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Paper sheets: the form with its pictures, the stored sheet, its details and editing it. */
@RunWith(RobolectricTestRunner.class)
public class PaperHarvestSquareTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/harvest.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    /** The paper form for the contract, opened from the list as a user does. */
    private static PaperHarvestSquareActivity openForm(String contract) {
        HarvestSquareListActivity list = HarvestSquareListTest.openList();
        HarvestSquareListTest.measure(list, contract, "纸质收方");
        // The started form is taken without waiting, so measure must already have queued it;
        // otherwise this is null and the call fails.
        Intent form = shadowOf(list).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PaperHarvestSquareActivity.class, form).setup().get();
    }

    private static String submit(PaperHarvestSquareActivity a) {
        ShadowToast.reset();
        a.findViewById(R.id.activity_paper_harvest_square_submit).performClick();
        FundScreens.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static PaperHarvestSquareDetailsActivity details(Intent intent) {
        assertEquals(PaperHarvestSquareDetailsActivity.class.getName(), intent.getComponent().getClassName());
        PaperHarvestSquareDetailsActivity d = Robolectric.buildActivity(PaperHarvestSquareDetailsActivity.class, intent).setup().get();
        RecyclerView rows = d.findViewById(R.id.activity_paper_harvest_square_details_recycler);
        // Details load asynchronously; a count of three rows means the sheet has arrived.
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() == 3, 5000);
        return d;
    }

    @Test
    public void storesASheetWithItsPictureShowsItAndEditsIt() throws Exception {
        PaperHarvestSquareActivity a = openForm("星河店水电劳务合同");
        List<String> header = FundScreens.texts((RecyclerView) a.findViewById(R.id.activity_paper_harvest_square_recycler));
        // The header rows show the contract's project, profession, contract type, contract name
        // and team from the seed.
        assertTrue(header.toString(), header.containsAll(List.of("星河店", "水电工程", "劳务分包", "星河店水电劳务合同", "顺通水电安装队")));
        // A paper sheet without a picture is refused with this toast.
        assertEquals("请选择收方单", submit(a));

        GridView grid = a.findViewById(R.id.activity_paper_harvest_square_gridview);
        FundScreens.addPicture(a, grid, "选择图频", "收方单0610.jpg");
        // With one picture added, the grid adapter reports 2 cells; the edit form shows the same
        // count for the stored picture.
        assertEquals(2, grid.getAdapter().getCount());
        ((EditText) a.findViewById(R.id.activity_paper_harvest_square_content)).setText("水电点位按图复核");
        submit(a);
        // The longer 10000 ms wait leaves time for the picture upload before the record is saved.
        BackendRule.waitFor(a::isFinishing, 10000);

        JsonObject sheet = backend.store().find("scenes", "contract_id", "102");
        // Type "1" marks a paper sheet; the online form stores "2".
        assertEquals("1", sheet.get("type").getAsString());
        assertEquals("G1001", sheet.get("global_project_id").getAsString());
        assertEquals("水电点位按图复核", sheet.get("remark").getAsString());
        assertEquals("张三", sheet.get("created_name").getAsString());
        // The files field is a JSON array held as a string, so it is parsed before reading.
        JsonArray files = JsonParser.parseString(sheet.get("files").getAsString()).getAsJsonArray();
        assertEquals(1, files.size());
        String url = files.get(0).getAsJsonObject().get("url").getAsString();
        assertEquals("收方单0610.jpg", files.get(0).getAsJsonObject().get("name").getAsString());
        // The stored url sits under "scene/" and keeps the picture's extension, and exactly one
        // object reached storage.
        assertTrue(url, url.startsWith("scene/") && url.endsWith(".jpg"));
        assertEquals(1, backend.store().snapshot("oss_objects").size());

        Intent shown = shadowOf(a).getNextStartedActivity();
        // After saving, the details screen is opened with the new sheet's id.
        assertEquals(sheet.get("id").getAsString(), shown.getStringExtra("id"));
        PaperHarvestSquareDetailsActivity d = details(shown);
        assertEquals("纸质收方", ((TextView) d.findViewById(R.id.activity_paper_harvest_square_details_title)).getText().toString());
        List<String> texts = FundScreens.texts((RecyclerView) d.findViewById(R.id.activity_paper_harvest_square_details_recycler));
        assertTrue(texts.toString(), texts.containsAll(List.of("单据信息", sheet.get("code").getAsString(), "张三",
                "星河店水电劳务合同", "收方信息", "水电点位按图复核")));

        // its creator edits it: a new remark, the stored picture kept as it is
        RecyclerView buttons = d.findViewById(R.id.activity_paper_harvest_square_details_recycler_button);
        FundScreens.texts(buttons);
        FundScreens.withText(buttons, "编辑").performClick();
        Intent edit = shadowOf(d).getNextStartedActivity();
        assertEquals("edit", edit.getStringExtra("tag"));
        PaperHarvestSquareActivity e = Robolectric.buildActivity(PaperHarvestSquareActivity.class, edit).setup().get();
        EditText remark = e.findViewById(R.id.activity_paper_harvest_square_content);
        assertEquals("水电点位按图复核", remark.getText().toString());
        // The stored picture shows again in the edit form's grid.
        assertEquals(2, ((GridView) e.findViewById(R.id.activity_paper_harvest_square_gridview)).getAdapter().getCount());
        remark.setText("水电点位复核，卫生间增补两处");
        submit(e);
        BackendRule.waitFor(e::isFinishing, 10000);
        // The seed holds two sheets and the first save added one; the edit adds none.
        assertEquals(3, backend.store().snapshot("scenes").size());
        assertEquals("水电点位复核，卫生间增补两处", sheet.get("remark").getAsString());
        files = JsonParser.parseString(sheet.get("files").getAsString()).getAsJsonArray();
        // The url is unchanged and storage still holds one object, so the kept picture was not
        // uploaded again.
        assertEquals(url, files.get(0).getAsJsonObject().get("url").getAsString());
        assertEquals(1, backend.store().snapshot("oss_objects").size());
        // Saving the edit reopens the details for the same sheet.
        assertEquals(sheet.get("id").getAsString(), shadowOf(e).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void aNewIntentShowsTheNewlyOpenedSheet() {
        Intent first = new Intent(RuntimeEnvironment.getApplication(), PaperHarvestSquareDetailsActivity.class).putExtra("id", "1");
        ActivityController<PaperHarvestSquareDetailsActivity> controller = Robolectric.buildActivity(PaperHarvestSquareDetailsActivity.class, first).setup();
        RecyclerView rows = controller.get().findViewById(R.id.activity_paper_harvest_square_details_recycler);
        // The seeded sheet with id "1" is recognised by its code.
        BackendRule.waitFor(() -> FundScreens.texts(rows).contains("SF202406010001"), 5000);

        // The same activity and the same rows view get a second intent, so the wait passes only if
        // the screen reloads on the new intent.
        controller.newIntent(new Intent(first).putExtra("id", "2"));
        BackendRule.waitFor(() -> FundScreens.texts(rows).contains("SF202406030002"), 5000);
    }

    @Test
    public void keepsTheFormWhenTheContractWasMeasuredMeanwhile() throws Exception {
        PaperHarvestSquareActivity a = openForm("星河店水电劳务合同");
        FundScreens.addPicture(a, a.findViewById(R.id.activity_paper_harvest_square_gridview), "选择图频", "收方单.jpg");

        // someone else's sheet for this contract reached the backend first
        JsonObject other = new JsonObject();
        // A paper sheet for the same contract, 102, is written straight into the store after the
        // form has opened.
        other.addProperty("id", "9");
        other.addProperty("contract_id", "102");
        other.addProperty("type", "1");
        backend.store().insert("scenes", other);

        submit(a);
        // The backend refuses the save, and the screen reports it with this toast.
        BackendRule.waitFor(() -> "该合同已收方".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(a.isFinishing());
        // Two seeded sheets plus the inserted one: the refused submit stored nothing, and the form
        // stays open with its input.
        assertEquals(3, backend.store().snapshot("scenes").size());
    }
}
