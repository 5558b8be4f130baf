/*
 * Shows a horizontally paged list of web pages, with one WebView per item fetched from a paged
 * list API. An optional type filter is picked from a drop-down. onCreateView first fetches the
 * type list, and each outcome (network, cache or failure) reaches initPop, which resets the paging
 * state and requests page 0. Each returned page appends one WebView per item. An empty page ends
 * loading and adds copies of the first and last items at the ends so the pager can wrap around.
 * Pages talk back through a JS interface that posts to mBroserHandler, and a broadcast reloads
 * everything starting from the type request.
 */
package com.bradetec.kingmo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.PinjianAdapter;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.OneKeyShareBean;
import com.bradetec.kingmo.bean.PinjianBean;
import com.bradetec.kingmo.bean.Type;
import com.bradetec.kingmo.helper.ShareSDKHelper;
import com.bradetec.kingmo.helper.common.WebViewHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.javascript.BrowserJSInterface;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.callback.MyPopupWindowCallback;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.utils.UnitUtil;
import com.bradetec.library.view.MyPopupWindowStyle2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TabPinjianFragment extends Fragment implements ViewPager.OnPageChangeListener,View.OnClickListener{

	private FragmentActivity mActivity;
	private View mView;
	private WebView mNowWebview = null;
	
	private ViewPager mViewPager;
	private PagerAdapter webAdapter;
	private LayoutInflater mLayoutInflater;
	private List<View> mViewList;
	private TextView tv_tab_1;
	private View rl_tab_1;
	private ImageView iv_tab_1_on;
	private ImageView iv_tab_1_off;
	private View rl_overlay;
	
	private List<PinjianBean> mPinjianList; 
	private List<Type> mListTypes;
	/**
	 * This is the zero-based page index sent in the query. It is decremented again on failure or
	 * on an empty result, so the same page is requested the next time the last view is selected.
	 */
	private int pageNumber = 0;
	private int pageSize = 10;
	/**
	 * Switches onPageSelected from load-more mode (false) to wrap-around mode (true).
	 */
	private	Boolean isNomoreData = false;
	private List<String> mListItems;
	private MyPopupWindowStyle2 pop;
	
	/**
	 * Index into both mListItems and mListTypes. It stays -1 until a type list loads, and while it
	 * is -1 the type is left out of the list request.
	 */
	private int mSelectTab = -1;

	/**
	 * JS调用，接收低点传递的数据
	 * 
	 * 
	 */
	public static final int WHAT_SHARE_ONEKEY = 0;
	public static final int WHAT_SHARE_SHOWBUTTON = 1;
	/**
	 * Handles the two message codes above. BrowserJSInterface receives this handler, so
	 * JavaScript-triggered calls arrive here.
	 */
	private Handler mBroserHandler;

	private final String mPageName = getClass().getName();

	/**
	 * 广播
	 */
	private final String TAG = "TabPinjianFragment";

	FreshReceiver receiver3;
	/**
	 * Receiving this action makes FreshReceiver reload the types and then the list.
	 */
	public static final String BROADCAST_ACTION_NAME_FRESH = "android.intent.action.macalline.TabpinjianFramgne.ReceiveReceiver";
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = (FragmentActivity) context;
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_pinjian, container, false);
		mLayoutInflater = inflater;
		initHandler();
		initView();
		setToolBar();
		// initHandler and initView must run before this: the request chain it starts creates
		// WebViews that take mBroserHandler, and it fills mViewPager.
		reqeusetPopItem();
		
		initOverlay();
		
		
		
		registerReceiver();
		return mView;
	}

	/**
	 * Resets the list, views and paging, then requests page 0. The old pages disappear when the
	 * next result rebuilds the adapter.
	 */
	private void requestList() {
		initData();
		requestPinjianList();
	}

	private void initHandler() {
		mBroserHandler = new Handler() {
			public void handleMessage(Message msg) {
				// For this code msg.obj must be a OneKeyShareBean, or the cast throws.
				if (msg.what == WHAT_SHARE_ONEKEY) {
					OneKeyShareBean onkBean = (OneKeyShareBean) msg.obj;
					shareOneKey(onkBean);
				} else if (msg.what == WHAT_SHARE_SHOWBUTTON) {
					ToolBarManager
							.getInstance()
							.setRight(R.drawable.ic_share_white_24dp,
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											if(mNowWebview != null){
												// The button does not share by itself; it runs
												// publicjs.shareToApp() in the page currently shown,
												// which is tracked in mNowWebview.
												mNowWebview.loadUrl("javascript:publicjs.shareToApp()");
											}
										}
									});
					ToolBarManager.getInstance().setRightPadding(UnitUtil.dip2px(mActivity, 13));
				}
			}
		};
	}

	private void shareOneKey(OneKeyShareBean onkBean) {

		try {
			ShareSDKHelper.showShare(mActivity, onkBean.getName(),
					onkBean.getUrl(), onkBean.getUrl(), onkBean.getDesc(),
					onkBean.getImageurl(),
					getResources().getString(R.string.app_name),
					onkBean.getUrl());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void initOverlay() {
		
		rl_overlay = mView.findViewById(R.id.rl_overlay);
		rl_overlay.setVisibility(View.GONE);
		
		// The handler is created on the main thread and the worker only sleeps, so the overlay
		// appears about 2500 ms after the view is created. It then consumes every touch and hides
		// itself on ACTION_UP.
		final Handler handler = new Handler(){

			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				rl_overlay.setVisibility(View.VISIBLE);
				rl_overlay.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_UP){
							rl_overlay.setVisibility(View.GONE);
						}
						return true;
					}
				});
			}
			
		};
		
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				SystemClock.sleep(2500);
				handler.sendEmptyMessage(0);
			}
		});
		thread.start();
	}
	
	private void setToolBar() {
		ToolBarManager.getInstance().init(mActivity, mView);
		ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_pinjian_title));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}

	private void initData() {
		mPinjianList = new ArrayList<>();
		mViewList = new ArrayList<>();
		pageNumber = 0;
		isNomoreData = false;
		
		mHelper = new HttpGetCacheHelper(mActivity);
	}

	private void addDataToViewList(List<PinjianBean> list) {
		if (list != null && list.size() > 0) {
			for (PinjianBean pinjianBean : list) {
				View view = getPinjianView(pinjianBean);
				mViewList.add(view);
			}
			// Page 0 starts at item 0. Later pages restore the current item because setWebAdapter
			// installs a new adapter. For example, with 10 views and the user on index 9, loading
			// page 1 gives 20 views and restores index 9.
			int current = pageNumber > 0 ? mViewPager.getCurrentItem() : 0;
			setWebAdapter();
			mViewPager.setCurrentItem(current, false);
			mNowWebview = (WebView) mViewList.get(current).findViewById(R.id.webView);

		}
	}

	private View getPinjianView(PinjianBean pinjianBean) {
		View webLayout = mLayoutInflater.inflate(R.layout.layout_pinjian, null);

		WebView mWebView = (WebView) webLayout.findViewById(R.id.webView);
		WebViewHelper.setWebView(mActivity,mWebView);
		String toUrl = pinjianBean.getUrl();
		mWebView.loadUrl(toUrl);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.i("TabPinjianFragment", "onPageFinished");

				try {
					Log.d("TabPinjianFragment", Build.BRAND.toLowerCase()
							+ ",,," + Build.PRODUCT.toLowerCase());
					// On devices whose brand or product contains "zte", the interface is attached
					// again after every finished page, on top of the one added when the view is
					// created.
					if (Build.BRAND.toLowerCase().contains("zte")
							|| Build.PRODUCT.toLowerCase().contains("zte")) {
						addJavascriptInterface(view);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.i("TabPinjianFragment", "onPageStarted");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("TabPinjianFragment", "shouldOverrideUrlLoading");
				Log.i("TabPinjianFragment", url);
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.i("TabPinjianFragment", "errorCode:" + errorCode);// 获得错误代码值
				Log.i("TabPinjianFragment", "description:" + description); // 获得错误的描述信息
				Log.i("TabPinjianFragment", "failingUrl:" + failingUrl);// 获得失败的URL
			}
		});

		addJavascriptInterface(mWebView);

		return webLayout;
	}

	private void addJavascriptInterface(WebView webView) {
		// removeJavascriptInterface exists only from API 11. Removing before adding keeps a single
		// BradeTecAndroidClient object per WebView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.removeJavascriptInterface("BradeTecAndroidClient");
		}
		webView.addJavascriptInterface(new BrowserJSInterface(mActivity,
				mBroserHandler), "BradeTecAndroidClient");
	}

	/**
	 * Runs when the server returns an empty page. With items A, B, C the views become [C', A, B,
	 * C, A']: a fresh copy of the last item at index 0 and a fresh copy of the first at the end.
	 * onPageSelected uses this layout to wrap around.
	 */
	private void addInflatyViewList() {
		isNomoreData = true;
		if (mPinjianList != null && mPinjianList.size() > 0) {
			PinjianBean pinjianBeanFirst = mPinjianList.get(0);
			PinjianBean pinjianBeanLast = mPinjianList.get(mPinjianList.size() - 1);

			View view = getPinjianView(pinjianBeanFirst);
			mViewList.add(view);

			View view2 = getPinjianView(pinjianBeanLast);
			mViewList.add(0, view2);

		}
		setWebAdapter();
	}
	private void initView() {
		mViewPager = (ViewPager)mView.findViewById(R.id.pinjianViewPager);
		mViewPager.removeOnPageChangeListener(this);
		mViewPager.addOnPageChangeListener(this);
	}

	
	
	private void setWebAdapter() {
		// mViewList is null only before the first initData; in that case the pager is hidden
		// instead of given an adapter.
		if(mViewList != null){
			webAdapter = new PinjianAdapter(mViewList);
			mViewPager.setAdapter(webAdapter);
			mViewPager.setVisibility(View.VISIBLE);
		}else{
			mViewPager.setVisibility(View.GONE);
		}
	}

	private void reqeusetPopItem(){
		HttpGetCacheHelper helper = new HttpGetCacheHelper(mActivity);
		// Network is tried first. On failure initPop still runs, using whatever mListItems holds
		// from an earlier load, or null.
		String apiUrl = "https://m.mall.example/api/v1/news/types";
		helper.loadFromHttpFirst(apiUrl, new HttpGetCacheCallback<String>() {

			@Override
			public void onHttpSuccess(ResponseInfo<String> responseInfo) {
				formatTypeJSON(responseInfo.result);
			}

			@Override
			public void onHttpFailure(HttpException error, String msg) {
				initPop();
			}

			@Override
			public void onCacheSuccess(String responseInfo) {
				formatTypeJSON(responseInfo);
			}
		});
	}

	private void formatTypeJSON(String mJSON){
		try {
			Gson gson = new Gson();
			APIResultInfo<List<Type>> apiResult = new APIResultInfo<>();
			// The instance created on the line above is replaced here. Names are added in the same
			// order, so a popup index also indexes mListTypes.
			apiResult = gson.fromJson(mJSON,new TypeToken<APIResultInfo<List<Type>>>(){}.getType());
			mListTypes = apiResult.getItems();
			if(mListTypes != null && mListTypes.size() > 0){
				mListItems = new ArrayList<>();
				for(Type type:mListTypes){
					mListItems.add(type.getName());
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}

		// Also runs after a JSON syntax error, so the list is still requested.
		initPop();

	}

	private void initPop() {
		tv_tab_1 = (TextView)mView.findViewById(R.id.tv_tab_1);
		rl_tab_1 = mView.findViewById(R.id.rl_tab_1);
		// Both branches request the list. Only this branch shows the filter and sets mSelectTab to
		// 0, which adds the first type's id to the request.
		if(mListItems != null && mListItems.size() > 0){
			rl_tab_1.setVisibility(View.VISIBLE);
			rl_tab_1.setOnClickListener(this);

			iv_tab_1_on = (ImageView) mView.findViewById(R.id.iv_tab_1_on);
			iv_tab_1_off = (ImageView) mView.findViewById(R.id.iv_tab_1_off);
			
			mSelectTab = 0;
			showSelectTextView();
			requestList();

		}else{
			rl_tab_1.setVisibility(View.GONE);
			requestList();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_tab_1:
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				} else {
					MyPopupWindowCallback callback = new MyPopupWindowCallbackTab();
					showPopupWindow(mListItems,mSelectTab,rl_tab_1,callback);
				}
				break;
		}
	}

	private void showPopupWindow(List<String> mListItems, int selectTab, View parentView, MyPopupWindowCallback callback) {
		// The cast binds to getScreenWidth() before the multiply, so the popup is half the screen
		// width; for example, 1080 px gives 540.
		pop = new MyPopupWindowStyle2(
				mActivity,
				mListItems,
				callback,
				(int)new ScreenUtils(mActivity).getScreenWidth()*5/10,
				selectTab,
				mActivity.getResources().getColor(
						R.color.textColorPopupNormal),
				mActivity.getResources()
						.getColor(R.color.textColorPopupNormal));
		pop.showAsDropDown(parentView);
	}

	private class MyPopupWindowCallbackTab implements MyPopupWindowCallback{

		/**
		 * Showing and dismissing the popup swap the two arrow images.
		 */
		@Override
		public void onDismiss() {
			iv_tab_1_on.setVisibility(View.VISIBLE);
			iv_tab_1_off.setVisibility(View.GONE);
		}

		@Override
		public void onShow() {
			iv_tab_1_on.setVisibility(View.GONE);
			iv_tab_1_off.setVisibility(View.VISIBLE);
		}

		@Override
		public void onClick(int position) {
			// Choosing an entry restarts from page 0 filtered by the new type.
			mSelectTab = position;
			showSelectTextView();
			requestList();
		}
	}

	private void showSelectTextView() {
		if(mListItems != null){
			// mSelectTab must be a valid index into mListItems here.
			String text = mListItems.get(mSelectTab);
			tv_tab_1.setText(text);
			iv_tab_1_on.setVisibility(View.VISIBLE);
			
			hideShare();
			
		}
	}

	private void hideShare() {
		ToolBarManager.getInstance().init(mActivity, mView);
		ToolBarManager.getInstance().hideRight();
	}
	
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		
		// Every page change hides the share button. The newly shown page must send
		// WHAT_SHARE_SHOWBUTTON again to get it back.
		hideShare();
		if(!isNomoreData){
			try {
				
				//请求下一页
				if (position == mViewList.size() - 1) {
					// Reaching the last view loads the next page; for example, with 10 views,
					// selecting index 9 requests page 1.
					pageNumber++;
					requestPinjianList();
				} 
				mNowWebview = (WebView) mViewList.get(position).findViewById(R.id.webView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}else{
			//如果position越界则跳为第一页
			try {
				
				// In wrap-around mode with views [C', A, B, C, A'] (size 5), landing on index 0
				// jumps to 3 (the real C). Landing on index 4, which is above size-2 = 3, jumps to
				// 1 (the real A). With a single item there is no wrapping.
				int newPosition = position % mViewList.size();
				if(mPinjianList!=null && mPinjianList.size() > 1){
					if(newPosition == 0){
						newPosition = mViewList.size() -2;
						delayToSetItem(mViewList.size() -2);
					}
					if(newPosition > mViewList.size() -2){
						newPosition = 1;
						delayToSetItem(1);
					}
					mNowWebview = (WebView) mViewList.get(newPosition).findViewById(R.id.webView);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * The handler is created on the calling (main) thread. The worker waits 500 ms, then the pager
	 * is moved to the given position without animation.
	 */
	private void delayToSetItem(final int position) {
		final Handler handler = new Handler(){

			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				mViewPager.setCurrentItem(position,false);
			}

		};
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(500);
					handler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	private HttpGetCacheHelper mHelper;
	private void requestPinjianList(){

		// For example, page 0 gives "...list?page=0&pagesize=10"; "&type=<id>" is appended when a
		// type is selected.
		String apiUrl = "https://m.mall.example/api/v1/onshow/list?page="+pageNumber+"&pagesize="+pageSize;

		if(mListTypes != null && mListTypes.size()>0 && mSelectTab >= 0){
			try{
				apiUrl = apiUrl+"&type="+mListTypes.get(mSelectTab).getId();
			}catch (Exception e){
				e.printStackTrace();
			}

		}

		// mHelper is created in initData, so requestList must have run before any call here.
		mHelper.loadFromHttpFirst(apiUrl,
				new HttpGetCacheCallback<String>() {

					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						formatJSON(result);
					}

					@Override
					public void onHttpFailure(HttpException error, String msg) {
						// Undoes the increment from onPageSelected so the same page is asked for
						// again.
						if(pageNumber >=1){
							pageNumber--;
						}
					}

					@Override
					public void onCacheSuccess(String responseInfo) {
						formatJSON(responseInfo);
					}
				});

		// initView removes this fragment as a pager listener before adding it again, so repeated
		// calls do not register it twice.
		initView();

	}

	private void formatJSON(String mJSON) {
		try {

			Gson gson = new Gson();
			// Items are parsed only when ErrorCodeHelper reports success; otherwise nothing
			// changes.
			Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity,mJSON);
			if(isSuccess){
				APIResultInfo<List<PinjianBean>> apiResult = new APIResultInfo<List<PinjianBean>>();
				apiResult = gson.fromJson(mJSON, new TypeToken<APIResultInfo<List<PinjianBean>>>() {}.getType());

				List<PinjianBean> list = apiResult.getItems();
				if( list != null && list.size() > 0){
					addDataToViewList(list);
					mPinjianList.addAll(list);
				}else{
					if(pageNumber >=1){
						pageNumber--;
					}
					addInflatyViewList();
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreateView.
		unregisterReceiver();
	}

	private void registerReceiver() {
		receiver3 = new FreshReceiver();
		IntentFilter filter3 = new IntentFilter();
		filter3.addAction(BROADCAST_ACTION_NAME_FRESH);
		mActivity.registerReceiver(receiver3, filter3);
	}

	private void unregisterReceiver() {
		mActivity.unregisterReceiver(receiver3);
	}

	/**
	 * 刷新广播接收器
	 * 
	 * 
	 */
	public class FreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Restarts the whole chain: types, then initPop, then page 0 of the list.
			reqeusetPopItem();

		}
	}

	
	
}
