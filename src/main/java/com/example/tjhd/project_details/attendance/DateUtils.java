package com.example.tjhd.project_details.attendance;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date helpers of the screens. */
public class DateUtils {
    /** Now, as "yyyy-MM-dd HH:mm:ss". */
    public static String GetCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /** The day of a date or date-time ("2024-05-06 09:12:00" gives "2024-05-06"); other text as it is. */
    public static String changeYearsMoonDayT(String time) {
        if (time != null && time.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            return time.substring(0, 10);
        }
        return time == null ? "" : time;
    }

    /** A date or date-time as its day in words ("2024-05-06 09:12:00" gives "2024年05月06日"); other text as it is. */
    public static String changeYearsMoonDay(String time) {
        if (time != null && time.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            return time.substring(0, 4) + "年" + time.substring(5, 7) + "月" + time.substring(8, 10) + "日";
        }
        return time == null ? "" : time;
    }

    /** A date-time without its seconds ("2024-05-06 09:12:00" gives "2024-05-06 09:12"); other text as it is. */
    public static String DeleteSeconds(String time) {
        if (time != null && time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.*")) {
            return time.substring(0, 16);
        }
        return time == null ? "" : time;
    }

    /** The month ("yyyy-MM") that a "yyyy-MM..." text starts with, or null. */
    private static java.time.YearMonth monthOf(String text) {
        try {
            return java.time.YearMonth.parse(text.trim().substring(0, 7));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** This month, as "yyyy-MM". */
    public static String newYearsMoon() {
        return java.time.YearMonth.now().toString();
    }

    /** A month ("yyyy-MM", or a date in it) in words: "2024年05月"; other text as it is. */
    public static String changeYearsMoon(String yearsMoon) {
        java.time.YearMonth m = yearsMoon == null ? null : monthOf(yearsMoon);
        return m == null ? (yearsMoon == null ? "" : yearsMoon) : String.format(Locale.ROOT, "%d年%02d月", m.getYear(), m.getMonthValue());
    }

    /** Every day ("yyyy-MM-dd") of the month ("yyyy-MM", or a date in it); empty when it does not parse. */
    public static java.util.List<String> getMonthFullDay(String yearsMoon) {
        java.util.List<String> days = new java.util.ArrayList<>();
        java.time.YearMonth m = yearsMoon == null ? null : monthOf(yearsMoon);
        if (m != null) {
            for (int d = 1; d <= m.lengthOfMonth(); d++) {
                days.add(m.atDay(d).toString());
            }
        }
        return days;
    }

    /** The weekday of a date as prefix plus 日, 一 ... 六 ("2024-05-05" with "周" gives "周日"); "" when it does not parse. */
    public static String getWeek(String date, String prefix) {
        try {
            int d = java.time.LocalDate.parse(date.trim().substring(0, 10)).getDayOfWeek().getValue() % 7;
            return prefix + "日一二三四五六".charAt(d);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Whether the date ("yyyy-MM-dd...") is today. */
    public static boolean isToday(String date) {
        return date != null && date.startsWith(java.time.LocalDate.now().toString());
    }

    /** Compares the months of two texts: 0 the same month, 1 the first later, 2 the first earlier, -1 when one does not parse. */
    public static int compare_Month(String first, String second) {
        java.time.YearMonth a = first == null ? null : monthOf(first);
        java.time.YearMonth b = second == null ? null : monthOf(second);
        if (a == null || b == null) {
            return -1;
        }
        return a.equals(b) ? 0 : a.isAfter(b) ? 1 : 2;
    }

    /** The month before ("yyyy-MM"); the text as it is when it does not parse. */
    public static String getLastMonth(String yearsMoon) {
        java.time.YearMonth m = yearsMoon == null ? null : monthOf(yearsMoon);
        return m == null ? yearsMoon : m.minusMonths(1).toString();
    }

    /** The month after ("yyyy-MM"); the text as it is when it does not parse. */
    public static String getNextMonth(String yearsMoon) {
        java.time.YearMonth m = yearsMoon == null ? null : monthOf(yearsMoon);
        return m == null ? yearsMoon : m.plusMonths(1).toString();
    }

    /** Today, as "yyyy-MM-dd". */
    public static String getNowDate() {
        return java.time.LocalDate.now().toString();
    }

    /** Compares the days of two dates or date-times: 0 the same day, 1 the first later, 2 the first earlier, -1 when one does not parse. */
    public static int compare_date(String first, String second) {
        java.time.LocalDate a;
        java.time.LocalDate b;
        try {
            a = java.time.LocalDate.parse(first.trim().substring(0, 10));
            b = java.time.LocalDate.parse(second.trim().substring(0, 10));
        } catch (RuntimeException e) {
            return -1;
        }
        return a.equals(b) ? 0 : a.isAfter(b) ? 1 : 2;
    }

    /** The time of day of a date-time, without seconds ("2024-05-06 08:58:30" gives "08:58"); other text as it is. */
    public static String changeTime(String time) {
        if (time != null && time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}.*")) {
            return time.substring(11, 16);
        }
        return time == null ? "" : time;
    }
}
