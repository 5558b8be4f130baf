/*
 * One slidable row: a FrameLayout with optional left and right backgrounds under a front view.
 * setOffset moves the front and, in SCROLL mode, moves the revealed background along with it.
 * SlideListView reads the background widths to limit and settle the offset.
 */
package com.bradetec.library.view.slidelistview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 可侧滑的列表项：前景视图盖在左/右背景视图之上，前景平移时露出背景。
 */
class SlideItemView extends FrameLayout {

    private View frontView;
    private View leftBackView;
    private View rightBackView;
    /**
     * Last offset passed to setOffset, read back when a drag or animation starts.
     */
    private float offset;

    SlideItemView(Context context) {
        super(context);
    }

    /**
     * 放入前景和背景视图；视图可带着从布局读出的 LayoutParams（宽高），这里只补上对齐方式
     */
    void setViews(View frontView, View leftBackView, View rightBackView) {
        this.frontView = frontView;
        this.leftBackView = leftBackView;
        this.rightBackView = rightBackView;
        // createConvertView calls this once on a new item; backgrounds start hidden and are added
        // first, so the front is drawn over them.
        if (leftBackView != null) {
            addView(leftBackView, backParams(leftBackView, Gravity.LEFT));
            leftBackView.setVisibility(View.INVISIBLE);
        }
        if (rightBackView != null) {
            addView(rightBackView, backParams(rightBackView, Gravity.RIGHT));
            rightBackView.setVisibility(View.INVISIBLE);
        }
        LayoutParams frontLp = frontView.getLayoutParams() instanceof LayoutParams
                ? (LayoutParams) frontView.getLayoutParams()
                : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Full width makes the front cover both backgrounds when the offset is zero.
        frontLp.width = LayoutParams.MATCH_PARENT;
        addView(frontView, frontLp);
    }

    private LayoutParams backParams(View view, int gravity) {
        LayoutParams lp = view.getLayoutParams() instanceof LayoutParams
                ? (LayoutParams) view.getLayoutParams()
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.height = LayoutParams.MATCH_PARENT;
        lp.gravity = gravity;
        return lp;
    }

    View getFrontView() {
        return frontView;
    }

    int getLeftBackWidth() {
        // Zero with no background or before layout, which canSlide treats as nothing to open.
        return leftBackView == null ? 0 : leftBackView.getWidth();
    }

    int getRightBackWidth() {
        return rightBackView == null ? 0 : rightBackView.getWidth();
    }

    float getOffset() {
        return offset;
    }

    /**
     * 前景平移 offset 像素（负数向左，露出右边背景）。SCROLL 时背景跟着前景滑入，REVEAL 时背景不动。
     */
    void setOffset(float offset, SlideListView.SlideAction leftAction, SlideListView.SlideAction rightAction) {
        this.offset = offset;
        frontView.setTranslationX(offset);
        if (rightBackView != null) {
            rightBackView.setVisibility(offset < 0 ? View.VISIBLE : View.INVISIBLE);
            // E.g. width 120, offset -60 with SCROLL: translation 60 puts the background's left
            // edge at the front's right edge; REVEAL leaves it in place under the front.
            rightBackView.setTranslationX(rightAction == SlideListView.SlideAction.SCROLL
                    ? rightBackView.getWidth() + offset : 0);
        }
        if (leftBackView != null) {
            leftBackView.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
            // E.g. width 100, offset 40: translation -60 puts the background's right edge at the
            // front's left edge.
            leftBackView.setTranslationX(leftAction == SlideListView.SlideAction.SCROLL
                    ? offset - leftBackView.getWidth() : 0);
        }
    }
}
