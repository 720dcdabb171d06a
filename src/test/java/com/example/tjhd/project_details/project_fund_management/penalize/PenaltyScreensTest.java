/*
 * Checks the read-side penalty screens under Robolectric against seed/penalty.json: the project
 * list and its access rules, the details sections with the video playing from the files host, the
 * standards catalogue with its level dialog, and the type picker's search. Each test builds its
 * activity from an explicit intent and polls with BackendRule.waitFor until the adapter reaches
 * the expected row count. It then reads row texts through Screens.rowTexts and follows taps by
 * reading the intent the activity's shadow recorded. openList and nested are shared helpers, and
 * nested needs the outer list bound before it fetches a view holder.
 */
package com.example.tjhd.project_details.project_fund_management.penalize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.project_fund_management.request_payout.dialog.MoneyDetailsDialog;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.example.tjhd_hy.project.activity.LocalVideoActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** The penalty list, details, standards and the type picker, against seed/penalty.json. */
@RunWith(RobolectricTestRunner.class)
public class PenaltyScreensTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/penalty.json");

    @Before
    public void signIn() {
        // Each test reads the seed as u1.
        backend.signInAs("u1");
    }

    /**
     * titleName is fixed so the title can be checked; globalId and auth vary to cover the project
     * with penalties, the empty one, and write versus read access.
     */
    private static penalizeListActivity openList(String globalId, String auth) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), penalizeListActivity.class)
                .putExtra("global_id", globalId).putExtra("titleName", "星河店").putExtra("auth", auth);
        return Robolectric.buildActivity(penalizeListActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheProjectsPenaltiesNewestFirstAndOpensOne() {
        penalizeListActivity a = openList("G1001", "RW");
        RecyclerView list = a.findViewById(R.id.activity_penalize_list_recycler);
        // G1001 has two penalties in the seed.
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 2, 5000);
        assertEquals("星河店", ((TextView) a.findViewById(R.id.activity_penalize_list_title)).getText().toString());
        // Two rows in this order, newest first.
        assertEquals(List.of("材料以次充好", "未佩戴安全帽"), Screens.rowTexts(list, R.id.adapter_penalize_list_item_name));
        // A fixed amount is shown with a minus sign and two decimals, while a contract-based
        // penalty shows its rule text instead.
        assertEquals(List.of("处罚金额：按合同金额10%", "处罚金额：-200.00元"),
                Screens.rowTexts(list, R.id.adapter_penalize_list_item_price));
        assertEquals("冻结投标：30天", Screens.rowTexts(list, R.id.adapter_penalize_list_item_freeze_days).get(0));
        assertEquals("违规日期：2024-05-19", Screens.rowTexts(list, R.id.adapter_penalize_list_item_date).get(1));
        // With RW access the new button shows.
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_penalize_list_button).getVisibility());

        // Row 1 opens the details of penalty id 1.
        Screens.tapRow(list, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(penalizeDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("id"));

        a.findViewById(R.id.activity_penalize_list_button).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(selectPenaltyTypeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("G1001", next.getStringExtra("global_id"));
        // The new button goes to the type picker with an empty SelectId, so no type starts out
        // marked.
        assertEquals("", next.getStringExtra("SelectId"));
    }

    @Test
    public void aReaderGetsNoNewButtonAndAnEmptyProjectShowsNoData() {
        // G1002 has no penalties, and auth R is read-only.
        penalizeListActivity a = openList("G1002", "R");
        // The wait is on the no-data view, since an empty list never reaches a row count to wait
        // for.
        BackendRule.waitFor(() -> a.findViewById(R.id.activity_penalize_list_noData_linear).getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.GONE, a.findViewById(R.id.activity_penalize_list_button).getVisibility());
    }

    @Test
    public void detailsShowTheBillThePenaltyAndTheViolation() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), penalizeDetailsActivity.class).putExtra("id", "1");
        penalizeDetailsActivity a = Robolectric.buildActivity(penalizeDetailsActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.activity_penalize_details_recyclerView);
        // Seven rows in all, of which three carry the section titles 单据信息, 处罚信息 and 违规信息.
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 7, 5000);
        assertEquals(List.of("单据信息", "处罚信息", "违规信息"), Screens.rowTexts(list, R.id.change_details_adapter_title_name));
        assertEquals(List.of("明远拆除工程队"), Screens.rowTexts(list, R.id.adapter_penalize_details_cfxx_unit));
        assertEquals(List.of("未佩戴安全帽"), Screens.rowTexts(list, R.id.adapter_penalize_details_cfxx_type_name));
        assertEquals(List.of("处罚积分：-1分"), Screens.rowTexts(list, R.id.adapter_penalize_details_cfxx_text1));
        // Position 1 holds the bill section's inner list and position 5 the violation's, each read
        // through nested.
        assertEquals(List.of("CF202405200001", "2024-05-20 09:30", "张三", "星河餐厅装修工程"), nested(list, 1));
        assertEquals(List.of("拆除作业时两名工人未戴安全帽", "2024-05-19"), nested(list, 5));

        // 现场视频.mp4 plays from the files host, which serves it
        ((View) list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.image_grid_item_name).getParent()).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        LocalVideoActivity player = Robolectric.buildActivity(LocalVideoActivity.class, play).setup().get();
        String address = shadowOf((VideoView) player.findViewById(R.id.activity_local_video_video)).getVideoURIString();
        // The player's address is the files host from the tjhd.files.url system property followed
        // by the stored object path.
        assertEquals(System.getProperty("tjhd.files.url") + "project/site-video.mp4", address);
        // Fetching the address and comparing it with the stub file shows the host really serves
        // the bytes, not just that the URL was formed.
        try (InputStream in = new URL(address).openStream()) {
            assertArrayEquals(Files.readAllBytes(Path.of("stubs/backend/files/video.mp4")), in.readAllBytes());
        }
    }

    /**
     * Reads the inner list inside the outer row at position; the outer rowTexts call comes first
     * and its result is dropped, since findViewHolderForAdapterPosition returns null for a
     * position without a holder.
     */
    private static List<String> nested(RecyclerView list, int position) {
        Screens.rowTexts(list, View.NO_ID);
        RecyclerView inner = list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.adapter_penalize_details_recycler_rv);
        return Screens.rowTexts(inner, R.id.adapter_text_item_content);
    }

    @Test
    public void standardsAreGroupedByCategoryAndTheLevelsExplained() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), penalizeStandardActivity.class)
                .putExtra("sourceType", "项目处罚");
        penalizeStandardActivity a = Robolectric.buildActivity(penalizeStandardActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.activity_penalty_standard_recycler);
        // Three standards for sourceType 项目处罚.
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 3, 5000);
        assertEquals(List.of("隐蔽工程未验收即封闭", "材料以次充好", "未佩戴安全帽"),
                Screens.rowTexts(list, R.id.adapter_penalize_standard_item_name));
        // Row 1 hides its category title while row 2 shows 安全类, so a heading appears only on some
        // rows.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.adapter_penalize_standard_item_title).getVisibility());
        assertEquals("安全类", Screens.rowTexts(list, R.id.adapter_penalize_standard_item_title).get(2));
        // Row 1 spells out its cooperation status.
        assertEquals("合作状态：黑名单", Screens.rowTexts(list, R.id.adapter_penalize_standard_item_text5).get(1));

        // The image on row 0 opens the level definitions in a MoneyDetailsDialog; it may appear
        // after a load, hence the wait.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapter_penalize_standard_item_image).performClick();
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MoneyDetailsDialog, 5000);
        Dialog levels = ShadowDialog.getLatestDialog();
        assertEquals("处罚类别定义", ((TextView) levels.findViewById(R.id.money_details_dialog_title)).getText().toString());
        RecyclerView rows = levels.findViewById(R.id.money_details_dialog_recycler);
        // Three level names, each with a trailing colon.
        assertEquals(List.of("破土：", "红线：", "核心："), Screens.rowTexts(rows, R.id.adapter_text_item_title));
    }

    @Test
    public void theTypePickerSearchesAndStartsTheNewPenalty() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), selectPenaltyTypeActivity.class)
                .putExtra("sourceType", "项目处罚").putExtra("SelectId", "").putExtra("global_id", "G1001");
        selectPenaltyTypeActivity a = Robolectric.buildActivity(selectPenaltyTypeActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.activity_select_penalty_type_recycler);
        // All three types load before the search is tried.
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 3, 5000);

        // The search icon reveals the search bar.
        a.findViewById(R.id.activity_select_penalty_type_so).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_select_penalty_type_relativeLayout).getVisibility());
        ((EditText) a.findViewById(R.id.activity_select_penalty_type_edit)).setText("安全");
        // Typing 安全 filters the list at once to the one name containing it.
        assertEquals(List.of("未佩戴安全帽"), Screens.rowTexts(list, R.id.select_penalty_type_item_name));

        Screens.tapRow(list, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(newPenalizeActivity.class.getName(), next.getComponent().getClassName());
        // The picked type goes to the form as a JSON string extra, where id 103 identifies 未佩戴安全帽.
        assertEquals("103", new JSONObject(next.getStringExtra("jsonObject")).getString("id"));
        assertEquals("项目处罚", next.getStringExtra("sourceType"));
        assertEquals("G1001", next.getStringExtra("global_id"));
        // Starting a new penalty leaves the picker open, unlike a repick, which finishes it.
        assertTrue(!a.isFinishing());
    }
}
