package com.example.tjhd.fragment.project;

import org.json.JSONObject;

/**
 * One row of the project list: the project as the server sent it, its kind (0 a construction
 * project, 1 a design project: the row layout the list picks) and whether the user follows it
 * (concern "1"), which the star changes in place.
 */
public class projectItem {
    private final int type;
    private String concern;
    private final JSONObject jsonObject;

    public projectItem(int type, String concern, JSONObject jsonObject) {
        this.type = type;
        this.concern = concern;
        this.jsonObject = jsonObject;
    }

    public int getType() {
        return type;
    }

    public String getConcern() {
        return concern;
    }

    public void setConcern(String concern) {
        this.concern = concern;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }
}
