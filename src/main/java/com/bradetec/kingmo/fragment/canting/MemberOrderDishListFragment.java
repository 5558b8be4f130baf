/*
 * Lists the signed-in member's dish orders in a pull-to-refresh list with paging. Every onResume,
 * and every pull-down, resets the paging state and requests page 0; scrolling to the end
 * increments iPage and requests the next page. requestList checks the login, shows the loading
 * dialog and passes the HTTP body to formatJSON. formatJSON appends the page to mInfoList, updates
 * the has-more flag, and creates or refreshes the adapter. iPage, mInfoList, mAdapter and
 * mServerConnectionError are shared state across these callbacks.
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
import com.bradetec.kingmo.adapter.MemberOrderdishListAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.MemberDishOrderInfo;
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

/**
 * 功能：菜品订单列表
 * 
 */
public class MemberOrderDishListFragment extends Fragment {
    private FragmentActivity mActivity;

    private View mView;
    private LinearLayout mViewContainer;
    private Dialog mLoadingDialog;
    private LoginHelper mLoginHelper;

    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    private ListView mListView;
    private PullToRefreshListView2 mPullListView;

    /**
     * Created on the first non-empty result. resetRequest sets it back to null so that the next
     * result builds a fresh adapter.
     */
    private BaseAdapter mAdapter;
    /**
     * The first parsed page becomes this list and later pages are appended to it. The adapter is
     * built from it and told to refresh after each append.
     */
    private List<MemberDishOrderInfo> mInfoList;

    // Paging
    private final int iPageDefault = 0;
    /**
     * Zero-based: the first request asks for page 0.
     */
    private int iPage = iPageDefault;
    private int iPageSize = 20;
    /**
     * Null until the first response arrives; it is passed to setHasMoreData and showNoDataView.
     */
    private Boolean mServerConnectionError;

    // UM统计
    private final String mPageName = getClass().getName();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mActivity = (FragmentActivity) context;
        mLoginHelper = new LoginHelper(mActivity);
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
        View view_qrh = mQRHhelper.createView();
        mViewContainer.addView(view_qrh);

        mListView = mQRHhelper.getListView();
        mPullListView = mQRHhelper.getPullListView();
        // Paging relies on scroll loading, not on a pull-up footer.
        mPullListView.setPullLoadEnabled(false); // 不显示脚部视图
        mPullListView.setScrollLoadEnabled(true); // 滚动到最后一个Item自动加载下一页
        mPullListView.setPullRefreshEnabled(true);
        mQRHhelper.setCallback(new ListViewPTRCallback() {

            public void onPullDownToRefresh() {
                // The reset comes first, so page 0 replaces the list instead of being appended to
                // it.
                resetRequest();
                requestList();
            }

            public void onPullUpToRefresh() {
                // The page is advanced before the request; onHttpFailure steps it back if the
                // request fails.
                iPage++;
                requestList();
            }
        });

    }

    private void requestList() {

        // 检测登录状态
        boolean bIsLogin = mLoginHelper.checkLoginAndShowdialogifnotlogin(true);
        // When the user is not logged in, the method returns before the loading dialog appears, so
        // no request is sent.
        if (!bIsLogin) {
            return;
        }

        int userId = mLoginHelper.getUserID();

        showLoading();
        String url = String.format("https://api.mall.example/app/api/v1/member/%1$s/catering/dishesorders", userId);
        // The base URL has no "?", so this always takes the second branch: page 0 gives
        // .../dishesorders?page=0&pagesize=20.
        if (url.contains("?")) {
            url += "&page=" + iPage + "&pagesize=" + iPageSize;
        } else {
            url += "?page=" + iPage + "&pagesize=" + iPageSize;
        }
        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        // HTTP only: onCacheSuccess just hides the dialog and never renders anything.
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
                // Undoes the increment from scroll loading, so the next scroll retries the same
                // page. For example, if page 2 fails, iPage returns to 1 and the next scroll asks
                // for 2 again. iPage never drops below iPageDefault.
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


    private void formatJSON(String mJSON) {

        try {
            Gson gson = new Gson();

            APIResultInfo<List<MemberDishOrderInfo>> apiInfo ;
            apiInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<List<MemberDishOrderInfo>>>() {}.getType());
            // The envelope's schema, host and context path are bundled and handed to the adapter.
            APIHostInfo apiHostInfo = new APIHostInfo(apiInfo.getSchema(), apiInfo.getHost(), apiInfo.getContextPath());
            List<MemberDishOrderInfo> list = apiInfo.getItems();

            // 数据添加到数据集中
            if (list != null) {
                // The first page adopts the parsed list object itself; later pages are appended to
                // it.
                if (mInfoList == null) {
                    mInfoList = list;
                } else {
                    mInfoList.addAll(list);
                }
            }

            // A non-empty page keeps scroll loading on. An empty page beyond the first turns it
            // off. An empty first page leaves the flag unchanged.
            if (list != null && list.size() > 0) {
                // 如果数据量正常，就显示还可以继续刷新
                mPullListView.setHasMoreData(true);
            } else if (iPage > iPageDefault) {
                // 没有更多数据
                mPullListView.setHasMoreData(false, mServerConnectionError);
            }

            if (mInfoList != null && mInfoList.size() > 0) {
                // The adapter is attached once; after that, the appended data only needs a change
                // notification.
                if (mAdapter == null) {
                    mAdapter = new MemberOrderdishListAdapter(mActivity, mInfoList, apiHostInfo);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }

                // 隐藏数据为空/无网络时的视图
                mQRHhelper.hideNoDataView();
            } else {
                // 显示数据为空
                mQRHhelper.showNoDataView(mServerConnectionError);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoading() {
        mLoadingDialog.show();
    }

    private void hideLoading() {
        // cancel dismisses the dialog, so every callback path in requestList closes what
        // showLoading opened.
        mLoadingDialog.cancel();
    }

    private void resetRequest() {
        // Clearing the adapter makes the next formatJSON call setAdapter again, so the list view
        // keeps its old rows until the new page arrives.
        mInfoList = null;
        iPage = iPageDefault;
        mAdapter = null;
    }


    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_member_orderdish_title));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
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

        // 显示界面后自动刷新
        resetRequest();
        // The list reloads from page 0 on first display and again every time the fragment resumes.
        requestList();
    }

}
