/*
 * Routes each touch to an optional external gesture detector, then a pinch detector, then the
 * Gallery's own handling. Pinches rescale the selected page when it is an ImageViewForGallery, and
 * while a pinch runs or several fingers are down the Gallery gets nothing, so it cannot scroll.
 * onScroll and onFling first check whether the selected image is zoomed past its minimum and not
 * yet at the edge facing the movement, and then pan or hold the image instead of changing page.
 */
package com.bradetec.kingmo.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Gallery;

/**
 * Gallery of ImageViewForGallery pages: pinch zooms the selected image, a drag moves a zoomed
 * image until its edge is reached and only then the gallery scrolls, a fling changes at most one
 * page. Touches are also passed to the detector given through setDetector (double-tap zoom).
 */
@SuppressWarnings("deprecation")
public class ImageGallery extends Gallery {

    private GestureDetector mDetector;
    private final ScaleGestureDetector mScaleDetector;

    public ImageGallery(Context context) {
        this(context, null);
    }

    public ImageGallery(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.galleryStyle);
    }

    public ImageGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        ImageViewForGallery imageView = getSelectedImage();
                        if (imageView != null) {
                            // The focus is converted from gallery to child coordinates by
                            // subtracting the child's left and top, because zoomBy scales around a
                            // point in the image view.
                            imageView.zoomBy(detector.getScaleFactor(),
                                    detector.getFocusX() - imageView.getLeft(),
                                    detector.getFocusY() - imageView.getTop());
                        }
                        return true;
                    }
                });
    }

    public void setDetector(GestureDetector detector) {
        this.mDetector = detector;
    }

    private ImageViewForGallery getSelectedImage() {
        View view = getSelectedView();
        if (view instanceof ImageViewForGallery) {
            return (ImageViewForGallery) view;
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDetector != null) {
            mDetector.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        if (mScaleDetector.isInProgress() || event.getPointerCount() > 1) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        ImageViewForGallery imageView = getSelectedImage();
        if (imageView != null && imageView.getScale() > imageView.getMiniZoom()) {
            RectF rect = imageView.getImageRect();
            if (rect != null) {
                // An edge counts as reached once the image rect touches or passes the view border;
                // distanceX is positive when the finger moves left, which reveals the right side
                // of the image.
                boolean atLeftEdge = rect.left >= 0;
                boolean atRightEdge = rect.right <= imageView.getWidth();
                // 图片放大时先移动图片，到边缘后才让Gallery翻页
                boolean movesImage = (distanceX > 0 && !atRightEdge) || (distanceX < 0 && !atLeftEdge);
                // Mostly vertical drags on a zoomed image always pan it, even at a side edge, so
                // they never scroll the gallery.
                if (movesImage || Math.abs(distanceY) > Math.abs(distanceX)) {
                    imageView.panBy(-distanceX, -distanceY);
                    return true;
                }
            }
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // 一次滑动只翻一页
        int keyCode = (e1 != null && e2 != null && e2.getX() > e1.getX())
                ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
        ImageViewForGallery imageView = getSelectedImage();
        if (imageView != null && imageView.getScale() > imageView.getMiniZoom()) {
            RectF rect = imageView.getImageRect();
            // With no image rect the fling counts as at the edge and pages; otherwise the edge
            // checked is the one on the side the fling moves towards.
            boolean atEdge = rect == null
                    || (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? rect.left >= 0 : rect.right <= imageView.getWidth());
            if (!atEdge) {
                // Returning false leaves the zoomed image where it is and the gallery on the same
                // page.
                return false;
            }
        }
        // A synthetic D-pad key press moves exactly one item in place of the Gallery's
        // velocity-based fling; a rightward finger fling maps to DPAD_LEFT, the previous item.
        onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        return true;
    }
}
