package com.example.tjhd.project_details.construction_process.progress.constructor;

/** A task picked as a preceding one: its id and its row's JSON text. */
public class Add_tasks_item {
    private final String id;
    private final String json;

    public Add_tasks_item(String id, String json) {
        this.id = id;
        this.json = json;
    }

    public String getId() {
        return id;
    }

    public String getJson() {
        return json;
    }
}
