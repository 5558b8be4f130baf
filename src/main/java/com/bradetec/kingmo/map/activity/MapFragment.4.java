package com.bradetec.kingmo.map.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.fragment.BaseFragment;
import com.bradetec.kingmo.map.adapter.BuildingAdapter;
import com.bradetec.kingmo.map.adapter.FloorAdapter;
import com.bradetec.kingmo.map.adapter.SelectFloorAllAdapter;
import com.bradetec.kingmo.map.adapter.SelectFloorParkingAdapter;
import com.bradetec.kingmo.map.adapter.SelectFloorShopAdapter;
import com.bradetec.kingmo.map.bean.MapBuilding;
import com.bradetec.kingmo.map.bean.MapDataInfo;
import com.bradetec.kingmo.map.bean.MapFloor;
import com.bradetec.kingmo.map.bean.NaviPointBean;
import com.bradetec.kingmo.map.bean.ParkingMineInfo;
import com.bradetec.kingmo.map.callback.BuildingSelectCallback;
import com.bradetec.kingmo.map.callback.FloorSelectCallbackNew;
import com.bradetec.kingmo.map.helper.MapDataHelper;
import com.bradetec.kingmo.map.listener.SelectFloorItemClickListener;
import com.bradetec.kingmo.map.view.SelectFloorPopupWindow;
import java.util.List;

public class MapFragment extends BaseFragment implements View.OnClickListener {
    /**
     * 最大缩放比例
     */
    public static float MAX_ZOOM_SCALE = 6.0f;

    /**
     * 最小缩放比例
     */
    public static float MIN_ZOOM_SCALE = 0.5f;

    /**
     * 窗口的宽
     */
    private int mWindowWidth;
    /**
     * 窗口的高
     */
    private int mWindowHeight;

    private float mScale = 1 / mDefaultScaleMiniumCount;
    /**
     * mScalePre starts equal to mScale, so no scale change is seen before the first zoom.
     */
    private float mScalePre = mScale;
    private Boolean bThreadFlag = true;             // 程序循环标志量
    private Boolean bIsFirst = true;
    private Boolean bIsFirstLoading = true;
    private Boolean bRedraw = true;

    private int mOffsetX = 0, mOffsetY = 0;     // for map translation
    private int mOffsetXPre = 0, mOffsetYPre = 0;
    private float mZoomPointX = 0;                // for zoom
    private float mZoomPointY = 0;
    private String mClickObjectID = null;

    private Activity mActivity;
    private List<MapBuilding> mapBuildingList;
    private ListView lvBuilding;
    private ListView lvFloor;
    private LinearLayout ll_building;
    private LinearLayout ll_floor;
    private TextView tv_building_name;
    private TextView tv_floor_name;
    private BuildingAdapter mBuildingAdapter;
    private FloorAdapter mFloorAdapter;
    private MapBuilding mSelectBuilding;
    private MapFloor mSelectFloor;

    private float mCenterPointX = 0;
    private float mCenterPointY = 0;

    private float mCenterPointSVGX = 0;
    private float mCenterPointSVGY = 0;

    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private String checkIconStr = "";
    private View mButtonView =  null;
    private Button mTextViewFloor =  null;
    private TextView mTextViewFloorName =  null;
    private RelativeLayout mMapFloorContainer =  null;
    private SelectFloorPopupWindow mFloorWindow;

    private int mMapInfo_Floorid = 1;
    private int MAP_TYPE = 1;
    private int MAP_PARKING_TYPE = 21;// 车位大地图

    private NaviPointBean mNaviPointBean; //导航数据对象
    private String ID_START;//导航起点
    private String ID_END;//导航终点
    private String ID_END_OTHER;//导航终点Name

    private long mParkingMineID;
    private long mParkingNullSelectId;
    private long mParkingNotNullSelectId;
    private long mShopSelectedId;
    private String mShopSelectedAddress;
    private ParkingMineInfo mParkingMineInfo;
    private int mIntLocationCount;
    private long mParkingMineIDTemp;
    private String mParkingMineNameTemp;
    private Boolean bIsFirstLocationError;
    private Boolean bIsFirstChildLocationError;
    private Boolean bIsFirstNavigationError;
    private int mapFloorId;

    private MapBuilding mShouyeBuilding;
    private MapFloor mShouyeFloor;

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

        registerReceiver();  // 注册广播

        if (savedInstanceState != null) {
            savedInstanceState.getString("content");
            // Each restored value falls back to its current field value when its key is absent.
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
            mParkingMineInfo = (ParkingMineInfo) savedInstanceState.getSerializable("MAP_TYPE");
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
            // No default is passed here, so a missing key gives 0 rather than the current count.
            mIntLocationCount = savedInstanceState.getInt("mIntLocationCount");
        }
        super.onCreate(savedInstanceState);

    }


    private void setToolBar() {
    }

    private void initBuildingAndFloor(List<MapBuilding> list) {
        mapBuildingList = list;
        lvBuilding = (ListView) mButtonView.findViewById(R.id.lv_building);
        lvFloor = (ListView) mButtonView.findViewById(R.id.lv_floor);
        ll_building = (LinearLayout) mButtonView.findViewById(R.id.ll_building);
        ll_floor = (LinearLayout) mButtonView.findViewById(R.id.ll_floor);
        tv_building_name = (TextView) mButtonView.findViewById(R.id.tv_building_name);
        tv_floor_name = (TextView) mButtonView.findViewById(R.id.tv_floor_name);
        // A null list hides both the building bar and the floor bar. mButtonView must already be
        // inflated, because every view here is looked up from it.
        if (mapBuildingList != null) {
            tv_building_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
                    // The floor list is rebuilt from the selected building before it is shown, so
                    // it never shows another building's floors.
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
        if (list != null) {
            // The break only ends the floor scan of one building. Within a building the first "首页"
            // floor is taken, but across buildings the last building with such a floor wins.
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

        // The 首页 building is moved to the front and renamed "首页". This changes the shared list
        // that the building adapter later shows.
        if (mShouyeBuilding != null) {
            mapBuildingList.remove(mShouyeBuilding);
            mShouyeBuilding.setBuildingName("首页");
            mapBuildingList.add(0, mShouyeBuilding);
        }
        if (mapFloorId > 0) {
            if (mapBuildingList != null && mapBuildingList.size() > 0) {
                for (MapBuilding building : mapBuildingList) {
                    if (building != null) {
                        List<MapFloor> floorList = building.getFloor();
                        if (floorList != null && floorList.size() > 0) {

                            // The break only leaves the floor loop, so every building holding a
                            // floor with this id gets selected in turn, and the last one wins.
                            // mSelectFloor is set first so that showBuildingFloorList keeps this
                            // floor highlighted through indexOf.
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
            // With no floor id requested and no 首页 building, the first building that has at least
            // one floor is selected.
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
            mBuildingAdapter = new BuildingAdapter(mActivity, list, new BuildingSelectCallback() {
                @Override
                public void select(MapBuilding building) {
                    // checkIconStr is reset on any building or floor pick from the lists before
                    // the selection is applied.
                    checkIconStr = "";
                    selectBuilding(list, building);
                }
            });
            lvBuilding.setAdapter(mBuildingAdapter);
        }
    }

    /**
     * Matches by buildingId but stores the argument, not the list element. If a non-null building
     * has no id match, mSelectBuilding keeps its previous value. A null building falls back to the
     * first element, which may itself be null.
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
            // For the 首页 building the floor bar is hidden and a floor is loaded directly: the 首页
            // floor if one was found, else the building's first floor.
            if (mShouyeBuilding != null && mShouyeBuilding.getBuildingId() == mSelectBuilding.getBuildingId()) {
                ll_floor.setVisibility(View.GONE);
                if (mShouyeFloor != null) {
                    MapDataHelper helper = new MapDataHelper();
                    MapDataInfo map = helper.getMapInfoByFloor(mShouyeFloor.getFloorId());

                    selectFloor(mShouyeFloor, map);
                } else {
                    if (mSelectBuilding.getFloor() != null && mSelectBuilding.getFloor().size() > 0) {
                        MapFloor floor = (MapFloor) mSelectBuilding.getFloor().get(0);
                        MapDataHelper helper = new MapDataHelper();
                        MapDataInfo map = helper.getMapInfoByFloor(floor.getFloorId());
                        selectFloor(floor, map);
                    }
                }
            } else {
                // Any other building shows its floor bar, and showBuildingFloorList also loads a
                // floor's map.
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

    private void showBuildingFloorList(List<MapFloor> list) {

        if (list != null && list.size() > 0) {
            // Selection priority is the current mSelectFloor, then the first floor flagged
            // isDefaultDisplay, then index 0. indexOf gives -1 when the floor is not in this list,
            // which lets the next rule apply.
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
            // This clamp keeps list.get in range. With 3 floors, an index of 5 becomes 2.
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

            // Building the list also loads the chosen floor's map, so showing a building's floors
            // always switches the map.
            MapDataHelper helper = new MapDataHelper();
            MapDataInfo map = helper.getMapInfoByFloor(mSelectFloor.getFloorId());
            selectFloor(mSelectFloor, map);
        }

    }

    private void selectFloor(MapFloor floor, MapDataInfo map) {
        mSelectFloor = floor;
        if (mSelectFloor != null) {
            tv_floor_name.setText(mSelectFloor.getFloor());
            // The map only reloads when the floor id differs from mMapInfo_Floorid, which starts
            // at 1, and only when map data exists. Picking the current floor again redraws nothing
            // and keeps the navigation points.
            if (mSelectFloor.getFloorId() != mMapInfo_Floorid) {
                if (map != null) {
                    // Navigation start and end are cleared and both map types go back to 1 and 21
                    // before the new map is set.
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
        // The redraw flags are raised before setMap so that the next draw treats the new map as a
        // first load. map must be non-null, and both callers check this.
        bRedraw = true;
        bIsFirst = true;
        setMap(map, mActivity.getIntent());
        bThreadFlag = true;
        mHandler.sendEmptyMessage(100);
        // The floor label views are only updated when they exist, and both show the same floor
        // string.
        showBuildingFloorName(map.getFloor_int());
        mHandler.sendEmptyMessage(1);
        if (mTextViewFloor != null) {
            mTextViewFloor.setText(map.getFloor_string());
        }

        if (mTextViewFloorName != null) {
            mTextViewFloorName.setText(map.getFloor_string());
        }
    }

    public void popSelectFloor() {
        mFloorWindow = new SelectFloorPopupWindow(mActivity, R.layout.select_floor,
                mWindowWidth, mWindowHeight);
        ListView popList = (ListView) mFloorWindow.getContentView().findViewById(R.id.pop_list);
        // 10010 shows all floors, 1 shop floors, 2 parking floors. Any other MAP_TYPE leaves the
        // list without an adapter.
        if (MAP_TYPE == 10010) {
            popList.setAdapter(new SelectFloorAllAdapter(mActivity));
        } else if (MAP_TYPE == 1) {
            popList.setAdapter(new SelectFloorShopAdapter(mActivity));
        } else if (MAP_TYPE == 2) {
            popList.setAdapter(new SelectFloorParkingAdapter(mActivity));
        }
        // A y offset of minus the container height puts the popup's top on the container's top
        // edge, so it covers the container instead of hanging below it.
        mFloorWindow.showAsDropDown(mMapFloorContainer, 0, 0 - mMapFloorContainer.getHeight());
        // The listener receives MAP_TYPE, MAP_PARKING_TYPE and ID_END_OTHER as they are when the
        // popup opens. Later changes do not reach it.
        popList.setOnItemClickListener(
                new SelectFloorItemClickListener(mActivity, MAP_TYPE, MAP_PARKING_TYPE, ID_END_OTHER));
    }

    private void checkCurrentScale() {
        // Clamps to [MIN_ZOOM_SCALE, MAX_ZOOM_SCALE]. With the defaults, 8.0 becomes 6.0 and 0.2
        // becomes 0.5. Both bounds are non-final statics and are read on every call.
        mScale = Math.max(MIN_ZOOM_SCALE, Math.min(mScale, MAX_ZOOM_SCALE));
        handlerCheckScale.sendEmptyMessage(0);
    }

    private Handler mHandler;
    private Handler handlerCheckScale;
}
