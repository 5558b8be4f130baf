/*
 * Adds scroll-to-end loading to the pull-to-refresh base for a ListView child. The container takes
 * the list's own scroll listener. onScrollStateChanged starts a pull-up load when the list stops
 * or flings at its end, then calls any listener given through setOnScrollListener. A footer row
 * shows a progress bar and a hint. updateFooter picks the hint from mHasMoreData and an error
 * message kept in the hint view's tag. startPullUpLoading shows loading text until
 * onPullUpRefreshComplete.
 */
package com.bradetec.library.view.ptr;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradetec.library.utils.CommonUtil;
import com.bradetec.library.utils.UnitUtil;

/**
 * 列表类下拉刷新视图的公共部分：在下拉刷新之外，开启滚动加载时列表尾部加一个“加载更多”视图，
 * 滚动停在列表末尾且还有更多数据时自动开始加载。
 */
abstract class PullToRefreshListBase<T extends ListView> extends PullToRefreshBase<T>
        implements AbsListView.OnScrollListener {

    private boolean mScrollLoadEnabled = false;
    /**
     * Starts true so the first scroll to the end can load before any result has been reported.
     */
    private boolean mHasMoreData = true;
    /**
     * Tracks whether mFooterLayout is in the list, so it is never added twice or removed when
     * absent.
     */
    private boolean mFooterAdded = false;

    private LinearLayout mFooterLayout;
    private ProgressBar mFooterProgress;
    private TextView mFooterHint;

    private AbsListView.OnScrollListener mScrollListener;

    public PullToRefreshListBase(Context context) {
        super(context);
        initList(context);
    }

    public PullToRefreshListBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initList(context);
    }

    private void initList(Context context) {
        // mRefreshableView must already exist here; since this object takes the list's listener,
        // callers attach theirs through setOnScrollListener.
        mRefreshableView.setOnScrollListener(this);

        mFooterLayout = new LinearLayout(context);
        mFooterLayout.setOrientation(LinearLayout.HORIZONTAL);
        mFooterLayout.setGravity(Gravity.CENTER);
        mFooterLayout.setMinimumHeight(UnitUtil.dip2px(context, 48));
        mFooterProgress = new ProgressBar(context);
        int size = UnitUtil.dip2px(context, 20);
        LinearLayout.LayoutParams pLp = new LinearLayout.LayoutParams(size, size);
        pLp.rightMargin = UnitUtil.dip2px(context, 8);
        mFooterProgress.setVisibility(View.GONE);
        mFooterLayout.addView(mFooterProgress, pLp);
        mFooterHint = new TextView(context);
        mFooterHint.setTextSize(14);
        mFooterHint.setTextColor(Color.GRAY);
        mFooterLayout.addView(mFooterHint);
        updateFooter();
    }

    /**
     * 给列表再加一个滚动监听（列表自己的监听已被本视图占用）
     */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mScrollListener = listener;
    }

    /**
     * 是否滚动到底部时自动加载更多（会在列表尾部显示加载更多视图）
     */
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        mScrollLoadEnabled = scrollLoadEnabled;
        if (scrollLoadEnabled && !mFooterAdded) {
            // The footer is passed as not selectable, so it isn't treated as a selectable item.
            mRefreshableView.addFooterView(mFooterLayout, null, false);
            mFooterAdded = true;
        } else if (!scrollLoadEnabled && mFooterAdded) {
            mRefreshableView.removeFooterView(mFooterLayout);
            mFooterAdded = false;
        }
    }

    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
        // Clearing the tag drops any earlier error message, so a later no-more-data state shows
        // the plain end text.
        mFooterHint.setTag(null);
        updateFooter();
    }

    /**
     * @param serverConnectionError 没有更多数据是因为连接出错时，底部显示网络/服务器错误
     */
    public void setHasMoreData(boolean hasMoreData, Boolean serverConnectionError) {
        mHasMoreData = hasMoreData;
        // A null or false flag takes the else branch, as does hasMoreData true; the message
        // depends on whether a network is available at the time of this call.
        if (!hasMoreData && serverConnectionError != null && serverConnectionError) {
            mFooterHint.setTag(CommonUtil.isNetworkAvailable(getContext())
                    ? "服务器连接失败" : "网络连接失败，请检查网络");
        } else {
            mFooterHint.setTag(null);
        }
        updateFooter();
    }

    @Override
    public void onPullUpRefreshComplete() {
        super.onPullUpRefreshComplete();
        // updateFooter does nothing while isPullUpLoading() is true, so it runs after super has
        // had the chance to end the loading state.
        updateFooter();
    }

    @Override
    void startPullUpLoading() {
        // Guards re-entry so a second trigger neither resets the footer nor calls the base again.
        if (isPullUpLoading()) {
            return;
        }
        mFooterProgress.setVisibility(View.VISIBLE);
        mFooterHint.setText("正在加载...");
        super.startPullUpLoading();
    }

    private void updateFooter() {
        if (isPullUpLoading()) {
            return;
        }
        mFooterProgress.setVisibility(View.GONE);
        if (mHasMoreData) {
            mFooterHint.setText("上拉加载更多");
        } else if (mFooterHint.getTag() != null) {
            mFooterHint.setText(mFooterHint.getTag().toString());
        } else {
            mFooterHint.setText("没有更多数据了");
        }
    }

    @Override
    protected boolean isReadyForPullDown() {
        Adapter adapter = mRefreshableView.getAdapter();
        // An empty or not yet laid-out list counts as at the top, and in isReadyForPullUp also as
        // at the bottom.
        if (adapter == null || adapter.isEmpty() || mRefreshableView.getChildCount() == 0) {
            return true;
        }
        if (mRefreshableView.getFirstVisiblePosition() == 0) {
            View first = mRefreshableView.getChildAt(0);
            // At the top only if the first child is fully shown below the top padding.
            return first.getTop() >= mRefreshableView.getPaddingTop();
        }
        return false;
    }

    @Override
    protected boolean isReadyForPullUp() {
        Adapter adapter = mRefreshableView.getAdapter();
        if (adapter == null || adapter.isEmpty() || mRefreshableView.getChildCount() == 0) {
            return true;
        }
        // With a footer added, getAdapter returns the header/footer wrapper, so its count includes
        // the footer row.
        int lastItemPosition = adapter.getCount() - 1;
        int lastVisiblePosition = mRefreshableView.getLastVisiblePosition();
        // Either of the last two rows in view is enough; e.g. last visible 8 and first visible 3
        // checks child 5, and the list is ready only if that child's bottom is within the list
        // height.
        if (lastVisiblePosition >= lastItemPosition - 1) {
            int childIndex = lastVisiblePosition - mRefreshableView.getFirstVisiblePosition();
            View last = mRefreshableView.getChildAt(Math.min(childIndex, mRefreshableView.getChildCount() - 1));
            return last != null && last.getBottom() <= mRefreshableView.getHeight();
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loading starts only with scroll loading on, more data expected, no load or refresh
        // running, the list idle or flinging, and its end in view.
        if (mScrollLoadEnabled && mHasMoreData && !isPullUpLoading() && !isPullDownRefreshing()
                && (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
                && isReadyForPullUp()) {
            startPullUpLoading();
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
