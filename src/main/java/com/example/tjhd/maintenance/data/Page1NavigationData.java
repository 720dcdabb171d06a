package com.example.tjhd.maintenance.data;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One entry of the detail pages' flow strip: a row of steps (type 1, its entries in mData) or a
 * connector between two rows (type 2, carrying the step it leads to).
 */
public class Page1NavigationData {
    private final int type;
    private ArrayList<Page1NavigationListData> mData;
    private JSONObject jsonObject;

    public Page1NavigationData(int type, ArrayList<Page1NavigationListData> mData) {
        this.type = type;
        this.mData = mData;
    }

    public Page1NavigationData(int type, JSONObject jsonObject) {
        this.type = type;
        this.jsonObject = jsonObject;
    }

    public int getType() {
        return type;
    }

    public ArrayList<Page1NavigationListData> getmData() {
        return mData;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }
}
