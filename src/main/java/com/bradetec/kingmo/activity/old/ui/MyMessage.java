/*
 * Shows the logged-in member's messages in a pull-to-refresh list inside the middle area that
 * NormalMiddleManager drives. init builds the list views, creates the loading dialog and the
 * formatter, then creates the handler and asks for the first page. Every list change goes through
 * the handler. A pull-down clears the list, resets the page to 0 and sends a GET, and the response
 * body, or null on failure, comes back to the handler as a JSON message. The handler then passes
 * it to the formatter, which fills the items and adapter. A pull-up only marks the list as having
 * no more data. The handler, the response callbacks and getListItems share sJson, iPage,
 * mListItems and mAdapter.
 */
package com.bradetec.kingmo.activity.old.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.ui.manager.NormalMiddleManager;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Bottom;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Title;
import com.bradetec.kingmo.formater.FormatJSONDataMessage;
import com.bradetec.kingmo.formater.IFormatJSONData;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;

import java.util.List;
import java.util.Map;

/**
 * leftButtonClicked names the back method declared below, and the middle text is the screen title.
 */
@Title(leftButtonClicked = "back", leftButtonBackgroundType = 2, middleText = "我的消息")
@Bottom(show = false)
public class MyMessage extends BaseUI {

    /**
     * Only the two-argument constructor sets this, and back() calls it without a null check.
     */
    NormalMiddleManager nMiddleManager;

    /************************** For pull list view ***************************/
    QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    PullToRefreshListView2 mPullListView;
    ListView mListView;
    private Handler handler;
    private BaseAdapter mAdapter;
    private IFormatJSONData mFormater;
    private String url;
    private String sJson;
    private LoginHelper mLoginHelper;
    Dialog mLoadingDialog;
    /**
     * The page sent as the page query parameter. A pull resets it to 0, and an empty response
     * decrements it.
     */
    private int iPage = 0;
    private final int iPageDefault = 0;
    private List<Map<String, Object>> mListItems = null;
    /**
     * The what codes the handler switches on. Codes 2 and 3 come from the list callbacks, and code
     * 5 carries a response body in obj. Nothing shown here sends code 4.
     */
    private final int HANDLE_MESSAGE_WHAT_REQUESTLIST_PULL = 2;
    private final int HANDLE_MESSAGE_WHAT_REQUESTLIST_PUSH = 3;
    private final int HANDLE_MESSAGE_WHAT_HIDELOADING = 4;
    private final int HANDLE_MESSAGE_WHAT_JSONCONVERT = 5;
    private String TAG = "MyMessage";
    /**
     * Set on request failure and passed to the formatter, which formats the following null body
     * with that knowledge.
     */
    private Boolean mServerConnectionError = false;
    /************************** For pull list view ***************************/

    public MyMessage(Context context) {
        super(context);
    }

    public MyMessage(Context context, NormalMiddleManager stManager) {
        super(context);
        nMiddleManager = stManager;
    }

    private void initHandler() {
        // Handler() binds to the looper of the thread that calls init, so every case below runs on
        // that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLE_MESSAGE_WHAT_REQUESTLIST_PULL:
                        // Clears the items held here and in the formatter before page 0 is
                        // requested, so a pull starts from an empty list.
                        mListItems = null;
                        mFormater.setListItems(mListItems);
                        mFormater.setAdapter(mAdapter);
                        iPage = 0;
                        // Picks the separator from the existing query string. A URL ending in
                        // /news becomes /news?page=0, and one that already has a query gets
                        // &page=0.
                        if (url.contains("?")) {
                            httpNewMessage(url + "&page=" + iPage);
                        } else {
                            httpNewMessage(url + "?page=" + iPage);

                        }
                        break;
                    case HANDLE_MESSAGE_WHAT_REQUESTLIST_PUSH:
                        // Pull-up sends no request. It only tells the list view there is no more
                        // data.
                        mPullListView.setHasMoreData(false);
                        break;
                    case HANDLE_MESSAGE_WHAT_HIDELOADING:
                        if (mLoadingDialog != null) {
                            mLoadingDialog.cancel();
                        }
                        break;
                    case HANDLE_MESSAGE_WHAT_JSONCONVERT:
                        // String.valueOf turns a null obj into "null", which getListItems treats
                        // as an empty response.
                        String json = String.valueOf(msg.obj);
                        getListItems(json);

                        break;
                }
            }
        };
    }

    @Override
    protected void init() {
        mLoginHelper = new LoginHelper(context);
        // The request path embeds the user ID from LoginHelper.
        url = "https://m.mall.example/shop/api/v1/member/" + mLoginHelper.getUserID() + "/news";
        /********************** For pull list view *********************/
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(context, R.layout.activity_normal_top_nodata
                , 0);
        // The helper's root view becomes the content this UI shows in the middle area.
        showInMiddle = (RelativeLayout) mQRHhelper.createView();

        mListView = mQRHhelper.getListView();
        mPullListView = mQRHhelper.getPullListView();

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
        // mListItems and mAdapter are still null here. getListItems later reads the adapter back
        // from the formatter.
        mFormater = new FormatJSONDataMessage(mListItems, mPullListView, mListView, mAdapter, mQRHhelper, context);
        /********************** For pull list view *********************/

        initHandler();
        // initHandler must run first, because refreshPull does nothing while the handler is null.
        refreshPull();
    }

    @Override
    protected void setListener() {

    }

    @Override
    public int getId() {
        return 0;
    }

    public void back() {
        nMiddleManager.goBack();
    }

    public void edit() {

    }

    private void refreshPull() {
        // Posting the message instead of calling directly makes the request start after the
        // current handler or callback work has finished.
        if (handler != null) {
            handler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_REQUESTLIST_PULL);
        }
    }

    private void refreshPush() {
        if (handler != null) {
            handler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_REQUESTLIST_PUSH);
        }
    }

    private void httpNewMessage(String url) {
        mLoadingDialog.show();
        // 3000 ms timeout. A cache expiry of 0 keeps xUtils from serving an earlier page from its
        // HTTP cache.
        HttpUtils http = new HttpUtils(3000);
        http.configCurrentHttpCacheExpiry(0);
        L.i("url_news", url);
        http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        mLoadingDialog.cancel();
                        // On failure a null body still goes through the handler, so the formatter
                        // and the page counter take the empty-response path.
                        mServerConnectionError = true;
                        mFormater.setServerConnectionError(mServerConnectionError);
                        sJson = null;
                        // Defers the handoff by 1 ms through a new Handler on the callback's
                        // thread. The list is then updated only by the handler created in
                        // initHandler.
                        new Handler().postDelayed(new Runnable() {
                                                      @Override
                                                      public void run() {
                                                          Message msg = new Message();
                                                          msg.obj = sJson;
                                                          msg.what = HANDLE_MESSAGE_WHAT_JSONCONVERT;
                                                          handler.sendMessage(msg);
                                                      }
                                                  }
                                , 1);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        mFormater.setServerConnectionError(false);
                        mLoadingDialog.cancel();
                        L.i(TAG, "" + responseInfo.statusCode);
                        L.i(TAG, "" + responseInfo.result);
                        // Only a body that ErrorCodeHelper accepts reaches the list. Otherwise the
                        // dialog is dismissed and the list stays as it was.
                        Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(context, responseInfo.result, true);
                        if (isSuccess) {
                            sJson = responseInfo.result;
                            new Handler().postDelayed(new Runnable() {
                                                          @Override
                                                          public void run() {
                                                              Message msg = new Message();
                                                              msg.obj = sJson;
                                                              msg.what = HANDLE_MESSAGE_WHAT_JSONCONVERT;
                                                              handler.sendMessage(msg);
                                                          }
                                                      }
                                    , 1);
                        }
                    }
                });
        L.i(TAG, "request url:" + url);
    }

    private void getListItems(String mJSON) {
        // Formats the JSON as page iPage and re-reads the adapter, since the formatter may have
        // replaced it.
        mListItems = mFormater.formatResponseJSON(iPage, 0, mJSON);
        mAdapter = mFormater.getAdapter();

        // 过滤服务器返回的空值
        if (mJSON == null || mJSON.equals("") || mJSON.equals("null")) {
            // For example, a failed first request leaves iPage at -1 until the next pull resets it
            // to 0.
            iPage--;
        }
    }

}
