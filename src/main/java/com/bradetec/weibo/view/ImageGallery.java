package com.bradetec.weibo.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * 看大图的画廊：一次只翻一页；当前图片放大时先在图片内移动，移到边缘后才翻页。
 * 触摸事件同时交给 setDetector 设置的手势识别（双击缩放）。
 */
public class ImageGallery extends Gallery {

    private GestureDetector mDetector;

    public ImageGallery(Context context) {
        super(context);
    }

    public ImageGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDetector(GestureDetector detector) {
        this.mDetector = detector;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDetector != null) {
            mDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        ImageViewForGallery image = getZoomedImage();
        if (image != null) {
            RectF rect = image.getDisplayRect();
            if (rect != null) {
                boolean atRightEdge = rect.right <= image.getWidth() + 0.5f;
                boolean atLeftEdge = rect.left >= -0.5f;
                if (!(distanceX > 0 && atRightEdge) && !(distanceX < 0 && atLeftEdge)) {
                    image.postTranslate(-distanceX, -distanceY);
                    return true;
                }
            }
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (getZoomedImage() != null) {
            return false;
        }
        // 把惯性滑动换成方向键，一次只移动一页
        int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
        onKeyDown(keyCode, null);
        return true;
    }

    private ImageViewForGallery getZoomedImage() {
        View view = getSelectedView();
        if (view instanceof ImageViewForGallery) {
            ImageViewForGallery image = (ImageViewForGallery) view;
            if (image.getScale() > image.getMiniZoom()) {
                return image;
            }
        }
        return null;
    }
}
