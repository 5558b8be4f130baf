package com.bradetec.kingmo.bean;

/**
 * 订单/商品详情中商品所属的商户(GoodsInfo.getShop())
 */
public class ShopInfo extends Shop {
}
