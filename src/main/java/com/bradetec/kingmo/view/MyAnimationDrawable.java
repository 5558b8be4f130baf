package com.bradetec.kingmo.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Frame animation that plays the frames of an animation-list drawable once per run() call,
 * calling onStart when a cycle begins and onComplete when its last frame has been shown.
 */
public class MyAnimationDrawable extends AnimationDrawable {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable onStart;
    private final Runnable onComplete;
    private int mTotalDuration = 0;
    private boolean mPlaying = false;

    private final Runnable mFinishTask = new Runnable() {
        @Override
        public void run() {
            mPlaying = false;
            if (onComplete != null) {
                onComplete.run();
            }
        }
    };

    public MyAnimationDrawable(Context context, int animationResId, ImageView imageView,
                               Runnable onStart, Runnable onComplete) {
        this.onStart = onStart;
        this.onComplete = onComplete;
        Drawable drawable = context.getResources().getDrawable(animationResId);
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable source = (AnimationDrawable) drawable;
            for (int i = 0; i < source.getNumberOfFrames(); i++) {
                addFrame(source.getFrame(i), source.getDuration(i));
                mTotalDuration += source.getDuration(i);
            }
        } else if (drawable != null) {
            addFrame(drawable, 0);
        }
        setOneShot(true);
        imageView.setImageDrawable(this);
        if (getNumberOfFrames() > 0) {
            selectDrawable(0);
        }
    }

    /**
     * Called by the caller to play one cycle, and by the framework (through scheduleSelf) to
     * advance the frames of the cycle that is playing.
     */
    @Override
    public void run() {
        if (mPlaying) {
            super.run();
            return;
        }
        if (getNumberOfFrames() == 0) {
            return;
        }
        mPlaying = true;
        if (onStart != null) {
            onStart.run();
        }
        stop();
        start();
        mHandler.postDelayed(mFinishTask, mTotalDuration);
    }
}
