package com.example.tjhd.fragment.backlog.utils;

/**
 * One tab of a tab strip (the to-do tabs, the navigation's modules): its name, the number shown
 * on its badge, whether it is selected and whether it sits right after or right before the
 * selected one (those two round their corner towards it).
 */
public class BacklogTabItem {
    private boolean afterSelected;
    private boolean beforeSelected;
    private boolean selected;
    private final String name;
    private int number;

    public BacklogTabItem(boolean afterSelected, boolean beforeSelected, boolean selected, String name, int number) {
        this.afterSelected = afterSelected;
        this.beforeSelected = beforeSelected;
        this.selected = selected;
        this.name = name;
        this.number = number;
    }

    public boolean isAfterSelected() {
        return afterSelected;
    }

    public void setAfterSelected(boolean afterSelected) {
        this.afterSelected = afterSelected;
    }

    public boolean isBeforeSelected() {
        return beforeSelected;
    }

    public void setBeforeSelected(boolean beforeSelected) {
        this.beforeSelected = beforeSelected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
