/*
 * Listener through which SVG map code reports taps on model objects, three kinds of parking taps
 * and whitespace taps, offset and scale changes, navigation state, and, through svgend, the
 * finished SVG.
 */
package com.bradetec.kingmo.map.callback;

import com.bradetec.kingmo.map.bean.SVGModelInfo;
import com.bradetec.kingmo.map.svg.SVG;

public interface ISVGCallback {
	void onClickID(SVGModelInfo info);
	void onClickParkingNull(SVGModelInfo info);
	void onClickParkingNotNull(SVGModelInfo info);
	void setIsFirstNavigationActive(Boolean status);
	void onClickParkingNotMine(SVGModelInfo info);
	void changeOffset(float x, float y);
	void addOffset(float x, float y);
	void setNavigationActivePointPre(float x, float y);
	void finishNaving();
	void adjustDefaultScale();
	void onClickWhitespace();
	void scrollToClick(SVGModelInfo info);
	void scrollToSelectShop(float x, float y);
	void cantSelectObject(String id);
	void svgend(SVG svg);
}
