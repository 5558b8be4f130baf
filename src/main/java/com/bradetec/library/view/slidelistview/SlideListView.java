/*
 * A ListView whose rows, built by a SlideBaseAdapter, can be dragged sideways to reveal background
 * views. dispatchTouchEvent tracks one gesture at a time. On down it finds the touched
 * SlideItemView, then either closes another open row and swallows the gesture, or records the
 * start offset. On move, once past the touch slop with mostly horizontal motion, it takes over the
 * slide and cancels the list's own handling. On up it animates the row open or closed. mOpenItem
 * holds the open row, and mAnimators keeps one animator per row.
 */
package com.bradetec.library.view.slidelistview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

/**
 * 列表项可左右侧滑露出背景按钮的 ListView，项视图由 SlideBaseAdapter.createConvertView 生成。
 * 同一时间只打开一项；点别的地方时先关上已打开的项。
 */
public class SlideListView extends ListView {

    /**
     * 可侧滑的方向：LEFT 向右拖露出左边背景，RIGHT 向左拖露出右边背景
     */
    public enum SlideMode {
        NONE, LEFT, RIGHT, BOTH
    }

    /**
     * SCROLL：背景跟着前景一起滑入；REVEAL：背景不动，前景滑开后露出
     */
    public enum SlideAction {
        SCROLL, REVEAL
    }

    private SlideMode mSlideMode = SlideMode.RIGHT;
    private SlideAction mSlideLeftAction = SlideAction.SCROLL;
    private SlideAction mSlideRightAction = SlideAction.SCROLL;
    /**
     * Duration in milliseconds of the open and close animations.
     */
    private int mAnimationTime = 250;

    private SlideBaseAdapter mSlideAdapter;
    private int mTouchSlop;

    private float mDownX;
    private float mDownY;
    private float mStartOffset;
    private SlideItemView mTouchItem;
    /**
     * Slide mode of the touched row, set by findItem from the adapter.
     */
    private SlideMode mTouchMode = SlideMode.NONE;
    private SlideItemView mOpenItem;
    private boolean mSliding;
    /**
     * Set when a down event closed another open row; the rest of that gesture is consumed.
     */
    private boolean mSwallowing;
    private final Map<SlideItemView, ValueAnimator> mAnimators = new HashMap<SlideItemView, ValueAnimator>();

    public SlideListView(Context context) {
        super(context);
        init(context);
    }

    public SlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSlideMode(SlideMode slideMode) {
        mSlideMode = slideMode;
        if (mSlideAdapter != null) {
            mSlideAdapter.setSlideMode(slideMode);
        }
    }

    public void setSlideRightAction(SlideAction slideAction) {
        mSlideRightAction = slideAction;
    }

    public void setAnimationTime(int animationTime) {
        mAnimationTime = animationTime;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Rows of the previous adapter can't stay open.
        mOpenItem = null;
        if (adapter instanceof SlideBaseAdapter) {
            mSlideAdapter = (SlideBaseAdapter) adapter;
            mSlideAdapter.setSlideMode(mSlideMode);
        } else {
            mSlideAdapter = null;
        }
        super.setAdapter(adapter);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without a SlideBaseAdapter, or with NONE, the list behaves as a plain ListView.
        if (mSlideAdapter == null || mSlideMode == SlideMode.NONE) {
            return super.dispatchTouchEvent(ev);
        }
        if (mOpenItem != null && mOpenItem.getParent() != this) {
            // 数据刷新后旧的项视图已不在列表里
            mOpenItem = null;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSliding = false;
                mSwallowing = false;
                mTouchItem = findItem((int) ev.getX(), (int) ev.getY());
                // mTouchItem is null when the touch lands outside any slidable row, which also
                // closes the open row.
                if (mOpenItem != null && mOpenItem != mTouchItem) {
                    // 先关闭已打开的项，这次手势不再往下传
                    animateTo(mOpenItem, 0);
                    mOpenItem = null;
                    mSwallowing = true;
                    return true;
                }
                // Stops a running open/close animation so the drag continues from the row's
                // current offset.
                cancelAnimation(mTouchItem);
                mStartOffset = mTouchItem == null ? 0 : mTouchItem.getOffset();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSwallowing) {
                    return true;
                }
                if (mSliding) {
                    // Start offset plus movement since the slide began; e.g. start 0, sliding from
                    // x 220, now x 250 gives 30 before clamping.
                    slideTo(mStartOffset + ev.getX() - mDownX);
                    return true;
                }
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // Needs more than the touch slop horizontally and over twice the vertical motion;
                // e.g. with slop 16, dx -30 and dy 10 qualifies, dy 20 doesn't.
                if (mTouchItem != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) * 2
                        && canSlide(dx)) {
                    mSliding = true;
                    // Resetting the anchor keeps the row from jumping by the slop distance.
                    mDownX = ev.getX();
                    if (getParent() != null) {
                        // Keeps the parent, such as a pull-to-refresh container, from intercepting
                        // the rest of the gesture.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // A copy sent as ACTION_CANCEL makes the ListView drop its own press, click
                    // and scroll handling for this gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwallowing) {
                    mSwallowing = false;
                    return true;
                }
                if (mSliding) {
                    mSliding = false;
                    settle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private SlideItemView findItem(int x, int y) {
        // pointToPosition counts header rows and the child index is relative to the first visible
        // position; header, footer and non-SlideItemView rows give null.
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        if (!(child instanceof SlideItemView)) {
            return null;
        }
        int adapterPosition = position - getHeaderViewsCount();
        if (adapterPosition < 0 || adapterPosition >= mSlideAdapter.getCount()) {
            return null;
        }
        mTouchMode = mSlideAdapter.getSlideModeInPosition(adapterPosition);
        return (SlideItemView) child;
    }

    private boolean canSlide(float dx) {
        if (mTouchMode == null || mTouchMode == SlideMode.NONE) {
            return false;
        }
        // A row already partly open may be dragged either way; slideTo limits the range.
        if (mStartOffset != 0) {
            return true;
        }
        // Dragging left reveals the right background, which must have a laid-out width.
        if (dx < 0) {
            return (mTouchMode == SlideMode.RIGHT || mTouchMode == SlideMode.BOTH)
                    && mTouchItem.getRightBackWidth() > 0;
        }
        return (mTouchMode == SlideMode.LEFT || mTouchMode == SlideMode.BOTH)
                && mTouchItem.getLeftBackWidth() > 0;
    }

    private void slideTo(float offset) {
        float min = (mTouchMode == SlideMode.RIGHT || mTouchMode == SlideMode.BOTH)
                ? -mTouchItem.getRightBackWidth() : 0;
        float max = (mTouchMode == SlideMode.LEFT || mTouchMode == SlideMode.BOTH)
                ? mTouchItem.getLeftBackWidth() : 0;
        // E.g. mode RIGHT with a 120 px right background limits the offset to -120..0, so -150
        // becomes -120 and 30 becomes 0.
        offset = Math.max(min, Math.min(max, offset));
        mTouchItem.setOffset(offset, mSlideLeftAction, mSlideRightAction);
    }

    /**
     * 松手后滑过背景一半就打开，否则关上
     */
    private void settle() {
        float offset = mTouchItem.getOffset();
        int rightWidth = mTouchItem.getRightBackWidth();
        int leftWidth = mTouchItem.getLeftBackWidth();
        float target = 0;
        // E.g. a 120 px right background: -70 is past half (60) so it opens to -120, while -50
        // closes to 0.
        if (offset < 0 && -offset > rightWidth / 2f) {
            target = -rightWidth;
        } else if (offset > 0 && offset > leftWidth / 2f) {
            target = leftWidth;
        }
        animateTo(mTouchItem, target);
        // mOpenItem changes now, before the animation finishes.
        mOpenItem = target == 0 ? null : mTouchItem;
    }

    private void cancelAnimation(SlideItemView item) {
        ValueAnimator old = item == null ? null : mAnimators.get(item);
        if (old != null) {
            old.cancel();
        }
    }

    private void animateTo(final SlideItemView item, float target) {
        cancelAnimation(item);
        // Starts from the current offset so an interrupted move continues from where it stopped.
        final ValueAnimator animator = ValueAnimator.ofFloat(item.getOffset(), target);
        animator.setDuration(mAnimationTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                item.setOffset((Float) animation.getAnimatedValue(), mSlideLeftAction, mSlideRightAction);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes the entry only if it still holds this animator, so a late end from a
                // replaced animator leaves the newer one in place.
                if (mAnimators.get(item) == animation) {
                    mAnimators.remove(item);
                }
            }
        });
        mAnimators.put(item, animator);
        animator.start();
    }
}
