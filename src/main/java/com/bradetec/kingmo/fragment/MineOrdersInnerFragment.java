/*
 * Loads one user's orders for a single status and order type, twenty per page, and shows them in a
 * pull-to-refresh list. Status and type come from the fragment arguments. requestList builds the
 * query from them plus the logged-in user id and the current page. formatJSON parses each
 * response, appends it to mInfoList, and creates or refreshes the adapter. A reset clears the
 * list, page and adapter so the next response starts over; view creation, pull-down and becoming
 * visible all trigger one, while the load-more callback advances the page. A broadcast receiver
 * patches the status of a listed order in place without reloading.
 */
package com.bradetec.kingmo.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.OrderCouponAdapter;
import com.bradetec.kingmo.adapter.OrderEshopAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.OrderInfo;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MineOrdersInnerFragment extends Fragment {
	/**
	 * Order type values, sent as the type query parameter; coupon and eshop also pick the list
	 * adapter in formatJSON.
	 */
	public final static String ORDER_TYPE_ESHOP = "eshop";
	public final static String ORDER_TYPE_CREDIT_SHOP = "creditshop";
	public final static String ORDER_TYPE_COUPON = "coupon";
	public final static String ORDER_TYPE_FOOD = "foodplaza";
	private  QuickReturnHeaderHelperOfPTRListView mQRHhelper;
	private  PullToRefreshListView2 mPullListView;
	private  ListView mListView;

	private  FragmentActivity mActivity;
	private  View mView;
	private String mStatus;

	private final int iPageDefault = 0;
	/**
	 * Zero-based page index sent with each request; only page 0 shows the loading dialog, and it
	 * never marks the end of data.
	 */
	private  int iPage = iPageDefault;
	private  String mType;
	/**
	 * Orders across all loaded pages: the first non-null page becomes the list, and later pages
	 * are appended to it.
	 */
	private  List<OrderInfo> mInfoList;
	private  BaseAdapter mAdapter;
	private LinearLayout mViewContainer;
	private  LoginHelper mLoginHelper;
	private  Dialog mLoadingDialog;
	/**
	 * Set by each HTTP callback before formatJSON reads it: true after a failure, false after
	 * success. It is forwarded to the no-data and no-more-data views.
	 */
	private  Boolean mServerConnectionError;
	/**
	 * Becomes true once onCreateView has run, so a visibility hint that arrives before the view
	 * exists does not start a request.
	 */
	private boolean isLife = false;
	/**
	 * onCreateView's first request, pending for 500 ms. resetRequest drops it, so a fresh load that
	 * starts first is not followed by this one's page 0.
	 */
	private final Handler mHandler = new Handler();
	private Runnable mFirstRequest;
	private  FlagReceiver receiver1;
	private final String mPageName = getClass().getName();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = (FragmentActivity) context;
		mLoginHelper=new LoginHelper(mActivity);
		mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_mine_order_list, container, false);
		
		initView();
		getParamater();
		// Clears any list, adapter or page left from an earlier view of this instance, and drops
		// its still-pending first request.
		resetRequest();
        mHandler.postDelayed(mFirstRequest = new Runnable() {
            public void run() {
                //execute the task
                requestList();
            }
        }, 500);
		isLife = true;

		// Registers at most once per instance, since registerReceiver returns early while
		// receiver1 is set; onDestroy unregisters it.
		registerReceiver();//注册刷新接受器
		return mView;
	}

	/**
	 * 刷新fragment
	 * @param isVisibleToUser
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {// fragment可见
			if (isLife) {// 如果在生命周期范围内就重新拉取数据
				 // Becoming visible after the view exists discards the loaded pages and requests
				 // page 0 again.
				 resetRequest();
				requestList();
			}

		}

	}

	/**
	 * 获取类型和状态
	 */
	private void getParamater() {

		try {

			Bundle mBundle = null;
			if (getArguments() != null) {
				mBundle = getArguments();
				// These keys match the Bundles built by the pager host. Without arguments both
				// stay null, and String.format writes them into the query as the text null.
				mStatus=mBundle.getString("orderStatus");
				mType=mBundle.getString("orderType");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		mViewContainer = (LinearLayout)mView.findViewById(R.id.content);
		mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_home_content_qrh, 0);
		View view = mQRHhelper.createView();
		mViewContainer.addView(view);
		mListView = mQRHhelper.getListView();
		mPullListView=mQRHhelper.getPullListView();

		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setPullRefreshEnabled(true);


		mListView.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
		mQRHhelper.setCallback(new ListViewPTRCallback() {

			@Override
			public void onPullDownToRefresh() {
		         resetRequest();
		         requestList();
			}

			@Override
			public void onPullUpToRefresh() {
				// Advances before requesting: with pages 0 and 1 loaded, iPage becomes 2 and the
				// next query asks for page=2.
				iPage += 1;
				requestList();
			}


		});




	}

	private void requestList() {
		// Without a login nothing is requested, and the page index is left as it is.
		if (!mLoginHelper.checkLoginAndShowdialogifnotlogin(true)) {
			return;
		}
		int id=mLoginHelper.getUserID();

		// Only the first page shows the dialog, so loading further pages does not block the
		// screen.
		if (iPage == iPageDefault) {
			showLoading();
		}
		HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
		// Example: user 42, status waitpay, page 0 and type foodplaza give the path
		// member/42/orders with status=waitpay&page=0&type=foodplaza&pagesize=20.
		String url=String.format("https://m.shop.example/shop/api/v1/member/%1$s/orders?status=%2$s&page=%3$s&type=%4$s&pagesize=20",id,mStatus,iPage,mType);
		// Results arrive through the callback below: both HTTP callbacks hide the dialog and pass
		// a body on, while the cache callback only hides it.
		httpGetCacheHelper.loadFromHttpOnly(url,
				new HttpGetCacheCallback<String>() {

					@Override
					public void onHttpSuccess(
							ResponseInfo<String> responseInfo) {
						hideLoading();
						mServerConnectionError = false;
                        String mJSON = responseInfo.result;
						formatJSON(mJSON);

					}

					@Override
					public void onHttpFailure(HttpException error, String msg) {
						mServerConnectionError = true;

						hideLoading();
						formatJSON("");



					}

					@Override
					public void onCacheSuccess(
							String responseInfo) {
						hideLoading();


					}
				});
	}

	private void formatJSON(String mJSON) {

		try {

			try {
				Gson gson = new Gson();

				// When Gson yields no result, the host info and page list are both null and
				// nothing is appended.
				APIResultInfo<List<OrderInfo>> result = gson.fromJson(mJSON,
						new TypeToken<APIResultInfo<List<OrderInfo>>>() {
						}.getType());
				APIHostInfo apiHostInfo = result == null ? null : new APIHostInfo(result.getSchema(),
						result.getHost(), result.getContextPath());

				List<OrderInfo> infoList = result == null ? null : result.getItems();
				if(infoList!=null){
					if(mInfoList == null){
						mInfoList = infoList; 
					}else{
						mInfoList.addAll(infoList);
					}
				}

				// A non-empty page keeps load-more on. An empty page after the first marks the
				// end; for example, page 3 with 0 items calls setHasMoreData(false, error flag).
				// An empty page 0 leaves that to the no-data view below.
				if(infoList!=null&&infoList.size()>0){
					mPullListView.setHasMoreData(true);
				}else{
					if(iPage>iPageDefault){
						mPullListView.setHasMoreData(false,mServerConnectionError);
					}
				}


				if (mInfoList != null && mInfoList.size() > 0) {
					// The adapter is built only on the first non-empty response after a reset,
					// chosen by mType as the coupon or eshop adapter; later pages just notify it.
					if (mAdapter == null) {
						if(ORDER_TYPE_COUPON.equals(mType)){
							mAdapter = new OrderCouponAdapter(mActivity, mInfoList, apiHostInfo);
						}else if (ORDER_TYPE_ESHOP.equals(mType)) {
							mAdapter = new OrderEshopAdapter(mActivity, mInfoList, apiHostInfo);
						}


						mListView.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}

					mQRHhelper.hideNoDataView();
				} else {
					// With no orders at all, the no-data view is shown and told whether a
					// connection error caused it.
					mQRHhelper.showNoDataView(mServerConnectionError);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showLoading() {
		// the dialog is released in onDestroy
		if (mLoadingDialog != null) {
			mLoadingDialog.show();
		}
	}

	private void hideLoading() {
		if (mLoadingDialog != null) {
			// hide keeps the dialog for reuse by the next first-page request; onDestroy dismisses
			// it for good.
			mLoadingDialog.hide();
		}
	}

	/**
	 * Dropping the list and the adapter makes the next response start from page 0 with a new
	 * adapter. The first request still pending from onCreateView is dropped too.
	 */
	private void resetRequest() {
		mHandler.removeCallbacks(mFirstRequest);
		mInfoList = null;
		iPage = iPageDefault;
		mAdapter = null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver();
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			// Nulling the field turns any later showLoading or hideLoading, such as from a
			// response arriving after destruction, into a no-op.
			mLoadingDialog = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		//友盟统计
		MobclickAgent.onPageEnd(mPageName);
	}
	@Override
	public void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onPageStart(mPageName);
	}


	/**
	 * 刷新数据监听
	 */
	private void registerReceiver() {//注册接收刷新消息
		if (receiver1 != null) {
			return;
		}
		receiver1 = new FlagReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast_refresh_mine_orders");
		mActivity.registerReceiver(receiver1, filter);
	}

	private void unregisterReceiver() {//取消接受刷新信息
		mActivity.unregisterReceiver(receiver1);
	}
	/**
	 * 接受订单状态刷新信息
	 */
	public class FlagReceiver extends BroadcastReceiver {
		private static final String TAG = "FlagReceiver";
		@Override
		public void onReceive(Context context, Intent intent) {
			//动作检测
			if (intent.getAction().equals("broadcast_refresh_mine_orders")) {
				// A missing orderId reads as 0, which passes the check below; only negative ids
				// are ignored.
				int orderId = intent.getIntExtra("orderId",0);//订单id
				if(orderId>=0){
					int orderStatus = intent.getIntExtra("orderStatus",0);//订单状态
					if(mInfoList != null){
						for(int i=0;i<mInfoList.size();i++){
							OrderInfo itemInfo = mInfoList.get(i);
							// Each entry with the matching id is updated, since the loop does not
							// stop at the first match. For example, orderId 15 with orderStatus 3
							// sets status 3 on every listed order 15 and refreshes the list.
							if(itemInfo != null && itemInfo.getId()==orderId){
								mInfoList.get(i).setOrderStatus(orderStatus);
								if(mAdapter!=null){
									mAdapter.notifyDataSetChanged();//更新显示
								}
				            }
						}
					}
				}
			}
		}
	}
}
