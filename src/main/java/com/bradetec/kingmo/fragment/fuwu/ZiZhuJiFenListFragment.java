/*
 * Shows a paged list of self credit records fetched through ApiGetHelper inside a quick-return,
 * pull-to-refresh list, under a toolbar whose back icon finishes the host activity. onAttach
 * captures the activity, then onCreateView builds the helper, the list and the toolbar, and the
 * list setup sends the first page request. Each response goes to resolveData, which appends rows
 * to mSelfCreditList, sets the load-more state and creates or notifies the adapter. A pull-down
 * clears the list, adapter and page before asking for page 0 again, while each load-more advances
 * pageNumber by one.
 */
package com.bradetec.kingmo.fragment.fuwu;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.SelfCreditListAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.SelfCreditRecord;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;

import java.util.List;

public class ZiZhuJiFenListFragment extends Fragment {
    /**
     * First page index; a failed load-more never steps pageNumber below it, and only pages above
     * it can switch off further loading.
     */
    private final static int DEFAULT_PAGE_NUMBER = 0;


    private ListView mListView;
    private FragmentActivity mActivity;
    private View mView;
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    private PullToRefreshListView2 mPullListView;
    //网络请求
    private ApiGetHelper mApiGetHelper;
    //网络请求分页参数
    private int pageNumber = DEFAULT_PAGE_NUMBER;
    //服务列表数据
    private List<SelfCreditRecord> mSelfCreditList;
    //服务列表适配器
    private SelfCreditListAdapter selfCreditListAdapter;
    /**
     * Null until the first response arrives; it is set true when the response object is null and
     * false otherwise, and is passed on to the no-data and no-more-data views.
     */
    private Boolean mServerConnectionError;

    private LayoutInflater mLayoutInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_zizhujifen_list, container, false);
        mLayoutInflater = inflater;
        // initData must run before initListView, because initListView ends by sending the first
        // request through mApiGetHelper; mActivity is already set here because onAttach runs
        // before onCreateView.
        initData();
        initListView();
        setToolBar();
        return mView;
    }

    private void initData() {
        mApiGetHelper = new ApiGetHelper(mActivity);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast requires the host to be a FragmentActivity; any other host throws a
        // ClassCastException on attach.
        this.mActivity = (FragmentActivity) activity;
    }

    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle("历史记录");
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initListView() {
        // mListView and mPullListView are both taken from this quick-return helper after its view
        // is added to rl_list_container.
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_home_content_qrh, 0);
        View view = mQRHhelper.createView();
        ViewGroup listViewContainer = (ViewGroup) mView.findViewById(R.id.rl_list_container);
        listViewContainer.addView(view);
        mListView = mQRHhelper.getListView();
        mPullListView = mQRHhelper.getPullListView();
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        mPullListView.setPullRefreshEnabled(true);
        mQRHhelper.setCallback(new ListViewPTRCallback() {

            @Override
            public void onPullDownToRefresh() {
                // Clearing the list, adapter and page first makes the refreshed page 0 replace the
                // old rows instead of being appended to them.
                resetRequest();
                requestServiceList();
            }

            @Override
            public void onPullUpToRefresh() {
                // The page advances before the request; a null response rolls it back, so after
                // page 2 fails pageNumber returns to 1 and the next load-more asks for page 2
                // again.
                pageNumber++;
                requestServiceList();
            }
        });
        mListView.setSelector(R.drawable.md_transparent);
        requestServiceList();
    }

    private void requestServiceList() {
        mApiGetHelper.getSelfCreditList(pageNumber, new ApiGetResultCallback() {
            @Override
            public void onResult(Object object) {
                if (object != null) {
                    mServerConnectionError = false;
                    // The result is cast without a check, so the helper must deliver an
                    // APIResultInfo holding a list of SelfCreditRecord.
                    APIResultInfo<List<SelfCreditRecord>> apiResult = (APIResultInfo<List<SelfCreditRecord>>) object;
                    resolveData(apiResult);
                } else {
                    mServerConnectionError = true;
                    // On a failed later page the step is undone and further loading stops; on page
                    // 0 the no-data view appears only if mSelfCreditList holds no rows.
                    if (pageNumber > DEFAULT_PAGE_NUMBER) {
                        pageNumber--;
                        mPullListView.setHasMoreData(false, mServerConnectionError);
                    } else if (mSelfCreditList == null || mSelfCreditList.isEmpty()) {
                        mQRHhelper.showNoDataView(mServerConnectionError);
                    }
                }
            }
        });
    }


    private void resolveData(APIResultInfo<List<SelfCreditRecord>> apiResult) {
        List<SelfCreditRecord> list = apiResult.getItems();
        // 判断条目是否有数据
        if (list != null && list.size() > 0) {
            // The first non-empty page becomes mSelfCreditList itself and later pages are appended
            // to it; null or empty pages leave it unchanged.
            if (mSelfCreditList == null) {
                mSelfCreditList = list;
            } else {
                mSelfCreditList.addAll(list);
            }
        }
        //判断滚动加载全局控制开关
        if (list != null && list.size() > 0) {
            mPullListView.setHasMoreData(true);
        } else {
            // An empty page 0 leaves the load-more state as it is; an empty later page marks the
            // end of the data.
            if (pageNumber > DEFAULT_PAGE_NUMBER) {
                mPullListView.setHasMoreData(false, mServerConnectionError);
            }
        }
        if (mSelfCreditList != null && mSelfCreditList.size() > 0) {
            if (selfCreditListAdapter == null) {
                // The adapter and its host info come from the first response that yields rows;
                // later responses only notify it, and their schema, host and context path are not
                // read again.
                APIHostInfo apiHostInfo = new APIHostInfo(apiResult.getSchema(), apiResult.getHost(), apiResult.getContextPath());
                selfCreditListAdapter = new SelfCreditListAdapter(mActivity, mSelfCreditList, apiHostInfo);
                mListView.setAdapter(selfCreditListAdapter);
            } else {
                selfCreditListAdapter.notifyDataSetChanged();
            }
            mQRHhelper.hideNoDataView();
        } else {
            mQRHhelper.showNoDataView(mServerConnectionError);
        }
    }

    private void resetRequest() {
        // Nulling the adapter makes the next non-empty response build a new one and set it on
        // mListView.
        mSelfCreditList = null;
        selfCreditListAdapter = null;
        pageNumber = DEFAULT_PAGE_NUMBER;
    }

}
