/*
 * Maps a screen's fully qualified class name to the module and page names its visits are recorded
 * under. The static block fills the map when the class loads.
 */
package com.example.statistics;

import java.util.HashMap;
import java.util.Map;

/** The module and page names under which each screen's visits are recorded, by class name. */
public class StatisticsMap {
    /**
     * Keys must match a class's full name exactly; a screen that is not listed gives null from
     * get.
     */
    public static final Map<String, StatisticsMapData> mMap = new HashMap<>();

    static {
        put("com.example.tjhd.project_details.change_negotiation.ChangeNegotiationActivity", "项目", "变更洽商");
        put("com.example.tjhd.project_details.change_negotiation.ConsolidateChangeActivity", "项目", "合并补充");
        put("com.example.tjhd.project_details.change_negotiation.NewChangeAddQuotaActivity", "项目", "费用清单");
    }

    /**
     * A repeated class name replaces the earlier entry.
     */
    private static void put(String className, String module, String page) {
        mMap.put(className, new StatisticsMapData(module, page));
    }

    /**
     * Example: the ConsolidateChangeActivity entry gives module 项目 and page 合并补充.
     */
    public static class StatisticsMapData {
        private final String current_module;
        private final String current_page;

        StatisticsMapData(String current_module, String current_page) {
            this.current_module = current_module;
            this.current_page = current_page;
        }

        public String getCurrent_module() {
            return current_module;
        }

        public String getCurrent_page() {
            return current_page;
        }
    }
}
