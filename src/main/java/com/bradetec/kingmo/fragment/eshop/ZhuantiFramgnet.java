/*
 * Shows one shop subject as a header image above a list of its goods, with pull-down to reload.
 * onCreateView reads the subject id and name from the arguments and builds the toolbar. It then
 * builds a pull-to-refresh list whose only row is an inner view holding the header image and a
 * nested goods list, and starts refreshPull. Loading runs as a fixed chain: requestInfo fetches
 * the subject, formatJSONSubject sets the header image and always calls requestList, and
 * formatJSON merges each goods page into mInfoList and binds it to the nested list. resetRequest
 * clears the list, page and adapter so the next goods response builds a fresh adapter.
 */
package com.bradetec.kingmo.fragment.eshop;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.adapter.HomeAdapter;
import com.bradetec.kingmo.adapter.eshop.GroupBuyAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.EshopSubject;
import com.bradetec.kingmo.bean.Goods;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.MyListView;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题商品列表
 */
public class ZhuantiFramgnet extends BaseFragment {

    /**
     * Host activity, captured in onAttach and used for the dialog, requests, adapters and
     * finishing the screen.
     */
    private FragmentActivity mActivity;
    /**
     * Created once in onAttach. Only requestList shows it, while both request callbacks and onStop
     * dismiss it.
     */
    private Dialog mLoadingDialog;

    private View mView;
    private LayoutInflater mLayoutInflater;
    /**
     * Boxed flag that is null until the first response arrives. Each callback sets it before the
     * format methods read it, and it tells the no-data and no-more-data views whether an empty
     * result came from a failed request.
     */
    private Boolean mServerConnectionError;

    /**
     * Pages start at 0, and a page above this value counts as a follow-up page when deciding
     * whether to show the end of data.
     */
    private final int iPageDefault = 0;
    /**
     * Incremented by a pull-up before requestList, and reset to iPageDefault by resetRequest.
     */
    private int iPage = 0;
    private int iPageSize = 20;

    private int subjectId = 0;
    private String subjectName = "";
    /**
     * Host data from the latest response, set by both format methods. formatJSONSubject uses it
     * for the header image URL, and formatJSON passes it to a newly built adapter.
     */
    APIHostInfo apiHostInfo;
    private EshopSubject eshopSubjectInfo;
    /**
     * Goods accumulated across pages. The first page's list object is kept as it is, and later
     * pages are appended to it.
     */
    private List<Goods> mInfoList;
    /**
     * Null after resetRequest, so the next formatJSON builds a new adapter and sets it on
     * myListView instead of only notifying.
     */
    private BaseAdapter mAdapter;
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    private PullToRefreshListView2 mPullListView;
    private RelativeLayout mViewContainer;
    /**
     * Inflated once and shown as the single row of the outer list through HomeAdapter, so the
     * header image and the goods list scroll together.
     */
    private View innerView;
    private ListView mListView;

    private ImageView head_image;

    /**
     * Nested list inside innerView that actually displays the goods.
     */
    private MyListView myListView;

    private final String mPageName = getClass().getName();

    public ZhuantiFramgnet() {
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast requires the host to be a FragmentActivity; any other Context throws
        // ClassCastException here.
        this.mActivity = (FragmentActivity) activity;
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_toolbar, container, false);
        mLayoutInflater=inflater;
        // Must run before setToolBar so the title can use the subject name.
        getParamater();
        setToolBar();
        initView();
        // initView has to run first, because this step hands innerView to HomeAdapter and the
        // format methods later write into head_image and myListView.
        initPullView();
        refreshPull();

        return mView;
    }

    /**
     * Reads the subject from a Bundle nested under the "bundle" argument key. With no arguments or
     * no nested bundle, subjectId stays 0 and subjectName stays empty. If the nested bundle lacks
     * "name", getString returns null.
     */
    private void getParamater() {
        try {
            if (getArguments() != null) {
                Bundle bundle = getArguments().getBundle("bundle");
                if (bundle != null) {
                    subjectId = bundle.getInt("id", 0);
                    subjectName = bundle.getString("name");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(subjectName);

        // Inside MainActivity no left button is set. In any other host the arrow finishes the
        // whole activity.
        if (!(mActivity instanceof MainActivity)) {
            ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.finish();
                }
            });
        }
    }

    @Override
    public void onStop() {
        // Dismissing here stops the loading dialog from staying up after the fragment stops while
        // a request is still pending.
        try {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    private void showLoading() {
        try {
            if (mLoadingDialog != null) {
                mLoadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideLoading() {
        try {
            // The isShowing check lets both callbacks call this even when nothing was shown, as
            // after requestInfo, which never opens the dialog.
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        innerView = mLayoutInflater.inflate(R.layout.fragment_group_good_list, null,
                false);
        head_image = (ImageView) innerView.findViewById(R.id.iv_headimage);
        myListView = (MyListView) innerView.findViewById(R.id.gift_listview);
    }

    private void initPullView() {
        mViewContainer = (RelativeLayout) mView
                .findViewById(R.id.rl_fragment_content);

        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity,
                R.layout.fragment_home_content_qrh, 0);

        View view = mQRHhelper.createView();
        mViewContainer.addView(view);

        mListView = mQRHhelper.getListView();
        mPullListView = mQRHhelper.getPullListView();

        // Pull and scroll loading are switched off, leaving pull-down refresh as the only gesture
        // enabled on this list.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(false);
        mPullListView.setPullRefreshEnabled(true);

        mQRHhelper.setCallback(new ListViewPTRCallback() {
            @Override
            public void onPullDownToRefresh() {
                refreshPull();
            }

            @Override
            public void onPullUpToRefresh() {
                // The page advances before the request so the returned items are appended as the
                // next page.
                iPage++;
                requestList();
            }
        });

        mListView.setAdapter(new HomeAdapter(mActivity, innerView));
    }

    /**
     * Always restarts from page 0, loading the subject header first and then the goods through
     * formatJSONSubject.
     */
    private void refreshPull() {
        resetRequest();
        requestInfo();
    }

    private void requestInfo() {
        // For example, subjectId 12 gives ".../eshop/subjects/12". With missing arguments the
        // request is sent for id 0.
        String url = String.format("https://m.mall.example/shop/api/v1/eshop/subjects/%1$s", subjectId);

        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        httpGetCacheHelper.loadFromHttpOnly(url, new HttpGetCacheCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                hideLoading();
                mServerConnectionError = false;
                String result = responseInfo.result;
                formatJSONSubject(result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                mServerConnectionError = true;
                hideLoading();
                // Passing null still runs formatJSONSubject, so the goods are requested even when
                // the subject request fails.
                formatJSONSubject(null);
            }

            @Override
            public void onCacheSuccess(String responseInfo) {
            }
        });
    }

    private void requestList() {
        showLoading();

        String url = String.format("https://m.mall.example/shop/api/v1/eshop/subjects/%1$s/goods", subjectId);
        // The formatted URL carries no query, so the else branch applies. For example, subjectId
        // 12 and iPage 0 give ".../subjects/12/goods?page=0&pagesize=20".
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
                hideLoading();
                formatJSON(null);
            }

            @Override
            public void onCacheSuccess(String responseInfo) {
                // The cache callback only closes the dialog; goods are bound only from
                // onHttpSuccess and onHttpFailure.
                hideLoading();
            }
        });
    }


    /**
     * Parses one page of goods, appends it to mInfoList and refreshes the nested list. Null input,
     * passed on failure, skips parsing but still runs the binding step, so a first load that fails
     * shows an empty list with the error no-data view.
     */
    private void formatJSON(String mJSON) {
        try {
            if (mJSON != null) {
                Gson gson = new Gson();
                TypeToken<APIResultInfo<List<Goods>>> token = new TypeToken<APIResultInfo<List<Goods>>>() {
                };
                APIResultInfo<List<Goods>> apiInfo = gson.fromJson(mJSON, token.getType());

                // Replaced on every page, but an adapter that already exists keeps the instance it
                // was built with.
                apiHostInfo = new APIHostInfo(apiInfo.getSchema(),
                        apiInfo.getHost(), apiInfo.getContextPath());

                List<Goods> list = apiInfo.getItems();
                // A page whose item list is null leaves mInfoList unchanged.
                if (list != null) {
                    if (mInfoList == null) {
                        mInfoList = list;
                    } else {
                        mInfoList.addAll(list);
                    }
                }

                // 页码
                if (list != null && list.size() > 0) {
                    mPullListView.setHasMoreData(true);
                } else {
                    // An empty first page leaves the footer alone. Only an empty follow-up page,
                    // such as iPage 3, marks the end of data, with the flag telling whether it
                    // came from a failure.
                    if (iPage > iPageDefault) {
                        mPullListView.setHasMoreData(false, mServerConnectionError);
                    }
                }
            }

            // ---------------- 商品列表 ---------------
            if (mInfoList == null) {
                mInfoList = new ArrayList<Goods>();
            }

            if (mInfoList != null) {
                // The adapter is built on the first page after a reset and holds mInfoList itself,
                // so later addAll calls show up through notifyDataSetChanged.
                if (mAdapter == null) {
                    mAdapter = new GroupBuyAdapter(mActivity, mInfoList, apiHostInfo);
                    myListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                if (!mInfoList.isEmpty()) {
                    mQRHhelper.hideNoDataView();
                } else {
                    mQRHhelper.showNoDataView(mServerConnectionError);
                }
            } else {
                mQRHhelper.showNoDataView(mServerConnectionError);
            }

        } catch (Exception e) {
            // Malformed JSON, or a response without the expected fields, lands here and leaves the
            // list and views in their previous state.
            e.printStackTrace();
        }
    }

    /**
     * 专题广告图，随后加载商品列表
     */
    private void formatJSONSubject(String mJSON) {
        // Parsing and image errors are caught inside this block, so requestList at the end always
        // runs and the goods load even if the subject part fails.
        try {
            if (mJSON != null) {
                Gson gson = new Gson();
                TypeToken<APIResultInfo<EshopSubject>> token = new TypeToken<APIResultInfo<EshopSubject>>() {
                };
                APIResultInfo<EshopSubject> apiInfo = gson.fromJson(mJSON, token.getType());

                apiHostInfo = new APIHostInfo(apiInfo.getSchema(),
                        apiInfo.getHost(), apiInfo.getContextPath());
                eshopSubjectInfo = apiInfo.getItem();


                if (eshopSubjectInfo != null && eshopSubjectInfo.getHeadImage() != null){
                    String icon = eshopSubjectInfo.getHeadImage();

                    if (icon !=null){
                        int width = 360;
                        icon = JSONTools.formatURL(icon, apiHostInfo.getSchema(),
                                apiHostInfo.getHost(), apiHostInfo.getContextPath(), width);
                        BitmapShowHelper.show(mActivity, head_image, icon);

                        try {
                            // The header height is the screen width times the ratio in
                            // R.string.ad_banner_widthAndHeightProportion; for example, 1080 px
                            // and a ratio of 0.5 give 540 px. A value that does not parse as a
                            // float throws NumberFormatException, caught here so the image keeps
                            // its layout height.
                            head_image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    (int) (new ScreenUtils(mActivity).getScreenWidth()* Float.valueOf(mActivity.getString(R.string.ad_banner_widthAndHeightProportion)))));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        requestList();
    }


    /**
     * Clearing mAdapter makes formatJSON bind a new adapter to myListView instead of notifying the
     * old one, which still holds the discarded list.
     */
    private void resetRequest() {
        mInfoList = null;
        iPage = iPageDefault;
        mAdapter = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page end and page start are paired in onPause and onResume under the class name, so each
        // visible period is reported to analytics as one page session.
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }

}
