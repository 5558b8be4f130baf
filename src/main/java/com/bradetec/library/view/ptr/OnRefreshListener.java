package com.bradetec.library.view.ptr;

import android.view.View;

/**
 * 下拉刷新 / 上拉加载的回调
 */
public interface OnRefreshListener<V extends View> {

    /**
     * 下拉松手后开始刷新
     */
    void onPullDownToRefresh(final IPullToRefresh<V> refreshView);

    /**
     * 上拉或滚动到底部开始加载更多
     */
    void onPullUpToRefresh(final IPullToRefresh<V> refreshView);

    /**
     * 下拉过程中内容向下移动了 sY 像素（上推时为负）
     */
    void onPullDownScroll(float sY);

    /**
     * 下拉结束后内容停在距顶部 Y 像素处（0 表示复位）
     */
    void onPullDownReset(int Y);
}
