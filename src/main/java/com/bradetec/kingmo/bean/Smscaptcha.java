/*
 * Carries the outcome of an SMS captcha send as an int result code and a message string, neither
 * of which is validated here.
 */
package com.bradetec.kingmo.bean;

public class Smscaptcha {
	private int sendResult;// 发送结果
	private String resultMessage;// 错误详情

	public int getSendResult() {
		return sendResult;
	}

	public void setSendResult(int sendResult) {
		this.sendResult = sendResult;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

}
