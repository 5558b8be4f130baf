/*
 * Keeps offline page templates in local storage and maps template pages either to a local content
 * URI or to a server URL. unzipAssetOrGetFromServer copies the bundled zip from assets into the
 * cache directory and extracts it into the template directory, but only when that directory is
 * missing or empty. getLocalpathOrHttpurl then checks whether each page's file exists there.
 * deleteOldPagetemplateDir, clearOlderFile and clearCache remove other template directories,
 * leftover zip files and the current templates; clearing the current templates makes the next
 * unzip run again.
 */
package com.bradetec.kingmo.helper;

import android.content.Context;

import com.bradetec.kingmo.ConfigCommon;
import com.bradetec.kingmo.helper.common.UnzipHelper;
import com.bradetec.weibo.helper.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 离线网页模板：随应用发布的 assets/pagetemplate.zip 解压到本地目录，页面经 localhtmlprovider 打开；
 * 本地没有的模板走服务器地址。
 */
public class TemplatesHelper {

    private static final String TAG = "TemplatesHelper";
    /** 模板包在 assets 里的名字 */
    private static final String ASSET_ZIP = "pagetemplate.zip";
    /** 当前模板目录名，目录名不同的旧模板目录会被删除 */
    private static final String DIR_NAME = "pagetemplate";
    private static final String CONTENT_PREFIX = "content://com.bradetec.kingmo.localhtmlprovider";
    /** 本地没有模板时的服务器地址 */
    private static final String HTTP_PREFIX = "https://m.mall.example/mall/pagetemplate/";

    private Context context;

    public TemplatesHelper(Context context) {
        this.context = context;
    }

    /** 本地模板文件目录 */
    public String getLocalFilePath() {
        return ConfigCommon.SDCARD_PATH + "/" + DIR_NAME;
    }

    /** 本地模板经 content provider 访问的路径 */
    public String getLocalContentPath() {
        // The content prefix is joined directly to the absolute file path, so the provider
        // receives the file system path as its URI path.
        return CONTENT_PREFIX + getLocalFilePath();
    }

    /** 模板名对应的页面：本地有则用本地，否则用服务器地址 */
    public String getLocalpathOrUrlByName(String name) {
        return getLocalpathOrHttpurl(name + ".html");
    }

    /** 模板里的页面（相对路径）：本地有则用本地，否则用服务器地址 */
    public String getLocalpathOrHttpurl(String page) {
        if (page.startsWith("/")) {
            page = page.substring(1);
        }
        // Query and fragment are cut off for the existence check but kept in the returned URI;
        // e.g. "/list.html?id=3" checks the file list.html and returns the content path plus
        // "/list.html?id=3".
        if (new File(getLocalFilePath(), page.split("[?#]")[0]).exists()) {
            return getLocalContentPath() + "/" + page;
        }
        return HTTP_PREFIX + page;
    }

    /** 解压 assets 中的模板包；本地已有模板时不再解压 */
    public void unzipAssetOrGetFromServer() {
        File dir = new File(getLocalFilePath());
        String[] files = dir.list();
        // A null listing (directory missing) and an empty directory both fall through to
        // extraction.
        if (files != null && files.length > 0) {
            return;
        }
        File zip = new File(context.getCacheDir(), ASSET_ZIP);
        try {
            InputStream in = context.getAssets().open(ASSET_ZIP);
            OutputStream out = new FileOutputStream(zip);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            new UnzipHelper().upZipFile(zip, getLocalFilePath());
        } catch (IOException e) {
            L.i(TAG, "unzip templates failed: " + e.getMessage());
        } finally {
            // The copied zip is deleted on every path. Failures are only logged, which can leave
            // the template directory empty, so pages then resolve to server URLs.
            zip.delete();
        }
    }

    /** 删除旧版本的模板目录 */
    public void deleteOldPagetemplateDir() {
        File[] dirs = new File(ConfigCommon.SDCARD_PATH).listFiles();
        if (dirs == null) {
            return;
        }
        for (File d : dirs) {
            // Only directories whose name starts with the current name but differs from it, e.g.
            // "pagetemplate_v1", are removed; the current directory is kept.
            if (d.isDirectory() && d.getName().startsWith(DIR_NAME) && !d.getName().equals(DIR_NAME)) {
                delete(d);
            }
        }
    }

    /** 删除下载留下的旧模板包 */
    public void clearOlderFile() {
        File[] files = new File(ConfigCommon.SDCARD_PATH).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Every .zip file directly inside the storage directory is deleted, not only template
            // packages.
            if (f.isFile() && f.getName().endsWith(".zip")) {
                f.delete();
            }
        }
    }

    /** 清空本地模板，下次启动重新解压 */
    public void clearCache() {
        delete(new File(getLocalFilePath()));
    }

    /**
     * Children are deleted depth-first before the file itself, because a directory can only be
     * deleted once it is empty; a plain file has no children and is deleted directly.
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
