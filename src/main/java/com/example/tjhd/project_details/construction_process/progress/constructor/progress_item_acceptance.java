package com.example.tjhd.project_details.construction_process.progress.constructor;

import java.util.ArrayList;

/**
 * One acceptance record of a progress task (task_item's "check" list): what is checked, the hint,
 * the standard pictures and the pictures taken for it. The progress list clears the taken ones
 * when the task drops below 100%.
 */
public class progress_item_acceptance {
    private final String id;
    private final String name;
    private final String hint;
    private final ArrayList<String> standard_image;
    private final ArrayList<task_item.FileBean> file;

    public progress_item_acceptance(String id, String name, String hint, ArrayList<String> standard_image,
                                    ArrayList<task_item.FileBean> file) {
        this.id = id;
        this.name = name;
        this.hint = hint;
        this.standard_image = standard_image;
        this.file = file;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHint() {
        return hint;
    }

    public ArrayList<String> getStandard_image() {
        return standard_image;
    }

    public ArrayList<task_item.FileBean> getFile() {
        return file;
    }
}
