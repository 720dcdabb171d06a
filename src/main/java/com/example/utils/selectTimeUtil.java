package com.example.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a date, or a date and time, in the framework's picker dialogs and hands it back as text in
 * the caller's format.
 */
public class selectTimeUtil {

    private final Activity act;
    private onTimeCallback mCallback;
    private boolean fromToday;

    public selectTimeUtil(Activity act) {
        this.act = act;
    }

    /**
     * Shows the picker.
     *
     * @param title      the dialog's title
     * @param type       which of year, month, day, hour, minute, second are picked; the hour or
     *                   the minute adds a time step after the date
     * @param format     the pattern of the text handed back, e.g. "yyyy-MM-dd HH:mm"
     * @param time       the earlier pick in that pattern, where the picker starts ("" starts today)
     * @param untilToday true where no day after today may be picked (a day something happened)
     */
    public void showDateDialog(String title, boolean[] type, String format, String time, boolean untilToday) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        Calendar start = Calendar.getInstance();
        if (time != null && !time.isEmpty()) {
            try {
                start.setTime(sdf.parse(time));
            } catch (ParseException ignored) {
            }
        }
        boolean withTime = type != null && type.length > 4 && (type[3] || type[4]);
        DatePickerDialog dialog = new DatePickerDialog(act, (view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            picked.clear();
            picked.set(year, month, day);
            if (withTime) {
                TimePickerDialog timeDialog = new TimePickerDialog(act, (v, hour, minute) -> {
                    picked.set(Calendar.HOUR_OF_DAY, hour);
                    picked.set(Calendar.MINUTE, minute);
                    deliver(sdf, picked);
                }, start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), true);
                timeDialog.setTitle(title);
                timeDialog.show();
            } else {
                deliver(sdf, picked);
            }
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(title);
        if (untilToday) {
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        if (fromToday) {
            dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        }
        dialog.show();
    }

    /** The same picker for a time still to come: no day before today may be picked. */
    public void showDateDialogTwo(String title, boolean[] type, String format, String time, boolean untilToday) {
        fromToday = true;
        showDateDialog(title, type, format, time, untilToday);
    }

    private void deliver(SimpleDateFormat sdf, Calendar picked) {
        if (mCallback != null) {
            mCallback.onTimeSelect(sdf.format(picked.getTime()));
        }
    }

    public void setOnTimeCallback(onTimeCallback callback) {
        this.mCallback = callback;
    }

    /** Receives the pick as text in the caller's format. */
    public interface onTimeCallback {
        void onTimeSelect(String time);
    }
}
