/*
 * One nearby entry with a name, address text and a nested Point whose two doubles hold the
 * coordinates. Point is static, so it needs no enclosing Poi instance.
 */
package com.bradetec.kingmo.bean.geocoder;

/**
 * 逆地理编码结果中的周边POI
 */
public class Poi {

    private String name;
    private String addr;
    private Point point;

    public String getName() {
        return name;
    }

    public String getAddr() {
        return addr;
    }

    public Point getPoint() {
        return point;
    }

    /**
     * x为经度, y为纬度
     */
    public static class Point {

        private double x;
        private double y;

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }
    }
}
