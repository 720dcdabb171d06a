package com.example.tjhd.project_details.navigation.data;

/** A stage of a material's course (e.g. 下单, 发货, 到验) and where the material is: 1 passed, 2 the current stage, 3 still ahead. */
public class ItemCLGK {
    private final String name;
    private final int state;

    public ItemCLGK(String name, int state) {
        this.name = name;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }
}
