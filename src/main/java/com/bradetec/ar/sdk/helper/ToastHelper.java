/*
 * Static helpers that build and show a toast at once; String overloads take text, int overloads
 * take a string resource id, in long or short duration.
 */
package com.bradetec.ar.sdk.helper;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
	public static void showToastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void showToastLong(Context context, int info) {
		Toast.makeText(context, info, Toast.LENGTH_LONG).show();
	}

	public static void showToastShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToastShort(Context context, int info) {
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}

}
