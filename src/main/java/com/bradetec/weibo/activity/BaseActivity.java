/*
 * Gives each feed screen one loading dialog, built in onCreate and shown or hidden through
 * showLoading and hideLoading. onDestroy dismisses the dialog before the window goes away. Both
 * helpers print and swallow any exception the dialog calls throw, so a failed show or dismiss
 * never crashes the screen.
 */
package com.bradetec.weibo.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bradetec.library.view.LoadingDialog;

/**
 * 微博页面的基础Activity，提供加载框
 */
public class BaseActivity extends FragmentActivity {

    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call super.onCreate before they use showLoading; until this line runs
        // mLoadingDialog is null and showLoading silently does nothing.
        mLoadingDialog = LoadingDialog.createLoadingDialog(this);
    }

    protected void showLoading() {
        try {
            // Showing a dialog on an activity that is already finishing would attach it to a
            // window that is being torn down, so the call is skipped then.
            if (mLoadingDialog != null && !isFinishing()) {
                mLoadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void hideLoading() {
        try {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it does not outlive the window it
        // belongs to.
        hideLoading();
        super.onDestroy();
    }
}
