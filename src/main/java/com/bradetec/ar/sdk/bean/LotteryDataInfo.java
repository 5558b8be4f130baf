package com.bradetec.ar.sdk.bean;

/**
 * 抽奖结果：statusCode 为 0 表示抽中，awardName/awardIcon 为奖品，skipType/skipParam 为点击奖品后的跳转
 */
public class LotteryDataInfo {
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
