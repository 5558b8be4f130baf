/*
 * Checks a mainland mobile number against one precompiled pattern; it rejects null and trims
 * surrounding whitespace first.
 */
package com.bradetec.library.utils;

import java.util.regex.Pattern;

public class StrUtil {

    // 中国大陆手机号，可带 86 / +86 国家码
    private static final Pattern PHONE = Pattern.compile("^(\\+?86)?1[3-9]\\d{9}$");

    public static boolean isPhone(String phone) {
        if (phone == null) {
            return false;
        }
        return PHONE.matcher(phone.trim()).matches();
    }
}
