package com.bradetec.kingmo.callback;

import com.bradetec.kingmo.bean.CustomActionParam;

/**
 * Callback with two outcomes: handleEnd(), or needLogin() carrying a CustomActionParam.
 */
public interface HandleUmengCustomCallback {
    void handleEnd();
    void needLogin(CustomActionParam actionParam);
}
