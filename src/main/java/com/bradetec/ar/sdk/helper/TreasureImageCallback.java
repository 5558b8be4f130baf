package com.bradetec.ar.sdk.helper;

/**
 * Receives the background image of the treasure box as a string.
 */
public interface TreasureImageCallback {

	/**
	 * 返回宝箱的背景图片
	 * @param img
	 */
	public void onResult(String img);
}
