/*
 * Asks a remote config endpoint whether the app may keep running, and if the server says it is
 * offline, shows a dialog whose buttons both end the process. The request goes through
 * HttpGetCacheHelper.loadFromHttpOnly, and the JSON body is parsed with Gson into
 * AppOnlineResponseInfo. Network failures and cache callbacks are ignored, so the app keeps
 * running whenever the check cannot be completed.
 */
package com.bradetec.kingmo.helper;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.AppOnlineResponseInfo;
import com.bradetec.kingmo.helper.common.AppManager;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;

public class AppOnlineHelper {
    /*检测服务端状态*/
    public static void checkAppOnline(final Context context) {
        HttpGetCacheHelper mHttpGetCacheHelper = new HttpGetCacheHelper(context);
        mHttpGetCacheHelper.loadFromHttpOnly("http://api.appconfig.example/apiconfig/online/check?key=jingfeng_android",
                new HttpGetCacheCallback<String>() {
                    @Override
                    public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            String jsonString = responseInfo.result;
                            Gson mGson = new Gson();
                            AppOnlineResponseInfo item = mGson.fromJson(jsonString, AppOnlineResponseInfo.class);
                            // Gson returns null for an empty body, which counts as no verdict and
                            // leaves the app running.
                            if (item == null)
                                return;
                            // Only an explicit offline verdict does anything; an online verdict
                            // just returns.
                            if (!item.isOnline()) {
                                // The cancel button is hidden by showCancelButton(false), yet its
                                // listener is still wired to the same shutdown as the confirm
                                // button.
                                SweetAlertDialog noticeDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                        .setTitleText(null)
                                        .setContentText(context.getString(R.string.network_isnot_available))
                                        .showCancelButton(false)
                                        .setCancelText(context.getString(R.string.cancel))
                                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismiss();
                                                // All tracked activities are finished before
                                                // System.exit(0) kills the process.
                                                AppManager.getAppManager().finishAllActivity();
                                                System.exit(0);
                                            }
                                        })
                                        .setConfirmText(context.getString(R.string.ok))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismiss();
                                                AppManager.getAppManager().finishAllActivity();
                                                System.exit(0);
                                            }
                                        });
                                noticeDialog.setCloseAPP(true);
                                noticeDialog.show();
                            }

                        } catch (Exception e) {
                            // A parse or dialog error is only logged, so the check passes
                            // silently.
                            e.printStackTrace();
                        }
                    }

                    // A failed request is ignored and the app is allowed to run.
                    @Override
                    public void onHttpFailure(HttpException error, String msg) {

                    }

                    @Override
                    public void onCacheSuccess(String result) {

                    }
                });

    }


}
