/*
 * Shows the logged-in member's parking coupons in a pull-to-refresh list. Each resume and each
 * pull gesture calls requestData, which sends a GET for the member's parking records and, one
 * second after the reply, posts a hide-loading message and then a JSON-convert message to handler.
 * handler runs getListItems on the main thread, which parses the body, sorts coupons by used date,
 * wraps each in a row map and shows either the list or the empty view. GetDataTask runs apart from
 * the request and only closes the refresh indicators after a pause.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.ui.manager.ActivityTitleManager;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Bottom;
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

@Bottom(show = false)
@Title(middleText = "我的停车券", leftButtonClicked = "back", leftButtonBackgroundType = 2)
public class ParkPackage extends BaseActivity {
	Context context;
	private ParkAdapter parkAdapter;
	/**
	 * Page counter, raised by one on each pull-up message.
	 */
	private int iPage = 0;
	/**
	 * Rows handed to ParkAdapter, each map holding one CouponParkingInfo under the key
	 * "CouponParkingInfo"; null makes the next getListItems start a new list.
	 */
	private List<Map<String, Object>> listItems = null;
	private LinearLayout ll_top;
	RelativeLayout myList;
	NoDataView nodataView;
	Dialog loadingDialog;
	/**
	 * Last response body, or null after a failure; the delayed runnables read it from here when
	 * they run, not from the callback argument.
	 */
	private String sJson;
	/**
	 * While true, a convert message clears listItems before parsing, so the new response replaces
	 * the old rows; it is set back to true after every convert.
	 */
	private boolean push = true;
	/**
	 * Message codes for handler; the refresh listener sends the literals 2 and 3, which match the
	 * pull and push codes.
	 */
	private final int HANDLE_MESSAGE_WHAT_REQUESTLIST_PULL = 2;
	private final int HANDLE_MESSAGE_WHAT_REQUESTLIST_PUSH = 3;
	private final int HANDLE_MESSAGE_WHAT_HIDELOADING = 4;
	private final int HANDLE_MESSAGE_WHAT_JSONCONVERT = 5;

	/**
	 * Does no loading; it waits in the background and then stamps and closes the refresh header
	 * and footer.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// Interruption just ends the wait early.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Label pattern is month-day hour:minute.
			@SuppressLint("SimpleDateFormat")
			SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
			String text = mDateFormat.format(new Date(System
					.currentTimeMillis()));
			if (mPullListView != null) {
				mPullListView.setLastUpdatedLabel(text);
				// Both complete calls are made, so whichever direction started the refresh is
				// stopped.
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Formats epoch milliseconds in the default time zone with the full year-to-seconds pattern.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentTime(long date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = format.format(new Date(date));
		return time;
	}

	private PullToRefreshListView mPullListView;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_package);
		ActivityTitleManager.getInstance().init(this);
		ActivityTitleManager.getInstance().setTitle("我的停车券");
		context = this;
		myList = (RelativeLayout) this.findViewById(R.id.my_park_List);
		ll_top = ((LinearLayout) findViewById(R.id.ll_top));
		ll_top.setVisibility(View.GONE);

		// The empty view is added before the list, so the list sits above it; getListItems
		// switches which one is visible.
		nodataView = new NoDataView(context);
		myList.addView(nodataView);
		RelativeLayout.LayoutParams nodataLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		nodataView.setLayoutParams(nodataLp);
		// The rule goes onto the params object already set on the view.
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
						new GetDataTask().execute();
						handler.sendEmptyMessage(2);
					}

					@Override
					public void onPullUpToRefresh(
							IPullToRefresh<ListView> refreshView) {
						new GetDataTask().execute();
						handler.sendEmptyMessage(3);
					}

					@Override
					public void onPullDownScroll(float scrollY) {
					}

					@Override
					public void onPullDownReset(int offsetY) {
					}
				});
		// Pulling up is off; loading more is driven by scrolling to the list's end instead.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);

		mListView.setDrawingCacheBackgroundColor(0);
		// Half-transparent light grey divider, half a dip high after conversion to pixels.
		mListView.setDivider(new ColorDrawable(0x88EEEEEE));
		mListView.setDividerHeight(UnitUtil.dip2px(context, 0.5f));
		mPullListView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		mListView.setVerticalScrollBarEnabled(false);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_MESSAGE_WHAT_REQUESTLIST_PULL:
				requestData();
				break;
			case HANDLE_MESSAGE_WHAT_REQUESTLIST_PUSH:
				iPage += 1;
				requestData();
				break;
			case HANDLE_MESSAGE_WHAT_HIDELOADING:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				break;
			case HANDLE_MESSAGE_WHAT_JSONCONVERT:
				// Drops the old rows so the response below rebuilds the list from scratch.
				if (push) {
					listItems = null;
				}

				// A null body becomes the text "null" here; the parse in getListItems then falls
				// back to an empty list if it throws.
				String json = String.valueOf(msg.obj);
				getListItems(json);

				push = true;
				break;
			}
		}
	};

	private void requestData() {
		LoginHelper mLoginHelper = new LoginHelper(ParkPackage.this);
		// Three-second timeout, and a cache expiry of zero so every GET goes back to the server.
		HttpUtils http = new HttpUtils(3000);
		http.configDefaultHttpCacheExpiry(0);
		String url = "https://m.parking-mall.example/jingfeng/api/v1/member/"+ mLoginHelper.getUserID() +"/parking";
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						L.i("onFailure", error.getExceptionCode() + "");
						error.getCause();
						error.printStackTrace();
						sJson = null;
						// The one-second delay keeps the loading dialog up a moment longer before
						// the rows change.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// Hide-loading is queued before the convert message, so the dialog
								// is dismissed before the list is rebuilt.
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
						// Shown here and dismissed only by the HIDELOADING message.
						loadingDialog.show();
					}


					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The helper's result is not checked; the body is stored and parsed either
						// way.
						ErrorCodeHelper.checkSuccessOrError(ParkPackage.this,
								responseInfo.result, true);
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
					}

				});
	}

	private void getListItems(final String json) {
		try {
			if (listItems == null) {
				listItems = new ArrayList<Map<String, Object>>();
			}
			new CouponParking();
			List<CouponParkingInfo> list;
			try {
				// Any parse error, including a missing items list, leaves an empty list, which
				// ends in the no-data view.
				CouponParking parking = JSONTools.fromJSONString(json, CouponParking.class);
				list = parking.getItems();
			} catch (Exception e) {
				list = new ArrayList<CouponParkingInfo>();
			}
			// Compares rhs to lhs, so dates run newest first: a coupon used later sorts above one
			// used earlier.
			Collections.sort(list, new Comparator<CouponParkingInfo>() {
				@Override
				public int compare(CouponParkingInfo lhs, CouponParkingInfo rhs) {
					return DDUtils.stringToDate(rhs.getUsedDate()).compareTo(
							DDUtils.stringToDate(lhs.getUsedDate()));
				}
			});
			// An empty result tells the list there is no more data, which stops further scroll
			// loading.
			if (list != null && list.size() > 0) {
				mPullListView.setHasMoreData(true);
				for (int i = 0; i < list.size(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					CouponParkingInfo info = list.get(i);
					map.put("CouponParkingInfo", info);
					listItems.add(map);
				}
			} else {
				mPullListView.setHasMoreData(false);
			}
			if (listItems != null) {
				L.i(listItems.toString());
			}

			if (listItems != null && listItems.size() > 0) {
				mListView.setVisibility(View.VISIBLE);
				nodataView.setVisibility(View.GONE);

				// The adapter is built once; later responses only call notifyDataSetChanged on it.
				if (parkAdapter == null) {
					parkAdapter = new ParkAdapter(context, listItems, 0);
					mListView.setAdapter( parkAdapter);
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

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads every time the page comes to the front, including right after onCreate.
		requestData();
		// Analytics page tracking, paired with the end and pause calls in onPause.
		MobclickAgent.onPageStart("ParkPackage");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ParkPackage");
		MobclickAgent.onPause(this);
	}

	/**
	 * Named by the Title annotation as the left button's click handler.
	 */
	public void back() {
		finish();
	}
}
