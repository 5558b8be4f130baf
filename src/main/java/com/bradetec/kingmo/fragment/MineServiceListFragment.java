/*
 * Shows a paged list of the member's bookings for the service named in the fragment arguments,
 * with pull-down refresh and scroll loading. The name picks one of two parallel paths. "chair"
 * uses the chairs request, MineTongCheService items and MineChairListAdapter; any other name uses
 * the booked-service request, MineServiceType items and MineServiceListAdapter. Each page's items
 * are appended to a list, pageNumber counts pages from zero, and mServerConnectionError tells the
 * footer and empty view whether the last request failed. A pull-down clears the lists, adapters
 * and page before asking for page zero again.
 */
package com.bradetec.kingmo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.MineChairListAdapter;
import com.bradetec.kingmo.adapter.MineServiceListAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.MineServiceType;
import com.bradetec.kingmo.bean.MineTongCheService;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;

import java.util.List;

public class MineServiceListFragment extends Fragment {
    //默认分页页码
    private static final int DEFAULT_PAGE_NUMBER = 0;
    private LayoutInflater mLayoutInflater;
    private FragmentActivity mActivity;
    private View mView;
    /**
     * Index of the last page requested; a pull-up raises it before the request, and a failed
     * request lowers it again.
     */
    private int pageNumber = DEFAULT_PAGE_NUMBER;
    private ListView mListView;
    private MineServiceListAdapter mineServiceListAdapter;
    private MineChairListAdapter mineChairListAdapter;
    /**
     * Every page loaded so far on the non-chair path; stays null until a page with items arrives.
     */
    private List<MineServiceType> mBookedServiceList;
    /**
     * The same role for the chair path; only one of the two lists is filled, depending on
     * mServiceName.
     */
    private List<MineTongCheService> mBookedChairList;
    private PullToRefreshListView2 mPullListView; // 下拉刷新列表视图
    /**
     * Built in initListView, after onAttach has assigned mActivity.
     */
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    private ApiGetHelper mApiGetHelper;
    /**
     * Boxed and null until the first response; each callback sets it before any code reads it.
     */
    private Boolean mServerConnectionError;
    /**
     * Stays empty when no arguments are passed, which sends requests down the non-chair path.
     */
    private String mServiceName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_mine_service_list, container, false);
        mLayoutInflater = inflater;
        //接受传值参数
        getParamater();
        // getParamater may call finish on the activity but does not stop this method, so the list
        // is still built and the first request is still sent.
        initData();
        initListView();
        return mView;
    }

    /**
     * 初始化数据
     */
    private void initData(){
        mApiGetHelper = new ApiGetHelper(mActivity);
    }

    /**
     * 获取传递过来的参数
     */
    private void getParamater() {
        try{
            if (getArguments() != null) {
                // An empty or missing serviceName closes the host activity; a missing argument
                // bundle does not, and leaves mServiceName empty.
                mServiceName = getArguments().getString("serviceName");
                //如果没有值则回退
                if (mServiceName == null || mServiceName.equals("")){
                    mActivity.finish();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 设置listview
     */
    private void initListView() {
        // The helper builds the pull-to-refresh list with its header layout; its view goes into
        // rl_list_container, and the list views are taken from the helper afterwards.
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_home_content_qrh, 0);
        View view = mQRHhelper.createView();
        ViewGroup listViewContainer = (ViewGroup) mView.findViewById(R.id.rl_list_container);
        listViewContainer.addView(view);
        mListView = mQRHhelper.getListView();
        mPullListView = mQRHhelper.getPullListView();
        // Pull-up gesture loading is off and scroll loading is on, while pull-down refresh stays
        // enabled.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        mPullListView.setPullRefreshEnabled(true);
        mQRHhelper.setCallback(new ListViewPTRCallback() {
            @Override
            public void onPullDownToRefresh() {
                // Clearing first makes the next result build a fresh adapter through setAdapter
                // instead of appending to the old rows.
                resetRequest();
                requestServiceList();
            }

            @Override
            public void onPullUpToRefresh() {
                // The page is raised before the request; handleRequestFailure lowers it again if
                // the response is null.
                pageNumber++;
                requestServiceList();
            }
        });
        mListView.setSelector(R.drawable.md_transparent);
        // First request for page zero, made once the callbacks and list are in place.
        requestServiceList();
    }

    /**
     * 请求预约数据
     */
    private void requestServiceList(){
        // The constant-first equals lets a null mServiceName take the non-chair path without
        // throwing.
        if (!"chair".equals(mServiceName)){
            mApiGetHelper.getMemberBookedService(mServiceName,pageNumber, new ApiGetResultCallback() {
                @Override
                public void onResult(Object object) {
                    if (object != null){
                        mServerConnectionError = false;
                        APIResultInfo<List<MineServiceType>> apiResult = (APIResultInfo<List<MineServiceType>>) object;
                        resolveData(apiResult);
                    } else {
                        // A null response records the error flag, restores the page and
                        // updates the loading or empty view.
                        handleRequestFailure(mBookedServiceList);
                    }
                }
            });
        } else{
            mApiGetHelper.getMemberBookedChairs(pageNumber,new ApiGetResultCallback() {
                @Override
                public void onResult(Object object) {
                    if (object != null){
                        mServerConnectionError = false;
                        APIResultInfo<List<MineTongCheService>> apiResult = (APIResultInfo<List<MineTongCheService>>) object;
                        resolveChairsData(apiResult);
                    } else {
                        // Passes the chair list, so the empty-view check looks at the list this
                        // mode fills.
                        handleRequestFailure(mBookedChairList);
                    }
                }
            });
        }
    }

    /**
     * 解析数据
     * @param apiResult
     */
    private void resolveChairsData(APIResultInfo<List<MineTongCheService>> apiResult) {
        List<MineTongCheService> list =  apiResult.getItems();
        // The first page with items becomes the list and later ones are appended; a null or empty
        // page changes nothing.
        if (list != null && list.size() > 0) {
            if (mBookedChairList == null) {
                mBookedChairList = list;
            } else {
                mBookedChairList.addAll(list);
            }
        }
        // Any non-empty page keeps scroll loading on, and an empty later page ends it. For
        // example, with pages 0 and 1 full and page 2 empty, pageNumber 2 > 0 so loading stops. An
        // empty page zero touches neither branch, and the empty view below shows instead.
        if (list != null && list.size() > 0) {
            mPullListView.setHasMoreData(true);
        } else if (pageNumber > DEFAULT_PAGE_NUMBER) {
            mPullListView.setHasMoreData(false, mServerConnectionError);
        }

        if (mBookedChairList != null && mBookedChairList.size() > 0) {
            // The adapter is built once per refresh; later pages only notify it.
            if (mineChairListAdapter == null) {
                mineChairListAdapter = new MineChairListAdapter(mActivity, mBookedChairList);
                mListView.setAdapter(mineChairListAdapter);
            } else {
                mineChairListAdapter.notifyDataSetChanged();
            }
            mQRHhelper.hideNoDataView();
        } else {
            mQRHhelper.showNoDataView(mServerConnectionError);
        }
    }

    /**
     * 解析数据
     * @param apiResult
     */
    private void resolveData(APIResultInfo<List<MineServiceType>> apiResult) {
        // Same append, more-data and empty-view flow as resolveChairsData, for the non-chair list.
        List<MineServiceType> list =  apiResult.getItems();
        if (list != null && list.size() > 0) {
            if (mBookedServiceList == null) {
                mBookedServiceList = list;
            } else {
                mBookedServiceList.addAll(list);
            }
        }
        if (list != null && list.size() > 0) {
            mPullListView.setHasMoreData(true);
        } else if (pageNumber > DEFAULT_PAGE_NUMBER) {
            mPullListView.setHasMoreData(false, mServerConnectionError);
        }

        if (mBookedServiceList != null && mBookedServiceList.size() > 0) {
            if (mineServiceListAdapter == null) {
                // Schema, host and context path come from the first non-empty response after a
                // refresh; later pages reuse the adapter built with them.
                APIHostInfo apiHostInfo = new APIHostInfo(apiResult.getSchema(),apiResult.getHost(),
                        apiResult.getContextPath());
                mineServiceListAdapter = new MineServiceListAdapter(mActivity, mBookedServiceList,apiHostInfo);
                mListView.setAdapter(mineServiceListAdapter);
            } else {
                mineServiceListAdapter.notifyDataSetChanged();
            }
            mQRHhelper.hideNoDataView();
        } else {
            mQRHhelper.showNoDataView(mServerConnectionError);
        }
    }

    private void handleRequestFailure(List<?> loadedList) {
        mServerConnectionError = true;
        // Stepping back lets the next pull-up ask for the same page again: a failure on page 2
        // sets pageNumber to 1, and the next pull-up requests page 2.
        if (pageNumber > DEFAULT_PAGE_NUMBER) {
            pageNumber--;
            mPullListView.setHasMoreData(false, mServerConnectionError);
        } else if (loadedList == null || loadedList.isEmpty()) {
            mQRHhelper.showNoDataView(mServerConnectionError);
        }
    }

    private void resetRequest() {
        // Both lists and adapters are cleared whatever the mode, so the next non-empty result
        // starts them over.
        mBookedServiceList = null;
        mBookedChairList = null;
        mineServiceListAdapter = null;
        mineChairListAdapter = null;
        pageNumber = DEFAULT_PAGE_NUMBER;
    }
}
