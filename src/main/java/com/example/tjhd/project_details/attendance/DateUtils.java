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
}
