/*
 * Shows the signed-in member's unused, unexpired parking coupons in a pull-to-refresh list, and an
 * empty-state view when there are none. Refresh gestures and onResume lead to one Handler, which
 * sets the page number and calls requestData. The HTTP callback stores the body in sJson and, a
 * second later, posts a hide-loading message and a convert message carrying it. The convert step
 * either replaces or appends to listItems depending on the push flag: the pull-up branch clears
 * the flag and every conversion sets it again. A separate GetDataTask closes the refresh header
 * and footer after a fixed delay, independent of the request.
 */
package com.bradetec.kingmo.activity.old;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.ui.manager.ActivityTitleManager;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Title;
import com.bradetec.kingmo.adapter.ParkAdapter;
import com.bradetec.kingmo.bean.CouponParking;
import com.bradetec.kingmo.bean.CouponParkingInfo;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.library.utils.DDUtils;
import com.bradetec.library.utils.UnitUtil;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.NoDataView;
import com.bradetec.library.view.ptr.IPullToRefresh;
import com.bradetec.library.view.ptr.OnRefreshListener;
import com.bradetec.library.view.ptr.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Title(middleText = "", leftButtonClicked = "back", rightButtonText = "确定", rightButtonClicked = "ensure", leftButtonBackgroundType = 2)
public class CouponPark extends BaseActivity {
	private static HashMap<Integer, CouponParkingInfo> map = null;
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	NoDataView nodataView;
	RelativeLayout myList;
	private ParkAdapter parkAdapter;
	/**
	 * Zero-based page sent as the page query parameter; pull-down and onResume reset it to 0, and
	 * each pull-up adds one.
	 */
	private int iPage = 0;
	/**
	 * Adapter rows, each a map holding one CouponParkingInfo under the key "CouponParkingInfo";
	 * null means the next conversion starts a fresh list.
	 */
	private List<Map<String, Object>> listItems = null;
	/**
	 * When true, the next converted response replaces the rows; when false, it is appended. It
	 * returns to true after each conversion and after a rejected response.
	 */
	private boolean push = true;
	private final int HANDLE_MESSAGE_WHAT_REQUESTLIST_PULL = 2;
	private final int HANDLE_MESSAGE_WHAT_REQUESTLIST_PUSH = 3;
	private final int HANDLE_MESSAGE_WHAT_HIDELOADING = 4;
	private final int HANDLE_MESSAGE_WHAT_JSONCONVERT = 5;
	Dialog loadingDialog;
	Context context;
	/**
	 * Last response body, or null after a failure; the delayed runnable reads this field when it
	 * runs rather than capturing the value.
	 */
	private String sJson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_package);
		L.i("onCreate+map", String.valueOf(map));
		ActivityTitleManager.getInstance().init(this);
		ActivityTitleManager.getInstance().setTitle("我的停车券");
		context = CouponPark.this;
		myList = (RelativeLayout) findViewById(R.id.my_park_List);
		nodataView = new NoDataView(context);
		myList.addView(nodataView);
		RelativeLayout.LayoutParams nodataLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		nodataView.setLayoutParams(nodataLp);
		// The rule goes into the same params object already set on the view.
		nodataLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		nodataView.setVisibility(View.GONE);
		mPullListView = new PullToRefreshListView(context);
		myList.addView(mPullListView);
		mListView = mPullListView.getRefreshableView();
		loadingDialog = LoadingDialog.createLoadingDialog(context);
		mPullListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							IPullToRefresh<ListView> refreshView) {
						// The task only closes the refresh header after its sleep; the data itself
						// is requested through the PULL message sent next.
						new GetDataTask().execute();
						handler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_REQUESTLIST_PULL);
					}

					@Override
					public void onPullUpToRefresh(
							IPullToRefresh<ListView> refreshView) {
						new GetDataTask().execute();
						handler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_REQUESTLIST_PUSH);
					}

					@Override
					public void onPullDownScroll(float sY) {
					}

					@Override
					public void onPullDownReset(int Y) {
					}
				});
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mListView.setDrawingCacheBackgroundColor(0x00000000);
		mListView.setDivider(new ColorDrawable(0x88eeeeee));
		mListView.setDividerHeight(UnitUtil.dip2px(context, 0.5f));
		mPullListView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		mListView.setVerticalScrollBarEnabled(false);

	}

	@SuppressLint("SimpleDateFormat")
	public static String getCurrentTime(long date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(new Date(date));
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_MESSAGE_WHAT_REQUESTLIST_PULL:
				iPage = 0;
				requestData();
				break;
			case HANDLE_MESSAGE_WHAT_REQUESTLIST_PUSH:
				// push is cleared only after requestData returns, but that still comes before the
				// convert message, because the response is handed over through a one-second
				// postDelayed.
				iPage++;
				requestData();
				push = false;
				break;
			case HANDLE_MESSAGE_WHAT_HIDELOADING:
				if (loadingDialog != null) {
					loadingDialog.hide();
				}
				break;
			case HANDLE_MESSAGE_WHAT_JSONCONVERT:
				// A replacing response drops both the rows and the adapter, so getListItems
				// creates a new adapter for the fresh list.
				if (push) {
					listItems = null;
					parkAdapter = null;
}
				// A failed request posts a null obj, which String.valueOf turns into the text
				// "null"; getListItems falls back to an empty page if parsing it throws.
				String json = String.valueOf(msg.obj);
				getListItems(json);
				push = true;
				break;
			}
		}
	};

	/**
	 * Builds the URL for the current user and iPage and sends it; for example, page 2 ends in
	 * "parking?used=false&expired=false&page=2". Results reach the list only through handler
	 * messages.
	 */
	private void requestData() {
		LoginHelper mLoginHelper = new LoginHelper(this);
		// The constructor argument is the connection timeout in milliseconds, here 3 seconds.
		HttpUtils http = new HttpUtils(3000);
		String url = "https://m.mall.example/mall/api/v1/member/"
				+ mLoginHelper.getUserID() + "/parking?used=false&expired=false&page=" + iPage;
		http.send(HttpRequest.HttpMethod.GET,
				url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						L.i("onFailure", "" + error.getExceptionCode());
						error.getCause();
						error.printStackTrace();
						sJson = null;
						// After a failure the convert step still runs one second later with a null
						// body. A replacing load then shows the empty view, while an appending
						// load keeps the rows already shown.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								handler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_HIDELOADING);
								Message msg = new Message();
								msg.obj = sJson;
								msg.what = HANDLE_MESSAGE_WHAT_JSONCONVERT;
								handler.sendMessage(msg);
							}
						}, 1000);
					}

					@Override
					public void onStart() {
						// Shown for every request, including the one from onResume; it is closed
						// only by the HIDELOADING message.
						loadingDialog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(context,
										responseInfo.result, true);
						if (isSuccess) {
							sJson = responseInfo.result;
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									handler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_HIDELOADING);
									Message msg = new Message();
									msg.obj = sJson;
									L.i("requestData+url", sJson);
									msg.what = HANDLE_MESSAGE_WHAT_JSONCONVERT;
									handler.sendMessage(msg);
								}
							}, 1000);
						} else {
							// A rejected response hides the dialog at once and converts nothing,
							// so the current rows stay. push is reset so that the next response
							// replaces them.
							handler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_HIDELOADING);
							push = true;
						}
					}
				});
	}

	/**
	 * Parses one page, sorts it, appends its rows to listItems, then picks between the list and
	 * the empty view. Any exception is printed and ends the update at the step where it happened.
	 */
	private void getListItems(String json) {
		try {
			if (listItems == null) {
				listItems = new ArrayList<Map<String, Object>>();
			}
			List<CouponParkingInfo> list = null;
			CouponParking parking = new CouponParking();
			try {
				parking = JSONTools.fromJSONString(json, CouponParking.class);
				list = parking.getItems();
			} catch (Exception e) {
				// Any parse error, including a result that cannot be read, is treated as an empty
				// page.
				list = new ArrayList<CouponParkingInfo>();
			}

			// Only this page is sorted. Rows already in listItems keep their place, so after
			// appends the order holds within each page, not across pages.
			Collections.sort(list, new Comparator<CouponParkingInfo>() {

				@Override
				public int compare(CouponParkingInfo lhs,
						CouponParkingInfo rhs) {

					// Later end dates sort first: lhs goes after rhs when its end date is earlier.
					// Equal end dates compare as equal.
					return DDUtils.stringToDate(rhs.getEndDate()).compareTo(DDUtils.stringToDate(lhs.getEndDate()));
				}

			});
			// A non-empty page lets the list ask for more; an empty page turns further loading off
			// until a later response has rows.
			if (list != null && list.size() > 0) {
				mPullListView.setHasMoreData(true);
				for (int i = 0; i < list.size(); i++) {

					Map<String, Object> map = new HashMap<String, Object>();
					CouponParkingInfo info = list.get(i);
					map.put("CouponParkingInfo", info);
					listItems.add(map);
				}
			} else
				mPullListView.setHasMoreData(false);
			if (listItems != null) {
				L.i(listItems.toString());
			}
			if (listItems != null && listItems.size() > 0) {
				mListView.setVisibility(View.VISIBLE);
				nodataView.setVisibility(View.GONE);
				// The adapter is created with the first non-empty list of a replacing response.
				// Appended results only notify it.
				if (parkAdapter == null) {
					parkAdapter = new ParkAdapter(context, listItems, 1);
					mListView.setAdapter(parkAdapter);
				} else {
					parkAdapter.notifyDataSetChanged();
				}
			} else {
				mListView.setVisibility(View.GONE);
				nodataView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Waits briefly, then stamps the update time and closes the refresh header and footer.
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
			SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
			String text = mDateFormat.format(new Date(System
					.currentTimeMillis()));
			if (mPullListView != null) {
				mPullListView.setLastUpdatedLabel(text);
				// Both completion calls are made because the same task serves pull-down and
				// pull-up.
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
			}
			super.onPostExecute(result);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the first page on every return to the foreground. push is true then, so the list is replaced.
		iPage = 0;
		// onCreate sends no request, so this call is also the screen's first load.
		requestData();
		MobclickAgent.onPageStart("CouponPark");
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent
				.onPageEnd("CouponPark");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The handler only hides the dialog, which leaves it attached to this activity's window;
		// dismissing it here removes it before the activity is destroyed.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	public void back() {
		L.i("map0", String.valueOf(map));
		L.i("map", String.valueOf(map));
		finish();

	}

	public void ensure() {
		finish();

	}

}
