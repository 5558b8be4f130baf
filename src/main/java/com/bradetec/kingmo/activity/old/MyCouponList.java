/*
 * Shows the signed-in member's coupons, or their gift tickets when the launching intent asks for
 * them, in a pull-to-refresh list with two tabs. All work is routed through one main-thread
 * Handler: a pull-down or tab tap fetches a JSON list over HTTP, then the response is posted back
 * as a message that is handed to one of two JSON formatters. Each formatter builds the rows and
 * adapter; the activity keeps the latest list and adapter and pushes them back into the formatters
 * before each reload.
 */
package com.bradetec.kingmo.activity.old;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.ui.manager.ActivityTitleManager;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Bottom;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Title;
import com.bradetec.kingmo.formater.FormatJSONDataCouponMine;
import com.bradetec.kingmo.formater.FormatJSONDataMyGift;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

@Bottom(show=false)
@Title(middleText="", leftButtonClicked="back", leftButtonBackgroundType=2)
public class MyCouponList extends BaseActivity {

	/**
	 * Tab codes stored in mSelectTab and passed to the formatters through setMenu.
	 */
	public static final int COUPON_USE = 1;
	public static final int COUPON_USED = 2;
	public static final int COUPON_NOT_USE = 3;

	private RelativeLayout rl_can_used,rl_coupon_used;
	private TextView tv_can_used,tv_coupon_used;
	private FormatJSONDataCouponMine mFormater;
	private FormatJSONDataMyGift mFormater2;

	QuickReturnHeaderHelperOfPTRListView mQRHhelper;
	Context context;
	ListView mListView;
	PullToRefreshListView2 mPullListView;
	Dialog mLoadingDialog;	
	private String sJson;
	/**
	 * Page index passed to the formatters; it is reset to iPageDefault on every pull-down.
	 */
	private int iPage = 0;
	private int iPageDefault = 0;

	/**
	 * Starts null and is handed to both formatters in onCreate; the activity and formatters swap
	 * this list and mAdapter back and forth rather than sharing one object.
	 */
	private List<Map<String, Object>> mListItems = null;
	private BaseAdapter mAdapter;
	private Handler handler;
	private String title = "我的券包";
	private int mCouponTypeId = 0;
	/**
	 * Chooses between the gift-ticket endpoint with mFormater2 and the coupon endpoint with
	 * mFormater; it is read from the intent extras.
	 */
	private Boolean isMyGiftList = false;
	private final String TAG = "MyCouponList";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(context,R.layout.park_package_top,0,true);
		setContentView(mQRHhelper.createView());
		mListView = mQRHhelper.getListView();
		mPullListView = mQRHhelper.getPullListView();
		
		// Pull-down reloads from the first page; pull-up only turns off further loading, so there
		// is no paging.
		mQRHhelper.setCallback(new ListViewPTRCallback() {
			
			@Override
			public void onPullUpToRefresh() {
				refreshPush();
			}
			
			@Override
			public void onPullDownToRefresh() {
				refreshPull();
			}
		});
		
		mLoadingDialog = LoadingDialog.createLoadingDialog(context);
		// Both formatters start with a null list and null adapter, because nothing has been loaded
		// yet.
		mFormater = new FormatJSONDataCouponMine(mListItems,mPullListView,mListView,mAdapter,mQRHhelper,context);
		mFormater2 = new FormatJSONDataMyGift(mListItems,mPullListView,mListView,mAdapter,mQRHhelper,context);
		// The handler must exist before refreshPull, which silently does nothing while handler is
		// null. The queued message runs only after onCreate returns, so the extras read below are
		// already set when requestData builds the URL.
		initHandler();
		refreshPull();
		rl_can_used = (RelativeLayout)findViewById(R.id.rl_can_used);
		rl_coupon_used = (RelativeLayout)findViewById(R.id.rl_coupon_used);
		tv_can_used = (TextView)findViewById(R.id.tv_can_used);
		tv_coupon_used = (TextView)findViewById(R.id.tv_coupon_used);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle!=null){
			isMyGiftList = bundle.getBoolean("ismygift",false);
			if(isMyGiftList){
				title="我的礼品券";
			}else{
				title= bundle.getString("name");
				mCouponTypeId = bundle.getInt("in");
			}
			
		}
		ActivityTitleManager.getInstance().init(this);
		ActivityTitleManager.getInstance().setTitle(title);
		setListener();

	}

	/**
	 * 初始化Handler
	 */
	private void initHandler(){
		handler = new Handler(){
			public void handleMessage(Message msg) {
				switch(msg.what){
				case HANDLE_MESSAGE_WHAT_REQUESTLIST_PULL:
					mListItems = null;
					iPage = iPageDefault;
					mFormater.setListItems(mListItems);
					mFormater.setAdapter(mAdapter);
					mFormater2.setListItems(mListItems);
					mFormater2.setAdapter(mAdapter);
					requestData();
					break;
				case HANDLE_MESSAGE_WHAT_REQUESTLIST_PUSH:
					mPullListView.setHasMoreData(false);
					break;
				case HANDLE_MESSAGE_WHAT_HIDELOADING:
					if(mLoadingDialog!=null)mLoadingDialog.cancel();
					break;
				case HANDLE_MESSAGE_WHAT_JSONCONVERT:
					// On the first page, stale rows and the adapter are dropped so the formatter
					// builds a fresh adapter instead of appending.
					if(iPage==iPageDefault){
						mListItems = null;
						mAdapter = null;
						mFormater.setListItems(mListItems);
						mFormater.setAdapter(mAdapter);
						mFormater2.setListItems(mListItems);
						mFormater2.setAdapter(mAdapter);
					}
					// A failed request posts a null obj, and String.valueOf turns it into the text
					// "null", which getListItems then treats as empty.
					String json = String.valueOf(msg.obj);
					getListItems(json);
					break;
				}
			}
		};
	}

	private void refreshPull(){
		if(handler!=null)handler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_REQUESTLIST_PULL);
	}

	private void refreshPush(){
		if(handler!=null)handler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_REQUESTLIST_PUSH);
	}
	/**
	 * Defaults to the first tab; the message codes below are the what values that handleMessage
	 * switches on.
	 */
	private int mSelectTab = COUPON_USE;
	private final int HANDLE_MESSAGE_WHAT_REQUESTLIST_PULL = 2;
	private final int HANDLE_MESSAGE_WHAT_REQUESTLIST_PUSH = 3;
	private final int HANDLE_MESSAGE_WHAT_HIDELOADING = 4;
	private final int HANDLE_MESSAGE_WHAT_JSONCONVERT = 5;
	private void setListener(){
		rl_can_used.setOnClickListener(this);
		rl_coupon_used.setOnClickListener(this);

	}
	@Override
	public void onClick(View v) {
		// Repeated taps that isFastClick flags are ignored, so a second request is not started on
		// top of the first.
		if(FastClickUtil.isFastClick()){
			return;
		}
		switch (v.getId()){
		case R.id.rl_can_used:
			initMenu(COUPON_USE);
			break;
		case R.id.rl_coupon_used:
			initMenu(COUPON_USED);
			break;
		}

	}

	/**
	 * Each case clears the coupon list, highlights the chosen tab's label, records the tab and
	 * reloads. Only mFormater is reset here, and the third case sets both labels to black.
	 */
	private void initMenu(int in){
		switch(in){
		case COUPON_USE:
			mListItems = null;
			mFormater.setListItems(mListItems);
			mFormater.setAdapter(mAdapter);
			tv_can_used.setTextColor(Color.RED);
			tv_coupon_used.setTextColor(Color.BLACK);
			mSelectTab = COUPON_USE;
			requestData();
			
			break;
		case COUPON_USED:
			mListItems = null;
			mFormater.setListItems(mListItems);
			mFormater.setAdapter(mAdapter);
			tv_coupon_used.setTextColor(context.getResources().getColor(R.color.textColorContentImportant));
			tv_can_used.setTextColor(Color.BLACK);
			mSelectTab = COUPON_USED;
			requestData();
			
			break;
		case COUPON_NOT_USE:
			mListItems = null;
			mFormater.setListItems(mListItems);
			mFormater.setAdapter(mAdapter);
			tv_can_used.setTextColor(Color.BLACK);
			tv_coupon_used.setTextColor(Color.BLACK);
			mSelectTab = COUPON_NOT_USE;
			requestData();
			
			break;
		}

	}

	private void requestData(){

		LoginHelper mLoginHelper = new LoginHelper(this);
		// 3000 is the HttpUtils connection timeout in milliseconds; cache expiry 0 keeps a GET
		// from being answered from xUtils' cache.
		HttpUtils http = new HttpUtils(3000);
		// The coupon URL carries the user ID and mCouponTypeId, which is 0 unless the intent
		// supplies one; the gift-ticket URL replaces it entirely.
		String url = "https://m.mall.example/mall/api/v1/member/"+mLoginHelper.getUserID()+"/coupons?type="+mCouponTypeId;
		if(isMyGiftList){
			url = "https://m.mall.example/mall/api/v1/member/"+mLoginHelper.getUserID()+"/giftticket";
		}
		http.configCurrentHttpCacheExpiry(0);
		L.i("MyCouponList",url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {	
			@Override
			public void onStart() {
				mLoadingDialog.show();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				L.i("onFailure",""+arg0.getExceptionCode());
				arg0.getCause();
				arg0.printStackTrace();

				// A failure is reported as a null body, with the coupon formatter flagged as a
				// connection error, and it then follows the same delayed path as a success.
				sJson = null;
				mFormater.setServerConnectionError(true);
				// After 1000 ms the loading dialog is hidden and the body is sent as a JSONCONVERT
				// message. sJson is read when the runnable runs, not when the response arrives.
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						handler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_HIDELOADING);

						Message msg = new Message();
						msg.obj = sJson;
						msg.what = HANDLE_MESSAGE_WHAT_JSONCONVERT;
						handler.sendMessage(msg);
					}
				},1000);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				mFormater.setServerConnectionError(false);
				// The raw body goes to ErrorCodeHelper first; it is stored for formatting whatever
				// that call reports.
				ErrorCodeHelper.checkSuccessOrError(context,arg0.result,true);
				sJson = arg0.result;
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						handler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_HIDELOADING);
						Message msg = new Message();
						msg.obj = sJson;
						L.i("requestData+url",sJson);
						msg.what = HANDLE_MESSAGE_WHAT_JSONCONVERT;
						handler.sendMessage(msg);
					}
				},1000);
			}
		});
	}
	
	/**
	 * Picks the formatter by list type, tells it the current tab, and takes back the list and
	 * adapter it built from the JSON. When the body is null, empty or "null", iPage is
	 * decremented, for example from 0 to -1, and the next pull-down resets it.
	 */
	private void getListItems(String mJSON){
		if(isMyGiftList){
			mFormater2.setMenu(mSelectTab);
			mListItems = mFormater2.formatResponseJSON(iPage, iPageDefault, mJSON);
			mAdapter = mFormater2.getAdapter();
			if(mJSON==null||mJSON.equals("")||mJSON.equals("null")){
				iPage = iPage - 1;
			}
		}else{
			mFormater.setMenu(mSelectTab);
			mListItems = mFormater.formatResponseJSON(iPage, iPageDefault, mJSON);
			mAdapter = mFormater.getAdapter();
			if(mJSON==null||mJSON.equals("")||mJSON.equals("null")){
				iPage = iPage - 1;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// The page-start and resume calls pair with the page-end and pause calls in onPause, so
		// the analytics page time covers only while the activity is in front.
		MobclickAgent.onPageStart("MyCouponList");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("MyCouponList");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Named by leftButtonClicked in the Title annotation, so the title bar's left button closes
	 * the activity.
	 */
	public void back(){
		this.finish();
	}

}
