/*
 * Immutable latitude/longitude pair set once in the constructor; LocationHelper keeps its latest
 * fix in it, separate from the map SDK's own LatLng type.
 */
package com.bradetec.kingmo.helper.baidulocation;

/**
 * 定位得到的经纬度
 */
public class LatLng {

    private double latitude;
    private double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
