/*
 * A write-only pair of an order item id and a count. There are no getters, so only code that reads
 * private fields sees these values.
 */
package com.bradetec.kingmo.bean;

public class RefundOrderItem {

    private int orderItemId;
    private int count;

    public void setOrderItemId(int orderItemId) {
        this.orderItemId = orderItemId;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
