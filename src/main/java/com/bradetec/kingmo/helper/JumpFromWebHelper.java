/*
 * Handles a link Uri coming from a web page by reading its "action" and "params" query parameters
 * independently. The params value is URL-decoded JSON mapped to JumpFromWebInfo. Its typeid picks
 * a detail page, which opens in BrowserActivity with a URL ending in detailId, a fixed title, and
 * title changes turned off. For type 6 and for the actions "getVoucher" and "startRefundActivity",
 * the code only constructs a BrowserJSInterface with the context.
 */
package com.bradetec.kingmo.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.bradetec.kingmo.activity.old.BrowserActivity;
import com.bradetec.kingmo.bean.JumpFromWebInfo;
import com.bradetec.kingmo.javascript.BrowserJSInterface;

import java.net.URLDecoder;

public class JumpFromWebHelper {
	public static void dealJumpFromWeb(Context context, Uri uri) {
		if(uri != null)
		{
			String action = uri.getQueryParameter("action");
			if(action!=null)
			{
				// "openapp" and any unlisted action do nothing here; for the two named actions,
				// the new BrowserJSInterface is not kept.
				if(!action.equals("openapp")) {
					if (action.equals("getVoucher")) {
						new BrowserJSInterface(context);
					} else if (action.equals("startRefundActivity")) {
						new BrowserJSInterface(context);
					}
				}
			}
			
			// Handled whether or not an action was present.
			String params = uri.getQueryParameter("params");
			if(params != null)
			{
				JumpFromWebInfo jumpFromWebInfo;
				try {
					// The one-argument decode uses the platform default charset and throws
					// IllegalArgumentException on a malformed % escape, which makes the method
					// return. For example, "%7B" becomes "{".
					params = URLDecoder.decode(params);
					
					Gson gson = new Gson();
					// Gson returns null for empty input, which the null check below covers.
					jumpFromWebInfo = gson.fromJson(params, JumpFromWebInfo.class);
				} catch (IllegalArgumentException | JsonParseException e) {
					return;
				}
				if(jumpFromWebInfo != null)
				{
					// Appended to the page URL, for example typeid 3 with detailId 15 opens
					// ".../goods/#/info/15".
					int detailId = jumpFromWebInfo.getDetailId();
					switch (jumpFromWebInfo.getTypeid()) {
						case 1:	// 优惠券详情
						{
							Intent intentBrowser = new Intent(context, BrowserActivity.class);
							intentBrowser.putExtra("url", "https://m.mall.example/coupon/#/info/" + detailId);
							intentBrowser.putExtra("title", "优惠券详情");
							intentBrowser.putExtra("canchangetitle", false);

							context.startActivity(intentBrowser);
						}
						break;
						case 2:	// 商户详情
						{
							Intent intentBrowser = new Intent(context, BrowserActivity.class);
							intentBrowser.putExtra("url", "https://m.mall.example/shop/#/info/" + detailId);
							intentBrowser.putExtra("title", "商户详情");
							intentBrowser.putExtra("canchangetitle", false);

							context.startActivity(intentBrowser);
						}
						break;
						case 3:	// 商品详情
						{
							Intent intentBrowser = new Intent(context, BrowserActivity.class);
							intentBrowser.putExtra("url", "https://m.mall.example/goods/#/info/" + detailId);
							intentBrowser.putExtra("title", "商品详情");
							intentBrowser.putExtra("canchangetitle", false);

							context.startActivity(intentBrowser);
						}
						break;
						case 4:	// 活动详情
						{
							Intent intentBrowser = new Intent(context, BrowserActivity.class);
							intentBrowser.putExtra("url", "https://m.mall.example/active/#/info/" + detailId);
							intentBrowser.putExtra("title", "活动详情");
							intentBrowser.putExtra("canchangetitle", false);

							context.startActivity(intentBrowser);
						}
						break;
						case 5:	// 餐厅详情
						{
							Intent intentBrowser = new Intent(context, BrowserActivity.class);
							intentBrowser.putExtra("url", "https://m.mall.example/food/#/info/" + detailId);
							intentBrowser.putExtra("title", "餐厅详情");
							intentBrowser.putExtra("canchangetitle", false);

							context.startActivity(intentBrowser);
						}
						break;
						case 6:
						{
							new BrowserJSInterface(context);
						}
						break;
						case 7:	// 门票详情
						{
							Intent intentBrowser = new Intent(context, BrowserActivity.class);
							intentBrowser.putExtra("url", "https://m.mall.example/skating/#/coupon/info/" + detailId);
							intentBrowser.putExtra("title", "门票详情");
							intentBrowser.putExtra("canchangetitle", false);

							context.startActivity(intentBrowser);

						}
						break;
						// Unknown typeid values open nothing.
						default:
							break;
					}
				}
			}
			
		}
		
	}
}
