package com.bradetec.kingmo.view.calendar;

import android.support.v4.view.ViewPager;

/**
 * Keeps the calendar pages in step with swipes: the page selected shows the month before or
 * after the one shown on the page left, and its neighbours the months around it.
 */
public class CalendarViewPagerLisenter implements ViewPager.OnPageChangeListener {

    private final CustomViewPagerAdapter<CalendarView> adapter;
    private int mCurrIndex = CalendarViewBuilder.START_POSITION;

    public CalendarViewPagerLisenter(CustomViewPagerAdapter<CalendarView> adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onPageSelected(int position) {
        CalendarView[] views = adapter.getAllItems();
        CustomDate current = views[mCurrIndex % views.length].getShowDate();
        CustomDate selected = current.addMonths(position - mCurrIndex);
        CalendarViewBuilder.showAround(views, position, selected);
        mCurrIndex = position;
        views[position % views.length].notifyDateChanged();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
