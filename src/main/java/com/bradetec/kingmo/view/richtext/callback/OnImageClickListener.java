/*
 * Callback receiving a list of image URL strings and a position within it.
 */
package com.bradetec.kingmo.view.richtext.callback;

import java.util.List;

public interface OnImageClickListener {
  void imageClicked(List<String> imageUrls, int position);
}
