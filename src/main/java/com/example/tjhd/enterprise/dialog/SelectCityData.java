package com.example.tjhd.enterprise.dialog;

import java.util.ArrayList;

/**
 * A row of the city picker: a province with its cities as children, or a city, whose children
 * are null.
 */
public class SelectCityData {
    private final String name;
    private final ArrayList<String> children;

    public SelectCityData(String name, ArrayList<String> children) {
        this.name = name;
        this.children = children;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getChildren() {
        return children;
    }
}
