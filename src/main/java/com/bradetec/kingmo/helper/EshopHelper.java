/*
 * Manages the logged-in member's shop cart by caching the cart ID in ACache under a fixed key and
 * sending cart item count changes and deletions to the server. When a member is logged in,
 * getCartidOrBind fetches the member's cart over HTTP. It stores the cart's ID when the response
 * carries one, or clears the stored ID when it does not, and then calls the callback's end on
 * every path. The modify and delete calls return at once: success responses go to ErrorCodeHelper
 * with its flag set to true, and failures are ignored.
 */
package com.bradetec.kingmo.helper;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.EshopCartInfo;
import com.bradetec.kingmo.callback.GetCartidOrBindCallback;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.helper.http.HttpPostOrPutCallback;
import com.bradetec.kingmo.helper.http.HttpPostOrPutHelper;
import com.bradetec.library.utils.ACache;

public class EshopHelper {
	Context context;
	LoginHelper mLoginHelper;
	private static final String KEY_CART = "eshop_gouwuche_id";

	public EshopHelper(Context context) {
		this.context = context;
		mLoginHelper = new LoginHelper(context);
	}

	public int getCartId() {
		// 0 stands for no stored cart, and it is also returned when the stored string is not a
		// number.
		int id = 0;
		try {
			String strId = ACache.get(context).getAsString(KEY_CART);
			if (strId != null) {
				id = Integer.valueOf(strId);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return id;
	}

	private void setCartId(int id) {
		// Non-positive IDs are not stored, so the previous value is kept.
		if (id > 0) {
			ACache.get(context).put(KEY_CART, "" + id);
		}
	}

	public void clearCartId() {
		ACache.get(context).remove(KEY_CART);
	}

	public void cartItemCountModify(final int cartItemId, int aimcount) {
		// The body is built by string concatenation, so aimcount 3 gives {"count":3}.
		String postJson = "{\"count\":" + aimcount + "}";

		HttpPostOrPutHelper httpPostOrPutHelper = new HttpPostOrPutHelper();
		httpPostOrPutHelper.httpPUT(
				String.format("https://m.mall.example/mall/api/v1/eshop/cart/items/%1$s/count", cartItemId), postJson,
				new HttpPostOrPutCallback<String>() {

					@Override
					public void onHttpSuccess(ResponseInfo<String> responseInfo) {
						ErrorCodeHelper.checkSuccessOrError(context, responseInfo.result, true);
					}

					@Override
					public void onHttpFailure(HttpException error, String msg) {
					}
				});

	}

	public void cartItemDelete(final int cartItemId) {
		HttpPostOrPutHelper httpPostOrPutHelper = new HttpPostOrPutHelper();
		// The DELETE carries an empty body, since the item is named in the URL.
		httpPostOrPutHelper.httpDELETE(
				String.format("https://m.mall.example/mall/api/v1/eshop/cart/items/%1$s", cartItemId), "",
				new HttpPostOrPutCallback<String>() {

					@Override
					public void onHttpSuccess(ResponseInfo<String> responseInfo) {
						ErrorCodeHelper.checkSuccessOrError(context, responseInfo.result, true);
					}

					@Override
					public void onHttpFailure(HttpException error, String msg) {
					}
				});
	}

	public void getCartidOrBind(final GetCartidOrBindCallback callback) {
		// With no positive user ID, no request is made and the callback is never called.
		if (mLoginHelper.getUserID() > 0) {
			HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(context);
			httpGetCacheHelper.loadFromHttpOnly(
					String.format("https://m.mall.example/mall/api/v1/member/%1$s/eshop/cart",
							mLoginHelper.getUserID()),
					new HttpGetCacheCallback<String>() {

						@Override
						public void onHttpSuccess(ResponseInfo<String> responseInfo) {
							try {
								// Passes false as the last argument, unlike the cart edit calls
								// which pass true.
								boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(context, responseInfo.result,
										false);
								if (isSuccess) {
									try {
										APIResultInfo<EshopCartInfo> apiResultEshopCartInfo = new APIResultInfo<EshopCartInfo>();
										apiResultEshopCartInfo = new Gson().fromJson(responseInfo.result,
												new TypeToken<APIResultInfo<EshopCartInfo>>() {
												}.getType());
										EshopCartInfo eshopCartInfo = apiResultEshopCartInfo.getItem();
										// A successful response with no item removes the stored
										// ID, so getCartId then returns 0.
										if (eshopCartInfo != null) {
											setCartId(eshopCartInfo.getId());
										} else {
											clearCartId();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// end runs after both a good parse and a caught exception, so the
							// caller is released either way.
							if (callback != null) {
								callback.end();
							}
						}

						@Override
						public void onHttpFailure(HttpException error, String msg) {
							if (callback != null) {
								callback.end();
							}
						}

						@Override
						public void onCacheSuccess(String result) {
							if (callback != null) {
								callback.end();
							}
						}
					});
		}
	}
}
