package com.example.tjhd.project_details.construction_process.progress.constructor;

/**
 * One row of a construction log's details: its kind (the adapter's view type), its data (plain
 * text or a JSON object's text, by kind) and a tag that some kinds read ("" when not given).
 */
public class details_constructor {
    private final int type;
    private final String json;
    private final String tag;

    public details_constructor(int type, String json) {
        this(type, json, "");
    }

    public details_constructor(int type, String json, String tag) {
        this.type = type;
        this.json = json == null ? "" : json;
        this.tag = tag == null ? "" : tag;
    }

    public int getType() {
        return type;
    }

    public String getJson() {
        return json;
    }

    public String getTag() {
        return tag;
    }
}
