package com.bradetec.kingmo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView that can be told to ignore the ACTION_CANCEL a parent sends when it takes over a
 * gesture, so the page keeps receiving the moves forwarded by ParentViewOnViewPager.
 */
public class MineWebView extends WebView {

    private boolean mIgnoreTouchCancel = false;

    public MineWebView(Context context) {
        super(context);
    }

    public MineWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MineWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void ignoreTouchCancel(boolean ignore) {
        mIgnoreTouchCancel = ignore;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIgnoreTouchCancel && event.getAction() == MotionEvent.ACTION_CANCEL) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
