/*
 * Keeps nine description strings in static fields, so each value is shared by every caller in the
 * process rather than held per instance. Each setter replaces one field and its getter returns
 * whatever was stored last; nothing is checked or transformed on the way in or out.
 */
package com.bradetec.kingmo.helper;

public class FuWuHelper {

    /**
     * Every field starts as null and keeps its value until the process ends or its setter replaces
     * it.
     */
    private static String wpjcDescription;
    private static String yjtcDescription;
    private static String lpbzDescription;
    private static String pjbyDescription;
    private static String fsxgDescription;
    private static String xxsDescription;
    private static String yswpdjDescription;
    private static String gbxrDescription;
    private static String axbmDescription;


    /**
     * No fallback text is supplied, so a caller reading before any set gets null.
     */
    public static String getWpjcDescription() {
        return wpjcDescription;
    }

    /**
     * Any string is accepted, null included; storing null makes the matching getter return null
     * again.
     */
    public static void setWpjcDescription(String wpjcDescription) {
        FuWuHelper.wpjcDescription = wpjcDescription;
    }

    public static String getYjtcDescription() {
        return yjtcDescription;
    }

    public static void setYjtcDescription(String yjtcDescription) {
        FuWuHelper.yjtcDescription = yjtcDescription;
    }

    public static String getLpbzDescription() {
        return lpbzDescription;
    }

    public static void setLpbzDescription(String lpbzDescription) {
        FuWuHelper.lpbzDescription = lpbzDescription;
    }

    public static String getPjbyDescription() {
        return pjbyDescription;
    }

    public static void setPjbyDescription(String pjbyDescription) {
        FuWuHelper.pjbyDescription = pjbyDescription;
    }

    public static String getFsxgDescription() {
        return fsxgDescription;
    }

    public static void setFsxgDescription(String fsxgDescription) {
        FuWuHelper.fsxgDescription = fsxgDescription;
    }

    public static String getXxsDescription() {
        return xxsDescription;
    }

    public static void setXxsDescription(String xxsDescription) {
        FuWuHelper.xxsDescription = xxsDescription;
    }

    public static String getYswpdjDescription() {
        return yswpdjDescription;
    }

    public static void setYswpdjDescription(String yswpdjDescription) {
        FuWuHelper.yswpdjDescription = yswpdjDescription;
    }

    public static String getGbxrDescription() {
        return gbxrDescription;
    }

    public static void setGbxrDescription(String gbxrDescription) {
        FuWuHelper.gbxrDescription = gbxrDescription;
    }

    public static String getAxbmDescription() {
        return axbmDescription;
    }

    public static void setAxbmDescription(String axbmDescription) {
        FuWuHelper.axbmDescription = axbmDescription;
    }
}
