/*
 * Receives a parsed APIResultInfo or null, plus a server error flag.
 */
package com.bradetec.weibo.helper.api;

import com.bradetec.weibo.bean.APIResultInfo;

public interface ApiGetResultCallback<T> {
	void onResult(APIResultInfo<T> apiResult, boolean hasServerError);
}
