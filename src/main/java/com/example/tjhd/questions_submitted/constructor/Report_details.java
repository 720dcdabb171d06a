package com.example.tjhd.questions_submitted.constructor;

/**
 * One row of a report's details list (Look_question_Adapter): type 1 the report itself, 2 a
 * handling or confirmation record, 3 the resolution. name holds the row's JSON; tag is the report
 * type ("problem" or a rectification); str_type "处理|整改" marks a handling record; history tells
 * whether earlier records exist, and process holds them (a JSON array) for the history screen.
 */
public class Report_details {
    private final int type;
    private final String name;
    private final String tag;
    private final String str_type;
    private final boolean history;
    private final String process;

    public Report_details(int type, String name, String tag, String str_type, boolean history, String process) {
        this.type = type;
        this.name = name;
        this.tag = tag;
        this.str_type = str_type;
        this.history = history;
        this.process = process;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public String getStr_type() {
        return str_type;
    }

    public boolean isHistory() {
        return history;
    }

    public String getProcess() {
        return process;
    }
}
