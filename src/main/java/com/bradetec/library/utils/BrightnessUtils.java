/*
 * Reads and changes screen brightness: the system auto-brightness mode, and a manual level applied
 * both to the given activity's window and to the system setting.
 */
package com.bradetec.library.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 屏幕亮度工具
 */
public class BrightnessUtils {

    /**
     * 是否开启了自动亮度调节
     */
    public static boolean isAutoBrightness(Activity activity) {
        try {
            // When the mode setting cannot be found, the screen is reported as being in manual
            // mode.
            return Settings.System.getInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 开启自动亮度调节（需要 WRITE_SETTINGS 权限，没有权限时不做改变）
     */
    public static void startAutoBrightness(Activity activity) {
        try {
            Settings.System.putInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置当前窗口的亮度，brightness 取值 0-255
     */
    public static void SetLightness(Activity activity, int brightness) {
        // Values are clamped to 1..255, so 0 or a negative value becomes 1 rather than a fully
        // dark window; 300 becomes 255.
        if (brightness < 1) {
            brightness = 1;
        } else if (brightness > 255) {
            brightness = 255;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The window attribute takes a 0..1 fraction, e.g. 128 gives about 0.502; it applies to
        // this window immediately, separate from the system setting written below.
        lp.screenBrightness = brightness / 255f;
        activity.getWindow().setAttributes(lp);
        try {
            ContentResolver resolver = activity.getContentResolver();
            // Writing the system value can throw without write-settings permission; that failure
            // is only printed, and the window change above still stands.
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
