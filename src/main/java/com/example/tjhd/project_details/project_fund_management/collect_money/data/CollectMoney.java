package com.example.tjhd.project_details.project_fund_management.collect_money.data;

import org.json.JSONObject;

/**
 * One row of a money detail list (collections, payment requests, deposits). type picks the row's
 * layout in the list's adapter, content is its title (or a marker such as "TOP"/"BOTTOM" for flow
 * steps), jsonObject the record the row shows, index its place among rows of its kind, and
 * jsonObjectData the whole document when a row needs it beside its own record.
 */
public class CollectMoney {
    private final int type;
    private final String content;
    private JSONObject jsonObject;
    private int index;
    private JSONObject jsonObjectData;

    public CollectMoney(int type, String content) {
        this.type = type;
        this.content = content;
    }

    public CollectMoney(int type, String content, JSONObject jsonObject) {
        this(type, content);
        this.jsonObject = jsonObject;
    }

    public CollectMoney(int type, String content, JSONObject jsonObject, int index) {
        this(type, content, jsonObject);
        this.index = index;
    }

    public CollectMoney(int type, String content, JSONObject jsonObject, int index, JSONObject jsonObjectData) {
        this(type, content, jsonObject, index);
        this.jsonObjectData = jsonObjectData;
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

    public int getIndex() {
        return index;
    }

    public JSONObject getJsonObjectData() {
        return jsonObjectData;
    }
}
