package com.bradetec.kingmo.callback;

/**
 * Callback receiving a selected floor as an int.
 */
public interface ShangHuCallback {
    void onSelectedFloor(int locatedFloor);
}
