package com.bradetec.weibo.helper.common;

import android.content.Context;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.bradetec.weibo.R;
import com.squareup.picasso.Picasso;

/**
 * Two loaders are used here: the show* methods backed by xUtils share loaders from
 * BitmapUtilHelper, while showInListView and showImageRes go through Picasso.
 */
public class BitmapShowHelper {
	
	/**
	 * 图片显示 用xutils
	 * 
	 * @param context
	 * @param iv
	 * @param imageUrl
	 */
	public static void show(Context context, ImageView iv, String imageUrl) {
		BitmapUtils bu = BitmapUtilHelper.getBitmapUtils(context);
		bu.display(iv, imageUrl);
	}

    public static void showInListView(Context context, ImageView iv, String imageUrl) {
        // Picasso shows img_failure both while loading and on failure.
        Picasso.with(context).load(imageUrl).placeholder(R.drawable.img_failure).error(R.drawable.img_failure).into(iv);
    }

	/**
	 * 图片显示
	 * 
	 * @param context
	 * @param iv
	 * @param imageUrl
	 * @param errorImgResId
	 */
	public static void showWithDefault(Context context, ImageView iv,
			String imageUrl, int errorImgResId) {
		BitmapUtils bu = BitmapUtilHelper.getBitmapUtils(context,
				errorImgResId);
		bu.display(iv, imageUrl);
	}
	
	/**
	 * 没有error空图
	 * @param context
	 * @param iv
	 * @param imageUrl
	 */
	public static void showNoFailicon(Context context, ImageView iv,
			String imageUrl) {
		BitmapUtils bu = BitmapUtilHelper.getBitmapUtilsNoFailImage(context);
		bu.display(iv, imageUrl);
	}

	/**
	 * 没有error空图，且能控制最大尺寸
	 * @param context
	 * @param iv
	 * @param imageUrl
	 */
	public static void showNoFailiconResize(Context context, ImageView iv,
			String imageUrl, int maxWidth, int maxHeight) {
		// This is the shared loader returned to showNoFailicon too, not a copy, so the max size
		// set next stays for its later calls.
		BitmapUtils bu = BitmapUtilHelper.getBitmapUtilsNoFailImage(context);
		bu.configDefaultBitmapMaxSize(maxWidth, maxHeight);
		bu.display(iv, imageUrl);
	}
	
	/**
	 * 显示带动画
	 * 
	 * @param context
	 * @param iv
	 * @param imageUrl
	 */
	public static void showHasAnimation(Context context, ImageView iv,
			String imageUrl) {
		BitmapUtils bu = BitmapUtilHelper.getBitmapUtilsHasAnimation(context);
		bu.display(iv, imageUrl);
	}
	
	/**
	 * 没有占位和error图
	 * @param context
	 * @param iv
	 * @param imageUrl
	 */
	public static <T extends ImageView> void showNoView(Context context, T iv, String imageUrl) {
		BitmapUtilHelper.getBitmapUtilsNoFailImage(context).display(iv, imageUrl);
	}

	/**
	 * 显示图片res
	 * @param context
	 * @param iv
	 * @param resId
	 */
	public static void showImageRes(Context context, ImageView iv,
			int resId) {
        Picasso.with(context).load(resId).placeholder(R.drawable.img_failure).error(R.drawable.img_failure).into(iv);
	}
}
