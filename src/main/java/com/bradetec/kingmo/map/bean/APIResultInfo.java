package com.bradetec.kingmo.map.bean;

/**
 * 地图接口返回的数据，字段同 com.bradetec.kingmo.bean.APIResultInfo（列表在 items，单个对象在 item）
 */
public class APIResultInfo<T> extends com.bradetec.kingmo.bean.APIResultInfo<T> {
}
