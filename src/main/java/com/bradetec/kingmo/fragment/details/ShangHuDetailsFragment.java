/*
 * Shows one shop's detail page: it reads a shop id from the arguments, fetches the shop record
 * over HTTP or from a cache, and fills a scrolling header view with its image, name, description,
 * phone, address, coupons, activities and goods. onCreateView fixes the order of setup: toolbar,
 * id, views, list container and then the request, so every view exists before formatShopJSON
 * writes to it. The parsed shopInfo is shared state. The share button and the phone, address and
 * follow actions all check it and do nothing until a response has been parsed. Following and
 * unfollowing go through POST calls that update both shopInfo's cared flag and the two follow
 * icons. Other taps open the coupon, activity or goods screens, the indoor map, or a phone call
 * after a permission request.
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
import android.widget.FrameLayout;
import android.widget.GridView;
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
import com.bradetec.kingmo.adapter.CouponInfoAdapter;
import com.bradetec.kingmo.adapter.HomeAdapter;
import com.bradetec.kingmo.adapter.shanghu.ShangHuFoodItemAdapter;
import com.bradetec.kingmo.adapter.shanghu.ShanghuActivityAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.OneKeyShareBean;
import com.bradetec.kingmo.bean.Shop;
import com.bradetec.kingmo.bean.ShopChatPerson;
import com.bradetec.kingmo.bean.ShopLocation;
import com.bradetec.kingmo.bean.ShopNumber;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.fragment.CouponListFragment;
import com.bradetec.kingmo.fragment.HuoDongFragment;
import com.bradetec.kingmo.fragment.eshop.ShangPinFragment;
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
import com.bradetec.library.view.CircularImage;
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
 * Acts as its own click listener for the header rows, and onClick dispatches by view id, so a new
 * clickable row needs both a setOnClickListener call and a matching case in onClick.
 */
public class ShangHuDetailsFragment extends BaseFragment implements View.OnClickListener {

    private Dialog mLoadingDialog;
    private LoginHelper mLoginHelper;
    private LayoutInflater mLayoutInflater;
    private View mView;

    private int heightImage;// 背景图的高度
    private int screenWidth;// 屏幕宽度

    private ApiGetHelper mApiGetHelper;

    /**
     * Host info from the last parsed response, passed to the coupon, activity and goods adapters;
     * formatShopJSON assigns it before building any of them.
     */
    private APIHostInfo apiHostInfo;
    /**
     * Stays null until a response parses, and every action that reads it checks for null first.
     * Its cared flag alone decides which follow icon shows and which request the follow row sends.
     */
    private Shop shopInfo;

    private PullToRefreshListView2 mPullListView;
    private ListView mListView;
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;

    /**
     * Detail layout inflated without a parent; it is never added to the hierarchy directly but
     * handed to HomeAdapter as the list's content, so it scrolls inside the pull-to-refresh list.
     */
    private View innerView;

    private ImageView backImageView;
    private FrameLayout.LayoutParams backImageParams;
    private CircularImage icon_image;
    private TextView shopName, shopType, shop_address, shop_tel, webview_text;

    private MyListView compons_listview, activity_listview;

    private MyGridView gv_gift_gridview;

    private RelativeLayout tel_relative, adress_relative, collect_relative, chat_relative;

    /**
     * Once a shop loads, exactly one of these two icons is visible: care_text when the shop is
     * followed, nocare_linear when it is not.
     */
    private ImageView care_text, nocare_linear;
    private LinearLayout shop_activity, shop_coupon, shop_list, introduce_ll, gift_ll, youhui_ll, activity_ll;

    private List<ShopChatPerson> shopChatPersonList;
    /**
     * Read from the arguments, with 0 meaning missing; used in the request URLs and passed on to
     * the coupon, activity and goods screens.
     */
    private int shopId;

    /**
     * Runs before onCreateView, so the sizes, helpers and loading dialog exist by the time views
     * are built and the first request shows the dialog. The background height keeps an 18:11 ratio
     * to screen width using integer division: a 1080 px wide screen gives 1080 * 11 / 18 = 660 px,
     * and a 720 px screen gives 440 px.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity, or this cast throws ClassCastException.
        mActivity = (FragmentActivity) context;
        screenWidth = Integer.valueOf((int) (new ScreenUtils(mActivity)).getScreenWidth());
        heightImage = screenWidth * 11 / 18;
        mApiGetHelper = new ApiGetHelper(mActivity);
        backImageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightImage);
        mLoginHelper = new LoginHelper(mActivity);
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
    }

    /**
     * The call order matters: setToolBar needs mView, initPullView needs the innerView built by
     * initView, and requestShopInfo needs both shopId from getParamater and the views its
     * callbacks fill.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_toolbar, container, false);
        setToolBar();
        mLayoutInflater = inflater;
        getParamater();
        initView();
        initPullView();
        requestShopInfo();
        return mView;
    }

    /**
     * The id sits in a nested bundle under key "bundle", read with key "id" and defaulting to 0.
     * When arguments exist but the id is missing or not positive, the host activity is finished.
     * When there are no arguments at all, nothing is checked and shopId stays 0. Exceptions from
     * bundle access are printed and swallowed.
     */
    private void getParamater() {
        try {
            if (getArguments() != null) {
                Bundle bundle = getArguments().getBundle("bundle");
                if (bundle != null) {
                    shopId = bundle.getInt("id", 0);
                }
                if (shopId <= 0) {
                    mActivity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setToolBar() {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(getString(R.string.fragment_shop_detail_title));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        // The share action does nothing until shopInfo is loaded. The page URL is built from the
        // shop id and passed in three argument positions, with the app name as another argument.
        ToolBarManager.getInstance().setRight(R.drawable.share_right_image, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (shopInfo != null) {
                    OneKeyShareBean onkBean = new OneKeyShareBean();

                    String shareContent = shopInfo.getName();
                    if (shareContent != null) {
                        onkBean.setDesc(shareContent);
                        onkBean.setName(shareContent);
                    }

                    String shareUrl = "https://m.mall-portal.example/shop/#/info/" + shopInfo.getId();
                    if (shareUrl != null) {
                        onkBean.setUrl(shareUrl);
                    }

                    // An icon is attached only when it contains an http or https scheme, and an
                    // https scheme is rewritten to http before sharing; any other value leaves the
                    // bean's image URL unset.
                    String shareImage = shopInfo.getIcon();
                    if (shareImage != null) {
                        if (shareImage.contains("http://") || shareImage.contains("https://")) {
                            shareImage = shareImage.replace("https://", "http://");
                            onkBean.setImageurl(shareImage);
                        }
                    }

                    ShareSDKHelper.showShare(mActivity, onkBean.getName(), onkBean.getUrl(),
                            onkBean.getUrl(), onkBean.getDesc(), onkBean.getImageurl(), getString(R.string.app_name),
                            onkBean.getUrl());
                }
            }
        });
    }

    /**
     * Looks up every header widget and registers this fragment as the click listener for the fixed
     * rows. adress_relative is left out here and is wired only in formatShopJSON once a location
     * is known.
     */
    private void initView() {

        innerView = mLayoutInflater.inflate(R.layout.fragment_shop_details, null, false);
        backImageView = (ImageView) innerView.findViewById(R.id.backImageView);
        icon_image = (CircularImage) innerView.findViewById(R.id.icon_image);
        shopName = (TextView) innerView.findViewById(R.id.shop_name);
        shopType = (TextView) innerView.findViewById(R.id.shop_type);

        compons_listview = (MyListView) innerView.findViewById(R.id.compons_listview);
        activity_listview = (MyListView) innerView.findViewById(R.id.activity_listview);
        gv_gift_gridview = (MyGridView) innerView.findViewById(R.id.gv_gift_gridview);

        tel_relative = (RelativeLayout) innerView.findViewById(R.id.tel_relative);
        adress_relative = (RelativeLayout) innerView.findViewById(R.id.adress_relative);
        collect_relative = (RelativeLayout) innerView.findViewById(R.id.collect_relative);
        shop_address = (TextView) innerView.findViewById(R.id.shop_address);
        shop_tel = (TextView) innerView.findViewById(R.id.shop_tel);
        chat_relative = (RelativeLayout) innerView.findViewById(R.id.chat_relative);
        care_text = (ImageView) innerView.findViewById(R.id.care_text);
        nocare_linear = (ImageView) innerView.findViewById(R.id.nocare_linear);

        shop_activity = (LinearLayout) innerView.findViewById(R.id.shop_activity);
        shop_coupon = (LinearLayout) innerView.findViewById(R.id.shop_coupon);
        shop_list = (LinearLayout) innerView.findViewById(R.id.shop_list);
        webview_text = (TextView) innerView.findViewById(R.id.webview_text);
        introduce_ll = (LinearLayout) innerView.findViewById(R.id.introduce_ll);
        gift_ll = (LinearLayout) innerView.findViewById(R.id.gift_ll);
        youhui_ll = (LinearLayout) innerView.findViewById(R.id.youhui_ll);
        activity_ll = (LinearLayout) innerView.findViewById(R.id.activity_ll);

        shop_list.setOnClickListener(this);
        collect_relative.setOnClickListener(this);
        tel_relative.setOnClickListener(this);
        chat_relative.setOnClickListener(this);
        shop_activity.setOnClickListener(this);
        shop_coupon.setOnClickListener(this);
    }

    /**
     * Builds the list container through the quick-return helper and adds it to
     * rl_fragment_content. Pull refresh, pull load and scroll load are all disabled and both
     * callbacks are empty, so the list serves only as a scroll host for innerView through
     * HomeAdapter. It must run after initView, because innerView is passed to the adapter.
     */
    private void initPullView() {
        // 初始化快速返回
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_home_content_qrh, 0);
        View view = mQRHhelper.createView();
        RelativeLayout homeViewContentContainer = (RelativeLayout) mView
                .findViewById(R.id.rl_fragment_content);
        homeViewContentContainer.addView(view);

        mQRHhelper.hideNoDataView();

        mListView = mQRHhelper.getListView();
        mPullListView = mQRHhelper.getPullListView();
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(false);
        mPullListView.setPullRefreshEnabled(false);

        // 下拉刷新回调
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
     * Shows the loading dialog and requests the shop record. Each of the three callbacks hides the
     * dialog, so it does not stay up after success, a cache hit or a failure. Both success paths
     * feed the raw JSON to formatShopJSON, while a failure leaves the header empty and shows no
     * message.
     */
    private void requestShopInfo() {
        showLoading();
        String url = String.format("https://m.mall-portal.example/jingfeng/api/v1/shop/%1$s", "" + shopId);
        // memberid is appended only for a logged-in user; anonymous requests use the bare shop
        // URL.
        if (mLoginHelper.isLogin()) {
            url = url + "?memberid=" + mLoginHelper.getUserID();
        }
        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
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
                hideLoading();
                formatShopJSON(responseInfo);
            }
        });
    }

    /**
     * Parses the response into APIResultInfo<Shop> and writes each field to its view. Sections are
     * only ever made visible here, never hidden again, and each list section is shown only when
     * its list is non-null and non-empty. Any exception during parsing or binding is printed and
     * swallowed, which can leave the page partly filled.
     */
    private void formatShopJSON(String mJSON) {
        try {
            Gson gson = new Gson();
            APIResultInfo<Shop> apiResultInfo = new APIResultInfo<Shop>();
            // Replaces the instance created just above; the TypeToken gives Gson the full generic
            // type so that the item is read as a Shop.
            apiResultInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<Shop>>() {}.getType());
            apiHostInfo = apiResultInfo.getApiHostInfo();
            shopInfo = apiResultInfo.getItem();
            if (shopInfo != null) {
                if (shopInfo.getBackgroundImage() != null) {
                    // The layout params are set before loading so the image spans the full width
                    // at the ratio height computed in onAttach.
                    backImageView.setLayoutParams(backImageParams);
                    BitmapShowHelper.show(mActivity, backImageView, shopInfo.getBackgroundImage());
                }
                if (shopInfo.getIcon() != null) {
                    BitmapShowHelper.show(mActivity, icon_image, shopInfo.getIcon());
                }
                shopName.setText(shopInfo.getName());
                // The type label is set only when the shop has a type.
                if (shopInfo.getShopType() != null) {
                    shopType.setText(shopInfo.getShopType().getName());
                }

                // Rich text is rendered only for a non-empty description; an empty string is
                // treated as absent and leaves the section as laid out.
                if (shopInfo.getShopDescription() != null && !shopInfo.getShopDescription().equals("")) {
                    introduce_ll.setVisibility(View.VISIBLE);
                    RichText.from(shopInfo.getShopDescription()).into(webview_text);
                }
                // Only null falls back to the fixed label. An empty string is displayed as it is,
                // and the phone click handler later treats it as no number.
                if (shopInfo.getShopTele() != null) {
                    shop_tel.setText(shopInfo.getShopTele());
                } else {
                    shop_tel.setText("电话");
                }
                // The address row becomes clickable only for a non-empty location. The text is cut
                // to what lies between the last '[' and the next ']': "Hall [L2-15] east" becomes
                // "L2-15] east" after the first replace and "L2-15" after the second, and text
                // without brackets passes through unchanged. The literal "[]" shows a fixed label
                // instead.
                if (shopInfo.getShopLocation() != null && !shopInfo.getShopLocation().equals("")) {
                    adress_relative.setOnClickListener(this);
                    if (shopInfo.getShopLocation().equals("[]")) {
                        shop_address.setText("去这里");
                    } else {
                        shop_address.setText(shopInfo.getShopLocation().replaceAll("^.*\\[", "").replaceAll("].*", ""));
                    }
                }

                // Sets the initial follow state; colleactActivie keeps the same icon pairing when
                // it flips the flag.
                if (shopInfo.isCared()) {
                    care_text.setVisibility(View.VISIBLE);
                    nocare_linear.setVisibility(View.GONE);
                } else {
                    care_text.setVisibility(View.GONE);
                    nocare_linear.setVisibility(View.VISIBLE);
                }
                if (shopInfo.getCoupons() != null && shopInfo.getCoupons().size() > 0) {
                    youhui_ll.setVisibility(View.VISIBLE);
                    CouponInfoAdapter couponInfoAdapter = new CouponInfoAdapter(mActivity, shopInfo.getCoupons(), apiHostInfo);
                    compons_listview.setAdapter(couponInfoAdapter);
                }
                if (shopInfo.getActivities() != null && shopInfo.getActivities().size() > 0) {
                    activity_ll.setVisibility(View.VISIBLE);
                    ShanghuActivityAdapter shanghuActivityAdapter = new ShanghuActivityAdapter(mActivity, shopInfo.getActivities(), apiHostInfo);
                    activity_listview.setAdapter(shanghuActivityAdapter);
                }
                // Lays all goods out in one row. The column count equals the item count, each
                // column is 90 dp with no stretching, and the grid width is n columns plus 20 raw
                // pixels (not dp) per gap. Where 90 dp is 180 px, three goods give 180 * 3 + 2 *
                // 20 = 580 px.
                if (shopInfo.getGoods() != null && shopInfo.getGoods().size() > 0) {
                    gift_ll.setVisibility(View.VISIBLE);
                    ShangHuFoodItemAdapter shangHuFoodItemAdapter = new ShangHuFoodItemAdapter(mActivity, shopInfo.getGoods(), apiHostInfo);
                    gv_gift_gridview.setAdapter(shangHuFoodItemAdapter);
                    int numColums = shangHuFoodItemAdapter.getCount();
                    DisplayMetrics dm = new DisplayMetrics();
                    mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UnitUtil.dip2px(mActivity, 90.0F) * numColums + (numColums - 1) * 20, LinearLayout.LayoutParams.WRAP_CONTENT);
                    gv_gift_gridview.setLayoutParams(params); // 重点
                    gv_gift_gridview.setColumnWidth(UnitUtil.dip2px(mActivity, 90.0F)); // 重点
                    gv_gift_gridview.setStretchMode(GridView.NO_STRETCH);
                    gv_gift_gridview.setNumColumns(numColums);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches by view id; adress_relative reaches this method only after formatShopJSON has
     * registered it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collect_relative://关注/取消关注
                colleactActivie();
                break;
            case R.id.tel_relative://拨打电话
                // Taps made before the shop has loaded are ignored.
                if (shopInfo == null) {
                    break;
                }
                // A null or empty phone number shows an informational dialog whose buttons do
                // nothing; any other number goes through a confirmation and a permission request
                // before dialing.
                if (shopInfo.getShopTele() != null && !shopInfo.getShopTele().equals("")) {
                    telephoneWithPhoneNumber(shopInfo.getShopTele().toString());
                } else {
                    SweetDialogHelper.showNormalDialog(mActivity, null, "商家未留联系电话", false, new SweetDialogHelper.SweetDialogClickCallback() {
                        @Override
                        public void onClickCancel() {

                        }

                        @Override
                        public void onClickConfirm() {

                        }
                    });
                }
                break;
            // The coupon and activity screens receive the id under key "shopId" together with the
            // tapped view. The goods screen under shop_list receives it under lowercase "shopid"
            // and no view.
            case R.id.shop_coupon://优惠券
                Bundle bundle1 = new Bundle();
                bundle1.putInt("shopId", shopId);
                ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, CouponListFragment.class, v, "bundle", bundle1);
                break;
            case R.id.shop_activity://活动查询
                Bundle bundle = new Bundle();
                bundle.putInt("shopId", shopId);
                ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, HuoDongFragment.class, v, "bundle", bundle);
                break;
            case R.id.adress_relative://查看位置
                if (shopInfo != null) {
                    // Fetches the location separately from the detail record and opens the map at
                    // the first shop number's floor id and object id, both passed as strings. An
                    // empty or null list shows a failure toast, while a null result or null
                    // location does nothing.
                    mApiGetHelper.getShopLocation(shopInfo.getId(),
                            new ApiGetResultCallback() {
                                @Override
                                public void onResult(Object object) {
                                    if (object != null) {
                                        // The callback delivers a plain Object, so the generic
                                        // type is unchecked; an object that is not an
                                        // APIResultInfo fails here with ClassCastException.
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
            case R.id.chat_relative://商家聊天
                if (mLoginHelper.checkLoginAndShowdialogifnotlogin(false)) {
                }
                break;
            case R.id.shop_list://商家商品
                Bundle bundle2 = new Bundle();
                bundle2.putInt("shopid", shopId);
                ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, ShangPinFragment.class, null, "bundle", bundle2);
                break;
        }
    }

    /**
     * Dialing passes two gates: a confirm dialog showing the number, then a runtime request for
     * CALL_PHONE. Only when both pass is ACTION_CALL started with a tel: URI, which places the
     * call directly instead of opening the dialer. A SecurityException at that point is printed,
     * and a denied permission shows a toast.
     */
    public void telephoneWithPhoneNumber(final String phone) {
        SweetDialogHelper.showNormalDialog(mActivity, null,
                mActivity.getString(R.string.string_phone_call_hint, phone), true,
                mActivity.getString(R.string.cancel), mActivity.getString(R.string.ok),
                new SweetDialogHelper.SweetDialogClickCallback() {
                    @Override
                    public void onClickCancel() {

                    }

                    @Override
                    public void onClickConfirm() {

                        Acp.getInstance(mActivity).request(new AcpOptions.Builder().setPermissions(Manifest.permission.CALL_PHONE).build(),
                                new AcpListener() {
                                    @Override
                                    public void onGranted() {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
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
                }, false);
    }

    // 取消关注与关注商家
    private void colleactActivie() {
        // Runs only when the login check passes and the shop has loaded. Unfollowing asks for
        // confirmation first, while following posts at once. Both paths POST an empty body to a
        // URL built from shopId and the user id. Only when ErrorCodeHelper judges the response
        // body a success are shopInfo's flag and both icons flipped, so the next tap sends the
        // opposite request. An HTTP failure shows a toast and leaves the state unchanged.
        if (mLoginHelper.checkLoginAndShowdialogifnotlogin(false) && shopInfo != null) {
            if (shopInfo.isCared()) {
                SweetDialogHelper.showNormalDialog(mActivity, null, "确定要取消店铺关注?",
                        true, mActivity.getString(R.string.cancel), mActivity.getString(R.string.ok),
                        new SweetDialogHelper.SweetDialogClickCallback() {

                            @Override
                            public void onClickCancel() {

                            }

                            @Override
                            public void onClickConfirm() {
                                String url = String.format("https://m.mall-portal.example/jingfeng/api/v1/shop/%1$s/uncare/%2$s"
                                        , shopId, mLoginHelper.getUserID());
                                HttpPostOrPutHelper httpGetCacheHelper = new HttpPostOrPutHelper();
                                httpGetCacheHelper.httpPOST(url, "", new HttpPostOrPutCallback() {
                                    @Override
                                    public void onHttpSuccess(ResponseInfo responseInfo) {
                                        Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result.toString(), true);
                                        if (isSuccess) {
                                            shopInfo.setIsCared(false);
                                            care_text.setVisibility(View.GONE);
                                            nocare_linear.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    @Override
                                    public void onHttpFailure(HttpException error, String msg) {
                                        ToastHelper.showToastShort(mActivity, "取消收藏失败");
                                    }
                                });
                            }
                        }, false);
            } else {
                String url = String.format("https://m.mall-portal.example/jingfeng/api/v1/shop/%1$s/care/%2$s"
                        , shopId, mLoginHelper.getUserID());
                HttpPostOrPutHelper httpGetCacheHelper = new HttpPostOrPutHelper();
                httpGetCacheHelper.httpPOST(url, "", new HttpPostOrPutCallback() {
                    @Override
                    public void onHttpSuccess(ResponseInfo responseInfo) {
                        Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result.toString(), true);
                        if (isSuccess) {
                            shopInfo.setIsCared(true);
                            care_text.setVisibility(View.VISIBLE);
                            nocare_linear.setVisibility(View.GONE);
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

    /**
     * Skipped when the dialog is null; any exception from show is printed instead of thrown.
     */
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
     * Dismisses the dialog only while it is showing, so repeated calls or a call without an
     * earlier show do nothing; exceptions are printed.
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
}
