/*
 * Builds a pull-to-refresh slide list inside a RelativeLayout, with a "quick return" header laid
 * over it that slides away as the list scrolls up and back as it scrolls down, plus a no-data
 * view. createView measures the header and then createListView stacks the list, the header, a
 * scroll observer, a blank spacer row and the no-data view in a container chosen by the top-bar
 * flags. Scroll deltas move the header's topMargin through onNewScroll, kept between -headerHeight
 * and 0; when scrolling stops, a partly shown header is animated fully in or out. Pull gestures
 * also shift the header margin, and the refresh is marked complete 1500 ms after each pull through
 * the handler. createView must run first, since every other method uses the views it creates.
 */
package com.bradetec.library.view.ptr.quickreturn;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.bradetec.library.R;
import com.bradetec.library.utils.CommonUtil;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.view.NoDataView;
import com.bradetec.library.view.ptr.IPullToRefresh;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.OnRefreshListener;
import com.bradetec.library.view.ptr.PullToRefreshListViewSlide;
import com.bradetec.library.view.slidelistview.SlideListView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Also acts as a global layout listener: once registered, onGlobalLayout takes the laid-out height
 * of the spacer row as the header height.
 */
public class QuickReturnHeaderHelperOfPTRListViewSlide implements ViewTreeObserver.OnGlobalLayoutListener {

	protected static final String TAG = "QuickReturnHeaderHelper";

	/**
	 * Blank list header row as tall as the real header, so the first rows start below the overlaid
	 * header instead of under it.
	 */
	private View dummyHeader;
	/**
	 * Header drawn over the list in the same container; its topMargin is its quick-return
	 * position.
	 */
	private View realHeader;
	/**
	 * Child of the header found by headerWillHideId; shown while the list is at its first position
	 * and GONE otherwise.
	 */
	private View realHeaderWillHideArea;
	/**
	 * Shared params object that is changed and re-applied on every header move, animation frame
	 * and pull.
	 */
	private RelativeLayout.LayoutParams realHeaderLayoutParams;

	private int headerResId;
	private int headerWillHideId;

	/**
	 * Measured header height; -headerHeight is the lowest topMargin, meaning fully hidden. Stays 0
	 * when there is no header resource.
	 */
	private int headerHeight;
	/**
	 * One-shot flag: onGlobalLayout adopts the spacer's real height only the first time it is
	 * positive.
	 */
	private boolean waitingForExactHeaderHeight = true;

	private Context context;

	private LayoutInflater inflater;

	private PullToRefreshListViewSlide mPullListView;
	private SlideListView mListView;
	private ViewGroup mContentContainer;

	private ViewGroup root;

	private ListViewPTRCallback clback;

	/**
	 * Duration in ms of a full-height header move; shorter moves get a proportional share.
	 */
	private final static long ANIMATION_DURATION = 400;
	/**
	 * Current header offset, kept in [-headerHeight, 0] by onNewScroll: 0 is fully shown,
	 * -headerHeight fully hidden.
	 */
	private int headerTop;
	private int lastTop;
	private boolean scrollingUp;
	/**
	 * True while headerTop equals the scrollY the observer reports; the listener hears only
	 * changes.
	 */
	private boolean snapped = true;
	private Animation animation;

	private Boolean bNodataViewIsVisible = false;
	private NoDataView nodataView;

	private Boolean bIsNeedTopBar = false;
	private Boolean bIsNeedTopBarSearch = false;

	private OnSnappedChangeListener mOnSnappedChangeListener;

	public static interface OnSnappedChangeListener {
		public abstract void onSnappedChange(boolean snapped);
	}

	/**
	 * create a view which wrap the header and listview
	 * 
	 * @param context
	 * @param headerResId
	 *            the header need to be quick return
	 * @param headerWillHide
	 *            when the header is on top
	 */
	public QuickReturnHeaderHelperOfPTRListViewSlide(Context context, int headerResId,
			int headerWillHide) {
		super();
		this.context = context;
		this.headerResId = headerResId;
		this.headerWillHideId = headerWillHide;
	}

	public QuickReturnHeaderHelperOfPTRListViewSlide(Context context, int headerResId,
			int headerWillHide,Boolean bIsNeedHeader) {
		super();
		this.context = context;
		this.headerResId = headerResId;
		this.headerWillHideId = headerWillHide;
		this.bIsNeedTopBar = bIsNeedHeader;
	}
	
	public QuickReturnHeaderHelperOfPTRListViewSlide(Context context, int headerResId,
			int headerWillHide,Boolean bIsNeedHeader,Boolean bIsNeedTopBarSearch) {
		super();
		this.context = context;
		this.headerResId = headerResId;
		this.headerWillHideId = headerWillHide;
		this.bIsNeedTopBar = bIsNeedHeader;
		this.bIsNeedTopBarSearch = bIsNeedTopBarSearch;
	}

	public SlideListView getListView() {
		return this.mListView;
	}

	public PullToRefreshListViewSlide getPullListView() {
		return this.mPullListView;
	}

	public void setCallback(ListViewPTRCallback clback) {
		this.clback = clback;
	}
	
	public View getHeaderWillHide (){
		return realHeaderWillHideArea;
	}

	/**
	 * The header must be measured before createListView runs, because the spacer row is sized from
	 * headerHeight. Returns the root container to be placed in the screen.
	 */
	public View createView() {
		inflater = LayoutInflater.from(context);

		mPullListView = new PullToRefreshListViewSlide(context);

		mListView = mPullListView.getRefreshableView();
		mPullListView.setOnRefreshListener(new OnRefreshListener<SlideListView>() {
			public void onPullDownToRefresh(IPullToRefresh<SlideListView> refreshView) {
				// Completion is scheduled 1500 ms later whatever the callback does; clback is used
				// without a null check, so setCallback must come before any pull.
				handler.sendEmptyMessageDelayed(0, 1500);
				clback.onPullDownToRefresh();
			}

			public void onPullUpToRefresh(IPullToRefresh<SlideListView> refreshView) {
				handler.sendEmptyMessageDelayed(0, 1500);
				clback.onPullUpToRefresh();
			}

			// Adds the pull distance to the margin so the header follows the finger; the catch
			// absorbs the failure when no header was inflated.
			public void onPullDownScroll(float sY) {
				try {
					realHeaderLayoutParams.topMargin = (int) (realHeaderLayoutParams.topMargin + sY);
					realHeader.setLayoutParams(realHeaderLayoutParams);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Sets the margin absolutely to Y, undoing the offsets added while pulling.
			public void onPullDownReset(int Y) {
				try {
					realHeaderLayoutParams.topMargin = Y;
					realHeader.setLayoutParams(realHeaderLayoutParams);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mPullListView.setPullLoadEnabled(false); // 禁止上拉刷新
		mPullListView.setScrollLoadEnabled(true);

		mListView.setDrawingCacheBackgroundColor(0x00000000);
		mListView.setDivider(new ColorDrawable(0x88eeeeee));
		mListView.setDividerHeight(0);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setSlideMode(SlideListView.SlideMode.RIGHT);
		mListView.setSlideRightAction(SlideListView.SlideAction.SCROLL);
		mListView.setAnimationTime(200);
		mPullListView.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mPullListView.setBackgroundColor(context.getResources().getColor(
				R.color.backgroundColor_library));
		// With no positive resource id, realHeader and its params stay null and headerHeight stays
		// 0, so no spacer row is added later.
		if (headerResId > 0) {
			realHeader = inflater.inflate(headerResId, null);
			realHeaderWillHideArea = realHeader.findViewById(headerWillHideId);
			realHeaderLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Both specs are UNSPECIFIED, so the header is measured at its natural size before it
			// is attached to any parent.
			int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT,
					View.MeasureSpec.UNSPECIFIED);
			int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT,
					View.MeasureSpec.UNSPECIFIED);
			realHeader.measure(widthMeasureSpec, heightMeasureSpec);
			headerHeight = realHeader.getMeasuredHeight();
		}
		setLastUpdateTime();
		createListView();
		return root;
	}
	
	/**
	 * Labels the last update with month-day and 24-hour time; it runs at creation and again on
	 * each refresh completion.
	 */
	private void setLastUpdateTime() { 
		SimpleDateFormat mDateFormat=new SimpleDateFormat ("MM-dd HH:mm"); 
		
		String text = mDateFormat.format(new Date(System.currentTimeMillis())); 
		mPullListView.setLastUpdatedLabel(text); 
	}

	public void setOnSnappedChangeListener(OnSnappedChangeListener onSnapListener) {
		mOnSnappedChangeListener = onSnapListener;
	}

	/**
	 * create a layout which contain ListView and the sticky header
	 */
	private void createListView() {
		// The plain container is itself the content parent; the top-bar and search-bar layouts
		// hold a child with id content for it.
		if (!bIsNeedTopBar)
		{
			if (bIsNeedTopBarSearch) {
				root = (RelativeLayout) inflater
						.inflate(R.layout.qrh__listview_container_whit_searchtopbar, null);
				mContentContainer = (RelativeLayout) root.findViewById(R.id.content);
			} else {
				root = (RelativeLayout) inflater
						.inflate(R.layout.qrh__listview_container, null);
				mContentContainer = root;
			}
		}
		else {
			root = (RelativeLayout) inflater
					.inflate(R.layout.qrh__listview_container_whit_topbar, null);
			mContentContainer = (RelativeLayout) root.findViewById(R.id.content);
		}

		// The list is added first and the header after it, so the header is drawn on top of the
		// list.
		mContentContainer.addView(mPullListView);

		if (realHeader != null) {
			mContentContainer.addView(realHeader, realHeaderLayoutParams);
		}

		ListViewScrollObserver observer = new ListViewScrollObserver();
		observer.setOnScrollListenerOfSlideListView(mPullListView);
		observer.setOnScrollUpAndDownListener(new ListViewScrollObserver.OnListViewScrollListener() {
			// Moves the header by the scroll delta, then records whether its top now matches the
			// list's scroll offset.
			public void onScrollUpDownChanged(int delta, int scrollY, boolean firstScroll) {
				onNewScroll(delta);
				snap(headerTop == scrollY);
			}

			public void onScrollIdle() {
				QuickReturnHeaderHelperOfPTRListViewSlide.this.onScrollIdle();
			}

			@Override
			public void onScrollFirst() {
				if (realHeaderWillHideArea != null)
					realHeaderWillHideArea.setVisibility(View.VISIBLE);
			}

			@Override
			public void onScrollNotFirst() {
				if (realHeaderWillHideArea != null)
					realHeaderWillHideArea.setVisibility(View.GONE);
			}
		});

		// The spacer is added only when a header was measured, keeping the first rows clear of it.
		if (headerHeight > 0) {
			dummyHeader = new View(context);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, headerHeight);
			dummyHeader.setLayoutParams(params);
			mListView.addHeaderView(dummyHeader);
		}

		// Runs last because it adds the no-data view to mContentContainer, which is set above.
		initNoDataView();
	}

	/**
	 * Hides the list and shows the no-data view. With the error flag it picks the network or
	 * server message by checking connectivity. A click, unless it is a fast repeat, asks the
	 * callback to refresh, hides the view and starts a pull refresh.
	 */
	public void showNoDataView(Boolean mServerConnectionError) {
		bNodataViewIsVisible = true;
		if (nodataView != null)
			nodataView.setVisibility(View.VISIBLE);
		if (mListView != null)
			mListView.setVisibility(View.GONE);

		if (mServerConnectionError) {
			if (!CommonUtil.isNetworkAvailable(context)) {
				nodataView.setText(context.getResources().getString(
						R.string.my_message_networkerror));
			} else {
				nodataView.setText(context.getResources().getString(
						R.string.my_message_serverconnectionerror));
			}
		}

		nodataView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (FastClickUtil.isFastClick())
					return;
				if (clback != null) {
					clback.onPullDownToRefresh();

					nodataView.setVisibility(View.GONE);

					mPullListView.doPullRefreshing(true, 0);
				}
			}
		});
	}

	/**
	 * With the error flag, the text is set by connectivity and a click only asks the callback to
	 * refresh; otherwise the caller's text and click listener are used as given.
	 */
	public void showNoDataView(Boolean mServerConnectionError, String text,
			final View.OnClickListener clickListener) {
		bNodataViewIsVisible = true;
		if (nodataView != null)
			nodataView.setVisibility(View.VISIBLE);
		if (mListView != null)
			mListView.setVisibility(View.GONE);

		if (mServerConnectionError) {
			if (!CommonUtil.isNetworkAvailable(context)) {
				nodataView.setText(context.getResources().getString(
						R.string.my_message_networkerror));
			} else {
				nodataView.setText(context.getResources().getString(
						R.string.my_message_serverconnectionerror));
			}

			nodataView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (FastClickUtil.isFastClick())
						return;
					if (clback != null) {
						clback.onPullDownToRefresh();
					}
				}
			});
		} else {
			nodataView.setText(text);
			nodataView.setOnClickListener(clickListener);
		}
	}

	public void hideNoDataView() {
		bNodataViewIsVisible = false;
		if (nodataView != null)
			nodataView.setVisibility(View.GONE);
		if (mListView != null)
			mListView.setVisibility(View.VISIBLE);
	}

	public boolean getNodataViewIsVisible() {
		return bNodataViewIsVisible;
	}

	/**
	 * The top margin is a fifth of the screen height (1920 px gives 384). The view stays visible
	 * with the network-error text only when there is no connection; otherwise hideNoDataView hides
	 * it and clears the flag set above.
	 */
	private void initNoDataView() {
		bNodataViewIsVisible = true;

		nodataView = new NoDataView(context);
		RelativeLayout.LayoutParams nodataLp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		nodataView.setLayoutParams(nodataLp);
		ScreenUtils mScreenUtils = new ScreenUtils(context);
		float scnHeight = mScreenUtils.getScreenHeight();
		nodataLp.setMargins(0, (int) scnHeight / 5, 0, 0);
		nodataLp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

		mContentContainer.addView(nodataView);
		if (!CommonUtil.isNetworkAvailable(context)) {
			nodataView.setText(context.getResources().getString(R.string.my_message_networkerror));
		} else {
			hideNoDataView();
		}
	}

	/**
	 * Re-measures the header after its content changes and resizes the spacer row to match; the
	 * catch covers the case with no header.
	 */
	public void recomputDummyHeaderHeight() {
		try {
			int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT,
					View.MeasureSpec.UNSPECIFIED);
			int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT,
					View.MeasureSpec.UNSPECIFIED);
			realHeader.measure(widthMeasureSpec, heightMeasureSpec);
			headerHeight = realHeader.getMeasuredHeight();
			System.out.println("headerHeight3:"+headerHeight);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, headerHeight);
			dummyHeader.setLayoutParams(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only on a header that is not snapped and is partly shown (-headerHeight < headerTop <=
	 * 0); the direction of the last move decides whether it finishes hiding or showing.
	 */
	private void onScrollIdle() {
		if (!snapped && headerTop > -headerHeight && headerTop <= 0) {
			if (scrollingUp) {
				hideHeader();
			} else {
				showHeader();
			}
		}
	}

	private void showHeader() {
		animateHeader(headerTop, 0);
	}

	public void hideHeader() {
		animateHeader(headerTop, -headerHeight);
	}

	/**
	 * Cancels any running animation and interpolates headerTop from start to end. Duration scales
	 * with distance: with headerHeight 100, going from -30 to -100 gives -70/100*400 = -280, so
	 * 280 ms.
	 */
	private void animateHeader(final float startTop, final float endTop) {
		Log.v(TAG, "animateHeader");
		cancelAnimation();

		final float deltaTop = endTop - startTop;
		animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// headerTop is updated on each frame, so a scroll that cancels the animation
				// continues from where the header stopped.
				headerTop = (int) (startTop + deltaTop * interpolatedTime);
				realHeaderLayoutParams.topMargin = headerTop;
				realHeader.setLayoutParams(realHeaderLayoutParams);
			}
		};
		long duration = (long) (((deltaTop) / headerHeight) * ANIMATION_DURATION);
		animation.setDuration(Math.abs(duration));
		realHeader.startAnimation(animation);
	}

	/**
	 * Clears the view's animation and nulls the field, so a second cancel does nothing.
	 */
	private void cancelAnimation() {
		if (animation != null) {
			realHeader.clearAnimation();
			animation = null;
		}
	}

	/**
	 * Clamps the delta so the header never passes its limits. With headerHeight 100 and headerTop
	 * -20: delta 50 becomes 20 (top 0); delta -150 becomes -80 (top -100). A zero delta returns
	 * without touching scrollingUp.
	 */
	private void onNewScroll(int delta) {
		cancelAnimation();
		Log.v(TAG, "headerTop=" + headerTop + ",headerHeight:" + headerHeight + ",delta=" + delta);
		if (delta > 0) {
			if (headerTop + delta > 0) {
				delta = -headerTop;
			}
		} else if (delta < 0) {
			if (headerTop + delta < -headerHeight) {
				delta = -(headerHeight + headerTop);
			}
		} else {
			// no change
			return;
		}
		// A delta clamped to 0 at either limit counts as not scrolling up; at the hidden limit
		// onScrollIdle ignores the header anyway.
		scrollingUp = delta < 0;
		headerTop += delta;
		// Params are re-applied only when the margin really changes, which avoids a layout pass
		// when the header is pinned at a limit.
		if (realHeaderLayoutParams.topMargin != headerTop) {
			Log.v(TAG,
					"topMargin=" + realHeaderLayoutParams.topMargin + ",headerTop:" + headerTop);
			realHeaderLayoutParams.topMargin = headerTop;
			Log.v(TAG,
					"topMargin=" + realHeaderLayoutParams.topMargin + ",headerTop:" + headerTop);
			realHeader.setLayoutParams(realHeaderLayoutParams);
		}
	}

	/**
	 * The listener hears only real changes of the snapped state, not every scroll event.
	 */
	private void snap(boolean newValue) {
		if (snapped != newValue) {
			snapped = newValue;
			if (mOnSnappedChangeListener != null) {
				mOnSnappedChangeListener.onSnappedChange(snapped);
			}
			Log.v(TAG, "snapped=" + snapped);
		}
	}

	/**
	 * check the dummy header's viewtree until we get the height of the header view
	 */
	@Override
	public void onGlobalLayout() {
		// Uses the spacer's height after layout instead of the pre-attach measurement, then stops
		// checking; later layouts leave it alone.
		if (waitingForExactHeaderHeight && dummyHeader.getHeight() > 0) {
			headerHeight = dummyHeader.getHeight();
			System.out.println("headerHeight4:"+headerHeight);
			waitingForExactHeaderHeight = false;
			ViewGroup.LayoutParams params = dummyHeader.getLayoutParams();
			params.height = headerHeight;
			dummyHeader.setLayoutParams(params);
		}
	}

	/**
	 * Waits 1500 ms off the main thread and then, on the main thread, refreshes the time label and
	 * ends both pull-down and pull-up refresh states.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
			}

			return null;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(String[] result) {
			// Call onRefreshComplete when the list has been refreshed.
			setLastUpdateTime();
			if (mPullListView != null) {
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Bound to the looper of the thread that builds this helper. Any message, such as the delayed
	 * ones sent on each pull, refreshes the time label and ends both refresh states.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setLastUpdateTime();
			if (mPullListView != null) {
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
			}
		}
		
	};
}
