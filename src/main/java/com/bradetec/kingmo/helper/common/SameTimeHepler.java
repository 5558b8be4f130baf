/*
 * Compares two epoch-millisecond times by their calendar fields, using a Calendar in the device's
 * default time zone and locale.
 */
package com.bradetec.kingmo.helper.common;

import java.util.Calendar;

/**
 * 判断两个时间（毫秒）是否同年、同月
 */
public class SameTimeHepler {

    public static boolean isSameYear(long time1, long time2) {
        return field(time1, Calendar.YEAR) == field(time2, Calendar.YEAR);
    }

    public static boolean isSameMonth(long time1, long time2) {
        // The year is checked first because MONTH alone is 0–11. January of two different years
        // would otherwise count as the same month.
        return isSameYear(time1, time2) && field(time1, Calendar.MONTH) == field(time2, Calendar.MONTH);
    }

    private static int field(long time, int field) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(field);
    }
}
