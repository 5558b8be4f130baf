/*
 * Builds Intents that open the app's screens, mostly by hosting a named fragment inside a
 * container activity. Most routes funnel into goActivityWhickNestSomefragment, which stores the
 * fragment's class name in a FragmentNestParamterInfo under "info" and the caller's extras as a
 * nested Bundle under a chosen key. The browser routes instead add a BrowserParamterInfo under
 * "browser_info" or view-pager data under "vp". Every one of these ends in a startActivity
 * overload, which sets NEW_TASK and EXCLUDE_FROM_RECENTS. That overload picks a plain start, a
 * start for result, or a start with a scale-up animation taken from the tapped view. The class
 * holds no state; every member is static.
 */
package com.bradetec.kingmo.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.activity.FragmentAgreementActivity;
import com.bradetec.kingmo.activity.FragmentNestActivity;
import com.bradetec.kingmo.activity.old.ImageGalleryActivity;
import com.bradetec.kingmo.bean.BrowserParamterInfo;
import com.bradetec.kingmo.bean.BrowserViewPagerParamterInfo;
import com.bradetec.kingmo.bean.FoodOrderInfo;
import com.bradetec.kingmo.bean.FragmentNestParamterInfo;
import com.bradetec.kingmo.bean.GiftOrderInfo;
import com.bradetec.kingmo.bean.OrderInfo;
import com.bradetec.kingmo.bean.OrderItem;
import com.bradetec.kingmo.fragment.BaiduMapAddressSelectFragment;
import com.bradetec.kingmo.fragment.BoughtItemsFragment;
import com.bradetec.kingmo.fragment.BrowserFragment;
import com.bradetec.kingmo.fragment.BrowserViewPagerFragment;
import com.bradetec.kingmo.fragment.CommentGoodsFragment;
import com.bradetec.kingmo.fragment.FoodOrderRefundFragment;
import com.bradetec.kingmo.fragment.GiftOrderRefundFragmetn;
import com.bradetec.kingmo.fragment.GiftOrdreDetailFragment;
import com.bradetec.kingmo.fragment.MineOrdersFoodDetailFragment;
import com.bradetec.kingmo.fragment.MineServiceListFragment;
import com.bradetec.kingmo.fragment.NestHtmlFragment;
import com.bradetec.kingmo.fragment.OrderCouponDetailFragment;
import com.bradetec.kingmo.fragment.OrderDetailFragment;
import com.bradetec.kingmo.fragment.OrderRefundFragment;
import com.bradetec.kingmo.fragment.SouSuoFragment;
import com.bradetec.kingmo.fragment.canting.OrderDishesFragment;
import com.bradetec.kingmo.fragment.canting.RestaurantBookFragment;
import com.bradetec.kingmo.fragment.denglu.LoginBindPhoneFragment;
import com.bradetec.kingmo.fragment.hotel.HotelBookFragment;
import com.bradetec.kingmo.fragment.hotel.HotelPriceFragment;
import com.bradetec.kingmo.fragment.ktv.BookKtvRoomFragment;
import com.bradetec.kingmo.fragment.shanghu.CommentShopFragment;

public class ActivityStartHelper {
	/**
	 * 渐入渐出动画
	 */
	public final static int FADE_IN_FADE_OUT = 1;
	/**
	 * 放大透明
	 */
	public final static int MAGNIFY_FADE_OUT = 2;
	/**
	 * 缩小旋转透明1
	 */
	public final static int ROTATE_FADE_OUT_ONE = 3;
	/**
	 * 缩小旋转透明2
	 */
	public final static int ROTATE_FADE_OUT_TWO = 4;
	// 放大透明角溶解
	public final static int UPPER_LEFT_CONRER_FADE_OUT = 5;
	// 后退缩小
	public final static int SMALLER_COMPRESSION = 6;
	// 从右向左
	public final static int LEFT_TO_RIGTH = 7;
	// 从下向上动画
	public final static int DOWN_TO_UP = 8;
	// 旋转位移透明
	public final static int STAGGERED_AROUND = 9;
	// 放大透明动画
	public final static int MAGNIFY = 10;
	// 缩小动画
	public final static int SHRINK = 11;
	// 上下交错
	public final static int STAGGERED_UP_DOWN = 12;

	/**
	 * Null bundle, null options and request code 0 take the plain context.startActivity branch of
	 * the core overload.
	 */
	public static void startActivity(Context context, Class<?> cls) {
		startActivity(context, cls, null, null, 0);
	}
	
	/**
	 * Same defaults as above, but goes through the overload that also applies a pending
	 * transition, so the context is cast to Activity after the launch.
	 */
	public static void startActivity(Context context, Class<?> cls, int effect) {
		startActivity(context, cls, null, null, 0, effect);
	}

	public static void startActivity(Context context, Class<?> cls,
			Bundle bundle, ActivityOptionsCompat optionsCompat) {
		// A request code of 0 means no result is expected; any value of zero or below is treated
		// the same way.
		startActivity(context, cls, bundle, optionsCompat, 0);
	}

	public static void startActivity(Context context, Class<?> cls,
			Bundle bundle, ActivityOptionsCompat optionsCompat, int requestCode) {
		// Core launcher without a transition override; each wrapper in this class that passes no
		// effect ends up here.
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// setFlags replaces any flags already on the Intent rather than adding to them. NEW_TASK
		// lets the plain branch start from a non-Activity context such as the application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		// Requests of zero or below are plain launches. The options bundle is used only when the
		// context is an Activity, because ActivityCompat needs one. Otherwise it falls back to a
		// plain start and the animation is dropped.
		if (requestCode <= 0) {
			if (optionsCompat != null && context instanceof Activity) {
				ActivityCompat.startActivity((Activity) context, intent,
						optionsCompat.toBundle());
			} else {
				context.startActivity(intent);
			}
		} else {
			// For a positive request code, results can only come back to an Activity, so both
			// sub-branches start something only when the context is one. With any other context
			// this call launches nothing.
			if (optionsCompat != null) {
				if (context instanceof Activity) {
					ActivityCompat.startActivityForResult((Activity) context,
							intent, requestCode, optionsCompat.toBundle());
				}
			} else {
				if (context instanceof Activity) {
					((Activity) context).startActivityForResult(intent,
							requestCode);
				}
			}
		}
	}

	/**
	 * Mirrors the overload above, then overrides the transition. Unlike that overload, the options
	 * and result branches and every listed effect cast the context to Activity without checking,
	 * so callers pass an Activity here.
	 */
	public static void startActivity(Context context, Class<?> cls,
			Bundle bundle, ActivityOptionsCompat optionsCompat,
			int requestCode, int effect) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		if (requestCode <= 0) {
			if (optionsCompat != null) {
				ActivityCompat.startActivity((Activity) context, intent,
						optionsCompat.toBundle());
			} else {
				context.startActivity(intent);
			}
		} else {
			if (optionsCompat != null) {
				ActivityCompat.startActivityForResult((Activity) context,
						intent, requestCode, optionsCompat.toBundle());
			} else {
				((Activity) context).startActivityForResult(intent, requestCode);
			}
		}

		// overridePendingTransition has to come right after the start call so it applies to this
		// launch. Effect 0, which several wrappers pass, and any unlisted value fall to default
		// and keep the system animation. For example, effect 7 (LEFT_TO_RIGTH) uses push_left_in
		// for the entering screen and push_left_out for the leaving one.
		switch (effect) {
		case FADE_IN_FADE_OUT:
			// 渐入渐出
			((Activity) context).overridePendingTransition(R.anim.fade,
					R.anim.hold);
			break;
		case MAGNIFY_FADE_OUT:
			// 放大透明
			((Activity) context).overridePendingTransition(
					R.anim.my_scale_action, R.anim.my_alpha_action);
			break;
		case ROTATE_FADE_OUT_ONE:
			// 缩小旋转透明1
			((Activity) context).overridePendingTransition(
					R.anim.scale_rotate, R.anim.my_alpha_action);
			break;
		case ROTATE_FADE_OUT_TWO:
			// 缩小旋转透明2
			((Activity) context).overridePendingTransition(
					R.anim.scale_translate_rotate, R.anim.my_alpha_action);
			break;
		case UPPER_LEFT_CONRER_FADE_OUT:
			// 放大透明角溶解
			((Activity) context).overridePendingTransition(
					R.anim.scale_translate, R.anim.my_alpha_action);
			break;
		case SMALLER_COMPRESSION:
			// 后退缩小
			((Activity) context).overridePendingTransition(
					R.anim.hyperspace_in, R.anim.hyperspace_out);
			break;
		case LEFT_TO_RIGTH:
			// 从右向左
			((Activity) context).overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
			break;
		case DOWN_TO_UP:
			// 从下向上
			((Activity) context).overridePendingTransition(
					R.anim.push_up_in, R.anim.push_up_out);
			break;
		case STAGGERED_AROUND:
			// 旋转位移透明
			((Activity) context).overridePendingTransition(
					R.anim.slide_left, R.anim.slide_right);
			break;
		case MAGNIFY:
			// 放大透明
			((Activity) context).overridePendingTransition(
					R.anim.wave_scale, R.anim.my_alpha_action);
			break;
		case SHRINK:
			// 缩小
			((Activity) context).overridePendingTransition(R.anim.zoom_enter,
					R.anim.zoom_exit);
			break;
		case STAGGERED_UP_DOWN:
			//上下
			((Activity) context).overridePendingTransition(R.anim.slide_up_in,
					R.anim.slide_down_out);
			break;
		default:
			break;
		}
	}

	public static void startActivity(Context context, Class<?> cls,
			ActivityOptionsCompat optionsCompat) {
		Intent intent = new Intent(context, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		if (optionsCompat != null) {
			ActivityCompat.startActivity((Activity) context, intent,
					optionsCompat.toBundle());
		} else {
			context.startActivity(intent);
		}
	}

	public static void startActivity(Context context, Intent intent,
			ActivityOptionsCompat optionsCompat) {
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		if (optionsCompat != null) {
			ActivityCompat.startActivity((Activity) context, intent,
					optionsCompat.toBundle());
		} else {
			context.startActivity(intent);
		}
	}

	/**
	 * Returns null for a null view, which the launchers read as "no animation". Otherwise the new
	 * window grows from the view's centre out of a 0×0 rectangle. For a view 200 px wide and 100
	 * px tall, the start point is (100, 50) relative to the view.
	 */
	public static ActivityOptionsCompat getActivityOptionsCompat(View v) {
		ActivityOptionsCompat activityOptionsCompat = null;
		if (v != null) {
			activityOptionsCompat = ActivityOptionsCompat
					.makeScaleUpAnimation(v, v.getWidth() / 2,
							v.getHeight() / 2, 0, 0);
		}
		return activityOptionsCompat;
	}

	/* -----------------通用启动嵌套----------启动MAIN ACTIVITY------------------------------------------------------ */
	public static void goActivityWhickNestSomefragment(Context context,
			Class<? extends Fragment> cls, View v, String name, Bundle b) {
		// Defaults the host to FragmentNestActivity and passes request code 0 as the last
		// argument, so the launch is plain and expects no result.
		goActivityWhickNestSomefragment(FragmentNestActivity.class, context,
				cls, v, name, b, 0);
	}

	public static void goActivityWhickNestSomefragment(Context context,
			Class<? extends Fragment> cls, View v, String name, Bundle b,
			int effect) {
		// Here 0 is the request code and effect becomes the transition, so this path reaches the
		// casting overload.
		goActivityWhickNestSomefragment(FragmentNestActivity.class, context,
				cls, v, name, b, 0, effect);
	}

	/* -----------------通用启动嵌套----自定义ACTIVITY----------------------------------------------------------- */
	public static void goActivityWhickNestSomefragment(
			Class<? extends Activity> mainActivit, Context context,
			Class<? extends Fragment> cls, View v, String name, Bundle b,
			int requestCode) {
		// The fragment is named by class, not instance, so the host activity can build it from the
		// string. The first constructor argument (null here) is left unset for these routes, while
		// the view-pager route passes a subtitle there.
		FragmentNestParamterInfo fragmentParam = new FragmentNestParamterInfo(
				null, true, cls.getName());
		Bundle bb = new Bundle();
		bb.putSerializable("info", fragmentParam);
		// The caller's extras travel as one nested Bundle under the caller's key. The fragment has
		// to read them back with the same name, and every helper below uses "bundle".
		bb.putBundle(name, b);

		// Passing the view gives the scale-up animation, and a positive requestCode makes this a
		// start-for-result from an Activity.
		startActivity(context, mainActivit, bb, getActivityOptionsCompat(v),
				requestCode);
	}

	/* -----------------通用启动嵌套----自定义ACTIVITY----------------------------------------------------------- */
	public static void goActivityWhickNestSomefragment(
			Class<? extends Activity> mainActivit, Context context,
			Class<? extends Fragment> cls, View v, String name, Bundle b,
			int requestCode, int effect) {
		// Same packing as the overload above, but forwards an effect, so the launch goes through
		// the overload that casts the context to Activity.
		FragmentNestParamterInfo fragmentParam = new FragmentNestParamterInfo(
				null, true, cls.getName());
		Bundle bb = new Bundle();
		bb.putSerializable("info", fragmentParam);
		bb.putBundle(name, b);

		startActivity(context, mainActivit, bb, getActivityOptionsCompat(v),
				requestCode, effect);
	}

	public static void goActivityWhickNestSomefragment(Context context,
			Class<? extends Fragment> cls, View v) {
		// Neither a key nor extras are given, so the host receives only the "info" entry plus a
		// nested entry built from null arguments.
		goActivityWhickNestSomefragment(context, cls, v, null, null);
	}

	public static void goActivityWhickNestSomefragment(Context context,
			Class<? extends Fragment> cls, View v, int effect) {
		// Same as the three-argument form, with a transition effect added.
		goActivityWhickNestSomefragment(context, cls, v, null, null, effect);
	}

	/*-----------------通用启动嵌套----自定义ACTIVITY-----------------------------------------------------------*/
	public static void goActivityWhickNestSomefragment(
			Class<? extends Activity> mainActivit, Context context,
			Class<? extends Fragment> cls, View v, int requestCode) {
		// Lets a caller choose a different host activity and, with a positive requestCode, receive
		// a result from it.
		goActivityWhickNestSomefragment(mainActivit, context, cls, v, null,
				null, requestCode);
	}

	/*-----------------通用启动嵌套----自定义ACTIVITY-----------------------------------------------------------*/
	public static void goActivityWhickNestSomefragment(
			Class<? extends Activity> mainActivit, Context context,
			Class<? extends Fragment> cls, View v) {
		// Custom host, no extras, request code 0, so the launch is plain.
		goActivityWhickNestSomefragment(mainActivit, context, cls, v, null,
				null, 0);
	}

	/* --------------------------------------------------------------------------------------- */

	/* -----------------通用启动---------------------------------------------------------- */
	public static void goActivityWhickNestBrowserfragment(Context context,
			String subTitle, String url, Boolean showSubTitle,
			Boolean showShareButton) {
		// The short browser overloads all forward to the eight-argument version. Missing values
		// become no view (so no animation), no token, and isTransparent false.
		goActivityWhickNestBrowserfragment(context, subTitle, url, showSubTitle, showShareButton, null, null, false);
	}

	public static void goActivityWhickNestBrowserfragment(Context context,
			String subTitle, String url, Boolean showSubTitle,
			Boolean showShareButton, boolean isTransparent) {
		goActivityWhickNestBrowserfragment(context, subTitle, url, showSubTitle, showShareButton, null, null, isTransparent);
	}

	public static void goActivityWhickNestBrowserfragment(Context context,
			String subTitle, String url, Boolean showSubTitle,
			Boolean showShareButton, View v) {
		goActivityWhickNestBrowserfragment(context, subTitle, url, showSubTitle, showShareButton, v, null, false);
	}

	public static void goActivityWhickNestBrowserfragment(Context context,
			String subTitle, String url, Boolean showSubTitle,
			Boolean showShareButton, boolean canRefresh, View v) {
		// The only short form that carries canRefresh, so it forwards to the nine-argument version
		// instead.
		goActivityWhickNestBrowserfragment(context, subTitle, url, showSubTitle, showShareButton, canRefresh, v, null, false);
	}

	public static void goActivityWhickNestBrowserfragment(Context context,
			String subTitle, String url, Boolean showSubTitle,
			Boolean showShareButton, String token, boolean isTransparent) {
		goActivityWhickNestBrowserfragment(context, subTitle, url, showSubTitle, showShareButton, null, token, isTransparent);
	}

	public static void goActivityWhickNestBrowserfragment(Context context,
			String subTitle, String url, Boolean showSubTitle,
			Boolean showShareButton, String token) {
		goActivityWhickNestBrowserfragment(context, subTitle, url, showSubTitle, showShareButton, null, token, false);
	}

	public static void goActivityWhickBrowsergreementfragment(Context context,
			String subTitle, String url, Boolean showSubTitle,
			Boolean showShareButton) {
		// Uses FragmentAgreementActivity as host and sets no "isTransparent" extra. The fifth
		// constructor argument is false and the token is null.
		FragmentNestParamterInfo fragmentParam = new FragmentNestParamterInfo(
				null, true, BrowserFragment.class.getName());
		Bundle bb = new Bundle();
		bb.putSerializable("info", fragmentParam);
		BrowserParamterInfo browserinfo = new BrowserParamterInfo(subTitle,
				url, showSubTitle, showShareButton, false, null);
		bb.putSerializable("browser_info", browserinfo);
		// getActivityOptionsCompat(null) is always null, so the core overload always takes its
		// plain-start branch here.
		startActivity(context, FragmentAgreementActivity.class, bb,
				getActivityOptionsCompat(null));
	}

	public static void goActivityWhickNestBrowserfragment(Context context,
			String subTitle, String url, Boolean showSubTitle,
			Boolean showShareButton, View v, String token, boolean isTransparent) {
		// Reaches FragmentNestActivity with the fragment named by BrowserFragment's class; page
		// details ride separately in "browser_info".
		FragmentNestParamterInfo fragmentParam = new FragmentNestParamterInfo(
				null, true, BrowserFragment.class.getName());
		Bundle bb = new Bundle();
		bb.putSerializable("info", fragmentParam);
		// Stored as a top-level extra next to "info", not inside BrowserParamterInfo, so the host
		// reads it from the Intent extras directly.
		bb.putBoolean("isTransparent", isTransparent);
		BrowserParamterInfo browserinfo = new BrowserParamterInfo(subTitle,
				url, showSubTitle, showShareButton, false, token);
		bb.putSerializable("browser_info", browserinfo);
		startActivity(context, FragmentNestActivity.class, bb,
				getActivityOptionsCompat(v));
	}

	public static void goActivityWhickNestBrowserfragment(Context context,
			String subTitle, String url, Boolean showSubTitle,
			Boolean showShareButton,boolean canRefresh, View v,String token, boolean isTransparent) {
		FragmentNestParamterInfo fragmentParam = new FragmentNestParamterInfo(
				null, true, BrowserFragment.class.getName());
		Bundle bb = new Bundle();
		bb.putSerializable("info", fragmentParam);
		bb.putBoolean("isTransparent", isTransparent);
		// This seven-argument constructor puts canRefresh before the fixed false. The six-argument
		// form used in the overload above has no refresh value.
		BrowserParamterInfo browserinfo = new BrowserParamterInfo(subTitle,
				url, showSubTitle, showShareButton, canRefresh, false,  token);
		
		bb.putSerializable("browser_info", browserinfo);
		startActivity(context, FragmentNestActivity.class, bb,
				getActivityOptionsCompat(v));
	}

	/* 显示vierpager图片切换 */
	public static void goActivityWhickNestViewPagerBrowserfragment(
			Context context, String subTitle, Boolean showSubTitle,
			Boolean showShareButton, View v,
			BrowserViewPagerParamterInfo browserViewPagerParamterInfo) {
		// The subtitle goes into FragmentNestParamterInfo itself, unlike the browser routes, which
		// pass null there. The pages come from the BrowserViewPagerParamterInfo stored under "vp".
		FragmentNestParamterInfo fragmentParam = new FragmentNestParamterInfo(
				subTitle, true, BrowserViewPagerFragment.class.getName());
		Bundle bb = new Bundle();
		bb.putSerializable("info", fragmentParam);
		bb.putSerializable("vp", browserViewPagerParamterInfo);
		startActivity(context, FragmentNestActivity.class, bb,
				getActivityOptionsCompat(v));
	}

	public static void goActivityWhickNestBrowserfragmentHighLight(
			Context context, String subTitle, String url, Boolean showSubTitle,
			Boolean showShareButton, View v, Boolean showHighLight) {
		FragmentNestParamterInfo fragmentParam = new FragmentNestParamterInfo(
				null, true, BrowserFragment.class.getName());
		Bundle bb = new Bundle();
		bb.putSerializable("info", fragmentParam);
		// Builds with the four-argument constructor, then sets the highlight flag afterwards and
		// stores the result under the same "browser_info" key.
		BrowserParamterInfo browserinfo = new BrowserParamterInfo(subTitle,
				url, showSubTitle, showShareButton);
		browserinfo.setShowHighLight(showHighLight);
		bb.putSerializable("browser_info", browserinfo);
		startActivity(context, FragmentNestActivity.class, bb,
				getActivityOptionsCompat(v));
	}

	// 图片浏览
	public static void goActivityImageGallery(Context context, String urls) {
		// Builds its own Intent, so NEW_TASK and EXCLUDE_FROM_RECENTS are not set. All image
		// addresses go in one String extra, "urls", for the gallery to split or parse.
		try {
			Intent intent = new Intent(context, ImageGalleryActivity.class);
			intent.putExtra("urls", urls);
			// Any exception from the launch is printed and swallowed, so callers get no signal
			// when the gallery fails to open.
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 地图
	public static void goActivityManagerAgencyBaiduAddressSelect(
			Context context, LatLng latlng, View v) {
		// latlng must not be null. Its fields are read before the launch, and the catch covers
		// only NumberFormatException.
		try {
			String bundleName = "bundle";
			Bundle b = new Bundle();
			// The coordinates go in as two doubles inside the nested "bundle" extra, keys "lat"
			// and "lng", for the map selection fragment.
			b.putDouble("lat", latlng.latitude);
			b.putDouble("lng", latlng.longitude);
			goActivityWhickNestSomefragment(context,
					BaiduMapAddressSelectFragment.class, v, bundleName, b);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	// 搜索
	public static void goActivitySearch(Context context, int title, View v) {
		try {
			String bundleName = "bundle";
			Bundle b = new Bundle();
			// The int is boxed and stored as a Serializable Integer under "type", even though the
			// parameter is named title.
			b.putSerializable("type", title);
			goActivityWhickNestSomefragment(context, SouSuoFragment.class, v,
					bundleName, b);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	// 订按菜界面
	public static void goOrderDishesFragment(Context context,
			int restaurantId, View v) {
		try {
			String bundleName = "bundle";
			Bundle b = new Bundle();
			// The order-dishes fragment must read this exact key, "restautantId".
			b.putInt("restautantId", restaurantId);
			goActivityWhickNestSomefragment(context, OrderDishesFragment.class,
					v, bundleName, b);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	// 订一座
	public static void goRestaurantBookFragment(Context context,
			int restaurantId, View v) {
		try {
			String bundleName = "bundle";
			Bundle b = new Bundle();
			// The booking fragment reads "restaurantId", spelled differently from the order-dishes
			// key above.
			b.putInt("restaurantId", restaurantId);
			goActivityWhickNestSomefragment(context,
					RestaurantBookFragment.class, v, bundleName, b);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	// 订单详情
	public static void goOrderDetailFragment(Context context, int id, View v) {
		try {
			String bundleName = "bundle";
			Bundle b = new Bundle();
			// The key "orderId" is shared by the order, food, gift and coupon detail routes. Each
			// detail fragment receives one int id under it.
			b.putInt("orderId", id);
			goActivityWhickNestSomefragment(context, OrderDetailFragment.class,
					v, bundleName, b);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	// 美食订单详情
	public static void goFoodOrderDetailFragment(Context context, int id,
			View v) {
		try {
			String bundleName = "bundle";
			Bundle b = new Bundle();
			// Same packing as the general order detail; only the hosted fragment differs.
			b.putInt("orderId", id);
			goActivityWhickNestSomefragment(context,
					MineOrdersFoodDetailFragment.class, v, bundleName, b);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	// 美食实物订单详情
	public static void goGiftOrderDetailFragment(Context context, int id, View v) {
		try {
			String bundleName = "bundle";
			Bundle b = new Bundle();
			// The gift order detail screen gets the id under the same "orderId" key.
			b.putInt("orderId", id);
			goActivityWhickNestSomefragment(context,
					GiftOrdreDetailFragment.class, v, bundleName, b);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	// 优惠券详情
	public static void goOrderCouponDetailFragment(Context context, int id,
			View v) {
		try {
			String bundleName = "bundle";
			Bundle b = new Bundle();
			// The coupon detail route also uses "orderId" for its id.
			b.putInt("orderId", id);
			goActivityWhickNestSomefragment(context,
					OrderCouponDetailFragment.class, v, bundleName, b);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	// 退款
	public static void goOrderRefundFragment(Context context,
			OrderInfo orderInfo, View v) {
		try {
			String bundleName = "bundle";
			Bundle b = new Bundle();
			// The whole order object is serialized into the nested bundle, so the refund screen
			// works on a copy rather than a shared reference.
			b.putSerializable("orderInfo", orderInfo);
			goActivityWhickNestSomefragment(context, OrderRefundFragment.class,
					v, bundleName, b);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	/* 美食退款 */
	public static void goFoodOrderRefundFragment(Context context,
			FoodOrderInfo orderInfo, View v) {
		try {
			String bundleName = "bundle";
			Bundle b = new Bundle();
			// Food refunds carry a FoodOrderInfo under the same "orderInfo" key as general
			// refunds.
			b.putSerializable("orderInfo", orderInfo);
			goActivityWhickNestSomefragment(context,
					FoodOrderRefundFragment.class, v, bundleName, b);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	/* 美食实物退款 */
	public static void goGiftOrderRefundFragment(Context context,
			GiftOrderInfo orderInfo, View v) {
		try {
			String bundleName = "bundle";
			Bundle b = new Bundle();
			// Gift refunds use the same "orderInfo" key with a GiftOrderInfo value.
			b.putSerializable("orderInfo", orderInfo);
			goActivityWhickNestSomefragment(context,
					GiftOrderRefundFragmetn.class, v, bundleName, b);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	public static void goShopCommentFragment(Context context, int shopId, View v) {
		try {
			String bundleName = "bundle";
			Bundle b = new Bundle();
			// The id is boxed as a Serializable Integer under the lowercase key "shopid".
			b.putSerializable("shopid", shopId);
			goActivityWhickNestSomefragment(context, CommentShopFragment.class,
					v, bundleName, b);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	// 登陆绑定手机号
	public static void goLoginBindPhoneActivity(Context context,int userId, View v) {
			try {
				String bundleName = "bundle";
				Bundle b = new Bundle();
				// The bind-phone fragment receives the user id as an int under "userId".
				b.putInt("userId", userId);
				goActivityWhickNestSomefragment(context, LoginBindPhoneFragment.class,
						v, bundleName, b);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
	/* 我的服务员 */
	public static void goMineServiceListActivity(Context context,
			String serviceName, View v) {
		try {
			String bundleName = "bundle";
			Bundle b = new Bundle();
			// A null serviceName is stored as-is under "serviceName".
			b.putString("serviceName", serviceName);
			goActivityWhickNestSomefragment(context,
					MineServiceListFragment.class, v, bundleName, b);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/* 评论商品 */
	public static void goGoodsCommentFragment(Context context, int orderId,
			OrderItem goods, View v) {
		try {
			String bundleName = "bundle";
			Bundle b = new Bundle();
			// The order id and the serialized OrderItem travel together, so the comment screen
			// knows both the order and the item.
			b.putInt("orderId", orderId);
			b.putSerializable("goods", goods);
			goActivityWhickNestSomefragment(context,
					CommentGoodsFragment.class, v, bundleName, b);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	/* 已购买商品 */
	public static void goMemberBoughtItemsFragment(Context context,
			String title, String type, View v) {
		try {
			String bundleName = "bundle";
			Bundle b = new Bundle();
			// The title and type are passed as plain strings for the bought-items list.
			b.putString("title", title);
			b.putString("type", type);
			goActivityWhickNestSomefragment(context,
					BoughtItemsFragment.class, v, bundleName, b);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	/* 预定包房 */
	public static void goBookKtvRoomFragment(Context context,
			String room, String roomId, View v) {
		try {
			String bundleName = "bundle";
			Bundle b = new Bundle();
			// The room label and its id are both strings, under "room" and "roomId".
			b.putString("room", room);
			b.putString("roomId", roomId);
			goActivityWhickNestSomefragment(context,
					BookKtvRoomFragment.class, v, bundleName, b);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	/* 加载NestHtmlFragment */
	public static void goNestHtmlFragment(Context context,String title,String type,
			String subType, View v) {
		try {
			String bundleName = "bundle";
			Bundle b = new Bundle();
			b.putString("title", title);
			b.putString("type", type);
			// The key is lowercase "subtype", while the parameter is named subType.
			b.putString("subtype", subType);
			goActivityWhickNestSomefragment(context,
					NestHtmlFragment.class, v, bundleName, b);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	
	}
	
	/* 加载HotelPriceFragment */
	public static void goHotelPriceFragment(Context context,Integer stayDays,String
			roomTypeId,String roomTypeName,String reachDate,View v) {
		try {
			String bundleName = "bundle";
			Bundle b = new Bundle();
			// putInt unboxes stayDays, so a null Integer throws NullPointerException, which the
			// NumberFormatException catch does not handle.
			b.putInt("stayDays", stayDays);
			// Room type id and name go under "typeId" and "typeName"; the arrival date is stored
			// as a string.
			b.putString("typeId", roomTypeId);
			b.putString("typeName", roomTypeName);
			b.putString("reachDate", reachDate);
			goActivityWhickNestSomefragment(context,
				HotelPriceFragment.class, v, bundleName, b);
	} catch (NumberFormatException e) {
		e.printStackTrace();
	}
	}
	
	/* 加载HotelBookFragment */
	public static void goHotelBookFragment(Context context,Integer stayDays,String
			roomTypeId,String reachDate,View v) {
		try {
			String bundleName = "bundle";
			Bundle b = new Bundle();
			// Same keys as the price route, minus "typeName". stayDays must again not be null.
			b.putInt("stayDays", stayDays);
			b.putString("typeId", roomTypeId);
			b.putString("reachDate", reachDate);
			goActivityWhickNestSomefragment(context,
				HotelBookFragment.class, v, bundleName, b);
	} catch (NumberFormatException e) {
		e.printStackTrace();
	}
	}

	/*************************公用代码*****************************************/

	// 敬请期待
	public static void openComingSoon(Context context) {
		// Shows a bundled asset page with the subtitle visible and the share button hidden,
		// through the plain browser path with no view animation.
		goActivityWhickNestBrowserfragment(context, "敬请期待",
				"file:///android_asset/page/jqqd.htm", true, false);
	}

	/**
	 * 使用系统默认内置浏览器用打开指定URL
	 * 
	 * @param address
	 *            要跳转页面的URL
	 * @param context
	 *            上下文对象
	 */
	public static void startAppInnerBrowser(Context context, String address) {
		// A null address opens nothing. A non-null one is parsed as-is, with no check that it is a
		// well-formed URL.
		if (address != null) {
			Uri uri = Uri.parse(address);
			final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// This extra is the key the Android browser reads as its application id. The browser
			// uses it to reuse one window for links opened from the same app.
			intent.putExtra("com.android.browser.application_id",
					context.getPackageName());
			// BROWSABLE and DEFAULT limit the match to activities that accept web links opened
			// from outside apps.
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Unlike the fragment routes, no NEW_TASK flag is added here, and an
			// ActivityNotFoundException from the launch is not caught.
			context.startActivity(intent);
		}
	}

}
