/*
 * Pairs a Goods entry with a Shop; either one stays null when it is not filled.
 */
package com.bradetec.kingmo.bean;

public class MineCollection {

    private Goods goods;
    private Shop shop;

    public Goods getGoods() {
        return goods;
    }

    public Shop getShop() {
        return shop;
    }
}
