/*
 * Reads and writes bitmaps and UTF-8 text files at caller-given paths, creating missing
 * directories before writing. Failures are printed rather than thrown: writes then do nothing,
 * bitmap reads return null and text reads return an empty string.
 */
package com.bradetec.library.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件读写：字符串文件与图片文件
 */
public class FileUtil {

    private Activity activity;

    public FileUtil() {
    }

    public FileUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * 把图片以 JPEG 保存到 path/fileName，目录不存在时创建
     */
    public void saveBmpToSd(String path, Bitmap bitmap, String fileName) {
        // Any null argument makes the call do nothing.
        if (bitmap == null || path == null || fileName == null) {
            return;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            // mkdirs creates every missing parent; its result is not checked, so a failure shows
            // up when the file is opened.
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, fileName));
            // Quality 100 is the highest JPEG setting; the file is written as JPEG whatever
            // extension fileName has.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取 path/fileName 的图片，文件不存在时返回 null
     */
    public Bitmap getBitmapFromSD(String path, String fileName) {
        // An empty file name would otherwise point at the directory itself.
        if (path == null || fileName == null || fileName.length() == 0) {
            return null;
        }
        File file = new File(path, fileName);
        if (!file.exists()) {
            return null;
        }
        // decodeFile gives null for a file that is not a decodable image.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * 把字符串写入文件（覆盖），父目录不存在时创建
     */
    public void SaveStringToFile(String fileName, String content) {
        FileOutputStream out = null;
        try {
            // fileName is a full path here, not a name inside a directory.
            File file = new File(fileName);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Overwrites any existing file; content must not be null, or the write throws a
            // NullPointerException out of this method.
            out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取整个文件为字符串，文件不存在或读取失败时返回 ""
     */
    public String GetStringFromFile(String fileName) {
        File file = new File(fileName);
        if (!file.exists()) {
            return "";
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            // Decodes the whole buffer as UTF-8, matching the encoding SaveStringToFile writes.
            return baos.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
