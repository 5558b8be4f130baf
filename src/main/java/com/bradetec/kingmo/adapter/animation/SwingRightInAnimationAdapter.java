package com.bradetec.kingmo.adapter.animation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bradetec.kingmo.adapter.animation.base.SingleAnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Adapter that slides each item in from the right edge of its parent.
 */
public class SwingRightInAnimationAdapter extends SingleAnimationAdapter {

    private final long mAnimationDelayMillis;

    private final long mAnimationDurationMillis;
    private  boolean isEachTime = false;

    /**
     * Creates a new SwingRightInAnimationAdapter.
     *
     * @param baseAdapter             the adapter to decorate
     * @param animationDelayMillis    the delay between two animations
     * @param animationDurationMillis the duration of one animation
     */
    public SwingRightInAnimationAdapter(BaseAdapter baseAdapter, long animationDelayMillis, long animationDurationMillis) {
        super(baseAdapter);
        mAnimationDelayMillis = animationDelayMillis;
        mAnimationDurationMillis = animationDurationMillis;
    }

    /**
     * Creates a new SwingRightInAnimationAdapter.
     *
     * @param baseAdapter the adapter to decorate
     */
    public SwingRightInAnimationAdapter(BaseAdapter baseAdapter) {

        // Uses a 100 ms delay and a 300 ms stored duration, and isEachTime() reports false.
        this(baseAdapter, 100, 300);
        isEachTime = false;
    }

    /**
     * Same defaults as above, but the caller picks the value isEachTime() reports.
     */
    public SwingRightInAnimationAdapter(BaseAdapter baseAdapter, boolean isEachTime) {

        this(baseAdapter, 100, 300);
        this.isEachTime = isEachTime;
    }

    /**
     * @param baseAdapter          the adapter to decorate
     * @param animationDelayMillis the delay between two animations
     */
    public SwingRightInAnimationAdapter(BaseAdapter baseAdapter, long animationDelayMillis) {
        this(baseAdapter, animationDelayMillis, 300);
        isEachTime = false;
    }

    @Override
    protected long getAnimationDelayMillis() {
        return mAnimationDelayMillis;
    }

    @Override
    protected long getAnimationDurationMillis() {
        return mAnimationDurationMillis;
    }

    @Override
    public boolean isEachTime() {
        return isEachTime;
    }

    @Override
    protected Animator getAnimator(ViewGroup parent, View view) {
        // Starts one parent width to the right and ends at the resting position, mirroring the
        // left-in variant. A parent with width 0 gives no movement.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationX",
                parent.getWidth(), 0);
        return objectAnimator;
    }
}
