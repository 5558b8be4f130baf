/*
 * A RadioButton subclass that adds no behaviour; its three constructors pass context, attributes
 * and style straight to RadioButton, so XML inflation works unchanged.
 */
package com.bradetec.kingmo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class PingFangLightRadioButton extends RadioButton {

	public PingFangLightRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PingFangLightRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PingFangLightRadioButton(Context context) {
		super(context);
	}

}
