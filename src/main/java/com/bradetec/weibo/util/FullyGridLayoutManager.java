/*
 * Grid layout manager for a RecyclerView nested in a scrolling page; the constructor and both
 * scroll overrides together leave all scrolling to the outer page.
 */
package com.bradetec.weibo.util;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 展开全部条目的 GridLayoutManager：高度随内容（wrap_content），自身不滚动，
 * 用在外层已经可以滚动的页面里。
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        // Auto-measure lets the RecyclerView size itself from its laid-out children, which is what
        // makes wrap_content work.
        setAutoMeasureEnabled(true);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }
}
