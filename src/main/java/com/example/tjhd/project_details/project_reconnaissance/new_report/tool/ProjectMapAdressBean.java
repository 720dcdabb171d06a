package com.example.tjhd.project_details.project_reconnaissance.new_report.tool;

/**
 * The value of an address item of a survey, saved as its JSON: the address as typed (value) and,
 * when the place was located, its longitude and latitude.
 */
public class ProjectMapAdressBean {
    private String value = "";
    private String lng = "";
    private String lat = "";

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
