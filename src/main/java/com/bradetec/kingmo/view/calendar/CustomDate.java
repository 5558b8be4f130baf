/*
 * Mutable year/month/day value used by the calendar views, with month-level arithmetic in
 * addMonths.
 */
package com.bradetec.kingmo.view.calendar;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 日历里的一天，month为1-12
 */
public class CustomDate implements Serializable {

    private static final long serialVersionUID = 1L;

    public int year;
    public int month;
    public int day;

    /**
     * 今天
     */
    public CustomDate() {
        Calendar calendar = Calendar.getInstance();
        this.year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so +1 keeps the class's 1-12 convention.
        this.month = calendar.get(Calendar.MONTH) + 1;
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public CustomDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Returns the first day of the month that lies months months after this one (negative goes
     * back).
     */
    public CustomDate addMonths(int months) {
        // Counting months from year 0 lets division handle the carry. For month 1 and months -1
        // this gives year * 12 - 1, which divides to year - 1 with remainder 11, so the result is
        // month 12.
        int index = year * 12 + (month - 1) + months;
        return new CustomDate(index / 12, index % 12 + 1, 1);
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day;
    }
}
