package com.example.tjhd.project_details.navigation.data;

import org.json.JSONObject;

/**
 * One row of the construction navigation's list. type picks the row (1 a day of the critical
 * route, 2 a progress-plan task, 3 a labour-plan row, 4 a hint such as 暂无数据, 5 a status card
 * such as 今日停工, 6 a material, 7 a construction method); group is the row's section (进度计划,
 * 劳动力计划) or the hint / card text; group_name is the title shown above the first row of a
 * plan group; daily_id is the day's report id ("0": none).
 */
public class NavigationData {
    private final int type;
    private final JSONObject jsonObject;
    private final String group;
    private final String daily_id;
    private final String group_name;

    public NavigationData(int type, JSONObject jsonObject) {
        this(type, jsonObject, "", "", "");
    }

    public NavigationData(int type, JSONObject jsonObject, String group) {
        this(type, jsonObject, group, "", "");
    }

    public NavigationData(int type, JSONObject jsonObject, String group, String group_name) {
        this(type, jsonObject, group, "", group_name);
    }

    public NavigationData(int type, JSONObject jsonObject, String group, String daily_id, String group_name) {
        this.type = type;
        this.jsonObject = jsonObject;
        this.group = group == null ? "" : group;
        this.daily_id = daily_id == null ? "" : daily_id;
        this.group_name = group_name == null ? "" : group_name;
    }

    public int getType() {
        return type;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public String getGroup() {
        return group;
    }

    public String getDaily_id() {
        return daily_id;
    }

    public String getGroup_name() {
        return group_name;
    }
}
