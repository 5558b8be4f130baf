/*
 * Shows a points-mall screen: a header view with the user's nickname, points, avatar, an ad banner
 * and two filter tabs, above a paged, pull-to-refresh gift list. onCreateView inflates and wires
 * the views, then fetches gift types, schedules the first list page after 500 ms, builds the two
 * credit-filter labels, registers a "member_refresh" receiver and loads the ad. The filter indexes
 * iType and iCate and the page counter iPage are shared state that requestList reads to build its
 * query. Picking a filter or pulling down calls resetRequest and then requestList, so formatJSON
 * builds a new list and adapter from page 0. onResume refreshes user info through resumeHandler
 * and reloads the cart badge count; adding a gift also refreshes the badge and plays a
 * flying-image animation toward the cart icon.
 */
package com.bradetec.kingmo.fragment.jifen;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.Login;
import com.bradetec.kingmo.adapter.jifen.FixHeadJifengShangChengAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.Gift;
import com.bradetec.kingmo.bean.GiftCartItemCount;
import com.bradetec.kingmo.bean.GiftSuit;
import com.bradetec.kingmo.bean.Type;
import com.bradetec.kingmo.bean.UserInfo;
import com.bradetec.kingmo.bean.UserInfoSimple;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.fragment.MineGiftFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.AdHelper;
import com.bradetec.kingmo.helper.BrowserJSHelper;
import com.bradetec.kingmo.helper.JiFenShangChengHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.MoveImageaHelper;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.kingmo.helper.api.ApiGetCallback;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.ImageUploadHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.manager.LifeCycleManager;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.AdBannerScroller;
import com.bradetec.library.callback.MyPopupWindowCallback;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.MyPopupWindow;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/*
积分商城
  头部
  规则描述
  全部和我可兑换切换
  列表
 */
public class JiFenShangChengFragment extends BaseFragment implements OnClickListener {

    /**
     * Root inflated from fragment_fix_head_view; the header lives in topView, a separate view
     * handed to the list adapter.
     */
    private View mView;
    private View parentView;
    /**
     * Created in onAttach and reused: each list request shows it, each response hides it, and
     * onStop dismisses it.
     */
    private Dialog mLoadingDialog;
    /**
     * Schema, host and context path from the latest response. List, suit and cart-count responses
     * all overwrite it; the adapter gets the value current when it is built, and showSuitView uses
     * it to make icon URLs absolute.
     */
    private APIHostInfo apiHostInfo;

    private LinearLayout mViewContainer;
    private PullToRefreshListView2 mPullListView;
    private ListView mListView;
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    private ApiGetHelper mApiGetHelper;
    /**
     * Boxed flag that is null until the first list response, true after a failed request and false
     * after a successful one; it is passed to setHasMoreData.
     */
    private Boolean mServerConnectionError;


    private RelativeLayout mViewGroupType;
    private TextView mTextViewType;
    private ImageView mImageViewTypeOn;
    private ImageView mImageViewTypeOff;
    /**
     * Last popup shown. Both tabs share it, so tapping either tab while any popup is open only
     * closes that popup.
     */
    private MyPopupWindow pop;
    /**
     * Type labels, null until formatJSONOfTypes runs. Index 0 is the all-types label and index i
     * maps to mListTypes.get(i - 1).
     */
    private List<String> mListItems1;

    private RelativeLayout mViewGroupCate;
    private TextView mTextViewCate;
    private ImageView mImageViewCateOn;
    private ImageView mImageViewCateOff;
    /**
     * Two fixed labels from initCateData; index 1 makes requestList send the member's credit as
     * the filter.
     */
    private List<String> mListItems2;

    /**
     * Gifts gathered across pages. It is null after resetRequest; the first page's list becomes it
     * directly and later pages are appended.
     */
    private List<Gift> mInfoList;
    private BaseAdapter mAdapter;

    private final int iPageDefault = 0;
    /**
     * Zero-based page index. Scrolling to load more raises it, and a failed request lowers it
     * back.
     */
    private int iPage = iPageDefault;
    private int iPageSize = 20;
    /**
     * Index into mListItems1; 0 means no type filter.
     */
    private int iType = 0;  //全部
    /**
     * Index into mListItems2; 0 means no credit filter.
     */
    private int iCate = 0;  //全部

    private FragmentActivity mActivity;
    private LoginHelper mLoginHelper;
    /**
     * Cached member from LoginHelper, replaced by the network copy in requestHttpUserInfo and
     * reread on resume and on member_refresh.
     */
    private UserInfoSimple mMemberInfo;
    private JiFenShangChengHelper mJiFenShangChengHelper;

    private View topView;

    private TextView tv_username;

    private TextView tv_jifen;
    private LinearLayout ll_queryrule;
    private LinearLayout ll_login;
    private LinearLayout ll_login_login;
    private LinearLayout ll_jifen;
    private LinearLayout ll_jifen_result;
    private RelativeLayout rl_headimg;
    private RelativeLayout rl_data;

    private RelativeLayout giftContainer;
    AdBannerScroller adBannerView;

    private LinearLayout ll_suit;
    private LinearLayout ll_suit_more;
    private LinearLayout ll_top_hide_area;

    private LinearLayout ll_user_credit;
    private TextView tv_user_credit;
    private ImageUploadHelper mImageUploadHelper;

    private ImageView iv_image;
    private String src;//用户头像或者默认URL资源
    private String srcPre;
    private UserInfoSimple userinfo;//保存上次的用户信息
    /**
     * Filled with the "nickname" and "touxiang" keys by showJifenData.
     */
    private Bundle bundle;
    private MoveImageaHelper moveImageaHelper;

    /**
     * Message 0 runs requestUserInfo on the main thread. onResume sends it either at once or after
     * 1000 ms.
     */
    final Handler resumeHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 0) {
                requestUserInfo();
            }
        }

        ;
    };

    private UserInfo userInfo;
    /**
     * Full class name, used as the page key for the paired MobclickAgent onPageStart and onPageEnd
     * calls.
     */
    private final String mPageName = getClass().getName();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be a FragmentActivity, or this cast throws ClassCastException. The
        // helpers below are built here so they already exist when onCreateView wires the views.
        mActivity = (FragmentActivity) context;
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);

        mLoginHelper = new LoginHelper(mActivity);
        mJiFenShangChengHelper = new JiFenShangChengHelper(mActivity);
        mImageUploadHelper = new ImageUploadHelper(mActivity, this);
        mMemberInfo = mLoginHelper.getUserInfo();
        bundle = new Bundle();

        mApiGetHelper = new ApiGetHelper(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before setToolBar and setUserInfo, because those touch header views
        // that initJifenData binds from topView.
        mView = inflater.inflate(R.layout.fragment_fix_head_view, container, false);

        // Inflated with no parent, so the inflater applies no layout params from a container; the
        // adapter places it in the list.
        topView = inflater.inflate(R.layout.fragment_jifenshangcheng_top, null);

        initView();

        setToolBar();
        setUserInfo();

        // The first page is posted 500 ms later on the main thread, while requestType starts at
        // once. The type list may therefore arrive first, but requestList still copes when
        // mListTypes is null.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                requestList();
            }
        }, 500);

        requestType();

        initCateData();

        // Registration on the activity is paired with the unregister in onDestroy.
        registerReceiver();

        loadAd();

        return mView;
    }

    /**
     * Index 0 means all gifts and index 1 means the gifts the member can redeem; iCate indexes
     * this list.
     */
    private void initCateData() {
        mListItems2 = new ArrayList<String>();
        mListItems2.add(getString(R.string.fragment_jifenshangcheng_all));
        mListItems2.add(getString(R.string.fragment_jifenshangcheng_wokeduihuan));
    }

    /**
     * loadFromHttpFirst goes to the network, and the cache callback parses too. A failure is
     * ignored, so mListItems1 stays null and the type tab opens no popup.
     */
    private void requestType() {
        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        String url = "https://m.shop.example/mall/api/v1/cshop/gifts/types";
        httpGetCacheHelper.loadFromHttpFirst(url, new HttpGetCacheCallback<String>() {

            @Override
            public void onHttpSuccess(ResponseInfo responseInfo) {
                String result = responseInfo.result.toString();
                formatJSONOfTypes(result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
            }

            @Override
            public void onCacheSuccess(String responseInfo) {
                formatJSONOfTypes(responseInfo);
            }
        });
    }

    private List<Type> mListTypes;

    /**
     * Builds labels with the all-types entry first, so a label's index is its type's index plus
     * one. Example: types A (id 3) and B (id 7) give labels [all, A, B], and iType 2 makes
     * requestList send id 7. When types reload after a nonzero selection, the check relabels the
     * tab if that position's name matches; indexOf finds the first match, so a repeated name
     * matches its earlier position. A parse failure leaves mListTypes and mListItems1 unchanged.
     */
    private void formatJSONOfTypes(String mJSON) {
        try {

            Gson gson = new Gson();
            APIResultInfo<List<Type>> apiInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<List<Type>>>() {
            }.getType());

            mListTypes = apiInfo.getItems();

            if (mListTypes != null) {

                mListItems1 = new ArrayList<String>();
                mListItems1.add("全部种类");

                for (Type typeInfo : mListTypes) {
                    String name = typeInfo.getName();
                    mListItems1.add(name);
                    if (typeInfo.getId() > 0 && mListItems1.indexOf(name) == iType && iType > 0) {
                        iType = mListItems1.indexOf(name);
                        changeTabTextShow();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when mMemberInfo is null. Points appear only when isVipCardBound(false) is
     * true, and "-" appears otherwise. The avatar comes from the locally stored bitmap if there is
     * one, then from the URL, and falls back to img_origin when the URL is null or empty.
     */
    private void showJifenData() {
        try {

            if (mMemberInfo != null) {
                String nickname = mMemberInfo.getNickname();
                if (nickname != null) {
                    tv_username.setText(nickname);
                    bundle.putString("nickname", nickname);
                } else {
                    tv_username.setText("");
                }

                if (mLoginHelper.isVipCardBound(false)) {
                    //user's credit
                    String credit = mMemberInfo.getCredit();
                    if (credit != null) {
                        tv_jifen.setText(credit);
                    } else
                        tv_jifen.setText("-");
                } else {
                    tv_jifen.setText("-");
                }

                if (mMemberInfo.getHeadImg() != null && !mMemberInfo.getHeadImg().equals("")) {
                    src = mMemberInfo.getHeadImg();

                    Bitmap photo = mLoginHelper.getTouxiang();
                    if (photo != null) {
                        iv_image.setImageBitmap(photo);
                    } else {
                        BitmapShowHelper.showNoFailicon(mActivity, iv_image, src);

                    }
                    bundle.putString("touxiang", mMemberInfo.getHeadImg());
                } else {
                    iv_image.setImageResource(R.drawable.img_origin);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The quick-return helper builds the pull-to-refresh list and adds it to the content
     * container. Pull-up loading is off, while scroll loading and pull-down refresh are on.
     */
    private void initView() {

        parentView = mView.findViewById(R.id.parentView);
        mViewContainer = (LinearLayout) mView.findViewById(R.id.content);
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_null, 0);

        View view = mQRHhelper.createView();
        mViewContainer.addView(view);
        mListView = mQRHhelper.getListView();

        mPullListView = mQRHhelper.getPullListView();
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        mPullListView.setPullRefreshEnabled(true);

        mQRHhelper.setCallback(new ListViewPTRCallback() {
            @Override
            public void onPullDownToRefresh() {
                // Pull-down starts over from page 0 with a fresh adapter and also reloads the
                // banner.
                resetRequest();
                requestList();
                loadAd();
            }

            @Override
            public void onPullUpToRefresh() {
                // The page is raised before the request; onHttpFailure lowers it again, so the
                // next load asks for the same page.
                iPage = iPage + 1;
                requestList();
            }
        });

        // Header views must be bound before initTabView calls recomputDummyHeaderHeight.
        initJifenData();
        initTabView();
    }

    public void initJifenData() {
        giftContainer = (RelativeLayout) topView.findViewById(R.id.gift_linear);
        adBannerView = (AdBannerScroller) topView.findViewById(R.id.adBannerView);

        rl_data = (RelativeLayout) topView.findViewById(R.id.rl_jifen_data);
        iv_image = (ImageView) topView.findViewById(R.id.iv_jifen_headimage);
        tv_username = (TextView) topView.findViewById(R.id.tv_jifen_username);
        tv_username.setOnClickListener(this);
        tv_jifen = (TextView) topView.findViewById(R.id.tv_jifen_own);
        tv_jifen.setOnClickListener(this);
        ll_queryrule = (LinearLayout) topView.findViewById(R.id.ll_jifen_queryrule);
        ll_queryrule.setOnClickListener(this);

        ll_login = (LinearLayout) topView.findViewById(R.id.ll_jifen_data_login);
        ll_login_login = (LinearLayout) topView.findViewById(R.id.ll_jifen_data_login_login);
        ll_login_login.setOnClickListener(this);

        ll_jifen = (LinearLayout) topView.findViewById(R.id.ll_jifen);
        ll_jifen_result = (LinearLayout) topView.findViewById(R.id.ll_jifen_result);
        ll_jifen_result.setOnClickListener(this);

        rl_headimg = (RelativeLayout) topView.findViewById(R.id.rl_jifen_headimage_result);
        rl_headimg.setOnClickListener(this);
    }


    private void initTabView() {
        mViewGroupType = (RelativeLayout) topView.findViewById(R.id.rl_type);
        mTextViewType = (TextView) topView.findViewById(R.id.tv_bar_type);
        mImageViewTypeOn = (ImageView) topView.findViewById(R.id.iv_bar_type_on);
        mImageViewTypeOff = (ImageView) topView.findViewById(R.id.iv_bar_type_off);

        mViewGroupType.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // An open popup, from either tab, is only closed by this tap. The type popup opens
                // only after the type labels have loaded.
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                } else if (mListItems1 != null && mListItems1.size() > 0) {
                    showPopupWindow(mListItems1, iType, mViewGroupType, new MyPopupWindowCallbackTab1());
                }
            }
        });

        mViewGroupCate = (RelativeLayout) topView.findViewById(R.id.rl_cat);
        mTextViewCate = (TextView) topView.findViewById(R.id.tv_bar_cat);
        mImageViewCateOn = (ImageView) topView.findViewById(R.id.iv_bar_cat_on);
        mImageViewCateOff = (ImageView) topView.findViewById(R.id.iv_bar_cat_off);

        mViewGroupCate.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                } else if (mListItems2 != null && mListItems2.size() > 0) {
                    showPopupWindow(mListItems2, iCate, mViewGroupCate, new MyPopupWindowCallbackTab2());
                }
            }
        });

        topView.findViewById(R.id.rl_history).setOnClickListener(this);

        // Header height is recomputed once the header views are set up, and again whenever the
        // header changes size: when the ad is shown or hidden and when the suit view is filled.
        mQRHhelper.recomputDummyHeaderHeight();
    }

    @Override
    public void onClick(View v) {
        // FastClickUtil drops taps that come too close together; only the three ids below do
        // anything.
        if (!FastClickUtil.isFastClick()) {
            switch (v.getId()) {
                case R.id.ll_jifen_data_login_login:
                    ActivityStartHelper.startActivity(mActivity, Login.class);
                    break;
                case R.id.rl_history:
                    // Without a login this shows a dialog, and the gift history opens only for a
                    // logged-in user.
                    if (mLoginHelper.checkLoginAndShowdialogifnotlogin(false))
                        ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, MineGiftFragment.class, v);
                    break;
                case R.id.ll_jifen_queryrule: {

                    String urlInfo = new TemplatePagesHelper(mActivity).getLocalpathOrUrl_Static();
                    // The jsParams for the credit-rules page are set before the browser fragment
                    // starts.
                    new BrowserJSHelper(mActivity).setNormalPageParamter("jsParams", "Credit/intro", 5);
                    ActivityStartHelper.goActivityWhickNestBrowserfragment(mActivity, null, urlInfo, true, false);
                    break;
                }
            }
        }
    }

    /**
     * Swaps the arrow icons as the type popup opens and closes. A row tap stores its index in
     * iType, relabels the tab and reloads from page 0.
     */
    private class MyPopupWindowCallbackTab1 implements MyPopupWindowCallback {

        public void onDismiss() {
            mImageViewTypeOn.setVisibility(View.VISIBLE);
            mImageViewTypeOff.setVisibility(View.GONE);
        }

        public void onShow() {
            mImageViewTypeOn.setVisibility(View.GONE);
            mImageViewTypeOff.setVisibility(View.VISIBLE);
        }

        public void onClick(int position) {
            iType = position;
            changeTabTextShow();
            resetRequest();
            requestList();
        }

    }

    /**
     * The popup is as wide as the tab it drops from, and selectTab marks the current row. It is
     * kept in pop so a second tap can close it.
     */
    private void showPopupWindow(List<String> mListItems, int selectTab, View parentView, MyPopupWindowCallback callback) {
        pop = new MyPopupWindow(mActivity, mListItems, callback,
                parentView.getWidth(), selectTab,
                mActivity.getResources().getColor(R.color.textColorContent),
                mActivity.getResources().getColor(R.color.textColorLowgrey));
        // 响应区域偏移
        pop.showAsDropDown(parentView, 1, 0);
    }

    /**
     * Same as the type callback, but writes iCate and swaps the category arrows.
     */
    private class MyPopupWindowCallbackTab2 implements MyPopupWindowCallback {

        public void onDismiss() {
            mImageViewCateOn.setVisibility(View.VISIBLE);
            mImageViewCateOff.setVisibility(View.GONE);
        }

        public void onShow() {
            mImageViewCateOn.setVisibility(View.GONE);
            mImageViewCateOff.setVisibility(View.VISIBLE);
        }

        public void onClick(int position) {
            iCate = position;
            changeTabTextShow();
            resetRequest();
            requestList();
        }
    }

    /**
     * Index 0 shows a generic string resource instead of the list's own first label. Each tab is
     * skipped while its label list is null.
     */
    private void changeTabTextShow() {

        if (mListItems1 != null) {
            if (iType > 0) {
                String text = mListItems1.get(iType);
                mTextViewType.setText(text);
            } else {
                mTextViewType.setText(getString(R.string.fragment_jifenshangcheng_fenlei));
            }
        }
        if (mListItems2 != null) {
            if (iCate > 0) {
                String text = mListItems2.get(iCate);
                mTextViewCate.setText(text);
            } else {
                mTextViewCate.setText(getString(R.string.fragment_jifenshangcheng_all));
            }
        }
    }

    /**
     * The type id is mListTypes.get(iType - 1); it stays empty for iType 0 or when the lookup
     * throws, for example before types load. The credit filter sends the member's credit string,
     * or empty. Example: iType 2, iCate 1, credit "350" and page 0 give
     * type=7&credit=350&page=0&pagesize=20.
     */
    private void requestList() {

        showLoading();

        String type = "";
        if (iType > 0) {
            try {
                type = "" + mListTypes.get(iType - 1).getId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String cate = "";
        if (iCate > 0) {
            try {
                if (mMemberInfo != null && mMemberInfo.getCredit() != null)
                    cate = "" + mMemberInfo.getCredit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String url = String.format("https://m.shop.example/mall/api/v1/cshop/gifts/list?type=%1$s&credit=%2$s", type, cate);
        // The pattern already has a query string, so paging is appended with "&".
        if (url.contains("?")) {
            url += "&page=" + iPage + "&pagesize=" + iPageSize;
        } else {
            url += "?page=" + iPage + "&pagesize=" + iPageSize;
        }

        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        // Network only. A cache hit just hides the dialog and never touches the list.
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

                // Only a later page is rolled back, and it also ends further loading with the
                // error flag. A failed first page keeps page 0.
                if (iPage > iPageDefault) {
                    iPage = iPage - 1;
                    mPullListView.setHasMoreData(false, mServerConnectionError);
                }

                // Passing null skips parsing but still creates the adapter if none exists and
                // hides the no-data view, so the header still shows after a failed first request.
                formatJSON(null);
            }

            @Override
            public void onCacheSuccess(String responseInfo) {
                hideLoading();
            }
        });
    }

    private void formatJSON(String mJSON) {

        try {

            if (mJSON != null) {

                Gson gson = new Gson();
                APIResultInfo<List<Gift>> apiInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<List<Gift>>>() {
                }.getType());

                // The adapter receives this host info only when it is first built below.
                apiHostInfo = new APIHostInfo(apiInfo.getSchema(), apiInfo.getHost(), apiInfo.getContextPath());
                List<Gift> list = apiInfo.getItems();

                if (list != null) {
                    if (mInfoList == null) {
                        mInfoList = list;
                    } else {
                        mInfoList.addAll(list);
                    }
                }

                // Any non-empty page keeps loading on; an empty page after the first ends it. An
                // empty first page leaves the flag as it was.
                if (list != null && list.size() > 0) {
                    mPullListView.setHasMoreData(true);
                } else if (iPage > iPageDefault) {
                    mPullListView.setHasMoreData(false, mServerConnectionError);
                }

            }

            // resetRequest nulls mAdapter, so the first response after a reset builds a new
            // adapter around the current mInfoList. Later pages append to that same list and only
            // notify.
            if (mAdapter == null) {
                mAdapter = new FixHeadJifengShangChengAdapter(mActivity, topView, mInfoList, apiHostInfo, new FixHeadJifengShangChengAdapter.OnGetCountCallBack() {

                    @Override
                    public void addGift(Gift gift, View startView, ImageView target) {

                        JiFenShangChengHelper jiFenShangChengHelper = new JiFenShangChengHelper(mActivity);
                        // Adds one unit of the tapped gift. On success the badge count is reloaded
                        // and the cart image flies from the tapped view.
                        jiFenShangChengHelper.addGiftToCartCallBack(gift.getId(), 1, new JiFenShangChengHelper.OnAddGiftCallBack() {
                            @Override
                            public void onFail() {
                                ToastHelper.showToastLong(mActivity, "抱歉,添加失败");
                            }

                            @Override
                            public void onSuccess() {

                                requestGouwucheCount();
                                // Created once, targeting the toolbar's right icon inside
                                // parentView.
                                if (moveImageaHelper == null)
                                    moveImageaHelper = new MoveImageaHelper(mActivity, parentView, R.id.toolbar_right_icon);
                                Drawable drawable = mActivity.getResources().getDrawable(R.drawable.add_gou_wu_che);
                                Bitmap srcBmp = ((BitmapDrawable) drawable).getBitmap();
                                // copy with true returns a mutable bitmap, so the animation gets
                                // its own bitmap instead of the resource's shared one.
                                Bitmap destBmp = srcBmp.copy(srcBmp.getConfig(), true);
                                moveImageaHelper.setStartView(startView);
                                moveImageaHelper.move(destBmp, 0, 0);
                            }
                        });

                    }
                }, true);
                mListView.setAdapter(mAdapter);
            } else {

                mAdapter.notifyDataSetChanged();
            }

            mQRHhelper.hideNoDataView();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        // dismiss, not hide, because the window is leaving the screen; exceptions here are only
        // printed.
        try {
            if (mLoadingDialog != null)
                mLoadingDialog.dismiss();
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

    /**
     * hide keeps the dialog so the next showLoading can reuse it.
     */
    private void hideLoading() {
        try {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a suit list and shows only the first suit. The "more" row appears when more than one
     * suit arrives, and the header height is recomputed afterward.
     */
    private void formatJSONOfSuit(String mJSON) {
        try {

            Gson gson = new Gson();
            APIResultInfo<List<GiftSuit>> apiInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<List<GiftSuit>>>() {
            }.getType());

            List<GiftSuit> list = apiInfo.getItems();
            apiHostInfo = apiInfo.getApiHostInfo();

            if (list != null && list.size() > 0) {
                showSuitView(ll_suit, list.get(0));
                if (list.size() > 1) {
                    ll_suit_more.setVisibility(View.VISIBLE);
                }
            }
            mQRHhelper.recomputDummyHeaderHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The original-credit text is struck through. Each field has its own try, so one bad field
     * does not stop the rest, and an icon is made absolute with apiHostInfo before it loads.
     */
    private void showSuitView(View layout, GiftSuit giftSuit) {
        layout.setVisibility(View.VISIBLE);

        TextView tv_suit_title = (TextView) layout.findViewById(R.id.tv_suit_title);
        ImageView iv_suit_icon = (ImageView) layout.findViewById(R.id.iv_suit_icon);
        TextView tv_suit_yuanxujifen = (TextView) layout.findViewById(R.id.tv_suit_yuanxujifen);//原售积分
        TextView tv_suit_jifen = (TextView) layout.findViewById(R.id.tv_suit_jifen);//积分
        TextView tv_suit_addcart = (TextView) layout.findViewById(R.id.tv_suit_addcart);
        tv_suit_yuanxujifen.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tv_suit_yuanxujifen.getPaint().setAntiAlias(true);

        if (giftSuit != null) {

            try {
                String icon = giftSuit.getIcon();
                if (icon != null) {
                    icon = JSONTools.formatURL(icon, apiHostInfo.getSchema(), apiHostInfo.getHost(), apiHostInfo.getContextPath());
                    BitmapShowHelper.show(mActivity, iv_suit_icon, icon);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String name = giftSuit.getName();
                if (name != null) {
                    tv_suit_title.setText(name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String jifen = giftSuit.getTotalCredit();
                if (jifen != null) {
                    tv_suit_jifen.setText(jifen);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String originalCredit = giftSuit.getOriginalCredit();
                if (originalCredit != null) {
                    tv_suit_yuanxujifen.setText(getString(R.string.fragment_jifenshangcheng_yuanxujifen) + originalCredit);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Captured as final for the two click listeners below.
            final int id = giftSuit.getId();

            tv_suit_addcart.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Adds one unit of the whole suit.
                    new JiFenShangChengHelper(mActivity).addSuitToCart(id, 1);
                }
            });

            layout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    String bundleName = "bundle";
                    // This local Bundle hides the field of the same name and holds only the suit
                    // id, passed under the name "bundle".
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", id);
                    ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, ZuHeDuiDetailFragment.class, v, bundleName, bundle);
                }
            });
        }
    }

    /**
     * Clears the list, page and adapter; the caller must then call requestList, or the list keeps
     * its old adapter with no new data.
     */
    private void resetRequest() {
        mInfoList = null;
        iPage = iPageDefault;
        mAdapter = null;
    }

    private void setToolBar() {
        // ToolBarManager is a singleton, so it is initialised with this view before the title,
        // buttons and badge are set.
        ToolBarManager.getInstance().init(mActivity, mView);

        ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_jifenshangcheng_title));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new OnClickListener() {
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        ToolBarManager.getInstance().setRight(R.mipmap.gou_wu_che, new OnClickListener() {
            public void onClick(View v) {
                // Opens the cart only when logged in; otherwise redirectLoginPageIfNotLogin
                // handles it.
                if (mLoginHelper.redirectLoginPageIfNotLogin()) {
                    ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, GouWuCheFragment.class, v);
                }

            }
        });

        ToolBarManager.getInstance().hideShadow();
    }

    /**
     * Lets the first onResume request user info at once and later resumes choose between now and
     * after 1000 ms.
     */
    boolean isFirstOnresume = true;

    /**
     * When the banner ends up GONE, adEnd hides the whole gift container; adShow shows it again.
     * Both recompute the header height because the list offset depends on it.
     */
    private void loadAd() {
        if (adBannerView != null) {
            new AdHelper(mActivity, adBannerView).loadGiftSuitAd(true, new AdHelper.AdCallback() {
                @Override
                public void adStart() {
                }

                @Override
                public void adEnd() {
                    if (adBannerView != null && adBannerView.getVisibility() == View.GONE) {
                        giftContainer.setVisibility(View.GONE);
                    }
                    mQRHhelper.recomputDummyHeaderHeight();
                }

                @Override
                public void adShow() {
                    giftContainer.setVisibility(View.VISIBLE);
                    mQRHhelper.recomputDummyHeaderHeight();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // LifeCycleManager gates this so onPageEnd pairs with the onPageStart in onResume; the
        // banner is paused along with it.
        if (LifeCycleManager.checkLifeCycle(getClass().getName(), "onPause")) {
            MobclickAgent.onPageEnd(mPageName);
            if (adBannerView != null)
                adBannerView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (LifeCycleManager.checkLifeCycle(getClass().getName(), "onResume")) {
            MobclickAgent.onPageStart(mPageName);

            // A stopped banner is loaded again on resume.
            if (adBannerView != null && adBannerView.isStop())
                loadAd();
            if (isFirstOnresume) {
                isFirstOnresume = false;
                resumeHandler.sendEmptyMessage(0);
            } else {
                isFirstOnresume = false;

                // A later resume with a user id and cached info waits 1000 ms before refreshing;
                // otherwise it refreshes at once.
                if (mLoginHelper.getUserID() > 0 && mLoginHelper.getUserInfo() != null) {
                    resumeHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    resumeHandler.sendEmptyMessage(0);
                }

            }

            // 购物车角标
            if (mLoginHelper.isLogin()) {
                mMemberInfo = mLoginHelper.getUserInfo();
                requestGouwucheCount();
            } else {
                if (isAdded()) {
                    ToolBarManager.getInstance().init(mActivity, mView);
                    ToolBarManager.getInstance().setRightBadgeHide();
                }
            }
        }
    }

    /**
     * Switches between the logged-in header and the login prompt, filling the points data only
     * when logged in.
     */
    private void setUserInfo() {

        if (mLoginHelper.isLogin()) {
            viewShowLogined();
            showJifenData();
        } else {
            viewShowNotLogin();
        }

    }

    public void viewShowLogined() {
        rl_data.setVisibility(View.VISIBLE);
        ll_login.setVisibility(View.GONE);
    }

    public void viewShowNotLogin() {
        rl_data.setVisibility(View.GONE);
        ll_login.setVisibility(View.VISIBLE);
    }

    //start 购物车

    private void requestGouwucheCount() {

        String url = String.format("https://m.shop.example/mall/api/v1/member/%1$s/cshop/cart/items/count", Integer.valueOf(mLoginHelper.getUserID()));

        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        httpGetCacheHelper.loadFromHttpOnly(url, new HttpGetCacheCallback<String>() {

            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                requestGouwucheCount(result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                requestGouwucheCount(null);
            }

            @Override
            public void onCacheSuccess(String responseInfo) {

            }
        });
    }

    /**
     * A count above zero shows it on the badge; zero, no item or a null reply hides it. isAdded
     * guards against replies that arrive after the fragment is detached. It also replaces
     * apiHostInfo.
     */
    private void requestGouwucheCount(String mJSON) {

        try {

            if (mJSON != null) {

                Gson gson = new Gson();
                APIResultInfo<GiftCartItemCount> apiInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<GiftCartItemCount>>() {
                }.getType());

                apiHostInfo = new APIHostInfo(apiInfo.getSchema(), apiInfo.getHost(), apiInfo.getContextPath());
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

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("member_refresh");
        mActivity.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        mActivity.unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * On "member_refresh" it rereads the cached member and redraws the header.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("member_refresh")) {
                mMemberInfo = mLoginHelper.getUserInfo();
                setUserInfo();
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreateView registered on the activity.
        unregisterReceiver();
    }

    /**
     * With a user id it first shows the cached member, then fetches a fresh copy. Without one it
     * clears userInfo and shows the login prompt.
     */
    private void requestUserInfo() {

        try {
            if (mLoginHelper.getUserID() > 0) {
                mMemberInfo = mLoginHelper.getUserInfo();

                viewShowLogined();
                setUserInfo();
                requestHttpUserInfo(mLoginHelper.getUserID());

            } else {
                userInfo = null;
                viewShowNotLogin();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestHttpUserInfo(int userid) {
        if (userid > 0) {
            mApiGetHelper.getUserInfo(userid, new ApiGetCallback() {
                public void onSuccess(String result) {

                    // ErrorCodeHelper decides whether the reply counts as a success. Only then is
                    // the member parsed, saved through LoginHelper and drawn into the header; a
                    // failure is only printed.
                    Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, result, true);
                    if (isSuccess) {
                        try {
                            Gson gson = new Gson();
                            APIResultInfo<UserInfoSimple> apiInfo = gson.fromJson(result, new TypeToken<APIResultInfo<UserInfoSimple>>() {
                            }.getType());

                            mMemberInfo = apiInfo.getItem();
                            mLoginHelper.saveAllUserInfo(mMemberInfo);
                            viewShowLogined();
                            setUserInfo();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                public void onFailure(HttpException error, String msg) {
                    error.printStackTrace();
                }
            });
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed to ImageUploadHelper, which was built with this fragment in onAttach.
        mImageUploadHelper.dealActivityResult(requestCode, resultCode, data);

    }

}
