package com.example.tjhd.project_details.navigation.data;

/** A filter tag of a navigation module (e.g. 施工管控: 进度计划; 材料管控: 甲供), picked or not. */
public class NavigationTag {
    private final String module;
    private final String name;
    private boolean selected;

    public NavigationTag(String module, String name, boolean selected) {
        this.module = module;
        this.name = name;
        this.selected = selected;
    }

    public String getModule() {
        return module;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
