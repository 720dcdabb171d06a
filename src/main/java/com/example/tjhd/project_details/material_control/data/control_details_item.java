package com.example.tjhd.project_details.material_control.data;

import java.util.ArrayList;

/**
 * One row of a details list: type 1 is a label with its text, type 2 a label with files (addresses
 * and names at the same index).
 */
public class control_details_item {
    private final int type;
    private final String title;
    private String content = "";
    private ArrayList<String> urls = new ArrayList<>();
    private ArrayList<String> names = new ArrayList<>();

    public control_details_item(int type, String title, String content) {
        this.type = type;
        this.title = title;
        this.content = content;
    }

    public control_details_item(int type, String title, ArrayList<String> urls, ArrayList<String> names) {
        this.type = type;
        this.title = title;
        this.urls = urls;
        this.names = names;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<String> getUrls() {
        return urls;
    }

    public ArrayList<String> getNames() {
        return names;
    }
}
