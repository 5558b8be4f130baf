/*
 * Shows one tab of a paged message feed. The tab index and optional tag come from the fragment
 * arguments and choose the request URL. Each HTTP response goes through formatJSON, which grows
 * one list page by page and feeds a single adapter. iPage, mInfoList and mAdapter are shared
 * state: resetRequest clears all three before a fresh load, while scroll loading only advances
 * iPage so the next page is appended. Broadcasts, registered while the lazy view exists, can
 * replace or drop one item or force a reload from page 0.
 */
package com.bradetec.weibo.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.bradetec.weibo.adapter.MsgListAdapter;
import com.bradetec.weibo.bean.APIHostInfo;
import com.bradetec.weibo.bean.APIResultInfo;
import com.bradetec.weibo.bean.MsgInfoResult;
import com.bradetec.weibo.bean.TagInfoResult;
import com.bradetec.weibo.helper.APIWeiboRequestHelper;
import com.bradetec.weibo.helper.WeiboUserHelper;
import com.bradetec.weibo.helper.http.HttpGetCacheCallback;
import com.bradetec.weibo.helper.http.HttpGetCacheHelper;
import com.bradetec.weibo.helper.http.HttpPostOrPutCallback;
import com.shizhefei.fragment.LazyFragment;

import java.util.List;

public class MsgListFragment extends LazyFragment {

    private static final String TAG = MsgListFragment.class.getName();

    /**
     * Argument keys read by getArg: an int tab index and a Serializable TagInfoResult.
     */
    public static final String INTENT_INT_INDEX = "intent_int_index";
    public static final String INTENT_TAG_INFO = "intent_tag_info";

    private FragmentActivity mActivity;

    private LinearLayout mViewContainer;

    private ProgressBar progressBar;
    private TextView textView;

    private ListView mListView;
    private PullToRefreshListView2 mPullListView;
    private Dialog mLoadingDialog;
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;

    /**
     * Values 0 to 3 select fixed feeds in getURL; any other value lists new messages filtered by
     * the id of tagInfoResult.
     */
    private int tabIndex;

    private TagInfoResult tagInfoResult;

    /**
     * Paging starts at page 0 with 20 items per request, and iPage holds the page last requested.
     */
    private final int iPageDefault = 0;

    private BaseAdapter mAdapter;
    /**
     * Items gathered across pages; the adapter is built on this same list, so appends and
     * broadcast edits appear after notifyDataSetChanged.
     */
    private List<MsgInfoResult> mInfoList;
    /**
     * Whether the last load failed; it is passed to the footer and the no-data view so they can
     * tell a failure from an empty feed.
     */
    private Boolean mServerConnectionError;
    private int iPage = iPageDefault;
    private int iPageSize = 20;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // getArg must run before showData and getURL read tabIndex and tagInfoResult, and initView
        // must run before requestList because formatJSON uses the list views it creates.
        setContentView(R.layout.fragment_msg_list);
        getArg();
        initView();
        showData();
        registerReceiver();
        resetRequest();//reset
        requestList();
    }

    private void initView(){
        progressBar = (ProgressBar) findViewById(R.id.fragment_mainTab_item_progressBar);
        textView = (TextView) findViewById(R.id.fragment_mainTab_item_textView);
        mViewContainer = (LinearLayout) findViewById(R.id.content);
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_home_content_qrh, 0);
        View view = mQRHhelper.createView();
        mViewContainer.addView(view);
        mListView = mQRHhelper.getListView();
        mListView.setBackgroundResource(R.color.backgroundColor);
        mPullListView = mQRHhelper.getPullListView();
        // Pull-down refreshes from page 0, and more pages load by scrolling to the end rather than
        // by pulling up; both go through the callback below.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        mPullListView.setPullRefreshEnabled(true);
        // 为List设置回调，设定如何获取数据
        mQRHhelper.setCallback(new ListViewPTRCallback() {

            @Override
            public void onPullDownToRefresh() {
                resetRequest();
                requestList();
            }

            @Override
            public void onPullUpToRefresh() {
                // Only the page number moves; mInfoList is kept, so formatJSON appends the new
                // page.
                iPage = iPage + 1;
                requestList();
            }

        });
    }

    private void getArg(){
        Bundle bundle = getArguments();
        if(bundle != null){
            tabIndex = bundle.getInt(INTENT_INT_INDEX);
            tagInfoResult = (TagInfoResult) bundle.getSerializable(INTENT_TAG_INFO);
        }
    }

    private void showData(){
        // The status text names the tab index and, when a tag was passed, the tag.
        String str = "界面 "+tabIndex+" 加载完毕";
        if(tagInfoResult != null) {
            str += "\n" + tagInfoResult.getTag();
        }
        textView.setText(str);
    }

    @Override
    public void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // Pairs with registerReceiver in onCreateViewLazy, so the activity drops the receiver when
        // this view is destroyed.
        unregisterReceiver();
    }

    private void showLoading(){
        progressBar.setVisibility(View.VISIBLE);
    }
    private void hideLoading(){
        progressBar.setVisibility(View.GONE);
    }

    private String getURL(){
        String url;

        WeiboUserHelper weiboUserHelper = new WeiboUserHelper(mActivity);
        String mMemberId = "";
        String mManagerId = "";
        // Missing ids become empty query values rather than the text null.
        if(weiboUserHelper.getMemberId() == null){
            mMemberId = "";
        }else{
            mMemberId = weiboUserHelper.getMemberId()+"";
        }
        if(weiboUserHelper.getManagerId() == null){
            mManagerId = "";
        }else{
            mManagerId = weiboUserHelper.getManagerId()+"";
        }

        if(tabIndex == 0){
            url = "https://mall.example/mall/api/v1/weibo/msg/list/new?memberId=%1$s&managerId=%2$s&publishMemberId=%3$s&publishManagerId=%4$s&tagId=%5$s&shopId=%6$s";
            // Java's String.format ignores arguments beyond those the pattern uses, so passing six
            // values to a pattern with fewer placeholders has no effect.
            url = String.format(url, mMemberId, mManagerId, "", "", "", "");
        }else if(tabIndex == 1){
            url = "https://mall.example/mall/api/v1/weibo/msg/list/hot?memberId=%1$s&managerId=%2$s";
            url = String.format(url, mMemberId, mManagerId, "", "", "", "");
        }else if(tabIndex == 2){
            url = "https://mall.example/mall/api/v1/weibo/msg/list/followed?memberId=%1$s&managerId=%2$s";
            url = String.format(url, mMemberId, mManagerId, "", "", "", "");
        }else if(tabIndex == 3){
            url = "https://mall.example/mall/api/v1/weibo/msg/list/managersay?memberId=%1$s&managerId=%2$s";
            url = String.format(url, mMemberId, mManagerId, "", "", "", "");
        }else{
            // Any other tab uses the new-messages endpoint filtered by the tag's id.
            Integer tagId = null;
            if(tagInfoResult != null){
                tagId = tagInfoResult.getId();
            }
            url = "https://mall.example/mall/api/v1/weibo/msg/list/new?memberId=%1$s&managerId=%2$s&publishMemberId=%3$s&publishManagerId=%4$s&tagId=%5$s&shopId=%6$s";
            url = String.format(url, mMemberId, mManagerId, "", "", tagId, "");
        }

        // Page parameters are joined with & or ?, depending on whether the URL already has a
        // query; for tab 1 with no member id, manager id 1 and iPage 2, the URL ends in
        // hot?memberId=&managerId=1&page=2&pagesize=20.
        if(url.contains("?")){
            url+="&page="+iPage+"&pagesize="+iPageSize;
        }else{
            url+="?page="+iPage+"&pagesize="+iPageSize;
        }
        return url;
    }

    private void requestList(){
        showLoading();
        String url = getURL();
        Log.d(TAG, "url" + url);
        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        // Only network results reach formatJSON; a failure passes null, so the page counter and
        // the empty view are handled there as well.
        httpGetCacheHelper.loadFromHttpOnly(url, new HttpGetCacheCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                hideLoading();
                mServerConnectionError = false;
                String str = responseInfo.result;
                formatJSON(str);
            }
            @Override
            public void onHttpFailure(HttpException error, String msg) {
                hideLoading();
                mServerConnectionError = true;
                formatJSON(null);
            }
            @Override
            public void onCacheSuccess(String responseInfo) {
                hideLoading();
            }
        });
    }

    private APIHostInfo apiHostInfo;
    private void formatJSON(String mJSON){
        // Clearing the flag lets the next refresh broadcast start a reload once this response has
        // been handled.
        isReceive = false;
        try {
            if (mJSON != null) {
                Gson gson = new Gson();
                APIResultInfo<List<MsgInfoResult>> apiInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<List<MsgInfoResult>>>() {
                }.getType());
                // Host details come from every response, but they reach the adapter only when it
                // is first created.
                apiHostInfo = new APIHostInfo(apiInfo.getSchema(), apiInfo.getHost(), apiInfo.getContextPath());
                List<MsgInfoResult> list = apiInfo.getItems();
                if (list != null) {
                    // After resetRequest the first page becomes the list itself, and later pages
                    // are appended to it.
                    if (mInfoList == null) {
                        mInfoList = list;
                    } else {
                        mInfoList.addAll(list);
                    }

                    // Only the newly received page is passed to msgVisit, and its outcome is
                    // ignored either way.
                    new APIWeiboRequestHelper().msgVisit(list, new HttpPostOrPutCallback() {
                        @Override
                        public void onHttpSuccess(ResponseInfo responseInfo) {

                        }
                        @Override
                        public void onHttpFailure(HttpException error, String msg) {

                        }
                    });

                }
                // A non-empty page keeps scroll loading on; an empty page ends it only past page
                // 0, so an empty first load just shows the no-data view.
                if(list != null && list.size() > 0){
                    mPullListView.setHasMoreData(true);
                }else{
                    if(iPage>0) {
                        mPullListView.setHasMoreData(false, mServerConnectionError);
                    }
                }
            }else if(iPage>0){
                mPullListView.setHasMoreData(false, mServerConnectionError);
                iPage--;
            }
            if (mInfoList != null && mInfoList.size() > 0) {
                // A null adapter, as after resetRequest, means a new one is built and set on the
                // list view; otherwise the same list object has grown and only needs a refresh.
                if (mAdapter == null) {
                    mAdapter = new MsgListAdapter(mActivity, mInfoList, apiHostInfo, true);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                mQRHhelper.hideNoDataView();
            } else {
                mQRHhelper.showNoDataView(mServerConnectionError);
            }
        }catch (Exception e){
            e.printStackTrace();
            mServerConnectionError = true;
            if (iPage > 0) {
                mPullListView.setHasMoreData(false, mServerConnectionError);
                iPage--;
            }
            if (mInfoList == null || mInfoList.size() == 0) {
                mQRHhelper.showNoDataView(mServerConnectionError);
            }
        }

    }

    /**
     * Dropping the adapter makes formatJSON attach a fresh one for the new list instead of
     * refreshing the old one.
     */
    private void resetRequest(){
        mInfoList = null;
        iPage = iPageDefault;
        mAdapter = null;
    }

    /**
     * Set when a refresh broadcast starts a reload and cleared in formatJSON, so further refresh
     * broadcasts are skipped until a response arrives.
     */
    boolean isReceive = false;
    private void registerReceiver(){
        try{
            IntentFilter filter = new IntentFilter();
            filter.addAction("broadcast.msglist.update");
            filter.addAction("broadcast.msglist.refresh");
            mActivity.registerReceiver(receiver, filter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void unregisterReceiver(){
        try{
            // Exceptions are swallowed, so this does nothing when registration had failed.
            mActivity.unregisterReceiver(receiver);
        }catch (Exception e){}
    }
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An update carries the changed item under data and then info; the first entry with
            // the same non-null id is replaced, or removed when its status is STATUS_DELETE.
            if(action.equals("broadcast.msglist.update")){
                try {
                    Bundle data = intent.getBundleExtra("data");
                    if(data != null){
                        MsgInfoResult itemInfo = (MsgInfoResult) data.getSerializable("info");
                        if(mInfoList != null && itemInfo != null){
                            for(int j = 0; j < mInfoList.size(); j++){
                                if(itemInfo.getId()!=null && itemInfo.getId().equals(mInfoList.get(j).getId())){
                                    mInfoList.set(j, itemInfo);
                                    if(itemInfo.getStatus() == WeiboConstants.STATUS_DELETE){
                                        mInfoList.remove(j);
                                    }
                                    break;
                                }
                            }
                        }

                        // If the edit emptied the list, or nothing has loaded yet, the feed
                        // reloads from page 0.
                        if(mAdapter != null){
                            mAdapter.notifyDataSetChanged();
                        }
                        if(mInfoList == null || mInfoList.size() == 0){
                            resetRequest();//reset
                            requestList();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if(action.equals("broadcast.msglist.refresh")){
                if(!isReceive) {
                    isReceive = true;
                    resetRequest();//reset
                    requestList();
                }
            }
        }
    };


}
