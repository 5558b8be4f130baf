/*
 * Pager adapter that repeats a data list 300 times so a pager can scroll a long way in either
 * direction. Each page position maps back to a data index by modulo, and a fresh Holder from the
 * creator builds and fills each page's view. Lists of zero or one item are not repeated.
 */
package com.bradetec.library.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 循环 banner 的 PagerAdapter：页数为真实数据数量的 MULTIPLE_COUNT 倍，
 * 每页由 CBViewHolderCreator 创建的 Holder 生成视图并填充数据。
 */
public class CBPageAdapter<T> extends PagerAdapter {

    /**
     * Repeat factor; half of it sets the starting position.
     */
    private static final int MULTIPLE_COUNT = 300;

    private CBViewHolderCreator holderCreator;
    private List<T> mDatas;

    /**
     * 每页的视图持有者，CBViewHolderCreator.createHolder() 须返回它的实现
     */
    public interface Holder<T> {
        View createView(Context context);

        void UpdateUI(Context context, int position, T data);
    }

    public CBPageAdapter(CBViewHolderCreator holderCreator, List<T> datas) {
        this.holderCreator = holderCreator;
        this.mDatas = datas;
    }

    public int getRealCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * For example, with 4 items position 601 maps to 1; an empty list maps every position to 0.
     */
    public int toRealPosition(int position) {
        int realCount = getRealCount();
        if (realCount == 0) {
            return 0;
        }
        return position % realCount;
    }

    /**
     * 起始位置取中间且对应第 0 页
     */
    public int getStartPosition() {
        int realCount = getRealCount();
        if (realCount <= 1) {
            return 0;
        }
        // The start is a whole multiple of the real count, so it maps to index 0 and leaves 150
        // copies on each side; 4 items give 600 out of 1200.
        return realCount * (MULTIPLE_COUNT / 2);
    }

    @Override
    public int getCount() {
        int realCount = getRealCount();
        return realCount <= 1 ? realCount : realCount * MULTIPLE_COUNT;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned from instantiateItem is the view itself.
        return view == object;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int realPosition = toRealPosition(position);
        // A new holder and view are made for every instantiated page; nothing is reused, and
        // destroyItem only removes the view.
        Holder<T> holder = (Holder<T>) holderCreator.createHolder();
        View view = holder.createView(container.getContext());
        // With no data the view is still added, just never filled.
        if (mDatas != null && !mDatas.isEmpty()) {
            holder.UpdateUI(container.getContext(), realPosition, mDatas.get(realPosition));
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
