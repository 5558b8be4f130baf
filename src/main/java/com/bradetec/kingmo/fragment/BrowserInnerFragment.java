/*
 * Hosts a WebView that loads a page URL taken from the fragment arguments and links that page to
 * native code in both directions. onCreateView runs initHandler, getParamters, initView and
 * navigateToUrl in that order: the handler must exist before the JS interface is built around it,
 * and the views and parsed arguments must exist before the first load. The page reaches native
 * code through a BrowserJSInterface registered as BradeTecAndroidClient and holding
 * mBroserHandler. Messages on that handler run JavaScript back in the page, toggle the loading
 * dialog, or send a broadcast so the host rebuilds its toolbar through showShareButton or
 * showShowTopRightText.
 */
package com.bradetec.kingmo.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.BrowserParamterInfo;
import com.bradetec.kingmo.bean.MallInfo;
import com.bradetec.kingmo.bean.OneKeyShareBean;
import com.bradetec.kingmo.helper.MallHelper;
import com.bradetec.kingmo.helper.ShareSDKHelper;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.common.WebViewHelper;
import com.bradetec.kingmo.javascript.BrowserJSInterface;
import com.bradetec.kingmo.manager.BrowserUrlManager;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.utils.ACache;
import com.bradetec.library.utils.CommonUtil;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.UnitUtil;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.NoDataView;
import com.bradetec.library.view.ptr.WebViewSwipeRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class BrowserInnerFragment extends BaseFragment {

	private final String TAG = "BrowserInnerFragment";
	
	private Dialog mLoadingDialog;

	private String titleName;

	/**
	 * When true, onReceivedTitle overwrites titleName with each cleaned page title; otherwise the
	 * title from the arguments stays.
	 */
	private Boolean canChangeTitle = false;

	/**
	 * Read only in initView to enable or disable pull-to-refresh, so it must be set by
	 * getParamters first.
	 */
	private boolean canRefresh = false;

	private WebView mWebView;
	private ProgressBar mProgressBar;

	private Bundle mBundle;
	private View mView;
	private FragmentActivity mActivity;

	/**
	 * The URL from the arguments, kept as given; navigateToUrl rewrites only its local copy, so
	 * reload and the history removal in onDestroy both see this original value.
	 */
	private String url = "";

	/**
	 * Selects which container's broadcast action is sent, and whether onDestroy hides the loading
	 * dialog.
	 */
	private Boolean isFromVP = false;
	/**
	 * Handed to every BrowserJSInterface instance; a null from the arguments is turned into an
	 * empty string first.
	 */
	private String vpToken = "";

	/**
	 * Values of Message.what that mBroserHandler dispatches on.
	 */
	public static final int WHAT_SHARE_ONEKEY = 0;// 单个分享
	public static final int WHAT_SHARE_SHOWBUTTON = 1;// 调用显示右按钮
	public static final int WHAT_MAP_FLOORSET = 2;// 地图定位
	public static final int WHAT_CAREBUTTON = 3;// 关注页面时需要点亮关注按钮
	public static final int WHAT_UNCAREBUTTON = 4;// 取消关注页面时需要不高亮关注按钮
	public static final int WHAT_COUPON_USED = 5;// 优惠券已经使用,刷新页面用
	public static final int WHAT_DIALOG_CONFIRM = 6;// 确认框的确定
	public static final int WHAT_DIALOG_CANCEL = 7;//取消框的取消
	public static final int WHAT_PAGE_UPDATE = 8;//webview处于栈顶时刷新界面的处理
	public static final int WHAT_SHOW_TOP_RIGHT_TEXT = 9;//显示右侧文字
	public static final int WHAT_LOADING_START = 10;// 显示loading
	public static final int WHAT_LOADING_END = 11;// 隐藏loading
	public static final int WHAT_SCAN_RESULT = 12;// 扫描结果
	public static final int WHAT_DATA_REFRESH = 13;// 有数据同步进来时，同步数据到页面
	
	/**
	 * JavaScript run when the right toolbar item is tapped; both code 1 and code 9 overwrite it,
	 * so the later message wins.
	 */
	private String jsTopRightText;//右侧文字事件注册
	/**
	 * Captured once; from then on onResume runs it instead of publicjs.refreshData().
	 */
	private String jsRefreshText;//数据刷新事件注册
	private boolean shareButton = false;//是否显示分享按钮
	
	/**
	 * Once true, later WHAT_DATA_REFRESH messages are ignored, so the first registered refresh
	 * script is kept.
	 */
	private boolean isLoad = false;//数据刷新是否已调用过方法
	
	private boolean isTransparent;

	/**
	 * Bundle from the last code 9 message; its "text" entry is the label shown by
	 * showShowTopRightText.
	 */
	private Bundle bundleTopRightText = null;

	private Handler mBroserHandler;

	private WebViewSwipeRefreshLayout webViewSwipeRefreshLayout;

	private NoDataView nodataView;
	
	private long itemId;

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a FragmentActivity or this cast throws; the dialog is built here so it
		// exists before any handler message asks to show it.
		mActivity = (FragmentActivity) context;
		mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
	};
	
	@Override
	public void onStop() {
		try {
			// Exceptions from cancelling are printed and swallowed so super.onStop still runs.
			mLoadingDialog.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}
	
	private void showLoading() {
		try {
			if (mLoadingDialog != null) {
				mLoadingDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void hideLoading() {
		try {
			// Dismisses only a showing dialog, so an end message without a start does nothing.
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_browser_inner, container,
				false);
		
		// Order matters: getParamters fills url and flags that initView and navigateToUrl read.
		initHandler();
		getParamters();
		initView();
		navigateToUrl(url);
		
		// The flag is set to "1" while this view exists and back to "0" in onDestroy.
		ACache.get(mActivity).put("ListenFlag", "1");
		return mView;
	}

	private void initHandler() {
		mBroserHandler = new Handler() {
			// The Handler was made with no Looper argument inside onCreateView, so messages run on
			// the main thread, where WebView calls are allowed.
			public void handleMessage(Message msg) {
				if (msg.what == WHAT_SHARE_ONEKEY) {
					OneKeyShareBean onkBean = (OneKeyShareBean) msg.obj;
					shareOneKey(onkBean);
				} else if (msg.what == WHAT_SHARE_SHOWBUTTON) {
					shareButton = true;
					msg.getData();
					// msg.obj must be non-null here, as in codes 9, 12 and 13, or toString throws.
					jsTopRightText = msg.obj.toString();//右键js方法
					sendBrocastBrowserInHandler();
				} else if (msg.what == WHAT_MAP_FLOORSET) {
					
				}else if (msg.what == WHAT_CAREBUTTON) {
					careBtn();
				} else if (msg.what == WHAT_UNCAREBUTTON) {
					uncareBtn();
				}
				else if (msg.what == WHAT_DATA_REFRESH) {
					if(!isLoad){
						msg.getData();
						isLoad=true;
						jsRefreshText = msg.obj.toString();//刷新js方法
					}
				}
				else if (msg.what == WHAT_COUPON_USED) {
					mWebView.reload();
				}else if(msg.what == WHAT_DIALOG_CONFIRM){
					// msg.obj is pasted in as raw script source, so it must be a complete
					// JavaScript expression.
					mWebView.loadUrl("javascript:" + msg.obj);
				}
				else if(msg.what == WHAT_DIALOG_CANCEL){
					mWebView.loadUrl("javascript:" + msg.obj);
				}
				else if(msg.what == WHAT_PAGE_UPDATE){
					mWebView.loadUrl("javascript:" + "publicjs.RefreshPage()");
				}
				else if(msg.what == WHAT_SCAN_RESULT){
					// The bundle's "qr" entry is the scanned text and msg.obj names the page
					// function; only qr passes through toJsStringLiteral, so the call receives it
					// as one string argument.
					Bundle bundle = msg.getData();
					if(bundle != null){
						String jsFunc = msg.obj.toString();
						String qr=bundle.getString("qr");
						String qrType=msg.obj.toString();
						if(jsFunc != null && qr != null){
							mWebView.loadUrl("javascript:" + jsFunc + "(" + toJsStringLiteral(qr) + ")");
						}
						
					}
					
				}else if(msg.what == WHAT_SHOW_TOP_RIGHT_TEXT){
					Bundle bundle = msg.getData();
					bundleTopRightText = bundle;
					jsTopRightText = msg.obj.toString();
					sendBrocastBrowserInHandler();
				}else if (msg.what == WHAT_LOADING_START) {
					showLoading();
				} else if (msg.what == WHAT_LOADING_END) {
					hideLoading();
				}
			}
		};
	}
	
	private static String toJsStringLiteral(String value) {
		String escaped = StringEscapeUtils.escapeEcmaScript(value);
		// javascript: URL 可能会被解码，因此 % 也需转义
		escaped = escaped.replace("%", "\\u0025");
		return "'" + escaped + "'";
	}

	/**
	 * The intent carries no extras; the state it announces stays in this fragment's fields for the
	 * receiver's follow-up calls.
	 */
	private void sendBrocastBrowserInHandler() {
		//重新更新ToolBar
		if (!isFromVP) {
			Intent intent = new Intent(BrowserFragment.BROADCAST_ACTION_NAME_BroserHandler);
			mActivity.sendBroadcast(intent);
		} else {
			Intent intent = new Intent(BrowserViewPagerFragment.BROADCAST_ACTION_NAME_BroserHandler);
			mActivity.sendBroadcast(intent);
		}
	}
	
	/**
	 * Does nothing until a code 9 message has stored a bundle with a "text" entry. The script is
	 * copied into a final local, so the listener keeps the value current at install time.
	 */
	public void showShowTopRightText () {
		if (bundleTopRightText != null) {
			String text = bundleTopRightText.getString("text");
			final String js = jsTopRightText;
			if(text != null){
				ToolBarManager.getInstance().init(mActivity, null);
				ToolBarManager.getInstance().setRightText(text, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mWebView.loadUrl("javascript:" + js);
					}
				});
			}
			
		}
		
	}
	/**
	 * Only acts after a code 1 message; like showShowTopRightText it fixes the script at install
	 * time and pads the icon by 12dp converted to pixels.
	 */
	public void showShareButton() {
		if(shareButton){
			final String js = jsTopRightText;
			ToolBarManager.getInstance().init(mActivity, null);
			ToolBarManager.getInstance().setRight(R.drawable.share_right_image, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mWebView.loadUrl("javascript:" + js);
				}
			});
			ToolBarManager.getInstance().setRightPadding(UnitUtil.dip2px(mActivity, 12));
		}
		
	}
	
	/**
	 * 单个分享
	 * 
	 * @param onkBean
	 *            分享的实体类
	 */
	private void shareOneKey(OneKeyShareBean onkBean) {
		// Any exception, including one from a null bean, is printed and swallowed, so a bad share
		// request never crashes the page.
		try {
			ShareSDKHelper.showShare(mActivity, onkBean.getName(),onkBean.getUrl(), onkBean.getUrl(), onkBean.getDesc(),
					onkBean.getImageurl(), getResources().getString(R.string.app_name),
					onkBean.getUrl());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 关注页面时需要点亮关注按钮
	 * 
	 */
	private void careBtn() {
		mWebView.loadUrl("javascript:publicjs.careBtn()");
	}

	/**
	 * 取消关注页面时需要不高亮关注按钮
	 * 
	 */
	private void uncareBtn() {
		mWebView.loadUrl("javascript:publicjs.uncareBtn()");
	}

	private void initView() {
		mWebView = (WebView) mView.findViewById(R.id.wv_browser);
		
		// Applied only when the isTransparent argument is true; onDestroy later restores an opaque
		// white background before destroying the view.
		if (isTransparent) {
			mWebView.setBackgroundColor(Color.TRANSPARENT);
			mWebView.getBackground().setAlpha(0);
		}
		
		mProgressBar = (ProgressBar) mView.findViewById(R.id.pb_browser);

		// The view returned by WebViewHelper replaces the field, and every later call uses that
		// instance.
		mWebView = WebViewHelper.setWebView(mActivity, mWebView);

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.i(TAG, "onPageFinished");
				// 中兴设备在页面加载完成后重新注入JS接口
				try {
					Log.d(TAG,Build.BRAND.toLowerCase()+",,,"+Build.PRODUCT.toLowerCase());
					if(Build.BRAND.toLowerCase().contains("zte")||Build.PRODUCT.toLowerCase().contains("zte")){
						addJavascriptInterface();
					}
				
				} catch (Exception e) {
					e.printStackTrace();
				}
				// dishInfo区域触摸时阻止父布局处理触摸事件
				loadJavascript("javascript:if(document.getElementById('dishInfo')){document.getElementById('dishInfo').addEventListener('touchstart', function(ev) { window.BradeTecAndroidClient.preventParentTouchEvent(); } );}");
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.i(TAG, "onPageStarted");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i(TAG, "shouldOverrideUrlLoading");
				Log.i(TAG, url);
				// Returning false lets the WebView open every link itself; no URL is intercepted.
				return false;
			}
			
			// Swaps the WebView for nodataView with the error code and text; a tap that passes the
			// fast-click check reloads failingUrl directly, skipping navigateToUrl's network check
			// and URL rewriting.
			@Override
			public void onReceivedError(WebView view, final int errorCode, final String description, final String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				nodataView.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);
				nodataView.setText("加载失败[" + errorCode + "]:" + description + "\r\n" + "点击重新加载");
				nodataView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!FastClickUtil.isFastClick()) {
							nodataView.setVisibility(View.GONE);
							mWebView.setVisibility(View.VISIBLE);
							mWebView.loadUrl(failingUrl);
						}
					}
				});

				Log.i(TAG, "errorCode:" + errorCode);
				Log.i(TAG, "description:" + description);
				Log.i(TAG, "failingUrl:" + failingUrl);
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of continuing.
                handler.cancel();
            }
		});
		// Used for pages that declare no charset of their own.
		mWebView.getSettings().setDefaultTextEncodingName("gbk");
		
		// Mixed-content modes exist only from API 21.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mWebView.getSettings().setMixedContentMode(
					mWebView.getSettings().MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// Reads the WebView's own progress rather than newProgress, showing the bar below
				// 100 and hiding it at 100.
				mProgressBar.setProgress(mWebView.getProgress());
				mProgressBar.setVisibility(View.VISIBLE);

				if (mWebView.getProgress() == 100) {
					mProgressBar.setVisibility(View.GONE);
				}
				
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Log.i(TAG, "onReceivedTitle");
				if (canChangeTitle) {
					if (title != null) {
						// Removes every space and a set of fixed prefixes, and swaps the untitled
						// placeholder for the app name; a title that ends up empty, such as one
						// made only of spaces, leaves titleName unchanged.
						title = title.replace(" ", "").replace("示例商厦-", "").replace("样板汇-", "")
								.replace("北岸坊-", "").replace("星河信息-", "")
								.replace("东区荟-", "").replace("无标题页", getString(R.string.app_name));
						if (!title.equals("")) {
							titleName = title;
						}
					}
				}
			}

			// Javascript alert
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// The alert is confirmed at once, so the page's script resumes without waiting on
				// the user.
				result.confirm();
				Log.i(TAG, "onJsAlert");
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

				// Routes page console output to logcat with level, source and line.
				String message = consoleMessage.message();
				int lineNumber = consoleMessage.lineNumber();
				String sourceID = consoleMessage.sourceId();
				String messageLevel = String.valueOf(consoleMessage.messageLevel());

				Log.i("[WebView]", String.format(
						"[%s] sourceID: %s lineNumber: %d message: %s",
						messageLevel, sourceID, lineNumber, message));

				return super.onConsoleMessage(consoleMessage);
			}

			@Override
			public void onConsoleMessage(String message, int lineNumber,
					String sourceID) {
				// Older callback form, logged the same way minus the level.
				Log.i("[WebView]", String.format(
						"sourceID: %s lineNumber: %d message: %s", sourceID,
						lineNumber, message));

				super.onConsoleMessage(message, lineNumber, sourceID);
			}
		});

		// Built in code and stretched over rl_browser, hidden at first; navigateToUrl,
		// checkNetworkIsVailable and onReceivedError toggle it against the WebView.
		nodataView = new NoDataView(mActivity);
		RelativeLayout browserArea = (RelativeLayout)mView.findViewById(R.id.rl_browser);
		browserArea.addView(nodataView);
		nodataView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		nodataView.setVisibility(View.GONE);

		webViewSwipeRefreshLayout = (WebViewSwipeRefreshLayout) mView.findViewById(R.id.refresh_layout);

		if (canRefresh) {
			webViewSwipeRefreshLayout.setEnabled(true);
		} else {
			webViewSwipeRefreshLayout.setEnabled(false);
		}

		webViewSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Stops the spinner after a fixed 2000 ms, whether or not the reload has finished.
				mWebView.reload();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						webViewSwipeRefreshLayout.setRefreshing(false);
					}
				}, 2000);
			}
		});
	}
	
	private String addRondomTimestampToUrl(String url) {
		// 添加时间戳在url后
		String flag = "https://m.mall.example";
		int index = url.indexOf(flag);
		if (index == 0 && url.contains("/#")) {
			url = url.replace("/#", "/?t=" + System.currentTimeMillis() + "#");
		}
		return url;
	}

	/**
	 * Returns early after showing the offline view when there is no network. Otherwise it
	 * re-registers the JS interface, maps the local content-provider path to a file path, with
	 * /mnt/sdcard used when Build.BRAND is generic, and may append mall parameters before loading.
	 */
	public void navigateToUrl(String url) {
		L.d(TAG,"navigateToUrl : " + url);
		Boolean isAvailable = checkNetworkIsVailable(url);
		if (isAvailable) {
			nodataView.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			
			addJavascriptInterface();
			url = url.replace("content://com.bradetec.kingmo.localhtmlprovider/sdcard", "file:///sdcard");
			L.d(TAG,"navigateToUrl : " + url);
			if ("generic".equalsIgnoreCase(Build.BRAND)) {
				url = url.replace("/sdcard", "/mnt/sdcard");
			}
			
			MallInfo mallInfo = MallHelper.getMall(mActivity);
			if (mallInfo != null) {
				if (mallInfo != null && mallInfo.getMallProperties() != null && mallInfo.getMallProperties().getWifiSsid() != null && (url.contains("http://") || url.contains("https://"))) {
					// 哈希路由的页面从 # 之后的查询读参数
					url += (url.substring(url.indexOf('#') + 1).contains("?") ? "&" : "?") + "mallid=" + mallInfo.getId();
					// 增加WiFi ssid和mallname参数
					url += "&wifi=" + Uri.encode(mallInfo.getMallProperties().getWifiSsid())+"&mallname="+Uri.encode(mallInfo.getName());
					// City is optional; longitude and latitude are always appended in this branch,
					// without encoding.
					if(mallInfo.getCity() != null) {
						url += "&mallcity=" + Uri.encode(mallInfo.getCity().getName());
					}
					// 增加gps信息
					url += "&malllng=" + mallInfo.getPointX();
					url += "&malllat=" + mallInfo.getPointY();
				}
			}
			
			L.d(TAG,"navigateToUrl : " + url);
			mWebView.loadUrl(url);
		}
	}

	/**
	 * The page calls this name as window.BradeTecAndroidClient. The old object is removed first,
	 * from API 11 where removal exists, and a fresh one is built around the current handler and
	 * vpToken.
	 */
	private void addJavascriptInterface() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mWebView.removeJavascriptInterface("BradeTecAndroidClient");
		}

		mWebView.addJavascriptInterface(new BrowserJSInterface(mActivity,
				mBroserHandler,vpToken), "BradeTecAndroidClient"); // 以MobCBAndroidClient为名注入JS接口
	}

	/**
	 * When offline, shows the no-network text and makes a tap retry through navigateToUrl, so each
	 * retry repeats this check.
	 */
	private Boolean checkNetworkIsVailable(final String url) {

		// 如果网络不可用，则不加载网页，显示断网View
		Boolean isAvailable = CommonUtil.isNetworkAvailable(mActivity);
		if (!isAvailable) {
			nodataView.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);

			nodataView.setText(getString(R.string.network_not_connect));
			nodataView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!FastClickUtil.isFastClick()) {
						navigateToUrl(url);
					}
				}
			});
		}

		return isAvailable;
	}
	/**
	 * Without arguments or a "browser_info" entry, url stays empty and every flag keeps its
	 * default. A found URL is added to BrowserUrlManager history, and onDestroy removes the same
	 * value.
	 */
	private void getParamters() {

		if (this.getArguments() != null) {

			this.mBundle = this.getArguments();

			BrowserParamterInfo mBrowserParamterInfo = (BrowserParamterInfo) this.mBundle
					.getSerializable("browser_info");

			isTransparent = this.mBundle.getBoolean("isTransparent", false);
			
			if (mBrowserParamterInfo != null) {
				titleName = mBrowserParamterInfo.getTitle();
				canChangeTitle = mBrowserParamterInfo.getCanChangeTitle();
				canRefresh = mBrowserParamterInfo.isCanRefresh();
				url = mBrowserParamterInfo.getUrl();
				isFromVP = mBrowserParamterInfo.getIsFromVP();
				vpToken = mBrowserParamterInfo.getVpToken();
				if (vpToken == null) {
					vpToken = "";
				}
				// 记录历史记录
				BrowserUrlManager.getInstance().addHistory(url);
			}
		}
	}

	/**
	 * Either the title from the arguments or, when allowed, the last cleaned page title.
	 */
	public String getTitleName() {
		return titleName;
	}
	/**
	 * Pairs each analytics page start in onResume with its end in onPause.
	 */
	private final String mPageName = this.getClass().getName();
	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(mPageName); 
	}

	@Override
	public void onResume() {
		
		super.onResume();
		
		MobclickAgent.onPageStart(mPageName); //统计页面
		// Runs on every resume, the first included: the registered refresh script if one exists,
		// else publicjs.refreshData().
		if(jsRefreshText != null){
				if (mWebView != null) {
					mWebView.loadUrl("javascript:" + jsRefreshText);
					Log.d(TAG,"run javascript:"+jsRefreshText);
				}
				
		}else{
			refreshInJS();
		}
		
	}

	@Override
	public void onDestroy() {
		try {
			// Detaches the WebView from its parent before destroy; any failure is swallowed so
			// super.onDestroy and the cleanup below still run.
			ViewGroup vg = (ViewGroup) mWebView.getParent();
			vg.removeView(mWebView);
			mWebView.removeAllViews();
			mWebView.setBackgroundColor(mActivity.getResources().getColor(R.color.background_white));
			mWebView.getBackground().setAlpha(255);
			mWebView.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
		// 清除历史记录
		BrowserUrlManager.getInstance().removeHistory(url);
		// The loading dialog is hidden here only outside the view-pager case.
		if(!isFromVP){
			hideLoading();
		}
		
		ACache.get(mActivity).put("ListenFlag", "0");
	}

	/**
	 * Unlike WebView.reload, this repeats the network check and the mall-parameter rewriting on
	 * the original url.
	 */
	public void reload() {
		if (url != null) {
			navigateToUrl(url);
			Log.d(TAG,"run navigateToUrl:"+url);
		}
	}
	
	public void refreshInJS(){
		if (mWebView != null) {
			mWebView.loadUrl("javascript:publicjs.refreshData()");
			Log.d(TAG,"run javascript:publicjs.refreshData()");
		}
	}
	
	/**
	 * 执行任意的javascript脚本
	 * 
	 * @param js
	 *            javascript脚本内容
	 */
	public void loadJavascript(String js) {
		// Skips null or empty scripts and calls made before the view exists.
		if (!StringUtils.isEmpty(js) && mWebView != null) {
			mWebView.loadUrl("javascript:" + js);
			Log.d(TAG,"0115 loadJavascript:"+js);
		}
	}
	
	/**
	 * Null until onCreateView has run.
	 */
	public WebView getWebView() {
		return mWebView;
	}
}
