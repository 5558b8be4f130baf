/*
 * A PullToRefreshListView subclass that adds only a context-only constructor.
 */
package com.bradetec.library.view.ptr;

import android.content.Context;

/**
 * 带下拉刷新和滚动加载更多的 ListView 容器，同 PullToRefreshListView
 */
public class PullToRefreshListView2 extends PullToRefreshListView {

    public PullToRefreshListView2(Context context) {
        super(context);
    }
}
