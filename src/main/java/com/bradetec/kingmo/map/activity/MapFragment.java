/*
 * Runs an indoor map screen as a fragment: it picks a floor map from the launching Intent, draws
 * its SVG on a SurfaceView with pan and zoom, lays shop and parking panels over it, and requests
 * routes from a navigation server. Two background threads share the fragment's fields: MapThread
 * redraws whenever a dirty flag is set or the scale or offsets change, handing the whole state to
 * a new SVGCoverHandler each frame, and LocationThread asks for a new fix about every 1200 ms.
 * Taps come back through SVGCallback and reach the panels as mHandler message codes, where
 * MAP_PARKING_TYPE works as a small state machine that showShopViews and showParkingViews turn
 * into visible panels and button handlers. A route runs from setNaviStartAndEnd through
 * WHAT_NAVIGATOR and getNavigatorLine to naviMutiFloor, whose coordinates the following frames
 * draw. The loops run while bThreadFlag is set; onResume and surface creation start them, and
 * onPause, surfaceDestroyed and onDestroy end them.
 */
package com.bradetec.kingmo.map.activity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.bean.KongCheWeiSpaceInfo;
import com.bradetec.kingmo.bean.KongCheWeiSpaceResponse;
import com.bradetec.kingmo.bean.MallInfo;
import com.bradetec.kingmo.bean.Shop;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.helper.ActivityStartHelper;
import com.bradetec.kingmo.helper.MallHelper;
import com.bradetec.weibo.helper.common.BitmapUtilHelper;
import com.bradetec.kingmo.helper.common.SweetDialogHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.javascript.BrowserJSInterface;
import com.bradetec.kingmo.map.MapConfig;
import com.bradetec.kingmo.map.adapter.BuildingAdapter;
import com.bradetec.kingmo.map.adapter.FloorAdapter;
import com.bradetec.kingmo.map.adapter.SelectFloorAllAdapter;
import com.bradetec.kingmo.map.adapter.SelectFloorParkingAdapter;
import com.bradetec.kingmo.map.adapter.SelectFloorShopAdapter;
import com.bradetec.kingmo.map.appmsg.AppMsg;
import com.bradetec.kingmo.map.appmsg.ClickListenerCancelAppMsg;
import com.bradetec.kingmo.map.bean.APIResultInfo;
import com.bradetec.kingmo.map.bean.CoordinateBean;
import com.bradetec.kingmo.map.bean.LocationBean;
import com.bradetec.kingmo.map.bean.MapBuilding;
import com.bradetec.kingmo.map.bean.MapDataInfo;
import com.bradetec.kingmo.map.bean.MapFloor;
import com.bradetec.kingmo.map.bean.NaviMutiInfo;
import com.bradetec.kingmo.map.bean.NaviMutiItem;
import com.bradetec.kingmo.map.bean.NaviPointBean;
import com.bradetec.kingmo.map.bean.ParkingMineInfo;
import com.bradetec.kingmo.map.bean.SVGModelInfo;
import com.bradetec.kingmo.map.callback.BuildingSelectCallback;
import com.bradetec.kingmo.map.callback.FloorSelectCallbackNew;
import com.bradetec.kingmo.map.callback.ISVGCallback;
import com.bradetec.kingmo.map.callback.ITouchCallback;
import com.bradetec.kingmo.map.callback.LocationCallback;
import com.bradetec.kingmo.map.callback.ReloadCallback;
import com.bradetec.kingmo.map.helper.L;
import com.bradetec.kingmo.map.helper.LocationHelper;
import com.bradetec.kingmo.map.helper.MapActivityHelper;
import com.bradetec.kingmo.map.helper.MapDataHelper;
import com.bradetec.kingmo.helper.common.WifiConnect;
import com.bradetec.kingmo.map.listener.ClickListenerSurfaceView;
import com.bradetec.kingmo.map.listener.SelectFloorItemClickListener;
import com.bradetec.kingmo.map.listener.TouchListenerSurfaceView;
import com.bradetec.kingmo.map.svg.SVG;
import com.bradetec.kingmo.map.svg.SVGBuilder;
import com.bradetec.kingmo.map.svg.SVGCoverHandler;
import com.bradetec.kingmo.map.svg.SVGHelper;
import com.bradetec.kingmo.map.view.SelectFloorPopupWindow;
import com.bradetec.library.helper.LibraryMallHelper;
import com.bradetec.library.utils.CommonUtil;
import com.bradetec.library.utils.DDUtils;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.HttpUtilsSimple;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.utils.UnitUtil;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.NoDataView;
import com.bradetec.weibo.helper.ToastHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * 说明：电子地图
 *
 * Hosts the floor map and its overlay panels. MAP_TYPE picks mall (1, 10010) or parking (2)
 * behaviour, and MAP_PARKING_TYPE picks which bottom panel showShopViews shows.
 * Draws the SVG floor map with pan and zoom, tracks the user's (and a child's) position and
 * requests navigation routes.
 */
@SuppressLint("ValidFragment")
@SuppressWarnings("deprecation")
public class MapFragment extends BaseFragment implements View.OnClickListener {
	private View mView;
	//建筑物列表
	private List<MapBuilding> mapBuildingList;
	/**
	 * Host activity, set in onAttach. Almost every method uses it as the Context, for dialogs and
	 * for reading the launching Intent, so none of them may run before the fragment is attached.
	 */
	private Activity mActivity;
	/**屏幕的 宽*/
	private int mWindowWidth;
	/**屏幕的高*/
	private int mWindowHeight;
	
	/** 建筑、楼层选择的layout */
	private LinearLayout ll_building, ll_floor;
	
	/** 地图视图 */
	private MapView mapView;
	/**选择楼层的建筑名称*/
	private TextView tv_building_name;
	/**选择楼层的楼层名称*/
	private TextView tv_floor_name;
	
	/**MapThread控制线程是否执行标志*/
	private Boolean bThreadFlag = true;
	
	/** mapFragment是否是第一次进入该页面 */
	private Boolean bIsFirst = true;
	
	/**无数据提示视图*/
	private NoDataView nodataView;
	
	/**地图建筑、楼层适配器*/
	private BuildingAdapter mBuildingAdapter;
	private FloorAdapter mFloorAdapter;
	
	/**选择建筑的列表*/
	private ListView lvBuilding;
	/**选择楼层的列表*/
	private ListView lvFloor;
	
	/**当前加载的SVG地图*/
	private static SVG svg = null;

	/** 地图刷新广播 */
	public static final String BROADCAST_MAP_REFRESH = "map_refresh";
	/** 地图图标刷新广播 */
	public static final String BROADCAST_MAP_ICON_REFRESH = "map_icon_refresh";
	
	/** 线程休眠时间（毫秒） */
	public static final int THREAD_LOCATION_SELEEP_TIME = 1200;
	public static final int THREAD_MAPDRAW_SELEEP_TIME = 100;
	
	/** 地图图层类型 */
	private int maptype = 1;
	/** 商场信息 */
	private MallInfo mallInfo;
	/**
	 * Child mode, read only for intents of the combined map type. When true, the child buttons are
	 * shown, getLocation also polls the device given by phoneMac, drawMap passes that position to
	 * the cover handler, and routes may be requested between the two positions.
	 */
	private Boolean isChild=false;
	/** 平滑缩放限制 */
	public static float mScaleStep = 1f;
	/**
	 * The zoom limits and mScaleStep are static, so all instances share them. setMap overwrites
	 * each one whenever the loaded map supplies a positive value, and may lower MIN_ZOOM_SCALE
	 * further so the whole map fits on the screen.
	 */
	public static float MAX_ZOOM_SCALE = 6.0f;
	public static float MIN_ZOOM_SCALE = 0.5f;
	
	/** 该商场是否只有停车场的楼层 */
	private boolean onlyParkingFloor;
	/** 地图楼层ID */
	private int mapFloorId = 0;

	/**
	 * Floor ids of the route end and start. The start and end buttons fill them from the drawn
	 * floor or from a location fix, and both NaviPointBean constructors receive them.
	 */
	private int FLOOR_END;
	private int FLOOR_START;
	private View mButtonChildLocation;
	private View mButtonChildNavigation;
	/**
	 * Recreated on every popSelectFloor call; the previous window object is simply replaced.
	 */
	private SelectFloorPopupWindow mFloorWindow;
	/**
	 * Thread references: surfaceCreated always makes new ones, while onResume makes new ones only
	 * if the old ones are null or no longer alive.
	 */
	private LocationThread mLocThread;
	/**
	 * Floor (the z value as text) of the last change-floor prompt; a prompt is shown again only
	 * for a different floor.
	 */
	private String mLocationOtherFloorTipPre;
	private MapThread mMapThread;
	/**
	 * Returned by the cover handler through SVGCallback.setNavigationActivePointPre and handed to
	 * the next SVGCoverHandler in drawMap, so these values carry over from one frame to the next.
	 */
	private float mNavigationActivePointPreX;
	private float mNavigationActivePointPreY;
	/**
	 * Building and floor chosen in the building and floor lists; selectFloor loads the map only
	 * when the chosen floor differs from the drawn one.
	 */
	private MapBuilding mSelectBuilding;
	private MapFloor mSelectFloor;
	private SVGModelInfo mSelectShopModel;
	/**
	 * Building and floor found by pickShouyeMap. When the selected building is this one the floor
	 * list is hidden, and on its floor a tap opens the building popup instead of the shop popup.
	 */
	private MapBuilding mShouyeBuilding;
	private MapFloor mShouyeFloor;
	/**
	 * Boxed and with no initial value; only getParamaters assigns it, from the elevator extra.
	 */
	private Boolean mShowElevatorTip;
	/**
	 * Surface size, taken in surfaceChanged only while bIsFirst is set and restored from saved
	 * state; the zoom pivot, scroll targets and offset limits all use it.
	 */
	private int mSurfaceHeight;
	/**
	 * Set by the MapView constructor, so it belongs to the newest MapView; MapThread locks on it
	 * and onResume checks its surface.
	 */
	private SurfaceHolder mSurfaceHolder;
	private int mSurfaceWidth;
	private WifiConnect mWifiConnect;
	/**
	 * Distance text inside the exit panel; naviSameFloor writes and shows it, and getNavigatorLine
	 * hides it outside the active route states.
	 */
	private TextView parking_navigation_mitter;
	/**
	 * Device MAC from the phoneMac extra; getLocation passes it to LocationHelper and the
	 * change-floor dialogs pass it on to the next screen.
	 */
	private String phoneMac;
	/**
	 * Shop and building popups; each show creates a new window and overwrites the field, and
	 * touchEnd closes only popupWindow.
	 */
	private PopupWindow popupWindow;
	private PopupWindow popupWindowBuilding;
	/**
	 * In child mode this is the argument of the cover handler's parse; the two scroll buttons set
	 * it true for the user and false for the child, and a route result sets it true.
	 */
	private boolean isShowSelf = false;
	/**
	 * Set by the child navigation button and cleared when leaving a route; together with isChild
	 * it makes setNaviStartAndEnd use both positions and getNavigatorLine send the point-to-point
	 * request.
	 */
	private boolean isDaoHang = false;
	/**
	 * False until downMap shows the update dialog once; WHAT_DATA_NO passes it to downMap, so
	 * later failures only toast.
	 */
	private boolean isTishiDown = false;
	/** 缩放比例（依赖 mDefaultScaleMiniumCount 先初始化） */
	private float mDefaultScaleMiniumCount = 1.0f;
	/**
	 * Initialisers run in textual order, so mScale starts at 1.0; setMap recomputes mScale and
	 * mDefaultScaleMiniumCount from the map and screen sizes. mScaleDefault is assigned only here,
	 * so it stays 1.0 and is the scale used by scrollToPoint and by route views that scroll.
	 */
	private float mScale = 1.0f / mDefaultScaleMiniumCount;
	private float mScalePre = mScale;
	private float mScaleDefault = mScale;
	/**
	 * Shared by drawMap and setMatrixOfMap; it is only usable between lockCanvas and
	 * unlockCanvasAndPost.
	 */
	private Canvas canvas = null;
	/**
	 * While true, MapThread draws one placeholder frame instead of the map and then clears it; it
	 * is saved and restored, so a recreated fragment skips the placeholder.
	 */
	private Boolean bIsFirstLoading = true;
	/**
	 * Dirty flags: MapThread draws a frame while any of these is true or the scale or offsets
	 * differ from their Pre values. It clears bIsClick, bIsParkingPoint, bIsShopSelected and
	 * bRedraw itself before each frame; bIsLocating and bIsNaving are cleared by other code.
	 */
	private Boolean bIsClick = false;
	private Boolean bIsLocating = false;
	private Boolean bIsNaving = false;
	private Boolean bIsParkingPoint = false;
	private Boolean bIsShopSelected = false;
	private Boolean bRedraw = true;
	/**
	 * Translation of the map, applied before scaling in setMatrixOfMap, so it is in map units;
	 * drags and scrolls divide screen pixels by mScale before adding them.
	 */
	private int mOffsetX = 0;
	private int mOffsetY = 0;
	/**
	 * Values of the last drawn frame or the last scroll; a difference from mOffsetX or mOffsetY is
	 * enough for MapThread to redraw.
	 */
	private int mOffsetXPre = 0;
	private int mOffsetYPre = 0;
	/**
	 * Temporaries of updateDrag, zeroed again right after use.
	 */
	private int mOffsetXDrag = 0;
	private int mOffsetYDrag = 0;
	/**
	 * Screen point that scaling pivots on; setMatrixOfMap replaces a negative coordinate with the
	 * surface centre.
	 */
	private float mZoomPointX = 0.0f;
	private float mZoomPointY = 0.0f;
	/**
	 * Tap position converted to map coordinates by clickFuntion; 0,0 is the no-click value, which
	 * clearClickPoint and the message handlers restore once a tap has been handled.
	 */
	private float mClickPointX = 0.0f;
	private float mClickPointY = 0.0f;
	/**
	 * Raw screen position of the last tap, used once by scrollToClick to bring the tapped object
	 * to the centre and then zeroed.
	 */
	private float mClickPointXTemp = 0.0f;
	private float mClickPointYTemp = 0.0f;
	/**
	 * Id of the last tapped object and the id scrollToClick last centred, so a repeated tap on the
	 * same object does not scroll again.
	 */
	private String mClickObjectID = null;
	private String mClickObjectIDScroll = null;
	/**
	 * User position on the drawn floor; locationSuccess sets it to null when a fix lands on
	 * another floor. The Temp beans keep the latest fix whatever its floor, for prompts and as a
	 * fallback route start.
	 */
	private LocationBean mLocationBean = null;
	private LocationBean mChildLocationBean = null;
	private LocationBean mLocationBeanTemp = null;
	private LocationBean mChildLocationBeanTemp = null;
	/**
	 * Route polyline from the navigation server, handed to the cover handler each frame; null
	 * means no route is drawn.
	 */
	private List<CoordinateBean> mListCoord = null;
	/**
	 * Written by updateZoom; checkOffsetBorder uses the difference between the SVG centre and the
	 * surface centre to widen the allowed left and upward pan.
	 */
	private float mCenterPointX = 0.0f;
	private float mCenterPointY = 0.0f;
	private float mCenterPointSVGX = 0.0f;
	private float mCenterPointSVGY = 0.0f;
	/**
	 * Passed unchanged to the cover handler; set from the isCheckIcon extra and cleared when the
	 * user picks a building or floor.
	 */
	private String checkIconStr = "";
	/**
	 * Overlay panels created by showMapVIew; showShopViews and showParkingViews switch their
	 * visibility according to MAP_PARKING_TYPE.
	 */
	private View mNavTipView = null;
	private View mNavigtorMutifloorView = null;
	private View mParkingViewNavigtorActive = null;
	private View mParkingViewNavigtorExit = null;
	private View mParkingViewNavigtor = null;
	private View mParkingViewSelect = null;
	private View mParkingViewNull = null;
	/**
	 * Button layer; initBuildingAndFloor finds the building and floor lists inside it, so it must
	 * be inflated before the floor list arrives.
	 */
	private View mButtonView = null;
	private View mButtonScaleJia = null;
	private View mButtonScaleJian = null;
	private Button mTextViewFloor = null;
	private TextView mTextViewFloorName = null;
	private RelativeLayout mMapFloorContainer = null;
	private RelativeLayout mMainView = null;
	/**
	 * Loading dialog, shown and hidden only through WHAT_LOADING_SHOW and WHAT_LOADING_HIDE and
	 * dismissed in onDestroy.
	 */
	private Dialog mLoadingDialog = null;
	private Button mButtonLocation = null;
	private TextView mSearchTextView = null;
	private RelativeLayout mMapBack = null;
	/**
	 * Floor id, name, SVG path, map url, random-location flag, asset flag and version of the
	 * loaded map, all copied from MapDataInfo in setMap; these defaults last only until a map is
	 * set.
	 */
	private int mMapInfo_Floorid = 1;
	private String mMapInfo_FloorName = "1F";
	private String mMapInfo_FilePath = "";
	private String mMapInfo_MapUrl = "";
	private Boolean mMapInfo_RandomLocation = false;
	private Boolean mMapInfo_isAssetFile = true;
	private int mMapInfo_Version = 0;
	private int MAP_TYPE = 1;
	/**
	 * Shop and combined maps use states 21 to 26 and parking states are 10 to 16; only the values
	 * branched on in showShopViews and showParkingViews change the panels.
	 */
	private int MAP_PARKING_TYPE = 21;
	/**
	 * Message codes (msg.what) handled by mHandler; each value is distinct.
	 */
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
	 * 5 * 10 = 50 ms, the same pause heartBeatThread makes between requests on WiFi.
	 */
	private final int THREAD_HEARTBEAT_SELEEP_TIME = 5 * 10;
	/**
	 * Accumulated by TouchCallBack.rotate and kept within (-360, 360) by the remainder.
	 */
	private float mRotateAngle = 0.0f;
	/**
	 * Ids of empty spaces from the server. A non-null list also makes getParkingKong return at
	 * once, so the empty-space request is made at most once per fragment instance.
	 */
	private List<Long> mListParkingNull = null;
	/**
	 * Spot ids, where 0 means none: mParkingMineID is the saved own spot, the Temp id a pending
	 * choice, and the two select ids the empty or occupied space tapped for a route; a tap on a
	 * space zeroes the other select id.
	 */
	private long mParkingMineID = 0L;
	private long mParkingNullSelectId = 0L;
	private long mParkingNotNullSelectId = 0L;
	private long mShopSelectedId = 0L;
	/**
	 * Target shop id and address from the Intent; drawMap forwards both to the cover handler, and
	 * choosing a start or end clears them.
	 */
	private String mShopSelectedAddress = null;
	/**
	 * Boxed like the flags below, but given a value here, so it can be unboxed at once.
	 */
	private Boolean mScrollToShopSelectedIdFirst = false;
	/**
	 * Replaced by getParkingMine and getParkingMineTemp; setParkingMine and setParkingMineTemp
	 * write into whichever object is current, so it holds either the saved or the pending spot.
	 */
	private ParkingMineInfo mParkingMineInfo = null;
	/**
	 * Location results counted so far. In random mode each fix moves 10 units further right; a
	 * value of 0 marks the first fix, which in states 10 and 11 zooms to MAX_ZOOM_SCALE on it.
	 */
	private int mIntLocationCount = 0;
	/**
	 * Space chosen but not yet confirmed; the confirm button in state 11 turns it into the saved
	 * spot and then clears it.
	 */
	private long mParkingMineIDTemp = 0L;
	private String mParkingMineNameTemp = null;
	/**
	 * These boxed Boolean fields all start as true, so unboxing one in an if or with ! is safe
	 * from the start.
	 */
	private Boolean bLocationFlag = true;
	/**
	 * One-shot message flags: an error message is sent only while its flag is true, and the
	 * handler clears it after showing the message; surfaceChanged and each new route request set
	 * them back.
	 */
	private Boolean bIsFirstLocationError = true;
	private Boolean bIsFirstChildLocationError = true;
	private Boolean bIsFirstNavigationError = true;
	private Boolean bIsFirstNavigationActive = true;
	private Boolean bIsTouchEnd = true;
	private Boolean bMineShowLine = true;
	/**
	 * TAG, SHOUYE, THREAD_HEARTBEAT_SELEEP_TIME and the limits below are finals given their
	 * values where they are declared.
	 */
	private final String TAG = "MapActivity";
	private Boolean bIsFirstSelectMine = true;
	private Boolean mFlagHeartBeat = true;
	private Thread mBeatThread = null;
	private String mMAC = "";
	/**
	 * Count of the user's fixes on other floors; it is never reset, so from the second such fix on
	 * every off-floor fix may prompt.
	 */
	private int mLocationOtherFloorCount = 0;
	private final int CHANGE_FLOOR_TIP_LOCATION_MAX = 2;
	private final int DIALOG_CLOSE_TIME_LIMIT_LONG = 6;
	private final int DIALOG_CLOSE_TIME_LIMIT_SHORT = 4;
	/**
	 * Area and floor query values from the area and flooridDeji extras, used by getParkingKong;
	 * either is null when the extra is missing.
	 */
	private String mParkingEmptyArea = "";
	private String mParkingEmptyFloorId = "";
	/**
	 * Raw tap position used to place popups: 0 means no tap yet, and the popups set -1 after use.
	 */
	private float mClickShopX = 0f;
	private float mClickShopY = 0f;
	/**
	 * Counts the empty-space tip shown by WHAT_PARKING_NULL_INITTIPS, so it appears once per
	 * instance.
	 */
	private int iKongcheweiTipCount = 0;
	/**
	 * Created on the first real location request and reused after that.
	 */
	private LocationHelper locationHelper = null;
	/**
	 * Shops from requestShopList; showShopWindow prefers their name, icon and location over the
	 * SVG's.
	 */
	private List<Shop> mShopList = null;
	/**
	 * From the isLocation extra; when false, locationSuccess still counts off-floor fixes but
	 * shows no change-floor prompt.
	 */
	private boolean isLocation = true;
	/**
	 * Overrides dispatchMessage without calling super, so Runnables posted to this handler are not
	 * run and every message goes through this switch.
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
						mLoadingDialog.hide();
					}
				} catch (Exception e) {
					e.printStackTrace();
					
				}
				break;

			// Leaves only the tap-selection states: shop 22 goes back to 21 and parking 15 back to
			// 10, each with its panel refresh. Any other state is left as it is.
			case WHAT_NAVTIP_HIDE:
				if ((MAP_TYPE == MapDataHelper.MAP_TYPE_SHOP || MapDataHelper.MAP_TYPE_ALL == MAP_TYPE)
						&& MAP_PARKING_TYPE == 22)
				{
					MAP_PARKING_TYPE = 21;
					showShopViews();

					L.i(TAG, "mNavTipView hide");

				} else if ((MAP_TYPE == MapDataHelper.MAP_TYPE_PARKING || MapDataHelper.MAP_TYPE_ALL == MAP_TYPE)
						&& MAP_PARKING_TYPE == 15)
				{
					MAP_PARKING_TYPE = 10;
					showParkingViews();

					L.i(TAG, "mNavTipView hide");
				}
				break;
			// The first block turns a tap into a selection state (21 to 22 or 10 to 15) and shows
			// the matching panel. The second block runs on every shop or combined map in any state
			// and opens a popup: the building popup on the Shouye floor, otherwise the shop popup.
			case WHAT_NAVTIP_SHOW:

				if ((MAP_TYPE == MapDataHelper.MAP_TYPE_SHOP || MAP_TYPE == MapDataHelper.MAP_TYPE_ALL)
						&& MAP_PARKING_TYPE == 21)
				{
					mSelectShopModel = (SVGModelInfo) msg.obj;
					MAP_PARKING_TYPE = 22;
					showShopViews();
					L.i(TAG, "mNavTipView show");

				} else if ((MAP_TYPE == MapDataHelper.MAP_TYPE_PARKING || MAP_TYPE == MapDataHelper.MAP_TYPE_ALL)
						&& MAP_PARKING_TYPE == 10)
				{
					mSelectShopModel = (SVGModelInfo) msg.obj;
					MAP_PARKING_TYPE = 15;
					showParkingViews();
					L.i(TAG, "mNavTipView show");
				}

				if (	MAP_TYPE == MapDataHelper.MAP_TYPE_SHOP 
						|| MAP_TYPE == MapDataHelper.MAP_TYPE_ALL)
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
			// Replaces the touch listener, passing the current mScale into its constructor; the
			// zoom buttons, the first location fix and route starts send this after changing
			// mScale.
			case WHAT_SETTOUCHLISTER:
				try {
					mapView.setOnTouchListener(new TouchListenerSurfaceView(mActivity,
							mapView, new TouchCallBack(),
								mScale));
				} catch (Exception e) {
					e.printStackTrace();
					
				}
				break;

			// Tapping an occupied space clears any empty-space selection and the current route. A
			// non-numeric id makes Long.valueOf throw after mParkingNullSelectId was already
			// zeroed; the inner catch lets the rest of the case run.
			case WHAT_PARKING_NOT_NULL:	//车位有车，选择车位

				try
				{
					SVGModelInfo model = (SVGModelInfo) msg.obj;
					String idNotNull = model.getId();

					L.i(TAG, "idnotnull" + idNotNull);

					try {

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

			// Mirror of the occupied case: the empty-space id is set, the occupied id zeroed and
			// the route dropped.
			case WHAT_PARKING_NULL:	//车位无车，选择车位

				try
				{
					SVGModelInfo model = (SVGModelInfo) msg.obj;
					String id = model.getId();

					try {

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

			// Stores the tapped space and its location text as the pending spot through
			// setParkingMineTemp; it becomes the saved spot only when the state 11 confirm button
			// calls setParkingMine.
			case WHAT_PARKING_NOT_MINE:	//车位无车，选择车位,选为我的车位

				try {

					SVGModelInfo model = (SVGModelInfo) msg.obj;
					String id = model.getId();
					String parkingName = model.getLocation();

					mParkingMineIDTemp = Long.valueOf(id);
					mParkingMineNameTemp = parkingName;

					setParkingMineTemp(mParkingMineIDTemp, mParkingMineNameTemp);
					mClickPointX = 0f;
					mClickPointY = 0f;

				} catch (Exception e) {
					e.printStackTrace();
					
				}
				break;

			// Sent by setNaviStartAndEnd on parking maps when no fix is available and a random
			// start object is used instead.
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

			// Sticky tip shown for 5000 ms with its own remove button; cancelAll runs first so it
			// replaces any message on screen.
			case WHAT_PARKING_MINE_CHOSE_TIPS:

				try
				{
					AppMsg.Style style = new AppMsg.Style(5000, R.color.sticky);
					final AppMsg appMsg = AppMsg.makeText(mActivity, getResources()
							.getString(R.string.parking_chosen_tip),
							style, R.layout.sticky);
					appMsg.setAnimation(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					appMsg.getView().findViewById(R.id.remove_btn)
							.setOnClickListener(new ClickListenerCancelAppMsg(appMsg));

					appMsg.setDuration(5000);
					AppMsg.cancelAll();
					appMsg.show();

				} catch (Exception e) {
					e.printStackTrace();
					
				}
				break;

			// Shown only while there is still no usable fix. The mall WiFi name is appended when
			// the mall properties carry one, otherwise an empty name; showing it clears
			// bIsFirstLocationError so getLocation stops sending this code.
			case WHAT_LOCATIONERROR:
				try {
					if (	mLocationBean == null	
							|| mLocationBean.getmLocationLeftPre() == 0	
							|| mLocationBean.getmLocationLeftPre() == 0)
					{
						String ssid = "";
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

						bIsFirstLocationError = false;
					}

				} catch (Exception e) {
					e.printStackTrace();
					
				}

				break;

			// Same as the user case for the child's position; clearing bIsFirstChildLocationError
			// stops further sends from getLocation.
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

			// Skipped while a route is still held, so a failed refresh keeps the old line without
			// a message.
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
			// iKongcheweiTipCount limits this tip to one showing per fragment instance.
			case WHAT_PARKING_NULL_INITTIPS:
				try {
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
			// Sent after each successful empty-space fetch; stamps the current time through
			// DDUtils.
			case WHAT_PARKINGKONG_UPDATETIME:
				if (mTextViewUpdateTime != null) {

					mTextViewUpdateTime.setVisibility(View.VISIBLE);
					mTextViewUpdateTime.setText("\u66f4\u65b0\u65f6\u95f4:"
							+ DDUtils.getDateinfo(System
									.currentTimeMillis()));
				}
				break;
			// drawMap sends this after every frame drawn without an exception, so it arrives up to
			// about ten times a second while the map redraws.
			case WHAT_DATA_YES:
				try
				{
					mapView.setVisibility(View.VISIBLE);
					nodataView.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Sent by drawMap when loading or drawing the SVG throws. downMap gets isTishiDown:
			// the first time it offers an update dialog, later it only toasts. A tap on the
			// no-data view reloads the map unless FastClickUtil reports a fast click.
			case WHAT_DATA_NO:
				try
				{
					mapView.setVisibility(View.GONE);
					nodataView.setVisibility(View.VISIBLE);
					nodataView.setText("\u5730\u56fe\u4e0b\u8f7d\u5931\u8d25\uff0c\u70b9\u6211\u91cd\u65b0\u4e0b\u8f7d\u5730\u56fe");
					downMap(isTishiDown);
					nodataView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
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

		// Enables each zoom button only while mScale is inside its limit; a scale exactly at a
		// limit disables that button, e.g. mScale 0.5 with MIN_ZOOM_SCALE 0.5 disables zoom-out.
		// checkCurrentScale sends the message, which lets setMatrixOfMap on MapThread trigger the
		// update.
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
		
		// map_refresh closes the host activity. map_icon_refresh re-reads all parameters from the
		// broadcast Intent, rebuilds every view and calls onResume directly. registerReceiver adds
		// both actions in onCreate and onDestroy removes them.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (action.equals("map_refresh")) {
				mActivity.finish();
			} else if (action.equals("map_icon_refresh")) {
				
				checkIconStr = intent.getStringExtra("isCheckIcon");
				// Stored as the activity Intent because changeShowMap and reloadCallback later
				// read extras from mActivity.getIntent().
				mActivity.setIntent(intent);
				
				getParamaters(intent);
				showMapVIew();
				
				// onResume sets bThreadFlag again and starts the loops if the surface is valid;
				// otherwise the new MapView's surfaceCreated starts them.
				onResume();
				
			}
			
		}
	};

	/**
	 * Runs before onCreate, so mActivity and mallInfo exist when onCreate reads the Intent and
	 * registers the receiver.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		mallInfo = MallHelper.getMall(mActivity);
	}

	/**
	 * Runs after onCreate has parsed the Intent, so showMapVIew already knows the floor name, map
	 * type and route end; the shop list is requested first so popups can use it once it arrives.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.main, container, false);
		mMainView = (RelativeLayout) mView.findViewById(R.id.main);
		mMainView.setBackgroundResource(R.drawable.background);

		setToolBar();
		requestShopList();
		showMapVIew();

		return mView;
	}

	/**
	 * Three outcomes: no network shows an info dialog whose buttons only dismiss it; the first
	 * failure with network (isDown false) sets isTishiDown and offers an update that reloads
	 * through SVGHelper; a later call with isDown true only toasts.
	 */
	private void downMap(boolean isDown) {
		Boolean isnetwork = CommonUtil.isNetworkAvailable(mActivity);
		if(!isnetwork) {
			SweetAlertDialog sa = new SweetAlertDialog(mActivity, SweetAlertDialog.NORMAL_TYPE)
					.setTitleText(null)
					.setContentText("您当前未连接网络，无法下载地图")
					.showCancelButton(false)
					.setCancelText("取消")
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
						}
					})
					.setConfirmText("知道了")
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.dismiss();
						}
					});
			sa.show();
		} else {
			if (!isDown) {
				isTishiDown = true;
				SweetDialogHelper.showNormalDialog(mActivity, "提示", "需要更新地图版本", false, "", "更新", new SweetDialogHelper.SweetDialogClickCallback() {
					@Override
					public void onClickCancel() {

					}

					@Override
					public void onClickConfirm() {
						new SVGHelper().reloadSVG(mActivity, mLoadingDialog, new reloadCallback());
					}
				}, false);
			} else {
				ToastHelper.showToastShort(mActivity, "下载失败");
			}
		}
	}

	/**
	 * Only for objects whose stype is "17" and which have a location. For "North-3" the title is
	 * North and a tap selects building 3 and hides the nav tip panel; without a '-' or with a
	 * non-numeric id the catch below shows nothing.
	 */
	private void showBuildingWindow(SVGModelInfo svgModelInfo) {

		if (svgModelInfo != null &&
				svgModelInfo.getLocation() != null &&
				svgModelInfo.getStype() != null &&
				svgModelInfo.getStype().equals("17")) {
			try {
				View view = LayoutInflater.from(mActivity).inflate(R.layout.fragment_map_building_item, null);
				TextView shop_title = (TextView) view.findViewById(R.id.shop_title);
				TextView shop_des = (TextView) view.findViewById(R.id.shop_dec);

				// location has the form "<building name>-<building id>"
				String[] strs = svgModelInfo.getLocation().split("-");

				shop_title.setText(strs[0]);
				shop_des.setText("点击进入");
				final int buildingId = Integer.valueOf(strs[1]);

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							popupWindowBuilding.dismiss();
						}catch (Exception e){
							e.printStackTrace();
						}
						selectBuilding(buildingId);
						mNavTipView.setVisibility(View.GONE);
					}
				});

				// Width is 90 dp for a requested portrait or landscape orientation and 0 for any
				// other requested orientation, such as unspecified; height is always 60 dp.
				int width = 0, height = 0;
				int orientation = mActivity.getRequestedOrientation();
				if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					width = UnitUtil.dip2px(mActivity, 90);
				} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					width = UnitUtil.dip2px(mActivity, 90);
				}
				height = UnitUtil.dip2px(mActivity, 60);
				popupWindowBuilding = new PopupWindow(view, width, height);
				popupWindowBuilding.setFocusable(false);
				popupWindowBuilding.setOutsideTouchable(true);
				popupWindowBuilding.setBackgroundDrawable(mActivity.getResources().getDrawable(R.mipmap.ic_map_pop_bg));

				// Offsets are relative to the centre because of Gravity.CENTER: a tap at (540,
				// 1200) on a 1080x1920 screen gives x 0 and y 240, plus 26 dp in portrait. A
				// non-zero but not positive tap shows nothing.
				if (mClickShopX != 0 && mClickShopX != 0) {
					if (mClickShopX > 0 && mClickShopY > 0) {
						if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
							popupWindowBuilding.showAtLocation(mapView, Gravity.CENTER, (int) mClickShopX - (int) new ScreenUtils(mActivity).getScreenWidth() / 2, (int) mClickShopY - (int) new ScreenUtils(mActivity).getScreenHeight() / 2 + UnitUtil.dip2px(mActivity, 26));
						} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
							popupWindowBuilding.showAtLocation(mapView, Gravity.CENTER, (int) mClickShopX - (int) new ScreenUtils(mActivity).getScreenWidth() / 2, (int) mClickShopY - (int) new ScreenUtils(mActivity).getScreenHeight() / 2);
						}
					}
					// -1 marks the tap as used: until clickFuntion stores a new tap, a later call
					// passes the non-zero test, fails the positive test and shows no popup.
					mClickShopX = -1;
					mClickShopY = -1;
				} else {
					popupWindowBuilding.showAtLocation(mapView, Gravity.CENTER, 0, 0);
					mClickShopX = -1;
					mClickShopY = -1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Needs a shop name and a sid that is neither empty nor "0". Data from mShopList replaces the
	 * SVG's name, icon and location when a shop has the same id; the popup shows only if a
	 * non-empty name remains, and tapping it opens the shop page when the id parsed as positive.
	 */
	private void showShopWindow(SVGModelInfo svgModelInfo) {
		try {
			if (svgModelInfo != null && svgModelInfo.getShop_name() != null && svgModelInfo.getSid() != null) {

				if (!svgModelInfo.getSid().equals("") && !svgModelInfo.getSid().equals("0")) {
					String name = "";
					String desc = "";
					String icon = "";
					int iconResource = 0;
					Bitmap iconBitmap = null;
					int shopId = 0;

					if (svgModelInfo != null && svgModelInfo.getShop_name() != null && svgModelInfo.getSid() != null) {
						if (!svgModelInfo.getSid().equals("") && !svgModelInfo.getSid().equals("0")) {
							name = svgModelInfo.getShop_name();
							icon = svgModelInfo.getShop_icon();
							desc = svgModelInfo.getLocation();
							try {
								// A non-numeric sid leaves shopId 0, which skips the list lookup
								// and makes a tap on the popup do nothing, though the popup still
								// shows the SVG data.
								shopId = Integer.valueOf(svgModelInfo.getSid());
							} catch (NumberFormatException e) {

							}

							// prefer the data from the loaded shop list
							if (shopId > 0 && mShopList != null && mShopList.size() > 0) {
								// No break: if several shops share the id, the last one in the
								// list wins.
								for (Shop shop : mShopList) {
									if (shop != null && shopId == shop.getId()) {
										if (shop.getName() != null) {
											name = shop.getName();
										}
										if (shop.getIcon() != null) {
											icon = shop.getIcon();
										}
										if (shop.getShopLocation() != null) {
											desc = shop.getShopLocation();
										}
									}
								}
							}
						}

					}
					if (name != null && !name.equals("")) {
						try {
							View view = LayoutInflater.from(mActivity).inflate(R.layout.fragment_map_shop_item, null);
							ImageView shop_pic = (ImageView) view.findViewById(R.id.shop_pic);
							TextView shop_title = (TextView) view.findViewById(R.id.shop_title);
							TextView shop_des = (TextView) view.findViewById(R.id.shop_dec);

							shop_title.setText(name);
							if (icon != null && !icon.equals("")) {
								BitmapUtilHelper.getBitmapUtils(mActivity).display(shop_pic, icon);
							} else if (iconResource != 0) {
								shop_pic.setImageBitmap(iconBitmap);
							}
							if (desc != null && !desc.equals("")) {
								shop_des.setText(desc);
							}

							final int finalShopId = shopId;
							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (finalShopId > 0) {
										BrowserJSInterface browserJSInterface = new BrowserJSInterface(mActivity);
										browserJSInterface.openShopInfo(finalShopId + "");
									}
								}
							});

							// The cast applies to the screen width before the integer divisions,
							// so the width is rounded down to whole hundredths: 1080 px gives 10 *
							// 50 = 500 in portrait and 10 * 28 = 280 in landscape.
							int width = (int) new ScreenUtils(mActivity).getScreenWidth() / 100 * 50, height = 0;

							int orientation = mActivity.getRequestedOrientation();
							if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
								width = (int) new ScreenUtils(mActivity).getScreenWidth() / 100 * 50;
							} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
								width = (int) new ScreenUtils(mActivity).getScreenWidth() / 100 * 28;
							}
							height = UnitUtil.dip2px(mActivity, 80);
							popupWindow = new PopupWindow(view, width, height);
							popupWindow.setFocusable(false);
							popupWindow.setOutsideTouchable(true);
							popupWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(R.mipmap.ic_map_pop_bg));


							if (mClickShopX != 0 && mClickShopX != 0) {
								if (mClickShopX > 0 && mClickShopY > 0) {
									if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
										popupWindow.showAtLocation(mapView, Gravity.CENTER, (int) mClickShopX - (int) new ScreenUtils(mActivity).getScreenWidth() / 2, (int) mClickShopY - (int) new ScreenUtils(mActivity).getScreenHeight() / 2 + UnitUtil.dip2px(mActivity, 26));
									} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
										popupWindow.showAtLocation(mapView, Gravity.CENTER, (int) mClickShopX - (int) new ScreenUtils(mActivity).getScreenWidth() / 2, (int) mClickShopY - (int) new ScreenUtils(mActivity).getScreenHeight() / 2);
									}
								}
								mClickShopX = -1;
								mClickShopY = -1;
							} else {
								popupWindow.showAtLocation(mapView, Gravity.CENTER, 0, 0);
								mClickShopX = -1;
								mClickShopY = -1;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * touchStart uses this: a touch that starts while the shop popup shows keeps bIsTouchEnd
	 * unchanged.
	 */
	private boolean checkShopWindowShowing() {
		if (popupWindow != null && popupWindow.isShowing()) {
			return true;
		}
		return false;
	}

	private void hideShopWindow() {
		try {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every view click is dropped while FastClickUtil reports a fast click; the zoom buttons
	 * change nothing in the active route states 14, 16 and 24.
	 */
	@Override
	public void onClick(View view) {
		if (FastClickUtil.isFastClick()) {
			return;
		}

		int id = view.getId();

		Boolean canScale = checkCanScaleInTouchOrClick();

		Bundle bundle = null;
		switch (id) {
			case R.id.etSearch:
				bundle = new Bundle();
				bundle.putInt("mMapInfo_Floorid", mMapInfo_Floorid);
				bundle.putInt("maptype", maptype);
				ActivityStartHelper
						.goActivityWhickNestSomefragment(mActivity, MapShopSouFragment.class, null,
								"bundle", bundle);
				break;
			case R.id.map_floor_container:
			case R.id.map_floor:
				popSelectFloor();
				break;
			case R.id.map_back:
				mActivity.finish();
				break;
			case R.id.map_location_button:
				scrollToLocationPoint();
				break;
			case R.id.map_child_location_button:
				scrollToChildLocationPoint();
				break;
			case R.id.map_child_navigation:
				// isDaoHang makes the child fix from the following getLocation(true) request the
				// route between the user's and the child's positions.
				isDaoHang = true;
				getLocation(true);
				clearClickPoint();
				showShopViews();
				break;
			// Zoom-out: mScale drops by mScaleStep and checkCurrentScale clamps it, so 1.0 with
			// step 1 and MIN_ZOOM_SCALE 0.5 becomes 0 and then 0.5. The pivot is the previous
			// location fix when both of its Pre coordinates are non-zero, else the surface centre.
			case R.id.map_scale_jian:	// 缩，地图缩放比例变小
				if (canScale) {
					mScalePre = mScale;
					mScale -= mScaleStep;
					if (mLocationBean == null
							|| mLocationBean.getmLocationLeftPre() == 0
							|| mLocationBean.getmLocationTopPre() == 0) {
						mZoomPointX = mSurfaceWidth / 2;
						mZoomPointY = mSurfaceHeight / 2;
					} else {
						mZoomPointX = mLocationBean.getmLocationLeftPre();
						mZoomPointY = mLocationBean.getmLocationTopPre();
					}
					// The new scale goes to a fresh touch listener and is then clamped; MapThread
					// sees mScale differ from mScalePre and redraws.
					mHandler.sendEmptyMessage(WHAT_SETTOUCHLISTER);
					checkCurrentScale();
				}

				break;
			case R.id.map_scale_jia:
				// Zoom-in mirrors zoom-out: 5.5 plus a step of 1 clamps to MAX_ZOOM_SCALE 6.
				if (canScale) {
					mScalePre = mScale;
					mScale += mScaleStep;
					if (mLocationBean == null
							|| mLocationBean.getmLocationLeftPre() == 0
							|| mLocationBean.getmLocationTopPre() == 0) {
						mZoomPointX = mSurfaceWidth / 2;
						mZoomPointY = mSurfaceHeight / 2;
					} else {
						mZoomPointX = mLocationBean.getmLocationLeftPre();
						mZoomPointY = mLocationBean.getmLocationTopPre();
					}
					mHandler.sendEmptyMessage(WHAT_SETTOUCHLISTER);
					checkCurrentScale();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 请求商店信息
	 * 用来确定 用户选择了那个商店
	 */
	private void requestShopList() {
		// Shops for the popups. The cached copy and the network copy are both parsed, so mShopList
		// may be set twice; a network failure keeps whatever was loaded. The request asks for page
		// 0 with up to 1000 items.
		HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
		String mUrl =  String.format("https://m.mall.example/mall/api/v1/shop/list?type=%1$s&floorid=%2$s", "", "");
		// The formatted URL already has a query, so the paging parameters are appended with '&'.
		if (mUrl.contains("?")) {
			mUrl += "&page=0&pagesize=1000";
		} else {
			mUrl += "?page=0&pagesize=1000";
		}
		httpGetCacheHelper.loadFromHttpFirst(mUrl, new HttpGetCacheCallback<String>() {
			@Override
			public void onCacheSuccess(String responseInfo) {
				formatShop(responseInfo);
			}

			@Override
			public void onHttpSuccess(ResponseInfo<String> responseInfo) {
				formatShop(responseInfo.result);
			}

			@Override
			public void onHttpFailure(HttpException error, String msg) {

			}
		});
	}

	/**
	 * Replaces mShopList only when parsing yields a result object, even if its items are null;
	 * malformed JSON is caught and the old list kept.
	 */
	private void formatShop(String mJSON) {
		try {
			Gson gson = new Gson();
			APIResultInfo<List<Shop>> apiInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<List<Shop>>>(){}.getType());
			if (apiInfo != null) {
				mShopList = apiInfo.getItems();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求楼层信息
	 */
	private void requestFloors() {
		// Loads the building and floor tree for this mall; as with shops, the cached and network
		// copies may each reach formatFloors, so the lists can be built twice.
		HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(mActivity);
		String mUrl = String.format("https://m.mall.example/mall/api/v1/system/floor/%1$s", LibraryMallHelper.getMallId(mActivity));
		httpGetCacheHelper.loadFromHttpFirst(mUrl, new HttpGetCacheCallback<String>() {
			@Override
			public void onCacheSuccess(String responseInfo) {
				formatFloors(responseInfo);
			}

			@Override
			public void onHttpSuccess(ResponseInfo<String> responseInfo) {
				formatFloors(responseInfo.result);
			}

			@Override
			public void onHttpFailure(HttpException error, String msg) {

			}
		});
	}

	/**
	 * With onlyParkingFloor each building keeps only floors with parking and buildings left empty
	 * are dropped; otherwise each building's floors are reordered with parking floors last, e.g.
	 * [B1 (parking), 1F, 2F] becomes [1F, 2F, B1]. If filtering leaves nothing, the unfiltered
	 * list is used.
	 */
	private void formatFloors(String mJSON) {
		try {
			Gson gson = new Gson();
			APIResultInfo<List<MapBuilding>> apiInfo = gson.fromJson(mJSON, new TypeToken<APIResultInfo<List<MapBuilding>>>() {
			}.getType());
			// A null result object throws here and is caught, leaving the building lists
			// unchanged.
			List<MapBuilding> list = apiInfo.getItems();
			if (list != null) {
				List<MapBuilding> filterList = new ArrayList<MapBuilding>();
				if (onlyParkingFloor) {
					// keep only the floors that have parking
					for (MapBuilding item : list) {
						if (item != null && item.getFloor() != null) {
							MapBuilding model = new MapBuilding();
							List<MapFloor> newFloors = new ArrayList<>();
							for (MapFloor floorItem : item.getFloor()) {
								if (floorItem != null && floorItem.isHaveParking()) {
									newFloors.add(floorItem);
								}
							}
							if (newFloors != null && newFloors.size() > 0) {
								model.setBuildingId(item.getBuildingId());
								model.setBuildingName(item.getBuildingName());
								model.setFloor(newFloors);
								filterList.add(model);
							}
						}
					}

					if (filterList != null && filterList.size() > 0) {
						list = filterList;
					}
				} else {
					// floors without parking first, then those with parking
					for (MapBuilding item : list) {
						if (item != null && item.getFloor() != null) {
							MapBuilding model = new MapBuilding();
							List<MapFloor> newFloors = new ArrayList<>();
							for (MapFloor floorItem : item.getFloor()) {
								if (floorItem != null && !floorItem.isHaveParking()) {
									newFloors.add(floorItem);
								}
							}
							for (MapFloor floorItem : item.getFloor()) {
								if (floorItem != null && floorItem.isHaveParking()) {
									newFloors.add(floorItem);
								}
							}
							if (newFloors != null && newFloors.size() > 0) {
								model.setBuildingId(item.getBuildingId());
								model.setBuildingName(item.getBuildingName());
								model.setFloor(newFloors);
								filterList.add(model);
							}
						}
					}

					if (filterList != null && filterList.size() > 0) {
						list = filterList;
					}
				}
				initBuildingAndFloor(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when the drawn map is the floor picked by pickShouyeMap; drawMap forwards this and the
	 * tap handler uses it to choose the building popup.
	 */
	private boolean checkIsShouye() {
		if (mShouyeFloor != null && mShouyeFloor.getFloorId() == mMapInfo_Floorid) {
			return true;
		}
		return false;
	}

	/**
	 * Selects the building that contains floorId. The break leaves only the floor loop, so if the
	 * id appears in several buildings each is selected in turn and the last wins.
	 */
	private void showBuildingFloorName(int floorId) {
		if (mapBuildingList != null && mapBuildingList.size() > 0) {
			for (MapBuilding buildingItem : mapBuildingList) {
				if (buildingItem != null) {
					List<MapFloor> mapFloorList = buildingItem.getFloor();
					if (mapFloorList != null && mapFloorList.size() > 0) {
						for (MapFloor floorItem : mapFloorList) {
							if (floorItem != null && floorItem.getFloorId() == floorId) {
								mSelectFloor = floorItem;
								selectBuilding(mapBuildingList, buildingItem);
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * No break: every building with this id is selected in turn.
	 */
	private void selectBuilding(int buildingId) {
		if (mapBuildingList != null && mapBuildingList.size() > 0) {
			for (MapBuilding buildingItem : mapBuildingList) {
				if (buildingItem != null) {
					if (buildingItem.getBuildingId() == buildingId) {
						selectBuilding(mapBuildingList, buildingItem);
					}
				}
			}
		}
	}

    /**
     * getParamaters runs before the saved state is read, so restored values such as MAP_TYPE,
     * MAP_PARKING_TYPE, scale and offsets replace what the Intent set. The window size taken here
     * bounds the canvas lock and the placeholder in MapThread.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

          //保持屏幕常亮
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager wm = mActivity.getWindowManager();
        mWindowWidth = wm.getDefaultDisplay().getWidth();
        mWindowHeight = wm.getDefaultDisplay().getHeight();

        if (mActivity.getIntent() != null) {
            getParamaters(mActivity.getIntent());    // receive parameters
        }

        // Registered before any view exists; onDestroy unregisters it.
        registerReceiver();  // 注册广播

        if (savedInstanceState != null) {
            savedInstanceState.getString("content");
            mScale = savedInstanceState.getFloat("mScale", mScale);
            mScalePre = savedInstanceState.getFloat("mScalePre", mScalePre);
            mCenterPointX = savedInstanceState.getFloat("mCenterPointX", mCenterPointX);
            mCenterPointY = savedInstanceState.getFloat("mCenterPointY", mCenterPointY);
            mCenterPointSVGX = savedInstanceState.getFloat("mCenterPointSVGX", mCenterPointSVGX);
            mCenterPointSVGY = savedInstanceState.getFloat("mCenterPointSVGY", mCenterPointSVGY);
            mZoomPointX = savedInstanceState.getFloat("mZoomPointX", mZoomPointX);
            mZoomPointY = savedInstanceState.getFloat("mZoomPointY", mZoomPointY);
            mOffsetX = savedInstanceState.getInt("mOffsetX", mOffsetX);
            mOffsetY = savedInstanceState.getInt("mOffsetY", mOffsetY);
            mOffsetYPre = savedInstanceState.getInt("mOffsetYPre", mOffsetYPre);
            mOffsetXPre = savedInstanceState.getInt("mOffsetXPre", mOffsetXPre);
            mParkingMineID = savedInstanceState.getLong("mParkingMineID", mParkingMineID);
            mParkingMineIDTemp = savedInstanceState.getLong("mParkingMineIDTemp", mParkingMineIDTemp);
            mParkingNullSelectId = savedInstanceState.getLong("mParkingNullSelectId", mParkingNullSelectId);
            mParkingNotNullSelectId = savedInstanceState.getLong("mParkingNotNullSelectId", mParkingNotNullSelectId);
            mShopSelectedId = savedInstanceState.getLong("mShopSelectedId", mShopSelectedId);
            mShopSelectedAddress = savedInstanceState.getString("mShopSelectedAddress", mShopSelectedAddress);
            mSurfaceHeight = savedInstanceState.getInt("mSurfaceHeight", mSurfaceHeight);
            mSurfaceWidth = savedInstanceState.getInt("mSurfaceWidth", mSurfaceWidth);
            MAP_PARKING_TYPE = savedInstanceState.getInt("MAP_PARKING_TYPE", MAP_PARKING_TYPE);
            MAP_TYPE = savedInstanceState.getInt("MAP_TYPE", MAP_TYPE);
            mClickObjectID = savedInstanceState.getString("mClickObjectID", mClickObjectID);
            mNaviPointBean = (NaviPointBean) savedInstanceState.getSerializable("mNaviPointBean");
            mParkingMineInfo = (ParkingMineInfo) savedInstanceState.getSerializable("mParkingMineInfo");
            mParkingMineNameTemp = savedInstanceState.getString("mParkingMineNameTemp", mParkingMineNameTemp);
            bIsFirstLoading = savedInstanceState.getBoolean("bIsFirstLoading", bIsFirstLoading.booleanValue());
            ID_END = savedInstanceState.getString("ID_END", ID_END);
            ID_START = savedInstanceState.getString("ID_START", ID_START);
            bIsFirstLocationError = savedInstanceState.getBoolean("bIsFirstLocationError",
                    bIsFirstLocationError.booleanValue());
            bIsFirstChildLocationError = savedInstanceState.getBoolean("bIsFirstChildLocationError",
                    bIsFirstChildLocationError.booleanValue());
            bIsFirstNavigationError = savedInstanceState.getBoolean("bIsFirstNavigationError",
                    bIsFirstNavigationError.booleanValue());
            // Read without a default, so a missing key gives 0.
            mIntLocationCount = savedInstanceState.getInt("mIntLocationCount");
        }
        super.onCreate(savedInstanceState);

    }

    private void setToolBar() {
    }

    /**
     * Called from formatFloors after showMapVIew inflated mButtonView; the view lookups and
     * listeners are redone each time the floor list arrives.
     */
    private void initBuildingAndFloor(List<MapBuilding> list) {
        mapBuildingList = list;
        lvBuilding = (ListView) mButtonView.findViewById(R.id.lv_building);
        lvFloor = (ListView) mButtonView.findViewById(R.id.lv_floor);
        ll_building = (LinearLayout) mButtonView.findViewById(R.id.ll_building);
        ll_floor = (LinearLayout) mButtonView.findViewById(R.id.ll_floor);
        tv_building_name = (TextView) mButtonView.findViewById(R.id.tv_building_name);
        tv_floor_name = (TextView) mButtonView.findViewById(R.id.tv_floor_name);
        if (mapBuildingList != null) {
            tv_building_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The building name toggles the building list; the floor name toggles the
                    // floor list, re-selecting the current building first so its floors are filled
                    // in.
                    if (lvBuilding != null && lvBuilding.getVisibility() == View.GONE) {
                        showBuildingList(mapBuildingList);
                    } else {
                        hideBuildingList();
                    }
                }
            });

            tv_floor_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lvFloor != null && lvFloor.getVisibility() == View.GONE) {
                        selectBuilding(mapBuildingList, mSelectBuilding);
                        lvFloor.setVisibility(View.VISIBLE);
                    } else {
                        hideBuildingFloorList();
                    }
                }
            });

            // 挑选数据中有个首页楼层，作为APP默认启动要加载的楼层
            pickShouyeMap(mapBuildingList);

            showDefaultBuildingFloor();
        } else {
            ll_floor.setVisibility(View.GONE);
            ll_building.setVisibility(View.GONE);
        }
    }

    /**
     * 挑选数据中有个首页楼层，作为APP默认启动要加载的楼层
     * @param list
     */
    private void pickShouyeMap(List<MapBuilding> list){
        // Scans every building for a floor whose name equals the literal below; the break leaves
        // only the floor loop, so with matches in several buildings the last one scanned wins.
        if (list != null) {
            for (MapBuilding building : list) {
                if (building != null) {
                    List<MapFloor> floorList = building.getFloor();
                    if (floorList != null && floorList.size() > 0) {

                        for (MapFloor floor : floorList) {
                            if (floor != null && "首页".equals(floor.getFloor())) {
                                mShouyeFloor = floor;
                                mShouyeBuilding = building;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 显示默认映射的楼层
     */
    private void showDefaultBuildingFloor() {

        // Moves the Shouye building to the front of the list under the same literal name, then
        // picks the start: the Intent's floor id when positive, else the Shouye building, else the
        // first building that has floors.
        if (mShouyeBuilding != null) {
            mapBuildingList.remove(mShouyeBuilding);
            mShouyeBuilding.setBuildingName("首页");
            mapBuildingList.add(0, mShouyeBuilding);
        }
        // Here too the break leaves only the floor loop, so each building holding this floor id is
        // selected.
        if (mapFloorId > 0) {
            if (mapBuildingList != null && mapBuildingList.size() > 0) {
                for (MapBuilding building : mapBuildingList) {
                    if (building != null) {
                        List<MapFloor> floorList = building.getFloor();
                        if (floorList != null && floorList.size() > 0) {

                            for (MapFloor floor : floorList) {
                                if (floor != null && floor.getFloorId() == mapFloorId) {
                                    mSelectFloor = floor;
                                    showBuildingFloorList(floorList);
                                    selectBuilding(mapBuildingList, building);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } else if (mShouyeBuilding != null) {
            selectBuilding(mapBuildingList, mShouyeBuilding);
        } else {
            if (mapBuildingList != null && mapBuildingList.size() > 0) {
                for (MapBuilding building : mapBuildingList) {
                    if (building != null) {
                        List<MapFloor> floorList = building.getFloor();
                        if (floorList != null && floorList.size() > 0) {
                            selectBuilding(mapBuildingList, building);
                            break;
                        }
                    }
                }
            }
        }

    }

    private void showBuildingList(final List<MapBuilding> list) {
        lvBuilding.setVisibility(View.VISIBLE);
        if (list != null) {
            // A new adapter is set on each call; picking a building clears checkIconStr before
            // selecting it.
            mBuildingAdapter = new BuildingAdapter(mActivity, list, new BuildingSelectCallback() {
                @Override
                public void select(MapBuilding building) {
                    checkIconStr = "";
                    selectBuilding(list, building);
                }
            });
            lvBuilding.setAdapter(mBuildingAdapter);
        }
    }

    /**
     * A non-null building is accepted only if its id is in the list; if not, mSelectBuilding keeps
     * its old value, and a null building falls back to the first entry. The Shouye building hides
     * the floor list and loads its floor directly; any other building shows its floors, which also
     * loads one.
     */
    private void selectBuilding(List<MapBuilding> list, MapBuilding building) {

        if (building != null) {
            for (MapBuilding temp : list) {
                if (temp != null && building != null
                        && temp.getBuildingId() == building.getBuildingId()) {
                    mSelectBuilding = building;
                    break;
                }
            }
        } else {
            if (list != null && list.size() > 0) {
                mSelectBuilding = list.get(0);
            }
        }

        if (mSelectBuilding != null) {
            if (mShouyeBuilding != null && mShouyeBuilding.getBuildingId() == mSelectBuilding.getBuildingId()) {
                ll_floor.setVisibility(View.GONE);
                if (mShouyeFloor != null) {
                    MapDataHelper helper = new MapDataHelper();
                    MapDataInfo map = helper.getMapInfoByFloor(mShouyeFloor.getFloorId());

                    selectFloor(mShouyeFloor, map);
                } else {
                    if (mSelectBuilding.getFloor() != null && mSelectBuilding.getFloor().size() > 0) {
                        MapFloor floor = mSelectBuilding.getFloor().get(0);
                        MapDataHelper helper = new MapDataHelper();
                        MapDataInfo map = helper.getMapInfoByFloor(floor.getFloorId());
                        selectFloor(floor, map);
                    }
                }
            } else {
                ll_floor.setVisibility(View.VISIBLE);
                showBuildingFloorList(mSelectBuilding.getFloor());
            }
            hideBuildingList();
            tv_building_name.setText(mSelectBuilding.getBuildingName());
        }
    }

    private void hideBuildingList() {
        lvBuilding.setVisibility(View.GONE);
    }

    /**
     * Chooses the floor to highlight: the current mSelectFloor if the list contains it, else the
     * first default-display floor, else index 0, clamped to the list. It then loads that floor,
     * which changes the map only if its id differs from the drawn one.
     */
    private void showBuildingFloorList(List<MapFloor> list) {

        if (list != null && list.size() > 0) {
            int index = -1;
            if (mSelectFloor != null) {
                try {
                    index = list.indexOf(mSelectFloor);
                } catch (Exception e) {
                }
            }
            if (index < 0) {
                for (MapFloor temp : list) {
                    if (temp != null && temp.isDefaultDisplay()) {
                        index = list.indexOf(temp);
                        break;
                    }
                }
            }
            if (index < 0) {
                index = 0;
            }
            if (index >= list.size()) {
                index = list.size() - 1;
            }

            mSelectFloor = list.get(index);
            mFloorAdapter = new FloorAdapter(mActivity, index, list, new FloorSelectCallbackNew() {
                @Override
                public void select(MapFloor floor, MapDataInfo map) {
                    checkIconStr = "";
                    selectFloor(floor, map);
                    hideBuildingFloorList();
                }
            });
            lvFloor.setAdapter(mFloorAdapter);

            MapDataHelper helper = new MapDataHelper();
            MapDataInfo map = helper.getMapInfoByFloor(mSelectFloor.getFloorId());
            selectFloor(mSelectFloor, map);
        }

    }

    /**
     * Updates the label; when the floor differs from the drawn map and has map data, it drops the
     * route, resets the state to 1 and 21 and loads the new map, even when a parking map was
     * shown.
     */
    private void selectFloor(MapFloor floor, MapDataInfo map) {
        mSelectFloor = floor;
        if (mSelectFloor != null) {
            tv_floor_name.setText(mSelectFloor.getFloor());
            if (mSelectFloor.getFloorId() != mMapInfo_Floorid) {
                if (map != null) {
                    clearNaviStartAndEnd();
                    MAP_TYPE = 1;
                    MAP_PARKING_TYPE = 21;
                    changeShowMap(map);
                }
            }
        }
    }

    private void hideBuildingFloorList() {
        lvFloor.setVisibility(View.GONE);
    }

    /**
     * 切换地图
     *
     * @param map
     */
    private void changeShowMap(MapDataInfo map) {
        // Order matters: setMap resets pan and scale and reads the activity Intent, bIsFirst makes
        // drawMap re-read the SVG, and the nav tip hide is queued after the building labels are
        // synced to the new floor.
        bRedraw = true;
        bIsFirst = true;
        setMap(map, mActivity.getIntent());
        bThreadFlag = true;
        mHandler.sendEmptyMessage(WHAT_DATA_YES);
        showBuildingFloorName(map.getFloor_int());
        mHandler.sendEmptyMessage(WHAT_NAVTIP_HIDE);
        if (mTextViewFloor != null) {
            mTextViewFloor.setText(map.getFloor_string());
        }

        if (mTextViewFloorName != null) {
            mTextViewFloorName.setText(map.getFloor_string());
        }
    }

    /**
     * Builds a new popup each time with the adapter for MAP_TYPE; any other type leaves the list
     * without an adapter. The item listener receives MAP_TYPE, MAP_PARKING_TYPE and ID_END_OTHER
     * as they are at this moment.
     */
    public void popSelectFloor() {
        mFloorWindow = new SelectFloorPopupWindow(mActivity, R.layout.select_floor,
                mWindowWidth, mWindowHeight);
        ListView popList = (ListView) mFloorWindow.getContentView().findViewById(R.id.pop_list);
        if (MAP_TYPE == MapDataHelper.MAP_TYPE_ALL) {
            popList.setAdapter(new SelectFloorAllAdapter(mActivity));
        } else if (MAP_TYPE == MapDataHelper.MAP_TYPE_SHOP) {
            popList.setAdapter(new SelectFloorShopAdapter(mActivity));
        } else if (MAP_TYPE == MapDataHelper.MAP_TYPE_PARKING) {
            popList.setAdapter(new SelectFloorParkingAdapter(mActivity));
        }
        // Shifted up by the container's height, so the drop-down starts at the container's top
        // edge instead of below it.
        mFloorWindow.showAsDropDown(mMapFloorContainer, 0, 0 - mMapFloorContainer.getHeight());
        popList.setOnItemClickListener(
                new SelectFloorItemClickListener(mActivity, MAP_TYPE, MAP_PARKING_TYPE, ID_END_OTHER));
    }

    /**
     * Clamps mScale into [MIN_ZOOM_SCALE, MAX_ZOOM_SCALE], e.g. 7 becomes 6 and 0.2 becomes 0.5
     * with the defaults, then refreshes the zoom buttons through handlerCheckScale.
     */
    private void checkCurrentScale() {
        mScale = Math.max(MIN_ZOOM_SCALE, Math.min(mScale, MAX_ZOOM_SCALE));
        handlerCheckScale.sendEmptyMessage(0);
    }

    /**
     * 显示地图
     */
    private void showMapVIew() {
        // Rebuilds the whole screen: removes every child of mMainView and adds a new MapView, the
        // button layer, the overlay panels and the no-data view, later ones on top. A new MapView
        // gets a new surface, so its surfaceCreated starts fresh draw and location threads.
        LayoutInflater inflater = LayoutInflater.from(mActivity);

        mMainView.removeAllViews();

        mapView = new MapView(mActivity);
        mMainView.addView(mapView);
        // The listener gets the scale at this moment; later changes go through
        // WHAT_SETTOUCHLISTER.
        mapView.setOnTouchListener(new TouchListenerSurfaceView(mActivity, mapView, new TouchCallBack(), mScale));
        mapView.setOnClickListener(new ClickListenerSurfaceView());

        mButtonView = inflater.inflate(R.layout.main_button, null);
        mButtonScaleJia = mButtonView.findViewById(R.id.map_scale_jia);
        mButtonScaleJian = mButtonView.findViewById(R.id.map_scale_jian);
        mTextViewFloor = (Button) mButtonView.findViewById(R.id.map_floor);
        mTextViewFloorName = (TextView) mButtonView.findViewById(R.id.tv_map_floor_name);
        mMapFloorContainer = (RelativeLayout) mButtonView.findViewById(R.id.map_floor_container);
        mButtonLocation = (Button) mButtonView.findViewById(R.id.map_location_button);
        mButtonChildLocation = mButtonView.findViewById(R.id.map_child_location_button);
        mButtonChildNavigation = mButtonView.findViewById(R.id.map_child_navigation);
        if (isChild) {
            mButtonChildLocation.setVisibility(View.VISIBLE);
            mButtonChildNavigation.setVisibility(View.VISIBLE);
        }
        mMapBack = (RelativeLayout) mButtonView.findViewById(R.id.map_back);
        mSearchTextView = (TextView) mButtonView.findViewById(R.id.etSearch);

        mTextViewUpdateTime = (TextView) mButtonView.findViewById(R.id.tv_map_update_time);

        mSearchTextView.setOnClickListener(this);
        mMapBack.setOnClickListener(this);
        mButtonScaleJia.setOnClickListener(this);
        mButtonScaleJian.setOnClickListener(this);
        mMapFloorContainer.setOnClickListener(this);
        mTextViewFloor.setOnClickListener(this);
        mButtonLocation.setOnClickListener(this);
        mButtonChildLocation.setOnClickListener(this);
        mButtonChildNavigation.setOnClickListener(this);

        checkLocationButtonShow();

        mTextViewFloor.setText(mMapInfo_FloorName);
        mTextViewFloorName.setText(mMapInfo_FloorName);

        mButtonView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        mMainView.addView(mButtonView);

        // Requested here because initBuildingAndFloor needs mButtonView, which now exists.
        requestFloors();

        //////////////////////////////////////////////////

        mNavTipView = inflater.inflate(R.layout.main_shop_button, null);
        mNavTipView.setLayoutParams(new FrameLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        mMainView.addView(mNavTipView);
        mNavTipView.setVisibility(View.GONE);

        mLoadingDialog = LoadingDialog.createLoadingDialog(mActivity);

        mParkingViewNavigtorExit = inflater.inflate(
                R.layout.main_parking_button_navi_exit, null);
        mMainView.addView(mParkingViewNavigtorExit);
        mParkingViewNavigtorExit.setVisibility(View.GONE);

        parking_navigation_mitter = (TextView) mParkingViewNavigtorExit
                .findViewById(R.id.parking_navigation_mitter);

        mParkingViewNavigtorActive = inflater.inflate(
                R.layout.main_parking_button_navi, null);
        mMainView.addView(mParkingViewNavigtorActive);
        mParkingViewNavigtorActive.setVisibility(View.GONE);

        mParkingViewNavigtor = inflater.inflate(R.layout.main_parking_button,
                null);
        mMainView.addView(mParkingViewNavigtor);
        mParkingViewNavigtor.setVisibility(View.GONE);
        // ///////////////////////////////////////////////////////////////.
        mParkingViewSelect = inflater.inflate(
                R.layout.main_parking_button_sure, null);
        mMainView.addView(mParkingViewSelect);
        mParkingViewSelect.setVisibility(View.GONE);
        // ///////////////////////////////////////////////////////////////.
        mParkingViewNull = inflater.inflate(R.layout.main_parking_button_route,
                null);
        mMainView.addView(mParkingViewNull);
        mParkingViewNull.setVisibility(View.GONE);

        //////////////////////////////////////////////////////////////////
        mNavigtorMutifloorView = inflater.inflate(R.layout.main_map_mutifloor_guide, null);
        mMainView.addView(mNavigtorMutifloorView);
        mNavigtorMutifloorView.setVisibility(View.GONE);

        ///////////////////////////////////////////////////////////////////
        showParkingViews();

        // Added last so it lies above the other layers; the CENTER_IN_PARENT rule is added to the
        // params object already set on the view.
        nodataView = new NoDataView(mActivity);
        mMainView.addView(nodataView);
        RelativeLayout.LayoutParams nodataLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        nodataView.setLayoutParams(nodataLp);
        nodataLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        nodataView.setVisibility(View.GONE);
        //////////////////////////////////////////////////////////////////////////
        if (ID_END_OTHER != null) {
            // A route end passed in the idend extra becomes the current end. With the elevator
            // extra the screen opens in the route-preview state, 23 on shop and combined maps and
            // 13 on parking maps.
            ID_END = ID_END_OTHER;
        }

        if (ID_END_OTHER != null && mShowElevatorTip){
            showAlertToCloseEvator();
            if (MAP_TYPE == MapDataHelper.MAP_TYPE_SHOP || MAP_TYPE == MapDataHelper.MAP_TYPE_ALL) {
                MAP_PARKING_TYPE = 23;
            } else if (MAP_TYPE == MapDataHelper.MAP_TYPE_PARKING || MAP_TYPE == MapDataHelper.MAP_TYPE_ALL) {
                MAP_PARKING_TYPE = 13;
            }
            showShopViews();
        }
    }

    private void checkLocationButtonShow() {
        try {
            // Ends VISIBLE, so the location button shows in every mode.
            mButtonLocation.setVisibility(View.GONE);
            mButtonLocation.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every extra and picks the map: a floor id first, then a floor name, then the position
     * within getMapList(maptype). MAP_TYPE is set just before setMap, which branches on it.
     */
    private void getParamaters(Intent intent) {

        maptype = intent.getIntExtra("maptype", MapDataHelper.MAP_TYPE_ALL);
        bMineShowLine = intent.getBooleanExtra("showline", true);

        mParkingEmptyArea = intent.getStringExtra("area");
        mParkingEmptyFloorId = intent.getStringExtra("flooridDeji");
        int position = intent.getIntExtra("position", 0);
        String floorname = intent.getStringExtra("floorname");
        mShopSelectedAddress = intent.getStringExtra("shoplocation");

        Boolean canchangeposition = intent.getBooleanExtra(
                "canchangeposition", true);
        int floorid = intent.getIntExtra("floorid", 0);

        isLocation = intent.getBooleanExtra("isLocation", true);
        onlyParkingFloor = intent.getBooleanExtra("parkingfloor", false);
        if (maptype == MapDataHelper.MAP_TYPE_ALL) {
            isChild = intent.getBooleanExtra("isChild", false);
            isShowSelf = intent.getBooleanExtra("isShowSelf", false);
            if (isChild) {
                phoneMac = intent.getStringExtra("phoneMac");
            }
            position = intent.getIntExtra("position", 0);
            mShopSelectedId = intent.getLongExtra("selectid", 0);
            // This is only ever set to true here. Otherwise it keeps its previous value, which is
            // false on a new instance.
            if (mShopSelectedId != 0
                    || (mShopSelectedAddress != null && !mShopSelectedAddress
                    .equals(""))) {
                mScrollToShopSelectedIdFirst = true;
            }
            // canchangeposition lets a floor id replace the position extra; reloadCallback passes
            // false.
            floorid = intent.getIntExtra("floorid", 0);
            if (canchangeposition && floorid != 0) {
                position = new MapDataHelper(mActivity)
                        .getPositionByFloor(floorid, MapDataHelper.MAP_TYPE_ALL);
            }

        } else if (maptype == MapDataHelper.MAP_TYPE_SHOP) {
            checkIconStr = intent.getStringExtra("isCheckIcon");
            if (checkIconStr == null) {
                checkIconStr = "";
            }
            position = intent.getIntExtra("position", 0);
            mShopSelectedId = intent.getLongExtra("selectid", 0);
            if (mShopSelectedId != 0
                    || (mShopSelectedAddress != null && !mShopSelectedAddress.equals(""))) {
                mScrollToShopSelectedIdFirst = true;
            }
            floorid = intent.getIntExtra("floorid", 0);
            if (canchangeposition && floorid != 0) {
                position = new MapDataHelper(mActivity)
                        .getPositionByFloor(floorid, MapDataHelper.MAP_TYPE_SHOP);
            }
        } else if (maptype == MapDataHelper.MAP_TYPE_PARKING) {
            // Parking map. Without a floorid, this takes the floor of the spot that
            // getParkingMine loaded, if one is recorded.
            if (canchangeposition) {
                // Loads the saved spot, so a parking map opened without a floor id shows the
                // spot's floor.
                getParkingMine();
                if (floorid == 0 && mParkingMineInfo != null) {
                    floorid = mParkingMineInfo.getFloor_int();
                }
            }
            if (floorid != 0) {
                position = new MapDataHelper(mActivity)
                        .getPositionByFloor(floorid, MapDataHelper.MAP_TYPE_PARKING);
            }
        }
        MapDataInfo map = null;
        if (floorid != 0) {
            mapFloorId = floorid;
            map = new MapDataHelper(mActivity).getMapInfoByFloor(floorid);
        } else if (floorname != null && !floorname.equals("")) {
            map = new MapDataHelper(mActivity).getMapInfoByFloorname(floorname);
        }

        if (map == null) {
            List<MapDataInfo> mList = new MapDataHelper(mActivity)
                    .getMapList(maptype);
            if (mList != null && mList.size() > 0) {
                // Clamped into range: position 7 with three maps gives index 2, and -1 gives 0.
                position = Math.max(0, position);
                position = Math.min(mList.size() - 1, position);
                map = mList.get(position);

            }
        }
        MAP_TYPE = maptype;
        setMap(map, intent);

        // Read after setMap, so they only affect showMapVIew and later route steps.
        ID_END_OTHER = intent.getStringExtra("idend");
        mShowElevatorTip = intent.getBooleanExtra("elevator", false);
    }

    /**
     * Resets pan, zoom pivot and click point, drops the current fix, copies the map's metadata and
     * fits the map to the screen; a null map changes nothing.
     */
    private void setMap(MapDataInfo map, Intent intent) {
        if (map != null) {

            mOffsetYDrag = 0;
            mOffsetXDrag = 0;

            mOffsetX = 0;
            mOffsetY = 0;
            mZoomPointX = 0;
            mZoomPointY = 0;
            mClickPointX = 0;
            mClickPointY = 0;
            mLocationBean = null;

            mMapInfo_Floorid = map.getFloor_int();
            mMapInfo_FloorName = map.getFloor_string();

            // Only positive values from the map replace the static limits.
            MAX_ZOOM_SCALE = map.getMaxscale() > 0 ? map.getMaxscale()
                    : MAX_ZOOM_SCALE;
            MIN_ZOOM_SCALE = map.getMinscale() > 0 ? map.getMinscale()
                    : MIN_ZOOM_SCALE;
            mScaleStep = map.getScalestep() > 0 ? map.getScalestep()
                    : mScaleStep;

            mMapInfo_RandomLocation = map.getLocation_random();
            mMapInfo_FilePath = map.getSvg_filename();
            mMapInfo_MapUrl = map.getMap_url();
            mMapInfo_isAssetFile = map.getIsAssetFile();
            mMapInfo_Version = map.getVersion();

            // Fit to screen: the scale count is the larger of the map-to-screen ratios. A
            // 2160x1920 map on a 1080x1920 screen gives ratios 2 and 1, so the count is 2, mScale
            // 0.5, and MIN_ZOOM_SCALE is lowered to 0.5 if it was larger.
            try {
                double width = map.getWidth();
                float widthScreen = new ScreenUtils(mActivity).getScreenWidth();
                double widthScaleCount = width / widthScreen;
                double height = map.getHeight();
                float heightScreen = new ScreenUtils(mActivity)
                        .getScreenHeight();
                double heightScaleCount = height / heightScreen;
                if (width > 0 && height > 0) {
                    double scaleCount = Math.max(widthScaleCount,
                            heightScaleCount);

                    mDefaultScaleMiniumCount = (float) (scaleCount);
                    mScale = 1.0f / mDefaultScaleMiniumCount;
                    mScalePre = mScale;
                    if (MIN_ZOOM_SCALE > 1.0f / mDefaultScaleMiniumCount) {
                        MIN_ZOOM_SCALE = 1.0f / mDefaultScaleMiniumCount;
                    }
                }


                // Centres a smaller map: the spare width is halved and 300 added, the spare height
                // halved. For the 2160x1920 map at 0.5 the width margin is 0 and the height margin
                // (1920 - 960) / 2 = 480; a 1000x1920 map at scale 1 gets mOffsetX 40 + 300 = 340.
                double marginWidth = (widthScreen - mScale * width) / 2;
                if (marginWidth > 0) {
                    mOffsetX = (int) marginWidth + 300;
                }
                double marginHeight = (heightScreen - mScale * height) / 2;
                if (marginHeight > 0) {
                    mOffsetY = (int) marginHeight;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Shop and combined maps start in state 21; parking maps take the parkingtype extra,
            // 21 when missing.
            if (MapDataHelper.MAP_TYPE_SHOP == MAP_TYPE || MapDataHelper.MAP_TYPE_ALL == MAP_TYPE) { // 商场
                MAP_PARKING_TYPE = 21;
            } else { // 停车场
                int parkingtype = intent.getIntExtra("parkingtype", 21);
                MAP_PARKING_TYPE = parkingtype;
            }
        }
    }

    /**
     * 显示模式按钮view - 导航或停车场
     */
    private void showShopViews() {
        // Each branch sets the panels' visibility and rebinds their button listeners; states
        // outside 21 to 26, including the parking states, change nothing here.
        if (MAP_TYPE == MapDataHelper.MAP_TYPE_SHOP || MAP_TYPE == MapDataHelper.MAP_TYPE_ALL || MAP_TYPE == MapDataHelper.MAP_TYPE_PARKING) {
            if (MAP_PARKING_TYPE == 22) {// 商场选择起点终点
                mNavTipView.setVisibility(View.VISIBLE);
                mParkingViewNavigtorActive.setVisibility(View.GONE);
                mParkingViewNavigtorExit.setVisibility(View.GONE);
                mNavigtorMutifloorView.setVisibility(View.GONE);

                mParkingViewNull.setVisibility(View.GONE);
                mParkingViewSelect.setVisibility(View.GONE);
                try {
                    // Needs mSelectShopModel from the tap; its id goes into mShopSelectedId, which
                    // drawMap forwards, and a non-numeric id is caught and leaves the previous
                    // value.
                    mShopSelectedId = Long.valueOf(mSelectShopModel.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Button btn_action1 = (Button) mNavTipView
                        .findViewById(R.id.btn_action1);
                Button btn_action2 = (Button) mNavTipView
                        .findViewById(R.id.btn_action2);
                final String id2 = mSelectShopModel.getId();
                // With a positive fix the start button is hidden and ID_START cleared, so the fix
                // becomes the route start.
                if (mLocationBean != null
                        && mLocationBean.getmLocationLeft() > 0
                        && mLocationBean.getmLocationTop() > 0) {
                    btn_action1.setVisibility(View.INVISIBLE);
                    ID_START = null;
                } else {
                    // Set as start: records the tapped object and the drawn floor as the start;
                    // setNaviStartAndEnd requests a route only once ID_END is also set.
                    btn_action1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if(!FastClickUtil.isFastClick()){
                                ID_END_OTHER = null;
                                ID_START = id2;
                                FLOOR_START = mMapInfo_Floorid;
                                setNaviStartAndEnd();
                                mShopSelectedId = 0;
                                mShopSelectedAddress = null;
                                mHandler.sendEmptyMessage(WHAT_NAVTIP_HIDE);
                                clearClickPoint();
                            }
                        }
                    });
                }
                // Set as end: with a fix and no chosen start the route goes from the fix (state
                // 23); without a current fix the last fix on any floor is used; with neither, the
                // user is asked for a start; with a chosen start the route goes between the two
                // objects.
                btn_action2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if(!FastClickUtil.isFastClick()){
                            ID_END_OTHER = null;
                            ID_END = id2;
                            FLOOR_END = mMapInfo_Floorid;
                            mShopSelectedId = 0;
                            mShopSelectedAddress = null;
                            if (ID_START == null && mLocationBean != null
                                    && mLocationBean.getmLocationLeft() > 0
                                    && mLocationBean.getmLocationTop() > 0) {
                                MAP_PARKING_TYPE = 23;
                                FLOOR_START = mLocationBean.getFloor_int();
                                showShopViews();
                                startNavigationLineFromLocation(Long.parseLong(ID_END), false);
                            } else if (ID_START == null
                                    && (mLocationBean == null
                                    || mLocationBean.getmLocationLeft() == 0 || mLocationBean
                                    .getmLocationTop() == 0)) {
                                if (mLocationBeanTemp != null
                                        && mLocationBeanTemp.getmLocationLeft() != 0
                                        && mLocationBeanTemp.getmLocationTop() != 0) {
                                    FLOOR_START = mLocationBeanTemp.getFloor_int();
                                    setNaviStartAndEnd(mLocationBeanTemp);
                                } else if (ID_START == null) {
                                    showAlertSelectStartPoint();
                                }
                            } else {
                                setNaviStartAndEnd();
                            }
                            clearClickPoint();
                            mHandler.sendEmptyMessage(WHAT_NAVTIP_HIDE);
                        }
                    }
                });
            } else if (MAP_PARKING_TYPE == 23) {// 商场导航页面
                // Route preview: cancel drops the end and the line and returns to 21; start enters
                // state 24 and requests the route with canScroll true, which zeroes the offsets.
                mNavTipView.setVisibility(View.GONE);
                mParkingViewNavigtorActive.setVisibility(View.VISIBLE);
                mParkingViewNavigtorExit.setVisibility(View.GONE);
                mNavigtorMutifloorView.setVisibility(View.GONE);

                Button btn_action1 = (Button) mParkingViewNavigtorActive
                        .findViewById(R.id.btn_action1);
                Button btn_action2 = (Button) mParkingViewNavigtorActive
                        .findViewById(R.id.btn_action2);
                btn_action1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if(!FastClickUtil.isFastClick()){
                            MAP_PARKING_TYPE = 21;
                            showShopViews();
                            ID_END = null;
                            mListCoord = null;
                        }
                    }
                });
                btn_action2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if(!FastClickUtil.isFastClick()){
                            MAP_PARKING_TYPE = 24;
                            showShopViews();
                            startNavigationLineFromLocation(Long.parseLong(ID_END), true);
                        }
                    }
                });
            } else if (MAP_PARKING_TYPE == 24) {// 商场导航中页面
                // Active route: the exit button returns to 21 and requests the route once more
                // with canScroll false, which resets the scale to 1 and centres on the fix.
                bIsFirstNavigationActive = true;
                mNavTipView.setVisibility(View.GONE);
                mParkingViewNavigtorActive.setVisibility(View.GONE);
                mParkingViewNavigtorExit.setVisibility(View.VISIBLE);
                mNavigtorMutifloorView.setVisibility(View.GONE);

                Button btn_action1 = (Button) mParkingViewNavigtorExit
                        .findViewById(R.id.btn_action);
                btn_action1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if(!FastClickUtil.isFastClick()){
                            isDaoHang = false;
                            MAP_PARKING_TYPE = 21;
                            showShopViews();
                            bIsFirstNavigationActive = false;
                            startNavigationLineFromLocation(Long.parseLong(ID_END), false);
                        }
                    }
                });
                mActivity.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else if (MAP_PARKING_TYPE == 21) {
                // State 21 hides every panel.
                mNavTipView.setVisibility(View.GONE);
                mParkingViewNavigtorActive.setVisibility(View.GONE);
                mParkingViewNavigtorExit.setVisibility(View.GONE);
                mNavigtorMutifloorView.setVisibility(View.GONE);
                mParkingViewNull.setVisibility(View.GONE);
                mParkingViewSelect.setVisibility(View.GONE);
            } else if (MAP_PARKING_TYPE == 25) { // 跨层导航中
                // States 25 and 26 are set by naviMutiFloor for multi-floor and single-floor
                // routes.
                mNavTipView.setVisibility(View.GONE);
                mParkingViewNavigtorActive.setVisibility(View.GONE);
                mParkingViewNavigtorExit.setVisibility(View.GONE);
                mNavigtorMutifloorView.setVisibility(View.VISIBLE);
                mParkingViewNull.setVisibility(View.GONE);
                mParkingViewSelect.setVisibility(View.GONE);
            } else if (MAP_PARKING_TYPE == 26) { // 跨层导航退出
                mNavTipView.setVisibility(View.GONE);
                mParkingViewNavigtorActive.setVisibility(View.GONE);
                mParkingViewNavigtorExit.setVisibility(View.VISIBLE);
                mNavigtorMutifloorView.setVisibility(View.GONE);
                mParkingViewNull.setVisibility(View.GONE);
                mParkingViewSelect.setVisibility(View.GONE);
            }
        }
    }

	/**
	 * 显示停车相关的view
	 */
	private void showParkingViews() {
		// State 15, set by a tap on a parking or combined map, is handled for any map type; the
		// other states act only on parking and combined maps.
		if (MAP_PARKING_TYPE == 15) {// 店铺搜索

			mNavTipView.setVisibility(View.VISIBLE);
			mParkingViewNavigtorActive.setVisibility(View.GONE);
			mParkingViewNavigtorExit.setVisibility(View.GONE);
			mNavigtorMutifloorView.setVisibility(View.GONE);
			mParkingViewNull.setVisibility(View.GONE);
			mParkingViewSelect.setVisibility(View.GONE);
			try {
				mShopSelectedId = Long.valueOf(mSelectShopModel.getId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			Button btn_action1 = (Button) mNavTipView
					.findViewById(R.id.btn_action1);
			Button btn_action2 = (Button) mNavTipView
					.findViewById(R.id.btn_action2);
			final String id2 = mSelectShopModel.getId();

			// 有定位点优先使用定位点
			if (mLocationBean != null
					&& mLocationBean.getmLocationLeft() > 0
					&& mLocationBean.getmLocationTop() > 0) {
			// A positive fix hides the start button and clears ID_START, as in state 22.
			btn_action1.setVisibility(View.INVISIBLE);
			ID_START = null;
			} else {
				btn_action1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						if (FastClickUtil.isFastClick()) {// 防多次点击
							return;
						}
						ID_END_OTHER = null;
						ID_START = id2;
						FLOOR_START = mMapInfo_Floorid;
						setNaviStartAndEnd();
						mShopSelectedId = 0;
						mShopSelectedAddress = null;
						mHandler.sendEmptyMessage(WHAT_NAVTIP_HIDE);
						clearClickPoint();
					}
				});
			}
			btn_action2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					if (FastClickUtil.isFastClick()) {// 防多次点击
						return;
					}
					ID_END_OTHER = null;
					ID_END = id2;
					FLOOR_END = mMapInfo_Floorid;
					mShopSelectedId = 0;
					mShopSelectedAddress = null;
					// 无导航起点 使用定位点作为导航起点
					if (ID_START == null && mLocationBean != null
							&& mLocationBean.getmLocationLeft() > 0
							&& mLocationBean.getmLocationTop() > 0) {
						// showShopViews has no branch for 15, and the WHAT_NAVTIP_HIDE sent below
						// then moves 15 back to 10.
						MAP_PARKING_TYPE = 15;
						FLOOR_START = mLocationBean.getFloor_int();
						showShopViews();
						startNavigationLineFromLocation(Long.parseLong(ID_END), false);
						
					} else if (ID_START == null
							&& (mLocationBean == null
									|| mLocationBean.getmLocationLeft() == 0 || mLocationBean
									.getmLocationTop() == 0)) {

						// 缓存中有点将缓存点设置为起点 使用缓存数据计算导航线
						if (mLocationBeanTemp!= null
								&&mLocationBeanTemp.getmLocationLeft() != 0
								&&mLocationBeanTemp.getmLocationTop() != 0) {
							FLOOR_START = mLocationBeanTemp.getFloor_int();
							setNaviStartAndEnd(mLocationBeanTemp);
						} else {
							// 无定位点 提示设置起点
							if (ID_START == null) {
								showAlertSelectStartPoint();
							}
						}
					} else {
						// 此类情况为 有定位点或导航起点
						setNaviStartAndEnd();
					}
					clearClickPoint();
					// 优先使用定位点作为起点 无定位点则取上一次选中点为起点或提示起点
					mHandler.sendEmptyMessage(WHAT_NAVTIP_HIDE);
				}
			});
		} else {
			if (MAP_TYPE == MapDataHelper.MAP_TYPE_PARKING || MAP_TYPE == MapDataHelper.MAP_TYPE_ALL) {
				// Empty-space mode: fetches empty spaces once per instance and shows the first-use
				// tip when no route is set. The route button needs a tapped space and a previous
				// fix with non-zero Pre coordinates; without a space it repeats the tip, without a
				// fix it offers the elevator prompt.
				if (MAP_PARKING_TYPE == 10) {// 空车位
					getParkingKong();
					if (ID_START == null && ID_END == null) {
						mHandler.sendEmptyMessage(WHAT_PARKING_NULL_INITTIPS);
						clearNaviStartAndEnd();
					}
					mParkingViewNavigtorActive.setVisibility(View.GONE);
					mParkingViewNavigtorExit.setVisibility(View.GONE);
					mParkingViewNull.setVisibility(View.GONE);
					mNavTipView.setVisibility(View.GONE);

					Button btn_action = (Button) mParkingViewNull
							.findViewById(R.id.btn_action);
					btn_action.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							if (FastClickUtil.isFastClick()) {// 防多次点击
								return;
							}

							if (mParkingNullSelectId <= 0&& mParkingNotNullSelectId <= 0) {
								AppMsg appMsg = AppMsg.makeText(mActivity, "提示:绿色车位是空车位，可选择车位进行路线导航。", AppMsg.STYLE_INFO);
								appMsg.setAnimation(android.R.anim.slide_in_left,
										android.R.anim.slide_out_right);
								appMsg.setDuration(2500);

								AppMsg.cancelAll();
								appMsg.show();
							} else if (mLocationBean != null&& mLocationBean.getmLocationLeftPre() != 0&& mLocationBean.getmLocationTopPre() != 0) {
								MAP_PARKING_TYPE = 15;
								showParkingViews();
								if (mParkingNullSelectId > 0) {
									startNavigationLineFromLocation(mParkingNullSelectId, false);
								} else {
									startNavigationLineFromLocation(mParkingNotNullSelectId, false);
								}

							} else {
								showAlertCantShowNaviLine();
							}
						}
					});
				} else if (MAP_PARKING_TYPE == 15) {
					// Route preview for a tapped space: cancel clears both selections and the line
					// and returns to 10; start moves to 16 and requests the route with scrolling.
					// checkWiFiIsConnectedToSmall shows a dialog when not on the mall WiFi.
					checkWiFiIsConnectedToSmall();
					mParkingViewNavigtorActive.setVisibility(View.VISIBLE);
					mParkingViewNavigtorExit.setVisibility(View.GONE);
					mParkingViewNull.setVisibility(View.GONE);
					Button btn_action1 = (Button) mParkingViewNavigtorActive
							.findViewById(R.id.btn_action1);
					Button btn_action2 = (Button) mParkingViewNavigtorActive
							.findViewById(R.id.btn_action2);
					
					btn_action1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							if (FastClickUtil.isFastClick()) {// 防多次点击
								return;
							}
							MAP_PARKING_TYPE = 10;
							showParkingViews();
							mParkingNullSelectId = 0;
							mParkingNotNullSelectId = 0;
							mListCoord = null;
						}
					});
					btn_action2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							if (FastClickUtil.isFastClick()) {// 防多次点击
								return;
							}
							MAP_PARKING_TYPE = 16;
							showParkingViews();
							if (mParkingNullSelectId > 0) {
								startNavigationLineFromLocation(mParkingNullSelectId, true);
							} else {
								startNavigationLineFromLocation(mParkingNotNullSelectId, true);
							}

						}
					});
				} else if (MAP_PARKING_TYPE == 16) {
					// Active route to a space; exit returns to 10 and requests the route again
					// without scrolling.
					mParkingViewNavigtorActive.setVisibility(View.GONE);
					mParkingViewNavigtorExit.setVisibility(View.VISIBLE);
					mParkingViewNull.setVisibility(View.GONE);
					Button btn_action1 = (Button) mParkingViewNavigtorExit
							.findViewById(R.id.btn_action);
					btn_action1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							if (FastClickUtil.isFastClick()) {// 防多次点击
								return;
							}
							MAP_PARKING_TYPE = 10;
							showParkingViews();
							if (mParkingNullSelectId > 0) {
								startNavigationLineFromLocation(mParkingNullSelectId, false);
							} else {
								startNavigationLineFromLocation(mParkingNotNullSelectId, false);
							}
						}
					});

				} else if (MAP_PARKING_TYPE == 11) {// 停车
					// Choose-my-spot mode: a location request without a route, a WiFi check, the
					// confirm panel and a sticky tip. A saved spot is preloaded as the pending
					// choice, so confirming without a tap keeps it with a new time.
					bLocationFlag = true;
					getLocation(false);
					checkWiFiIsConnectedToSmall();
					mParkingViewNavigtor.setVisibility(View.GONE);
					mParkingViewNavigtorActive.setVisibility(View.GONE);
					mParkingViewNavigtorExit.setVisibility(View.GONE);
					mParkingViewSelect.setVisibility(View.VISIBLE);

					Button btn_action = (Button) mParkingViewSelect
							.findViewById(R.id.btn_action);
					btn_action.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							if (FastClickUtil.isFastClick()) {// 防多次点击
								return;
							}
							// Confirm needs a pending id and name; it saves them, moves to 12 and
							// clears the pending copy both here and in storage.
							if (mParkingMineIDTemp != 0
									&& mParkingMineNameTemp != null) {
								setParkingMine(mParkingMineIDTemp,mParkingMineNameTemp);
								MAP_PARKING_TYPE = 12;
								showParkingViews();
								mParkingMineIDTemp = 0;
								mParkingMineNameTemp = null;
								MapActivityHelper tempHelper =  new MapActivityHelper(); 
								tempHelper.clearParkingMineTemp(mActivity);
								mHandler.sendEmptyMessage(WHAT_PARKING_MINE_CANCEL_MSG);				
							} else {
								mHandler.sendEmptyMessage(WHAT_PARKING_MINE_CHOSE_TIPS);
							}

						}
					});
					getParkingMine();
					if (mParkingMineInfo!= null && mParkingMineID > 0) {
						mParkingMineIDTemp = mParkingMineInfo.getParking_id();
						mParkingMineNameTemp = mParkingMineInfo.getParking_string();
						MapActivityHelper tempHelper =  new MapActivityHelper(); 
						tempHelper.setParkingMineTemp(mActivity, mParkingMineInfo);
					}
					clearNaviStartAndEnd();
					mHandler.sendEmptyMessage(WHAT_PARKING_MINE_CHOSE_TIPS);
					if (bIsFirstSelectMine) {
						bIsFirstSelectMine = false;
					}
				} else if (MAP_PARKING_TYPE == 12) {// 停车相关
																	
					// Saved-spot mode: button 1 returns to 11 to choose again; button 2 needs a
					// previous fix and starts the route preview (13). When bMineShowLine is false
					// the route button is hidden and, with no spot saved, the WiFi check runs.
					getParkingMine();

					mParkingViewSelect.setVisibility(View.GONE);
					mParkingViewNavigtorActive.setVisibility(View.GONE);
					mParkingViewNavigtorExit.setVisibility(View.GONE);
					mParkingViewNavigtor.setVisibility(View.VISIBLE);

					Button btn_action1 = (Button) mParkingViewNavigtor
							.findViewById(R.id.btn_action1);
					Button btn_action2 = (Button) mParkingViewNavigtor
							.findViewById(R.id.btn_action2);
					if (!bMineShowLine) {
						btn_action2.setVisibility(View.GONE);
						if (mParkingMineInfo == null || mParkingMineID <= 0) {
							checkWiFiIsConnectedToSmall();
						}

					}

					btn_action1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							if (FastClickUtil.isFastClick()) {// 防多次点击
								return;
							}

							MAP_PARKING_TYPE = 11;
							showParkingViews();

						}
					});

					btn_action2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							if (FastClickUtil.isFastClick()) {// 防多次点击
								return;
							}
							if (mLocationBean != null
									&& mLocationBean.getmLocationLeftPre() != 0
									&& mLocationBean.getmLocationTopPre() != 0) {
								MAP_PARKING_TYPE = 13;
								showParkingViews();
								startNavigationLineFromLocation(mParkingMineID,false);
							} else {
								showAlertCantShowNaviLine();
							}
						}
					});
					if (bIsFirstSelectMine) {
						bIsFirstSelectMine = false;
					}
				} else if (MAP_PARKING_TYPE == 13) {
					// Route preview to the saved spot: cancel zeroes mParkingMineID in memory
					// only, after the state 12 refresh, so it stays 0 until the next
					// getParkingMine reloads it; start moves to 14 with scrolling.
					checkWiFiIsConnectedToSmall();

					mParkingViewSelect.setVisibility(View.GONE);
					mParkingViewNavigtorActive.setVisibility(View.VISIBLE);
					mParkingViewNavigtorExit.setVisibility(View.GONE);
					mParkingViewNavigtor.setVisibility(View.GONE);

					Button btn_action1 = (Button) mParkingViewNavigtorActive
							.findViewById(R.id.btn_action1);
					Button btn_action2 = (Button) mParkingViewNavigtorActive
							.findViewById(R.id.btn_action2);
					
					btn_action1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							if (FastClickUtil.isFastClick()) {// 防多次点击
								return;
							}
							MAP_PARKING_TYPE = 12;
							showParkingViews();
							mParkingMineID = 0;
							mListCoord = null;
						}
					});
					btn_action2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							if (FastClickUtil.isFastClick()) {// 防多次点击
								return;
							}
							MAP_PARKING_TYPE = 14;
							showParkingViews();
							startNavigationLineFromLocation(mParkingMineID, true);

						}
					});
					getParkingMine();
				} else if (MAP_PARKING_TYPE == 14) {
					// Active route to the saved spot; exit returns to 12 and requests the route
					// again without scrolling. bIsFirstNavigationActive is set true on entry and
					// false on exit before that last request.
					bIsFirstNavigationActive = true;

					mParkingViewSelect.setVisibility(View.GONE);
					mParkingViewNavigtorActive.setVisibility(View.GONE);
					mParkingViewNavigtorExit.setVisibility(View.VISIBLE);
					mParkingViewNavigtor.setVisibility(View.GONE);
					Button btn_action1 = (Button) mParkingViewNavigtorExit
							.findViewById(R.id.btn_action);
					btn_action1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							if (FastClickUtil.isFastClick()) {// 防多次点击
								return;
							}
							MAP_PARKING_TYPE = 12;
							showParkingViews();
							bIsFirstNavigationActive = false;
							startNavigationLineFromLocation(mParkingMineID,false);
						}
					});
					getParkingMine();
					mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		}
	}

	
	public void onDestroy() {
		super.onDestroy();
		// Clearing bThreadFlag ends both loops at their next check; the stop calls sit in a try
		// because Thread.stop may throw. The receiver from onCreate is removed last.
		bThreadFlag = false;
		L.i("MapActivity", "onDestroy:" + bThreadFlag);
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		
		try {
			if (mMapThread != null) {
				mMapThread.stop();
			}
			if (mLocThread != null) {
				mLocThread.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		unregisterReceiver();

	}

	public void onPause() {
		super.onPause();
		// Ends the draw, location and heartbeat loops; onResume restarts them.
		bThreadFlag = false;
		mFlagHeartBeat = false;
		L.i("MapActivity", "onPause:" + bThreadFlag);
	}

	public void onResume() {
		super.onResume();
		// Fills mMAC once; onResume is also called directly by the receiver and by reloadCallback.
		getLocalMacAddress();
		bThreadFlag = true;
		mFlagHeartBeat = true;
		startThreadFreshNetwork();
		// The surface may have stayed alive while paused, so surfaceCreated will not start the
		// threads that the pause ended.
		if (mSurfaceHolder != null && mSurfaceHolder.getSurface() != null
				&& mSurfaceHolder.getSurface().isValid()) {
			if (mMapThread == null || !mMapThread.isAlive()) {
				mMapThread = new MapThread();
				mMapThread.start();
			}
			if (mLocThread == null || !mLocThread.isAlive()) {
				mLocThread = new LocationThread();
				mLocThread.start();
			}
		}
		L.i("MapActivity", "onResume:" + bThreadFlag);
	}

	public void onSaveInstanceState(Bundle outState) {
		// Keys match those read in onCreate. mNaviPointBean and mParkingMineInfo are stored with
		// putSerializable, so their classes must stay Serializable; route coordinates and location
		// fixes are not saved.
		outState.putFloat("mScale", mScale);
		outState.putFloat("mScalePre", mScalePre);
		outState.putFloat("mCenterPointX", mCenterPointX);
		outState.putFloat("mCenterPointY", mCenterPointY);
		outState.putFloat("mCenterPointSVGX", mCenterPointSVGX);
		outState.putFloat("mCenterPointSVGY", mCenterPointSVGY);
		outState.putFloat("mZoomPointX", mZoomPointX);// 缩放点X
		outState.putFloat("mZoomPointY", mZoomPointY);// 缩放点Y

		outState.putInt("mOffsetX", mOffsetX);
		outState.putInt("mOffsetY", mOffsetY);
		outState.putInt("mOffsetYPre", mOffsetYPre);
		outState.putInt("mOffsetXPre", mOffsetXPre);


		outState.putLong("mParkingMineID", mParkingMineID);//我的停车ID
		outState.putLong("mParkingMineIDTemp", mParkingMineIDTemp);//我选中停车ID
		outState.putLong("mParkingNullSelectId", mParkingNullSelectId);//我选中空车位ID
		outState.putLong("mParkingNotNullSelectId",mParkingNotNullSelectId);//我选中非空车位ID
		outState.putLong("mShopSelectedId", mShopSelectedId);//我选中店铺ID

		outState.putString("mShopSelectedAddress", mShopSelectedAddress);//我选中地址
		outState.putInt("mSurfaceHeight", mSurfaceHeight);
		outState.putInt("mSurfaceWidth", mSurfaceWidth);

		outState.putInt("MAP_PARKING_TYPE", MAP_PARKING_TYPE);
		outState.putInt("MAP_TYPE", MAP_TYPE);
		outState.putString("mClickObjectID", mClickObjectID);// 点击对象ID
		outState.putSerializable("mNaviPointBean", mNaviPointBean);
		outState.putSerializable("mParkingMineInfo", mParkingMineInfo);// 我的停车详情
		outState.putString("mParkingMineNameTemp", mParkingMineNameTemp);// 我选中停车名称

		outState.putBoolean("bIsFirstLoading", bIsFirstLoading);

		outState.putString("ID_END", ID_END);// 导航终点
		outState.putString("ID_START", ID_START);// 导航起点

		outState.putBoolean("bIsFirstLocationError", bIsFirstLocationError);// 用于判断是否第一次错误
		outState.putBoolean("bIsFirstChildLocationError",bIsFirstChildLocationError);// 用于判断是否第一次错误
		outState.putBoolean("bIsFirstNavigationError",bIsFirstNavigationError);// 用于判断是否第一次错误
		outState.putInt("mIntLocationCount", mIntLocationCount);
		super.onSaveInstanceState(outState);
		L.i("MapActivity", "onSaveInstanceState:" + bThreadFlag);
	}

    // -----------------------------------------------------
    private void setMatrixOfMap() {
        // Builds the frame transform: translate by the clamped offsets, then scale about the
        // pivot, so a map point p lands at pivot + scale * (p + offset - pivot). With scale 2,
        // pivot (540, 960) and offset (100, 0), map x 0 is drawn at 540 + 2 * (100 - 540) = -340.
        try {
            Matrix matrix = new Matrix();
            // 设置偏移量
            if (mOffsetY != 0 || mOffsetX != 0) {
                // Offsets are clamped only once an SVG exists, since the limits use its size.
                if (svg != null) {
                    checkOffsetBorder();
                    matrix.postTranslate(mOffsetX, mOffsetY);
                    L.i("MapActivity", "matrix.postTranslate");
                    mOffsetXPre = mOffsetX;
                    mOffsetYPre = mOffsetY;
                }
            }
            // 设置缩放比例
            if (mScale > 0) {
                // Clamping here also refreshes the zoom buttons through the handler.
                checkCurrentScale();
                // 判断缩放中心点
                if (mZoomPointX < 0) {
                    mZoomPointX = (mSurfaceWidth / 2);
                }
                if (mZoomPointY < 0) {
                    mZoomPointY = (mSurfaceHeight / 2);
                }

                // The first frame after a map load scales about the origin, except in parking
                // states 10 and 11, which keep the pivot set by the first location fix.
                if (bIsFirst) {
                    if (MAP_PARKING_TYPE == 10 || MAP_PARKING_TYPE == 11) {
                        matrix.postScale(mScale, mScale, mZoomPointX, mZoomPointY);
                        L.i("MapActivity", "matrix.postScale");
                    } else {
                        matrix.postScale(mScale, mScale, 0, 0);
                        L.i("MapActivity", "matrix.postScale");
                    }
                } else {
                    matrix.postScale(mScale, mScale, mZoomPointX, mZoomPointY);
                    L.i("MapActivity", "matrix.postScale");
                }

                // Recording the drawn scale lets MapThread stop redrawing once nothing changes.
                mScalePre = mScale;
                L.i("MapActivity", "mScalePre = mScale");
            }
            // Replaces the whole canvas matrix, so everything drawn afterwards is in map
            // coordinates.
            canvas.setMatrix(matrix);
            L.i("MapActivity", "canvas.setMatrix");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 验证偏移量，不可在屏幕外
    private void checkOffsetBorder() {
        // Clamps the offsets: right and down at most half the surface; left and up by the gap
        // between the unscaled surface and the SVG, plus the centre shift from updateZoom, plus a
        // third of the surface. Surface width 1080, scale 1, an SVG 2000 wide and no shift give
        // 920 + 360 = 1280, so mOffsetX stays within [-1280, 540].
        float canHeight, canWidth;

        if (MAP_PARKING_TYPE == 14 || MAP_PARKING_TYPE == 16) {

        } else if (MAP_PARKING_TYPE == 24) {

        } else {

        }

        // Nothing is clamped until the SVG has a size.
        if (svg.getWidth() <= 0 || svg.getHeight() <= 0)
            return;

        // 当前窗口中心在缩放svg图中的位置
        float pX = mCenterPointSVGX - mCenterPointX;
        float pY = mCenterPointSVGY - mCenterPointY;
        float mScaleWidth = svg.getWidth();
        float mScaleHeight = svg.getHeight();

        // 左上角向左最大位移
        canWidth = (Math.abs((mSurfaceWidth / mScale) - mScaleWidth) + pX / mScale) + (mSurfaceWidth / 3);
        // 左上角向上最大位移
        canHeight = (Math.abs((mSurfaceHeight / mScale) - mScaleHeight) + pY / mScale) + (mSurfaceHeight / 3);

        L.i("MapActivity", "mScaleHeight:" + mScaleHeight + ",mWindowHeight/scale:" + (mSurfaceHeight / mScale)
                + ",canHeight:" + canHeight);

        if (mOffsetX < 0) // 向左移动
        {
            if (mOffsetX < (int) (0 - canWidth))// 左上角向左最大的位移
                mOffsetX = (int) (0 - canWidth);
        } else if (mOffsetX >= 0) // 向右移动
        {

            // The assignment inside the test reuses canWidth as the right limit, so the value
            // printed below is this limit for a rightward offset; canHeight works the same way.
            if (mOffsetX > (canWidth = mSurfaceWidth / 2))// 左上角向右最大的位移
                mOffsetX = (int) (canWidth);
        }

        if (mOffsetY < 0) // 向上移动
        {
            if (mOffsetY < (int) (0 - canHeight)) // 左上角向上最大的位移
                mOffsetY = (int) (0 - canHeight);
        } else if (mOffsetY >= 0) // 向下移动
        {
            if (mOffsetY > (canHeight = mSurfaceHeight / 2)) // 左上角向下最大的位移
                mOffsetY = (int) (canHeight);
        }

        L.i(
                "MapActivity",
                "canWidth:" + canWidth + ",canHeight:" + canHeight + ",offsetX:" + mOffsetX + ",offsetY:" + mOffsetY
                        + ",");
    }

    /**
     * 获得定位位置
     */
    private void getLocation(Boolean bGetNavigatorLine) {
        // Shifts the last fix into the Pre and Temp fields of both beans before asking for a new
        // one, so Pre lags one fix behind; scrolling, zoom pivots and route checks use Pre. Random
        // mode makes up a fix at once, real mode asks LocationHelper and handles the answer in
        // callbacks.
        if (bLocationFlag) {
            LocationBean locationBean = mLocationBean;
            if (locationBean == null) {
                locationBean = new LocationBean();
                mLocationBean = locationBean;
            } else {
                locationBean.setmLocationTopPre(locationBean.getmLocationTop());
                locationBean.setmLocationLeftPre(locationBean.getmLocationLeft());
                locationBean.setmLocationTopTemp(locationBean.getmLocationTop());
                locationBean.setmLocationLeftTemp(locationBean.getmLocationLeft());
            }

            if (mChildLocationBean == null) {
                mChildLocationBean = new LocationBean();
            } else {
                mChildLocationBean.setmLocationTopPre(mChildLocationBean.getmLocationTop());
                mChildLocationBean.setmLocationLeftPre(mChildLocationBean.getmLocationLeft());
                mChildLocationBean.setmLocationTopTemp(mChildLocationBean.getmLocationTop());
                mChildLocationBean.setmLocationLeftTemp(mChildLocationBean.getmLocationLeft());
            }

            if (mMapInfo_RandomLocation) {
                // 随机定位
                Random rand = new Random();

                if (MAP_TYPE == MapDataHelper.MAP_TYPE_SHOP || MAP_TYPE == MapDataHelper.MAP_TYPE_ALL) // 素材
                {
                    // Shop and combined maps: x is 579 plus 10 per earlier fix, minus up to 39,
                    // plus up to 14; with count 0 and draws 20 and 5 that is 564. y is 543 to 557,
                    // and the floor is always 3.
                    locationBean.setmLocationLeft((float) (579 + mIntLocationCount * 10 - rand.nextInt(40)
                            + rand.nextInt(15)));
                    locationBean.setmLocationTop((float) (543 + rand.nextInt(15)));
                } else if (MAP_TYPE == MapDataHelper.MAP_TYPE_PARKING || MAP_TYPE == MapDataHelper.MAP_TYPE_ALL) // 素材
                {
                    // Parking maps drift right only: x is 579 + 10 * count + 0 to 14, y is 529 to
                    // 543.
                    locationBean.setmLocationLeft((float) (579 + mIntLocationCount * 10 + rand.nextInt(15)));
                    locationBean.setmLocationTop((float) (543 - rand.nextInt(15)));
                }
                locationBean.setFloor_int(3); // 默认为三层

                // The random coordinates are always positive, so the else below runs in every
                // state other than 10 and 11.
                if (locationBean != null && locationBean.getmLocationLeft() > 0
                        && locationBean.getmLocationTop() > 0
                        && (MAP_PARKING_TYPE == 10 || MAP_PARKING_TYPE == 11)) {
                    if (mIntLocationCount == 0) {
                        // 第一次定位时，设置缩放最大倍数
                        mScalePre = mScale;
                        mScale = MAX_ZOOM_SCALE;

                        // 设置缩放点
                        mZoomPointX = locationBean.getmLocationLeft();
                        mZoomPointY = locationBean.getmLocationTop();

                        // 标识第一次执行
                        MapFragment.this.mHandler.sendEmptyMessage(WHAT_SETTOUCHLISTER);
                    }
                } else {
                    // 如果定位成功，则开始检测是否需要导航
                    if (bGetNavigatorLine) {
                        // 获得当前终点和起点的位置，重新规划路径
                        bIsLocating = true;
                        this.setNaviStartAndEnd();
                    }
                }
                mIntLocationCount++;
            } else {
                // 真实定位
                if (locationHelper == null) {
                    locationHelper = new LocationHelper(mActivity);
                }
                // Child mode makes two requests per call: the child's device by phoneMac and the
                // user's own by its MAC. The user's result is passed with isChild true, so it
                // updates the fix but skips prompts, routes and the zoom.
                if (isChild) {
                    locationHelper.locationOnce(phoneMac, new LocationCallback() {
                        @Override
                        public void locationEnd(CoordinateBean mCoordinateBean) {
                            if (mCoordinateBean != null) {
                                locationSuccessForChild(mCoordinateBean, bGetNavigatorLine);
                            } else {
                                // 只提示一次
                                if (bIsFirstChildLocationError) {
                                    MapFragment.this.mHandler.sendEmptyMessage(WHAT_CHILDLOCATTONEROR);
                                }
                            }
                        }
                    });
                    locationHelper.locationOnce(MapConfig.getMAC(mActivity), new LocationCallback() {
                        @Override
                        public void locationEnd(CoordinateBean mCoordinateBean) {
                            if (mCoordinateBean != null) {
                                locationSuccess(mCoordinateBean, bGetNavigatorLine, true);
                            }
                        }
                    });
                } else {
                    // Without a result, the error is sent only while bIsFirstLocationError is
                    // true.
                    locationHelper.locationOnce(MapConfig.getMAC(mActivity), new LocationCallback() {
                        @Override
                        public void locationEnd(CoordinateBean mCoordinateBean) {
                            if (mCoordinateBean != null) {
                                locationSuccess(mCoordinateBean, bGetNavigatorLine, false);
                            } else {
                                // 只提示一次
                                if (bIsFirstLocationError) {
                                    MapFragment.this.mHandler.sendEmptyMessage(WHAT_LOCATIONERROR);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * The floor z is compared as text with the drawn floor id. Another floor drops mLocationBean
     * and, for the user's own fix, prompts from the second such fix on, once per new floor. The
     * Temp bean always takes the fix with its floor data.
     */
    private void locationSuccess(CoordinateBean mCoordinateBean, boolean bGetNavigatorLine, boolean isChild) {
        try {
            // Z坐标所在楼层
            String z = mCoordinateBean.getZ();
            MapDataInfo map = null;
            try {
                // A non-numeric or null z makes Integer.valueOf throw and leaves map null; the fix
                // is still stored, without floor data.
                map = new MapDataHelper(mActivity).getMapInfoByFloor(Integer.valueOf(z));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (z == null || !z.equals( mMapInfo_Floorid + "")) {
                if (!isChild) {
                    // 不是本层
                    mLocationOtherFloorCount++;
                    // 2次后才判断是否需要弹出提示框要切换楼层
                    if (mLocationOtherFloorCount >= 2) {
                        if (mLocationOtherFloorTipPre == null
                                || !mLocationOtherFloorTipPre.equals(z)) {
                            mLocationOtherFloorTipPre = z;
                            if (isLocation) {
                                showAlertChangeFloor();
                            }
                        }
                    }
                }
                this.mLocationBean = null;
            } else {
                try {
                    // If an off-floor result set mLocationBean to null since the last getLocation,
                    // this throws and the catch skips the update.
                    mLocationBean.setmLocationTop(Float.valueOf(mCoordinateBean.getY()));
                    mLocationBean.setmLocationLeft(Float.valueOf(mCoordinateBean.getX()));
                    if (map != null) {
                        mLocationBean.setFloor(map.getFloor_string());
                        mLocationBean.setFloor_int(map.getFloor_int());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (mLocationBeanTemp == null) {
                mLocationBeanTemp = new LocationBean();
            }
            try {
                mLocationBeanTemp.setmLocationTop(Float.valueOf(mCoordinateBean.getY()));
                mLocationBeanTemp.setmLocationLeft(Float.valueOf(mCoordinateBean.getX()));
                if (map != null) {
                    mLocationBeanTemp.setFloor(map.getFloor_string());
                    mLocationBeanTemp.setFloor_int(map.getFloor_int());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The isChild parameter hides the field: true here means the user's own fix in child mode,
        // which skips the route refresh, the first-fix zoom and the counter.
        if (!isChild) {
            if (mLocationBean != null && mLocationBean.getmLocationLeft() > 0 && mLocationBean.getmLocationTop() > 0) {
                // 如果定位成功，则开始检测是否需要导航
                if (bGetNavigatorLine) {
                    // 获得当前终点和起点的位置，重新规划路径
                    this.setNaviStartAndEnd();
                    bIsLocating = true;
                }
                // Only in parking states 10 and 11 does the first fix zoom to MAX_ZOOM_SCALE about
                // the fix and rebuild the touch listener.
                if (MAP_PARKING_TYPE == 10 || MAP_PARKING_TYPE == 11) {
                    if (mIntLocationCount == 0) {
                        // 第一次定位时，设置缩放最大倍数
                        mScalePre = mScale;
                        mScale = MAX_ZOOM_SCALE;
                        // 设置缩放点
                        mZoomPointX = mLocationBean.getmLocationLeft();
                        mZoomPointY = mLocationBean.getmLocationTop();

                        // 标识第一次执行
                        MapFragment.this.mHandler.sendEmptyMessage(WHAT_SETTOUCHLISTER);
                    }
                }
            }
            mIntLocationCount++;
        }
    }

    /**
     * Same floor test for the child's fix; it shares the off-floor counter and last prompted floor
     * with the user's fixes. Unlike locationSuccess, a route is requested whenever asked, even
     * after an off-floor fix.
     */
    private void locationSuccessForChild(CoordinateBean mCoordinateBean, boolean bGetNavigatorLine) {
        try {
            // Z坐标所在楼层
            String z = mCoordinateBean.getZ();
            MapDataInfo map = null;
            try {
                map = new MapDataHelper(mActivity).getMapInfoByFloor(Integer.valueOf(z));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (z == null || !z.equals( mMapInfo_Floorid + "")) {
                // 不是本层
                mLocationOtherFloorCount++;
                // 2次后才判断是否需要弹出提示框要切换楼层
                if (mLocationOtherFloorCount >= 2) {
                    if (mLocationOtherFloorTipPre == null
                            || !mLocationOtherFloorTipPre.equals(z)) {
                        mLocationOtherFloorTipPre = z;
                        showAlertChangeFloorForChild();
                    }
                }
                this.mChildLocationBean = null;
            } else {
                try {
                    mChildLocationBean.setmLocationTop(Float.valueOf(mCoordinateBean.getY()));
                    mChildLocationBean.setmLocationLeft(Float.valueOf(mCoordinateBean.getX()));
                    if (map != null) {
                        mChildLocationBean.setFloor(map.getFloor_string());
                        mChildLocationBean.setFloor_int(map.getFloor_int());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (mChildLocationBeanTemp == null) {
                mChildLocationBeanTemp = new LocationBean();
            }
            try {
                mChildLocationBeanTemp.setmLocationTop(Float.valueOf(mCoordinateBean.getY()));
                mChildLocationBeanTemp.setmLocationLeft(Float.valueOf(mCoordinateBean.getX()));
                if (map != null) {
                    mChildLocationBeanTemp.setFloor(map.getFloor_string());
                    mChildLocationBeanTemp.setFloor_int(map.getFloor_int());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 如果定位成功，则开始检测是否需要导航
        if (bGetNavigatorLine) {
            // 获得当前终点和起点的位置，重新规划路径
            this.setNaviStartAndEnd();
            bIsLocating = true;
        }
        mIntLocationCount++;
    }

    private void getNavigatorLine() {
        // && binds tighter than ||, so this returns when there is no point bean, or when no end id
        // is set outside child mode. Three request forms follow: both positions in child
        // navigation, a start coordinate with an end id when both start coordinates are positive,
        // or two object ids, which needs a start id.
        if (mNaviPointBean == null || mNaviPointBean.getIdend() == null && !isChild) {
            return;
        }
        // 3 s timeouts, no retry and no caching.
        HttpUtils http = new HttpUtils(3 * 1000);
        http.configRequestRetryCount(0);
        http.configSoTimeout(3 * 1000);
        http.configDefaultHttpCacheExpiry(0);
        String url;
        if (isChild && isDaoHang) {
            url = "https://m.mall.example/MallMapServer/navigation?signaling=4&pointS="
                    + mNaviPointBean.getmNavStartPointX() + "," + mNaviPointBean.getmNavStartPointY() + "," + mNaviPointBean.getFloorStart() + "," + LibraryMallHelper.getMallId(mActivity) + "&pointE="
                    + mNaviPointBean.getmNavEndPointX() + "," + mNaviPointBean.getmNavEndPointY() + "," + mNaviPointBean.getFloorEnd() + "," + LibraryMallHelper.getMallId(mActivity);
        } else if (mNaviPointBean != null && Math.min(mNaviPointBean.getmNavStartPointX(), mNaviPointBean.getmNavStartPointY()) > 0) {
            // 点坐标形式 signaling=1&point=x,y,floor,mallId&id2=ID&z1=零落点所在楼层&z2=Id所在楼层
            url = "https://m.mall.example/MallMapServer/navigation?signaling=1&point=" + mNaviPointBean.getmNavStartPointX() + "," + mNaviPointBean.getmNavStartPointY() + "," +
                    mNaviPointBean.getFloorStart() + "," + LibraryMallHelper.getMallId(mActivity) + "&id2=" + ID_END + "&z1=" + mMapInfo_Floorid + "&z2=" + mNaviPointBean.getFloorEnd();
        } else {
            if (mNaviPointBean.getIdstart() == null) {
                return;
            }
            url = "https://m.mall.example/MallMapServer/navigation?signaling=1&id1=" + ID_START + "&id2=" + ID_END + "&z1=" + mNaviPointBean.getFloorStart()
                    + "&z2=" + mNaviPointBean.getFloorEnd();
        }
        // The distance text stays visible only in the active route states 14, 16, 24 and 26.
        if (parking_navigation_mitter != null && MAP_PARKING_TYPE != 16 && MAP_PARKING_TYPE != 14
                && MAP_PARKING_TYPE != 26 && MAP_PARKING_TYPE != 24) {
            parking_navigation_mitter.setVisibility(View.INVISIBLE);
        }
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String sJson = responseInfo.result;
                L.i("MapActivity", "request result:" + sJson);
                naviMutiFloor(sJson);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed request still sets bIsNaving, which makes MapThread draw frames until
                // it is cleared.
                bIsNaving = true;
                if (bIsFirstNavigationError) {
                    MapFragment.this.mHandler.sendEmptyMessage(WHAT_NAVIGTORLINEERROR);
                }
            }
        });
        L.i("MapActivity", "request url:" + url);
    }

	/**
	 * 解析导航json，进行多楼层导航
	 *
	 * @param sJson
	 */
	private void naviMutiFloor(final String sJson) {
		// A single leg is drawn on this floor and enters exit state 26. Several legs switch the
		// map to the leg at naviMutiIndex and enter state 25 with arrows; the arrows change the
		// index and parse the same JSON again, so paging through legs makes no new request.
		Gson gson = new Gson();
		try {
			NaviMutiInfo naviMutiInfo = gson.fromJson(sJson, NaviMutiInfo.class);
			if (naviMutiInfo == null) {
				return;
			}
			List<NaviMutiItem> items = naviMutiInfo.getPointList();
			if (items != null && items.size() > 0) {
				// naviMutiIndex picks the leg to show; the arrows move it and every exit sets it
				// back to 0.
				NaviMutiItem item = items.get(naviMutiIndex);
				// In child mode a route result switches parse back to showing the user.
				if (isChild) {
					isShowSelf = true;
				}
				if (items.size() == 1) {// 只有一段路线，在本层导航
					naviSameFloor(item, naviMutiInfo);
					// 设置导航的退出模式
					MAP_PARKING_TYPE = 26;
					mParkingViewNavigtorExit.setVisibility(View.VISIBLE);
					Button btn_action = (Button) mParkingViewNavigtorExit.findViewById(R.id.btn_action);
					btn_action.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 退出导航
							isDaoHang = false;// 是否正在导航中
							bIsNaving = false;//// 是否正在导航中
							mListCoord = null;// 导航路线坐标

							ID_END = null;// 终点id
							ID_START = null;// 起点

							bRedraw = true; // 重绘

							naviMutiIndex = 0; // 当前多楼层导航的点

							// 恢复导航类型
							MAP_PARKING_TYPE = 21;
							showShopViews();
						}
					});
				} else if (item != null) {// 多楼层导航
					if (item.getFloor() != null) {
						// A non-numeric floor is caught by the multi-catch at the end.
						int floor = Integer.valueOf(item.getFloor());// 需要切换的楼层
						MapDataInfo map = new MapDataHelper().getMapInfoByFloor(floor);
						if (map == null) {
							return;
						}
						// 画出这一层的导航条线
						mListCoord = item.getRouteCoordinates();
						bIsNaving = true;
						// mListCoord is set before changeShowMap, which resets scale and offsets,
						// so the new floor is drawn with this leg.
						changeShowMap(map);
						// 设置多楼层导航模式
						MAP_PARKING_TYPE = 25;
						mNavigtorMutifloorView.setVisibility(View.VISIBLE);
						// 设置多楼层 左箭头、右箭头和提示
						ImageView iv_mutifloor_left = (ImageView) mNavigtorMutifloorView
								.findViewById(R.id.iv_mutifloor_left);
						ImageView iv_mutifloor_right = (ImageView) mNavigtorMutifloorView
								.findViewById(R.id.iv_mutifloor_right);
						final TextView tv_mutifloor_tip = (TextView) mNavigtorMutifloorView
								.findViewById(R.id.tv_mutifloor_tip);

						if (item.getDescription() != null) {
							tv_mutifloor_tip.setText(item.getDescription());
						}
						if (naviMutiIndex < items.size()) {
							// The right arrow is first bound to next; on the last leg the block
							// below rebinds it to exit, so this order decides which wins.
							iv_mutifloor_right
									.setImageResource(R.drawable.assets_widget_route_next);
							iv_mutifloor_right
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// 把导航的节点改变，进行下一层的导航
											naviMutiIndex++;
											// 重新运算
											naviMutiFloor(sJson);
										}
									});
						}
						// 最后一层点击退出
						if (naviMutiIndex == items.size() - 1) {
							iv_mutifloor_right
									.setImageResource(R.drawable.assets_widget_route_exit);
							iv_mutifloor_right
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// 退出导航
											isDaoHang = false;
											bIsNaving = false;
											mListCoord = null;// 坐标清零
											ID_END = null;// id
											ID_START = null;

											bRedraw = true; // 重绘
											naviMutiIndex = 0;
											// 恢复导航类型
											MAP_PARKING_TYPE = 21;
											showShopViews();
										}
									});
						}

						// The left arrow exits on the first leg and steps back on any later one.
						if (naviMutiIndex == 0) {// 第一层点击退出
							iv_mutifloor_left
									.setImageResource(R.drawable.assets_widget_route_exit);
							iv_mutifloor_left
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// 退出导航
											isDaoHang = false;
											bIsNaving = false;

											mListCoord = null;// 坐标清零
											ID_END = null;// id
											ID_START = null;

											bRedraw = true; // 重绘
											naviMutiIndex = 0;
											// 恢复导航类型
											MAP_PARKING_TYPE = 21;
											showShopViews();
										}
									});
						}
						if (naviMutiIndex > 0) {
							iv_mutifloor_left
									.setImageResource(R.drawable.assets_widget_route_prev);
							iv_mutifloor_left
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// 把导航的节点改变，进行上一层的导航
											naviMutiIndex--;
											// 重新运算
											naviMutiFloor(sJson);
										}
									});
						}
					}
				}
			}
		} catch (JsonSyntaxException | NumberFormatException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 导航当前楼层
	 */
	private void naviSameFloor(final NaviMutiItem item, NaviMutiInfo naviMutiInfo) {
		// Shows the distance, stores the leg's coordinates for drawing and checks arrival. The
		// distance is divided by 1000 and rounded: 12400 shows 12 m and 12600 shows 13 m.
		if (item == null || naviMutiInfo == null) {
			return;
		}
		try {
			long distance = item.getCurrentDistance();
			int miter = 0;
			// 设置到终点的距离
			if (parking_navigation_mitter != null) {
				miter = Math.round(distance / 1000.0F);
				parking_navigation_mitter.setText("提示:距离约" + miter + "米");
				parking_navigation_mitter.setVisibility(View.VISIBLE);
			}

			mListCoord = item.getRouteCoordinates();
			bIsNaving = true; // 当前地图导航中
			bRedraw = true; // 重绘
			L.i("MapActivity", "bIsNaving:" + bIsNaving);

			// A flag of "1" means arrived; see checkArriveFlag.
			String arriveFlag = naviMutiInfo.getCurrentReach();
			// 1表示当前到达终点了
			checkArriveFlag(arriveFlag, miter);
		} catch (Exception e) {
			e.printStackTrace();
			if (bIsFirstNavigationError) {
				mHandler
						.sendEmptyMessage(WHAT_NAVIGTORLINEERROR);
			}
		}
	}

	/**
	 * 获取停车场空 停车位
	 */
	private void getParkingKong() {
		// The list is created before the request and never reset, so a failed or empty answer is
		// not retried in this instance. Responses may be cached for one minute.
		if (mListParkingNull == null) {
			mListParkingNull = new ArrayList<Long>();
		} else {
			return;
		}

		HttpUtils http = new HttpUtils(3000);
		http.configRequestRetryCount(0);
		http.configSoTimeout(3000);
		http.configDefaultHttpCacheExpiry(1000 * 60 * 1L);
		String url = String.format(
				"https://m.mall.example/mall/api/v1/parking/empty?area=%1$s&floor=%2$s",
				mParkingEmptyArea, mParkingEmptyFloorId);
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
										  boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String sJson = responseInfo.result;
						L.i("MapActivity", "request result:"
								+ sJson);
						// 解析获取内容
						int totalCount = 0;
						try {
							Gson gson = new Gson();
							APIResultInfo<KongCheWeiSpaceResponse> apiResultInfo = gson
									.fromJson(
											sJson,
											new TypeToken<APIResultInfo<KongCheWeiSpaceResponse>>() {
											}.getType());
							KongCheWeiSpaceResponse kongCheWeiSpaceResponse = apiResultInfo
									.getItem();
							// A parsed answer with a total of 0 is treated like a failure and
							// shows the error tip.
							totalCount = kongCheWeiSpaceResponse.getTotalCount();
							// 空的当前楼层的停车位判断
							List<KongCheWeiSpaceInfo> list = kongCheWeiSpaceResponse
									.getSpaces();
							// Only the ids are kept; the cover handler receives this list each
							// frame.
							for (int i = 0; i < list.size(); i++) {
								KongCheWeiSpaceInfo pObj = list.get(i);
								Long idSpace = pObj.getId();
								// 存储当前空停车场的id ， 用于判断是否是空车位
								mListParkingNull.add(idSpace);
							}

							bIsParkingPoint = true;
							mHandler.sendEmptyMessage(WHAT_PARKINGKONG_UPDATETIME);

						} catch (Exception e) {
							e.printStackTrace();
							totalCount = 0;
						}

						if (totalCount > 0) {
							bIsParkingPoint = true;
						} else {
							// 获取不到空车位
							mHandler.sendEmptyMessage(WHAT_PARKINGKONG_ERROR);
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// 获取不到空车位
						mHandler.sendEmptyMessage(WHAT_PARKINGKONG_ERROR);
					}
				});
		L.i("MapActivity", "request url:" + url);
	}

	/**
	 * 得到已记录的我的车位
	 */
	private void getParkingMine() {
		// Reloads the saved spot on every call and sets bIsParkingPoint to force a redraw; with
		// nothing saved, mParkingMineID keeps its old value.
		mParkingMineInfo = new MapActivityHelper()
				.getParkingMine(mActivity);
		if (mParkingMineInfo != null) {
			mParkingMineID = mParkingMineInfo.getParking_id();
		}
		bIsParkingPoint = true;
	}

	/**
	 * 得到已记录的临时车位
	 */
	private void getParkingMineTemp() {
		// Same for the pending spot; mParkingMineInfo is replaced by the pending record.
		mParkingMineInfo = new MapActivityHelper()
				.getParkingMineTemp(mActivity);
		if (mParkingMineInfo != null) {
			mParkingMineIDTemp = mParkingMineInfo.getParking_id();
		}
		bIsParkingPoint = true;
	}

	/**
	 * 
	 * 显示提示信息 请再选择一个起点
	 */
	private void showAlertSelectStartPoint() {
		// As with the other tips, cancelAll runs first so only this message shows.
		AppMsg appMsg = AppMsg.makeText(mActivity,
				"提示：请再选择一个起点。", AppMsg.STYLE_INFO);
		appMsg.setAnimation(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		appMsg.setDuration(2500);
		AppMsg.cancelAll();
		appMsg.show();
	}

	/**
	 * 
	 * 显示提示信息 正在获取导航路线
	 */
	private void showAlertToCloseEvator() {
		AppMsg appMsg = AppMsg.makeText(mActivity,
				"提示：正在获取导航路线。", AppMsg.STYLE_INFO);
		appMsg.setAnimation(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		appMsg.setDuration(3000);
		AppMsg.cancelAll();
		appMsg.show();
	}

	/**
	 * 
	 * 显示提示信息 您已有记录车位
	 */
	private void showAlertAlreadyHasMineParking() {
		// Only on the first call and only with a saved spot. A stored time below 10^12 is taken as
		// seconds and multiplied by 1000, so a 10-digit seconds value becomes milliseconds.
		// Choosing to change the spot enters state 11.
		if (bIsFirstSelectMine == true && mParkingMineInfo != null
				&& mParkingMineID > 0) {
			// 停车时间显示
			SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日HH点mm分");
			long tm = mParkingMineInfo.getParking_time();
			if (tm<1000000000000L){
				tm = tm*1000L;
			}
			SweetAlertDialog sa = new SweetAlertDialog(mActivity,
					SweetAlertDialog.NORMAL_TYPE)
					.setTitleText("记我车位提示")
					.setContentText("您已在"
							+ sf.format(new Date(tm))+ "记录车位，车位号" +
							mParkingMineInfo.getParking_string() + "，"+
							"是否要重新记录您的车位?").showCancelButton(true)
					.setConfirmText("修改车位")
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							if (FastClickUtil.isFastClick()) {
								return;
							}
							sDialog.dismiss();
							MAP_PARKING_TYPE = 11;// 重选一个停车位置
							showParkingViews();
						}
					}).setCancelText("取消").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							if (FastClickUtil.isFastClick()) {
								return;
							}
							sDialog.dismiss();
						}
					}).setCustomImage(R.drawable.map_location_error)
					.setCloseTime(6);

			sa.show();
		}
	}

	private void startThreadFreshNetwork() {
	}

	/**
	 * 判断WiFi是否已连上商场热点
	 */
	private Boolean checkWiFiIsConnectedToSmall() {
		// Accepts the configured SSID bare or wrapped in double quotes; any other network, or
		// none, shows the location-failed dialog and returns false.
		mWifiConnect = new WifiConnect(mActivity);
		String ssid = mWifiConnect.getSSID();
		if (ssid != null
				&& (ssid.equals(MapConfig.WIFI_SSID) || ssid
						.equals("\"" + MapConfig.WIFI_SSID + "\""))) {
			return true;
		} else {
			// 提示获取定位失败
			showAlertNoLocation();
			return false;
		}
	}

	/**
	 * 查看路线时，起点不在当前楼层，上楼提示
	 */
	private void showAlertStartNotThisFloor() {
		// Needs a Temp fix; confirming sets the route, opens the user's floor with ID_END as the
		// end and finishes this screen.
		if (mLocationBeanTemp != null) {
			final String userLocationFloor = mLocationBeanTemp.getFloor();
			mLocationBeanTemp.getFloor_int();
			SweetAlertDialog sa = new SweetAlertDialog(mActivity,
					SweetAlertDialog.NORMAL_TYPE)
					.setTitleText("查看路线提示")
					.setContentText(
							"您当前在" + userLocationFloor + "层，"
									+ "您可乘坐电梯到" + mSelectShopModel.getFloor()
									+ "层后，再查看到“"
									+ mSelectShopModel.getShop_name() + "”"
									+ "的路线。").showCancelButton(true)
					.setConfirmText("查看" + userLocationFloor + "电梯路线")
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.dismiss();

							clearClickPoint();
							setNaviStartAndEnd();
							mHandler.sendEmptyMessage(WHAT_NAVTIP_HIDE);

							new MapActivityHelper().goFloorAndSetEnd(
									mActivity, mLocationBeanTemp.getFloor_int(),
									MAP_TYPE, ID_END, true);
							mActivity.finish();
						}
					}).setCancelText("取消")
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
								}
							}
					).setCustomImage(R.drawable.map_location_error).setCloseTime(6);

			sa.show();
		}
	}

	/**
	 * 查看路线时，但是路线却导不出来
	 */
	private void showAlertCantShowNaviLine() {
		// With a positive Temp fix, offers to open the user's floor with the tapped space as the
		// route end and closes this screen; without one, shows the location-failed dialog.
		if (mLocationBeanTemp != null && mLocationBeanTemp.getmLocationLeft() > 0
				&& mLocationBeanTemp.getmLocationTop() > 0) {
			final String userLocationFloor = mLocationBeanTemp.getFloor();
			mLocationBeanTemp.getFloor_int();
			SweetAlertDialog sa = new SweetAlertDialog(mActivity,
					SweetAlertDialog.NORMAL_TYPE)
					.setTitleText("查看路线提示")
					.setContentText(
							"您当前在" + userLocationFloor + "层，"
									+ "您可乘坐电梯到" + mMapInfo_FloorName
									+ "层后，再查看到指定停车位的路线。").showCancelButton(true)
					.setConfirmText("查看" + userLocationFloor + "电梯路线")
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.dismiss();
							clearClickPoint();
							setNaviStartAndEnd();
							mHandler.sendEmptyMessage(WHAT_NAVTIP_HIDE);
							// The empty-space id wins; with neither selected the end becomes "0".
							if (mParkingNullSelectId != 0) {
								ID_END = mParkingNullSelectId + "";
							} else {
								ID_END = mParkingNotNullSelectId + "";
							}
							new MapActivityHelper().goFloorAndSetEnd(
									mActivity, mLocationBeanTemp.getFloor_int(),
									10010, ID_END, true);
							mActivity.finish();
						}
					}).setCancelText("取消")
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
							}
						}
					).setCustomImage(R.drawable.map_location_error).setCloseTime(6);

			sa.show();
		} else {
			// 显示获取不到定位信息
			showAlertNoLocation();
		}

	}

	/**
	 * 检测是否到达终点 1表示已到达 0表示没到
	 * 
	 * @param arriveFlag
	 */
	private void checkArriveFlag(String arriveFlag, int miter) {
		// Only "1" counts as arrival, and only in the active route states: 14 goes to 11, 16 to 10
		// and 24 to 21, then the arrival dialog shows.
		try {
			if (arriveFlag != null && arriveFlag.equals("1")) {
				// 到达终点，自动退出导航
				if (MAP_PARKING_TYPE == 14) {
					MAP_PARKING_TYPE = 11;
					showParkingViews();
					showAlertArrive(miter);
				} else if (MAP_PARKING_TYPE == 16) {
					MAP_PARKING_TYPE = 10;
					showParkingViews();
					showAlertArrive(miter);
				} else if (MAP_PARKING_TYPE == 24) {
					MAP_PARKING_TYPE = 21;
					showShopViews();
					showAlertArrive(miter);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * 显示提示信息： 已到达终点附近，已退出导航状态。
	 * 
	 */
	private void showAlertArrive(int miter) {
		SweetAlertDialog sa = new SweetAlertDialog(mActivity,
				SweetAlertDialog.NORMAL_TYPE)
				.setTitleText("导航结束")
				.setContentText(
						"您已到达终点附近（约" + miter + "米）" + "，已自动退出导航模式。")
				.showCancelButton(false).setConfirmText("确定")
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
					}
				}).setCustomImage(R.drawable.map_location_error).setCloseTime(4);

		sa.show();
		// After the dialog the map is scrolled to the fix and the end and line are dropped;
		// ID_START is kept.
		mScalePre = 1f;// 还原比例
		mScale = 1f;
		scrollToLocationPoint();
		ID_END = null;// id
		mListCoord = null;
	}

	/**
	 * 
	 * 显示提示信息： 获取定位失败
	 * 
	 */
	private void showAlertNoLocation() {
		SweetAlertDialog sa = new SweetAlertDialog(mActivity,
				SweetAlertDialog.NORMAL_TYPE)
				.setTitleText(null)
				.setContentText("获取定位失败")
				.showCancelButton(false)
				.setConfirmText("知道了")
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
					}
				}).setCancelText("取消")
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
					}
				})
				.setCustomImage(R.drawable.map_location_error).setCloseTime(4);

		sa.show();
	}

	// 定位所在楼层切换提示框
	private void showAlertChangeFloor() {
		// Uses the floor of the last fix on any floor; confirming opens the map for that floor in
		// a new screen, passing phoneMac in child mode, and finishes this one.
		try {
			int floorId = mLocationBeanTemp.getFloor_int();
			MapDataHelper mapDataHelper = new MapDataHelper(mActivity);
			MapDataInfo map = mapDataHelper.getMapInfoByFloor(floorId);

			SweetAlertDialog sa = new SweetAlertDialog(mActivity, SweetAlertDialog.NORMAL_TYPE)
					.setTitleText(null)
					.setContentText("是否切换到定位所在" + map.getFloor_string()
							+ "层的地图？")
					.showCancelButton(true)
					.setCancelText("取消")
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
						}
					})
					.setConfirmText("切换")
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						public void onClick(final SweetAlertDialog sDialog) {
							sDialog.dismiss();
							if (isChild) {
								new MapActivityHelper().goFloor(mActivity, mLocationBeanTemp.getFloor_int(),
										true, phoneMac);

							} else {
								new MapActivityHelper().goFloor(mActivity, mLocationBeanTemp.getFloor_int(),
										MAP_TYPE);
							}
							mActivity.finish();
						}
					})
					.setCustomImage(R.drawable.map_location_error)
					.setCloseTime(6);
			sa.show();

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	// 儿童位置提示框
	private void showAlertChangeFloorForChild() {
		// Same for the child's floor; goFloor gets false here and true in the child branch of the
		// user dialog.
		try {
			int floorId = mChildLocationBeanTemp.getFloor_int();
			MapDataHelper mapDataHelper = new MapDataHelper(mActivity);
			MapDataInfo map = mapDataHelper.getMapInfoByFloor(floorId);

			SweetAlertDialog sa = new SweetAlertDialog(mActivity, SweetAlertDialog.NORMAL_TYPE)
					.setTitleText(null)
					.setContentText("是否切换到儿童手表所在" + map.getFloor_string()
							+ "层的地图？")
					.showCancelButton(true)
					.setCancelText("取消")
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
						}
					})
					.setConfirmText("切换")
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						public void onClick(final SweetAlertDialog sDialog) {
							sDialog.dismiss();
							new MapActivityHelper().goFloor(mActivity, mChildLocationBeanTemp.getFloor_int(),
									false, phoneMac);
							mActivity.finish();
						}
					})
					.setCustomImage(R.drawable.map_location_error)
					.setCloseTime(6);
			sa.show();

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	private void scrollToLocationPoint() {
		// Uses the previous fix (Pre), which needs both coordinates non-zero. Without it, a Temp
		// fix means the user is on another floor and the change-floor dialog shows; with no fix at
		// all, the failure dialog shows.
		isShowSelf = true;
		if (mLocationBean != null
				&& (mLocationBean.getmLocationLeftPre() != 0
				&& mLocationBean.getmLocationTopPre() != 0)) {
			scrollToPoint(mLocationBean.getmLocationLeftPre(), mLocationBean.getmLocationTopPre());
		} else if (mLocationBeanTemp != null) {
			showAlertChangeFloor();
		} else {
			showAlertNoLocation();
		}
	}

	/**
	 * Mirror of scrollToLocationPoint for the child's position.
	 */
	private void scrollToChildLocationPoint() {
		isShowSelf = false;
		if (mChildLocationBean != null
				&& (mChildLocationBean.getmLocationLeftPre() != 0
				&& mChildLocationBean.getmLocationTopPre() != 0)) {
			scrollToPoint(mChildLocationBean.getmLocationLeftPre(), mChildLocationBean.getmLocationTopPre());
		} else if (mChildLocationBeanTemp != null) {
			showAlertChangeFloorForChild();
		} else {
			showAlertNoLocation();
		}
	}

	/**
	 * Centres the map on a map point at scale mScaleDefault. px equals toX for any scale, since s
	 * * x + (1 - s) * x = x, so the offset is (surface centre - point) / scale: on a 1080x1920
	 * surface at scale 1, the point (300, 500) gives offsets 240 and 460. A point with a 0
	 * coordinate is ignored.
	 */
	private void scrollToPoint(float toX, float toY) {
		// 滚动地图到具体点
		if (toX != 0 && toY != 0) {
			mScalePre = mScale;

			mScale = mScaleDefault;

			float px = mScale * toX + (1 - mScale) * toX;
			float py = mScale * toY + (1 - mScale) * toY;

			float x = mSurfaceWidth / 2.0f - px;
			float y = mSurfaceHeight / 2.0f - py;

			mOffsetXPre = mOffsetX;
			mOffsetYPre = mOffsetY;

			mOffsetX = (int) (x / mScale);
			mOffsetY = (int) (y / mScale);
		}

	}

	/**
	 * In states 13 and 14 the end is the saved spot and endid is ignored, and the end is only set
	 * once an SVG is loaded. getLocation(true) at the end fetches a fix whose callback requests
	 * the route.
	 */
	private void startNavigationLineFromLocation(long endid, Boolean canScroll) {
		getParkingMine();
		if (svg != null) {
			if (MAP_PARKING_TYPE == 13 || MAP_PARKING_TYPE == 14) {
				ID_START = null;
				ID_END = mParkingMineID + "";
			} else {
				ID_END = endid + "";
			}
		}
		bLocationFlag = true;

		// Without scrolling, the scale is reset to 1 and the map is centred on the location.
		// Otherwise the offsets are zeroed and zooming pivots on the current location, or on
		// the surface centre when there is none.
		if (!canScroll) {
			mScalePre = 1.0f;
			mScale = 1.0f;
			mHandler.sendEmptyMessage(WHAT_SETTOUCHLISTER);
			scrollToLocationPoint();
		} else {

			// With canScroll the offsets are zeroed, the scale becomes mScaleDefault, and zoom
			// pivots on the previous fix or the surface centre.
			mOffsetX = 0;
			mOffsetXPre = 0;

			mOffsetY = 0;
			mOffsetYPre = 0;

			mScalePre = mScaleDefault;
			mScale = mScaleDefault;

			if (mLocationBean != null) {
				mZoomPointX = mLocationBean.getmLocationLeftPre();
				mZoomPointY = mLocationBean.getmLocationTopPre();
			} else {
				mZoomPointX = mSurfaceWidth / 2;
				mZoomPointY = mSurfaceHeight / 2;
			}

			mHandler.sendEmptyMessage(WHAT_SETTOUCHLISTER);
		}

		getLocation(true);
		clearClickPoint();
	}

	/**
	 * Stamps the spot with the drawn floor and the current time, saves it and reloads it, so
	 * mParkingMineID matches storage.
	 */
	private void setParkingMine(long mineID,
			String parkingName) {
		if (mParkingMineInfo == null) {
			mParkingMineInfo = new ParkingMineInfo();
		}
		mParkingMineInfo.setFloor_int(mMapInfo_Floorid);
		mParkingMineInfo.setFloor_string(mMapInfo_FloorName);
		mParkingMineInfo.setParking_id(mineID);
		mParkingMineInfo.setParking_string(parkingName);
		mParkingMineInfo.setParking_time(new Date().getTime());

		new MapActivityHelper().setParkingMine(mActivity, mParkingMineInfo);

		getParkingMine();
	}

	// 临时停车点
	private void setParkingMineTemp(long mineID,
			String parkingName) {
		// Fills the same mParkingMineInfo object, stores it as the pending spot and reloads that,
		// so mParkingMineInfo then holds the pending record.
		L.i("MapActivity", "mParkingMineTemp:" + mineID + "," + parkingName);
		if (mParkingMineInfo == null) {
			mParkingMineInfo = new ParkingMineInfo();
		}
		mParkingMineInfo.setFloor_int(mMapInfo_Floorid);
		mParkingMineInfo.setFloor_string(mMapInfo_FloorName);
		mParkingMineInfo.setParking_id(mineID);
		mParkingMineInfo.setParking_string(parkingName);
		mParkingMineInfo.setParking_time(new Date().getTime());

		new MapActivityHelper().setParkingMineTemp(mActivity, mParkingMineInfo);
		L.i("MapActivity", "mParkingMineTemp,setParkingMineTemp");
		getParkingMineTemp();

	}

	/**
	 * Fetched once, then reused while non-empty.
	 */
	private String getLocalMacAddress() {
		if (mMAC == null || mMAC.equals("")) {
			mMAC = MapConfig.getMAC(mActivity);
		}
		return mMAC;
	}

	/**
	 * Child mode ignores the argument and uses the last user and child fixes. Otherwise, with an
	 * end, the given fix is the start coordinate; without an end only the ids are kept and no
	 * route is requested.
	 */
	private void setNaviStartAndEnd(LocationBean locationBean) {
		if (isChild) {
			mNaviPointBean = new NaviPointBean(mLocationBeanTemp.getmLocationLeft(),
					mLocationBeanTemp.getmLocationTop(), mChildLocationBeanTemp.getmLocationLeft(),
					mChildLocationBeanTemp.getmLocationTop(), ID_START, ID_END, FLOOR_START,
					mChildLocationBeanTemp.getFloor_int());

		} else if(ID_END!=null){
			mNaviPointBean = new NaviPointBean(locationBean.getmLocationLeft(), locationBean.getmLocationTop(),
					ID_START, ID_END, FLOOR_START,
					FLOOR_END);
		}else{
			mNaviPointBean = new NaviPointBean(ID_START, ID_END, FLOOR_START,
					FLOOR_END);
			return;
		}

		// WHAT_NAVIPOINT sets bIsNaving before WHAT_NAVIGATOR requests the route; both go to the
		// same handler in this order.
		mHandler.sendEmptyMessage(WHAT_NAVIPOINT);
		mHandler.sendEmptyMessage(WHAT_NAVIGATOR);
		bIsFirstNavigationError = true;
	}

	/**
	 * Child navigation needs both last fixes, each with a positive x or y, so (0, 540) passes.
	 * Otherwise an end id is needed: with no start id the current fix is the start or, on a
	 * parking map without a fix, a random SVG object. Without an end only the ids are kept.
	 */
	private void setNaviStartAndEnd() {

		if (isChild && isDaoHang) {
			if (mLocationBeanTemp == null
					|| Math.max(mLocationBeanTemp.getmLocationLeft(), mLocationBeanTemp.getmLocationTop()) <= 0) {
				mHandler.sendEmptyMessage(WHAT_LOCATIONERROR);
				isDaoHang = false;
				return;
			} else if (mChildLocationBeanTemp == null
					|| Math.max(mChildLocationBeanTemp.getmLocationLeft(), mChildLocationBeanTemp.getmLocationTop()) <= 0) {
				mHandler.sendEmptyMessage(WHAT_CHILDLOCATTONEROR);
				isDaoHang = false;
				return;
			} else {
				mNaviPointBean = new NaviPointBean(mLocationBeanTemp.getmLocationLeft(),
						mLocationBeanTemp.getmLocationTop(), mChildLocationBeanTemp.getmLocationLeft(),
						mChildLocationBeanTemp.getmLocationTop(), ID_START, ID_END, mLocationBeanTemp.getFloor_int(),
						mChildLocationBeanTemp.getFloor_int());
			}

		} else if(ID_END!=null){
			if (ID_START == null) {
				if (mLocationBean == null
						|| Math.max(mLocationBean.getmLocationLeft(), mLocationBean.getmLocationTop()) <= 0) {
					if (MAP_TYPE == MapDataHelper.MAP_TYPE_PARKING) {
						if (bIsFirstLocationError) {
							mHandler.sendEmptyMessage(WHAT_LOCATIONERROR);
						}
						mHandler.sendEmptyMessage(WHAT_PARKING_MINE_LOCATIONERROR);
						List<SVGModelInfo> list = svg
								.getListSvg();
						Random random = new Random();
						int randonIndex = random.nextInt(list.size() - 1);
						ID_START = list.get(randonIndex).getId();
					}
					mNaviPointBean = new NaviPointBean(ID_START, ID_END, FLOOR_START,
							FLOOR_END);
				} else {
					mNaviPointBean = new NaviPointBean(mLocationBean.getmLocationLeft(),
							mLocationBean.getmLocationTop(),
							ID_START, ID_END, FLOOR_START, FLOOR_END);
				}
			} else {
				mNaviPointBean = new NaviPointBean(ID_START, ID_END, FLOOR_START,
						FLOOR_END);
			}
		}else {
			mNaviPointBean = new NaviPointBean(ID_START, ID_END, FLOOR_START,
					FLOOR_END);
			return;
		}

		mHandler.sendEmptyMessage(WHAT_NAVIPOINT);
		mHandler.sendEmptyMessage(WHAT_NAVIGATOR);
		bIsFirstNavigationError = true;
	}

	/**
	 * Drops the route request and line; ID_START and ID_END are kept.
	 */
	private void clearNaviStartAndEnd() {
		mNaviPointBean = null;
		mListCoord = null;
	}

	private void clearClickPoint() {
		mClickPointX = 0;
		mClickPointY = 0;
	}

	/**
	 * Scaling is locked in the active route states 14, 16 and 24.
	 */
	private Boolean checkCanScaleInTouchOrClick() {
		Boolean canScale = true;
		if (MAP_PARKING_TYPE == 16 || MAP_PARKING_TYPE == 14 || MAP_PARKING_TYPE == 24) {
			canScale = false;
		}
		return canScale;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean y;
		switch (item.getItemId()) {
			case R.id.action_settings:
				y = true;
				startActivity(new Intent(mActivity, MapPreferenceActivity.class));
				break;
			default:
				y = super.onOptionsItemSelected(item);
				break;
		}
		return y;
	}

	/**
	 * Registered on the activity; must be matched by exactly one unregisterReceiver, which
	 * onDestroy does.
	 */
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("map_refresh");
		intentFilter.addAction("map_icon_refresh");
		mActivity.registerReceiver(mBroadcastReceiver, intentFilter);
	}

	private void unregisterReceiver() {
		mActivity.unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Loops while mFlagHeartBeat is set: on WiFi it requests beatUrl every 50 ms and ignores
	 * errors, otherwise it checks again after 10 s. The constructor argument replaces the default
	 * URL.
	 */
	private class heartBeatThread extends Thread {
		String beatUrl = "https://m.mallmap.example/mapServer/map.html";

		public heartBeatThread(String beatUrl) {
			this.beatUrl = beatUrl;
		}

		public void run() {
			while (mFlagHeartBeat) {

				if (CommonUtil.isNetworkTypeWifi(mActivity)) {
					L.i("MapActivity", "beat YES");
					try {
						String ret = HttpUtilsSimple.executeHttpGet(beatUrl);
						L.i("MapActivity", "beat" + beatUrl);
						L.i("MapActivity", "beat"+ret);
					} catch (Exception e) {
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
				} else {
					L.i("MapActivity", "beat NO");
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
					}
				}

			}
		}

	}

    /**
     * Registers itself for its own surface callbacks and publishes its holder to the fragment,
     * replacing the holder of any earlier MapView.
     */
    class MapView extends SurfaceView implements SurfaceHolder.Callback {
        public MapView(Context context) {
            super(context);
            mSurfaceHolder = this.getHolder();
            mSurfaceHolder.addCallback(this);
        }

        /**
         * The size is taken only while bIsFirst is set; each change also re-arms the one-shot
         * error messages.
         */
        @Override
        public void surfaceChanged(SurfaceHolder arg0, int format, int width, int height) {
            if (bIsFirst) {
                mSurfaceHeight = height;
                mSurfaceWidth = width;
            }
            bIsFirstLocationError = true;
            bIsFirstNavigationError = true;
            bIsFirstChildLocationError = true;
        }

        /**
         * Starts a new draw thread and location thread each time a surface is created, and sets
         * bIsFirst so the first frame reloads the SVG.
         */
        @Override
        public void surfaceCreated(SurfaceHolder arg0) {
            try {
                mMapThread = new MapThread();
                mLocThread = new LocationThread();
                bIsFirst = true;
                bIsLocating = false;
                mMapThread.start();
                mLocThread.start();
                mHandler.sendEmptyMessage(WHAT_LOADING_HIDE);
                L.i("MapActivity", "on surfaceCreated:" + String.valueOf(bThreadFlag));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Ends both loops and frees the SVG bitmap; the static SVG object itself is kept.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            bThreadFlag = false;
            if (svg != null) {
                svg.clearBitmap();
            }
            L.i("MapActivity", "on surfaceDestroyed:" + String.valueOf(bThreadFlag));
        }
    }

    class MapThread extends Thread {
        /**
         * Draws one placeholder frame while bIsFirstLoading is set, then draws a frame whenever a
         * dirty flag is set or the scale or offsets differ from their last drawn values.
         */
        @Override
        public void run() {
            while (bThreadFlag) {
                if (bIsFirstLoading == true) {
                    L.i("MapActivity", "bIsFirstLoading:" + String.valueOf(bIsFirstLoading));
                    bIsFirstLoading = false;
                    // The placeholder fills the window size from onCreate and puts its text near
                    // the centre, then sleeps 500 ms.
                    synchronized (mSurfaceHolder) {
                        canvas = mSurfaceHolder.lockCanvas();
                        Paint mPaint = new Paint();
                        mPaint.setAntiAlias(true);//消除锯齿
                        mPaint.setAlpha(100);
                        mPaint.setColor(getResources().getColor(R.color.colorMapBackground));
                        //在这儿先画一个像背景一样的矩形
                        canvas.drawRect(0, 0, mWindowWidth, mWindowHeight, mPaint);

                        mPaint.setColor(Color.GRAY);
                        mPaint.setTextSize(30);
                        mPaint.setTextAlign(Paint.Align.LEFT);
                        Paint.FontMetrics fm = mPaint.getFontMetrics();

                        //加载文字
                        canvas.drawText("加载中", (mWindowWidth / 2 - 40), (mWindowHeight / 2) + fm.top, mPaint);
                        if (canvas != null) {
                            mSurfaceHolder.unlockCanvasAndPost(canvas);// 结束锁定显示数据
                        }
                        try {
                            sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                }
                //增加是否需要重绘的条件
                if (bRedraw
                        || bIsFirst
                        || bIsLocating
                        || bIsShopSelected
                        || bIsNaving
                        || bIsClick
                        || bIsParkingPoint
                        || (mScalePre != mScale || mOffsetY != mOffsetYPre || mOffsetX != mOffsetXPre)
                        ) {
                    if (bIsFirst) {
                        L.i("MapActivity", "bIsFirst" + String.valueOf(bIsFirst));
                    }
                    if (bIsLocating) {
                        L.i("MapActivity", "bIsLocating" + String.valueOf(bIsLocating));
                    }
                    if (bIsShopSelected) {
                        L.i("MapActivity", "bIsShopSelected" + String.valueOf(bIsShopSelected));
                    }
                    if (bIsNaving) {
                        L.i("MapActivity", "bIsNaving" + String.valueOf(bIsNaving));
                    }
                    if (bIsClick) {
                        L.i("MapActivity", "bIsClick" + String.valueOf(bIsClick));
                    }
                    if (bIsParkingPoint) {
                        L.i("MapActivity", "bIsParkingPoint" + String.valueOf(bIsParkingPoint));
                    }
                    if (bRedraw) {
                        L.i("MapActivity", "bRedraw" + String.valueOf(bRedraw));
                    }
                    // No frame is drawn while the surface is not valid.
                    if (mSurfaceHolder.getSurface().isValid()) {
                        long start = System.currentTimeMillis();
                        if (mLocationBean != null) {
                            if (mLocationBean.getmLocationLeft() == mLocationBean.getmLocationLeftPre()
                                    && mLocationBean.getmLocationTop() == mLocationBean.getmLocationTopPre()) {
                                if (mChildLocationBean != null && mChildLocationBean.getmLocationLeft() == mLocationBean.getmLocationLeftPre()
                                        && mChildLocationBean.getmLocationTop() == mChildLocationBean.getmLocationTopPre()) {
                                    bIsLocating = false;
                                }
                            }
                        }
                        // Cleared before drawing, so a flag set by another thread during drawMap
                        // triggers another frame.
                        bIsClick = false;
                        bIsParkingPoint = false;
                        bIsShopSelected = false;
                        bRedraw = false;

                        drawMap();
                        long end = System.currentTimeMillis();
                        // Paces frames to at least 100 ms: a 30 ms frame sleeps 70 ms, so at most
                        // about ten frames a second.
                        if (end - start < 100) {
                            try {
                                sleep(100 - (end - start));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Locks the window-sized area, paints the background, applies the transform, then loads or
         * draws the SVG and hands the whole fragment state to a new SVGCoverHandler, whose parse
         * may call back through SVGCallback. Errors while loading or parsing send WHAT_DATA_NO;
         * any other error, such as a null canvas, stops both loops.
         */
        private void drawMap() {
            try {
                L.i("MapActivity", "drawMap");
                synchronized (mSurfaceHolder) {
                    canvas = mSurfaceHolder.lockCanvas(new Rect(0, 0, mWindowWidth, mWindowHeight));
                    canvas.drawColor(getResources().getColor(R.color.colorMapBackground));
                    setMatrixOfMap();
                    try {
                        // After a map load the SVG is first looked up in SVGHelper's list; only
                        // when missing or without a picture is it built from the file.
                        if (bIsFirst) {
                            svg = new SVGHelper().readSVGFromList(mMapInfo_FilePath);//先到list中去找
                            bIsFirst = false;
                        }
                        if (svg == null || svg.getPicture() == null) {
                            L.i("MapActivity", "svg:begin load svg....");
                            // On this path the picture is not drawn by this method; a later frame
                            // that finds a picture takes the else branch.
                            svg = new SVGBuilder().build(mMapInfo_isAssetFile, mMapInfo_FilePath, canvas, mActivity);
                        } else {
                            L.i("MapActivity", "svg.getPicture().draw BEGIN");
                            svg.getPicture().draw(canvas);
                            L.i("MapActivity", "svg.getPicture().draw END");
                        }
                        L.i("MapActivity", "SVGCoverHandler");
                        SVGCoverHandler mCoverHandler = new SVGCoverHandler(svg, mActivity);
                        // A click point of 0,0 means no tap.
                        mCoverHandler.setClickPoint(new Point((int) mClickPointX, (int) mClickPointY));
                        mCoverHandler.setSvgCallback(new SVGCallback());
                        mCoverHandler.setLocation(mLocationBean);
                        if (isChild) {
                            mCoverHandler.setmChildLocationPoint(mChildLocationBean);
                        }
                        mCoverHandler.setNaviPoint(mNaviPointBean);
                        mCoverHandler.setNaviCoordinateList(mListCoord);
                        mCoverHandler.setScale(mScale);
                        mCoverHandler.setCanvas(canvas);
                        mCoverHandler.setListParkingNull(mListParkingNull);
                        mCoverHandler.setParkingMineID(mParkingMineID);
                        mCoverHandler.setParkingMineIDTemp(mParkingMineIDTemp);
                        mCoverHandler.setParkingNullID(mParkingNullSelectId);
                        mCoverHandler.setParkingNotNullID(mParkingNotNullSelectId);
                        mCoverHandler.setMapType(MAP_TYPE);
                        mCoverHandler.setParkingType(MAP_PARKING_TYPE);
                        mCoverHandler.setFloorId(mMapInfo_Floorid);
                        mCoverHandler.setShopSelectedId(mShopSelectedId);
                        mCoverHandler.setShopSelectedAddress(mShopSelectedAddress);
                        mCoverHandler.setScrollToShopSelectedIdFirst(mScrollToShopSelectedIdFirst);
                        mCoverHandler.setSurfaceHeight(mSurfaceHeight);
                        mCoverHandler.setSurfaceWidth(mSurfaceWidth);
                        mCoverHandler.setbIsFirstNavigationActive(bIsFirstNavigationActive);
                        mCoverHandler.setmNavigationActivePointPreX(mNavigationActivePointPreX);
                        mCoverHandler.setmNavigationActivePointPreY(mNavigationActivePointPreY);
                        mCoverHandler.setCheckIconStr(checkIconStr);
                        mCoverHandler.setIsTouchEnd(bIsTouchEnd);
                        if (checkIsShouye()) {
                            mCoverHandler.setIsShouye(true);
                        } else {
                            mCoverHandler.setIsShouye(false);
                        }
                        L.i("MapActivity", "mCoverHandler.parse");
                        // Outside child mode the handler always shows the user.
                        if (isChild) {
                            mCoverHandler.parse(isShowSelf);
                        } else {
                            mCoverHandler.parse(true);
                        }
                        mHandler.sendEmptyMessage(WHAT_DATA_YES);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(WHAT_DATA_NO);
                    }
                }
                if (canvas != null) {
                    L.i("MapActivity", "mSurfaceHolder.unlockCanvasAndPost");
                    mSurfaceHolder.unlockCanvasAndPost(canvas);// 结束锁定显示数据
                }
                L.i("MapActivity", "draw end");
            } catch (Exception e) {
                e.printStackTrace();
                // Any error outside the inner try ends both loops; onResume or a new surface
                // starts them again.
                bThreadFlag = false;
            }
        }
    }

    /**
     * Asks for a fix with route refresh every 1200 ms less the time getLocation took; in real mode
     * the request is answered later through callbacks.
     */
    class LocationThread extends Thread {
        @Override
        public void run() {
            L.i("MapActivity", "LocationThread:" + String.valueOf(bThreadFlag));
            while (bThreadFlag) {
                long start = System.currentTimeMillis();
                Log.i("MapActivity", "LocationThread bIsLocating:" + String.valueOf(bIsLocating));
                getLocation(true);
                long end = System.currentTimeMillis();
                if (end - start < 1200) {
                    try {
                        sleep(1200 - (end - start));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            while (bThreadFlag) {
                long start = System.currentTimeMillis();
                long end = System.currentTimeMillis();
                try {
                    if (end - start < 1200) {
                        sleep(1200 - (end - start));
                    }
                    if (bIsLocating) {
                        bIsLocating = false;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 重新加载当前地图
     */
    public class reloadCallback implements ReloadCallback {
        /**
         * Re-reads parameters from a fresh Intent holding the floor id and position of the
         * activity Intent, MAP_TYPE, MAP_PARKING_TYPE and ID_END, then rebuilds the views and
         * restarts the loops.
         */
        @Override
        public void reload() {
            Intent i = new Intent();
            try {
                i.putExtra("floorid", mActivity.getIntent().getIntExtra("floorid", 0));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                i.putExtra("position", mActivity.getIntent().getIntExtra("position", 0));
            } catch (Exception e) {
                e.printStackTrace();
            }
            i.putExtra("maptype", MAP_TYPE);
            i.putExtra("parkingtype", MAP_PARKING_TYPE);
            // false skips the saved-spot lookup and the floor-to-position conversion in
            // getParamaters.
            i.putExtra("canchangeposition", false);
            i.putExtra("idend", ID_END);
            getParamaters(i);
            showMapVIew();
            onResume();
        }
    }

    /**
     * 地图的拖动、缩放、点击、旋转回调
     */
    public class TouchCallBack implements ITouchCallback {
        @Override
        public void finishDrag() {
        }

        /**
         * Pixel deltas are divided by mScale because the translation is applied before scaling: a
         * 100 px drag at scale 2 moves 50 map units, and a 1 px drag at scale 2 truncates to 0.
         */
        @Override
        public void updateDrag(int offX, int offY) {
            mOffsetXDrag = (int) (offX / mScale);
            mOffsetYDrag = (int) (offY / mScale);
            mOffsetX = mOffsetX + mOffsetXDrag;
            mOffsetY = mOffsetY + mOffsetYDrag;
            mOffsetXDrag = 0;
            mOffsetYDrag = 0;
            L.i("MapActivity", "Drag:offsetYDrag:" + mOffsetYDrag + ",offsetXDrag:" + mOffsetXDrag);
        }

        /**
         * In states 16, 14 and 24 the pivot is the previous fix and the scale is not changed; a
         * null fix there throws and is caught. Otherwise the gesture point is the pivot, and the
         * new scale and the SVG centre under it are stored for checkOffsetBorder.
         */
        @Override
        public void updateZoom(float scaleNew, float zoomX, float zoomY) {
            try {
                Boolean canScale = checkCanScaleInTouchOrClick();
                // 这几种地图以定位点为中心缩放
                if (MAP_PARKING_TYPE != 16 && MAP_PARKING_TYPE != 14 && MAP_PARKING_TYPE != 24) {
                    mZoomPointX = zoomX;
                    mZoomPointY = zoomY;
                } else {
                    mZoomPointX = mLocationBean.getmLocationLeftPre();
                    mZoomPointY = mLocationBean.getmLocationTopPre();
                }
                if (canScale) {
                    mScale = scaleNew;
                    Log.d("MapActivity", "mScale:" + mScale + ",scaleNew:" + scaleNew
                            + ",mDefaultScaleMiniumCount:" + mDefaultScaleMiniumCount);
                    mCenterPointX = mSurfaceWidth / 2;
                    mCenterPointY = mSurfaceHeight / 2;
                    // SVG centre after scaling about the pivot: for a 2000-wide SVG, scale 2 and
                    // pivot x 540, 1000 * 2 + 540 * (1 - 2) = 1460.
                    mCenterPointSVGX = svg.getWidth() / 2.0F * mScale + mZoomPointX * (1.0F - mScale);
                    mCenterPointSVGY = svg.getHeight() / 2.0F * mScale + mZoomPointY * (1.0F - mScale);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Inverts the transform of setMatrixOfMap: map = (screen - pivot * (1 - scale)) / scale -
         * offset. With scale 2, pivot x 540 and offset 100, a tap at x -340 gives (-340 + 540) / 2
         * - 100 = 0. The raw point is also kept for popups and scrollToClick.
         */
        @Override
        public void clickFuntion(float x, float y) {
            // 屏幕坐标换算成地图坐标
            mClickPointX = (x - mZoomPointX * (1.0F - mScale)) / mScale - mOffsetX;
            mClickPointY = (y - mZoomPointY * (1.0F - mScale)) / mScale - mOffsetY;
            bIsClick = true;
            mClickPointXTemp = x;
            mClickPointYTemp = y;
            mClickShopX = x;
            mClickShopY = y;
            L.i("MapActivity", "onclick:" + x + "," + y);
        }

        /**
         * Adds the angle and keeps the remainder, so 350 + 20 gives 10; a negative sum stays
         * negative, e.g. -30.
         */
        @Override
        public void rotate(double angle) {
            if (!Double.isNaN(mRotateAngle)) {
                mRotateAngle = mRotateAngle + (float) angle;
                mRotateAngle = mRotateAngle % 360.0F;
                bIsClick = true;
            }
        }

        /**
         * Ending a touch closes the shop popup and forces a redraw.
         */
        @Override
        public void touchEnd() {
            bIsTouchEnd = true;
            bRedraw = true;
            hideShopWindow();
        }

        /**
         * A touch that starts while the shop popup is open leaves bIsTouchEnd as it was.
         */
        @Override
        public void touchStart() {
            if (!checkShopWindowShowing()) {
                bIsTouchEnd = false;
            }
        }
    }

	/**
	 * Passed to each SVGCoverHandler in drawMap; its UI work is sent to mHandler as messages.
	 */
	public class SVGCallback implements ISVGCallback {

		@Override
		public void finishNaving() {
			bIsNaving = false;

			mHandler.sendEmptyMessage(WHAT_LOADING_HIDE);
		}

		/**
		 * The offset arrives in screen pixels and is divided by mScale; the old values go to the
		 * Pre fields.
		 */
		@Override
		public void changeOffset(float offsetx, float offsety) {
			mOffsetXPre = mOffsetX;
			mOffsetYPre = mOffsetY;
			mOffsetX = (int) (offsetx / mScale);
			mOffsetY = (int) (offsety / mScale);
			L.i("MapActivity", "changeOffset,mOffsetX:" + mOffsetX + ",mOffsetY:" + mOffsetY);
		}

		/**
		 * Unlike changeOffset, adds the values without dividing by mScale.
		 */
		@Override
		public void addOffset(float offsetx, float offsety) {
			mOffsetXPre = mOffsetX;
			mOffsetYPre = mOffsetY;
			mOffsetX += (int) offsetx;
			mOffsetY += (int) offsety;
			L.i("MapActivity", "addOffset,mOffsetX:" + mOffsetX + ",mOffsetY:" + mOffsetY);
		}

		@Override
		public void adjustDefaultScale() {
			if (false == bIsFirst) {
			}
		}

		/**
		 * Ignored in saved-spot state 12.
		 */
		@Override
		public void onClickID(final SVGModelInfo model) {
			if (MAP_PARKING_TYPE != 12) {
				Message msg = new Message();
				msg.what = WHAT_NAVTIP_SHOW;
				msg.obj = model;
				mHandler.sendMessage(msg);
				mClickObjectID = model.getId();
				L.i("MapActivity", "onclickid");
			}

		}

		@Override
		public void onClickParkingNull(final SVGModelInfo model) {
			Message msg = new Message();
			msg.what = WHAT_PARKING_NULL;
			msg.obj = model;
			mHandler.sendMessage(msg);
			mClickObjectID = model.getId();
		}

		@Override
		public void onClickParkingNotNull(final SVGModelInfo model) {
			Message msg = new Message();
			msg.what = WHAT_PARKING_NOT_NULL;
			msg.obj = model;
			mHandler.sendMessage(msg);
			mClickObjectID = model.getId();
		}

		@Override
		public void onClickParkingNotMine(final SVGModelInfo model) {
			Message msg = new Message();
			msg.what = WHAT_PARKING_NOT_MINE;
			msg.obj = model;
			mHandler.sendMessage(msg);
			mClickObjectID = model.getId();
		}

		/**
		 * A tap on empty space hides the selection panel and drops the raw tap, so scrollToClick
		 * has nothing to centre.
		 */
		@Override
		public void onClickWhitespace() {
			mHandler.sendEmptyMessage(WHAT_NAVTIP_HIDE);
			mClickPointXTemp = 0;
			mClickPointYTemp = 0;
			L.i("MapActivity", "onclickwhitespace");
		}

		/**
		 * Clears the map click point; no message is shown.
		 */
		@Override
		public void cantSelectObject(String objID) {
			mClickPointX = 0;
			mClickPointY = 0;
		}

		@Override
		public void svgend(SVG svg) {
		}

		/**
		 * Clears the first-scroll flag even when a 0 coordinate means no scroll.
		 */
		@Override
		public void scrollToSelectShop(  float x,float y) {
			mScrollToShopSelectedIdFirst = false;
			if (x == 0 || y == 0) {
				return;
			}
			scrollToPoint(x, y);
		}

		/**
		 * Runs only when the object differs from the one last centred and the map is zoomed past
		 * mScaleDefault. The offsets move by the raw tap's distance from the surface centre, so a
		 * tap at x 740 on a 1080-wide surface lowers mOffsetX by 200; the id is recorded even if
		 * no raw tap was left.
		 */
		@Override
		public void scrollToClick(SVGModelInfo svgModelInfo) {
			Boolean bIsChange = false;
			if (null == mClickObjectIDScroll) {
				bIsChange = true;
			} else if (false == mClickObjectIDScroll.equals(mClickObjectID)) {
				bIsChange = true;
			}

			if (bIsChange && mScale > mScaleDefault) {
				if (mClickPointXTemp != 0 && mClickPointYTemp != 0) {
					L.i("MapActivity", "mClickPointXTemp:" + mClickPointXTemp);
					L.i("MapActivity", "mClickPointYTemp:" + mClickPointYTemp);
					mOffsetX -= (int) (mClickPointXTemp - mSurfaceWidth / 2);
					mOffsetY -= (int) (mClickPointYTemp - mSurfaceHeight / 2);
					mClickPointXTemp = 0;
					mClickPointYTemp = 0;
				}
				mClickObjectIDScroll = svgModelInfo.getId();
			}
		}

		/**
		 * Lets the cover handler change this flag; drawMap hands it back on the next frame.
		 */
		@Override
		public void setIsFirstNavigationActive(Boolean bIsFirstNavigationActive) {
			MapFragment.this.bIsFirstNavigationActive = bIsFirstNavigationActive;
		}

		@Override
		public void setNavigationActivePointPre(
				float mNavigationActivePointPreX,
				float mNavigationActivePointPreY) {
			MapFragment.this.mNavigationActivePointPreX = mNavigationActivePointPreX;
			MapFragment.this.mNavigationActivePointPreY = mNavigationActivePointPreY;
		}

	}
}
