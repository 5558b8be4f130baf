/*
 * Static wrapper that passes data and key to DES.decrypt and returns its result unchanged.
 */
package com.bradetec.kingmo.helper;

import com.bradetec.kingmo.helper.common.DES;

/**
 * 加解密帮助
 */
public class SecurityHelper {

    public static String desDecrypt(String data, String key) {
        return DES.decrypt(data, key);
    }
}
