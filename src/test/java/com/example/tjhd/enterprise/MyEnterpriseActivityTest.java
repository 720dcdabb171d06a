/*
 * Covers 我的企业 through Robolectric against a seeded BackendRule: the user's own enterprise with the
 * notice of a refused application, the ID card pictures, the list of applications leading to one
 * application's detail, and an account that belongs to no enterprise. openOwn opens the
 * own-enterprise screen and waits for its five rows; ApplyAdjustmentEnterpriseTest uses it too to
 * reach the adjustment form. The tests seed or strip store entries before signing in, then read
 * the screen, popup or started intents, and some also check what the screen wrote back to the
 * store.
 */
package com.example.tjhd.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** 我的企业: the user's enterprise, its audit notice, its applications and one application's detail. */
@RunWith(RobolectricTestRunner.class)
public class MyEnterpriseActivityTest {
    @Rule
    public BackendRule backend = new BackendRule("seed/enterprise.json");

    /** Opens the screen as the mine page does (type "1": the user's own enterprise). */
    static MyEnterpriseActivity openOwn() {
        // Extra "type" "1" opens the signed-in user's own enterprise; a single application's
        // detail is opened with an "id" extra instead.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyEnterpriseActivity.class).putExtra("type", "1");
        MyEnterpriseActivity a = Robolectric.buildActivity(MyEnterpriseActivity.class, intent).setup().get();
        RecyclerView rows = a.findViewById(R.id.recy_my_enterprise);
        // Five rows mean the enterprise has loaded; callers must sign in first, since no sign-in
        // happens here.
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() == 5, 5000);
        return a;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheEnterpriseAndReopensTheFormFromTheAuditNotice() throws Exception {
        backend.signInAs("u1");
        MyEnterpriseActivity a = openOwn();
        RecyclerView rows = a.findViewById(R.id.recy_my_enterprise);
        assertEquals("我的企业", text(a.getWindow().getDecorView(), R.id.tx_my_enterprise_title));
        assertEquals(List.of("张三"), Screens.rowTexts(rows, R.id.tx_enter_userinfo_name));
        assertEquals(List.of("施工承接"), Screens.rowTexts(rows, R.id.tx_business_info_type));
        assertEquals(List.of("江苏省-南京市"), Screens.rowTexts(rows, R.id.tx_business_info_city));
        assertEquals(List.of("上海恒远装饰工程有限公司"), Screens.rowTexts(rows, R.id.tx_enter_info_name));
        assertEquals(List.of("91310104MA1FR0XX1K"), Screens.rowTexts(rows, R.id.tx_enter_info_license_code));
        assertEquals(List.of("450000.00"), Screens.rowTexts(rows, R.id.tx_example_case_two));
        assertEquals(List.of("申请调整"), Screens.rowTexts(rows, R.id.tx_enter_apply));

        // the refused application's notice is open until the user closes it
        PopupWindow notice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(notice.isShowing());
        assertEquals("审核不通过", text(notice.getContentView(), R.id.tx_apply_type));
        notice.getContentView().findViewById(R.id.but_apply).performClick(); // 重新调整
        BackendRule.waitFor(() -> !notice.isShowing(), 5000);
        // Closing the notice stores notice_closed "1" on that application, which keeps it closed
        // when the screen loads again.
        assertEquals("1", backend.store().find("enterprise_applies", "id", "1").get("notice_closed").getAsString());

        Intent form = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ApplyAdjustmentEnterpriseActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("e1", form.getStringExtra("eid"));
        // enter_json wraps the enterprise in a "data" object, the shape the form is filled from.
        JSONObject shown = new JSONObject(form.getStringExtra("enter_json")).getJSONObject("data");
        assertEquals("上海恒远装饰工程有限公司", shown.getJSONObject("enterpriseInfo").getString("enterprise_name"));

        // reloaded: the notice stays closed
        openOwn();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** A stored 4x4 picture of one colour, as an upload leaves it. */
    private void storePicture(String key, String pngBase64) {
        // Stored with the bucket, key, content type and base64 body of an uploaded object, so the
        // screen loads it by key like a real upload.
        JsonObject o = new JsonObject();
        o.addProperty("bucket", "tjhd-app");
        o.addProperty("key", key);
        o.addProperty("content_type", "image/png");
        o.addProperty("base64", pngBase64);
        // Inserted under the store's own monitor, as the other direct store edit in this class is.
        synchronized (backend.store()) {
            backend.store().insert("oss_objects", o);
        }
    }

    /** The colour in the middle of the picture that the view shows. */
    private static int middle(ImageView v) {
        // Until a bitmap is set this returns 0, which is neither RED nor BLUE, so the wait keeps
        // polling.
        if (!(v.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        android.graphics.Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        // For a 4x4 bitmap the sampled pixel is (2, 2).
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsTheIdCardsFrontAndBackEachInItsOwnSlot() {
        storePicture("enterprise/e1/card_font.jpg", // red
                "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGP4z8AARwzEcQCukw/x0F8jngAAAABJRU5ErkJggg==");
        storePicture("enterprise/e1/card_back.jpg", // blue
                "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGNgYPiPhIjiAACOsw/xs6MvMwAAAABJRU5ErkJggg==");
        backend.signInAs("u1");
        RecyclerView rows = openOwn().findViewById(R.id.recy_my_enterprise);
        // The list is dropped; the call runs before the image views are looked up inside the rows.
        Screens.rowTexts(rows, View.NO_ID);
        ImageView front = rows.findViewById(R.id.ima_idcard_font);
        ImageView back = rows.findViewById(R.id.ima_idcard_back);
        List<Integer> pictures = List.of(Color.RED, Color.BLUE);
        // Waits until both slots show either colour, then asserts each exactly, so swapped front
        // and back pictures fail instead of passing.
        BackendRule.waitFor(() -> pictures.contains(middle(front)) && pictures.contains(middle(back)), 5000);
        assertEquals(Color.RED, middle(front));
        assertEquals(Color.BLUE, middle(back));
    }

    @Test
    public void listsTheApplicationsAndShowsOnesDetail() {
        backend.signInAs("u1");
        MyEnterpriseActivity a = openOwn();
        a.findViewById(R.id.tx_my_enterprise_apply).performClick();
        Intent records = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("e1", records.getStringExtra("eid"));
        ApplyRecordActivity list = Robolectric.buildActivity(ApplyRecordActivity.class, records).setup().get();
        RecyclerView applies = list.findViewById(R.id.activity_apply_record_recycler);
        // One record: the seeded refused application.
        BackendRule.waitFor(() -> applies.getAdapter().getItemCount() == 1, 5000);
        assertEquals(List.of("不通过"), Screens.rowTexts(applies, R.id.adapter_apply_record_item_status));
        assertEquals(List.of("2024-03-01 10:00:00"), Screens.rowTexts(applies, R.id.adapter_apply_record_item_time));

        Screens.tapRow(applies, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        // Tapping a record passes its id, which opens the same activity as a read-only detail.
        assertEquals("1", detail.getStringExtra("id"));
        MyEnterpriseActivity shown = Robolectric.buildActivity(MyEnterpriseActivity.class, detail).setup().get();
        RecyclerView rows = shown.findViewById(R.id.recy_my_enterprise);
        // Still five rows: the audit row takes the place of the 申请调整 row.
        BackendRule.waitFor(() -> rows.getAdapter().getItemCount() == 5, 5000); // no 申请调整 row, an audit row
        assertEquals("查看详情", text(shown.getWindow().getDecorView(), R.id.tx_my_enterprise_title));
        assertEquals(View.GONE, shown.findViewById(R.id.tx_my_enterprise_apply).getVisibility());
        assertEquals(List.of("审批人：王审核"), Screens.rowTexts(rows, R.id.tx_flow_path_approved));
        assertEquals(List.of("(不通过)"), Screens.rowTexts(rows, R.id.tx_flow_path_approved_type));
        assertEquals(List.of("原因：   营业执照照片不清晰"), Screens.rowTexts(rows, R.id.tx_flow_path_approved_remark));
        // An empty list: no row offers 申请调整 in the detail view.
        assertEquals(List.of(), Screens.rowTexts(rows, R.id.tx_enter_apply));
        assertEquals(View.GONE, shown.findViewById(R.id.lin_enter_prompt).getVisibility());
    }

    @Test
    public void anAccountOutsideAnyEnterpriseIsToldSo() {
        synchronized (backend.store()) {
            // Removing every worker entry of u1 leaves the account outside any enterprise.
            backend.store().all("workers").removeIf(w -> w.get("uid").getAsString().equals("u1"));
        }
        backend.signInAs("u1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyEnterpriseActivity.class).putExtra("type", "1");
        MyEnterpriseActivity a = Robolectric.buildActivity(MyEnterpriseActivity.class, intent).setup().get();
        BackendRule.waitFor(() -> "您还没有加入企业".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The list stays empty; only the toast reports the missing enterprise.
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.recy_my_enterprise)).getAdapter().getItemCount());
    }
}
