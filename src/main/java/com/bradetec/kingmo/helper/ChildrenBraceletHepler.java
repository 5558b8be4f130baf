/*
 * Fetches a member's child-watch data from the mall API. It shows a loading dialog, sends a GET to
 * a URL built from userId, checks the body with ErrorCodeHelper, dismisses the dialog, then
 * reports through ApiGetCallback. A body carrying an error code is delivered as onSuccess(null),
 * so callers must check for null; only transport failures reach onFailure.
 */
package com.bradetec.kingmo.helper;

import android.app.Dialog;
import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.helper.api.ApiGetCallback;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.library.view.LoadingDialog;

public class ChildrenBraceletHepler {

    private Context context;
    private HttpGetCacheHelper mHttpGetCacheHelper;
    private com.google.gson.Gson mGson;
    private Dialog mLoadingDialog;
    public ChildrenBraceletHepler(Context context) {
        this.context = context;
        mHttpGetCacheHelper = new HttpGetCacheHelper(context);
        mGson =new Gson();
        mLoadingDialog = LoadingDialog.createLoadingDialog(context);
    }

    public void getChildBracelet(final int userId, final ApiGetCallback apiGetCallback){
        mLoadingDialog.show();
        // userId 17 gives ".../member/17/childwatch".
        String url = String.format("https://m.shopmall.example/mall/api/v1/member/%1$s/childwatch",
                userId);
        mHttpGetCacheHelper.loadFromHttpOnly(url, new HttpGetCacheCallback<String>() {
            /*Http获取*/
            @Override
            public void onHttpSuccess( ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(context, result, false);
                // The dialog is dismissed before either callback runs, so a callback can open new
                // UI.
                mLoadingDialog.cancel();
                if (isSuccess) {
                    apiGetCallback.onSuccess(result);
                } else {
                    // null tells the caller the server answered with an error code.
                    apiGetCallback.onSuccess(null);
                }
            }
            /*Http获取失败*/
            @Override
            public void onHttpFailure(HttpException error, String msg) {
                // On failure the dialog is dismissed too, so it never stays open.
                mLoadingDialog.cancel();
                apiGetCallback.onFailure(error,msg);
            }
            @Override
            public void onCacheSuccess(String result) {}
        });
    }
}
