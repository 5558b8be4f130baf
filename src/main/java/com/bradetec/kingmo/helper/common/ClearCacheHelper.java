package com.bradetec.kingmo.helper.common;

import android.content.Context;
import android.webkit.WebView;

import java.io.File;

/**
 * 清除缓存：删除目录下的文件、清空 WebView 缓存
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
        try {
            new WebView(context).clearCache(true);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
        delete(new File(context.getCacheDir(), "webviewCache"));
    }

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
