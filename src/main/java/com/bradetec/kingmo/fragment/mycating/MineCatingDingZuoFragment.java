/*
 * Shows the signed-in member's restaurant bookings as a paged pull-to-refresh list. onAttach
 * stores the host activity, login helper and loading dialog; onCreateView builds the list through
 * a quick-return header helper. onResume or a pull-down resets paging and loads page 0, while
 * scrolling to the bottom loads the next page. Each response goes to formatJSON, which appends the
 * items to mInfoList, updates the pull list's has-more-data state, and then either binds the
 * adapter or shows the no-data view. iPage, mInfoList and mAdapter are shared by all these
 * callbacks and are cleared together by resetRequest.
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
import com.bradetec.kingmo.adapter.MineRestaurantBookListAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.RestaurantBookInfo;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MineCatingDingZuoFragment extends Fragment
{
	private FragmentActivity mActivity;
	private View mView;

	private LinearLayout mViewContainer;
	private Dialog mLoadingDialog;
	/**
	 * First page number. Comparing iPage with it separates a first load, which shows the no-data
	 * view, from a later page, which marks the end of the list.
	 */
	private final int iPageDefault = 0;
	private int iPage = iPageDefault;
	private int iPageSize = 20;
	private LoginHelper mLoginHelper;
	private List<RestaurantBookInfo> mInfoList;
	private BaseAdapter mAdapter;
	/**
	 * Null until the first response arrives, then true after an HTTP failure and false after a
	 * success. It is passed to the pull list and the no-data view together with the empty or end
	 * state.
	 */
	private Boolean mServerConnectionError;
	private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
	private ListView mListView;
	private PullToRefreshListView2 mPullListView;
	private final String mPageName = getClass().getName();

	public MineCatingDingZuoFragment()
	{
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// The context is cast, so the host must be a FragmentActivity or this throws
		// ClassCastException. initView and requestList rely on the fields set here, so attach has
		// to run before the view is created.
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
		// Pull-down starts over from page 0. Bottom scroll raises iPage before the request, and
		// the failure handler undoes that increase.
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
		// When this check returns false, no request is sent and the loading dialog is not shown.
		if (mLoginHelper.checkLoginAndShowdialogifnotlogin(true))
		{
			int memberid = mLoginHelper.getUserID();
			showLoading();

			// The path has no '?', so the else branch runs. For example, member 42 on page 0 gets
			// ".../member/42/catering/book?page=0&pagesize=20".
			String url = String.format("https://mall.example/app/api/v1/member/%1$s/catering/book", memberid);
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
					// After a failed later page, the page number is rolled back so the next
					// scroll-load asks for it again. For example, iPage goes from 2 to 1, and the
					// next pull-up requests page 2 again. A failed first load only shows the
					// no-data view.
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
			// The anonymous TypeToken keeps the generic type, so Gson builds a list of
			// RestaurantBookInfo rather than raw maps.
			APIResultInfo<List<RestaurantBookInfo>> results = gson.fromJson(mJSON, new TypeToken<APIResultInfo<List<RestaurantBookInfo>>>()
			{
			}.getType());
			APIHostInfo host = new APIHostInfo(results.getSchema(), results.getHost(), results.getContextPath());
			List<RestaurantBookInfo> infolist = results.getItems();

			// The first non-null page becomes mInfoList, and later pages are appended to it. A
			// null items field leaves the list as it was.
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

			// A non-empty page keeps scroll-loading enabled. An empty page after the first marks
			// the end. An empty first page leaves the pull state alone and falls through to the
			// no-data view.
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
				// The adapter is built from mInfoList once per reset. Later pages are appended to
				// that same list, and only notifyDataSetChanged is called.
				if (mAdapter == null)
				{
					mAdapter = new MineRestaurantBookListAdapter(mActivity, mInfoList, host);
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
			// Malformed JSON, or a null parse result that fails at results.getSchema, ends here.
			// The list and views stay unchanged, and the loading dialog has already been hidden by
			// onHttpSuccess.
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
		// All three are cleared together so the next successful page 0 builds a fresh adapter.
		// setAdapter then replaces the old rows instead of appending to them.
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
		// Every resume reloads from page 0, so returning to this screen refetches the bookings.
		resetRequest();
		requestList();
	}
}
