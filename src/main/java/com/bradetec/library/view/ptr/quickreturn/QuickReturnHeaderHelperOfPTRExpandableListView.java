/*
 * Builds a pull-to-refresh expandable list with a header view laid over it. The header slides out
 * of view as the list scrolls one way and back in as it scrolls the other, and it is moved by
 * changing its top margin. createView measures the header, builds the pull list and picks a
 * container layout from the two top-bar flags. It stacks the list and header in that container and
 * adds an empty list header row of the same height, so the first items start below the overlaid
 * header. A scroll observer feeds deltas into onNewScroll, which keeps headerTop between
 * -headerHeight and 0; when scrolling stops, a partly shown header is animated fully in or out.
 * Refresh events go to a callback, a delayed Handler message ends each refresh, and a no-data view
 * can take the list's place.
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
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.bradetec.library.R;
import com.bradetec.library.utils.CommonUtil;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.view.NoDataView;
import com.bradetec.library.view.ptr.IPullToRefresh;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.OnRefreshListener;
import com.bradetec.library.view.ptr.PullToRefreshExpandableListView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Quick-return header over a pull-to-refresh expandable list; the header is
 * moved by changing its top margin.
 */
public class QuickReturnHeaderHelperOfPTRExpandableListView implements
		ViewTreeObserver.OnGlobalLayoutListener {
	/**
	 * Used only as the tag for verbose log output.
	 */
	protected static final String TAG = "QRHHelperOfPTRELV";
	private PullToRefreshExpandableListView mPullListView;
	private ListViewPTRCallback clback;
	private NoDataView nodataView;// 没有数据时加载的View

	/**
	 * The refreshable view inside mPullListView; it receives the dummy header row and is hidden
	 * while the no-data view shows.
	 */
	private ExpandableListView mListView;
	/**
	 * Parent that receives the list, the header and the no-data view; it is either root itself or
	 * root's R.id.content child.
	 */
	private ViewGroup mContentContainer;

	/**
	 * Cleared by onGlobalLayout the first time the dummy header has a laid-out height, so that
	 * adjustment happens only once.
	 */
	private boolean waitingForExactHeaderHeight = true; // so far, we just
														// measured the heights
														// from the xml resource
	private static final long ANIMATION_DURATION = 400;
	/**
	 * Natural height of the header; it is both the distance the header travels to hide and the
	 * height of the dummy header row.
	 */
	private int headerHeight;
	private int headerTop; // ranges from -headerHeight to 0
	private boolean scrollingUp; // saves the latest scroll direction
	private boolean snapped = true; // whether it is snapped hidden or shown

	/**
	 * Layout resource inflated as the overlaid header.
	 */
	private int headerResId;
	/**
	 * Id of a child of the header that is shown only while the observer reports the list at its
	 * first position.
	 */
	private int headerWillHideId;
	private View realHeader;
	private View realHeaderWillHideArea;
	/**
	 * One LayoutParams instance shared by the scroll, animation and pull-down paths; each one
	 * changes topMargin and then reapplies it to realHeader.
	 */
	private RelativeLayout.LayoutParams realHeaderLayoutParams;
	private ViewGroup root;
	private LayoutInflater inflater;
	private View dummyHeader; // The view height of this exact view is taken for
								// the header size. It is located at the
								// beginning
								// of the list view.
	private Animation animation;
	private Context context;

	/**
	 * Notified only when the snapped flag actually flips.
	 */
	private OnSnappedChangeListener onSnappedChangeListener;
	private int lastTop;
	/**
	 * Set true by initNoDataView and showNoDataView, false by hideNoDataView.
	 */
	private Boolean bNodataViewIsVisible = false;
	private Boolean bIsNeedTopBar = false;
	private Boolean bIsNeedTopBarSearch = false;

	/**
	 * Without the flags, createListView uses the plain container with no top bar.
	 */
	public QuickReturnHeaderHelperOfPTRExpandableListView(Context context,
			int headerResId, int headerWillHideId) {
		this.context = context;
		this.headerResId = headerResId;
		this.headerWillHideId = headerWillHideId;
	}

	/**
	 * A true bIsNeedHeader selects the container layout with a top bar.
	 */
	public QuickReturnHeaderHelperOfPTRExpandableListView(Context context,
			int headerResId, int headerWillHideId, Boolean bIsNeedHeader) {
		this.context = context;
		this.headerResId = headerResId;
		this.headerWillHideId = headerWillHideId;
		bIsNeedTopBar = bIsNeedHeader;
	}

	/**
	 * The search flag only matters when bIsNeedHeader is false, because createListView tests
	 * bIsNeedTopBar first.
	 */
	public QuickReturnHeaderHelperOfPTRExpandableListView(Context context,
			int headerResId, int headerWillHideId, Boolean bIsNeedHeader,
			Boolean bIsNeedTopBarSearch) {
		this.context = context;
		this.headerResId = headerResId;
		this.headerWillHideId = headerWillHideId;
		bIsNeedTopBar = bIsNeedHeader;
		this.bIsNeedTopBarSearch = bIsNeedTopBarSearch;
	}

	public ExpandableListView getListView() {
		return mListView;
	}

	public PullToRefreshExpandableListView getPullListView() {
		return mPullListView;
	}

	/**
	 * Must be set before a pull refresh fires, because the refresh listener calls it without a
	 * null check.
	 */
	public void setCallback(ListViewPTRCallback clback) {
		this.clback = clback;
	}

	/**
	 * Returns null before createView has run, or when the header has no view with
	 * headerWillHideId.
	 */
	public View getHeaderWillHide() {
		return realHeaderWillHideArea;
	}

	/**
	 * The order matters: the header is measured before createListView, which sizes the dummy
	 * header from headerHeight. The returned root is the view to place on screen.
	 */
	public View createView() {
		inflater = LayoutInflater.from(context);
		mPullListView = new PullToRefreshExpandableListView(context);
		mListView = mPullListView.getRefreshableView();

		mPullListView.setOnRefreshListener(new OnRefreshListener<ExpandableListView>() {
			@Override
			public void onPullDownToRefresh(
					IPullToRefresh<ExpandableListView> refreshView) {
				// The pull-down completion is posted 500 ms later, whatever the callback does. The
				// pull-up path posts its own message.
				handler.sendEmptyMessageDelayed(0, 500);
				clback.onPullDownToRefresh();
			}

			@Override
			public void onPullUpToRefresh(
					IPullToRefresh<ExpandableListView> refreshView) {
				// Code 1 makes the handler call onPullUpRefreshComplete instead of the pull-down
				// completion.
				handler.sendEmptyMessageDelayed(1, 500);
				clback.onPullUpToRefresh();
			}

			@Override
			public void onPullDownScroll(float sY) {
				// Moves the header along with the pull distance; the compound assignment truncates
				// the float sum back to int.
				realHeaderLayoutParams.topMargin += sY;
				realHeader.setLayoutParams(realHeaderLayoutParams);
			}

			@Override
			public void onPullDownReset(int Y) {
				// Sets an absolute margin when the pull is released, unlike the relative shift
				// above.
				realHeaderLayoutParams.topMargin = Y;
				realHeader.setLayoutParams(realHeaderLayoutParams);
			}
		});

		// 禁用上拉加载
		mPullListView.setPullLoadEnabled(false);
		// 设置是否允许上拉加载
		mPullListView.setScrollLoadEnabled(true);

		// The divider is given a colour but zero height, so rows are drawn without visible gaps.
		mListView.setDrawingCacheBackgroundColor(0);
		mListView.setDivider(new ColorDrawable(0x88EEEEEE));
		mListView.setDividerHeight(0);
		mListView.setVerticalScrollBarEnabled(false);
		// Fills the container, so the header added after it overlays the top of the list.
		mPullListView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		// Inflated with a null parent, so its root layout attributes are not applied;
		// realHeaderLayoutParams supplies MATCH_PARENT width and WRAP_CONTENT height instead.
		realHeader = inflater.inflate(headerResId, null);
		realHeaderWillHideArea = realHeader.findViewById(headerWillHideId);
		realHeaderLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Both specs are UNSPECIFIED, so the header reports its natural size with no width limit;
		// onGlobalLayout and recomputDummyHeaderHeight can later replace this height.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
				ViewGroup.LayoutParams.MATCH_PARENT, View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
				ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED);
		realHeader.measure(widthMeasureSpec, heightMeasureSpec);
		headerHeight = realHeader.getMeasuredHeight();

		createListView();

		return root;
	}

	/**
	 * 加载失败与成功都更新时间
	 */
	private void setLastUpdateTime() {
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		mPullListView.setLastUpdatedLabel(text);
	}

	/**
	 * 暴露折叠回调接口
	 * 
	 * @param onSnapListener
	 */
	public void setOnSnappedChangeListener(OnSnappedChangeListener onSnapListener) {
		onSnappedChangeListener = onSnapListener;
	}

	private void createListView() {
		// With bIsNeedTopBar the top-bar layout and its content child are used. Otherwise the
		// search flag picks the search top-bar layout, or the plain container becomes the content
		// itself.
		if (bIsNeedTopBar == false) {
			if (bIsNeedTopBarSearch) {
				root = (RelativeLayout) inflater.inflate(
						R.layout.qrh__listview_container_whit_searchtopbar, null);
				mContentContainer = (RelativeLayout) root
						.findViewById(R.id.content);
			} else {
				root = (RelativeLayout) inflater.inflate(
						R.layout.qrh__listview_container, null);
				mContentContainer = root;
			}
		} else {
			root = (RelativeLayout) inflater.inflate(
					R.layout.qrh__listview_container_whit_topbar, null);
			mContentContainer = (RelativeLayout) root.findViewById(R.id.content);
		}

		// The list is added before the header, so the header is drawn on top of it.
		mContentContainer.addView(mPullListView);
		mContentContainer.addView(realHeader, realHeaderLayoutParams);

		final ListViewScrollObserver observer = new ListViewScrollObserver();
		observer.setOnScrollListenerOfELV(mPullListView);// 此时会得到ListView
		observer.setOnScrollUpAndDownListener(new ListViewScrollObserver.OnListViewScrollListener() {
			@Override
			public void onScrollUpDownChanged(int delta, int scrollPosition,
					boolean exact) {
				// After the header moves, snapped becomes true when its new top equals the scroll
				// position reported by the observer.
				onNewScroll(delta);
				snap(headerTop == scrollPosition);
			}

			@Override
			public void onScrollIdle() {
				QuickReturnHeaderHelperOfPTRExpandableListView.this.onScrollIdle();
			}

			@Override
			public void onScrollFirst() {
				if (realHeaderWillHideArea != null) {
					realHeaderWillHideArea.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onScrollNotFirst() {
				if (realHeaderWillHideArea != null) {
					realHeaderWillHideArea.setVisibility(View.GONE);
				}
			}
		});

		// --- create dummy header with the measured header height
		dummyHeader = new View(context);
		// A blank row of the header's height, so that when headerTop is 0 the first real row
		// appears just below the overlaid header.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, headerHeight);
		dummyHeader.setLayoutParams(params);
		mListView.addHeaderView(dummyHeader);

		// Needs mContentContainer, which is assigned above.
		initNoDataView();
		// --- end dummy header
	}

	/**
	 * Hides the list and shows the no-data view. When the error flag is set, the text depends on
	 * whether the network is available; otherwise the current text is kept. A click reruns the
	 * pull-down callback unless FastClickUtil reports a fast click.
	 */
	public void showNoDataView(Boolean mServerConnectionError) {
		bNodataViewIsVisible = true;
		if (nodataView != null) {
			nodataView.setVisibility(View.VISIBLE);
		}
		if (mListView != null) {
			mListView.setVisibility(View.GONE);
		}

		if (mServerConnectionError) {
			if (!CommonUtil.isNetworkAvailable(context)) {
				nodataView
						.setText(context.getResources().getString(
								R.string.my_message_networkerror));
			} else {
				nodataView
						.setText(context
								.getResources()
								.getString(
										R.string.my_message_serverconnectionerror));
			}
		}
		nodataView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!FastClickUtil.isFastClick()) {
					if (clback != null)
					clback.onPullDownToRefresh();
				}
			}
		});
	}

	/**
	 * Like the overload above, except that when there is no error the caller's text and click
	 * listener replace the defaults.
	 */
	public void showNoDataView(Boolean mServerConnectionError, String text,
			View.OnClickListener clickListener) {
		bNodataViewIsVisible = true;

		if (nodataView != null) {
			nodataView.setVisibility(View.VISIBLE);
		}
		if (mListView != null) {
			mListView.setVisibility(View.GONE);
		}

		if (mServerConnectionError) {
			if (!CommonUtil.isNetworkAvailable(context)) {
				nodataView
						.setText(context.getResources().getString(
								R.string.my_message_networkerror));
			} else {
				nodataView
						.setText(context
								.getResources()
								.getString(
										R.string.my_message_serverconnectionerror));
			}
			nodataView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!FastClickUtil.isFastClick()) {
						if(clback != null)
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
		if (nodataView != null) {
			nodataView.setVisibility(View.GONE);
		}
		if (mListView != null) {
			mListView.setVisibility(View.VISIBLE);
		}
	}

	public boolean getNodataViewIsVisible() {
		return bNodataViewIsVisible;
	}

	/**
	 * 暂无数据显示加载方法
	 */
	private void initNoDataView() {
		bNodataViewIsVisible = true;
		// 加载没有数据视图
		nodataView = new NoDataView(context);
		RelativeLayout.LayoutParams nodataLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		nodataView.setLayoutParams(nodataLp);
		// 设置加载显示位置
		nodataLp.setMargins(0, (int) new ScreenUtils(context).getScreenHeight() / 5, 0, 0);
		nodataLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mContentContainer.addView(nodataView);
		if (!CommonUtil.isNetworkAvailable(context)) {
			nodataView.setText(context.getResources().getString(
					R.string.my_message_networkerror));
		} else {
			// 加载数据默认隐藏
			hideNoDataView();
		}
	}

	/**
	 * Call after the header's content changes size: it remeasures the header and resizes the dummy
	 * row to match, without moving the header.
	 */
	public void recomputDummyHeaderHeight() {
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
				ViewGroup.LayoutParams.MATCH_PARENT, View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
				ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED);
		realHeader.measure(widthMeasureSpec, heightMeasureSpec);
		headerHeight = realHeader.getMeasuredHeight();
		System.out.println("headerHeight3:" + headerHeight);

		int tmpHeaderHeight = headerHeight;
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, tmpHeaderHeight);
		dummyHeader.setLayoutParams(params);
	}

	// Finishes a half-shown header by animating it fully hidden or shown.
	private void onScrollIdle() {
		// Acts only when the header is not snapped and is partly shown. For example, with
		// headerHeight 120 and headerTop -50, a last move toward hiding animates it to -120, and
		// otherwise to 0.
		int top = headerTop;
		if (!snapped && top <= 0 && top > -headerHeight) {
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

	private void hideHeader() {
		animateHeader(headerTop, -headerHeight);
	}

	/**
	 * Any running animation is cancelled first. Each frame writes headerTop, so a scroll that
	 * interrupts the animation continues from the header's current position.
	 */
	private void animateHeader(final float startTop, final float endTop) {
		Log.v(TAG, "animateHeader");
		cancelAnimation();
		final float deltaTop = endTop - startTop;

		animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				headerTop = (int) (startTop + (deltaTop * interpolatedTime));
				realHeaderLayoutParams.topMargin = headerTop;
				realHeader.setLayoutParams(realHeaderLayoutParams);
			}
		};
		// Duration scales with the distance: from -50 to -120 with headerHeight 120 gives 400 *
		// (-70 / 120), or -233, and Math.abs makes it 233 ms.
		long duration = (long) (ANIMATION_DURATION * (deltaTop / headerHeight));
		animation.setDuration(Math.abs(duration));
		realHeader.startAnimation(animation);
	}

	private void cancelAnimation() {
		if (animation != null) {
			realHeader.clearAnimation();
			animation = null;
		}
	}

	/**
	 * A positive delta moves the header toward 0 (shown) and a negative delta toward -headerHeight
	 * (hidden), clamped at both ends. With headerHeight 120 and headerTop -100, a delta of 150
	 * becomes 100 and the top ends at 0, while -40 becomes -20 and the top ends at -120.
	 */
	private void onNewScroll(int delta) {
		cancelAnimation();

		Log.v(TAG, "headerTop=" + headerTop + ",headerHeight:" + headerHeight
				+ ",delta=" + delta);

		if (delta > 0) { // view scrolled up
			if (headerTop + delta > 0) { // limit delta to fit headerHeight
				delta = -headerTop;
			}
		} else if (delta < 0) { // view scrolled down
			if (headerTop + delta < -headerHeight) { // limit delta to fit
														// headerHeight
				delta = -(headerHeight + headerTop);
			}
		} else { // delta=0
			// A zero delta returns before scrollingUp is touched, so the last direction is kept. A
			// delta that clamping reduces to 0 still sets scrollingUp to false.
			return;
		}
		scrollingUp = delta < 0;
		headerTop += delta;

		// Skips setLayoutParams when the margin is unchanged, which avoids a relayout.
		if (realHeaderLayoutParams.topMargin != headerTop) {
			Log.v(TAG, "topMargin=" + realHeaderLayoutParams.topMargin
					+ ",headerTop:" + headerTop);

			realHeaderLayoutParams.topMargin = headerTop;

			Log.v(TAG, "topMargin=" + realHeaderLayoutParams.topMargin
					+ ",headerTop:" + headerTop);

			realHeader.setLayoutParams(realHeaderLayoutParams);
		}

	}

	private void snap(boolean newValue) {
		if (snapped != newValue) {
			snapped = newValue;
			if (onSnappedChangeListener != null) {
				onSnappedChangeListener.onSnappedChange(snapped);
			}
			Log.v(TAG, "snapped=" + snapped);
		}
	}

	@Override
	public void onGlobalLayout() {
		// A height of 0 means the dummy header has not been laid out yet. Once it has, its real
		// height replaces the measured one.
		if (waitingForExactHeaderHeight && dummyHeader.getHeight() > 0) {
			headerHeight = dummyHeader.getHeight();
			System.out.println("headerHeight4:" + headerHeight);
			waitingForExactHeaderHeight = false;
			ViewGroup.LayoutParams params = dummyHeader.getLayoutParams();
			params.height = headerHeight;
			dummyHeader.setLayoutParams(params);
		}
	}

	public interface OnSnappedChangeListener {
		public void onSnappedChange(boolean isNowSnapped);
	}

	/**
	 * Waits 500 ms off the main thread, then stamps the update time and ends the pull-up refresh
	 * in onPostExecute.
	 */
	private class GetDataTaskPullup extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// Simulates a background job.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(String[] result) {
			setLastUpdateTime();
			if (mPullListView != null) {
				mPullListView.onPullUpRefreshComplete();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Same as the pull-up task, but it waits 1500 ms and ends the pull-down refresh.
	 */
	private class GetDataTaskPulldown extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// Simulates a background job.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
			}

			return null;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(String[] result) {
			setLastUpdateTime();
			if (mPullListView != null) {
				mPullListView.onPullDownRefreshComplete();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Bound to the Looper of the thread that constructs this helper; the delayed messages posted
	 * by the refresh listener are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message stamps the update time; code 1 ends the pull-up refresh, any other
			// code ends the pull-down refresh.
			super.handleMessage(msg);
			setLastUpdateTime();
			if (mPullListView != null) {
				if (msg.what == 1) {
					mPullListView.onPullUpRefreshComplete();
				} else {
					mPullListView.onPullDownRefreshComplete();
				}
			}
		}
	};

}
