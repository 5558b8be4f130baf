package com.bradetec.ar.sdk.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕宽高（像素）
 */
public class ScreenUtils {

    private DisplayMetrics metrics = new DisplayMetrics();

    public ScreenUtils(Activity activity) {
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    public float getScreenWidth() {
        return metrics.widthPixels;
    }

    public float getScreenHeight() {
        return metrics.heightPixels;
    }
}
