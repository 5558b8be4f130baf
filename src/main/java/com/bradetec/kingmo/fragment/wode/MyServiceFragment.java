/*
 * Shows the member's booked services, one tab per service type, above a paged pull-to-refresh
 * list. When the view is built and the user is logged in, getUserServices asks which services the
 * member has. It then shows the matching tabs, selects the first one and loads page 0 for it.
 * mServiceName decides which endpoint and adapter are used: "chair" goes through the chair
 * endpoint, and any other name goes through the booked-service endpoint. Tab taps and pull-down
 * call resetRequest before requesting. That clears the list, the adapter and the page, and bumps
 * mRequestSeq, so replies to older requests are dropped.
 */
package com.bradetec.kingmo.fragment.wode;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.MineChairListAdapter;
import com.bradetec.kingmo.adapter.MineServiceListAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.MineServiceType;
import com.bradetec.kingmo.bean.MineTongCheService;
import com.bradetec.kingmo.bean.fuwu.MemberService;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description: 我的服务列表
 */
public class MyServiceFragment extends Fragment {
	private LoginHelper mLoginHelper;
	private View mView;
	private FragmentActivity mActivity;
	private LayoutInflater mLayoutInflater;
	List<Bundle> mBundles;

	/**
	 * The class name is used as the page key for analytics, started in onResume and ended in
	 * onPause.
	 */
	private final String mPageName = getClass().getName();
	private ApiGetHelper mApiGetHelper;
	
	private List<MineServiceType> mBookedServiceList;
	private MineServiceListAdapter mineServiceListAdapter;
	private static final int DEFAULT_PAGE_NUMBER = 0;
	/**
	 * Zero-based page index: scroll-loading adds one, and a failed load of a later page takes it
	 * back.
	 */
	private int pageNumber = DEFAULT_PAGE_NUMBER;
	/**
	 * Bumped by resetRequest. Each request keeps the value it started with and ignores its reply
	 * if the value has changed since.
	 */
	private int mRequestSeq;

	private ViewPager mVp_container;//容器
	private LinearLayout mChild_bracelet_ll;//儿童手环
	private ImageView mChild_bracele_image;
	private LinearLayout mLose_accont_ll;//失物待领
	private ImageView mLose_accont_image;
	private LinearLayout mChild_car_ll;//儿童车
	private ImageView mChild_car_image;
	private LinearLayout mUmbrella_ll;//伞存
	private ImageView mUmbrella_image;
	private LinearLayout mPackage_order;//套餐订单
	private ImageView mPackage_order_image;
    private MineChairListAdapter mineChairListAdapter;
    private List<MineTongCheService> mBookedChairList;
    private ListView service_image_list;
    private BaseAdapter mAdapter;
    /**
     * Set only by page2Selected, page3Selected and page5Selected. The Java equals call in
     * requestServiceList sends a null name to the booked-service branch.
     */
    private String mServiceName;
    private PullToRefreshListView2 mPullListView;
    private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
    private ListView mListView;
	/**
	 * Boxed, but every reply path assigns true or false before the flag is read, so the footer and
	 * empty view always get a value.
	 */
	private Boolean mServerConnectionError;
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = (FragmentActivity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		mView = inflater.inflate(R.layout.mine_serive_list_fragment, container,	false);
		// initListView runs before initView, because initView may start requests whose callbacks
		// use the list, footer and helper built there. initView then replaces the ApiGetHelper
		// made in initData.
		setToolBar();
		initData();
		initListView();
		initView();
		return mView;
	}

	private void initData() {
		mApiGetHelper = new ApiGetHelper(mActivity);//网络请求
	}
	

	private void initListView() {
		// The quick-return helper builds the whole list view, and that view is added to the
		// container. Pull-up loading is off and scroll-to-end loading is on, so onPullUpToRefresh
		// fires when the list is scrolled to its end.
		mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity,R.layout.fragment_home_content_qrh,0);

		View view = mQRHhelper.createView();
		ViewGroup listViewContainer = (ViewGroup) mView.findViewById(R.id.rl_list_container);
		listViewContainer.addView(view);
		mListView = mQRHhelper.getListView();
		mPullListView = mQRHhelper.getPullListView();
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setPullRefreshEnabled(true);
		
		mQRHhelper.setCallback(new ListViewPTRCallback() {
			@Override
			public void onPullDownToRefresh() {
				resetRequest();
				requestServiceList();
			}

			@Override
			public void onPullUpToRefresh() {
				// Example: after page 0 has loaded, reaching the end requests page 1. If that
				// fails, handleRequestFailure sets the page back to 0.
				pageNumber++;
				requestServiceList();
				
			}
		});
		mListView.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
	}
	/**
	 * For a later page, it steps the page back and marks the footer as having no more data because
	 * of an error. For page 0 with nothing loaded, it shows the empty view in its error state.
	 * Page 0 with data already loaded keeps the list as it is.
	 */
	private void handleRequestFailure(List<?> loadedList) {
		mServerConnectionError = true;
		if (pageNumber > DEFAULT_PAGE_NUMBER) {
			pageNumber--;
			mPullListView.setHasMoreData(false, mServerConnectionError);
		} else if (loadedList == null || loadedList.isEmpty()) {
			mQRHhelper.showNoDataView(mServerConnectionError);
		}
	}

	//重置请求服务列表项
	private void resetRequest(){
		// Nulling both adapters makes the next good reply create a new adapter and set it on the
		// list, which replaces the old tab's rows.
		mBookedServiceList	= null;
		mBookedChairList = null;
		mineServiceListAdapter = null;
		mineChairListAdapter = null;
		pageNumber = DEFAULT_PAGE_NUMBER;
		// Example: a request starts with seq 3, then the user switches tab and seq becomes 4. The
		// old reply sees 3 != 4 and returns without touching the list.
		mRequestSeq++;
	}
	//初始化页面布局
	private void initView(){
		mChild_bracelet_ll = (LinearLayout) mView.findViewById(R.id.child_bracelet_ll);
		mChild_bracele_image = (ImageView) mView.findViewById(R.id.child_bracele_image);

		mLose_accont_ll = (LinearLayout) mView.findViewById(R.id.lose_accont_ll);
		mLose_accont_image = (ImageView) mView.findViewById(R.id.lose_accont_image);

		mChild_car_ll = (LinearLayout) mView.findViewById(R.id.child_car_ll);
		mChild_car_image = (ImageView) mView.findViewById(R.id.child_car_image);

		mUmbrella_ll = (LinearLayout) mView.findViewById(R.id.umbrella_ll);
		mUmbrella_image = (ImageView) mView.findViewById(R.id.umbrella_image);

		mPackage_order = (LinearLayout) mView.findViewById(R.id.package_order);
		mPackage_order_image = (ImageView) mView.findViewById(R.id.package_order_image);

		mVp_container = (ViewPager) mView.findViewById(R.id.vp_container);
		
		ClickListener clickListener =new ClickListener();
		mChild_bracelet_ll.setOnClickListener(clickListener);
		mLose_accont_ll.setOnClickListener(clickListener);
		mChild_car_ll.setOnClickListener(clickListener);
		mUmbrella_ll.setOnClickListener(clickListener);
		mPackage_order.setOnClickListener(clickListener);

		mLoginHelper = new LoginHelper(mActivity);
		mApiGetHelper = new ApiGetHelper(mActivity);//网络请求
		if (mLoginHelper.isLogin()) {
			int memberId = mLoginHelper.getUserID();
			getUserServices(memberId);
		}
	}
	
	class ClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Taps that come too quickly after the last one are dropped before any state changes.
			if (FastClickUtil.isFastClick()) {
				return;
			} 
			switch(v.getId()){
			case R.id.lose_accont_ll:
				// Ids with no case, such as the bracelet and umbrella rows, leave mServiceName
				// unchanged. The list is still reset and reloaded for the current service.
				page2Selected();break;
			case R.id.child_car_ll:
				page3Selected();break;
			case R.id.package_order:
				page5Selected();break;
				default:break;
		}
			resetRequest();
			requestServiceList();
	}
	}
	private void requestServiceList(){
		final int requestSeq = mRequestSeq;
		// Both branches capture the sequence number and request the current pageNumber. They
		// differ only in the endpoint, the reply type and which list is passed on failure.
		if (!("chair").equals(mServiceName)) {
			mApiGetHelper.getMemberBookedService(mServiceName,pageNumber, new ApiGetResultCallback() {
				@Override
				public void onResult(Object object) {
					// This reply belongs to a request started before the last resetRequest.
					// Ignoring it keeps old pages out of the new list.
					if (requestSeq != mRequestSeq) {
						return;
					}
					if (object != null) {
						// A null result sets the flag, restores the page and updates the footer or
						// the empty view.
						mServerConnectionError = false;
						APIResultInfo<List<MineServiceType>> apiResult = (APIResultInfo<List<MineServiceType>>) object;
						resolveData(apiResult);
					} else {
						handleRequestFailure(mBookedServiceList);
					}
				}
			});
		}else {
			mApiGetHelper.getMemberBookedChairs(pageNumber, new ApiGetResultCallback() {
				@Override
				public void onResult(Object object) {
					if (requestSeq != mRequestSeq) {
						return;
					}
					if (object != null) {
						mServerConnectionError = false;
						APIResultInfo<List<MineTongCheService>> apiResult = (APIResultInfo<List<MineTongCheService>>) object;
						resolveChairsData(apiResult);
					} else {
						handleRequestFailure(mBookedChairList);
					}
				}
			});
		}
	}
	/**
	 * @Description: 数据展示
	 * @param apiResult
	 */
	private void resolveData(APIResultInfo<List<MineServiceType>> apiResult) {
		// 解析数据资源
		List<MineServiceType> list = apiResult.getItems();

		// The first non-empty page becomes the backing list itself, and later pages are appended
		// to it. An empty or null page adds nothing.
		if (list != null && list.size() > 0) {
			if (mBookedServiceList == null) {
				mBookedServiceList = list;
			} else {//加载更多的数据
				mBookedServiceList.addAll(list);
			}
		}
		
		// A non-empty page keeps scroll-loading open. An empty page after page 0 closes it. An
		// empty page 0 leaves the footer as it was.
		if (list != null && list.size() > 0) {
			mPullListView.setHasMoreData(true);
		} else if (pageNumber > DEFAULT_PAGE_NUMBER) {
			mPullListView.setHasMoreData(false,mServerConnectionError);
		}

		if (mBookedServiceList != null && mBookedServiceList.size() > 0 ) {
			// One adapter is built per reset, using the host info of the first reply that had
			// rows. Later pages only notify it, because they were added to the same list.
			if (mineServiceListAdapter == null) {
				// 数据填充 列表
				APIHostInfo apiHostInfo = new APIHostInfo(apiResult.getSchema(), apiResult.getHost(), apiResult.getContextPath());
				mineServiceListAdapter = new MineServiceListAdapter(mActivity, mBookedServiceList, apiHostInfo);
				mListView.setAdapter(mineServiceListAdapter);
			} else {
				mineServiceListAdapter.notifyDataSetChanged();
			}
			mQRHhelper.hideNoDataView();
		} else {
			// Nothing is loaded for this tab. The flag is false here, since this method is called
			// only after a non-null reply.
			mQRHhelper.showNoDataView(mServerConnectionError);
		}
	}
	/**
	 * Follows the same merge, footer and empty-view rules as resolveData, but the chair adapter
	 * takes no host info.
	 */
	private void resolveChairsData(APIResultInfo<List<MineTongCheService>> apiResult) {
		// 解析数据资源
		List<MineTongCheService> list = apiResult.getItems();
		if (list != null && list.size() > 0) {
			if (mBookedChairList == null) {
				mBookedChairList = list;
			} else {//加载更多的数据
				mBookedChairList.addAll(list);
			}
		}

		if (list != null && list.size() > 0) {
			mPullListView.setHasMoreData(true);
		} else if (pageNumber > DEFAULT_PAGE_NUMBER) {
			mPullListView.setHasMoreData(false,mServerConnectionError);
		}

		if (mBookedChairList != null && mBookedChairList.size() > 0 ) {
			if (mineChairListAdapter == null) {
				// 数据填充 列表
				mineChairListAdapter = new MineChairListAdapter(mActivity, mBookedChairList);
				mListView.setAdapter(mineChairListAdapter);
			} else {
				mineChairListAdapter.notifyDataSetChanged();
			}
			mQRHhelper.hideNoDataView();
		} else {
			mQRHhelper.showNoDataView(mServerConnectionError);
		}
	}

	private void setToolBar() {
		ToolBarManager.getInstance().init(mActivity, mView);
		ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.my_service));
		ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null,
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mActivity.finish();
					}
				});
	}
	
	
	private void getUserServices(int memberId) {
		// The reply arrives asynchronously. Until it does, no tab is selected and the list has no
		// request.
		mApiGetHelper.getMemberServices(memberId, new ApiGetResultCallback() {
			@Override
			public void onResult(Object object) {
				initServiceList(object);
			}
		});
	}

	
	private void initServiceList(Object object) {// 对获取数据进行处理
		// A null reply leaves every tab as it is, and no list request is made.
		if (object != null) {//获得服务类型集合
			APIResultInfo<List<MemberService>> apiResult = (APIResultInfo<List<MemberService>>) object;
			List<MemberService> serviceList = apiResult.getItems();//服务项的集合
			List<String> serviceNameList = new ArrayList<String>();
			if (serviceList != null) {
				// Null entries are skipped, so only the names of the returned services are
				// compared in showMemberServices.
				for (MemberService memberService : serviceList) {//不为空的服务项名字集合
					if (memberService != null) {
						serviceNameList.add(memberService.getName());
						
					}
				}
			}
			showMemberServices(serviceNameList);
		}
	}
	
	private void showMemberServices(List<String> serviceNameList) {// 展示会员已开通的服务
		// Only these three names are matched, and each match only ever sets its tab to VISIBLE.
		if (serviceNameList.contains("lost_objects_regist")) {
			mLose_accont_ll.setVisibility(View.VISIBLE);
		}
		if (serviceNameList.contains("chair")) {
			mChild_car_ll.setVisibility(View.VISIBLE);
		}
		if (serviceNameList.contains("gift_pack")) {
			mPackage_order.setVisibility(View.VISIBLE);
		}
		// The first visible tab wins, in this order: lost objects, chair, gift pack. Example:
		// names ["chair","gift_pack"] show both of those tabs, select chair, and request page 0
		// from the chair endpoint. If none matches, nothing is requested.
		if (mLose_accont_ll.getVisibility() == View.VISIBLE) {
			page2Selected();
			requestServiceList();
		} else if (mChild_car_ll.getVisibility() == View.VISIBLE) {
			page3Selected();
			requestServiceList();
		} else if (mPackage_order.getVisibility() == View.VISIBLE) {
			page5Selected();
			requestServiceList();
		}
	}

	/**
	 * @Description:点击儿童手环
	 */
	private void page1Selected() {
		// Every pageNSelected method first resets all five icons through restoreImage and then
		// highlights its own icon. Only the three loading tabs also set mServiceName.
		restoreImage();
		mChild_bracele_image.setImageResource(R.drawable.child_bracelet_image_yes);
	}
	
	/**
	 * @Description:点击失物待领
	 */
	private void page2Selected() {
		mServiceName = "lost_objects_regist";
		restoreImage();
		mLose_accont_image.setImageResource(R.drawable.lose_accont_image_yes);
	}
	
	/**
	 * @Description:点击儿童车
	 */
	private void page3Selected() {
		restoreImage();
		mChild_car_image.setImageResource(R.drawable.child_car_image_yes);
		mServiceName = "chair";
	}
	
	/**
	 * @Description: 点击伞存
	 */
	private void page4Selected() {
		restoreImage();
		mUmbrella_image.setImageResource(R.drawable.wu_cun_image_yes);
	}
	
	private void page5Selected() {
		mServiceName = "gift_pack";
		restoreImage();
		mPackage_order_image.setImageResource(R.drawable.package_order_yes);
	}
	
	/**
	 * Sets every tab icon to its unselected drawable, so only one tab at a time can show as
	 * selected.
	 */
	private void restoreImage() {
		mChild_bracele_image.setImageResource(R.drawable.child_bracelet_image_no);
		mLose_accont_image.setImageResource(R.drawable.lose_accont_image_no);
		mChild_car_image.setImageResource(R.drawable.child_car_image_no);
		mUmbrella_image.setImageResource(R.drawable.wu_cun_image_no);
		mPackage_order_image.setImageResource(R.drawable.package_order_no);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume under the same name, so the analytics time spans the
		// period the page is in the foreground.
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
