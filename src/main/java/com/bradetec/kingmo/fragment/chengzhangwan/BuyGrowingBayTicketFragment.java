/*
 * Shows a paged, pull-to-refresh list of coupons of one type and keeps adding pages as the user
 * scrolls. onCreateView works in a fixed order: initData picks the API helper and type id,
 * initView builds the list and requests the first page, then the toolbar is set and a broadcast
 * receiver is registered. A pull-down clears the loaded state and fetches page zero again, while
 * scroll-loading raises pageNumber and fetches the next page. Each non-empty page is appended to
 * mCouponList, and the adapter is created once and then only told that its data changed.
 */
package com.bradetec.kingmo.fragment.chengzhangwan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.BuyingItemAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.CouponInfo;
import com.bradetec.kingmo.bean.MallInfo;
import com.bradetec.kingmo.helper.MallHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BuyGrowingBayTicketFragment extends Fragment {

	/**
	 * Taken from the runtime class, so a subclass reports its own name in the analytics page start
	 * and end calls.
	 */
	private final String mPageName = getClass().getName();

	private static final int DEFAULT_PAGE_NUMBER = 0;
	private static final String TYPE = "6";

	private FragmentActivity mActivity;
	private View mView;
	private LayoutInflater mLayoutInflater;

	private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
	private PullToRefreshListView2 mPullListView;
	private ListView mListView;

	private ApiGetHelper mApiGetHelper;
	private Boolean mServerConnectionError;

	private BaseAdapter mAdapter;

	private List<CouponInfo> mCouponList;
	/**
	 * Zero-based page index sent in the request URL, raised before each next-page request and
	 * lowered again when that request fails.
	 */
	private int pageNumber = DEFAULT_PAGE_NUMBER;
	private String mTypeId;

	public static String BROADCAST_ACTION_NAME = "android.intent.action.ManagerFinanceListInnerFragment.LocationReceiver";

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		mActivity = (FragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		mView = inflater.inflate(R.layout.fragment_buying_item_list, container,
				false);
		// Must run before initView, because requestList reads mApiGetHelper and mTypeId.
		initData();
		initView();
		setToolBar();
		registerReceiver();
		return mView;
	}

	private void setToolBar() {
		ToolBarManager.getInstance().init(mActivity, mView);
		ToolBarManager.getInstance().setTitle(
				mActivity.getString(R.string.fragment_title_menpiaogoumai));
		ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mActivity.finish();
					}
				});
	}

	private void initData() {
		mApiGetHelper = new ApiGetHelper(mActivity);
		// Coupon type configured for the current mall, falling back to the default type
		MallInfo mallInfo = MallHelper.getMall(mActivity);
		if (mallInfo != null && mallInfo.getMallProperties() != null) {
			mTypeId = mallInfo.getMallProperties().getGrowingBayCouponType();
		}

		// Covers a missing mall, missing mall properties, or a property that is null.
		if (mTypeId == null) {
			mTypeId = TYPE;
		}

	}

	private void initView() {
		initListView();
		requestList();
	}

	private void initListView() {
		mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity,
				R.layout.fragment_home_content_qrh, DEFAULT_PAGE_NUMBER);

		View view = mQRHhelper.createView();
		ViewGroup listViewContainer = (ViewGroup) mView
				.findViewById(R.id.rl_list_container);
		listViewContainer.addView(view);

		mListView = mQRHhelper.getListView();
		mPullListView = mQRHhelper.getPullListView();
		// More data loads by scrolling to the end rather than by pulling up, while pull-down
		// refresh stays on.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setPullRefreshEnabled(true);

		mQRHhelper.setCallback(new ListViewPTRCallback() {

			@Override
			public void onPullUpToRefresh() {
				// Called by scroll-loading: asks for the page after the last one requested, and
				// the results are appended.
				pageNumber++;
				requestList();
			}

			@Override
			public void onPullDownToRefresh() {
				// Clears the old state first, so page zero replaces the list instead of being
				// appended to it.
				resetRequest();
				requestList();
			}
		});

		mListView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.dividerColor)));
		mListView.setDividerHeight(1);
	}

	/**
	 * Reset request params to default values. It is used for request a new list.
	 */
	private void resetRequest() {
		// A null adapter makes toCouponInfoList build a new adapter and set it on the ListView.
		mCouponList = null;
		mAdapter = null;
		pageNumber = DEFAULT_PAGE_NUMBER;
	}

	private void requestList() {
		String category = "";
		String sort = "";
		String formatUrl = "https://m.mall-app.example/shop/api/v1/coupon/list?page=%1$s&pagesize=10&type=%2$s&category=%3$s&sortby=%4$s";
		// For example, page 1 with type id "6" gives page=1&type=6, a page size of 10 and empty
		// category and sortby values.
		String url = String.format(formatUrl, pageNumber, mTypeId, category,
				sort);

		mApiGetHelper.getCouponList(pageNumber, url, new ApiGetResultCallback() {

			@Override
			public void onResult(Object object) {
				// A null result is treated as a failed connection.
				if (object != null) {
					mServerConnectionError = false;
					APIResultInfo<List<CouponInfo>> apiResult = (APIResultInfo<List<CouponInfo>>) object;
					toCouponInfoList(apiResult);
				} else {
					mServerConnectionError = true;
					// Undoes the raise from onPullUpToRefresh, so the next scroll asks for the
					// same page again; page zero is never lowered.
					if (pageNumber > DEFAULT_PAGE_NUMBER) {
						pageNumber--;
					}
					// The empty view appears only when nothing has loaded; rows already on screen
					// stay visible after a failed next page.
					if (mCouponList == null || mCouponList.isEmpty()) {
						mQRHhelper.showNoDataView(mServerConnectionError);
					}
				}
			}
		});
	}

	private void toCouponInfoList(APIResultInfo<List<CouponInfo>> apiResult) {
		// Built from the response and handed to the adapter together with the items.
		APIHostInfo apiHostInfo = new APIHostInfo(apiResult.getSchema(),
				apiResult.getHost(), apiResult.getContextPath());
		List<CouponInfo> list = apiResult.getItems();
		// A null or empty page leaves the current list as it is.
		if (list != null && list.size() > 0) {
			// if this is the first time, create a couponInfoList. Otherwise,
			// append
			if (mCouponList == null) {
				mCouponList = list;
			} else {
				mCouponList.addAll(list);
			}
		}
		// check if has more data
		if (list != null && list.size() > 0) {
			mPullListView.setHasMoreData(true);
		} else {
			// An empty page after the first tells the list there is no more data; on page zero the
			// empty view below handles it instead.
			if (pageNumber > DEFAULT_PAGE_NUMBER) {
				mPullListView.setHasMoreData(false, mServerConnectionError);
			}
		}
		// Show updated list
		if (mCouponList != null && mCouponList.size() > 0) {
			// The first non-empty result creates and attaches the adapter; later results only
			// refresh it.
			if (mAdapter == null) {
				String title = mActivity
						.getString(R.string.fragment_ticket_detail_title);
				mAdapter = new BuyingItemAdapter(mActivity, mCouponList,
						apiHostInfo, title);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
			mQRHhelper.hideNoDataView();
		} else {
			// This is used when no content.
			mQRHhelper.showNoDataView(mServerConnectionError);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume, so the analytics time covers the span the page is
		// in front.
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
	}

	private LocationReceiver receiver;

	private void registerReceiver() {
		// Keeps the receiver from being registered twice if the view is created again.
		if (receiver != null) {
			return;
		}
		receiver = new LocationReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAST_ACTION_NAME);
		mActivity.registerReceiver(receiver, filter);
	}

	private void unregisterReceiver() {
		mActivity.unregisterReceiver(receiver);
	}

	/**
	 * Registered with the activity for BROADCAST_ACTION_NAME from onCreateView until onDestroy.
	 */
	public class LocationReceiver extends BroadcastReceiver {

		private static final String TAG = "LocationReceiver";

		@Override
		public void onReceive(Context content, Intent intent) {

		}
	}

}
