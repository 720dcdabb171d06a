package com.example.tjhd.fragment.adapter;

/** One tab of the main page's bottom bar: its title, its icons when selected and not, and whether it is selected. */
public class TabConfig {
    private final String title;
    private final int iconOn;
    private final int iconOff;
    private boolean selected;

    public TabConfig(String title, int iconOn, int iconOff, boolean selected) {
        this.title = title;
        this.iconOn = iconOn;
        this.iconOff = iconOff;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public int getIconOn() {
        return iconOn;
    }

    public int getIconOff() {
        return iconOff;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
