/*
 * Wraps android.util.Log so that each message is built with String.format from a pattern and
 * arguments before it is logged. Messages go under the fixed tag "_" or under a caller-given tag.
 * Only error is public; the other levels are private.
 */
package lazy.helpers;

import android.util.Log;

/**
 * 功能描述：
 * Log 公共类
 */
public final class LazyLog {

    private static final String TAG = "_";

    public static void error(String msg, Object... args) {
        // Formats before logging: error("id=%d", 7) logs "id=7" at error level under tag "_". A
        // pattern that does not match its arguments makes String.format throw instead of logging.
        Log.e(TAG, String.format(msg, args));
    }

    private static void errorWithTag(String tag, String msg, Object... args) {
        Log.e(tag, String.format(msg, args));
    }

    private static void warn(String msg, Object... args) {
        Log.w(TAG, String.format(msg, args));
    }

    private static void warnWithTag(String tag, String msg, Object... args) {
        Log.w(tag, String.format(msg, args));
    }

    private static void debug(String msg, Object... args) {
        Log.d(TAG, String.format(msg, args));
    }

    private static void debugWithTag(String tag, String msg, Object... args) {
        Log.d(tag, String.format(msg, args));
    }

    private static void verbose(String msg, Object... args) {
        Log.v(TAG, String.format(msg, args));
    }

    private static void verboseWithTag(String tag, String msg, Object... args) {
        Log.v(tag, String.format(msg, args));
    }

    private static void wtf(String msg, Object... args) {
        Log.wtf(TAG, String.format(msg, args));
    }

    private static void wtfWithTag(String tag, String msg, Object... args) {
        Log.wtf(tag, String.format(msg, args));
    }
}
