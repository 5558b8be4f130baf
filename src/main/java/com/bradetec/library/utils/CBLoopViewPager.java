/*
 * A ViewPager that works with CBPageAdapter to appear endless. When given such an adapter it
 * starts at the adapter's middle position. If boundary caching is on, a listener added at
 * construction jumps back to the matching middle page whenever scrolling settles on the first or
 * last page.
 */
package com.bradetec.library.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 循环翻页的 ViewPager：配合 CBPageAdapter 使用，从中间位置开始，
 * 开启 boundaryCaching 时滑到两端会悄悄跳回中间对应的页。
 */
public class CBLoopViewPager extends ViewPager {

    private boolean boundaryCaching = false;
    private CBPageAdapter mAdapter;

    public CBLoopViewPager(Context context) {
        super(context);
        init();
    }

    public CBLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Acts only once scrolling has stopped, so the jump never cuts into a swipe; with
                // 4 real pages (count 1200), settling on 1199 jumps without animation to 600 + 3 =
                // 603.
                if (state == SCROLL_STATE_IDLE && boundaryCaching && mAdapter != null) {
                    int count = mAdapter.getCount();
                    int position = getCurrentItem();
                    if (count > 1 && (position == 0 || position == count - 1)) {
                        setCurrentItem(mAdapter.getStartPosition() + mAdapter.toRealPosition(position), false);
                    }
                }
            }
        });
    }

    public void setBoundaryCaching(boolean flag) {
        boundaryCaching = flag;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter type turns off the loop handling by clearing mAdapter.
        if (adapter instanceof CBPageAdapter) {
            mAdapter = (CBPageAdapter) adapter;
            setCurrentItem(mAdapter.getStartPosition(), false);
        } else {
            mAdapter = null;
        }
    }
}
