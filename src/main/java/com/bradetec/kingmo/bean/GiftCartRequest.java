/*
 * Request naming a cart and a member, an item type, an addedId and a count.
 */
package com.bradetec.kingmo.bean;

public class GiftCartRequest {
    /**
     * These two constants are the only itemType values defined here, but setItemType accepts any
     * String, so nothing forces one of them.
     */
    public final static String TYPE_GIFT = "gift";
    public final static String TYPE_SUIT = "suit";
    /**
     * cartId and memberId are Integer, so they can be left null, unlike addedId and count, which
     * default to 0.
     */
    private Integer cartId;
    private Integer memberId;
    private String itemType;
    private int addedId;
    private int count;

    public void setCartId(Integer cartId) {
        this.cartId = cartId;
    }

    public void setMemberId(Integer memberId) {
        this.memberId = memberId;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setAddedId(int addedId) {
        this.addedId = addedId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Integer getCartId() {
        return cartId;
    }

    public Integer getMemberId() {
        return memberId;
    }

    public String getItemType() {
        return itemType;
    }

    public int getAddedId() {
        return addedId;
    }

    public int getCount() {
        return count;
    }
}
