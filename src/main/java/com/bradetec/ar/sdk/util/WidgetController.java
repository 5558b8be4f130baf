package com.bradetec.ar.sdk.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * 用外边距把控件移到 (x, y)，控件大小不变
 */
public class WidgetController {

    public static void setLayout(View view, int x, int y) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(x, y, -x, -y);
        view.setLayoutParams(params);
    }
}
