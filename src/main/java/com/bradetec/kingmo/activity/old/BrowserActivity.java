/*
 * Hosts a WebView page in a full-screen activity, with pull-to-refresh, a progress bar, a loading
 * dialog, an offline/error panel and a back/forward/refresh toolbar. onCreate wires the views,
 * then initParamater reads the intent extras and calls navigateToUrl. navigateToUrl stamps the
 * address, checks the network, installs the WebView and Chrome clients and the script bridge,
 * appends the current mall's details and loads the page. Page script calls back through
 * BrowserJSInterface, which posts messages to hanlderBrowserShare, and the activity answers by
 * running javascript: URLs against the page's publicjs object. A shake detector and an analytics
 * agent follow the resume/pause lifecycle, and each resume or pause writes a "ListenFlag" entry
 * into ACache.
 */
package com.bradetec.kingmo.activity.old;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.bradetec.kingmo.bean.MallInfo;
import com.bradetec.kingmo.bean.OneKeyShareBean;
import com.bradetec.kingmo.helper.MallHelper;
import com.bradetec.kingmo.helper.ShakeListener;
import com.bradetec.kingmo.helper.ShareSDKHelper;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.common.WebViewHelper;
import com.bradetec.kingmo.javascript.BrowserJSInterface;
import com.bradetec.kingmo.manager.BrowserUrlManager;
import com.bradetec.kingmo.map.helper.MapActivityHelper;
import com.bradetec.library.utils.ACache;
import com.bradetec.library.utils.CommonUtil;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.NoDataView;
import com.bradetec.library.view.ptr.WebViewSwipeRefreshLayout;
import com.umeng.analytics.MobclickAgent;

//通用的web浏览器界面
@Bottom(show = false)
@Title(leftButtonBackgroundType = 2, leftButtonClicked = "back", rightButtonBackgroundType = 3, rightButtonClicked = "share", middleText = "")
@SuppressLint("JavascriptInterface")
public class BrowserActivity extends Activity implements View.OnTouchListener {
    /**
     * Message codes that hanlderBrowserShare dispatches on; BrowserJSInterface receives that
     * handler, so these values form the contract between the page bridge and this activity.
     */
    public static final int WHAT_SHARE_ONEKEY = 0;//一键分享
    public static final int WHAT_SHARE_SHOWBUTTON = 1;//显示分享按钮
    public static final int WHAT_MAP_FLOORSET = 2;//设置地图楼层
    public static final int WHAT_CAREBUTTON = 3;//设置关注
    public static final int WHAT_UNCAREBUTTON = 4;//取消关注
    public static final int WHAT_COUPON_USED = 5;//使用了优惠券
    public static final int WHAT_DIALOG_CONFIRM = 6;//对话框
    public static final int WHAT_DIALOG_CANCEL = 7;//对话框

    LayoutInflater mInflater;//布局生成器
    ProgressBar mProgressBar;//进度
    WebView mWebview;//Web View
    RelativeLayout mPreviousButton;//上一页按钮
    ImageView mPreviousImg;//上一页图标
    RelativeLayout mNextButton;//下一页按钮
    ImageView mNextImg;//下一页图标
    RelativeLayout mOutButton;//浏览器按钮
    RelativeLayout mRefreshButton;//刷新按钮
    ImageView mRefreshImg;//刷新图标
    ImageView mOutImg;//浏览器按钮
    ImageView mCloseImg;//关闭
    LinearLayout mBottomBarLayout;//下方工具栏
    Dialog dialog;//数据加载中
    Button btnBack;//后退按钮
    /**
     * Starts as the intent's "url" extra and is overwritten with the final address each time a
     * page finishes loading, so it can differ from the URL passed in.
     */
    String urlLink = "";//连接
    String titleName = "";//title显示
    /**
     * When true, onReceivedTitle replaces the header text with the page's own title after removing
     * spaces and known site prefixes.
     */
    Boolean canChangeTitle = true;//是否用网页title更改inbox title
    Boolean canbuttom = false;//是否显示底部工具栏
    int rightIconResId = 0;//右侧icon
    /**
     * Floor used by showShopMap; it defaults to 1 until the page sends WHAT_MAP_FLOORSET.
     */
    int mSelectFloor = 1;//地图选中楼层
    NoDataView nodataView;
    /**
     * Set to this in onCreate and passed wherever a Context or Activity is needed, including
     * inside anonymous listeners.
     */
    BrowserActivity INSTANCE;
    RelativeLayout webviewContainer;
    private final String TAG = "BrowserActivity";
    private WebViewSwipeRefreshLayout refreshLayout = null;
    private ShakeListener mShakeListener;       // 声明一个重力感应对象
    /**
     * Time of the most recent shake in milliseconds; onShake updates it on every shake, so the
     * three-second gap is measured from the last shake, not the last one that fired.
     */
    private long shakeTime;                     // 上次摇一摇的时间

    private void back() {
        finish();
    }

    /**
     * Opens the share sheet with the bean's name, URL, description and image, using the app name
     * as the site name; any exception from building or showing the share is printed and swallowed.
     */
    private void shareOneKey(OneKeyShareBean onkBean) {
        try {
            ShareSDKHelper.showShare(this, onkBean.getName(), onkBean.getUrl(), onkBean.getUrl(), onkBean.getDesc(), onkBean.getImageurl(), getResources().getString(R.string.app_name), onkBean.getUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls careBtn on the page's publicjs object; it runs only if the current page defines that
     * object.
     */
    private void careBtn() {
        mWebview.loadUrl("javascript:publicjs.careBtn()");
    }

    private void uncareBtn() {
        mWebview.loadUrl("javascript:publicjs.uncareBtn()");
    }

    private void share() {
        mWebview.loadUrl("javascript:publicjs.shareToApp()");
    }

    //显示商场地图
    private void showShopMap() {
        // Opens the mall map on the floor most recently reported by the page.
        MapActivityHelper mapHelper = new MapActivityHelper();
        mapHelper.goShop(INSTANCE, mSelectFloor);
    }

    //事件
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // INSTANCE must be set before any helper below receives it, or they would get null.
        super.onCreate(savedInstanceState);
        INSTANCE = this;
        this.setProgressBarVisibility(true); // 设置是否显示进度条
        setContentView(R.layout.browser);

        //布局生成器
        mInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mProgressBar = (ProgressBar) this.findViewById(R.id.WebViewProgress);
        mProgressBar.setMax(100);
        mProgressBar.setVisibility(View.INVISIBLE);

        mWebview = (WebView) this.findViewById(R.id.jiayouWebview);
        refreshLayout = (WebViewSwipeRefreshLayout) findViewById(R.id.refresh_layout);
        // Gives the refresh layout the WebView to watch, so the pull gesture only starts when the
        // page is scrolled to the top.
        refreshLayout.setViewGroup(mWebview);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mWebview.reload();
                // The spinner is cleared after 5000 ms even if the reload is still running;
                // onProgressChanged clears it sooner when progress reaches 100.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 5000);
            }
        });
        refreshLayout.setColorScheme(android.R.color.white, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        //设置webview
        mWebview = WebViewHelper.setWebView(INSTANCE, mWebview);
        dialog = LoadingDialog.createLoadingDialog(INSTANCE);

        //显示无数据
        nodataView = new NoDataView(INSTANCE);
        // The no-data panel is added to the same container as the WebView and starts hidden; the
        // offline and error paths show it and hide the WebView.
        LinearLayout browserArea = (LinearLayout) findViewById(R.id.browserArea);
        browserArea.addView(nodataView);
        nodataView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        nodataView.setVisibility(View.GONE);

        ActivityTitleManager.getInstance().init(INSTANCE);
        // The share button stays hidden until the page sends WHAT_SHARE_SHOWBUTTON, and init has
        // to run before initParamater sets the title.
        ActivityTitleManager.getInstance().hideShareButton();


        //初始化参数
        initParamater();

        //更新下方工具栏
        updateBottomUI();
        //监听摇一摇
        listenShake();
    }

    /**
     * Creates the shake detector only; it starts listening in onResume and stops in onPause.
     */
    private void listenShake() {
        // **************声明摇一摇。************************************************************************************************
        mShakeListener = new ShakeListener(this);
        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
            @Override
            public void onShake() {
                long now = System.currentTimeMillis();  // 获取当前时间
                // Example: shakes at 0 s and 2 s fire only the first; a shake at 4.5 s is 2.5 s
                // after the last one and is ignored too; only a shake 3 s or more after the
                // previous shake calls publicjs.shake().
                if ((now - shakeTime) >= 3000) {  // 距上次摇动三秒后才触发
                    if (mWebview != null) {
                        L.i("mWebview.loadUrl('javascript:publicjs.shake();');");
                        mWebview.loadUrl("javascript:publicjs.shake();");
                    }
                    shakeTime = now;  //记录本次时间
                } else {
                    shakeTime = now;  //记录本次时间
                }
            }
        });
    }//************************************************************************************************


    //更新下方工具栏
    private void updateBottomUI() {
        // Runs again after every title and page-finished callback, so it looks the views up again
        // each time and rereads canGoForward/canGoBack to match the current history; the bar
        // itself is always set to GONE here.
        mBottomBarLayout = (LinearLayout) this.findViewById(R.id.BottomBarLayout);
        mBottomBarLayout.setVisibility(View.GONE);
        mPreviousButton = (RelativeLayout) this.findViewById(R.id.PreviousBtn);//上一页 左键
        mPreviousImg = (ImageView) this.findViewById(R.id.PreviousImg);
        mNextButton = (RelativeLayout) this.findViewById(R.id.NextBtn);//下一页 右键
        mNextImg = (ImageView) this.findViewById(R.id.NextImg);
        mOutButton = (RelativeLayout) this.findViewById(R.id.OutBtn);//转到浏览器中打开
        mRefreshButton = (RelativeLayout) this.findViewById(R.id.RefreshBtn);//刷新

        //右键按钮
        Boolean canForward = mWebview.canGoForward();
        // The click listener is attached only while forward history exists; once attached it
        // stays, and setEnabled(false) on a later pass blocks it.
        mNextButton.setEnabled(canForward);
        if (canForward) {
            mNextImg.setImageResource(R.drawable.ipro_next);
            mNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
        // Same pattern as the forward button, using the WebView's back history.
        Boolean canBack = mWebview.canGoBack();
        //左键按钮
        mPreviousButton.setEnabled(canBack);
        if (canBack) {
            mPreviousImg.setImageResource(R.drawable.ipro_preview);
            mPreviousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
        //浏览器按钮
        mOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FastClickUtil.isFastClick()) {
                    // Hands the current page address to the system with ACTION_VIEW, so an
                    // external app such as a browser opens it.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(mWebview.getUrl());
                    intent.setData(content_url);
                    INSTANCE.startActivity(intent);
                }
            }
        });
        //刷新按钮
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

    //初始化参数
    private void initParamater() {
        // Loads the page before reading the title extras, so setTitle below runs after navigation
        // has started and onReceivedTitle may replace it later.
        Intent i = getIntent();
        urlLink = i.getStringExtra("url");
        BrowserUrlManager.getInstance().addHistory(urlLink);
        L.i("urlLink", urlLink);
        // The raw intent URL is added to BrowserUrlManager history, and onDestroy removes the same
        // extra, so the two calls stay paired even though urlLink changes.
        navigateToUrl(urlLink);
        titleName = i.getStringExtra("title");
        canChangeTitle = i.getBooleanExtra("canchangetitle", true);
        canbuttom = i.getBooleanExtra("canbuttom", false);
        rightIconResId = i.getIntExtra("righticon", 0);
        ActivityTitleManager.getInstance().setTitle(titleName);
        // A right icon and its click handler name are applied only for a positive resource id; the
        // default 0 keeps the annotation's right button.
        if (rightIconResId > 0) {
            String rightIconClick = i.getStringExtra("righticonclick");
            ActivityTitleManager.getInstance()
                    .setRightButtonIcon(rightIconResId, rightIconClick);
        }
    }

    /*
     * 检测网络 如果网络不可用，则显示提示
     */
    private Boolean checkNetworkIsVailable(final String url) {

        // When offline, the error panel's tap handler retries navigateToUrl with the same URL, so
        // each tap checks the network again.
        Boolean isAvailable = CommonUtil.isNetworkAvailable(INSTANCE);
        if (!isAvailable) {
            //无网络时显示
            nodataView.setVisibility(View.VISIBLE);
            mWebview.setVisibility(View.GONE);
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
     * 去掉moji跳转的时间戳问题：在地址的"/#"前加入时间戳
     */
    private String addRondomTimestampToUrl(String url) {
        // Null or empty input is returned unchanged before any string method is called.
        if (url == null || url.equals(""))
            return url;
        int urlIndex = url.indexOf("https://m.mall-portal.example");

        L.d(TAG, "navigateToUrl:" + urlIndex + "," + url.contains("/#"));

        // Only URLs that start with the fixed portal prefix (index 0) and contain "/#" are
        // changed. Example: ".../#/home" becomes ".../?t=<current millis>#/home". Because the
        // result no longer contains "/#", a retry with that URL is not stamped again.
        if (urlIndex == 0 && url.contains("/#")) {
            url = url.replace("/#", "/?t=" + System.currentTimeMillis() + "#");
            L.d(TAG, "navigateToUrl:" + url);

        }
        return url;
    }

    //跳转到地址
    @JavascriptInterface
    public void navigateToUrl(final String url) {

        // Callable from page script through the bridge as well as from Java; every call replaces
        // the WebView client, Chrome client and script interface before loading.
        String finalUrl = addRondomTimestampToUrl(url);
        L.d(TAG, "navigateToUrl:" + finalUrl);

        // Returns false after the offline panel is already shown, and then nothing below runs.
        Boolean isAvailable = checkNetworkIsVailable(finalUrl);
        if (isAvailable) {
            //正常时隐藏
            nodataView.setVisibility(View.GONE);
            mWebview.setVisibility(View.VISIBLE);

            mWebview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    Log.i(TAG, "onPageFinished");
                    // Stores the address the page actually finished on, including any redirects.
                    BrowserActivity.this.urlLink = url;
                    updateBottomUI();
                    loadJavascript();

                    try {
                        Log.d(TAG, Build.BRAND.toLowerCase() + ",,," + Build.PRODUCT.toLowerCase());
                        // For one particular device brand, matched on either Build.BRAND or
                        // Build.PRODUCT, the bridge is registered again after every page finishes;
                        // exceptions from this check are printed and ignored.
                        if (Build.BRAND.toLowerCase().contains("zte") || Build.PRODUCT.toLowerCase().contains("zte")) {
                            addJavascriptInterface();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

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

                    // Returning false lets the WebView load every link itself instead of passing
                    // it to another app.
                    return false;
                }

                @Override
                public void onReceivedError(WebView view, final int errorCode,
                                            String description, final String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);

                    //加载失败时提示

                    nodataView.setVisibility(View.VISIBLE);
                    // Replaces the page with the error code and description, and a tap reloads the
                    // failing URL through navigateToUrl, which checks the network again.
                    mWebview.setVisibility(View.GONE);
                    nodataView.setText("加载失败[" + errorCode + "]:" + description + "\r\n点击重新加载");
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

            // Used only for pages that declare no character set; they are decoded as GBK.
            mWebview.getSettings().setDefaultTextEncodingName("gbk");

            mWebview.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int newProgress) {
                    /**
                     * 在这里更新ProgressBar
                     **/
                    mProgressBar.setProgress(mWebview.getProgress());
                    mProgressBar.setVisibility(View.VISIBLE);
                    // At 100 the progress bar, the loading dialog shown after loadUrl and the
                    // pull-to-refresh spinner are all cleared together.
                    if (mWebview.getProgress() == 100) {
                        mProgressBar.setVisibility(View.GONE);
                        if (dialog != null) {
                            dialog.hide();
                        }
                        refreshLayout.setRefreshing(false);
                    }

                }

                //ChromeClient # onReceivedTitle
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    Log.i(TAG, "onReceivedTitle");
                    // Titles often arrive after history changes, so the toolbar state is refreshed
                    // here as well.
                    updateBottomUI();

                    /**
                     * 在这里更新标题
                     **/
                    if (canChangeTitle) {
                        // Spaces are removed first, then each fixed site-name prefix is stripped
                        // before the text goes to the header.
                        String si = title.replace(" ", "");
                        si = si.replace("一号广场-", "");
                        si = si.replace("示例集团 -", "");
                        si = si.replace("二号广场-", "");
                        si = si.replace("示例科技-", "");
                        si = si.replace("三号广场-", "");
                        ActivityTitleManager.getInstance().setTitle(si);
                    }
                }

                //ChromeClient # onJsAlert
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    // The alert is confirmed at once, so the page script continues without waiting
                    // for the user.
                    result.confirm();
                    Log.i(TAG, "onJsAlert");
                    return super.onJsAlert(view, url, message, result);
                }
            });

            //给WebView增加JavaScript接口
            addJavascriptInterface();


            // 在地址后附加商场 ID、Wifi 名称、商场名、城市及经纬度
            MallInfo mallInfo = MallHelper.getMall(this);
            if (mallInfo != null) {
                if (mallInfo != null && mallInfo.getMallProperties() != null
                        && (finalUrl.contains("http://") || finalUrl.contains("https://"))
                        && !finalUrl.contains("mallid=")) {
                    // hash-routed pages read the query after the #
                    finalUrl += (finalUrl.substring(finalUrl.indexOf('#') + 1).contains("?") ? "&" : "?") + "mallid=" + mallInfo.getId();
                    // wifi ssid
                    finalUrl += "&wifi=" + Uri.encode(mallInfo.getMallProperties().getWifiSsid()) + "&mallname=" + Uri.encode(mallInfo.getName());
                    // city name
                    if (mallInfo.getCity() != null) {
                        // The city is optional; wifi, mall name and city are URI-encoded, while
                        // longitude and latitude come from getPointX/getPointY unencoded.
                        finalUrl += "&mallcity=" + Uri.encode(mallInfo.getCity().getName());
                    }
                    // mall map Location
                    finalUrl += "&malllng=" + mallInfo.getPointX() + "&malllat=" + mallInfo.getPointY();
                }
            }


            //加载页面
            mWebview.loadUrl(finalUrl);
            // The dialog is shown after the load starts and hidden by onProgressChanged at 100
            // percent; on the offline path it is never shown.
            updateBottomUI();
            if (dialog != null) {
                dialog.show();
            }
        }
    }

    /**
     * On API 11 and above any earlier bridge with the same name is removed first, so registering
     * again replaces it and does not stack.
     */
    private void addJavascriptInterface() {
        //给WebView增加JavaScript接口
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mWebview.removeJavascriptInterface("BradeTecAndroidClient");
        }

        // The bridge gets this activity and hanlderBrowserShare, which is how page calls become
        // the WHAT_* messages handled below.
        mWebview.addJavascriptInterface(new BrowserJSInterface(INSTANCE,
                hanlderBrowserShare), "BradeTecAndroidClient");
    }

    private void loadJavascript() {
    }


    // 设置回退
    // 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's history first and closes the activity only when there
        // is no earlier page; returning true consumes the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // 这里如下代码是重点 : mWebview.canGoBack() mWebview.goBack()
            if (mWebview.canGoBack()) {

                mWebview.goBack(); // goBack()表示返回WebView的上一页面
            } else {

                finish();// 结束当前页面
            }

            return true;

        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Declared as a field initialiser, so it exists before onCreate passes it to the bridge; it
     * runs on the thread that created the activity.
     */
    Handler hanlderBrowserShare = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_SHARE_ONEKEY) {
                OneKeyShareBean onkBean = (OneKeyShareBean) msg.obj;

                shareOneKey(onkBean);
            } else if (msg.what == WHAT_SHARE_SHOWBUTTON) {
                ActivityTitleManager.getInstance().showShareButton();

            } else if (msg.what == WHAT_MAP_FLOORSET) {
                // The payload is parsed with Integer.valueOf, so a non-numeric value throws
                // NumberFormatException from handleMessage.
                mSelectFloor = Integer.valueOf(msg.obj.toString());
            } else if (msg.what == WHAT_CAREBUTTON) {
                careBtn();
            } else if (msg.what == WHAT_UNCAREBUTTON) {
                uncareBtn();
            } else if (msg.what == WHAT_COUPON_USED) {
                mWebview.reload();
            } else if (msg.what == WHAT_DIALOG_CONFIRM) {
                //调用js方法
                mWebview.loadUrl("javascript:" + msg.obj);

            } else if (msg.what == WHAT_DIALOG_CANCEL) {
                //调用js方法
                mWebview.loadUrl("javascript:" + msg.obj);
            }
        }
    };

    @Override
    protected void onDestroy() {
        try {
            // The WebView is detached from its parent before destroy(); any exception, such as a
            // missing parent, is printed so super.onDestroy still runs.
            ViewGroup vg = (ViewGroup) (mWebview.getParent());
            vg.removeView(mWebview);

            mWebview.removeAllViews();

            mWebview.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        // Uses the intent extra rather than urlLink, so it removes exactly the entry initParamater
        // added.
        BrowserUrlManager.getInstance().removeHistory(getIntent().getStringExtra("url"));

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onResume() {


        // WebView.onResume exists from API 11; below that only the activity lifecycle runs.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mWebview.onResume();
        }


        super.onResume();
        MobclickAgent.onPageStart(TAG); // 统计页面
        MobclickAgent.onResume(this);

        // 恢复 SensorEventListener 监听类
        if (mShakeListener != null) {
            mShakeListener.start();
        }

        // Marks the screen as active in ACache under "ListenFlag"; onPause writes "0" under the
        // same key.
        ACache.get(this).put("ListenFlag", "1");
    }

    @Override
    public void onPause() {

        // Pauses the WebView and the shake detector in the reverse of onResume's order, so no
        // shake is handled while the screen is in the background.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mWebview.onPause();
        }


        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);

        // 暂停 SensorEventListener 监听类
        if (mShakeListener != null) {
            mShakeListener.stop();
        }

        ACache.get(this).put("ListenFlag", "0");
    }
}
