/*
 * An order with an id, order number, order and check status codes, order and invalid timestamps,
 * total fee and total value as strings, and its OrderItem list. Java serialization of an order
 * also walks that list and the objects each item holds.
 */
package com.bradetec.kingmo.bean;

import java.io.Serializable;
import java.util.List;

public class OrderInfo implements Serializable {

    private int id;
    private String orderSn;
    private int orderStatus;
    private int checkStatus;
    private long orderTime;
    private long invalidTime;
    private String totalItemsFee;
    private String totalItemsValue;
    private List<OrderItem> orderItems;

    public int getId() {
        return id;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    /**
     * Changes only the local code; checkStatus and the items keep their values.
     */
    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getCheckStatus() {
        return checkStatus;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public long getInvalidTime() {
        return invalidTime;
    }

    public String getTotalItemsFee() {
        return totalItemsFee;
    }

    public String getTotalItemsValue() {
        return totalItemsValue;
    }

    public List<OrderItem> getOrderItems() {
        return orderItems;
    }
}
