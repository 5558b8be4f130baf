/*
 * Reads the display size in pixels from the context's DisplayMetrics, which the constructor
 * fetches once. Finds the status bar height from the platform dimension resource and falls back to
 * the top of the activity window's visible frame.
 */
package com.bradetec.library.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸（像素）
 */
public class ScreenUtils {

    private DisplayMetrics dm;
    private Context context;

    public ScreenUtils(Context context) {
        this.context = context;
        dm = context.getResources().getDisplayMetrics();
    }

    public float getScreenWidth() {
        return dm.widthPixels;
    }

    public float getScreenHeight() {
        return dm.heightPixels;
    }

    /**
     * 状态栏高度：先取系统 status_bar_height 资源，取不到时用窗口可见区域的 top
     */
    public int getStatusbarHeight(Activity activity) {
        int height = 0;
        // getIdentifier returns 0 when the name is unknown, so the size is read only for a
        // positive id. The result stays 0 when both sources fail, or when the resource gives
        // nothing and activity is null.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = context.getResources().getDimensionPixelSize(resourceId);
        }
        if (height <= 0 && activity != null) {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            height = frame.top;
        }
        return height;
    }
}
