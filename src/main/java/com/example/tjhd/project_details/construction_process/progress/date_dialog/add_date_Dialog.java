/*
 * Builds the day grid once, in onCreate, from the list passed to the constructor, so that list
 * should be complete before the dialog is shown. Each enabled cell and the close button dismiss
 * the dialog first and then call the listener, if one was set with setOnMyClickListener. A day is
 * drawn as picked when its bean says so or when its date equals the date passed in. An empty list
 * shows only the empty view.
 */
package com.example.tjhd.project_details.construction_process.progress.date_dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tjhd.R;
import com.wz.caldroid.date_bean;

import java.util.ArrayList;

/**
 * Picks a day of the plan: the days in a seven-column grid, each with its date ("MM-dd") and its
 * mark ("停" for a shut-down day); the picked day shows blue. Tapping an enabled day closes the
 * dialog and hands the day and its mark on; the close button closes it with onDismiss.
 */
public class add_date_Dialog extends Dialog {
    public interface OnMyClickListener {
        void onMyClick(String date, String content);

        void onDismiss();
    }

    private final Activity act;
    private final ArrayList<date_bean> days;
    private final String selectedDate;
    private OnMyClickListener listener;

    /**
     * A null day list becomes an empty one and a null picked date becomes "", so onCreate can loop
     * and compare without null checks. requestWindowFeature has to run before any content is set,
     * which is why it runs here and not after setContentView.
     */
    public add_date_Dialog(Activity act, ArrayList<date_bean> days, String selectedDate) {
        super(act);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.act = act;
        this.days = days == null ? new ArrayList<>() : days;
        this.selectedDate = selectedDate == null ? "" : selectedDate;
    }

    /**
     * The listener may stay null; taps then still dismiss the dialog but report nothing.
     */
    public void setOnMyClickListener(OnMyClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_date_dialog);
        ImageView close = findViewById(R.id.add_date_dialog_close);
        GridLayout grid = findViewById(R.id.add_date_dialog_grid);
        close.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onDismiss();
            }
        });
        // The 6dp cell padding is turned into pixels; at a density of 2 it is 12 px on each side.
        int pad = (int) (6 * act.getResources().getDisplayMetrics().density);
        for (date_bean day : days) {
            TextView cell = new TextView(act);
            String date = day.getDate();
            // A "yyyy-MM-dd" value keeps characters 5 to 9, its "MM-dd" part; a date shorter than
            // 10 characters is shown whole.
            String label = date.length() >= 10 ? date.substring(5, 10) : date;
            // The mark goes on a second line only when the day has one.
            cell.setText(day.getState().isEmpty() ? label : label + "\n" + day.getState());
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(pad, pad, pad, pad);
            boolean picked = day.isSelected() || date.equals(selectedDate);
            cell.setBackgroundColor(picked ? act.getResources().getColor(R.color.c409dfe) : Color.TRANSPARENT);
            // Being picked wins over being disabled: a picked day always has white text on blue,
            // even if it cannot be tapped.
            cell.setTextColor(picked ? Color.WHITE
                    : act.getResources().getColor(day.isDisabled() ? R.color.cCCCCCC : R.color.c333333));
            // Disabled days get no click listener, so tapping them neither closes the dialog nor
            // calls back.
            if (!day.isDisabled()) {
                cell.setOnClickListener(v -> {
                    dismiss();
                    if (listener != null) {
                        // The full date string is handed on, not the shortened label.
                        listener.onMyClick(date, day.getState());
                    }
                });
            }
            // Auto-placed cells with a column weight of 1 and a width of 0 share each row's width
            // equally, so the column count set on the grid decides how wide a cell is.
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
                    GridLayout.spec(GridLayout.UNDEFINED, 1f));
            lp.width = 0;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            grid.addView(cell, lp);
        }
        // The empty view shows only when there are no days, and is hidden otherwise.
        findViewById(R.id.add_date_dialog_empty).setVisibility(days.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
