package com.example.tjhd.project_details.starts.bean;

import java.util.ArrayList;

/**
 * One row of the start preparation checklist: its kind (1 a section, 2 an item, 3 the footer, 4
 * a marked item with its sub-rows), its JSON text (the footer's: the update time) and, by kind,
 * the footer's editor or the marked item's sub-rows.
 */
public class OperatingBean {
    private final int type;
    private final String json;
    private String name = "";
    private ArrayList<String> children = new ArrayList<>();

    public OperatingBean(int type, String json) {
        this.type = type;
        this.json = json;
    }

    public OperatingBean(int type, String json, ArrayList<String> children) {
        this(type, json);
        this.children = children;
    }

    public OperatingBean(int type, String json, String name) {
        this(type, json);
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getJson() {
        return json;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getChildren() {
        return children;
    }
}
