/*
 * Read-only outcome: a status code and its text, an award name and icon, and skipType with
 * skipParam strings. Nothing here interprets skipType, so callers decide how skipParam is used for
 * each type.
 */
package com.bradetec.kingmo.bean.yaoyiyao;

public class ShakeDataInfo {

    private int statusCode;
    private String statusText;
    private String awardName;
    private String awardIcon;
    private String skipType;
    private String skipParam;

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getAwardName() {
        return awardName;
    }

    public String getAwardIcon() {
        return awardIcon;
    }

    public String getSkipType() {
        return skipType;
    }

    public String getSkipParam() {
        return skipParam;
    }
}
