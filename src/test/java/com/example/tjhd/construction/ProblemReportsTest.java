package com.example.tjhd.construction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.construction_process.fragment.Questions_submitted_fragment;
import com.example.tjhd.questions_submitted.Add_question_Activity;
import com.example.tjhd.questions_submitted.Look_question_Activity;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A project's problem reports: the list with its search and filters, a report's page, raising one. */
@RunWith(RobolectricTestRunner.class)
public class ProblemReportsTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/progress.json");

    private FragmentActivity host;

    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    /** The list as the project's page hosts it, with the extras that page carries. */
    private void open(String projectId, String globalId, String auth) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class)
                .putExtra("project_id", projectId).putExtra("project_name", "星河店装修工程")
                .putExtra("global_id", globalId).putExtra("auth", auth);
        host = Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new Questions_submitted_fragment()).commitNow();
    }

    private List<String> names() {
        RecyclerView list = host.findViewById(R.id.fragment_construction_questions_recyclerView);
        return Screens.rowTexts(list, R.id.adapter_questions_submitted_list_name);
    }

    @Test
    public void listsSearchesAndFiltersTheReports() {
        open("2001", "G2001", "RW");
        BackendRule.waitFor(() -> names().size() == 4, 5000);
        assertEquals(List.of("材料堆放占用消防通道", "卫生间未做闭水试验", "吊顶龙骨间距过大", "配电箱位置与图纸不符"), names());
        RecyclerView list = host.findViewById(R.id.fragment_construction_questions_recyclerView);
        assertEquals(List.of("已撤回", "已解决", "待确认", "待处理"), Screens.rowTexts(list, R.id.adapter_questions_submitted_list_type));
        assertEquals(List.of("该问题提报来自：2024-05-09 施工日志"), Screens.rowTexts(list, R.id.adapter_questions_submitted_list_tag)
                .stream().filter(s -> !s.isEmpty()).toList());

        host.findViewById(R.id.fragment_construction_questions_so_relative).performClick();
        ((EditText) host.findViewById(R.id.fragment_construction_questions_so_edittext)).setText("配电");
        BackendRule.waitFor(() -> names().equals(List.of("配电箱位置与图纸不符")), 5000);
        ((EditText) host.findViewById(R.id.fragment_construction_questions_so_edittext)).setText("");
        BackendRule.waitFor(() -> names().size() == 4, 5000);

        // only what the user has to handle
        host.findViewById(R.id.fragment_construction_questions_sx_tv_linear).performClick();
        Views.tap(Views.dialog(), "待我处理");
        Views.tap(Views.dialog(), "确定");
        BackendRule.waitFor(() -> names().equals(List.of("吊顶龙骨间距过大")), 5000);
        assertEquals(0xFF409DFE, ((TextView) host.findViewById(R.id.fragment_construction_questions_sx_tv)).getCurrentTextColor());

        Screens.tapRow(list, 0);
        Intent look = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Look_question_Activity.class.getName(), look.getComponent().getClassName());
        Look_question_Activity page = Robolectric.buildActivity(Look_question_Activity.class, look).setup().get();
        TextView state = page.findViewById(R.id.activity_look_question_state);
        BackendRule.waitFor(() -> state.getText().toString().equals("待确认"), 5000);
        assertEquals("吊顶龙骨间距过大", ((TextView) page.findViewById(R.id.activity_look_question_content)).getText().toString());
        assertEquals("李四", ((TextView) page.findViewById(R.id.activity_look_question_creator)).getText().toString());
    }

    @Test
    public void raisesAReport() {
        open("2001", "G2001", "RW");
        BackendRule.waitFor(() -> names().size() == 4, 5000);
        TextView create = host.findViewById(R.id.fragment_construction_questions_button);
        assertEquals(View.VISIBLE, create.getVisibility());
        create.performClick();
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Add_question_Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals("新建问题提报", intent.getStringExtra("title"));

        Add_question_Activity add = Robolectric.buildActivity(Add_question_Activity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.activity_add_question_content)).setText("插座面板松动");
        add.findViewById(R.id.activity_add_question_button).performClick();
        assertEquals("请选择处理期限", Views.toast());
        add.findViewById(R.id.activity_add_question_deadline).performClick();
        Views.pickDate(2024, 5, 20);
        add.findViewById(R.id.activity_add_question_button).performClick();
        BackendRule.waitFor(add::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        JsonObject bill = backend.store().where("problem_bills", b -> b.get("content").getAsString().equals("插座面板松动")).get(0);
        assertEquals("2024-05-20 23:59:59", bill.get("deadline").getAsString());
        assertEquals("1", bill.get("type").getAsString());

        // back on the list, it comes first
        shadowOf(host).receiveResult(intent, Activity.RESULT_OK, null);
        BackendRule.waitFor(() -> names().size() == 5, 5000);
        assertEquals("插座面板松动", names().get(0));
    }

    @Test
    public void aClosedProjectTakesNoNewReports() {
        open("2002", "G2002", "RW");
        BackendRule.waitFor(() -> names().equals(List.of("门头尺寸待复核")), 5000);
        assertEquals(View.GONE, host.findViewById(R.id.fragment_construction_questions_button).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.fragment_construction_questions_TipsLinear).getVisibility());
    }
}
