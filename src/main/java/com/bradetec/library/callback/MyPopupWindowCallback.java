/*
 * Callback for a popup's show, item click by position, and dismiss events.
 */
package com.bradetec.library.callback;

/**
 * @describe 回调接口
 */
public interface MyPopupWindowCallback {

    void onShow();

    void onClick(int position);

    void onDismiss();

}
