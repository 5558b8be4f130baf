/*
 * Shows a Baidu map with a fixed center pin so the user can pick an address. The map centers on
 * coordinates passed in the arguments, or otherwise on the first location fix. Each finished map
 * move reverse-geocodes the current screen center over HTTP and lists the nearby POIs. Tapping a
 * POI returns its coordinates, address, city and district to the hosting activity as RESULT_OK and
 * finishes it. The location client runs only between onResume and onPause, and map view lifecycle
 * calls are forwarded to the SDK.
 */
package com.bradetec.kingmo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bradetec.kingmo.R;
import com.bradetec.kingmo.adapter.BaiduPoiAdapter;
import com.bradetec.kingmo.bean.geocoder.GeoCoder;
import com.bradetec.kingmo.bean.geocoder.Poi;
import com.bradetec.weibo.helper.L;
import com.bradetec.kingmo.helper.common.ToastHelper;
import com.bradetec.kingmo.helper.http.HttpGetCacheCallback;
import com.bradetec.kingmo.helper.http.HttpGetCacheHelper;
import com.bradetec.kingmo.manager.ToolBarManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BaiduMapAddressSelectFragment extends Fragment implements
        View.OnClickListener {

    // 定位相关
    private LocationClient mLocClient;
    /**
     * Latest fix from the location listener; it stays null until the first fix arrives.
     */
    private BDLocation mBDLocation;

    /**
     * Set in onCreateView; when false the map, center pin and location client are never set up.
     */
    private Boolean mSurportBaiduMap = true;

    // 地图相关
    private MapView mMapView;
    private BaiduMap mBaiduMap;

    /**
     * When true, the next location fix recenters the map; the location button sets it again if no
     * fix has arrived yet.
     */
    private Boolean isFirstLoc = true;
    /**
     * Makes sure the current-location branch fires the first POI request once, even if isFirstLoc
     * is set again later.
     */
    private Boolean isFirstLocRequest = true;
    private ImageView mLocationImageView;
    private float mZoom;

    /**
     * Preset center read from the arguments; the pair counts as absent only when both stay 0.
     */
    private double mLat;
    private double mLng;
    private Marker mMarkerClicked;
    private LatLng mStausFinishLatLng;

    // 定位图层配置
    private MyLocationConfiguration.LocationMode mCurrentMode;
    private BitmapDescriptor mCurrentMarker;

    private FragmentActivity mActivity;
    private View mView;

    /**
     * Replaced as a whole, together with mGeoCoder, by each accepted geocoder response; the list
     * click handler reads both.
     */
    private List<Poi> mListPOI;
    private BaiduPoiAdapter mAroundPoiAdapter;
    private GeoCoder mGeoCoder;
    private ListView lvAroundPoi;
    private ImageView iv_mapcenter_image;
    /**
     * Created without an explicit Looper in onAttach, so it posts to the thread that attached the
     * fragment and requestList runs there.
     */
    private Handler requestHandler;
    /**
     * Lets the handler call requestList at most once per attach, so the delayed retry after a
     * failure happens once and then stops.
     */
    private boolean requestHandlerDealFlag = false;
    /**
     * Incremented for each request sent; a response is used only if its captured number still
     * equals this, so out-of-order replies are dropped.
     */
    private int mRequestSeq = 0;

    // 统计页面
    private final String mPageName = "BaiduMapAddressSelect";

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mActivity = (FragmentActivity) activity;
        requestHandlerDealFlag = false;
        requestHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                // The flag is set after the first dispatch regardless, so later messages reach
                // super but never trigger another request.
                if (!requestHandlerDealFlag) {
                    requestList();
                }
                requestHandlerDealFlag = true;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The brand is compared case-insensitively; on a device reporting "generic" no map is
        // built and onResume starts no location client.
        if (!"generic".equalsIgnoreCase(Build.BRAND)) {
            mSurportBaiduMap = true;
        } else {
            mSurportBaiduMap = false;
        }

        mView = inflater.inflate(R.layout.fragment_baidumap_address, container,
                false);

        getParamater();

        // initView must run before initMap, because initMap shows the center pin image that
        // initView looks up.
        initView();

        setToolBar();

        initMap();

        return mView;
    }

    private void getParamater() {
        try {
            Bundle bundle;
            // Coordinates are expected in a nested Bundle under the key "bundle", not directly in
            // the arguments; missing keys default to 0.
            if (getArguments() != null
                    && (bundle = getArguments().getBundle("bundle")) != null) {
                mLat = bundle.getDouble("lat", 0);
                mLng = bundle.getDouble("lng", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        iv_mapcenter_image = (ImageView) mView
                .findViewById(R.id.iv_mapcenter_image);
        lvAroundPoi = (ListView) mView.findViewById(R.id.lvPoiList);
        lvAroundPoi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (mListPOI != null) {
                    // The position indexes mListPOI directly, so the adapter must show that same
                    // list in the same order.
                    Poi poi = mListPOI.get(position);
                    Bundle bundle = new Bundle();
                    // Poi points store longitude as x and latitude as y, hence the swapped
                    // getters.
                    bundle.putDouble("lat", poi.getPoint().getY());
                    bundle.putDouble("lng", poi.getPoint().getX());
                    // Address and name are joined without a separator.
                    bundle.putString("address", poi.getAddr() + poi.getName());
                    bundle.putString("city", mGeoCoder.getResult()
                            .getAddressComponent().getCity());
                    bundle.putString("area", mGeoCoder.getResult()
                            .getAddressComponent().getDistrict());
                    mActivity.setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));
                    mActivity.finish();
                }
            }
        });
    }

    // 初始化地图服务
    private void initMap() {
        // The map view is created in code and put into the layout container in place of any
        // existing children.
        if (mSurportBaiduMap) {
            LinearLayout ll_bmap_container = (LinearLayout) mView
                    .findViewById(R.id.ll_map_container);
            // 地图初始化
            BaiduMapOptions mapOptions = new BaiduMapOptions();
            mapOptions.scaleControlEnabled(true);
            mapOptions.zoomControlsEnabled(false);
            mMapView = new MapView(mActivity, mapOptions);

            mBaiduMap = mMapView.getMap();
            ll_bmap_container.removeAllViews();
            iv_mapcenter_image.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            mMapView.setLayoutParams(params);
            ll_bmap_container.addView(mMapView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));

            // 开启定位图层
            mBaiduMap.setMyLocationEnabled(true);

            // 定位图层
            mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
            // Passes true for direction display; with mCurrentMarker unset, the SDK chooses its
            // own icon.
            mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                    mCurrentMode, true, mCurrentMarker));
            mBaiduMap
                    .setOnMyLocationClickListener(mOnMyLocationClickListener);
            // 设置地图状态变化监听
            mBaiduMap
                    .setOnMapStatusChangeListener(mOnMapStatusChangeListener);

            // 回到我的位置
            mLocationImageView = (ImageView) mView
                    .findViewById(R.id.iv_bmap_location);
            mLocationImageView.setVisibility(View.VISIBLE);
            mLocationImageView.setOnClickListener(this);

            // Sets a street-level zoom of 18 before any location is known; later moves pan only
            // and keep this zoom.
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18.0f));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_bmap_location:
                // With no fix yet, the button only re-arms isFirstLoc, so the next fix does the
                // recentering.
                if (mBDLocation != null) {
                    animToLocation(mBDLocation);
                } else {
                    isFirstLoc = true;
                }
                break;
        }
    }

    private void startLocation() {
        mLocClient = new LocationClient(mActivity);
        // A new client and listener are made on each onResume; the matching stop happens in
        // onPause.
        mLocClient.registerLocationListener(new MyLocationListenner());

        LocationClientOption option = new LocationClientOption();

        // 使用gps
        option.setOpenGps(true);
        // 坐标系统
        option.setCoorType("bd09ll");
        // 定位频率
        option.setScanSpan(1000);
        // 返回的定位结果包含地址信息
        option.setAddrType("all");
        // 设置定位模式：节电
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);

        // With a 1000 ms scan span the listener gets repeated fixes, but only the first one moves
        // the map.
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    // 停止定位服务
    private void stopLocation() {
        if (mLocClient != null) {
            mLocClient.stop();
        }
    }

    // 获取附近列表
    private void requestList() {
        try {
            // The map center comes from the screen-space target point projected back to a LatLng;
            // if the map is not ready this throws, and the catch below retries.
            Point mCenterPoint = mBaiduMap.getMapStatus().targetScreen;
            LatLng currentLatLng = mBaiduMap.getProjection().fromScreenLocation(
                    mCenterPoint);

            if (currentLatLng != null) {
                // For example, if requests 3 and 4 are both in flight, mRequestSeq is 4 and the
                // late reply to request 3 is ignored.
                final int seq = ++mRequestSeq;
                HttpGetCacheHelper httpGetCacheHelper = new HttpGetCacheHelper(
                        mActivity);
                String url = String
                        .format("http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&callback=renderReverse&location=%1$s,%2$s&output=json&pois=1",
                                currentLatLng.latitude, currentLatLng.longitude);
                httpGetCacheHelper.loadFromHttpOnly(url,
                        new HttpGetCacheCallback<String>() {
                            @Override
                            public void onHttpSuccess(ResponseInfo<String> res) {
                                if (seq != mRequestSeq) {
                                    return;
                                }
                                try {
                                    // json转对象
                                    String mJSON = res.result.replace(
                                            "renderReverse&&renderReverse(", "");
                                    // The response is JSONP; for
                                    // "renderReverse&&renderReverse({...})" the replace drops the
                                    // prefix and this substring drops the trailing ")", leaving
                                    // "{...}".
                                    mJSON = mJSON.substring(0, mJSON.length() - 1);
                                    mGeoCoder = new Gson().fromJson(mJSON, new TypeToken<GeoCoder>() {
                                    }.getType());
                                    // A missing result or a parse error throws here and shows the
                                    // no-data toast instead of changing the list.
                                    mListPOI = mGeoCoder.getResult().getPois();
                                    if (mAroundPoiAdapter == null) {
                                        mAroundPoiAdapter = new BaiduPoiAdapter(
                                                mActivity, mListPOI);
                                        lvAroundPoi.setAdapter(mAroundPoiAdapter);
                                    } else {
                                        // The adapter is made once on the first success; later
                                        // results replace its list in place.
                                        mAroundPoiAdapter.setNewList(mListPOI, 0);
                                    }
                                } catch (Exception e) {
                                    ToastHelper.showToastShort(mActivity,
                                            getString(R.string.fragment_baidumapaddress_nodata));
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onHttpFailure(HttpException error,
                                                      String msg) {
                            }

                            @Override
                            public void onCacheSuccess(String result) {
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 地图未就绪时，一秒后通过 handler 再请求一次
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        // Runs on a background thread after a one-second sleep; the message brings
                        // requestList back to the handler's thread.
                        requestHandler.sendEmptyMessage(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    // 动画的方式移动到地图中心点
    private void animToLocation(BDLocation location) {
        LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
        animToLocation(ll);
    }

    private void animToLocation(LatLng latLng) {
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
        // Pans with animation to the given point without changing the zoom.
        mBaiduMap.animateMapStatus(u);
    }

    // 设置标题栏
    private void setToolBar() {

        // 初始化标题栏
        ToolBarManager.getInstance().init(mActivity, mView);

        // 标题
        ToolBarManager.getInstance().setTitle(
                mActivity.getString(R.string.fragment_baidumapaddress_title));

        // 返回按钮
        ToolBarManager.getInstance().setLeft(R.mipmap.ic_chevron_left, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.finish();
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        // Location and map pausing run only when the map was set up, matching the condition in
        // onResume.
        if (mSurportBaiduMap) {
            if (mMapView != null) {
                mMapView.onPause();
            }
            stopLocation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        if (mSurportBaiduMap) {
            if (mMapView != null) {
                mMapView.onResume();
            }
            startLocation();
        }
    }

    @Override
    public void onDestroy() {
        if (mSurportBaiduMap) {
            if (mLocClient != null) {
                mLocClient.stop();
            }
            // 关闭定位图层
            if (mBaiduMap != null) {
                mBaiduMap.setMyLocationEnabled(false);
            }
            if (mMapView != null) {
                mMapView.onDestroy();
                // Nulling the view makes the location listener ignore any fix that arrives after
                // destruction.
                mMapView = null;
            }
        }
        super.onDestroy();
    }

    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            L.d(mPageName, "onReceiveLocation");

            // map view 销毁后不在处理
            if (location == null || mMapView == null) {
                return;
            }

            // Kept for the location button and the my-location tap, even when the map is later
            // centered on the preset coordinates.
            mBDLocation = location;

            // 设置定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(location.getDirection())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // Every fix updates the location dot, even after the first centering.
            mBaiduMap.setMyLocationData(locData);

            if (isFirstLoc) {
                isFirstLoc = false;
                // For example, lat 0 and lng 116.4 still counts as a preset, so the map goes there
                // and not to the device location.
                if ((mLat != 0) || (mLng != 0)) {
                    animToLocation(new LatLng(mLat, mLng));
                    requestList();
                } else {
                    isFirstLoc = false;
                    animToLocation(location);
                    // In this branch requestList is fired only on the first pass, even if the
                    // location button set isFirstLoc again.
                    if (isFirstLocRequest) {
                        isFirstLocRequest = false;
                        requestList();
                    }
                }
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    // ------------------------------------------------- 百度地图的事件处理

    // 点击我所属位置
    BaiduMap.OnMyLocationClickListener mOnMyLocationClickListener = new BaiduMap.OnMyLocationClickListener() {
        @Override
        public boolean onMyLocationClick() {
            String str = "";
            if (mBDLocation != null) {
                str += mBDLocation.getAddrStr() == null ? "" : mBDLocation
                        .getAddrStr();
                // The toast appears only when the fix carries a non-empty address string.
                if (!str.equals("")) {
                    Toast.makeText(mActivity, "我在：" + str, Toast.LENGTH_SHORT)
                            .show();
                }
            }
            // Returning true marks the tap as handled.
            return true;
        }
    };

    // 移动地图事件
    BaiduMap.OnMapStatusChangeListener mOnMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {

        @Override
        public void onMapStatusChangeStart(MapStatus status) {
        }

        @Override
        public void onMapStatusChange(MapStatus status) {
        }

        @Override
        public void onMapStatusChangeFinish(MapStatus status) {

            mZoom = status.zoom; // 放大比例
            // Zoom and target are only logged here; requestList computes its own center from the
            // map projection.
            mStausFinishLatLng = status.target; // 获取移动后的地图中心点

            Log.d(mPageName, "缩放后比例：" + mZoom);
            Log.d(mPageName, "滑动后坐标：" + mStausFinishLatLng.toString());

            // Every finished move, whether a drag or a programmatic pan, sends a fresh geocoder
            // request, and the sequence check keeps only the newest.
            requestList();
        }
    };
}
