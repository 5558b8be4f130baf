/*
 * Wraps one int count, 0 by default, behind a getter and setter.
 */
package com.bradetec.kingmo.bean;

public class CartItemCount {
    int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
