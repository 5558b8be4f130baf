/*
 * Draws five star paths in a row and fills the first starCount. onMeasure and getStarSize use one
 * sizing rule: each star is a square as tall as the content height, and each gap is a quarter of a
 * star, so the row is 6 star sizes wide. When setmClickable is on, touches turn the x position
 * into a score using the same step onDraw uses, so the star under the finger is the one drawn as
 * last. The score is reported on UP.
 */
package com.bradetec.kingmo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Row of five stars. setStar fills the first n; when mClickable is on, tapping or dragging over
 * the row sets the score and reports it through OnRatingListener.
 */
public class RatingBarView extends View {

    private static final int STAR_COUNT = 5;
    private static final int STAR_ON_COLOR = 0xFFFFB400;
    private static final int STAR_OFF_COLOR = 0xFFDDDDDD;
    private static final float STAR_SPACE_RATIO = 0.25f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStarPath = new Path();

    /**
     * Number of filled stars, kept between 0 and 5 by setStar.
     */
    private int starCount = 0;
    private boolean mClickable = false;
    private OnRatingListener onRatingListener;

    public interface OnRatingListener {
        void onRating(Object bindObject, int RatingScore);
    }

    public RatingBarView(Context context) {
        super(context);
    }

    public RatingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatingBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRatingListener(OnRatingListener onRatingListener) {
        this.onRatingListener = onRatingListener;
    }

    public void setmClickable(boolean clickable) {
        this.mClickable = clickable;
    }

    public void setStar(int star) {
        starCount = Math.max(0, Math.min(STAR_COUNT, star));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Default height is 20dp; at density 2 that is 40 px, and with no padding the wanted width
        // is 40 * (5 + 0.25 * 4) = 240 px.
        int defaultHeight = (int) (20 * getResources().getDisplayMetrics().density);
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            height = defaultHeight;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, defaultHeight);
        }
        int starSize = height - getPaddingTop() - getPaddingBottom();
        int wanted = (int) (starSize * (STAR_COUNT + STAR_SPACE_RATIO * (STAR_COUNT - 1)))
                + getPaddingLeft() + getPaddingRight();
        // An EXACTLY spec keeps the given width even if it is narrower than wanted; getStarSize
        // then shrinks the stars to fit that width.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            width = wanted;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, wanted);
        }
        setMeasuredDimension(width, height);
    }

    private float getStarSize() {
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float w = (getWidth() - getPaddingLeft() - getPaddingRight())
                / (STAR_COUNT + STAR_SPACE_RATIO * (STAR_COUNT - 1));
        // Star size is the smaller of the content height and the content width divided by 6, so
        // the stars fit whichever dimension is tighter. It is clamped to 0 when the padding is
        // larger than the view.
        return Math.max(0, Math.min(h, w));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = getStarSize();
        if (size <= 0) {
            return;
        }
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        for (int i = 0; i < STAR_COUNT; i++) {
            // Star i starts i steps of 1.25 star sizes to the right of the left padding.
            float left = getPaddingLeft() + i * size * (1 + STAR_SPACE_RATIO);
            buildStar(left + size / 2, top + size / 2, size / 2);
            mPaint.setColor(i < starCount ? STAR_ON_COLOR : STAR_OFF_COLOR);
            canvas.drawPath(mStarPath, mPaint);
        }
    }

    private void buildStar(float cx, float cy, float outerRadius) {
        // Ten points, 36 degrees apart, alternate between the outer and inner radius, starting
        // straight up at -90 degrees.
        float innerRadius = outerRadius * 0.45f;
        mStarPath.reset();
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = (i % 2 == 0) ? outerRadius : innerRadius;
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (i == 0) {
                mStarPath.moveTo(x, y);
            } else {
                mStarPath.lineTo(x, y);
            }
        }
        mStarPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mClickable) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float size = getStarSize();
                if (size > 0) {
                    float step = size * (1 + STAR_SPACE_RATIO);
                    // Example: 40 px stars give a 50 px step, so x=120 gives 120/50 = 2, plus one,
                    // which is star 3. Positions before the first star or past the last are
                    // clamped to 1 and 5, so a touch can never set zero.
                    int star = (int) ((event.getX() - getPaddingLeft()) / step) + 1;
                    star = Math.max(1, Math.min(STAR_COUNT, star));
                    if (star != starCount) {
                        setStar(star);
                    }
                    // Fires once per gesture, on UP, with the final score and the view's tag as
                    // the bound object.
                    if (event.getAction() == MotionEvent.ACTION_UP && onRatingListener != null) {
                        onRatingListener.onRating(getTag(), starCount);
                    }
                }
                if (getParent() != null) {
                    // Keeps the parent from intercepting the drag until the finger lifts, then
                    // allows it again.
                    getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
                }
                return true;
            default:
                return true;
        }
    }
}
