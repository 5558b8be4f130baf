/*
 * Shows the cart's item list, loaded page by page from the server for the cart id that EshopHelper
 * resolves or binds on each resume. Responses are parsed into a shared list, which backs a
 * GouWuCheAdapter created on the first non-empty page. A bottom bar sums the quantity and price of
 * the selected items and sends them to checkout. A toolbar toggle switches between checkout and
 * delete layouts. Pull-down, resume and a broadcast all reset state and reload from page 0, and a
 * sequence number drops responses from earlier cycles.
 */
package com.bradetec.kingmo.fragment.eshop;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.eshop.GouWuCheAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.EshopCartItemInfo;
import com.bradetec.kingmo.bean.EshopCartItemJavascript;
import com.bradetec.kingmo.bean.EshopSKU;
import com.bradetec.kingmo.callback.GetCartidOrBindCallback;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.helper.EshopHelper;
import com.bradetec.kingmo.helper.TemplatePagesHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListViewSlide;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListViewSlide;
import com.bradetec.library.view.slidelistview.SlideListView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GouWuCheFragment extends BaseFragment implements OnClickListener {

	/**
	 * Any broadcast with this action makes RefreshReceiver drop the local list and reload from the
	 * first page.
	 */
	public static String BROADCAST_ACTION_NAME_REFRESH = "android.intent.action.GouwucheFragment.BROADCAST_ACTION_NAME_REFRESH";// 刷新页面

	/**
	 * Index of the first page; page counters are rolled back toward it on failure but never below
	 * it.
	 */
	private final int iPageDefault = 0;
	private int iPage = 0; // 当前页码
	private int iPageSize = 20; // 分页加载用到的每页的数量
	/**
	 * Each callback compares its captured copy with this value. For example, if page 0 is
	 * requested at seq 3 and a pull-down raises it to 4 before the reply, the seq-3 reply is
	 * ignored.
	 */
	private int mRequestSeq = 0; // 列表重置序号，用于忽略过期的响应
	/**
	 * Set true on HTTP failure or parse error and false on HTTP success; it is passed to the
	 * load-more footer and no-data view.
	 */
	private Boolean mServerConnectionError; // 服务器连接是否有错误
	private FragmentActivity mActivity;
	private Dialog mLoadingDialog;

	private View mView;
	private LinearLayout mViewContainer;
	private QuickReturnHeaderHelperOfPTRListViewSlide mQRHhelper;
	private PullToRefreshListViewSlide mPullListView;
	private SlideListView mListView;
	private List<EshopCartItemInfo> mInfoList;
	private GouWuCheAdapter mAdapter;
	private APIHostInfo apiHostInfo; // 服务器返回的接口地址信息对象，包括图片服务器地址等

	private EshopHelper mEshopHelper;

	private LinearLayout ll_area_delete;// 删除商品时显示
	private LinearLayout ll_area_normal;// 正常显示部分
	private CheckBox chk_bottom_all;
	private LinearLayout ll_bottom_jifen;
	private TextView tv_bottom_jifen;
	private TextView tv_bottom_jijian;
	private Button btn_bottom_duihuan;

	private CheckBox chk_bottom_all_2;
	private Button btn_bottom_shanchu;

	/**
	 * Toggle state of chk_bottom_all, kept apart from the box's own checked state;
	 * gouwucheSelectChange rewrites it to match the selection.
	 */
	private boolean isCheckedAll = false;
	/**
	 * Toggle state of the delete-area checkbox; only its own click listener changes it.
	 */
	private boolean isCheckedAll2 = false;
	/**
	 * Running total of unit price times count over the selected items, recomputed from zero on
	 * each selection change.
	 */
	private double dTotalCredit = 0;

	/**
	 * The same name is passed to onPageStart and onPageEnd so the analytics start and end calls
	 * pair up.
	 */
	private final String mPageName = getClass().getName();

	public GouWuCheFragment() {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a FragmentActivity or this cast throws; the dialog and helper are built
		// here so they exist before any request.
		mActivity = (FragmentActivity) context;
		mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
		mEshopHelper = new EshopHelper(mActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_eshop_gouwuche, container,
				false);
		setToolBar();
		initView();
		// Registered here and released in onDestroy; the guard inside registerReceiver avoids a
		// second registration if the view is recreated.
		registerReceiver();
		return mView;
	}

	/**
	 * 初始化Views
	 */
	private void initView() {
		mViewContainer = (LinearLayout) mView.findViewById(R.id.content);

		// 创建带有顶部视图缩放功能的ListView容器视图，并包含尾部加载更多视图
		mQRHhelper = new QuickReturnHeaderHelperOfPTRListViewSlide(mActivity,
				R.layout.fragment_home_content_qrh, 0);
		View view = mQRHhelper.createView();
		mViewContainer.addView(view);
		// 获取ListView对象
		mListView = mQRHhelper.getListView();
		// 获取下拉刷新视图对象，用来配置相关功能
		mPullListView = mQRHhelper.getPullListView();
		// Further pages load by scrolling to the end instead of pulling up; pull-down refreshes
		// the whole list.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setPullRefreshEnabled(true);
		// 在下拉刷新、加载更多回调方法中重新请求列表数据
		mQRHhelper.setCallback(new ListViewPTRCallback() {
			@Override
			public void onPullDownToRefresh() {
				// Reset first so page 0 replaces the list instead of being appended to it.
				resetRequest();
				requestList();
			}

			@Override
			public void onPullUpToRefresh() {
				// The page is advanced before the request; formatJSON steps it back if the load
				// fails.
				iPage += 1; // 当前页码加1
				requestList();
			}
		});

		chk_bottom_all = (CheckBox) mView.findViewById(R.id.chk_bottom_all);
		chk_bottom_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles on the stored flag rather than the checkbox state; while no adapter
				// exists, the click changes nothing.
				if (isCheckedAll) {
					if (mAdapter != null) {
						mAdapter.unSelectAll();
						isCheckedAll = false;
					}
				} else {
					if (mAdapter != null) {
						mAdapter.selectAll();
						isCheckedAll = true;
					}
				}
			}
		});
		chk_bottom_all_2 = (CheckBox) mView.findViewById(R.id.chk_bottom_all_2);
		chk_bottom_all_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isCheckedAll2) {
					if (mAdapter != null) {
						mAdapter.unSelectAll();
						isCheckedAll2 = false;
					}
				} else {
					if (mAdapter != null) {
						mAdapter.selectAll();
						isCheckedAll2 = true;
					}
				}
			}
		});
		ll_bottom_jifen = (LinearLayout) mView
				.findViewById(R.id.ll_bottom_jifen);
		tv_bottom_jifen = (TextView) mView.findViewById(R.id.tv_bottom_jifen);
		tv_bottom_jijian = (TextView) mView.findViewById(R.id.tv_bottom_jijian);
		btn_bottom_duihuan = (Button) mView.findViewById(R.id.btn_bottom_duihuan);
		btn_bottom_duihuan.setOnClickListener(this);
		btn_bottom_shanchu = (Button) mView.findViewById(R.id.btn_bottom_shanchu);
		btn_bottom_shanchu.setOnClickListener(this);

		ll_area_delete = (LinearLayout) mView.findViewById(R.id.ll_area_delete);
		ll_area_normal = (LinearLayout) mView.findViewById(R.id.ll_area_normal);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bottom_duihuan:
			// mAdapter is non-null whenever mInfoList has items, because formatJSON creates it in
			// that case.
			if (mInfoList != null && mInfoList.size() > 0) {
				List<Integer> mSelectedId = mAdapter.getSeletedId();
				if (mSelectedId == null || mSelectedId.size() == 0) {
					ToastHelper.showToastShort(mActivity,
							getString(R.string.fragment_eshop_gouwuche_qingxuanze));
				} else {
					List<EshopCartItemJavascript> list = new ArrayList<EshopCartItemJavascript>();
					// Items are collected in list order; indexOf matches ids with equals, and null
					// entries are skipped.
					for (EshopCartItemInfo info : mInfoList) {
						if (info != null) {
							if (mSelectedId.indexOf(info.getId()) >= 0) {
								// Per-item try: an item whose SKU is missing throws here and is
								// left out, while the rest are still collected.
								try {
									EshopCartItemJavascript eshopCartItemJavascript = new EshopCartItemJavascript();
									eshopCartItemJavascript.setCartItemId(info.getId());
									eshopCartItemJavascript.setCount(info.getCount());
									eshopCartItemJavascript.setSkuId(info.getSku().getId());
									list.add(eshopCartItemJavascript);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
					new TemplatePagesHelper(mActivity).goActivityEshopCartPay(mActivity, list, v);
				}
			} else {
				ToastHelper.showToastShort(mActivity,
						getString(R.string.fragment_gouwuche_shayemeiyou));
			}
			break;
		case R.id.btn_bottom_shanchu:
			// The adapter performs the deletion and reports progress through the startDelte and
			// endDelete callbacks.
			if (mAdapter != null && mInfoList != null && mInfoList.size() > 0) {
				mAdapter.delete();
			}
			break;
		}
	}
	/** 重置所有本地数据 */
	private void resetRequest() {
		// Clearing the list and adapter makes the next non-empty response build a new adapter
		// around a new list. Passing null to gouwucheSelectChange hides the totals and unchecks
		// chk_bottom_all.
		mInfoList = null;
		iPage = iPageDefault;
		mRequestSeq++;
		mAdapter = null;
		gouwucheSelectChange(null);
	}

	/** 发起请求：获取最新商品列表 */
	private void requestList() {
		showLoading();
		// The cart id is filled into the path, then paging parameters are appended with "?" or "&"
		// depending on whether a query exists. Page 2 gives "?page=2&pagesize=20".
		String url = String.format("https://mall.example/api/v1/eshop/cart/%1$s/list", mEshopHelper.getCartId());
		if (url.contains("?")) {
			url += "&page=" + iPage + "&pagesize=" + iPageSize;
		} else {
			url += "?page=" + iPage + "&pagesize=" + iPageSize;
		}
		// Captures the reset cycle this request belongs to.
		final int seq = mRequestSeq;
		HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(
				mActivity);
		httpGetCacheHelper.loadFromHttpOnly(url,
				new HttpGetCacheCallback<String>() {
					@Override
					public void onHttpSuccess(final ResponseInfo<String> responseInfo) {
						// A stale reply returns before touching the dialog or the list, so it
						// cannot append into a list from a newer cycle.
						if (seq != mRequestSeq) {
							return;
						}
						hideLoading();
						mServerConnectionError = false;
						String result = responseInfo.result; // 获取服务器的返回结果
						formatJSON(result);
					}

					@Override
					public void onHttpFailure(HttpException error,
							String msg) {
						if (seq != mRequestSeq) {
							return;
						}
						mServerConnectionError = true;
						hideLoading();
						// A null body sends formatJSON down its failure branch, which rolls back
						// the page counter.
						formatJSON(null);
					}

					@Override
					public void onCacheSuccess(String responseInfo) {
						// The cache path only closes the dialog and does not parse data.
						hideLoading();
					}
				});
	}
	/** 解析列表数据 */
	private void formatJSON(String mJSON) {
		try {
			if (mJSON != null) {
				Gson gson = new Gson();
				APIResultInfo<List<EshopCartItemInfo>> apiInfo = gson
						.fromJson(
								mJSON,
								new TypeToken<APIResultInfo<List<EshopCartItemInfo>>>() {
								}.getType());
				// Host info comes from the response envelope; only the adapter built on the first
				// non-empty page receives it.
				apiHostInfo = new APIHostInfo(apiInfo.getSchema(),
						apiInfo.getHost(), apiInfo.getContextPath());
				List<EshopCartItemInfo> mList = apiInfo.getItems();
				// The first page takes over the returned list, and later pages are appended into
				// that same list object before notifyDataSetChanged.
				if (mList != null) {
					if (mInfoList == null) {
						mInfoList = mList;
					} else {
						mInfoList.addAll(mList);
					}
				}
				// A non-empty page means more may follow. An empty page after the first marks the
				// end. An empty first page only leads to the no-data view.
				if (mList != null && mList.size() > 0) {
					mPullListView.setHasMoreData(true);
				} else {
					if (iPage > iPageDefault) {
						mPullListView.setHasMoreData(false, mServerConnectionError);
					}
				}
			} else if (iPage > iPageDefault) {
				mPullListView.setHasMoreData(false, mServerConnectionError);
				iPage -= 1;
			}
			if (mInfoList != null && mInfoList.size() > 0) {
				// The adapter is created once per reset cycle. Its callbacks route selection
				// changes to the bottom bar, an emptied list to the no-data view, and delete
				// progress to the dialog, leaving delete mode when done.
				if (mAdapter == null) {
					mAdapter = new GouWuCheAdapter(mActivity, mInfoList,
							apiHostInfo, new GouWuCheSelectCallback() {
								@Override
								public void selectChange(List<Integer> mSelectedId) {
									gouwucheSelectChange(mSelectedId);
								}

								@Override
								public void listIsNull() {
									mQRHhelper.showNoDataView(mServerConnectionError);
								}

								@Override
								public void startDelte() {
									showLoading();
								}

								@Override
								public void endDelete() {
									hideLoading();
									deleteModeOut();
								}
							});
					mListView.setAdapter(mAdapter);
					// Every item starts out selected when the list first appears.
					mAdapter.selectAll();
				} else {
					mAdapter.notifyDataSetChanged();
				}
				mQRHhelper.hideNoDataView();
			} else {
				mQRHhelper.showNoDataView(mServerConnectionError);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mServerConnectionError = true;
			if (iPage > iPageDefault) {
				iPage -= 1;
			}
			if (mInfoList == null || mInfoList.size() == 0) {
				mQRHhelper.showNoDataView(mServerConnectionError);
			}
		}
	}

	/**
	 * Recomputes the bottom bar from the selected ids. A null or empty selection, or an empty
	 * list, hides both totals and clears the select-all state.
	 */
	private void gouwucheSelectChange(List<Integer> mSelectedId) {
		if (mSelectedId == null || mSelectedId.size() == 0 || mInfoList == null || mInfoList.size() == 0) {
			tv_bottom_jijian.setVisibility(View.GONE);
			ll_bottom_jifen.setVisibility(View.GONE);
			isCheckedAll = false;
			chk_bottom_all.setChecked(false);
		} else {
			// Select-all is judged by comparing sizes only.
			if (mInfoList.size() == mSelectedId.size()) {
				isCheckedAll = true;
				chk_bottom_all.setChecked(true);
			} else {
				isCheckedAll = false;
				chk_bottom_all.setChecked(false);
			}
			dTotalCredit = 0;
			int count = 0;
			// For each selected id, the first item with that id adds its count, then its discount
			// price when isDiscount is set or its regular price otherwise, times the count. The
			// count is added before the price string is parsed, so an unparsable price still
			// counts quantity but adds nothing to the total. For example, price "12.5" ×2 plus
			// discount "3" ×1 gives a total of 28 and a count of 3.
			for (int i = 0; i < mSelectedId.size(); i++) {
				try {
					int sId = mSelectedId.get(i);
					for (EshopCartItemInfo EshopCartItemInfo1 : mInfoList) {
						if (EshopCartItemInfo1 != null) {
							if (EshopCartItemInfo1.getId() == sId) {
								count += EshopCartItemInfo1.getCount();
								EshopSKU sku = EshopCartItemInfo1.getSku();
								if (sku != null) {
									if (sku.isDiscount()) {
										dTotalCredit += (Double.parseDouble(sku.getDiscountPrice())) * EshopCartItemInfo1.getCount();
									} else {
										dTotalCredit += Double.parseDouble(sku.getPrice()) * EshopCartItemInfo1.getCount();
									}
								}
								break;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// "0.##" drops trailing zeros: 28.0 shows as "28" and 7.5 as "7.5", after the
			// money-unit prefix.
			if (dTotalCredit > 0) {
				DecimalFormat decimalFormat = new DecimalFormat("0.##");
				tv_bottom_jifen.setText(getString(R.string.money_unit) + decimalFormat.format(dTotalCredit));
				ll_bottom_jifen.setVisibility(View.VISIBLE);
			} else {
				tv_bottom_jifen.setText("0");
				ll_bottom_jifen.setVisibility(View.GONE);
			}
			if (count > 0) {
				tv_bottom_jijian.setVisibility(View.VISIBLE);
				tv_bottom_jijian.setText(String.format(getString(R.string.fragment_gouwuche_jijian), count));
			} else {
				tv_bottom_jijian.setVisibility(View.GONE);
			}
		}
	}

	/** 显示加载中对话框 */
	private void showLoading() {
		// Errors from showing the dialog are printed and not propagated, so callers never fail
		// because of it.
		try {
			if (mLoadingDialog != null) {
				mLoadingDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 隐藏加载中对话框 */
	private void hideLoading() {
		try {
			if (mLoadingDialog != null) {
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The left button finishes the host activity; the right button starts in its edit state.
	 */
	private void setToolBar() {
		ToolBarManager.getInstance().init(mActivity, mView);
		// 设置标题
		ToolBarManager.getInstance().setTitle(
				mActivity.getString(R.string.fragment_gouwuche_title));
		// 设置左侧按钮显示
		ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, "",
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						mActivity.finish();
					}
				});
		toolBarBianji();
	}

	/**
	 * Edit enters delete mode only when an adapter and a non-empty list exist, because
	 * deleteModeIn dereferences mAdapter.
	 */
	private void toolBarBianji() {
		ToolBarManager.getInstance().init(mActivity, mView);
		// 设置右侧按钮显示
		ToolBarManager.getInstance().setRightText(
				getString(R.string.fragment_gouwuche_bianji),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mAdapter != null && mInfoList != null && mInfoList.size() > 0) {
							deleteModeIn();
						}
					}
				});
	}

	/**
	 * Swaps the right button so the next tap leaves delete mode.
	 */
	private void toolBarWancheng() {
		ToolBarManager.getInstance().init(mActivity, mView);
		ToolBarManager.getInstance().setRightText(getString(R.string.fragment_gouwuche_wancheng), new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteModeOut();
			}
		});
	}

	private void deleteModeIn() {
		ll_area_delete.setVisibility(View.VISIBLE);
		ll_area_normal.setVisibility(View.GONE);
		mAdapter.intoDeleteMode();
		toolBarWancheng();
	}

	/**
	 * Called from the toolbar and from the adapter's endDelete; it restores the normal bottom area
	 * and the edit button.
	 */
	private void deleteModeOut() {
		ll_area_delete.setVisibility(View.GONE);
		ll_area_normal.setVisibility(View.VISIBLE);
		mAdapter.exitDeleteMode();
		toolBarBianji();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName); // 统计页面
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads from page 0, but only after the cart id has been obtained or bound,
		// since the URL needs it.
		MobclickAgent.onPageStart(mPageName); // 统计页面
		try {
			mEshopHelper.getCartidOrBind(new GetCartidOrBindCallback() {
				@Override
				public void end() {
					resetRequest();
					requestList();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver();
		super.onDestroy();
	}

	private RefreshReceiver receiver;

	/**
	 * Registered on the activity, so delivery follows the activity's context rather than the view.
	 */
	private void registerReceiver() {
		if (receiver != null) {
			return;
		}
		receiver = new RefreshReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAST_ACTION_NAME_REFRESH);
		mActivity.registerReceiver(receiver, filter);
	}

	private void unregisterReceiver() {
		mActivity.unregisterReceiver(receiver);
	}

	public class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the refresh action triggers a reset and reload.
			if (intent.getAction().equals(BROADCAST_ACTION_NAME_REFRESH)) {
				resetRequest();
				requestList();
			}
		}
	}

	/**
	 * Implemented inline in formatJSON; the adapter uses it to report selection changes, an
	 * emptied list, and the start and end of a deletion.
	 */
	public interface GouWuCheSelectCallback {
		/**
		 * 选择改变时回调
		 */
		void selectChange(List<Integer> mSelectedId);

		void listIsNull();

		void startDelte();

		void endDelete();
	}
}
