/*
 * Public constants for the library: an Android app key and a text encoding name.
 */
package com.bradetec.library;

/**
 * @describe 公共配置 纯公共常量
 */
public class Config {

    // 配置appKey
    public static final String API_APP_KEY_ANDROID = "YOUR_APP_KEY";

    public static final String API_APP_ENCODING = "UTF-8";

}
