/*
 * Single-method contract called with a widget View that returns a boolean.
 */
package com.bradetec.kingmo.view.richtext.spans;

import android.view.View;

public interface LongClickable {
  boolean onLongClick(View widget);
}
