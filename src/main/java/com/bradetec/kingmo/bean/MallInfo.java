/*
 * A mall's id, name, City, pointX and pointY as doubles, and a MallProperties object. The
 * coordinates default to 0.0 when they are not filled, which cannot be told apart from a real
 * zero.
 */
package com.bradetec.kingmo.bean;

public class MallInfo {

    private int id;
    private String name;
    private City city;
    private double pointX;
    private double pointY;
    private MallProperties mallProperties;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public City getCity() {
        return city;
    }

    public double getPointX() {
        return pointX;
    }

    public double getPointY() {
        return pointY;
    }

    public MallProperties getMallProperties() {
        return mallProperties;
    }
}
