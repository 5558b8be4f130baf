/*
 * Sets up the same quick-return pull-to-refresh list as the catering list screens but loads no
 * rows. Resume, pull-down and bottom scroll all end in requestList, which only shows the no-data
 * view marked as not a server error. The paging fields are reset and advanced by the same
 * callbacks as in those screens, though requestList does not read them.
 */
package com.bradetec.kingmo.fragment.mycating;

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

import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.MemberDishOrderInfo;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MinePaiHaoFragment extends Fragment
{
	private FragmentActivity mActivity;
	private View mView;

	private LinearLayout mViewContainer;
	private Dialog mLoadingDialog;
	private final int iPageDefault = 0;
	private int iPage = iPageDefault;
	private int iPageSize = 20;
	private LoginHelper mLoginHelper;
	private List<MemberDishOrderInfo> mInfoList;
	private BaseAdapter mAdapter;
	private Boolean mServerConnectionError;
	private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
	private ListView mListView;
	private PullToRefreshListView2 mPullListView;
	private final String mPageName = getClass().getName();

	public MinePaiHaoFragment()
	{
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// The host must be a FragmentActivity, or the cast throws. The loading dialog is created
		// here, before any view exists.
		mActivity = (FragmentActivity) context;
		mLoginHelper = new LoginHelper(mActivity);
		mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.fragment_no_title, container, false);
		initView();
		return mView;
	}

	private void initView()
	{
		mViewContainer = (LinearLayout) mView.findViewById(R.id.content);
		//QuickReturn	
		mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_home_content_qrh, 0);
		View view = mQRHhelper.createView();
		mViewContainer.addView(view);
		mListView = mQRHhelper.getListView();
		mPullListView = mQRHhelper.getPullListView();
		mPullListView.setPullLoadEnabled(false);//是否加载更多 false 不加载
		mPullListView.setScrollLoadEnabled(true);//是否滑到底部自动加载更多  为真自动加载
		mPullListView.setPullRefreshEnabled(true);//是否可以下拉刷新 true 可以刷新
		// Pull-down clears the paging fields, and pull-up raises iPage. Both then call
		// requestList.
		mQRHhelper.setCallback(new ListViewPTRCallback()
		{
			@Override
			public void onPullDownToRefresh()
			{
				resetRequest();
				requestList();
			}

			@Override
			public void onPullUpToRefresh()
			{
				iPage++;
				requestList();
			}
		});
	}

	private void requestList()
	{
		//无数据处理  是否无数据、是否服务器原因
		mQRHhelper.showNoDataView(false);
	}

	private void formatJSON(String mJSON)
	{
	}

	private void showLoading()
	{
		mLoadingDialog.show();
	}

	private void hideLoading()
	{
		mLoadingDialog.cancel();
	}

	private void resetRequest()
	{
		// Clears the list, page number and adapter together, the same way the other list screens
		// start over.
		mInfoList = null;
		iPage = iPageDefault;
		mAdapter = null;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		// Every resume resets paging and shows the no-data view again.
		resetRequest();
		requestList();
	}
}
