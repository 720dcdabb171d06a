package com.example.oss_upload_file;

/**
 * An uploaded file as the backend takes it in a "files" JSON array: its address, name, type and tag.
 */
public class FileBean {
    private String url;
    private String name;
    private String type;
    private String tag;

    public FileBean(String url, String name, String type, String tag) {
        this.url = url;
        this.name = name;
        this.type = type;
        this.tag = tag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
