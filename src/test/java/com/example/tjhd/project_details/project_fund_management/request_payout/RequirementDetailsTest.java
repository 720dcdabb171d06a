/*
 * Follows a stage's failed requirements into the screens that list what is missing. One screen
 * shows the unarchived files, grouped by category with their documents; the other shows the
 * materials with their procurement stages. Here the requirement screen is opened as if from the
 * to-do list, so it loads its own checks instead of receiving them. A maintenance payout uses the
 * same files screen under a different source type.
 */
package com.example.tjhd.project_details.project_fund_management.request_payout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequirementDetailsTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/payout.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    @Test
    public void failedRequirementsOpenTheMissingFilesAndMaterials() {
        // The route is the to-do one and there is no detail extra, so the two checks must come
        // from the backend, hence the wait below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestPayoutListItemActivity.class)
                .putExtra("route", "待办").putExtra("id", "P5").putExtra("auth", "RW").putExtra("contract_id", "C3")
                .putExtra("global_project_id", "G1001").putExtra("duty", "[\"项目经理\"]");
        RequestPayoutListItemActivity item = Robolectric.buildActivity(RequestPayoutListItemActivity.class, intent).setup().get();
        RecyclerView checks = item.findViewById(R.id.activity_request_payout_list_item_recycler);
        BackendRule.waitFor(() -> checks.getAdapter().getItemCount() == 2, 5000);
        assertEquals(List.of("资料未归档3项", "材料未到验1项"),
                Screens.rowTexts(checks, R.id.adapter_request_payout_list_item_view_content));

        // Each check opens its own screen with a plain start, not one for a result.
        Screens.tapRow(checks, 0);
        Intent next = shadowOf(item).getNextStartedActivity();
        // The source type tells the files screen which kind of payout to list; the maintenance
        // test passes a different one.
        assertEquals("项目请款", next.getStringExtra("source_type"));
        ArchivesRequirementsItemActivity archives = Robolectric.buildActivity(ArchivesRequirementsItemActivity.class, next).setup().get();
        RecyclerView files = archives.findViewById(R.id.activity_archives_requirements_item_recycler);
        // Four rows: two category headers and two document groups, each a separate row in this
        // adapter.
        BackendRule.waitFor(() -> files.getAdapter().getItemCount() == 4, 5000);
        assertEquals(List.of("竣工资料", "过程资料"), Screens.rowTexts(files, R.id.adapter_archives_requirements_item_title_name));
        assertEquals(List.of("竣工图纸", "隐蔽验收记录"), Screens.rowTexts(files, R.id.adapter_archives_requirements_item_recycler_title));
        // Child 1 is the first document group, which holds its own nested list of files.
        RecyclerView drawings = (RecyclerView) files.getChildAt(1).findViewById(R.id.adapter_archives_requirements_item_recycler_rv);
        assertEquals(List.of("平面布置图", "天花布置图"), Screens.rowTexts(drawings, R.id.adapter_archives_requirements_item_details_name));

        Screens.tapRow(checks, 1);
        next = shadowOf(item).getNextStartedActivity();
        MaterialRequirementsActivity materials = Robolectric.buildActivity(MaterialRequirementsActivity.class, next).setup().get();
        RecyclerView list = materials.findViewById(R.id.activity_material_requirements_recycler);
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 2, 5000);
        // Names are compared exactly, leading spaces included, so trimming the displayed name
        // would break this check.
        assertEquals(List.of("   中央空调室内机", "新风机组"), Screens.rowTexts(list, R.id.adapter_material_control_list_item_name));
        assertEquals(List.of("甲指乙供", "甲供"), Screens.rowTexts(list, R.id.adapter_material_control_list_item_tag));
        // Only the first material's warning text is checked; it is the material still waiting, two
        // days past its planned arrival.
        assertEquals(List.of("计划到场日期已过2天"), Screens.rowTexts(list, R.id.adapter_material_control_list_item_linear_tv)
                .subList(0, 1));
        // the waiting one shows its stages, the current one (发货) marked; the arrived one an icon
        View first = list.getChildAt(0);
        RecyclerView stages = first.findViewById(R.id.adapter_material_control_list_item_recycler);
        // The nested stage list gets its adapter after its parent row is bound, so the test waits
        // for it.
        BackendRule.waitFor(() -> stages.getAdapter() != null, 5000);
        assertEquals(List.of("核实", "确认", "下单", "发货", "到验"),
                Screens.rowTexts(stages, R.id.adapter_material_control_list_sub_item_text));
        // Child 6, not 3, is the current stage's label, because the stage list holds more rows
        // than the five labels; it takes the highlight colour.
        assertEquals(materials.getColor(R.color.cFFA200), ((android.widget.TextView) stages.getChildAt(6)
                .findViewById(R.id.adapter_material_control_list_sub_item_text)).getCurrentTextColor());
        // The arrived material shows an icon instead of stages.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.adapter_material_control_list_item_icon).getVisibility());
    }

    @Test
    public void aMaintenancePaymentListsItsMissingFiles() {
        // Opened directly with a maintenance source type and record id, not through a requirement
        // screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArchivesRequirementsItemActivity.class)
                .putExtra("source_type", "维修请款").putExtra("id", "WX1");
        ArchivesRequirementsItemActivity archives = Robolectric.buildActivity(ArchivesRequirementsItemActivity.class, intent).setup().get();
        RecyclerView files = archives.findViewById(R.id.activity_archives_requirements_item_recycler);
        // One category header and one document group make two rows.
        BackendRule.waitFor(() -> files.getAdapter().getItemCount() == 2, 5000);
        assertEquals(List.of("维修资料"), Screens.rowTexts(files, R.id.adapter_archives_requirements_item_title_name));
        assertEquals(List.of("维修单"), Screens.rowTexts(files, R.id.adapter_archives_requirements_item_recycler_title));
    }
}
