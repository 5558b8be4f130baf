/*
 * Computes the SHA-1 digest of a string's UTF-8 bytes as 40 lowercase hex characters; null input
 * or a hashing failure gives null.
 */
package com.bradetec.library.utils;

import java.security.MessageDigest;

public class SHA {

    /**
     * 字符串(UTF-8)的 SHA-1，40 位小写十六进制；info 为 null 时返回 null
     */
    public static String encryptToSHA(String info) {
        if (info == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] digest = md.digest(info.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns a negative byte into 0..255, so each byte formats as exactly two
                // digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
