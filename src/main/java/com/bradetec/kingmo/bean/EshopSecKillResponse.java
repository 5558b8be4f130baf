/*
 * Carries a flash-sale result: a token, a numeric status with its text, a waitSeconds count and an
 * invalidTime. invalidTime is declared ahead of the other fields but works the same way. Every
 * field is a plain get/set pair.
 */
package com.bradetec.kingmo.bean;

public class EshopSecKillResponse {
	private long invalidTime;

	public long getInvalidTime() {
		return invalidTime;
	}

	public void setInvalidTime(long invalidTime) {
		this.invalidTime = invalidTime;
	}

	private String token;
	private String statusText;
	private int status;
	private int waitSeconds;

	public void setToken(String token) {
		this.token = token;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setWaitSeconds(int waitSeconds) {
		this.waitSeconds = waitSeconds;
	}

	public String getToken() {
		return token;
	}

	public String getStatusText() {
		return statusText;
	}

	public int getStatus() {
		return status;
	}

	public int getWaitSeconds() {
		return waitSeconds;
	}

}
