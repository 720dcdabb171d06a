package com.example.tjhd.maintenance.data;

import org.json.JSONObject;

/**
 * One slot of a flow row: a step (type 1) or the connector before the next step (type 2); the
 * JSON is the step's, null for a padding slot. tag names the flow it came from
 * ("short_flow" / "full_flow").
 */
public class Page1NavigationListData {
    private final int type;
    private final JSONObject jsonObject;
    private final String tag;

    public Page1NavigationListData(int type, JSONObject jsonObject, String tag) {
        this.type = type;
        this.jsonObject = jsonObject;
        this.tag = tag;
    }

    public int getType() {
        return type;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public String getTag() {
        return tag;
    }
}
