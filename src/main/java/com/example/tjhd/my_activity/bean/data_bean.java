package com.example.tjhd.my_activity.bean;

/** One row of a folder's listing: type 1 a folder, 2 a file; json the record as the backend gave it. */
public class data_bean {
    private final int type;
    private final String json;

    public data_bean(int type, String json) {
        this.type = type;
        this.json = json;
    }

    public int getType() {
        return type;
    }

    public String getJson() {
        return json;
    }
}
