/*
 * Shows one fixed mall page in a pull-to-refresh WebView, with a hidden bar of back, forward,
 * open-externally and reload buttons, and a no-data view that takes the WebView's place when
 * offline or when a load fails. init inflates the layout, sets up the WebView, then calls
 * beginLoadURL, which goes through navigateToUrl. navigateToUrl checks the network, installs the
 * page and Chrome clients, registers the script bridge and starts the load behind a loading
 * dialog. Page callbacks re-sync the bar with history, end any pull refresh and restamp the update
 * label. The bridge posts share requests back through a Handler.
 */
package com.bradetec.kingmo.activity.old.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.ui.manager.ActivityTitleManager;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Bottom;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Title;
import com.bradetec.kingmo.bean.OneKeyShareBean;
import com.bradetec.kingmo.helper.ShareSDKHelper;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.common.WebViewHelper;
import com.bradetec.kingmo.javascript.BrowserJSInterface;
import com.bradetec.library.utils.CommonUtil;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.NoDataView;
import com.bradetec.library.view.ptr.IPullToRefresh;
import com.bradetec.library.view.ptr.OnRefreshListener;
import com.bradetec.library.view.ptr.PullToRefreshWebView;

import java.text.SimpleDateFormat;
import java.util.Date;

@Bottom(show = true)
@Title( leftButtonBackgroundType = 1, leftButtonClicked = "back", middleText = "淘精品", rightButtonBackgroundType = 1, rightButtonClicked = "share" )
public class TaoJP extends BaseUI {

	Activity INSTANCE; // activity 实例
	LayoutInflater mInflater;
	/**
	 * Static so refresh() can reach it without an instance; it holds the WebView of the most
	 * recently initialised TaoJP, and refresh() throws a NullPointerException if called before any
	 * init.
	 */
	static WebView mWebview;
	Button btnBack;

	ProgressBar mProgressBar;
	LinearLayout mBottomBarLayout;
	RelativeLayout mPreviousButton,mNextButton, mOutButton, mRefreshButton;
	ImageView mPreviousImg,mNextImg,mOutImg, mRefreshImg,mCloseImg;
	private PullToRefreshWebView mPullWebView;
	/**
	 * Tracks the current page: set by navigateToUrl before loading and again by onPageFinished
	 * after redirects or link taps.
	 */
	String urlLink = "";
	String titleName = "";
	Boolean canChangeTitle = false;
	Boolean canbuttom = false;
	int rightIconResId = 0;
	RelativeLayout webviewContainer;
	NoDataView nodataView;
	Dialog dialog ;

	public TaoJP(Context context) {
		super(context);
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void init() {
		// Every later findViewById searches this inflated tree, so init must run before
		// updateBottomUI or any load.
		showInMiddle = (RelativeLayout) View.inflate(context,
				R.layout.taojp, null); // 填充布局
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		INSTANCE = (Activity) context;
		INSTANCE.setProgressBarVisibility(true);
		mInflater = (LayoutInflater) INSTANCE
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mProgressBar = (ProgressBar) showInMiddle
				.findViewById(R.id.WebViewProgress);
		mProgressBar.setMax(100);
		mProgressBar.setVisibility(View.INVISIBLE);

		mPullWebView = (PullToRefreshWebView) showInMiddle
				.findViewById(R.id.pull_webview);
		mPullWebView.setOnRefreshListener(new OnRefreshListener<WebView>() {
			@Override
			public void onPullDownToRefresh(IPullToRefresh<WebView> refreshView) {
				// A pull-down starts a 1.5 second timer that closes the indicator, and reloads the
				// fixed start page rather than the current one.
				new GetDataTask().execute();

				beginLoadURL();
			}

			@Override
			public void onPullUpToRefresh(IPullToRefresh<WebView> refreshView) {
			}

			@Override
			public void onPullDownScroll(float sY) {

			}

			@Override
			public void onPullDownReset(int Y) {

			}
		});
		mWebview = mPullWebView.getRefreshableView();
		mPullWebView.setPullRefreshEnabled(false);
		mPullWebView.setPullLoadEnabled(false);

		// The helper's return value replaces the field, so all later calls use whatever WebView it
		// hands back.
		mWebview = WebViewHelper.setWebView(INSTANCE, mWebview);

		dialog = LoadingDialog.createLoadingDialog(INSTANCE);
		// Sized to fill the relate container and kept hidden until a network check or load error
		// shows it in place of the WebView.
		nodataView=new NoDataView(INSTANCE);
		RelativeLayout relate=(RelativeLayout)showInMiddle.findViewById(R.id.relate);
		relate.addView(nodataView);
		nodataView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		nodataView.setVisibility(View.GONE);

		beginLoadURL();
		// Needed even after loading, because navigateToUrl skips its own updateBottomUI when
		// offline and the bar fields must be bound either way.
		updateBottomUI();
		setLastUpdateTime();
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullWebView.setLastUpdatedLabel(text);
	}

	/**
	 * Zero gives an empty label; any other time becomes two-digit month and day plus a 24-hour
	 * clock in the default time zone.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}

		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		return mDateFormat.format(new Date(time));
	}

	/**
	 * Reloads whatever page the shared static WebView is showing.
	 */
	public static void refresh(){
		mWebview.reload();
	}

	private void beginLoadURL() {
		// Always resets to the same start address, dropping any page the user had moved on to.
		urlLink = "https://m.mall.example/goods";

		L.i("urlLink",urlLink);

		navigateToUrl(urlLink);
	}

	/**
	 * Re-finds the bar views on each call, then mirrors WebView history into enabled state and
	 * icons. Runs after every load start, finish and title, so the icons follow history. A click
	 * listener attached earlier stays on a button that later becomes disabled, but a disabled view
	 * does not fire it.
	 */
	private void updateBottomUI() {
		mBottomBarLayout = (LinearLayout) showInMiddle
				.findViewById(R.id.BottomBarLayout);
		mBottomBarLayout.setVisibility(View.GONE);

		mPreviousButton = (RelativeLayout) showInMiddle
				.findViewById(R.id.PreviousBtn);
		mPreviousImg = (ImageView) showInMiddle.findViewById(R.id.PreviousImg);
		mNextButton = (RelativeLayout) showInMiddle.findViewById(R.id.NextBtn);
		mNextImg = (ImageView) showInMiddle.findViewById(R.id.NextImg);

		mOutButton = (RelativeLayout) showInMiddle.findViewById(R.id.OutBtn);

		mRefreshButton = (RelativeLayout) showInMiddle
				.findViewById(R.id.RefreshBtn);

		Boolean canForward = mWebview.canGoForward();
		mNextButton.setEnabled(canForward);

		if (canForward == true) {
			mNextImg.setImageResource(R.drawable.ipro_next);
			mNextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!FastClickUtil.isFastClick()) {
						try {
							 mWebview.goForward();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
						
				}
			});
		} else {
			mNextImg.setImageResource(R.drawable.ipro_next_off);
		}

		Boolean canBack = mWebview.canGoBack();
		mPreviousButton.setEnabled(canBack);
		if (canBack == true) {
			mPreviousImg.setImageResource(R.drawable.ipro_preview);
			mPreviousButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!FastClickUtil.isFastClick()) {
						try {
							 mWebview.goBack();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}
			});
		} else {
			mPreviousImg.setImageResource(R.drawable.ipro_preview_off);
		}

		mOutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!FastClickUtil.isFastClick()) {
					Intent intent = new Intent();
					// Hands the current page address to whichever app handles a VIEW intent for
					// it, outside this WebView.
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri
							.parse(mWebview.getUrl());
					intent.setData(content_url);
					INSTANCE.startActivity(intent);
				}
				
			}
		});

		mRefreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!FastClickUtil.isFastClick()) {
					try {
						mWebview.reload();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		});
	}

	/**
	 * Returns the network state; when offline it swaps in the no-data view, whose tap retries the
	 * same URL through navigateToUrl, which checks the network again.
	 */
	private Boolean checkNetworkIsVailable(final String url) {
		Boolean isAvailable = CommonUtil.isNetworkAvailable(INSTANCE);

		if (!isAvailable) {
			nodataView.setVisibility(View.VISIBLE);
			mWebview.setVisibility(View.GONE);
			nodataView.setText(context.getString(R.string.network_not_connect));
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
	 * Only the delay matters: the background step sleeps 1500 ms and returns null, ignoring
	 * interrupts, and the main-thread completion closes the pull indicator and updates the label.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mPullWebView.onPullDownRefreshComplete();
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}
	
	@JavascriptInterface
	public void navigateToUrl(final String url) {
		Boolean isAvailable = checkNetworkIsVailable(url);
		if (isAvailable) { // true 为有网络
			// New clients are installed on every call, replacing the ones from any earlier
			// navigation.
			urlLink = url;
			nodataView.setVisibility(View.GONE);
			mWebview.setVisibility(View.VISIBLE);
			mWebview.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					L.i(TAG, "onPageFinished");
					urlLink = url;
					updateBottomUI();
					loadJavascript();
					mPullWebView.onPullDownRefreshComplete();
					setLastUpdateTime();
				}

				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					L.i(TAG, "onPageStarted");
				}

				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					L.i(TAG, "shouldOverrideUrlLoading");
					L.i(TAG, url);
					// Returning false lets the WebView load every link itself, so navigation stays
					// inside this view.
					return false;
				}

				public void onReceivedError(WebView view, int errorCode,
						String description, final String failingUrl) {
					super.onReceivedError(view, errorCode, description,
							failingUrl);
					// The failure text includes the WebView's error description; tapping retries
					// failingUrl, re-checking the network first.
					nodataView.setVisibility(View.VISIBLE);
					mWebview.setVisibility(View.GONE);
					nodataView.setText("加载失败:" + description + ",点击重新加载");
					nodataView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!FastClickUtil.isFastClick()) {
								navigateToUrl(failingUrl);
							}
						}
					});
					Log.i(TAG, "errorCode:" + errorCode);
					Log.i(TAG, "description:" + description);
					Log.i(TAG, "failingUrl:" + failingUrl);
				}
			});
			// Pages that declare no charset are decoded as GBK.
			mWebview.getSettings().setDefaultTextEncodingName("gbk");
			mWebview.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int newProgress) {
					// Reads progress from the WebView rather than newProgress; the bar shows on
					// each update and hides at 100, together with the dialog opened by
					// navigateToUrl.
					mProgressBar.setProgress(mWebview.getProgress());
					mProgressBar.setVisibility(View.VISIBLE);
					if (mWebview.getProgress() == 100) {
						mProgressBar.setVisibility(View.GONE);
						if(dialog!=null){
							dialog.hide();
						}
					}
				}

				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					Log.i(TAG, "onReceivedTitle");
					updateBottomUI();

					// Page titles replace the title bar text only while this flag is true.
					if (canChangeTitle == true) {
						ActivityTitleManager.getInstance().setTitle(title);
						ActivityTitleManager.getInstance().setTitleFontSize(INSTANCE, 16);
					}
				}

				public boolean onJsAlert(WebView view, String url,
						String message, JsResult result) {
					result.confirm();
					Log.i(TAG, "onJsAlert");
					return super.onJsAlert(view, url, message, result);
				}
			});
			// Registered before loadUrl so page script can reach the bridge from the first load.
			addJavascriptInterface();
			mWebview.loadUrl(urlLink);
			updateBottomUI();
			if(dialog!=null){
				dialog.show();
			}
		}
	}

	private void addJavascriptInterface() {
		// Removing first stops repeated navigateToUrl calls from stacking objects under the same
		// name; removeJavascriptInterface only exists from API level 11.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mWebview.removeJavascriptInterface("BradeTecAndroidClient");
		}
		mWebview.addJavascriptInterface(new BrowserJSInterface(INSTANCE,hanlderBrowserShare), "BradeTecAndroidClient");
	}

	/**
	 * what 0 carries a OneKeyShareBean and opens the share sheet, passing the page URL in each
	 * link slot; what 1 reveals the title bar share button; other codes are ignored. Built during
	 * field initialisation, so the constructing thread needs a Looper.
	 */
	Handler hanlderBrowserShare = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				OneKeyShareBean onkBean = (OneKeyShareBean) msg.obj;
				
				ShareSDKHelper.showShare(context, onkBean.getName(), onkBean.getUrl(), onkBean.getUrl(), onkBean.getDesc(), 
						onkBean.getImageurl(), context.getResources().getString(R.string.app_name), onkBean.getUrl());
				
			} else if (msg.what == 1) {
				ActivityTitleManager.getInstance().showShareButton();
			}
		};
	};
	private final String TAG= "TaoJP";
	
	private void loadJavascript() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean end = false;

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mWebview.canGoBack()) {
				mWebview.goBack();

			} else {
				end = true;
			}
		} else {
			end = super.onKeyDown(keyCode, event);
		}
		return end;
	}

	@Override
	public int getId() {
		return 0;
	}

	@Override
	public boolean isModuleRoot() {
		return true;
	}

	public void back() {
	}
}
