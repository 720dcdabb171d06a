package com.example.tjhd.settlement.data;

import org.json.JSONObject;

/**
 * One row of a settlement book's details: its view type (0 title, 1 section, 2 flow step, 100 end),
 * the section title (or "TOP"/"BOTTOM" for a flow step), the section's data, the book's base data
 * where a section needs it, and the flow step's index (0 started, 1 confirmed).
 */
public class settlement {
    private final int type;
    private String content = "";
    private JSONObject jsonObject;
    private JSONObject base;
    private int index;

    public settlement(int type) {
        this.type = type;
    }

    public settlement(int type, String content) {
        this.type = type;
        this.content = content;
    }

    public settlement(int type, String content, JSONObject jsonObject) {
        this(type, content);
        this.jsonObject = jsonObject;
    }

    public settlement(int type, String content, JSONObject jsonObject, JSONObject base) {
        this(type, content, jsonObject);
        this.base = base;
    }

    public settlement(int type, String content, JSONObject jsonObject, int index) {
        this(type, content, jsonObject);
        this.index = index;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public JSONObject getBase() {
        return base;
    }

    public int getIndex() {
        return index;
    }
}
