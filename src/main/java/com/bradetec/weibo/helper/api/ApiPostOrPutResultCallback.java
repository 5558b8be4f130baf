package com.bradetec.weibo.helper.api;

/**
 * 0 means success and -1 means failure.
 */
public interface ApiPostOrPutResultCallback {
	void onResult(int mResultCode);
}
