/*
 * Holds a list of ShopNumber entries, handed out as the same list reference.
 */
package com.bradetec.kingmo.bean;

import java.util.List;

public class ShopLocation {

    private List<ShopNumber> shopNumbers;

    public List<ShopNumber> getShopNumbers() {
        return shopNumbers;
    }
}
