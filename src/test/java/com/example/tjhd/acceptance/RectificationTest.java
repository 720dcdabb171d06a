/*
 * Drives the completion rectification screens under Robolectric against a backend seeded from a
 * JSON file. Each test signs in as a user, launches activities from intents and clicks views, then
 * checks toasts, shown texts and the records in the backend's store. Form checks are exercised by
 * submitting again and again, each time expecting the toast for the next missing field, so the
 * order of the assertions follows the order in which the screens validate. The helpers share one
 * pattern: act on a view, idle the main looper so posted work runs, then read the result. Text
 * lookups walk the live view tree, so only views already attached under a list can be found or
 * tapped.
 */
package com.example.tjhd.acceptance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.change_order.choose_person_single_Activity;
import com.example.tjhd.project_details.completion_acceptance_new.AddRectificationTwoActivity;
import com.example.tjhd.project_details.completion_acceptance_new.NewRectificationItemActivity;
import com.example.tjhd.project_details.completion_acceptance_new.RectificationItemAcceptanceFormActivity;
import com.example.tjhd.project_details.completion_acceptance_new.RectificationItemDetailActivity;
import com.example.tjhd.project_details.completion_acceptance_new.RectificationItemDetailHistoryActivity;
import com.example.tjhd.project_details.completion_acceptance_new.UploadRectificationItemAcceptanceFormActivity;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.google.gson.JsonObject;
import com.lcw.library.imagepicker.ImagePicker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Completion rectification bills: raising one, rectifying, the detail and its history, withdrawing, the acceptance form. */
@RunWith(RobolectricTestRunner.class)
public class RectificationTest {
    /**
     * A field rule, so JUnit builds a new one for every test method along with the test object;
     * the tests read and check its store directly.
     */
    @Rule
    public BackendRule backend = new BackendRule("seed/rectification.json");

    @Before
    public void permissions() {
        // Grants the image, video and storage read permissions to the application before each
        // test, so any permission check the screens make finds them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so whatever those
        // callbacks do has already run when the test first touches it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** The detail as the rectification list opens it. */
    private static RectificationItemDetailActivity detail(String code) {
        // Callers wait for buttons or texts after this, because the content appears after setup
        // returns rather than during it.
        return open(RectificationItemDetailActivity.class, intent(RectificationItemDetailActivity.class).putExtra("code", code));
    }

    private static List<String> buttons(Activity a) {
        // Labels of the detail's button row, read from each row's adapter_details_button_view; an
        // empty list means no action is offered, which the rectify and withdraw tests check.
        return Screens.rowTexts(a.findViewById(R.id.activity_rectification_item_detail_recycler_button), R.id.adapter_details_button_view);
    }

    /** Every text shown under the list, nested lists included. */
    private static List<String> texts(RecyclerView list) {
        // The returned list is dropped; the call is made only for its effect on the list before
        // collect reads the list's child views.
        Screens.rowTexts(list, View.NO_ID);
        List<String> out = new ArrayList<>();
        collect(list, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A hidden view ends the walk for its whole subtree, so sections set to invisible or gone
        // add nothing; the first test's check that 整改信息 is absent depends on this.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof RecyclerView) {
            // Nested lists get the same call as the outer one before their children are read.
            Screens.rowTexts((RecyclerView) v, View.NO_ID);
        }
        if (v instanceof TextView) {
            // Trimmed so padded labels equal the plain strings in the assertions; EditText extends
            // TextView, so field contents are collected too.
            out.add(((TextView) v).getText().toString().trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static String submit(Activity a, int button) {
        // Reset first so a toast left from an earlier step is not returned; after the reset the
        // method returns null when the click shows no toast at all.
        ShadowToast.reset();
        a.findViewById(button).performClick();
        // Idling runs everything the click posted to the main thread, including a toast shown from
        // a posted task.
        shadowOf(Looper.getMainLooper()).idle();
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
    }

    /** Taps the shown view with this text in the latest dialog. */
    private static void tapInDialog(String text) {
        // Idle first so a dialog shown by posted work exists before the latest one is taken.
        shadowOf(Looper.getMainLooper()).idle();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Taps the view under root with this text (or its clickable parent). */
    private static void tap(View root, String text) {
        if (root instanceof RecyclerView) {
            // Lists get the same call as in texts before the search reads their children.
            Screens.rowTexts((RecyclerView) root, View.NO_ID);
        }
        View v = find(root, text);
        // Climbs from the matching text view to the nearest ancestor with a click listener, so a
        // label inside a clickable row or button taps that row or button.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first in child order, returning the first view whose whole text equals the given one
     * exactly, with no trimming; null when nothing matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Adds a picture through the grid's add cell, the bottom menu and the picker. */
    private static void addPicture(Activity a, int gridId, String name) throws Exception {
        // The file's content plays no part in the assertions; only its name and the single stored
        // object for it are checked.
        File picture = new File(a.getCacheDir(), name);
        Files.write(picture.toPath(), new byte[]{1, 2, 3, 4});
        GridView grid = a.findViewById(gridId);
        // The last cell is taken as the add cell, e.g. with only the add cell shown the count is 1
        // and the position 0; the click opens the menu whose 选择图片 entry is tapped next.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        tapInDialog("选择图片");
        // The picker launch is answered directly with RESULT_OK and the picture's path in the
        // image picker's selection extra, so no picker screen runs.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES, new ArrayList<>(List.of(picture.getPath()))));
    }

    private JsonObject bill(String code) {
        // deepCopy gives a separate JSON tree, so later changes the backend makes to the stored
        // bill do not change what the test holds.
        return backend.store().find("problem_bills", "code", code).deepCopy();
    }

    @Test
    public void raisesABillAskingForEachFieldInTurn() throws Exception {
        // u1 raises the bill and picks u2 as rectifier; the next test signs in as u2 on a seeded
        // bill.
        backend.signInAs("u1");
        NewRectificationItemActivity a = open(NewRectificationItemActivity.class, intent(NewRectificationItemActivity.class)
                .putExtra("global_id", "G3001").putExtra("project_id", "3001"));
        int button = R.id.activity_new_rectification_item_button;
        // Each submit shows the toast for the first field still missing, in the order content,
        // picture, deadline, rectifier; filling one field moves the toast on to the next.
        assertEquals("请输入问题描述及整改方案", submit(a, button));
        ((EditText) a.findViewById(R.id.activity_new_rectification_item_content)).setText("吧台台面石材色差明显，更换整块台面");
        assertEquals("请选择图片", submit(a, button));
        addPicture(a, R.id.activity_new_rectification_item_gridview, "bar.jpg");
        assertEquals("请选择整改期限", submit(a, button));
        a.findViewById(R.id.activity_new_rectification_item_time_linear).performClick();
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 2099, 6, 1 is the first of July, shown as
        // 2099-07-01 and later stored as the deadline.
        date.updateDate(2099, 6, 1);
        date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2099-07-01", ((TextView) a.findViewById(R.id.activity_new_rectification_item_time)).getText().toString());
        assertEquals("请选择整改人", submit(a, button));

        a.findViewById(R.id.activity_new_rectification_item_person_linear).performClick();
        Intent choose = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(choose_person_single_Activity.class.getName(), choose.getComponent().getClassName());
        assertEquals("3001", choose.getStringExtra("xmid"));
        // Result code 1 rather than RESULT_OK is what choose_person_single_Activity finishes with,
        // as ChoosePersonTest checks; the extras carry name, eid, uid and mall_group.
        shadowOf(a).receiveResult(choose, 1, new Intent().putExtra("name", "李四").putExtra("eid", "e1")
                .putExtra("uid", "u2").putExtra("mall_group", "3"));
        assertEquals("李四", ((TextView) a.findViewById(R.id.activity_new_rectification_item_person)).getText().toString());
        // This submit passes every check, so the wait below watches for the screen to finish once
        // the bill is stored.
        submit(a, button);
        BackendRule.waitFor(a::isFinishing, 10000);

        // Found by its content prefix because the bill code is given by the backend, not typed in
        // the form.
        JsonObject made = backend.store().where("problem_bills", b -> b.get("content").getAsString().startsWith("吧台")).get(0);
        assertEquals("3", made.get("type").getAsString());
        assertEquals("1", made.get("status").getAsString());
        assertEquals("2099-07-01", made.get("deadline").getAsString());
        assertEquals("1", made.get("notice_status").getAsString());
        // The chosen uid u2 lands as the first entry of user.main.
        assertEquals("u2", made.getAsJsonObject("user").getAsJsonArray("main").get(0).getAsJsonObject().get("uid").getAsString());
        assertEquals("bar.jpg", made.getAsJsonArray("problem_files").get(0).getAsJsonObject().get("name").getAsString());
        // One stored object: the picture uploaded through addPicture.
        assertEquals(1, backend.store().snapshot("oss_objects").size());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RectificationItemDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(made.get("code").getAsString(), next.getStringExtra("code"));

        // its detail, as its creator sees it
        RectificationItemDetailActivity d = open(RectificationItemDetailActivity.class, next);
        // Waits for both buttons because the detail loads after setup; the creator of a bill still
        // in rectification sees 编辑 and 撤回.
        BackendRule.waitFor(() -> buttons(d).size() == 2, 5000);
        assertEquals(List.of("编辑", "撤回"), buttons(d));
        List<String> shown = texts(d.findViewById(R.id.activity_rectification_item_detail_recycler));
        assertTrue(shown.containsAll(List.of("单据信息", "星河店装修工程", "整改中", "吧台台面石材色差明显，更换整块台面", "2099-07-01", "(生产经理) 李四")));
        // 整改信息 only appears once a round has been handed in, as the next test shows.
        assertFalse(shown.contains("整改信息"));
    }

    @Test
    public void theRectifierHandsInARound() throws Exception {
        backend.signInAs("u2");
        RectificationItemDetailActivity d = detail("ZG202406010001");
        // The rectifier's only action on this seeded bill is 整改.
        BackendRule.waitFor(() -> buttons(d).equals(List.of("整改")), 5000);
        tap(d.findViewById(R.id.activity_rectification_item_detail_recycler_button), "整改");
        // Started for a result, which the test later delivers back to the detail.
        Intent intent = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(AddRectificationTwoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ZG202406010001", intent.getStringExtra("code"));

        AddRectificationTwoActivity a = open(AddRectificationTwoActivity.class, intent);
        int button = R.id.activity_add_rectification_two_button;
        // Same validation pattern: the explanation first, then at least one picture.
        assertEquals("请输入整改说明", submit(a, button));
        ((EditText) a.findViewById(R.id.activity_add_rectification_two_content)).setText("已重新批刮腻子并滚涂面漆");
        assertEquals("请选择图片", submit(a, button));
        addPicture(a, R.id.activity_add_rectification_two_gridview, "wall2.jpg");
        submit(a, button);
        BackendRule.waitFor(a::isFinishing, 10000);
        JsonObject bill = bill("ZG202406010001");
        assertEquals("待验收", bill.get("status_name").getAsString());
        // The handed-in round is the first entry of process; its picture is kept in manage_file as
        // text, so only the name is checked with contains.
        JsonObject round = bill.getAsJsonArray("process").get(0).getAsJsonObject();
        assertEquals("已重新批刮腻子并滚涂面漆", round.get("manage").getAsString());
        assertTrue(round.get("manage_file").getAsString().contains("wall2.jpg"));

        // back on the detail: the round is shown and nothing is left for the rectifier to do
        shadowOf(d).receiveResult(intent, Activity.RESULT_OK, null);
        RecyclerView list = d.findViewById(R.id.activity_rectification_item_detail_recycler);
        BackendRule.waitFor(() -> texts(list).contains("整改信息"), 5000);
        assertTrue(texts(list).containsAll(List.of("待验收", "已重新批刮腻子并滚涂面漆", "(生产经理)李四")));
        // With the bill waiting for acceptance the rectifier has no buttons left, and the tip text
        // says so.
        assertEquals(List.of(), buttons(d));
        assertEquals("已整改，待验收", ((TextView) d.findViewById(R.id.activity_rectification_item_detail_tip_tv)).getText().toString());
    }

    @Test
    public void showsEarlierRoundsAndTheCreatorWithdrawsTheBill() {
        backend.signInAs("u1");
        // ZG202406010003 is seeded with an earlier round, and its current round already has
        // acceptance information.
        RectificationItemDetailActivity d = detail("ZG202406010003");
        RecyclerView list = d.findViewById(R.id.activity_rectification_item_detail_recycler);
        BackendRule.waitFor(() -> texts(list).contains("验收信息"), 5000);
        // The current round's texts show inline, while the first round is reached through 查看历史记录.
        assertTrue(texts(list).containsAll(List.of("门套已补胶", "继续整改", "仍有裂缝，需更换门套", "查看历史记录")));
        assertEquals(List.of("撤回"), buttons(d));

        // the earlier round, folded until asked for
        tap(list, "查看历史记录");
        // The history screen is started without a result request, so getNextStartedActivity reads
        // it.
        Intent intent = shadowOf(d).getNextStartedActivity();
        RectificationItemDetailHistoryActivity h = open(RectificationItemDetailHistoryActivity.class, intent);
        RecyclerView rounds = h.findViewById(R.id.activity_rectification_item_detail_history_recycler);
        // One earlier round, named 第1次整改; its details stay out of the shown texts until 展开详情 is
        // tapped, after which the label reads 收起详情.
        assertEquals(List.of("第1次整改"), Screens.rowTexts(rounds, R.id.adapter_rectification_item_detail_history_name));
        assertFalse(texts(rounds).contains("打磨后仍开裂"));
        tap(rounds, "展开详情");
        assertTrue(texts(rounds).containsAll(List.of("收起详情", "门套已打磨", "打磨后仍开裂", "2099-06-10")));

        // withdrawing, after the prompt
        tap(d.findViewById(R.id.activity_rectification_item_detail_recycler_button), "撤回");
        // Withdrawing asks for confirmation first; only 确定撤回 in that dialog sends it.
        tapInDialog("确定撤回");
        BackendRule.waitFor(() -> buttons(d).isEmpty(), 5000);
        assertEquals("已撤回", bill("ZG202406010003").get("status_name").getAsString());
        // No reset precedes this, so it reads the most recent toast of the whole test, the one
        // shown after the withdrawal.
        assertEquals("撤回成功", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(list).contains("已撤回"));
    }

    @Test
    public void uploadsTheAcceptanceFormOnceEveryBillIsDone() throws Exception {
        backend.signInAs("u1");
        // G3001 still has bills in rectification: the backend refuses
        UploadRectificationItemAcceptanceFormActivity early = open(UploadRectificationItemAcceptanceFormActivity.class,
                intent(UploadRectificationItemAcceptanceFormActivity.class).putExtra("global_id", "G3001"));
        int button = R.id.activity_upload_rectification_item_acceptance_form_button;
        assertEquals("请选择整改验收单", submit(early, button));
        addPicture(early, R.id.activity_upload_rectification_item_acceptance_form_gridview, "form.jpg");
        submit(early, button);
        // String.valueOf turns a missing toast into the text null, so the condition stays false
        // until the refusal toast arrives instead of throwing.
        BackendRule.waitFor(() -> "整改项尚未全部完成，不能上传整改验收单".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000);
        // A refused upload leaves the screen open and stores no acceptance form for G3001.
        assertFalse(early.isFinishing());
        assertNull(backend.store().find("jg_check_files", "global_id", "G3001"));

        // G3002 has no bills left in rectification, so the same steps succeed and the screen
        // finishes.
        UploadRectificationItemAcceptanceFormActivity a = open(UploadRectificationItemAcceptanceFormActivity.class,
                intent(UploadRectificationItemAcceptanceFormActivity.class).putExtra("global_id", "G3002"));
        addPicture(a, R.id.activity_upload_rectification_item_acceptance_form_gridview, "form.jpg");
        submit(a, button);
        BackendRule.waitFor(a::isFinishing, 10000);
        JsonObject form = backend.store().find("jg_check_files", "global_id", "G3002");
        assertEquals("form.jpg", form.getAsJsonArray("files").get(0).getAsJsonObject().get("name").getAsString());

        // and it can be looked at
        RectificationItemAcceptanceFormActivity look = open(RectificationItemAcceptanceFormActivity.class,
                intent(RectificationItemAcceptanceFormActivity.class).putExtra("global_id", "G3002"));
        GridView grid = look.findViewById(R.id.activity_rectification_item_acceptance_form_grid);
        // The viewer's grid adapter is set only after its data loads, so the wait checks for null
        // before counting the one stored file.
        BackendRule.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1, 5000);
    }
}
