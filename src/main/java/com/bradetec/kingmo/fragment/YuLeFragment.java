/*
 * Shows an entertainment grid: view creation sets up a three-column grid, asks ApiGetHelper for
 * the entertainment items, and the callback builds a HomeGridAdapter from the returned icon list
 * and host information. The toolbar gets a title and a back arrow that finishes the activity.
 * isLogin combines a login check and a network check, opening the Login screen when no user is
 * logged in.
 */
package com.bradetec.kingmo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.Login;
import com.bradetec.kingmo.adapter.HomeGridAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.HomeIconObject;
import com.bradetec.kingmo.bean.PageItem;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.api.ApiGetHelper;
import com.bradetec.kingmo.helper.api.ApiGetResultCallback;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.MyGridView;
import com.bradetec.library.utils.CommonUtil;
import com.bradetec.library.utils.UnitUtil;

import java.util.List;

/**
 * 娱乐 
 */
public class YuLeFragment extends Fragment {

	/**
	 * Set in onAttach, which runs before onCreateView, so initView and initData can use it.
	 */
	private FragmentActivity mActivity;
	private LayoutInflater mLayoutInflater;
	private LoginHelper mLoginHelper;
	private MyGridView myGridView;
	private ApiGetHelper mApiGetHelper;
	
	private View mView;

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView runs before initData so the grid exists when the item callback sets its
		// adapter.
		mView = inflater.inflate(R.layout.fragment_yule, container, false);

		mLayoutInflater = inflater;
		// 初始化控件
		initView();
		// 初始化数据
		initData();
		setToolBar();
		return mView;
	}

	// 初始化控件
	private void initView() {

		myGridView = (MyGridView) mView.findViewById(R.id.gv_yule);
		// A 1-dip gap converted to pixels and used for both row and column spacing.
		int px = UnitUtil.dip2px(mActivity,1);  //单位为dip

		myGridView.setHorizontalSpacing(px);
		myGridView.setVerticalSpacing(px);
		myGridView.setNumColumns(3);
		// Columns widen to fill the row, so the three columns share the grid's full width.
		myGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
	}

	// 初始化数据
	private void initData() {
		mApiGetHelper = new ApiGetHelper(mActivity);

		//加载娱乐数据
		mApiGetHelper.getYuLeItem(new ApiGetResultCallback()
		{
			@Override
			public void onResult(Object object) {
				// Whatever the helper returns, including null, goes straight to showItems.
				showItems(object);
			}
		});
	}

	private void showItems(Object object)
	{
		// A null result leaves the grid without an adapter.
		if (object != null){
			// The callback object is taken to be an APIResultInfo holding a PageItem.
			APIResultInfo<PageItem> apiResult = (APIResultInfo<PageItem>) object;
			PageItem pageItem = apiResult.getItem();

			List<HomeIconObject> itemList = pageItem.getIconObjects();
			// A missing icon list also leaves the grid empty.
			if (itemList != null){

				// The result's schema, host and context path are passed to the adapter together
				// with the icons.
				APIHostInfo apiHostInfo = new APIHostInfo(apiResult.getSchema(), apiResult.getHost(),apiResult.getContextPath());
				//适配器
				HomeGridAdapter homeGriddapter = new HomeGridAdapter(mActivity, itemList, apiHostInfo);
				//设置Adapter数据
				myGridView.setAdapter(homeGriddapter);
			}

		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		mActivity = (FragmentActivity) context;
		// Used only by isLogin.
		mLoginHelper = new LoginHelper(mActivity);
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	private void setToolBar() {
		ToolBarManager.getInstance().init(mActivity, mView);
		ToolBarManager.getInstance().setTitle(mActivity.getString(R.string.fragment_title_yule));
		ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
	}

	/**
	 * 判断是否登陆和网络
	 */
	public boolean isLogin() {
		// Logged in and online returns true; logged in but offline shows a toast and returns
		// false.
		if (mLoginHelper.isLogin()) 
		{
			if (CommonUtil.isNetworkAvailable(mActivity))
			{
				return true;
			}
			else {
				ToastHelper.showToastShort(mActivity, mActivity.getString(R.string.network_not_connect));
				return false;
			}
		} else {
			// Not logged in: opens the Login screen and returns false.
			ActivityStartHelper.startActivity(mActivity, Login.class);
			return false;
		}
	}

}
