/*
 * Holds one record's ten values in a map keyed by the names the log service reads. The map is
 * built once in the constructor and handed out whole by toMap.
 */
package com.example.statistics;

import java.util.HashMap;
import java.util.Map;

/** One click or page record, as StatisticsDataHelper keeps it. */
public class StatisticsData {
    /**
     * A HashMap, so the order of keys is not kept and null values are stored as given.
     */
    private final Map<String, String> fields = new HashMap<>();

    public StatisticsData(String uid, String current_module, String source_page, String current_page,
                          String click_event, String duration_of_stay, String created_at, String version,
                          String tj_version, String model) {
        fields.put("uid", uid);
        fields.put("current_module", current_module);
        fields.put("source_page", source_page);
        fields.put("current_page", current_page);
        fields.put("click_event", click_event);
        fields.put("duration_of_stay", duration_of_stay);
        fields.put("created_at", created_at);
        fields.put("version", version);
        fields.put("tj_version", tj_version);
        fields.put("model", model);
    }

    /** The record's fields by their log names. */
    public Map<String, String> toMap() {
        // Returns the map itself rather than a copy, so a change made through it changes this
        // record.
        return fields;
    }
}
