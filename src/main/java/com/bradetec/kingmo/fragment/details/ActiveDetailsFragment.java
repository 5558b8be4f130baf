/*
 * Shows one activity's details in a pull-to-refresh list and lets logged-in members with a bound
 * VIP card open its sign-up screen. onAttach creates the login helper and loading dialog.
 * onCreateView reads the activity id, registers a refresh receiver, builds the views and starts
 * the request. Network or cached JSON goes through formatShopJSON. It stores the parsed item in
 * listItemActivity, which the share button and the sign-up click both read later. A
 * BROADCAST_ACTIVITY_REFRESH broadcast repeats the request, and onDestroy unregisters the
 * receiver.
 */
package com.bradetec.kingmo.fragment.details;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.HomeAdapter;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.ListItemActivity;
import com.bradetec.kingmo.bean.OneKeyShareBean;
import com.bradetec.kingmo.fragment.ActivityBaoFragment;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.ShareSDKHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.bradetec.kingmo.view.MineWebView;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.ptr.ListViewPTRCallback;
import com.bradetec.library.view.ptr.PullToRefreshListView2;
import com.bradetec.library.view.ptr.quickreturn.QuickReturnHeaderHelperOfPTRListView;
import com.bradetec.weibo.util.TimeStampUtil;

import java.lang.reflect.Type;

/**
 * 活动详情
 */
public class ActiveDetailsFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Root of the toolbar layout; the toolbar, can_relative, activity_info and the
	 * rl_fragment_content container are found in it.
	 */
	private View mView;
	/**
	 * Stays 0 unless getParamater finds an id, and is formatted into the request URL.
	 */
	private int activityId;

	private PullToRefreshListView2      mPullListView;
	private QuickReturnHeaderHelperOfPTRListView mQRHhelper;
	private ListView                    mListView;


	/**
	 * Null until a response with an item has been parsed; the share button does nothing while it
	 * is null.
	 */
	private ListItemActivity listItemActivity;
	/**
	 * Detail layout holding title, time and web view; it is handed to the list adapter rather than
	 * added to mView.
	 */
	private View innerView;
	private LayoutInflater mLayoutInflater;
	private TextView activtName,activeTime,activity_info;
	private MineWebView htmlTextView;
	private RelativeLayout can_relative;
	private  Dialog                        mLoadingDialog;
	private LoginHelper                    mLoginHelper;

	/**
	 * Any broadcast with this action that reaches the activity while the receiver is registered
	 * reloads the details.
	 */
	public static final String BROADCAST_ACTIVITY_REFRESH = "activity_refresh";


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = (FragmentActivity) context;
		mLoginHelper = new LoginHelper(mActivity);
		// Created once per attach and reused by showLoading and hideLoading.
		mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_activity_toolbar, container, false);
		mLayoutInflater=inflater;
		setToolBar();
		// getParamater must run before requestShopInfo because the URL uses activityId. initView
		// must come before initPullView, which gives innerView to the adapter, and before the
		// request, whose parser writes to those views.
		getParamater();
		registerReceiver();

		initView();
		initPullView();
		requestShopInfo();


		return mView;
	}

	private void getParamater() {
		try {
			if (getArguments() != null) {
				// Expects a nested bundle under "bundle" with an int "id"; when either is missing
				// the id stays 0.
				Bundle bundle = getArguments().getBundle("bundle");
				if (bundle != null) {
					activityId = bundle.getInt("id", 0);
				}
				// A non-positive id finishes the host activity; without any arguments this check
				// is skipped and the id stays 0.
				if (activityId <= 0) {
					mActivity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void setToolBar() {
		ToolBarManager.getInstance().init(mActivity, mView);
		ToolBarManager.getInstance().setTitle(getString(R.string.fragment_huodong_detail_title));
		ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		ToolBarManager.getInstance().setRight(R.drawable.share_right_image, new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if(listItemActivity != null) {
					OneKeyShareBean onkBean = new OneKeyShareBean();
					//标题
					String name = listItemActivity.getName();
					if(name != null) {
						onkBean.setDesc(name);
						onkBean.setName(name);
					}
					String url = "https://m.mall.example/active/#/info/"+listItemActivity.getId();
					if(url != null) {
						onkBean.setUrl(url);
					}
					String img = listItemActivity.getIcon();
					// The icon is shared only when it contains an http or https scheme; otherwise
					// no image URL is set on the bean.
					if(img != null && (img.contains("http://") || img.contains("https://"))) {
						onkBean.setImageurl(img);
					}
					ShareSDKHelper.showShare(mActivity, onkBean.getName(), onkBean.getUrl(),
							onkBean.getUrl(), onkBean.getDesc(), onkBean.getImageurl(),
							getString(R.string.app_name), onkBean.getUrl());
				}

			}
		});
	}

	private void initView(){
		can_relative= (RelativeLayout) mView.findViewById(R.id.can_relative);
		activity_info= (TextView) mView.findViewById(R.id.activity_info);
		// Inflated with no parent, so the layout's root params are not applied and the view is not
		// attached here.
		innerView = mLayoutInflater.inflate(R.layout.fragment_active_details, null, false);
		activtName= (TextView)innerView.findViewById(R.id.active_title);
		activeTime= (TextView)innerView.findViewById(R.id.active_time);
		htmlTextView = (MineWebView) innerView.findViewById(R.id.text_webView);
		// Wide viewport plus overview mode make the HTML description scale to the screen width.
		htmlTextView.getSettings().setUseWideViewPort(true);
		htmlTextView.getSettings().setLoadWithOverviewMode(true);
	}


	private void initPullView() {
		mQRHhelper = new QuickReturnHeaderHelperOfPTRListView(mActivity, R.layout.fragment_home_content_qrh, 0);
		View view = mQRHhelper.createView();

		RelativeLayout homeViewContentContainer = (RelativeLayout) mView.findViewById(R.id.rl_fragment_content);
		homeViewContentContainer.addView(view);
		mQRHhelper.hideNoDataView();

		mListView = mQRHhelper.getListView();
		mPullListView = mQRHhelper.getPullListView();
		// Only pull-down refresh is enabled; pull-up and scroll loading are switched off.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(false);
		mPullListView.setPullRefreshEnabled(true);

		mQRHhelper.setCallback(new ListViewPTRCallback() {
			@Override
			public void onPullDownToRefresh() {
			}

			@Override
			public void onPullUpToRefresh() {
			}
		});
		mListView.setAdapter(new HomeAdapter(mActivity, innerView));
	}

	/**
	 * 请求活动信息
	 */
	private void requestShopInfo() {
		// The dialog shown here is hidden in each of the three callbacks below.
		showLoading();
		String url = String.format("https://m.mall.example/mall/api/v1/activity/%1$s",
				""+activityId);
		// The member id is added only for logged-in users; for example, activity 12 and user 34
		// give a path ending in activity/12?memberid=34.
		if(mLoginHelper.isLogin()){
			url+="?memberid="+mLoginHelper.getUserID();
		}
		HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
		// Network and cached responses both go through formatShopJSON, so either one can fill the
		// views and set listItemActivity.
		httpGetCacheHelper.loadFromHttpFirst(url, new HttpGetCacheCallback<String>() {
			@Override
			public void onHttpSuccess(ResponseInfo<String> responseInfo) {
				formatShopJSON(responseInfo.result);
				hideLoading();
			}

			@Override
			public void onHttpFailure(HttpException error, String msg) {
				hideLoading();
			}

			@Override
			public void onCacheSuccess(String responseInfo) {
				formatShopJSON(responseInfo);
				hideLoading();

			}
		});
	}

	private void showLoading(){
		try {
			if (mLoadingDialog != null) {
				mLoadingDialog.show();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void hideLoading(){
		try {
			// The isShowing check avoids dismissing a dialog that is already hidden; any exception
			// from dismiss is printed instead of propagating.
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * 解析json并显示
	 */
	private void formatShopJSON(String mJSON) {
		try {
			Gson gson = new Gson();
			APIResultInfo<ListItemActivity> apiResultInfo = new APIResultInfo<>();
			// The anonymous TypeToken subclass keeps the generic argument, so Gson builds a
			// ListItemActivity item instead of an untyped map.
			Type type = new TypeToken<APIResultInfo<ListItemActivity>>(){}.getType();
			apiResultInfo = gson.fromJson(mJSON, type);
			listItemActivity = apiResultInfo.getItem();
			if(listItemActivity!=null) {
				// The sign-up state is only set for logged-in users whose VIP card check passes;
				// for everyone else can_relative is left as it is.
				if(mLoginHelper.isLogin()&&mLoginHelper.isVipCardBound(false)) {
					// Example: not applied, applyPeriod 1 and limit not reached gives a clickable
					// "立即报名". An applied member gets "已报名". A full limit gives "名额已满", and
					// applyPeriod 2 gives the ended message. Any other combination leaves the
					// button unchanged.
					if (!listItemActivity.isMemberAlreadyApply() && listItemActivity.getApplyPeriod() == 1&&!listItemActivity.isMaxLimit()) {
						can_relative.setVisibility(View.VISIBLE);
						can_relative.setOnClickListener(this);
						activity_info.setText("立即报名");
					}else if(listItemActivity.isMemberAlreadyApply()){
						can_relative.setVisibility(View.VISIBLE);
						// The listener is cleared so a member who has already applied cannot open
						// the sign-up screen again.
						can_relative.setOnClickListener(null);
						activity_info.setText("已报名");
					}else if(listItemActivity.isMaxLimit()&&!listItemActivity.isMemberAlreadyApply()){
						can_relative.setVisibility(View.VISIBLE);
						activity_info.setText("名额已满");

					}else if(listItemActivity.getApplyPeriod()==2&&!listItemActivity.isMemberAlreadyApply()){
						can_relative.setVisibility(View.VISIBLE);
						activity_info.setText("活动已结束，下次早点来");
					}
				}
				// Title, description and dates are filled whether or not the user is logged in.
				activtName.setText(listItemActivity.getName());
				htmlTextView.loadDataWithBaseURL(null, listItemActivity.getDescription(), "text/html", "utf-8", null);
				// Start and end dates are formatted separately and joined with "至".
				String timeStr = TimeStampUtil.toDate(listItemActivity.getStartDate()) +"至"+ TimeStampUtil.toDate(listItemActivity.getEndDate());
				activeTime.setText(timeStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	/**
	 * 报名按钮的点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.can_relative:
				Bundle bundle1 = new Bundle();
				// The activity id goes under "activityId" inside a bundle passed with the key
				// "bundle" to the screen hosting ActivityBaoFragment.
				bundle1.putInt("activityId", listItemActivity.getId());
				ActivityStartHelper.goActivityWhickNestSomefragment(mActivity, ActivityBaoFragment.class, v, "bundle", bundle1);

				break;
		}
	}


	/**
	 * 注册广播
	 */
	private void registerReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_ACTIVITY_REFRESH);

		// Registered on the host activity; the receiver field already exists because it is
		// initialised when the fragment is constructed.
		mActivity.registerReceiver(mBroadcastReceiver, intentFilter);
	}


	/**
	 * 解注册广播
	 */
	private void unregisterReceiver(){
		mActivity.unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * 广播
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();
			if (strAction.equals(BROADCAST_ACTIVITY_REFRESH)) {
				// Repeats the whole request, including the loading dialog, so the sign-up state
				// reflects the latest data.
				requestShopInfo();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration done in onCreateView, and hides the dialog so it is not left
		// showing.
		unregisterReceiver();
		hideLoading();
	}

}
