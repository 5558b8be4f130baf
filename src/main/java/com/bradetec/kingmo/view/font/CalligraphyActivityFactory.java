/*
 * Declares a callback that takes a parent, a view, a tag name, a context and attributes and
 * returns a View.
 */
package com.bradetec.kingmo.view.font;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

interface CalligraphyActivityFactory {
    View onActivityCreateView(View parent, View view, String name, Context context, AttributeSet attrs);
}
