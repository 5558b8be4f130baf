/*
 * Describes a selection change on one cart: two all-or-nothing flags and two lists of item ids to
 * check or uncheck. Nothing here relates the flags to the lists or rejects both flags being true
 * at once.
 */
package com.bradetec.kingmo.bean;

import java.util.List;

public class CardGiftInfo {
    private int cartId;

    private boolean checkAll;
    private boolean uncheckAll;

    /**
     * Both lists are stored by reference and stay null until set, so readers must handle null.
     */
    private List<Integer> checkItemIds;
    private List<Integer> uncheckItemIds;


    public int getCartId() {
        return cartId;
    }

    public void setCartId(int cartId) {
        this.cartId = cartId;
    }


    public boolean isCheckAll() {
        return checkAll;
    }

    public void setCheckAll(boolean checkAll) {
        this.checkAll = checkAll;
    }

    public boolean isUncheckAll() {
        return uncheckAll;
    }

    public void setUncheckAll(boolean uncheckAll) {
        this.uncheckAll = uncheckAll;
    }

    public List<Integer> getCheckItemIds() {
        return checkItemIds;
    }

    public void setCheckItemIds(List<Integer> checkItemIds) {
        this.checkItemIds = checkItemIds;
    }

    public List<Integer> getUncheckItemIds() {
        return uncheckItemIds;
    }

    public void setUncheckItemIds(List<Integer> uncheckItemIds) {
        this.uncheckItemIds = uncheckItemIds;
    }
}
