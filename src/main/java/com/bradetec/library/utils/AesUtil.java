/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, using the UTF-8 bytes of
 * a 16-character key and Base64 for the ciphertext. Both methods return null on null input, on a
 * key whose length is not 16, or on any cipher or encoding error.
 */
package com.bradetec.library.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding 加解密，密钥须为 16 字节，密文用 Base64 表示。
 * 密钥不对或解密失败时返回 null。
 */
public class AesUtil {

    private static final String CIPHER = "AES/ECB/PKCS5Padding";

    public static String Encrypt(String src, String key) {
        try {
            if (src == null || key == null || key.length() != 16) {
                return null;
            }
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encrypted = cipher.doFinal(src.getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 text on one line; Decrypt's DEFAULT flag also accepts that
            // form.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String Decrypt(String src, String key) {
        try {
            if (src == null || key == null || key.length() != 16) {
                return null;
            }
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] encrypted = Base64.decode(src, Base64.DEFAULT);
            // A wrong key or altered ciphertext that fails the padding check throws here, and the
            // catch turns that into null.
            byte[] original = cipher.doFinal(encrypted);
            return new String(original, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
