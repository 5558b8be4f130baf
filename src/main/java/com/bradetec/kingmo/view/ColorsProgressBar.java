/*
 * Draws a horizontal pill-shaped bar: a translucent full-width track, then a filled part whose
 * length follows progress over max progress. setMaxProgress and setProgress only store the value
 * and invalidate, and onDraw recomputes all geometry from the padded view size. One Paint and one
 * RectF are reused for both shapes.
 */
package com.bradetec.kingmo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rounded horizontal progress bar whose filled part is a multi-colour gradient.
 */
public class ColorsProgressBar extends View {

    private static final int BACKGROUND_COLOR = 0x66FFFFFF;
    /**
     * Gradient stops are spread evenly across the full track width, not the filled part, so a
     * short fill shows only the first colours.
     */
    private static final int[] SECTION_COLORS = {0xFF00DE6F, 0xFFFFE400, 0xFFFF7E00, 0xFFFF3000};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private int mMaxProgress = 100;
    private int mProgress = 0;

    public ColorsProgressBar(Context context) {
        super(context);
    }

    public ColorsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorsProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = height / 2f;

        mPaint.setShader(null);
        mPaint.setColor(BACKGROUND_COLOR);
        mRect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        // A zero or negative max skips the fill, which also avoids dividing by zero.
        if (mMaxProgress <= 0 || mProgress <= 0) {
            return;
        }
        float fraction = Math.min(1f, (float) mProgress / mMaxProgress);
        // The fill is at least as wide as it is tall so its rounded ends still form a circle: a
        // 200x20 bar at 5 of 100 gives 10, raised to 20.
        float right = left + Math.max(width * fraction, height);
        mPaint.setShader(new LinearGradient(left, 0, left + width, 0, SECTION_COLORS, null,
                Shader.TileMode.CLAMP));
        mRect.set(left, top, right, top + height);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setShader(null);
    }
}
