/*
 * Subclass of the kingmo gallery image view, exposing only the one-argument Context constructor
 * under this package.
 */
package com.bradetec.weibo.view;

import android.content.Context;

/**
 * 画廊里可缩放的图片，与 kingmo.view.ImageViewForGallery 相同。
 */
public class ImageViewForGallery extends com.bradetec.kingmo.view.ImageViewForGallery {

    public ImageViewForGallery(Context context) {
        super(context);
    }
}
