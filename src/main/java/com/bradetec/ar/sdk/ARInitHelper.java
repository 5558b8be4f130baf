package com.bradetec.ar.sdk;

import android.content.Context;

import com.bradetec.ar.sdk.handler.ARHandlerInterface;

/**
 * AR 模块的入口：保存宿主 app 设置的 ARHandlerInterface
 */
public class ARInitHelper {
    static ARInitHelper _instance;

    ARHandlerInterface arHandler;

    public static synchronized ARInitHelper getInstance(Context context) {
        if (_instance == null) {
            _instance = new ARInitHelper();
        }
        return _instance;
    }

    public void setVTCHandler(ARHandlerInterface arHandler) {
        this.arHandler = arHandler;
    }

    public ARHandlerInterface getArHandler() {
        return arHandler;
    }
}
