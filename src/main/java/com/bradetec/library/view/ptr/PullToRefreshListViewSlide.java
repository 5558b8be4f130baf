/*
 * Supplies a SlideListView, whose rows slide sideways, as the child of the list pull-to-refresh
 * base with refresh and scroll loading.
 */
package com.bradetec.library.view.ptr;

import android.content.Context;
import android.util.AttributeSet;

import com.bradetec.library.view.slidelistview.SlideListView;

/**
 * 带下拉刷新和滚动加载更多的 SlideListView（可侧滑的列表）容器
 */
public class PullToRefreshListViewSlide extends PullToRefreshListBase<SlideListView> {

    public PullToRefreshListViewSlide(Context context) {
        super(context);
    }

    public PullToRefreshListViewSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SlideListView createRefreshableView(Context context, AttributeSet attrs) {
        return new SlideListView(context);
    }
}
