/*
 * Wraps a BaseAdapter so each item view appears by fading in while growing from a tenth of its
 * size to full size about its centre. The constructors fix a start delay and a duration, in
 * milliseconds, and the isEachTime flag. The getter overrides hand these values to the
 * SingleAnimationAdapter superclass, and getAnimator builds the animation for one view.
 */
package com.bradetec.kingmo.adapter.animation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bradetec.kingmo.adapter.animation.base.SingleAnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class SwingCenterScalingAnimationAdapter extends SingleAnimationAdapter {

    private final long mAnimationDelayMillis;

    private final long mAnimationDurationMillis;
    /**
     * Set only by the constructors; the three-argument constructor leaves it at its default of
     * false.
     */
    private boolean isEachTime ;

    public SwingCenterScalingAnimationAdapter(BaseAdapter baseAdapter) {
        // Defaults are a 100 ms delay and a 300 ms duration.
        this(baseAdapter, 100, 300);
        isEachTime = false;
    }

    public SwingCenterScalingAnimationAdapter(BaseAdapter baseAdapter,boolean  isEachTime) {
        this(baseAdapter, 100, 300);
        this.isEachTime = isEachTime;
    }

    /**
     * @param baseAdapter          BaseAdapter
     * @param animationDelayMillis long
     */
    public SwingCenterScalingAnimationAdapter(BaseAdapter baseAdapter, long animationDelayMillis) {
        this(baseAdapter, animationDelayMillis, 300);
        isEachTime = false;
    }

    /**
     * @param baseAdapter             BaseAdapter
     * @param animationDelayMillis    long
     * @param animationDurationMillis long
     */
    public SwingCenterScalingAnimationAdapter(BaseAdapter baseAdapter, long animationDelayMillis,
                                              long animationDurationMillis) {
        super(baseAdapter);
        mAnimationDelayMillis = animationDelayMillis;
        mAnimationDurationMillis = animationDurationMillis;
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
    protected Animator getAnimator(ViewGroup parent, View view) {
        AnimatorSet animSetXY = new AnimatorSet();
        // Alpha has four evenly spaced keyframes 0, 1, 1, 1, so the view is fully opaque a third
        // of the way through. With the 300 ms default that is about 100 ms in, while scaleX and
        // scaleY keep running from 0.1 to 1 for the whole duration.
        animSetXY.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0, 1, 1, 1),
                ObjectAnimator.ofFloat(view, "scaleX", 0.1f, 1),
                ObjectAnimator.ofFloat(view, "scaleY", 0.1f, 1));
        return animSetXY;
    }

    @Override
    public boolean isEachTime() {
        return isEachTime;
    }
}
