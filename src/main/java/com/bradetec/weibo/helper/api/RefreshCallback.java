/*
 * Declares a single onFinish signal with no arguments or result.
 */
package com.bradetec.weibo.helper.api;

public interface RefreshCallback {

	void onFinish();
}
