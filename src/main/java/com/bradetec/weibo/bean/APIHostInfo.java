package com.bradetec.weibo.bean;

/**
 * 接口返回的 schema/host/contextPath，用来拼接返回里的相对地址
 */
public class APIHostInfo {

    private String schema;
    private String host;
    private String contextPath;

    public APIHostInfo(String schema, String host, String contextPath) {
        this.schema = schema;
        this.host = host;
        this.contextPath = contextPath;
    }
}
