/*
 * Gesture detector contract that takes touch events, reports whether a scale is in progress, and
 * forwards gestures to a listener.
 */
package com.bradetec.weibo.listener;

import android.view.MotionEvent;

public interface GestureDetector {
    public boolean onTouchEvent(MotionEvent ev);

    public boolean isScaling();

    public void setOnGestureListener(OnGestureListener listener);
}
