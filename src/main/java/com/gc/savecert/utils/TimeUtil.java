package com.gc.savecert.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具。Date-time values sent to the server use "yyyy-MM-dd HH:mm:ss", which
 * DateUtil.getDate parses back. A new SimpleDateFormat is made per call, since callers run on
 * many threads.
 */
public class TimeUtil {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * Date → "yyyy-MM-dd HH:mm:ss". null gives "".
     */
    public static String getTime_Date(Date date) {
        if (date == null) {
            return "";
        }
        return format(DATE_TIME, date);
    }

    /**
     * Milliseconds → "yyyy-MM-dd HH:mm:ss".
     */
    public static String getTime_six(long time) {
        return format(DATE_TIME, new Date(time));
    }

    /**
     * Date → "yyyy-MM-dd", used for the validity period "start ~ end". A null date throws, which
     * the list adapter catches to hide the period row.
     */
    public static String getDateToString(Date date) {
        return format("yyyy-MM-dd", date);
    }

    /**
     * Date → "yyyy-MM-dd HH:mm:ss", the order's creation time. null gives "".
     */
    public static String getDateToStringOne(Date date) {
        return getTime_Date(date);
    }

    /**
     * Seconds → "HH小时mm分钟ss秒", each number two digits, so after the "请在" prefix the digits sit
     * at [2,4), [6,8) and [10,12) where setTextColor colours them. 86400 gives "24小时00分钟00秒";
     * a negative value counts as 0.
     */
    public static String getDateToStringTwo(long time) {
        return hms(time, "%02d小时%02d分钟%02d秒");
    }

    /**
     * Date → "yyyy年MM月dd日", the expiry day in the renewal hint. null gives "".
     */
    public static String getDateToDay(Date date) {
        if (date == null) {
            return "";
        }
        return format("yyyy年MM月dd日", date);
    }

    /**
     * Start time in milliseconds plus a duration "mm:ss" or "HH:mm:ss" (any number of
     * colon-separated parts, the last being seconds) → "yyyy-MM-dd HH:mm:ss". An empty or
     * unparsable duration counts as 0, giving the start time itself.
     * Example: addTime(start of 2024-01-01 10:00:00, "01:05") → "2024-01-01 10:01:05".
     */
    public static String addTime(long startTime, String duration) {
        return getTime_six(startTime + durationSeconds(duration) * 1000L);
    }

    private static long durationSeconds(String duration) {
        if (TextUtils.isEmpty(duration)) {
            return 0;
        }
        long seconds = 0;
        try {
            for (String part : duration.trim().split(":")) {
                seconds = seconds * 60 + Long.parseLong(part.trim());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds;
    }

    /**
     * Duration in milliseconds → "HH:mm:ss", e.g. 65000 → "00:01:05".
     */
    public static String getlong(long time) {
        return intToFormat((int) (time / 1000));
    }

    /**
     * Seconds → "HH:mm:ss", e.g. 5 → "00:00:05", 3725 → "01:02:05".
     */
    public static String intToFormat(int time) {
        return hms(time, "%02d:%02d:%02d");
    }

    /** Seconds, a negative value counting as 0, as hours, minutes and seconds in pattern. */
    private static String hms(long time, String pattern) {
        if (time < 0) {
            time = 0;
        }
        return String.format(Locale.CHINA, pattern, time / 3600, time % 3600 / 60, time % 60);
    }

    /**
     * Whether both dates fall on the same calendar day in the device's time zone. A null date
     * gives false.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return false;
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }
}
