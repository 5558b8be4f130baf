/*
 * Lazily creates and caches four xUtils BitmapUtils loaders in static fields. All of them share
 * one disk directory under the SD card path, a 4 MB memory cache and a 20 MB disk cache. They
 * differ only in their default display config: empty_photo for both loading and failure, a
 * caller-chosen failure drawable, no drawables at all, or empty_photo plus a zoom-in animation.
 * Each getter builds its loader on the first call and returns that same instance on every later
 * call, so a config is fixed once it is built.
 */
package com.bradetec.weibo.helper.common;

import android.content.Context;
import android.view.animation.AnimationUtils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.bradetec.weibo.ConfigCommon;
import com.bradetec.weibo.R;

/**
 * BitmapUtils缓存
 */
public class BitmapUtilHelper {
	/**
	 * Disk cache directory shared by all four loaders, so an image downloaded through one loader
	 * can be found on disk by the others.
	 */
	public static final String BITMAP_PATH = ConfigCommon.SDCARD_PATH + "/bitmap";
	private static BitmapUtils bitmapUtils;
	private static BitmapUtils bitmapUtils2;
	private static BitmapUtils bitmapUtils3;
	private static BitmapUtils bitmapUtilsNoAnimation;

	private BitmapUtilHelper() {
	}

	/**
	 * 获取图片加载器
	 * 
	 * @param appContext
	 * @return
	 */
	public static BitmapUtils getBitmapUtils(Context appContext) {
		if (bitmapUtils == null) {
			// The memory cache is 1024*1024*4 = 4,194,304 bytes and the disk cache is 1024*1024*20
			// = 20,971,520 bytes. The same sizes are used in every getter.
			bitmapUtils = new BitmapUtils(appContext, BITMAP_PATH, 1024 * 1024 * 4,
					1024 * 1024 * 20);

			BitmapDisplayConfig config = new BitmapDisplayConfig();

			config.setLoadFailedDrawable(appContext.getResources().getDrawable(
					R.drawable.empty_photo));
			config.setLoadingDrawable(appContext.getResources().getDrawable(
					R.drawable.empty_photo));

			bitmapUtils.configDefaultDisplayConfig(config);
		}
		return bitmapUtils;
	}

    /**
     * 获取加载失败时显示指定图片的加载器
     *
     * @param appContext
     * @param faliedImageResId
     * @return
     */
    public static BitmapUtils getBitmapUtils(Context appContext,
                                             int faliedImageResId) {
        // The failure drawable is read only when this loader is first built. A later call with a
        // different faliedImageResId gets back the loader configured with the first id.
        if (bitmapUtils2 == null) {
            bitmapUtils2 = new BitmapUtils(appContext, BITMAP_PATH, 1024 * 1024 * 4,
                    1024 * 1024 * 20);

            BitmapDisplayConfig config = new BitmapDisplayConfig();

            config.setLoadFailedDrawable(appContext.getResources().getDrawable(
                    faliedImageResId));

            bitmapUtils2.configDefaultDisplayConfig(config);
        }
        return bitmapUtils2;
    }

	/**
	 * This loader sets neither a loading drawable nor a failure drawable, so the ImageView keeps
	 * its current content until the image arrives.
	 */
	public static BitmapUtils getBitmapUtilsNoFailImage(Context appContext) {
		if (bitmapUtils3 == null) {
			bitmapUtils3 = new BitmapUtils(appContext, BITMAP_PATH, 1024 * 1024 * 4,
					1024 * 1024 * 20);

			BitmapDisplayConfig config = new BitmapDisplayConfig();

			bitmapUtils3.configDefaultDisplayConfig(config);
		}
		return bitmapUtils3;
	}
	
	public static BitmapUtils getBitmapUtilsHasAnimation(Context appContext) {
		// Despite the field name, this loader is the one that plays the zoom_in animation.
		if (bitmapUtilsNoAnimation == null) {
			bitmapUtilsNoAnimation = new BitmapUtils(appContext, BITMAP_PATH, 1024 * 1024 * 4,
					1024 * 1024 * 20);

			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setLoadFailedDrawable(appContext.getResources().getDrawable(
					R.drawable.empty_photo));
			config.setLoadingDrawable(appContext.getResources().getDrawable(
					R.drawable.empty_photo));
			config.setAnimation(AnimationUtils.loadAnimation(appContext, R.anim.zoom_in));
			// The animation is installed both as the loader's default load animation and inside
			// the default display config.
			bitmapUtilsNoAnimation.configDefaultImageLoadAnimation(config.getAnimation());
			bitmapUtilsNoAnimation.configDefaultDisplayConfig(config);
		}
		return bitmapUtilsNoAnimation;
	}
}
