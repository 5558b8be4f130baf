/*
 * A Button subclass that adds no behaviour; its three constructors pass context, attributes and
 * style straight to Button, so XML inflation works unchanged.
 */
package com.bradetec.kingmo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class PingFangLightButton extends Button {

	public PingFangLightButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PingFangLightButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PingFangLightButton(Context context) {
		super(context);
	}

}
