package com.bradetec.kingmo.adapter.animation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bradetec.kingmo.adapter.animation.base.SingleAnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Adapter that slides each item in from the left edge of its parent.
 */
public class SwingLeftInAnimationAdapter extends SingleAnimationAdapter {

    private final long mAnimationDelayMillis;

    private final long mAnimationDurationMillis;
    private boolean isEachTime = false;

    /**
     * Creates a new SwingLeftInAnimationAdapter.
     *
     * @param baseAdapter             the adapter to decorate
     * @param animationDelayMillis    the delay between two animations
     * @param animationDurationMillis the duration of one animation
     */
    public SwingLeftInAnimationAdapter(
            BaseAdapter baseAdapter, long animationDelayMillis, long animationDurationMillis) {
        super(baseAdapter);
        mAnimationDelayMillis = animationDelayMillis;
        mAnimationDurationMillis = animationDurationMillis;
    }

    /**
     * Creates a new SwingLeftInAnimationAdapter.
     *
     * @param baseAdapter the adapter to decorate
     */
    public SwingLeftInAnimationAdapter(BaseAdapter baseAdapter) {

        // Uses a 100 ms delay and a 300 ms stored duration, and isEachTime() reports false.
        this(baseAdapter, 100, 300);
        isEachTime = false;
    }

    /**
     * Same defaults as above, but the caller picks the value isEachTime() reports.
     */
    public SwingLeftInAnimationAdapter(BaseAdapter baseAdapter, boolean isEachTime) {

        this(baseAdapter, 100, 300);
        this.isEachTime = isEachTime;
    }

    /**
     * @param baseAdapter          the adapter to decorate
     * @param animationDelayMillis the delay between two animations
     */
    public SwingLeftInAnimationAdapter(BaseAdapter baseAdapter, long animationDelayMillis) {
        this(baseAdapter, animationDelayMillis, 300);
        isEachTime = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected long getAnimationDelayMillis() {
        return mAnimationDelayMillis;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected long getAnimationDurationMillis() {
        return mAnimationDurationMillis;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Animator getAnimator(ViewGroup parent, View view) {
        // Starts one full parent width to the left and ends at the resting position, so the view
        // begins fully off-screen. If the parent has not been laid out yet, its width is 0 and the
        // view does not move.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationX",
                0 - parent.getWidth(), 0);
        return objectAnimator;
    }

    @Override
    public boolean isEachTime() {
        return isEachTime;
    }
}
