/*
 * Body for a flash-sale request: a captcha id with the captcha answer, the member id, a count and
 * a clientSource string. Nothing here checks that count is positive or that the captcha fields are
 * non-null, so callers must fill them before sending.
 */
package com.bradetec.kingmo.bean;

public class EshopSeckillPostRequest {
	private String captchaId;
	private String captcha;
	private int memberId;
	private int count;
	private String clientSource;

	public void setCaptchaId(String captchaId) {
		this.captchaId = captchaId;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setClientSource(String clientSource) {
		this.clientSource = clientSource;
	}

	public String getCaptchaId() {
		return captchaId;
	}

	public String getCaptcha() {
		return captcha;
	}

	public int getMemberId() {
		return memberId;
	}

	public int getCount() {
		return count;
	}

	public String getClientSource() {
		return clientSource;
	}

}
