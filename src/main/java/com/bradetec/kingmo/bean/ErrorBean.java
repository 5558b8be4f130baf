/*
 * Holds an error reply: an application errorCode, an httpCode and a message, each read back
 * exactly as set. The ints default to 0 and message to null.
 */
package com.bradetec.kingmo.bean;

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

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setHttpCode(int httpCode) {
		this.httpCode = httpCode;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
