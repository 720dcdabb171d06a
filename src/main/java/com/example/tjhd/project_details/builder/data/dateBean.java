package com.example.tjhd.project_details.builder.data;

/**
 * One day of a diary calendar: its date ("yyyy-MM-dd") and day of the month, whether it is a
 * working day of the plan, the plan's type of the day (e.g. 停工), the type the day's report gave
 * (提前, 正常, 延迟, 确认停工, 未填报), whether the report was submitted and whether it is today.
 */
public class dateBean {
    private final String date;
    private final String day;
    private final boolean plan;
    private final String planType;
    private final String realType;
    private final boolean submit;
    private final boolean today;

    public dateBean(String date, String day, boolean plan, String planType, String realType, boolean submit, boolean today) {
        this.date = date;
        this.day = day;
        this.plan = plan;
        this.planType = planType == null ? "" : planType;
        this.realType = realType == null ? "" : realType;
        this.submit = submit;
        this.today = today;
    }

    public String getDate() {
        return date;
    }

    public String getDay() {
        return day;
    }

    public boolean isPlan() {
        return plan;
    }

    public String getPlanType() {
        return planType;
    }

    public String getRealType() {
        return realType;
    }

    public boolean isSubmit() {
        return submit;
    }

    public boolean isToday() {
        return today;
    }
}
