/*
 * Two date helpers: one formats today through TimeUtil for a folder name, the other parses a fixed
 * pattern into epoch milliseconds and returns 0 instead of throwing.
 */
package com.gc.savecert.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具。A new SimpleDateFormat is made per call, since the callers run on many threads.
 */
public class DateUtil {

    /**
     * Today's date as "yyyy-MM-dd", used as the name of the per-day download folder.
     */
    public static String getTimeNowDD() {
        return TimeUtil.getDateToString(new Date());
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" time (the form TimeUtil.getTime_six writes) into
     * milliseconds. Returns 0 for an empty or unparsable value.
     */
    public static long getDate(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        try {
            // trim removes surrounding spaces before parsing. Locale.CHINA fixes the symbols used,
            // while the time zone is the device default.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time.trim());
            return date == null ? 0 : date.getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
