/*
 * Keeps the displayed image matrix as the product of a base matrix, which fits and centres the
 * drawable in the view, and a supplementary matrix holding zoom and pan. A drawable or size change
 * resets both. zoomTo, zoomBy and panBy change only the supplementary matrix, call center to pull
 * the image back into place, then push the combined matrix with setImageMatrix.
 */
package com.bradetec.kingmo.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Zoomable image for ImageGallery. The image is first fitted into the view (scale 1, the minimum
 * zoom); zoomTo/zoomBy scale it further around a point and panBy moves a zoomed image, always
 * keeping it centred or against the view edges.
 */
public class ImageViewForGallery extends ImageView {

    private static final float MAX_ZOOM = 3.0f;

    /**
     * The fit-to-view transform, rebuilt from the drawable and view size on every reset.
     */
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * Zoom and pan applied after the base; its x scale is what getScale reports, so 1 means
     * fitted.
     */
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    private final float[] mMatrixValues = new float[9];

    public ImageViewForGallery(Context context) {
        super(context);
        init();
    }

    public ImageViewForGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    private void resetMatrix() {
        if (mBaseMatrix == null) {
            // ImageView's constructor may set a drawable before the fields are assigned
            return;
        }
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        Drawable d = getDrawable();
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (d != null && viewWidth > 0 && viewHeight > 0
                && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float w = d.getIntrinsicWidth();
            float h = d.getIntrinsicHeight();
            // The fit scale keeps the whole image visible: a 400x200 image in a 200x300 view gives
            // min(0.5, 1.5) = 0.5, a 200x100 result centred with 100 pixels above and below.
            float scale = Math.min(viewWidth / w, viewHeight / h);
            mBaseMatrix.postScale(scale, scale);
            mBaseMatrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
        }
        // With no drawable or a zero size the base stays identity and the image is drawn unscaled.
        setImageMatrix(getImageViewMatrix());
    }

    private Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    public float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    public float getMiniZoom() {
        return 1.0f;
    }

    public float getMaxZoom() {
        return MAX_ZOOM;
    }

    public void zoomTo(float scale) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
    }

    public void zoomTo(float scale, float centerX, float centerY) {
        // Targets are clamped to 1..3, so zoomBy can neither shrink the image below fit nor grow
        // it past triple.
        scale = Math.max(getMiniZoom(), Math.min(getMaxZoom(), scale));
        // Turns the absolute target into a relative factor for postScale: at scale 2, a target of
        // 3 gives 1.5.
        float deltaScale = scale / getScale();
        mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        // Scaling about an off-centre point can open a gap at an edge, which center closes.
        center();
        setImageMatrix(getImageViewMatrix());
    }

    public void zoomBy(float factor, float centerX, float centerY) {
        zoomTo(getScale() * factor, centerX, centerY);
    }

    /**
     * Moves the zoomed image; the move is limited so no gap opens at an edge.
     */
    public void panBy(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        center();
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Returns the image bounds on screen, or null without an image.
     */
    public RectF getImageRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getImageViewMatrix().mapRect(rect);
        return rect;
    }

    private void center() {
        RectF rect = getImageRect();
        if (rect == null) {
            return;
        }
        float width = getWidth();
        float height = getHeight();
        float deltaX = 0;
        float deltaY = 0;
        // Per axis, an image no larger than the view is centred, and a larger one is shifted only
        // if a gap has opened on one side, moving that edge back to the border; for example view
        // width 300 and rect 0..250 give deltaX 25.
        if (rect.width() <= width) {
            deltaX = (width - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < width) {
            deltaX = width - rect.right;
        }
        if (rect.height() <= height) {
            deltaY = (height - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < height) {
            deltaY = height - rect.bottom;
        }
        mSuppMatrix.postTranslate(deltaX, deltaY);
    }
}
