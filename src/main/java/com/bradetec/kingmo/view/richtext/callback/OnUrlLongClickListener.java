/*
 * Callback given a single URL string that also returns a boolean result.
 */
package com.bradetec.kingmo.view.richtext.callback;

public interface OnUrlLongClickListener {
  boolean urlLongClick(String url);
}
