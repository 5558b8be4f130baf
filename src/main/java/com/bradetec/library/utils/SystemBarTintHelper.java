/*
 * Holds no state. The lazily created shared instance only recolors the status bar of the activity
 * passed in, taking the color from that activity's theme.
 */
package com.bradetec.library.utils;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色：Android 5.0 及以上把状态栏设为主题的 colorPrimaryDark（主题没有时用黑色）
 */
public class SystemBarTintHelper {

    private static SystemBarTintHelper instance;

    public static synchronized SystemBarTintHelper getInstance() {
        if (instance == null) {
            instance = new SystemBarTintHelper();
        }
        return instance;
    }

    public void showStatusTint(Activity activity) {
        // setStatusBarColor exists only from API 21, so earlier versions return before the window
        // is touched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        int color = Color.BLACK;
        TypedArray a = activity.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.colorPrimaryDark});
        try {
            color = a.getColor(0, Color.BLACK);
        } finally {
            // A TypedArray must be recycled; doing it in finally covers the case where getColor
            // throws.
            a.recycle();
        }
        Window window = activity.getWindow();
        // The bar color takes effect only when translucent status is off and the window draws
        // system bar backgrounds, so both flags are set before the color.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
