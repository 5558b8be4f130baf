/*
 * Checks a remote version endpoint and compares the reported versionCode with the installed one.
 * When the remote version is newer, it shows a confirm dialog. Automatic and user-initiated checks
 * share one request path and differ only in the progress dialog and in whether the no-update and
 * failure cases produce a toast. Confirming stores the APK address in ACache and starts
 * DownService, which downloads in the background.
 */
package com.bradetec.kingmo.helper.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.service.DownService;
import com.bradetec.library.utils.ACache;
import com.bradetec.library.utils.CommonUtil;

import org.json.JSONObject;

/**
 * 版本更新：向配置服务查询最新版本，有新版本时提示用户，确认后由 DownService 在后台下载安装包。
 */
public class UpdateHelper {

    // 安装包保存目录（与 DownService 相同）
    public static final String savePath = DownService.savePath;

    /**
     * Fixed endpoint queried with loadFromHttpOnly, so no cached copy is used.
     */
    private static final String URL_VERSION_CHECK = "https://api.appconfig.example/apiconfig/version/check?key=jingfeng_android";

    /**
     * Needed for the request helper, the version lookup, the toasts and the dialog. It should be
     * an Activity context while a dialog may be shown.
     */
    private Context context;

    public UpdateHelper(Context context) {
        this.context = context;
    }

    /**
     * 启动时自动检测，已是最新版本或网络失败时不提示
     */
    public void checkAuto() {
        check(null, false);
    }

    /**
     * 用户点击检测，显示等待框，已是最新版本或网络失败时提示
     */
    public void checkUserClick(Dialog progDialog) {
        check(progDialog, true);
    }

    /**
     * progDialog may be null. It is shown before the request and dismissed in both the success and
     * the failure callback.
     */
    private void check(final Dialog progDialog, final boolean userClick) {
        if (progDialog != null) {
            progDialog.show();
        }
        new HttpGetCacheHelper(context).loadFromHttpOnly(URL_VERSION_CHECK, new HttpGetCacheCallback<String>() {
            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                dismiss(progDialog);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    JSONObject item = json.optJSONObject("item");
                    // An update is offered only when all three checks pass. A missing errorCode
                    // counts as -1 and a missing versionCode as 0, so either one means no update.
                    // For example, remote 12 against installed 11 shows the dialog, while 11
                    // against 11 falls through to the "latest version" toast on a user click.
                    if (json.optInt("errorCode", -1) == 0 && item != null
                            && item.optInt("versionCode") > CommonUtil.getVersionCode(context)
                            && !item.optString("apkUrl").equals("")) {
                        showUpdateDialog(item.optString("versionName"), item.optString("description"),
                                item.optString("apkUrl"), item.optBoolean("force"));
                    } else if (userClick) {
                        ToastHelper.showToastShort(context, "当前已是最新版本");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (userClick) {
                        ToastHelper.showToastShort(context, "检查更新失败");
                    }
                }
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                dismiss(progDialog);
                if (userClick) {
                    ToastHelper.showToastShort(context, context.getString(R.string.network_not_connect));
                }
            }

            // Never triggered in practice, because the request skips the cache.
            @Override
            public void onCacheSuccess(String result) {
            }
        });
    }

    /**
     * Errors from dismiss are caught and logged here, so a failed dismiss cannot break the
     * response handling.
     */
    private void dismiss(Dialog progDialog) {
        try {
            if (progDialog != null && progDialog.isShowing()) {
                progDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 新版本提示，强制更新时不能取消
     */
    private void showUpdateDialog(String versionName, String description, final String apkUrl, final boolean force) {
        // A forced update hides the cancel button and, through setCancelable below, also blocks
        // dismissal by Back or by touching outside.
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("发现新版本 " + versionName)
                .setContentText(description)
                .showCancelButton(!force)
                .setCancelText(context.getString(R.string.cancel))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .setConfirmText(context.getString(R.string.ok))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        // DownService 从缓存中读取下载地址
                        ACache.get(context).put("updatehelper_apkurl", apkUrl);
                        Intent intent = new Intent(context, DownService.class);
                        // The extra key "froce" carries "1" or "0" as a string, so DownService
                        // must read it under that exact key.
                        intent.putExtra("froce", force ? "1" : "0");
                        context.startService(intent);
                    }
                });
        dialog.setCancelable(!force);
        dialog.show();
    }
}
