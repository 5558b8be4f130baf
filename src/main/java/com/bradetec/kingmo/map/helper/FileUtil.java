/*
 * Gives the map package a FileUtil type whose read and write behavior all comes from the library
 * FileUtil it extends.
 */
package com.bradetec.kingmo.map.helper;

import android.content.Context;

/**
 * 地图图片在 SD 卡上的缓存，读写同 com.bradetec.library.utils.FileUtil
 */
public class FileUtil extends com.bradetec.library.utils.FileUtil {

	public FileUtil(Context context) {
		super();
	}
}
