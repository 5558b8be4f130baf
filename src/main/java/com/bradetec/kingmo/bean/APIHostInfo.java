/*
 * Holds the schema, host and context path that JSONTools.formatURL joins with relative resource
 * paths from the API to form full URLs.
 */
package com.bradetec.kingmo.bean;

/**
 * 接口返回的图片等资源地址的前缀：schema://host/contextPath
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
