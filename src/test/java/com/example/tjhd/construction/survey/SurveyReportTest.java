/*
 * Exercises the survey-report screens under Robolectric against a BackendRule seeded from
 * seed/survey.json, signed in as u1: the report list, the type picker, the SurveyActivity form and
 * the web detail page. Screens are built from intents whose extras choose the project, type,
 * status, report, rights and mode. The form is driven through views found by tag on each page
 * fragment of SurveyActivity. Results are checked on screen and by reading reports back from
 * backend.store(), whose monitor the tests also hold when they change rows or need the backend's
 * answer to wait.
 */
package com.example.tjhd.construction.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.tjhd.R;
import com.example.tjhd.project_details.project_reconnaissance.ReconnaissanceTypeActivity;
import com.example.tjhd.project_details.project_reconnaissance.SurveyActivity;
import com.example.tjhd.project_details.project_reconnaissance.SurveyDetailWebActivity;
import com.example.tjhd.project_details.project_reconnaissance.SurveyManagementActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SurveyReportTest {
    /**
     * Supplies the backend these screens call; ids 1, 2 and 4 and their statuses come from the
     * seed, and reports the app creates are read back as id 5.
     */
    @Rule
    public BackendRule backend = new BackendRule("seed/survey.json");

    /**
     * Runs before each test so every screen opens as u1.
     */
    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** A report screen as the list opens it, with its pages laid out. */
    private static SurveyActivity openReport(Intent intent) {
        // The wait needs fragment_list to be non-empty and its last fragment to have a view; item
        // reads any page, and the last page having a view is taken as all pages being ready.
        SurveyActivity a = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
        BackendRule.waitFor(() -> !a.fragment_list.isEmpty()
                && a.fragment_list.get(a.fragment_list.size() - 1).getView() != null, 5000);
        return a;
    }

    private static <T extends View> T item(SurveyActivity a, int page, String tag) {
        // Finds a form view by tag, such as survey_input_101, survey_row_204 or
        // survey_option_202_1, on that page's fragment view; it is null if absent, and the
        // caller's view type is unchecked until used.
        return a.fragment_list.get(page).getView().findViewWithTag(tag);
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper after the click runs posted work such as toasts and page changes
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String get(String url) {
        // Fetches the URL directly with Proxy.NO_PROXY and decodes it as UTF-8; an IOException
        // becomes an AssertionError, so a failed fetch fails the test.
        try (java.io.InputStream in = new java.net.URL(url).openConnection(java.net.Proxy.NO_PROXY).getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether a popup window is on the screen. */
    private static boolean popupShowing() {
        // Looks for a root view name with the PopupWindow: prefix, which needs no reference to the
        // popup itself.
        return Arrays.stream(WindowManagerGlobal.getInstance().getViewRootNames()).anyMatch(n -> n.startsWith("PopupWindow:"));
    }

    /** Whether the page tab at this position is marked "未填完". */
    private static boolean markedUnfinished(SurveyActivity a, int page) {
        RecyclerView tabs = a.findViewById(R.id.recy_survey_type);
        // Called for its effect before the holder lookup, whose result is used without a null
        // check; the returned texts are unused.
        Screens.rowTexts(tabs, View.NO_ID);
        return tabs.findViewHolderForAdapterPosition(page).itemView
                .findViewById(R.id.adapter_survey_type_item_hint).getVisibility() == View.VISIBLE;
    }

    /** A saved report of form 3 (门头 无, 招牌 灯箱), opened from the list. */
    private Intent shopFrontReport() {
        // The insert holds the store's monitor, as the other changes to the store in this class
        // do.
        synchronized (backend.store()) {
            backend.store().insert("surveys", JsonParser.parseString("{\"id\": \"9\", \"project_id\": \"1001\", \"type\": \"3\","
                    + " \"type_name\": \"门头踏勘\", \"name\": \"门头踏勘\", \"status\": \"未提交\", \"mtime\": \"2024-06-05 10:00:00\","
                    + " \"created_by\": \"u1\", \"values\": {\"305\": \"0\", \"309\": \"1\"}}").getAsJsonObject());
        }
        // model 1 is what the list passes when it opens an unsubmitted report, as the first test
        // checks.
        return intent(SurveyActivity.class).putExtra("xm_id", "1001").putExtra("type", "3").putExtra("status", "未提交")
                .putExtra("survey_id", "9").putExtra("auth", "RW").putExtra("type_name", "门头踏勘").putExtra("model", 1);
    }

    private JsonObject survey(String id) {
        // Searches a snapshot of the surveys rows by id string; it returns null when none matches,
        // which the delete test asserts.
        for (var e : backend.store().snapshot("surveys")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void listsTheProjectsReportsAndOpensThemByStatus() {
        SurveyManagementActivity a = Robolectric.buildActivity(SurveyManagementActivity.class,
                intent(SurveyManagementActivity.class).putExtra("xm_id", "1001").putExtra("auth", "RW")).setup().get();
        RecyclerView list = a.findViewById(R.id.activity_reconnaissance_report_list_recycler);
        // The list loads after setup, so the wait ends when all three seeded reports are in the
        // adapter.
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 3, 5000);
        assertEquals("踏勘管理", ((TextView) a.findViewById(R.id.activity_reconnaissance_report_list_title)).getText().toString());
        // Rows run newest first by time (06-03, 06-01, 05-20), with statuses 未提交, 已生效 and 已失效.
        assertEquals(List.of("未提交", "已生效", "已失效"), Screens.rowTexts(list, R.id.reconnaissance_report_list_adapter_type));
        assertEquals(List.of("2024-06-03 14:00", "2024-06-01 09:30", "2024-05-20 16:45"),
                Screens.rowTexts(list, R.id.reconnaissance_report_list_adapter_time));
        assertEquals("协助踏勘人员：王五-13700000001", Screens.rowTexts(list, R.id.reconnaissance_report_list_adapter_person).get(1));
        // The new-report button row is waited for rather than read at once, since it turns visible
        // only after setup.
        BackendRule.waitFor(() -> a.findViewById(R.id.activity_reconnaissance_report_list_linear_button_linear).getVisibility() == View.VISIBLE, 5000);

        Screens.tapRow(list, 0); // 未提交: the editor, with delete
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SurveyActivity.class.getName(), next.getComponent().getClassName());
        // An unsubmitted row opens SurveyActivity for survey 2 in model 1; an effective row opens
        // the read-only web page for survey 1.
        assertEquals("2", next.getStringExtra("survey_id"));
        assertEquals(1, next.getIntExtra("model", 0));
        Screens.tapRow(list, 1); // 已生效: the read-only page
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(SurveyDetailWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("survey_id"));
        // The new-report button opens the type picker for the same project.
        tap(a, R.id.activity_reconnaissance_report_list_linear_button);
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(ReconnaissanceTypeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("xm_id"));

        // without the write right there is no new report
        SurveyManagementActivity readOnly = Robolectric.buildActivity(SurveyManagementActivity.class,
                intent(SurveyManagementActivity.class).putExtra("xm_id", "1001").putExtra("auth", "R")).setup().get();
        RecyclerView list2 = readOnly.findViewById(R.id.activity_reconnaissance_report_list_recycler);
        BackendRule.waitFor(() -> list2.getAdapter().getItemCount() == 3, 5000);
        // With auth R the button row stays GONE even after the list has loaded.
        assertEquals(View.GONE, readOnly.findViewById(R.id.activity_reconnaissance_report_list_linear_button_linear).getVisibility());
    }

    @Test
    public void fillsInANewReportChecksRequiredItemsAndSavesIt() {
        ReconnaissanceTypeActivity types = Robolectric.buildActivity(ReconnaissanceTypeActivity.class,
                intent(ReconnaissanceTypeActivity.class).putExtra("xm_id", "1001").putExtra("auth", "RW")
                        .putExtra("status", "未提交")).setup().get();
        RecyclerView typeList = types.findViewById(R.id.activity_reconnaissance_type_recycler);
        // Two report types come from the backend; tapping the first opens its form, whose intent
        // is captured from the started activities.
        BackendRule.waitFor(() -> typeList.getAdapter().getItemCount() == 2, 5000);
        assertEquals(List.of("现场踏勘", "水电踏勘"), Screens.rowTexts(typeList, R.id.adapter_reconnaissance_type_item_name));
        Screens.tapRow(typeList, 0);
        Intent next = shadowOf(types).getNextStartedActivity();

        SurveyActivity a = openReport(next);
        assertEquals("现场踏勘", ((TextView) a.findViewById(R.id.tx_survey_name)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.but_preservation).getVisibility());
        // A new report offers save but not delete.
        assertEquals(View.GONE, a.findViewById(R.id.but_delete).getVisibility());
        ((EditText) item(a, 0, "survey_input_102")).setText("陈经理");

        Button next1 = a.findViewById(R.id.but_survey_next);
        tap(a, R.id.but_survey_next);
        // After one step forward the button reads 提交, so this type's form has two pages.
        assertEquals("提交", next1.getText().toString());
        tap(a, R.id.but_survey_next); // submit with the date still empty
        // Submitting with the required date empty shows a toast, returns the pager to page 0 where
        // the date is, and restores the 下一步 label.
        assertEquals("请填写踏勘日期", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewPager) a.findViewById(R.id.viewpager_survey)).getCurrentItem());
        assertEquals("下一步", next1.getText().toString());

        item(a, 0, "survey_input_101").performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 5 is June and the field reads 2024-06-10.
        picker.updateDate(2024, 5, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024-06-10", ((TextView) item(a, 0, "survey_input_101")).getText().toString());

        tap(a, R.id.but_preservation);
        // Saving finishes the form with RESULT_OK and stores it as 未提交 under the new id 5, with
        // the date and contact under keys 101 and 102.
        BackendRule.waitFor(a::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JsonObject saved = survey("5");
        assertEquals("未提交", saved.get("status").getAsString());
        assertEquals("现场踏勘", saved.get("name").getAsString());
        assertEquals("2024-06-10", saved.getAsJsonObject("values").get("101").getAsString());
        assertEquals("陈经理", saved.getAsJsonObject("values").get("102").getAsString());

        // Feeding that result back to the type picker makes it finish with RESULT_OK too.
        shadowOf(types).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(types.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(types).getResultCode());
    }

    @Test
    public void submitsAReportOnceTheItemsItsAnswersShowAreFilledIn() {
        SurveyActivity a = openReport(intent(SurveyActivity.class).putExtra("xm_id", "1001").putExtra("type", "1")
                .putExtra("status", "未提交").putExtra("survey_id", "2").putExtra("auth", "RW")
                .putExtra("type_name", "现场踏勘").putExtra("model", 1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_survey_linear_invitation).getVisibility()); // u1 manages the project
        // Report 2's saved date is loaded into field 101.
        assertEquals("2024-06-03", ((TextView) item(a, 0, "survey_input_101")).getText().toString());
        ((EditText) item(a, 0, "survey_input_102")).setText("陈经理");
        tap(a, R.id.but_survey_next);

        EditText area = item(a, 1, "survey_input_201");
        area.requestFocus();
        area.setText("120");
        area.clearFocus(); // leaving the field tidies the number
        // Losing focus formats the number to two decimals, so 120 becomes 120.00, which is also
        // the value submitted.
        assertEquals("120.00", area.getText().toString());
        assertEquals(View.GONE, item(a, 1, "survey_row_204").getVisibility());
        item(a, 1, "survey_option_202_1").performClick(); // 有吊顶: its height is asked for
        // Row 204 is hidden until option 1 of item 202 is chosen; once shown, an empty 204 blocks
        // the submit with a toast and the form stays open.
        assertEquals(View.VISIBLE, item(a, 1, "survey_row_204").getVisibility());
        tap(a, R.id.but_survey_next);
        assertEquals("请填写吊顶高度", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        ((EditText) item(a, 1, "survey_input_204")).setText("3.2");
        tap(a, R.id.but_survey_next);
        BackendRule.waitFor(a::isFinishing, 5000);
        // With 204 filled the submit succeeds and the form finishes.
        assertEquals("踏勘数据提交成功", ShadowToast.getTextOfLatestToast());
        JsonObject submitted = survey("2");
        assertEquals("已生效", submitted.get("status").getAsString());
        JsonObject values = submitted.getAsJsonObject("values");
        assertEquals("120.00", values.get("201").getAsString());
        // Item 202 stores the chosen option's index, 1, matching the survey_option_202_1 tag.
        assertEquals("1", values.get("202").getAsString());
        assertEquals("3.2", values.get("204").getAsString());
        // Submitting report 2 makes it 已生效 and turns survey 1, the type's previous effective
        // report, into 已失效.
        assertEquals("已失效", survey("1").get("status").getAsString()); // the earlier effective one of the type
    }

    @Test
    public void showsAnEffectiveReportAsItsWebPage() {
        SurveyDetailWebActivity a = Robolectric.buildActivity(SurveyDetailWebActivity.class,
                intent(SurveyDetailWebActivity.class).putExtra("project_id", "1001").putExtra("survey_id", "1")
                        .putExtra("type", "1").putExtra("auth", "RW")).setup().get();
        TextView title = a.findViewById(R.id.activity_survey_detail_web_title);
        BackendRule.waitFor(() -> title.getText().length() > 0, 5000);
        assertEquals("现场踏勘", title.getText().toString());
        WebView web = a.findViewById(R.id.activity_survey_detail_web_view);
        String page = shadowOf(web).getLastLoadedUrl();
        // The page URL is the backend base plus survey/detail with survey_id, type and page=s.
        assertEquals(backend.baseUrl() + "survey/detail?survey_id=1&type=1&page=s", page);
        // the stand-in serves that page: the report's stored values, an option by its name
        String html = get(page);
        for (String shown : new String[]{"<h1>现场踏勘</h1>", "踏勘日期：2024-06-01", "现场联系人：陈经理", "场地面积：120.00㎡",
                "<h3>吊顶</h3>", "是否有吊顶：有", "吊顶高度：3.20m"}) {
            // The message carries the whole HTML, so a missing fragment can be seen; heights and
            // areas are shown with two decimals, as in 3.20m and 120.00㎡.
            assertTrue(shown + " in " + html, html.contains(shown));
        }

        tap(a, R.id.activity_survey_detail_web_edit);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(SurveyActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("已生效", edit.getStringExtra("status"));
        // Editing an effective report opens the form in model 0; the default of -1 makes a missing
        // extra fail the check.
        assertEquals(0, edit.getIntExtra("model", -1));
    }

    @Test
    public void deletesAnUnsubmittedReportAndShowsWhyWhenItIsGoneAlready() {
        Intent open = intent(SurveyActivity.class).putExtra("xm_id", "1001").putExtra("type", "1")
                .putExtra("status", "未提交").putExtra("survey_id", "2").putExtra("auth", "RW").putExtra("model", 1);
        SurveyActivity a = openReport(open);
        tap(a, R.id.but_delete);
        // hint_dialog_button1 confirms the delete prompt.
        ShadowDialog.getLatestDialog().findViewById(R.id.hint_dialog_button1).performClick(); // 是
        BackendRule.waitFor(a::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The delete removes report 2 from the store, so survey returns null.
        assertNull(survey("2"));

        // putExtra changes the same intent object, so open now names report 4 for the second
        // screen.
        SurveyActivity b = openReport(open.putExtra("survey_id", "4"));
        synchronized (backend.store()) {
            // Removing report 4 after its form has loaded makes the backend refuse the delete; the
            // toast appears and the form stays open.
            backend.store().all("surveys").removeIf(s -> s.get("id").getAsString().equals("4"));
        }
        tap(b, R.id.but_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.hint_dialog_button1).performClick();
        BackendRule.waitFor(() -> "踏勘报告不存在或已删除".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(b.isFinishing());
    }

    @Test
    public void opensANewReportOfItsTypeWhenNoReportIsNamed() {
        // as a to-do item's params open it: no survey_id and no newtype
        SurveyActivity a = openReport(intent(SurveyActivity.class).putExtra("xm_id", "1001").putExtra("type", "2")
                .putExtra("status", "未提交").putExtra("auth", "RW").putExtra("type_name", "水电踏勘"));
        // Without survey_id the form opens a single page for type 2.
        assertEquals(1, a.fragment_list.size());
        ((EditText) item(a, 0, "survey_input_301")).setText("200A");
        tap(a, R.id.but_preservation);
        BackendRule.waitFor(a::isFinishing, 5000);
        JsonObject saved = survey("5");
        assertEquals("2", saved.get("type").getAsString());
        assertEquals("200A", saved.getAsJsonObject("values").get("301").getAsString());
        // The save creates report 5; report 4 of the same type keeps 100A, so no existing report
        // was overwritten.
        assertEquals("100A", survey("4").getAsJsonObject("values").get("301").getAsString());
    }

    @Test
    public void marksAPageUnfinishedByTheRequiredItemsItsOrRulesShow() {
        SurveyActivity a = openReport(shopFrontReport());
        // 门头 无: its size (shown by 门头 有) is hidden and the page is complete
        assertEquals(View.GONE, item(a, 0, "survey_row_306").getVisibility());
        // Page 0 is not marked, since the item that 门头 有 would require is hidden.
        assertFalse(markedUnfinished(a, 0));
        // 招牌 灯箱: its size (shown by 灯箱 or 立体字) is asked for and not filled in
        assertEquals(View.VISIBLE, item(a, 1, "survey_row_310").getVisibility());
        // Page 1 is marked because row 310 is shown and still empty.
        assertTrue(markedUnfinished(a, 1));

        tap(a, R.id.but_preservation);
        BackendRule.waitFor(a::isFinishing, 5000);
        JsonObject values = survey("9").getAsJsonObject("values");
        // Saving succeeds with page 1 unfinished; the shown but empty 310 is stored as an empty
        // string.
        assertFalse(values.has("306")); // a hidden item leaves the report
        assertEquals("", values.get("310").getAsString());
    }

    @Test
    public void savesTheAddressTypedIntoAnOptionalAddressItem() {
        SurveyActivity a = openReport(shopFrontReport());
        ((EditText) item(a, 0, "survey_input_308")).setText("南京西路1号"); // pasted, or a word the keyboard commits at once
        tap(a, R.id.but_preservation);
        BackendRule.waitFor(a::isFinishing, 5000);
        String address = survey("9").getAsJsonObject("values").get("308").getAsString();
        // The address item stores a JSON string; parsing it gives an object whose value field
        // holds the typed text.
        assertEquals("南京西路1号", JsonParser.parseString(address).getAsJsonObject().get("value").getAsString());
    }

    @Test
    public void showsTheSubmitPopupOnlyWhileTheSubmitIsWaitingForItsAnswer() {
        SurveyActivity a = openReport(intent(SurveyActivity.class).putExtra("xm_id", "1001").putExtra("type", "1")
                .putExtra("status", "未提交").putExtra("survey_id", "2").putExtra("auth", "RW")
                .putExtra("type_name", "现场踏勘").putExtra("model", 1));
        ((EditText) item(a, 0, "survey_input_102")).setText("陈经理");
        tap(a, R.id.but_survey_next);
        ((EditText) item(a, 1, "survey_input_201")).setText("120");
        // Option 0 of item 202 keeps row 204 hidden, so nothing required is left and the submit
        // reaches the backend.
        item(a, 1, "survey_option_202_0").performClick();

        // a quick answer (the report is gone meanwhile): no popup comes up after it, the screen is not dimmed
        JsonObject report;
        // The report is copied out and removed in one locked block so it can be put back later.
        synchronized (backend.store()) {
            report = survey("2");
            backend.store().all("surveys").removeIf(s -> s.get("id").getAsString().equals("2"));
        }
        tap(a, R.id.but_survey_next);
        BackendRule.waitFor(() -> "踏勘报告不存在或已删除".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // A second of idle time would let a delayed popup appear; none does, and the window alpha
        // stays 1.0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(popupShowing());
        assertEquals(1.0f, a.getWindow().getAttributes().alpha, 0f);
        assertFalse(a.isFinishing());

        // a slow answer (the backend is held): the popup shows over the dimmed screen until the answer comes
        synchronized (backend.store()) {
            backend.store().insert("surveys", report);
            tap(a, R.id.but_survey_next);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(popupShowing());
            assertEquals(0.5f, a.getWindow().getAttributes().alpha, 0f);
        }
        // Once the monitor is released the submit completes, the form finishes, the popup is gone
        // and report 2 is 已生效.
        BackendRule.waitFor(a::isFinishing, 5000);
        assertFalse(popupShowing());
        assertEquals("已生效", survey("2").get("status").getAsString());
    }
}
