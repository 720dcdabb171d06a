package com.wz.caldroid;

/**
 * Stand-in for the caldroid calendar library's day (not served by the registry): a date
 * ("yyyy-MM-dd"), its mark (e.g. "停" for a shut-down day, "" for none), whether it is the picked
 * day and whether it cannot be picked.
 */
public class date_bean {
    private final String date;
    private final String state;
    private boolean selected;
    private final boolean disabled;

    public date_bean(String date, String state, boolean selected, boolean disabled) {
        this.date = date;
        this.state = state;
        this.selected = selected;
        this.disabled = disabled;
    }

    public String getDate() {
        return date;
    }

    public String getState() {
        return state;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
