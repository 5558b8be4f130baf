/*
 * Keeps the page indicator dots and an optional caption in step with the pager. On each page
 * selection it reduces the position modulo the number of dots, enables only that dot and shows the
 * matching name; scroll callbacks are ignored.
 */
package com.bradetec.library.utils;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 翻页时更新指示点（当前页的点 enabled，其余 disabled）和图片名字
 */
public class CBPageChangeListener implements ViewPager.OnPageChangeListener {

    private ArrayList<View> pointViews;
    private List<String> nameList;
    private TextView nameView;

    public CBPageChangeListener(ArrayList<View> pointViews, List<String> nameList, TextView nameView) {
        this.pointViews = pointViews;
        this.nameList = nameList;
        this.nameView = nameView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (pointViews == null || pointViews.isEmpty()) {
            return;
        }
        // Taking the position modulo the dot count maps the repeated looping positions back, e.g.
        // position 603 with 4 dots selects dot 3.
        int realPosition = position % pointViews.size();
        for (int i = 0; i < pointViews.size(); i++) {
            pointViews.get(i).setEnabled(i == realPosition);
        }
        // The name is set only when one exists at that index, so a shorter name list leaves the
        // previous caption showing.
        if (nameView != null && nameList != null && realPosition < nameList.size()) {
            nameView.setText(nameList.get(realPosition));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
