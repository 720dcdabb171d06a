package com.example.tjhd.multiple_projects.project_candidates;

/** One row of a person picker: its row type, whether it opens a group, and the person's JSON. */
public class project_person {
    private final int type;
    private final boolean aBoolean;
    private final String json;

    public project_person(int type, boolean aBoolean, String json) {
        this.type = type;
        this.aBoolean = aBoolean;
        this.json = json;
    }

    public int getType() {
        return type;
    }

    public boolean isaBoolean() {
        return aBoolean;
    }

    public String getJson() {
        return json;
    }
}
