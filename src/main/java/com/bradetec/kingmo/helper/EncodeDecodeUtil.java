/*
 * Wraps URL form encoding and decoding in UTF-8, returning null instead of throwing when the call
 * fails, for example on null input.
 */
package com.bradetec.kingmo.helper;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class EncodeDecodeUtil {
	public static String toEncodeUTF8(String inStr) {

		String outStr = null;
		try {
			outStr = URLEncoder.encode(inStr, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return outStr;
	}

	public static String toDecodeUTF8(String inStr) {
		String outStr = null;
		try {
			outStr = URLDecoder.decode(inStr, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return outStr;
	}
}
