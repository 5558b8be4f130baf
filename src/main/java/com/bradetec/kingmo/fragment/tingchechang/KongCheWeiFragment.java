/*
 * Shows empty parking spaces per area, grouped by floor, in a pull-to-refresh list. requestList
 * runs once when the view is created and again on each pull; its callbacks, including a cached
 * response, pass the body or null to formatJSON. That method appends the parsed areas to
 * mInfoList, derives the distinct floors with getKongCheWeiLouCeng, and binds or refreshes the
 * adapter. resetRequest clears the list, adapter and page counter so a pull-down rebuilds
 * everything.
 */
package com.bradetec.kingmo.fragment.tingchechang;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.db.table.KeyValue;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.tingchechang.KongCheWeiAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.KongCheWeiInfo;
import com.bradetec.kingmo.bean.KongCheWeiResponseInfo;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class KongCheWeiFragment extends BaseFragment {

	private APIHostInfo apiHostInfo;
	private List<KongCheWeiInfo> mInfoList;
	private Boolean mServerConnectionError;
	/**
	 * Starting page; an empty result ends loading more only once iPage has moved past it.
	 */
	private final int iPageDefault = 0;
	private int iPage = iPageDefault;
	private int iPageSize = 20;
	/**
	 * Runtime class name, reported as the Umeng page name.
	 */
	private final String mPageName = this.getClass().getName();
	private BaseAdapter mAdapter;
	private PullToRefreshListView2 mPullListView;
	private ListView mListView;
	private FragmentActivity mActivity;
	private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
	private LinearLayout mViewContainer;
	
	private View mView;
	private Dialog mLoadingDialog;
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		mActivity = (FragmentActivity) activity;
		// Built once per attach; showLoading and hideLoading check it for null before use.
		mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_datalist_container, container, false);
		
		setToolBar();
		
		initView();
		
		// Fetched here and not in onResume, so coming back to this screen does not reload; only a
		// pull does.
		requestList();
		return mView;
	}

	private void setToolBar(){
		ToolBarManager.getInstance().init(mActivity, mView);
		ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_tingchechang_kongchewei_title));
		ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish(); 
			}
		});
	}
	
	private void initView() {
		mViewContainer = (LinearLayout) mView.findViewById(R.id.content);
		
		// 初始化QuickReturnHeaderHelper
		int iQuickReturnHeaderHeight = 0;
		mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity,
				R.layout.fragment_home_content_qrh,
				iQuickReturnHeaderHeight);
		View i = mQRHhelper.createView();
		mViewContainer.addView(i);
		mListView = mQRHhelper.getListView();
		mPullListView = mQRHhelper.getPullListView();
		// 设置继续刷新
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(false);
		mPullListView.setPullRefreshEnabled(true);
		// 设置请求回调函数
		mQRHhelper.setCallback(new ListViewPTRCallback() {
			@Override
			public void onPullUpToRefresh() {
				// iPage is not sent in the URL; it only decides whether an empty result marks the
				// end of the data.
				iPage += 1;	// 累加iPage
				requestList();
			}

			@Override
			public void onPullDownToRefresh() {
				resetRequest();
				requestList();
			}
		});
	}
	
	private void requestList() {
		showLoading();

		String url = "https://m.mall.example/mall/api/v1/parking/empty/count";

		HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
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
				
				formatJSON(null);
			}

			@Override
			public void onCacheSuccess(String responseInfo) {
				hideLoading();
				
				// A cached body is parsed the same way as a live one.
				formatJSON(responseInfo);
			}

		});
	}
	
	private void formatJSON(String mJSON){
		try {
			// A null body from a failure skips parsing but still rebuilds the view from what
			// mInfoList already holds, or shows the no-data view if it is empty.
			if(mJSON != null){
				Gson gson = new Gson();
				APIResultInfo<KongCheWeiResponseInfo> apiInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<KongCheWeiResponseInfo>>(){}.getType());
				List<KongCheWeiInfo> list = null;
				if(apiInfo != null && apiInfo.getItem() != null){
					// Areas sit under the single item object; a missing item leaves list null so
					// nothing is added.
					list = apiInfo.getItem().getAreas();
				}
				
				// 加载到mInfoList
				if (list != null) {
					// First传入page数为0
					if (mInfoList == null) {
						// The first list received is kept itself; later ones are appended to it.
						mInfoList = list;
					}
					else {
						mInfoList.addAll(list);
					}
				}

				// 判定是否可加载更多的
				if (list != null && list.size() > 0) {
					// 数据>0,可加载更多
					mPullListView.setHasMoreData(true);
				} else {
					// 数据=0，无更多数据可加载
					if (iPage > iPageDefault)
						mPullListView
								.setHasMoreData(false, mServerConnectionError);
				}
			}

			// Floors are recomputed from the whole list on each call.
			List<KeyValue> mKeyValues = getKongCheWeiLouCeng();
			
			// Both lists must be non-empty, so areas that all lack a floor name lead to the
			// no-data view.
			if (mKeyValues != null && mKeyValues.size() > 0 && mInfoList != null && mInfoList.size() > 0) {
				// 加载到ListView并显示
				if (mAdapter == null) {
					// Floors reach the adapter only when it is created here; a later call just
					// notifies it that mInfoList changed.
					mAdapter = new KongCheWeiAdapter(mActivity, mInfoList, mKeyValues);
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				mQRHhelper.hideNoDataView();
			} else {
				mQRHhelper.showNoDataView(mServerConnectionError);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获得空车位信息的楼层键值对
	 * @return List
	 */
	private List<KeyValue> getKongCheWeiLouCeng(){
		// Collects distinct floors in first-seen order, with the floor name as key and the floor
		// id of the first area carrying it as value. Example: areas on B1 (id 5), B2 (id 6), B1
		// (id 7) give [B1→5, B2→6].
		List<KeyValue> mList = new ArrayList<KeyValue>();
		
		if(mInfoList != null && mInfoList.size() > 0){
			for(KongCheWeiInfo k : mInfoList){
				try {
					String floorName = k.getParkingLotFloorName();
					// Areas without a floor name are left out.
					if(floorName != null){
						// 是否名字重复
						boolean containNmae = false;
						
						for(KeyValue keyValue : mList){
							// Linear search keeps names unique, so cost grows with areas times
							// floors found.
							if(keyValue.getKey().equals(floorName)) {
								containNmae = true;
								break;
							}
						}
						
						if(!containNmae){
							KeyValue keyValue = new KeyValue(floorName, k.getParkingLotFloorId());
							mList.add(keyValue);
						}
					}
				} catch (Exception e) {
					// A failing area is skipped without stopping the loop.
					e.printStackTrace();
				}
			}
		}
		
		return mList;
	}
	
	private void showLoading(){
		try{
			if(mLoadingDialog != null)
				mLoadingDialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void hideLoading(){
		try{
			// Dismisses only a dialog that is showing; any exception is printed, not thrown.
			if(mLoadingDialog != null && mLoadingDialog.isShowing())
				mLoadingDialog.dismiss();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void resetRequest() {
		mInfoList = null;
		// Back to page 0, so a following empty result is not taken as the end of the data.
		iPage = iPageDefault;
		mAdapter = null;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}
}
