/*
 * Drives the 申请调整 form through Robolectric against a seeded BackendRule, reaching it the way a
 * user does: sign in, open 我的企业 through MyEnterpriseActivityTest.openOwn, tap the apply row and
 * build the form from the intent that row started. The helpers find form views by a suffix on a
 * shared id prefix, type text, submit while capturing the toast, and feed a picture through the
 * bottom menu and the picker result. Each test then checks the prefilled values, the city and
 * product pickers, the validation toasts in their order, and the application record left in the
 * backend store. The newest record is read as the last entry of the store's enterprise_applies
 * snapshot.
 */
package com.example.tjhd.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.enterprise.dialog.SelectCityDialog;
import com.example.tjhd.enterprise.dialog.SelectProductsDialog;
import com.example.tjhd.project_details.project_fund_management.FundScreens;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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

/** 申请调整: the form prefilled from the enterprise, its pickers, checks and the stored application. */
@RunWith(RobolectricTestRunner.class)
public class ApplyAdjustmentEnterpriseTest {
    /**
     * Prefix of the form's view id names; view() appends a suffix such as "submit" and resolves it
     * at run time, so a misspelt suffix resolves to 0, findViewById returns null and the caller
     * fails with a NullPointerException instead of a compile error.
     */
    private static final String A = "activity_apply_adjustment_enterprise_";

    /**
     * JUnit builds a new test object for each test method, so each test gets its own rule built
     * from seed/enterprise.json.
     */
    @Rule
    public BackendRule backend = new BackendRule("seed/enterprise.json");

    /** Signs in, opens 我的企业 and taps its 申请调整 row, as a user reaches the form. */
    private ApplyAdjustmentEnterpriseActivity openForm(String uid) {
        // The uid picks the seeded enterprise the form is filled from: u1 reaches the construction
        // firm e1, u2 the material merchant e2, as the tests' assertions show.
        backend.signInAs(uid);
        MyEnterpriseActivity mine = MyEnterpriseActivityTest.openOwn();
        RecyclerView rows = mine.findViewById(R.id.recy_my_enterprise);
        // The returned list is dropped; the call only runs before
        // findViewHolderForAdapterPosition, which returns null for a position that has no bound
        // holder.
        Screens.rowTexts(rows, View.NO_ID);
        // Position 4 is the last of the five rows openOwn waits for, the row that holds the 申请调整
        // link.
        rows.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.tx_enter_apply).performClick();
        // The link starts the form for a result, and that intent carries the eid and enterprise
        // JSON the form is prefilled from.
        Intent form = shadowOf(mine).getNextStartedActivityForResult().intent;
        // setup() runs create, start and resume, so the prefilled fields are already set when the
        // activity is returned.
        return Robolectric.buildActivity(ApplyAdjustmentEnterpriseActivity.class, form).setup().get();
    }

    private static View view(Activity a, String id) {
        int res = a.getResources().getIdentifier(A + id, "id", a.getPackageName());
        return a.findViewById(res);
    }

    private static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    private static void type(Activity a, String id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    /** Taps submit and answers the toast it shows at once ("" when none). */
    private static String submit(Activity a) {
        // Cleared first so a toast left from an earlier step cannot be read as this submit's
        // answer.
        ShadowToast.reset();
        view(a, "submit").performClick();
        // Runs what the click posted to the main looper, so a validation toast is already raised
        // when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String toast = ShadowToast.getTextOfLatestToast();
        // An empty answer means no check failed at once; the backend request may still be running,
        // so callers then wait on isFinishing or on a later toast.
        return toast == null ? "" : toast;
    }

    /** Taps the slot (or a grid's add cell), 选择图片 in the bottom menu, and picks a new local picture. */
    private static File pickPicture(Activity a, View slot, String name) throws Exception {
        // Granted up front, covering both the older storage permission and the newer media ones,
        // so the pick does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // A grid adds pictures through its last cell, so the click goes to position count - 1 with
        // a null view; any other slot is simply clicked.
        if (slot instanceof AdapterView) {
            AdapterView<?> grid = (AdapterView<?>) slot;
            grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        } else {
            slot.performClick();
        }
        // The click only queues the BottomMenuFragment; executing pending transactions makes it
        // findable by its tag.
        a.getFragmentManager().executePendingTransactions();
        DialogFragment menu = (DialogFragment) a.getFragmentManager().findFragmentByTag("BottomMenuFragment");
        FundScreens.withText(menu.getDialog().getWindow().getDecorView(), "选择图片").performClick();
        // 选择图片 starts the picker for a result, and the test answers that same intent instead of
        // running a picker.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        // Written into the app's cache directory so the file exists at the path handed back.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 7, 7, 7});
        ArrayList<String> picked = new ArrayList<>(List.of(file.getPath()));
        // Returns the path as a one-element list under the "selectItems" extra with RESULT_OK, as
        // a completed pick.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectItems", picked));
        return file;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T shown(Class<T> type) {
        FundScreens.idle();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return (T) dialogs.get(i);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " showing");
    }

    private static RecyclerView waitRows(Dialog d, int id, int count) {
        RecyclerView list = d.findViewById(id);
        // Waits up to 5000 ms for exactly count items, so options filled in after the dialog opens
        // exist before rows are read or tapped.
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == count, 5000);
        return list;
    }

    private JsonObject newApplication() {
        JsonArray all = backend.store().snapshot("enterprise_applies");
        // Taken from the end of the snapshot; an empty table makes get throw instead of returning
        // null.
        return all.get(all.size() - 1).getAsJsonObject();
    }

    @Test
    public void appliesWithAnotherCityAndANewLicenceReadByOcr() throws Exception {
        ApplyAdjustmentEnterpriseActivity form = openForm("u1");
        // Prefilled from e1; the main-products row stays hidden for this construction firm.
        assertEquals("施工承接", text(form, "type"));
        assertEquals("C:30-60万", text(form, "measure_tv"));
        assertEquals("江苏省-南京市", text(form, "minor_cities_tv"));
        assertEquals("91310104MA1FR0XX1K", text(form, "license_code"));
        assertEquals("450000.00", text(form, "example_amount2"));
        assertEquals(View.GONE, view(form, "main_products_linear").getVisibility());

        // the major city: only provinces of the minor city's region (华东) are offered
        view(form, "major_cities_linear").performClick();
        SelectCityDialog cities = shown(SelectCityDialog.class);
        // Three provinces are offered before any tap.
        RecyclerView rows = waitRows(cities, R.id.select_city_dialog_layout_recycler, 3);
        assertEquals(List.of("上海市", "江苏省", "浙江省"), Screens.rowTexts(rows, R.id.adapter_select_city_dialog_item_name));
        // Tapping a province swaps the same list to its cities; tapping a city then closes the
        // dialog with that single pick.
        Screens.tapRow(rows, 2);
        assertEquals(List.of("杭州市", "宁波市"), Screens.rowTexts(rows, R.id.adapter_select_city_dialog_item_name));
        Screens.tapRow(rows, 0);
        assertFalse(cities.isShowing());
        assertEquals("浙江省-杭州市", text(form, "major_cities_tv"));

        // a new licence picture: the recognised fields replace what was typed
        view(form, "license_image_delete").performClick();
        type(form, "name", "临时名称");
        pickPicture(form, view(form, "license_image"), "licence.jpg");
        // Up to 10000 ms, since the picture is uploaded and read before the fields change.
        BackendRule.waitFor(() -> text(form, "name").equals("上海恒远装饰工程有限公司"), 10000);
        assertEquals("张三", text(form, "person"));
        type(form, "address", "上海市闵行区虹井路120号");

        // No toast means every field passed the checks.
        assertEquals("", submit(form));
        BackendRule.waitFor(form::isFinishing, 10000);
        JsonObject made = newApplication();
        // The seed holds one application with id "1", so the new one becomes "2".
        assertEquals("2", made.get("id").getAsString());
        assertEquals("e1", made.get("eid").getAsString());
        assertEquals("待审核", made.get("status").getAsString());
        JsonObject service = made.getAsJsonObject("serviceInfo");
        assertEquals("浙江省-杭州市", service.get("primary").getAsString());
        assertEquals("江苏省-南京市", service.getAsJsonArray("second").get(0).getAsString());
        assertEquals("C:30-60万", service.get("engage_capacity").getAsString());
        JsonObject info = made.getAsJsonObject("enterpriseInfo");
        assertEquals("上海市闵行区虹井路120号", info.get("address").getAsString());
        // The new licence is stored under a fresh key, project/ plus 32 hex characters plus .jpg,
        // while pictures left alone keep their enterprise/e1/ keys.
        assertTrue(info.get("license_img").getAsString().matches("project/[0-9a-f]{32}\\.jpg"));
        assertEquals("enterprise/e1/construction.jpg", info.get("construction").getAsString());
        JsonArray cases = made.getAsJsonArray("behalfInfo");
        // All three case contracts are carried into the application, each with its stored files.
        assertEquals(3, cases.size());
        assertEquals("enterprise/e1/case3.jpg", cases.get(2).getAsJsonObject().getAsJsonArray("files")
                .get(0).getAsJsonObject().get("url").getAsString());
        assertEquals(2, backend.store().snapshot("oss_objects").size()); // read by OCR, then sent with the form

        // the success page leads to the stored application
        Intent done = shadowOf(form).getNextStartedActivity();
        assertEquals(ApplicationSuccessfulActivity.class.getName(), done.getComponent().getClassName());
        ApplicationSuccessfulActivity success = Robolectric.buildActivity(ApplicationSuccessfulActivity.class, done).setup().get();
        success.findViewById(R.id.activity_application_successful_details).performClick();
        MyEnterpriseActivity detail = Robolectric.buildActivity(MyEnterpriseActivity.class,
                shadowOf(success).getNextStartedActivity()).setup().get();
        RecyclerView shown = detail.findViewById(R.id.recy_my_enterprise);
        BackendRule.waitFor(() -> shown.getAdapter().getItemCount() == 5, 5000);
        // The pending application makes the detail show the in-review prompt together with the
        // applied values.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lin_enter_prompt).getVisibility());
        assertEquals("您的调整申请正在审核中，审核通过后企业信息将按申请内容更新",
                ((TextView) detail.findViewById(R.id.tx_enter_prompt)).getText().toString());
        assertEquals(List.of("浙江省-杭州市"), Screens.rowTexts(shown, R.id.tx_business_info_mcity));
        assertEquals(List.of("上海市闵行区虹井路120号"), Screens.rowTexts(shown, R.id.tx_enter_info_address));
        assertEquals(List.of("发起人：张三"), Screens.rowTexts(shown, R.id.tx_flow_path_promoter));
    }

    @Test
    public void asksForEachRequiredFieldAndShowsTheBackendsRefusal() throws Exception {
        ApplyAdjustmentEnterpriseActivity form = openForm("u1");
        view(form, "license_image_delete").performClick();
        // The licence is the first check: with it removed, the toast asks for it before any other
        // field.
        assertEquals("请选择营业执照", submit(form));
        // The name is cleared before picking so the wait below can tell that OCR has filled it.
        type(form, "name", "");
        pickPicture(form, view(form, "license_image"), "licence.jpg");
        BackendRule.waitFor(() -> !text(form, "name").isEmpty(), 10000); // the licence has been read

        type(form, "name", "");
        assertEquals("请输入企业名称", submit(form));
        type(form, "name", "上海恒远装饰工程有限公司");
        // Seven characters trip the length rule, which wants exactly 18.
        type(form, "license_code", "9131010");
        assertEquals("纳税人识别号必须18位", submit(form));
        type(form, "license_code", "91310104MA1FR0XX1K");

        // another legal representative than the contact needs a letter of authorisation
        type(form, "person", "王五");
        // The authorisation slot appears only while the legal representative differs from the
        // contact, and hides again once they match.
        assertEquals(View.VISIBLE, view(form, "power_image_linear").getVisibility());
        assertEquals("请选择法人授权书", submit(form));
        type(form, "person", "张三");
        assertEquals(View.GONE, view(form, "power_image_linear").getVisibility());

        view(form, "construction_delete").performClick();
        assertEquals("请选择施工资质", submit(form));
        // Answering that there is no qualification removes the need for its picture.
        view(form, "construction_no").performClick();

        type(form, "example_amount3", "");
        assertEquals("请输入案例合同3合同金额", submit(form));
        // Cleared so the toast read below can only come from the text change, not from a submit.
        ShadowToast.reset();
        type(form, "example_amount3", "12.345");
        FundScreens.idle();
        // Input is cut after two decimals, 12.345 to 12.34, not rounded to 12.35, and the toast
        // appears while typing.
        assertEquals("12.34", text(form, "example_amount3"));
        assertEquals("输入请控制小数点后2位", ShadowToast.getTextOfLatestToast());

        // meanwhile another application of the firm is waiting: the backend refuses a second one
        JsonObject waiting = backend.store().find("enterprise_applies", "id", "1").deepCopy();
        waiting.addProperty("id", "9");
        waiting.addProperty("status", "待审核");
        backend.store().insert("enterprise_applies", waiting);
        // The result is ignored because the refusal comes from the backend later, not at once.
        submit(form);
        BackendRule.waitFor(() -> "已有待审核的调整申请，请等待审核结果".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(form.isFinishing());
        // Two records, the seeded one and the inserted copy: the refused submit stored nothing.
        assertEquals(2, backend.store().snapshot("enterprise_applies").size());
    }

    @Test
    public void aMaterialMerchantPicksProductsAndServiceCities() throws Exception {
        ApplyAdjustmentEnterpriseActivity form = openForm("u2");
        // For the merchant e2 the form shows products and their service cities instead of a major
        // city.
        assertEquals("瓷砖", text(form, "main_products_tv"));
        assertEquals("全国", text(form, "main_products_city_tv"));
        assertEquals(View.GONE, view(form, "major_cities_linear").getVisibility());
        assertEquals(View.VISIBLE, view(form, "factory_details").getVisibility());

        // products: a made-to-order one needs factory photos
        view(form, "main_products_linear").performClick();
        SelectProductsDialog products = shown(SelectProductsDialog.class);
        // Seven options across the three groups listed on the left.
        RecyclerView options = waitRows(products, R.id.select_products_dialog_layout_recycler, 7);
        RecyclerView groups = products.findViewById(R.id.select_products_dialog_layout_recycler_left);
        assertEquals(List.of("标准品", "订制品", "保险"), Screens.rowTexts(groups, R.id.adapter_select_products_dialog_left_name));
        assertEquals("定制柜体", Screens.rowTexts(options, R.id.adapter_select_products_dialog_content_name).get(3));
        // Row 3 is the made-to-order cabinet; the dialog allows several picks and closes only on
        // its button.
        Screens.tapRow(options, 3);
        products.findViewById(R.id.select_products_dialog_layout_button).performClick();
        assertFalse(products.isShowing());
        // The picks are joined with a full-width comma in the order they were made.
        assertEquals("瓷砖，定制柜体", text(form, "main_products_tv"));

        // service cities, several: 全国 is dropped for two cities of 江苏省
        view(form, "main_products_city_linear").performClick();
        SelectCityDialog cities = shown(SelectCityDialog.class);
        RecyclerView rows = waitRows(cities, R.id.select_city_dialog_layout_recycler, 5);
        Screens.tapRow(rows, 0); // 全国
        Screens.tapRow(rows, 0); // 全国 again: no longer picked
        // The province tab swaps the list to provinces, where row 2 opens that province's cities.
        cities.findViewById(R.id.select_city_dialog_layout_province).performClick();
        Screens.tapRow(rows, 2); // 江苏省
        Screens.tapRow(rows, 0);
        Screens.tapRow(rows, 1);
        cities.findViewById(R.id.select_city_dialog_layout_button).performClick();
        assertEquals("江苏省-南京市，江苏省-苏州市", text(form, "main_products_city_tv"));

        // A made-to-order product makes factory photos required.
        assertEquals("请选择工厂照片", submit(form));
        // The factory slot is a grid, so pickPicture taps its add cell.
        pickPicture(form, view(form, "factory_details_gridview6"), "factory.jpg");
        submit(form);
        BackendRule.waitFor(form::isFinishing, 10000);

        JsonObject made = newApplication();
        assertEquals("e2", made.get("eid").getAsString());
        JsonObject service = made.getAsJsonObject("serviceInfo");
        assertEquals("江苏省-南京市，江苏省-苏州市", service.get("primary").getAsString());
        JsonArray labels = service.getAsJsonArray("product_labels");
        assertEquals(2, labels.size());
        // Label 1 is the newly picked product, after the existing one.
        assertEquals("订制品", labels.get(1).getAsJsonObject().get("type").getAsString());
        assertEquals("定制柜体", labels.get(1).getAsJsonObject().get("name").getAsString());
        JsonObject info = made.getAsJsonObject("enterpriseInfo");
        assertEquals("enterprise/e2/bank.jpg", info.get("bank_account_license").getAsString());
        // factory_imgs is stored as a JSON string, so it is parsed again before reading.
        JsonArray factory = JsonParser.parseString(info.get("factory_imgs").getAsString()).getAsJsonArray();
        assertEquals("factory.jpg", factory.get(0).getAsJsonObject().get("name").getAsString());
        // The picture's url is a key in oss_objects, so the file was uploaded before the form was
        // sent.
        assertNotNull(backend.store().find("oss_objects", "key", factory.get(0).getAsJsonObject().get("url").getAsString()));
    }
}
