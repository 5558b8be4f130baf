/*
 * Shows one shop's header (icon, name, type, background image, address) above a list of that
 * shop's messages that loads page by page as the user scrolls. onCreate reads shopId, builds the
 * views, requests the shop detail and registers a receiver. Only a successfully parsed detail
 * resets paging, requests page 0 of the messages and sets the toolbar. Each message page is
 * appended to mInfoList, which the adapter shows, and a failed page rolls iPage back so the next
 * scroll retries it. Broadcasts replace or drop a single message, or reload the list from the
 * start.
 */
package com.bradetec.weibo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.bradetec.weibo.R;
import com.bradetec.weibo.WeiboConstants;
import com.bradetec.weibo.WeiboInitHelper;
import com.bradetec.weibo.adapter.MsgListAdapter;
import com.bradetec.weibo.bean.APIHostInfo;
import com.bradetec.weibo.bean.APIResultInfo;
import com.bradetec.weibo.bean.MsgInfoResult;
import com.bradetec.weibo.bean.ShopInfo;
import com.bradetec.weibo.helper.APIWeiboRequestHelper;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.weibo.helper.WeiboUserHelper;
import com.bradetec.weibo.helper.common.BitmapUtilHelper;
import com.bradetec.weibo.helper.http.ErrorCodeHelper;
import com.bradetec.weibo.helper.http.HttpGetCacheCallback;
import com.bradetec.weibo.helper.http.HttpGetCacheHelper;
import com.bradetec.weibo.helper.http.HttpPostOrPutCallback;
import com.bradetec.weibo.manager.ToolBarManager;

import java.util.List;

public class ShopDetailsActivity extends BaseActivity {
    private ListView mListView;


    /**
     * Shop whose detail and messages are loaded; stays 0 when the intent has no extras or no
     * shopId key.
     */
    private int shopId;
    private PullToRefreshListView2 mPullListView;

    private ShopDetailsActivity mActivity;
    private APIHostInfo apiHostInfo;
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    private LinearLayout mViewContainer;
    private ImageView mIv_background_img;
    private ImageView mShop_icon;
    private TextView mShop_name;
    private TextView mShop_type;
    private TextView mShop_address;
    private LinearLayout ll_shop_address;
    private LinearLayout chat_linear;
    private ImageView mBtnPublish;
    private RelativeLayout mRl_header;
    /**
     * Null until a non-null page arrives; the first page's list object is kept, later pages are
     * appended to it, and the adapter shows this same list.
     */
    private List<MsgInfoResult> mInfoList;
    private BaseAdapter mAdapter;

    private final int iPageDefault = 0;
    /**
     * Zero-based page index put into the list URL; raised before a scroll load and lowered again
     * when that load fails.
     */
    private int iPage = 0;
    private int iPageSize = 20;
    private ShopInfo shopInfo;
    /**
     * Set by the latest HTTP callback and passed to setHasMoreData so the list footer can reflect
     * a connection failure.
     */
    private boolean mServerConnectionError;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        // Assigned before the calls below because initView and the request methods pass mActivity
        // to helpers.
        mActivity = this;
        // 获取传递参数
        getArg();
        // 初始化控件
        initView();
        // 获取数据
        getData();
        // 注册广播
        registerReceiver();
    }

    private void getArg() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            shopId = bundle.getInt("shopId", 0);
        }
    }

    /**
     * Called only after the shop detail is parsed, so the title can show the shop's name; when
     * there is no name, no title is set here.
     */
    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity);
        if (shopInfo != null && shopInfo.getName() != null) {
            ToolBarManager.getInstance().setTitle(shopInfo.getName());
        }
        ToolBarManager.getInstance().init(this).setLeft(R.mipmap.ic_chevron_left, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    /**
     * 初始化控件
     */
    protected void initView() {
        mViewContainer = (LinearLayout) findViewById(R.id.ll_content);
        // The helper inflates the shop header layout together with a pull-to-refresh list; the
        // returned view is added into ll_content, and the list and its pull wrapper are read back
        // from the helper.
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.activity_shop_details,
                R.id.ll_count);
        View view = mQRHhelper.createView();
        mViewContainer.addView(view);
        // 获取ListView控件
        mListView = mQRHhelper.getListView();
        mListView.setBackgroundResource(R.color.backgroundColor);
        mPullListView = mQRHhelper.getPullListView();
        // Only loading by scrolling to the end is enabled; the pull-down and pull-up gestures are
        // switched off.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        mPullListView.setPullRefreshEnabled(false);
        mQRHhelper.setCallback(new ListViewPTRCallback() {

            @Override
            public void onPullDownToRefresh() {
                // Clearing the list, page and adapter first makes the next response start from
                // page 0 with a new adapter.
                resetRequest();
                requestList();
            }

            @Override
            public void onPullUpToRefresh() {
                // The page is advanced before the request. formatListJSON lowers it again on a
                // failed or unparsable response, so the next scroll asks for the same page.
                iPage++;
                requestList();

            }
        });
        mRl_header = (RelativeLayout) view.findViewById(R.id.rl_header);
        mIv_background_img = (ImageView) view.findViewById(R.id.iv_background_img);
        // 头像
        mShop_icon = (ImageView) view.findViewById(R.id.shop_icon);
        // 品牌店名称
        mShop_name = (TextView) view.findViewById(R.id.shop_name);
        // 品牌店类型
        mShop_type = (TextView) view.findViewById(R.id.shop_type);
        // 品牌店铺地址
        mShop_address = (TextView) view.findViewById(R.id.shop_address);
        // 跳转到地图页面
        ll_shop_address = (LinearLayout) view.findViewById(R.id.ll_shop_address);
        // 聊一聊店长
        chat_linear = (LinearLayout) view.findViewById(R.id.chat_linear);
        // 获取发布按钮控件
        mBtnPublish = (ImageView) findViewById(R.id.btn_publish);

        mBtnPublish.setVisibility(View.VISIBLE);
        mBtnPublish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("shopId", shopId);
                // shopInfo is null until the detail request succeeds, so a tap before then passes
                // only the id.
                if (shopInfo!=null) {
                    bundle.putString("shopName",  shopInfo.getName());
                }
                ActivityStartHelper.startActivity(ShopDetailsActivity.this, PublishActivity.class, bundle, null);
            }
        });

        ll_shop_address.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // shopInfo may still be null here; any exception from the handler is caught
                    // and printed.
                    WeiboInitHelper.getInstance(mActivity).getWeiboHandler().openMapByShop(shopInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取数据
     */
    private void getData() {
        // The loading indicator is hidden in each of the three callbacks; the URL ends with the
        // numeric shopId.
        showLoading();
        String url = "https://m.mall-service.example/mall/api/v1/shop/" + shopId;
        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(this);
        httpGetCacheHelper.loadFromHttpOnly(url, new HttpGetCacheCallback<String>() {

            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                hideLoading();
                mServerConnectionError = false;
                String result = responseInfo.result;
                formatJSON(result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                hideLoading();
                // A failure is passed on as a null result, so formatJSON's shared success check
                // handles both outcomes.
                mServerConnectionError = true;
                formatJSON(null);
            }

            @Override
            public void onCacheSuccess(String responseInfo) {
                hideLoading();
            }
        });
    }

    /**
     * 解析JSON
     */
    private void formatJSON(String result) {
        // When this check fails, nothing on screen changes and no message list is requested.
        Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, result, false);
        if (isSuccess) {
            Gson gson = new Gson();
            APIResultInfo<ShopInfo> apiResultInfo = gson.fromJson(result, new TypeToken<APIResultInfo<ShopInfo>>() {
            }.getType());
            if (apiResultInfo != null) {
                shopInfo = apiResultInfo.getItem();
                if (shopInfo != null) {
                    // 头像
                    if (shopInfo.getIcon() != null) {
                        BitmapUtilHelper.getBitmapUtilsNoFailImage(getBaseContext()).display(mShop_icon,
                                shopInfo.getIcon());
                    }
                    // 品牌店名称
                    if (shopInfo.getName() != null) {
                        mShop_name.setText(shopInfo.getName());
                    }
                    // 品牌店类型
                    if (shopInfo.getShopType() != null) {
                        mShop_type.setText(shopInfo.getShopType().getName());
                    }
                    // 背景图
                    if (shopInfo.getBackgroundImage() != null) {
                        BitmapUtilHelper.getBitmapUtilsNoFailImage(getBaseContext()).display(mIv_background_img,
                                shopInfo.getBackgroundImage());
                    }
                    // 品牌店地址
                    if (shopInfo.getShopLocation() != null) {
                        mShop_address.setText(shopInfo.getShopLocation());
                    }
                    // The message list is requested only here, after a usable shop detail, so a
                    // detail that never parses leaves the list empty. The toolbar is set last so
                    // it can read shopInfo's name.
                    resetRequest();
                    requestList();
                    setToolBar();
                }
            }
        }
    }

    private void resetRequest() {
        // Nulling mAdapter makes formatListJSON create and attach a fresh adapter instead of
        // notifying the old one.
        mInfoList = null;
        iPage = 0;
        mAdapter = null;
    }

    private void requestList() {
        showLoading();
        // getURL reads iPage, so callers set the page before calling this.
        String url = getURL();
        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        httpGetCacheHelper.loadFromHttpOnly(url, new HttpGetCacheCallback<String>() {

            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                hideLoading();
                mServerConnectionError = false;
                String result = responseInfo.result;
                formatListJSON(result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                hideLoading();
                mServerConnectionError = true;
                formatListJSON(null);
            }

            @Override
            public void onCacheSuccess(String responseInfo) {
                hideLoading();
            }
        });
    }

    private void formatListJSON(String mJSON) {
        // Any list response clears the flag, which lets the next refresh broadcast through.
        isReceive = false;
        try {
            if (mJSON != null) {
                Gson gson = new Gson();
                APIResultInfo<List<MsgInfoResult>> apiInfo = gson.fromJson(mJSON,
                        new TypeToken<APIResultInfo<List<MsgInfoResult>>>() {
                        }.getType());
                // Rebuilt from every page, but the adapter only receives the value that is current
                // when it is created.
                apiHostInfo = new APIHostInfo(apiInfo.getSchema(), apiInfo.getHost(), apiInfo.getContextPath());
                List<MsgInfoResult> list = apiInfo.getItems();

                if (list != null) {
                    // Page 0 becomes mInfoList itself and later pages are appended, so 20 items
                    // followed by 20 more gives 40.
                    if (mInfoList == null) {
                        mInfoList = list;
                    } else {
                        mInfoList.addAll(list);
                    }
                    // Only the newly received messages are passed to msgVisit; both callbacks are
                    // empty, so its outcome is ignored.
                    new APIWeiboRequestHelper().msgVisit(list, new HttpPostOrPutCallback() {

                        @Override
                        public void onHttpSuccess(ResponseInfo responseInfo) {

                        }

                        @Override
                        public void onHttpFailure(HttpException error, String msg) {

                        }
                    });

                }
                // A non-empty page means more may follow. An empty page after the first marks the
                // end, while an empty first page leaves the footer untouched.
                if (list != null && list.size() > 0) {
                    mPullListView.setHasMoreData(true);
                } else if (iPage > 0) {
                    mPullListView.setHasMoreData(false, mServerConnectionError);// 底部显示没有更多数据了
                }
            } else if (iPage > 0) {
                mPullListView.setHasMoreData(false, mServerConnectionError);
                iPage--;
            }

            // The adapter is built once per reset and reused after that; with no items at all
            // nothing is attached and the no-data view is not hidden.
            if (mInfoList != null && mInfoList.size() > 0) {
                if (mAdapter == null) {
                    mAdapter = new MsgListAdapter(mActivity, mInfoList, apiHostInfo,
                            true);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                mQRHhelper.hideNoDataView();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse error rolls the page back the same way as a failed request.
            if (iPage > 0) {
                iPage--;
            }
        }
    }

    /**
     * Builds the message list URL for this shop. Null member or manager ids become empty strings,
     * the publisher and tag ids are always empty, and the page and page size are appended.
     */
    private String getURL() {
        WeiboUserHelper weiboUserHelper = new WeiboUserHelper(mActivity);

        String memberId = weiboUserHelper.getMemberId() == null ? "" : "" + weiboUserHelper.getMemberId();
        String managerId = weiboUserHelper.getManagerId() == null ? "" : "" + weiboUserHelper.getManagerId();
        int iShopId = shopId;
        String url = String.format("https://m.mall-service.example/mall/api/v1/weibo/msg/list/new?memberId=%1$s&managerId=%2$s&publishMemberId=%3$s&publishManagerId=%4$s&tagId=%5$s&shopId=%6$s", memberId, managerId, "", "", "", iShopId);

        if (url.contains("?")) {
            // The template already contains ?, so paging is joined with &; page 2 of shop 7 ends
            // in &shopId=7&page=2&pagesize=20.
            url = url + "&page=" + iPage + "&pagesize=" + iPageSize;
        } else {
            url = url + "?page=" + iPage + "&pagesize=" + iPageSize;
        }
        return url;
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before the base class tears the activity down.
        unregisterReceiver();
        super.onDestroy();
    }

    private void registerReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            // The receiver handles two actions: update patches one message, and refresh reloads
            // the list from page 0.
            filter.addAction("broadcast.msglist.update");
            filter.addAction("broadcast.msglist.refresh");
            mActivity.registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True while a refresh started by a broadcast is waiting for its response; further refresh
     * broadcasts are dropped until formatListJSON clears the flag.
     */
    boolean isReceive = false;
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("broadcast.msglist.update")) {
                try {
                    Bundle bundle = intent.getBundleExtra("data");
                    if (bundle != null) {
                        MsgInfoResult msgInfoResult = (MsgInfoResult) bundle.getSerializable("info");
                        if (mInfoList != null && msgInfoResult != null) {
                            // Only the first message with an equal id is touched; an incoming
                            // message with a null id matches nothing.
                            for (int i = 0; i < mInfoList.size(); i++) {
                                if (msgInfoResult.getId() != null
                                        && msgInfoResult.getId().equals(mInfoList.get(i).getId())) {
                                    // The stored entry is replaced first. If the new status equals
                                    // STATUS_DELETE, that entry is then removed, so a deleted
                                    // message leaves the list.
                                    mInfoList.set(i, msgInfoResult);
                                    // 状态为-1表示已删除
                                    if (msgInfoResult.getStatus() == WeiboConstants.STATUS_DELETE) {
                                        mInfoList.remove(i);
                                    }
                                    break;
                                }
                            }
                        }
                        // mAdapter is null before the first page is shown, so there is nothing to
                        // notify then.
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        // When the update leaves no messages, or none were loaded, the whole list
                        // is requested again from page 0.
                        if (mInfoList == null || mInfoList.size() == 0) {
                            resetRequest();
                            requestList();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action.equals("broadcast.msglist.refresh")) {
                if (isReceive) {
                    return;
                }
                isReceive = true;
                resetRequest();
                requestList();
            }

        }
    };

    private void unregisterReceiver() {
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException;
            // any such exception is ignored.
            mActivity.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }
}
