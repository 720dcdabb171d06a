package com.example.tjhd_hy.project.activity.adapter;

/**
 * One row of a project's drawings and files: type "code" a drawing shared by code (draw_name,
 * designer, dwg_address, ...), "" a stored project file (draw_name, uploader, address, ...); josn
 * the record as the backend gave it.
 */
public class Construction_look {
    private final String type;
    private final String josn;

    public Construction_look(String type, String josn) {
        this.type = type;
        this.josn = josn;
    }

    public String getType() {
        return type;
    }

    public String getJosn() {
        return josn;
    }
}
