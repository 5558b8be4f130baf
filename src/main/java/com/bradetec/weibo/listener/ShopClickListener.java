/*
 * Opens the shop info screen for one shop when the view it is attached to is tapped, passing the
 * shop's id to MsgHelper.
 */
package com.bradetec.weibo.listener;

import android.content.Context;
import android.view.View;

import com.bradetec.weibo.bean.ShopSimple;
import com.bradetec.weibo.helper.MsgHelper;

public class ShopClickListener implements View.OnClickListener{

    MsgHelper msgHelper;
    ShopSimple shopSimple;
    Context context;

    public ShopClickListener(Context context, ShopSimple shopSimple){
        this.shopSimple = shopSimple;
        this.context = context;
        msgHelper = new MsgHelper(context);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored when the shop is null or has no id, so no screen opens.
        if(shopSimple != null && shopSimple.getId() != null){
            msgHelper.startShopInfoActivity(shopSimple.getId());
        }
    }
}
