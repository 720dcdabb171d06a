package com.example.tjhd.project_details.construction_process.progress.SQLite;

/** A construction log draft saved on the phone: its key and its JSON, null when there is none. */
public class progressInfo {
    private final String user_item_id;
    private final String json;

    public progressInfo(String user_item_id, String json) {
        this.user_item_id = user_item_id;
        this.json = json;
    }

    public String getUser_item_id() {
        return user_item_id;
    }

    public String getJson() {
        return json;
    }
}
