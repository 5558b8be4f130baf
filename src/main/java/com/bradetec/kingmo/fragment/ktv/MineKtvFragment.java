/*
 * Lists the current user's KTV bookings filtered by one of four status values. The status strip
 * sets `status`, and each request fetches the user's full booking list; resolveData keeps only
 * entries with the selected status and builds a fresh adapter that offers cancellation. Pull-down
 * refresh fetches again, while pull-up loading is disabled and only reports that there is no more
 * data. mServerConnectionError records whether the last response was null and feeds the no-data
 * and has-more views. onResume and onPause report this page's start and end to MobclickAgent.
 */
package com.bradetec.kingmo.fragment.ktv;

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

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.MineKtvBookAdapter;
import com.bradetec.kingmo.adapter.ktv.KtvStatusAdapter;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.MineKtvBookData;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.kingmo.helper.api.ApiPostOrPutHelper;
import com.bradetec.kingmo.helper.api.ApiPostOrPutResultCallback;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.LinearLayoutListView.MyLinearLayoutForListView;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MineKtvFragment extends Fragment {

    private View mView;
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    private PullToRefreshListView2 mPullListView;
    private LinearLayout mViewContainer;
    private ListView mListView;
    private FragmentActivity mActivity;
    private ApiPostOrPutHelper mApiPostOrPutHelper;
    private ApiGetHelper mApiGetHelper;
    private List<MineKtvBookData> mInfoList;
    private BaseAdapter mAdapter;
    private LoginHelper mLoginHelper;
    /**
     * Stays null until the first response arrives, then records whether the last response was
     * null.
     */
    private Boolean mServerConnectionError;
    private MyLinearLayoutForListView mStatus_ll;
    /**
     * Starts at 0 to match the initial status selection, so re-tapping the first status sends no
     * request.
     */
    private int currendIndex = 0;
    private int status;
    private List<MineKtvBookData> datas;
    private final String mPageName = this.getClass().getName();

    public MineKtvFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;
        mApiPostOrPutHelper = new ApiPostOrPutHelper(mActivity);
        mApiGetHelper = new ApiGetHelper(mActivity);
        mLoginHelper = new LoginHelper(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_mine_bar, container, false);
        // initView must bind mStatus_ll before initData sets its adapter, and initData must set
        // `status` before requestList's result is filtered by it.
        setToolBar();
        initView();
        initData();
        requestList();
        return mView;
    }

    private void initData() {
        List<Integer> statusList = new ArrayList<>();
        statusList.add(1);
        statusList.add(2);
        statusList.add(3);
        statusList.add(4);
        final KtvStatusAdapter ktvStatusAdapter = new KtvStatusAdapter(mActivity, statusList);
        mStatus_ll.setAdapter(ktvStatusAdapter);
        // The initial filter is status 1, the first strip entry.
        status = statusList.get(0);
        ktvStatusAdapter.selectPosition(0);
        mStatus_ll.setOnItemClickListener(new MyLinearLayoutForListView.OnItemClickListener() {
            @Override
            public void onItemClicked(View v, Object obj, int position) {
                if (currendIndex != position) {
                    currendIndex = position;
                    // The item object is the Integer from statusList, unboxed by this cast.
                    status = ((int) obj);
                    ktvStatusAdapter.selectPosition(position);
                    // Changing the status fetches the whole list again rather than re-filtering
                    // the cached mInfoList.
                    resetRequest();
                    requestList();
                }
            }
        });
    }

    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity,mView);
        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_title_wodektvyuding));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }

    private void initView() {

        mViewContainer = (LinearLayout) mView.findViewById(R.id.content);

        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_home_content_qrh, 0);
        View view = mQRHhelper.createView();
        mViewContainer.addView(view);

        mListView = mQRHhelper.getListView();
        mPullListView = mQRHhelper.getPullListView();
        // Only pull-down refresh is enabled; pull-up and scroll loading are switched off.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(false);
        mPullListView.setPullRefreshEnabled(true);

        mQRHhelper.setCallback(new ListViewPTRCallback() {

            @Override
            public void onPullDownToRefresh() {
                resetRequest();
                requestList();
            }

            @Override
            public void onPullUpToRefresh() {
                mPullListView.setHasMoreData(false, mServerConnectionError);
            }
        });

        mStatus_ll = (MyLinearLayoutForListView) mView.findViewById(R.id.status_ll);

    }

    private void requestList() {
        // The request carries only the user id, with no status, so all filtering happens on the
        // client in resolveData.
        mApiGetHelper.getMineKtvBooks(mLoginHelper.getUserID(), new ApiGetResultCallback() {
            @Override
            public void onResult(Object object) {
                if (object != null) {
                    mServerConnectionError = false;
                    APIResultInfo<List<MineKtvBookData>> apiResult = (APIResultInfo<List<MineKtvBookData>>) object;
                    mInfoList = apiResult.getItems();

                } else {
                    // On a null response mInfoList is not cleared, so resolveData re-filters the
                    // previously loaded bookings.
                    mServerConnectionError = true;
                }
                resolveData();
            }
        });
    }


    /**
     * 处理数据
     */
    private void resolveData() {
        // The has-more flag is based on the unfiltered list, not on the rows that will be shown.
        if (mInfoList != null && mInfoList.size() > 0) {
            mPullListView.setHasMoreData(true);
        } else {
            mPullListView.setHasMoreData(false, mServerConnectionError);
        }
        datas = new ArrayList<>();
        if (mInfoList != null) {
            for (MineKtvBookData mineKtvBookData : mInfoList) {
                // Example: with status 2 selected and bookings of status 1, 2, 2 and 4, two rows
                // are shown.
                if (mineKtvBookData.getStatus() == status) {
                    datas.add(mineKtvBookData);
                }
            }
        }
        if (datas != null && datas.size() > 0) {

            // A new adapter is created on every call; the cancel callback removes rows from this
            // call's datas list.
            mAdapter = new MineKtvBookAdapter(mActivity, datas, new MineKtvBookAdapter.OnCancelKtvOrder() {
                @Override
                public void cancelOrder(final MineKtvBookData mineKtvBookData) {
                    mApiPostOrPutHelper.cancelKtvBook(mLoginHelper.getUserID(), mineKtvBookData.getId(), new ApiPostOrPutResultCallback() {
                        @Override
                        public void onResult(int errorCode) {
                            // Only error code 0 removes the row and refreshes the list; any other
                            // code changes nothing on screen.
                            if (errorCode == 0) {
                                ToastHelper.showToastShort(mActivity, "放弃成功");
                                datas.remove(mineKtvBookData);
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });

                }

            });

            mListView.setAdapter(mAdapter);
            mQRHhelper.hideNoDataView();
        } else {
            // The flag lets the no-data view tell an empty result apart from a failed request.
            mQRHhelper.showNoDataView(mServerConnectionError);
        }
    }

    private void resetRequest() {
        // Only the field is cleared; the ListView keeps its current adapter until resolveData sets
        // a new one.
        mAdapter = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, so the analytics page time covers only the period
        // when the fragment is visible.
        MobclickAgent.onPageEnd( mPageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart( mPageName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
