package com.bradetec.weibo.bean;

/**
 * 接口返回的通用结构，字段同 com.bradetec.kingmo.bean.APIResultInfo（单个对象在 item，列表在 items）；
 * 错误码由 ErrorCodeHelper 按 ErrorBean 另行解析。
 */
public class APIResultInfo<T> extends com.bradetec.kingmo.bean.APIResultInfo<T> {
}
