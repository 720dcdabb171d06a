package com.example.tjhd.maintenance.data;

import org.json.JSONObject;

/**
 * One section of a detail list: its view type, its title and the JSON it is drawn from.
 */
public class maintenanceDetailsData {
    private final int type;
    private final String content;
    private final JSONObject jsonObject;

    public maintenanceDetailsData(int type, String content, JSONObject jsonObject) {
        this.type = type;
        this.content = content;
        this.jsonObject = jsonObject;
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
}
