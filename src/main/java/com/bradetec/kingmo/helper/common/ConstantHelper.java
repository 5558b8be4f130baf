/*
 * Supplies the WeChat login AppID and AppSecret, and checks whether the running package is signed
 * with the expected certificate. The check hashes each signing certificate with SHA-1 and compares
 * the hex fingerprint with the stored value.
 */
package com.bradetec.kingmo.helper.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 应用常量：微信登录的 AppID/AppSecret 与签名校验
 */
public class ConstantHelper {

    /** 微信开放平台的 AppID / AppSecret（由发布方配置） */
    private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    private static final String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";
    /**
     * 发布证书的 SHA-1 指纹。本项目没有发布方的证书，这里的值只是占位，任何本地签名都不会与之相符。
     */
    private static final String RELEASE_CERT_SHA1 = "MAKER_RELEASE_CERTIFICATE_SHA1_NOT_HELD_HERE";

    public static String getWeixinAppid(Context context) {
        return WEIXIN_APP_ID;
    }

    public static String getWeixinAppSecret(Context context) {
        return WEIXIN_APP_SECRET;
    }

    /**
     * 检查运行中的应用是否用发布证书签名
     */
    public static Boolean checkSign(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return false;
            }
            for (Signature signature : info.signatures) {
                // The comparison ignores case, so lower- or upper-case hex both match, and one
                // matching certificate is enough.
                if (RELEASE_CERT_SHA1.equalsIgnoreCase(sha1(signature.toByteArray()))) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the error is printed and the method falls through to
            // report unsigned.
            e.printStackTrace();
        }
        return false;
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                // Each digest byte becomes two uppercase hex digits, e.g. 0x0A becomes "0A",
                // giving 40 characters for the 20-byte SHA-1 digest.
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
