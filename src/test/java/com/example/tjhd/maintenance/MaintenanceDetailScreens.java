package com.example.tjhd.maintenance;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.application.MyApplication;
import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.project_details.project_fund_management.FundScreens;
import com.example.tjhd.support.BackendRule;
import com.example.tjhd.support.Screens;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Opening an order's detail as the list does and reading or working its first page. */
final class MaintenanceDetailScreens {
    private MaintenanceDetailScreens() {
    }

    /** The menu rights sign-in loads: every page of repair (885-889) and emergency (890-894) orders. */
    static void grantAllPages() {
        for (int code = 885; code <= 894; code++) {
            MyApplication.mGetMenuUser.put(String.valueOf(code), "RW");
        }
    }

    /** Opens the detail as the list does (code, the row's dispatch id, no page to jump to). */
    static maintenanceMattersDetailActivity open(String code, String dispatchId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), maintenanceMattersDetailActivity.class)
                .putExtra("code", code).putExtra("dispatch_id", dispatchId).putExtra("jump_name", "");
        maintenanceMattersDetailActivity a = Robolectric.buildActivity(maintenanceMattersDetailActivity.class, intent)
                .setup().get();
        waitForSections(a, "单据信息");
        return a;
    }

    /**
     * Waits until the first page's sections are shown. The page refills its list in place and
     * tells the adapter 50 ms later, so the clock is moved past that too: the rows then match the
     * answer that drew the sections.
     */
    static void waitForSections(maintenanceMattersDetailActivity a, String... titles) {
        List<String> want = List.of(titles);
        BackendRule.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            return sections(a).containsAll(want);
        }, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
    }

    /** The titles of the shown sections. */
    static List<String> sections(maintenanceMattersDetailActivity a) {
        RecyclerView list = a.findViewById(R.id.fragment_page1_recycler);
        return Screens.rowTexts(list, R.id.adapter_maintenance_matters_details_recycler_name);
    }

    /** The order's status as the first section shows it. */
    static String status(maintenanceMattersDetailActivity a) {
        RecyclerView list = a.findViewById(R.id.fragment_page1_recycler);
        return Screens.rowTexts(list, R.id.adapter_maintenance_matters_details_recycler_status).get(0);
    }

    /** Every text the sections show, in order. */
    static List<String> texts(maintenanceMattersDetailActivity a) {
        return FundScreens.texts((RecyclerView) a.findViewById(R.id.fragment_page1_recycler));
    }

    /** The action buttons at the bottom, left to right. */
    static List<String> buttons(maintenanceMattersDetailActivity a) {
        RecyclerView row = a.findViewById(R.id.fragment_page1_button);
        List<String> out = new ArrayList<>();
        if (row.getVisibility() != View.VISIBLE) {
            return out;
        }
        for (int i = row.getAdapter().getItemCount() - 1; i >= 0; i--) {
            out.add(((TextView) button(row, i)).getText().toString());
        }
        return out;
    }

    /** Taps the bottom button with this text (scrolling to it), past the double-tap guard. */
    static void tap(maintenanceMattersDetailActivity a, String text) {
        RecyclerView row = a.findViewById(R.id.fragment_page1_button);
        for (int i = 0; i < row.getAdapter().getItemCount(); i++) {
            View b = button(row, i);
            if (((TextView) b).getText().toString().equals(text)) {
                pastDoubleTapGuard();
                b.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no button " + text + " in " + buttons(a));
    }

    /** Taps 更多 and then this action in the list it opens. */
    static void tapMore(maintenanceMattersDetailActivity a, String text) {
        tap(a, "更多");
        pastDoubleTapGuard();
        tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets time pass so that the app's guard against double taps (Util.isClickAllowed, which keeps the
     * last tap's time across screens and tests) lets the next tap through.
     */
    static void pastDoubleTapGuard() {
        while (!Util.isClickAllowed()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Taps the list row (under root) that shows this text. */
    static void tapRow(View root, String text) {
        if (root instanceof RecyclerView) {
            FundScreens.texts((RecyclerView) root);
        }
        View v = FundScreens.withText(root, text);
        assertNotNull("no row " + text, v);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View button(RecyclerView row, int position) {
        row.scrollToPosition(position);
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 1080, 200);
        RecyclerView.ViewHolder holder = row.findViewHolderForAdapterPosition(position);
        assertNotNull("button " + position + " not laid out", holder);
        return holder.itemView.findViewById(R.id.adapter_details_button_view);
    }
}
