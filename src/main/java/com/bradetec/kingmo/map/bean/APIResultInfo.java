package com.bradetec.kingmo.map.bean;

/**
 * 地图接口返回的数据：列表放在 items，单个对象放在 item，另带服务器地址信息
 */
public class APIResultInfo<T> {
	private T items;
	private T item;
	private String schema;
	private String host;
	private String contextPath;

	public T getItems() {
		return items;
	}

	public T getItem() {
		return item;
	}

	public String getSchema() {
		return schema;
	}

	public String getHost() {
		return host;
	}

	public String getContextPath() {
		return contextPath;
	}
}
