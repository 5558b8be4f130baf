/*
 * A ScrollView subclass with the two usual constructors; it declares the OnTurnListener callback
 * type but holds no listener and never calls one itself.
 */
package com.bradetec.weibo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可下拉的 ScrollView；下拉翻转（重新加载）时通知 OnTurnListener
 */
public class PullScrollView extends ScrollView {

    public PullScrollView(Context context) {
        super(context);
    }

    public PullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 下拉翻转回调
     */
    public interface OnTurnListener {
        void onTurn();
    }
}
