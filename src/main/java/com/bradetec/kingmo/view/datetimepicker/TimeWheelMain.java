/*
 * Builds NumberPicker wheels for year, month, day, hour and minute inside a given container, and
 * formats the chosen values as a timestamp string. initDateTimePicker stores the requested values
 * and replaces the container's children with the wheels. It also links the year and month wheels,
 * so the day wheel's range follows them. getTime reads the wheels when they exist and otherwise
 * falls back to the stored values.
 */
package com.bradetec.kingmo.view.datetimepicker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date/time wheels built inside the given container view: year, month, day (when showDate) and
 * hour, minute. getTime() gives the picked value as "yyyy-MM-dd HH:mm".
 */
public class TimeWheelMain {

    private static final int START_YEAR = 1900;
    /**
     * Range of the year wheel; requested years outside it are clamped.
     */
    private static final int END_YEAR = 2100;

    /**
     * Screen height in pixels; set before initDateTimePicker, it sizes the wheels.
     */
    public int screenheight;

    private final View view;
    private final boolean showDate;

    private NumberPicker wv_year;
    private NumberPicker wv_month;
    private NumberPicker wv_day;
    private NumberPicker wv_hours;
    private NumberPicker wv_mins;

    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;

    public TimeWheelMain(View view, boolean showDate) {
        this.view = view;
        this.showDate = showDate;
    }

    /**
     * @param month 1-12
     * @param h     0-23
     */
    public void initDateTimePicker(int year, int month, int day, int h, int m) {
        // Only the year is clamped here. Month, day, hour and minute are stored as given and
        // limited only by each wheel's range.
        this.year = Math.max(START_YEAR, Math.min(END_YEAR, year));
        this.month = month;
        this.day = day;
        this.hour = h;
        this.minute = m;
        // When view is not a ViewGroup, no wheels are built and getTime returns the stored values.
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) view;
        // Clearing first means a second call replaces the wheels instead of adding another set.
        parent.removeAllViews();
        LinearLayout container;
        if (parent instanceof LinearLayout) {
            container = (LinearLayout) parent;
        } else {
            container = new LinearLayout(parent.getContext());
            parent.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        container.setOrientation(LinearLayout.HORIZONTAL);

        if (showDate) {
            wv_year = addWheel(container, START_YEAR, END_YEAR, this.year);
            wv_month = addWheel(container, 1, 12, month);
            // The day range follows the initial year and month, and addWheel clamps the day to it,
            // so day 31 with month 2 starts on the month's last day.
            wv_day = addWheel(container, 1, daysOfMonth(this.year, month), day);
            NumberPicker.OnValueChangeListener dateListener = new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // Re-clamps the day after a year or month change. With day 31 selected and the
                    // month moved to 4, max becomes 30 and the day wheel moves to 30.
                    int max = daysOfMonth(wv_year.getValue(), wv_month.getValue());
                    int current = wv_day.getValue();
                    wv_day.setMaxValue(max);
                    wv_day.setValue(Math.min(current, max));
                }
            };
            wv_year.setOnValueChangedListener(dateListener);
            wv_month.setOnValueChangedListener(dateListener);
        }
        wv_hours = addWheel(container, 0, 23, h);
        wv_mins = addWheel(container, 0, 59, m);
    }

    private NumberPicker addWheel(LinearLayout container, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(container.getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(Math.max(min, Math.min(max, value)));
        // Keeps the picker's inner text field from taking focus and raising the soft keyboard.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Pads to two digits, so 5 shows as 05.
                return String.format(Locale.US, "%02d", value);
            }
        });
        // screenheight is read here, so it must be set before initDateTimePicker; at 1920 px each
        // wheel is 480 px tall. Width 0 with weight 1 splits the row evenly between the wheels.
        int height = screenheight > 0 ? screenheight / 4 : ViewGroup.LayoutParams.WRAP_CONTENT;
        container.addView(picker, new LinearLayout.LayoutParams(0, height, 1));
        return picker;
    }

    private static int daysOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public String getTime() {
        int y = year;
        int mo = month;
        int d = day;
        // The year wheel exists only when showDate is true, and then the month and day wheels
        // exist too.
        if (wv_year != null) {
            y = wv_year.getValue();
            mo = wv_month.getValue();
            d = wv_day.getValue();
        }
        int h = wv_hours != null ? wv_hours.getValue() : hour;
        int mi = wv_mins != null ? wv_mins.getValue() : minute;
        // Each field is zero-padded, so month 3, day 9, hour 8 and minute 5 become 03, 09, 08 and
        // 05.
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", y, mo, d, h, mi);
    }
}
