package com.example.tjhd.fragment.message;

/**
 * A row of the project picker in the same JSON form as the server's projects (Gson writes the
 * field names as they are here).
 */
public class MessageProBean {
    private String global_project_id;
    private String project_name;

    public void setGlobal_project_id(String global_project_id) {
        this.global_project_id = global_project_id;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }
}
