package com.example.tjhd.enterprise.bean;

/**
 * One row of the enterprise screen: the row's view type (MyEnterpriseAdapter's USER_INFO ...
 * OTHER) and the JSON text the row shows.
 */
public class EnterpriseBean {
    private final int type;
    private final String json;

    public EnterpriseBean(int type, String json) {
        this.type = type;
        this.json = json;
    }

    public int getType() {
        return type;
    }

    public String getJson() {
        return json;
    }
}
