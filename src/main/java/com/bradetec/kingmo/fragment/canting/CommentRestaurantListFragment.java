/*
 * Shows a restaurant's comments in a pull-to-refresh list under a header with the shop's name and
 * average score. The shop id comes from the arguments; the header is filled once from the
 * restaurant details, while comments are loaded page by page from the network only. iPage,
 * mInfoList and mAdapter form shared paging state: onResume and pull-down reset them and reload
 * page 0, reaching the end requests the next page, and a failed request steps the page back. The
 * toolbar's right button passes the shop id to a browser script bridge.
 */
package com.bradetec.kingmo.fragment.canting;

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
import com.bradetec.kingmo.bean.Restaurant;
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

public class CommentRestaurantListFragment extends Fragment {
    private FragmentActivity mActivity;

    private View mView;

    /**
     * Restaurant id from the arguments; 0 when missing.
     */
    private int mShopId;
    private LoginHelper mLoginHelper;
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;

    /**
     * Created in onAttach so it exists before the first request in onResume shows it.
     */
    private Dialog mLoadingDialog;

    private LinearLayout mViewContainer;
    private ListView mListView;
    private PullToRefreshListView2 mPullListView;

    /**
     * Index of the first page; also the floor that a failed request never steps iPage below.
     */
    private final int iPageDefault = 0;
    private int iPage = 0;
    /**
     * Comments requested per page.
     */
    private int iPageSize = 20;

    /**
     * Comments collected across all loaded pages; it is null after a reset until the first page
     * arrives.
     */
    private List<ShopCommentInfo> mInfoList;
    private BaseAdapter mAdapter;
    /**
     * Null until the first response; set by the request callbacks and passed on to the footer and
     * empty views.
     */
    private Boolean mServerConnectionError;

    /**
     * Page name reported at pause and resume.
     */
    private final String mPageName = this.getClass().getName();

    private TextView top_shop_name;
    private TextView top_star_number;
    private RatingBarView top_star;


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mActivity = (FragmentActivity) activity;

        mLoginHelper = new LoginHelper(mActivity);
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The id is read before initView, whose header request formats it into the URL.
        mView = inflater.inflate(R.layout.fragment_datalist_container, container, false);
        getParamater();
        initView();
        setToolBar();

        return mView;
    }


    /**
     * Reads the id from the nested bundle under "bundle"; the activity is finished only when
     * arguments exist and the id is 0 or negative. Exceptions are printed and ignored.
     */
    private void getParamater() {
        try {
            if (getArguments() != null) {
                Bundle bd = getArguments().getBundle("bundle");
                if (bd != null) {
                    mShopId = bd.getInt("restaurantid", 0);
                }

                if (mShopId <= 0) mActivity.finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initView() {
        mViewContainer = (LinearLayout) mView.findViewById(R.id.content);

        // The helper builds the list together with a header from the shop-top layout, and the
        // result is added into the content container.
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_comment_shop_top, 0);
        View view = mQRHhelper.createView();

        mViewContainer.addView(view);

        mListView = mQRHhelper.getListView();
        mPullListView = mQRHhelper.getPullListView();

        // Pull-up loading is off and scroll loading is on, while pulling down refreshes; further
        // pages are requested through onPullUpToRefresh.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        mPullListView.setPullRefreshEnabled(true);

        mQRHhelper.setCallback(new ListViewPTRCallback() {
            @Override
            public void onPullDownToRefresh() {
                // A refresh clears the list, page and adapter before asking for page 0 again.
                resetRequest();
                requestList();
            }

            @Override
            public void onPullUpToRefresh() {
                // The page is advanced before the request; if it fails, onHttpFailure steps it
                // back, so a page at 1 goes to 2 and returns to 1 on failure.
                iPage = iPage + 1;
                requestList();
            }
        });

        initTop();
    }

    private void initTop() {
        top_shop_name = (TextView) mView.findViewById(R.id.tv_top_shop_name);
        top_star_number = (TextView) mView.findViewById(R.id.tv_top_star_number);
        top_star = (RatingBarView) mView.findViewById(R.id.rb_top_star);
        // Display only; the header stars cannot be tapped.
        top_star.setClickable(false);

        requestShopInfo();
    }

    private void requestShopInfo() {
        HttpGetCacheHelper mHttpCacheHelper = new HttpGetCacheHelper(mActivity);

        String url = String.format("https://mall.example/api/v1/catering/restaurants/%1$s", mShopId + "");
        mHttpCacheHelper.loadFromHttpFirst(
                url,
                new HttpGetCacheCallback<String>() {
                    @Override
                    public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                        formatRestaurantJSON(responseInfo.result);
                    }

                    @Override
                    public void onHttpFailure(HttpException error, String msg) {

                    }

                    @Override
                    public void onCacheSuccess(String result) {
                        formatRestaurantJSON(result);
                    }
                }
        );
    }

    /**
     * Parses the restaurant envelope and fills the name and score. A null item changes nothing,
     * and any exception is printed and swallowed.
     */
    private void formatRestaurantJSON(String mJSON) {
        try {
            Gson gson = new Gson();
            APIResultInfo<Restaurant> apiInfo = new APIResultInfo<Restaurant>();
            apiInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<Restaurant>>() {
            }.getType());

            Restaurant mInfo = apiInfo.getItem();


            if (mInfo != null) {

                String Name = mInfo.getName() != null ? mInfo.getName().toString() : null;
                if (Name != null) {
                    top_shop_name.setText(Name);
                }

                // A score of 0 or less leaves both header views unchanged.
                float star = mInfo.getAverageScore();

                if (star > 0) {
                    top_star_number.setText(star + "");
                    // The text shows the raw float while the stars are rounded, so 3.5 shows "3.5"
                    // with 4 stars and 3.4 shows 3 stars.
                    int intStar = Math.round(star);
                    top_star.setStar(intStar);
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void requestList() {
        showLoading();


        // This URL has no "?", so the else branch applies; page 0 gives
        // ".../comments?page=0&pagesize=20".
        String url = String.format("https://mall.example/api/v1/catering/restaurants/%1$s/comments", mShopId);
        if (url.contains("?")) {
            url += "&page=" + iPage + "&pagesize=" + iPageSize;
        } else {
            url += "?page=" + iPage + "&pagesize=" + iPageSize;
        }

        HttpGetCacheHelper mHttpCacheHelper = new HttpGetCacheHelper(mActivity);

        // Network only; the cache callback just hides the loading dialog and shows no data.
        mHttpCacheHelper.loadFromHttpOnly(url, new HttpGetCacheCallback<String>() {

                    @Override
                    public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                        hideLoading();
                        // Must be set before formatJSON, which passes it to setHasMoreData and
                        // showNoDataView.
                        mServerConnectionError = false;

                        String result = responseInfo.result;
                        formatJSON(result);
                    }

                    @Override
                    public void onHttpFailure(HttpException error, String msg) {
                        mServerConnectionError = true;
                        // Undoes the page advance, but never below the first page.
                        if (iPage > iPageDefault) {
                            iPage = iPage - 1;
                        }
                        hideLoading();
                        // If items are already shown, only the footer is marked as having no more
                        // data; with nothing loaded, the empty view is shown instead. Both carry
                        // the error flag.
                        if (mInfoList != null && mInfoList.size() > 0) {
                            mPullListView.setHasMoreData(false, mServerConnectionError);
                        } else {
                            mQRHhelper.showNoDataView(mServerConnectionError);
                        }
                    }

                    @Override
                    public void onCacheSuccess(String result) {
                        hideLoading();
                    }
                }
        );
    }

    /**
     * The first page's list becomes mInfoList itself, and later pages are appended to it. A
     * non-empty page marks more data as available; an empty page after the first marks the end,
     * while an empty first page falls through to the no-data view.
     */
    private void formatJSON(String mJSON) {
        try {
            Gson gson = new Gson();
            APIResultInfo<List<ShopCommentInfo>> apiInfo = new APIResultInfo<>();
            apiInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<List<ShopCommentInfo>>>() {
            }.getType());
            // Built from the envelope's schema, host and context path, but used only when the
            // adapter is created.
            APIHostInfo apiHostInfo = new APIHostInfo(apiInfo.getSchema(), apiInfo.getHost(), apiInfo.getContextPath());
            List<ShopCommentInfo> list = apiInfo.getItems();

            if (list != null) {
                if (mInfoList == null) {
                    mInfoList = list;
                } else {
                    mInfoList.addAll(list);

                }

            }

            if (list != null && list.size() > 0) {
                mPullListView.setHasMoreData(true);
            } else {
                if (iPage > iPageDefault) {
                    mPullListView.setHasMoreData(false, mServerConnectionError);
                }
            }

            if (mInfoList != null && mInfoList.size() > 0) {
                // The adapter is created once per reset; later pages only notify the adapter that
                // was built from mInfoList.
                if (mAdapter == null) {
                    mAdapter = new ShopCommentListAdapter(mActivity, mInfoList, apiHostInfo);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }

                mQRHhelper.hideNoDataView();
            } else {
                mQRHhelper.showNoDataView(mServerConnectionError);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showLoading() {
        mLoadingDialog.show();
    }

    private void hideLoading() {
        // Cancelled rather than dismissed, so the same dialog can be shown again on the next
        // request.
        mLoadingDialog.cancel();
    }

    @Override
    public void onDetach() {
        // Dismissed on detach so the dialog does not stay on screen after the fragment leaves its
        // activity.
        mLoadingDialog.dismiss();
        super.onDetach();
    }


    /**
     * Nulling the adapter as well forces formatJSON to build a new one for the new list instead of
     * notifying the old adapter.
     */
    private void resetRequest() {
        mInfoList = null;
        iPage = iPageDefault;
        mAdapter = null;
    }

    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_shop_comment_title));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });

        ToolBarManager.getInstance().setRight(R.drawable.ic_guangjie_fabu,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BrowserJSInterface browserJSInterface = new BrowserJSInterface(mActivity);
                        // The id is passed as a string, for example "12".
                        browserJSInterface.restaurantComment(mShopId + "");
                    }
                }
        );

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);

        // The list is reset and reloaded on every resume, not only the first, so returning to this
        // screen always starts again from page 0.
        resetRequest();
        requestList();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }
}
