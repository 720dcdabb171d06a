/*
 * Tests the repair screens under Robolectric against a seeded backend: the project's repair list
 * with paging and search, a record's details and its downloadable document, and the new-repair
 * form with its checks and stored result. Each test starts signed in as u1, with menu key 708 set
 * to RW in the application's menu map. Actions are followed by idling or waiting, because lists,
 * downloads and uploads complete after the triggering call returns. Results are checked both on
 * screen and in the backend's store.
 */
package com.example.tjhd.acceptance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.application.MyApplication;
import com.example.auth.GetMenuAuth;
import com.example.tjhd.R;
import com.example.tjhd.project_details.project_fund_management.FundScreens;
import com.example.tjhd.project_details.project_fund_management.collect_money.ChangeContractActivity;
import com.example.tjhd.project_details.repair.NewRepairActivity;
import com.example.tjhd.project_details.repair.RepairItemDetailsActivity;
import com.example.tjhd.project_details.repair.RepairListActivity;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.leon.lfilepickerlibrary.utils.Constant;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Repairs: the project's list (search, paging), a record's details, a new repair with its documents. */
@RunWith(RobolectricTestRunner.class)
public class RepairTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/process_repair.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
        // mGetMenu is a static map on MyApplication, so this entry is put again before every test;
        // the first test then expects the list's add button to be visible.
        MyApplication.mGetMenu.put("708", new GetMenuAuth("RW"));
    }

    private static String toast() {
        // Idles so toasts from posted work are shown, then returns the latest one; nothing is
        // reset, so a click that shows no toast leaves the previous text.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void listsSearchesPagesAndOpensARepair() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepairListActivity.class)
                .putExtra("global_id", "G1001").putExtra("project_id", "1001").putExtra("titleName", "星河店");
        RepairListActivity a = Robolectric.buildActivity(RepairListActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.activity_repair_list_recycler);
        // The first page holds ten rows; onLoadMore is called directly on the activity to bring
        // the remaining two, for twelve in all.
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 10, 5000);
        assertEquals("踢脚线修补", Screens.rowTexts(list, R.id.adapter_repair_list_item_name).get(0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_repair_list_button).getVisibility());

        a.onLoadMore((SmartRefreshLayout) a.findViewById(R.id.activity_repair_list_smartRefresh));
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 12, 5000);

        EditText search = a.findViewById(R.id.activity_repair_list_search);
        // Setting the text alone refilters the list, with no search button; an unmatched term
        // empties it and shows the no-data view.
        search.setText("没有这种维修");
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 0, 5000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_repair_list_noData_linear).getVisibility());
        search.setText("空调");
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 1, 5000);
        assertEquals(List.of("空调外机检修"), Screens.rowTexts(list, R.id.adapter_repair_list_item_name));

        Screens.tapRow(list, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RepairItemDetailsActivity.class.getName(), next.getComponent().getClassName());
        RepairItemDetailsActivity d = Robolectric.buildActivity(RepairItemDetailsActivity.class, next).setup().get();
        RecyclerView rows = d.findViewById(R.id.activity_repair_item_details_recycler);
        // Five detail rows; the first four values are contract, content, person and time, and the
        // document grid sits in the row at position 2.
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() == 5, 5000);
        List<String> values = Screens.rowTexts(rows, R.id.adapter_material_control_details_content_item_content);
        assertEquals("星河店维修合同", values.get(0));
        assertEquals("空调外机检修", values.get(1));
        assertEquals("张三", values.get(2));
        // The value read is the assertion message, so a failure shows it; only the prefix up to
        // the minute is compared.
        assertTrue(values.get(3), values.get(3).startsWith("2024-05-09 10:00"));

        // its 验收单 opens, downloaded from the files' host
        GridView documents = rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.adapter_material_control_details_content_files_grid);
        documents.getChildAt(0).performClick();
        // A one-element array lets the lambda store the intent, since a lambda can only capture
        // effectively final locals.
        Intent[] opened = new Intent[1];
        // The document is downloaded before it is opened, so the test polls for the started view
        // intent and then checks that the file in the cache's downloads folder is not empty.
        BackendRule.waitFor(() -> (opened[0] = shadowOf(d).getNextStartedActivity()) != null, 5000);
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        assertTrue(new File(d.getCacheDir(), "downloads/验收单9.pdf").length() > 0);
    }

    @Test
    public void aNewRepairNeedsItsContractContentAndDocumentsThenIsStored() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewRepairActivity.class)
                .putExtra("global_id", "G1001").putExtra("project_id", "1001");
        NewRepairActivity a = Robolectric.buildActivity(NewRepairActivity.class, intent).setup().get();
        View submit = a.findViewById(R.id.activity_new_repair_button);
        submit.performClick();
        assertEquals("请选择维修合同", toast());

        // the picker lists the project's repair contracts only; pick one there
        Intent[] pick = new Intent[1];
        // The lambda clicks again on each poll and reads the newest picker intent, passing only
        // once its contractSingleChoice extra contains 星河店维修合同.
        BackendRule.waitFor(() -> {
            a.findViewById(R.id.activity_new_repair_contract_name_linear).performClick();
            pick[0] = shadowOf(a).getNextStartedActivityForResult().intent;
            return pick[0].getStringExtra("contractSingleChoice").contains("星河店维修合同");
        }, 5000);
        assertEquals(ChangeContractActivity.class.getName(), pick[0].getComponent().getClassName());
        // Only repair contracts are offered; the project's 施工合同 is left out.
        assertTrue(!pick[0].getStringExtra("contractSingleChoice").contains("施工合同"));
        ChangeContractActivity picker = Robolectric.buildActivity(ChangeContractActivity.class, pick[0]).setup().get();
        Screens.tapRow(picker.findViewById(R.id.recy_change_contract), 0);
        // The picker's own result code and intent are handed back to the form, so the form
        // receives the picker's real answer.
        shadowOf(a).receiveResult(pick[0], shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("星河店维修合同", ((android.widget.TextView) a.findViewById(R.id.activity_new_repair_contract_name)).getText().toString());

        submit.performClick();
        assertEquals("请输入维修内容", toast());
        ((EditText) a.findViewById(R.id.activity_new_repair_content)).setText("  更换配电箱空开  ");
        submit.performClick();
        assertEquals("请上传验收单", toast());

        // the signed acceptance form as a document: the add cell's menu, 选择文件, the file picker's answer
        GridView grid = a.findViewById(R.id.activity_new_repair_DragGridView);
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        // The add cell's menu goes through the framework fragment manager, so pending transactions
        // are run before tapping 选择文件 in it.
        a.getFragmentManager().executePendingTransactions();
        FundScreens.tapInDialog("选择文件");
        ShadowActivity.IntentForResult files = shadowOf(a).getNextStartedActivityForResult();
        // 888 is the request code this file pick uses; the answer carries the path in the file
        // picker's RESULT_INFO list.
        assertEquals(888, files.requestCode);
        File form = new File(RuntimeEnvironment.getApplication().getCacheDir(), "repair-form.pdf");
        Files.write(form.toPath(), "signed form".getBytes(StandardCharsets.UTF_8));
        shadowOf(a).receiveResult(files.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Constant.RESULT_INFO, new ArrayList<>(List.of(form.getAbsolutePath()))));
        // Two cells: the chosen document plus the add cell.
        assertEquals(2, grid.getAdapter().getCount());

        submit.performClick();
        BackendRule.waitFor(a::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JsonArray all = backend.store().snapshot("maintenances");
        // Thirteen seeded repairs plus the new one, which is last at index 13.
        assertEquals(14, all.size());
        JsonObject created = all.get(13).getAsJsonObject();
        assertEquals("G1001", created.get("global_id").getAsString());
        assertEquals("C1", created.get("contract_id").getAsString());
        assertEquals("更换配电箱空开", created.get("content").getAsString());
        assertEquals("张三", created.get("created_user").getAsString());
        // files is stored as a JSON string, so it is parsed before its one entry is read.
        JsonArray stored = JsonParser.parseString(created.get("files").getAsString()).getAsJsonArray();
        assertEquals(1, stored.size());
        assertEquals("repair-form.pdf", stored.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(2, backend.store().snapshot("oss_objects").size()); // the seed's 验收单 and the upload
    }
}
