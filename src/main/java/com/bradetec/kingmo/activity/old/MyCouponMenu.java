/*
 * Shows the signed-in user's coupon types as a pull-to-refresh list. Each row has an icon and a
 * name, plus a count of usable and soon-to-expire coupons when the server reports one. A refresh
 * clears the list and fetches the coupon-type catalogue. A successful reply is cached with no
 * practical expiry, and a failed request falls back to that cache. After a one-second delay the
 * JSON reaches getListItems through the handler; it builds row maps and then fetches per-user
 * counts, and both outcomes of that second request end in setAdapter.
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
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.ui.manager.ActivityTitleManager;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Bottom;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Title;
import com.bradetec.kingmo.adapter.ListViewCouponMenuAdapter;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.CouponCountType;
import com.bradetec.kingmo.bean.CouponTypeInfo;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.library.utils.ACache;
import com.bradetec.library.utils.MD5;
import com.bradetec.library.utils.UnitUtil;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.NoDataView;
import com.bradetec.library.view.ptr.IPullToRefresh;
import com.bradetec.library.view.ptr.OnRefreshListener;
import com.bradetec.library.view.ptr.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的卡券主菜单
 */
@Title(middleText = "我的券包", leftButtonBackgroundType = 2, leftButtonClicked = "back")
@Bottom(show = false)
public class MyCouponMenu extends BaseActivity {
	/**
	 * Wrapper created in onCreate; mListView is the ListView inside it, and that ListView holds
	 * the adapter.
	 */
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private ListViewCouponMenuAdapter mAdapter;
	/**
	 * Row data for the adapter; each map carries "icon", "id" and "name", and optionally "desc".
	 * It is set to null at the start of each refresh and each conversion, so rows are never
	 * appended to a previous result.
	 */
	private List<Map<String, Object>> listItems = null;
	/**
	 * These codes resolve to 2, 4 and 5; they only need to differ so the handler's switch can tell
	 * them apart.
	 */
	private final int HANDLE_MESSAGE_WHAT_REQUESTLIST_PULL = 1 + 1;
	private final int HANDLE_MESSAGE_WHAT_HIDELOADING = 2 + 2;
	private final int HANDLE_MESSAGE_WHAT_JSONCONVERT = 2 + 3;
	private final String TAG = "MyCouponMenu";
	Context context;
	Dialog loadingDialog;
	RelativeLayout myListContainer;
	NoDataView nodataView;
	/**
	 * Last coupon-type JSON, from the server or the cache; getListItems parses this field, and it
	 * stays null after a failed request with no cached copy.
	 */
	private String sJson;
	private final String KEY_SUFFIX_FOREVER = "_FOREVER";
	/**
	 * Set on a request failure and read by setAdapter to choose the server-error text for the
	 * empty view; nothing here sets it back to false.
	 */
	private Boolean mServerConnectionError = false;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_coupon_menu);
		ActivityTitleManager.getInstance().init(this);
		context = this;
		// The cache must exist before refreshPull runs at the end of onCreate, since either
		// request outcome reads or writes it.
		mAcache = ACache.get(context);
		myListContainer = (RelativeLayout) findViewById(R.id.my_coupon_menu_List);
		nodataView = new NoDataView(context);
		// The empty-state view and the list share this container; setAdapter makes one of them
		// visible and hides the other.
		myListContainer.addView(nodataView);
		RelativeLayout.LayoutParams nodataLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		nodataView.setLayoutParams(nodataLp);
		// The rule is added after setLayoutParams on the same params object. It still applies
		// because it is only read during layout.
		nodataLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		nodataView.setVisibility(View.GONE);
		mPullListView = new PullToRefreshListView(context);
		myListContainer.addView(mPullListView);
		mListView = mPullListView.getRefreshableView();

		loadingDialog = LoadingDialog.createLoadingDialog(context);
		mPullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownScroll(float scrollY) {

			}

			@Override
			public void onPullDownToRefresh(IPullToRefresh<ListView> refreshView) {
				refreshPull();
			}

			@Override
			public void onPullUpToRefresh(IPullToRefresh<ListView> refreshView) {

			}

			@Override
			public void onPullDownReset(int scrollY) {

			}
		});
		// Only pull-down refresh is used, so onPullDownToRefresh is the only listener callback
		// that does work.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(false);
		mListView.setDrawingCacheBackgroundColor(0x00);
		mListView.setDivider(new ColorDrawable(0x88EEEEEE));
		mListView.setDividerHeight(UnitUtil.dip2px(context, 0.5f));
		mPullListView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		mListView.setVerticalScrollBarEnabled(false);

		refreshPull();

	}

	/**
	 * Starts two independent things: the timer task that ends the pull animation after about 1.5
	 * s, and the handler message that clears rows and issues the request. The handler field is set
	 * by its initializer before onCreate runs.
	 */
	private void refreshPull() {
		new GetDataTask().execute();
		if (handler != null) {
			handler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_REQUESTLIST_PULL);
		}

	}

	/**
	 * 将时间戳格式化为字符串
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentTime(long date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(new Date(date));
	}

	private ACache mAcache;

	/**
	 * Reads the copy stored by putCache under the same key, the MD5 of the URL plus "_FOREVER". A
	 * missing or empty entry changes nothing and leaves sJson as the caller set it.
	 */
	private void loadFromCacheForever(String url) {
		String key = MD5.getMD5(url) + "_FOREVER";
		String value = mAcache.getAsString(key);
		if (value != null && !value.equals("")) {
			sJson = value;
			// After one second the loading dialog is hidden and a conversion message carrying the
			// cached JSON is queued.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					handler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_HIDELOADING);
					Message msg = new Message();
					msg.obj = sJson;
					msg.what = HANDLE_MESSAGE_WHAT_JSONCONVERT;
					handler.sendMessage(msg);
				}
			}, 1000);
			Log.i(TAG, "load from cache_forever");
		}

	}

	public void putCache(String url, String ret) {
		String key = MD5.getMD5(url) + KEY_SUFFIX_FOREVER;
		// Integer.MAX_VALUE as the save time keeps the entry until the next successful reply
		// overwrites it.
		mAcache.put(key, ret, Integer.MAX_VALUE);
	}

	private void requestData() {
		loadingDialog.show();
		// 创建一个httpUtils负责发送http请求
		HttpUtils http = new HttpUtils(3000);
		http.configCurrentHttpCacheExpiry(0);
		String url = "https://m.mall.example/mall/api/v1/coupon/typeinfo";
		L.i(TAG, url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				L.i("onFailure", error.getExceptionCode() + "");
				error.getCause();
				error.printStackTrace();
				String url = "https://m.mall.example/mall/api/v1/coupon/typeinfo";
				// Cleared first so that, with no cached copy, the conversion below finds nothing
				// to parse and yields an empty list.
				sJson = null;
				loadFromCacheForever(url);
				loadingDialog.hide();
				// Makes setAdapter show the server-error text if the list ends up empty.
				mServerConnectionError = true;
				// Queued whether or not the cache hit; each conversion rebuilds the rows from
				// scratch, so a repeated message gives the same list.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Message msg = new Message();
						msg.obj = sJson;
						msg.what = HANDLE_MESSAGE_WHAT_JSONCONVERT;
						handler.sendMessage(msg);
					}
				}, 1000);

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadingDialog.hide();
				// 连接成功
				Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(context, responseInfo.result, true);
				if (isSuccess) {
					sJson = responseInfo.result;
					String url = "https://m.mall.example/mall/api/v1/coupon/typeinfo";
					// Overwrites the cached copy, so a later failure shows this data.
					putCache(url, responseInfo.result);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							Message msg = new Message();
							msg.obj = sJson;
							msg.what = HANDLE_MESSAGE_WHAT_JSONCONVERT;
							handler.sendMessage(msg);
						}
					}, 1000);
				}
			}
		});
	}

	/**
	 * 把api返回的json格式数据存放到一个list中
	 */
	private void getListItems(String json) {
		try {
			if (listItems == null) {
				listItems = new ArrayList<Map<String, Object>>();
			}
			String mHost = null;
			String mContextPath = null;
			String mSchema = null;
			APIResultInfo<List<CouponTypeInfo>> apiInfo = new APIResultInfo<List<CouponTypeInfo>>();
			List<CouponTypeInfo> list;
			try {
				Gson gson = new Gson();
				// Any parse error, including null input (Gson returns null, so getItems throws),
				// falls back to an empty list, which takes the no-more-data branch below.
				apiInfo = gson.fromJson(sJson, new TypeToken<APIResultInfo<List<CouponTypeInfo>>>() {
				}.getType());
				list = apiInfo.getItems();
				mHost = apiInfo.getHost();
				mContextPath = apiInfo.getContextPath();
				mSchema = apiInfo.getSchema();
			} catch (Exception e) {
				list = new ArrayList<CouponTypeInfo>();
			}
			// A null items field also takes the else branch.
			if (list != null && list.size() > 0) {
				mPullListView.setHasMoreData(true);
				for (int i = 0; i < list.size(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					CouponTypeInfo userCoupon = list.get(i);
					boolean isException = false;
					Exception e = null;

					try {
						// If this throws, the error is printed and the row is still added with
						// only id and name.
						String url = JSONTools.formatURL(userCoupon.getIcon(), mSchema, mHost, mContextPath, 180);
						map.put("icon", url);
					} catch (Exception e1) {
						isException = true;
						e = e1;
					}
					// Each of these while loops runs at most once: it prints the stored exception
					// and resets the flag.
					while (isException) {
						e.printStackTrace();
						isException = false;

					}
					try {
						map.put("id", userCoupon.getId());
					} catch (Exception e2) {
						isException = true;
						e = e2;
					}
					while (isException) {
						e.printStackTrace();
						isException = false;
					}
					try {
						map.put("name", userCoupon.getName());
					} catch (Exception e3) {
						isException = true;
						e = e3;
					}
					while (isException) {
						e.printStackTrace();
						isException = false;
					}
					// A row is kept when at least one key was put.
					if (map != null && map.size() > 0) {
						listItems.add(map);
					}
				}
			} else {
				mPullListView.setHasMoreData(false);
			}
			// Counts are fetched even when no rows were built, so the empty view still appears
			// through setAdapter.
			requestHttpCouponTypeCount();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestHttpCouponTypeCount() {

		loadingDialog.show();
		LoginHelper mLoginHelper = new LoginHelper(context);
		// The count endpoint is keyed by the signed-in user's ID from LoginHelper.
		String url = "https://m.mall.example/mall/api/v1/member/" + mLoginHelper.getUserID() + "/coupons/info";
		// 创建一个httpUtils负责发送http请求
		HttpUtils http = new HttpUtils(3000);
		http.configDefaultHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadingDialog.hide();
				L.i(TAG, "result:" + responseInfo.result);
				L.i(TAG, "statusCode:" + responseInfo.statusCode);
				// 连接成功
				Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(context, responseInfo.result, false);
				if (isSuccess) {
					showCouponCounts(responseInfo.result);
				}
				// Runs on every successful reply, accepted or not, so the list appears even
				// without counts.
				setAdapter();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				error.printStackTrace();
				loadingDialog.hide();
				// A failed count request still shows the rows already built.
				setAdapter();
			}
		});
	}

	/**
	 * 把api返回的各类卡券数量填入列表项
	 */
	private void showCouponCounts(String sJson) {
		// Same fallback as in getListItems: any parse error gives an empty list, and no row is
		// changed.
		APIResultInfo<List<CouponCountType>> apiInfo = new APIResultInfo<List<CouponCountType>>();
		List<CouponCountType> list;
		try {
			Gson gson = new Gson();
			apiInfo = gson.fromJson(sJson, new TypeToken<APIResultInfo<List<CouponCountType>>>() {
			}.getType());
			list = apiInfo.getItems();
		} catch (Exception e) {
			list = new ArrayList<CouponCountType>();
		}
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				try {
					CouponCountType couponCountType = list.get(i);
					if (couponCountType != null && listItems != null && listItems.size() > 0) {
						for (int j = 0; j < listItems.size(); j++) {
							Map<String, Object> map = listItems.get(j);
							// Counts are matched to rows by comparing the coupon type's name with
							// the row's "name", and every row with that name gets the text. A
							// count with a null type or name throws, and the catch below skips
							// that entry.
							if (couponCountType.getCouponType().getName().equals(map.get("name"))) {
								if (couponCountType.getCount() > 0) {
									int count = couponCountType.getCount();
									// For count 3 and willInvalidCount 1 this builds
									// "可用3张,即将到期1张"; with willInvalidCount 0 it is only "可用3张". A
									// count of 0 leaves "desc" unset.
									String text = "可用" + count + "张";
									if (couponCountType.getWillInvalidCount() > 0) {
										text += ",即将到期" + couponCountType.getWillInvalidCount() + "张";
									}
									map.put("desc", text);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * With rows, a new adapter is built whenever mAdapter is null, which each conversion ensures;
	 * without rows, the empty view is shown, and tapping it starts a new refresh.
	 */
	private void setAdapter() {
		if (listItems != null && listItems.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			nodataView.setVisibility(View.GONE);
			if (mAdapter == null) {
				mAdapter = new ListViewCouponMenuAdapter(context, listItems);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		} else {
			mListView.setVisibility(View.GONE);
			nodataView.setVisibility(View.VISIBLE);
			if (mServerConnectionError) {
				nodataView.setText(context.getResources().getString(R.string.my_message_serverconnectionerror));
			}
			nodataView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					refreshPull();
				}
			});
		}
	}

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_MESSAGE_WHAT_REQUESTLIST_PULL:
				// Clearing rows before the request means a failed request with no cache ends in
				// the empty view.
				listItems = null;
				requestData();
				break;
			case HANDLE_MESSAGE_WHAT_HIDELOADING:
				if (loadingDialog != null) {
					loadingDialog.hide();
				}
				break;
			case HANDLE_MESSAGE_WHAT_JSONCONVERT: {
				// Dropping the adapter makes setAdapter attach a fresh one, since the new
				// listItems is a different list object from the one the old adapter was given.
				listItems = null;
				mAdapter = null;
				String json = String.valueOf(msg.obj);
				getListItems(json);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Loads nothing: it waits in the background and then closes the pull indicator, so the
	 * spinner's timing does not depend on the network requests.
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
			SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
			String label = mDateFormat.format(new Date(System.currentTimeMillis()));
			if (mPullListView != null) {
				mPullListView.setLastUpdatedLabel(label);
				// Both completion calls run, even though pull-up loading is off, so the view
				// leaves any refreshing state.
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
			}
			super.onPostExecute(result);
		}
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		// Cancelling on stop keeps the dialog from staying up after the activity is hidden; a
		// later request shows it again.
		if (loadingDialog != null) {
			loadingDialog.cancel();
		}
		super.onStop();
	}

	public void back() {
		this.finish();
	}
}
