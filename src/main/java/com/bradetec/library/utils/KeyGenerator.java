/*
 * Turns a string into an MD5 hex key by delegating to MD5.getMD5.
 */
package com.bradetec.library.utils;

/**
 * 由字符串生成缓存用的 key
 */
public class KeyGenerator {

    public static String generateMD5(String key) {
        return MD5.getMD5(key);
    }
}
