/*
 * Row model for the penalty detail list, pairing a row type and section title with an optional
 * JSON object that penalizeDetailsActivity fills from the detail response.
 */
package com.example.tjhd.project_details.project_fund_management.penalize;

import org.json.JSONObject;

/**
 * 项目处罚详情实体类
 * type=0为标题，type=1为单据信息/违规信息内容，type=2为处罚信息内容，type=100为底部
 */
public class PenaLIze {
    public int type;
    public String title;
    private JSONObject jsonObject;

    /**
     * Header and footer rows use this form, leaving jsonObject null.
     */
    public PenaLIze(int type, String title) {
        this.type = type;
        this.title = title;
    }

    public PenaLIze(int type ,String title ,JSONObject jsonObject){
        this.type = type;
        this.title = title;
        this.jsonObject =jsonObject;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }
}
