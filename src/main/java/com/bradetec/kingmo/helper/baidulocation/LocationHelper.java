/*
 * Holds one process-wide location client that takes a single GPS-enabled fix in bd09ll
 * coordinates. startLocation starts the client, and the listener stores the fix in latLng and then
 * stops the client. getLatLng, isLoctionSuccess and isAtSpot read that stored fix. Until a fix
 * arrives they report null or false, and a later successful startLocation replaces the stored
 * value.
 */
package com.bradetec.kingmo.helper.baidulocation;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.utils.DistanceUtil;

/**
 * 百度定位：保存最近一次定位结果，判断是否在某地点附近
 */
public class LocationHelper {

    private static LocationHelper instance;
    private LocationClient mLocationClient;
    private LatLng latLng;

    private LocationHelper(Context context) {
        // The application context is used so the singleton does not keep the caller's activity
        // alive.
        mLocationClient = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null) {
                    latLng = new LatLng(location.getLatitude(), location.getLongitude());
                }
                // The client is stopped after every callback, even one with a null location, which
                // makes each startLocation a one-shot request.
                mLocationClient.stop();
            }
        });
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    public void startLocation() {
        mLocationClient.start();
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public boolean isLoctionSuccess() {
        return latLng != null;
    }

    /**
     * 当前位置与 (latitude, longitude) 的距离是否在 distance 米以内
     */
    public boolean isAtSpot(double distance, double latitude, double longitude) {
        if (latLng == null) {
            return false;
        }
        // The stored fix is converted to the map SDK's LatLng so its distance helper can measure
        // in metres; a distance exactly equal to the limit counts as at the spot.
        return DistanceUtil.getDistance(new com.baidu.mapapi.model.LatLng(latLng.getLatitude(), latLng.getLongitude()),
                new com.baidu.mapapi.model.LatLng(latitude, longitude)) <= distance;
    }
}
