/*
 * Shows a bottom-anchored dialog of NumberPicker wheels backed by one shared Calendar, selected.
 * createView starts from the builder's current time, or from now, clamps it into the min/max
 * bounds and adds only the wheels the Type asks for. Each wheel change writes its field into
 * selected, clamps again and calls refreshWheels, which narrows each wheel's range field by field
 * from the bounds. Confirming clamps once more and hands the minute-aligned milliseconds to the
 * builder's OnDateSetListener; cancel only dismisses.
 */
package com.bradetec.library.view.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetec.library.utils.UnitUtil;
import com.bradetec.library.view.dialog.data.Type;
import com.bradetec.library.view.dialog.listener.OnDateSetListener;

import java.util.Calendar;

/**
 * 底部弹出的滚轮时间选择器。按 Type 显示年/月/日/时/分滚轮，选中值总是限制在
 * [minMillseconds, maxMillseconds] 之内，点“确定”把选中时间交给 OnDateSetListener。
 */
public class TimePickerDialog extends DialogFragment {

    /**
     * These indices address the pickers array and tell onWheelChanged which Calendar field a wheel
     * edits.
     */
    private static final int FIELD_YEAR = 0;
    private static final int FIELD_MONTH = 1;
    private static final int FIELD_DAY = 2;
    private static final int FIELD_HOUR = 3;
    private static final int FIELD_MINUTE = 4;

    /**
     * Kept only in this field and not in the fragment arguments, so an instance the system
     * recreates starts with null here.
     */
    private Builder builder;
    /**
     * The single source of truth every wheel reads from and writes into; seconds and milliseconds
     * are kept at zero.
     */
    private Calendar selected = Calendar.getInstance();
    /**
     * A slot stays null when the Type hides that wheel, and setRange skips null slots.
     */
    private NumberPicker[] pickers = new NumberPicker[5];

    /**
     * Reached only through Builder.build, which passes the builder by reference.
     */
    private static TimePickerDialog newInstance(Builder builder) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.builder = builder;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (builder == null) {
            // 被系统重建时没有 Builder，用默认设置
            builder = new Builder();
        }
        dialog.setContentView(createView());
        // Together with the window settings below, this makes a full-width, content-height sheet
        // pinned to the bottom. Only the white root shows because the window background is
        // transparent.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private View createView() {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        // 标题栏：取消 标题 确定
        RelativeLayout toolbar = new RelativeLayout(getActivity());
        toolbar.setBackgroundColor(builder.themeColor);
        int barHeight = UnitUtil.dip2px(getActivity(), 48);
        int pad = UnitUtil.dip2px(getActivity(), 16);

        TextView cancel = createBarText("取消", pad);
        RelativeLayout.LayoutParams lpCancel = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lpCancel.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        toolbar.addView(cancel, lpCancel);
        // Cancel dismisses without calling the listener.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView title = createBarText(builder.titleString, 0);
        RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lpTitle.addRule(RelativeLayout.CENTER_IN_PARENT);
        toolbar.addView(title, lpTitle);

        TextView sure = createBarText("确定", pad);
        RelativeLayout.LayoutParams lpSure = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lpSure.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        toolbar.addView(sure, lpSure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamping again here means the listener receives a value inside the bounds, with
                // seconds and milliseconds at zero.
                clampSelected();
                if (builder.callBack != null) {
                    builder.callBack.onDateSet(TimePickerDialog.this, selected.getTimeInMillis());
                }
                dismiss();
            }
        });
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));

        // 滚轮
        LinearLayout wheels = new LinearLayout(getActivity());
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        int wheelPad = UnitUtil.dip2px(getActivity(), 10);
        wheels.setPadding(wheelPad, wheelPad, wheelPad, wheelPad);

        // Zero or a negative value means no start time was set, so the current time is used.
        long current = builder.currentMillseconds;
        if (current <= 0) {
            current = System.currentTimeMillis();
        }
        selected.setTimeInMillis(current);
        selected.set(Calendar.SECOND, 0);
        selected.set(Calendar.MILLISECOND, 0);
        // Clamping before any wheel exists means the first ranges and values come from an
        // in-bounds time.
        clampSelected();

        // ALL shows five wheels, MONTH_DAY_HOUR_MIN four, DAY_HOURS_MIN three, and any other type,
        // HOURS_MINS here, shows only hour and minute. Fields without a wheel keep the values of
        // the starting time.
        Type type = builder.type;
        if (type == Type.ALL) {
            addWheel(wheels, FIELD_YEAR, builder.yearText);
        }
        if (type == Type.ALL || type == Type.MONTH_DAY_HOUR_MIN) {
            addWheel(wheels, FIELD_MONTH, builder.monthText);
        }
        if (type == Type.ALL || type == Type.MONTH_DAY_HOUR_MIN || type == Type.DAY_HOURS_MIN) {
            addWheel(wheels, FIELD_DAY, builder.dayText);
        }
        addWheel(wheels, FIELD_HOUR, builder.hourText);
        addWheel(wheels, FIELD_MINUTE, builder.minuteText);
        // Runs once every wheel has been added, so each range is set in a single cascading pass.
        refreshWheels();

        root.addView(wheels, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private TextView createBarText(String text, int pad) {
        TextView tv = new TextView(getActivity());
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(pad, 0, pad, 0);
        return tv;
    }

    private void addWheel(LinearLayout parent, final int field, String unit) {
        NumberPicker picker = new NumberPicker(getActivity());
        // Blocking descendant focus stops the picker's inner text field from taking focus, so
        // values change by scrolling rather than typing.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(builder.cyclic);
        // NumberPicker.setTextColor and setTextSize were added in API 29; older versions keep the
        // default wheel look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picker.setTextColor(builder.wheelItemTextSelectorColor);
            // setTextSize here takes pixels, so the builder's dp size is converted; the unit label
            // below uses sp instead.
            picker.setTextSize(UnitUtil.dip2px(getActivity(), builder.wheelItemTextSize));
        }
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                onWheelChanged(field, newVal);
            }
        });
        // Stored by field index so setRange and refreshWheels can find this wheel.
        pickers[field] = picker;
        parent.addView(picker, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView unitView = new TextView(getActivity());
        unitView.setText(unit);
        unitView.setTextColor(builder.wheelItemTextNormalColor);
        // Labels are 4 smaller than the wheel text when that stays positive; the default 12 gives
        // 8.
        unitView.setTextSize(builder.wheelItemTextSize > 4 ? builder.wheelItemTextSize - 4 : builder.wheelItemTextSize);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = UnitUtil.dip2px(getActivity(), 6);
        parent.addView(unitView, lp);
    }

    /**
     * Writes one wheel's value into selected, then clamps and refreshes all wheels, because the
     * bounds and the month length shown on the other wheels depend on it.
     */
    private void onWheelChanged(int field, int value) {
        switch (field) {
            case FIELD_YEAR:
                setKeepDay(Calendar.YEAR, value);
                break;
            case FIELD_MONTH:
                // The month wheel shows 1-12 while Calendar months run 0-11.
                setKeepDay(Calendar.MONTH, value - 1);
                break;
            case FIELD_DAY:
                // The day wheel's range already stops at the current month's last day, so this
                // value cannot roll into the next month.
                selected.set(Calendar.DAY_OF_MONTH, value);
                break;
            case FIELD_HOUR:
                selected.set(Calendar.HOUR_OF_DAY, value);
                break;
            case FIELD_MINUTE:
                selected.set(Calendar.MINUTE, value);
                break;
        }
        clampSelected();
        refreshWheels();
    }

    /**
     * 改年或月时日不越界，例如 3 月 31 日改到 2 月变成 2 月 28/29 日
     */
    private void setKeepDay(int calendarField, int value) {
        int day = selected.get(Calendar.DAY_OF_MONTH);
        // Moving to day 1 first matters because a lenient Calendar would roll, for example, the
        // 31st of a month into the following month when the month changes. The original day is
        // restored afterwards, capped at the new month's length.
        selected.set(Calendar.DAY_OF_MONTH, 1);
        selected.set(calendarField, value);
        selected.set(Calendar.DAY_OF_MONTH, Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    /**
     * Pulls selected back to the nearest bound when it falls outside them; a bound of zero or less
     * counts as unset.
     */
    private void clampSelected() {
        long time = selected.getTimeInMillis();
        if (builder.minMillseconds > 0 && time < builder.minMillseconds) {
            selected.setTimeInMillis(builder.minMillseconds);
        } else if (builder.maxMillseconds > 0 && time > builder.maxMillseconds) {
            selected.setTimeInMillis(builder.maxMillseconds);
        }
        // The bound itself may carry seconds, so they are cleared again after the time has been
        // moved.
        selected.set(Calendar.SECOND, 0);
        selected.set(Calendar.MILLISECOND, 0);
    }

    /**
     * 按最小/最大时间刷新每个滚轮的取值范围和当前值
     */
    private void refreshWheels() {
        // Works from the largest field down. A wheel is limited by a bound only while every larger
        // field equals that bound's value. With min at day 15 10:30, for example, being on day 15
        // starts the hour wheel at 10, and being at hour 10 as well starts minutes at 30; any
        // other day gives hours 0-23.
        Calendar min = null;
        Calendar max = null;
        if (builder.minMillseconds > 0) {
            min = Calendar.getInstance();
            min.setTimeInMillis(builder.minMillseconds);
        }
        if (builder.maxMillseconds > 0) {
            max = Calendar.getInstance();
            max.setTimeInMillis(builder.maxMillseconds);
        }
        int year = selected.get(Calendar.YEAR);
        int month = selected.get(Calendar.MONTH) + 1;
        int day = selected.get(Calendar.DAY_OF_MONTH);
        int hour = selected.get(Calendar.HOUR_OF_DAY);

        // 年
        int minYear = min != null ? min.get(Calendar.YEAR) : year - 50;
        // Without bounds the year wheel spans 50 years either side of the selected year.
        int maxYear = max != null ? max.get(Calendar.YEAR) : year + 50;
        setRange(FIELD_YEAR, minYear, maxYear, year);
        // These are true only when a bound exists and the selected year equals its year; the later
        // at* flags chain on from them.
        boolean atMinYear = min != null && year == minYear;
        boolean atMaxYear = max != null && year == maxYear;

        // 月
        int minMonth = atMinYear ? min.get(Calendar.MONTH) + 1 : 1;
        int maxMonth = atMaxYear ? max.get(Calendar.MONTH) + 1 : 12;
        setRange(FIELD_MONTH, minMonth, maxMonth, month);
        boolean atMinMonth = atMinYear && month == minMonth;
        boolean atMaxMonth = atMaxYear && month == maxMonth;

        // 日
        int minDay = atMinMonth ? min.get(Calendar.DAY_OF_MONTH) : 1;
        // Without an upper bound in play, the day range ends at the selected month's real length,
        // for example 30 for a 30-day month.
        int maxDay = atMaxMonth ? max.get(Calendar.DAY_OF_MONTH) : selected.getActualMaximum(Calendar.DAY_OF_MONTH);
        setRange(FIELD_DAY, minDay, maxDay, day);
        boolean atMinDay = atMinMonth && day == minDay;
        boolean atMaxDay = atMaxMonth && day == maxDay;

        // 时
        int minHour = atMinDay ? min.get(Calendar.HOUR_OF_DAY) : 0;
        int maxHour = atMaxDay ? max.get(Calendar.HOUR_OF_DAY) : 23;
        setRange(FIELD_HOUR, minHour, maxHour, hour);
        boolean atMinHour = atMinDay && hour == minHour;
        boolean atMaxHour = atMaxDay && hour == maxHour;

        // 分
        int minMinute = atMinHour ? min.get(Calendar.MINUTE) : 0;
        // The minute wheel is bounded only when year, month, day and hour all match the bound.
        int maxMinute = atMaxHour ? max.get(Calendar.MINUTE) : 59;
        setRange(FIELD_MINUTE, minMinute, maxMinute, selected.get(Calendar.MINUTE));
    }

    /**
     * Gives one wheel a new range and a value clamped into it; hidden wheels have no picker and
     * are skipped.
     */
    private void setRange(int field, int minValue, int maxValue, int value) {
        NumberPicker picker = pickers[field];
        if (picker == null) {
            return;
        }
        // An inverted range collapses to the single value minValue.
        if (maxValue < minValue) {
            maxValue = minValue;
        }
        // 先放宽再收紧，避免 setMinValue/setMaxValue 时范围交叉
        picker.setMinValue(0);
        // Example: a wheel at 1-12 moving to 3-5 goes to min 0 and max 12, then min 3, then max 5,
        // so min never exceeds max in between.
        picker.setMaxValue(Math.max(maxValue, picker.getMaxValue()));
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        picker.setValue(Math.max(minValue, Math.min(maxValue, value)));
        // Changing the range can reset the wheel's wrap setting, so the builder's cyclic choice is
        // applied again last.
        picker.setWrapSelectorWheel(builder.cyclic);
    }

    /**
     * Collects options through chained setters. A value of 0 for min, max or current millis means
     * unset; the theme color fills the toolbar and the two text colors go to the selected wheel
     * text and the unit labels.
     */
    public static class Builder {
        private OnDateSetListener callBack;
        private Type type = Type.ALL;
        private String titleString = "";
        private String yearText = "年";
        private String monthText = "月";
        private String dayText = "日";
        private String hourText = "时";
        private String minuteText = "分";
        private boolean cyclic = true;
        private long minMillseconds;
        private long maxMillseconds;
        private long currentMillseconds;
        private int themeColor = 0xFFE60012;
        private int wheelItemTextNormalColor = 0xFF999999;
        private int wheelItemTextSelectorColor = 0xFF404040;
        /**
         * Read as dp for the wheel text and as sp, less 4, for the unit labels.
         */
        private int wheelItemTextSize = 12;

        public Builder setCallBack(OnDateSetListener listener) {
            callBack = listener;
            return this;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setTitleStringId(String title) {
            titleString = title;
            return this;
        }

        public Builder setYearText(String year) {
            yearText = year;
            return this;
        }

        public Builder setMonthText(String month) {
            monthText = month;
            return this;
        }

        public Builder setHourText(String hour) {
            hourText = hour;
            return this;
        }

        public Builder setMinuteText(String minute) {
            minuteText = minute;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setMinMillseconds(long millseconds) {
            minMillseconds = millseconds;
            return this;
        }

        public Builder setMaxMillseconds(long millseconds) {
            maxMillseconds = millseconds;
            return this;
        }

        public Builder setCurrentMillseconds(long millseconds) {
            currentMillseconds = millseconds;
            return this;
        }

        public Builder setThemeColor(int color) {
            themeColor = color;
            return this;
        }

        public Builder setWheelItemTextNormalColor(int color) {
            wheelItemTextNormalColor = color;
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            wheelItemTextSelectorColor = color;
            return this;
        }

        public Builder setWheelItemTextSize(int size) {
            wheelItemTextSize = size;
            return this;
        }

        public TimePickerDialog build() {
            return newInstance(this);
        }
    }
}
