/*
 * A page-side hook with one method for pull-down refresh and one for pull-up load.
 */
package com.bradetec.library.view.ptr;

/**
 * 列表下拉刷新 / 加载更多时让页面去请求数据
 */
public interface ListViewPTRCallback {

    void onPullDownToRefresh();

    void onPullUpToRefresh();
}
