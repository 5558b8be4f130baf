// Stand-in for the Baidu location SDK: a location fix (radius = accuracy in metres, direction in degrees).
package com.baidu.location;

public class BDLocation {
    private double latitude;
    private double longitude;
    private float radius;
    private float direction;
    private String addrStr;

    /**
     * Here the values are fixed at construction, whereas the SDK's BDLocation is filled in through
     * setters.
     */
    public BDLocation(double latitude, double longitude, float radius, float direction, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.direction = direction;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getDirection() {
        return direction;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
