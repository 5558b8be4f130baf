/*
 * Builds the shop home screen as a fragment: onCreateView inflates the layout, places a content
 * view inside a pull-to-refresh list, sets up the shared toolbar and starts the first load. Each
 * refresh fetches the home JSON through HttpGetCacheHelper, parses it with Gson in formatJSON, and
 * fills the goods-type slots, the column strip and the goods list, while the ad banner loads on
 * its own. The host info taken from a response is kept in apiHostInfo and used by the adapters and
 * icon URLs, so parsing has to finish before rendering. On resume, a logged-in user's cart count
 * is fetched to set the toolbar badge, and the loading dialog is shown for each home request and
 * dismissed on success, on failure or on stop.
 */
package com.bradetec.kingmo.fragment.eshop;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.adapter.HomeAdapter;
import com.bradetec.kingmo.adapter.eshop.EshopHomeColnumAdapter;
import com.bradetec.kingmo.adapter.eshop.ShangPinAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.CartItemCount;
import com.bradetec.kingmo.bean.EshopColumns;
import com.bradetec.kingmo.bean.EshopGoodSeckill;
import com.bradetec.kingmo.bean.EshopGoodsType;
import com.bradetec.kingmo.bean.EshopHomeInfo;
import com.bradetec.kingmo.bean.Goods;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.AdHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.weibo.helper.common.BitmapShowHelper;
import com.bradetec.kingmo.helper.common.JSONTools;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.manager.LifeCycleManager;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.AdBannerScroller;
import com.bradetec.library.utils.UnitUtil;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class EshopFragment extends Fragment {

	/**
	 * 页面名称(用于统计)
	 */
	private final String mPageName = this.getClass().getName();
	/**
	 * Root view inflated in onCreateView, which is also passed to ToolBarManager.init each time
	 * the toolbar is rebound to this page.
	 */
	View mView;
	/**
	 * Content inflated without a parent and shown through HomeAdapter inside the pull-to-refresh
	 * list; every section view this class looks up is searched for inside it.
	 */
	View innerView;
	FragmentActivity mActivity;
	QuickReturnHeaderHelperOfPTRListView mQRHhelper;
	ListView mListView;
	PullToRefreshListView2 mPullListView;
	RelativeLayout homeViewContentContainer;

	BaseAdapter mAdapterSeckill;
	BaseAdapter mAdapterGoods;
	/**
	 * 服务器信息
	 */
	APIHostInfo apiHostInfo;

	/**
	 * 登录帮助工具
	 */
	LoginHelper mLoginHelper;
	LinearLayout ll_colmuns;
	LinearLayout ll_home_seckill;
	LinearLayout ll_home_goods;
	LinearLayout ll_home_goodstype;
	GridView lv_seckills;
	ListView lv_goods;
	/**
	 * Created once in onAttach, so it already exists when onCreateView triggers the first
	 * showLoading.
	 */
	Dialog mLoadingDialog;

	List<EshopColumns> mListColumns;
	List<EshopGoodSeckill> mListSeckill;
	EshopHomeColnumAdapter mAdapterColnum;

	List<Goods> mListGoods;

	AdBannerScroller adBannerView;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast requires a FragmentActivity host; this reference is then used for inflating,
		// dialogs, HTTP helpers and starting activities.
		mActivity = (FragmentActivity) context;
		mLoginHelper = new LoginHelper(mActivity);
		mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		mView = inflater.inflate(R.layout.fragment_eshop, container,
				false);
		// initView must run before refreshPull, because parsing fills views inside innerView and
		// loadAd does nothing while adBannerView is still null.
		initView();
		setToolBar();
		refreshPull();
		return mView;
	}

	private void initView() {

		// The helper builds the header-and-list layout, whose view is then added into the content
		// container of the fragment layout.
		mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity,
				R.layout.fragment_home_content_qrh, 0);
		View _view = mQRHhelper.createView();
		homeViewContentContainer = (RelativeLayout) mView
				.findViewById(R.id.content);
		homeViewContentContainer.addView(_view);

		mQRHhelper.hideNoDataView();
		mListView = mQRHhelper.getListView();
		mPullListView = mQRHhelper.getPullListView();
		// 属性设置
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(false);
		mPullListView.setPullRefreshEnabled(true);
		// 列表操作
		mQRHhelper.setCallback(new ListViewPTRCallback() {
			@Override
			public void onPullDownToRefresh() {
				refreshPull();
			}

			@Override
			public void onPullUpToRefresh() {
			}
		});
		innerView = LayoutInflater.from(mActivity).inflate(
				R.layout.fragment_eshop_content, null, false);
		// The list displays innerView through HomeAdapter, so pulling the list down refreshes the
		// sections held in that view.
		mListView.setAdapter(new HomeAdapter(mActivity,innerView));
		mListView.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
		initInnerView();
	}

	/**
	 * Runs on first creation and on each pull-down, sending the home request and reloading the
	 * banner, two independent loads.
	 */
	private void refreshPull() {
		requestList();
		this.loadAd();
	}

	private void initInnerView() {
		adBannerView = (AdBannerScroller) innerView
				.findViewById(R.id.adBannerView);
		lv_seckills = (GridView) innerView.findViewById(R.id.gv_seckills);
		lv_goods = (ListView) innerView.findViewById(R.id.lv_goods);
		ll_colmuns = (LinearLayout) innerView.findViewById(R.id.ll_colmuns);
		ll_home_goodstype = (LinearLayout) innerView
				.findViewById(R.id.ll_home_goodstype);
		// The goods-type, goods and seckill sections start hidden; showGoodsTypes and showGoods
		// make the first two visible once their data arrives, so a failed or empty response leaves
		// them hidden.
		ll_home_goodstype.setVisibility(View.GONE);
		ll_home_goods = (LinearLayout) innerView
				.findViewById(R.id.ll_home_goods);
		ll_home_goods.setVisibility(View.GONE);
		ll_home_seckill = (LinearLayout) innerView
				.findViewById(R.id.ll_home_seckill);
		ll_home_seckill.setVisibility(View.GONE);
	}

	
	private void requestList() {
		HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(
				mActivity);
		// The dialog goes up before the request, and all three callbacks below call hideLoading.
		this.showLoading();
		String url = "https://m.mall.example/shop/api/v1/eshop/home";
		httpGetCacheHelper
				.loadFromHttpFirst(url, new HttpGetCacheCallback<String>() {
					@Override
					public void onHttpSuccess(ResponseInfo<String> responseInfo) {
						hideLoading();
						formatJSON(responseInfo.result);
					}

					@Override
					public void onCacheSuccess(String responseInfo) {
						hideLoading();
						formatJSON(responseInfo);
					}

					@Override
					public void onHttpFailure(HttpException error, String msg) {
						hideLoading();
					}
				});
	}

	private void formatJSON(String mJSON) {

		// Stays null when parsing fails or the result has no item, in which case no section is
		// touched.
		EshopHomeInfo eshopHomeInfo = null;
		try {
			@SuppressWarnings("rawtypes")
			APIResultInfo apiResultInfo = new APIResultInfo();
			Gson gson = new Gson();
			// The TypeToken makes Gson build the item as EshopHomeInfo; only JsonSyntaxException
			// is caught here, so other runtime errors from parsing propagate.
			apiResultInfo = gson.fromJson(mJSON,
					new TypeToken<APIResultInfo<EshopHomeInfo>>() {
					}.getType());
			if (apiResultInfo != null) {
				eshopHomeInfo = (EshopHomeInfo) apiResultInfo.getItem();
				// apiHostInfo is replaced before the show methods run because the column adapter,
				// goods adapter and icon URLs are built from it.
				apiHostInfo = apiResultInfo.getApiHostInfo();
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		// Each section is updated only when its list is present; a missing list leaves whatever
		// the previous load showed.
		if (eshopHomeInfo != null) {

			List<EshopGoodsType> eshopGoodsTypes = eshopHomeInfo
					.getGoodsTypes();
			if (eshopGoodsTypes != null) {
				showGoodsTypes(eshopGoodsTypes);
			}
			List<EshopColumns> eshopColumnsList = eshopHomeInfo.getColumns();
			if (eshopColumnsList != null) {
				showEshopColumns(eshopColumnsList);
			}

			if(eshopHomeInfo.getGoods()!=null){
				showGoods(eshopHomeInfo.getGoods());
			}

		}
	}

	private void showEshopColumns(List<EshopColumns> eshopColumnsList) {
		// Each call builds a new adapter, which adds its item views into ll_colmuns through
		// addToParentView.
		mListColumns = eshopColumnsList;
		if (mListColumns != null) {
			mAdapterColnum = new EshopHomeColnumAdapter(mActivity,
					mListColumns, apiHostInfo);
			mAdapterColnum.addToParentView(ll_colmuns);
		}
	}

	/**
	 * The section becomes visible only for a non-null list. Each call sets a new adapter holding
	 * the new list.
	 */
	private void showGoods(List<Goods> goodsList) {
		mListGoods = goodsList;
		if (mListGoods != null) {
			ll_home_goods.setVisibility(View.VISIBLE);
			mAdapterGoods = new ShangPinAdapter(mActivity, mListGoods,
					apiHostInfo);
			lv_goods.setAdapter(mAdapterGoods);
		}
	}

	/**
	 * 显示商品分类
	 */
	private void showGoodsTypes(final List<EshopGoodsType> eshopGoodsTypes) {
		// Eight fixed slots, each with a container, a name label and an icon, matched by index to
		// the first eight goods types.
		LinearLayout ll_type_name_1 = (LinearLayout) innerView
				.findViewById(R.id.ll_type_name_1);
		LinearLayout ll_type_name_2 = (LinearLayout) innerView
				.findViewById(R.id.ll_type_name_2);
		LinearLayout ll_type_name_3 = (LinearLayout) innerView
				.findViewById(R.id.ll_type_name_3);
		LinearLayout ll_type_name_4 = (LinearLayout) innerView
				.findViewById(R.id.ll_type_name_4);
		LinearLayout ll_type_name_5 = (LinearLayout) innerView
				.findViewById(R.id.ll_type_name_5);
		LinearLayout ll_type_name_6 = (LinearLayout) innerView
				.findViewById(R.id.ll_type_name_6);
		LinearLayout ll_type_name_7 = (LinearLayout) innerView
				.findViewById(R.id.ll_type_name_7);
		LinearLayout ll_type_name_8 = (LinearLayout) innerView
				.findViewById(R.id.ll_type_name_8);

		TextView tv_type_name_1 = (TextView) innerView
				.findViewById(R.id.tv_type_name_1);
		TextView tv_type_name_2 = (TextView) innerView
				.findViewById(R.id.tv_type_name_2);
		TextView tv_type_name_3 = (TextView) innerView
				.findViewById(R.id.tv_type_name_3);
		TextView tv_type_name_4 = (TextView) innerView
				.findViewById(R.id.tv_type_name_4);
		TextView tv_type_name_5 = (TextView) innerView
				.findViewById(R.id.tv_type_name_5);
		TextView tv_type_name_6 = (TextView) innerView
				.findViewById(R.id.tv_type_name_6);
		TextView tv_type_name_7 = (TextView) innerView
				.findViewById(R.id.tv_type_name_7);
		TextView tv_type_name_8 = (TextView) innerView
				.findViewById(R.id.tv_type_name_8);

		ImageView iv_type_icon_1 = (ImageView) innerView
				.findViewById(R.id.iv_type_icon_1);
		ImageView iv_type_icon_2 = (ImageView) innerView
				.findViewById(R.id.iv_type_icon_2);
		ImageView iv_type_icon_3 = (ImageView) innerView
				.findViewById(R.id.iv_type_icon_3);
		ImageView iv_type_icon_4 = (ImageView) innerView
				.findViewById(R.id.iv_type_icon_4);
		ImageView iv_type_icon_5 = (ImageView) innerView
				.findViewById(R.id.iv_type_icon_5);
		ImageView iv_type_icon_6 = (ImageView) innerView
				.findViewById(R.id.iv_type_icon_6);
		ImageView iv_type_icon_7 = (ImageView) innerView
				.findViewById(R.id.iv_type_icon_7);
		ImageView iv_type_icon_8 = (ImageView) innerView
				.findViewById(R.id.iv_type_icon_8);

		// The section becomes visible, and a tap on its background opens ShangPinFragment without
		// a type id.
		ll_home_goodstype.setVisibility(View.VISIBLE);
		ll_home_goodstype.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityStartHelper.goActivityWhickNestSomefragment(mActivity,
						ShangPinFragment.class, v);
			}
		});

		// Each slot reads one index; when the list is shorter, get throws and the empty catch
		// leaves that slot as laid out. With three types, slots 1 to 3 are filled and slots 4 to 8
		// are untouched, and types after the eighth are never shown.
		try {
			final EshopGoodsType eshopGoodsType = eshopGoodsTypes
					.get(0);
			showGoodsType(eshopGoodsType, tv_type_name_1, iv_type_icon_1,
					ll_type_name_1);
		} catch (Exception e) {
		}
		try {
			EshopGoodsType eshopGoodsType = eshopGoodsTypes
					.get(1);
			showGoodsType(eshopGoodsType, tv_type_name_2, iv_type_icon_2,
					ll_type_name_2);
		} catch (Exception e) {
		}
		try {
			EshopGoodsType eshopGoodsType = eshopGoodsTypes
					.get(2);
			showGoodsType(eshopGoodsType, tv_type_name_3, iv_type_icon_3,
					ll_type_name_3);
		} catch (Exception e) {
		}
		try {
			EshopGoodsType eshopGoodsType = eshopGoodsTypes
					.get(3);
			showGoodsType(eshopGoodsType, tv_type_name_4, iv_type_icon_4,
					ll_type_name_4);
		} catch (Exception e) {
		}
		try {
			EshopGoodsType eshopGoodsType = eshopGoodsTypes
					.get(4);
			showGoodsType(eshopGoodsType, tv_type_name_5, iv_type_icon_5,
					ll_type_name_5);
		} catch (Exception e) {
		}
		try {
			EshopGoodsType eshopGoodsType = eshopGoodsTypes
					.get(5);
			showGoodsType(eshopGoodsType, tv_type_name_6, iv_type_icon_6,
					ll_type_name_6);
		} catch (Exception e) {
		}
		try {
			EshopGoodsType eshopGoodsType = eshopGoodsTypes
					.get(6);
			showGoodsType(eshopGoodsType, tv_type_name_7, iv_type_icon_7,
					ll_type_name_7);
		} catch (Exception e) {
		}
		try {
			EshopGoodsType eshopGoodsType = eshopGoodsTypes
					.get(7);
			showGoodsType(eshopGoodsType, tv_type_name_8, iv_type_icon_8,
					ll_type_name_8);
		} catch (Exception e) {
		}
	}

	/**
	 * 显示其中一个商品分类
	 */
	private void showGoodsType(
			final EshopGoodsType eshopGoodsType,
			TextView tv_type_name, ImageView iv_type_icon,
			LinearLayout ll_type) {
		try {
			// The name is set first, so if apiHostInfo is null the formatURL call throws, the
			// exception is swallowed, and the slot shows its name with no icon and no click
			// listener.
			tv_type_name.setText(eshopGoodsType.getName());
			String icon = JSONTools.formatURL(eshopGoodsType.getIcon(),
					apiHostInfo.getSchema(), apiHostInfo.getHost(),apiHostInfo.getContextPath());
			BitmapShowHelper.show(mActivity, iv_type_icon, icon);
			ll_type.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String bundleName = "bundle";
					Bundle bundle = new Bundle();
					// The clicked type's id goes under "typeid" inside a Bundle passed with the
					// name "bundle", so the opened screen receives which type was chosen.
					bundle.putInt("typeid", eshopGoodsType.getId());
					ActivityStartHelper.goActivityWhickNestSomefragment(
							mActivity, ShangPinFragment.class, v, bundleName,
							bundle);
				}
			});

		} catch (Exception e) {

		}

	}

	@Override
	public void onStop() {
		// A dialog still showing when the fragment stops is dismissed here; any failure is only
		// logged.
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
			if (mLoadingDialog != null)
				mLoadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void hideLoading() {
		try {
			// The isShowing check skips dismissing a dialog that was never shown or is already
			// closed.
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setToolBar() {
		// ToolBarManager is a shared instance, so it is first bound to this activity and view
		// before the title and buttons are set.
		ToolBarManager.getInstance().init(mActivity, mView);
		ToolBarManager.getInstance().setTitle(
				getString(R.string.fragment_eshop_title));
		// 如果不是主页面
		if (!(mActivity instanceof MainActivity)) {
			// The back arrow is added only when the host is not MainActivity, and it finishes the
			// host activity.
			ToolBarManager.getInstance().setLeft(R.mipmap.ic_title_back,
					null, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mActivity.finish();
						}
					});
		}
		ToolBarManager.getInstance().setRightPre(R.mipmap.ic_title_search,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						search();
					}
				});
		ToolBarManager.getInstance().setRight(R.mipmap.ic_shopingcart,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The cart opens only when redirectLoginPageIfNotLogin returns true;
						// otherwise the decision is left to the login helper.
						if (mLoginHelper.redirectLoginPageIfNotLogin()) {
							ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, GouWuCheFragment.class, v);
						}
					}
				});
		// 14 dp is converted to pixels for the current screen density.
		ToolBarManager.getInstance().setRightPadding(
				UnitUtil.dip2px(mActivity, 14));
	}

	/**
	 * 加载广告
	 */
	private void loadAd() {
		if (adBannerView != null) {
			// A new AdHelper is created on each call and fills adBannerView through
			// loadGoodAd(true, null).
			AdHelper mAdHelper = new AdHelper(mActivity, adBannerView);
			mAdHelper.loadGoodAd(true, null);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// 生命周期管理
		if (LifeCycleManager.checkLifeCycle(this.getClass().getName(),
				"onPause")) {
			// Analytics page end and banner pause run only when LifeCycleManager.checkLifeCycle
			// allows this class's onPause.
			MobclickAgent.onPageEnd(mPageName);
			if (adBannerView != null) {
				adBannerView.onPause();
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Gated the same way; the banner is reloaded only when it reports itself stopped, for
		// example after onPause paused it.
		if (LifeCycleManager.checkLifeCycle(this.getClass().getName(),
				"onResume")) {
			MobclickAgent.onPageStart(mPageName);
			if (adBannerView != null && adBannerView.isStop()) {
				loadAd();
			}
			// A logged-in user's badge comes from the server, while a logged-out user's badge is
			// hidden; isAdded keeps a detached fragment from touching the toolbar.
			if (mLoginHelper.isLogin()) {
				this.requestGouwucheCount();
			} else {
				if (isAdded()) {
					ToolBarManager.getInstance().init(mActivity, mView);
					ToolBarManager.getInstance().setRightBadgeHide();
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}



	/**
	 * Opens the search screen with the fixed arguments 2 and null.
	 */
	public void search() {
		ActivityStartHelper.goActivitySearch(mActivity, 2, null);
	}

	/**
	 * 查询购物车数量
	 */
	private void requestGouwucheCount() {

		// The logged-in user's id fills the %1$s placeholder in the request path.
		String url = String
				.format("https://m.mall.example/shop/api/v1/member/%1$s/eshop/cart/items/count",
						mLoginHelper.getUserID());

		HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
		// Only the network result counts here: the cache callback is empty, and a failure passes
		// null so the badge is hidden.
		httpGetCacheHelper.loadFromHttpOnly(url,new HttpGetCacheCallback<String>() {
			@Override
			public void onHttpSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				requestGouwucheCount(result);
			}

			@Override
			public void onCacheSuccess(String responseInfo) {
			}

			@Override
			public void onHttpFailure(HttpException error, String msg) {
				requestGouwucheCount(null);
			}
		});
	}

	/**
	 * Overload that parses the cart-count response; a null argument, as passed on failure, goes
	 * straight to hiding the badge.
	 */
	private void requestGouwucheCount(String mJSON) {

		try {
			if (mJSON != null) {
				Gson gson = new Gson();
				APIResultInfo<CartItemCount> apiInfo = gson.fromJson(mJSON,
						new TypeToken<APIResultInfo<CartItemCount>>() {
						}.getType());
				// This also replaces apiHostInfo with the host parts of the cart response, so
				// later icon URLs and adapters use whichever response arrived last.
				apiHostInfo = new APIHostInfo(apiInfo.getSchema(),
						apiInfo.getHost(),apiInfo.getContextPath());
				CartItemCount cartItemCount = apiInfo.getItem();
				// A count of 3 shows a badge of 3, while a count of 0 or a missing item hides the
				// badge.
				if (cartItemCount != null && cartItemCount.getCount() > 0) {
					if (isAdded()) {
						// The shared toolbar instance is rebound to this page's activity and view
						// before its badge is changed, so the change targets this fragment's
						// toolbar.
						ToolBarManager.getInstance().init(mActivity, mView);
						ToolBarManager.getInstance().setRightBadgeDisplay(
								cartItemCount.getCount());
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
			// Any exception, such as a null parse result reaching getSchema, is only logged and
			// leaves the badge as it was.
			e.printStackTrace();
		}
	}
}
