/*
 * Stores strings, JSON arrays and serialized objects as one file per key under the app cache
 * directory's ACache folder, with an expiry deadline written ahead of the bytes. get() hands out
 * one shared instance per directory path. Every typed put converts its value to bytes and goes
 * through putBytes. Every typed getter reads through getBytes, which drops and deletes expired
 * files. putBytes and getBytes are synchronized on the instance, so reads and writes through the
 * same instance never interleave.
 */
package com.bradetec.library.utils;

import android.content.Context;

import org.json.JSONArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件缓存：每个 key 一个文件，放在 app 缓存目录的 ACache 子目录下。
 * 文件内容以 "过期时间(毫秒)," 开头（-1 表示永不过期），读取时过期的文件被删除并返回 null。
 */
public class ACache {

    private static final String CACHE_DIR = "ACache";
    private static final char SEPARATOR = ',';
    /**
     * Shared instances keyed by absolute directory path; access is guarded by synchronizing on the
     * map itself in get().
     */
    private static final Map<String, ACache> mInstanceMap = new HashMap<String, ACache>();

    private File cacheDir;

    /**
     * Creates the directory up front; putBytes checks again before each write in case the
     * directory was removed later.
     */
    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * The constructor is private, so this is the only way to get an instance, and every caller
     * with the same cache directory shares one object and therefore one lock.
     */
    public static ACache get(Context ctx) {
        File f = new File(ctx.getCacheDir(), CACHE_DIR);
        synchronized (mInstanceMap) {
            ACache cache = mInstanceMap.get(f.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(f);
                mInstanceMap.put(f.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    // ----------------------------- String
    public void put(String key, String value) {
        // A saveTime of -1 makes putBytes write a deadline of -1, which getBytes treats as never
        // expiring.
        putBytes(key, value.getBytes(), -1);
    }

    /**
     * @param saveTime 保存的时间，单位：秒
     */
    public void put(String key, String value, int saveTime) {
        putBytes(key, value.getBytes(), saveTime);
    }

    public String getAsString(String key) {
        byte[] data = getBytes(key);
        if (data == null) {
            return null;
        }
        return new String(data);
    }

    // ----------------------------- JSONArray
    public void put(String key, JSONArray value, int saveTime) {
        // The JSON text is stored as a plain string, so getAsString on the same key returns that
        // text.
        put(key, value.toString(), saveTime);
    }

    /**
     * Returns null both when the key is missing or expired and when the stored text is not valid
     * JSON.
     */
    public JSONArray getAsJSONArray(String key) {
        String json = getAsString(key);
        if (json == null) {
            return null;
        }
        try {
            return new JSONArray(json);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ----------------------------- Serializable
    public void put(String key, Serializable value, int saveTime) {
        // On any serialization failure the exception is printed and nothing is written, so an
        // older entry for the key stays in place.
        ObjectOutputStream oos = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(value);
            oos.flush();
            putBytes(key, baos.toByteArray(), saveTime);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the entry is missing or expired, or when its bytes are not a readable
     * serialized object, for example an entry stored as a plain string.
     */
    public Object getAsObject(String key) {
        byte[] data = getBytes(key);
        if (data == null) {
            return null;
        }
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new ByteArrayInputStream(data));
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean remove(String key) {
        return newFile(key).delete();
    }

    // ----------------------------- 文件读写
    private File newFile(String key) {
        // The file name joins the key's hashCode and its MD5 hex with an underscore, e.g. key "a"
        // gives "97_" plus 32 hex characters; the same key always maps to the same file, so a put
        // overwrites the previous entry.
        return new File(cacheDir, String.valueOf(key.hashCode()) + "_" + MD5.getMD5(key));
    }

    private synchronized void putBytes(String key, byte[] value, int saveTime) {
        // Seconds become an absolute deadline in milliseconds; multiplying by 1000L keeps the
        // product in long arithmetic, so e.g. 3,000,000 seconds does not overflow int. Any
        // negative saveTime becomes -1 (no expiry); 60 seconds at now = 1,000,000 ms gives
        // 1,060,000.
        long deadline = saveTime < 0 ? -1 : System.currentTimeMillis() + saveTime * 1000L;
        FileOutputStream out = null;
        try {
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            out = new FileOutputStream(newFile(key));
            // The header is the decimal deadline followed by the separator, e.g. "-1," or
            // "1060000,", with the payload right after it; getBytes splits on the first separator.
            out.write((deadline + "" + SEPARATOR).getBytes());
            out.write(value);
            out.flush();
        } catch (IOException e) {
            // Write failures are only printed; the caller gets no signal.
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the whole file, parses the deadline header and returns only the payload; a missing
     * file, a read error, a malformed header or an expired entry all give null.
     */
    private synchronized byte[] getBytes(String key) {
        File file = newFile(key);
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        byte[] all;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            all = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        int index = -1;
        // The separator must appear within the first 21 bytes: a long with its sign takes at most
        // 20 characters, so a later or missing comma means the file is not in this format.
        for (int i = 0; i < all.length && i < 21; i++) {
            if (all[i] == SEPARATOR) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return null;
        }
        long deadline;
        try {
            deadline = Long.parseLong(new String(all, 0, index));
        } catch (NumberFormatException e) {
            return null;
        }
        // Expired entries are deleted on read so they do not linger; a deadline of -1 skips the
        // check.
        if (deadline != -1 && System.currentTimeMillis() > deadline) {
            // 已过期
            file.delete();
            return null;
        }
        // The payload length excludes the header and separator, e.g. the 10-byte file "-1,abcdefg"
        // gives index 2 and a 7-byte payload.
        byte[] data = new byte[all.length - index - 1];
        System.arraycopy(all, index + 1, data, 0, data.length);
        return data;
    }
}
