/*
 * Finds where a child view sits relative to a parent view by subtracting the two window positions,
 * then sizes the rectangle by the child's current width and height; e.g. child at (120,300),
 * parent at (20,100), 50x40 child gives Rect(100,200,150,240).
 */
package com.bradetec.kingmo.helper;

import android.graphics.Rect;
import android.view.View;

/**
 * View 位置计算
 */
public class ViewUtils {

    /**
     * child 在 parent 坐标系中的矩形区域
     */
    public static Rect getLocationInView(View parent, View child) {
        int[] parentLocation = new int[2];
        int[] childLocation = new int[2];
        parent.getLocationInWindow(parentLocation);
        child.getLocationInWindow(childLocation);
        int left = childLocation[0] - parentLocation[0];
        int top = childLocation[1] - parentLocation[1];
        return new Rect(left, top, left + child.getWidth(), top + child.getHeight());
    }
}
