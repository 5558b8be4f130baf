/*
 * Shows the member's gift exchange history in a pull-to-refresh list under a quick-return header,
 * and delegates JSON parsing and adapter handling to an IFormatJSONData formatter. Pull-down posts
 * a message that clears the formatter's rows and adapter and requests page 0 with a page size of
 * 100. Pull-up requests nothing and only marks the list as complete. Every HTTP outcome reaches
 * the handler one second later as a hide-loading message plus a convert message. The activity
 * keeps mListItems and mAdapter in step with the formatter through its setters and getAdapter.
 */
package com.bradetec.kingmo.activity.old;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.BaseAdapter;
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
import com.bradetec.kingmo.formater.FormatJSONDataGiftHistory;
import com.bradetec.kingmo.formater.IFormatJSONData;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

@Bottom(show = false)
@Title(middleText = "兑换历史", leftButtonClicked = "back", leftButtonBackgroundType = 2, rightButtonBackgroundType = 1)
public class GiftHistoryActivity extends BaseActivity {
	/**
	 * Sent as pagesize with every request; since only page 0 is ever requested, it sets how many
	 * entries one load can ask for.
	 */
	private final int iPageSize = 100;
	/**
	 * Page that pull-down loads; the convert step compares iPage with it to decide whether to
	 * reset the formatter first.
	 */
	private final int iPageDefault = 0;
	private List<Map<String, Object>> mListItems = null;
	private int iPage = iPageDefault;
	private IFormatJSONData mFormater;
	QuickReturnHeaderHelperOfPTRListView mQRHhelper;
	ListView mListView;
	PullToRefreshListView2 mPullListView;
	RelativeLayout showInMiddle;
	private final int HANDLE_MESSAGE_WHAT_REQUESTLIST_PULL = 2;
	private final int HANDLE_MESSAGE_WHAT_REQUESTLIST_PUSH = 3;
	private final int HANDLE_MESSAGE_WHAT_HIDELOADING = 4;
	private final int HANDLE_MESSAGE_WHAT_JSONCONVERT = 5;
	private Handler handler;
	Context context;
	LoginHelper mLoginHelper;
	private Dialog mLoadingDialog;
	private String mRequstUrl;

	private BaseAdapter mAdapter;
	private String mDataListJson;

	private final String TAG = "GiftHistoryActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		mLoginHelper = new LoginHelper(context);
		mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(context,
				R.layout.activity_gift_history_top, 0,true);
		showInMiddle = (RelativeLayout) mQRHhelper.createView();
		setContentView(showInMiddle);
		mListView = mQRHhelper.getListView();
		mPullListView = mQRHhelper.getPullListView();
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
		mLoadingDialog = LoadingDialog.createLoadingDialog(context);
		// The formatter receives the current mListItems and mAdapter, both still null. Later
		// reassignments of these fields reach it only through setListItems and setAdapter.
		mFormater = new FormatJSONDataGiftHistory(mListItems, mPullListView,
				mListView, mAdapter, mQRHhelper, context);
		ActivityTitleManager.getInstance().init(this);
		// Must run before refreshPull, because refreshPull drops its message while handler is
		// null, and then the first load would never start.
		initHandler();
		refreshPull();
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg != null)
					switch (msg.what) {
					case HANDLE_MESSAGE_WHAT_REQUESTLIST_PULL:
						mListItems = null;
						mFormater.setListItems(mListItems);
						mFormater.setAdapter(mAdapter);
						iPage = 0;
						mRequstUrl = String
								.format("https://m.mall.example/mall/api/v1/member/%1$s/gift/history",
										mLoginHelper.getUserID());
						// The template has no query string, so the else branch applies; page 0
						// gives ".../gift/history?page=0&pagesize=100".
						if (mRequstUrl.contains("?"))
							requestList(mRequstUrl
									+ "&page="
									+ iPage
									+ "&pagesize="
									+ iPageSize);
						else
							requestList(mRequstUrl
									+ "?page="
									+ iPage
									+ "&pagesize="
									+ iPageSize);
						break;
					case HANDLE_MESSAGE_WHAT_REQUESTLIST_PUSH:
						// No further page is fetched; pull-up only tells the list there is nothing
						// more to load.
						mPullListView.setHasMoreData(false);
						break;
					case HANDLE_MESSAGE_WHAT_HIDELOADING:
						if (mLoadingDialog != null) {
							mLoadingDialog.cancel();
						}
						break;
					case HANDLE_MESSAGE_WHAT_JSONCONVERT:
						// Only a page-0 result clears the formatter's rows and adapter first; any
						// other page would be passed to the existing ones.
						if (iPage == iPageDefault) {
							mAdapter = null;
							mListItems = null;
							mFormater.setListItems(mListItems);
							mFormater.setAdapter(mAdapter);
						}
						// A failed or rejected request posts a null obj, which String.valueOf
						// turns into the text "null".
						String json = String.valueOf(msg.obj);
						L.i(TAG, json);
						getListItems(json);
						break;
					}
			}
		};
	}

	private void refreshPull() {
		if (handler != null) {
			handler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_REQUESTLIST_PULL);
		}
	}

	private void refreshPush() {
		if (handler != null) {
			handler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_REQUESTLIST_PUSH);
		}
	}

	private void requestList(String url) {
		HttpUtils http = new HttpUtils(3000);
		// Socket read timeout of 3 seconds, on top of the 3-second connection timeout passed to
		// the constructor.
		http.configSoTimeout(3000);
		// A cache expiry of 0 keeps a repeated pull-down from being answered with a cached GET
		// response.
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						mDataListJson = null;
						// Set before the delayed convert message, so the formatter sees the error
						// state when it formats the null body.
						mFormater.setServerConnectionError(true);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								handler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_HIDELOADING);
								Message msg = new Message();
								msg.obj = mDataListJson;
								msg.what = HANDLE_MESSAGE_WHAT_JSONCONVERT;
								handler.sendMessage(msg);
							}
						}, 1000);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mFormater.setServerConnectionError(false);
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(context,
										responseInfo.result, false);

						if (isSuccess) {
							mDataListJson = responseInfo.result;
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									handler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_HIDELOADING);
									Message msg = new Message();
									msg.obj = mDataListJson;
									msg.what = HANDLE_MESSAGE_WHAT_JSONCONVERT;
									handler.sendMessage(msg);
								}
							}, 1000);
						} else {
							// A rejected response is handled like a failure, but with the
							// server-error flag left false: a null body is converted one second
							// later.
							mDataListJson = null;
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									handler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_HIDELOADING);
									Message msg = new Message();
									msg.obj = mDataListJson;
									msg.what = HANDLE_MESSAGE_WHAT_JSONCONVERT;
									handler.sendMessage(msg);
								}
							}, 1000);
						}
					}

					@Override
					public void onStart() {
						mLoadingDialog.show();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}
				});
		Log.i(TAG, "request url:" + url);
	}

	private void getListItems(String mJSON) {
		// The formatter builds the rows from the body, using iPage and iPageDefault to tell a
		// first page from a later one.
		mListItems = mFormater.formatResponseJSON(iPage, iPageDefault, mJSON);
		mAdapter = mFormater.getAdapter();
		// Empty, missing and "null" bodies step iPage back by one; "null" is what a failed request
		// produces through String.valueOf.
		if (mJSON == null || mJSON.equals("") || mJSON.equals("null")) {
			iPage--;
		}
	}

	@Override
	public void onResume() {
		// Only reports the page to analytics; the list is loaded from onCreate and then by
		// pull-down, not on resume.
		super.onResume();
		MobclickAgent.onPageStart(GiftHistoryActivity.class.getSimpleName());
		MobclickAgent.onResume(context);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent
				.onPageEnd(GiftHistoryActivity.class.getSimpleName());
		MobclickAgent.onPause(context);
	}

	public void back() {
		finish();
	}
}
