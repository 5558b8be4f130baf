/*
 * Lets the user pick a shop and returns the choice to the calling activity. HttpGetCacheHelper
 * fetches the list, and both its network and cache success callbacks pass the JSON to formatShop.
 * formatShop parses it with Gson, builds the grid adapter and sets a click listener. A tap puts
 * the chosen shop into the result Intent under "shop" with SelfCreditActivity.RESULT_CODE and
 * finishes. The loading dialog opens when loading starts and each callback cancels it.
 */
package com.bradetec.kingmo.activity.old;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.old.ui.manager.ActivityTitleManager;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Bottom;
import com.bradetec.kingmo.activity.old.ui.manager.annotation.Title;
import com.bradetec.kingmo.adapter.SelfCreditShopLGridAdapter;
import com.bradetec.kingmo.bean.APIHostInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.SelfCreditShop;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.library.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

@Title(leftButtonBackgroundType = 2, leftButtonClicked = "back", middleText = "选择商户")
@Bottom(show = false)
public class SelfCreditGetShopActivity extends BaseActivity {

	GridView mGridView;
	Dialog mLoadingDialog;

	/**
	 * Replaced on each parse; the click listener reads the current list by position.
	 */
	List<SelfCreditShop> mShopList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_credit_getshop);
		mGridView = (GridView) findViewById(R.id.gv_getshop);
		ActivityTitleManager.getInstance().init(this);
		mLoadingDialog = LoadingDialog.createLoadingDialog(this);
		loadShop();
	}

	/**
	 * 加载商户列表,优先从网络获取
	 */
	private void loadShop() {

		// Each of the three callbacks below cancels this dialog.
		mLoadingDialog.show();

		HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(this);
		httpGetCacheHelper.loadFromHttpFirst("https://m.mall.example/mall/api/v1/pos/push/getposshop",
				new HttpGetCacheCallback<String>() {

					@Override
					public void onHttpSuccess(ResponseInfo<String> responseInfo) {
						formatShop(responseInfo.result);
						mLoadingDialog.cancel();

					}

					@Override
					public void onHttpFailure(HttpException error, String msg) {
						mLoadingDialog.cancel();
						showError();
					}

					@Override
					public void onCacheSuccess(String responseInfo) {
						formatShop(responseInfo);
						mLoadingDialog.cancel();
					}
				});

	}

	/**
	 * 解析商户列表并显示
	 * 
	 * @param mJSON
	 */
	private void formatShop(String mJSON) {

		// A parse or adapter error is logged and shows the same toast as a network failure.
		try {

			String ret = mJSON.toString();
			APIResultInfo<List<SelfCreditShop>> mAPIResultInfo = new APIResultInfo<List<SelfCreditShop>>();
			Gson gson = new Gson();
			// The TypeToken subclass keeps the nested generic type, so Gson builds a List of
			// SelfCreditShop instead of raw maps.
			mAPIResultInfo = gson.fromJson(ret, new TypeToken<APIResultInfo<List<SelfCreditShop>>>() {
			}.getType());
			mShopList = mAPIResultInfo.getItems();

			// The schema, host and context path from the response go to the adapter together with
			// the list.
			APIHostInfo apiHostInfo = new APIHostInfo(mAPIResultInfo.getSchema(), mAPIResultInfo.getHost(),
					mAPIResultInfo.getContextPath());

			BaseAdapter mAdapter = new SelfCreditShopLGridAdapter(SelfCreditGetShopActivity.this, mShopList,
					apiHostInfo);
			mGridView.setAdapter(mAdapter);

			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 返回选中的商户
					Intent intent = new Intent();
					// position indexes mShopList, the same list the adapter was built from.
					intent.putExtra("shop", mShopList.get(position));
					setResult(SelfCreditActivity.RESULT_CODE, intent);
					finish();
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
			showError();
		}

	}

	/**
	 * 提示商户获取失败
	 */
	private void showError() {

		ToastHelper.showToastShort(this, "商户获取失败");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onPageStart("SelfCreditGetShopActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SelfCreditGetShopActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * 关闭页面<br/>
	 */
	public void back() {
		finish();
	}

}
