package com.example.tjhd.project_details.material_control_new.data;

/**
 * One cell of a material's stage strip: type 1 is a stage label, type 2 the connector after it;
 * status 3 is a stage passed, 2 the current one, 1 one still to come.
 */
public class ListSubItemData {
    private final int type;
    private final String text;
    private final int status;

    public ListSubItemData(int type, String text, int status) {
        this.type = type;
        this.text = text;
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public int getStatus() {
        return status;
    }
}
