/*
 * Callback given a single URL string that returns a boolean result.
 */
package com.bradetec.kingmo.view.richtext.callback;

public interface OnURLClickListener {
  boolean urlClicked(String url);
}
