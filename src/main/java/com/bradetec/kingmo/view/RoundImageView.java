/*
 * Image view that only configures its superclass: every constructor sets TYPE_ROUND and passes the
 * raw number 5 from ROUND_RADIUS_DP to setRoundBorderRadius, so instances need no further setup.
 */
package com.bradetec.kingmo.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆角图片
 */
public class RoundImageView extends XCRoundImageViewByXfermode {

    private static final int ROUND_RADIUS_DP = 5;

    public RoundImageView(Context context) {
        super(context);
        init();
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setType(TYPE_ROUND);
        setRoundBorderRadius(ROUND_RADIUS_DP);
    }
}
