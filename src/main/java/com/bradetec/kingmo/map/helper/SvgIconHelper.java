/*
 * Maps a type string to a bitmap by reflecting on the app's generated drawable class, decoding the
 * matching resource and caching the result in a static list of single-entry maps. Each call
 * searches that cache first, and only on a miss resolves the resource id by name and decodes it.
 * The cache lives for the process and is shared by every caller.
 */
package com.bradetec.kingmo.map.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bradetec.kingmo.map.MapConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SvgIconHelper {

	static List<Map<String, Bitmap>> mBitmapList = null;

	public static Bitmap getBitmapByStype(Context context, String stype) {

		Bitmap bitmap = null;

		// The cache is created lazily on the first call, so the first lookup always goes to
		// resources.
		if (mBitmapList != null) {
			for (int i = 0; i < mBitmapList.size(); i++) {
				Map<String, Bitmap> mB = mBitmapList.get(i);
				bitmap = mB.get(stype);
				if (bitmap != null)
					break;
			}
		} else {
			mBitmapList = new ArrayList<Map<String, Bitmap>>();
		}

		if (bitmap == null) {
			// The resource name is "ss" plus the type, so type "12" looks up the drawable field
			// ss12.
			int resId = getIdentifier("ss" + stype, "drawable",
					MapConfig.PAKAGENAME);

			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);

			// If decoding gives null, nothing is cached, so the same lookup runs again on the next
			// call.
			if (bitmap != null) {

				Map<String, Bitmap> mB = new HashMap<String, Bitmap>();

				mB.put(stype, bitmap);

				mBitmapList.add(mB);

			}
		}

		return bitmap;
	}

	private static int getIdentifier(String name, String type, String pkg) {
		int i = 0;

		// Everything from the first dot on is dropped, so "ss12.png" becomes field name ss12.
		int index = name.indexOf('.');
		String s;
		if (index > -1)
			s = name.substring(0, index);
		else
			s = name;
		try {
			Class<?> r = Class.forName(pkg + ".R$" + type);
			Field field = r.getDeclaredField(s);
			i = field.getInt(null);
		} catch (Exception localException) {
			// Any reflection failure, such as a missing class or field, yields 0.
			i = 0;
		}
		return i;
	}

}
