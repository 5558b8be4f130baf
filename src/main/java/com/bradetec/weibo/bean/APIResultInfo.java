package com.bradetec.weibo.bean;

/**
 * 接口返回的通用结构：单个对象放在 item，列表放在 items；
 * 错误码由 ErrorCodeHelper 按 ErrorBean 另行解析。
 */
public class APIResultInfo<T> {

    private String schema;
    private String host;
    private String contextPath;
    private T item;
    private T items;

    public String getSchema() {
        return schema;
    }

    public String getHost() {
        return host;
    }

    public String getContextPath() {
        return contextPath;
    }

    public T getItem() {
        return item;
    }

    public T getItems() {
        return items;
    }
}
