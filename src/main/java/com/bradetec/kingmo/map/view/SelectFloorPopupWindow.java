/*
 * Shows an inflated layout as a focusable popup sized from the passed window dimensions and closed
 * by a touch outside it.
 */
package com.bradetec.kingmo.map.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.widget.PopupWindow;

/**
 * 选择楼层的弹窗：内容为给定布局，宽取屏幕宽度的三分之一、高取屏幕高度的一半，点外部关闭
 */
public class SelectFloorPopupWindow extends PopupWindow {

	public SelectFloorPopupWindow(Activity context, int layoutId, int windowWidth, int windowHeight) {
		// Integer division: a 1080 by 1920 window gives a 360 by 960 popup.
		super(LayoutInflater.from(context).inflate(layoutId, null), windowWidth / 3, windowHeight / 2, true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setOutsideTouchable(true);
	}
}
