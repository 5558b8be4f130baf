/*
 * Turns Unix timestamps into display strings and Date objects with SimpleDateFormat in the default
 * time zone and locale. Most methods take seconds and scale them to milliseconds, and several
 * first treat a 13-digit value as milliseconds. convDate builds a relative label from Android
 * string resources and uses DateUtils.formatDate for the absolute parts. Each call builds its own
 * formatter, so no state is shared.
 */
package com.bradetec.library.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

import com.bradetec.library.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DDUtils {

    /**
     * 获取国内label周期
     *
     * @param startDate      开始时间
     * @param endDate        结束时间
     * @param showStartMonth 是否显示星期
     * @return
     */
    public static String getDateAndWeekday(long startDate, long endDate, boolean showStartMonth) {

        SimpleDateFormat formatter = null;
        // The flag only decides whether the weekday field E is added; month and day are always
        // shown.
        if (showStartMonth) {
            formatter = new SimpleDateFormat("MM月dd日E");
        } else {
            formatter = new SimpleDateFormat("MM月dd日");
        }

        // Inputs are seconds and are scaled to milliseconds for the formatter.
        String startTime = formatter.format(startDate * 1000l);
        String endTIme = formatter.format(endDate * 1000l);

        // Only the exact English abbreviations that E gives in an English locale are replaced, so
        // "03月05日Mon" becomes "03月05日周一". Other weekday text is left as the locale produced it.
        startTime = startTime.replace("Mon", "周一").replace("Tue", "周二").replace("Wed", "周三").replace("Thu", "周四")
                .replace("Fri", "周五").replace("Sat", "周六").replace("Sun", "周日");

        // The end label also shortens 星期 to 周, so "星期三" becomes "周三".
        endTIme = endTIme.replace("Mon", "周一").replace("Tue", "周二").replace("Wed", "周三").replace("Thu", "周四")
                .replace("Fri", "周五").replace("Sat", "周六").replace("Sun", "周日").replace("星期", "周");

        String label = startTime + " 至 " + endTIme;
        return label;
    }

    /**
     * 功能：获得日期
     */
    public static String getDate(long mydate) {

        String time = "yyyy-MM-dd";

        SimpleDateFormat sdf = new SimpleDateFormat(time);
        try {
            int length = ("" + mydate).length();
            // A value with exactly 13 digits is taken as milliseconds and reduced to seconds, so
            // 1700000000123 becomes 1700000000. Any other length is used as seconds.
            if (length == 13) {
                mydate = mydate / 1000;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Scales back to milliseconds; for a 13-digit input the sub-second part was dropped by the
        // division above.
        String date = sdf.format(mydate * 1000l);

        return date;
    }

    /**
     * 获取年月月份
     *
     * @param mydate
     * @return
     */
    public static String getYearMonth(long mydate) {


        String time = "yyyy-MM";

        SimpleDateFormat sdf = new SimpleDateFormat(time);

        // Expects seconds, and there is no 13-digit check here, so a millisecond input would be
        // scaled a second time.
        String date = sdf.format(mydate * 1000l);

        return date;


    }

    /**
     * 获取月份第一天
     *
     * @param time
     * @return
     */
    public static String getDateFirstDay(long time) {
        // The literal 01 in the pattern forces the day to the first of the month, whatever day the
        // input falls on.
        String format = "yyyy-MM-01";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String date = sdf.format(time * 1000l);

        return date;
    }

    public static String getDateHour(long mydate) {

        String time = "yyyy-MM-dd HH:mm";

        SimpleDateFormat sdf = new SimpleDateFormat(time);
        try {
            int length = ("" + mydate).length();
            // Same 13-digit millisecond normalization as getDate.
            if (length == 13) {
                mydate = mydate / 1000;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String date = sdf.format(mydate * 1000l);

        return date;
    }

    /**
     * 功能：获得时间
     */
    public static String getDateMins(long mydate) {

        String time = "yyyy-MM-dd HH:mm:ss";

        SimpleDateFormat sdf = new SimpleDateFormat(time);
        try {
            int length = ("" + mydate).length();
            if (length == 13) {
                mydate = mydate / 1000;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String date = sdf.format(mydate * 1000l);

        return date;
    }

    /**
     * 获取yyyy-MM-dd HH:mm:ss.SSS
     *
     * @param mydate
     * @return
     */
    public static String getDateMiniSeconds(long mydate) {

        String time = "yyyy-MM-dd HH:mm:ss.SSS";

        SimpleDateFormat sdf = new SimpleDateFormat(time);
        try {
            // Here the input is milliseconds. Only a 10-digit value is multiplied by 1000, and
            // every other length is formatted as is.
            int length = ("" + mydate).length();
            if (length == 10) {
                mydate = mydate * 1000;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String date = sdf.format(mydate);

        return date;
    }

    /**
     * 获取日期格式化时间
     * 1)1小时内：显示XX分钟前或刚刚
     * 2)今日：显示：今天  HH:mm
     * 3)昨日：昨天 HH:mm
     * 4)本年（今年）：显示：MM-DD  HH:mm
     * 5)跨年：显示：YYYY-MM-DD HH:mm
     *
     * @param crectTime 秒数
     * @return
     */
    public static String convDate(Context contexts, long crectTime) {
        String dateStr = getDateMins(crectTime);
        Resources res = contexts.getResources();

        StringBuffer rstStr = new StringBuffer();

        Calendar createCal = Calendar.getInstance();
        // crectTime must be in seconds, because it is not checked for 13 digits here.
        createCal.setTimeInMillis(crectTime * 1000l);
        Calendar currentcal = Calendar.getInstance();
        currentcal.setTimeInMillis(System.currentTimeMillis());
        // Elapsed seconds from creation to now; the value is negative when the time is in the
        // future.
        long timediff = (currentcal.getTimeInMillis() - createCal.getTimeInMillis()) / 1000l;

        // Relative labels are produced only within the same calendar year and month, and
        // everything else falls through to the MM-dd HH:mm form below.
        if (currentcal.get(Calendar.YEAR) == createCal.get(Calendar.YEAR)
                && currentcal.get(Calendar.MONTH) == createCal.get(Calendar.MONTH)) {
            if (currentcal.get(Calendar.DATE) == createCal.get(Calendar.DATE)) {

                // For the same day, under 60 seconds (future times included) gives the just-now
                // string, and 60 to 3599 gives whole minutes, so 150 s gives 2 plus the
                // minutes-ago string. An hour or more gives today plus HH:mm.
                if (timediff < 60 * 60 && timediff >= 60) {
                    rstStr.append(timediff / 60 + res.getString(R.string.msg_few_minutes_ago));
                } else if (timediff < 60) {
                    rstStr.append(res.getString(R.string.msg_now));
                } else {
//					今天
                    rstStr.append(res.getString(R.string.msg_today))
                            .append(" ")
                            .append(DateUtils.formatDate(createCal.getTimeInMillis(), "HH:mm"));
                }
            } else if (currentcal.get(Calendar.DATE) - createCal.get(Calendar.DATE) == 1) {
//				昨天
                rstStr.append(res.getString(R.string.msg_yesterday))
                        .append(" ")
                        .append(DateUtils.formatDate(createCal.getTimeInMillis(), "HH:mm"));
            }
        }
        // This is reached for earlier days of the month, for yesterday across a month boundary,
        // and for other months and years.
        if (rstStr.length() == 0) {
            rstStr.append(DateUtils.formatDate(createCal.getTimeInMillis(), "MM-dd HH:mm"));
        }

        String rstDate = rstStr.toString();

        // The year is prefixed only when it differs from the current one, which gives yyyy-MM-dd
        // HH:mm.
        if (currentcal.get(Calendar.YEAR) != createCal.get(Calendar.YEAR)) {
            rstDate = createCal.get(Calendar.YEAR) + "-" + rstDate;
        }
        return rstDate;
    }

    public static String getDateinfo(long mydate) {
        String time = "HH:mm:ss";

        SimpleDateFormat sdf = new SimpleDateFormat(time);
        try {
            int length = ("" + mydate).length();
            // Same 13-digit millisecond normalization, and only the time of day is kept.
            if (length == 13) {
                mydate = mydate / 1000;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String date = sdf.format(mydate * 1000l);

        return date;
    }

    /**
     * 时间戳转换成日期
     *
     * @return date
     */
    public static Date stringToDate(long mydate) {
        String strTime = "yyyy-MM-dd HH:mm:ss";
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat sdf = new SimpleDateFormat(strTime);
        try {
            int length = ("" + mydate).length();
            if (length == 13) {
                mydate = mydate / 1000;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String str = sdf.format(mydate * 1000l);
        // Formatting and then parsing with the same second-precision pattern truncates any
        // milliseconds. Parse with a ParsePosition returns null instead of throwing when it fails.
        Date strtodate = sdf.parse(str, pos);

        return strtodate;
    }
}
