package com.example.tjhd.project_details.project_reconnaissance.new_report.tool;

/** One filled-in item of a survey report as it is saved: {"form_item_id", "value"}. */
public class SetSurveyDetailsBean {
    private String form_item_id;
    private String value;

    public String getForm_item_id() {
        return form_item_id;
    }

    public void setForm_item_id(String form_item_id) {
        this.form_item_id = form_item_id;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
