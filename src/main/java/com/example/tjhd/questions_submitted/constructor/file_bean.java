package com.example.tjhd.questions_submitted.constructor;

/**
 * One file in an upload grid: its url (a local path before upload, a full address after), its
 * name, type (the extension, e.g. "jpg") and size text. Built as (url, name, type, size).
 */
public class file_bean {
    private final String url;
    private final String name;
    private final String type;
    private final String size;

    public file_bean(String url, String name, String type, String size) {
        this.url = url;
        this.name = name;
        this.type = type;
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getSize() {
        return size;
    }
}
