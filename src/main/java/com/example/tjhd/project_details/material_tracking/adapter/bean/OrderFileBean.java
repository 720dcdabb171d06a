package com.example.tjhd.project_details.material_tracking.adapter.bean;

/** One photo or file of an order, by its full address. */
public class OrderFileBean {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
