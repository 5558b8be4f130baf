/*
 * Click listener whose handler accepts clicks and does nothing.
 */
package com.bradetec.kingmo.map.listener;

import android.view.View;

public class ClickListenerSurfaceView implements View.OnClickListener {

	public ClickListenerSurfaceView() {
	}

	@Override
	public void onClick(View v) {

	}
}
