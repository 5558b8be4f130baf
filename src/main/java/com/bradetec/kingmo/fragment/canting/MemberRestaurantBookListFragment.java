/*
 * Shows the signed-in member's restaurant bookings as a paged, pull-to-refresh list. Every
 * onResume and every pull-down clears the paging state and loads page zero. Reaching the end of
 * the list raises the page number and fetches the next page. Each successful response is parsed
 * from JSON and appended to mInfoList; the adapter is built on the first non-empty result and is
 * only notified after that. A failed load-more steps the page counter back, so the same page is
 * asked for again next time.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.MemberRestaurantBookListAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.RestaurantBookInfo;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

//我预定的餐厅
public class MemberRestaurantBookListFragment extends Fragment {

    private FragmentActivity mActivity;
    private List<RestaurantBookInfo> mInfoList;

    private LoginHelper mLoginHelper;
    /**
     * Set by the last request's outcome: false after a success, true after a failure, null until
     * the first response arrives.
     */
    private Boolean mServerConnectionError;

    //分页信息
    private final int iPageDefault = 0;
    /**
     * Zero-based page index sent as the page query parameter; the failure callback never lowers it
     * below iPageDefault.
     */
    private int iPage = iPageDefault;
    private int iPageSize = 20;

    /**
     * The fully qualified class name, used as the analytics page key in both onResume and onPause.
     */
    private final String mPageName = getClass().getName();

    private View mView;
    private LinearLayout mViewContainer;
    private Dialog mLoadingDialog;

    private ListView mListView;
    private PullToRefreshListView2 mPullListView;

    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;

    private BaseAdapter mAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Assumes the host is a FragmentActivity; any other Context throws ClassCastException
        // here.
        mActivity = (FragmentActivity) context;
        mLoginHelper = new LoginHelper(mActivity);
        // Created once per attach and reused for every request's show/cancel pair.
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_datalist_container, container, false);

        initView();
        setToolBar();

        return mView;
    }

    private void initView() {
        mViewContainer = (LinearLayout) mView.findViewById(R.id.content);

        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_home_content_qrh, 0);

        View view = mQRHhelper.createView();

        mViewContainer.addView(view);

        mListView = mQRHhelper.getListView();
        mPullListView = mQRHhelper.getPullListView();

        // Loading more comes from scrolling to the end rather than from a pull-up gesture, while
        // pull-down refresh stays on.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        mPullListView.setPullRefreshEnabled(true);

        mQRHhelper.setCallback(new ListViewPTRCallback() {
            @Override
            public void onPullDownToRefresh() {
                // Clearing the list and the adapter first makes the response replace the rows
                // instead of being appended to them.
                resetRequest();
                requestList();
            }

            @Override
            public void onPullUpToRefresh() {
                // Incremented before the request; onHttpFailure undoes this if the page fails to
                // load.
                iPage++;
                requestList();
            }
        });

    }

    private void requestList() {
        // When this check fails, no request is made and no loading dialog is shown.
        if(mLoginHelper.checkLoginAndShowdialogifnotlogin(true) ) {
            int userId = mLoginHelper.getUserID();
            showLoading();
            // The format string has no '?', so the else branch adds the query, e.g. user 42 on
            // page 1 gives ".../member/42/catering/book?page=1&pagesize=20".
            String url = String.format("https://m.mall.example/shop/api/v1/member/%1$s/catering/book", userId);
            if (url.contains("?")) {
                url += "&page=" + iPage + "&pagesize=" + iPageSize;
            } else {
                url += "?page=" + iPage + "&pagesize=" + iPageSize;
            }

            HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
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
                    // Rolls back the increment from onPullUpToRefresh so a retry asks for the same
                    // page; page zero is left as is.
                    if (iPage > iPageDefault) {
                        iPage--;
                    }
                    hideLoading();
                }

                @Override
                public void onCacheSuccess(String responseInfo) {
                    hideLoading();
                }
            });
        }
    }

    private void formatJSON(String mJSON) {
        try {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the nested generic type so Gson can build the
            // typed list.
            APIResultInfo<List<RestaurantBookInfo>> apiInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<List<RestaurantBookInfo>>>() {
            }.getType());
            // Only used when the adapter is first created, so later pages do not change the host
            // info.
            APIHostInfo apiHostInfo = new APIHostInfo(apiInfo.getSchema(), apiInfo.getHost(), apiInfo.getContextPath());
            List<RestaurantBookInfo> list = apiInfo.getItems();

            if (list != null) {
                // The first page's list becomes mInfoList itself, and later pages are appended to
                // it.
                if (mInfoList == null) {
                    mInfoList = list;
                } else {
                    mInfoList.addAll(list);
                }
            }

            if (list != null && list.size() > 0) {
                mPullListView.setHasMoreData(true);
            } else {
                // An empty page after the first marks the end of the data; an empty first page is
                // handled by the no-data view below.
                if (iPage > iPageDefault)
                    mPullListView.setHasMoreData(false, mServerConnectionError);
            }

            if (mInfoList != null && mInfoList.size() > 0) {

                // Reusing the adapter keeps the scroll position on load-more; resetRequest nulls
                // it so a refresh builds a new one.
                if(mAdapter == null) {
                    mAdapter = new MemberRestaurantBookListAdapter(mActivity, mInfoList, apiHostInfo);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                mQRHhelper.hideNoDataView();
            } else {
                mQRHhelper.showNoDataView(mServerConnectionError);
            }

        } catch (Exception e) {
            // Parse failures, such as malformed JSON or a null result, are only printed, and the
            // list stays as it was.
            e.printStackTrace();
        }
    }

    //显示加载对话框
    private void showLoading() {
        mLoadingDialog.show();
    }

    //隐藏加载对话框
    private void hideLoading() {
        mLoadingDialog.cancel();
    }

    private void resetRequest() {
        // A null list, page zero and no adapter together make the next successful response start a
        // fresh list.
        mInfoList = null;
        iPage = iPageDefault;
        mAdapter = null;
    }

    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_member_restaurant_book_title));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow closes the whole host activity, not just this fragment.
                mActivity.finish();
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

        // Because of this, coming back to the screen always reloads from page zero.
        resetRequest();
        requestList();
    }

}
