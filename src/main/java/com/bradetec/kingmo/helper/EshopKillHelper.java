/*
 * Opens the seckill verification screen for a goods SKU, nested in a dialog-sized activity, only
 * after the login check passes. The no-argument skuKill reads the current SKU page's parameters as
 * JSON, parses them into EshopGoodSeckill and hands them to the two-argument version with no
 * source view.
 */
package com.bradetec.kingmo.helper;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.bradetec.kingmo.activity.FragmentNestDialogAutoSizeActivity;
import com.bradetec.kingmo.bean.EshopGoodSeckill;
import com.bradetec.kingmo.fragment.eshop.SecKillVerifyFragment;

public class EshopKillHelper {
	Context context;

	public EshopKillHelper(Context context) {
		this.context = context;
	}

	// 获取参数 跳转
	public void skuKill() {
		try {
			TemplatePagesHelper mTemplatePagesHelper = new TemplatePagesHelper(context);
			String url = mTemplatePagesHelper.getLocalpathOrUrl_EshopSKU();
			BrowserJSHelper mBrowserJSHelper = new BrowserJSHelper(context);
			String json = mBrowserJSHelper.getNormalPageParamter(url);

			// Any failure in reading or parsing the page parameters is caught, and nothing opens.
			EshopGoodSeckill eshopGoodSeckill = new Gson().fromJson(json, EshopGoodSeckill.class);
			skuKill(eshopGoodSeckill, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void skuKill(EshopGoodSeckill eshopGoodSeckill, View v) {
		LoginHelper mLoginHelper = new LoginHelper(context);
		// When this check fails, the method returns without opening anything.
		if (mLoginHelper.checkLoginAndShowdialogifnotlogin(false)) {
			try {
				String bundleName = "bundle";
				Bundle bundle = new Bundle();
				// The bundle, stored under the key "bundle", carries the SKU ID, goods ID,
				// purchase limit and seckill URL. A null seckill or goods object throws inside the
				// try, so the screen is not opened.
				bundle.putInt("skuId", eshopGoodSeckill.getId());
				bundle.putInt("goodId", eshopGoodSeckill.getGoods().getId());
				bundle.putInt("limitNum", eshopGoodSeckill.getLimitNum());
				bundle.putString("seckillUrl", eshopGoodSeckill.getSeckillUrl());
				ActivityStartHelper.goActivityWhickNestSomefragment(FragmentNestDialogAutoSizeActivity.class, context,
						SecKillVerifyFragment.class, v, bundleName, bundle, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
