/*
 * Single-method contract whose implementers answer canDisplay with a boolean.
 */
package com.bradetec.kingmo.view.weiboview;

public interface BitmapOwner {

    /**
     * 试图去判断是否可以安全显示的。
     *
     * @return
     */
    public abstract boolean canDisplay();

}
