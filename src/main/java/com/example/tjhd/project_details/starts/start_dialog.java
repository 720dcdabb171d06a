/*
 * The date TextView holds the start date as ISO text (yyyy-MM-dd); that text both seeds the
 * calendar picker and is handed on. The EditText holds the period, prefilled from the
 * constructor's duration, where null counts as empty. The listener is read only when 确定 is tapped,
 * so it can be set after the dialog is built.
 */
package com.example.tjhd.project_details.starts;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.tjhd.R;
import com.hjq.toast.ToastUtils;

import java.time.LocalDate;

/**
 * Asks for the start order's start date (today at first, picked from a calendar) and the
 * construction period in days (the default period at first). 确定 with both given closes it and
 * hands them on; 取消 just closes it.
 */
public class start_dialog extends Dialog {
    public interface OnDismissClickListener {
        void onDismissClick(String stonetime, String stoneday);
    }

    private final Activity act;
    private final String duration;
    private OnDismissClickListener listener;

    public start_dialog(Activity act, String duration) {
        super(act);
        this.act = act;
        this.duration = duration == null ? "" : duration;
    }

    public void setOnDismissClickListener(OnDismissClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_dialog);
        TextView date = findViewById(R.id.start_dialog_date);
        EditText days = findViewById(R.id.start_dialog_days);
        Button cancel = findViewById(R.id.start_dialog_cancel);
        Button confirm = findViewById(R.id.start_dialog_confirm);
        date.setText(LocalDate.now().toString());
        days.setText(duration);
        date.setOnClickListener(v -> {
            // The shown text is always the ISO form written by LocalDate.toString, so it parses
            // back. The picker opens on the date shown, not on today.
            LocalDate d = LocalDate.parse(date.getText().toString());
            // DatePickerDialog months run from 0 to 11, hence m + 1 here and getMonthValue() - 1
            // below.
            new DatePickerDialog(act, (view, y, m, dayOfMonth) -> date.setText(LocalDate.of(y, m + 1, dayOfMonth).toString()),
                    d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth()).show();
        });
        cancel.setOnClickListener(v -> dismiss());
        confirm.setOnClickListener(v -> {
            String cycle = days.getText().toString().trim();
            // Rejects an empty period and one made only of zeros: "0" and "000" are refused, while
            // "030" passes unchanged.
            if (cycle.isEmpty() || cycle.matches("0+")) {
                ToastUtils.show("请输入工期");
                return;
            }
            // The dialog closes before the listener hears the values. The period is handed on
            // trimmed, but otherwise as typed.
            dismiss();
            if (listener != null) {
                listener.onDismissClick(date.getText().toString(), cycle);
            }
        });
    }
}
