package com.bradetec.library.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    //yyyy-MM-dd HH:mm:ss
    public static final String TYPE_01 = "yyyy-MM-dd HH:mm:ss";

    //yyyy-MM-dd
    public static final String TYPE_02 = "yyyy-MM-dd";

    //HH:mm:ss
    public static final String TYPE_03 = "HH:mm:ss";

    //yyyy年MM月dd日
    public static final String TYPE_04 = "yyyy年MM月dd日";

    //yyyy-MM-dd HH:mm
    public static final String TYPE_05 = "yyyy-MM-dd HH:mm";

    //MM月dd日
    public static final String TYPE_06 = "MM月dd日";

    //HH:mm
    public static final String TYPE_07 = "HH:mm";

    /**
     * 描述：时间格式化，毫秒数=>String
     *
     * @param longType 毫秒数
     * @param patten   格式
     * @return String
     */
    public static String formatDate(long longType, String patten) {
        // Takes milliseconds, while the DDUtils methods take seconds.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(longType);
        SimpleDateFormat myFmt1 = new SimpleDateFormat(patten);
        return myFmt1.format(cal.getTime());
    }

    /**
     * 描述：时间格式化，时间格式化毫秒串
     *
     * @param longStr 毫秒串
     * @param patten  格式
     * @return String
     */
    public static String formatDate(String longStr, String patten) {
        String time = "";
        try {
            // Null or non-numeric text makes parseLong throw, and the result is then the empty
            // string.
            time = formatDate(Long.parseLong(longStr), patten);
        } catch (Exception e) {
        }
        return time;
    }

    /**
     * 描述：时间格式化，将字符串时间转换为毫秒串
     *
     * @param date
     *            格式化的时间字符串串
     * @param patten
     *            例如“yyyy-MM-dd hh:mm:ss”
     * @return 毫秒串
     */
    public static long formatStr(String date, String patten) {
        SimpleDateFormat myIn = new SimpleDateFormat(patten);
        // Stays 0 when parsing fails, so a failure looks the same as the epoch instant.
        long times = 0l;
        try {
            times = myIn.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return times;
    }

    /**
     * 描述：时间格式化，将字符串时间转换时间串
     * 过程：字符串---毫秒数---秒数---String
     *
     * @param date
     *            时间字符串
     * @param patten
     *            例如"yyyy-MM-dd HH";"yyyy-MM-dd HH:mm:ss" ;"HH:mm"等
     * @return 时间串
     */
    public static String getTimestampString(String date, String patten) {
        SimpleDateFormat myIn = new SimpleDateFormat(patten);
        String timestampString = "";
        try {
            Date d = myIn.parse(date);
            long l = d.getTime();
            // Milliseconds to whole seconds, dropping the remainder. The result stays empty when
            // parsing fails.
            l = l / 1000;
            timestampString = String.valueOf(l);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestampString;
    }

    /**
     * 得到距离当前系统时间若干天的格式化字符串时间
     *
     * @param calenddar 天数
     * @param patten    格式化
     */
    public static String getDateString(int calenddar, String patten) {
        SimpleDateFormat sdf = new SimpleDateFormat(patten);
        Calendar cal = Calendar.getInstance();
        // Negative counts move back in time, and adding to DAY_OF_YEAR rolls across year ends.
        cal.add(Calendar.DAY_OF_YEAR, calenddar);

        return sdf.format(cal.getTime());
    }

    /**
     * 改变pattern
     *
     * @param sourcePattern
     * @param targetPattern
     * @return
     */
    public static String changePattern(String sourcePattern, String targetPattern, String time) {
        SimpleDateFormat sf1 = new SimpleDateFormat(sourcePattern);
        SimpleDateFormat sf2 = new SimpleDateFormat(targetPattern);
        Calendar calendar = Calendar.getInstance();

        try {
            // If parsing fails the result is the empty string.
            calendar.setTime(sf1.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        return sf2.format(calendar.getTime());
    }
}
