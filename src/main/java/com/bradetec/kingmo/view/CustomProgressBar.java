/*
 * Draws a rounded track, a fill proportional to a float progress from 0 to 100, and the
 * whole-number percentage as text. setCurProgress animates the stored progress from its current
 * value to the clamped target, and each animation frame invalidates the view so onDraw repaints. A
 * new call cancels the running animation and starts from wherever it stopped, and detaching from
 * the window cancels it as well.
 */
package com.bradetec.kingmo.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal 0-100 progress bar with the percentage drawn on the filled part; used by the update
 * dialog for the download progress.
 */
public class CustomProgressBar extends View {

    private static final int MAX_PROGRESS = 100;
    private static final int BACKGROUND_COLOR = 0xFFE5E5E5;
    private static final int PROGRESS_COLOR = 0xFFFF9C00;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private float mProgress = 0;
    private ValueAnimator mAnimator;

    public CustomProgressBar(Context context) {
        super(context);
        init();
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Moves the bar to curProgress (clamped to 0..100) over durationMillis milliseconds.
     */
    public void setCurProgress(int curProgress, long durationMillis) {
        float target = Math.max(0, Math.min(MAX_PROGRESS, curProgress));
        // Cancelling first keeps two animators from writing mProgress at once; the new one starts
        // from the partly animated value, so the bar never jumps back.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mProgress, target);
        mAnimator.setDuration(Math.max(0, durationMillis));
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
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

        mPaint.setColor(BACKGROUND_COLOR);
        mRect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        float progressWidth = width * mProgress / MAX_PROGRESS;
        if (progressWidth > 0) {
            mPaint.setColor(PROGRESS_COLOR);
            mRect.set(left, top, left + Math.max(progressWidth, height), top + height);
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
        }

        mTextPaint.setTextSize(height * 0.7f);
        // The cast truncates, so 42.9 shows as 42%.
        String text = (int) mProgress + "%";
        float textWidth = mTextPaint.measureText(text);
        // The text centre sits just inside the fill's right end but never left of half the text
        // width plus half the radius, so at low progress it stays inside the track.
        float textX = left + Math.max(progressWidth - textWidth / 2 - radius, textWidth / 2 + radius / 2);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Centres the glyphs vertically: ascent is negative, so subtracting half of ascent plus
        // descent moves the baseline below the midline.
        float textY = top + height / 2f - (fm.ascent + fm.descent) / 2;
        // White only once the fill is wide enough to hold the text plus the radius; before that
        // the text lies on the track, so it takes the fill colour.
        mTextPaint.setColor(progressWidth >= textWidth + radius ? Color.WHITE : PROGRESS_COLOR);
        canvas.drawText(text, textX, textY, mTextPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
