/*
 * Shows a shop's comments in a pull-to-refresh list with a header holding the shop's name and
 * average score. The toolbar's right button opens the comment composer through BrowserJSInterface.
 * Paging is driven by iPage: pull-down resets to page 0, and scrolling to the end loads the next
 * page, which is appended to mInfoList and bound through one ShopCommentListAdapter. A full reload
 * happens in every onResume, so the list also refreshes after returning from the composer. A
 * loading dialog is shown for each page request and cancelled when the request answers.
 */
package com.bradetec.kingmo.fragment.shanghu;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.shanghu.ShopCommentListAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.Shop;
import com.bradetec.kingmo.bean.ShopCommentInfo;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.javascript.BrowserJSInterface;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.RatingBarView;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/***
 * 评论列表
 *
 */
public class CommentShopListFragment extends Fragment {
    private View mView;

    private FragmentActivity mActivity; // 上下文环境
    private Dialog mLoadingDialog; // 加载框实例
    private LoginHelper mLoginHelper;
    /**
     * Read from the arguments in getParamater; used for the shop header, the comments URL and the
     * composer call.
     */
    private int mShopId;
    /**
     * Null after resetRequest. The next non-empty response then creates a new adapter and sets it
     * on the list instead of notifying the old one.
     */
    private BaseAdapter mAdapter; // 数据适配器
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper; // 数据显示

    private LinearLayout mViewContainer; // 容器
    private PullToRefreshListView2 mPullListView; // PullToRefreshListView
    private ListView mListView; // listview
    private final int iPageDefault = 0; // 默认页码
    /**
     * Incremented before a load-more request and decremented again if that request fails, so a
     * retry asks for the same page.
     */
    private int iPage = 0; // 页码引用
    private int iPageSize = 20; // 每页获取数量
    /**
     * Set on each response and passed to the no-data and no-more-data views so they can tell a
     * connection failure apart from an empty result.
     */
    private Boolean mServerConnectionError;
    /**
     * Accumulates all loaded pages. After a reset the first non-null page becomes the list itself,
     * and later pages are appended to it.
     */
    private List<ShopCommentInfo> mInfoList; // 结果集
    /**
     * The class name; onResume and onPause report it as the analytics page start and end.
     */
    private final String mPageName = getClass().getName(); // 页面名称，供友盟统计用
    /**top_content*/
    private TextView top_shop_name; // 商铺名字
    private TextView top_star_number; // 星星数量
    private RatingBarView top_star; // 星星

    /**
     * 获取上下文
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;
        mLoginHelper = new LoginHelper(mActivity);
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
    }

    /**
     * 加载框架布局
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_datalist_container, container, false);
        getParamater();
        initView();
        setToolBar();
        return mView;
    }

    /**
     * Takes the shop id from a nested bundle under the key "bundle". A missing key gives 0, which
     * finishes the host activity. Without any arguments the id stays 0 and loading still proceeds.
     */
    private void getParamater() {
        try {
            if (this.getArguments() != null) {
                Bundle bundle = this.getArguments().getBundle("bundle");
                if (bundle != null) {
                    mShopId = bundle.getInt("shopid", 0);
                }
                if (mShopId <= 0) {
                    mActivity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理数据
     */
    private void initView() {
        mViewContainer = (LinearLayout) mView.findViewById(R.id.content);
        // 下拉刷新，默认禁止上拉加载
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_comment_shop_top, 0);
        View view = mQRHhelper.createView();
        mViewContainer.addView(view);
        mListView = mQRHhelper.getListView();
        mPullListView = mQRHhelper.getPullListView();
        // Loading more is triggered by scrolling to the end rather than a pull-up gesture, and
        // that path arrives in onPullUpToRefresh.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        mPullListView.setPullRefreshEnabled(true);
        mQRHhelper.setCallback(new ListViewPTRCallback() {
            @Override
            public void onPullDownToRefresh() {
                resetRequest(); // 下拉刷新，重置请求信息
                requestList();
            }

            @Override
            public void onPullUpToRefresh() {
                iPage++;
                requestList();
            }
        });
        initTop();
    }

    private void initTop() {
        top_shop_name = (TextView) mView.findViewById(R.id.tv_top_shop_name);
        top_star_number = (TextView) mView.findViewById(R.id.tv_top_star_number);
        top_star = (RatingBarView) mView.findViewById(R.id.rb_top_star);
        // The header's stars only display the shop's average and ignore taps.
        top_star.setClickable(false);
        requestShopInfo();
    }
    /**
     * HTTP is tried first and a cached response is accepted too. Both go through formatShopJSON; a
     * failure leaves the header empty.
     */
    private void requestShopInfo() {
        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        String url = String.format("https://api.mall.example/api/v1/shop/%1$s", mShopId + "");
        httpGetCacheHelper.loadFromHttpFirst(url, new HttpGetCacheCallback<String>() {

            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                formatShopJSON(responseInfo.result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
            }

            @Override
            public void onCacheSuccess(String responseInfo) {
                formatShopJSON(responseInfo);
            }
        });
    }

    private void formatShopJSON(String mJSON) {
        try {
            Gson gson = new Gson();
            APIResultInfo<Shop> apiResultInfo = new APIResultInfo<Shop>();
            apiResultInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<Shop>>() {
            }.getType());

            Shop shop = apiResultInfo.getItem();
            if (shop != null) {
                String Name = shop.getName() != null ? shop.getName().toString() : null;
                if (Name != null) {
                    top_shop_name.setText(Name);
                }
                // Only a positive average is shown. For example 4.6 is displayed as the text
                // "4.6", and Math.round gives 5 stars; 4.4 gives 4 stars.
                float star = shop.getAverageScore();
                if(star>0){
                    top_star_number.setText(star+"");
                    int intStar = Math.round(star);
                    top_star.setStar(intStar);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void requestList() {
        showLoading();
        String url = String.format("https://api.mall.example/api/v1/shop/%1$s/comments", mShopId);
        // The formatted URL has no query string, so this takes the else branch; page 2 becomes
        // "?page=2&pagesize=20" appended to the comments path.
        if (url.contains("?")) {
            url += "&page=" + iPage + "&pagesize=" + iPageSize;
        } else {
            url += "?page=" + iPage + "&pagesize=" + iPageSize;
        }
        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        // Only the network is consulted, so paging never shows stale cached pages; the cache
        // callback just closes the dialog.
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
                mServerConnectionError = true;
                // Undoes the increment from onPullUpToRefresh so a later scroll requests the
                // failed page again; page 0 is never decremented.
                if (iPage > iPageDefault) {
                    iPage = iPage - 1;
                }
                hideLoading();
                // With rows already shown, only the footer reports the failure; with nothing
                // loaded, the whole list is replaced by the no-data view.
                if (mInfoList != null && mInfoList.size() > 0) {
                    mPullListView.setHasMoreData(false, mServerConnectionError);
                } else {
                    mQRHhelper.showNoDataView(mServerConnectionError);
                }
            }

            @Override
            public void onCacheSuccess(String responseInfo) {
                hideLoading();
            }
        });
    }

    /**
     * 数据填充
     *
     * @param mJSON
     */
    private void formatJSON(String mJSON) {
        try {
            Gson gson = new Gson();
            APIResultInfo<List<ShopCommentInfo>> apiInfo = new APIResultInfo<List<ShopCommentInfo>>();

            apiInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<List<ShopCommentInfo>>>() {}.getType());

            // The schema, host and context path from the envelope are passed to the adapter. A
            // later page's values are used only when that page creates a new adapter.
            APIHostInfo apiHostInfo = new APIHostInfo(apiInfo.getSchema(), apiInfo.getHost(), apiInfo.getContextPath());

            List<ShopCommentInfo> list = apiInfo.getItems();

            if (list != null) {
                if (mInfoList == null) {
                    mInfoList = list;
                } else {
                    mInfoList.addAll(list);
                }
            }

            // A non-empty page keeps scroll loading on. An empty page after the first ends paging,
            // while an empty first page falls through to the no-data view below.
            if (list != null && list.size() > 0) {
                mPullListView.setHasMoreData(true);
            } else {
                if (iPage > iPageDefault) {
                    mPullListView.setHasMoreData(false, mServerConnectionError);
                }
            }

            if (mInfoList != null && mInfoList.size() > 0) { // 有数据
                if (mAdapter == null) {
                    mAdapter = new ShopCommentListAdapter(mActivity, mInfoList,apiHostInfo);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }

                mQRHhelper.hideNoDataView(); // 隐藏空白页

            } else { // 无数据
                mQRHhelper.showNoDataView(mServerConnectionError); // 显示空白页
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is created once in onAttach and reused for every request.
     */
    private void showLoading() {
        mLoadingDialog.show();
    }

    private void hideLoading() {
        mLoadingDialog.cancel();
    }

    @Override
    public void onDetach() {
        // Dismissed here so the dialog does not outlive the fragment's activity.
        mLoadingDialog.dismiss();
        super.onDetach();
    }

    /**
     * 重置请求数据
     */
    private void resetRequest() {
        mInfoList = null;
        iPage = iPageDefault;
        mAdapter = null;
    }

    /**
     * 设置头部导航条
     */
    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_shop_comment_title));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        ToolBarManager.getInstance().setRight(R.drawable.ic_guangjie_fabu, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the shop id as a string; the new comment appears after this fragment
                // resumes and reloads.
                new BrowserJSInterface(mActivity).shopComment(mShopId+"");
            }
        });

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
        // The first load also happens here, since onCreateView only sets up views and the header
        // request.
        resetRequest(); // 每次回到页面时重新加载列表
        requestList();
    }
}
