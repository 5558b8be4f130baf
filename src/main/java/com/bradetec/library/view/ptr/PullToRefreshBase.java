/*
 * Turns vertical drags into pull-down refresh and pull-up load. onInterceptTouchEvent watches a
 * child's gesture and claims it once it passes the touch slop, is mostly vertical and moves in a
 * direction the subclass reports as ready. onTouchEvent then follows the finger at half speed: a
 * pull-down scrolls the whole layout to reveal the header, and a pull-up only measures distance.
 * On release it starts a refresh or a load, or snaps back. mPullDownRefreshing and mPullUpLoading
 * block a repeat in their direction until onPullDownRefreshComplete or onPullUpRefreshComplete
 * clears them.
 */
package com.bradetec.library.view.ptr;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradetec.library.utils.UnitUtil;

/**
 * 下拉刷新视图的公共部分：竖直 LinearLayout，上面是刷新头（平时藏在顶部之外），下面是可刷新视图。
 * 可刷新视图在顶部时向下拖动会露出刷新头，拖过刷新头高度松手开始刷新；在底部向上拖动（开启上拉加载时）松手开始加载。
 */
abstract class PullToRefreshBase<T extends View> extends LinearLayout implements IPullToRefresh<T> {

    /**
     * Finger movement is divided by this, so 100 px of drag moves the content 50 px.
     */
    private static final float OFFSET_RADIO = 2.0f;

    /**
     * Set once a gesture has been claimed for one direction, and reset on up, cancel or a new
     * down.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_PULL_DOWN = 1;
    private static final int MODE_PULL_UP = 2;

    /**
     * Package-visible so subclasses in this package can query the view's scroll position directly.
     */
    T mRefreshableView;
    private FrameLayout mRefreshableViewWrapper;

    private LinearLayout mHeaderLayout;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    /**
     * The header height in px. Pulling down this far arms the refresh, and pulling up half of it
     * triggers a load.
     */
    private int mHeaderHeight;

    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = false;
    /**
     * True from the start of a refresh until onPullDownRefreshComplete; while set, new pull-down
     * drags are refused.
     */
    private boolean mPullDownRefreshing = false;
    private boolean mPullUpLoading = false;

    private OnRefreshListener<T> mRefreshListener;

    private int mTouchSlop;
    private float mDownX;
    /**
     * Inside onInterceptTouchEvent this stays at the down position until a drag is claimed, so dy
     * there is the total movement since the finger went down.
     */
    private float mLastMotionY = -1;
    private int mDragMode = MODE_NONE;
    /**
     * For a pull-down this is the revealed height; for a pull-up it is the upward distance. Both
     * are already halved and never negative.
     */
    private float mPullOffset;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * 创建被包裹的可刷新视图
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 可刷新视图是否已在最顶部，可以开始下拉
     */
    protected abstract boolean isReadyForPullDown();

    /**
     * 可刷新视图是否已在最底部，可以开始上拉
     */
    protected abstract boolean isReadyForPullUp();

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp converted to px; the header row and the refresh threshold share this value.
        mHeaderHeight = UnitUtil.dip2px(context, 60);

        mHeaderLayout = createHeaderLayout(context);
        addView(mHeaderLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight));

        // Called while this class's constructor is still running, so a subclass's own field
        // initializers have not run yet.
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Height 0 with weight 1 gives the wrapper all the space left after the header. The
        // negative top padding adds the header height to the content area, so the wrapper ends up
        // exactly as tall as this view.
        addView(mRefreshableViewWrapper, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        // 负的上边距把刷新头放到视图顶部之外，可刷新视图占满整个高度
        setPadding(0, -mHeaderHeight, 0, 0);
    }

    /**
     * Also fills mHeaderProgress, mHeaderHint and mHeaderTime, which the refresh methods use
     * later; the spinner stays hidden until a refresh starts.
     */
    private LinearLayout createHeaderLayout(Context context) {
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER);

        mHeaderProgress = new ProgressBar(context);
        int size = UnitUtil.dip2px(context, 24);
        LinearLayout.LayoutParams pLp = new LinearLayout.LayoutParams(size, size);
        pLp.rightMargin = UnitUtil.dip2px(context, 10);
        mHeaderProgress.setVisibility(View.GONE);
        header.addView(mHeaderProgress, pLp);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        mHeaderHint = new TextView(context);
        mHeaderHint.setTextSize(14);
        mHeaderHint.setTextColor(Color.GRAY);
        mHeaderHint.setText("下拉可以刷新");
        texts.addView(mHeaderHint);
        mHeaderTime = new TextView(context);
        mHeaderTime.setTextSize(12);
        mHeaderTime.setTextColor(Color.GRAY);
        mHeaderTime.setVisibility(View.GONE);
        texts.addView(mHeaderTime);
        header.addView(texts);
        return header;
    }

    @Override
    public T getRefreshableView() {
        return mRefreshableView;
    }

    @Override
    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        mPullRefreshEnabled = pullRefreshEnabled;
    }

    @Override
    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
    }

    /**
     * Package-level accessors that let subclasses check state before acting, for example before
     * starting a load.
     */
    boolean isPullRefreshEnabled() {
        return mPullRefreshEnabled;
    }

    boolean isPullDownRefreshing() {
        return mPullDownRefreshing;
    }

    boolean isPullUpLoading() {
        return mPullUpLoading;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        mRefreshListener = refreshListener;
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        // A null or empty label hides the time line instead of showing the prefix alone.
        if (label == null || label.length() == 0) {
            mHeaderTime.setVisibility(View.GONE);
        } else {
            mHeaderTime.setText("最后更新: " + label);
            mHeaderTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 下拉刷新结束：收起刷新头
     */
    @Override
    public void onPullDownRefreshComplete() {
        // Returning early means a stray call while nothing is refreshing neither moves the view
        // nor sends onPullDownReset(0).
        if (!mPullDownRefreshing) {
            return;
        }
        mPullDownRefreshing = false;
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderHint.setText("下拉可以刷新");
        // Scrolling back to 0 puts the header outside the top edge again.
        scrollTo(0, 0);
        if (mRefreshListener != null) {
            mRefreshListener.onPullDownReset(0);
        }
    }

    /**
     * 上拉加载结束
     */
    @Override
    public void onPullUpRefreshComplete() {
        // Only clears the flag, which lets the next pull-up start a load.
        mPullUpLoading = false;
    }

    /**
     * 不用手势直接开始下拉刷新：delayMillis 毫秒后露出刷新头并回调 onPullDownToRefresh
     */
    public void doPullRefreshing(final boolean smoothScroll, final long delayMillis) {
        // Runs on the UI thread after the delay; if a refresh is already running by then,
        // startPullDownRefreshing ignores it.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startPullDownRefreshing();
            }
        }, delayMillis);
    }

    /**
     * Opens the header fully and notifies the listener. Gestures and doPullRefreshing both come
     * through here, and the flag check keeps a refresh from starting twice.
     */
    private void startPullDownRefreshing() {
        if (mPullDownRefreshing) {
            return;
        }
        mPullDownRefreshing = true;
        mHeaderProgress.setVisibility(View.VISIBLE);
        mHeaderHint.setText("正在刷新...");
        // A negative scroll shifts the content down by exactly the header height, so the whole
        // header shows.
        scrollTo(0, -mHeaderHeight);
        if (mRefreshListener != null) {
            // The listener hears where the content rests before it is asked to refresh.
            mRefreshListener.onPullDownReset(mHeaderHeight);
            mRefreshListener.onPullDownToRefresh(this);
        }
    }

    /**
     * 开始上拉加载，子类可在回调前更新底部提示
     */
    void startPullUpLoading() {
        // While a load is running, further pull-ups are ignored until onPullUpRefreshComplete.
        if (mPullUpLoading) {
            return;
        }
        mPullUpLoading = true;
        if (mRefreshListener != null) {
            mRefreshListener.onPullUpToRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With both features off, children get every event untouched.
        if (!mPullRefreshEnabled && !mPullLoadEnabled) {
            return false;
        }
        int action = ev.getActionMasked();
        // The gesture is over, so the mode is cleared and the child finishes its own up or cancel.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mDragMode = MODE_NONE;
            return false;
        }
        switch (action) {
            // A down is never intercepted, so the child can still take taps and its own scrolling.
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mLastMotionY = ev.getY();
                mDragMode = MODE_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastMotionY;
                float dx = ev.getX() - mDownX;
                // Needs movement beyond the slop that is more vertical than horizontal. With a 16
                // px slop, 20 px down and 5 px sideways on a list at its top starts a pull-down.
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                    if (dy > 0 && mPullRefreshEnabled && !mPullDownRefreshing && isReadyForPullDown()) {
                        mDragMode = MODE_PULL_DOWN;
                        mPullOffset = 0;
                        // Rebasing here keeps the slop distance out of the offset that
                        // onTouchEvent builds up.
                        mLastMotionY = ev.getY();
                    } else if (dy < 0 && mPullLoadEnabled && !mPullUpLoading && isReadyForPullUp()) {
                        mDragMode = MODE_PULL_UP;
                        mPullOffset = 0;
                        mLastMotionY = ev.getY();
                    }
                }
                break;
            default:
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent and a cancel to the child.
        return mDragMode != MODE_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mLastMotionY = ev.getY();
                // Taking the down keeps events flowing here when no child consumed it, but only if
                // a feature is on.
                return mPullRefreshEnabled || mPullLoadEnabled;
            case MotionEvent.ACTION_MOVE:
                // Halved movement since the previous event; mLastMotionY is updated right after so
                // each move is counted once.
                float deltaY = (ev.getY() - mLastMotionY) / OFFSET_RADIO;
                mLastMotionY = ev.getY();
                // A drag can also begin here when events reach this view without interception, for
                // example over empty space.
                if (mDragMode == MODE_NONE) {
                    if (deltaY > 0 && mPullRefreshEnabled && !mPullDownRefreshing && isReadyForPullDown()) {
                        mDragMode = MODE_PULL_DOWN;
                        mPullOffset = 0;
                    } else if (deltaY < 0 && mPullLoadEnabled && !mPullUpLoading && isReadyForPullUp()) {
                        mDragMode = MODE_PULL_UP;
                        mPullOffset = 0;
                    } else {
                        return false;
                    }
                }
                if (mDragMode == MODE_PULL_DOWN) {
                    // The offset stops at 0, so pushing back past the start just hides the header.
                    float newOffset = Math.max(0, mPullOffset + deltaY);
                    // The listener gets the movement after clamping: from offset 10, a delta of
                    // -15 gives 0 and a change of -10.
                    float change = newOffset - mPullOffset;
                    mPullOffset = newOffset;
                    scrollTo(0, -(int) mPullOffset);
                    mHeaderHint.setText(mPullOffset >= mHeaderHeight ? "松开后刷新" : "下拉可以刷新");
                    if (change != 0 && mRefreshListener != null) {
                        mRefreshListener.onPullDownScroll(change);
                    }
                } else if (mDragMode == MODE_PULL_UP) {
                    // An upward drag gives a negative deltaY, so subtracting it grows the
                    // distance; nothing is scrolled for pull-up.
                    mPullOffset = Math.max(0, mPullOffset - deltaY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragMode == MODE_PULL_DOWN) {
                    // With a 120 px header the finger must travel 240 px to arm the refresh.
                    if (mPullOffset >= mHeaderHeight) {
                        startPullDownRefreshing();
                    } else {
                        // A short pull snaps straight back and tells the listener the content
                        // rests at 0.
                        scrollTo(0, 0);
                        mHeaderHint.setText("下拉可以刷新");
                        if (mRefreshListener != null) {
                            mRefreshListener.onPullDownReset(0);
                        }
                    }
                } else if (mDragMode == MODE_PULL_UP) {
                    // Integer half of the header height; a 165 px header needs 82 px of halved
                    // upward travel.
                    if (mPullOffset >= mHeaderHeight / 2) {
                        startPullUpLoading();
                    }
                }
                // Cleared after every release, so the next gesture is judged from scratch.
                mDragMode = MODE_NONE;
                mPullOffset = 0;
                return true;
            default:
                return false;
        }
    }
}
