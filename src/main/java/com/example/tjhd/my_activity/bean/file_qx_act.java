package com.example.tjhd.my_activity.bean;

/**
 * Posted on the EventBus by the project-file lists: "选中" when every file of the list is checked,
 * "取消" when a check is taken off.
 */
public class file_qx_act {
    private final String state;

    public file_qx_act(String state) {
        this.state = state;
    }
}
