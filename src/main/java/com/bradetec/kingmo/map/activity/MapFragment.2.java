package com.bradetec.kingmo.map.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.MallInfo;
import com.bradetec.kingmo.bean.Shop;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.map.appmsg.AppMsg;
import com.bradetec.kingmo.map.appmsg.ClickListenerCancelAppMsg;
import com.bradetec.kingmo.map.bean.CoordinateBean;
import com.bradetec.kingmo.map.bean.LocationBean;
import com.bradetec.kingmo.map.bean.NaviPointBean;
import com.bradetec.kingmo.map.bean.ParkingMineInfo;
import com.bradetec.kingmo.map.bean.SVGModelInfo;
import com.bradetec.kingmo.map.helper.L;
import com.bradetec.kingmo.map.helper.LocationHelper;
import com.bradetec.kingmo.map.listener.TouchListenerSurfaceView;
import com.bradetec.kingmo.map.svg.SVGHelper;
import com.bradetec.library.utils.DDUtils;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.view.NoDataView;
import java.util.List;

@SuppressLint("ValidFragment")
@SuppressWarnings("deprecation")
public class MapFragment extends BaseFragment implements View.OnClickListener {

	private Activity mActivity;
	
	private boolean isTishiDown = false;
	
	private MapView mapView;
	
	private NoDataView nodataView;
	
	/**
	 * Public, static and non-final, so a change applies to every instance; handlerCheckScale
	 * compares mScale against these bounds.
	 */
	public static float MAX_ZOOM_SCALE = 6.0f;

	public static float MIN_ZOOM_SCALE = 0.5f;

	// 地图缩放比例
	private float mScale = 1f / mDefaultScaleMiniumCount;

	// 当前选择的对象
	private SVGModelInfo mSelectShopModel;

	private Boolean bIsNaving = false;

	private Boolean bIsParkingPoint = false;

	private float mClickPointX = 0f;
	private float mClickPointY = 0f;

	private LocationBean mLocationBean = null;
	private LocationBean mChildLocationBean = null;

	private List<CoordinateBean> mListCoord = null;

	// 记录商场地图上面公共图标的显示隐藏
	private String checkIconStr = "";

	private MallInfo mallInfo ;

	private View mButtonScaleJia = null;

	private View mButtonScaleJian = null;

	private Dialog mLoadingDialog = null;

	private int MAP_TYPE = 1;
	private int MAP_PARKING_TYPE = 21;
	
	private final int WHAT_NAVTIP_HIDE = 1;// 隐藏
	private final int WHAT_NAVTIP_SHOW = 2;// 显示
	private final int WHAT_NAVIGATOR = 3;
	private final int WHAT_NAVIPOINT = 4;
	private final int WHAT_CANTSELECTED = 5;
	private final int WHAT_SETTOUCHLISTER = 6;
	private final int WHAT_LOADING_SHOW = 7;
	private final int WHAT_LOADING_HIDE = 8;
	private final int WHAT_PARKING_NOT_NULL = 9;
	private final int WHAT_PARKING_NULL = 10;
	private final int WHAT_PARKING_NOT_MINE = 11;
	private final int WHAT_PARKING_MINE_LOCATIONERROR = 13;
	private final int WHAT_PARKING_MINE_CHOSE_TIPS = 14;
	private final int WHAT_LOCATIONERROR = 15;
	private final int WHAT_NAVIGTORLINEERROR = 16;
	private final int WHAT_PARKING_MINE_CANCEL_MSG = 17;
	private final int WHAT_PARKING_NULL_INITTIPS = 18;
	private final int WHAT_PARKINGKONG_ERROR = 19;
	private final int WHAT_CHILDLOCATTONEROR = 20;
	private final int WHAT_PARKINGKONG_UPDATETIME = 21;
	private final int WHAT_DATA_YES = 100;
	private final int WHAT_DATA_NO = 101;

	private TextView mTextViewUpdateTime = null;
	
	private NaviPointBean mNaviPointBean = null;
	private String ID_START = null;
	private String ID_END = null;
	private String ID_END_OTHER = null;

	/**
	 * 5 * 10 = 50.
	 */
	private final int THREAD_HEARTBEAT_SELEEP_TIME = 5 * 10;

	private float mRotateAngle = 0.0f;

	private List<Long> mListParkingNull = null;
	private long mParkingMineID = 0L;
	private long mParkingNullSelectId = 0L;
	private long mParkingNotNullSelectId = 0L;
	private long mShopSelectedId = 0L;
	private String mShopSelectedAddress = null;
	private Boolean mScrollToShopSelectedIdFirst = false;
	private ParkingMineInfo mParkingMineInfo = null;
	private int mIntLocationCount = 0;
	private long mParkingMineIDTemp = 0L;
	private String mParkingMineNameTemp = null;
	private Boolean bLocationFlag = true;
	private Boolean bIsFirstLocationError = true;
	private Boolean bIsFirstChildLocationError = true;
	private Boolean bIsFirstNavigationError = true;
	private Boolean bIsFirstNavigationActive = true;
	private Boolean bIsTouchEnd = true;
	private Boolean bMineShowLine = true;
	private final String TAG = "MapActivity";
	private Boolean bIsFirstSelectMine = true;
	private Boolean mFlagHeartBeat = true;
	private Thread mBeatThread = null;
	private String mMAC = "";
	private int mLocationOtherFloorCount = 0;
	private final int CHANGE_FLOOR_TIP_LOCATION_MAX = 2;
	private final int DIALOG_CLOSE_TIME_LIMIT_LONG = 6;
	private final int DIALOG_CLOSE_TIME_LIMIT_SHORT = 4;
	private String mParkingEmptyArea = "";
	private String mParkingEmptyFloorId = "";
	private float mClickShopX = 0f;
	private float mClickShopY = 0f;
	private int mapFloorId = 0;
	private int iKongcheweiTipCount = 0;
	private LocationHelper locationHelper = null;
	private List<Shop> mShopList = null;

	private boolean isLocation = true;

	/**
	 * Overrides dispatchMessage instead of handleMessage, so Runnables posted to this handler
	 * never run; only the what codes below have any effect. Created without a Looper, it runs on
	 * the thread that builds the fragment.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case WHAT_LOADING_SHOW:
				try {
					if (mLoadingDialog != null) {
						mLoadingDialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					
				}
				break;
			case WHAT_LOADING_HIDE:
				try {
					if (mLoadingDialog != null) {
						// hide keeps the dialog so later show calls can reuse it. Exceptions, such
						// as from a window that is already gone, are swallowed.
						mLoadingDialog.hide();
					}
				} catch (Exception e) {
					e.printStackTrace();
					
				}
				break;

			// MAP_PARKING_TYPE holds the tip state: 21 hidden and 22 shown for the shop map, 10
			// hidden and 15 shown for the parking map. Hiding only acts from a shown state.
			// MAP_TYPE 10010 satisfies both branches, but the shop branch is tested first.
			case WHAT_NAVTIP_HIDE:
				if ((MAP_TYPE == 1 || 10010 == MAP_TYPE)
						&& MAP_PARKING_TYPE == 22)
				{
					MAP_PARKING_TYPE = 21;
					showShopViews();

					L.i(TAG, "mNavTipView hide");

				} else if ((MAP_TYPE == 2 || 10010 == MAP_TYPE)
						&& MAP_PARKING_TYPE == 15)
				{
					MAP_PARKING_TYPE = 10;
					showParkingViews();

					L.i(TAG, "mNavTipView hide");
				}
				break;
			// Showing only moves 21 to 22 or 10 to 15, so a repeated show message leaves the state
			// alone.
			case WHAT_NAVTIP_SHOW:

				if ((MAP_TYPE == 1 || MAP_TYPE == 10010)
						&& MAP_PARKING_TYPE == 21)
				{
					mSelectShopModel = (SVGModelInfo) msg.obj;
					MAP_PARKING_TYPE = 22;
					showShopViews();
					L.i(TAG, "mNavTipView show");

				} else if ((MAP_TYPE == 2 || MAP_TYPE == 10010)
						&& MAP_PARKING_TYPE == 10)
				{
					mSelectShopModel = (SVGModelInfo) msg.obj;
					MAP_PARKING_TYPE = 15;
					showParkingViews();
					L.i(TAG, "mNavTipView show");
				}

				// Runs whatever the tip state was, so for MAP_TYPE 1 or 10010 every show message
				// opens a window for msg.obj.
				if (	MAP_TYPE == 1 
						|| MAP_TYPE == 10010)
				{
					// 当前选择添加
					mSelectShopModel = (SVGModelInfo) msg.obj;

					if (checkIsShouye()) {

						showBuildingWindow(mSelectShopModel);

					} else {

						showShopWindow(mSelectShopModel);
					}

				}
				
				break;
			case WHAT_NAVIGATOR:
				try {
					getNavigatorLine();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case WHAT_NAVIPOINT:
				bIsNaving = true;
				break;
			case WHAT_CANTSELECTED:

				try {
					Toast.makeText(mActivity, "\u8be5\u5bf9\u8c61\u8bbe\u7f6e\u4e3a\u4e0d\u80fd\u9009\u4e2d\uff1a" + msg.obj,
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
					
				}
				break;
			case WHAT_SETTOUCHLISTER:
				try {
					// The listener gets mScale as it is when this message is handled; later scale
					// changes are not passed in.
					mapView.setOnTouchListener(new TouchListenerSurfaceView(mActivity,
							mapView, new TouchCallBack(),
								mScale));
				} catch (Exception e) {
					e.printStackTrace();
					
				}
				break;

			case WHAT_PARKING_NOT_NULL:	//车位有车，选择车位

				try
				{
					SVGModelInfo model = (SVGModelInfo) msg.obj;
					String idNotNull = model.getId();

					L.i(TAG, "idnotnull" + idNotNull);

					try {

						// Only one of the two parking selections is non-zero at a time. A
						// non-numeric id throws inside this block, leaving bIsParkingPoint and the
						// navigation endpoints unchanged, but the click point below is still
						// reset.
						mParkingNullSelectId = 0l;
						mParkingNotNullSelectId = Long.valueOf(idNotNull);
						bIsParkingPoint = true;

						clearNaviStartAndEnd();
						
					} catch (Exception e) {
						e.printStackTrace();
					}

					mClickPointX = 0f;
					mClickPointY = 0f;

				} catch (Exception e) {
					e.printStackTrace();
					
				}
				break;

			case WHAT_PARKING_NULL:	//车位无车，选择车位

				try
				{
					SVGModelInfo model = (SVGModelInfo) msg.obj;
					String id = model.getId();

					try {

						// Mirrors the case above with the two ids swapped; here a non-numeric id
						// leaves the not-null id already cleared.
						mParkingNotNullSelectId = 0;
						mParkingNullSelectId = Long.valueOf(id);
						bIsParkingPoint = true;

						clearNaviStartAndEnd();
						
					} catch (Exception e) {
						e.printStackTrace();
					}

					mClickPointX = 0f;
					mClickPointY = 0f;

				} catch (Exception e) {
					e.printStackTrace();
					
				}
				break;

			case WHAT_PARKING_NOT_MINE:	//车位无车，选择车位,选为我的车位

				try {

					SVGModelInfo model = (SVGModelInfo) msg.obj;
					String id = model.getId();
					String parkingName = model.getLocation();

					// A non-numeric id throws here, so neither temp field changes and the click
					// point is not reset.
					mParkingMineIDTemp = Long.valueOf(id);
					mParkingMineNameTemp = parkingName;

					setParkingMineTemp(mParkingMineIDTemp, mParkingMineNameTemp);
					mClickPointX = 0f;
					mClickPointY = 0f;

				} catch (Exception e) {
					e.printStackTrace();
					
				}
				break;

			case WHAT_PARKING_MINE_LOCATIONERROR:

				try
				{
					Toast.makeText(
							mActivity,
							"\u6d4b\u8bd5\u65f6\u5728\u5730\u56fe\u4e0a\u968f\u673a\u9009\u4e86\u4e00\u4e2a\u70b9\u4f5c\u4e3a\u4f60\u7684\u5b9a\u4f4d\u70b9",
							Toast.LENGTH_LONG).show();

				} catch (Exception e) {
					e.printStackTrace();
					
				}
				break;

			case WHAT_PARKING_MINE_CHOSE_TIPS:

				try
				{
					// The style duration and setDuration are both 5000. cancelAll runs before
					// show, so this sticky tip replaces any message already on screen.
					AppMsg.Style style = new AppMsg.Style(5000, R.color.sticky);
					final AppMsg appMsg = AppMsg.makeText(mActivity, getResources()
							.getString(R.string.parking_chosen_tip),
							style, R.layout.sticky);
					appMsg.setAnimation(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					((View) appMsg.getView().findViewById(R.id.remove_btn))
							.setOnClickListener(new ClickListenerCancelAppMsg(appMsg));

					appMsg.setDuration(5000);
					AppMsg.cancelAll();
					appMsg.show();

				} catch (Exception e) {
					e.printStackTrace();
					
				}
				break;

			case WHAT_LOCATIONERROR:
				try {
					// Shows the tip when there is no location or its left coordinate is 0.
					if (	mLocationBean == null	
							|| mLocationBean.getmLocationLeftPre() == 0	
							|| mLocationBean.getmLocationLeftPre() == 0)
					{
						String ssid = "";
						// Any level may be null; the SSID then stays empty and the message ends
						// with empty parentheses.
						if(mallInfo != null){
							if(mallInfo.getMallProperties() != null){
								if(mallInfo.getMallProperties().getWlanssid()!= null){
									ssid =  mallInfo.getMallProperties().getWlanssid();
								}
							}
						}
						
						AppMsg appMsg = AppMsg
								.makeText(mActivity,
										"\u63d0\u793a:\u5b9a\u4f4d\u5931\u8d25\uff0c\u8bf7\u8fde\u63a5\u5546\u573aWiFi("
												+ ssid + ")",
										AppMsg.STYLE_INFO);
						appMsg.setAnimation(android.R.anim.slide_in_left,
								android.R.anim.slide_out_right);
						appMsg.setDuration(2500);
						appMsg.show();

						// Cleared here, but this handler never reads it.
						bIsFirstLocationError = false;
					}

				} catch (Exception e) {
					e.printStackTrace();
					
				}

				break;

			case WHAT_CHILDLOCATTONEROR:
				try {
					if (	mChildLocationBean == null
							|| mChildLocationBean.getmLocationLeftPre() == 0	
							|| mChildLocationBean.getmLocationLeftPre() == 0)
					{
						AppMsg appMsg = AppMsg
								.makeText(mActivity,
										"\u63d0\u793a:\u83b7\u53d6\u513f\u7ae5\u624b\u8868\u5b9a\u4f4d\u5931\u8d25",
										AppMsg.STYLE_INFO);
						appMsg.setAnimation(android.R.anim.slide_in_left,
								android.R.anim.slide_out_right);
						appMsg.setDuration(2500);
						appMsg.show();

						bIsFirstChildLocationError = false;
					}

				} catch (Exception e) {
					e.printStackTrace();
					
				}

				break;

			case WHAT_NAVIGTORLINEERROR:

				try {
					if (	mListCoord == null 
							|| mListCoord.size() <= 0)
					{
						AppMsg appMsg = AppMsg
								.makeText(mActivity,
										"\u63d0\u793a:\u83b7\u53d6\u5bfc\u822a\u8def\u5f84\u5931\u8d25\u3002",
										AppMsg.STYLE_INFO);
						appMsg.setAnimation(android.R.anim.slide_in_left,
								android.R.anim.slide_out_right);
						appMsg.setDuration(2500);
						// Cancelling first keeps only the newest tip visible instead of queuing it
						// behind older ones.
						AppMsg.cancelAll();
						appMsg.show();

						bIsFirstNavigationError = false;
					}

				} catch (Exception e) {

					e.printStackTrace();
					
				}

				break;

			case WHAT_PARKING_MINE_CANCEL_MSG:
				AppMsg.cancelAll();
				break;
			case WHAT_PARKING_NULL_INITTIPS:
				try {
					// The counter limits this tip to once per fragment instance.
					if (iKongcheweiTipCount == 0) {
						AppMsg appMsg = AppMsg.makeText(
								mActivity,
								"\u63d0\u793a:\u7eff\u8272\u8f66\u4f4d\u662f\u7a7a\u8f66\u4f4d\uff0c\u53ef\u9009\u62e9\u8f66\u4f4d\u8fdb\u884c\u8def\u7ebf\u5bfc\u822a\u3002",
								AppMsg.STYLE_INFO);
						appMsg.setAnimation(android.R.anim.slide_in_left,
								android.R.anim.slide_out_right);
						appMsg.setDuration(3500);
						AppMsg.cancelAll();
						appMsg.show();
						iKongcheweiTipCount++;
					}

				} catch (Exception e) {
					
					e.printStackTrace();
				}

				break;
			case WHAT_PARKINGKONG_ERROR:

				try {
					AppMsg appMsg = AppMsg.makeText(mActivity,
							"\u63d0\u793a:\u83b7\u53d6\u7a7a\u8f66\u4f4d\u5931\u8d25\uff0c\u8be5\u529f\u80fd\u6682\u65f6\u65e0\u6cd5\u4f7f\u7528\u3002",
							AppMsg.STYLE_INFO);
					appMsg.setAnimation(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					appMsg.setDuration(2500);

					AppMsg.cancelAll();
					appMsg.show();

				} catch (Exception e) {
					
					e.printStackTrace();
				}
				break;
			case WHAT_PARKINGKONG_UPDATETIME:
				// Stays null until the view is bound. The time is stamped when the message is
				// handled, not when it is sent.
				if (mTextViewUpdateTime != null) {

					mTextViewUpdateTime.setVisibility(View.VISIBLE);
					mTextViewUpdateTime.setText("\u66f4\u65b0\u65f6\u95f4:"
							+ DDUtils.getDateinfo(System
									.currentTimeMillis()));
				}
				break;
			case WHAT_DATA_YES:
				try
				{
					mapView.setVisibility(View.VISIBLE);
					nodataView.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case WHAT_DATA_NO:
				try
				{
					mapView.setVisibility(View.GONE);
					nodataView.setVisibility(View.VISIBLE);
					nodataView.setText("\u5730\u56fe\u4e0b\u8f7d\u5931\u8d25\uff0c\u70b9\u6211\u91cd\u65b0\u4e0b\u8f7d\u5730\u56fe");
					// downMap runs again and the click listener is replaced each time this message
					// arrives.
					downMap(isTishiDown);
					nodataView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// The fast-click check stops repeated taps from starting overlapping
							// reloads.
							if (!FastClickUtil.isFastClick()) {
								new SVGHelper().reloadSVG(mActivity, mLoadingDialog, new reloadCallback());
							}

						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};
	
	private final String SHOUYE = "\u9996\u9875";

	// 根据缩放比例启用/禁用缩放按钮
	@SuppressLint("HandlerLeak")
	private Handler handlerCheckScale = new Handler() {

		// Calls super first so posted Runnables still run. Bounds are inclusive: a scale of 0.5
		// disables only the minus button, 6.0 disables only the plus button, and 1.0 enables both.
		// Both buttons must be assigned before any message arrives.
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (mScale <= MIN_ZOOM_SCALE) {
				mButtonScaleJian.setEnabled(false);
			} else {
				mButtonScaleJian.setEnabled(true);
			}
			if (mScale >= MAX_ZOOM_SCALE) {
				mButtonScaleJia.setEnabled(false);
			} else {
				mButtonScaleJia.setEnabled(true);
			}
		}
	};
	
	// 多个车位导航
	private int naviMutiIndex = 0;

	//广播更新
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// map_refresh finishes the whole host activity, not just this fragment.
			if (action.equals("map_refresh")) {
				mActivity.finish();
			} else if (action.equals("map_icon_refresh")) {
				
				checkIconStr = intent.getStringExtra("isCheckIcon");
				// Replacing the activity intent lets later getIntent reads see the new extras.
				// onResume is then called directly to rerun the resume logic.
				mActivity.setIntent(intent);
				
				getParamaters(intent);
				showMapVIew();
				
				onResume();
				
			}
			
		}
	};

}
