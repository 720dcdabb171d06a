/*
 * Exercises the report form against a backend seeded from seed/mine.json. Each test signs in as
 * u1, grants the media read permissions and builds a fresh form. fill and type write straight into
 * the EditTexts. submit clears the toast record, taps send, runs the main looper and returns the
 * latest toast, so each validation message can be read right after one tap. The tests cover a full
 * submission with one picture, through to the stored report, the stored object and the
 * confirmation screen; the order in which empty fields are reported and a backend refusal; and the
 * limit of eighteen pictures.
 */
package com.example.tjhd.fragment.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.project_fund_management.FundScreens;
import com.example.tjhd.support.BackendRule;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** Filing a report (违规举报) with pictures, and its confirmation. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/mine.json");

    private reportActivity a;

    @Before
    public void open() {
        backend.signInAs("u1");
        // The permissions are granted before the activity is built, so tapping 选择图频 reaches the
        // picker without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        a = Robolectric.buildActivity(reportActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private void fill(String phone) {
        type(R.id.activity_report_name, "张三");
        type(R.id.activity_report_phone, phone);
        type(R.id.activity_report_email, "zhangsan@example.com");
        type(R.id.activity_report_title, "工地夜间违规施工");
        type(R.id.activity_report_content, "星河店工地晚上十一点仍在切割石材");
    }

    private String submit() {
        // Resetting first means that a tap which shows no toast returns null rather than an older
        // message.
        ShadowToast.reset();
        a.findViewById(R.id.activity_report_button).performClick();
        // Idling the main looper runs the work the click posted, so the toast exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void filesTheReportWithItsPicturesAndShowsTheConfirmation() throws Exception {
        fill("13800000000");
        GridView grid = a.findViewById(R.id.activity_report_gridview);
        // addPicture goes through the 选择图频 option and returns the file it added. The grid then has
        // two cells: the picture and the trailing add cell.
        File photo = FundScreens.addPicture(a, grid, "选择图频", "evidence.jpg");
        assertEquals(2, grid.getAdapter().getCount());

        submit();
        // With a picture attached, the upload and the report finish later, so the test waits for
        // the form to close and allows a longer limit than elsewhere.
        BackendRule.waitFor(a::isFinishing, 10000);

        JsonArray reports = backend.store().snapshot("reports");
        assertEquals(1, reports.size());
        JsonObject report = reports.get(0).getAsJsonObject();
        assertEquals("u1", report.get("uid").getAsString());
        assertEquals("张三", report.get("name").getAsString());
        assertEquals("工地夜间违规施工", report.get("title").getAsString());
        JsonObject file = report.getAsJsonArray("files").get(0).getAsJsonObject();
        assertEquals("evidence.jpg", file.get("name").getAsString());
        assertEquals("jpg", file.get("type").getAsString());
        // The stored size is the file length written as a string, so it follows whatever bytes
        // addPicture wrote.
        assertEquals(String.valueOf(photo.length()), file.get("size").getAsString());
        String key = file.get("url").getAsString();
        // The key must be report/, then 32 lowercase hex characters, then .jpg. The key is passed
        // as the message, so a mismatch prints it.
        assertTrue(key, key.matches("report/[0-9a-f]{32}\\.jpg"));
        JsonObject stored = backend.store().snapshot("oss_objects").get(0).getAsJsonObject();
        assertEquals("tjhd-app", stored.get("bucket").getAsString());
        // The stored object's key equals the report's url, which ties the report to the uploaded
        // bytes.
        assertEquals(key, stored.get("key").getAsString());

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(reportSucceedActivity.class.getName(), next.getComponent().getClassName());
        reportSucceedActivity done = Robolectric.buildActivity(reportSucceedActivity.class, next).setup().get();
        // Back is pressed first to show it does nothing; only the button finishes the confirmation
        // screen.
        done.onBackPressed();
        assertFalse(done.isFinishing()); // only the button closes it
        done.findViewById(R.id.activity_report_succeed_button).performClick();
        assertTrue(done.isFinishing());
    }

    @Test
    public void asksForEachEmptyFieldInTurnAndShowsTheBackendsRefusal() {
        // With nothing typed, the first message asks for the name. Each later step fills one field
        // so the next message appears, in the order name, phone, email, title, content.
        assertEquals("请输入姓名", submit());
        type(R.id.activity_report_name, "张三");
        type(R.id.activity_report_phone, "   "); // blanks count as empty
        assertEquals("请输入手机号码", submit());
        // A five-digit number is enough to move past the phone prompt to the email prompt. It is
        // the backend, not the form, that later rejects it.
        type(R.id.activity_report_phone, "12345");
        assertEquals("请输入邮箱", submit());
        type(R.id.activity_report_email, "zhangsan@example.com");
        assertEquals("请输入举报标题", submit());
        type(R.id.activity_report_title, "工地夜间违规施工");
        assertEquals("请输入举报内容", submit());
        type(R.id.activity_report_content, "星河店工地晚上十一点仍在切割石材");

        // without pictures the report goes out at once; the backend refuses the phone number
        submit();
        BackendRule.waitFor(() -> "手机号码格式不正确".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // After the refusal, the form stays open and no report row has been stored.
        assertFalse(a.isFinishing());
        assertEquals(0, backend.store().snapshot("reports").size());

        type(R.id.activity_report_phone, "13800000000");
        submit();
        BackendRule.waitFor(a::isFinishing, 5000);
        // The report sent without pictures is stored with an empty files array.
        assertEquals(0, backend.store().snapshot("reports").get(0).getAsJsonObject().getAsJsonArray("files").size());
    }

    @Test
    public void takesAtMostEighteenPictures() throws Exception {
        GridView grid = a.findViewById(R.id.activity_report_gridview);
        ArrayList<String> paths = new ArrayList<>();
        // Writes eighteen three-byte files into the cache directory and collects their paths for
        // the picker result.
        for (int i = 0; i < 18; i++) {
            File f = new File(a.getCacheDir(), "p" + i + ".jpg");
            java.nio.file.Files.write(f.toPath(), new byte[]{1, 2, 3});
            paths.add(f.getPath());
        }
        // the picker answers eighteen pictures at once
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        a.getFragmentManager().executePendingTransactions();
        FundScreens.tapInDialog("选择图频");
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        // The picker result carries its paths under selectItems. Eighteen pictures plus the add
        // cell make nineteen cells.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectItems", paths));
        assertEquals(19, grid.getAdapter().getCount());
        a.getFragmentManager().executePendingTransactions();

        ShadowToast.reset();
        // At eighteen pictures, the add cell shows the limit toast instead of the menu, so no
        // BottomMenuFragment is added.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        a.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("举报截图最多18张", ShadowToast.getTextOfLatestToast());
        assertEquals(null, a.getFragmentManager().findFragmentByTag("BottomMenuFragment")); // no menu
    }
}
