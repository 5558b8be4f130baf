/*
 * Image view subclass whose every constructor, after the matching superclass constructor, calls
 * setType(TYPE_CIRCLE), so instances built in code or from XML all start with that type.
 */
package com.bradetec.kingmo.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形图片
 */
public class CircularImage extends XCRoundImageViewByXfermode {

    public CircularImage(Context context) {
        super(context);
        setType(TYPE_CIRCLE);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(TYPE_CIRCLE);
    }

    public CircularImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setType(TYPE_CIRCLE);
    }
}
