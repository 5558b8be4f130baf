/*
 * Shows one restaurant's detail page, built from a restaurant id passed in the fragment arguments.
 * onAttach sizes the door image and creates the helpers; onCreateView then binds the toolbar,
 * reads the id, inflates the detail layout and hosts it as the single row of a pull list with
 * refresh and paging turned off, and finally requests the restaurant over HTTP with a cache
 * fallback. formatShopJSON parses the response with Gson into canTingInfo and fills the header
 * sections. The share button, the click handlers and the follow toggle all read that shared field,
 * so they do nothing until a response has parsed. Taps lead to booking, dish ordering, coupon,
 * activity and comment screens, a map location lookup, a permission-gated phone call, or a
 * follow/unfollow POST.
 */
package com.bradetec.kingmo.fragment.details;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.CouponInfoAdapter;
import com.bradetec.kingmo.adapter.HomeAdapter;
import com.bradetec.kingmo.adapter.canting.CanTingFoodItem;
import com.bradetec.kingmo.adapter.canting.CommentListAdapter;
import com.bradetec.kingmo.adapter.shanghu.ShanghuActivityAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.CanTingInfo;
import com.bradetec.kingmo.bean.OneKeyShareBean;
import com.bradetec.kingmo.bean.ShopLocation;
import com.bradetec.kingmo.bean.ShopNumber;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.fragment.CouponListFragment;
import com.bradetec.kingmo.fragment.HuoDongFragment;
import com.bradetec.kingmo.fragment.canting.CommentRestaurantListFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.ShareSDKHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.SweetDialogHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.helper.http.HttpPostOrPutCallback;
import com.bradetec.kingmo.helper.http.HttpPostOrPutHelper;
import com.bradetec.kingmo.javascript.BrowserJSInterface;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.MyGridView;
import com.bradetec.kingmo.view.MyListView;
import com.bradetec.kingmo.view.richtext.RichText;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.utils.UnitUtil;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.bradetec.weibo.helper.ToastHelper;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.List;

/**
 * Registers itself as the click listener for every tappable row of the detail layout, and onClick
 * dispatches on the view id.
 */
public class CanTingDetailsFragment extends BaseFragment implements View.OnClickListener {

    private View mView;
    private TextView mCan_name;
    private ImageView mCan_image;
    private TextView mCan_person_price;
    private RatingBar mRating_bar;
    private TextView mComments_count;
    private TextView mShop_address;
    private TextView mShop_tel;
    private MyListView mCompons_listview;
    private MyListView mComments_listview;
    private MyGridView mGv_gift_gridview;
    private MyListView mActivity_listview;
    /**
     * ListView视图
     */
    private ListView mListView;
    /**
     * 下拉+上拉视图
     */
    private PullToRefreshListView2 mPullListView;
    private ApiGetHelper mApiGetHelper;
    /**
     * The inflated detail layout. It is not added to the fragment's own hierarchy directly;
     * HomeAdapter hands it to the list as its content.
     */
    private View innerView;
    private TextView mRating_text;
    private RelativeLayout mOrder_zuo_relative;
    private ImageView mOrder_zuo_image;
    private RelativeLayout mDian_food_relative;
    private ImageView mDian_food_image;
    private RelativeLayout mPai_hao_relative;
    private ImageView mPai_hao_image;
    private LoginHelper mLoginHelper;
    private RelativeLayout mCollect_relative;
    private LinearLayout no_care_linear;
    private LinearLayout care_linear;
    private RelativeLayout mTel_relative;
    private RelativeLayout mAddress_relative;
    private LinearLayout comment_linear;
    private LinearLayout shop_activity;
    private LinearLayout shop_coupon;
    private TextView webview_text;
    private LinearLayout dish_click_ll;
    /**
     * Door image height in pixels, fixed at 11/18 of the screen width in onAttach.
     */
    private int heightImage;
    private int screenWidth;
    /**
     * Restaurant id taken from the arguments. It stays 0 when absent, and is used in every request
     * URL and in the bundles passed to child screens.
     */
    private int canId;
    /**
     * Host info that comes with the same response and is passed to every list and grid adapter
     * built in formatShopJSON.
     */
    private APIHostInfo apiHostInfo;
    /**
     * Null until a response parses successfully. The share button, the phone and address rows and
     * the follow toggle check it before acting.
     */
    private CanTingInfo canTingInfo;
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    /**
     * Built once in onAttach and applied to the door image only when the response has a door
     * image.
     */
    private LinearLayout.LayoutParams backImageParams;
    private Dialog mLoadingDialog;
    private LayoutInflater mLayoutInflater;
    private LinearLayout introduce_ll;
    private LinearLayout gift_ll;
    private LinearLayout youhui_ll;
    private LinearLayout activity_ll;
    private LinearLayout comment_ll;
    private RelativeLayout pai_hao_details_relative;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host context is not a FragmentActivity, so
        // this fragment can only live in one.
        mActivity = (FragmentActivity) context;
        screenWidth = (int) new ScreenUtils(mActivity).getScreenWidth();
        // Integer division truncates. For example, a 1080 px wide screen gives 1080 * 11 = 11880,
        // and 11880 / 18 = 660 px.
        heightImage = (screenWidth * 11) / 18;
        mApiGetHelper = new ApiGetHelper(mActivity);
        backImageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightImage);
        mLoginHelper = new LoginHelper(mActivity);
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragment_toolbar supplies the toolbar and the rl_fragment_content container that
        // initPullView fills.
        mView = inflater.inflate(R.layout.fragment_toolbar, container, false);
        setToolBar();
        // The inflater has to be stored before initView, which inflates the inner layout with it.
        this.mLayoutInflater = inflater;
        // The id must be read before requestShopInfo builds its URL. finish() does not return
        // early here, so the remaining steps still run.
        getParamater();
        initView();
        // initPullView needs innerView, so it has to come after initView.
        initPullView();
        // The request goes last because its callbacks write into the views that initView looked
        // up.
        requestShopInfo();
        return mView;
    }

    /**
     * The id sits in a nested bundle under key "bundle", the same shape onClick uses when it opens
     * other screens. A missing or non-positive id finishes the host activity, but only when
     * arguments exist. With no arguments at all, canId stays 0 and the page still requests id 0.
     * Any exception is printed and swallowed.
     */
    private void getParamater() {
        try {
            if (getArguments() != null) {
                Bundle bundle = getArguments().getBundle("bundle");
                if (bundle != null) {
                    canId = bundle.getInt("id", 0);
                }
                if (canId <= 0) {
                    mActivity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the shared ToolBarManager instance to this fragment's view. The back arrow closes the
     * host activity.
     */
    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(getString(R.string.fragment_restaurants_detail_title));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        ToolBarManager.getInstance().setRight(R.drawable.share_right_image, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping share before the restaurant has loaded does nothing.
                if (canTingInfo != null) {
                    OneKeyShareBean onkBean = new OneKeyShareBean(); //准备好传递的参数
                    String Name = canTingInfo.getName();
                    if (Name != null) {
                        onkBean.setDesc(Name);
                        onkBean.setName(Name);
                    }
                    // The shared link is the restaurant's public page, keyed by the id from the
                    // response rather than canId.
                    String url = "https://m.mall.example/food/#/info/" + canTingInfo.getId();
                    if (url != null) {
                        onkBean.setUrl(url);
                    }
                    String img = canTingInfo.getIcon();
                    if (img != null) {
                        if (img.contains("http://") || img.contains("https://")) {
                            img = img.replace("https://", "http://");
                            onkBean.setImageurl(img);
                        }
                    }
                    ShareSDKHelper.showShare(mActivity, onkBean.getName(), onkBean.getUrl(), onkBean.getUrl(),
                            onkBean.getDesc(), onkBean.getImageurl(), getString(R.string.app_name), onkBean.getUrl());
                }
            }
        });
    }

    /**
     * Looks up every view in the detail layout and routes the tappable rows to onClick. The layout
     * is inflated with no parent because the list adapter, not a container, places it.
     */
    private void initView() {
        innerView = mLayoutInflater.inflate(R.layout.fragment_canting_details, null, false);
        this.mCan_image = (ImageView) innerView.findViewById(R.id.can_image);
        this.mCollect_relative = (RelativeLayout) innerView.findViewById(R.id.collect_relative);
        this.mCan_name = (TextView) innerView.findViewById(R.id.can_name);
        this.mRating_bar = (RatingBar) innerView.findViewById(R.id.rating_bar);
        this.mRating_text = (TextView) innerView.findViewById(R.id.rating_text);
        this.mCan_person_price = (TextView) innerView.findViewById(R.id.can_person_price);
        this.mGv_gift_gridview = (MyGridView) innerView.findViewById(R.id.gv_gift_gridview);
        this.mCompons_listview = (MyListView) innerView.findViewById(R.id.compons_listview);
        this.mActivity_listview = (MyListView) innerView.findViewById(R.id.activity_listview);
        this.mComments_count = (TextView) innerView.findViewById(R.id.comments_count);
        this.mComments_listview = (MyListView) innerView.findViewById(R.id.comments_listview);
        this.mOrder_zuo_relative = (RelativeLayout) innerView.findViewById(R.id.order_zuo_relative);
        this.mOrder_zuo_image = (ImageView) innerView.findViewById(R.id.order_zuo_image);
        this.mDian_food_relative = (RelativeLayout) innerView.findViewById(R.id.dian_food_relative);
        this.mDian_food_image = (ImageView) innerView.findViewById(R.id.dian_food_image);
        this.mPai_hao_relative = (RelativeLayout) innerView.findViewById(R.id.pai_hao_relative);
        this.mPai_hao_image = (ImageView) innerView.findViewById(R.id.pai_hao_image);
        this.mShop_address = (TextView) innerView.findViewById(R.id.shop_address);
        this.mShop_tel = (TextView) innerView.findViewById(R.id.shop_tel);
        this.no_care_linear = (LinearLayout) innerView.findViewById(R.id.no_care_linear);
        this.care_linear = (LinearLayout) innerView.findViewById(R.id.care_linear);
        this.mTel_relative = (RelativeLayout) innerView.findViewById(R.id.tel_relative);
        this.mAddress_relative = (RelativeLayout) innerView.findViewById(R.id.address_realtive);
        this.shop_activity = (LinearLayout) innerView.findViewById(R.id.shop_activity);
        this.shop_coupon = (LinearLayout) innerView.findViewById(R.id.shop_coupon);
        this.comment_linear = (LinearLayout) innerView.findViewById(R.id.comment_linear);
        this.webview_text = (TextView) innerView.findViewById(R.id.webview_text);
        this.dish_click_ll = (LinearLayout) innerView.findViewById(R.id.dish_click_ll);
        this.introduce_ll = (LinearLayout) innerView.findViewById(R.id.introduce_ll);
        this.gift_ll = (LinearLayout) innerView.findViewById(R.id.gift_ll);
        this.youhui_ll = (LinearLayout) innerView.findViewById(R.id.youhui_ll);
        this.activity_ll = (LinearLayout) innerView.findViewById(R.id.activity_ll);
        this.comment_ll = (LinearLayout) innerView.findViewById(R.id.comment_ll);
        this.pai_hao_details_relative = (RelativeLayout) innerView.findViewById(R.id.pai_hao_details_relative);
        // The address row is registered here and again in formatShopJSON when a location is
        // present. Either way, the handler also needs canTingInfo to be non-null.
        this.mCollect_relative.setOnClickListener(this);
        this.mTel_relative.setOnClickListener(this);
        this.mAddress_relative.setOnClickListener(this);
        this.mOrder_zuo_relative.setOnClickListener(this);
        this.mDian_food_relative.setOnClickListener(this);
        this.mPai_hao_relative.setOnClickListener(this);
        this.shop_activity.setOnClickListener(this);
        this.shop_coupon.setOnClickListener(this);
        this.comment_linear.setOnClickListener(this);
        this.dish_click_ll.setOnClickListener(this);
    }

    /**
     * Builds the quick-return pull list and puts it into the content container. Refresh,
     * pull-to-load and scroll-to-load are all switched off and the callbacks are empty, so the
     * list acts only as a scroll host for innerView.
     */
    private void initPullView() {
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity,
                R.layout.fragment_home_content_qrh,
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE);

        final View view = mQRHhelper.createView();
        RelativeLayout homeViewContentContainer = (RelativeLayout) mView.findViewById(R.id.rl_fragment_content);
        homeViewContentContainer.addView(view);

        // Hides the helper's empty-state view, since the list content is the detail layout and not
        // data rows.
        mQRHhelper.hideNoDataView();
        mListView = mQRHhelper.getListView();
        mPullListView = mQRHhelper.getPullListView();
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(false);
        mPullListView.setPullRefreshEnabled(false);
        mQRHhelper.setCallback(new ListViewPTRCallback() {
            @Override
            public void onPullDownToRefresh() {
            }

            @Override
            public void onPullUpToRefresh() {
            }
        });
        mListView.setAdapter(new HomeAdapter(mActivity, innerView));
    }

    /**
     * Shows the loading dialog and then fetches the restaurant. The member id is added as a query
     * parameter only when logged in, so anonymous requests carry just the restaurant id.
     */
    private void requestShopInfo() {
        showLoading();
        String url = String.format("https://m.mall.example/jingfeng/api/v1/catering/restaurants/%1$s",
                canId + "");
        if (mLoginHelper.isLogin()) {
            url += "?memberid=" + mLoginHelper.getUserID();
        }

        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        // Tries the network first. Both the network success and the cache success feed the same
        // parser. On network failure the dialog is hidden and the page keeps whatever it already
        // shows.
        httpGetCacheHelper.loadFromHttpFirst(url, new HttpGetCacheCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                hideLoading();
                formatShopJSON(responseInfo.result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                hideLoading();
            }

            @Override
            public void onCacheSuccess(String responseInfo) {
                // This path parses before hiding the dialog; the network path hides it first.
                formatShopJSON(responseInfo);
                hideLoading();
            }
        });
    }

    /**
     * Parses the response into host info and a CanTingInfo and fills the header. Sections with
     * data are switched to VISIBLE here and never hidden again in this code. Any parse or binding
     * exception is printed and swallowed, so malformed JSON leaves the page unchanged. A null item
     * leaves canTingInfo null, which keeps share, phone, address and follow inert.
     */
    private void formatShopJSON(String mJSON) {
        try {
            Gson gson = new Gson();
            APIResultInfo<CanTingInfo> sourceAppResultInfo = new APIResultInfo<>();
            sourceAppResultInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<CanTingInfo>>() {
            }.getType());

            // Stored in a field so the adapters below can use it.
            apiHostInfo = sourceAppResultInfo.getApiHostInfo();
            canTingInfo = sourceAppResultInfo.getItem();
            if (canTingInfo != null) {
                // The 11/18 height is applied only when there is an image to show, so a restaurant
                // without one keeps the layout's own size.
                if (canTingInfo.getDoorImage() != null) {
                    mCan_image.setLayoutParams(backImageParams);
                    BitmapShowHelper.show(mActivity, mCan_image, canTingInfo.getDoorImage());
                }

                mCan_name.setText(canTingInfo.getName());
                // The description section appears only for a non-empty description, which is
                // rendered as rich text into a TextView.
                if (canTingInfo.getDescription() != null && !canTingInfo.getDescription().equals("")) {
                    introduce_ll.setVisibility(View.VISIBLE);
                    RichText.from(canTingInfo.getDescription())
                            .into(webview_text);
                }
                // The booking and dish-ordering rows follow the restaurant's two support flags,
                // and each one can be shown or hidden on every parse.
                if (!canTingInfo.isSupportBookTable()) {
                    mOrder_zuo_relative.setVisibility(View.GONE);
                } else {
                    mOrder_zuo_relative.setVisibility(View.VISIBLE);
                }
                if (!canTingInfo.isSupportDishesOrder()) {
                    mDian_food_relative.setVisibility(View.GONE);
                } else {
                    mDian_food_relative.setVisibility(View.VISIBLE);
                }
                // Prefixes the money_unit string resource. For example, a consumption of "80" is
                // shown as that unit followed by 80.
                if (canTingInfo.getPersonConsumption() != null) {
                    mCan_person_price.setText(mActivity.getString(R.string.money_unit) + canTingInfo.getPersonConsumption());
                }
                // A null or empty phone shows a placeholder label. The tel row then shows a notice
                // instead of dialing.
                if (canTingInfo.getShopTele() != null && !canTingInfo.getShopTele().equals("")) {
                    mShop_tel.setText(canTingInfo.getShopTele());
                } else {
                    mShop_tel.setText(getString(R.string.string_lianxidianhua));
                }
                if (canTingInfo.getLocation() != null && !canTingInfo.getLocation().equals("")) {
                    mAddress_relative.setOnClickListener(this);
                    // A literal "[]" shows a fixed label. Otherwise, everything up to the last '['
                    // and from the first ']' is removed. For example, "A[3F-12]" becomes "3F-12",
                    // and text with no brackets passes through unchanged.
                    if (canTingInfo.getLocation().equals("[]")) {
                        mShop_address.setText("去这里");
                    } else {
                        // 取方括号中的内容作为地址
                        mShop_address.setText(canTingInfo.getLocation().replaceAll("^.*\\[", "").replaceAll("].*", ""));
                    }
                }
                // This is the same pair of layouts that colleactActivie flips after a successful
                // follow or unfollow.
                if (canTingInfo.isCared()) {
                    no_care_linear.setVisibility(View.GONE);
                    care_linear.setVisibility(View.VISIBLE);
                } else {
                    no_care_linear.setVisibility(View.VISIBLE);
                    care_linear.setVisibility(View.GONE);
                }
                // For example, 12 comments show as "(12)".
                mComments_count.setText("(" + canTingInfo.getCommentsCount() + ")");
                if (canTingInfo.getComments() != null && canTingInfo.getComments().size() > 0) {
                    comment_ll.setVisibility(View.VISIBLE);
                    CommentListAdapter commentListAdapter = new CommentListAdapter(mActivity, canTingInfo.getComments(), apiHostInfo);
                    mComments_listview.setAdapter(commentListAdapter);
                }
                // Lays out the dishes in one horizontal row with one column per dish. Each column
                // is 90dp converted to pixels, with 20 px gaps between columns. For example, 3
                // dishes at 270 px each give a width of 3 * 270 + 2 * 20 = 850 px.
                if (canTingInfo.getDishes() != null && canTingInfo.getDishes().size() > 0) {
                    gift_ll.setVisibility(View.VISIBLE);
                    CanTingFoodItem shangHuFoodItemAdapter = new CanTingFoodItem(mActivity, canTingInfo.getDishes(), apiHostInfo);
                    mGv_gift_gridview.setFocusable(false);
                    mGv_gift_gridview.setAdapter(shangHuFoodItemAdapter);
                    int numColums = shangHuFoodItemAdapter.getCount();
                    DisplayMetrics dm = new DisplayMetrics();
                    mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            (UnitUtil.dip2px(mActivity, 90) * numColums) + ((numColums - 1) * 20),
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    mGv_gift_gridview.setLayoutParams(params);
                    mGv_gift_gridview.setColumnWidth(UnitUtil.dip2px(mActivity, 90));// 列宽
                    // NO_STRETCH keeps each column at the fixed 90dp width instead of spreading
                    // the columns to fill the grid.
                    mGv_gift_gridview.setStretchMode(GridView.NO_STRETCH);
                    mGv_gift_gridview.setNumColumns(numColums);// 显示的列数
                }
                if (canTingInfo.getCoupons() != null && canTingInfo.getCoupons().size() > 0) {
                    youhui_ll.setVisibility(View.VISIBLE);
                    CouponInfoAdapter couponInfoAdapter = new CouponInfoAdapter(mActivity, canTingInfo.getCoupons(), apiHostInfo);
                    mCompons_listview.setAdapter(couponInfoAdapter);
                }
                if (canTingInfo.getActivities() != null && canTingInfo.getActivities().size() > 0) {
                    activity_ll.setVisibility(View.VISIBLE);
                    ShanghuActivityAdapter shanghuActivityAdapter = new ShanghuActivityAdapter(mActivity, canTingInfo.getActivities(), apiHostInfo);
                    mActivity_listview.setAdapter(shanghuActivityAdapter);
                }
                // A score of 0 is shown as 3 stars with the text "3分". Any other score is shown as
                // it is, followed by 分.
                if (canTingInfo.getAverageScore() == 0) {
                    mRating_bar.setRating(3);
                    mRating_text.setText("3分");
                } else {
                    mRating_bar.setRating(canTingInfo.getAverageScore());
                    mRating_text.setText(String.valueOf(canTingInfo.getAverageScore()) + "分");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches taps by view id. Booking and both dish-ordering entries proceed only when the
     * login check returns true. The coupon, activity and comment screens need only canId, so they
     * open even before the restaurant loads. The phone and address rows wait for canTingInfo.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collect_relative:
                colleactActivie();
                break;
            case R.id.order_zuo_relative: // 预约坐位
                if (mLoginHelper.checkLoginAndShowdialogifnotlogin(false)) {
                    ActivityStartHelper.goRestaurantBookFragment(mActivity, canId, null);
                }
                break;
            case R.id.dian_food_relative: // 点餐
                if (mLoginHelper.checkLoginAndShowdialogifnotlogin(false)) {
                    // The dian_food_relative row and the dish_click_ll row open the same ordering
                    // screen with the same id.
                    ActivityStartHelper.goOrderDishesFragment(mActivity, canId, null);
                }
                break;
            case R.id.tel_relative:
                if (canTingInfo == null) {
                    break;
                }
                // A non-empty phone goes to the confirm-and-call flow. An empty one shows a notice
                // dialog whose buttons do nothing.
                if (canTingInfo.getShopTele() != null && !canTingInfo.getShopTele().equals("")) {
                    telephoneWithPhoneNumber(canTingInfo.getShopTele().toString());
                } else {
                    SweetDialogHelper.showNormalDialog(mActivity, null, "商家未留联系电话", false,
                            new SweetDialogHelper.SweetDialogClickCallback() {
                                @Override
                                public void onClickConfirm() {

                                }

                                @Override
                                public void onClickCancel() {
                                }
                            });
                }
                break;
            case R.id.address_realtive:
                if (canTingInfo != null) {
                    // Looks up where the shop is and opens the in-app map at its first shop
                    // number, using its floor id and object id. An empty list shows a failure
                    // toast. A null result or a null item ends silently.
                    mApiGetHelper.getShopLocation(canTingInfo.getId(), new ApiGetResultCallback() {
                        @Override
                        public void onResult(Object object) {
                            if (object != null) {
                                // Unchecked cast: the callback hands back an Object, which this
                                // code treats as a result holding a ShopLocation.
                                APIResultInfo<ShopLocation> apiResult = (APIResultInfo<ShopLocation>) object;
                                ShopLocation shopLocation = apiResult.getItem();
                                if (shopLocation != null) {
                                    List<ShopNumber> shopNumbers = shopLocation.getShopNumbers();
                                    if (shopNumbers != null && shopNumbers.size() > 0) {
                                        ShopNumber shopNumber = shopNumbers.get(0);
                                        if (shopNumber != null) {
                                            String floorId = String.valueOf(shopNumber.getFloorId());
                                            String mapSid = String.valueOf(shopNumber.getObjectId());
                                            new BrowserJSInterface(mActivity).gotoBradetecMap(floorId, mapSid, false);
                                        }
                                    } else {
                                        ToastHelper.showToastShort(mActivity, R.string.fragment_map_location_address_fail);
                                    }
                                }
                            }
                        }
                    });
                }
                break;
            case R.id.dish_click_ll:
                if (mLoginHelper.checkLoginAndShowdialogifnotlogin(false)) {
                    ActivityStartHelper.goOrderDishesFragment(mActivity, canId, null);
                }
                break;
            case R.id.shop_coupon:
                Bundle bundle1 = new Bundle();
                bundle1.putInt("shopId", canId);
                // Child screens get the id in a nested bundle under key "bundle", matching what
                // getParamater reads. Coupon and activity screens use the key "shopId".
                ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, CouponListFragment.class, v, "bundle", bundle1);
                break;
            case R.id.shop_activity:
                Bundle bundle = new Bundle();
                bundle.putInt("shopId", canId);
                ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, HuoDongFragment.class, v, "bundle", bundle);
                break;
            case R.id.comment_linear:
                Bundle bundle2 = new Bundle();
                // The comment list expects its id under "restaurantid", not "shopId".
                bundle2.putInt("restaurantid", canId);
                ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, CommentRestaurantListFragment.class, v, "bundle", bundle2);
                break;
        }
    }

    /**
     * Asks for confirmation with the number shown, then requests CALL_PHONE at runtime. Only when
     * it is granted does it dial directly with ACTION_CALL; a refusal shows a toast. A
     * SecurityException at start is printed and swallowed, so no call happens and nothing is
     * shown.
     */
    public void telephoneWithPhoneNumber(final String phone) {
        SweetDialogHelper.showNormalDialog(mActivity, null, mActivity.getString(R.string.string_phone_call_hint, phone),
                true, mActivity.getString(R.string.cancel), mActivity.getString(R.string.ok),
                new SweetDialogHelper.SweetDialogClickCallback() {
                    @Override
                    public void onClickConfirm() {
                        Acp.getInstance(mActivity)
                                .request(new AcpOptions.Builder()
                                                .setPermissions(Manifest.permission.CALL_PHONE)
                                                .build(),
                                        new AcpListener() {
                                            @Override
                                            public void onGranted() {
                                                try {
                                                    Intent intent = new Intent(Intent.ACTION_CALL,
                                                            Uri.parse("tel:" + phone));
                                                    mActivity.startActivity(intent);
                                                } catch (SecurityException e) {
                                                    e.printStackTrace();

                                                }
                                            }

                                            @Override
                                            public void onDenied(List<String> permissions) {
                                                ToastHelper.showToastShort(mActivity, "权限获取失败");
                                            }
                                        });
                    }

                    @Override
                    public void onClickCancel() {
                    }
                }, false);
    }

    /*---------- 进度条 显示与隐藏 ----------*/
    private void showLoading() {
        // Null-checked and wrapped in a try block, so an error while showing the dialog only
        // prints a stack trace.
        try {
            if (mLoadingDialog != null) {
                mLoadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only a dialog that is showing, so the failure path and both success paths can call
     * it without error.
     */
    private void hideLoading() {
        try {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
   * 餐厅收藏
   * */
    private void colleactActivie() {
        // Needs a logged-in user and a loaded restaurant. The current follow state picks the
        // uncare or care endpoint, and the request is a POST with an empty body. Local state and
        // the two layouts change only when the response passes the error-code check. A network
        // failure shows a toast and leaves the state as it was.
        if (mLoginHelper.checkLoginAndShowdialogifnotlogin(false) && canTingInfo != null) {
            if (canTingInfo.isCared()) {
                String url = String.format("https://m.mall.example/jingfeng/api/v1/shop/%1$s/uncare/%2$s", canId, mLoginHelper.getUserID());
                HttpPostOrPutHelper httpGetCacheHelper = new HttpPostOrPutHelper();
                httpGetCacheHelper.httpPOST(url, "", new HttpPostOrPutCallback() {
                    @Override
                    public void onHttpSuccess(ResponseInfo responseInfo) {
                        // The response body is checked for a server error code, not only for HTTP
                        // success, before the state is treated as changed.
                        Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result.toString(), true);
                        if (isSuccess) {
                            canTingInfo.setIsCared(false);
                            no_care_linear.setVisibility(View.VISIBLE);
                            care_linear.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onHttpFailure(HttpException error, String msg) {
                        ToastHelper.showToastShort(mActivity, "取消收藏失败");
                    }
                });
            } else {
                String url = String.format("https://m.mall.example/jingfeng/api/v1/shop/%1$s/care/%2$s", canId, mLoginHelper.getUserID());
                HttpPostOrPutHelper httpGetCacheHelper = new HttpPostOrPutHelper();
                httpGetCacheHelper.httpPOST(url, "", new HttpPostOrPutCallback() {
                    @Override
                    public void onHttpSuccess(ResponseInfo responseInfo) {
                        Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result.toString(), true);
                        if (isSuccess) {
                            canTingInfo.setIsCared(true);
                            no_care_linear.setVisibility(View.GONE);
                            care_linear.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onHttpFailure(HttpException error, String msg) {
                        ToastHelper.showToastShort(mActivity, "收藏失败");
                    }
                });
            }
        }
    }
}
