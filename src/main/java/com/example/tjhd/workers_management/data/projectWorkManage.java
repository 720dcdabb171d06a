package com.example.tjhd.workers_management.data;

/**
 * One worker of a project: the row's JSON, the worker's uid and firm (eid), and whether the row is
 * ticked for removal.
 */
public class projectWorkManage {
    private boolean selected;
    private final String json;
    private final String uid;
    private final String eid;

    public projectWorkManage(boolean selected, String json, String uid, String eid) {
        this.selected = selected;
        this.json = json;
        this.uid = uid;
        this.eid = eid;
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

    public String getUid() {
        return uid;
    }

    public String getEid() {
        return eid;
    }
}
