/*
 * Listeners get this interface back in their callbacks; a direction cannot trigger again until its
 * matching complete method is called.
 */
package com.bradetec.library.view.ptr;

import android.view.View;

/**
 * 下拉刷新 / 上拉加载视图的公共接口，T 为被包裹的可刷新视图
 */
public interface IPullToRefresh<T extends View> {

    T getRefreshableView();

    void setPullRefreshEnabled(boolean pullRefreshEnabled);

    void setPullLoadEnabled(boolean pullLoadEnabled);

    void setOnRefreshListener(OnRefreshListener<T> refreshListener);

    void onPullDownRefreshComplete();

    void onPullUpRefreshComplete();

    void setLastUpdatedLabel(CharSequence label);
}
