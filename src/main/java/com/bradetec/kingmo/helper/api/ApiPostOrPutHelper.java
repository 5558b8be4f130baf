/*
 * Sends the app's write requests (POST, PUT and DELETE) for orders, child watch phone binding,
 * self-service payment, service, KTV, bar and hotel bookings, member cards, goods comments and the
 * shake lottery, and reduces each reply to a simple result. Most public methods build a URL by
 * formatting ids into a path, serialize a body with the shared Gson or a hand-built JsonObject,
 * show the shared loading dialog and pass an anonymous HttpPostOrPutCallback to
 * HttpPostOrPutHelper. That callback cancels the dialog, then judges the reply text with
 * ErrorCodeHelper and reports 0 for success or -1 for anything else through
 * ApiPostOrPutResultCallback; a transport failure also shows a toast. Methods that need the
 * logged-in member read the id from LoginHelper and, when nobody is logged in, only show a toast
 * and never call back. The lottery call differs: it delivers a parsed LotteryDataInfo, or null on
 * any failure, to a LotteryAwardCallback.
 */
package com.bradetec.kingmo.helper.api;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.ar.sdk.bean.LotteryDataInfo;
import com.bradetec.ar.sdk.helper.LotteryAwardCallback;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.BarBookRequest;
import com.bradetec.kingmo.bean.CancelBarBookRequest;
import com.bradetec.kingmo.bean.CommentGoodsRequest;
import com.bradetec.kingmo.bean.GiftOrderInfo;
import com.bradetec.kingmo.bean.HotelBookRequest;
import com.bradetec.kingmo.bean.KtvBookRequest;
import com.bradetec.kingmo.bean.RefundOrderItem;
import com.bradetec.kingmo.bean.RefundOrderRequest;
import com.bradetec.kingmo.bean.ScanOrderInfo;
import com.bradetec.kingmo.bean.SelfChargeCreditRequest;
import com.bradetec.kingmo.bean.SureOrderRequest;
import com.bradetec.kingmo.bean.fuwu.ChairsBookRequest;
import com.bradetec.kingmo.bean.fuwu.ServiceBookItem;
import com.bradetec.kingmo.bean.fuwu.ServicerBookRequest;
import com.bradetec.kingmo.bean.membercard.ApplyMemberCardRequest;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpPostOrPutCallback;
import com.bradetec.kingmo.helper.http.HttpPostOrPutHelper;
import com.bradetec.library.helper.LibraryMallHelper;
import com.bradetec.library.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class ApiPostOrPutHelper {

    /**
     * Used for toasts, for ErrorCodeHelper's checks, to build LoginHelper instances and to look up
     * the mall id for the lottery body.
     */
    private Context mContext;
    private HttpPostOrPutHelper mHttpPostOrPutHelper;
    /**
     * One Gson instance both serializes the request beans and parses the lottery reply; with its
     * default settings Gson leaves null fields out, so unset bean fields do not appear in a
     * request body at all.
     */
    private Gson mGson;
    /**
     * A single dialog shared by every request made through this instance: each method shows it
     * before sending and both callback branches cancel it. Two overlapping requests therefore
     * share it, and whichever reply arrives first hides it while the other is still pending.
     */
    private Dialog mLoadingDialog;

    /**
     * The dialog is built once here from the given context and reused by every later call, rather
     * than being created per request.
     */
    public ApiPostOrPutHelper(Context context) {
        mContext = context;
        mHttpPostOrPutHelper = new HttpPostOrPutHelper();
        mGson = new Gson();
        mLoadingDialog = LoadingDialog.createLoadingDialog(context);
    }

    /**
     * 删除订单
     *
     * @param orderId
     */
    public void cancelOrder(int orderId, final ApiPostOrPutResultCallback resultCallback) {
        // %1$s renders the int as its decimal text, so orderId 42 gives a path ending in
        // /orders/42; the id in the path is all the server receives, since the DELETE below
        // carries a null body.
        String url = String.format("https://m.mallapp.example/mall/api/v1/orders/%1$s", orderId);
        // Shown before the request is handed off; the success and failure branches each cancel it,
        // so exactly one cancel follows each show when the request completes either way.
        mLoadingDialog.show();
        mHttpPostOrPutHelper.httpDELETE(url, null, new HttpPostOrPutCallback() {
            @Override
            public void onHttpSuccess(ResponseInfo responseInfo) {
                mLoadingDialog.cancel();
                // The reply body is read as text and judged by ErrorCodeHelper from its content
                // rather than by the HTTP status alone.
                String result = responseInfo.result.toString();
                resolveResult(result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                mLoadingDialog.cancel();
                // A transport failure reports the same -1 as a reply the server rejected; the
                // toast shown afterwards is the only thing that tells the two apart for the user,
                // and the caller cannot distinguish them by code.
                resultCallback.onResult(-1);
                ToastHelper.showToastShort(mContext, R.string.string_api_failure);
            }

            private void resolveResult(String result) {
                // ErrorCodeHelper decides success from the reply text; only a true result maps to
                // 0, everything else falls through to the -1 branch.
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mContext, result);
                if (isSuccess) {
                    resultCallback.onResult(0);
                } else {
                    // The full failing reply is logged under the tag shared by every handler in
                    // this class before the caller is told -1.
                    Log.i("GET_FAILURE", result);
                    resultCallback.onResult(-1);
                }
            }
        });
    }

    /**
     * 替换手表号码
     *
     * @param memberID
     * @param oldPhone
     * @param resultCallback
     */
    public void replaceChildBraceletPhone(int memberID, String oldPhone, final ApiPostOrPutResultCallback resultCallback) {
        // Targets the same child-watch phone path with the same PUT verb as bindChildBracelet;
        // memberID fills the path, e.g. 7 gives /member/7/childwatch/phone.
        String url = String.format("https://m.mallapp.example/mall/api/v1/member/%1$s/childwatch/phone", memberID);
        JsonObject paramObject = new JsonObject();
        // The oldPhone argument is sent under the key watchPhone, so the body is
        // {"watchPhone":"123"} for oldPhone "123" — the same shape bindChildBracelet sends.
        paramObject.addProperty("watchPhone", oldPhone);
        String param = paramObject.toString();

        mLoadingDialog.show();
        mHttpPostOrPutHelper.httpPUT(url, param, new HttpPostOrPutCallback() {
            @Override
            public void onHttpSuccess(ResponseInfo responseInfo) {
                mLoadingDialog.cancel();
                String result = responseInfo.result.toString();
                resolveResult(result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                mLoadingDialog.cancel();
                resultCallback.onResult(-1);
                ToastHelper.showToastShort(mContext, R.string.string_api_failure);
            }

            private void resolveResult(String result) {
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mContext, result);
                if (isSuccess) {
                    resultCallback.onResult(0);
                } else {
                    Log.i("GET_FAILURE", result);
                    resultCallback.onResult(-1);
                }
            }
        });
    }

    /**
     * 绑定手表号码
     *
     * @param memberID
     * @param watchPhone
     * @param resultCallback
     */
    public void bindChildBracelet(int memberID, String watchPhone, final ApiPostOrPutResultCallback resultCallback) {
        // memberID is formatted into the path; the phone travels only in the JSON body built
        // below.
        String url = String.format("https://m.mallapp.example/mall/api/v1/member/%1$s/childwatch/phone", memberID);
        JsonObject paramObject = new JsonObject();
        // JsonObject.toString yields compact JSON, so the body is a single object with the one
        // watchPhone field.
        paramObject.addProperty("watchPhone", watchPhone);
        String param = paramObject.toString();

        mLoadingDialog.show();
        // PUT, unlike the order and booking calls, which use POST or DELETE.
        mHttpPostOrPutHelper.httpPUT(url, param, new HttpPostOrPutCallback() {
            @Override
            public void onHttpSuccess(ResponseInfo responseInfo) {
                mLoadingDialog.cancel();
                String result = responseInfo.result.toString();
                resolveResult(result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                mLoadingDialog.cancel();
                resultCallback.onResult(-1);
                ToastHelper.showToastShort(mContext, R.string.string_api_failure);
            }

            private void resolveResult(String result) {
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mContext, result);
                if (isSuccess) {
                    resultCallback.onResult(0);
                } else {
                    Log.i("GET_FAILURE", result);
                    resultCallback.onResult(-1);
                }
            }
        });
    }

    /**
     * 确认收货
     *
     * @param giftOrderInfo
     * @param memberID
     * @param resultCallback
     */
    public void sureOrder(GiftOrderInfo giftOrderInfo, int memberID,
                          final ApiPostOrPutResultCallback resultCallback) {

        // Builds the delivery-confirmation body from the gift order: order id, member id and the
        // list of items taken.
        SureOrderRequest sureOrderRequest = new SureOrderRequest();
        // The order id is sent both in this body and, via the format below, in the request path.
        sureOrderRequest.setOrderId(giftOrderInfo.getId());
        sureOrderRequest.setMemberId(memberID);

        // This list is never null: when the order has no items it stays empty and Gson writes an
        // empty array instead of leaving the field out.
        List<RefundOrderItem> refundOderItemIds = new ArrayList<>();
        List<GiftOrderInfo.OrderItemsBean> orderItemList = giftOrderInfo.getOrderItems();
        if (orderItemList != null && orderItemList.size() > 0) {
            for (GiftOrderInfo.OrderItemsBean orderItem : orderItemList) {
                // Null entries are skipped; for items [{id 5, count 2}, null, {id 9, count 1}] the
                // body carries two entries, (5, 2) and (9, 1), each copying the item's full count.
                if (orderItem != null) {
                    RefundOrderItem roi = new RefundOrderItem();
                    roi.setOrderItemId(orderItem.getId());
                    roi.setCount(orderItem.getCount());
                    refundOderItemIds.add(roi);
                }
            }
        }
        sureOrderRequest.setTakeOrderItems(refundOderItemIds);


        // giftOrderInfo.getId() is read again for the path, so a null giftOrderInfo throws at the
        // first getId call above, before the dialog is ever shown.
        String url = String.format("https://m.mallapp.example/mall/api/v1/orders/%1$s/takedelivery", giftOrderInfo.getId());

        mLoadingDialog.show();
        // The whole SureOrderRequest is serialized as the POST body; the response handling is the
        // same 0 / -1 pattern as the other calls.
        mHttpPostOrPutHelper.httpPOST(url, mGson.toJson(sureOrderRequest), new HttpPostOrPutCallback() {
            @Override
            public void onHttpSuccess(ResponseInfo responseInfo) {
                mLoadingDialog.cancel();
                String result = responseInfo.result.toString();
                resolveResult(result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                mLoadingDialog.cancel();
                resultCallback.onResult(-1);
                ToastHelper.showToastShort(mContext, R.string.string_api_failure);
            }

            private void resolveResult(String result) {
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mContext, result);
                if (isSuccess) {
                    resultCallback.onResult(0);
                } else {
                    Log.i("GET_FAILURE", result);
                    resultCallback.onResult(-1);
                }
            }
        });
    }

    /**
     * 确认扫码支付
     *
     * @param scanOrderInfo
     * @param resultCallback
     */
    public void sureScanOrder(ScanOrderInfo scanOrderInfo, final ApiPostOrPutResultCallback resultCallback) {

        // A fixed endpoint with no ids in the path; everything the server needs comes from the
        // serialized ScanOrderInfo.
        String url = "http://pos.mallapp.example:9080/mall/api/v1/mpos/heading/ewallet/pay";

        mLoadingDialog.show();
        // scanOrderInfo is serialized as-is, so whatever the caller set on it is exactly what is
        // sent.
        mHttpPostOrPutHelper.httpPOST(url, mGson.toJson(scanOrderInfo), new HttpPostOrPutCallback() {
            @Override
            public void onHttpSuccess(ResponseInfo responseInfo) {
                mLoadingDialog.cancel();
                String result = responseInfo.result.toString();
                resolveResult(result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                mLoadingDialog.cancel();
                resultCallback.onResult(-1);
                ToastHelper.showToastShort(mContext, R.string.string_api_failure);
            }

            private void resolveResult(String result) {
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mContext, result);
                if (isSuccess) {
                    resultCallback.onResult(0);
                } else {
                    Log.i("GET_FAILURE", result);
                    resultCallback.onResult(-1);
                }
            }
        });
    }

    /**
     * The order id goes into the path while the caller-built RefundOrderRequest, with its refund
     * items, is serialized unchanged as the body.
     */
    public void refundOrder(int orderID, RefundOrderRequest refundOrderRequest, final ApiPostOrPutResultCallback resultCallback) {

        String url = String.format("https://m.mallapp.example/mall/api/v1/orders/%1$s/refund", orderID);

        mLoadingDialog.show();
        mHttpPostOrPutHelper.httpPOST(url, mGson.toJson(refundOrderRequest), new HttpPostOrPutCallback() {
            @Override
            public void onHttpSuccess(ResponseInfo responseInfo) {
                mLoadingDialog.cancel();
                String result = responseInfo.result.toString();
                resolveResult(result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                mLoadingDialog.cancel();
                resultCallback.onResult(-1);
                ToastHelper.showToastShort(mContext, R.string.string_api_failure);
            }

            private void resolveResult(String result) {
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mContext, result);
                if (isSuccess) {
                    resultCallback.onResult(0);
                } else {
                    Log.i("GET_FAILURE", result);
                    resultCallback.onResult(-1);
                }
            }
        });
    }

    /**
     * 自助缴费请求支付
     */
    public void selfChargeCredit(SelfChargeCreditRequest request, final ApiPostOrPutResultCallback resultCallback) {
        // A fresh LoginHelper is created on each call, so login state is read at the moment of the
        // call rather than cached in this helper.
        LoginHelper loginHelper = new LoginHelper(mContext);
        if (loginHelper.isLogin()) {
            // The logged-in member's id is placed in the path; the request bean itself is sent
            // without any member id added here.
            Integer memberId = loginHelper.getUserID();
            String url = String.format("https://m.mallapp.example/mall/api/v1/member/%1$s/mall/crm/credits", memberId);
            String params = mGson.toJson(request);
            mLoadingDialog.show();
            mHttpPostOrPutHelper.httpPOST(url, params, new HttpPostOrPutCallback() {
                @Override
                public void onHttpSuccess(ResponseInfo responseInfo) {
                    mLoadingDialog.cancel();
                    String result = responseInfo.result.toString();
                    resolveResult(result);
                }

                @Override
                public void onHttpFailure(HttpException error, String msg) {
                    mLoadingDialog.cancel();
                    resultCallback.onResult(-1);
                    ToastHelper.showToastShort(mContext, R.string.string_api_failure);
                }

                private void resolveResult(String result) {
                    Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mContext, result);
                    if (isSuccess) {
                        resultCallback.onResult(0);
                    } else {
                        Log.i("GET_FAILURE", result);
                        resultCallback.onResult(-1);
                    }
                }
            });
        } else {
            // Not logged in: only a toast is shown, no dialog appears and resultCallback is never
            // invoked, so a caller waiting on the callback gets nothing back.
            ToastHelper.showToastShort(mContext, R.string.string_not_login);
        }
    }

    /**
     * 自助缴费提交支付成功的凭证
     */
    public void selfChargeCredit(String receiptImg, final ApiPostOrPutResultCallback resultCallback) {
        // Overload chosen by argument type: a String receipt image selects this one, a
        // SelfChargeCreditRequest selects the one above; both POST to the same member credits
        // path.
        LoginHelper loginHelper = new LoginHelper(mContext);
        if (loginHelper.isLogin()) {
            Integer memberId = loginHelper.getUserID();
            String url = String.format("https://m.mallapp.example/mall/api/v1/member/%1$s/mall/crm/credits", memberId);
            JsonObject paramObject = new JsonObject();
            // The body holds only the receiptImg field, e.g. {"receiptImg":"abc"}, rather than a
            // serialized request bean.
            paramObject.addProperty("receiptImg", receiptImg);
            String params = paramObject.toString();
            mLoadingDialog.show();
            mHttpPostOrPutHelper.httpPOST(url, params, new HttpPostOrPutCallback() {
                @Override
                public void onHttpSuccess(ResponseInfo responseInfo) {
                    mLoadingDialog.cancel();
                    String result = responseInfo.result.toString();
                    resolveResult(result);
                }

                @Override
                public void onHttpFailure(HttpException error, String msg) {
                    mLoadingDialog.cancel();
                    resultCallback.onResult(-1);
                    ToastHelper.showToastShort(mContext, R.string.string_api_failure);
                }

                private void resolveResult(String result) {
                    Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mContext, result);
                    if (isSuccess) {
                        resultCallback.onResult(0);
                    } else {
                        Log.i("GET_FAILURE", result);
                        resultCallback.onResult(-1);
                    }
                }
            });
        } else {
            // Same as the other overload: without a login the caller hears nothing through
            // resultCallback.
            ToastHelper.showToastShort(mContext, R.string.string_not_login);
        }
    }

    /**
     * 会员服务预约
     */
    public void bookMemberService(String tenantId, int id, List<ServiceBookItem> serviceBookItemList, final ApiPostOrPutResultCallback resultCallback) {
        // Two positional arguments: tenantId "t1" and id 5 give a path ending in
        // /services/t1/book/5.
        String url = String.format("https://m.mallapp.example/mall/api/v1/mall/services/%1$s/book/%2$s", tenantId, id);
        ServicerBookRequest request = new ServicerBookRequest();
        // The items list is wrapped in a ServicerBookRequest so it is serialized as an array
        // inside an object; a null list is simply omitted by Gson.
        request.setItems(serviceBookItemList);
        String params = mGson.toJson(request);
        mLoadingDialog.show();
        mHttpPostOrPutHelper.httpPOST(url, params, new HttpPostOrPutCallback() {
            @Override
            public void onHttpSuccess(ResponseInfo responseInfo) {
                mLoadingDialog.cancel();
                String result = responseInfo.result.toString();
                resolveResult(result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                mLoadingDialog.cancel();
                resultCallback.onResult(-1);
                ToastHelper.showToastShort(mContext, R.string.string_api_failure);
            }

            private void resolveResult(String result) {
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mContext, result);
                if (isSuccess) {
                    resultCallback.onResult(0);
                } else {
                    Log.i("GET_FAILURE", result);
                    resultCallback.onResult(-1);
                }
            }
        });
    }

    /**
     * 排椅预约
     */
    public void bookChairs(int memberId, ChairsBookRequest chairsBookRequest, final ApiPostOrPutResultCallback resultCallback) {
        // The member id is the only value in the path; seat and time details come from the
        // serialized chairsBookRequest.
        String url = String.format("https://m.mallapp.example/mall/api/v1/mall/services/chair/book/%1$s", memberId);
        String params = mGson.toJson(chairsBookRequest);
        mLoadingDialog.show();
        mHttpPostOrPutHelper.httpPOST(url, params, new HttpPostOrPutCallback() {
            @Override
            public void onHttpSuccess(ResponseInfo responseInfo) {
                mLoadingDialog.cancel();
                String result = responseInfo.result.toString();
                resolveResult(result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                mLoadingDialog.cancel();
                resultCallback.onResult(-1);
                ToastHelper.showToastShort(mContext, R.string.string_api_failure);
            }

            private void resolveResult(String result) {
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mContext, result);
                if (isSuccess) {
                    resultCallback.onResult(0);
                } else {
                    Log.i("GET_FAILURE", result);
                    resultCallback.onResult(-1);
                }
            }
        });
    }

    /**
     * 取消预约
     */
    public void cancelServiceBook(String mallId, int bookId, final ApiPostOrPutResultCallback resultCallback) {
        LoginHelper loginHelper = new LoginHelper(mContext);
        if (loginHelper.isLogin()) {
            Integer memberId = loginHelper.getUserID();
            // Three positional arguments: mallId "m1", member 7 and bookId 3 give a path ending in
            // /services/m1/book/7/3; no body is sent with the DELETE.
            String url = String.format("https://m.mallapp.example/mall/api/v1/mall/services/%1$s/book/%2$s/%3$s",
                    mallId, memberId, bookId);
            mLoadingDialog.show();
            mHttpPostOrPutHelper.httpDELETE(url, null, new HttpPostOrPutCallback() {
                @Override
                public void onHttpSuccess(ResponseInfo responseInfo) {
                    mLoadingDialog.cancel();
                    String result = responseInfo.result.toString();
                    resolveResult(result);
                }

                @Override
                public void onHttpFailure(HttpException error, String msg) {
                    mLoadingDialog.cancel();
                    resultCallback.onResult(-1);
                    ToastHelper.showToastShort(mContext, R.string.string_api_failure);
                }

                private void resolveResult(String result) {
                    Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mContext, result);
                    if (isSuccess) {
                        resultCallback.onResult(0);
                    } else {
                        Log.i("GET_FAILURE", result);
                        resultCallback.onResult(-1);
                    }
                }
            });
        } else {
            // No callback when not logged in, matching the other login-gated methods.
            ToastHelper.showToastShort(mContext, R.string.string_not_login);
        }
    }

    /**
     * 申请会员卡
     */
    public void applyMemberCard(ApplyMemberCardRequest request, final ApiPostOrPutResultCallback resultCallback) {
        LoginHelper loginHelper = new LoginHelper(mContext);
        if (loginHelper.isLogin()) {
            Integer memberId = loginHelper.getUserID();
            // The member id from the login state selects the member in the path; the application
            // data is entirely in the request bean.
            String url = String.format("https://m.mallapp.example/mall/api/v1/member/%1$s/mall/crm/vipcard/apply", memberId);
            String params = mGson.toJson(request);
            // The URL and the full serialized request are written to the info log before sending.
            Log.i("=======", url);
            Log.i("=======", params);
            mLoadingDialog.show();
            mHttpPostOrPutHelper.httpPOST(url, params, new HttpPostOrPutCallback() {
                @Override
                public void onHttpSuccess(ResponseInfo responseInfo) {
                    mLoadingDialog.cancel();
                    String result = responseInfo.result.toString();
                    resolveResult(result);
                }

                @Override
                public void onHttpFailure(HttpException error, String msg) {
                    mLoadingDialog.cancel();
                    resultCallback.onResult(-1);
                    ToastHelper.showToastShort(mContext, R.string.string_api_failure);
                }

                private void resolveResult(String result) {
                    Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mContext, result);
                    if (isSuccess) {
                        resultCallback.onResult(0);
                    } else {
                        Log.i("GET_FAILURE", result);
                        resultCallback.onResult(-1);
                    }
                }
            });
        } else {
            ToastHelper.showToastShort(mContext, R.string.string_not_login);
        }
    }

    /**
     * 评价
     */
    public void commentGoods(int goodsId, CommentGoodsRequest request, final ApiPostOrPutResultCallback resultCallback) {
        LoginHelper loginHelper = new LoginHelper(mContext);
        if (loginHelper.isLogin()) {
            // The member id is written onto the caller's request object itself before serializing,
            // so the caller's bean is changed by this call.
            request.setMemberId(Integer.valueOf(loginHelper.getUserID()));
            String url = String.format("https://m.mallapp.example/mall/api/v1/eshop/goods/%1$s/comments", goodsId);
            String params = mGson.toJson(request);
            Log.i("=======", url);
            Log.i("=======", params);
            // No loading dialog is shown or cancelled on this path, unlike the other calls; only
            // the result code and the failure toast reach the user.
            mHttpPostOrPutHelper.httpPOST(url, params, new HttpPostOrPutCallback() {
                @Override
                public void onHttpSuccess(ResponseInfo responseInfo) {
                    String result = responseInfo.result.toString();
                    resolveResult(result);
                }

                @Override
                public void onHttpFailure(HttpException error, String msg) {
                    resultCallback.onResult(-1);
                    ToastHelper.showToastShort(mContext, R.string.string_api_failure);
                }

                private void resolveResult(String result) {
                    Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mContext, result);
                    if (isSuccess) {
                        resultCallback.onResult(0);
                    } else {
                        Log.i("GET_FAILURE", result);
                        resultCallback.onResult(-1);
                    }
                }
            });
        } else {
            // Not logged in: toast only, and resultCallback is not called.
            ToastHelper.showToastShort(mContext, R.string.string_not_login);
        }
    }

    /**
     * ktv预约
     *
     * @param ktvBookRequest
     * @param resultCallback
     */
    public void bookKtvRoom(final KtvBookRequest ktvBookRequest, final ApiPostOrPutResultCallback resultCallback) {

        // With no arguments String.format returns the text unchanged, as it contains no format
        // specifiers; all booking details go in the body.
        String url = String.format("https://m.mallapp.example/mall/api/v1/ktv/book");
        String params = mGson.toJson(ktvBookRequest);

        mLoadingDialog.show();
        // POSTs the serialized KtvBookRequest and maps the reply to 0 or -1 the same way as the
        // other booking calls.
        mHttpPostOrPutHelper.httpPOST(url, params, new HttpPostOrPutCallback() {
            @Override
            public void onHttpSuccess(ResponseInfo responseInfo) {
                mLoadingDialog.cancel();
                String result = responseInfo.result.toString();
                resolveResult(result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                mLoadingDialog.cancel();
                resultCallback.onResult(-1);
                ToastHelper.showToastShort(mContext, R.string.string_api_failure);
            }

            private void resolveResult(String result) {
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mContext, result);
                if (isSuccess) {
                    resultCallback.onResult(0);
                } else {
                    Log.i("GET_FAILURE", result);
                    resultCallback.onResult(-1);
                }
            }
        });
    }

    /**
     * 酒吧预约
     *
     * @param barBookRequest
     * @param resultCallback
     */
    public void bookBar(final BarBookRequest barBookRequest, final ApiPostOrPutResultCallback resultCallback) {

        // Fixed booking path; the bar, time and member details come only from the serialized
        // BarBookRequest.
        String url = String.format("https://m.mallapp.example/mall/api/v1/bars/booking");
        String params = mGson.toJson(barBookRequest);

        mLoadingDialog.show();
        mHttpPostOrPutHelper.httpPOST(url, params, new HttpPostOrPutCallback() {
            @Override
            public void onHttpSuccess(ResponseInfo responseInfo) {
                mLoadingDialog.cancel();
                String result = responseInfo.result.toString();
                resolveResult(result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                mLoadingDialog.cancel();
                resultCallback.onResult(-1);
                ToastHelper.showToastShort(mContext, R.string.string_api_failure);
            }

            private void resolveResult(String result) {
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mContext, result);
                if (isSuccess) {
                    resultCallback.onResult(0);
                } else {
                    Log.i("GET_FAILURE", result);
                    resultCallback.onResult(-1);
                }
            }
        });
    }

    /**
     * Cancels a bar booking with a POST carrying a CancelBarBookRequest body, rather than a DELETE
     * with ids in the path as the KTV and hotel cancellations do.
     */
    public void cancelBarBook(final CancelBarBookRequest barBookRequest, final ApiPostOrPutResultCallback resultCallback) {

        String url = String.format("https://m.mallapp.example/mall/api/v1/bars/cancel");
        String params = mGson.toJson(barBookRequest);

        mLoadingDialog.show();
        mHttpPostOrPutHelper.httpPOST(url, params, new HttpPostOrPutCallback() {
            @Override
            public void onHttpSuccess(ResponseInfo responseInfo) {
                mLoadingDialog.cancel();
                String result = responseInfo.result.toString();
                resolveResult(result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                mLoadingDialog.cancel();
                resultCallback.onResult(-1);
                ToastHelper.showToastShort(mContext, R.string.string_api_failure);
            }

            private void resolveResult(String result) {
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mContext, result);
                if (isSuccess) {
                    resultCallback.onResult(0);
                } else {
                    Log.i("GET_FAILURE", result);
                    resultCallback.onResult(-1);
                }
            }
        });
    }

    /**
     * 取消ktv预约
     *
     * @param resultCallback
     */
    public void cancelKtvBook(int memberId, int bookId, final ApiPostOrPutResultCallback resultCallback) {

        // memberId 7 and bookId 3 give a path ending in /member/7/ktv/book/3; the DELETE sends no
        // body.
        String url = String.format("https://m.mallapp.example/mall/api/v1/member/%1$s/ktv/book/%2$s", memberId, bookId);

        mLoadingDialog.show();
        mHttpPostOrPutHelper.httpDELETE(url, null, new HttpPostOrPutCallback() {
            @Override
            public void onHttpSuccess(ResponseInfo responseInfo) {
                mLoadingDialog.cancel();
                String result = responseInfo.result.toString();
                resolveResult(result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                mLoadingDialog.cancel();
                resultCallback.onResult(-1);
                ToastHelper.showToastShort(mContext, R.string.string_api_failure);
            }

            private void resolveResult(String result) {
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mContext, result);
                if (isSuccess) {
                    resultCallback.onResult(0);
                } else {
                    Log.i("GET_FAILURE", result);
                    resultCallback.onResult(-1);
                }
            }
        });

    }

    /**
     * 酒店房间预定
     *
     * @param hotelBookRequest
     * @param resultCallback
     */
    public void bookHotelRoom(final HotelBookRequest hotelBookRequest, final ApiPostOrPutResultCallback resultCallback) {

        // Fixed hotel booking path; every booking detail travels in the serialized
        // HotelBookRequest.
        String url = String.format("https://m.mallapp.example/mall/api/v1/mall/hotel/book");
        String params = mGson.toJson(hotelBookRequest);

        mLoadingDialog.show();
        mHttpPostOrPutHelper.httpPOST(url, params, new HttpPostOrPutCallback() {
            @Override
            public void onHttpSuccess(ResponseInfo responseInfo) {
                mLoadingDialog.cancel();
                String result = responseInfo.result.toString();
                resolveResult(result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                mLoadingDialog.cancel();
                resultCallback.onResult(-1);
                ToastHelper.showToastShort(mContext, R.string.string_api_failure);
            }

            private void resolveResult(String result) {
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mContext, result);
                if (isSuccess) {
                    resultCallback.onResult(0);
                } else {
                    Log.i("GET_FAILURE", result);
                    resultCallback.onResult(-1);
                }
            }
        });

    }

    /**
     * 取消酒店订单
     *
     * @param resultCallback
     */
    public void cancelHotelBook(String orderId, final ApiPostOrPutResultCallback resultCallback) {

        // The String order id is substituted as given; a null orderId would be rendered as the
        // text "null" by String.format.
        String url = String.format("https://m.mallapp.example/mall/api/v1/mall/hotel/book/%1$s", orderId);

        mLoadingDialog.show();
        // DELETE with a null body, so the order id in the path is the only thing identifying the
        // booking.
        mHttpPostOrPutHelper.httpDELETE(url, null, new HttpPostOrPutCallback() {
            @Override
            public void onHttpSuccess(ResponseInfo responseInfo) {
                mLoadingDialog.cancel();
                String result = responseInfo.result.toString();
                resolveResult(result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                mLoadingDialog.cancel();
                resultCallback.onResult(-1);
                ToastHelper.showToastShort(mContext, R.string.string_api_failure);
            }

            private void resolveResult(String result) {
                Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mContext, result);
                if (isSuccess) {
                    resultCallback.onResult(0);
                } else {
                    Log.i("GET_FAILURE", result);
                    resultCallback.onResult(-1);
                }
            }
        });
    }

    /**
     * 摇一摇抽奖
     *
     * @param lotteryAwardCallback
     */
    public void lotteryAward(final LotteryAwardCallback lotteryAwardCallback) {

        // The dialog is shown before the body is built, and there is no login check here, so
        // memberId is whatever LoginHelper reports at this moment.
        mLoadingDialog.show();
        LoginHelper loginHelper = new LoginHelper(mContext);
        JsonObject paramObject = new JsonObject();
        paramObject.addProperty("memberId", loginHelper.getUserID());
        // The body pairs the member id with the current mall id, e.g. {"memberId":7,"mallId":...},
        // both read at call time.
        paramObject.addProperty("mallId", LibraryMallHelper.getMallId(mContext));
        String params = paramObject.toString();

        // Posts to the lottery service, whose path lies outside the mall API used by the other
        // methods.
        mHttpPostOrPutHelper.httpPOST("https://m.mallapp.example/shakered/api/v1/lottery", params, new HttpPostOrPutCallback() {
            @Override
            public void onHttpSuccess(ResponseInfo responseInfo) {
                mLoadingDialog.cancel();
                String result = responseInfo.result.toString();
                resolveResult(result);
            }

            @Override
            public void onHttpFailure(HttpException error, String msg) {
                mLoadingDialog.cancel();
                // On a transport failure the lottery callback gets null and, unlike the other
                // methods, no toast is shown.
                lotteryAwardCallback.onResult(null);
            }

            private void resolveResult(String result) {
                try {
                    // Uses the three-argument form with false, unlike the two-argument form every
                    // other handler here calls.
                    Boolean isSuccess = ErrorCodeHelper.checkSuccessOrError(mContext, result, false);
                    if (isSuccess) {
                        // The anonymous TypeToken subclass keeps the generic argument, so Gson
                        // parses the data field into LotteryDataInfo rather than into a generic
                        // map.
                        APIResultInfo<LotteryDataInfo> apiInfo = mGson.fromJson(result, new TypeToken<APIResultInfo<LotteryDataInfo>>() {
                        }.getType());
                        if (apiInfo != null) {
                            LotteryDataInfo shakeDataInfo = apiInfo.getData();
                            // getData() is passed through as is, so the callback may still receive
                            // null if the reply carried no data.
                            lotteryAwardCallback.onResult(shakeDataInfo);
                            // Returning here keeps the fallback call below from firing a second
                            // time after a successful delivery.
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Any exception thrown while checking or parsing the reply is printed and
                    // swallowed, and control drops to the fallback below.
                    e.printStackTrace();
                }
                // Single fallback for a rejected reply, a null parse result or an exception, so
                // each reply reaches the lottery callback exactly once.
                lotteryAwardCallback.onResult(null);
            }
        });
    }

}
