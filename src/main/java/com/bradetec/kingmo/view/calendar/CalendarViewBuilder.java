package com.bradetec.kingmo.view.calendar;

import android.content.Context;

/**
 * Creates the ring of CalendarViews for the sign-in pager and moves them by month.
 */
public class CalendarViewBuilder {

    /**
     * Pager position the calendar opens at; the page there shows the current month.
     */
    public static final int START_POSITION = 498;

    private CalendarView[] calendarViews;

    /**
     * Creates count views; the one at START_POSITION shows this month and the others the months
     * matching their distance from it, then reports the month shown.
     */
    public CalendarView[] createMassCalendarViews(Context context, int count, CalendarView.CallBack callBack) {
        calendarViews = new CalendarView[count];
        for (int i = 0; i < count; i++) {
            calendarViews[i] = new CalendarView(context, callBack);
        }
        CustomDate today = new CustomDate();
        CustomDate month = new CustomDate(today.year, today.month, 1);
        int half = count / 2;
        for (int offset = -half; offset < count - half; offset++) {
            calendarViews[index(START_POSITION + offset)].setShowDate(month.addMonths(offset));
        }
        calendarViews[index(START_POSITION)].notifyDateChanged();
        return calendarViews;
    }

    /**
     * 显示上一个月
     */
    public void clickPre(int position) {
        moveMonth(position, -1);
    }

    /**
     * 显示下一个月
     */
    public void clickNext(int position) {
        moveMonth(position, 1);
    }

    private void moveMonth(int position, int months) {
        if (calendarViews == null || calendarViews.length == 0) {
            return;
        }
        CalendarView view = calendarViews[index(position)];
        showAround(calendarViews, position, view.getShowDate().addMonths(months));
        view.notifyDateChanged();
    }

    /**
     * Marks signed-in days on every view, so the marks stay when the user changes month.
     */
    public void setSignedState(int position, int[] years, int[] months, int[] days) {
        if (calendarViews == null) {
            return;
        }
        for (CalendarView view : calendarViews) {
            view.setSignedState(years, months, days);
        }
        calendarViews[index(position)].invalidate();
    }

    private int index(int position) {
        return position % calendarViews.length;
    }

    /**
     * Shows date on the view of page position and the neighbouring months on the views of the
     * pages next to it.
     */
    static void showAround(CalendarView[] views, int position, CustomDate date) {
        int n = views.length;
        views[position % n].setShowDate(date);
        if (n >= 3) {
            if (position > 0) {
                views[(position - 1) % n].setShowDate(date.addMonths(-1));
            }
            views[(position + 1) % n].setShowDate(date.addMonths(1));
        }
    }
}
