/*
 * Keeps the id of the shop cart in ACache under one fixed key and uses it to build add-to-cart
 * requests together with the logged-in member id. addCart posts the request as JSON, and on a
 * successful reply it stores the cart id the server returns, so later adds reuse the same cart.
 * Other methods change an item's count (PUT), delete an item (DELETE), or fetch the member's cart
 * (GET) to store or clear the local cart id. Shared state is the cached cart id, which every add
 * reads and every successful add or fetch may rewrite, plus the single callBack field used by the
 * callback variant.
 */
package com.bradetec.kingmo.helper;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.GiftCartInfo;
import com.bradetec.kingmo.bean.GiftCartRequest;
import com.bradetec.kingmo.callback.GetCartidOrBindCallback;
import com.bradetec.kingmo.fragment.jifen.GouWuCheFragment;
import com.bradetec.kingmo.helper.common.SweetDialogHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.helper.http.HttpPostOrPutCallback;
import com.bradetec.kingmo.helper.http.HttpPostOrPutHelper;
import com.bradetec.library.utils.ACache;

public class JiFenShangChengHelper {
    /**
     * Used for ACache, LoginHelper, string resources and dialogs; the dialog's cancel button casts
     * it to Activity.
     */
    Context context;
    LoginHelper mLoginHelper;

    public JiFenShangChengHelper(Context context) {
        this.context = context;
        mLoginHelper = new LoginHelper(context);
    }

    public interface OnAddGiftCallBack {
        void onSuccess();

        void onFail();
    }

    /**
     * Only one callback is held. Each addGiftToCartCallBack call replaces it, and each request
     * keeps the callback that was stored when it was sent.
     */
    private OnAddGiftCallBack callBack;


    /**
     * Cache key for the cart id; the value is stored as a decimal string.
     */
    private static final String KEY_CART = "jifenshangcheng_gouwuche_id";



    /**
     * Returns 0 when nothing is stored or the stored text is not a number, for example "abc"
     * throws NumberFormatException, which is caught here. Callers read 0 as "no cart yet" and send
     * a null cartId.
     */
    public int getCartId() {
        int ret = 0;
        try {
            String s = ACache.get(context).getAsString(KEY_CART);
            if (s != null) {
                ret = Integer.valueOf(s).intValue();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Ids of 0 or less are ignored, so a reply carrying id 0 leaves the previous value in place.
     */
    private  void setCartId(int cartId) {
        if (cartId > 0) {
            ACache.get(context).put(KEY_CART, cartId + "");
        }
    }

    /**
     * After removal, getCartId returns 0 until a later add or fetch stores a new id.
     */
    public  void clearCartId() {
        ACache.get(context).remove(KEY_CART);
    }

    /**
     * The cart id and member id are sent as null rather than 0 when they are not positive. Any
     * exception while building the request is printed and swallowed, and gouwucheChanged still
     * runs.
     */
    public void addGiftToCart(int id, int count) {
        try {
            GiftCartRequest giftCartRequest = new GiftCartRequest();
            giftCartRequest.setAddedId(id);

            int cartId = getCartId();
            if (cartId > 0) {
                giftCartRequest.setCartId(cartId);
            } else {
                giftCartRequest.setCartId(null);
            }

            giftCartRequest.setCount(count);
            giftCartRequest.setItemType("gift");

            int memberId = mLoginHelper.getUserID();
            if (memberId > 0) {
                giftCartRequest.setMemberId(memberId);
            } else {
                giftCartRequest.setMemberId(null);
            }

            // false selects the dialog path in addCart instead of the callback path.
            addCart(giftCartRequest, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        gouwucheChanged();
    }

    /**
     * Same request as addGiftToCart, but success calls callBack.onSuccess() instead of showing the
     * dialog, and an HTTP failure calls callBack.onFail().
     */
    public void addGiftToCartCallBack(int id, int count, OnAddGiftCallBack callBack) {
        try {
            // Set before the request is built; addCart copies the field into a local when it
            // sends, so each reply uses this call's callback.
            this.callBack = callBack;
            GiftCartRequest giftCartRequest = new GiftCartRequest();
            giftCartRequest.setAddedId(id);

            int cartId = getCartId();
            if (cartId > 0) {
                giftCartRequest.setCartId(cartId);
            } else {
                giftCartRequest.setCartId(null);
            }

            giftCartRequest.setCount(count);
            giftCartRequest.setItemType("gift");

            int memberId = mLoginHelper.getUserID();
            if (memberId > 0) {
                giftCartRequest.setMemberId(memberId);
            } else {
                giftCartRequest.setMemberId(null);
            }

            // true makes addCart report the result through the stored callback instead of showing
            // a dialog.
            addCart(giftCartRequest, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        gouwucheChanged();
    }

    // 购物车变化
    private void gouwucheChanged() {
    }

    /**
     * Same flow as addGiftToCart with item type "suit"; a successful reply shows the dialog.
     */
    public void addSuitToCart(int id, int count) {
        try {
            GiftCartRequest giftCartRequest = new GiftCartRequest();
            giftCartRequest.setAddedId(id);

            int cartId = getCartId();
            if (cartId > 0) {
                giftCartRequest.setCartId(cartId);
            } else {
                giftCartRequest.setCartId(null);
            }

            giftCartRequest.setCount(count);
            giftCartRequest.setItemType("suit");

            int memberId = mLoginHelper.getUserID();
            if (memberId > 0) {
                giftCartRequest.setMemberId(memberId);
            } else {
                giftCartRequest.setMemberId(null);
            }

            addCart(giftCartRequest, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        gouwucheChanged();
    }


    /**
     * The request is dropped without any notice when it is null. An HTTP failure calls onFail of
     * the callback variant; otherwise it shows nothing.
     */
    private void addCart(GiftCartRequest giftCartRequest, final boolean isCallBack) {
        if (giftCartRequest != null) {
            final String URL = "https://m.mall.example/jingfeng/api/v1/cshop/cart";

            // Gson leaves null fields out by default, so a missing cart id or member id is omitted
            // from the JSON body rather than sent as null.
            String param = new Gson().toJson(giftCartRequest);

            // A final local copy keeps this request tied to the callback current at send time,
            // even if a later addGiftToCartCallBack replaces the field before the reply arrives.
            final OnAddGiftCallBack requestCallBack = callBack;
            HttpPostOrPutHelper httpPostOrPutHelper = new HttpPostOrPutHelper();
            httpPostOrPutHelper.httpPOST(URL, param, new HttpPostOrPutCallback<String>() {

                @Override
                public void onHttpSuccess(ResponseInfo<String> responseInfo) {

                    // When this check fails, nothing further happens here: onFail is called only
                    // from onHttpFailure, not for an error reported in the response body.
                    boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(context, responseInfo.result, true);

                    if (isSuccess) {
                        try {
                            APIResultInfo<GiftCartInfo> apiResultInfo = new APIResultInfo<GiftCartInfo>();
                            apiResultInfo = new Gson().fromJson(responseInfo.result, new TypeToken<APIResultInfo<GiftCartInfo>>() {
                            }.getType());

                            // If the reply has no item, the next line throws; the catch below logs
                            // it, and neither the callback nor the dialog runs.
                            GiftCartInfo giftCartInfo = apiResultInfo.getItem();

                            //加入购物成功
                            setCartId(giftCartInfo.getId());
                            if (isCallBack) {
                                if(requestCallBack!=null)
                                {
                                    requestCallBack.onSuccess();
                                }
                            } else {
                                // Non-callback path: the dialog's cancel button finishes the
                                // hosting Activity, and its confirm button opens the cart
                                // fragment.
                                SweetDialogHelper.showNormalDialog(context, null, context.getString(R.string.fragment_cshop_gouwuche_jiaruchenggong), true, context.getString(R.string.fragment_cshop_gouwuche_jixuduihuan), context.getString(R.string.fragment_cshop_gouwuche_qugouwuchejiesuan), new SweetDialogHelper.SweetDialogClickCallback() {

                                    @Override
                                    public void onClickCancel() {
                                        // If context is not an Activity, the cast throws and the
                                        // exception is only printed.
                                        try {
                                            ((Activity) context).finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onClickConfirm() {
                                        // The cart screen opens only when this returns true.
                                        if (mLoginHelper.redirectLoginPageIfNotLogin()) {
                                            ActivityStartHelper.goActivityWhickNestSomefragment(context, GouWuCheFragment.class, null);
                                        }
                                    }

                                }, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onHttpFailure(HttpException error, String msg) {
                    if (isCallBack && requestCallBack != null) {
                        requestCallBack.onFail();
                    }
                }

            });
        }
    }



    /**
     * 修改购物车商品数量
     */
    public void cartItemCountModify(int itemId, int count) {
        // %1$s is replaced by the item id, for example itemId 42 gives ".../cart/items/42/count".
        final String URL = "https://m.mall.example/jingfeng/api/v1/cshop/cart/items/%1$s/count";

        // The body is built by hand, for example count 3 gives {"count":3}.
        String param = "{\"count\":" + count + "}";

        HttpPostOrPutHelper httpPostOrPutHelper = new HttpPostOrPutHelper();
        httpPostOrPutHelper.httpPUT(String.format(URL, itemId), param, new HttpPostOrPutCallback<String>() {

            @Override
            public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                // The result of the check is not used, and the failure handler is empty, so the
                // caller receives no outcome.
                ErrorCodeHelper.checkSuccessOrError(context, responseInfo.result, true);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
            }

        });

        gouwucheChanged();
    }

    /**
     * 删除购物车里的商品
     */
    public void cartItemDelete(int itemId, HttpPostOrPutCallback callback) {
        // %1$s takes the item id; the caller's callback receives the response directly.
        final String URL = "https://m.mall.example/jingfeng/api/v1/cshop/cart/items/%1$s";

        HttpPostOrPutHelper httpPostOrPutHelper = new HttpPostOrPutHelper();
        // A DELETE is sent with an empty body string.
        httpPostOrPutHelper.httpDELETE(String.format(URL, itemId), "", callback);

        gouwucheChanged();
    }


    /**
     * 根据memberid获取cartid
     */

    public void getCartidOrBind(GetCartidOrBindCallback callback) {
        // Runs only for a logged-in member; otherwise no request is made and callback.end() is
        // never called.
        if (mLoginHelper.getUserID() > 0) {
            final String URL = "https://m.mall.example/jingfeng/api/v1/member/%1$s/cshop/cart";
            HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(context);
            httpGetCacheHelper.loadFromHttpOnly(String.format(URL, mLoginHelper.getUserID()), new HttpGetCacheCallback<String>() {

                        @Override
                        public void onHttpSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                // Unlike addCart, this passes false to the error check.
                                boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(context, responseInfo.result, false);
                                if (isSuccess) {
                                    try {
                                        APIResultInfo<GiftCartInfo> apiResultInfo = new APIResultInfo<GiftCartInfo>();
                                        apiResultInfo = new Gson().fromJson(responseInfo.result, new TypeToken<APIResultInfo<GiftCartInfo>>() {
                                        }.getType());

                                        GiftCartInfo giftCartInfo = apiResultInfo.getItem();
                                        // A null item means the member has no cart on the server,
                                        // so the local id is cleared and the next add sends no
                                        // cartId.
                                        if (giftCartInfo != null) {
                                            setCartId(giftCartInfo.getId());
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
                            // end() runs after any success reply, whether or not parsing
                            // succeeded.
                            if(callback!=null)
                            {
                                callback.end();
                            }
                        }

                        @Override
                        public void onHttpFailure(HttpException error, String msg) {
                            if(callback!=null) {
                                callback.end();
                            }
                        }

                        @Override
                        public void onCacheSuccess(String responseInfo) {
                            // end() is also called for a cached result, which does not update the
                            // stored cart id.
                            if (callback != null){
                                callback.end();
                            }
                        }
                    }
            );
        }


    }
}
