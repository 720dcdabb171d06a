package com.example.tjhd.project_details.set_shut;

/**
 * One day of the shut-down calendar: its date ("yyyy-MM-dd") and day of the month, whether it is
 * today, shut down already, picked, a day with a log, and inside the plan (optional).
 */
public class shutDateBean {
    private final String date;
    private final String day;
    private final boolean today;
    private final boolean stop;
    private boolean selected;
    private final boolean report;
    private final boolean optional;

    public shutDateBean(String date, String day, boolean today, boolean stop, boolean selected, boolean report, boolean optional) {
        this.date = date;
        this.day = day;
        this.today = today;
        this.stop = stop;
        this.selected = selected;
        this.report = report;
        this.optional = optional;
    }

    public String getDate() {
        return date;
    }

    public String getDay() {
        return day;
    }

    public boolean isToday() {
        return today;
    }

    public boolean isStop() {
        return stop;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isReport() {
        return report;
    }

    public boolean isOptional() {
        return optional;
    }
}
