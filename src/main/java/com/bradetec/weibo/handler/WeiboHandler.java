/*
 * Fixed implementation of WeiboHandlerInterface: it reports a manager user with manager id 1 and
 * no member id, always passes the login check, and shows toasts instead of opening a map or a
 * browser.
 */
package com.bradetec.weibo.handler;

import android.app.Activity;
import android.content.Context;

import com.bradetec.weibo.WeiboConstants;
import com.bradetec.weibo.bean.ShopInfo;
import com.bradetec.weibo.helper.ToastHelper;

public class WeiboHandler implements WeiboHandlerInterface {

    Context context;

    public WeiboHandler(Context _context) {
        this.context = _context;
    }

    @Override
    public int getUserType() {
        return WeiboConstants.USER_TYPE_MANAGER;
    }

    @Override
    public Integer getMemberId() {
        return null;
    }

    @Override
    public Integer getManagerId() {
        return 1;
    }

    @Override
    public boolean checkLoginAndRedirect(Context context) {
        return true;
    }

    @Override
    public void openMapByShop(ShopInfo info) {
        if(info != null) {
            // Uses the context from the constructor, while openBrowser shows its toast on the
            // activity it is given.
            ToastHelper.showToastShort(context, "打开地图:"+info.getId());
        }
    }

    @Override
    public void openBrowser(Activity activity, String url) {
        ToastHelper.showToastShort(activity,url);
    }

}
