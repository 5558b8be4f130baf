/*
 * A result code, a content type and content, all strings with getters only. The code is text, so
 * numeric checks on it need parsing.
 */
package com.bradetec.kingmo.bean;

public class ListenResponseInfo {

    private String http_resultcode;
    private String contenttype;
    private String content;

    public String getHttp_resultcode() {
        return http_resultcode;
    }

    public String getContenttype() {
        return contenttype;
    }

    public String getContent() {
        return content;
    }
}
