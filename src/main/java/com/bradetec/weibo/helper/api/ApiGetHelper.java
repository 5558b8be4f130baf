/*
 * Fetches data for the weibo screens with GET requests through
 * HttpGetCacheHelper.loadFromHttpFirst and hands the parsed result to an ApiGetResultCallback.
 * Each public method builds a URL. An anonymous HttpGetCacheCallback then routes both a fresh HTTP
 * body and a cached body into a local resolveResult. That method checks the body with
 * ErrorCodeHelper and, on success, parses it with the shared Gson into an APIResultInfo of the
 * right list type. Failed requests and rejected bodies reach the callback as a null result with
 * the error flag true. The one loading dialog, created in the constructor, is shared by all
 * requests of an instance.
 */
package com.bradetec.weibo.helper.api;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.weibo.bean.APIResultInfo;
import com.bradetec.weibo.bean.ManagerInfoSimple;
import com.bradetec.weibo.bean.ShopInfo;
import com.bradetec.weibo.bean.TagInfoResult;
import com.bradetec.weibo.bean.UserPrivateCountResult;
import com.bradetec.weibo.bean.XiaoxiInfoItem;
import com.bradetec.weibo.helper.WeiboUserHelper;
import com.bradetec.weibo.helper.http.ErrorCodeHelper;
import com.bradetec.weibo.helper.http.HttpGetCacheCallback;
import com.bradetec.weibo.helper.http.HttpGetCacheHelper;

import java.util.List;

public class ApiGetHelper{
	/**
	 * Used to build WeiboUserHelper, LoadingDialog and HttpGetCacheHelper, and passed to
	 * ErrorCodeHelper for every response check.
	 */
	private Context mContext;
	private Gson mGson;
	private Dialog mLoadingDialog;
	/**
	 * Set only by getMsgInfoResult's callbacks: false after a fresh HTTP success, true after an
	 * HTTP failure or a cache hit, then passed to the caller as hasServerError.
	 */
	private boolean mSeverConnectionError;
	private HttpGetCacheHelper mHttpGetCacheHelper;
	
	public ApiGetHelper(Context context) {
		mContext = context;
		mHttpGetCacheHelper = new HttpGetCacheHelper(context);
		mGson = new Gson();
		// Created once per helper. showLoading and hideLoading only show or hide it, while
		// getPublishTags, getShopInfos and getManagerInfos cancel it.
		mLoadingDialog = LoadingDialog.createLoadingDialog(mContext);
	};

	public void showLoading() {
		if (mLoadingDialog != null) {
			mLoadingDialog.show();
		}
	};
	
	public void hideLoading() {
		if (mLoadingDialog != null) {
			mLoadingDialog.hide();
		}
	};

	/*
	 * 私信Count
	 */
	public void getUserPrivateCountResult(final ApiGetResultCallback apiGetResultCallback) {
		// The member id takes priority: when both ids are set, the member count endpoint is used,
		// and the manager endpoint is used only when the member id is null.
		WeiboUserHelper weiboUserHelper = new WeiboUserHelper(mContext);
		
		String url = "";
		if (weiboUserHelper.getMemberId() != null) {
			url = String.format("https://m.shop-portal.example/portal/api/v1/weibo/member/%1$s/private/count", weiboUserHelper.getMemberId());
		}else if(weiboUserHelper.getManagerId() != null){
			url = String.format("https://m.shop-portal.example/portal/api/v1/weibo/manager/%1$s/private/count", weiboUserHelper.getManagerId());
		}
		// loadFromHttpFirst reports through onHttpSuccess, onHttpFailure or onCacheSuccess. The
		// two success paths share resolveResult, so a cached body is checked and parsed the same
		// way as a fresh one.
		mHttpGetCacheHelper.loadFromHttpFirst(url,
			new HttpGetCacheCallback() {
				@Override
				public void onHttpSuccess(ResponseInfo responseInfo) {
					String result = responseInfo.result.toString();
					resolveResult(result);
				}

				@Override
				public void onHttpFailure(HttpException error, String msg) {
					apiGetResultCallback.onResult(null, true);	
				}
				
				@Override
				public void onCacheSuccess(String responseInfo) {
					resolveResult(responseInfo);
				}
				
				public void resolveResult(String result){
					// checkSuccessOrError decides from the body text. When it returns false
					// nothing is parsed, so a rejected body never reaches Gson.
					boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mContext, result);
					if (isSuccess) {
						// The anonymous TypeToken subclass keeps the full generic type, so Gson
						// builds a List of UserPrivateCountResult rather than raw maps.
						APIResultInfo<List<UserPrivateCountResult>> apiInfo = mGson.fromJson(result, 
							new TypeToken<APIResultInfo<List<UserPrivateCountResult>>>() {}.getType());
						apiGetResultCallback.onResult(apiInfo, false);
					} else {
						apiGetResultCallback.onResult(null, true);
					}
				}
			});
	}

	/*
	 * 私信
	 */
	public void getMsgInfoResult(int infoType, int iPage, int iPagesize, final ApiGetResultCallback apiGetResultCallback){
		// The dialog is shown before the request and hidden first in every callback, so it closes
		// whichever way the request ends.
		showLoading();
		WeiboUserHelper weiboUserHelper = new WeiboUserHelper(mContext);
		String url = "";
		if (weiboUserHelper.getMemberId() != null) {
			// Example: memberId 12, infoType 1, iPage 0 and iPagesize 20 give
			// member/12/private?infoType=1&page=0&pagesize=20, with %2$d to %4$d formatting the
			// ints as decimals.
			url = String.format("https://m.shop-portal.example/portal/api/v1/weibo/member/%1$s/private?infoType=%2$d&page=%3$d&pagesize=%4$d",
				weiboUserHelper.getMemberId(), infoType, iPage, iPagesize);
		}else if(weiboUserHelper.getManagerId() != null){
			url = String.format("https://m.shop-portal.example/portal/api/v1/weibo/manager/%1$s/private?infoType=%2$d&page=%3$d&pagesize=%4$d",
				weiboUserHelper.getManagerId(), infoType, iPage, iPagesize);
		}
		mHttpGetCacheHelper.loadFromHttpFirst(url,
			new HttpGetCacheCallback() {
				@Override
				public void onHttpSuccess(ResponseInfo responseInfo) {
					hideLoading();
					mSeverConnectionError = false;
					String result = responseInfo.result.toString();
					resolveResult(result);
				}

				@Override
				public void onHttpFailure(HttpException error, String msg) {
					hideLoading();
					mSeverConnectionError = true;
					apiGetResultCallback.onResult(null, mSeverConnectionError);
				}
				
				@Override
				public void onCacheSuccess(String responseInfo) {
					hideLoading();
					// A cached body is delivered with hasServerError true, so the caller can tell
					// parsed cache data apart from fresh data, which arrives with false.
					mSeverConnectionError = true;
					resolveResult(responseInfo);
				}
				
				public void resolveResult(String result){
					boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mContext, result);
					
					// When the check fails, null is reported with the error flag set, as in the
					// other GET methods.
					if (isSuccess) {
						APIResultInfo<List<XiaoxiInfoItem>> apiInfo = mGson.fromJson(result, 
							new TypeToken<APIResultInfo<List<XiaoxiInfoItem>>>() {}.getType());
						// Passes the flag set by the calling path rather than a constant, which is
						// what separates fresh (false) from cached (true) results.
						apiGetResultCallback.onResult(apiInfo, mSeverConnectionError);
					} else {
						apiGetResultCallback.onResult(null, true);
					}
				}
			});
	}
	
	/*
	 * 发表微博界面话题标签
	 */
	public void getPublishTags(final ApiGetResultCallback apiGetResultCallback) {
		// Unlike the methods above, no user id is needed, because the tag list URL is fixed.
		mHttpGetCacheHelper.loadFromHttpFirst("https://m.shop-portal.example/portal/api/v1/weibo/tag/list", 
			new HttpGetCacheCallback() {
				@Override
				public void onHttpSuccess(ResponseInfo responseInfo) {
					String result = responseInfo.result.toString();
					resolveResult(result);
				}

				@Override
				public void onHttpFailure(HttpException error, String msg) {
					mLoadingDialog.cancel();
					apiGetResultCallback.onResult(null, true);
				}
				
				@Override
				public void onCacheSuccess(String responseInfo) {
					resolveResult(responseInfo);
				}

				// Cancels the loading dialog before checking, so it is dismissed on both the cache
				// path and the fresh path, and before the callback runs.
				private void resolveResult(String result) {
					mLoadingDialog.cancel();
					Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mContext, result);
					if (isSuccess) {
						APIResultInfo<List<TagInfoResult>> apiResult = mGson.fromJson(result, 
								new TypeToken<APIResultInfo<List<TagInfoResult>>>() {}.getType());
						apiGetResultCallback.onResult(apiResult, false);
					} else {
						// Logs the raw body under GET_FAILURE so a rejected response can be
						// inspected, while the caller only sees null with the error flag.
						Log.i("GET_FAILURE", result);
						apiGetResultCallback.onResult(null, true);
					}
				}
		});
		
	}
	
	/*
	 * 发表微博界面获取shop信息
	 */
	public void getShopInfos (String keyword, final ApiGetResultCallback apiGetResultCallback) {
		// pagesize=999 asks for one large page. For keyword abc the query becomes
		// keyword=abc&showmall=true&pagesize=999.
		String url = String.format("https://m.shop-portal.example/portal/api/v1/weibo/shop/list?keyword=%1$s&showmall=true" +
				"&pagesize=999", keyword);
		mHttpGetCacheHelper.loadFromHttpFirst(url,
			new HttpGetCacheCallback() {
				@Override
				public void onHttpSuccess(ResponseInfo responseInfo) {
					String result = responseInfo.result.toString();
					resolveResult(result);
				}

				@Override
				public void onHttpFailure(HttpException error, String msg) {
					mLoadingDialog.cancel();
					apiGetResultCallback.onResult(null, true);
				}
				
				@Override
				public void onCacheSuccess(String responseInfo) {
					
					resolveResult(responseInfo);
				}

				private void resolveResult(String result) {
					mLoadingDialog.cancel();
					Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mContext, result);
					if (isSuccess) {
						APIResultInfo<List<ShopInfo>> apiResult = mGson.fromJson(result, 
								new TypeToken<APIResultInfo<List<ShopInfo>>>() {}.getType());
						apiGetResultCallback.onResult(apiResult, false);
					} else {
						Log.i("GET_FAILURE", result);
						apiGetResultCallback.onResult(null, true);
					}
				}
			});	
	}
	
	/*
	 * 发表微博界面获取manager信息
	 */
	public void getManagerInfos (String keyword, final ApiGetResultCallback apiGetResultCallback) {
		// Same flow as getShopInfos against the manager list, with page=0 and pagesize=999 fixed.
		String url = String.format("https://m.shop-portal.example/portal/api/v1/weibo/manager/list?keyword=%1$s" +
				"&page=0&pagesize=999", keyword);
		mHttpGetCacheHelper.loadFromHttpFirst(url,
			new HttpGetCacheCallback() {
				@Override
				public void onHttpSuccess(ResponseInfo responseInfo) {
					String result = responseInfo.result.toString();
					resolveResult(result);
				}

				@Override
				public void onHttpFailure(HttpException error, String msg) {
					mLoadingDialog.cancel();
					apiGetResultCallback.onResult(null, true);
				}
				
				@Override
				public void onCacheSuccess(String responseInfo) {
					resolveResult(responseInfo);
				}

				private void resolveResult(String result) {
					mLoadingDialog.cancel();
					Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mContext, result);
					if (isSuccess) {
						// Besides the URL, the parsed list type of ManagerInfoSimple is the only
						// thing that differs from getShopInfos.
						APIResultInfo<List<ManagerInfoSimple>> apiResult = mGson.fromJson(result, 
								new TypeToken<APIResultInfo<List<ManagerInfoSimple>>>() {}.getType());
						apiGetResultCallback.onResult(apiResult, false);
					}else {
						Log.i("GET_FAILURE", result);
						apiGetResultCallback.onResult(null, true);
					}
				}
			});	
	}

}
