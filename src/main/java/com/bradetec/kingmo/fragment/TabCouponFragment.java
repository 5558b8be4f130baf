/*
 * Shows a filterable, paged coupon list with an ad banner in a header that hides while scrolling,
 * and three dropdown tabs for type, category and sort order. onCreateView builds the views and
 * starts the first page load, then fetches the type and category lists and builds the fixed sort
 * list. A tab popup stores the chosen position in iType, iCate or iOrder, relabels the tabs and
 * reloads from page 0. requestData turns those three indexes and iPage into a list URL, and
 * requestList passes the response to the shared formatter, which returns the list items and
 * adapter.
 */
package com.bradetec.kingmo.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.CouponType;
import com.bradetec.kingmo.formater.FormatJSONDataCoupon;
import com.bradetec.kingmo.formater.IFormatJSONData;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.AdHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.AdBannerScroller;
import com.bradetec.library.callback.MyPopupWindowCallback;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.MyPopupWindow;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TabCouponFragment extends Fragment implements View.OnClickListener {
	QuickReturnHeaderHelperOfPTRListView mQRHhelper;
	ListView mListView;
	PullToRefreshListView2 mPullListView;
	private BaseAdapter mAdapter;
	private Dialog mLoadingDialog;
	private FragmentActivity mActivity;
	private View mView;
	private List<Map<String, Object>> mListItems = null;
	/**
	 * Zero-based page of the last list request; pull-down resets it to 0, pull-up adds 1, and an
	 * empty response takes 1 back off.
	 */
	private int iPage = 0;
	private final int iPageSize = 20;
	private final int iPageDefault = 0;
	private ViewGroup viewContainer;
	private String mDataListJson;
	private final String TAG = "TabCouponFragment";
	/**
	 * iCate, iType and iOrder are positions in the popup lists mListItems2, mListItems1 and
	 * mListItems3, where 0 is the "all" entry, not server ids.
	 */
	private int iCate = 0;
	/**
	 * The *Text labels start empty, so initTopTabBar keeps the layout's own tab text unless one of
	 * them is given a value.
	 */
	private String iCateText = "";
	private int iType = 0;
	private String iTypeText = "";
	private int iOrder = 0;
	private String iOrderText = "";
	private String mRequstUrl;
	private RelativeLayout showInMiddle;
	private RelativeLayout mViewGroupType;
	private TextView mTextViewType;
	private ImageView mImageViewTypeOn;
	private ImageView mImageViewTypeOff;
	private RelativeLayout mViewGroupCat;
	private TextView mTextViewCat;
	private ImageView mImageViewCatOn;
	private ImageView mImageViewCatOff;
	private RelativeLayout mViewGroupSort;
	private TextView mTextViewSort;
	private ImageView mImageViewSortOn;
	private ImageView mImageViewSortOff;
	private MyPopupWindow pop;
	/**
	 * Popup entries for type, category and sort; each list is replaced whole when built, never
	 * appended to.
	 */
	private List<String> mListItems1;
	private List<String> mListItems2;
	private List<String> mListItems3;
	private IFormatJSONData mFormater;
	private Map<Integer, String> orderMap;
	private Boolean mServerConnectionError = false;
	private AdBannerScroller adBannerView;
	private final String mPageName = getClass().getName();

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		mActivity = (FragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_datalist_container,
				container, false);
		getParamater();
		initView();
		setToolBar();
		getTabFilterData();
		return mView;
	}

	private void getTabFilterData() {
		requestType();
		requestCate();
		initFilterOrder();
	}

	/**
	 * Builds the fixed sort list: "全部" at index 0 and then the four map values in insertion order,
	 * giving five entries. iOrder indexes this list, so position 2 is "最新", 3 is "最热" and 4 is
	 * "下载量", and requestData maps exactly these positions to sortby values.
	 */
	private void initFilterOrder() {
		orderMap = new LinkedHashMap<>();
		orderMap.put(0, "排序");
		orderMap.put(1, "最新");
		orderMap.put(2, "最热");
		orderMap.put(3, "下载量");
		if (orderMap != null) {
			mListItems3 = new ArrayList<String>();
			mListItems3.add("全部");
			for (Map.Entry<Integer, String> entry : orderMap.entrySet()) {
				mListItems3.add(entry.getValue());
			}
		}
	}

	private void requestType() {
		HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(
				mActivity);
		// Both the network result and the cached copy go to the same parser. Each call rebuilds
		// mListItems1 from scratch, so a second delivery replaces the first. A network failure
		// leaves the list as it was.
		httpGetCacheHelper.loadFromHttpFirst(
				"https://mall.example/api/v1/coupon/type",
				new HttpGetCacheCallback<String>() {
					@Override
					public void onHttpSuccess(
							ResponseInfo<String> responseInfo) {
						String result = responseInfo.result.toString();
						formatJSONOfTypes(result);
					}

					@Override
					public void onHttpFailure(
							HttpException error, String msg) {
					}
					@Override public void onCacheSuccess(String responseInfo) {
						formatJSONOfTypes(responseInfo);
					}});
	}

	/**
	 * Prepends the "all" string, so response item i sits at index i + 1. The check inside the loop
	 * refreshes the tab labels only when the already selected iType lands on an item with a
	 * positive id. Its reassignment keeps the same value. indexOf finds the first match, so
	 * duplicate names resolve to the earlier index. Malformed or null JSON throws inside the try,
	 * is printed, and leaves mListItems1 unchanged.
	 */
	private void formatJSONOfTypes(String mJSON) {
		try {
			Gson gson = new Gson();
			APIResultInfo<List<CouponType>> apiInfo = gson
					.fromJson(
							mJSON,
							new TypeToken<APIResultInfo<List<CouponType>>>() {
							}.getType());
			List<CouponType> mListTypes = apiInfo.getItems();
			if (mListTypes != null) {
				mListItems1 = new ArrayList<String>();
				mListItems1.add(getString(R.string.all));
				for (CouponType loanTypeInfo : mListTypes) {
					String name = loanTypeInfo.getName();
					mListItems1.add(name);
					if (loanTypeInfo.getId() > 0
							&& mListItems1.indexOf(name) == iType && iType > 0) {
						iType = mListItems1.indexOf(name);
						changeTabTextShow();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestCate() {
		HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(
				mActivity);
		httpGetCacheHelper.loadFromHttpFirst(
				"https://mall.example/api/v1/coupon/category",
				new HttpGetCacheCallback<String>() {
					@Override
					public void onHttpSuccess(
							ResponseInfo<String> responseInfo) {
						String result = responseInfo.result.toString();
						formatJSONOfCate(result);
					}

					@Override
					public void onHttpFailure(
							HttpException error, String msg) {

					}

					@Override
					public void onCacheSuccess(String responseInfo) {
						formatJSONOfCate(responseInfo);
					}});
	}

	/**
	 * Same parsing as formatJSONOfTypes, but it fills mListItems2 and checks the selection against
	 * iCate.
	 */
	private void formatJSONOfCate(String mJSON) {
		try {
			Gson gson = new Gson();
			APIResultInfo<List<CouponType>> apiInfo = gson
					.fromJson(
							mJSON,
							new TypeToken<APIResultInfo<List<CouponType>>>() {
							}.getType());
			List<CouponType> mListTypes = apiInfo.getItems();
			if (mListTypes != null) {
				mListItems2 = new ArrayList<String>();
				mListItems2.add(getString(R.string.all));
				for (CouponType loanTypeInfo : mListTypes) {
					String name = loanTypeInfo.getName();
					mListItems2.add(name);
					if (loanTypeInfo.getId() > 0
							&& mListItems2.indexOf(name) == iCate && iCate > 0) {
						iCate = mListItems2.indexOf(name);
						changeTabTextShow();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates each tab only once its list exists. A positive index shows that entry's text and 0
	 * shows the default string. The index must be within its list, or get throws. The text views
	 * are set in initTopTabBar, which onCreateView runs through initView before getTabFilterData
	 * starts the filter requests.
	 */
	private void changeTabTextShow() {
		if (mListItems1 != null) {
			if (iType > 0) {
				String text = mListItems1.get(iType);
				mTextViewType.setText(text);
			} else {
				mTextViewType.setText(getString(R.string.home_coupon0));
			}
		}
		if (mListItems2 != null) {
			if (iCate > 0) {
				String text = mListItems2.get(iCate);
				mTextViewCat.setText(text);
			} else {
				mTextViewCat.setText(getString(R.string.home_coupon1));
			}
		}
		if (mListItems3 != null) {
			if (iOrder > 0) {
				String text = mListItems3.get(iOrder);
				mTextViewSort.setText(text);
			} else {
				mTextViewSort.setText(getString(R.string.home_coupon2));
			}
		}
	}

	private void setToolBar() {
		ToolBarManager.getInstance().init(mActivity, mView);
		ToolBarManager.getInstance().setTitle(
				mActivity.getString(R.string.fragment_coupon_title));
		// The back arrow is added only when the host is not MainActivity, where the fragment is
		// presumably a tab with no screen to close.
		if (!(mActivity instanceof MainActivity))
			ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left,
					null, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mActivity.finish();
						}
					});
		ToolBarManager.getInstance().setRight(
				R.mipmap.ic_title_search, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityStartHelper.goActivitySearch(mActivity, 4,
								null);
					}
				});
	}

	/**
	 * Builds the pull-to-refresh list around the quick-return header and takes the banner from the
	 * header that hides. The formatter receives mListItems and mAdapter while both are still null.
	 * resetList later resets both through setters. refreshPull starts the first load before the
	 * tab bar is wired.
	 */
	private void initView() {
		viewContainer = (ViewGroup) mView.findViewById(R.id.content);
		mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity,
				R.layout.home_coupon_top, R.id.adBannerView);
		showInMiddle = (RelativeLayout) mQRHhelper.createView();
		mListView = mQRHhelper.getListView();
		mPullListView = mQRHhelper.getPullListView();
		adBannerView = (AdBannerScroller) mQRHhelper.getHeaderWillHide();
		mQRHhelper.setCallback(new ListViewPTRCallback() {
			@Override
			public void onPullDownToRefresh() {
				refreshPull();
			}

			@Override
			public void onPullUpToRefresh() {
				refreshPush();
			}
		});
		mLoadingDialog = LoadingDialog
				.createLoadingDialog(mActivity);
		mFormater = new FormatJSONDataCoupon(mListItems, mPullListView,
				mListView, mAdapter, mQRHhelper, mActivity);
		mListView.setBackgroundColor(getResources().getColor(
				R.color.backgroundColor));
		viewContainer.addView(showInMiddle);
		refreshPull();
		initTopTabBar();
	}

	/**
	 * Full reload: reloads the ad, drops the current list and page, then requests page 0 with the
	 * current filters.
	 */
	private void refreshPull() {
		if (adBannerView != null) {
			new AdHelper(mActivity, adBannerView).loadCouponAd(false,
					new myAdCallback());
		}
		resetList();
		requestData();
	}

	private void refreshPush() {
		iPage += 1;
		requestData();
	}

	/**
	 * Sets the formatter's list and adapter references to null as well as this fragment's own, so
	 * the next response is not joined to the old list.
	 */
	private void resetList() {
		mListItems = null;
		mAdapter = null;
		mFormater.setListItems(mListItems);
		mFormater.setAdapter(mAdapter);
		iPage = 0;
	}

	private void initTopTabBar() {
		mViewGroupType = (RelativeLayout) showInMiddle.findViewById(R.id.rl_type);
		mTextViewType = (TextView) showInMiddle.findViewById(R.id.tv_bar_type);
		if (iTypeText != null && !iTypeText.equals("")) {
			mTextViewType.setText(iTypeText);
		}
		mImageViewTypeOn = (ImageView) showInMiddle.findViewById(R.id.iv_bar_type_on);
		mImageViewTypeOff = (ImageView) showInMiddle
				.findViewById(R.id.iv_bar_type_off);

		mViewGroupCat = (RelativeLayout) showInMiddle.findViewById(R.id.rl_cat);
		mTextViewCat = (TextView) showInMiddle.findViewById(R.id.tv_bar_cat);
		if (iCateText != null && !iCateText.equals("")) {
			mTextViewCat.setText(iCateText);
		}
		mImageViewCatOn = (ImageView) showInMiddle.findViewById(R.id.iv_bar_cat_on);
		mImageViewCatOff = (ImageView) showInMiddle.findViewById(R.id.iv_bar_cat_off);
		mViewGroupSort = (RelativeLayout) showInMiddle.findViewById(R.id.rl_sort);
		mTextViewSort = (TextView) showInMiddle.findViewById(R.id.tv_bar_sort);
		if (iOrderText != null && !iOrderText.equals("")) {
			mTextViewSort.setText(iOrderText);
		}
		mImageViewSortOn = (ImageView) showInMiddle.findViewById(R.id.iv_bar_sort_on);
		mImageViewSortOff = (ImageView) showInMiddle
				.findViewById(R.id.iv_bar_sort_off);
		mViewGroupType.setOnClickListener(this);
		mViewGroupCat.setOnClickListener(this);
		mViewGroupSort.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Taps that FastClickUtil flags as too quick are ignored. On any tab, a popup that is
		// already showing is dismissed, even one opened from another tab, rather than a new one
		// being opened.
		if (!FastClickUtil.isFastClick()) {
			switch (v.getId()) {
			case R.id.rl_type:
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				} else {
					showPopupWindow(mListItems1, iType, mViewGroupType,
							new MyPopupWindowCallbackTab1());
				}
				break;
			case R.id.rl_cat:
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				} else {
					showPopupWindow(mListItems2, iCate, mViewGroupCat,
							new MyPopupWindowCallbackTab2());
				}
				break;
			case R.id.rl_sort:
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				} else {
					showPopupWindow(mListItems3, iOrder, mViewGroupSort,
							new MyPopupWindowCallbackTab3());
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Each call makes a new popup one third of the screen wide, marks selectTab as chosen and
	 * drops it below the tapped tab. pop always holds the newest popup for the showing check in
	 * onClick.
	 */
	private void showPopupWindow(List<String> mListItems, int selectTab,
			View parentView, MyPopupWindowCallback callback) {
		pop = new MyPopupWindow(mActivity, mListItems, callback, (int) new ScreenUtils(
				mActivity).getScreenWidth() / 3, selectTab, mActivity
				.getResources().getColor(R.color.textColorContent), mActivity
				.getResources().getColor(R.color.textColorContentImportant));
		pop.showAsDropDown(parentView);
	}

	/**
	 * Each tab callback swaps its tab's on/off arrow images while the popup is open. On a pick it
	 * stores the position, relabels the tabs and reloads from page 0, so paging always restarts
	 * under a new filter.
	 */
	private class MyPopupWindowCallbackTab1 implements MyPopupWindowCallback {
		@Override
		public void onDismiss() {
			mImageViewTypeOn.setVisibility(View.VISIBLE);
			mImageViewTypeOff.setVisibility(View.GONE);
		}

		@Override
		public void onShow() {
			mImageViewTypeOn.setVisibility(View.GONE);
			mImageViewTypeOff.setVisibility(View.VISIBLE);
		}

		@Override
		public void onClick(int position) {
			iType = position;
			changeTabTextShow();
			refreshPull();
		}
	}

	private class MyPopupWindowCallbackTab2 implements MyPopupWindowCallback {

		@Override
		public void onDismiss() {
			mImageViewCatOn.setVisibility(View.VISIBLE);
			mImageViewCatOff.setVisibility(View.GONE);
		}

		@Override
		public void onShow() {
			mImageViewCatOn.setVisibility(View.GONE);
			mImageViewCatOff.setVisibility(View.VISIBLE);
		}

		@Override
		public void onClick(int position) {
			iCate = position;
			changeTabTextShow();
			refreshPull();
		}
	}

	private class MyPopupWindowCallbackTab3 implements MyPopupWindowCallback {

		@Override
		public void onDismiss() {
			mImageViewSortOn.setVisibility(View.VISIBLE);
			mImageViewSortOff.setVisibility(View.GONE);
		}

		@Override
		public void onShow() {
			mImageViewSortOn.setVisibility(View.GONE);
			mImageViewSortOff.setVisibility(View.VISIBLE);
		}

		@Override
		public void onClick(int position) {
			iOrder = position;
			changeTabTextShow();
			refreshPull();
		}
	}

	/**
	 * Rebuilds the URL from scratch on every call. For example, cate 3, type 1, page 2 and order 3
	 * give ".../coupon/list?category=3&pagesize=20&page=2&type=1&sortby=hot". Orders 0 and 1 send
	 * an empty sortby.
	 */
	private void requestData() {
		mRequstUrl = "https://mall.example/api/v1/coupon/list";
		// The base URL has no '?', so category always opens the query string. Positions above 4
		// add no sortby parameter at all.
		if (mRequstUrl.contains("?")) {
			mRequstUrl += ("&category=" + iCate);
		} else {
			mRequstUrl += ("?category=" + iCate);
		}
		mRequstUrl += ("&pagesize=" + iPageSize);
		mRequstUrl += ("&page=" + iPage);
		mRequstUrl += ("&type=" + iType);
		if (iOrder == 2) {
			mRequstUrl += ("&sortby=new");
		} else if (iOrder == 3) {
			mRequstUrl += ("&sortby=hot");
		} else if (iOrder <= 1) {
			mRequstUrl += ("&sortby=");
		} else if (iOrder == 4) {
			mRequstUrl += ("&sortby=down");
		}
		requestList(mRequstUrl);
	}

	/**
	 * The loading dialog is shown before the request, and each of the three callbacks cancels it
	 * before parsing. A response that ErrorCodeHelper rejects is treated like no data by passing
	 * null on. The formatter's connection-error flag is set before getListItems so the formatter
	 * has it when it builds the result.
	 */
	private void requestList(String url) {
		mLoadingDialog.show();
		HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(
				mActivity);
		httpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback<String>() {
					@Override
					public void onHttpSuccess(
							ResponseInfo<String> responseInfo) {
						mFormater.setServerConnectionError(false);
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mActivity,
										responseInfo.result, false);
						if (isSuccess) {
							mDataListJson = responseInfo.result;
						} else {
							mDataListJson = null;
						}
						mLoadingDialog.cancel();
						getListItems(mDataListJson);
					}

					@Override
					public void onHttpFailure(HttpException error,
							String msg) {
						mDataListJson = null;
						// The field is set to true here, and no shown code sets it back to false.
						// The success paths pass a literal false to the formatter instead.
						mServerConnectionError = true;
						mFormater
								.setServerConnectionError(mServerConnectionError);
						mLoadingDialog.cancel();
						getListItems(mDataListJson);
					}
					@Override public void onCacheSuccess(String responseInfo) { mFormater.setServerConnectionError(false);
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mActivity,
										responseInfo, false);
						if (isSuccess) {
							mDataListJson = responseInfo;
						} else {
							mDataListJson = null;
						}
						mLoadingDialog.cancel();
						getListItems(mDataListJson); }});
		Log.i(TAG, "request url:" + url);
	}

	/**
	 * The formatter gets the current page and iPageDefault with the JSON and returns the list and
	 * adapter, which are kept for the next request. The literal text "null" counts as empty, like
	 * null and "". If formatResponseJSON throws, the page step-back below is skipped.
	 */
	private void getListItems(String mJSON) {
		try {
			mListItems = mFormater.formatResponseJSON(iPage, iPageDefault,
					mJSON);
			mAdapter = mFormater.getAdapter();
			// no data returned: step back so the same page is requested again
			if (mJSON == null || mJSON.equals("")
					|| mJSON.equals("null")) {
				// For example, a pull-up that moved iPage from 1 to 2 and got nothing sets it back
				// to 1, so the next pull-up asks for page 2 again. On the first page, 0 becomes
				// -1, and the next pull-up asks for 0.
				iPage -= 1;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void getParamater() {
	}
	/**
	 * Ends the analytics page started in onResume, under the same class-name key, and pauses the
	 * banner scroller.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		if (adBannerView != null) {
			adBannerView.onPause();
		}
	}

	/**
	 * Starts the analytics page and reloads the coupon ad with true, unlike the false used by
	 * refreshPull. This also runs right after the first onCreateView, so a new fragment loads the
	 * ad twice.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		if (adBannerView != null) {
			new AdHelper(mActivity, adBannerView).loadCouponAd(true,
					new myAdCallback());
		}
	}
	/**
	 * When an ad load ends, the quick-return helper recalculates its header height, because the
	 * banner inside the hiding header may have changed size. The show and start events are
	 * ignored.
	 */
	public class myAdCallback implements AdHelper.AdCallback {
			@Override
			public void adEnd() {
				mQRHhelper.recomputDummyHeaderHeight();
			}
			@Override public void adShow() {}
			@Override public void adStart() {}	}
}
