/*
 * A TextView subclass that adds no behaviour; its three constructors pass context, attributes and
 * style straight to TextView, so XML inflation works unchanged.
 */
package com.bradetec.kingmo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PingFangLightTextView extends TextView {
	
	public PingFangLightTextView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}

	public PingFangLightTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PingFangLightTextView(Context context) {
		super(context);
	}

}
