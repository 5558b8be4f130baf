package com.solrotra.common;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds string parameters as key-value pairs in a HashMap with no synchronization.
 */
public class ParamUtils {

	private Map<String, String> mParamMap = new HashMap<String, String>();

	/**
	 * 清除参数
	 * 
	 */
	public void clear() {
		mParamMap.clear();
	}

	/**
	 * Replaces all current entries with the ones parsed from "key=value,key=value". Null or empty
	 * input leaves the map empty.
	 */
	public void put(String paramString) {
		mParamMap.clear();
		internalPut(paramString);
	}

	/**
	 * 放置参数
	 * 
	 * @param paramString
	 *            参数值字符串
	 */
	private void internalPut(String paramString) {
		if (TextUtils.isEmpty(paramString)) {
			return;
		}
		// 参数之间用逗号分开，参数名和参数值之间用等号相连
		String[] aParams = paramString.split(",");
		for (String param : aParams) {
			int pos = param.indexOf("=");
			// pos > 0 drops items without "=" or with an empty key. An empty value is kept, so
			// "a=" maps a to "". A later duplicate wins: "a=1,a=2" gives a=2.
			if (pos > 0 && pos < param.length()) {
				String key = param.substring(0, pos);
				String value = param.substring(pos + 1);
				mParamMap.put(key, value);
			}
		}
	}

	/**
	 * 向map中放置键值对
	 * 
	 * @param key
	 *            键
	 * @param value
	 *            值
	 */
	public void put(String key, String value) {
		internalPut(key, value, true);
	}

	/**
	 * 放置键值对
	 * 
	 * @param key
	 *            键
	 * @param value
	 *            值
	 * @param override
	 *            是否覆盖原有值
	 */
	private void internalPut(String key, String value, boolean override) {
		// Null or empty keys are ignored. A null value is stored as-is.
		if (!TextUtils.isEmpty(key) && (override || !mParamMap.containsKey(key))) {
			mParamMap.put(key, value);
		}
	}

	/**
	 * 移除键值对
	 * 
	 * @param key
	 *            键
	 * @return 键对应的值
	 */
	public String remove(String key) {
		return mParamMap.remove(key);
	}

	/**
	 * 获取键对应的值
	 * 
	 * @param key
	 *            键
	 * @return 键对应的值
	 */
	public String get(String key) {
		return mParamMap.get(key);
	}

	/**
	 * 判断是否包含这个键值
	 * 
	 * @param key
	 *            键
	 * @return true名称包含这个键，false代表不包含
	 */
	public boolean contains(String key) {
		return mParamMap.containsKey(key);
	}
	
}
