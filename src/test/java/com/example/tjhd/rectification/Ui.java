/*
 * Test helpers that find a shown TextView by its exact text, click it or its nearest clickable
 * ancestor, and read the latest dialog's views, the latest toast's text and one view in a given
 * RecyclerView row. tap and toast idle the main looper, so work posted by the click or by a
 * finished request has run before the caller asserts.
 */
package com.example.tjhd.rectification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.support.Screens;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Finding and tapping what these screens show. */
final class Ui {
    private Ui() {
    }

    /**
     * Depth-first, pre-order search that returns the first match or null. Hidden subtrees are
     * still walked, but isShown rejects any TextView that is hidden itself or sits under a hidden
     * ancestor.
     */
    static TextView withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = withText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing the text (or the nearest parent that takes taps). */
    static void tap(View root, String text) {
        View v = withText(root, text);
        if (v == null) {
            throw new AssertionError("nothing shows " + text);
        }
        // Climbs from the text to the first ancestor with a click listener. If none has one, it
        // stops at the topmost View in the chain and clicks that.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Throws if no dialog has been shown, since getLatestDialog then gives null.
        return d.getWindow().getDecorView();
    }

    static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
    }

    /** The view with this id in the list's row at this position. */
    static View inRow(RecyclerView list, int position, int id) {
        Screens.rowTexts(list, View.NO_ID);
        // findViewHolderForAdapterPosition gives null for a position with no bound holder, and the
        // dereference would then throw. The rowTexts call before it runs first and its result is
        // discarded.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }
}
