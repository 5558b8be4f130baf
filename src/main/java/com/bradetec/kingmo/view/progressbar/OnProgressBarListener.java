/*
 * Single-method callback receiving a current progress value and its maximum.
 */
package com.bradetec.kingmo.view.progressbar;

public interface OnProgressBarListener {
	 void onProgressChange( int current, int max);
}
