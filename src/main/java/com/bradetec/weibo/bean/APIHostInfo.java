/*
 * Subclass of the shared host info that adds nothing: its constructor passes schema, host and
 * context path straight to the parent.
 */
package com.bradetec.weibo.bean;

/**
 * 接口返回的 schema/host/contextPath，同 com.bradetec.kingmo.bean.APIHostInfo
 */
public class APIHostInfo extends com.bradetec.kingmo.bean.APIHostInfo {

    public APIHostInfo(String schema, String host, String contextPath) {
        super(schema, host, contextPath);
    }
}
