/*
 * Callback taking an image URL list and a position, returning a boolean result.
 */
package com.bradetec.kingmo.view.richtext.callback;

import java.util.List;

public interface OnImageLongClickListener {
  boolean imageLongClicked(List<String> imageUrls, int position);
}
