/*
 * Declares one method for objects that accept a Typeface to draw text with.
 */
package com.bradetec.kingmo.view.font;

import android.graphics.Typeface;

public interface HasTypeface {
    void setTypeface(final Typeface typeface);
}
