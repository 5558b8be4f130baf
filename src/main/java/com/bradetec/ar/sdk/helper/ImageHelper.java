/*
 * Loads an image from a non-empty string into an ImageView with xUtils BitmapUtils and makes the
 * view visible; null or empty strings leave it unchanged.
 */
package com.bradetec.ar.sdk.helper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

public class ImageHelper {

	/**
	 * 设置图片
	 */
	public static void setImage(Context context, ImageView iv, String img) {
		try {
			if (img != null && !img.equals("")) {
				BitmapUtils bitmapUtils = new BitmapUtils(context);
				bitmapUtils.display(iv, img);
				iv.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
