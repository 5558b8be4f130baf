/*
 * Resolves web page templates to a local path or URL and opens them in an activity that nests a
 * browser fragment. Each go method first hands the page its input through BrowserJSHelper or
 * BrowserJSInterface. That input is either an id turned into a string or a JSON string built with
 * Gson. The method then resolves the page address and calls
 * ActivityStartHelper.goActivityWhickNestBrowserfragment with a title, the address, two boolean
 * flags and the clicked view. Every getLocalpathOrUrl method passes a template name to
 * TemplatesHelper.getLocalpathOrUrlByName through a new TemplatesHelper built on the context kept
 * at construction, while the go methods build their parameter helpers on the context passed to
 * them. In every go method the input is written before the launch call.
 */
package com.bradetec.kingmo.helper;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.CardItemInfo;
import com.bradetec.kingmo.bean.EshopCartItemJavascript;
import com.bradetec.kingmo.bean.EshopGoodSeckill;
import com.bradetec.kingmo.bean.EshopSecKill;
import com.bradetec.kingmo.javascript.BrowserJSInterface;

import java.util.List;

public class TemplatePagesHelper {

	
	/**
	 * Context from the constructor. The URL getters and clearSKUInfo build their TemplatesHelper
	 * and BrowserJSHelper on this one, not on the context argument the go methods receive.
	 */
	Context context;
	/**
	 * Filled once in the constructor from TemplatesHelper.getLocalContentPath.
	 */
	String localPath;
	
	/**
	 * Public page keys, each a section and a page joined by a slash, for callers outside this
	 * class.
	 */
	public static final String STATIC_PAGE_PARKING_INTRO = "Parking/Intro";
	public static final String STATIC_PAGE_MALL_ABOUT= "Mall/about";

	public static final String STATIC_PAGE_SIGN_RULE = "Sign/rule";
	public static final String STATIC_PAGE_SHAKE_RULE = "Shake/rule";
	public static final String STATIC_PAGE_CHILDREN_WATCH = "Children/Watch";
	public static final String STATIC_PAGE_TEAM_INTRO = "Team/Intro";
	public static final String STATIC_PAGE_SERVICE_CHAIR = "Service/chair";
	public static final String STATIC_PAGE_SERVICE_QUANZI = "Service/quanzi";
	public static final String STATIC_PAGE_SERVICE_POLICY = "Service/policy";
	
	public static final String STATIC_PAGE_CREDIT_HELP = "Credit/Help";
	public static final String STATIC_PAGE_CREDIT_USE = "Credit/use";
    public static final String STATIC_PAGE_CREDIT_GET = "Credit/get";
    public static final String STATIC_PAGE_CREDIT_INTRO= "Credit/intro";
    public static final String STATIC_PAGE_CREDIT_RULE= "Card/rule";
    public static final String STATIC_PAGE_CREDIT_ABOUT= "Credit/about";
	
	/**
	 * Template names handed to TemplatesHelper.getLocalpathOrUrlByName by the getters below. The
	 * values "static", "coupon_info", "shake_record", "parking_info" and "user_setVip" each appear
	 * under two constants. Getters built on either constant of a pair resolve the same page, and
	 * editing one constant does not change its twin.
	 */
	private final static String NAME_TEMPLATE_STATIC = "static";
	private final static String NAME_TEMPLATE_JIFENINFO = "jifeninfo";
	private final static String NAME_TEMPLATE_GOODINFO = "goods_info";
	private final static String NAME_TEMPLATE_GROUPGOODINFO = "group_item";
	
	private final static String NAME_TEMPLATE_SHOPINFO = "shop_info";
	private final static String NAME_TEMPLATE_FOODINFO = "food";
	private final static String NAME_TEMPLATE_COUPONINFO = "coupon_info";
	private final static String NAME_TEMPLATE_MINE_COUPONINFO = "order_coupon_info";
	private final static String NAME_TEMPLATE_SHAKE_RULE = "shake_rule";
	private final static String NAME_TEMPLATE_SHAKE_RECORD = "shake_record";
	private final static String NAME_TEMPLATE_PAGE_PARK_PAY = "parking_info";
	private final static String NAME_TENPLATE_PAGE_PAYORDERPAY = "pay_order_pay";
	private final static String NAME_TEMPLATE_KTV_FEE = "ktv_fee";
	private final static String NAME_TEMPLATE_KTV_BOXINFO = "ktv_boxinfo";
    private final static String NAME_TENPLATE_PAGE_GIFTPICKUP = "gift_pick_up";
	
	private final static String NAME_TEMPLATE_PAGE_DIANZIQIANBAO = "card_ewallet";
	private final static String NAME_TEMPLATE_PAGE_DIANZIQIANBAO_CHARGE = "card_dianziqianbao_charge";
	private final static String NAME_TEMPLATE_PAGE_DIANZIQIANBAO_CHARGE_LIST = "mine_bill";
    private final static String NAME_TEMPLATE_PAGE_MINE_OTHER_ACCOUNT = "mine_other_account";
	
	private final static String NAME_TEMPLATE_PAGE_CREDIT = "card_credit";
	private final static String NAME_TEMPLATE_PAGE_PARKING_ACCOUNT = "card_parking_account";
	private final static String NAME_TEMPLATE_PAGE_PARKING_CHARGE = "card_parking_charge";
	private final static String NAME_TEMPLATE_PAGE_CARDINFO = "card_cardinfo";
	private final static String NAME_TEMPLATE_PAGE_BIND_CAR = "bindCar";
	private final static String NAME_TEMPLATE_TINGCHECHANG_QUAN = "parking_find_coupon";
	private final static String NAME_TEMPLATE_MAIN_ABOUT = "index_connection";
	private final static String NAME_TEMPLATE_MINE_BAOMING = "apply_active";
	private final static String NAME_TEMPLATE_CHANGE_PHONE = "change_phone";
	private final static String NAME_TEMPLATE_PAGE_CARDBILL = "card_cardbill";
	private final static String NAME_TEMPLATE_PAGE_FREEZECARD = "card_freezecard";
	private final static String NAME_TEMPLATE_PAGE_BINDCARD = "card_bindcard";
	private final static String NAME_TEMPLATE_PAGE_APPLYCARD = "card_applycard";
	private final static String NAME_TEMPLATE_PAGE_CARD_APPLYPROGRESS = "card_applyprogress";
	private final static String NAME_TEMPLATE_PAGE_PARKING_FINDCAR = "parking_findcar";
	private final static String NAME_TEMPLATE_PAGE_PARKING_BOOK = "parking_book";
	private final static String NAME_TEMPLATE_PAGE_PARKING_INFO = "parking_info";
	private final static String NAME_TEMPLATE_PAGE_STATIC = "static";
	private final static String NAME_TEMPLATE_EDIT_CARD_PWD = "user_editcardpwd";
	private final static String NAME_TEMPLATE_PAGE_MINE_MOVIE_TICKET = "mine_movieticket";
	private final static String NAME_TEMPLATE_PAGE_COUPONINFO = "coupon_info";
	private final static String NAME_TEMPLATE_PAGE_CARD_EWALLET = "card_ewallet_charge";
	private final static String NAME_TEMPLATE_PAGE_ENTERTAINMENT_GAME = "game";
	private final static String NAME_TEMPLATE_PAGE_ENTERTAINMENT_CINEAM = "cinema";
	private final static String NAME_TEMPLATE_PAGE_ENTERTAINMENT_KTV = "ktv";
	private final static String NAME_TEMPLATE_PAGE_MINE_KTV = "user_ktv";
	private final static String NAME_TEMPLATE_PAGE_MAIN_MOVIE = "user_cinema";
	private final static String NAME_TEMPLATE_PAGE_CARD_MAIN = "user_setVip";
	private final static String NAME_TEMPLATE_PAGE_CREDIT_DESCRIBE = "credit_describe";
	private final static String NAME_TEMPLATE_PAGE_CREDIT_MAKE = "credit_make";
	private final static String NAME_TEMPLATE_PAGE_CREDIT_HOW = "credit_how";
	private final static String NAME_TEMPLATE_PAGE_CARD_ABOUT = "card_about";
	private final static String NAME_TEMPLATE_PAGE_MORE_ABOUT = "more_about";
	private final static String NAME_TEMPLATE_PAGE_MORE_VERSIONS = "more_versions";
	private final static String NAME_TEMPLATE_PAGE_MORE_CONTACT = "more_contact";
	private final static String NAME_TEMPLATE_PAGE_MORE_POLICY = "more_policy";
	private final static String NAME_TEMPLATE_PAGE_ORDER_PAY = "order_pay";
	private final static String NAME_TEMPLATE_PAGE_SHAKE_RECORD = "shake_record";
	private final static String NAME_TEMPLATE_PAGE_SIGNIN_RULE = "signin_rule";
	private final static String NAME_TEMPLATE_FOOD_COURT = "food_court";
	private final static String NAME_TEMPLATE_PAGE_HOTEL_BOOK = "hotel_book";
	private final static String NAME_TEMPLATE_PAGE_HOTEL_MINE_BOOK = "hotel_mine_book";
	private final static String NAME_TEMPLATE_PAGE_MINE_COUPON = "user_coupon_list";
	private final static String NAME_TEMPLATE_PAGE_FAQ_LIST = "faq_list";
	private final static String NAME_TEMPLATE_SETUSER_VIP = "user_setVip";
	private final static String NAME_TEMPLATE_RESETCARDPWD = "resetcardpwd";
	
	private final static String NAME_TEMPLATE_PAGE_BAR_QUEUE = "bar_queue";
	private final static String NAME_TEMPLATE_PAGE_BAR_MINE_QUEUE= "bar_mine_queue";
	private final static String NAME_TEMPLATE_KTV_ORDER = "ktv_order";
	private final static String NAME_TEMPLATE_KTV_RECORD = "ktv_record";
	private final static String NAME_TEMPLATE_KTV_ORDERINFO = "ktv_orderinfo";
	private final static String NAME_TEMPLATE_PAGE_KTV_MINE_ORDER = "ktv_mine_order";
	
	private final static String NAME_TEMPLATE_MINE_RESTAURANT = "user_restaurant";
	private final static String NAME_TEMPLATE_FITNESS_BUYCOURSE = "fitness_buycourse";
	private final static String NAME_TEMPLATE_FITNESS_MINE_COURSE = "fitness_mine_course";
	
	private final static String NAME_TEMPLATE_PAGE_CZW_BUYTICKET = "czw_buyticket";
	private final static String NAME_TEMPLATE_PAGE_CZW_MINE_TICKET = "czw_mine_ticket";
	
	private final static String NAME_TEMPLATE_PAGE_ACTIVEINFO = "active_info";
	
	private final static String NAME_TEMPLATE_PAGE_ESHOP_CARTPAY = "eshop_order";
	private final static String NAME_TEMPLATE_PAGE_ESHOP_SECKILLPAY = "eshopSeckillPay";
	private final static String NAME_TEMPLATE_PAGE_ESHOP_SECKILLORDER = "eshop_seckill_order";
	
	private final static String NAME_TEMPLATE_PAGE_CEITE_PAY = "pay_order_creditPay";
	
	/**
	 * Keeps the context for the getters and records the local content path from a TemplatesHelper
	 * built on that same context.
	 */
	public TemplatePagesHelper( Context context){
		super();
		this.context = context;
		localPath = new TemplatesHelper(context).getLocalContentPath();
		
	}


	/**
	 * The id is turned into its decimal string before it is handed over, so 15 becomes "15". The
	 * first flag is true here, as in most go methods; only the two ticket variants pass false.
	 */
	public void goActivityShopInfo(Context context,int id,View viewClicked){
		new BrowserJSHelper(context).setShopPageParamter(String.valueOf(id));
		String url = getLocalpathOrUrl_Shop();
		ActivityStartHelper.goActivityWhickNestBrowserfragment(context, context.getString(R.string.fragment_shop_detail_title), url, true,true,viewClicked);		
	}
	

	/**
	 * The id goes through setCouponPageParamter and the page comes from the coupon_info template.
	 */
	public void goActivityCouponInfo(Context context,int id,View viewClicked){
		new BrowserJSHelper(context).setCouponPageParamter(String.valueOf(id));
		String url = getLocalpathOrUrl_Coupon();
		ActivityStartHelper.goActivityWhickNestBrowserfragment(context, context.getString(R.string.fragment_coupon_detail_title), url, true,true,viewClicked);		
	}

	/**
	 * Same parameter setter and page as goActivityCouponInfo, but the caller supplies the title
	 * and the first flag is false.
	 */
	public void goActivityGrowingBayTicketInfo(String titleString,Context context,int id,View viewClicked){
		new BrowserJSHelper(context).setCouponPageParamter(String.valueOf(id));
		String url = getLocalpathOrUrl_Coupon();
		ActivityStartHelper.goActivityWhickNestBrowserfragment(context, titleString, url, false,true,viewClicked);		
	}
	
	/**
	 * Resolves order_coupon_info and stores the id with setCouponPageParamter, the setter the
	 * coupon pages use. goActivityMineTicketDetail opens the same template through
	 * setMineCouponDetailPageParamter. Writing "" + id gives the same string as
	 * String.valueOf(id).
	 */
	public void goActivityMineCouponDetail(Context context,int id,View viewClicked){
		String url = getLocalpathOrUrl_MineCouponDetail();
		new BrowserJSHelper(context).setCouponPageParamter(""+id);
		ActivityStartHelper.goActivityWhickNestBrowserfragment(context,context.getString(R.string.fragment_coupon_detail_title) , url, true,true,viewClicked);		
	}
	public void goActivityMineTicketDetail(Context context,int id,View viewClicked){
		new BrowserJSHelper(context).setMineCouponDetailPageParamter(String.valueOf(id));
		String url = getLocalpathOrUrl_MineCouponDetail();
		ActivityStartHelper.goActivityWhickNestBrowserfragment(context, context.getString(R.string.fragment_ticket_detail_title), url,false,true,viewClicked);		
	}

	/**
	 * The id goes through setGiftPageParamter and the page comes from the jifeninfo template.
	 */
	public void goActivityGiftInfo(Context context,int id,View viewClicked){
		new BrowserJSHelper(context).setGiftPageParamter(String.valueOf(id));
		String url = getLocalpathOrUrl_Jifen();
		ActivityStartHelper.goActivityWhickNestBrowserfragment(context, context.getString(R.string.fragment_jifenshangcheng_detail_title), url,true,true,viewClicked);		

	}

	public void goActivityGoodsInfo(Context context,int id,View viewClicked){
		// Blanks the two SKU keys first. Any values an earlier goActivitySKUInfo call left under
		// those keys are overwritten with empty strings before this plain goods page opens.
		clearSKUInfo();
		new BrowserJSHelper(context).setGoodPageParamter(String.valueOf(id));
		String url = getLocalpathOrUrl_Goods();
		ActivityStartHelper.goActivityWhickNestBrowserfragment(context, context.getString(R.string.fragment_good_detail_title), url, true,true,viewClicked);		
	}
	
	/**
	 * Same flow as goActivityGoodsInfo, including the SKU reset and setGoodPageParamter, but it
	 * opens the group_item template with a fixed title literal instead of a string resource.
	 */
	public void goActivityGroupGoodsInfo(Context context,int id,View viewClicked){
		clearSKUInfo();
		new BrowserJSHelper(context).setGoodPageParamter(String.valueOf(id));
		String url = getLocalpathOrUrl_group_Goods();
		ActivityStartHelper.goActivityWhickNestBrowserfragment(context, "商品信息", url, true,true,viewClicked);		
	}

	public void goActivityActivityInfo(Context context,int id,View viewClicked){
		new BrowserJSHelper(context).setActivityPageParamter(String.valueOf(id));
		String url = getLocalpathOrUrl_Active();
		
		ActivityStartHelper.goActivityWhickNestBrowserfragment(context, context.getString(R.string.fragment_activity_detail_title), url,true,true,viewClicked);		

	}

	/**
	 * Reuses setShopPageParamter for its id. It differs from goActivityShopInfo only in the food
	 * template and the title.
	 */
	public void goActivityFoodInfo(Context context,int id,View viewClicked){
		new BrowserJSHelper(context).setShopPageParamter(String.valueOf(id));
		String url = getLocalpathOrUrl_Food();
		ActivityStartHelper.goActivityWhickNestBrowserfragment(context, context.getString(R.string.fragment_food_detail_title), url, true,true,viewClicked);		

	}

	//启动购物车包裹的网络组件，进入商品购买页面
	public void goActivityEshopCartPay(Context context,List<EshopCartItemJavascript> cartProducts,View viewClicked){
		// Serializes the cart only when the list is non-null and non-empty. For null or an empty
		// list nothing is written under "jsParams", yet the order page below is still opened. The
		// written value is a Gson JSON array of the cart beans, stored under "jsParams" with the
		// extra argument 5.
		if (cartProducts != null && cartProducts.size() > 0){
			String temp = new Gson().toJson(cartProducts); 
			if (temp != null){
				new BrowserJSHelper(context).setNormalPageParamter("jsParams", temp, 5);
			}
		}
		String urlString = getLocalpathOrUrl_EshopCartPay();
		// The title here is a fixed literal rather than a string resource.
		ActivityStartHelper.goActivityWhickNestBrowserfragment(context, "确认订单", urlString,true,true,viewClicked);		
	}
	//启动秒杀商品购买网路组件
	public void goActivityEshopSeckillPay(Context context,String token,View viewClicked){
 		// Two separate BrowserJSInterface instances are created: one sets the entrance name to
 		// "eshop" and the other sets the seckill token. The URL comes from the eshop_seckill_order
 		// template.
 		new BrowserJSInterface(context).setEntranceName("eshop");
 	   	new BrowserJSInterface(context).setSeckillToken(token);
 		String urlString = getLocalpathOrUrl_EshopSeckillPay();
 		ActivityStartHelper.goActivityWhickNestBrowserfragment(context, context.getString(R.string.fragment_eshop_pay_title), urlString,true,true,viewClicked);		
 	}
	//启动秒杀商品详情页面
	public void goActivitySKUInfo(Context context,EshopSecKill seckill,EshopGoodSeckill goods,View viewClicked){
		
		// The SKU page address is the goods_info address with "/goods/info.html" replaced by
		// "/eshop/item.html", so ".../goods/info.html" becomes ".../eshop/item.html". If that
		// substring is absent, the address is used unchanged. The address also serves as the
		// storage key: the seckill JSON goes under the address plus "eshopseckill", and the goods
		// JSON under the bare address.
		String urlString = getLocalpathOrUrl_EshopSKU();
		// Each write sits in its own try block, so one failure does not stop the rest. For
		// instance, a null goods makes goods.getGoods() throw; the exception is printed, and the
		// remaining writes and the launch still run.
		try {
			String temp = new Gson().toJson(seckill,EshopSecKill.class);
			new BrowserJSHelper(context).setNormalPageParamter(urlString + "eshopseckill", temp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String temp = new Gson().toJson(goods,EshopGoodSeckill.class);
			new BrowserJSHelper(context).setNormalPageParamter(urlString, temp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The goods id is read through goods.getGoods().getId() and passed as a string, the
			// same form goActivityGoodsInfo supplies.
			new BrowserJSHelper(context).setGoodPageParamter(String.valueOf(goods.getGoods().getId()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ActivityStartHelper.goActivityWhickNestBrowserfragment(context, context.getString(R.string.fragment_sku_detail_title), urlString, true,true,viewClicked);		
	}
	
	private void clearSKUInfo(){
		// Uses the two keys goActivitySKUInfo writes, the address plus "eshopseckill" and the bare
		// address, and sets both to empty strings. It runs on the constructor's context, not on a
		// go method's argument.
		String urlString = getLocalpathOrUrl_EshopSKU();
			new BrowserJSHelper(context).setNormalPageParamter(urlString + "eshopseckill", "");
			new BrowserJSHelper(context).setNormalPageParamter(urlString, "");
	}
	//启动普通商品网络组件
	public void goActivityOrderPay(Context context,int orderId,String orderEntrance,View viewClicked){
	 	// Sets the entrance name before building the parameters. The order id and entrance are
	 	// joined into JSON by string concatenation: orderId 42 with entrance "eshop" gives
	 	// {"orderId":42,"orderEntrance":"eshop"}, stored under "jsParams" with 5.
	 	new BrowserJSInterface(context).setEntranceName(orderEntrance);
		String urlString = getLocalpathOrUrl_OrderPay();
		String jsonParams = "{\"orderId\":"+orderId+",\"orderEntrance\":\""+orderEntrance+"\"}";
		if ( jsonParams!= null){
			new BrowserJSHelper(context).setNormalPageParamter("jsParams", jsonParams, 5);
		}
		ActivityStartHelper.goActivityWhickNestBrowserfragment(context, context.getString(R.string.fragment_eshop_pay_title), urlString,true,true,viewClicked);		
	}
	//启动普通商品网络组件
	public void goActivityPayOrderPay(Context context,int orderId,String orderEntrance,View viewClicked){
	 	// Same steps as goActivityOrderPay, but the page comes from the pay_order_pay template
	 	// instead of order_pay.
	 	new BrowserJSInterface(context).setEntranceName(orderEntrance);
		String urlString = new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TENPLATE_PAGE_PAYORDERPAY);
		String jsonParams = "{\"orderId\":"+orderId+",\"orderEntrance\":\""+orderEntrance+"\"}";
		if ( jsonParams!= null){
			new BrowserJSHelper(context).setNormalPageParamter("jsParams", jsonParams, 5);
		}
		ActivityStartHelper.goActivityWhickNestBrowserfragment(context, context.getString(R.string.fragment_eshop_pay_title), urlString,true,true,viewClicked);		
	}
	
	public void goActivityPayGiftOrderPay(Context context, int orderId,String orderEntrance,View viewClicked) {
		 	// Same parameter shape as goActivityPayOrderPay, opening the pay_order_creditPay
		 	// template with an empty title.
		 	new BrowserJSInterface(context).setEntranceName(orderEntrance);
			String urlString = new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_CEITE_PAY);
			String jsonParams = "{\"orderId\":"+orderId+",\"orderEntrance\":\""+orderEntrance+"\"}";
			if ( jsonParams!= null){
				new BrowserJSHelper(context).setNormalPageParamter("jsParams", jsonParams, 5);
			}
			ActivityStartHelper.goActivityWhickNestBrowserfragment(context, "", urlString,true,true,viewClicked);		
		}

	public void goActivityCshopPay(Context context,
			List<Integer> mSelectedId, List<CardItemInfo> ziPickList,
			String orderEntrance, View viewClicked) {
		new BrowserJSInterface(context).setEntranceName(orderEntrance);
		
		// The selected ids become a JSON array through the List<Integer> type token, so ids 3 and
		// 7 give [3,7]. That array is inserted as-is into the parameter string below.
		String myJson = new Gson().toJson(mSelectedId, new TypeToken<List<Integer>>(){}.getType());
		String cartItemPickMethod = "";
		String cartItemIds = myJson;
		
		// ziPickList must be non-null because size() is called on it. Only a non-empty list is
		// serialized as a JSON array of CardItemInfo beans.
		if( ziPickList.size() > 0){
			cartItemPickMethod = new Gson().toJson(ziPickList, new TypeToken<List<CardItemInfo>>(){}.getType());
		}
		// An empty pick list leaves the string "" here, which becomes null. Concatenation then
		// writes the literal null, for example {"cartItemIds":[3,7],"cartItemPickMethod":null}.
		if (cartItemPickMethod.equals("")){
			cartItemPickMethod = null;
		}
		// The page comes from the gift_pick_up template. Both values enter the JSON unquoted, as
		// raw arrays or null.
		String urlString = new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TENPLATE_PAGE_GIFTPICKUP);
		String jsonParams = "{\"cartItemIds\":"
				+ cartItemIds
				+ ",\"cartItemPickMethod\":"
				+ cartItemPickMethod
				+ "}";
		if ( jsonParams!= null){
			new BrowserJSHelper(context).setNormalPageParamter("jsParams", jsonParams, 5);
		}
		
		
		ActivityStartHelper.goActivityWhickNestBrowserfragment(context, context.getString(R.string.fragment_eshop_shou_huo), urlString,true,true,viewClicked);	
		
	}
	
	//获取商城网络模块エショップ注文ＵＲＬ
	public String getLocalpathOrUrl_EshopCartPay(){
		// Each getter from here on builds a new TemplatesHelper on the stored context for every
		// call and returns what getLocalpathOrUrlByName gives for its template name.
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_ESHOP_CARTPAY);
	}
	//ショップ秒杀注文ＵＲＬ
	public String getLocalpathOrUrl_EshopSeckillPay(){
		// Resolves eshop_seckill_order, the page goActivityEshopSeckillPay opens.
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_ESHOP_SECKILLORDER);
	}
	public String getLocalpathOrUrl_EditCardPwd() {
		String url = new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_EDIT_CARD_PWD);
		return url;
	}
	
	public String getLocalpathOrUrl_EshopSKU(){
		// goActivitySKUInfo and clearSKUInfo both derive their keys from this result, so they
		// address the same keys only while this replacement stays the same in both.
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_GOODINFO).replace("/goods/info.html", "/eshop/item.html");
	}
	//　活動情報ＵＲＬ
	public String getLocalpathOrUrl_Active(){
		// Resolves active_info, the page goActivityActivityInfo opens.
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_ACTIVEINFO);
	}
	//商品情報ＵRＬ
	public String getLocalpathOrUrl_Goods(){
		// Returns goods_info unchanged. It is opened by goActivityGoodsInfo and is the base the
		// SKU address is derived from.
		String url = new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_GOODINFO);
		return url;
	}
	
	public String getLocalpathOrUrl_group_Goods(){
		String url = new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_GROUPGOODINFO);
		return url;
	}
	//優惠券ＵＲＬ
	public String getLocalpathOrUrl_Coupon(){
		// Shared by goActivityCouponInfo and goActivityGrowingBayTicketInfo.
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_COUPONINFO);		
	}
	
	public String getLocalpathOrUrl_Static(){
		// "static" is also the value of NAME_TEMPLATE_PAGE_STATIC, so a lookup through either
		// constant gives this result.
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_STATIC);		
	}
	
	public String getLocalpathOrUrl_Ktv_Boxinfo(){
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_KTV_BOXINFO);		
	}
	
	public String getLocalpathOrUrl_Ktv_Fee(){
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_KTV_FEE);		
	}
	
	public String getLocalpathOrUrl_MineCouponDetail(){
		// Shared by goActivityMineCouponDetail and goActivityMineTicketDetail, which differ only
		// in parameter setter, title and first flag.
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_MINE_COUPONINFO);		
	}
	
	//享購ＵＲＬ
	public String getLocalpathOrUrl_Jifen(){
		// Resolves jifeninfo, the page goActivityGiftInfo opens.
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_JIFENINFO);
	}
	
	public String getLocalpathOrUrl_Shop(){
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_SHOPINFO);		
	}
	public String getLocalpathOrUrl_Food(){
		// Resolves "food", the page goActivityFoodInfo opens with a shop-style id parameter.
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_FOODINFO);
	}

	public String getLocalpathOrUrl_ShakeRule() {
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_SHAKE_RULE);
		
	}
	public String getLocalpathOrUrl_ShakeRecord() {
		// "shake_record" is also held by NAME_TEMPLATE_PAGE_SHAKE_RECORD, so the same name is
		// reachable through two constants.
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_SHAKE_RECORD);
		
	}
	public String getLocalpathOrUrl_ParkPay() {
		// Resolves "parking_info", the same name getLocalpathOrUrl_Parking_Info uses, so both
		// getters return the same result.
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_PARK_PAY);
	}
	
	public String getLocalpathOrUrl_ApplyMemberCardNote() {
		// Passes the name "card_constitution" as a literal, since no constant in this class holds
		// it.
		return new TemplatesHelper(context).getLocalpathOrUrlByName("card_constitution");
	}
	
	public String getLocalpathOrUrl_Card_DianZiQianBao() {
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_DIANZIQIANBAO);
	}
	public String getLocalpathOrUrl_Card_DianZiQianBao_Charge() {
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_DIANZIQIANBAO_CHARGE);
	}
	public String getLocalpathOrUrl_Card_DianZiQianBao_ChargeList() {
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_DIANZIQIANBAO_CHARGE_LIST);
	}
	
	public String getLocalpathOrUrl_Card_Credit() {
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_CREDIT);
	}
	public String getLocalpathOrUrl_Card_Parking_Account() {
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_PARKING_ACCOUNT);
	}
	public String getLocalpathOrUrl_Card_Parking_Charge() {
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_PARKING_CHARGE);
	}
	public String getLocalpathOrUrl_Card_CardInfo() {
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_CARDINFO);
	}
	
	public String getLocalpathOrUrl_Bind_Car() {
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_BIND_CAR);
	}
	
	public String getLocalpathOrUrl_OwnQuanInfo() {
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_TINGCHECHANG_QUAN);
	}
	
	public  String getLocalpathOrUrl_Main_About() {
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_MAIN_ABOUT);
	}
	public  String getLocalpathOrUrl_Mine_BaoMing() {
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_MINE_BAOMING);
	}
	public String getLocalpathOrUrl_ChangePhone() {
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_CHANGE_PHONE);
	}
	public String getLocalpathOrUrl_Card_CardBill() {
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_CARDBILL);
	}
	public String getLocalpathOrUrl_Card_FreezeCard() {
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_FREEZECARD);
	}
	public String getLocalpathOrUrl_Card_BindCard() {
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_BINDCARD);
	}
	public String getLocalpathOrUrl_Card_ApplyCard(){
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_APPLYCARD);
	}
	public String getLocalpathOrUrl_Parking_Info(){
		// Same name as getLocalpathOrUrl_ParkPay, so the two always agree.
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_PARKING_INFO);
	}
	public String getLocalpathOrUrl_Ewallet_Charge() {
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_CARD_EWALLET);
	}
	public String getLocalpathOrUrl_Entertainment_Game() {
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_ENTERTAINMENT_GAME);
	}
	public String getLocalpathOrUrl_Entertainment_Cinema() {
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_ENTERTAINMENT_CINEAM);
	}
	public String getLocalpathOrUrl_Entertainment_KTV() {
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_ENTERTAINMENT_KTV);
	}
	public String getLocalpathOrUrl_Parking_FindCar(){
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_PARKING_FINDCAR);
	}
	public String getLocalpathOrUrl_Parking_Book(){
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_PARKING_BOOK);
	}
	public String getLocalpathOrUrl_Mine_MovieTicket(){
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_MINE_MOVIE_TICKET);
	}
	public String getLocalpathOrUrl_Mine_KTV(){
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_MINE_KTV);
	}
	public String getLocalpathOrUrl_Main_Movie(){
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_MAIN_MOVIE);
	}
	public String getLocalpathOrUrl_Card_ApplyProgress() {
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_CARD_APPLYPROGRESS);
	}
	public String getLocalpathOrUrl_More_About() {
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_MORE_ABOUT);
	}
	public String getLocalpathOrUrl_More_Policy() {
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_MORE_POLICY);
	}
	public String getLocalpathOrUrl_More_Contact() {
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_MORE_CONTACT);
	}
	public String getLocalpathOrUrl_More_Versions() {
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_MORE_VERSIONS);
	}
	public String getLocalpathOrUrl_Mine_CardAbout(){
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_CARD_ABOUT);
	}
	public String getLocalpathOrUrl_Credit_Describe() {
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_CREDIT_DESCRIBE);
	}
	public String getLocalpathOrUrl_Credit_Make() {
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_CREDIT_MAKE);
	}
	public String getLocalpathOrUrl_Credit_How() {
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_CREDIT_HOW);
	}
	public String getLocalpathOrUrl_Card_Main() {
		// Resolves "user_setVip", the same name getLocalpathOrUrl_Setuser_Vip uses, so both return
		// the same address.
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_CARD_MAIN);
	}
	public String getLocalpathOrUrl_OrderPay() {
		// Resolves order_pay, the page goActivityOrderPay opens. goActivityPayOrderPay looks up
		// pay_order_pay directly instead of using a getter.
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_ORDER_PAY);
	}
	public String getLocalpathOrUrl_SignIn_Rule(){
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_SIGNIN_RULE);
	}
	
	public String getLocalpathOrUrl_Czw_BuyTicket(){
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_CZW_BUYTICKET);
	}
	public String getLocalpathOrUrl_Czw_MineTicket(){
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_CZW_MINE_TICKET);
	}
	
	public String getLocalpathOrUrl_Fitness_BuyCourse(){
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_FITNESS_BUYCOURSE);
	}
	public String getLocalpathOrUrl_Fitness_MineCourse(){
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_FITNESS_MINE_COURSE);
	}
	public String getLocalpathOrUrl_Bar_Queue(){
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_BAR_QUEUE);
	}
	public String getLocalpathOrUrl_Bar_MineQueue(){
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_BAR_MINE_QUEUE);
	}
	public String getLocalpathOrUrl_Ktv_Order(){
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_KTV_ORDER);
	}
	public String getLocalpathOrUrl_Ktv_MineOrder(){
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_KTV_MINE_ORDER);
	}
	
	public String getLocalpathOrUrl_Hotel_Book(){
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_HOTEL_BOOK);
	}
	public String getLocalpathOrUrl_Hotel_MineBook(){
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_HOTEL_MINE_BOOK);
	}
	public String getLocalpathOrUrl_Mine_Coupon() {
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_MINE_COUPON);
	}

	public String getLocalpathOrUrl_Faq_List() {
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_FAQ_LIST);
	}
	public String getLocalpathOrUrl_Setuser_Vip() {
		// Same name as getLocalpathOrUrl_Card_Main, so the two always agree.
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_SETUSER_VIP);
	}
	public String getLocalpathOrUrl_Food_Court() {
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_FOOD_COURT);
	}
	public String getLocalpathOrUrl_Setuser_PayPwd() {
		// Resolves "resetcardpwd", a different template from user_editcardpwd used by
		// getLocalpathOrUrl_EditCardPwd.
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_RESETCARDPWD);
	}
	
	public String getLocalpathOrUrl_Mine_Restaurant(){
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_MINE_RESTAURANT);
	}

	public String getLocalpathOrUrl_Mine_OtherAccount(){
		return new TemplatesHelper(context).getLocalpathOrUrlByName(NAME_TEMPLATE_PAGE_MINE_OTHER_ACCOUNT);
	}

	public String getQRCode_JS_Path(){
		// Unlike the getters above, this builds the path from TemplatesHelper.getLocalFilePath
		// plus a fixed relative script path rather than through getLocalpathOrUrlByName. A base of
		// <base> gives <base>/scripts/dist/jsbridge/bridge.js.
		return new TemplatesHelper(context).getLocalFilePath() + "/scripts/dist/jsbridge/bridge.js";
	}



	
}
