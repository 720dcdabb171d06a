/*
 * Test helpers for RecyclerViews whose rows hold further RecyclerViews. Rows are only bound after
 * a measure and layout pass, so both public helpers first lay the root out at 1080 px wide and at
 * least 2000 px tall, three times, idling the main looper each time. texts then collects every
 * visible non-empty text in pre-order. tap finds the first view showing the text and climbs to the
 * row directly under the nearest RecyclerView. It clicks the first view with a click listener in
 * that row, or the text's own view if the row has none, and then idles.
 */
package com.example.tjhd.settlements;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Reading and tapping nested settlement lists (lists inside list rows). */
final class SettlementScreens {
    private SettlementScreens() {
    }

    /** Lays the view out tall enough for every row and returns every text shown under it, in order. */
    static List<String> texts(View root) {
        layout(root);
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /** Taps the first clickable view of the inner row that shows this text (or the text's view itself). */
    static void tap(View root, String text) {
        layout(root);
        View found = find(root, text);
        if (found == null) {
            throw new AssertionError("no view shows " + text + " in " + texts(root));
        }
        View row = found;
        // Stops when the parent is a RecyclerView, so the row is an item of the innermost list
        // holding the text. With no RecyclerView above, it climbs to the topmost View.
        while (row.getParent() instanceof View && !(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        // Searches the row itself first, then depth-first. A listener on an earlier sibling wins
        // over one on the text's own view.
        View target = clickable(row);
        (target == null ? found : target).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layout(View root) {
        // One pass can bind inner lists whose rows need a further pass of their own. Three passes
        // cover two levels of nesting.
        for (int i = 0; i < 3; i++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
            // A short measured height still gets 2000 px; for example, a measured 600 is laid out
            // 2000 tall. Taller content keeps its measured height, up to the 20000 limit.
            root.layout(0, 0, 1080, Math.max(root.getMeasuredHeight(), 2000));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void collect(View v, List<String> out) {
        // A view that is invisible or gone drops its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static View clickable(View v) {
        // Visibility plays no part here; the only test is whether a click listener is set.
        if (v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = clickable(((ViewGroup) v).getChildAt(i));
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
