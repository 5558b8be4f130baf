/*
 * Adds no behaviour to its library superclass; only the XML-inflation constructor is provided.
 */
package com.bradetec.kingmo.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 不滚动的GridView，与 library.view.MyGridView 相同
 */
public class MyGridView extends com.bradetec.library.view.MyGridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
