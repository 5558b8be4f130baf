/*
 * Base for screens shown in a shared middle area. The Context-taking constructor builds the view
 * through init and then wires listeners through setListener. getView hands the inflated
 * RelativeLayout to the host, giving it full-size layout params if it has none.
 */
package com.bradetec.kingmo.activity.old.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 显示在显示区中的UI类
 */
public abstract class BaseUI implements View.OnClickListener {
    protected Bundle bundle = new Bundle();
    protected Bundle oldBundle = new Bundle();
    protected RelativeLayout showInMiddle;
    protected Context context;

    public BaseUI() {
    }

    /**
     * init runs inside this constructor, before any subclass field initializers, so a subclass
     * must not give initial values to fields that init assigns.
     */
    public BaseUI(Context context) {
        this.context = context;
        init();
        setListener();
    }

    public boolean isModuleRoot() {
        return false;
    }

    // 获得module的ID，用于管理
    public abstract int getId();

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    protected abstract void init();//初始化

    protected abstract void setListener();//给各组件增加点击或其他监听器

    @Override
    public void onClick(View arg0) {

    }

    public void onResume() {
        // Stores a reference to the current bundle, not a copy; a later setBundle replaces bundle
        // but leaves oldBundle on the earlier one.
        oldBundle = bundle;
    }

    public void onPause() {

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    public View getView() {
        ViewGroup.LayoutParams lp = showInMiddle.getLayoutParams();
        if (lp == null) {
            showInMiddle.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return showInMiddle;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
