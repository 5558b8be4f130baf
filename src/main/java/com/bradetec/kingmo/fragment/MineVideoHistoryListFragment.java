/*
 * Shows one video history list for the logged-in user, with pull-to-refresh. onCreateView builds
 * the list through the quick-return helper, reads the history type from its arguments, clears
 * paging state and requests the user's history list over HTTP. The response is parsed with Gson
 * into mInfoList, which backs a VideoHistoryAdapter. Pulling down resets and reloads, while
 * pulling up only marks the list as complete, so a single response supplies the whole list. A
 * loading dialog covers first-page requests and is hidden in every callback.
 */
package com.bradetec.kingmo.fragment;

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
import com.bradetec.kingmo.adapter.VideoHistoryAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.VideoHistory;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 我的->视频记录列表页
 */
public class MineVideoHistoryListFragment extends Fragment {

    // !!!!!!!!!数据!!!!!!!!
    private List<VideoHistory> mInfoList;
    private FragmentActivity mActivity;
    private BaseAdapter mAdapter;
    private LoginHelper mLoginHelper;
    // !!!!!!!!!相关!!!!!!!!
    // View
    private View mView; // 当前fragment的rootView
    private LinearLayout mViewContainer;
    private ListView mListView;
    private Dialog mLoadingDialog;
    private PullToRefreshListView2 mPullListView; // 下拉列表
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    /**
     * Null until the first request finishes, then true after a failed request and false after a
     * successful one; it tells the no-data and no-more views which case to show.
     */
    private Boolean mServerConnectionError; // 是否服务器数据加载失败

    private final String mPageName = getClass().getName(); // 友盟统计使用

    // 分页相关变量
    private final int iPageDefault = 0; // 默认初始值
    /**
     * Compared with iPageDefault to decide whether a request is a first-page load, which shows the
     * dialog, and whether an empty result means there is nothing more to load.
     */
    private int iPage = iPageDefault; // 是否第一页查询

    private String mHistoryType;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mActivity = (FragmentActivity) activity;
        mLoginHelper = new LoginHelper(mActivity);
        // The dialog is created once per attach, hidden between requests and dismissed only in
        // onDestroy.
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
    }

    /**
     * Arguments are read after the views exist, and resetRequest clears earlier items and the
     * adapter so a recreated view starts empty instead of appending to old data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 关联布局
        mView = inflater.inflate(R.layout.fragment_mine_order_list, container, false);
        // 加载View
        initView();
        // 获取传过来的数据
        getParamater();

        // 重置请求数据
        resetRequest();
        // 请求数据
        requestList();
        return mView;
    }

    /**
     * 获取界面之间传过来的参数
     */
    private void getParamater() {
        try {
            // With no arguments mHistoryType stays null.
            if (getArguments() != null) {
                mHistoryType = this.getArguments().getString("historyType");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * initial views
     */
    private void initView() {
        mViewContainer = (LinearLayout) mView.findViewById(R.id.content);

        // 设置主ListView
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_home_content_qrh, 0);
        // 创建QRHhelper，0灵敏
        View view = mQRHhelper.createView();
        // The helper's view, which wraps the pull-to-refresh list, is placed inside the layout's
        // content container.
        mViewContainer.addView(view);
        mListView = mQRHhelper.getListView(); // mListView，下拉专用
        mPullListView = mQRHhelper.getPullListView();
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        mPullListView.setPullRefreshEnabled(true);
        mListView.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
        mQRHhelper.setCallback(new ListViewPTRCallback() {
            // 下拉刷新
            @Override
            public void onPullDownToRefresh() {
                // 重置请求数据
                resetRequest();
                // 加载数据
                requestList();
            }

            // 上拉加载更多
            @Override
            public void onPullUpToRefresh() {
                // No further page is requested; the list is only marked as having no more data,
                // passing the error flag from the last response.
                mPullListView.setHasMoreData(false, mServerConnectionError);
            }
        });

    }

    /**
     * 加载列表数据
     */
    private void requestList() {
        // If the login check fails, no request is made and the loading dialog is not shown.
        if (mLoginHelper.checkLoginAndShowdialogifnotlogin(true)) { // 判断是否是登录状态
            int userId = mLoginHelper.getUserID();
            // Only first-page requests show the blocking loading dialog.
            if (iPage == iPageDefault) { // 显示加载条
                showLoading();
            }

            HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
            // The user id is the only path segment filled in; for user 42 the path ends in
            // /videolive/42/videohistorylist.
            String url= String.format("https://m.shop.example/mall/api/v1/videolive/%1$s/videohistorylist",""+userId);
            httpGetCacheHelper.loadFromHttpOnly(url,new HttpGetCacheCallback<String>(){
                @Override
                public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                    // 隐藏正在加载进度条
                    hideLoading();
                    // 加载数据
                    mServerConnectionError = false;
                    // The error flag is cleared before parsing so that an empty result shows the
                    // no-data view as empty rather than as a failure.
                    String result = responseInfo.result;
                    formatJSON(result);
                }
                @Override
                public void onHttpFailure(HttpException error, String msg) {
                    // 隐藏正在加载进度条
                    mServerConnectionError = true;
                    hideLoading();
                    // Gson returns null for an empty string, so formatJSON takes its null branch
                    // and shows the no-data view with the error flag set to true.
                    formatJSON("");
                }
                @Override
                public void onCacheSuccess(String responseInfo) {
                    // A cache hit only hides the dialog; the list is filled only from the HTTP
                    // response.
                    hideLoading();
                }
            });
        }
    }

    /**
     * 解析数据
     * @param mJSON
     */
    private void formatJSON(final String mJSON) {
        try {
            try {
                /*------------------解析数据 b----------------*/
                Gson gson = new Gson();
                // 网络来的数据
                APIResultInfo<List<VideoHistory>> apiInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<List<VideoHistory>>>() {
                }.getType());
                // Covers an empty body, including the failure path.
                if (apiInfo == null) { // 没有可解析的数据
                    mQRHhelper.showNoDataView(mServerConnectionError);
                    return;
                }
                // 提取 apiHostInfo
                APIHostInfo apiHostInfo = new APIHostInfo(apiInfo.getSchema(), apiInfo.getHost(), apiInfo.getContextPath());
                // 提取 API 自己的数据
                List<VideoHistory> list = apiInfo.getItems(); // 此次请求下来的数据，是list
                // The first batch becomes mInfoList itself and later batches are appended; a null
                // items list leaves mInfoList untouched.
                if (list != null) {
                    if (mInfoList == null) {
                        mInfoList = list;
                    } else {
                        mInfoList.addAll(list);
                    }
                }

                // A non-empty batch keeps loading enabled; an empty batch marks the end only after
                // the first page, so an empty first page leaves that state alone.
                if (list != null && list.size()>0) { // 添加数据到mInfoList
                    mPullListView.setHasMoreData(true);
                }else{
                    if (iPage > iPageDefault) {// 加载了数据，但是没有更多了
                        mPullListView.setHasMoreData(false, mServerConnectionError);
                    }
                }

                if (mInfoList != null && mInfoList.size()>0) { // 前面添加数据到mInfoList时成功了才返回true
                    // The adapter is built once per reset, using the host info from that response;
                    // later responses only call notifyDataSetChanged, so their host info is not
                    // applied.
                    if (mAdapter == null) { // 为空时，才创建adapter
                        mAdapter = new VideoHistoryAdapter(mActivity, mInfoList, apiHostInfo);
                        mListView.setAdapter(mAdapter);
                    } else { // 有了后就直接显示（此方法会自动取mInfoList中的值）
                        mAdapter.notifyDataSetChanged();
                    }
                    mQRHhelper.hideNoDataView();
                }else{ // 加载了数据，但是数据是空的
                    // No items at all, either from this response or from earlier ones; the error
                    // flag decides whether the view reads as empty or failed.
                    mQRHhelper.showNoDataView(mServerConnectionError);
                }
                /*------------------解析数据 e----------------*/
            } catch (Exception e) {
                // Malformed JSON or a bad field type is printed here and leaves the list
                // unchanged; the caller has already hidden the dialog.
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示正在加载的进度条
     */
    private void showLoading() {
        mLoadingDialog.show();
    }

    /**
     * 隐藏正在加载的进度条
     */
    private void hideLoading() {
        if (mLoadingDialog != null) {
            // hide keeps the dialog for the next showLoading; the null check covers responses that
            // arrive after onDestroy has cleared it.
            mLoadingDialog.hide();
        }
    }

    /**
     * 重置请求数据
     */
    private void resetRequest() {
        // Clearing mAdapter makes the next non-empty response create a new adapter and set it on
        // the list, instead of notifying the old one.
        mInfoList = null;
        iPage = iPageDefault;
        mAdapter = null;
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
    }

    @Override
    public void onDestroy() {
        // Dismisses the dialog and drops it so it does not outlive the fragment.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        super.onDestroy();
    }

}
