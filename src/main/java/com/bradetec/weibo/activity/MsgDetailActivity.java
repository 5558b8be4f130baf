/*
 * Shows one post with its paged comment list, its praise list, like and delete controls and a
 * comment box. onCreate reads the intent extras, builds the views, then fetches the post; once the
 * post parses, it resets paging and starts the comment list, praise list, praise check and delete
 * check. The post, comment pages, praise list and host info are all handed to one
 * CommentListAdapter, which is rebuilt or notified as each response lands. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, inserts picked @ mentions and reloads
 * praises when the post changes elsewhere. Sending a comment posts URL-encoded text and, on
 * success, reloads the whole post.
 */
package com.bradetec.weibo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.bradetec.weibo.ConfigCommon;
import com.bradetec.weibo.R;
import com.bradetec.weibo.WeiboConstants;
import com.bradetec.weibo.WeiboInitHelper;
import com.bradetec.weibo.adapter.CommentListAdapter;
import com.bradetec.weibo.bean.APIHostInfo;
import com.bradetec.weibo.bean.APIResultInfo;
import com.bradetec.weibo.bean.AtItemModel;
import com.bradetec.weibo.bean.CommentInfoResult;
import com.bradetec.weibo.bean.MsgInfoResult;
import com.bradetec.weibo.bean.PraiseInfoResult;
import com.bradetec.weibo.bean.request.CommentRequestInfo;
import com.bradetec.weibo.bean.request.PraiseRequestInfo;
import com.bradetec.weibo.helper.APIWeiboRequestHelper;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.weibo.helper.MsgHelper;
import com.bradetec.weibo.helper.WeiboUserHelper;
import com.bradetec.weibo.helper.api.ApiPostOrPutHelper;
import com.bradetec.weibo.helper.api.ApiPostOrPutResultCallback;
import com.bradetec.weibo.helper.common.BitmapUtilHelper;
import com.bradetec.weibo.helper.data.PublishDataHelper;
import com.bradetec.weibo.helper.http.ErrorCodeHelper;
import com.bradetec.weibo.helper.http.HttpGetCacheCallback;
import com.bradetec.weibo.helper.http.HttpGetCacheHelper;
import com.bradetec.weibo.helper.http.HttpPostOrPutCallback;
import com.bradetec.weibo.listener.CommentListOnClickCallback;
import com.bradetec.weibo.listener.LikeClickListener;
import com.bradetec.weibo.manager.ToolBarManager;
import com.bradetec.weibo.view.weiboview.WeiboEditText;
import com.bradetec.weibo.view.weiboview.WeiboTextChangeCallBack;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 微博详情页面
 */
public class MsgDetailActivity
        extends BaseActivity {
    /**
     * Holds the same object as this, so anonymous callbacks can reach the activity without
     * qualifying this.
     */
    private Activity mActivity;
    private BitmapUtils bitmapUtils;

    private ListView mListView;
    private BaseAdapter mAdapter;
    private Dialog mLoadingDialog;
    private PullToRefreshListView2 mPullListView;
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    private LinearLayout mViewContainer;

    /**
     * Comment rows from every loaded page. It is null until the first page with items arrives,
     * then takes that page's list object itself, and later pages are added into it; resetRequest
     * sets it back to null.
     */
    private List<CommentInfoResult> mInfoList;

    /**
     * Page index of the first request; iPage is raised before a pull-up request and lowered again
     * if that request fails.
     */
    private final int iPageDefault = 0;
    private int iPage = 0;
    private int iPageSize = 20;

    /**
     * Outcome of the latest comment list request, passed on to setHasMoreData; it stays null until
     * the first response.
     */
    private Boolean mServerConnectionError;
    /**
     * Rebuilt from the schema, host and context path of each comment list response, and given to
     * the adapter when one is created.
     */
    private APIHostInfo apiHostInfo;

    /**
     * When true, setAdapter scrolls the list to position 1. It is set after a comment is posted,
     * and cleared on pull-down and when a later page is shown.
     */
    private boolean scrollToCommentArea = false;

    private WeiboEditText et_content;

    /**
     * Post on display; null until the first detail response, and replaced by update broadcasts.
     */
    private MsgInfoResult msgInfoResult;
    private List<PraiseInfoResult> praiseInfoResultList;

    /**
     * msgId, commentId and userName come from the intent; a commentId above 0 means the screen was
     * opened to reply to that comment.
     */
    private int msgId;
    private int commentId;
    private String userName;
    /**
     * Comment picked by tapping a row; comment() prefers it over commentId, and it is cleared when
     * the edit box loses focus.
     */
    private CommentInfoResult replyCommentInfo;

    private View bottomDelete;
    private View bottomLike;
    private ImageView imgLike;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_detail);
        mActivity = this;
        bitmapUtils = BitmapUtilHelper.getBitmapUtils(mActivity);

        // getArg must run first because getMsgInfo reads msgId, and the detail callbacks touch
        // views that initView creates.
        getArg();
        initView();
        getMsgInfo();
        setToolBar();
        registerReceiver();

        // When opened to reply to a comment, the focus and keyboard request is posted 500 ms later
        // on the edit box, and the hint names userName; a null userName is formatted as "null".
        if (commentId > 0) {
            et_content.postDelayed((new Runnable() {

                @Override
                public void run() {
                    et_content.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) et_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(et_content, 0);
                }
            }), 500);

            et_content.setHint(String.format(getString(R.string.comment_reply_to), userName));
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver before the base class tears the activity down.
        unregisterReceiver();
        super.onDestroy();
    }

    /**
     * Sets the title and a back arrow whose click closes the screen.
     */
    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity);
        ToolBarManager.getInstance().setTitle(getString(R.string.msg_detail_title));
        ToolBarManager.getInstance().init(this).setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Missing extras leave msgId and commentId at 0 and userName null. An exception while reading
     * commentId or userName is swallowed, keeping whatever was read before it.
     */
    private void getArg() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            msgId = bundle.getInt("msgId", 0);
            try {
                commentId = bundle.getInt("commentId", 0);
                userName = bundle.getString("userName");
            } catch (Exception e) {
            }

        }
    }


    /**
     * 获取微博详情
     */
    private void getMsgInfo() {
        // Both the network reply and the cached copy go through the same parser, so if both arrive
        // the whole follow-up chain runs once for each; a network failure is ignored.
        APIWeiboRequestHelper apiWeiboRequestHelper = new APIWeiboRequestHelper();
        apiWeiboRequestHelper.getMsgInfo(mActivity, msgId, new HttpGetCacheCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                formatMemberInfoJSON(responseInfo.result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {

            }

            @Override
            public void onCacheSuccess(String responseInfo) {
                formatMemberInfoJSON(responseInfo);
            }

            private void formatMemberInfoJSON(String result) {
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, result, false);
                if (isSuccess) {
                    APIResultInfo<MsgInfoResult> apiResultInfo = new Gson().fromJson(result,
                            new TypeToken<APIResultInfo<MsgInfoResult>>() {
                            }.getType());
                    if (apiResultInfo != null) {
                        msgInfoResult = apiResultInfo.getItem();
                        if (msgInfoResult != null) {
                            // Paging is reset before the list is requested, so page 0 replaces the
                            // old rows and formatJSON builds a new adapter because mAdapter is
                            // null.
                            resetRequest();
                            requestList();
                            requestPraiseList();
                            requestCheckPraise();
                            checkCandelete();
                            new MsgHelper(mActivity).sendBroadcastTimeUpdate(msgInfoResult);
                        }
                    }
                }
            }
        });
    }

    /**
     * The delete control is shown only when MsgHelper reports that the post belongs to the current
     * user. After confirmation, deleteMsg is called; on success the post is marked deleted, handed
     * to sendBroadcastTimeUpdate, and the screen closes. Any other error code leaves the screen
     * open.
     */
    private void checkCandelete() {
        boolean isMyself = new MsgHelper(mActivity).checkIsMyself(msgInfoResult);
        if (isMyself) {
            bottomDelete.setVisibility(View.VISIBLE);
            bottomDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialogWrapper.Builder(mActivity)
                            .setMessage(R.string.string_delete_msg_confirm)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ApiPostOrPutHelper apiGetHelper = new ApiPostOrPutHelper(mActivity);
                                    apiGetHelper.deleteMsg(msgId, new ApiPostOrPutResultCallback() {
                                        @Override
                                        public void onResult(int errorCode) {
                                            if (errorCode == ConfigCommon.API_RESULT_SUCCESS) {
                                                msgInfoResult.setStatus(WeiboConstants.STATUS_DELETE);
                                                new MsgHelper(mActivity).sendBroadcastTimeUpdate(msgInfoResult);
                                                finish();
                                            }
                                        }
                                    });

                                }
                            }).show();
                }
            });
        } else {
            bottomDelete.setVisibility(View.GONE);
        }
    }

    /**
     * The like listener is attached at once with the current post, then a praise check is sent for
     * the current member, manager and msgId. On a non-null result the like image and the post's
     * praised flag are updated and the listener is rebuilt. A failure keeps the earlier state.
     */
    private void requestCheckPraise() {
        bottomLike.setOnClickListener(new LikeClickListener(mActivity, msgInfoResult, imgLike));

        APIWeiboRequestHelper apiWeiboRequestHelper = new APIWeiboRequestHelper();
        PraiseRequestInfo praiseRequestInfo = new PraiseRequestInfo();
        WeiboUserHelper weiboUserHelper = new WeiboUserHelper(mActivity);
        praiseRequestInfo.setMemberId(weiboUserHelper.getMemberId());
        praiseRequestInfo.setManagerId(weiboUserHelper.getManagerId());
        praiseRequestInfo.setMsgId(msgId);
        apiWeiboRequestHelper.praiseCheck(praiseRequestInfo, new HttpPostOrPutCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result, false);
                if (isSuccess) {
                    APIResultInfo<Boolean> ret = new Gson().fromJson(responseInfo.result,
                            new TypeToken<APIResultInfo<Boolean>>() {
                            }.getType());
                    if (ret != null && ret.getItem() != null) {
                        imgLike.setSelected(ret.getItem());
                        msgInfoResult.setPraised(ret.getItem());
                        bottomLike.setOnClickListener(new LikeClickListener(mActivity, msgInfoResult, imgLike));
                        new MsgHelper(mActivity).sendBroadcastTimeUpdate(msgInfoResult);
                    }
                }
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {

            }
        });
    }

    /**
     * Stores the praise list and always builds a new adapter, so it also renders whatever comment
     * rows are in mInfoList at that moment, which may be null. It runs after each post load and on
     * each update broadcast.
     */
    private void requestPraiseList() {
        APIWeiboRequestHelper apiWeiboRequestHelper = new APIWeiboRequestHelper();
        apiWeiboRequestHelper.getPraiseList(mActivity, msgId, new HttpGetCacheCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                formatMemberInfoJSON(responseInfo.result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
            }

            @Override
            public void onCacheSuccess(String responseInfo) {
                formatMemberInfoJSON(responseInfo);
            }

            private void formatMemberInfoJSON(String result) {
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, result, false);
                if (isSuccess) {
                    APIResultInfo<List<PraiseInfoResult>> apiResultInfo = new Gson().fromJson(result,
                            new TypeToken<APIResultInfo<List<PraiseInfoResult>>>() {
                            }.getType());
                    if (apiResultInfo != null) {
                        praiseInfoResultList = apiResultInfo.getItems();
                        setAdapter(true);
                    }
                }
            }
        });
    }


    /**
     * The list comes from the quick-return helper and is added to ll_content. Pull-up loading is
     * off and scroll loading is on, so the next page loads when scrolling reaches the end;
     * pull-down reloads the whole post, which resets paging.
     */
    protected void initView() {
        mViewContainer = (LinearLayout) findViewById(R.id.ll_content);

        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_home_content_qrh, 0);
        View view = mQRHhelper.createView();

        mViewContainer.addView(view);

        mListView = mQRHhelper.getListView();
        mListView.setBackgroundResource(R.color.selectionColor);
        mPullListView = mQRHhelper.getPullListView();
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        mPullListView.setPullRefreshEnabled(true);
        mQRHhelper.setCallback(new ListViewPTRCallback() {
            @Override
            public void onPullDownToRefresh() {
                scrollToCommentArea = false;
                getMsgInfo();
            }

            @Override
            public void onPullUpToRefresh() {
                // The page is raised before requestList because getURL reads iPage; a failed
                // request lowers it again.
                iPage++;
                requestList();
            }
        });


        initWeiboEdittext();

        bottomDelete = findViewById(R.id.bottomDelete);
        bottomLike = findViewById(R.id.bottomLike);
        imgLike = (ImageView) findViewById(R.id.imgLike);
    }

    /**
     * Typing @ opens AtListActivity, and the picked entry comes back through the receiver. The IME
     * send action, or an Enter key event, submits the comment; event is null for plain IME
     * actions, hence the null check.
     */
    private void initWeiboEdittext() {
        et_content = (WeiboEditText) findViewById(R.id.et_content);
        et_content.init(new WeiboTextChangeCallBack() {
            @Override
            public void onInputAt() {
                ActivityStartHelper.startActivity(mActivity, AtListActivity.class);
            }
        });
        et_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_SEND)
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    comment();
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * Clearing mAdapter forces the next setAdapter call to build a new adapter even when it asks
     * only for a refresh.
     */
    private void resetRequest() {
        mInfoList = null;
        iPage = iPageDefault;
        mAdapter = null;
    }

    /**
     * The formatted address already has msgId as a query parameter, so page and size are appended
     * with "&"; for example msgId 42, iPage 1 and iPageSize 20 end in
     * "?msgId=42&page=1&pagesize=20".
     */
    private String getURL() {
        String url = String.format("https://weibo.example/api/v1/weibo/comment/list?msgId=%1$s", msgId);
        if (url.contains("?")) {
            url = url + "&page=" + iPage + "&pagesize=" + iPageSize;
        } else {
            url = url + "?page=" + iPage + "&pagesize=" + iPageSize;
        }
        return url;
    }

    /**
     * Loads from the network only; a cache callback here only hides the loading dialog.
     */
    private void requestList() {
        showLoading();
        final String url = getURL();

        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        httpGetCacheHelper.loadFromHttpOnly(url, new HttpGetCacheCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                hideLoading();
                mServerConnectionError = false;
                String mJSON = responseInfo.result;
                formatJSON(mJSON);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                // A failure still renders the rows already held. For a later page it also marks no
                // more data and steps iPage back, so if page 2 fails iPage returns to 1 and the
                // next scroll asks for page 2 again.
                hideLoading();
                mServerConnectionError = true;
                formatJSON(null);
                if (iPage > iPageDefault) {
                    mPullListView.setHasMoreData(false, mServerConnectionError);
                    iPage--;
                }
            }

            @Override
            public void onCacheSuccess(String responseInfo) {
                hideLoading();
            }


        });
    }


    /**
     * Merges one page into mInfoList and renders it. For example, page 0 with 20 items gives 20
     * rows and more data; page 1 with 5 gives 25; an empty page 2 marks no more data. A null
     * argument skips parsing and renders the rows already held. Any exception during parsing or
     * rendering is printed and swallowed.
     */
    @SuppressWarnings("unchecked")
    private void formatJSON(String mJSON) {
        try {
            if (mJSON != null) {
                Gson gson = new Gson();
                APIResultInfo<List<CommentInfoResult>> apiInfo = (APIResultInfo<List<CommentInfoResult>>) gson.fromJson(mJSON,
                        new TypeToken<APIResultInfo<List<CommentInfoResult>>>() {
                        }.getType());

                apiHostInfo = new APIHostInfo(apiInfo.getSchema(), apiInfo.getHost(), apiInfo.getContextPath());

                List<CommentInfoResult> list = apiInfo.getItems();
                if (list != null) {
                    if (mInfoList == null) {
                        mInfoList = list;
                    } else {
                        // Adding into the list object the adapter already holds is what lets
                        // notifyDataSetChanged show the new rows.
                        mInfoList.addAll(list);
                    }
                }
                if (list != null && (list.size() > 0)) {
                    mPullListView.setHasMoreData(true);
                } else {
                    if (iPage > 0) {
                        mPullListView.setHasMoreData(false, mServerConnectionError);
                    }
                }
            }

            // Page 0 gets a new adapter and hides the no-data view; later pages only notify and
            // skip the scroll. With no rows, the existing adapter is refreshed, or one is built if
            // none exists.
            if (mInfoList != null && (mInfoList.size() > 0)) {
                if (iPage == iPageDefault) {
                    setAdapter(true);
                } else {
                    scrollToCommentArea = false;
                    setAdapter(false);
                }
                mQRHhelper.hideNoDataView();
            } else {
                setAdapter(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new adapter captures the current list, host info, post and praise list; otherwise the
     * existing adapter is only notified, so it keeps the objects it was built with.
     */
    private void setAdapter(boolean newInstance) {
        if (newInstance || mAdapter == null) {
            mAdapter = new CommentListAdapter(mActivity, this.mInfoList, apiHostInfo, msgInfoResult, praiseInfoResultList, new CommentListOnClickCallbackImpl());
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        if (scrollToCommentArea) {
            mListView.setSelection(1);
        }
    }

    /**
     * Tapping a comment that MsgHelper allows a reply to names its author in the hint, opens the
     * keyboard and sets it as the reply target. A focus listener, replaced on each tap, restores
     * the default hint and drops the target once the edit box loses focus.
     */
    private class CommentListOnClickCallbackImpl implements CommentListOnClickCallback {
        @Override
        public void onClickCommentItem(CommentInfoResult commentInfoResult) {
            MsgHelper msgHelper = new MsgHelper(mActivity);
            boolean canReply = msgHelper.checkCanReplyThisComment(commentInfoResult);
            if (canReply) {
                et_content.setHint(String.format(getString(R.string.comment_reply_to), msgHelper.getUserName(commentInfoResult)));
                et_content.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) et_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_content, 0);

                replyCommentInfo = commentInfoResult;

                et_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            et_content.setHint(getString(R.string.string_comment_hint));
                            replyCommentInfo = null;
                        }
                    }
                });
            }
        }
    }

    /**
     * Listens for a picked @ mention and for post updates; a registration error is printed and
     * ignored.
     */
    private void registerReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("broadcast.publish.set.at.item");
            filter.addAction("broadcast.msgdetail.update");
            mActivity.registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterReceiver() {
        try {
            mActivity.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For a picked mention, only the last entry of the shared @ list is added to the edit box. For
     * an update, the post is read from the "data" bundle under "info", replaces the current one,
     * and the praise list is reloaded, which rebuilds the adapter with the new post.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("broadcast.publish.set.at.item")) {
                List<AtItemModel> atModelList = PublishDataHelper.getAtItemList();
                if (atModelList.size() > 0) {
                    AtItemModel newModel = atModelList.get(atModelList.size() - 1);
                    et_content.addAtItem(newModel);
                }
            } else if (action.equals("broadcast.msgdetail.update")) {
                Bundle bundle = intent.getBundleExtra("data");
                MsgInfoResult updatedInfo = (MsgInfoResult) bundle.getSerializable("info");
                if (updatedInfo != null) {
                    msgInfoResult = updatedInfo;
                    requestPraiseList();
                }
            }
        }
    };

    /**
     * Repeated quick calls are dropped, and a user who is not logged in is redirected and nothing
     * is sent. The reply target is the tapped comment first, then the intent's commentId, else
     * none. The text is URL-encoded as UTF-8; if encoding fails, the content stays unset and the
     * request is still sent.
     */
    private void comment() {
        if (FastClickUtil.isFastClick()) {
            return;
        }
        boolean isLogin = WeiboInitHelper.getInstance(this).getWeiboHandler().checkLoginAndRedirect(mActivity);
        if (isLogin) {
            final CommentRequestInfo commentRequestInfo = new CommentRequestInfo();
            WeiboUserHelper weiboUserHelper = new WeiboUserHelper(mActivity);
            commentRequestInfo.setMemberId(weiboUserHelper.getMemberId());
            commentRequestInfo.setManagerId(weiboUserHelper.getManagerId());
            commentRequestInfo.setMsgId(msgId);
            if (replyCommentInfo != null && replyCommentInfo.getId() != null) {
                commentRequestInfo.setReplyCommentId(replyCommentInfo.getId());
            } else if (commentId > 0) {
                commentRequestInfo.setReplyCommentId(commentId);
            }
            String content = et_content.getText().toString();

            String postContent = null;
            try {
                postContent = URLEncoder.encode(content, "UTF-8");
                commentRequestInfo.setCommentContent(postContent);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            commentRequestInfo.setAtList(et_content.getAtItemList());
            ApiPostOrPutHelper mApiPostOrPutHelper = new ApiPostOrPutHelper(mActivity);
            mApiPostOrPutHelper.comment(commentRequestInfo, new ApiPostOrPutResultCallback() {
                @Override
                public void onResult(int errorCode) {
                    if (errorCode == ConfigCommon.API_RESULT_SUCCESS) {
                        // Clearing focus fires the focus listener, which drops the reply target
                        // and restores the hint; the post is then reloaded with the comment area
                        // in view, and the edit box listeners are set up again. commentId is kept,
                        // so a later comment with no tapped target still replies to it.
                        et_content.clearFocus();
                        et_content.setText("");
                        scrollToCommentArea = true;
                        getMsgInfo();
                        initWeiboEdittext();
                    }
                }
            });
        }

    }

}
