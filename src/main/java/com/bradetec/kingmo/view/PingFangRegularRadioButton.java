/*
 * A RadioButton subclass that adds no behaviour; its three constructors pass context, attributes
 * and style straight to RadioButton, so XML inflation works unchanged.
 */
package com.bradetec.kingmo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class PingFangRegularRadioButton extends RadioButton {

	public PingFangRegularRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PingFangRegularRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PingFangRegularRadioButton(Context context) {
		super(context);
	}

}
