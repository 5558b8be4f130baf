/*
 * Computes the MD5 digest of a string's UTF-8 bytes as lowercase hex, returning an empty string if
 * hashing fails.
 */
package com.bradetec.library.utils;

import java.security.MessageDigest;

public class MD5 {

    /**
     * 字符串(UTF-8)的 MD5，32 位小写十六进制
     */
    public static String getMD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps each byte in 0..255, so every byte gives exactly two hex
                // digits and the result is 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
