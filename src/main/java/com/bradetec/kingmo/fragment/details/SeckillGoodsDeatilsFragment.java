/*
 * Shows the detail page for one flash-sale item: a toolbar, a buy button, and a list that holds a
 * single inner detail view. onCreateView runs a fixed chain. It sets up the toolbar, then reads
 * the sale objects from the nested argument bundle. It then binds the views, sets the buy button's
 * state from the sale time window and stock, and puts the inner view into the list. Next it fills
 * the views from the local objects, and finally requests the goods endpoint for the rich
 * description. The goods, eshopGoodSeckill and eshopSecKill fields are shared by the share button,
 * the click handler and the view filling.
 */
package com.bradetec.kingmo.fragment.details;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.bradetec.kingmo.adapter.HomeAdapter;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.EshopGoodSeckill;
import com.bradetec.kingmo.bean.EshopSecKill;
import com.bradetec.kingmo.bean.EshopSpecification;
import com.bradetec.kingmo.bean.Goods;
import com.bradetec.kingmo.bean.GoodsInfo;
import com.bradetec.kingmo.bean.OneKeyShareBean;
import com.bradetec.kingmo.bean.ShopLocation;
import com.bradetec.kingmo.bean.ShopNumber;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.EshopKillHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.ShareSDKHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.javascript.BrowserJSInterface;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.richtext.RichText;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.bradetec.weibo.helper.ToastHelper;

import java.util.List;

/**
 * The fragment is itself the click listener for the buy button, the shop address row and the
 * collect row; onClick tells them apart by view id.
 */
public class SeckillGoodsDeatilsFragment extends BaseFragment implements View.OnClickListener {

    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    private ListView mListView;
    private PullToRefreshListView2 mPullListView;

    private View mView;
    private View innerView;
    /**
     * Measured once in onAttach and used as both width and height of the item image, so the image
     * area is square.
     */
    private int screenWidth;

    private ImageView giftImageView;
    private TextView giftName;
    private TextView canMail;
    private TextView canSelf;
    private TextView giftJIFen;
    private RelativeLayout mCollect_relative;
    private LinearLayout no_care_linear;
    private LinearLayout care_linear;
    private TextView gift_price;
    private int goodsId;

    private int skuId;
    private EshopSecKill eshopSecKill;
    private EshopGoodSeckill eshopGoodSeckill;
    private String seckillUrl;
    private Goods goods;
    /**
     * MATCH_PARENT wide and screenWidth tall; for a 1080-pixel-wide screen the image slot is about
     * 1080 by 1080.
     */
    private LinearLayout.LayoutParams giftImageParams;
    private LoginHelper mLoginHelper;
    private LayoutInflater mLayoutInflater;
    private Dialog mLoadingDialog;


    private TextView shop_address;
    private TextView shop_name;
    private RelativeLayout shop_name_rel;
    private RelativeLayout shop_address_rel;
    private LinearLayout specifications_ll;
    private TextView specifications;
    private RelativeLayout pay_relative;
    private TextView tv_qiang;
    private TextView webview_text;
    private LinearLayout ll_jiehsao;


    private GoodsInfo goodsInfo;
    private ApiGetHelper mApiGetHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mActivity is set here, before onCreateView, because every later step reads it.
        mActivity = (FragmentActivity) context;

        ScreenUtils mScreenUtils = new ScreenUtils(mActivity);
        screenWidth = (int) mScreenUtils.getScreenWidth();
        giftImageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);

        mLoginHelper = new LoginHelper(mActivity);
        mApiGetHelper = new ApiGetHelper(mActivity);
        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mView is the outer toolbar layout; the item details live in innerView, which initView
        // inflates separately.
        mView = inflater.inflate(R.layout.fragment_goods_toolbar, container, false);

        mLayoutInflater = inflater;
        setToolBar();
        // This must run before initView and initData, which read eshopSecKill, eshopGoodSeckill
        // and seckillUrl from the fields it fills.
        getParamater();
        initView();
        // initPullView passes innerView to the adapter, so it has to follow initView, which
        // inflates innerView.
        initPullView();
        initData();
        requestShopInfo();
        return mView;
    }

    private void getParamater() {
        try {
            if (getArguments() != null) {
                // The values arrive wrapped in a nested Bundle under the key "bundle", not
                // directly in the arguments.
                Bundle bundle = getArguments().getBundle("bundle");
                if (bundle != null) {
                    goodsId = bundle.getInt("id",0);
                    skuId = bundle.getInt("skuId",0);
                    seckillUrl = bundle.getString("seckillUrl");
                    eshopGoodSeckill = (EshopGoodSeckill) bundle.getSerializable("eshopGoodSeckill");
                    eshopSecKill = (EshopSecKill) bundle.getSerializable("eshopSecKill");
                }

                // A missing id defaults to 0 and closes the host activity. This check only runs
                // when arguments exist at all.
                if (goodsId <= 0) {
                    mActivity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setToolBar () {
        ToolBarManager.getInstance().init(mActivity, mView);
        ToolBarManager.getInstance().setTitle(this.getString(R.string.string_shangpinxiangqing));
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });

        ToolBarManager.getInstance().setRight(R.drawable.share_right_image, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing does nothing until initData has set goods.
                if (goods != null) {
                    OneKeyShareBean onkBean = new OneKeyShareBean();
                    String name = goods.getName();
                    if (name != null) {
                        onkBean.setDesc(name);
                        onkBean.setName(name);
                    }
                    String url = null;
                    // Any null among the three nested objects throws here. The exception is
                    // caught, url stays null, and the share goes out without a link.
                    try {
                        url = String.format("https://m.mall.example/eshop/#/item/%1$d/%2$d/%3$d", eshopGoodSeckill.getGoods().getId(), eshopGoodSeckill.getId(), eshopSecKill.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (url != null) {
                        onkBean.setUrl(url);
                    }
                    String img = goods.getIcon();
                    // Only absolute web URLs are shared, and https is rewritten to http before
                    // being handed to the share sheet.
                    if (img != null && (img.contains("http://") || img.contains("https://"))) {
                        img = img.replace("https://", "http://");
                        onkBean.setImageurl(img);
                    }
                    ShareSDKHelper.showShare(mActivity, onkBean.getName(), onkBean.getUrl(),
                            onkBean.getUrl(), onkBean.getDesc(),
                            onkBean.getImageurl(), getString(R.string.app_name), onkBean.getUrl());
                }
            }
        });
    }

    private void initView () {
        try {

            tv_qiang = (TextView) mView.findViewById(R.id.tv_qiang);
            pay_relative = (RelativeLayout) mView.findViewById(R.id.pay_relative);
            // Stays 0 if eshopGoodSeckill is null or throws, so the button then falls into the
            // sold-out branch.
            int stockCount = 0;
            try {
                stockCount = eshopGoodSeckill.getStockNum() < 0 ? 0 : eshopGoodSeckill.getStockNum();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The sale window includes the start and excludes the end. With start 100, end 200 and
            // timestamp 150 and stock 3, the button is live. At timestamp 200 it shows the ended
            // state.
            if (eshopSecKill.getStartTime() <= eshopSecKill.getTimestamp() && eshopSecKill.getTimestamp() < eshopSecKill.getEndTime()) {
                if (stockCount > 0) {
                    tv_qiang.setText("立即抢购");
                    // Only this branch attaches the click listener; every other state clears it
                    // and greys out the button.
                    pay_relative.setOnClickListener(this);
                } else {
                    tv_qiang.setText("已抢完");
                    pay_relative.setOnClickListener(null);
                    pay_relative.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.btn_gray_normal));
                }
            } else if (eshopSecKill.getTimestamp() < eshopSecKill.getStartTime()) {
                tv_qiang.setText("未开始");
                pay_relative.setOnClickListener(null);
                pay_relative.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.btn_gray_normal));
            } else if (eshopSecKill.getTimestamp() >= eshopSecKill.getEndTime()) {
                tv_qiang.setText("已结束");
                pay_relative.setOnClickListener(null);
                pay_relative.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.btn_gray_normal));
            }

            // Inflated without a parent because it is added to the list through the adapter, not
            // to mView.
            innerView = mLayoutInflater.inflate(R.layout.fragment_seckill_goods_details, null, false);
            giftImageView = (ImageView) innerView.findViewById(R.id.gift_image);
            giftName = (TextView) innerView.findViewById(R.id.gift_name);
            canMail = (TextView) innerView.findViewById(R.id.can_mail);
            canSelf = (TextView) innerView.findViewById(R.id.can_self);
            giftJIFen = (TextView) innerView.findViewById(R.id.gift_jifen);
            mCollect_relative = (RelativeLayout) innerView.findViewById(R.id.collect_relative);
            no_care_linear = (LinearLayout) innerView.findViewById(R.id.no_care_linear);
            care_linear = (LinearLayout) innerView.findViewById(R.id.care_linear);
            gift_price = (TextView) innerView.findViewById(R.id.gift_price);
            // 原价显示删除线
            gift_price.setPaintFlags(gift_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // gift_price holds the original price and giftJIFen the discounted price, as filled in
            // initData.
            shop_address = (TextView) innerView.findViewById(R.id.shop_address);
            shop_name = (TextView) innerView.findViewById(R.id.shop_name);
            shop_name_rel = (RelativeLayout) innerView.findViewById(R.id.shop_name_rel);
            ll_jiehsao = (LinearLayout) innerView.findViewById(R.id.ll_jieshao);
            shop_address_rel = (RelativeLayout) innerView.findViewById(R.id.shop_address_rel);
            specifications_ll = (LinearLayout) innerView.findViewById(R.id.specifications_ll);
            specifications = (TextView) innerView.findViewById(R.id.specifications);
            webview_text = (TextView) innerView.findViewById(R.id.webview_text);

            // The collect row is routed to onClick, which has no case for its id and falls through
            // to default.
            mCollect_relative.setOnClickListener(this);

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initPullView() {
        mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_home_content_qrh, 0);
        View view = mQRHhelper.createView();
        RelativeLayout homeViewContentContainer = (RelativeLayout) mView.findViewById(R.id.rl_fragment_content);
        homeViewContentContainer.addView(view);
        mQRHhelper.hideNoDataView();
        mListView = mQRHhelper.getListView();
        mPullListView = mQRHhelper.getPullListView();
        // Pull-to-refresh, pull-to-load and scroll-to-load are all turned off, so the empty
        // callbacks below are never needed for paging.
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
        // The whole detail page is the single inner view handed to HomeAdapter.
        mListView.setAdapter(new HomeAdapter(mActivity, innerView));
    }

    private void initData () {
        try {
            if (eshopGoodSeckill != null && eshopGoodSeckill.getGoods() != null) {

                // 把seckillUrl 填入对象中
                eshopGoodSeckill.setSeckillUrl(seckillUrl);

                goods = eshopGoodSeckill.getGoods();
                // The square layout params are applied only when there is an icon, so without one
                // the image keeps its layout size.
                if (goods.getIcon() != null) {
                    giftImageView.setLayoutParams(giftImageParams);
                    BitmapShowHelper.show(mActivity, giftImageView, goods.getIcon());
                }
                giftName.setText(goods.getName());

                try {
                    List<EshopSpecification> eshopSpecificationList = eshopGoodSeckill.getSpecifications();
                    String specificationStr = "";
                    // Entries are joined with no separator: "Color : Red" followed by "Size : L"
                    // gives "Color : RedSize : L". A null list throws, the catch skips it, and the
                    // row keeps its layout visibility.
                    for (EshopSpecification eshopSpecification : eshopSpecificationList) {
                        specificationStr = specificationStr + eshopSpecification.getName() + " : " + eshopSpecification.getValue();
                    }
                    specifications.setText(specificationStr);
                    specifications_ll.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (goods.getShop() != null) {
                    shop_name.setText(goods.getShop().getName());
                    shop_name_rel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 跳转到店铺详情
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", goods.getShop().getId());
                            ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, ShangHuDetailsFragment.class, null, "bundle", bundle);
                        }
                    });
                    // Here this is the fragment, so a tap on the address row goes to the
                    // shop_address_rel case of onClick.
                    shop_address_rel.setOnClickListener(this);

                    // A location of "[]" means no location, and a fallback label is shown instead.
                    if (goods.getShop().getShopLocation().equals("[]")) {
                        shop_address.setText("去这里");
                    } else {
                        // The first pattern drops everything up to the last '[', and the second
                        // drops everything from the first ']' on. For example, ["A01"] becomes
                        // "A01" with its quotes kept.
                        shop_address.setText(goods.getShop().getShopLocation().replaceAll("^.*\\[", "").replaceAll("].*", ""));
                    }

                }
                giftJIFen.setText(mActivity.getString(R.string.money_unit) + eshopGoodSeckill.getDiscountPrice());
                gift_price.setText(mActivity.getString(R.string.money_unit) + eshopGoodSeckill.getPrice());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.pay_relative:
                // FastClickUtil filters repeated taps, so one quick double tap starts only one
                // purchase attempt.
                if (FastClickUtil.isFastClick() || eshopGoodSeckill == null) {
                    break;
                }

                new EshopKillHelper(mActivity).skuKill(eshopGoodSeckill, v);
                break;
            case R.id.shop_address_rel:
                if (goods != null) {
                    // Runs a fresh lookup each time the row is tapped instead of reusing the
                    // location string shown in shop_address.
                    mApiGetHelper.getShopLocation(goods.getShop().getId(), new ApiGetResultCallback() {
                        @Override
                        public void onResult(Object object) {
                            if (object != null) {
                                APIResultInfo<ShopLocation> apiResult = (APIResultInfo<ShopLocation>) object;
                                ShopLocation shopLocation = apiResult.getItem();
                                if (shopLocation != null) {
                                    List<ShopNumber> shopNumbers = shopLocation.getShopNumbers();
                                    if (shopNumbers != null && shopNumbers.size() > 0) {
                                        // Only the first shop number is used. Its floor id and
                                        // object id, turned into strings, are passed to the map
                                        // page.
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
            default:
                break;
        }
    }

    private void requestShopInfo () {
        showLoading();
        // goodsId is formatted with %s, so the int is inserted in its decimal form.
        String url = String.format("https://m.mall.example/jingfeng/api/v1/eshop/goods/%1$s", goodsId);

        if (mLoginHelper.isLogin()) {
            // Logged-in users get their member id added as a query parameter; guests request the
            // bare URL.
            url = url + "?memberid=" + mLoginHelper.getUserID();
        }

        HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
        httpGetCacheHelper.loadFromHttpFirst(url, new HttpGetCacheCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                SeckillGoodsDeatilsFragment.this.hideLoading();
                // When the result is not a success, the activity is closed instead of showing a
                // partial page.
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo.result, true);
                if (isSuccess) {
                    formatShopJSON(responseInfo.result);
                } else {
                    mActivity.finish();
                }
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                // A failed request only removes the dialog. The page keeps whatever initData
                // already showed from the arguments.
                SeckillGoodsDeatilsFragment.this.hideLoading();
            }

            @Override
            public void onCacheSuccess(String responseInfo) {
                SeckillGoodsDeatilsFragment.this.hideLoading();
                formatShopJSON(responseInfo);
            }
        });
    }

    private void formatShopJSON(String mJSON) {
        try {
            Gson gson = new Gson();
            APIResultInfo<GoodsInfo> apiResultInfo = new APIResultInfo<GoodsInfo>();
            // The TypeToken keeps the generic GoodsInfo type, so getItem returns a GoodsInfo and
            // not a map. The instance created just above is replaced by this result.
            apiResultInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<GoodsInfo>>() {
            }.getType());

            goodsInfo  = apiResultInfo.getItem();
            // The description block is shown only when there is an item with a discount price and
            // a non-empty description. A null description throws, the catch skips it, and the
            // block stays as in its layout.
            if (goodsInfo != null && goodsInfo.getDiscountPrice() != null &&!goodsInfo.getDescription().equals("")){
                ll_jiehsao.setVisibility(View.VISIBLE);
               // RichText renders the description markup into the TextView instead of loading it
               // in a WebView.
               RichText.from(goodsInfo.getDescription()).into(webview_text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void colleactActivie() {

    }

    private void showLoading () {
        try {
            if (mLoadingDialog != null) {
                // Called once before the request. Each of the three callbacks in requestShopInfo
                // closes it.
                mLoadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void hideLoading () {
        try {
            // The isShowing check makes a second dismiss harmless, and the catch covers a dialog
            // whose window is already gone.
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
