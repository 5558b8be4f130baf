/*
 * Static shortcuts that show a long or short Toast, from either a literal string or a string
 * resource id.
 */
package com.bradetec.weibo.helper.common;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
	public static void showToastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
	
	public static void showToastLong(Context context, int msgResId) {
		Toast.makeText(context, msgResId, Toast.LENGTH_LONG).show();
	}
	
	public static void showToastShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	public static void showToastShort(Context context, int msgResId) {
		Toast.makeText(context, msgResId, Toast.LENGTH_SHORT).show();
	}
}
