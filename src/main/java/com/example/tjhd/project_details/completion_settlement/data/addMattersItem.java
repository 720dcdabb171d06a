/*
 * Holds one pending matter's text and its attachment list for a settlement being started; a plain
 * bean with getters and setters.
 */
package com.example.tjhd.project_details.completion_settlement.data;

import com.example.tjhd.project_details.construction_process.progress.constructor.task_item;

import java.util.ArrayList;

/**
 * One pending matter of a settlement being started: its text and its attached files.
 */
public class addMattersItem {
    private String content;
    /**
     * The constructor and setFiles keep the list as passed, not a copy, so the caller's later
     * changes to it show here. It is null if null is passed.
     */
    private ArrayList<task_item.FileBean> files;

    public addMattersItem(String content, ArrayList<task_item.FileBean> files) {
        this.content = content;
        this.files = files;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<task_item.FileBean> getFiles() {
        return files;
    }

    public void setFiles(ArrayList<task_item.FileBean> files) {
        this.files = files;
    }
}
