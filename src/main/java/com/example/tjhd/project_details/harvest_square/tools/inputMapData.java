/*
 * Carries one entry's accepted quantity and annotation, both stored as Strings, through plain
 * getters and setters with no checks.
 */
package com.example.tjhd.project_details.harvest_square.tools;

public class inputMapData {

    String actual_quantity; //本次验收量
    String remark; //批注

    public String getActual_quantity() {
        return actual_quantity;
    }

    public void setActual_quantity(String actual_quantity) {
        this.actual_quantity = actual_quantity;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
