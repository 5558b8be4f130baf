/*
 * Shows the signed-in member's gift exchange records in a pull-to-refresh list, with a toolbar
 * whose right button opens the shopping cart and carries an item-count badge. onAttach keeps the
 * host activity and builds the helpers. onCreateView then builds the list, requests the records
 * and sets up the toolbar. Each record request flows through resolveData, which either creates the
 * adapter or refreshes it and toggles the no-data view. On every onResume the cart count is
 * fetched over HTTP and drives the badge, or the badge is hidden when the member is not logged in.
 */
package com.bradetec.kingmo.fragment.wode;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.wode.MineExchangeRecordAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.GiftCartItemCount;
import com.bradetec.kingmo.bean.wode.MineExchangeRecord;
import com.bradetec.kingmo.fragment.jifen.GouWuCheFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.JiFenShangChengHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;

import java.util.List;

// 我的-礼品
public class WoDeLiPinFragment extends Fragment {

    private FragmentActivity mActivity;
    private View mView;

    private LayoutInflater mLayoutInflater;
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    private ListView mListView;
    private PullToRefreshListView2 mPullListView;
    private JiFenShangChengHelper mJiFenShangChengHelper;
    private ApiGetHelper mApiGetHelper;
    private LoginHelper mLoginHelper;
    private List<MineExchangeRecord> mineExchangeList;
    private MineExchangeRecordAdapter mineExchangeRecordAdapter;
    /**
     * Starts null and is assigned only in requestDataList, set to false when a non-null result
     * arrives; it is later passed to the no-data view and to setHasMoreData.
     */
    private Boolean mServerConnectionError;

    public WoDeLiPinFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_wodelipin, container, false);
        mLayoutInflater = inflater;

        // The order matters: initData must run before requestDataList, which uses mApiGetHelper,
        // and initListView must run first because the result callback uses mQRHhelper and
        // mListView; onAttach has already set mActivity by this point.
        initData();
        initListView();
        requestDataList();
        setToolBar();

        return mView;
    }

    private void initData() {
        mApiGetHelper = new ApiGetHelper(mActivity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a FragmentActivity; the helpers built here are used
        // later by onResume and the cart button.
        mActivity = (FragmentActivity) context;
        mJiFenShangChengHelper = new JiFenShangChengHelper(mActivity);
        mLoginHelper = new LoginHelper(mActivity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // 初始化ListView
    private void initListView() {
        // init QR helper
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_home_content_qrh, 0);
        // The quick-return helper builds the list and its pull-to-refresh wrapper, and that view
        // is added into the layout's list container.
        View v = mQRHhelper.createView();
        ViewGroup layout = (ViewGroup) mView.findViewById(R.id.rl_list_container);
        layout.addView(v);
        mListView = mQRHhelper.getListView();
        mPullListView = mQRHhelper.getPullListView();
        // Pull-up loading is off and scroll loading is on, but onPullUpToRefresh only reports that
        // there is no more data, so the records are shown as a single page.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        mPullListView.setPullRefreshEnabled(true);
        mQRHhelper.setCallback(new ListViewPTRCallback() {

            @Override
            public void onPullDownToRefresh() {
                // Clearing the adapter makes resolveData build a new adapter around the fresh list
                // instead of notifying the old one.
                resetRequest();
                requestDataList();

            }

            @Override
            public void onPullUpToRefresh() {
                mPullListView.setHasMoreData(false, mServerConnectionError);
            }

        });
        mListView.setSelector(R.drawable.md_transparent);
    }

    //        获取会员兑换记录
    private void requestDataList() {
        mApiGetHelper.getMemberExchangeRecord(new ApiGetResultCallback() {

            @Override
            public void onResult(Object obj) {
                // A null result shows the no-data view with true passed as its flag and leaves
                // mServerConnectionError unchanged.
                if (obj != null) {
                    mServerConnectionError = false;
                    // The unchecked cast relies on getMemberExchangeRecord delivering a list-typed
                    // APIResultInfo.
                    APIResultInfo<List<MineExchangeRecord>> apiResult = (APIResultInfo<List<MineExchangeRecord>>) obj;
                    resolveData(apiResult);
                } else {
                    mQRHhelper.showNoDataView(true);
                }
            }
        });
    }

    //    解析数据
    private void resolveData(APIResultInfo<List<MineExchangeRecord>> apiResult) {
        List<MineExchangeRecord> list = apiResult.getItems();
        mineExchangeList = list;

        // A null or empty list falls through to the no-data view and leaves any existing adapter
        // in place.
        if (mineExchangeList != null && mineExchangeList.size() > 0) {
            if (mineExchangeRecordAdapter == null) {
                // The adapter is given the schema, host and context path from the same result so
                // it has the API host details.
                APIHostInfo apiHostInfo = new APIHostInfo(apiResult.getSchema(),
                        apiResult.getHost(), apiResult.getContextPath());
                mineExchangeRecordAdapter = new MineExchangeRecordAdapter(mActivity, mineExchangeList, apiHostInfo);
                mListView.setAdapter(mineExchangeRecordAdapter);
            } else {
                mineExchangeRecordAdapter.notifyDataSetChanged();
            }
            mQRHhelper.hideNoDataView();
        } else {
            mQRHhelper.showNoDataView(mServerConnectionError);
        }
    }


    private void resetRequest() {
        mineExchangeRecordAdapter = null;
        mineExchangeList = null;
    }

    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.gift_tab_3));
        ToolBarManager.getInstance().setRight(R.mipmap.gou_wu_che, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到购物车
                if (mLoginHelper.redirectLoginPageIfNotLogin()) {
                    ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, GouWuCheFragment.class, v);
                }

            }
        });

        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the badge is refreshed after returning from the cart or
        // the login page.
        if (mLoginHelper.isLogin()) {
            requestGouwucheCount();
        } else {
            // The isAdded check keeps the shared toolbar manager from being pointed at this view
            // while the fragment is not attached.
            if (isAdded()) {
                ToolBarManager.getInstance().init(mActivity, mView);
                ToolBarManager.getInstance().setRightBadgeHide();
            }
        }
    }

    private void requestGouwucheCount() {
        // The cart-count endpoint is built by putting the logged-in user's ID into the path.
        String requestUrl = String.format("https://m.mall.example/jingfeng/api/v1/member/%1$s/cshop/cart/items/count",
                mLoginHelper.getUserID());
        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        // This loads from HTTP only, so the cache callback has nothing to do.
        httpGetCacheHelper.loadFromHttpOnly(requestUrl, new HttpGetCacheCallback<String>() {
            @Override
            public void onCacheSuccess(String result) {
            }

            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                requestGouwucheCount(result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                // On failure, passing null sends the parser down its hide-badge branch.
                requestGouwucheCount(null);
            }
        });
    }

    /**
     * Parses the JSON into an APIResultInfo of GiftCartItemCount. A count of 3 shows a badge of 3,
     * while a count of 0, a null item or a null JSON string hides the badge. Because
     * ToolBarManager is a shared instance, each branch re-inits it with this fragment's view
     * before changing the badge.
     */
    private void requestGouwucheCount(String mJSON) {
        try {

            if (mJSON != null) {
                Gson gson = new Gson();
                APIResultInfo<GiftCartItemCount> apiInfo = gson.fromJson(
                        mJSON,
                        new TypeToken<APIResultInfo<GiftCartItemCount>>() {
                        }.getType());

                GiftCartItemCount cartItemCount = apiInfo.getItem();

                if (cartItemCount != null && cartItemCount.getCount() > 0) {
                    if (isAdded()) {
                        ToolBarManager.getInstance().init(mActivity, mView);
                        ToolBarManager.getInstance().setRightBadgeDisplay(cartItemCount.getCount());
                    }
                } else {
                    if (isAdded()) {
                        ToolBarManager.getInstance().init(mActivity, mView);
                        ToolBarManager.getInstance().setRightBadgeHide();
                    }
                }
            } else {
                if (isAdded()) {
                    ToolBarManager.getInstance().init(mActivity, mView);
                    ToolBarManager.getInstance().setRightBadgeHide();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
