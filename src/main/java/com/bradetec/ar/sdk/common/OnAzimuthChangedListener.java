package com.bradetec.ar.sdk.common;

/**
 * 手机竖屏模式下，手机方向变化时对应的值
 */
public interface OnAzimuthChangedListener {

	/**
	 * 手机方向变化时对应的值
	 * @param azimuthFrom
	 * @param azimuthTo
	 * @param pitch
	 *            上下倾角
	 */
	void onAzimuthChanged(float azimuthFrom, float azimuthTo, float pitch);

}
