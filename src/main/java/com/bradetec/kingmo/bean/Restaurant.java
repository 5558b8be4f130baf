/*
 * A restaurant: id, name, icon, door image, location, a float average score, its RestaurantType,
 * three support flags and a list of ShopMapLocationInfo. Every field is read-only through a
 * getter, and the flags default to false when they are not filled.
 */
package com.bradetec.kingmo.bean;

import java.io.Serializable;
import java.util.List;

public class Restaurant implements Serializable {

    private int id;
    private String name;
    private String icon;
    private String doorImage;
    private String location;
    /**
     * Stored as a float, so fractional scores such as 4.5 are kept; values such as 4.1 carry the
     * usual binary rounding.
     */
    private float averageScore;
    private RestaurantType restaurantType;
    private boolean supportBookTable;
    private boolean supportDishesOrder;
    private boolean supportLineup;
    private List<ShopMapLocationInfo> restaurantNumbers;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getDoorImage() {
        return doorImage;
    }

    public String getLocation() {
        return location;
    }

    public float getAverageScore() {
        return averageScore;
    }

    public RestaurantType getRestaurantType() {
        return restaurantType;
    }

    public boolean isSupportBookTable() {
        return supportBookTable;
    }

    public boolean isSupportDishesOrder() {
        return supportDishesOrder;
    }

    public boolean isSupportLineup() {
        return supportLineup;
    }

    public List<ShopMapLocationInfo> getRestaurantNumbers() {
        return restaurantNumbers;
    }
}
