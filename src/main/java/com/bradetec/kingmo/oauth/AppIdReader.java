/*
 * Looks up the WeChat app id. It first reads the SNS_WECHAT_APPID string from the app's own
 * manifest meta-data. When that key is absent or cannot be read, it takes the value from
 * ConstantHelper.getWeixinAppid instead.
 */
package com.bradetec.kingmo.oauth;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bradetec.kingmo.helper.common.ConstantHelper;

public class AppIdReader {
	private static final String SNS_WECHAT_APP_ID_NAME = "SNS_WECHAT_APPID";

	/**
	 * get wechat app id
	 * 
	 * @param context
	 *            ：Context
	 * @return Wechat app id
	 */
	public static String getWechatAppID(Context context) {
		String id = getMetaDataValue(context, SNS_WECHAT_APP_ID_NAME);
		if (id == null) {
            id= ConstantHelper.getWeixinAppid(context);
		}
		return id;
	}

	/**
	 * Returns null when the package info is not found, when there is no metaData bundle, or when
	 * the key holds no string. A null context is rejected with IllegalArgumentException before any
	 * lookup.
	 */
	private static String getMetaDataValue(Context context, String name) {

		if (context == null) {
			throw new IllegalArgumentException();
		}
		PackageManager packageManager = context.getPackageManager();
		String value = null;
		try {
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (applicationInfo != null && applicationInfo.metaData != null) {
				// Bundle.getString returns null for a missing key or a non-String value, so a
				// numeric meta-data entry falls through to the null result.
				value = applicationInfo.metaData.getString(name);
			}
			if (null == value) {
				return null;
			}
		} catch (PackageManager.NameNotFoundException e) {
			value = null;
		}
		return value;
	}

}
