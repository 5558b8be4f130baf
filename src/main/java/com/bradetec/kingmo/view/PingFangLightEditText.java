/*
 * An EditText subclass that adds no behaviour; its three constructors pass context, attributes and
 * style straight to EditText, so XML inflation works unchanged.
 */
package com.bradetec.kingmo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class PingFangLightEditText extends EditText {

	public PingFangLightEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PingFangLightEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PingFangLightEditText(Context context) {
		super(context);
	}

}
