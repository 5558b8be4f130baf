/*
 * Turns list scroll callbacks into pixel deltas for a quick-return header. It is registered
 * through a pull-to-refresh list's setOnScrollListener. onScroll compares the first visible child
 * with the previous call to get how far content moved. It reports first-row entry and exit once
 * per change, and reports idle scroll states.
 */
package com.bradetec.library.view.ptr.quickreturn;

import android.view.View;
import android.widget.AbsListView;

import com.bradetec.library.view.ptr.PullToRefreshExpandableListView;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.PullToRefreshListViewSlide;

/**
 * 监听下拉刷新列表的滚动，换算成每次滚动的像素变化交给 OnListViewScrollListener，
 * 供快速返回头部跟随列表显示/隐藏。
 */
public class ListViewScrollObserver implements AbsListView.OnScrollListener {

    private OnListViewScrollListener listener;
    /**
     * -1 until the first onScroll that finds a child, so that call reports no delta.
     */
    private int lastFirstVisibleItem = -1;
    private int lastTop;
    private int lastHeight;
    /**
     * Null until the first call, so the first call always reports onScrollFirst or
     * onScrollNotFirst.
     */
    private Boolean lastIsFirst;

    public interface OnListViewScrollListener {
        /**
         * @param delta         本次内容移动的像素，正数表示内容向下（头部应显示）
         * @param scrollPosition 列表内容顶端相对列表顶部的位置（0 为最顶，向上滚动后为负）
         * @param exact         delta 是否精确（跨过多项时是按项高估算的）
         */
        void onScrollUpDownChanged(int delta, int scrollPosition, boolean exact);

        void onScrollIdle();

        /**
         * 滚回到第一项
         */
        void onScrollFirst();

        /**
         * 第一项已滚出
         */
        void onScrollNotFirst();
    }

    public ListViewScrollObserver() {
    }

    public ListViewScrollObserver(PullToRefreshListView2 pullListView) {
        pullListView.setOnScrollListener(this);
    }

    public void setOnScrollListenerOfELV(PullToRefreshExpandableListView pullListView) {
        pullListView.setOnScrollListener(this);
    }

    public void setOnScrollListenerOfSlideListView(PullToRefreshListViewSlide pullListView) {
        pullListView.setOnScrollListener(this);
    }

    public void setOnScrollUpAndDownListener(OnListViewScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (listener != null && scrollState == SCROLL_STATE_IDLE) {
            listener.onScrollIdle();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (listener == null) {
            return;
        }
        View firstChild = view.getChildAt(0);
        // An empty list has no child to measure, so nothing is recorded or reported.
        if (firstChild == null) {
            return;
        }
        int top = firstChild.getTop();
        int height = firstChild.getHeight();

        boolean isFirst = firstVisibleItem == 0;
        if (lastIsFirst == null || lastIsFirst != isFirst) {
            lastIsFirst = isFirst;
            if (isFirst) {
                listener.onScrollFirst();
            } else {
                listener.onScrollNotFirst();
            }
        }

        int delta;
        boolean exact = true;
        if (lastFirstVisibleItem == -1) {
            delta = 0;
        } else if (firstVisibleItem == lastFirstVisibleItem) {
            delta = top - lastTop;
        } else if (firstVisibleItem > lastFirstVisibleItem) {
            // 向上滚动：上一个首项已完全滚出
            int skipped = firstVisibleItem - lastFirstVisibleItem - 1;
            // E.g. item 3 at top -40, height 100, then item 4 at top -10: delta = -(-40+100)+(-10)
            // = -70, content moved up 70 px; skipped rows are assumed as tall as the new first
            // row.
            delta = -(lastTop + lastHeight + skipped * height) + top;
            exact = skipped == 0;
        } else {
            // 向下滚动：新的首项完全露出在上一个首项之上
            int skipped = lastFirstVisibleItem - firstVisibleItem - 1;
            // E.g. item 4 at top -10, then item 3 at top -50, height 100: delta = -50+100-(-10) =
            // 60, content moved down 60 px.
            delta = top + height + skipped * height - lastTop;
            exact = skipped == 0;
        }
        // Assumes every earlier row has the first row's height; e.g. item 5 at top -20, height 80
        // gives -420, and max(height, 1) keeps a zero height from reducing every position to its
        // top.
        int scrollPosition = isFirst ? top : top - firstVisibleItem * Math.max(height, 1);

        lastFirstVisibleItem = firstVisibleItem;
        lastTop = top;
        lastHeight = height;

        // Calls with no movement are not reported.
        if (delta != 0) {
            listener.onScrollUpDownChanged(delta, scrollPosition, exact);
        }
    }
}
