/*
 * Supplies an ExpandableListView as the child of the list pull-to-refresh base, so it gets
 * pull-down refresh and the scroll-to-end loading footer from there.
 */
package com.bradetec.library.view.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 带下拉刷新和滚动加载更多的 ExpandableListView 容器
 */
public class PullToRefreshExpandableListView extends PullToRefreshListBase<ExpandableListView> {

    public PullToRefreshExpandableListView(Context context) {
        super(context);
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ExpandableListView(context);
    }
}
