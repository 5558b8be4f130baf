/*
 * Adds four circle views behind the children, centred and hidden. init builds one AnimatorSet that
 * scales each circle from 1x to 4x while fading it out, repeating forever. Circles start 750 ms
 * apart (3000 / 4), so a new ring begins as each older one grows. startRippleAnimation and
 * stopRippleAnimation switch the visibility and the set together, and mAnimationRunning makes
 * repeated calls do nothing. Detaching from the window stops the set.
 */
package com.bradetec.kingmo.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * RelativeLayout that shows expanding, fading circles behind its children while the ripple
 * animation runs (sound pay sending/receiving).
 */
public class RippleLayout extends RelativeLayout {

    private static final int RIPPLE_COUNT = 4;
    private static final int RIPPLE_DURATION = 3000;
    private static final float RIPPLE_SCALE = 4.0f;
    private static final int RIPPLE_COLOR = 0xFFFFB400;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<RippleView> mRippleViews = new ArrayList<RippleView>();
    private AnimatorSet mAnimatorSet;
    private boolean mAnimationRunning = false;

    public RippleLayout(Context context) {
        super(context);
        init();
    }

    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(RIPPLE_COLOR);
        // Scaled circles draw beyond their own 40dp bounds; turning off child clipping keeps them
        // from being cut off.
        setClipChildren(false);

        int rippleSize = (int) (40 * getResources().getDisplayMetrics().density);
        List<Animator> animators = new ArrayList<Animator>();
        int delay = RIPPLE_DURATION / RIPPLE_COUNT;
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            RippleView rippleView = new RippleView(getContext());
            LayoutParams params = new LayoutParams(rippleSize, rippleSize);
            params.addRule(CENTER_IN_PARENT, TRUE);
            rippleView.setVisibility(INVISIBLE);
            // Inserting at index 0 keeps the circles at the bottom of the drawing order, beneath
            // the layout's other children.
            addView(rippleView, 0, params);
            mRippleViews.add(rippleView);

            // Circle i waits i * 750 ms before its first cycle. RESTART then begins each later
            // cycle at scale 1 and alpha 0.8 again, so the offsets between circles are kept.
            animators.add(repeating(ObjectAnimator.ofFloat(rippleView, "scaleX", 1.0f, RIPPLE_SCALE), i * delay));
            animators.add(repeating(ObjectAnimator.ofFloat(rippleView, "scaleY", 1.0f, RIPPLE_SCALE), i * delay));
            animators.add(repeating(ObjectAnimator.ofFloat(rippleView, "alpha", 0.8f, 0f), i * delay));
        }
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimatorSet.playTogether(animators);
    }

    private ObjectAnimator repeating(ObjectAnimator animator, long delay) {
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setStartDelay(delay);
        animator.setDuration(RIPPLE_DURATION);
        return animator;
    }

    public void startRippleAnimation() {
        if (!isRippleAnimationRunning()) {
            for (RippleView rippleView : mRippleViews) {
                rippleView.setVisibility(VISIBLE);
            }
            mAnimatorSet.start();
            mAnimationRunning = true;
        }
    }

    public void stopRippleAnimation() {
        if (isRippleAnimationRunning()) {
            // The set is ended before the circles are hidden, the reverse of the order used when
            // starting.
            mAnimatorSet.end();
            for (RippleView rippleView : mRippleViews) {
                rippleView.setVisibility(INVISIBLE);
            }
            mAnimationRunning = false;
        }
    }

    public boolean isRippleAnimationRunning() {
        return mAnimationRunning;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping before detaching keeps the endlessly repeating animators from running for a
        // view that is off screen.
        stopRippleAnimation();
        super.onDetachedFromWindow();
    }

    private class RippleView extends View {

        public RippleView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The radius is half the smaller side, so the circle fills its square view; the scale
            // animation then enlarges it on screen.
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
        }
    }
}
