package com.bradetec.kingmo.map.activity;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.map.bean.CoordinateBean;
import com.bradetec.kingmo.map.bean.LocationBean;
import com.bradetec.kingmo.map.bean.MapDataInfo;
import com.bradetec.kingmo.map.bean.ParkingMineInfo;
import com.bradetec.kingmo.map.bean.SVGModelInfo;
import com.bradetec.kingmo.map.helper.MapDataHelper;
import com.bradetec.kingmo.map.listener.ClickListenerSurfaceView;
import com.bradetec.kingmo.map.listener.TouchListenerSurfaceView;
import com.bradetec.library.utils.FastClickUtil;
import com.bradetec.library.utils.ScreenUtils;
import com.bradetec.library.view.LoadingDialog;
import com.bradetec.library.view.NoDataView;
import java.util.List;

/**
 * Hosts the floor map and its overlay panels. MAP_TYPE picks mall (1, 10010) or parking (2)
 * behaviour, and MAP_PARKING_TYPE picks which bottom panel showShopViews shows.
 */
public class MapFragment extends BaseFragment implements
        View.OnClickListener {
    /**
     * These three are static, so they are shared by every instance. setMap overwrites them from
     * map data, and the new values carry over to any later fragment.
     */
    public static float mScaleStep = 1.0f;
    public static float MAX_ZOOM_SCALE = 6f;// 放大的最大比例，如果地图svg图放大6倍以上还是特别小，则可以修改该值
    public static float MIN_ZOOM_SCALE = 0.5f;// 最小的缩放比例，有一些大的商场地图可以设置0.5

    /************ private 私有成员类型变量 *********************************************************/
    private Activity mActivity;
    private MapView mapView;// 显示地图的MapView
    private NoDataView nodataView;// 无数据时的提示view
    private int maptype = 1;

    private boolean isShowSelf = false;
    private boolean isDaoHang = false;

    private View mButtonChildLocation;
    private View mButtonChildNavigation;
    private String phoneMac;

    private TextView parking_navigation_mitter;
    private boolean onlyParkingFloor;

    private float mDefaultScaleMiniumCount = 1.0f;// 此变量最新动态更新
    /**
     * Starts at 1.0 and becomes the fit-to-screen scale once setMap has the map size.
     */
    private float mScale = 1.0f / mDefaultScaleMiniumCount;
    private float mScalePre = mScale;

    private Boolean isChild = false;

    private int mOffsetX = 0;
    private int mOffsetY = 0;
    private int mOffsetXDrag = 0;
    private int mOffsetYDrag = 0;
    private float mZoomPointX = 0;
    private float mZoomPointY = 0;
    private float mClickPointX = 0;
    private float mClickPointY = 0;
    private SVGModelInfo mSelectShopModel;
    private LocationBean mLocationBean = null;// 指定的定位点
    private LocationBean mLocationBeanTemp = null;// 指定的定位点-已定位后使用，不被替代和删除
    private List<CoordinateBean> mListCoord = null;

    private String checkIconStr = "";//为true则为门店选择页面

    private View mNavTipView = null;// 底部导航view
    private View mNavigtorMutifloorView = null;// 底部导航跨层view

    private View mParkingViewNavigtorActive = null;// 底部停车位导航中view
    private View mParkingViewNavigtorExit = null;// 底部停车位导航退出view
    private View mParkingViewNavigtor = null;// 底部停车位view
    private View mParkingViewSelect = null;// 底部车选择确认view
    private View mParkingViewNull = null;// 底部车选择取消view

    private View mButtonView = null;
    private View mButtonScaleJia = null;
    private View mButtonScaleJian = null;
    private Button mTextViewFloor = null;
    private TextView mTextViewFloorName = null;
    private TextView mTextViewUpdateTime = null;
    private RelativeLayout mMapFloorContainer = null;
    private RelativeLayout mMainView = null;

    private Dialog mLoadingDialog = null;
    private Button mButtonLocation = null;
    private TextView mSearchTextView = null;
    private RelativeLayout mMapBack = null;
    private int mMapInfo_Floorid = 1;
    private String mMapInfo_FloorName = "1F";
    private String mMapInfo_FilePath = "";
    private String mMapInfo_MapUrl = "";
    private Boolean mMapInfo_RandomLocation = false;
    private Boolean mMapInfo_isAssetFile = true;
    private int mMapInfo_Version = 0;

    private int MAP_TYPE = 1;
    private int MAP_PARKING_TYPE = 21;

    private String ID_START;
    private String ID_END;
    private String ID_END_OTHER;

    private long mShopSelectedId;
    private String mShopSelectedAddress;
    private Boolean mScrollToShopSelectedIdFirst;// 进入后是否根据shopid在地图中进行查找并且居中显示

    private ParkingMineInfo mParkingMineInfo;

    private Boolean bIsFirstNavigationActive;
    private Boolean bMineShowLine;

    private String mParkingEmptyArea;
    private String mParkingEmptyFloorId;
    private int mapFloorId;
    private Boolean mShowElevatorTip;
    private boolean isLocation;
    private Handler mHandler;
    private int FLOOR_START;
    private int FLOOR_END;

    /**
     * 显示地图
     */
    private void showMapVIew() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);

        // Clears any earlier MapView and overlays so calling this again does not stack layers.
        mMainView.removeAllViews();

        mapView = new MapView(mActivity);
        mMainView.addView(mapView);
        // The touch listener receives the scale value at this moment, so setMap should run before
        // this to pass the fit scale.
        mapView.setOnTouchListener(new TouchListenerSurfaceView(mActivity, mapView, new TouchCallBack(), mScale));
        mapView.setOnClickListener(new ClickListenerSurfaceView());

        // The view is inflated without a parent, which drops the layout's root params, so the
        // params are set explicitly before adding it.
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
        // Children are drawn in the order they are added. The map stays at the bottom, and the
        // no-data view, added last, is on top.
        mMainView.addView(mButtonView);

        requestFloors();

        //////////////////////////////////////////////////

        mNavTipView = inflater.inflate(R.layout.main_shop_button, null);
        mNavTipView.setLayoutParams(new FrameLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        mMainView.addView(mNavTipView);
        // Every bottom panel starts hidden. showShopViews switches between them.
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

        nodataView = new NoDataView(mActivity);
        mMainView.addView(nodataView);
        RelativeLayout.LayoutParams nodataLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        nodataView.setLayoutParams(nodataLp);
        // The view already holds this params object and no layout has run yet, so adding the rule
        // afterwards still takes effect.
        nodataLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        nodataView.setVisibility(View.GONE);
        //////////////////////////////////////////////////////////////////////////
        if (ID_END_OTHER != null) {
            ID_END = ID_END_OTHER;
        }

        if (ID_END_OTHER != null && mShowElevatorTip){
            showAlertToCloseEvator();
            // When entering with an end id and the elevator flag, mall maps open on the route
            // panel (23), and the parking map (2) uses 13.
            if (MAP_TYPE == 1 || MAP_TYPE == 10010) {
                MAP_PARKING_TYPE = 23;
            } else if (MAP_TYPE == 2 || MAP_TYPE == 10010) {
                MAP_PARKING_TYPE = 13;
            }
            showShopViews();
        }
    }

    /**
     * The button is hidden and then shown, so it always ends up visible. Any exception is only
     * logged.
     */
    private void checkLocationButtonShow() {
        try {
            mButtonLocation.setVisibility(View.GONE);
            mButtonLocation.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the launch extras. maptype defaults to 10010 when absent. The floor is chosen by
     * floorid first, then floorname, then the list index "position".
     */
    private void getParamaters(Intent intent) {

        maptype = intent.getIntExtra("maptype", 10010);
        bMineShowLine = intent.getBooleanExtra("showline", true);

        mParkingEmptyArea = intent.getStringExtra("area");
        mParkingEmptyFloorId = intent.getStringExtra("flooridDeji");
        int position = intent.getIntExtra("position", 0);
        String floorname = intent.getStringExtra("floorname");
        mShopSelectedAddress = intent.getStringExtra("shoplocation");

        // When true, a nonzero floorid replaces the position extra.
        Boolean canchangeposition = intent.getBooleanExtra(
                "canchangeposition", true);
        int floorid = intent.getIntExtra("floorid", 0);

        isLocation = intent.getBooleanExtra("isLocation", true);
        onlyParkingFloor = intent.getBooleanExtra("parkingfloor", false);
        if (maptype == 10010) {
            isChild = intent.getBooleanExtra("isChild", false);
            isShowSelf = intent.getBooleanExtra("isShowSelf", false);
            if (isChild) {
                phoneMac = intent.getStringExtra("phoneMac");
            }
            position = intent.getIntExtra("position", 0);
            mShopSelectedId = intent.getLongExtra("selectid", 0);
            // This is only ever set to true here. Otherwise it keeps its previous value, which is
            // null on a new instance.
            if (mShopSelectedId != 0
                    || (mShopSelectedAddress != null && !mShopSelectedAddress
                    .equals(""))) {
                mScrollToShopSelectedIdFirst = true;
            }
            floorid = intent.getIntExtra("floorid", 0);
            if (canchangeposition && floorid != 0) {
                position = new MapDataHelper(mActivity)
                        .getPositionByFloor(floorid, 10010);
            }

        } else if (maptype == 1) {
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
                        .getPositionByFloor(floorid, 1);
            }
        } else if (maptype == 2) {
            // Parking map. Without a floorid, this relies on getParkingMine having set
            // mParkingMineInfo and takes its floor.
            if (canchangeposition) {
                getParkingMine();
                if (floorid == 0) {
                    floorid = mParkingMineInfo.getFloor_int();
                }
            }
            if (floorid != 0) {
                position = new MapDataHelper(mActivity)
                        .getPositionByFloor(floorid, 2);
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
                // The index is clamped into the list. With 3 floors, a position of 5 gives 2 and
                // -1 gives 0. An empty or null list leaves map null.
                position = Math.max(0, position);
                position = Math.min(mList.size() - 1, position);
                map = mList.get(position);

            }
        }
        // Must be set before setMap, which reads MAP_TYPE to choose MAP_PARKING_TYPE.
        MAP_TYPE = maptype;
        setMap(map, intent);

        // Read after setMap. showMapVIew uses both values to jump straight into navigation.
        ID_END_OTHER = intent.getStringExtra("idend");
        mShowElevatorTip = intent.getBooleanExtra("elevator", false);
    }

    /**
     * A null map leaves every field unchanged, including the pan, zoom and the panel type.
     */
    private void setMap(MapDataInfo map, Intent intent) {
        if (map != null) {

            // Resets the pan, zoom pivot, click point and location so the previous floor's state
            // does not carry over.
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

            // Only positive map values override. Otherwise the current static value stays, which
            // may come from an earlier map.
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

            // Fit-to-screen scale example: a 2160x3840 map on a 1080x1920 screen gives ratios 2
            // and 2, so scaleCount is 2 and mScale is 0.5. The larger ratio is used so the whole
            // map fits on both axes.
            try {
                double width = map.getWidth();
                float widthScreen = new ScreenUtils(mActivity).getScreenWidth();
                double widthScaleCount = width / widthScreen;
                double height = map.getHeight();
                float heightScreen = new ScreenUtils(mActivity)
                        .getScreenHeight();
                double heightScaleCount = height / heightScreen;
                // A map without a positive width and height keeps the previous scale. The
                // divisions above are floating point, so a zero size gives infinity or NaN, not an
                // exception.
                if (width > 0 && height > 0) {
                    double scaleCount = Math.max(widthScaleCount,
                            heightScaleCount);

                    mDefaultScaleMiniumCount = (float) (scaleCount);
                    mScale = 1.0f / mDefaultScaleMiniumCount;
                    mScalePre = mScale;
                    // The minimum zoom is lowered to at most the fit scale so the user can always
                    // zoom out to the whole map. A 3240-wide map on a 1080 screen gives a fit of
                    // 0.333, which replaces a minimum of 0.5.
                    if (MIN_ZOOM_SCALE > 1.0f / mDefaultScaleMiniumCount) {
                        MIN_ZOOM_SCALE = 1.0f / mDefaultScaleMiniumCount;
                    }
                }


                // This centres a map that is smaller than the screen. A 1800-wide map at 0.5 on a
                // 1080 screen leaves a margin of 90, so mOffsetX becomes 390 with the fixed 300
                // added. A wider map gives a negative margin, and the offset stays 0.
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

            // Mall maps always return to 21, which shows no bottom panel. Parking maps take the
            // "parkingtype" extra, which defaults to 21.
            if (1 == MAP_TYPE || 10010 == MAP_TYPE) { // 商场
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
        if (MAP_TYPE == 1 || MAP_TYPE == 10010 || MAP_TYPE == 2) {
            if (MAP_PARKING_TYPE == 22) {// 商场选择起点终点
                mNavTipView.setVisibility(View.VISIBLE);
                mParkingViewNavigtorActive.setVisibility(View.GONE);
                mParkingViewNavigtorExit.setVisibility(View.GONE);
                mNavigtorMutifloorView.setVisibility(View.GONE);

                mParkingViewNull.setVisibility(View.GONE);
                mParkingViewSelect.setVisibility(View.GONE);
                // A non-numeric shop id is only logged, and mShopSelectedId keeps its old value.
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
                // A location counts only when both coordinates are above 0. In that case the
                // current position is the start, so the "start here" button is hidden and ID_START
                // is cleared.
                if (mLocationBean != null
                        && mLocationBean.getmLocationLeft() > 0
                        && mLocationBean.getmLocationTop() > 0) {
                    btn_action1.setVisibility(View.INVISIBLE);
                    ID_START = null;
                } else {
                    // Listeners are replaced on every call and capture the shop id selected at
                    // that moment.
                    btn_action1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Ignores repeated taps that come too close together.
                            if(!FastClickUtil.isFastClick()){
                                // Clears the end id from the intent so it no longer overrides the
                                // user's choice.
                                ID_END_OTHER = null;
                                ID_START = id2;
                                FLOOR_START = mMapInfo_Floorid;
                                setNaviStartAndEnd();
                                mShopSelectedId = 0;
                                mShopSelectedAddress = null;
                                mHandler.sendEmptyMessage(1);
                                clearClickPoint();
                            }
                        }
                    });
                }
                btn_action2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if(!FastClickUtil.isFastClick()){
                            ID_END_OTHER = null;
                            ID_END = id2;
                            FLOOR_END = mMapInfo_Floorid;
                            mShopSelectedId = 0;
                            mShopSelectedAddress = null;
                            // Picking the end: with a live location, navigate from it. Otherwise
                            // use the saved location from an earlier fix, or ask the user to
                            // choose a start. When a start shop is already set, the route runs
                            // from shop to shop.
                            if (ID_START == null && mLocationBean != null
                                    && mLocationBean.getmLocationLeft() > 0
                                    && mLocationBean.getmLocationTop() > 0) {
                                // The type is set before the recursive call so that call shows the
                                // route-preview panel.
                                MAP_PARKING_TYPE = 23;
                                FLOOR_START = mLocationBean.getFloor_int();
                                showShopViews();
                                // ID_END must hold a numeric id here, or parseLong throws.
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
                            mHandler.sendEmptyMessage(1);
                        }
                    }
                });
            } else if (MAP_PARKING_TYPE == 23) {// 商场导航页面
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
                            // Going back to 21 hides the panels. The end id and route coordinates
                            // are cleared after the panels are hidden.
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
                            // Switches to the navigating panel, then starts the route with the
                            // flag true.
                            MAP_PARKING_TYPE = 24;
                            showShopViews();
                            startNavigationLineFromLocation(Long.parseLong(ID_END), true);
                        }
                    }
                });
            } else if (MAP_PARKING_TYPE == 24) {// 商场导航中页面
                // Set each time navigation mode is entered. The exit button clears it again.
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
                // Keeps the screen on while navigating.
                mActivity.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else if (MAP_PARKING_TYPE == 21) {
                mNavTipView.setVisibility(View.GONE);
                mParkingViewNavigtorActive.setVisibility(View.GONE);
                mParkingViewNavigtorExit.setVisibility(View.GONE);
                mNavigtorMutifloorView.setVisibility(View.GONE);
                mParkingViewNull.setVisibility(View.GONE);
                mParkingViewSelect.setVisibility(View.GONE);
            } else if (MAP_PARKING_TYPE == 25) { // 跨层导航中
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

}
