// Stand-in for ShareSDK's demo settings page: no custom fields are stored, so every value is its default.
package cn.sharesdk.demo;

public class CustomShareFieldsPage {

    public static String getString(String key, String defaultValue) {
        return defaultValue;
    }
}
