/*
 * Shows a paged, pull-to-refresh list of restaurants under an ad banner header, with two dropdown
 * filters: restaurant type and floor. onCreateView builds the views, loads the first page and
 * fetches both filter lists. Each filter list is parsed into display names, with an "all" entry at
 * position 0. Picking a filter stores its position, relabels the tab and reloads from page 0,
 * while pulling up asks for the next page. Each list request builds a URL from the selected filter
 * ids and the page number, then passes the response, or null on error, to the formatter, which
 * fills the list view and adapter.
 */
package com.bradetec.kingmo.fragment.canting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.MainActivity;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.Restaurant;
import com.bradetec.kingmo.bean.Type;
import com.bradetec.kingmo.formater.FormatJSONDataRestaurants;
import com.bradetec.kingmo.formater.IFormatJSONData2;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.AdHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.AdBannerScroller;
import com.bradetec.library.callback.MyPopupWindowCallback;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.MyPopupWindow;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class RestaurantsFragment extends Fragment implements View.OnClickListener {

	/**
	 * Adapter and items come back from mFormater after each response; resetList sets both to null
	 * so the formatter starts a fresh list.
	 */
	private BaseAdapter mAdapter;
	private List<Restaurant> mListItems = null;
	/**
	 * Zero-based page number sent with each list request. Pull-up raises it, a refresh resets it
	 * to iPageDefault, and an empty response lowers it again.
	 */
	private int iPage=0;
	private final int iPageSize = 20;
	private final int iPageDefault = 0;

	private final String TAG="TabCouponFragment";
	private String mRequstUrl;


	ListView mListView;
	PullToRefreshListView2 mPullListView;
	QuickReturnHeaderHelperOfPTRListView mQRHhelper;
	private RelativeLayout showInMiddle;
	private ViewGroup viewContainer;
	private View mView;
	private FragmentActivity mActivity;
	private Dialog mLoadingDialog;


	private RelativeLayout mViewGroupType;
	private TextView mTextViewType;
	private ImageView mImageViewTypeOn;
	private ImageView mImageViewTypeOff;



	private RelativeLayout mViewGroupCat;
	private TextView mTextViewCat;
	private ImageView mImageViewCatOn;
	private ImageView mImageViewCatOff;


	/**
	 * Holds the most recently shown dropdown, so a second tap on a tab can find it and dismiss it.
	 */
	private MyPopupWindow pop;
	/**
	 * Selected position in mListItems2, where 0 means all floors; position n maps to mList2.get(n
	 * - 1).
	 */
	private int iFloor=0;
	private String iFloorText="";
	/**
	 * Selected position in mListItems1, where 0 means all types; position n maps to mList1.get(n -
	 * 1).
	 */
	private int iType=0;
	private String iTypeText="";
	/**
	 * Dropdown labels: element 0 is the "all" string and the loaded names follow in server order,
	 * which shifts every index by one against mList1 and mList2.
	 */
	private List<String> mListItems1;
	private List<String> mListItems2;
	private List<Type> mList1;
	private List<Type> mList2;

	private AdBannerScroller adBannerView;


	private String mDataListJson;
	/**
	 * Turns list JSON into items and keeps the list view and adapter it was built with.
	 */
	private IFormatJSONData2 mFormater;
	private Boolean mServerConnectionError=false;




	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host is cast here, so any host context must be a FragmentActivity.
		mActivity=(FragmentActivity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView=inflater.inflate(R.layout.fragment_datalist_container, container, false);
		// initView must run before setToolBar and the filter requests because they use mView and
		// the tab text views it sets up.
		getParamater();
		initView();
		setToolBar();
		getTabFilterData();
		return mView;
	}

	private void getTabFilterData(){
		// The two requests run independently, so either filter list may be filled first.
		requestType();
		requestFloor();

	}


	private void requestType(){

		HttpGetCacheHelper httpGetCacheHelper =new HttpGetCacheHelper(mActivity);
		// Both the network result and a cached copy go to the same parser. A network failure
		// leaves the type list as it was.
		httpGetCacheHelper.loadFromHttpFirst("https://m.mall.example/mall/api/v1/catering/restaurants/types",new HttpGetCacheCallback<String>() {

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

	private void formatJSONOfTypes(String mJSON){
		try {
			Gson gson = new Gson();
			// Response is read as an API wrapper whose items are Type entries. Any parse error,
			// including a null wrapper, ends in the catch below.
			APIResultInfo<List<Type>> apiInfo =gson.fromJson(mJSON,new TypeToken<APIResultInfo<List<Type>>>() {
			}.getType());
			List<Type> mListTypes= apiInfo.getItems();
			if(mListTypes!=null){
				mList1=mListTypes;
				mListItems1=new ArrayList<String>();
				mListItems1.add(getString(R.string.all));
				for(Type loanTypeInfo:mListTypes) {
					String name= loanTypeInfo.getName();
					mListItems1.add(name);
					// If a loaded entry sits at the position the user already selected, the tab
					// label is refreshed so it shows the new name. With iType 2, the second loaded
					// name (index 2 after "all") is shown.
					if (loanTypeInfo.getId()>0 && mListItems1.indexOf(name)== this.iType && this.iType>0) {
						iType=mListItems1.indexOf(name);
						changeTabTextShow();
					}
				}

			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void requestFloor(){

		HttpGetCacheHelper httpGetCacheHelper =new HttpGetCacheHelper(mActivity);
		httpGetCacheHelper.loadFromHttpFirst("https://m.mall.example/mall/api/v1/shop/floors?hasSell=true",new HttpGetCacheCallback<String>() {

			@Override
			public void onHttpSuccess(ResponseInfo responseInfo) {
				String result = responseInfo.result.toString();
				formatJSONOfFloor(result);
			}

			@Override
			public void onHttpFailure(HttpException error, String msg) {
			}

			@Override
			public void onCacheSuccess(String responseInfo) {
				formatJSONOfFloor(responseInfo);
			}
		});
	}

	private void formatJSONOfFloor(String mJSON){
		try {
			Gson gson = new Gson();
			// Floors use the same Type wrapper as restaurant types.
			APIResultInfo<List<Type>> apiInfo =gson.fromJson(mJSON,new TypeToken<APIResultInfo<List<Type>>>() {
			}.getType());
			List<Type> mListTypes= apiInfo.getItems();
			if(mListTypes!=null){
				mList2=mListTypes;
				mListItems2=new ArrayList<String>();
				mListItems2.add(getString(R.string.all));
				for(Type loanTypeInfo:mListTypes) {
					String name= loanTypeInfo.getName();
					mListItems2.add(name);
					// Same relabel rule as for types, applied to the selected floor position.
					if (loanTypeInfo.getId()>0 && mListItems2.indexOf(name)== this.iFloor && this.iFloor>0) {
						iFloor=mListItems2.indexOf(name);
						changeTabTextShow();
					}
				}

			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * A tab is relabelled only once its list has loaded. Position 0 restores the default tab
	 * caption instead of the "all" entry.
	 */
	private void changeTabTextShow() {
		if(mListItems1!=null) {
			if (this.iType > 0) {
				String text=mListItems1.get(this.iType);
				mTextViewType.setText(text);
			} else {
				mTextViewType.setText(getString(R.string.shop_tab_type));
			}
		}
		if(mListItems2!=null) {
			if (this.iFloor > 0) {
				String text=mListItems2.get(this.iFloor);
				mTextViewCat.setText(text);
			} else {
				mTextViewCat.setText(getString(R.string.shop_tab_floor));
			}
		}
	}

	private void setToolBar() {
		ToolBarManager.getInstance().init(mActivity, mView);
		ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_restaurants_title));
		// The back arrow appears only when this fragment is not hosted by MainActivity; it closes
		// the host activity.
		if(!(mActivity instanceof  MainActivity)) {
			ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.finish();
				}
			});
		}
		ToolBarManager.getInstance().setRight(R.mipmap.ic_title_search, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityStartHelper.goActivitySearch(mActivity,6,null);
			}
		});
	}

	private void initView() {

		viewContainer = (ViewGroup) mView.findViewById(R.id.content);

		// The helper inflates the restaurants_top header and makes the view with id adBannerView
		// the part that hides when the list scrolls.
		mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.restaurants_top, R.id.adBannerView);
		showInMiddle = (RelativeLayout) mQRHhelper.createView();

		mListView = mQRHhelper.getListView();
		mPullListView = mQRHhelper.getPullListView();
		adBannerView=(AdBannerScroller)mQRHhelper.getHeaderWillHide();

		mQRHhelper.setCallback(new ListViewPTRCallback() {
			@Override
			public void onPullDownToRefresh() {
				refreshPull();
			}
			@Override
			public void onPullUpToRefresh() {
				refreshPush();
			}
		});
		mLoadingDialog=LoadingDialog.createLoadingDialog(mActivity);
		// The formatter receives the list and adapter while both are still null; later responses
		// fill them through the formatter.
		mFormater=new FormatJSONDataRestaurants(mListItems,mPullListView,mListView,mAdapter,mQRHhelper,mActivity);




		mListView.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
		viewContainer.addView(showInMiddle);


		// The first load runs with iType and iFloor at 0, so it needs neither filter list.
		refreshPull();

		initTopTabBar();




	}


	private void refreshPull(){

		if (adBannerView != null) {

			// Every refresh also reloads the banner, passing false here where onResume passes
			// true.
			new AdHelper(mActivity,adBannerView).loadCouponAd(false,new myAdCallback());
		}

		resetList();
		requestData();
	}
	private void refreshPush(){

		// The next page is requested with the current filters. If it comes back empty,
		// getListItems undoes this increment.
		this.iPage++;
		requestData();

	}
	private void resetList(){

		mListItems=null;
		mAdapter=null;
		mFormater.setListItems(mListItems);
		mFormater.setAdapter(mAdapter);

		this.iPage=this.iPageDefault;

	}
	private void initTopTabBar(){

		mViewGroupType = (RelativeLayout) showInMiddle.findViewById(R.id.rl_type);
		mTextViewType = (TextView) showInMiddle.findViewById(R.id.tv_bar_type);
		// A non-empty preset label replaces the layout's default text; an empty one leaves it.
		if(iTypeText==null||iTypeText.equals("")){
		}else {
			mTextViewType.setText(iTypeText);
		}
		mImageViewTypeOn=(ImageView)showInMiddle.findViewById(R.id.iv_bar_type_on);
		mImageViewTypeOff=(ImageView)showInMiddle.findViewById(R.id.iv_bar_type_off);

		mViewGroupCat = (RelativeLayout) showInMiddle.findViewById(R.id.rl_cat);
		mTextViewCat = (TextView) showInMiddle.findViewById(R.id.tv_bar_cat);
		if(iFloorText==null||iFloorText.equals("")){

		}else {
			mTextViewCat.setText(iFloorText);
		}

		mImageViewCatOn=(ImageView)showInMiddle.findViewById(R.id.iv_bar_cat_on);
		mImageViewCatOff=(ImageView)showInMiddle.findViewById(R.id.iv_bar_cat_off);

		mViewGroupType.setOnClickListener(this);
		mViewGroupCat.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Rapid repeated taps are ignored.
		if (!FastClickUtil.isFastClick()) {
			switch (v.getId()) {
			case R.id.rl_type:
				// Both tabs share one popup field, so a tap on either tab while any dropdown is
				// open only closes it.
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				} else {

					showPopupWindow(mListItems1,iType, mViewGroupType, new MyPopupWindowCallbackTab1());
				}
				break;
			case R.id.rl_cat:
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				} else {
					showPopupWindow(mListItems2,iFloor, mViewGroupCat, new MyPopupWindowCallbackTab2());
				}
				break;
			default:
				break;
			}
		}
	}

	private void showPopupWindow(List<String> mListItems,int selectTab,View parentView,MyPopupWindowCallback callback){
		// The dropdown is half the screen width and highlights selectTab, using the two text
		// colors for normal and selected rows.
		pop = new MyPopupWindow(mActivity, mListItems, callback,(int) new ScreenUtils(mActivity).getScreenWidth() / 2,
				selectTab, mActivity.getResources()
				.getColor(R.color.textColorContent), mActivity.getResources()
				.getColor(R.color.textColorContentImportant));
		pop.showAsDropDown(parentView);
	}
	private void requestData() {

		// Placeholders take the type id, floor id and building id in that order. -1 means no
		// filter, and the building stays empty.
		mRequstUrl="https://m.mall.example/mall/api/v1/catering/restaurants?type=%1$s&city=&area=&floorid=%2$s&buildingId=%3$s";
		String strType="-1";
		String strFloor="-1";
		String strBuilding="";

		// The position is reduced by one to skip the "all" entry: iType 3 sends
		// mList1.get(2).getId().
		if(this.iType>0) strType=""+mList1.get(this.iType-1).getId();
		if(this.iFloor>0) strFloor=""+mList2.get(this.iFloor-1).getId();
		mRequstUrl=String.format(mRequstUrl, strType ,strFloor,strBuilding);


		// Example: with no filters on page 1 the URL ends in
		// type=-1&city=&area=&floorid=-1&buildingId=&pagesize=20&page=1.
		mRequstUrl+="&pagesize=" + iPageSize;
		mRequstUrl+="&page=" + this.iPage;
		requestList(mRequstUrl);
	}

	private void requestList(String url) {
		// The dialog is cancelled in each of the three callbacks before the items are formatted.
		mLoadingDialog.show();
		HttpGetCacheHelper httpGetCacheHelper =new HttpGetCacheHelper(mActivity);
		httpGetCacheHelper.loadFromHttpFirst(url,new HttpGetCacheCallback<String>() {

			@Override
			public void onHttpSuccess(ResponseInfo<String> responseInfo) {
				mFormater.setServerConnectionError(false);
				// A response the error-code check rejects is handled as no data, the same as a
				// failed request.
				Boolean isSuccess= ErrorCodeHelper.checkSuccessOrError(mActivity,responseInfo.result,false);
				if (isSuccess) {
					mDataListJson = responseInfo.result;
				}else{
					mDataListJson =null;
				}
				mLoadingDialog.cancel();
				getListItems(mDataListJson);
		}

			@Override
			public void onHttpFailure(HttpException error, String msg) {
				mDataListJson=null;
				// Only this path reports a connection error to the formatter; the success and
				// cache paths clear it there.
				mServerConnectionError=true;
				mFormater.setServerConnectionError(mServerConnectionError);
				mLoadingDialog.cancel();
				getListItems(mDataListJson);
			}

			@Override
			public void onCacheSuccess(String responseInfo) {
				mFormater.setServerConnectionError(false);
				Boolean isSuccess= ErrorCodeHelper.checkSuccessOrError(mActivity, responseInfo,false);
				if (isSuccess) {
					mDataListJson = responseInfo;
				}else{
					mDataListJson =null;
				}
				mLoadingDialog.cancel();
				getListItems(mDataListJson);
			}
		});


		Log.i(TAG, "request url:" + url);


	}


	private void getListItems(String mJSON){
		try {
			// The formatter uses the page number to tell a first page from a later one.
			mListItems = mFormater.formatResponseJSON(iPage,0,mJSON);
			mAdapter=mFormater.getAdapter();
			//------------- server has no data ------------------
			if(mJSON==null||mJSON.equals("")||mJSON.equals("null")){
				iPage--;
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	private void getParamater() {

	}


	private class MyPopupWindowCallbackTab1 implements MyPopupWindowCallback {
		@Override
		public void onDismiss() {
			mImageViewTypeOn.setVisibility(View.VISIBLE);
			mImageViewTypeOff.setVisibility(View.GONE);
		}
		@Override
		public void onShow() {
			mImageViewTypeOn.setVisibility(View.GONE);
			mImageViewTypeOff.setVisibility(View.VISIBLE);
		}
		@Override
		public void onClick(int position) {
			// Position 0 is "all", so the next request sends type -1.
			iType=position;
			changeTabTextShow();
			// Any filter change restarts from page 0 and reloads the banner.
			refreshPull();
		}
	}

	private class MyPopupWindowCallbackTab2 implements MyPopupWindowCallback {
		@Override
		public void onDismiss() {
			mImageViewCatOn.setVisibility(View.VISIBLE);
			mImageViewCatOff.setVisibility(View.GONE);
		}
		@Override
		public void onShow() {
			mImageViewCatOn.setVisibility(View.GONE);
			mImageViewCatOff.setVisibility(View.VISIBLE);

		}
		@Override
		public void onClick(int position) {
			// Position 0 is "all", so the next request sends floorid -1.
			iFloor=position;
			changeTabTextShow();
			refreshPull();
		}
	}



	/**
	 * Page name reported to the analytics page start and end calls.
	 */
	private final String mPageName = getClass().getName();

	@Override
	public void onPause() {
		super.onPause();
		// 友盟统计代码
		MobclickAgent.onPageEnd(mPageName);
		if (adBannerView != null) {
			adBannerView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟统计代码
		MobclickAgent.onPageStart(mPageName);
		if (adBannerView != null) {
			// Returning to the fragment reloads the banner with true; its callback adjusts the
			// header when the ad finishes.
			new AdHelper(mActivity,adBannerView).loadCouponAd(true,new myAdCallback());
		}
	}

	public class myAdCallback implements AdHelper.AdCallback {
		@Override
		public void adStart() {

		}
		@Override
		public void adEnd() {
			// The hidden header's height may change once the ad finishes loading, so the list's
			// placeholder header is resized to match.
			mQRHhelper.recomputDummyHeaderHeight();
		}
		@Override
		public void adShow() {

		}
	}
}
