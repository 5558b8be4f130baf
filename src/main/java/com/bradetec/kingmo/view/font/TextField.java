package com.bradetec.kingmo.view.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bradetec.kingmo.R;

/**
 * TextView styled through the theme attribute textFieldStyle (its font can be set there with the
 * fontPath attribute).
 */
public class TextField extends TextView {

    public TextField(Context context) {
        super(context, null, R.attr.textFieldStyle);
    }

    public TextField(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.textFieldStyle);
    }

    public TextField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
