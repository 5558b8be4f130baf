/*
 * Sends POST and DELETE requests through HttpPostOrPutHelper for publishing, commenting, marking
 * private messages read and deleting items. Request objects are serialized with the shared Gson,
 * and response bodies are checked with ErrorCodeHelper. publishBlog, comment and deleteMsg show
 * the shared loading dialog, cancel it in either callback and report an ApiPostOrPutResultCallback
 * code, with a failure toast only when the HTTP call itself fails. deleteXiaoxiInfo and
 * deleteCommentInfo report a boolean through ActionCallback, and setXiaoxiInfoReaded reports
 * nothing.
 */
package com.bradetec.weibo.helper.api;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.weibo.ConfigCommon;
import com.bradetec.weibo.R;
import com.bradetec.weibo.bean.XiaoxiInfoItem;
import com.bradetec.weibo.bean.request.CommentRequestInfo;
import com.bradetec.weibo.bean.request.PublishRequest;
import com.bradetec.weibo.bean.request.XiaoxiReadedRequestInfo;
import com.bradetec.weibo.callback.ActionCallback;
import com.bradetec.weibo.helper.common.ToastHelper;
import com.bradetec.weibo.helper.http.ErrorCodeHelper;
import com.bradetec.weibo.helper.http.HttpPostOrPutCallback;
import com.bradetec.weibo.helper.http.HttpPostOrPutHelper;

import java.util.List;

public class ApiPostOrPutHelper {
	private Context mContext;
	private Gson mGson;
	private Dialog mLoadingDialog;
	private HttpPostOrPutHelper mHttpPostOrPutHelper;
	
	public ApiPostOrPutHelper(Context context) {
		mContext = context;
		mHttpPostOrPutHelper = new HttpPostOrPutHelper();
		mGson = new Gson();
		// One dialog per helper, shared by publishBlog, deleteMsg and comment.
		mLoadingDialog = LoadingDialog.createLoadingDialog(mContext);
	};

	public void publishBlog(PublishRequest mRequest,final ApiPostOrPutResultCallback resultCallback) {
		// String.format gets no arguments here, so the URL is the literal text.
		String url = String.format("https://m.shop-portal.example/portal/api/v1/weibo/publish");
		String params = mGson.toJson(mRequest);
		// Shown after the request is serialized, and cancelled first in both callbacks, before any
		// result code or toast.
		mLoadingDialog.show();
		mHttpPostOrPutHelper.httpPOST(url, params, new HttpPostOrPutCallback() {
			@Override
			public void onHttpSuccess(ResponseInfo responseInfo) {
				mLoadingDialog.cancel();
				String result = responseInfo.result.toString();
				resolveResult(result);
			}

			@Override
			public void onHttpFailure(HttpException error, String msg) {
				mLoadingDialog.cancel();
				// The result code is reported before the toast. A body that fails the
				// ErrorCodeHelper check gives the same failure code but no toast from this method.
				resultCallback.onResult(ConfigCommon.API_RESULT_FAILURE);
				ToastHelper.showToastShort(mContext,
					R.string.string_api_failure);
			}

			private void resolveResult(String result) {
				Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mContext, result);
				if (isSuccess) {
					resultCallback.onResult(ConfigCommon.API_RESULT_SUCCESS);
				} else {
					Log.i("GET_FAILURE", result);
					resultCallback.onResult(ConfigCommon.API_RESULT_FAILURE);
				}
			}
		});
	}
	
	public void setXiaoxiInfoReaded(List<XiaoxiInfoItem> infoItemsList){
		// A null or empty list sends no request at all.
		if (infoItemsList !=null&&infoItemsList.size() >0) {
			int longth = infoItemsList.size();
			// Only the ids are sent: items with ids 3 and 7 become idList [3, 7], serialized
			// inside XiaoxiReadedRequestInfo.
			int[] idList = new int[longth];
			for (int i = 0; i < longth; i++) {
				idList[i] = infoItemsList.get(i).getId();
			}
			
			String url = "https://m.shop-portal.example/portal/api/v1/weibo/private/read";
			XiaoxiReadedRequestInfo requestInfo = new XiaoxiReadedRequestInfo();
			requestInfo.setIdList(idList);
			String requestJson = mGson.toJson(requestInfo,XiaoxiReadedRequestInfo.class);
			// There is no loading dialog and no callback. The response body is only logged and an
			// HTTP failure is ignored, so the caller never learns the outcome.
			mHttpPostOrPutHelper.httpPOST(url, requestJson, new HttpPostOrPutCallback() {
				@Override
				public void onHttpSuccess(ResponseInfo responseInfo) {
					String result = responseInfo.result.toString();
					Log.v("setXiaoxiInfoReaded", result);
				}

				@Override
				public void onHttpFailure(HttpException error, String msg) {
				}

			});
		}
		
	}

	public void deleteXiaoxiInfo(int id, final Context context, final ActionCallback actionCallback) {
		String url = String.format("https://m.shop-portal.example/portal/api/v1/weibo/private/%1$d", id);
		// Sent with an empty body. A transport failure reports false through actionCallback, and
		// the check uses the passed context rather than mContext.
		mHttpPostOrPutHelper.httpDELETE(url, "", new HttpPostOrPutCallback() {
			@Override
			public void onHttpSuccess(ResponseInfo responseInfo) {
				// The ErrorCodeHelper verdict goes straight to onJudgeSuccess, with neither a
				// dialog nor a toast involved.
				String result = responseInfo.result.toString();
				
				Log.v("deleteXiaoxiInfo", result);
				boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(context, result);
				actionCallback.onJudgeSuccess(isSuccess);
				
			}

			@Override
			public void onHttpFailure(HttpException error, String msg) {
				actionCallback.onJudgeSuccess(false);
			}

		});
	}

	public void deleteCommentInfo(int id, final Context context, final ActionCallback actionCallback) {
		String url = String.format("https://m.shop-portal.example/portal/api/v1/weibo/comment/%1$d", id);
		// Same flow as deleteXiaoxiInfo. On HTTP failure, actionCallback receives false.
		mHttpPostOrPutHelper.httpDELETE(url, "", new HttpPostOrPutCallback() {
			@Override
			public void onHttpSuccess(ResponseInfo responseInfo) {
				String result = responseInfo.result.toString();
				
				Log.v("deleteComment", result);
				boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(context, result);
				actionCallback.onJudgeSuccess(isSuccess);
				
			}

			@Override
			public void onHttpFailure(HttpException error, String msg) {
				actionCallback.onJudgeSuccess(false);
			}

		});
	}

	
	public void deleteMsg(int msgId, final ApiPostOrPutResultCallback resultCallback) {
		// %1$s formats the int id as decimal text, so msgId 42 gives msg/42.
		String url = String.format("https://m.shop-portal.example/portal/api/v1/weibo/msg/%1$s", msgId);
		mLoadingDialog.show();
		mHttpPostOrPutHelper.httpDELETE(url, "", new HttpPostOrPutCallback() {
			@Override
			public void onHttpSuccess(ResponseInfo responseInfo) {
				mLoadingDialog.cancel();
				String result = responseInfo.result.toString();
				resolveResult(result);
			}

			@Override
			public void onHttpFailure(HttpException error, String msg) {
				mLoadingDialog.cancel();
				resultCallback.onResult(ConfigCommon.API_RESULT_FAILURE);
				ToastHelper.showToastShort(mContext,
					R.string.string_api_failure);
			}

			private void resolveResult(String result) {
				Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mContext, result);
				if (isSuccess) {
					resultCallback.onResult(ConfigCommon.API_RESULT_SUCCESS);
				} else {
					Log.i("GET_FAILURE", result);
					resultCallback.onResult(ConfigCommon.API_RESULT_FAILURE);
				}
			}
		});
	}

	/**
	 * Mirrors publishBlog against the comment endpoint: the CommentRequestInfo is serialized as
	 * the POST body, and the same code, dialog and toast rules apply.
	 */
	public void comment(CommentRequestInfo requestInfo,final ApiPostOrPutResultCallback resultCallback) {
		String url = "https://m.shop-portal.example/portal/api/v1/weibo/comment";
		String params = mGson.toJson(requestInfo);
		mLoadingDialog.show();
		mHttpPostOrPutHelper.httpPOST(url, params, new HttpPostOrPutCallback() {
			@Override
			public void onHttpSuccess(ResponseInfo responseInfo) {
				mLoadingDialog.cancel();
				String result = responseInfo.result.toString();
				resolveResult(result);
			}

			@Override
			public void onHttpFailure(HttpException error, String msg) {
				mLoadingDialog.cancel();
				resultCallback.onResult(ConfigCommon.API_RESULT_FAILURE);
				ToastHelper.showToastShort(mContext,
					R.string.string_api_failure);
			}

			private void resolveResult(String result) {
				Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mContext, result);
				if (isSuccess) {
					resultCallback.onResult(ConfigCommon.API_RESULT_SUCCESS);
				} else {
					Log.i("GET_FAILURE", result);
					resultCallback.onResult(ConfigCommon.API_RESULT_FAILURE);
				}
			}
		});
	}
}
