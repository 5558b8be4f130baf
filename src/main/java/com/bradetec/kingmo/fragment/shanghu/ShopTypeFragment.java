/*
 * Shows a pull-to-refresh list of shop types from the mall API, with an extra "all" entry at the
 * top. Each resume and each pull-down first clears the list and adapter through resetRequest, then
 * calls requestList, which shows a loading dialog and fetches over HTTP only. The success or
 * failure callback records mServerConnectionError and passes the body, or null, to formatJSON,
 * which parses it, fills mInfoList and binds or refreshes the adapter. The dialog is created in
 * onAttach, so every request relies on the fragment being attached first.
 */
package com.bradetec.kingmo.fragment.shanghu;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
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
import com.bradetec.kingmo.adapter.ListViewShopTypeAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.ShopType;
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

public class ShopTypeFragment extends Fragment{

	private final String mPageName = "ShopTypeFragment";
	private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
	private PullToRefreshListView2 mPullListView;
	private ListView mListView;
	private BaseAdapter mAdapter;
	
	private APIHostInfo apiHostInfo;
	/**
	 * Holds the parsed items plus the leading "all" entry; resetRequest sets it to null so the
	 * next parse starts a new list instead of appending.
	 */
	private List<ShopType> mInfoList;
	
	private LinearLayout mViewContainer;
	private FragmentActivity mActivity;
	private Dialog mLoadingDialog;
	/**
	 * Null until the first response; each HTTP callback sets it before formatJSON reads it.
	 */
	private Boolean mServerConnectionError;
	private View mView;
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The attaching context must be a FragmentActivity; the loading dialog built here is
		// reused by every request.
		mActivity = (FragmentActivity) activity;
		
		mLoadingDialog = LoadingDialog.createLoadingDialog(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_shoptype, container, false);
		
		// 参数传递
		getParamater();
		// 数据初始化
		initView();
		setToolBar();
		return mView;
	}
	
	private void getParamater(){
	}
	
	private void initView() {
		mViewContainer = (LinearLayout) mView.findViewById(R.id.rl_container);
		
		// 初始化QuickReturnHeaderHelper
		int iQuickReturnHeaderHeight = 0;
		mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity,
				R.layout.fragment_home_content_qrh,
				iQuickReturnHeaderHeight);
		View i = mQRHhelper.createView();
		mViewContainer.addView(i);
		mListView = mQRHhelper.getListView();
		mListView.setBackgroundResource(R.color.backgroundContentColor);
		mPullListView = mQRHhelper.getPullListView();
		// 设置继续刷新
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(false);
		mPullListView.setPullRefreshEnabled(true);
		// 设置请求回调函数
		mQRHhelper.setCallback(new ListViewPTRCallback() {
			@Override
			public void onPullUpToRefresh() {
			}

			@Override
			public void onPullDownToRefresh() {
				// Clearing first makes formatJSON build a fresh adapter rather than appending
				// refreshed items to the old ones.
				resetRequest();
				
				requestList();
			}
		});
		
	}
	
	private void requestList(){
		showLoading();

		HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
		String url = String.format("https://m.mall.example/mall/api/v1/shop/type");
		// Skips the cache; onCacheSuccess below only closes the dialog and parses nothing.
		httpGetCacheHelper.loadFromHttpOnly(url, new HttpGetCacheCallback<String>() {

			@Override
			public void onHttpSuccess(ResponseInfo<String> responseInfo) {
				hideLoading();

				mServerConnectionError = false;
				
				String mJSON = responseInfo.result;
				formatJSON(mJSON);
			}

			@Override
			public void onHttpFailure(HttpException error, String msg) {
				mServerConnectionError = true;
				
				hideLoading();
				
				// A null body still goes through formatJSON, so after a failure the list shows at
				// least the "all" entry.
				formatJSON(null);
			}

			@Override
			public void onCacheSuccess(String responseInfo) {
				hideLoading();
			}
		});
	}
	
	private void formatJSON(String mJSON){
		try {
			Gson gson = new Gson();
			// Gson returns null for a null body, so on failure the next line throws, the catch
			// skips parsing, and apiHostInfo keeps its previous value.
			APIResultInfo<List<ShopType>> apiInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<List<ShopType>>>(){}.getType());
			apiHostInfo = new APIHostInfo(apiInfo.getSchema(), apiInfo.getHost(), apiInfo.getContextPath());
			List<ShopType> list = apiInfo.getItems();
			
			// 加载到mInfoList
			if (list != null) {
				if (mInfoList == null) {
					// The parsed list itself is kept, so the "all" entry below is inserted into
					// it.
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
				mPullListView
						.setHasMoreData(false, mServerConnectionError);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try{
			if (mInfoList == null) {
				mInfoList = new ArrayList<ShopType>();
			}
			// Entry with id -1 stands for all types and goes to index 0 on every call; since
			// resetRequest runs before each request, a result of 3 types gives a list of 4 with
			// "all" first.
			ShopType shopType = new ShopType(-1, getString(R.string.fragment_shop_type_all));
			mInfoList.add(0, shopType);
			
			if (mInfoList != null && mInfoList.size() > 0) {
				// 加载到ListView并显示
				if (mAdapter == null) {
					// The adapter gets mInfoList and apiHostInfo only here; later calls just
					// notify it, so the list must be changed in place while this adapter lives.
					mAdapter = new ListViewShopTypeAdapter(mActivity, mInfoList, apiHostInfo);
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
	
	private void showLoading(){
		mLoadingDialog.show();
	}
	
	private void hideLoading(){
		mLoadingDialog.cancel();
	}
	
	private void resetRequest() {
		mInfoList = null;
		// A null adapter forces formatJSON to create and set a new one on the list view.
		mAdapter = null;
	}
	
	/**
	 * 设置Toolbar
	 */
	private void setToolBar(){
		ToolBarManager.getInstance().init(mActivity, mView);
		ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_shop_type));
		ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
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
		
		// Every resume refetches, so returning to this screen reloads the list from the server.
		resetRequest();
		
		requestList();
	}
	
	
}
