/*
 * Robolectric tests of the material ordering screens, run as user u1 against the backend seeded
 * from seed/survey.json. They cover editing a material entry and returning it, choosing order
 * persons in the list and through search, placing an order for a material from its details page,
 * and showing order photos from a chosen index. Screens are chained by hand: each test takes the
 * intent a screen started and builds the next activity from it. The child's result code and intent
 * are then passed to the parent through receiveResult. tap clicks and then idles the main looper,
 * so toasts, finishes and results are visible right after it.
 */
package com.example.tjhd.construction.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.material_plan.constructor.material_item_data;
import com.example.tjhd.material_plan.new_material.new_editor_material_Activity;
import com.example.tjhd.material_plan.orders_person.So_orders_choose_person_Activity;
import com.example.tjhd.material_plan.orders_person.orders_choose_person_Activity;
import com.example.tjhd.project_details.material_control.dailyRecord.materialPlaceOrderActivity;
import com.example.tjhd.project_details.material_control.material_control_details_Activity;
import com.example.tjhd.project_details.material_tracking.OrderPhotoActivity;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaterialOrderTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/survey.json");

    @Before
    public void signIn() {
        backend.signInAs("u1");
    }

    /**
     * Builds an explicit intent for the given activity class in the test application.
     */
    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editsAMaterialEntryAndHandsItBack() throws Exception {
        // The entry has an empty unit, a used_unit of "张", a used_price of 38.5 and a null remark;
        // the number "20" and "770.00" passed below match 20 × 38.5.
        String json = "{\"name\":\"防火石膏板\",\"brand_name\":\"可耐福\",\"stander\":\"1200*2400*12mm\",\"unit\":\"\","
                + "\"used_unit\":\"张\",\"used_price\":\"38.5\",\"image\":\"\",\"remark\":null}";
        new_editor_material_Activity a = Robolectric.buildActivity(new_editor_material_Activity.class,
                intent(new_editor_material_Activity.class).putExtra("type", "edit").putExtra("position", 2)
                        .putExtra("material_item_data", new material_item_data(json, "20", "770.00"))).setup().get();
        assertEquals("编辑材料", text(a, R.id.activity_new_editor_material_title));
        assertEquals("1200*2400*12mm", text(a, R.id.activity_new_editor_material_ggxh));
        // The unit field shows used_unit, since unit is empty.
        assertEquals("张", text(a, R.id.activity_new_editor_material_dw));
        assertEquals("38.5", text(a, R.id.activity_new_editor_material_dj));
        // A null remark is shown as an empty field.
        assertEquals("", text(a, R.id.activity_new_editor_material_bz));
        assertEquals("20", text(a, R.id.activity_new_editor_material_sl));

        ((EditText) a.findViewById(R.id.activity_new_editor_material_dj)).setText("38.555"); // two decimals at most
        // The price is cut to two decimals, giving 38.55, not rounded to 38.56.
        assertEquals("38.55", text(a, R.id.activity_new_editor_material_dj));
        ((EditText) a.findViewById(R.id.activity_new_editor_material_name)).setText("");
        tap(a, R.id.activity_new_editor_material_button);
        // An empty name is refused with a toast, and the editor stays open.
        assertEquals("请输入材料名称", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        ((EditText) a.findViewById(R.id.activity_new_editor_material_name)).setText("防火石膏板（加厚）");
        tap(a, R.id.activity_new_editor_material_button);
        assertTrue(a.isFinishing());
        // Result code 3 with the position from the intent lets the caller replace the right row.
        assertEquals(3, shadowOf(a).getResultCode());
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("position", -1));
        // The saved entry is read back from the activity's static material_item_data; its JSON
        // uses spec, unit and budget_price_tax for the spec, unit and price fields.
        JSONObject saved = new JSONObject(new_editor_material_Activity.material_item_data.getJson());
        assertEquals("防火石膏板（加厚）", saved.getString("name"));
        assertEquals("1200*2400*12mm", saved.getString("spec"));
        assertEquals("张", saved.getString("unit"));
        assertEquals("38.55", saved.getString("budget_price_tax"));
        assertEquals("20", new_editor_material_Activity.material_item_data.getNumber());
    }

    @Test
    public void choosesOrderPersonsInTheListAndThroughTheSearch() throws Exception {
        // The picker loads the people of project 1001, and choose_me is "no".
        orders_choose_person_Activity a = Robolectric.buildActivity(orders_choose_person_Activity.class,
                intent(orders_choose_person_Activity.class).putExtra("xmid", "1001").putExtra("choose_me", "no")).setup().get();
        RecyclerView list = a.findViewById(R.id.activity_orders_choose_person_recycler);
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 4, 5000);
        assertEquals(List.of("张三", "李四", "王五", "赵六"), Screens.rowTexts(list, R.id.adapter_add_person_person_name));
        // The phone line joins the phone number and the company with " - ".
        assertEquals("13600000002 - 恒力暖通安装有限公司", Screens.rowTexts(list, R.id.adapter_add_person_person_phone).get(3));
        Button confirm = a.findViewById(R.id.activity_orders_choose_person_but);
        Screens.tapRow(list, 0); // the signed-in user cannot choose himself
        assertEquals("确定(0)", confirm.getText().toString());
        Screens.tapRow(list, 1);
        assertEquals("确定(1)", confirm.getText().toString());

        // The search screen is opened as a separate activity, and its intent is kept to deliver
        // its result back.
        tap(a, R.id.activity_orders_choose_person_so);
        Intent search = shadowOf(a).getNextStartedActivity();
        So_orders_choose_person_Activity so = Robolectric.buildActivity(So_orders_choose_person_Activity.class, search).setup().get();
        // The button with id "cancel" runs the search; with no text it only shows a toast.
        tap(so, R.id.activity_so_orders_choose_person_cancel);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        ((EditText) so.findViewById(R.id.activity_so_orders_choose_person_edittext)).setText("品牌方");
        tap(so, R.id.activity_so_orders_choose_person_cancel);
        RecyclerView found = so.findViewById(R.id.activity_so_orders_choose_person_recycler);
        // Searching for the role returns one person.
        BackendRule.waitFor(() -> found.getAdapter().getItemCount() == 1, 5000);
        assertEquals(List.of("王五"), Screens.rowTexts(found, R.id.adapter_add_person_person_name));
        Screens.tapRow(found, 0);
        // The count carries the list choice into the search, so one pick there makes 2.
        assertEquals("确定(2)", text(so, R.id.activity_so_orders_choose_person_button));
        tap(so, R.id.activity_so_orders_choose_person_button);
        assertTrue(so.isFinishing());
        // Confirming in the search finishes with result code 2.
        assertEquals(2, shadowOf(so).getResultCode());

        shadowOf(a).receiveResult(search, 2, null); // confirmed in the search: the picker answers
        assertTrue(a.isFinishing());
        // The picker answers its own caller with code 101 and a JSON array of the chosen people in
        // the order chosen.
        assertEquals(101, shadowOf(a).getResultCode());
        JSONArray chosen = new JSONArray(shadowOf(a).getResultIntent().getStringExtra("json"));
        assertEquals(2, chosen.length());
        assertEquals("李四", chosen.getJSONObject(0).getString("name"));
        assertEquals("u2", chosen.getJSONObject(0).getString("uid_long"));
        assertEquals("p2", chosen.getJSONObject(0).getString("uid"));
        assertEquals("王五", chosen.getJSONObject(1).getString("name"));
        assertEquals("品牌方", chosen.getJSONObject(1).getString("e_role"));
    }

    /**
     * Saves a material in the editor that the order page opened (a new one with a picture from the
     * picker, uploaded on saving), and hands the answer back to the order page.
     */
    private static void saveEntry(materialPlaceOrderActivity order, String name, String number, String price) throws Exception {
        // Takes the editor start that the order page has just queued.
        Intent edit = shadowOf(order).getNextStartedActivityForResult().intent;
        new_editor_material_Activity e = Robolectric.buildActivity(new_editor_material_Activity.class, edit).setup().get();
        // Only new entries pick a picture; an edited entry keeps its own.
        if (edit.getStringExtra("type").equals("new")) {
            tap(e, R.id.activity_new_editor_material_imageview);
            Intent picker = shadowOf(e).getNextStartedActivityForResult().intent;
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
            // A small file is written so the picker can return a real path.
            Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
            // The picker result lists the chosen paths under "selectItems".
            shadowOf(e).receiveResult(picker, Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra("selectItems", new ArrayList<>(List.of(file.getPath()))));
        }
        ((EditText) e.findViewById(R.id.activity_new_editor_material_name)).setText(name);
        ((EditText) e.findViewById(R.id.activity_new_editor_material_dw)).setText("桶");
        ((EditText) e.findViewById(R.id.activity_new_editor_material_sl)).setText(number);
        ((EditText) e.findViewById(R.id.activity_new_editor_material_dj)).setText(price);
        tap(e, R.id.activity_new_editor_material_button);
        // Saving a new entry uploads its picture first, so the test waits for the editor to
        // finish.
        BackendRule.waitFor(e::isFinishing, 5000);
        // Passes the editor's result back to the order page, which adds or replaces the row.
        shadowOf(order).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
    }

    @Test
    public void placesTheOrderOfAMaterialWaitingOnIt() throws Exception {
        // Material CL003 opens with show_button true, so its order button can appear once loaded.
        material_control_details_Activity d = Robolectric.buildActivity(material_control_details_Activity.class,
                intent(material_control_details_Activity.class).putExtra("code", "CL003").putExtra("project_name", "星河咖啡南京西路店")
                        .putExtra("global_id", "G1001").putExtra("project_id", "1001").putExtra("show_button", true)).setup().get();
        View button = d.findViewById(R.id.activity_material_details_button);
        BackendRule.waitFor(() -> button.getVisibility() == View.VISIBLE, 5000);
        // The seeded material must still be ordered, and its deadline is shown.
        assertEquals("请于07-02前下单", text(d, R.id.activity_material_details_msg));
        button.performClick();
        Intent toOrder = shadowOf(d).getNextStartedActivityForResult().intent;
        materialPlaceOrderActivity o = Robolectric.buildActivity(materialPlaceOrderActivity.class, toOrder).setup().get();

        tap(o, R.id.activity_material_place_order_add);
        saveEntry(o, "墙面乳胶漆", "10", "120");
        tap(o, R.id.activity_material_place_order_add);
        saveEntry(o, "耐水腻子", "5", "60");
        RecyclerView list = o.findViewById(R.id.activity_material_place_order_recycler);
        assertEquals(List.of("墙面乳胶漆", "耐水腻子"), Screens.rowTexts(list, R.id.adapter_material_place_order_item_name));
        // Tapping row 1 opens the editor in edit mode for that row, so saveEntry changes it
        // without a new picture.
        Screens.tapRow(list, 1);
        saveEntry(o, "耐水腻子", "8", "60");
        // Subtotals are quantity × price with two decimals: 10 × 120 = 1200.00, and 8 × 60 =
        // 480.00.
        assertEquals(List.of("数量：10  单价：120  小计：1200.00", "数量：8  单价：60  小计：480.00"),
                Screens.rowTexts(list, R.id.adapter_material_place_order_item_number));
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.adapter_material_place_order_item_image).performClick();
        Intent photos = shadowOf(o).getNextStartedActivity();
        assertEquals(OrderPhotoActivity.class.getName(), photos.getComponent().getClassName());
        // The photo screen gets every entry's picture, starting at the tapped row (1) out of 2.
        assertEquals(2, photos.getStringArrayListExtra("photo").size());
        assertTrue(photos.getStringArrayListExtra("photo").get(1).endsWith(".jpg"));
        assertEquals(1, photos.getIntExtra("position", -1));
        assertEquals(2, photos.getIntExtra("total", -1));

        tap(o, R.id.activity_material_place_order_person);
        // the picker, once the project's people have come (OrderPhotoActivity's start lies below it)
        BackendRule.waitFor(() -> shadowOf(o).peekNextStartedActivityForResult() != null && orders_choose_person_Activity.class.getName()
                .equals(shadowOf(o).peekNextStartedActivityForResult().intent.getComponent().getClassName()), 5000);
        Intent pick = shadowOf(o).getNextStartedActivityForResult().intent;
        orders_choose_person_Activity p = Robolectric.buildActivity(orders_choose_person_Activity.class, pick).setup().get();
        RecyclerView people = p.findViewById(R.id.activity_orders_choose_person_recycler);
        // Rows 1 and 2 are picked; row 0, the signed-in user, cannot be chosen.
        Screens.tapRow(people, 1);
        Screens.tapRow(people, 2);
        tap(p, R.id.activity_orders_choose_person_but);
        shadowOf(o).receiveResult(pick, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        // The chosen names are shown joined with "、".
        assertEquals("李四、王五", text(o, R.id.activity_material_place_order_person));

        ((EditText) o.findViewById(R.id.activity_material_place_order_content)).setText("周五前送到");
        tap(o, R.id.activity_material_place_order_submit);
        BackendRule.waitFor(o::isFinishing, 5000);
        // The first stored order is read back as org.json for the checks.
        JSONObject order = new JSONObject(backend.store().snapshot("material_orders").get(0).toString());
        assertEquals("CL003", order.getString("code"));
        assertEquals("周五前送到", order.getString("remark"));
        JSONArray materials = order.getJSONArray("materials");
        assertEquals(2, materials.length());
        // Row 1 holds the edited values, quantity 8 with subtotal 480.00.
        assertEquals("8", materials.getJSONObject(1).getString("number"));
        assertEquals("480.00", materials.getJSONObject(1).getString("subtotal"));
        assertTrue(materials.getJSONObject(0).getString("image").endsWith(".jpg"));
        // The second chosen person is stored with uid_long u3.
        assertEquals("u3", order.getJSONArray("persons").getJSONObject(1).getString("uid_long"));

        // Reporting success back to the details page makes it reload the material.
        shadowOf(d).receiveResult(toOrder, Activity.RESULT_OK, null);
        BackendRule.waitFor(() -> text(d, R.id.activity_material_details_status).equals("当前状态：待发货"), 5000);
        // After ordering, the deadline message is cleared and the order button hidden.
        assertEquals("", text(d, R.id.activity_material_details_msg));
        assertEquals(View.GONE, button.getVisibility());

        // a project with nobody to pick: the page says so
        materialPlaceOrderActivity none = Robolectric.buildActivity(materialPlaceOrderActivity.class,
                intent(materialPlaceOrderActivity.class).putExtra("code", "CL003").putExtra("project_id", "1002")).setup().get();
        tap(none, R.id.activity_material_place_order_person);
        BackendRule.waitFor(() -> "该项目暂无可选择的下单人".equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    @Test
    public void showsTheOrderPhotosFromTheChosenOne() {
        ArrayList<String> photos = new ArrayList<>(List.of("https://files.example/order/a.jpg",
                "https://files.example/order/b.jpg", "https://files.example/order/c.jpg"));
        // The screen opens on photo index 1 of 3.
        OrderPhotoActivity a = Robolectric.buildActivity(OrderPhotoActivity.class, intent(OrderPhotoActivity.class)
                .putStringArrayListExtra("photo", photos).putExtra("position", 1).putExtra("total", 3)).setup().get();
        RecyclerView list = a.findViewById(R.id.recy_photo_details);
        assertEquals(3, list.getAdapter().getItemCount());
        // The counter shows index 1 as "2/3", counting from one.
        assertEquals(List.of("2/3"), Screens.rowTexts(list, R.id.adapter_order_photo_item_number));
        Screens.tapRow(list, 1);
        // Tapping a photo closes the screen.
        assertTrue(a.isFinishing());
    }
}
