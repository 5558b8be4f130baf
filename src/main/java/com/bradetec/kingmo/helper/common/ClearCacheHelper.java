/*
 * Deletes cached files: clearFile removes a given path recursively, and clearWebViewCache drops
 * the WebView databases and cache directories under the app cache directory, using the context
 * passed to the constructor.
 */
package com.bradetec.kingmo.helper.common;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存：删除目录下的文件、WebView 的缓存文件（可在后台线程调用）
 */
public class ClearCacheHelper {

    private Context context;

    public ClearCacheHelper(Context context) {
        this.context = context;
    }

    /** 删除 path 目录及其下所有文件 */
    public void clearFile(Context context, String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    public void clearWebViewCache() {
        // deleteDatabase returns false instead of throwing when a database does not exist, so
        // these calls also run on devices that never created them.
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
        delete(new File(context.getCacheDir(), "webviewCache"));
        delete(new File(context.getCacheDir(), "org.chromium.android_webview"));
    }

    /**
     * Depth-first delete: children go first, because a non-empty directory cannot be deleted.
     */
    private static void delete(File f) {
        File[] kids = f.listFiles();
        if (kids != null) {
            for (File k : kids) {
                delete(k);
            }
        }
        f.delete();
    }
}
