/*
 * Builds a pull-to-refresh list screen with a floating "quick return" header and a no-data
 * overlay. The header slides away as the list scrolls up and comes back as it scrolls down.
 * createView must be called first: it creates the pull list, measures the optional header, picks a
 * container layout, stacks list, header and overlay in it, and returns the root. A scroll observer
 * feeds vertical deltas to onNewScroll, which moves the header by its top margin between minus the
 * header height and zero; when scrolling stops, a partly shown header is animated fully in or out.
 * A blank spacer row of the header's height keeps the first rows from sitting under the header.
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
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bradetec.library.R;
import com.bradetec.library.utils.CommonUtil;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.view.NoDataView;
import com.bradetec.library.view.ptr.IPullToRefresh;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.OnRefreshListener;
import com.bradetec.library.view.ptr.PullToRefreshListView2;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QuickReturnHeaderHelperOfPTRListView implements
		ViewTreeObserver.OnGlobalLayoutListener {
	protected static final String TAG = "QuickReturnHeaderHelper";
	/**
	 * Time in ms for a slide of one full header height; shorter slides get a proportional share in
	 * animateHeader.
	 */
	private static final long ANIMATION_DURATION = 400;

	private int headerResId;
	private int headerWillHideId;
	private Context context;
	private View realHeader;
	/**
	 * Pixel height from measuring in createView, possibly replaced later by
	 * recomputDummyHeaderHeight or onGlobalLayout; stays zero without a header layout, which also
	 * skips the spacer row.
	 */
	private int headerHeight;
	private RelativeLayout.LayoutParams realHeaderLayoutParams;
	private ViewGroup root;
	private View dummyHeader;
	private ListView mListView;
	private PullToRefreshListView2 mPullListView;
	/**
	 * Cleared the first time onGlobalLayout sees the spacer laid out with a nonzero height, so
	 * that height is adopted only once.
	 */
	private boolean waitingForExactHeaderHeight = true;
	private ViewGroup mContentContainer;
	private LayoutInflater inflater;
	private ListViewPTRCallback clback;
	private int lastTop;
	private Animation animation;
	/**
	 * Current top margin of the header: 0 is fully shown, -headerHeight fully hidden, and
	 * onNewScroll keeps it in that range.
	 */
	private int headerTop;
	/**
	 * Child of the header found by headerWillHideId; the scroll observer makes it visible only
	 * while the list is at its first position.
	 */
	private View realHeaderWillHideArea;
	/**
	 * Starts true, so the first scroll whose headerTop differs from the observer's is reported to
	 * the listener.
	 */
	private boolean snapped = true;
	/**
	 * Direction of the last nonzero clamped scroll step; onScrollIdle uses it to choose hiding or
	 * showing.
	 */
	private boolean scrollingUp;
	private Boolean bNodataViewIsVisible = false;
	private Boolean bIsNeedTopBar = false;
	private Boolean bIsNeedTopBarSearch = false;
	private NoDataView nodataView;

	private OnSnappedChangeListener onSnappedChangeListener;

	/**
	 * 获取当前存在的ListView
	 */
	public ListView getListView() {
		return mListView;
	}

	public PullToRefreshListView2 getPullListView() {
		return mPullListView;
	}

	public void setCallback(ListViewPTRCallback clback) {
		this.clback = clback;
	}

	public View getHeaderWillHide() {
		return realHeaderWillHideArea;
	}

	public QuickReturnHeaderHelperOfPTRListView(Context context,
			int headerResId, int headerWillHideId) {
		this.context = context;
		this.headerResId = headerResId;
		this.headerWillHideId = headerWillHideId;

	}

	public QuickReturnHeaderHelperOfPTRListView(Context context,
			int headerResId, int headerWillHideId, Boolean bIsNeedHeader) {
		this.context = context;
		this.headerResId = headerResId;
		this.headerWillHideId = headerWillHideId;
		this.bIsNeedTopBar = bIsNeedHeader;
	}

	/**
	 * With both flags true the top-bar layout wins; the search flag only matters when there is no
	 * top bar.
	 */
	public QuickReturnHeaderHelperOfPTRListView(Context context,
			int headerResId, int headerWillHideId, Boolean bIsNeedHeader,
			Boolean bIsNeedTopBarSearch) {
		this.context = context;
		this.headerResId = headerResId;
		this.headerWillHideId = headerWillHideId;
		this.bIsNeedTopBar = bIsNeedHeader;
		this.bIsNeedTopBarSearch = bIsNeedTopBarSearch;
	}

	public View createView() {
		inflater = LayoutInflater.from(context);
		mPullListView = new PullToRefreshListView2(context);
		mListView = mPullListView.getRefreshableView();
		mPullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					IPullToRefresh<ListView> refreshView) {
				// Refreshing is ended by the handler after a fixed 1500 ms, whatever the callback
				// does.
				handler.sendEmptyMessageDelayed(0, 1500);
				clback.onPullDownToRefresh();
			}

			@Override
			public void onPullUpToRefresh(IPullToRefresh<ListView> refreshView) {
				handler.sendEmptyMessageDelayed(0, 1500);
				clback.onPullUpToRefresh();
			}

			@Override
			public void onPullDownScroll(float sY) {
				try {
					// The float pull distance is added to an int margin and truncated, e.g. -10 +
					// 3.7 gives -6; without a header the params are null and the catch absorbs
					// that.
					realHeaderLayoutParams.topMargin += sY;
					realHeader.setLayoutParams(realHeaderLayoutParams);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}

			@Override
			public void onPullDownReset(int Y) {
				try {
					// The margin handed back on release is written directly; headerTop is not
					// updated here.
					realHeaderLayoutParams.topMargin = Y;
					realHeader.setLayoutParams(realHeaderLayoutParams);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
		});
		mPullListView.setPullLoadEnabled(false);
		// Loading more is driven by scrolling to the end, since pull-up loading is switched off
		// above.
		mPullListView.setScrollLoadEnabled(true);
		mListView.setDrawingCacheBackgroundColor(0x00000000);
		mListView.setDivider(new ColorDrawable(0x88EEEEEE));
		mListView.setDividerHeight(0);
		mListView.setVerticalScrollBarEnabled(false);

		mPullListView.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mPullListView.setBackgroundColor(context.getResources().getColor(
				R.color.backgroundColor_library));
		// measure the header height
		if (headerResId > 0) {
			// A non-positive id leaves realHeader, its params and the will-hide area null and
			// headerHeight zero.
			realHeader = inflater.inflate(headerResId, null);
			realHeaderWillHideArea = realHeader.findViewById(headerWillHideId);
			realHeaderLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			int widthMeasureSpec = MeasureSpec.makeMeasureSpec(
					LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED);
			int heightMeasureSpec = MeasureSpec.makeMeasureSpec(
					LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED);
			// UNSPECIFIED mode lets the detached header report its natural height without a parent
			// limit.
			realHeader.measure(widthMeasureSpec, heightMeasureSpec);
			headerHeight = realHeader.getMeasuredHeight();
		}
		setLastUpdateTime();
		// createListView reads realHeader and headerHeight, so it has to follow the measuring
		// above.
		createListView();
		return root;
	}

	private void setLastUpdateTime() {
		// Month, day, 24-hour hour and minute, with no year.
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		mPullListView.setLastUpdatedLabel(text);
	}

	/**
	 * Waits 1500 ms off the UI thread, then on the UI thread does the same completion work as the
	 * handler below; it returns no data.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(String[] result) {
			setLastUpdateTime();
			if (mPullListView != null) {
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Any message ends both pull-down and pull-up refresh states and updates the time label; the
	 * message code is not checked.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setLastUpdateTime();
			if (mPullListView != null) {
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
			}
		};
	};

	/**
	 * 設置绑定事件
	 */
	public interface OnSnappedChangeListener {
		void onSnappedChange(boolean isSnapped);
	}

	public void setOnSnappedChangeListener(
			OnSnappedChangeListener onSnapListener) {
		this.onSnappedChangeListener = onSnapListener;
	}

	/**
	 * With a top bar or search bar the content goes into the child with id content; otherwise the
	 * root itself is the container.
	 */
	private void createListView() {
		if (!bIsNeedTopBar) {
			if (bIsNeedTopBarSearch) {
				root = (RelativeLayout) inflater.inflate(
						R.layout.qrh__listview_container_whit_searchtopbar,
						null);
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
		// RelativeLayout draws children in insertion order, so the header added after the list
		// sits on top of it.
		mContentContainer.addView(mPullListView);

		if (realHeader != null) {
			mContentContainer.addView(realHeader, realHeaderLayoutParams);
		}

		ListViewScrollObserver mObserver = new ListViewScrollObserver(
				mPullListView);
		mObserver
				.setOnScrollUpAndDownListener(new ListViewScrollObserver.OnListViewScrollListener() {
					@Override
					public void onScrollUpDownChanged(int changeOfAxisY,
							int headerTop, boolean isInTopPosition) {
						// The header is moved first, so the comparison below uses the updated
						// headerTop.
						onNewScroll(changeOfAxisY);
						// true , if snap exactly
						snap(QuickReturnHeaderHelperOfPTRListView.this.headerTop == headerTop);
					}

					@Override
					public void onScrollIdle() {
						QuickReturnHeaderHelperOfPTRListView.this
								.onScrollIdle();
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
		// insert a placeholder view of the header height so the list content
		// starts below the real header
		if (headerHeight > 0) {
			// Spacer row of the header's height so the first real row starts below the floating
			// header.
			dummyHeader = new View(context);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, headerHeight);
			dummyHeader.setLayoutParams(params);
			mListView.addHeaderView(dummyHeader);
		}

		// Added last, so the overlay draws above both list and header.
		initNoDataView();
	}

	/**
	 * 显示无数据得view
	 */
	public void showNoDataView(Boolean mServerConnectionError) {
		bNodataViewIsVisible = true;
		if (nodataView != null)
			nodataView.setVisibility(View.VISIBLE);
		if (mListView != null) {
			mListView.setVisibility(View.GONE);
		}
		// When the flag is true the message is chosen by current connectivity; otherwise the
		// existing text is kept.
		if (mServerConnectionError) {
			if (!CommonUtil.isNetworkAvailable(context)) {
				nodataView.setText(context.getResources().getString(
						R.string.my_message_networkerror));// 没有网络链接错误
			} else {
				nodataView
						.setText(context
								.getResources()
								.getString(
										R.string.my_message_serverconnectionerror)); // 服务器链接错误
			}
		}
		// The listener is replaced on each call; a click passing FastClickUtil with a callback set
		// asks for a reload, hides the overlay and starts a pull refresh, but does not show the
		// list again.
		nodataView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!FastClickUtil.isFastClick()) {
					if (clback != null) {
						clback.onPullDownToRefresh();
						nodataView.setVisibility(View.GONE);
						mPullListView.doPullRefreshing(true, 0);
					}
				}
			}
		});
	}

	/**
	 * 显示无数据得view
	 */
	public void showNoDataView(Boolean mServerConnectionError, String text,
			OnClickListener clickListener) {
		bNodataViewIsVisible = true;
		if (nodataView != null)
			nodataView.setVisibility(View.VISIBLE);
		if (mListView != null) {
			mListView.setVisibility(View.GONE);
		}
		// Unlike the one-argument form, an error click only calls the callback and leaves the
		// overlay up; otherwise the given text and listener are used as passed.
		if (mServerConnectionError) {
			if (!CommonUtil.isNetworkAvailable(context)) {
				nodataView.setText(context.getResources().getString(
						R.string.my_message_networkerror));// 没有网络链接错误
			} else {
				nodataView
						.setText(context
								.getResources()
								.getString(
										R.string.my_message_serverconnectionerror)); // 服务器链接错误
			}

			nodataView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!FastClickUtil.isFastClick()) {
						if (clback != null) {
							clback.onPullDownToRefresh();
						}
					}
				}
			});

		} else {
			nodataView.setText(text);
			nodataView.setOnClickListener(clickListener);
		}
	}

	/**
	 * 隐藏无数据得view
	 */
	public void hideNoDataView() {
		bNodataViewIsVisible = false;
		if (nodataView != null)
			nodataView.setVisibility(View.GONE);
		if (mListView != null) {
			mListView.setVisibility(View.VISIBLE);
		}
	}

	public boolean getNodataViewIsVisible() {
		return bNodataViewIsVisible;
	}

	private void initNoDataView() {
		// The flag stays true only when there is no network at creation, with the network-error
		// text shown; otherwise hideNoDataView clears it and shows the list.
		bNodataViewIsVisible = true;
		nodataView = new NoDataView(context);
		RelativeLayout.LayoutParams nodataLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nodataView.setLayoutParams(nodataLp);
		ScreenUtils su = new ScreenUtils(context);
		// These params were already set on the view, so the margin and rule still apply when it is
		// added below; the top margin is a fifth of the screen, e.g. 384 px of 1920, and -1 is
		// RelativeLayout.TRUE.
		nodataLp.setMargins(0, (int) su.getScreenHeight() / 5, 0, 0);
		nodataLp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		mContentContainer.addView(nodataView);
		if (!CommonUtil.isNetworkAvailable(context)) {
			nodataView.setText(context.getResources().getString(
					R.string.my_message_networkerror));// 没有网络链接错误
		} else {
			hideNoDataView();
		}
	}

	/**
	 * Remeasures the header as createView does and resizes the spacer to match; exceptions, such
	 * as with no header or spacer, are printed and ignored.
	 */
	public void recomputDummyHeaderHeight() {
		try {
			int widthMeasureSpec = MeasureSpec.makeMeasureSpec(
					LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED);
			int heightMeasureSpec = MeasureSpec.makeMeasureSpec(
					LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED);
			realHeader.measure(widthMeasureSpec, heightMeasureSpec);
			headerHeight = realHeader.getMeasuredHeight();
			System.out.println("headerHeight3:" + headerHeight);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, headerHeight);
			dummyHeader.setLayoutParams(params);
		} catch (Exception et) {
			et.printStackTrace();
		}

	}

	private void onScrollIdle() {
		if (!snapped) {
			// Only a partly shown header, with -headerHeight < headerTop <= 0, is moved. Example
			// with headerHeight 120: from -50 an upward last step slides to -120, a downward one
			// to 0.
			if (headerTop > 0 || headerTop <= -headerHeight) {
				// complete hide or show
				return;
			}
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
		// Public so callers can push the header out of view from wherever it currently is.
		animateHeader(headerTop, -headerHeight);
	}

	private void animateHeader(final float startTop, final float endTop) {
		Log.v(TAG, "animateHeader");
		// Stops any running slide so two animations never write the margin at once.
		cancelAnimation();
		final float deltaTop = endTop - startTop;
		animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// Each frame also updates headerTop, so a later scroll resumes from wherever the
				// slide stopped.
				headerTop = (int) (startTop + deltaTop * interpolatedTime);
				realHeaderLayoutParams.topMargin = headerTop;
				realHeader.setLayoutParams(realHeaderLayoutParams);
			}
		};
		// Example with headerHeight 120 from -50 to -120: -70 / 120 * 400 = -233.3, cast to -233,
		// so 233 ms after Math.abs.
		long duration = (long) (deltaTop / headerHeight * ANIMATION_DURATION);
		animation.setDuration(Math.abs(duration));
		realHeader.startAnimation(animation);
	}

	private void cancelAnimation() {
		// Because this only runs when an animation was stored, realHeader is touched only after
		// animateHeader has run.
		if (animation != null) {
			realHeader.clearAnimation();
			animation = null;
		}
	}

	private void onNewScroll(int changeOfAxisY) {
		cancelAnimation();

		Log.v(TAG, "headerTop=" + headerTop + ",headerHeight:" + headerHeight
				+ ",delta=" + changeOfAxisY);

		if (changeOfAxisY > 0) {
			// listview content down, header moving down
			// we only want to see the full header or hide it
			// so we need to decide the top of header
			// 0 indicates showing the header
			if (headerTop + changeOfAxisY > 0) {
				// Positive deltas stop at fully shown: headerTop -10 with delta +30 becomes delta
				// 10 and headerTop 0.
				changeOfAxisY = -headerTop;
			}
		} else if (changeOfAxisY < 0) {
			if (headerTop + changeOfAxisY < -headerHeight) {
				// Negative deltas stop at fully hidden: headerHeight 120, headerTop -100, delta
				// -40 becomes -20, giving -120.
				changeOfAxisY = -(headerHeight + headerTop);
			}
		} else {
			// A zero delta leaves scrollingUp and the margin untouched.
			return;
		}

		// Uses the clamped delta, so a step clamped to zero at either end, e.g. headerTop already
		// -120 with delta -5, records false.
		scrollingUp = changeOfAxisY < 0;
		headerTop += changeOfAxisY;
		// Params are reapplied only on a real change, sparing a layout pass on clamped steps.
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
		// The listener fires only when the value changes, not on every scroll.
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
		// The first nonzero laid-out spacer height replaces the measured one and is written back
		// into the spacer's params.
		if (waitingForExactHeaderHeight && dummyHeader.getHeight() > 0) {
			headerHeight = dummyHeader.getHeight();
			System.out.println("headerHeight4:" + headerHeight);
			waitingForExactHeaderHeight = false;
			LayoutParams params = dummyHeader.getLayoutParams();
			params.height = headerHeight;
			dummyHeader.setLayoutParams(params);
		}
	}

}
