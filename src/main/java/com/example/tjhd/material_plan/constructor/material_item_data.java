package com.example.tjhd.material_plan.constructor;

import java.io.Serializable;

/**
 * One material entry of a list: the material's JSON (name, brand_name, spec, unit,
 * budget_price_tax, remark, image), its quantity and subtotal, its unit and whether it is ticked.
 * Passed between screens as a Serializable extra.
 */
public class material_item_data implements Serializable {
    private final String json;
    private final String number;
    private final String subtotal;
    private String unit = "";
    private boolean isselect;

    public material_item_data(String json, String number, String subtotal) {
        this.json = json;
        this.number = number;
        this.subtotal = subtotal;
    }

    public String getJson() {
        return json;
    }

    public String getNumber() {
        return number;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public boolean isIsselect() {
        return isselect;
    }

    public void setIsselect(boolean isselect) {
        this.isselect = isselect;
    }
}
