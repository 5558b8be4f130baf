/*
 * Formats Unix timestamps given in seconds as date strings in several patterns, using the default
 * time zone and locale, and parses a yyyy-MM-dd string back to epoch milliseconds.
 */
package com.bradetec.weibo.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts between Unix timestamps (seconds) and formatted date strings.
 */
public class TimeStampUtil
{
    public static String toDate(long time)
    {
        String dataFormat = "yyyy-MM-dd";
        SimpleDateFormat format = new SimpleDateFormat(dataFormat);
        // Seconds become milliseconds through a long literal, so 86400 becomes 86400000, which
        // prints 1970-01-02 when the default zone is UTC.
        return format.format(new Date(time * 1000l));
    }

    public static String toDateSS(long time)
    {
        String dataFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat format = new SimpleDateFormat(dataFormat);
        return format.format(new Date(time * 1000l));
    }


    public static String toDateMM(long time)
    {
        String dataFormat = "yyyy-MM-dd HH:mm";
        SimpleDateFormat format = new SimpleDateFormat(dataFormat);
        return format.format(new Date(time * 1000l));
    }

    public static String toDateFormat(long time)
    {
        String dataFormat = "yyyy/MM/dd HH:mm";
        SimpleDateFormat format = new SimpleDateFormat(dataFormat);
        // DateFormat accepts a Number here and treats it as epoch milliseconds, giving the same
        // result as wrapping it in a Date.
        return format.format(time*1000l);
    }

    /**
     * Parses a yyyy-MM-dd date into milliseconds; falls back to the current time if parsing fails.
     */
    public static Long toTimeStamp(String date){
        String dataFormat = "yyyy-MM-dd";
        SimpleDateFormat format = new SimpleDateFormat(dataFormat);
        // Starts as now, so an unparseable input returns the current time. The result is in
        // milliseconds, not the seconds the other methods take.
        Date time = new Date();
        try {
            time = format.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time.getTime();
    }
}
