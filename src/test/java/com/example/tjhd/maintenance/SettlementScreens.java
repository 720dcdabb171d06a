package com.example.tjhd.maintenance;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.project_details.project_fund_management.FundScreens;
import com.example.tjhd.support.BackendRule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Hosting an order's detail pages and working their button bars, for the settlement and payment tests. */
final class SettlementScreens {
    private SettlementScreens() {
    }

    /** A page of an order's detail, hosted as the order's detail screen hosts it: the extras on the screen's intent. */
    static FragmentActivity host(Fragment page, String code, String dispatchId) {
        freshTapGuard();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class)
                .putExtra("code", code).putExtra("dispatch_id", dispatchId);
        FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();
        act.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return act;
    }

    /** Waits until cond holds, letting the main looper's clock run (for posted, delayed work). */
    static void waitFor(BooleanSupplier cond) {
        BackendRule.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            return cond.getAsBoolean();
        }, 5000);
    }

    /**
     * The fast-tap guard (Util.isClickAllowed) as a freshly started app has it: each test's clock
     * starts over, so a tap time left by an earlier test in this process could swallow a tap.
     */
    static void freshTapGuard() {
        try {
            java.lang.reflect.Field last = Util.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, Long.MIN_VALUE / 2);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets a second pass so the screens' fast-tap guard takes the next tap. */
    static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** The labels of the settlement page's button bar, sorted. */
    static List<String> buttons(FragmentActivity act) {
        RecyclerView bar = act.findViewById(R.id.fragment_page2_button);
        if (bar.getVisibility() != View.VISIBLE) {
            return List.of();
        }
        List<String> shown = FundScreens.texts(bar);
        java.util.Collections.sort(shown);
        return shown;
    }

    /** Taps the bar button with this label. */
    static void tapButton(FragmentActivity act, String label) {
        pause();
        RecyclerView bar = act.findViewById(R.id.fragment_page2_button);
        FundScreens.texts(bar);
        View button = FundScreens.withText(bar, label);
        assertNotNull("no button " + label, button);
        button.performClick();
        FundScreens.idle();
    }

    /** Taps the text as a user does: the nearest view under the finger that takes taps. */
    static void tapText(View root, String text) {
        View v = FundScreens.withText(root, text);
        assertNotNull("no " + text, v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        FundScreens.idle();
    }

    /** Taps the text in the latest dialog. */
    static void tapInDialog(String text) {
        FundScreens.idle();
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }
}
