/*
 * Receiver for touch gestures, namely drag, zoom around a point, click and rotation, plus the
 * start and end of each touch.
 */
package com.bradetec.kingmo.map.callback;

public interface ITouchCallback {
	void updateDrag(int x, int y);

	void finishDrag();

	void updateZoom(float oldX, float oldY, float rate);

	void clickFuntion(float x, float y);

	void rotate(double rating);

	void touchStart();

	void touchEnd();
}
