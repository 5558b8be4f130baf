/*
 * Write-only request naming a member, an order and the items taken, where each taken item reuses
 * the RefundOrderItem type. The setters store values exactly as given.
 */
package com.bradetec.kingmo.bean;

import java.util.List;

public class SureOrderRequest {

    private int memberId;
    private int orderId;
    private List<RefundOrderItem> takeOrderItems;

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setTakeOrderItems(List<RefundOrderItem> takeOrderItems) {
        this.takeOrderItems = takeOrderItems;
    }
}
