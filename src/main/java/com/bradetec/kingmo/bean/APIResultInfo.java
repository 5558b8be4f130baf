/*
 * Generic API response wrapper; which of item, items or data carries the payload depends on the
 * endpoint.
 */
package com.bradetec.kingmo.bean;

/**
 * 接口返回的通用结构。单个对象放在 item，列表放在 items，摇一摇等接口放在 data；
 * schema/host/contextPath 用来拼接返回里的相对地址。
 */
public class APIResultInfo<T> {

	private String schema;
	private String host;
	private String contextPath;
	private T item;
	private T items;
	private T data;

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

	public T getData() {
		return data;
	}

	/**
	 * Builds a new APIHostInfo on every call from the three prefix fields.
	 */
	public APIHostInfo getApiHostInfo() {
		return new APIHostInfo(schema, host, contextPath);
	}
}
