/*
 * Supplies a plain ListView as the child of the list pull-to-refresh base, giving pull-down
 * refresh and scroll-to-end loading.
 */
package com.bradetec.library.view.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 带下拉刷新和滚动加载更多的 ListView 容器
 */
public class PullToRefreshListView extends PullToRefreshListBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }
}
