// Stand-in for the Baidu map SDK: screen point -> geographic point, around the map's centre. At Baidu
// zoom level z one pixel is taken as 2^(18 - z) metres.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private static final double METRES_PER_DEGREE = 111319.49;
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        MapStatus status = map.getMapStatus();
        double metresPerPixel = Math.pow(2, 18 - status.zoom);
        double dx = point.x - status.targetScreen.x;
        double dy = point.y - status.targetScreen.y;
        double lat = status.target.latitude - dy * metresPerPixel / METRES_PER_DEGREE;
        double lng = status.target.longitude
                + dx * metresPerPixel / (METRES_PER_DEGREE * Math.cos(Math.toRadians(status.target.latitude)));
        return new LatLng(lat, lng);
    }
}
