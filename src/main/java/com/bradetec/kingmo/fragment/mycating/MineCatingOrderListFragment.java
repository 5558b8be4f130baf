/*
 * Shows the signed-in member's catering dish orders as a paged pull-to-refresh list. onAttach
 * keeps the activity, login helper and loading dialog; onCreateView wires the quick-return
 * helper's list and its refresh callbacks. Resume and pull-down reset paging and request page 0,
 * and bottom scroll requests the next page. formatJSON parses each success, grows mInfoList, sets
 * whether more pages may follow, and binds or refreshes MineCatingOrderListAdapter. Paging state
 * lives in iPage, mInfoList and mAdapter, which resetRequest clears as one unit.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.MineCatingOrderListAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.MemberDishOrderInfo;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MineCatingOrderListFragment extends Fragment
{
	private FragmentActivity mActivity;
	private View mView;

	private LinearLayout mViewContainer;
	private Dialog mLoadingDialog;
	/**
	 * Page numbering starts here. A later page (iPage above this) that comes back empty or fails
	 * sets the end-of-list state, while page 0 instead decides whether the no-data view appears.
	 */
	private final int iPageDefault = 0;
	private int iPage = iPageDefault;
	private int iPageSize = 20;
	private LoginHelper mLoginHelper;
	private List<MemberDishOrderInfo> mInfoList;
	private BaseAdapter mAdapter;
	/**
	 * Stays null until a response arrives. A failure sets it true and a success sets it false, and
	 * the current value goes with every end-of-list or no-data call.
	 */
	private Boolean mServerConnectionError;
	private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
	private ListView mListView;
	private PullToRefreshListView2 mPullListView;
	private final String mPageName = getClass().getName();

	public MineCatingOrderListFragment()
	{
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Casting requires a FragmentActivity host. The fields set here are read later by initView
		// and requestList, so attach must come first.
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
		// onPullUpToRefresh raises iPage before requesting, and onHttpFailure lowers it again if
		// that page fails.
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
		// If the login check fails, the method returns without showing the dialog or sending a
		// request.
		if (mLoginHelper.checkLoginAndShowdialogifnotlogin(true))
		{
			int memberid = mLoginHelper.getUserID();
			showLoading();

			// The formatted path contains no '?', so the page and size are added with '?'. For
			// example, member 7 on page 1 yields
			// ".../member/7/catering/dishesorders?page=1&pagesize=20".
			String url = String.format("https://mall.example/app/api/v1/member/%1$s/catering/dishesorders", memberid);
			if (url.contains("?"))
			{
				url = url + "&page=" + iPage + "&pagesize=" + iPageSize;
			}
			else
			{
				url = url + "?page=" + iPage + "&pagesize=" + iPageSize;
			}

			HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
			httpGetCacheHelper.loadFromHttpOnly(url, new HttpGetCacheCallback<String>()
			{
				@Override
				public void onCacheSuccess(String result)
				{
					hideLoading();
				}

				@Override
				public void onHttpFailure(HttpException error, String strMsg)
				{
					mServerConnectionError = true;
					// A failed later page is undone so the same page is retried on the next
					// scroll. For example, iPage 3 goes back to 2 and further pulls are marked as
					// having no more data. A failed first page shows the no-data view.
					if (iPage > iPageDefault)
					{
						iPage--;
						mPullListView.setHasMoreData(false, mServerConnectionError);
					}
					else
					{
						mQRHhelper.showNoDataView(mServerConnectionError);
					}
					hideLoading();
				}

				@Override
				public void onHttpSuccess(ResponseInfo<String> responseInfo)
				{
					hideLoading();
					mServerConnectionError = false;
					String result = responseInfo.result;
					formatJSON(result);
				}
			});
		}
	}

	private void formatJSON(String mJSON)
	{

		try
		{
			Gson gson = new Gson();
			// TypeToken carries the full generic type so Gson produces MemberDishOrderInfo
			// elements inside the list.
			APIResultInfo<List<MemberDishOrderInfo>> results = gson.fromJson(mJSON, new TypeToken<APIResultInfo<List<MemberDishOrderInfo>>>()
			{
			}.getType());
			APIHostInfo host = new APIHostInfo(results.getSchema(), results.getHost(), results.getContextPath());
			List<MemberDishOrderInfo> infolist = results.getItems();

			// The list from page 0 is kept as mInfoList, and each later non-null page is added to
			// its end. A response without items changes nothing here.
			if (infolist != null)
			{
				if (mInfoList == null)
				{
					mInfoList = infolist;
				}
				else
				{
					mInfoList.addAll(infolist);
				}
			}

			// Any rows in this page allow another scroll-load. Zero rows on a later page stop it.
			// Zero rows on page 0 go on to the no-data check below.
			if (infolist != null && infolist.size() > 0)
			{
				mPullListView.setHasMoreData(true);
			}
			else
			{
				if (iPage > iPageDefault)//不是首次
				{
					mPullListView.setHasMoreData(false, mServerConnectionError);
				}
			}
			//ListView 显示内容
			if (mInfoList != null && mInfoList.size() > 0)
			{
				// A new adapter is created only after a reset. Otherwise the rows appended to
				// mInfoList are shown through notifyDataSetChanged.
				if (mAdapter == null)
				{
					mAdapter = new MineCatingOrderListAdapter(mActivity, mInfoList, host);
					mListView.setAdapter(mAdapter);
				}
				else
				{
					mAdapter.notifyDataSetChanged();
				}
				mQRHhelper.hideNoDataView();
			}
			else
			{
				mQRHhelper.showNoDataView(mServerConnectionError);
			}
		}
		catch (Exception ex)
		{
			// Exceptions from parsing, or from a null parse result, are printed and ignored. The
			// views keep their previous state, and the dialog was already hidden before parsing.
			ex.printStackTrace();
		}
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
		// Nulling the adapter makes the next successful load call setAdapter again, so page 0
		// replaces old rows rather than being appended to them.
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
		// Each time the fragment resumes, the order list is fetched again from page 0.
		resetRequest();
		requestList();
	}
}
