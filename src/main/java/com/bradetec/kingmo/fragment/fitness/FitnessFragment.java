/*
 * Shows a fitness club page: an ad banner, a short introduction that expands into HTML detail,
 * buttons for the course introduction, buying courses, the user's own courses, calling the shop
 * and locating it on a map, and a share action in the toolbar. onAttach stores the activity, a
 * login helper and a coupon type id. onCreateView then resolves the shop id, builds the list and
 * the widgets, starts the first load and sets up the toolbar. refreshPull sends three independent
 * requests whose callbacks fill the intro views, mShop and mShopNumber. Click handlers and sharing
 * read those fields and fall back to a toast, or do nothing, while they are still null.
 */
package com.bradetec.kingmo.fragment.fitness;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.HomeAdapter;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.AppTextInfo;
import com.bradetec.kingmo.bean.MallInfo;
import com.bradetec.kingmo.bean.OneKeyShareBean;
import com.bradetec.kingmo.bean.Shop;
import com.bradetec.kingmo.bean.ShopLocation;
import com.bradetec.kingmo.bean.ShopNumber;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.AdHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.MallHelper;
import com.bradetec.kingmo.helper.ShareSDKHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.javascript.BrowserJSInterface;
import com.bradetec.kingmo.manager.LifeCycleManager;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.AdBannerScroller;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.UnitUtil;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FitnessFragment extends Fragment {
	/**
	 * One listener is shared by the five buttons and by rl_outline, and it dispatches on the
	 * clicked view's id.
	 */
	private ClickListener clickListener = new ClickListener();

	private View mView;

	private ApiGetHelper mApiGetHelper;
	private LoginHelper mLoginHelper;

	private AdBannerScroller adBannerView;
	private WebView mWebView;
	private TextView tv_outline;
	private RelativeLayout rl_outline;
	private LinearLayout ll_show_all;

	private FragmentActivity mActivity;
	/**
	 * Set to true at the start of each intro response and cleared by showIntroduction only when
	 * both the summary and the HTML are present.
	 */
	private boolean showNodata;

	private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
	private ListView mListView;
	private PullToRefreshListView2 mPullListView;
	private View innerView;
	private LayoutInflater mLayoutInflater;

	/**
	 * Holds the fitness shop id from the mall properties, or "0" as a fallback; it is also parsed
	 * as an int for the location request.
	 */
	private String mShopId;
	/**
	 * Both fields are filled asynchronously by refreshPull callbacks and stay null until their
	 * response arrives.
	 */
	private ShopNumber mShopNumber;
	private Shop mShop;

	/**
	 * Set in onAttach and passed to the owned-courses page; it stays null when the mall info or
	 * its properties are missing.
	 */
	private String mTypeId;
	
	/**
	 * Key handed to AdHelper.loadCommonAd to pick the ads for this page.
	 */
	private final static String AD_TYPE = "fitness";

	/**
	 * APPText的typeId简介 所在GroupID
	 */
	private final static String TYPE = "CLUB",SUBTYPE = "Intro",SUBTYPE_PROGRAM="Program";

	/**
	 * These views live inside innerView, not mView, so they exist only after initInnerView.
	 */
	private LinearLayout ll_btn1, ll_btn2, ll_btn3, ll_phone, ll_position;
	private ViewGroup homeViewContentContainer;

	/**
	 * Page name reported to the analytics start and end calls in onResume and onPause.
	 */
	private final String mPageName = this.getClass().getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_container, container, false);

		mLayoutInflater = inflater;
		
		// The steps below depend on order: getShopId and initView use mActivity from onAttach,
		// initInnerView needs innerView from initView, and initData triggers refreshPull, which
		// writes to views bound earlier.
		getShopId();

		initView();
		initInnerView();
		initListener();
		initData();
		
		setToolBar();
		return mView;
	}

	/**
	 * If the mall info, its properties or the fitness shop id is missing, the id becomes "0", so
	 * later requests still get a numeric string.
	 */
	public void getShopId() {
		MallInfo mallInfo = MallHelper.getMall(mActivity);
		if (mallInfo != null && mallInfo.getMallProperties() != null)
			mShopId = mallInfo.getMallProperties().getFitnessShopId();

		if (mShopId == null) {
			mShopId = "0";
		}
	}

	/**
	 * rl_outline gets its listener later, in the intro callback, and only when there is content to
	 * expand.
	 */
	private void initListener() {
		ll_btn1.setOnClickListener(clickListener);
		ll_btn2.setOnClickListener(clickListener);
		ll_btn3.setOnClickListener(clickListener);
		ll_phone.setOnClickListener(clickListener);
		ll_position.setOnClickListener(clickListener);
	}

	/**
	 * Builds the pull-to-refresh list through the quick-return helper and hands the single
	 * inflated innerView to HomeAdapter as the list's content.
	 */
	private void initView() {
		mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity,
				R.layout.fragment_null, 0);

		View scrollingContentView = mQRHhelper.createView();

		homeViewContentContainer = (ViewGroup) mView
				.findViewById(R.id.content);
		homeViewContentContainer.addView(scrollingContentView);
		mQRHhelper.hideNoDataView();

		mListView = mQRHhelper.getListView();
		mPullListView = mQRHhelper.getPullListView();

		// Only pull-down refresh is enabled, which matches the empty pull-up callback.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(false);
		mPullListView.setPullRefreshEnabled(true);

		mQRHhelper.setCallback(new ListViewPTRCallback() {

			@Override
			public void onPullUpToRefresh() {

			}

			@Override
			public void onPullDownToRefresh() {
				refreshPull();
			}


		});

		// Inflated without a parent because the adapter places it; initInnerView looks up its
		// widgets afterwards.
		innerView = mLayoutInflater.inflate(R.layout.fragment_fitness_inner,
				null, false);
		mListView.setAdapter(new HomeAdapter(mActivity, innerView));
		mListView.setBackgroundColor(getResources().getColor(
				R.color.backgroundColor));
	}

	/**
	 * Reloads the ad and sends three requests; their responses can arrive in any order, and each
	 * callback touches only its own state.
	 */
	private void refreshPull() {
		loadAd();
		mApiGetHelper.getAppText(TYPE,SUBTYPE, new ApiGetResultCallback() {

			@Override
			public void onResult(Object object) {
				// Reset on every response so that a failed or partial result falls back to the
				// placeholder, and the view collapses to the summary.
				showNodata = true;

				rl_outline.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);

				if (object != null) {
					@SuppressWarnings("unchecked")
					APIResultInfo<AppTextInfo> apiResult = (APIResultInfo<AppTextInfo>) object;
					showIntroduction(apiResult);
				}

				// With no full content, the placeholder text replaces the summary and the expand
				// click is removed; otherwise tapping rl_outline reveals the WebView.
				if (showNodata) {
					tv_outline.setText(R.string.string_zanwujieshao);
					ll_show_all.setVisibility(View.GONE);
					rl_outline.setOnClickListener(null);
				} else {
					ll_show_all.setVisibility(View.VISIBLE);
					rl_outline.setOnClickListener(clickListener);
				}
			}
		});

		mApiGetHelper.getShopDetail(mShopId, new ApiGetResultCallback() {

			@Override
			public void onResult(Object object) {
				if (object != null) {
					@SuppressWarnings("unchecked")
					APIResultInfo<Shop> apiResult = (APIResultInfo<Shop>) object;
					// mShop feeds the phone button and the share action.
					mShop = apiResult.getItem();
				}
			}
		});

		// 获取地图数据
		mApiGetHelper.getShopLocation(Integer.valueOf(mShopId),
				new ApiGetResultCallback() {
					@Override
					public void onResult(Object object) {
						if (object == null) {
							return;
						}
						@SuppressWarnings("unchecked")
						APIResultInfo<ShopLocation> apiResult = (APIResultInfo<ShopLocation>) object;
						ShopLocation shopLocation = apiResult.getItem();
						if (shopLocation != null) {
							List<ShopNumber> shopNumbers = shopLocation
									.getShopNumbers();
							// Only the first shop number is kept for the map button.
							if (shopNumbers != null && shopNumbers.size() > 0) {
								mShopNumber = shopNumbers.get(0);
							}
						}
					}
				});
	}

	/**
	 * Puts the summary into tv_outline and loads the HTML into the WebView with a null base URL,
	 * turning on JavaScript after the load call. For example, with summary "abc" and null HTML,
	 * "abc" is set, showNodata stays true, and the caller then overwrites it with the placeholder.
	 */
	private void showIntroduction(APIResultInfo<AppTextInfo> apiResult) {
		AppTextInfo appTextInfo = apiResult.getItem();
		if (appTextInfo != null) {
			// 设置简介
			String outline = appTextInfo.getSummary();
			if (outline != null) {
				tv_outline.setText(outline);
			}
			// 设置详情
			String html = appTextInfo.getText();
			if (html != null) {
				mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8",
						null);

				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.setWebChromeClient(new WebChromeClient());
			}
			if (outline != null && html != null) {
				showNodata = false;
			}
		}
	}

	/**
	 * innerView must already be inflated by initView.
	 */
	private void initInnerView() {
		adBannerView = (AdBannerScroller) innerView
				.findViewById(R.id.adBannerView);
		mWebView = (WebView) innerView.findViewById(R.id.wv_detail);

		tv_outline = (TextView) innerView.findViewById(R.id.tv_outline);
		rl_outline = (RelativeLayout) innerView.findViewById(R.id.rl_outline);
		ll_show_all = (LinearLayout) innerView.findViewById(R.id.ll_show_all);

		ll_btn1 = ((LinearLayout) innerView.findViewById(R.id.ll_btn1));
		ll_btn2 = ((LinearLayout) innerView.findViewById(R.id.ll_btn2));
		ll_btn3 = ((LinearLayout) innerView.findViewById(R.id.ll_btn3));

		ll_phone = ((LinearLayout) innerView.findViewById(R.id.ll_phone));
		ll_position = ((LinearLayout) innerView.findViewById(R.id.ll_position));
	}

	/**
	 * mApiGetHelper is created only here, so refreshPull cannot run earlier; this call does the
	 * first load without a pull gesture.
	 */
	private void initData() {
		mApiGetHelper = new ApiGetHelper(mActivity);
		refreshPull();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The host must be a FragmentActivity, otherwise this cast throws ClassCastException.
		mActivity = (FragmentActivity) context;
		mLoginHelper = new LoginHelper(mActivity);

		MallInfo mallInfo = MallHelper.getMall(mActivity);
		if (mallInfo != null && mallInfo.getMallProperties() != null) {
			mTypeId = mallInfo.getMallProperties().getFitnessCouponType();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Binds the toolbar to mView: the left icon finishes the activity and the right icon shares
	 * the shop.
	 */
	private void setToolBar() {

		ToolBarManager.getInstance().init(mActivity,mView);
		
		ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_title_jianshen));
		
			ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mActivity.finish();
				}
			});
			ToolBarManager.getInstance().setRight(R.drawable.ic_share_white_24dp, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mShop != null) {
						OneKeyShareBean onkBean = new OneKeyShareBean();
						String name=mShop.getName();
						if (name != null) {
							onkBean.setDesc(name);
							onkBean.setName(name);
						}
						String url=mShop.getPromotionUrl();
						if (url != null) {
							onkBean.setUrl(url);
						}
						String img=mShop.getIcon();
						if (img != null&&(img.contains("http://")||img.contains("https://"))) {
							onkBean.setImageurl(img);
						}
						ShareSDKHelper.showShare(mActivity, onkBean.getName(), onkBean.getUrl(), onkBean.getUrl(), onkBean.getDesc(), onkBean.getImageurl(), getString(R.string.app_name), onkBean.getUrl());
					}
				}
			});
		
		
		// A 12 dp right padding is converted to pixels for the current density.
		ToolBarManager.getInstance().setRightPadding(UnitUtil.dip2px(mActivity, 12));
	
	}
	
	/**
	 * Skipped while the banner is not bound; the ad lifecycle callbacks are left empty.
	 */
	private void loadAd() {
		if( adBannerView != null ){
			new AdHelper(mActivity,adBannerView).loadCommonAd(AD_TYPE, true,new AdHelper.AdCallback() {
				
				@Override
				public void adStart() {
					
				}
				
				@Override
				public void adShow() {
					
				}
				
				@Override
				public void adEnd() {
					
				}
			});
		}
	}

	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Repeated rapid taps are ignored before any action runs.
			if (FastClickUtil.isFastClick()) {
				return;
			}
			switch (v.getId()) {
			case R.id.ll_phone: {
				// Asks for confirmation, then starts ACTION_CALL with a tel: URI, which on Android
				// needs the CALL_PHONE permission; with no shop or no number, a toast is shown
				// instead.
				if (mShop != null
						&& StringUtils.isNotEmpty(mShop.getShopTele())) {
					final String phoneno = mShop.getShopTele();
					SweetAlertDialog sa = new SweetAlertDialog(mActivity,
							SweetAlertDialog.NORMAL_TYPE);
					sa.setTitleText("拨打电话提示").setContentText("是否拨打：" + phoneno + "?")
							.showCancelButton(true).setCancelText("取消")
							.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
								}
							}).setConfirmText("拨打")
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.dismiss();
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneno));
									mActivity.startActivity(intent);
								}
							});
					sa.show();
				} else {
					ToastHelper.showToastShort(mActivity,
							R.string.string_no_shop_phone);
				}
				break;
			}
			// Opens the HTML page for the same CLUB group but the Program subtype.
			case R.id.ll_btn1:

				// 健身课程介绍

				ActivityStartHelper.goNestHtmlFragment(mActivity,
						getString(R.string.string_title_kechengjieshao), TYPE , SUBTYPE_PROGRAM , v);

				break;
			case R.id.ll_btn2:
				// Opens the purchase page only when isLoginDialog returns true.
				if (mLoginHelper.isLoginDialog()) {
					// 购买健身课程
					ActivityStartHelper.goActivityWhickNestSomefragment(
							mActivity, BuyFitnessCourseFragment.class, v);
				}
				break;
			case R.id.ll_btn3:
				if (mLoginHelper.isLoginDialog()) {
					// 我的健身课程
					ActivityStartHelper
							.goMemberBoughtItemsFragment(
									mActivity,
									mActivity
											.getString(R.string.fragment_title_wodejianshenkecheng),
									mTypeId, v);

				}
				break;
			case R.id.ll_position:
				// The floor id and object id of the first shop number are passed to the map as
				// strings.
				if (mShopNumber != null) {

					String floorId = String.valueOf(mShopNumber
							.getFloorId());
					String mapSid = String.valueOf(mShopNumber
							.getObjectId());
					new BrowserJSInterface(mActivity).gotoBradetecMap(
							floorId, mapSid, false);
				} else {
					ToastHelper
							.showToastShort(mActivity,
									R.string.fragment_map_location_address_fail);
				}

				break;
			// Swaps the summary for the full WebView and picks its zoom from the screen density:
			// 240 dpi gives FAR, 160 gives MEDIUM, and any other value, for example 320, gives
			// CLOSE.
			case R.id.rl_outline: // 点击显示全部
				rl_outline.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
				DisplayMetrics dm = getResources().getDisplayMetrics();
				int density = dm.densityDpi;
				if( density == 240){
					mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
				}else if( density == 160 ){
					mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
				}else{
					mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
				}
				break;
			default:
				break;
			}
		}

	}
	
	@Override
	public void onPause() {
		super.onPause();
		//友盟页面统计
		if(LifeCycleManager.checkLifeCycle(this.getClass().getName(), "onPause") ) {
		MobclickAgent.onPageEnd(mPageName);
	}
	}

	@Override
	public void onResume() {
		super.onResume();
		//友盟页面统计
		if(LifeCycleManager.checkLifeCycle(this.getClass().getName(), "onResume") ) {
		MobclickAgent.onPageStart(mPageName);
	}
	}

}
