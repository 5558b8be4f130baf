package com.bradetec.kingmo.adapter.animation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bradetec.kingmo.adapter.animation.base.SingleAnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Adapter that flips each item into view about its vertical axis.
 */
public class SwingFlipForYAnimationAdapter extends SingleAnimationAdapter {

    private final long mAnimationDelayMillis;

    private final long mAnimationDurationMillis;
    private  boolean isEachTime = false;

    /**
     * Creates a new SwingFlipForYAnimationAdapter.
     *
     * @param baseAdapter             the adapter to decorate
     * @param animationDelayMillis    the delay between two animations
     * @param animationDurationMillis the duration of one animation
     */
    public SwingFlipForYAnimationAdapter(
            BaseAdapter baseAdapter, long animationDelayMillis, long animationDurationMillis) {
        super(baseAdapter);
        mAnimationDelayMillis = animationDelayMillis;
        mAnimationDurationMillis = animationDurationMillis;
    }

    /**
     * Creates a new SwingFlipForYAnimationAdapter.
     *
     * @param baseAdapter the adapter to decorate
     */
    public SwingFlipForYAnimationAdapter(BaseAdapter baseAdapter) {

        // Uses a 100 ms delay and a 300 ms stored duration, and isEachTime() reports false.
        this(baseAdapter, 100, 300);
        isEachTime = false;
    }
    /**
     * Same defaults as above, but the caller picks the value isEachTime() reports.
     */
    public SwingFlipForYAnimationAdapter(BaseAdapter baseAdapter,  boolean isEachTime) {

        this(baseAdapter, 100, 300);
        this.isEachTime = isEachTime;
    }
    /**
     * @param baseAdapter          the adapter to decorate
     * @param animationDelayMillis the delay between two animations
     */
    public SwingFlipForYAnimationAdapter(BaseAdapter baseAdapter, long animationDelayMillis) {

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
        // Starts at 180 degrees, showing the view's back, and turns to 0 so it ends facing front.
        // Rotation only; alpha and scale are left unchanged.
        return ObjectAnimator.ofFloat(view, "rotationY", 180f,0f);
    }
}
