package com.example.tjhd.workers_management.data;

/**
 * One row of the worker pick list: type 1 is the select-all title row, type 2 a worker (its JSON),
 * and whether the row is picked.
 */
public class selectWork {
    private final int type;
    private boolean selected;
    private final String json;

    public selectWork(int type, boolean selected, String json) {
        this.type = type;
        this.selected = selected;
        this.json = json;
    }

    public int getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getJson() {
        return json;
    }
}
