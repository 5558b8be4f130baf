/*
 * Pages through a fixed list of prebuilt views in a ViewPager, adding each view to the container
 * when its page is created and removing it when the page is destroyed.
 */
package com.bradetec.kingmo.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 品鉴页的 ViewPager，每页是一个已经生成好的 View
 */
public class PinjianAdapter extends PagerAdapter {
    private List<View> mViewList;

    public PinjianAdapter(List<View> viewList) {
        mViewList = viewList;
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object for each page is the view itself, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
