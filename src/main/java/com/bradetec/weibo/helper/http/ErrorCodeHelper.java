/*
 * Decides whether a JSON response body reports success. It parses the body into ErrorBean, and
 * when the error code is non-zero it logs the message and can optionally toast it.
 */
package com.bradetec.weibo.helper.http;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bradetec.weibo.helper.L;

public class ErrorCodeHelper {

	/**
	 * 检查错误或者成功信息
	 * 
	 * @param context
	 * @param jsonObject
	 * @return false 执行错误 ，true执行成功
	 */
	public static boolean checkSuccessOrError(Context context,
			String jsonObject) {
		boolean isSuccess = checkSuccessOrError(context, jsonObject, true);
		return isSuccess;
	}

	/**
	 * 检查错误或者成功信息
	 * 
	 * @param context
	 * @param jsonObject
	 * @param isShowError 是否显示错误信息
	 * @return false 执行错误 ，true执行成功
	 */
	public static boolean checkSuccessOrError(Context context,
			String jsonObject, Boolean isShowError) {
		// Gson returns null for null or empty input, and that case is reported as failure. If the
		// body has no errorCode field, the int stays 0 and the body counts as success. Malformed
		// JSON makes Gson throw, and that exception propagates to the caller.
		ErrorBean errorBean = new Gson().fromJson(jsonObject,
				ErrorBean.class);
		boolean isSuccess = false;
		if (errorBean != null) {
			if (errorBean.getErrorCode() != 0) {
				isSuccess = false;
				L.i("errorBean.getMessage()", errorBean.getMessage());
				
				if (isShowError) {
					Toast.makeText(context, errorBean.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				isSuccess = true;
			}
		} else {
			isSuccess = false;
			
		}
		return isSuccess;
	}
	
	
}
