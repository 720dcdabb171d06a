package com.example.tjhd.progress_fill.model;

/**
 * One day cell of a month calendar: the day of the month, its status title (e.g. 正常, 缺卡, 缺勤;
 * "" for a day without a record), its weekday (e.g. 周一), its date ("yyyy-MM-dd"), whether it is
 * today with a record, and that record as JSON ("" for none).
 */
public class GridItem {
    private final String day;
    private final String title;
    private final String week;
    private final String date;
    private final boolean selected;
    private final String records;

    public GridItem(String day, String title, String week, String date, boolean selected, String records) {
        this.day = day;
        this.title = title;
        this.week = week;
        this.date = date;
        this.selected = selected;
        this.records = records;
    }

    public String getDay() {
        return day;
    }

    public String getTitle() {
        return title;
    }

    public String getWeek() {
        return week;
    }

    public String getDate() {
        return date;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getRecords() {
        return records;
    }
}
