/*
 * Wraps the app's read-only HTTP GET endpoints: each public method fills an endpoint path template
 * with its arguments, sends the request through one shared HttpGetCacheHelper, and hands the
 * outcome to a callback supplied by the caller. Each response body is first screened by
 * ErrorCodeHelper.checkSuccessOrError. In the ApiGetResultCallback methods, only a body that
 * passes is parsed with Gson into an APIResultInfo whose type parameter is fixed per method; a
 * transport failure or a rejected body reaches the callback as null. Most methods show the single
 * shared loading dialog before the request and cancel it on every exit path. Methods that read the
 * member ID from LoginHelper first check that someone is logged in, and return early without
 * calling back when no one is.
 */
package com.bradetec.kingmo.helper.api;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.ar.sdk.bean.TreasureImage;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.APIResultInfo;
import com.bradetec.kingmo.bean.AppTextInfo;
import com.bradetec.kingmo.bean.BarBookConfig;
import com.bradetec.kingmo.bean.ConfigItem;
import com.bradetec.kingmo.bean.CouponInfo;
import com.bradetec.kingmo.bean.DishInfo;
import com.bradetec.kingmo.bean.FoodOrderInfo;
import com.bradetec.kingmo.bean.GiftOrderInfo;
import com.bradetec.kingmo.bean.HotelBookRecord;
import com.bradetec.kingmo.bean.HotelRoomPrice;
import com.bradetec.kingmo.bean.HotelRoomType;
import com.bradetec.kingmo.bean.KtvBoxData;
import com.bradetec.kingmo.bean.KtvRoomTypeData;
import com.bradetec.kingmo.bean.KtvSessionTypeData;
import com.bradetec.kingmo.bean.MineBarBook;
import com.bradetec.kingmo.bean.MineCollection;
import com.bradetec.kingmo.bean.MineCoupon;
import com.bradetec.kingmo.bean.MineKtvBookData;
import com.bradetec.kingmo.bean.MineServiceType;
import com.bradetec.kingmo.bean.MineTongCheService;
import com.bradetec.kingmo.bean.OrderInfo;
import com.bradetec.kingmo.bean.PageItem;
import com.bradetec.kingmo.bean.ScanOrderInfo;
import com.bradetec.kingmo.bean.SelfCreditRecord;
import com.bradetec.kingmo.bean.Shop;
import com.bradetec.kingmo.bean.ShopLocation;
import com.bradetec.kingmo.bean.fuwu.BookedServiceCounts;
import com.bradetec.kingmo.bean.fuwu.LostNotice;
import com.bradetec.kingmo.bean.fuwu.MemberService;
import com.bradetec.kingmo.bean.fuwu.ServiceItemType;
import com.bradetec.kingmo.bean.membercard.ApplyCardStatus;
import com.bradetec.kingmo.bean.membercard.MemberCardInfo;
import com.bradetec.kingmo.bean.wode.MineExchangeRecord;
import com.bradetec.kingmo.helper.LoginHelper;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.ErrorCodeHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.library.utils.DateUtils;
import com.bradetec.library.view.LoadingDialog;

import java.util.List;

/**
 * Holds one HTTP helper, one Gson instance and one loading dialog, all tied to the Context given
 * at construction. Every public method returns at once and reports later through its callback, so
 * a caller must not expect a result on return. The fields are shared by all requests from the same
 * instance, so overlapping calls share the same dialog.
 */
public class ApiGetHelper {

	/**
	 * Sends every request made by this class. Methods use either loadFromHttpOnly or
	 * loadFromHttpFirst. Every loadFromHttpFirst caller also gives a working onCacheSuccess that
	 * feeds the cached body through the same parsing as a network body.
	 */
	private HttpGetCacheHelper mHttpGetCacheHelper;
	private Context mContext;
	/**
	 * Reused by every resolveResult parser. getDishes and getScannOderInfo each build their own
	 * default Gson instead, which is configured the same way as this one.
	 */
	private Gson mGson;
	/**
	 * A single dialog instance for every request from this helper. If two requests overlap,
	 * whichever finishes first cancels the dialog while the other is still loading.
	 */
	private Dialog mLoadingDialog;

	/**
	 * Builds the three collaborators from the same context. The loading dialog is created here but
	 * not shown; each request method shows it when needed.
	 */
	public ApiGetHelper(Context context) {
		this.mContext = context;
		mHttpGetCacheHelper = new HttpGetCacheHelper(context);
		mGson = new Gson();
		mLoadingDialog = LoadingDialog.createLoadingDialog(context);
	}

	/**
	 * Returns the member's raw JSON text rather than a parsed object. A body that fails the
	 * error-code check is delivered as onSuccess(null), not as onFailure, so a caller must test
	 * for null in onSuccess. onFailure fires only for transport errors. No dialog is shown and no
	 * login check is done, because the caller supplies mid directly.
	 */
	public void getUserInfo(int mid, final ApiGetCallback apiGetCallback) {
		String url = "https://m.shop-mall.example/jingfeng/api/v1/"
				+ "member/%1$s/info";
		// The %1$s conversion turns the int into its decimal text, so mid 42 gives a path ending
		// in member/42/info.
		url = String.format(url, mid);
		mHttpGetCacheHelper.loadFromHttpOnly(url,
				new HttpGetCacheCallback<String>() {

					@Override
					public void onHttpSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// Uses the three-argument form with false. The same form appears in
						// getDishes, getScannOderInfo and refreshMemberCardInfo. Every other
						// method here calls the two-argument form, so changing one group does not
						// change the other.
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result, false);
						if (isSuccess) {
							apiGetCallback.onSuccess(result);
						} else {
							// The unparsed failure body is dropped, and only null reaches the
							// caller.
							apiGetCallback.onSuccess(null);
						}
					}

					@Override
					public void onHttpFailure(HttpException error, String msg) {
						apiGetCallback.onFailure(error, msg);
					}

					// Left empty because this request goes through loadFromHttpOnly, so only the
					// network callbacks carry a result.
					@Override
					public void onCacheSuccess(String result) {
					}
				});
	}

	/**
	 * 获取餐厅下面的菜品
	 * 
	 * @param restId
	 * @param apiGetResultCallback
	 */
	public void getDishes(int restId,
			final ApiGetResultCallback apiGetResultCallback) {
		// %1$S is the upper-case string conversion. For an integer restId it gives the same
		// digits, so restId 7 yields restaurant=7. pagesize is Integer.MAX_VALUE, so page 0 asks
		// for the restaurant's whole dish list in one request. No loading dialog is shown for this
		// call.
		String url = "https://m.shop-mall.example/jingfeng/api/v1/"
				+ "catering/dishes?restaurant=%1$S&page=0&pagesize=2147483647";
		url = String.format(url, restId);
		mHttpGetCacheHelper.loadFromHttpOnly(url,
				new HttpGetCacheCallback<String>() {

					@Override
					public void onHttpSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result, false);
						if (isSuccess) {
							// Creates a fresh default Gson for each response instead of reusing
							// mGson. The parsing result is the same.
							Gson gson = new Gson();
							// The anonymous TypeToken subclass keeps the full generic type
							// APIResultInfo<List<DishInfo>> at runtime. Passing a plain class
							// object would lose the element type of the list to erasure.
							APIResultInfo<List<DishInfo>> apiResult = gson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<List<DishInfo>>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							// Logs the rejected body under the GET_FAILURE tag before reporting
							// null. The same tag is used by every method in this class, so one log
							// filter catches them all.
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}

					@Override
					public void onHttpFailure(HttpException error, String msg) {
						// A transport failure also reports null, so the caller cannot tell a
						// network error from a rejected response. The error and message are not
						// passed on.
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
					}
				});
	}

	/**
	 * 获取扫码支付订单信息
	 * 
	 * @param orderId
	 * @param apiGetResultCallback
	 */
	public void getScannOderInfo(String orderId,
			final ApiGetResultCallback apiGetResultCallback) {
		// Uses a different host and scheme from the other endpoints in this class. The orderId
		// string is substituted into the sn query parameter exactly as given, so the caller must
		// supply it in the form the endpoint expects.
		String url = "http://pos.shop-mall.example:9080/jingfeng/api/v1/"
				+ "mpos/heading/ewallet/query?sn=%1$s";
		url = String.format(url, orderId);
		mHttpGetCacheHelper.loadFromHttpOnly(url,
				new HttpGetCacheCallback<String>() {

					@Override
					public void onHttpSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result, false);
						// Only a body that passes the three-argument check is parsed into a single
						// ScanOrderInfo item. Anything else reaches the caller as null.
						if (isSuccess) {
							Gson gson = new Gson();
							APIResultInfo<ScanOrderInfo> apiResult = gson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<ScanOrderInfo>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}

					@Override
					public void onHttpFailure(HttpException error, String msg) {
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {

					}
				});
	}

	/**
	 * 刷新会员卡信息
	 * 
	 * @param refreshCallback
	 */
	public void refreshMemberCardInfo(final RefreshCallback refreshCallback) {
		// When no one is logged in, shows the not-logged-in toast and returns before any request,
		// so refreshCallback.onFinish is not called on that path. Callers that wait for onFinish,
		// for example to stop a refresh spinner, must handle this case themselves.
		LoginHelper loginHelper = new LoginHelper(mContext);
		if (!loginHelper.isLogin()) {
			ToastHelper.showToastShort(mContext, R.string.string_not_login);
			return;
		}
		Integer userId = loginHelper.getUserID();
		String url = "https://m.shop-mall.example/jingfeng/api/v1/"
				+ "member/%1$s/mall/crm/vipcard";
		url = String.format(url, userId);
		// Network-first with a cache path. Both the network body and the cached body go through
		// resolveResult, so onFinish may fire once for each body delivered.
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						// The callback is a raw HttpGetCacheCallback, so result is typed as Object
						// and is turned into text with toString before parsing. Every
						// loadFromHttpFirst method below follows the same pattern.
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						// On a transport error nothing is saved, so the member card data already
						// stored by LoginHelper stays as it was, and onFinish still fires.
						refreshCallback.onFinish();
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					// Shared by the network and cache paths. Unlike the other resolveResult
					// helpers, it touches no loading dialog, because this method never shows one.
					private void resolveResult(String result) {
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result, false);
						if (isSuccess) {
							APIResultInfo<MemberCardInfo> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<MemberCardInfo>>() {
											}.getType());
							// Takes the single card object from the wrapper and stores it through
							// the same LoginHelper instance that passed the login check. The
							// stored value is written before onFinish fires, so code in onFinish
							// reads the new data.
							MemberCardInfo memberCardInfo = apiResult.getItem();
							loginHelper.saveMemberCardInfo(memberCardInfo);
							refreshCallback.onFinish();
						} else {
							Log.i("GET_FAILURE", result);
							// A rejected body leaves the stored card untouched but still ends with
							// onFinish, so every path through a request reaches the callback.
							refreshCallback.onFinish();
						}
					}
				});

	}

	/**
	 * 获取自助储值记录
	 * 
	 * @param pageNumber
	 * @param apiGetResultCallback
	 */
	public void getSelfCreditList(int pageNumber,
			final ApiGetResultCallback apiGetResultCallback) {
		// Requires a logged-in member. When no one is logged in it toasts and returns without
		// calling apiGetResultCallback. The same guard opens every method that reads getUserID.
		LoginHelper loginHelper = new LoginHelper(mContext);
		if (!loginHelper.isLogin()) {
			ToastHelper.showToastShort(mContext, R.string.string_not_login);
			return;
		}
		Integer userId = loginHelper.getUserID();
		String url = "https://m.shop-mall.example/jingfeng/api/v1/"
				+ "member/%1$s/mall/crm/credits/selfadd/records?page=%2$s&pagesize=20";
		// The first placeholder is the member ID and the second is the zero-based page, with a
		// fixed page size of 20. For example, user 1001 and page 2 give
		// member/1001/mall/crm/credits/selfadd/records?page=2&pagesize=20.
		url = String.format(url, userId, pageNumber);
		// The dialog is shown for every page here, unlike the collection and booking lists, which
		// show it only for page 0.
		mLoadingDialog.show();
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						// Cancels the dialog before reporting null, so the UI is no longer blocked
						// when the caller reacts.
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						// The dialog is cancelled before anything else, so it is hidden whether
						// the body came from the network or the cache, and whether it passes the
						// check or not.
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							APIResultInfo<List<SelfCreditRecord>> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<List<SelfCreditRecord>>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});
	}

	/**
	 * 获取会员卡申请状态记录
	 * 
	 * @param apiGetResultCallback
	 */
	public void getApplyMemberCardStatus(
			final ApiGetResultCallback apiGetResultCallback) {
		// Logged-in only. The status comes back as a single ApplyCardStatus item rather than a
		// list.
		LoginHelper loginHelper = new LoginHelper(mContext);
		if (!loginHelper.isLogin()) {
			ToastHelper.showToastShort(mContext, R.string.string_not_login);
			return;
		}
		Integer userId = loginHelper.getUserID();
		String url = "https://m.shop-mall.example/jingfeng/api/v1/"
				+ "member/%1$s/mall/crm/vipcard/apply/progress";
		// Only the member ID is substituted. The path has no paging parameters.
		url = String.format(url, userId);
		mLoadingDialog.show();
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							APIResultInfo<ApplyCardStatus> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<ApplyCardStatus>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});
	}

	/**
	 * 获取收藏的微店
	 * 
	 * @param pageNumber
	 * @param apiGetResultCallback
	 */
	public void getCollectedShop(int pageNumber,
			final ApiGetResultCallback apiGetResultCallback) {
		// Logged-in only. It returns one page of the member's collected shops, parsed as
		// List<MineCollection>.
		LoginHelper loginHelper = new LoginHelper(mContext);
		if (!loginHelper.isLogin()) {
			ToastHelper.showToastShort(mContext, R.string.string_not_login);
			return;
		}
		Integer userId = loginHelper.getUserID();
		String url = "https://m.shop-mall.example/jingfeng/api/v1/"
				+ "member/%1$s/shops?page=%2$s&pagesize=20";
		url = String.format(url, userId, pageNumber);
		// Only the first page shows the dialog, so loading further pages does not block the list.
		// The cancel in both exit paths still runs for later pages and simply finds no dialog
		// showing.
		if (pageNumber == 0)
			mLoadingDialog.show();
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							APIResultInfo<List<MineCollection>> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<List<MineCollection>>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});
	}

	/**
	 * 获取收藏的商品
	 * 
	 * @param pageNumber
	 * @param apiGetResultCallback
	 */
	public void getCollectedGoods(int pageNumber,
			final ApiGetResultCallback apiGetResultCallback) {
		LoginHelper loginHelper = new LoginHelper(mContext);
		if (!loginHelper.isLogin()) {
			ToastHelper.showToastShort(mContext, R.string.string_not_login);
			return;
		}
		Integer userId = loginHelper.getUserID();
		// Same page size and parse type as getCollectedShop. Only the path differs, so both lists
		// share the MineCollection model.
		String url = "https://m.shop-mall.example/jingfeng/api/v1/"
				+ "member/%1$s/goods?page=%2$s&pagesize=20";
		url = String.format(url, userId, pageNumber);
		// As with shops, only page 0 shows the dialog.
		if (pageNumber == 0)
			mLoadingDialog.show();
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							APIResultInfo<List<MineCollection>> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<List<MineCollection>>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});
	}

	/**
	 * Fetches one order by ID with no login check. It always shows the dialog and parses a single
	 * OrderInfo.
	 */
	public void getOrderDetail(int orderId,
			final ApiGetResultCallback apiGetResultCallback) {
		String url = "https://m.shop-mall.example/jingfeng/api/v1/" + "orders/%1$s";
		url = String.format(url, orderId);
		mLoadingDialog.show();
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							APIResultInfo<OrderInfo> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<OrderInfo>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});
	}

	public void getFoodOrderDetail(int memberId, int orderId,
			final ApiGetResultCallback apiGetResultCallback) {
		// memberId fills the path and orderId fills the query. The result is parsed as a list of
		// FoodOrderInfo even though one order ID is requested.
		String url = "https://m.shop-mall.example/jingfeng/api/v1/"
				+ "foodplaza/orders/%1$s/orderinfo?orderId=%2$s&";
		url = String.format(url, memberId, orderId);
		mLoadingDialog.show();
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							APIResultInfo<List<FoodOrderInfo>> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<List<FoodOrderInfo>>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});
	}

	/**
	 * Calls the same order path template as getOrderDetail but parses the body as GiftOrderInfo.
	 * Which model the caller gets depends only on which of the two methods it calls.
	 */
	public void getGiftOrderDetail(int orderId,
			final ApiGetResultCallback apiGetResultCallback) {
		String url = "https://m.shop-mall.example/jingfeng/api/v1/" + "orders/%1$s";
		url = String.format(url, orderId);
		mLoadingDialog.show();
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							APIResultInfo<GiftOrderInfo> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<GiftOrderInfo>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});
	}

	/**
	 * The member ID comes from the caller as a query parameter rather than from LoginHelper, so no
	 * login check applies. It returns a list of MemberService.
	 */
	public void getMemberServices(int mid,
			final ApiGetResultCallback apiGetResultCallback) {
		String url = "https://m.shop-mall.example/jingfeng/api/v1/"
				+ "mall/services/list?mid=%1$s";
		url = String.format(url, mid);
		mLoadingDialog.show();
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							APIResultInfo<List<MemberService>> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<List<MemberService>>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});
	}

	/**
	 * The dialog is shown before the path is built. serviceItemId is substituted as text into the
	 * path segment before /items.
	 */
	public void getServiceItemTypeList(String serviceItemId,
			final ApiGetResultCallback apiGetResultCallback) {
		mLoadingDialog.show();
		String url = "https://m.shop-mall.example/jingfeng/api/v1/"
				+ "mall/services/list/%1$s/items";
		url = String.format(url, serviceItemId);
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							APIResultInfo<List<ServiceItemType>> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<List<ServiceItemType>>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});
	}

	/**
	 * A fixed path with no placeholders, so no format step is needed. It parses a list of
	 * LostNotice.
	 */
	public void getLostNoticeList(final ApiGetResultCallback apiGetResultCallback) {
		mLoadingDialog.show();
		String url = "https://m.shop-mall.example/jingfeng/api/v1/"
				+ "mall/services/list/lostnotices";
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							APIResultInfo<List<LostNotice>> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<List<LostNotice>>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});
	}

	/**
	 * 获取优惠券种类
	 * 
	 * @param apiGetResultCallback
	 */
	public void getCouponTypes(final ApiGetResultCallback apiGetResultCallback) {
		// A fixed path. Both this method and getCouponCategory parse the body as List<ConfigItem>,
		// so the same item model serves coupon types and categories.
		mLoadingDialog.show();
		String url = "https://m.shop-mall.example/jingfeng/api/v1/" + "coupon/type";
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							APIResultInfo<List<ConfigItem>> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<List<ConfigItem>>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});

	}

	/**
	 * 获取优惠券分类
	 * 
	 * @param apiGetResultCallback
	 */
	public void getCouponCategory(
			final ApiGetResultCallback apiGetResultCallback) {
		mLoadingDialog.show();
		// The same flow and parse type as getCouponTypes; only the path segment differs.
		String url = "https://m.shop-mall.example/jingfeng/api/v1/" + "coupon/category";
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							APIResultInfo<List<ConfigItem>> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<List<ConfigItem>>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});
	}

	/**
	 * 获取会员兑换记录
	 * 
	 * @param apiGetResultCallback
	 */
	public void getMemberExchangeRecord(
			final ApiGetResultCallback apiGetResultCallback) {
		// Logged-in only. It returns the member's exchange records as a list with no paging.
		LoginHelper loginHelper = new LoginHelper(mContext);
		if (!loginHelper.isLogin()) {
			ToastHelper.showToastShort(mContext, R.string.string_not_login);
			return;
		}
		Integer userId = loginHelper.getUserID();
		String url = "https://m.shop-mall.example/jingfeng/api/v1/"
				+ "member/%1$s/cshop/exchange/records";
		url = String.format(url, userId);
		mLoadingDialog.show();
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							APIResultInfo<List<MineExchangeRecord>> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<List<MineExchangeRecord>>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});
	}

	/**
	 * 获取优惠券列表
	 * 
	 * @param pageNumber
	 * @param couponUrl
	 * @param apiGetResultCallback
	 */
	public void getCouponList(int pageNumber, String couponUrl,
			final ApiGetResultCallback apiGetResultCallback) {
		// The whole request address comes from couponUrl. pageNumber does not change the request
		// at all; it only decides whether the dialog is shown, which happens for page 0.
		if (pageNumber == 0)
			mLoadingDialog.show();
		// The caller is responsible for any paging or filter parameters, because this method sends
		// couponUrl unchanged.
		String url = couponUrl;
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							APIResultInfo<List<CouponInfo>> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<List<CouponInfo>>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});
	}

	/**
	 * 获取会员优惠券列表
	 * 
	 * @param apiGetResultCallback
	 */
	public void getMemberCoupons(final ApiGetResultCallback apiGetResultCallback) {
		// Logged-in only. It reads the member's coupons as List<MineCoupon> with no paging.
		LoginHelper loginHelper = new LoginHelper(mContext);
		if (!loginHelper.isLogin()) {
			ToastHelper.showToastShort(mContext, R.string.string_not_login);
			return;
		}
		Integer userId = loginHelper.getUserID();
		String url = "https://m.shop-mall.example/jingfeng/api/v1/" + "member/%1$s/coupons";
		url = String.format(url, userId);
		mLoadingDialog.show();
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							APIResultInfo<List<MineCoupon>> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<List<MineCoupon>>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});
	}

	/**
	 * 获取会员购买或领取的服务列表
	 * 
	 * @param serviceId
	 * @param apiGetResultCallback
	 */
	public void getMemberBoughtItems(String serviceId,
			final ApiGetResultCallback apiGetResultCallback) {
		LoginHelper loginHelper = new LoginHelper(mContext);
		if (!loginHelper.isLogin()) {
			ToastHelper.showToastShort(mContext, R.string.string_not_login);
			return;
		}
		Integer userId = loginHelper.getUserID();
		// Starts from the same coupons path as getMemberCoupons, and the filter is appended
		// afterwards.
		String url = "https://m.shop-mall.example/jingfeng/api/v1/" + "member/%1$s/coupons";
		url = String.format(url, userId);
		// The type filter is added by concatenation after String.format, so serviceId is never
		// read as a format string. For example, user 1001 with serviceId 3 gives
		// member/1001/coupons?type=3.
		url += "?type=" + serviceId;
		mLoadingDialog.show();
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							APIResultInfo<List<MineCoupon>> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<List<MineCoupon>>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});

	}

	/**
	 * 获取会员服务数量
	 * 
	 * @param apiGetResultCallback
	 */
	public void getMemberServiceCount(
			final ApiGetResultCallback apiGetResultCallback) {
		// Logged-in only. It returns a single BookedServiceCounts object for the member rather
		// than a list.
		LoginHelper loginHelper = new LoginHelper(mContext);
		if (!loginHelper.isLogin()) {
			ToastHelper.showToastShort(mContext, R.string.string_not_login);
			return;
		}
		Integer userId = loginHelper.getUserID();
		String url = "https://m.shop-mall.example/jingfeng/api/v1/"
				+ "mall/services/all/counts/%1$s";
		url = String.format(url, userId);
		mLoadingDialog.show();
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							APIResultInfo<BookedServiceCounts> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<BookedServiceCounts>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});

	}

	/**
	 * 获取已预订的服务
	 * 
	 * @param serviceId
	 * @param pageNumber
	 * @param apiGetResultCallback
	 */
	public void getMemberBookedService(String serviceId, int pageNumber,
			final ApiGetResultCallback apiGetResultCallback) {
		LoginHelper loginHelper = new LoginHelper(mContext);
		if (!loginHelper.isLogin()) {
			ToastHelper.showToastShort(mContext, R.string.string_not_login);
			return;
		}
		Integer userId = loginHelper.getUserID();
		String url = "https://m.shop-mall.example/jingfeng/api/v1/"
				+ "mall/services/%1$s/book/%2$s?page=%3$s&pagesize=20";
		// The argument order follows the placeholders: the service ID fills the first path
		// segment, the member ID the second, and the page the query. Service 4, user 1001 and page
		// 0 give mall/services/4/book/1001?page=0&pagesize=20.
		url = String.format(url, serviceId, userId, pageNumber);
		// Only the first page shows the dialog, matching the other paged member lists.
		if (pageNumber == 0)
			mLoadingDialog.show();
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							APIResultInfo<List<MineServiceType>> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<List<MineServiceType>>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});

	}

	public void getMemberBookedChairs(int pageNumber,
			final ApiGetResultCallback apiGetResultCallback) {
		LoginHelper loginHelper = new LoginHelper(mContext);
		if (!loginHelper.isLogin()) {
			ToastHelper.showToastShort(mContext, R.string.string_not_login);
			return;
		}
		Integer userId = loginHelper.getUserID();
		// Logged-in only, with the member ID in the path and a page size of 20. It parses a list
		// of MineTongCheService.
		String url = "https://m.shop-mall.example/jingfeng/api/v1/"
				+ "mall/services/book/chair/%1$s?page=%2$s&pagesize=20";
		url = String.format(url, userId, pageNumber);
		// The dialog appears only for page 0, and both exit paths still cancel it.
		if (pageNumber == 0)
			mLoadingDialog.show();
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							APIResultInfo<List<MineTongCheService>> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<List<MineTongCheService>>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});
	}

	/**
	 * No login check. shopId is an int here, while getShopDetail takes the shop ID as a String. It
	 * parses a single ShopLocation.
	 */
	public void getShopLocation(int shopId,
			final ApiGetResultCallback apiGetResultCallback) {
		String url = "https://m.shop-mall.example/jingfeng/api/v1/"
				+ "shop/%1$s/location";
		url = String.format(url, shopId);
		mLoadingDialog.show();
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							APIResultInfo<ShopLocation> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<ShopLocation>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});
	}

	public void getAppText(String type, String subType,
			final ApiGetResultCallback apiGetResultCallback) {
		// Both query values are substituted as given, with no encoding. It parses a single
		// AppTextInfo.
		String url = "https://m.shop-mall.example/jingfeng/api/v1/"
				+ "app/text?type=%1$s&subType=%2$s";
		url = String.format(url, type, subType);
		mLoadingDialog.show();
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							APIResultInfo<AppTextInfo> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<AppTextInfo>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});
	}

	/**
	 * 获取商店详情
	 * 
	 * @param shopId
	 * @param apiGetResultCallback
	 */
	public void getShopDetail(String shopId,
			final ApiGetResultCallback apiGetResultCallback) {
		// Substitutes the String shopId directly into the path and returns a single Shop.
		String url = "https://m.shop-mall.example/jingfeng/api/v1/" + "shop/%1$s";
		url = String.format(url, shopId);
		mLoadingDialog.show();
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							APIResultInfo<Shop> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<Shop>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});
	}

	/**
	 * 获取ktv房间类型
	 * 
	 * @param apiGetResultCallback
	 */
	public void getKtvRoomType(
			final ApiGetResultCallback apiGetResultCallback) {
		// A fixed path. The result is one KtvRoomTypeData object, not a list.
		String url = "https://m.shop-mall.example/jingfeng/api/v1/" + "ktv/boxtype";
		mLoadingDialog.show();
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							APIResultInfo<KtvRoomTypeData> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<KtvRoomTypeData>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});
	}

	/**
	 * 获取ktv房间的Session
	 * 
	 * @param date
	 * @param apiGetResultCallback
	 */
	public void getKtvSessionType(String date,
			final ApiGetResultCallback apiGetResultCallback) {
		String url = "https://m.shop-mall.example/jingfeng/api/v1/"
				+ "ktv/sessiontype?date=%1$s";
		// The date string is substituted unchanged, so the caller must already have it in the form
		// the endpoint accepts. It returns a list of KtvSessionTypeData.
		url = String.format(url, date);
		mLoadingDialog.show();
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							APIResultInfo<List<KtvSessionTypeData>> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<List<KtvSessionTypeData>>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});

	}

	/**
	 * 获取ktv房间的房间详情
	 * 
	 * @param boxTypeId
	 * @param date
	 * @param apiGetResultCallback
	 */
	public void getKtvBoxLIst(String boxTypeId, String date,
			final ApiGetResultCallback apiGetResultCallback) {
		String url = "https://m.shop-mall.example/jingfeng/api/v1/"
				+ "ktv/box?sessiontype=%1$s&date=%2$s";
		// The boxTypeId argument fills the sessiontype query parameter and date fills date. For
		// example, boxTypeId 2 with a given date produces ktv/box?sessiontype=2 followed by that
		// date. It parses one KtvBoxData.
		url = String.format(url, boxTypeId, date);
		mLoadingDialog.show();
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							APIResultInfo<KtvBoxData> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<KtvBoxData>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});

	}

	/**
	 * 获取松吧预定配置
	 * 
	 * @param apiGetResultCallback
	 */
	public void getBarBookConfig(
			final ApiGetResultCallback apiGetResultCallback) {
		// A fixed path with no arguments. It parses one BarBookConfig.
		String url = "https://m.shop-mall.example/jingfeng/api/v1/"
				+ "bars/initbookconfig";
		mLoadingDialog.show();
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							APIResultInfo<BarBookConfig> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<BarBookConfig>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});

	}

	/**
	 * 获取会员松吧的预订记录
	 * 
	 * @param pageNumber
	 * @param apiGetResultCallback
	 */
	public void getMineBarBooks(int pageNumber,
			final ApiGetResultCallback apiGetResultCallback) {
		// Logged-in only. It returns one page of the member's bar booking records.
		LoginHelper loginHelper = new LoginHelper(mContext);
		if (!loginHelper.isLogin()) {
			ToastHelper.showToastShort(mContext, R.string.string_not_login);
			return;
		}
		Integer userId = loginHelper.getUserID();
		// mallId and status are fixed here rather than taken from the caller, so every call asks
		// for the same mall and status filter.
		String mallId = "1";
		String status = "";
		String url = "https://m.shop-mall.example/jingfeng/api/v1/"
				+ "bars/bookrecord/%1$s/list?mallId=%2$s&status=%3$s&page=%4$s";
		// Fills four placeholders in order: member, mall, status and page. No pagesize parameter
		// is sent, unlike the other paged lists in this class.
		url = String.format(url, userId, mallId, status, pageNumber);
		// As in the other paged lists, only page 0 shows the dialog.
		if (pageNumber == 0)
			mLoadingDialog.show();
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							APIResultInfo<List<MineBarBook>> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<List<MineBarBook>>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});
	}

	/**
	 * 获取会员KTV预订
	 * 
	 * @param mid
	 * @param apiGetResultCallback
	 */
	public void getMineKtvBooks(int mid,
			final ApiGetResultCallback apiGetResultCallback) {
		DateUtils.getDateString(15, "yyyy-MM-dd");
		// The member ID comes from the caller, with no login check. Only mid is substituted into
		// the path.
		String url = "https://m.shop-mall.example/jingfeng/api/v1/"
				+ "member/%1$s/ktv/book?";
		url = String.format(url, mid);
		mLoadingDialog.show();
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							// Parses the body as a list of MineKtvBookData.
							APIResultInfo<List<MineKtvBookData>> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<List<MineKtvBookData>>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});
	}

	/**
	 * 获取酒店的房间类型
	 * 
	 * @param apiGetResultCallback
	 */
	public void getHotelRoomType(
			final ApiGetResultCallback apiGetResultCallback) {
		// A fixed path. It parses a list of HotelRoomType.
		String url = "https://m.shop-mall.example/jingfeng/api/v1/"
				+ "jingfeng/hotel/roomtype";
		mLoadingDialog.show();
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							APIResultInfo<List<HotelRoomType>> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<List<HotelRoomType>>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});

	}

	/**
	 * 获取酒店房间价格数据
	 * 
	 * @param mStayDays
	 * @param mRoomTypeId
	 * @param mReachDate
	 * @param apiGetResultCallback
	 */
	public void getHotelPrice(final int mStayDays, String mRoomTypeId,
			final String mReachDate,
			final ApiGetResultCallback apiGetResultCallback) {
		String url = "https://m.shop-mall.example/jingfeng/api/v1/"
				+ "jingfeng/hotel/roomprice?stayDays=%1$s&typeId=%2$s&reachDate=%3$s";
		// Fills the stay length, room type ID and arrival date in that order. mStayDays 2 with
		// type A gives stayDays=2&typeId=A, followed by the caller's arrival date exactly as
		// passed.
		url = String.format(url, mStayDays, mRoomTypeId, mReachDate);
		mLoadingDialog.show();
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							APIResultInfo<List<HotelRoomPrice>> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<List<HotelRoomPrice>>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});

	}

	/**
	 * 获取会员酒店预订列表
	 * 
	 * @param apiGetResultCallback
	 */
	public void getHotelBookList(
			final ApiGetResultCallback apiGetResultCallback) {
		LoginHelper loginHelper = new LoginHelper(mContext);
		if (!loginHelper.isLogin()) {
			ToastHelper.showToastShort(mContext, R.string.string_not_login);
			return;
		}
		Integer userId = loginHelper.getUserID();
		// 查询最近30天到今天的预订
		String startDate = DateUtils.getDateString(-30, "yyyy-MM-dd");
		// An offset of 0 gives today's date in the same format as the start date, and it becomes
		// the end of the queried range.
		String today = DateUtils.getDateString(0, "yyyy-MM-dd");
		String url = "https://m.shop-mall.example/jingfeng/api/v1/"
				+ "jingfeng/hotel/book/list?memberId=%1$s&starttime=%2$s&endtime=%3$s";
		// The arguments line up with memberId, starttime and endtime. The range therefore runs
		// from the earlier date to today for the logged-in member.
		url = String.format(url, userId, startDate, today);
		mLoadingDialog.show();
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							// Parses the whole range as one list of HotelBookRecord, with no
							// paging.
							APIResultInfo<List<HotelBookRecord>> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<List<HotelBookRecord>>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});
	}

	/**
	 * 获取娱乐项目首页数据
	 * 
	 * @param apiGetResultCallback
	 */
	public void getYuLeItem(final ApiGetResultCallback apiGetResultCallback) {
		// A fixed path. Both this method and getPageItem parse the body as one PageItem, so the
		// same model serves the home data and the icon sets.
		mLoadingDialog.show();
		String url = "https://m.shop-mall.example/jingfeng/api/v1/"
				+ "entertainment/home";
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							APIResultInfo<PageItem> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<PageItem>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});
	}

	/**
	 * 获取ICON
	 * 
	 * @param type
	 * @param apiGetResultCallback
	 */
	public void getPageItem(String type,
			final ApiGetResultCallback apiGetResultCallback) {
		mLoadingDialog.show();
		String url = "https://m.shop-mall.example/jingfeng/api/v1/"
				+ "app/icons/%1$s";
		// type is substituted as the last path segment, so each type value addresses a separate
		// icon set.
		url = String.format(url, type);
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							APIResultInfo<PageItem> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<PageItem>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});
	}

	/**
	 * 获取会员卡信息
	 * 
	 * @param mid
	 * @param apiGetResultCallback
	 */
	public void getVipInfo(int mid,
			final ApiGetResultCallback apiGetResultCallback) {
		mLoadingDialog.show();
		// %1$d requires an integral argument; the int mid satisfies it. The other methods use
		// %1$s, which gives the same decimal text for an int.
		String url = "https://m.shop-mall.example/jingfeng/api/v1/"
				+ "member/%1$d/mall/crm/vipcard";
		url = String.format(url, mid);
		// Reads the same card path as refreshMemberCardInfo, but hands the parsed MemberCardInfo
		// to the caller instead of storing it. This call goes through loadFromHttpOnly, while
		// onCacheSuccess is still routed to resolveResult.
		mHttpGetCacheHelper.loadFromHttpOnly(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							// The card is parsed and delivered inside the APIResultInfo wrapper;
							// nothing is written to LoginHelper here.
							APIResultInfo<MemberCardInfo> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<MemberCardInfo>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});
	}

	/**
	 * 获取寻宝图
	 * 
	 * @param apiGetResultCallback
	 */
	public void getTreasureImage(
			final ApiGetResultCallback apiGetResultCallback) {
		// A fixed path. It parses one TreasureImage, a bean from the AR SDK package rather than
		// the app's own bean package.
		mLoadingDialog.show();
		String url = "https://m.shop-mall.example/jingfeng/api/v1/"
				+ "management/treasure/image";
		mHttpGetCacheHelper.loadFromHttpFirst(url,
				new HttpGetCacheCallback() {
					@Override
					public void onHttpSuccess(ResponseInfo responseInfo) {
						String result = responseInfo.result.toString();
						resolveResult(result);
					}

					@Override
					public void onHttpFailure(HttpException exception, String msg) {
						mLoadingDialog.cancel();
						apiGetResultCallback.onResult(null);
					}

					@Override
					public void onCacheSuccess(String result) {
						resolveResult(result);
					}

					private void resolveResult(String result) {
						mLoadingDialog.cancel();
						Boolean isSuccess = ErrorCodeHelper
								.checkSuccessOrError(mContext, result);
						if (isSuccess) {
							APIResultInfo<TreasureImage> apiResult = mGson
									.fromJson(
											result,
											new TypeToken<APIResultInfo<TreasureImage>>() {
											}.getType());
							apiGetResultCallback.onResult(apiResult);
						} else {
							Log.i("GET_FAILURE", result);
							apiGetResultCallback.onResult(null);
						}
					}
				});
	}

	/**
	 * 上報廣告點擊
	 * 
	 * @param id
	 */
	public void reportAdClick(Object id) {
		// Fire-and-forget: it shows no dialog, takes no callback, and ignores every outcome. The
		// caller learns nothing about success or failure.
		String url = "https://m.shop-mall.example/jingfeng/api/v1/"
				+ "appad/%1$s/click";
		// id is an Object formatted with %s, so its string form is what lands in the path. An
		// Integer 12 gives appad/12/click.
		url = String.format(url, id);

		// Network only, with no cache. All three callbacks are empty, so the response body is
		// never screened or parsed.
		mHttpGetCacheHelper.loadFromHttpOnly(url,
				new HttpGetCacheCallback<String>() {

					@Override
					public void onHttpSuccess(ResponseInfo<String> responseInfo) {
					}

					@Override
					public void onHttpFailure(HttpException error, String msg) {
					}

					@Override
					public void onCacheSuccess(String result) {

					}
				});
	}

}
