/*
 * Single-value bean holding a shake count as an int, 0 until set.
 */
package com.bradetec.kingmo.bean.racing;

public class ShakeCount {

    private int shakeCount;

    public int getShakeCount() {
        return shakeCount;
    }

    public void setShakeCount(int shakeCount) {
        this.shakeCount = shakeCount;
    }
}
