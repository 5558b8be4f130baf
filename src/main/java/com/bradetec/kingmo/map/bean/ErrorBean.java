/*
 * Mutable holder pairing an error code and an httpCode with a message; with no initializers or
 * constructor, they read 0, 0 and null until their setters run.
 */
package com.bradetec.kingmo.map.bean;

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

	public void setErrorCode(int paramInt) {
		this.errorCode = paramInt;
	}

	public void setHttpCode(int paramInt) {
		this.httpCode = paramInt;
	}

	public void setMessage(String paramString) {
		this.message = paramString;
	}
}
