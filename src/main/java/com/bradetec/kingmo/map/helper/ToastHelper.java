/*
 * Shows a toast immediately, from either literal text or a string resource id, with a long or
 * short duration.
 */
package com.bradetec.kingmo.map.helper;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

	public static void showToastLong(Context context,String text) {
		
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		
	}
	
	/**
	 * The int overloads take a string resource id, not a number to display.
	 */
	public static void showToastLong(Context context,int resid) {
		
		Toast.makeText(context, resid, Toast.LENGTH_LONG).show();
		
	}
	
	public static void showToastShort(Context context,String text) {
		
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		
	}
	
	public static void showToastShort(Context context,int resid) {
		
		Toast.makeText(context, resid, Toast.LENGTH_SHORT).show();
		
	}
	
}
