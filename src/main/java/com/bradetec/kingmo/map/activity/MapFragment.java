package com.bradetec.kingmo.map.activity;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bradetec.kingmo.bean.MallInfo;
import com.bradetec.kingmo.bean.Shop;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.map.adapter.BuildingAdapter;
import com.bradetec.kingmo.map.adapter.FloorAdapter;
import com.bradetec.kingmo.map.bean.CoordinateBean;
import com.bradetec.kingmo.map.bean.LocationBean;
import com.bradetec.kingmo.map.bean.MapBuilding;
import com.bradetec.kingmo.map.bean.MapFloor;
import com.bradetec.kingmo.map.bean.NaviPointBean;
import com.bradetec.kingmo.map.bean.ParkingMineInfo;
import com.bradetec.kingmo.map.bean.SVGModelInfo;
import com.bradetec.kingmo.map.helper.LocationHelper;
import com.bradetec.kingmo.map.helper.WifiConnect;
import com.bradetec.kingmo.map.svg.SVG;
import com.bradetec.kingmo.map.view.SelectFloorPopupWindow;
import com.bradetec.library.view.NoDataView;
import java.util.List;

/**
 * 说明：电子地图
 *
 */
public class MapFragment extends BaseFragment implements View.OnClickListener {
	private View mView;
	//建筑物列表
	private List<MapBuilding> mapBuildingList;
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
	/**
	 * The map draw loop pauses 100 ms, a twelfth of the 1200 ms location pause.
	 */
	public static final int THREAD_MAPDRAW_SELEEP_TIME = 100;
	
	/** 地图图层类型 */
	private int maptype = 1;
	/** 商场信息 */
	private MallInfo mallInfo;
	private Boolean isChild=false;
	/** 平滑缩放限制 */
	public static float mScaleStep = 1f;
	/**
	 * These are public, static and not final, so any class may change them for every map at once.
	 * As given they allow a 12 to 1 range, from 0.5 up to 6.0.
	 */
	public static float MAX_ZOOM_SCALE = 6.0f;
	public static float MIN_ZOOM_SCALE = 0.5f;
	
	/** 该商场是否只有停车场的楼层 */
	private boolean onlyParkingFloor;
	/** 地图楼层ID */
	private int mapFloorId;

	private int FLOOR_END;
	private int FLOOR_START;
	private View mButtonChildLocation;
	private View mButtonChildNavigation;
	private SelectFloorPopupWindow mFloorWindow;
	private LocationThread mLocThread;
	private String mLocationOtherFloorTipPre;
	private MapThread mMapThread;
	private float mNavigationActivePointPreX;
	private float mNavigationActivePointPreY;
	private MapBuilding mSelectBuilding;
	private MapFloor mSelectFloor;
	private SVGModelInfo mSelectShopModel;
	private MapBuilding mShouyeBuilding;
	private MapFloor mShouyeFloor;
	/**
	 * Boxed and not initialized, this starts as null rather than false.
	 */
	private Boolean mShowElevatorTip;
	private int mSurfaceHeight;
	private SurfaceHolder mSurfaceHolder;
	private int mSurfaceWidth;
	private WifiConnect mWifiConnect;
	private TextView parking_navigation_mitter;
	private String phoneMac;
	private PopupWindow popupWindow;
	private PopupWindow popupWindowBuilding;
	private boolean isShowSelf = false;
	private boolean isDaoHang = false;
	private boolean isTishiDown = false;
	/** 缩放比例（依赖 mDefaultScaleMiniumCount 先初始化） */
	private float mDefaultScaleMiniumCount = 1.0f;
	/**
	 * Java runs field initializers top to bottom, so with mDefaultScaleMiniumCount at 1.0f this
	 * gives 1.0f / 1.0f = 1.0f. A count of 0 would not throw; float division would give Infinity.
	 */
	private float mScale = 1.0f / mDefaultScaleMiniumCount;
	/**
	 * mScalePre and mScaleDefault copy mScale after it is set, so all three start equal. Moving
	 * these above mScale is a compile error, since a field cannot read a later field by simple
	 * name.
	 */
	private float mScalePre = mScale;
	private float mScaleDefault = mScale;
	private Canvas canvas = null;
	private Boolean bIsFirstLoading = true;
	private Boolean bIsClick = false;
	private Boolean bIsLocating = false;
	private Boolean bIsNaving = false;
	private Boolean bIsParkingPoint = false;
	private Boolean bIsShopSelected = false;
	private Boolean bRedraw = true;
	/**
	 * Offsets are whole pixels, while the zoom, click and centre points below are floats.
	 */
	private int mOffsetX = 0;
	private int mOffsetY = 0;
	private int mOffsetXPre = 0;
	private int mOffsetYPre = 0;
	private int mOffsetXDrag = 0;
	private int mOffsetYDrag = 0;
	private float mZoomPointX = 0.0f;
	private float mZoomPointY = 0.0f;
	private float mClickPointX = 0.0f;
	private float mClickPointY = 0.0f;
	private float mClickPointXTemp = 0.0f;
	private float mClickPointYTemp = 0.0f;
	private String mClickObjectID = null;
	private String mClickObjectIDScroll = null;
	private LocationBean mLocationBean = null;
	private LocationBean mChildLocationBean = null;
	private LocationBean mLocationBeanTemp = null;
	private LocationBean mChildLocationBeanTemp = null;
	private List<CoordinateBean> mListCoord = null;
	private float mCenterPointX = 0.0f;
	private float mCenterPointY = 0.0f;
	private float mCenterPointSVGX = 0.0f;
	private float mCenterPointSVGY = 0.0f;
	private String checkIconStr = "";
	private View mNavTipView = null;
	private View mNavigtorMutifloorView = null;
	private View mParkingViewNavigtorActive = null;
	private View mParkingViewNavigtorExit = null;
	private View mParkingViewNavigtor = null;
	private View mParkingViewSelect = null;
	private View mParkingViewNull = null;
	private View mButtonView = null;
	private View mButtonScaleJia = null;
	private View mButtonScaleJian = null;
	private Button mTextViewFloor = null;
	private TextView mTextViewFloorName = null;
	private RelativeLayout mMapFloorContainer = null;
	private RelativeLayout mMainView = null;
	private Dialog mLoadingDialog = null;
	private Button mButtonLocation = null;
	private TextView mSearchTextView = null;
	private RelativeLayout mMapBack = null;
	/**
	 * The default floor id 1 and name "1F" describe the same floor and should be changed together.
	 */
	private int mMapInfo_Floorid = 1;
	private String mMapInfo_FloorName = "1F";
	private String mMapInfo_FilePath = "";
	private String mMapInfo_MapUrl = "";
	private Boolean mMapInfo_RandomLocation = false;
	private Boolean mMapInfo_isAssetFile = true;
	private int mMapInfo_Version = 0;
	private int MAP_TYPE = 1;
	private int MAP_PARKING_TYPE = 21;
	/**
	 * These blank finals have no initializer, so every constructor must assign each one exactly
	 * once or the class will not compile.
	 */
	private final int WHAT_NAVTIP_HIDE;
	private final int WHAT_NAVTIP_SHOW;
	private final int WHAT_NAVIGATOR;
	private final int WHAT_NAVIPOINT;
	private final int WHAT_CANTSELECTED;
	private final int WHAT_SETTOUCHLISTER;
	private final int WHAT_LOADING_SHOW;
	private final int WHAT_LOADING_HIDE;
	private final int WHAT_PARKING_NOT_NULL;
	private final int WHAT_PARKING_NULL;
	private final int WHAT_PARKING_NOT_MINE;
	private final int WHAT_PARKING_MINE_LOCATIONERROR;
	private final int WHAT_PARKING_MINE_CHOSE_TIPS;
	private final int WHAT_LOCATIONERROR;
	private final int WHAT_NAVIGTORLINEERROR;
	private final int WHAT_PARKING_MINE_CANCEL_MSG;
	private final int WHAT_PARKING_NULL_INITTIPS;
	private final int WHAT_PARKINGKONG_ERROR;
	private final int WHAT_CHILDLOCATTONEROR;
	private final int WHAT_PARKINGKONG_UPDATETIME;
	private final int WHAT_DATA_YES;
	private final int WHAT_DATA_NO;
	private TextView mTextViewUpdateTime;
	private NaviPointBean mNaviPointBean;
	private String ID_START;
	private String ID_END;
	private String ID_END_OTHER;
	private final int THREAD_HEARTBEAT_SELEEP_TIME;
	private float mRotateAngle;
	private List<Long> mListParkingNull;
	private long mParkingMineID;
	private long mParkingNullSelectId;
	private long mParkingNotNullSelectId;
	private long mShopSelectedId;
	private String mShopSelectedAddress;
	/**
	 * Starts as null like the flags below, so it must be assigned before it is unboxed.
	 */
	private Boolean mScrollToShopSelectedIdFirst;
	private ParkingMineInfo mParkingMineInfo;
	private int mIntLocationCount;
	private long mParkingMineIDTemp;
	private String mParkingMineNameTemp;
	/**
	 * These boxed Boolean fields have no initializer, so they hold null rather than false until
	 * assigned. Unboxing one before then, in an if or with !, throws NullPointerException.
	 */
	private Boolean bLocationFlag;
	private Boolean bIsFirstLocationError;
	private Boolean bIsFirstChildLocationError;
	private Boolean bIsFirstNavigationError;
	private Boolean bIsFirstNavigationActive;
	private Boolean bIsTouchEnd;
	private Boolean bMineShowLine;
	/**
	 * TAG, SHOUYE, THREAD_HEARTBEAT_SELEEP_TIME and the limits above are blank finals too, with
	 * the same rule: each constructor assigns them exactly once.
	 */
	private final String TAG;
	private Boolean bIsFirstSelectMine;
	private Boolean mFlagHeartBeat;
	private Thread mBeatThread;
	private String mMAC;
	private int mLocationOtherFloorCount;
	private final int CHANGE_FLOOR_TIP_LOCATION_MAX;
	private final int DIALOG_CLOSE_TIME_LIMIT_LONG;
	private final int DIALOG_CLOSE_TIME_LIMIT_SHORT;
	private String mParkingEmptyArea;
	private String mParkingEmptyFloorId;
	private float mClickShopX;
	private float mClickShopY;
	private int iKongcheweiTipCount;
	private LocationHelper locationHelper;
	private List<Shop> mShopList;
	private boolean isLocation;
	private Handler mHandler;
	private final String SHOUYE;
	private Handler handlerCheckScale;
	private int naviMutiIndex;
	private BroadcastReceiver mBroadcastReceiver;
}
