/*
 * Subclass of the kingmo gallery that adds only the two-argument constructor, so layouts can name
 * it under this package.
 */
package com.bradetec.weibo.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 看大图的画廊，与 kingmo.view.ImageGallery 相同。
 */
public class ImageGallery extends com.bradetec.kingmo.view.ImageGallery {

    public ImageGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
