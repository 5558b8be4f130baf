/*
 * Callback handed an ImageHolder together with a boolean result flag.
 */
package com.bradetec.kingmo.view.richtext.callback;

import com.bradetec.kingmo.view.richtext.ImageHolder;

public interface ImageFixCallback {
  void onFix(ImageHolder holder, boolean result);
}
