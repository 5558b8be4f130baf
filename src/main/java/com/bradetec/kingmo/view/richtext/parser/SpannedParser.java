/*
 * Turns a source string into Spanned text, using the supplied Html.ImageGetter to provide images.
 */
package com.bradetec.kingmo.view.richtext.parser;

import android.text.Html;
import android.text.Spanned;

public interface SpannedParser {
  Spanned parse(String source, Html.ImageGetter imageGetter);
}
