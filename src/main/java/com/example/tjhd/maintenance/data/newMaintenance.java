package com.example.tjhd.maintenance.data;

/**
 * A repair matter of a new maintenance order: its id and content, and whether it is picked. Sent
 * between the screens as Gson JSON, so the field names are the keys "id" and "content".
 */
public class newMaintenance {
    private String id;
    private String content;
    private boolean selected;

    public newMaintenance(String id, String content) {
        this.id = id;
        this.content = content;
    }

    public newMaintenance(String id, String content, boolean selected) {
        this.id = id;
        this.content = content;
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
