/*
 * Puts a WebView in the pull-to-refresh base, judging readiness for both pulls from its vertical
 * scroll offset.
 */
package com.bradetec.library.view.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 带下拉刷新的 WebView 容器
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    public PullToRefreshWebView(Context context) {
        super(context);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        return new WebView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        return mRefreshableView.getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullUp() {
        // Content height is multiplied by the zoom scale; e.g. 1000 at scale 1.5 in a 600 px view
        // is ready to pull up from scrollY 900.
        float contentHeight = mRefreshableView.getContentHeight() * mRefreshableView.getScale();
        return mRefreshableView.getScrollY() >= Math.floor(contentHeight - mRefreshableView.getHeight());
    }
}
