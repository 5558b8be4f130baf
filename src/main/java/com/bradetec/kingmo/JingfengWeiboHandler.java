package com.bradetec.kingmo;

import android.app.Activity;
import android.content.Context;

import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.javascript.BrowserJSInterface;
import com.bradetec.weibo.WeiboConstants;
import com.bradetec.weibo.bean.ShopAreaObject;
import com.bradetec.weibo.bean.ShopInfo;
import com.bradetec.weibo.handler.WeiboHandlerInterface;

import java.util.List;

/**
 * 把微博模块需要的用户、登录、地图、浏览器交给本App处理。
 * App 的用户都是会员（个人），没有商家账号。
 */
public class JingfengWeiboHandler implements WeiboHandlerInterface {

    private Context context;

    public JingfengWeiboHandler(Context context) {
        this.context = context;
    }

    @Override
    public int getUserType() {
        return WeiboConstants.USER_TYPE_MEMBER;
    }

    /**
     * 未登录时为 null
     */
    @Override
    public Integer getMemberId() {
        LoginHelper loginHelper = new LoginHelper(context);
        if (loginHelper.isLogin()) {
            return loginHelper.getUserID();
        }
        return null;
    }

    @Override
    public Integer getManagerId() {
        return null;
    }

    /**
     * 未登录时打开登录页并返回 false
     */
    @Override
    public boolean checkLoginAndRedirect(Context context) {
        return new LoginHelper(context).redirectLoginPageIfNotLogin();
    }

    /**
     * 在室内地图上显示商铺，位置取商铺的第一个楼层信息
     */
    @Override
    public void openMapByShop(ShopInfo info) {
        if (info == null) {
            return;
        }
        List<ShopAreaObject> shopNumbers = info.getShopNumbers();
        if (shopNumbers != null && shopNumbers.size() > 0 && shopNumbers.get(0) != null) {
            ShopAreaObject shopNumber = shopNumbers.get(0);
            new BrowserJSInterface(context).gotoBradetecMap(shopNumber.getFloorId(),
                    shopNumber.getObjectId(), false);
        } else {
            ToastHelper.showToastShort(context, R.string.fragment_map_location_address_fail);
        }
    }

    /**
     * 网址在App内的浏览器打开；本App的 schema 地址交给 SchemaActivity；其他地址按本地页面处理
     */
    @Override
    public void openBrowser(Activity activity, String url) {
        if (url == null) {
            return;
        }
        if (url.indexOf("http://") == 0 || url.indexOf("https://") == 0) {
            ActivityStartHelper.goActivityWhickNestBrowserfragment(activity, "", url, true, false);
        } else if (url.contains(WeiboConstants.SCHEMA_JINGFENG)) {
            ActivityStartHelper.startAppInnerBrowser(activity, url);
        } else {
            new BrowserJSInterface(activity).redirectLocalHtml(url, "");
        }
    }
}
