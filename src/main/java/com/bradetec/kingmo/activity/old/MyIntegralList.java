/*
 * Shows a paged list of point records for the logged-in user under two tabs, each tab fetching
 * from a different member endpoint ("in" for tab 1, "out" for tab 2). Pull-down refresh and
 * pull-up load-more send messages to a main-thread Handler, which resets or advances the page and
 * calls requestData. Each GET response waits one second, is dropped if a newer request has
 * started, and then comes back through the Handler to hide the loading dialog and hand the JSON to
 * the formatter. The formatter builds the item list and adapter; the activity keeps copies and
 * pushes nulls back into it to start a fresh list.
 */
package com.bradetec.kingmo.activity.old;

import android.app.Dialog;
import android.content.Context;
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
import com.bradetec.kingmo.formater.FormatJSONDataMineIntegral;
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

@Title(middleText = "积分明细", leftButtonClicked = "back", leftButtonBackgroundType = 2)
@Bottom(show = false)
public class MyIntegralList extends BaseActivity {

    /**
     * Current page index: reset to iPageDefault on refresh and by a tab switch, raised by one on
     * load-more, and lowered by one again when a response turns out empty.
     */
    private int iPage = 0;// 页码
    private int iPageDefault = 0;// 默认页码
    private final int iPageSize = 20;// 每页20条记录

    private List<Map<String, Object>> mListItems = null;

    public static final int TAB1 = 1;
    public static final int TAB2 = 2;
    /**
     * Decides which endpoint getURL builds; changed only by initMenu.
     */
    private int mSelectTab = TAB1;
    private RelativeLayout rl_tab1, rl_tab2;
    ListView mListView;
    Dialog mLoadingDialog;
    PullToRefreshListView2 mPullListView;

    QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    /**
     * Converts the JSON into list items and owns the adapter; the activity resets it through
     * setListItems/setAdapter and reads the adapter back after each conversion.
     */
    private FormatJSONDataMineIntegral mFormater;

    private BaseAdapter mAdapter;
    private TextView tv_tab1, tv_tab2;

    Context context;

    // handler batch tag
    private final int HANDLE_MESSAGE_WHAT_REQUESTLIST_PULL = 2;
    private final int HANDLE_MESSAGE_WHAT_REQUESTLIST_PUSH = 3;
    private final int HANDLE_MESSAGE_WHAT_HIDELOADING = 4;
    private final int HANDLE_MESSAGE_WHAT_JSONCONVERT = 5;
    /**
     * Created in initHandler during onCreate, so refresh, load-more and JSON handling all run in
     * order on the main thread.
     */
    private Handler handler;
    private String sJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = MyIntegralList.this;

        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(context, R.layout.activity_myintegral_top, R.id.ll_subtitle,
                true);
        setContentView(mQRHhelper.createView());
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

        // Shown in each request's onStart and cancelled by the HIDELOADING message.
        mLoadingDialog = LoadingDialog.createLoadingDialog(context);

        // prepare formater
        mFormater = new FormatJSONDataMineIntegral(mListItems, mPullListView, mListView, mAdapter, mQRHhelper, context);

        // refreshPull does nothing while handler is null, so the first load depends on this order.
        initHandler();// initHandler before refreshPull
        refreshPull();

        // The first request message is only handled after onCreate returns, so these tab views are
        // in place by the time any response arrives.
        rl_tab1 = (RelativeLayout) findViewById(R.id.rl_tab1);
        rl_tab2 = (RelativeLayout) findViewById(R.id.rl_tab2);
        tv_tab1 = (TextView) findViewById(R.id.tv_tab1);
        tv_tab2 = (TextView) findViewById(R.id.tv_tab2);

        ActivityTitleManager.getInstance().init(this);

        setListener();
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Full refresh: drop the old items, go back to the first page and clear the
                    // formatter before fetching.
                    case HANDLE_MESSAGE_WHAT_REQUESTLIST_PULL: {// refresh
                        mListItems = null;
                        iPage = iPageDefault;
                        mFormater.setListItems(mListItems);
                        mFormater.setAdapter(mAdapter);
                        requestData();
                        break;
                    }
                    case HANDLE_MESSAGE_WHAT_REQUESTLIST_PUSH: {// loadmore
                        ++iPage;
                        requestData();
                        break;
                    }
                    case HANDLE_MESSAGE_WHAT_HIDELOADING:
                        if (mLoadingDialog != null) {
                            mLoadingDialog.cancel();
                        }
                        break;
                    case HANDLE_MESSAGE_WHAT_JSONCONVERT:
                        // A first-page result replaces the list: the old items and adapter are
                        // discarded so the formatter builds new ones rather than adding to them.
                        if (iPage == iPageDefault) {// refresh
                            mListItems = null;
                            mAdapter = null;
                            mFormater.setListItems(mListItems);
                            mFormater.setAdapter(mAdapter);
                        }

                        // On the failure path msg.obj is null, and String.valueOf turns it into
                        // "null", which getListItems treats as an empty response.
                        String json = String.valueOf(msg.obj);
                        getListItems(json);
                        break;
                    default:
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

    private void setListener() {
        rl_tab1.setOnClickListener(this);
        rl_tab2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps that FastClickUtil reports as too fast are ignored.
        if (!FastClickUtil.isFastClick()) {

            switch (v.getId()) {
                case R.id.rl_tab1:
                    initMenu(TAB1);
                    break;
                case R.id.rl_tab2:
                    initMenu(TAB2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Switches tab: resets the page and items, sets the formatter's menu and the tab colours, then
     * requests directly without going through the handler. mAdapter is not cleared here; the
     * JSONCONVERT branch clears it later because iPage is 0, which equals iPageDefault.
     */
    private void initMenu(int in) {
        switch (in) {
            case TAB1:
                iPage = 0;
                mListItems = null;
                mFormater.setListItems(mListItems);
                mFormater.setAdapter(mAdapter);
                mFormater.setMenu(TAB1);
                tv_tab1.setTextColor(context.getResources().getColor(R.color.textColorContentImportant));
                tv_tab2.setTextColor(Color.BLACK);
                mSelectTab = TAB1;
                requestData();
                break;
            case TAB2:
                iPage = 0;
                mListItems = null;
                mFormater.setListItems(mListItems);
                mFormater.setAdapter(mAdapter);
                mFormater.setMenu(TAB2);
                tv_tab2.setTextColor(context.getResources().getColor(R.color.textColorContentImportant));
                tv_tab1.setTextColor(Color.BLACK);
                mSelectTab = TAB2;

                requestData();
                break;
            default:

                break;
        }
    }

    /**
     * Rebuilt by getURL before every request.
     */
    private String mUrl = "";

    // Only the response of the most recent request is shown.
    private int mRequestSeq = 0;

    /**
     * Builds the list URL from the selected tab, the logged-in user's id and the paging fields.
     */
    private void getURL() {

        mUrl = "";

        LoginHelper mLoginHelper = new LoginHelper(this);
        /**
         * 获取收入明细列表
         *
         * @method GET
         * @params page, pagesize
         */
        if (mSelectTab == TAB1) {
            mUrl = "https://mall.example/api/v1/member/" + mLoginHelper.getUserID() + "/credit/in";
            // 获取支出明细列表
        } else if (mSelectTab == TAB2) {
            mUrl = "https://mall.example/api/v1/member/" + mLoginHelper.getUserID() + "/credit/out";
        }

        // Example: tab 2 on page 3 gives ".../credit/out?page=3&pagesize=20".
        mUrl += "?page=" + iPage + "&pagesize=" + iPageSize;
    }

    /**
     * 加载网络数据
     */
    private void requestData() {
        getURL();
        // Each request takes the next number; the delayed runnables below compare against
        // mRequestSeq so only the newest request updates the list.
        final int requestSeq = ++mRequestSeq;

        HttpUtils http = new HttpUtils(3000);
        // An expiry of 0 keeps the client from reusing a cached GET result, so every refresh goes
        // to the network.
        http.configCurrentHttpCacheExpiry(0);

        L.i(TAG, mUrl);

        http.send(HttpRequest.HttpMethod.GET, mUrl, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                L.i("onFailure", error.getExceptionCode() + "");
                error.getCause();
                error.printStackTrace();

                sJson = null;

                // Lets the formatter know the server could not be reached before the empty result
                // is converted.
                mFormater.setServerConnectionError(true);
                // The one-second delay matches the success path; a stale request returns here
                // without touching the dialog or the list.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (requestSeq != mRequestSeq) {
                            return;
                        }
                        handler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_HIDELOADING);

                        Message msg = new Message();
                        msg.obj = null;
                        msg.what = HANDLE_MESSAGE_WHAT_JSONCONVERT;
                        handler.sendMessage(msg);
                    }
                }, 1000);
            }

            @Override
            public void onStart() {
                mLoadingDialog.show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                mFormater.setServerConnectionError(false);

                // When the server reports an error, only the loading dialog is hidden and the
                // current list stays as it is.
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(context, responseInfo.result, false);

                if (isSuccess) {
                    sJson = responseInfo.result;
                    final String json = responseInfo.result;

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (requestSeq != mRequestSeq) {
                                return;
                            }
                            handler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_HIDELOADING);

                            Message msg = new Message();
                            msg.obj = json;
                            L.i("requestData+url", json);
                            msg.what = HANDLE_MESSAGE_WHAT_JSONCONVERT;
                            handler.sendMessage(msg);
                        }
                    }, 1000);
                } else {
                    handler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_HIDELOADING);
                }
            }

        });
    }

    /**
     * 取积分列表内容
     */
    private void getListItems(String mJSON) {
        // The formatter receives the current and default page together with the JSON. When the
        // JSON is empty or "null" the page goes back by one, so the next pull-up asks for the same
        // page again. Example: a failed load-more of page 3 leaves iPage at 2, and the next push
        // raises it back to 3.
        mListItems = mFormater.formatResponseJSON(iPage, iPageDefault, mJSON);
        mAdapter = mFormater.getAdapter();
        if (mJSON == null || mJSON.equals("") || mJSON.equals("null")) {
            iPage--;
        }
    }

    /**
     * Used both as the log tag and as the analytics page name.
     */
    private final String TAG = "MyIntegralList";

    @Override
    protected void onResume() {
        super.onResume();

        // Analytics page tracking is opened here and closed in onPause, so each visible period
        // counts once.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    /**
     * Closes the screen.
     */
    public void back() {
        finish();
    }
}
