/*
 * Debug logger gated by a static isDebug flag that starts false and has no setter here, so every
 * call stays silent. The default tag is used unless one is passed. getInstance lazily creates one
 * instance whose constructor stores the context statically.
 */
package com.bradetec.kingmo.map.helper;

import android.content.Context;
import android.util.Log;

public class L {
	private static L _instance = null;
	private static final String TAG = "BRADETEC";// 默认的tag
	private static Context context = null;
	private static Boolean isDebug = false;

	/**
	 * Each construction overwrites the single static context shared by the class.
	 */
	public L(Context context) {
		L.context = context;
	}

	public static L getInstance(Context context) {
		if (_instance == null) {
			_instance = new L(context);

		}
		return _instance;
	}

	public static void i(String msg) {
		if (isDebug) {
			// String concatenation makes a null msg print as the text null instead of passing null
			// to Log.
			Log.i(TAG, "" + msg);
		}
	}

	public static void d(String msg) {
		if (isDebug) {
			Log.d(TAG, "" + msg);
		}
	}

	public static void e(String msg) {
		if (isDebug) {
			Log.e(TAG, "" + msg);
		}
	}

	public static void v(String msg) {
		if (isDebug) {
			Log.v(TAG, "" + msg);
		}
	}

	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, "" + msg);
		}
	}

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, "" + msg);
		}
	}

	public static void e(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, "" + msg);
		}
	}

	public static void v(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, "" + msg);
		}
	}
}
