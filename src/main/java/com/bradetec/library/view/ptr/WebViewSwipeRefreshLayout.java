/*
 * Lets SwipeRefreshLayout start its refresh only when the WebView set through setViewGroup is at
 * its top, falling back to the default check when none is set.
 */
package com.bradetec.library.view.ptr;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 包着 WebView 的 SwipeRefreshLayout：只有网页滚动到顶部时下拉才触发刷新
 */
public class WebViewSwipeRefreshLayout extends SwipeRefreshLayout {

    private WebView mWebView;

    public WebViewSwipeRefreshLayout(Context context) {
        super(context);
    }

    public WebViewSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewGroup(WebView webView) {
        mWebView = webView;
    }

    @Override
    public boolean canChildScrollUp() {
        if (mWebView != null) {
            // Any positive scrollY means the page can still scroll up, so the drag scrolls the
            // page instead.
            return mWebView.getScrollY() > 0;
        }
        return super.canChildScrollUp();
    }
}
