/*
 * Wraps another BaseAdapter so that rows fade in together with an animator supplied by a subclass
 * as the list builds them. Every data and observer call goes straight to the wrapped adapter; only
 * getView adds behaviour. It ends any animation still running on a reused view, gets the row from
 * the wrapped adapter, then starts an AnimatorSet when the position is new or isEachTime is true.
 * The first animation's time and position, and the highest position animated so far, are shared by
 * getView, animateView and calculateAnimationDelay to stagger the first screen. setListView has to
 * be called before rows are built for the visible-count check to take effect.
 */
package com.bradetec.kingmo.adapter.animation.base;

import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * 包装一个 BaseAdapter，列表项出现时播放子类给出的动画(同时淡入)。
 * isEachTime() 为 false 时每个位置只在第一次出现时播放；为 true 时每次出现都播放。
 */
public abstract class SingleAnimationAdapter extends BaseAdapter {

    /**
     * Counts, items, ids, view types and observers all come from this adapter; this class holds no
     * data of its own.
     */
    private final BaseAdapter mDecoratedBaseAdapter;

    private ListView mListView;

    /**
     * Running animator sets keyed by the hash code of the view they animate, so a recycled view
     * can find and end its own set.
     */
    private final SparseArray<Animator> mAnimators = new SparseArray<Animator>();

    /**
     * Start time of the first animation, -1 until then; the first screen's delays are measured
     * from it.
     */
    private long mAnimationStartMillis = -1;

    private int mFirstAnimatedPosition = -1;

    /**
     * Highest position animated so far; rows at or below it are not animated again unless
     * isEachTime is true.
     */
    private int mLastAnimatedPosition = -1;

    public SingleAnimationAdapter(BaseAdapter baseAdapter) {
        mDecoratedBaseAdapter = baseAdapter;
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    @Override
    public int getCount() {
        return mDecoratedBaseAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mDecoratedBaseAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mDecoratedBaseAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mDecoratedBaseAdapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return mDecoratedBaseAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mDecoratedBaseAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEnabled(int position) {
        return mDecoratedBaseAdapter.isEnabled(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mDecoratedBaseAdapter.areAllItemsEnabled();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers attach to the wrapped adapter, so its change notifications reach the list
        // directly.
        mDecoratedBaseAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDecoratedBaseAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public void notifyDataSetChanged() {
        mDecoratedBaseAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        mDecoratedBaseAdapter.notifyDataSetInvalidated();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            // 复用的 View 上可能还有未播完的动画，先结束它
            int hashCode = convertView.hashCode();
            Animator animator = mAnimators.get(hashCode);
            if (animator != null) {
                // end() jumps the set to its final values, leaving the view fully visible before
                // it is bound to new data.
                animator.end();
                mAnimators.remove(hashCode);
            }
        }

        View itemView = mDecoratedBaseAdapter.getView(position, convertView, parent);

        if (isEachTime() || position > mLastAnimatedPosition) {
            animateView(position, parent, itemView);
        }
        return itemView;
    }

    private void animateView(int position, ViewGroup parent, View view) {
        if (mAnimationStartMillis == -1) {
            mAnimationStartMillis = System.currentTimeMillis();
        }
        if (mFirstAnimatedPosition == -1) {
            mFirstAnimatedPosition = position;
        }

        // Alpha starts at 0 so the row stays hidden during the start delay.
        ViewHelper.setAlpha(view, 0);

        Animator animator = getAnimator(parent, view);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);

        AnimatorSet set = new AnimatorSet();
        // Both animators share the set's start delay and duration.
        set.playTogether(animator, alphaAnimator);
        set.setStartDelay(calculateAnimationDelay(position));
        set.setDuration(getAnimationDurationMillis());
        set.start();

        // The key is the returned row view, which is the convertView a later getView call receives
        // when that row is recycled.
        mAnimators.put(view.hashCode(), set);
        if (position > mLastAnimatedPosition) {
            mLastAnimatedPosition = position;
        }
    }

    /**
     * 第一屏的项依次错开 getAnimationDelayMillis() 出现；之后滚动出来的项只等一个间隔，
     * 往回滚动重新出现的项(isEachTime 为 true 时)不等待。
     */
    private long calculateAnimationDelay(int position) {
        // Positions already animated start at once; they reach this point only when isEachTime is
        // true.
        if (position <= mLastAnimatedPosition) {
            return 0;
        }
        int numberOfVisibleItems = 0;
        if (mListView != null) {
            // Without a ListView the count stays 0, so every position above 1 takes the flat
            // delay.
            numberOfVisibleItems = mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition();
        }
        long delay;
        // Worked example with a 100 ms delay, first animated position 0 and last minus first
        // visible equal to 4. Position 3 is not past 4 + 1, so it waits until start + (3 - 0 + 1)
        // × 100 = start + 400 ms. Position 8 is past it and waits a flat 100 ms.
        if (numberOfVisibleItems + 1 < position) {
            delay = getAnimationDelayMillis();
        } else {
            long delaySinceStart = (position - mFirstAnimatedPosition + 1) * getAnimationDelayMillis();
            // Subtracting the current time makes the schedule absolute, so rows built later in the
            // same pass wait less; a negative result is raised to 0 below.
            delay = mAnimationStartMillis + delaySinceStart - System.currentTimeMillis();
        }
        return Math.max(0, delay);
    }

    protected abstract long getAnimationDelayMillis();

    protected abstract long getAnimationDurationMillis();

    protected abstract Animator getAnimator(ViewGroup parent, View view);

    /**
     * True replays the animation every time a row is built; false animates only positions beyond
     * the highest one animated so far.
     */
    public abstract boolean isEachTime();
}
