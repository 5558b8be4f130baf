package com.bradetec.kingmo.callback;

/**
 * Single-method callback with no arguments or result, invoked through end().
 */
public interface GetCartidOrBindCallback {
    void end();
}
