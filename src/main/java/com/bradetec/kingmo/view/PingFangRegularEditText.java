/*
 * An EditText subclass that adds no behaviour; its three constructors pass context, attributes and
 * style straight to EditText, so XML inflation works unchanged.
 */
package com.bradetec.kingmo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class PingFangRegularEditText extends EditText {

	public PingFangRegularEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PingFangRegularEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PingFangRegularEditText(Context context) {
		super(context);
	}

}
