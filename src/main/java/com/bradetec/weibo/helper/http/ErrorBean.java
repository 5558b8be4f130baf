/*
 * Target type for Gson when ErrorCodeHelper parses a response body. errorCode is the field that
 * decides success: 0 counts as success, and any other value counts as an error.
 */
package com.bradetec.weibo.helper.http;

public class ErrorBean {
    private int errorCode;
    private int httpCode;
    private String message;


    public int getErrorCode() {
        return errorCode;
    }
    public int getHttpCode() {
        return httpCode;
    }
    public String getMessage() {
        return message;
    }
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }
    public void setMessage(String message) {
        this.message = message;
    }


}
